/*
 * Shows the driver's stored messages in four tabs (all, payment, promotion, system), each a list
 * page, and switches the same screen between that list and a single-message detail pane.
 * PageAdapter builds one PageFragment per tab and passes the tab position as its page type. Each
 * page registers itself in the static PageFragment.list so the outer tab-change listener can
 * reload the page that becomes current. A row click goes back to the outer fragment through
 * BaseFragment.mFragment. The outer fragment marks the message read, saves it and shows its
 * content with its own action bar.
 */
package com.vallevel.android.pairtaxi.driver;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPagerFix;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vallevel.android.pairtaxi.driver.aware.OrmDaoContextAware;
import com.vallevel.android.pairtaxi.driver.aware.ServiceContextAware;
import com.vallevel.android.pairtaxi.driver.domain.MessageInfo;
import com.actionbarsherlock.app.SherlockFragment;
import com.alrerel.android.BaseFragment;
import com.alrerel.android.IAware;
import com.alrerel.android.adapter.ITagCreater;
import com.alrerel.android.adapter.ObjectsAdapter;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_message)
public class MessageFragment extends BaseFragment implements OrmDaoContextAware, ServiceContextAware {
	
	/**
	 * The four page-type values are tab positions, indexes into tabNames and slots in
	 * PageFragment.list, so their order must match the tab order.
	 */
	public static final int PAGE_TYPE_ALL = 0;
	public static final int PAGE_TYPE_PAYMENT = 1;
	public static final int PAGE_TYPE_PROMOTION = 2;
	public static final int PAGE_TYPE_SYSTEM = 3;
	PageAdapter adapter;
	private IndicatorViewPager indicatorViewPager;
	
	@ViewById View layout_message_detail;
	@ViewById View layout_message_list;
	
   	private class PageAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter			             
	            {
	        private String[] tabNames = {"All", "Payment", "Promotion", "System"};
	        private LayoutInflater  inflater;

	        public PageAdapter(FragmentManager fragmentManager) 
	        {
	            super(fragmentManager);
	            // Tab views are inflated with the app-wide context held in IAware.$CONTEXT, not
	            // the fragment's own context.
	            inflater = LayoutInflater.from(IAware.$CONTEXT);
	        }
	        
	        @Override
	        public int getCount() 
	        {
	    		return tabNames.length;
	        }
	        
	        @Override
	        public View getViewForTab(int position, View convertView, ViewGroup container) 
	        {
	            if (convertView == null) 
	            {
	                convertView = inflater.inflate(R.layout.tab_main, container, false);
	            }
	            // The root of tab_main must be a TextView, because the recycled or freshly
	            // inflated tab view is cast to one directly.
	            TextView textView = (TextView) convertView;
	            textView.setText(tabNames[position]);
	       		return convertView;
	        }
	        
	        @Override
	        public Fragment getFragmentForPage(int position) 
	        {
       			Log.e(tag, "getFragmentForPage");
	    		// The AndroidAnnotations-generated subclass is created so that the "pageType"
	    		// argument is injected into the @FragmentArg field before afterOnCreate runs.
	    		MessageFragment_.PageFragment_	f = new MessageFragment_.PageFragment_();
	    		Bundle b = new Bundle();
	    		b.putInt( "pageType", position);
	    		f.setArguments(b);
	    		return f;
	        }	     
	}
   	
   	
	////////////////////////////////////////////////////////////////////////////////////////////////////	
    @EFragment(R.layout.fragment_message_list)
    public static class PageFragment extends SherlockFragment implements Constant, ServiceContextAware, AdapterView.OnItemClickListener
    {
    	/**
    	 * The four null slots added below are needed because ArrayList.set only replaces existing
    	 * indexes; the capacity of 4 alone would make set(pageType, this) throw
    	 * IndexOutOfBoundsException.
    	 */
    	static ArrayList<PageFragment> list = new ArrayList<PageFragment>(4);   // page fragments indexed by page type
    	static
    	{
    		list.add(null);
    		list.add(null);
    		list.add(null);
    		list.add(null);
    	}
    	
