/*
 * Hosts the driver screens inside a MenuDrawer overlay, keeps a wake lock and location updates
 * running while resumed, and owns the socket link to the server. afterOnCreate builds the wake
 * lock, network listener, action bar and side menu, then opens the socket with handler, and
 * onPostCreate picks the first fragment into the drawer's content container, which it reads from
 * mDrawer. Each socket message reaches handler as JSON, is checked by onReceivedServerStatus and
 * dispatched by its "key". The receiving methods update the shared StatusInfo.DRIVER_STATUS and
 * either redirect BaseFragment.mFragment or forward the push to it when it is the matching screen
 * type.
 */
package com.vallevel.android.pairtaxi.driver;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevel.android.pairtaxi.driver.aware.ServiceContextAware;
import com.vallevel.android.pairtaxi.driver.domain.UserInfo;
import com.vallevel.android.pairtaxi.driver.message.Gps_S99;
import com.vallevel.android.pairtaxi.driver.message.HeartBeat_S10;
import com.vallevel.android.pairtaxi.driver.message.StatusInfo;
import com.vallevel.android.pairtaxi.driver.nio.SocketClient;
import com.actionbarsherlock.app.ActionBar;
import com.alrerel.android.BaseFragment;
import com.alrerel.android.BaseFragmentActivity;
import com.alrerel.android.receiver.NetworkConnectionChangeReceiver;
import com.google.android.gms.location.LocationListener;

