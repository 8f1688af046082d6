/*
 * Lists the trips stored on the device in pages of PAGE_SIZE, using the id of the last row shown
 * as the cursor for the next page. dataSource is the one list that the adapter shows and loadPage
 * fills. A pull down empties it and loads again from the start; a pull up appends. Each load calls
 * the trip service on the calling thread and then ends the pull indicator.
 */
package com.vallevel.android.pairtaxi.driver;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alrerel.android.BaseFragment;
import com.alrerel.android.adapter.ObjectsAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.vallevel.android.pairtaxi.driver.aware.ServiceContextAware;
import com.vallevel.android.pairtaxi.driver.domain.TripInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * The saved trips, newest first, a page at a time: pulling down reloads the first page and
 * pulling up adds the next older one.
 */
@EFragment(R.layout.fragment_history)
public class HistoryFragment extends BaseFragment implements Constant, ServiceContextAware {

	static final long PAGE_SIZE = 10;

	@ViewById
	PullToRefreshListView list_history;

	List<TripInfo> dataSource = new ArrayList<TripInfo>();

	ObjectsAdapter<TripInfo> adapter;

	@AfterViews
	void afterOnCreate() {
		// Keeps this screen out of the kept screens, so a later redirect here builds a fresh one
		// and reloads.
		removeSelf();
		buildActionBarView();
		adapter = new ObjectsAdapter<TripInfo>(getActivity(), R.layout.item_history, dataSource) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View mView = super.getView(position, convertView, parent);
				TripInfo info = dataSource.get(position);
				((TextView) mView.findViewById(R.id.trip_info_start)).setText(DateFormat.MMM_DD_HH_mm_0.format(new Date(info.getStartTime())));
				((TextView) mView.findViewById(R.id.trip_info_code)).setText(info.getCode());
				((TextView) mView.findViewById(R.id.trip_info_source)).setText(info.getSource());
				((TextView) mView.findViewById(R.id.trip_info_destination)).setText(info.getDestination().replaceAll("-->", "\n"));
				((TextView) mView.findViewById(R.id.trip_info_income)).setText("Income: $" + info.getIncome());
				return mView;
			}
		};
		list_history.setAdapter(adapter);
		list_history.setMode(PullToRefreshBase.Mode.BOTH);
		list_history.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Emptying the list first makes loadPage use Long.MAX_VALUE as its cursor, which
				// is the start of the list.
				dataSource.clear();
				loadPage();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadPage();
			}
		});
		dataSource.clear();
		loadPage();
	}

	/**
	 * Adds the page of trips older than the last one shown.
	 */
	void loadPage() {
		// With rows of ids 30 down to 21 shown, 21 is passed on; with no rows shown,
		// Long.MAX_VALUE is passed, which is above any long id.
		long next = dataSource.isEmpty() ? Long.MAX_VALUE : dataSource.get(dataSource.size() - 1).getId();
		dataSource.addAll(TRIP_INFO_SERVICE.L_GetTripInfoOnPageUp(next, PAGE_SIZE));
		adapter.notifyDataSetChanged();
		// Ends the pull indicator that the pull started.
		list_history.onRefreshComplete();
	}

	private void buildActionBarView() {
		MainActivity activity = (MainActivity) getActivity();
		activity.enableMenuDrawer(true);
		View overlay = activity.makeActionBarView(R.layout.abs_default_view);
		((TextView) overlay.findViewById(R.id.title)).setText("History");
		overlay.findViewById(R.id.action_home).setVisibility(View.GONE);
		View action_back = overlay.findViewById(R.id.action_back);
		action_back.setVisibility(View.VISIBLE);
		action_back.setOnClickListener(activity.action_back_listener);
		overlay.findViewById(R.id.action_do).setVisibility(View.GONE);
	}
}