    	@FragmentArg int pageType;
    	@ViewById ListView list_message;
    	ObjectsAdapter<MessageInfo> adapter;
    	List<MessageInfo> dataSource = new ArrayList<MessageInfo>();
    	
    	
        @AfterViews void afterOnCreate()
        {
        	// Registers this page under its type so the outer page-change listener can find it and
        	// call afterOnCreate again when its tab is shown.
        	list.set(pageType, this);
        	
	    	// The list is cleared and refilled in place because the adapter keeps a reference to
	    	// this same list object; the method also runs again on every tab change, which reloads
	    	// the page's data.
	    	dataSource.clear();
            switch(pageType)
            {
            case PAGE_TYPE_ALL:
            	// A null type asks the service for messages of every type; the other tabs pass a
            	// fixed type string.
            	dataSource.addAll( MESSAGE_INFO_SERVICE.L_GetListByType( null));
            	break;
            case PAGE_TYPE_PAYMENT:
            	dataSource.addAll( MESSAGE_INFO_SERVICE.L_GetListByType( "payment"));
            	break;
            case PAGE_TYPE_PROMOTION:
            	dataSource.addAll( MESSAGE_INFO_SERVICE.L_GetListByType( "promotion"));
            	break;
            case PAGE_TYPE_SYSTEM:
            	dataSource.addAll( MESSAGE_INFO_SERVICE.L_GetListByType( "system"));
            	break;
            }	
            fill(pageType);
        }
        
        
        void fill(Integer pageType)
        {
        	// The adapter is built only once per page instance, so later calls only rebind it and
        	// call notifyDataSetChanged to show the reloaded dataSource.
        	if( adapter == null)
        		adapter = new ObjectsAdapter<MessageInfo>( $CONTEXT, R.layout.item_message, dataSource, new ITagCreater<ViewHolder>(){

	    			@Override
					public ViewHolder newInstance(View v) 
					{    					
						ViewHolder viewHolder = new ViewHolder();
						viewHolder.img_list_new	= (ImageView) v.findViewById(R.id.img_list_new);
						viewHolder.text_title 	= (TextView) v.findViewById(R.id.text_title);
						viewHolder.text_time 	= (TextView) v.findViewById(R.id.text_time);
						
						return viewHolder;
					}})
	    		{
	        		@Override
	        		public View getView(int position, View convertView,ViewGroup parent) 
	        		{
	        			View mView = super.getView(position, convertView, parent);
	        			
	        			MessageInfo info = dataSource.get(position);
	    		    	// The cast assumes that the row's tag is the ViewHolder built by
	    		    	// newInstance above.
	    		    	ViewHolder holder = (ViewHolder) mView.getTag();  
	    		    	holder.text_title.setText( info.getTitle());
	    		    	// getCreateDate is treated as epoch milliseconds.
	    		    	holder.text_time.setText( DateFormat.yyyy_MM_dd_HH_mm.format( new Date(info.getCreateDate())));
	    		    	// The new-message marker shows only while the message's isNew flag is
	    		    	// true.
	    		    	holder.img_list_new.setVisibility( info.getIsNew() ? View.VISIBLE : View.GONE);
	    		    	
	        			return mView;
	        		}
	        	};
	        	        	
	    	list_message.setAdapter(adapter);
	        adapter.notifyDataSetChanged();
	    	list_message.setOnItemClickListener( this);
        }
        
    	
        @Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
        	((MessageFragment_)BaseFragment.mFragment).onItemClick( dataSource.get( position));
    		// The outer handler sets isNew to false on this same MessageInfo object, so
    		// invalidating the adapter redraws the row without its marker.
    		adapter.notifyDataSetInvalidated();
    	}