import net.simonvt.menudrawer.MenuDrawer;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.SystemService;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity implements Constant,NetworkConnectionChangeReceiver.EventHandler,LocationListener,ServiceContextAware{


	/**
	 * Optional fragment class passed as the "location" extra; onPostCreate starts it instead of
	 * HomeFragment_ when the session is valid and no fragment is current.
	 */
	@Extra("location")
	Class<? extends BaseFragment>  mLocation;
	private MenuDrawer mDrawer;
    @SystemService
    PowerManager mPowerManager;
	/**
	 * Created in afterOnCreate, acquired in onResume and released in onPause, so the wake lock is
	 * held only while the activity is in front.
	 */
	PowerManager.WakeLock mWakeLock;

	/**
	 * Drawer toggle image from the custom action bar; it stays null until makeActionBarView runs,
	 * which refreshActionHome checks for.
	 */
	ImageView action_home;

	public MenuDrawer getMenuDrawer(){
		return this.mDrawer;
	}


	/**
	 * Bezel mode lets an edge swipe open the drawer; when disabling, the menu is closed first so
	 * it cannot remain open with touch turned off.
	 */
	public void enableMenuDrawer(boolean enable) {
		if(enable)
			mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_BEZEL);
		else {
			mDrawer.closeMenu();
			mDrawer.setTouchMode(MenuDrawer.TOUCH_MODE_NONE);
		}

	}


    @Override
    protected void onResume() {
        super.onResume();
		// Location updates start on every resume and are stopped in onPause and onBackPressed.
		LOCATION_PROVIDER.bind(this);
        LOCATION_PROVIDER.start();

        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LOCATION_PROVIDER.stop();
		mWakeLock.release();
    }

	public View.OnClickListener action_home_listener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mDrawer.toggleMenu();
		}
	};

	public View.OnClickListener action_back_listener  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Does nothing when the current fragment has no back history.
			if(BaseFragment.mFragment.hasBack()){
				BaseFragment.mFragment.redirectBack();
			}
		}
	};

	public View.OnClickListener action_back_home_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Unlike action_back_listener, this falls back to the home screen when there is no
			// back history.
			if(BaseFragment.mFragment.hasBack()){
				BaseFragment.mFragment.redirectBack();
			}
			else {
				BaseFragment.mFragment.redirect(HomeFragment_.class);
			}
		}
	};
	void updateMessage() {
		// MESSAGE_UPDATE_TIME holds the next allowed sync time in uptime milliseconds and is moved
		// forward before the sync starts, so heartbeats arriving during a sync do not start
		// another. Example: deadline 0 and uptime 10,000 start a sync and set the deadline to
		// 10,000 plus DELAY_MESSAGE_UPDATE.
		if(Local.MESSAGE_UPDATE_TIME < SystemClock.uptimeMillis()){
			// sync messages at most every half hour
			Local.MESSAGE_UPDATE_TIME = SystemClock.uptimeMillis() + DELAY_MESSAGE_UPDATE;
			// Syncs from the largest locally stored message id; when done, the drawer icon is
			// redrawn from Local.MESSAGE_HAS_NEW.
			MessageInfoSyncHandler.sync(MESSAGE_INFO_SERVICE.L_GetMaxId(),new Runnable() {
				@Override
				public void run() {
					refreshActionHome();
				}
			});
		}
	}

    @AfterViews
	void afterOnCreate(){
	    mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,"Driver Lock");
		NetworkConnectionChangeReceiver.register(this);
		// Registering this activity here is what routes network changes to onNetworkChange.
		NetworkConnectionChangeReceiver.mListeners.add(this);
        initActionBar();
		mDrawer = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY);
		final View overlay = buildSideMenu();
		// Looked up once and captured for the listener, which shows it each time the drawer starts
		// opening, according to Local.MESSAGE_HAS_NEW.
		final View img_message_new = overlay.findViewById(R.id.img_message_new);
		mDrawer.setMenuView(overlay);
		mDrawer.setDropShadow(null);
		mDrawer.setOnDrawerStateChangeListener(new MenuDrawer.OnDrawerStateChangeListener() {
			@Override
			public void onDrawerStateChange(int oldState, int newState) {
				// menu is opening
				if (newState == MenuDrawer.STATE_OPENING) {
					refreshActionHome();
					img_message_new.setVisibility(Local.MESSAGE_HAS_NEW ? View.VISIBLE : View.GONE);
				}
			}
			@Override
			public void onDrawerSlide(float v, int i) {
				}
		});
		fillDrawer();
		inSocket();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		NetworkConnectionChangeReceiver.unregister(this);
	}

	/**
	 * Every entry closes the drawer with animation before redirecting the current fragment to its
	 * screen.
	 */
	private View buildSideMenu(){
		View layout = LayoutInflater.from(this).inflate(R.layout.content,null);
		layout.findViewById(R.id.action_profile).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawer.closeMenu(true);
				BaseFragment.mFragment.redirect(ProfileFragment_.class);
			}
		});

		layout.findViewById(R.id.action_show_history).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawer.closeMenu(true);
				BaseFragment.mFragment.redirect(HistoryFragment_.class);
			}
		});

		layout.findViewById(R.id.action_show_payment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawer.closeMenu(true);
				BaseFragment.mFragment.redirect(PaymentFragment_.class);
			}
		});

        layout.findViewById(R.id.action_show_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawer.closeMenu(true);
                BaseFragment.mFragment.redirect(MessageFragment_.class);
            }
        });

		layout.findViewById(R.id.action_show_about).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDrawer.closeMenu(true);
				BaseFragment.mFragment.redirect(AboutFragment_.class);
			}
		});
		return layout;
	}

	public void fillDrawer(){
		// Skipped when no user is current; a gender of "male" in any letter case picks ico_driver,
		// any other value ico_drivef.
		UserInfo userInfo = UserInfo.getCurrent();
		if(userInfo != null){
			((TextView)mDrawer.getMenuView().findViewById(R.id.text_name)).setText(userInfo.getUserName());
			((ImageView)mDrawer.getMenuView().findViewById(R.id.img_sex)).
					setImageResource(userInfo.getGender().toLowerCase().equals("male") ? R.drawable.ico_driver : R.drawable.ico_drivef);
		}
	}

	public void inSocket(){

		if(SocketClient.getDefault() == null) {
			try {
				SocketClient.instance(handler);
			}catch (Exception e){
				logout();
				return;
			}
		}

		// Connects the client for handler, starts the heartbeat with DELAY_HEART_BEAT and sends
		// Gps_S99 with DELAY_GPS.
		SocketClient client = SocketClient.instance(handler);
		if(client != null){
			client.connect();
			client.headBeat(DELAY_HEART_BEAT);
			client.send(new Gps_S99(), DELAY_GPS);
		}

	}

	public void outSocket(){
		// SocketClient.clear() runs even when no client exists.
		SocketClient client = SocketClient.getDefault();
		if(client != null){
			client.disconnect();
		}
		SocketClient.clear();
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if(Local.isExpired()){
			BaseFragment.start(getSupportFragmentManager(), LoginFragment_.class, mDrawer.getContentContainer().getId());
		}
		else{
			if(BaseFragment.mFragment == null){
				if(mLocation != null){
					BaseFragment.start(getSupportFragmentManager(),mLocation,mDrawer.getContentContainer().getId());
				}
				else if(savedInstanceState == null){
					BaseFragment.start(getSupportFragmentManager(), HomeFragment_.class, mDrawer.getContentContainer().getId());
				}
			}
			else{
				BaseFragment.start(getSupportFragmentManager(),mDrawer.getContentContainer().getId());
			}
		}
	}

	private void initActionBar(){
		getSupportActionBar().setTitle("");
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
	}

	/**
	 * Inflates the given action bar layout to fill the bar and keeps its action_home view; the
	 * new-message flag is reloaded from local storage only while the session is valid, then the
	 * icon is redrawn.
	 */
	public View makeActionBarView(int layout_id){
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT);
		View menuLayout = LayoutInflater.from(this).inflate(layout_id, null);
		action_home = (ImageView)menuLayout.findViewById(R.id.action_home);
		if(!Local.isExpired()) Local.MESSAGE_HAS_NEW = MESSAGE_INFO_SERVICE.L_HasNew();
		refreshActionHome();
        getSupportActionBar().setCustomView(menuLayout,layout);
		return menuLayout;
	}
	void refreshActionHome(){
		if(action_home != null){
			action_home.setImageResource(Local.MESSAGE_HAS_NEW ? R.drawable.driver_btn_navigation_drawer_new : R.drawable.driver_btn_navigation_drawer);
		}
	}

	private void onReceivedStatusSuccess(JSONObject msg){
		// optJSONObject gives null when "value" is absent, and a missing "key" reads as 0, which
		// matches no case, so the message is ignored.
		JSONObject val = msg.optJSONObject("value");
		int key = msg.optInt("key",0);
		switch (key) {
			case 10:
				// Heartbeat order: record server time, compare the server's status with the local
				// one, run the client's waiting tasks, forward to the home screen, then the
				// throttled message sync.
				HeartBeat_S10.setServerTime(val.optLong("time"));
				onReceviedStatusChange(val.optInt("status"));
				SocketClient.getDefault().executeWaits();
				onReceiveHeartBeat_R10(val);
				updateMessage();
				break;
			case 12:
				HeartBeat_S10.setClientTime();
				break;
			case 20:
				onReceviedStatusRepair(val.optInt("current_status"),val);
				break;
			case 104:
				onReceiveDriverBoarding_R104(val);
				break;
			case 110:
				passenger_cancel_boarding(val);
				break;
			case 120:
				onReceviedTaxiStandCall_R120(val);
				break;
			case 200:
				onReceiveDriverSharingArrive_R200();
				break;
			case 201:
				onReceiveDriverConfirmPassengerBoarding_R201(val);
				break;
			case 202:
				onReceiveDriverOnTheRoad_R202(val);
				break;
			case 203:
				onReceivedDriverGetOffPassenger_R203(val);
				break;
			case 204:
				onReceiveDriverCancelArrive_R204(val);
				break;
			case 205:
				onReceivedDriverTripSummary_R205(val);
				break;
			case 214:
				onReceiveDriverSharingRoadChangeOrder_R214(val);
				break;
			case 215:
				onReceivedTaxiStandAcceptSuccess_R215(val);
				break;
			case 216:
				onReceivedTaxiStandPassengerCancelOrDriverAccept_R216(val);
				break;
			case 217:
				onReceivedTaxiStandDriverCancel_R217(val);
				break;
			case 218:
				onReceivedDriverComputePassengerPrice_R218(val);
				break;
		}
	}

	private void onReceivedStatusError(JSONObject msg){
		// Only key 215 is handled on failure, as a rejected taxi stand accept; other failed keys
		// are dropped.
		JSONObject val = msg.optJSONObject("value");
		int key = msg.optInt("key",0);
		switch (key) {
			case 215:
				onReceivedTaxiStandAcceptFailure_R215(val);
				break;
		}
	}

	/**
	 * Serializes the replay below for callers of the public onReceviedStatusRepair.
	 */
	private final Object lock_repair = new Object();
	public void onReceviedStatusRepair(int current_status,JSONObject json){
		// Acts only while the local status is DRIVER_REPAIR, set by onReceviedStatusChange on a
		// mismatch. Each branch replays the screen for the server's current_status, and that
		// handler sets a new status, ending repair. Example: local REPAIR, current_status
		// DRIVER_RUN goes through onReceiveDriverOnTheRoad_R202, which sets DRIVER_RUN and opens
		// the road screen; an unmatched status leaves REPAIR in place.
		if(StatusInfo.DRIVER_STATUS == StatusInfo.DRIVER_REPAIR){
			synchronized (lock_repair){
				//boarding
				if(current_status == StatusInfo.DRIVER_BOARDING){
					Log.e(tag,"repair boarding");
					onReceiveDriverBoarding_R104(json);
				}
				//on the road
				if(current_status == StatusInfo.DRIVER_RUN){
					Log.e(tag,"repair road");
					onReceiveDriverOnTheRoad_R202(json);
				}
				//idle
				if(current_status == StatusInfo.DRIVER_IDLE){
					Log.e(tag,"repair idle");
					home();
				}
				//taxi stand accepted
				if(current_status == StatusInfo.DRIVER_ACCEPT_SHARING){
					Log.e(tag,"repair sharing accept");
					onReceivedTaxiStandAcceptSuccess(json);
				}
			}
		}

	}

	public void onReceviedStatusChange(int status){
		// Nothing happens when the server reports DRIVER_REPAIR or the same status as the local
		// one. A server status of ARRIVE opens the assign screen, and any other mismatch puts the
		// driver into repair and sends StatusInfo. Example: local IDLE with server RUN switches to
		// REPAIR.
		if(status == StatusInfo.DRIVER_REPAIR || status == StatusInfo.DRIVER_STATUS){}
		else if(status == StatusInfo.DRIVER_ARRIVE){
			onDriverSharingArrive();
		}
		else {
			StatusInfo.DRIVER_STATUS = StatusInfo.DRIVER_REPAIR;
			SocketClient.getDefault().send(new StatusInfo());
		}
	}

	/**
	 * Only status 200 returns true. A 400 shows value.message as a toast when it is non-empty, and
	 * a 404 logs out. Any other value, including a missing status read as 0, returns false, so the
	 * message goes to onReceivedStatusError.
	 */
	public boolean onReceivedServerStatus(JSONObject msg) {
		boolean ok = false;
		switch (msg.optInt("status")){
			case 200:
				ok = true;
				break;
			case 400:
				ok = false;
				JSONObject value = msg.optJSONObject("value");
				String message = value == null ? "" : value.optString("message","");
				if(!message.equals("")) Toast.makeText($CONTEXT,message,Toast.LENGTH_SHORT).show();
				break;
			case 404:
				ok = false;
				logout();
				break;
		}
		return ok;
	}

	/**
	 * Created with the default constructor, so messages run on the thread that built the activity;
	 * unparsable text is only printed and not dispatched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(msg.obj.toString());
				if(onReceivedServerStatus(jsonObject)) onReceivedStatusSuccess(jsonObject);
				else onReceivedStatusError(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			super.handleMessage(msg);
		}
	};

	public void home(){
		// Already idle means no change, so repeated idle replays do not redirect again.
		if(StatusInfo.DRIVER_STATUS != StatusInfo.DRIVER_IDLE){
			StatusInfo.DRIVER_STATUS = StatusInfo.DRIVER_IDLE;
			dismissProgressDialog();
			BaseFragment.mFragment.redirect(HomeFragment_.class);
		}
	}


	/**取消接单*/
	public void onReceiveDriverCancelArrive_R204(JSONObject value){
		// Ignored when already idle; with "active" false, a showing boarding screen is told first,
		// then the current fragment is removed and home is opened.
		if(StatusInfo.DRIVER_STATUS != StatusInfo.DRIVER_IDLE){
			StatusInfo.DRIVER_STATUS = StatusInfo.DRIVER_IDLE;

			dismissProgressDialog();

			if(BaseFragment.mFragment != null){
				if(BoardByOrderSharingFragment.class.isInstance(BaseFragment.mFragment) && !value.optBoolean("active")){
					((BoardByOrderSharingFragment)BaseFragment.mFragment).onReceiveDriverCancelArrive_R204();
				}
			}

			BaseFragment.mFragment.removeSelf();
			BaseFragment.mFragment.redirect(HomeFragment_.class);
		}

	}

	/**
	 * 200 司机确认接到乘客
	 */
	public void onReceiveDriverSharingArrive_R200(){
		onDriverSharingArrive();
		// Runs after the redirect and drops the HomeFragment_ entry from BaseFragment.mFragments.
		BaseFragment.mFragments.remove(HomeFragment_.class);
	}

	public void onDriverSharingArrive(){
		dismissProgressDialog();
		// Setting ARRIVE before the redirect makes later heartbeats reporting ARRIVE match the
		// local status, so they do not redirect again.
		StatusInfo.DRIVER_STATUS = StatusInfo.DRIVER_ARRIVE;
		BaseFragment.mFragment.redirect(AssignFragment_.class);
	}

	/**
	 * 104 接到接单推送
	 */
	public void  onReceiveDriverBoarding_R104(JSONObject json){

		// Taken in any state; the whole push is passed to the boarding screen as the "info"
		// string, and the current fragment is removed before redirecting.
		StatusInfo.DRIVER_STATUS = StatusInfo.DRIVER_BOARDING;

		Bundle bundle = new Bundle();
		bundle.putString("info",json.toString());

		dismissProgressDialog();

		BaseFragment.mFragment.removeSelf();
		BaseFragment.mFragment.redirect(BoardByOrderSharingFragment_.class, bundle);
	}

	/**乘客确认上车*/
	private void onReceiveDriverConfirmPassengerBoarding_R201(JSONObject json){
		// Forwarded only when the boarding screen is current; otherwise the push is dropped.
		if(BoardByOrderSharingFragment.class.isInstance(BaseFragment.mFragment)){
			((BoardByOrderSharingFragment)BaseFragment.mFragment).setConfirmCallBack(json);
		}
	}

	/**乘客下车*/
	private void onReceivedDriverGetOffPassenger_R203(JSONObject json){
		// Forwarded only when the road screen is current.
		if(RoadByOrderSharingFragment.class.isInstance(BaseFragment.mFragment)){
			((RoadByOrderSharingFragment)BaseFragment.mFragment).onReceivedDriverGetOffPassenger_R203(json);
		}
	}

	/*取消*/
	public void passenger_cancel_boarding(JSONObject json){

		if(BoardByOrderSharingFragment.class.isInstance(BaseFragment.mFragment)){
			((BoardByOrderSharingFragment)BaseFragment.mFragment).setPassengerCancel(json);
		}
	}

	/**
	 * 202 接到开始行程推送
	 */
	public void  onReceiveDriverOnTheRoad_R202(JSONObject json){
		// Like onReceiveDriverBoarding_R104, this is taken in any state, and the push travels as
		// the "info" string.
		StatusInfo.DRIVER_STATUS = StatusInfo.DRIVER_RUN;
		Bundle bundle = new Bundle();
		bundle.putString("info",json.toString());

		dismissProgressDialog();

		BaseFragment.mFragment.removeSelf();
		BaseFragment.mFragment.redirect(RoadByOrderSharingFragment_.class, bundle);
	}

	/*退出*/
	public void logout(){
		// Called on socket creation failure and on a 404 status; it resets the status, drops the
		// socket, clears stored preferences and the current user, and shows login only while the
		// activity is not finishing.
		StatusInfo.DRIVER_STATUS = StatusInfo.DRIVER_IDLE;
		SocketClient client = SocketClient.getDefault();
		if(client != null){
			client.disconnect();
		}
		SocketClient.clear();
		Local.PREFS.edit().clear().commit();
		UserInfo.setCurrent(null);
		if(!isFinishing()){
			dismissProgressDialog();
			BaseFragment.start(getSupportFragmentManager(),LoginFragment_.class,mDrawer.getContentContainer().getId());
		}
	}

	private void onReceiveDriverSharingRoadChangeOrder_R214(JSONObject json){
		if(RoadByOrderSharingFragment.class.isInstance(BaseFragment.mFragment)){
			((RoadByOrderSharingFragment)BaseFragment.mFragment).onReceiveDriverSharingRoadChangeOrder_R214(json);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Stores the fix on the current user, if any, then forwards it to the current fragment
		// when that fragment implements LocationListener.
		UserInfo user = UserInfo.getCurrent();
		if(user != null){
			user.setLastLocation(location);
		}
		if (LocationListener.class.isInstance(BaseFragment.mFragment))
            ((LocationListener) BaseFragment.mFragment).onLocationChanged(location);
	}

	@Override
	public void onBackPressed() {
        LOCATION_PROVIDER.stop();
		super.onBackPressed();
	}

	private void onReceiveHeartBeat_R10(JSONObject json){
		// Heartbeats reach the home screen only while idle and showing it.
		if(StatusInfo.DRIVER_STATUS == StatusInfo.DRIVER_IDLE && HomeFragment.class.isInstance(BaseFragment.mFragment))
			((HomeFragment)BaseFragment.mFragment).onReceiveHeartBeat_R10(json);
	}

	private void onReceviedTaxiStandCall_R120(JSONObject val) {
		if(StatusInfo.DRIVER_STATUS == StatusInfo.DRIVER_IDLE && HomeFragment.class.isInstance(BaseFragment.mFragment))
			((HomeFragment)BaseFragment.mFragment).onReceviedTaxiStandCall_R120(val);
	}

	private void onReceivedTaxiStandAcceptSuccess_R215(JSONObject val){
		// Only accepted from idle; the repair path calls onReceivedTaxiStandAcceptSuccess directly
		// and skips this check.
		if(StatusInfo.DRIVER_STATUS == StatusInfo.DRIVER_IDLE){
			onReceivedTaxiStandAcceptSuccess(val);
		}

	}

	private void onReceivedTaxiStandAcceptSuccess(JSONObject val){
		StatusInfo.DRIVER_STATUS = StatusInfo.DRIVER_ACCEPT_SHARING;
		// A showing home screen handles the accept itself; otherwise the current fragment is
		// replaced by home with the stand number from TaxiStandInfo.getByTaxiStand in
		// "current_stand_number".
		if(HomeFragment.class.isInstance(BaseFragment.mFragment))	((HomeFragment)BaseFragment.mFragment).onReceivedTaxiStandAcceptSuccess_R215(val);
		else {
			BaseFragment.mFragment.removeSelf();
			Bundle bundle = new Bundle();
			bundle.putString("current_stand_number",TaxiStandInfo.getByTaxiStand(val).number);
			BaseFragment.mFragment.redirect(HomeFragment_.class,bundle);
		}
	}

	private void onReceivedTaxiStandAcceptFailure_R215(JSONObject val) {
		if(StatusInfo.DRIVER_STATUS == StatusInfo.DRIVER_IDLE && HomeFragment.class.isInstance(BaseFragment.mFragment))	((HomeFragment)BaseFragment.mFragment).onReceivedTaxiStandAcceptFailure_R215(val);
	}

	private void onReceivedTaxiStandPassengerCancelOrDriverAccept_R216(JSONObject val) {
		if(StatusInfo.DRIVER_STATUS == StatusInfo.DRIVER_IDLE && HomeFragment.class.isInstance(BaseFragment.mFragment))	((HomeFragment)BaseFragment.mFragment).onReceivedTaxiStandPassengerCancelOrDriverAccept_R216(val);
	}

	private void onReceivedTaxiStandDriverCancel_R217(JSONObject val) {
		// Only valid after an accepted stand; the status returns to idle even when home is not
		// showing.
		if(StatusInfo.DRIVER_STATUS == StatusInfo.DRIVER_ACCEPT_SHARING){
			StatusInfo.DRIVER_STATUS = StatusInfo.DRIVER_IDLE;
			if(HomeFragment.class.isInstance(BaseFragment.mFragment))	((HomeFragment)BaseFragment.mFragment).onReceivedTaxiStandDriverCancel_R217(val);
		}
	}

	private void onReceivedDriverComputePassengerPrice_R218(JSONObject val) {
		// Fare updates reach the road screen only while running.
		if(StatusInfo.DRIVER_STATUS == StatusInfo.DRIVER_RUN && RoadByOrderSharingFragment.class.isInstance(BaseFragment.mFragment))
			((RoadByOrderSharingFragment)BaseFragment.mFragment).onReceivedDriverComputePassengerPrice_R218(val);
	}

	private void onReceivedDriverTripSummary_R205(JSONObject val) {
		// Ends a trip only from RUN; the status becomes idle whether or not the road screen is
		// showing to receive the summary.
		if(StatusInfo.DRIVER_STATUS == StatusInfo.DRIVER_RUN){
			StatusInfo.DRIVER_STATUS = StatusInfo.DRIVER_IDLE;
			if(RoadByOrderSharingFragment.class.isInstance(BaseFragment.mFragment))
				((RoadByOrderSharingFragment)BaseFragment.mFragment).onReceivedDriverTripSummary_R205(val);
		}
	}

    @Override
    public void onNetworkChange(int old_network, int current_network) {
        // A lost network triggers nothing; any other state reconnects an existing client, passing
        // the new state in the reason text.
        if(current_network != Network.NETWORK_STATE_NONE && SocketClient.getDefault() != null){
            SocketClient.getDefault().reConnected("network state to " + current_network);
        }
    }
}
