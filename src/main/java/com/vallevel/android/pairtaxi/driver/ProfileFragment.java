/*
 * Shows the current driver's profile and lets the driver change only the address, or log out. On
 * view creation it fills the fields from the cached UserInfo, or redirects to login if there is
 * none. The action bar's extra button checks the edited address and posts it with the username and
 * token. On success it stores the server's returned profile in preferences, keeping the local
 * username and socket server, and reloads the cached user.
 */
package com.vallevel.android.pairtaxi.driver;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevel.android.pairtaxi.driver.domain.UserInfo;
import com.alrerel.android.BaseFragment;
import com.alrerel.android.IAware;
import com.alrerel.android.http.Jackson2MessageAdapter;
import com.loopj.android.http.JacksonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_profile)
public class ProfileFragment extends BaseFragment	implements Constant
{
	@ViewById TextView text_name;
	@ViewById TextView text_phone;
	@ViewById TextView text_company;
	@ViewById TextView text_vehicle_model;
	@ViewById TextView text_license_plate;
	@ViewById TextView text_flag_down_rate;
	@ViewById TextView text_bank;
	@ViewById TextView text_bank_account;
	@ViewById EditText edit_address;
	@ViewById ImageView img_sex;
	
	@Click void action_logout()
	{
		MainActivity activity = (MainActivity)getActivity();
		activity.logout();
	}
	
	/**
	 * Uses the layout variant that has an extra text button; that button submits the address, and
	 * back goes through the activity's back-home listener.
	 */
	private void buildActionBarView()
    {
    	MainActivity activity = (MainActivity)getActivity();
		activity.enableMenuDrawer( true);
		
		View customNav = activity.makeActionBarView( R.layout.abs_default_view_button);
		TextView text = (TextView)customNav.findViewById(R.id.title);
		text.setText( "Profile");
		
		View button = customNav.findViewById( R.id.action_home);
		button.setVisibility( View.GONE);
		
		button = customNav.findViewById( R.id.action_back);		
        button.setVisibility( View.VISIBLE);
        button.setOnClickListener( activity.action_back_home_listener);
        
		Button _button = (Button)customNav.findViewById( R.id.action_other);
        _button.setVisibility( View.VISIBLE);
        _button.setOnClickListener( new Button.OnClickListener()
		{
			@Override
			public void onClick( View v)
			{
				String address = edit_address.getText().toString();
				// An empty address only shows a toast and sends nothing; text made only of
				// whitespace is not empty and is sent.
				if( address.isEmpty())
				{
					Toast.makeText( IAware.$CONTEXT, R.string.profile_edit_driver_address_NotEmpty, Toast.LENGTH_LONG).show();
					return;
				}
				KeyBoardCancle();
				UserInfo driverInfo = UserInfo.getCurrent();
				post_http_profile_address(driverInfo.getUserName(), driverInfo.getToken(), address);
			}
		});
    }
	
    @AfterViews void afterOnCreate()
    {	
    	removeSelf();
    	buildActionBarView();
    	
    	Log.e(tag, "ProfileFragment");
    	
    	UserInfo driver = UserInfo.getCurrent();
    	if( driver == null)
    		redirect( LoginFragment_.class);
    	else
    	{
	    	text_name.setText( driver.getFirstName() + " " + driver.getLastName().toUpperCase());
	    	text_phone.setText( driver.getPhone());
	    	text_company.setText( driver.getCompany());
	    	text_vehicle_model.setText( driver.getVehicleModel());
	    	text_license_plate.setText( driver.getVehiclePlate());
	    	text_flag_down_rate.setText( "$" + driver.getFlagDownRate());
	    	text_bank.setText( driver.getBank());
	    	text_bank_account.setText( driver.getBankAccount());
	    	edit_address.setText( driver.getAddress());
	    	// Only "male", matched case-insensitively, picks the male picture; any other gender
	    	// value picks the female one.
	    	img_sex.setImageResource( driver.getGender().toLowerCase().equals("male") ? R.drawable.pic_pro_dm : R.drawable.pic_pro_df);
    	}
    }    
    
    void post_http_profile_address( String _username, String _token, String _address)
    {
    	RequestParams variables = new RequestParams();
		try 
		{  	
	    	String jsonInfo = new JSONObject()
					.put("username", _username)
					.put("token", _token)
					.put("address", _address)
					.toString();
			// The JSON with username, token and new address goes through encode and is sent as the
			// "userInfo" POST parameter; if it cannot be built, the exception is printed and the
			// POST still goes out without it.
			variables.put("userInfo", encode( jsonInfo));		
		}
		catch (JSONException e) {  e.printStackTrace();		}
		
	    $ASYNC_CLIENT.post(
	    		"http://203.0.113.10/DriverAccountServer/driver/modifyAddress.json", 
	    		variables, 
	    		new JacksonHttpResponseHandler()
	    {		
			@Override
			public void onStart() 
			{
				super.onStart();
				// The progress dialog opened here is closed in onFinish, which runs after both
				// success and failure.
				showProgressDialog( true);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, Jackson2MessageAdapter response)
			{
				super.onSuccess(statusCode, headers, response);
				response.convert( CONVERTER);
				
				try
				{
					UserInfo driverInfo = UserInfo.getCurrent();
					// parse and modify the JsonObject
					JSONObject modifiedUserInfoJson = new JSONObject( response.getJsonObject().optString("userBaseInfo"));
					modifiedUserInfoJson.remove("username");
					modifiedUserInfoJson.remove("socketServer");
					// Username and socket server are replaced with the values cached on this
					// device, so the stored profile keeps them whatever the server returned.
					modifiedUserInfoJson.put("socketServer", driverInfo.getSocketServer())
						.put("username", driverInfo.getUserName());
					
					// put the JsonObject to preference
					String jsonStr = modifiedUserInfoJson.toString();
					Log.e(tag, "modify to " + jsonStr);
					// commit writes the preferences synchronously before the cached user is reset
					// on the next line.
					Local.PREFS.edit().putString("driver", jsonStr).commit();
					
					// to refresh the Driver cache
					UserInfo.setCurrent( null); UserInfo.getCurrent();
					
					Toast.makeText( $CONTEXT, R.string.profile_edit_driver_address_change, Toast.LENGTH_LONG).show();
				}
				catch( Exception e)
				{
					e.printStackTrace();
				}
			}
		

			@Override
			public void onFinish()
			{
				super.onFinish();
				dismissProgressDialog();
			}

		});
		    	
    }
}