        @Override
        public void onDestroyView()
        {
        	super.onDestroyView();
        	// The slot is cleared only if it still points at this instance, so a newer page
        	// already registered for the same type is kept.
        	if( list.get( pageType) == this)
        		list.set( pageType, null);
        }
    }
      

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    private static class ViewHolder
    {
    	ImageView img_list_new;
    	TextView text_title;
    	TextView text_time;
    }
    
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    @AfterViews void afterOnCreate()
    {
    	removeSelf();
    	buildActionBarViewForMessageList();
    	
     	// The pager and indicator are looked up in the inflated root view, not injected by
     	// @ViewById.
     	View view = getView();
    	ViewPagerFix viewPager = (ViewPagerFix) view.findViewById(R.id.message_view_pager);
    	Indicator indicator = (Indicator) view.findViewById(R.id.message_indicator);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);
        adapter = new PageAdapter( getChildFragmentManager());
        indicatorViewPager.setAdapter( adapter);
        indicatorViewPager.setOnIndicatorPageChangeListener( new IndicatorViewPager.OnIndicatorPageChangeListener()
		{
			@Override
			public void onIndicatorPageChange(int preItem, int currentItem) 
			{
				// Tabs are indexed by page type, so the position of the tab that becomes current
				// selects the matching registered page; a page that has not been created yet is
				// skipped.
				PageFragment f = PageFragment.list.get( currentItem);
				if( f != null)
					f.afterOnCreate();
			}
		});
        
        // pages change only through the indicator, not by swiping
        viewPager.setCanScroll( false);
        // A limit of 4 keeps all four pages alive once they are created, so their entries in
        // PageFragment.list stay set while tabs are switched.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setPrepareNumber( 0);    	
    }
    
    
	void onItemClick( MessageInfo _msgInfo)
	{
		// The read flag is saved through the DAO, and then the global new-message flag is computed
		// again from the stored messages, so it clears only when no unread message is left.
		_msgInfo.setIsNew( false);
		MESSAGE_INFO_DAO.createOrUpdate( _msgInfo);		
    	Constant.Local.MESSAGE_HAS_NEW = MESSAGE_INFO_SERVICE.L_HasNew();
    	buildActionBarViewForDetail();
    	
    	// Detail and list are two panes in one layout; opening a message only swaps their
    	// visibility and does not change fragments.
    	layout_message_detail.setVisibility( View.VISIBLE);
    	layout_message_list.setVisibility( View.GONE);
    	text_detail.setText( _msgInfo.getContent());
	}
	
	
	@ViewById TextView text_detail;
	/**
	 * Builds the detail-mode action bar; its back button swaps the panes back and puts back the
	 * list-mode action bar instead of leaving the screen.
	 */
	private void buildActionBarViewForDetail()
	{
		MainActivity activity = (MainActivity)getActivity();
		activity.enableMenuDrawer( true);
		View customNav = activity.makeActionBarView( R.layout.abs_default_view);
		TextView text = (TextView)customNav.findViewById(R.id.title);
		text.setText( "Message Details");
		
		View button = customNav.findViewById( R.id.action_home);
		button.setVisibility( View.GONE);
		
		button = customNav.findViewById( R.id.action_back);
        button.setVisibility( View.VISIBLE);
        button.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v)
			{   
				buildActionBarViewForMessageList();
		    	layout_message_detail.setVisibility( View.GONE);
		    	layout_message_list.setVisibility( View.VISIBLE);
			}
		});
        
		ImageButton _button = (ImageButton)customNav.findViewById( R.id.action_do);
        _button.setVisibility( View.GONE);
	}
	
	
    /**
     * Builds the list-mode action bar; its back button uses the activity's shared back listener,
     * and the home and action buttons are hidden.
     */
    private void buildActionBarViewForMessageList()
    {
   		MainActivity activity = (MainActivity)getActivity();
		activity.enableMenuDrawer( true);
		View customNav = activity.makeActionBarView( R.layout.abs_default_view);
		TextView text = (TextView)customNav.findViewById(R.id.title);
		text.setText( "Message");
		
		View button = customNav.findViewById( R.id.action_home);
		button.setVisibility( View.GONE);
		
		button = customNav.findViewById( R.id.action_back);		
        button.setVisibility( View.VISIBLE);
		button.setOnClickListener( activity.action_back_listener);
        
		ImageButton _button = (ImageButton)customNav.findViewById( R.id.action_do);
        _button.setVisibility( View.GONE);
    }
}
