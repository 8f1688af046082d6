/*
 * Runs the driver's home screen: a Google map of taxi stands, an accept/skip panel for incoming
 * stand calls shown one at a time, and a trip panel once a call is accepted. Socket handlers add
 * calls to MESSAGE_Q. onRunCallRender takes the next fresh, unskipped entry and onRunCall shows it
 * with a sound or a notification. Fifteen seconds later onRunCallWaitInterval hides it, and 2.5 s
 * after that onRunCallRenderInterval clears isOnCall and renders the next entry. Accepting sends
 * S215, and the R215 reply swaps in the route panel, waiting for the map if needed. Location
 * callbacks, marker building and routing share googleMap, source, mCurrent and the static camera
 * position.
 */
package com.vallevel.android.pairtaxi.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.vallevel.android.pairtaxi.driver.domain.UserInfo;
import com.vallevel.android.pairtaxi.driver.message.SharingHomeDriverAcceptOrder_S215;
import com.vallevel.android.pairtaxi.driver.message.SharingHomeDriverArrive_S200;
import com.vallevel.android.pairtaxi.driver.message.SharingHomeDriverCancelOrder_S217;
import com.vallevel.android.pairtaxi.driver.message.StatusInfo;
import com.vallevel.android.pairtaxi.driver.nio.SocketClient;
import com.alrerel.android.BaseFragmentActivity;
import com.alrerel.android.utils.LocationUtils;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONObject;

@EFragment(R.layout.fragment_home)
public class HomeFragment extends RoutingFragment implements Constant, LocationSource,
        LocationListener {

    /**
     * Static, so the last camera state outlives the fragment instance. The camera-change listener
     * writes it, setUpMapIfNeeded restores it, tryZoomOnLocationChange overwrites it, and
     * bestZoomLevel reads its zoom.
     */
    private static CameraPosition mCameraPosition;

    /**
     * Created in onInitMap. googleMap is fetched from it in onStart and stays null until then, so
     * every map use checks for null.
     */
    SupportMapFragment fragment_map;
    GoogleMap googleMap;

    @SystemService
    NotificationManager notificationManager;

    @SystemService
    AudioManager audioManager;

    /**
     * Starts each new instance with an empty call queue, so calls queued for an earlier screen are
     * not shown again.
     */
    public HomeFragment() {
        MESSAGE_Q.clear();
    }

    /**
     * Filled from the fragment arguments. setUpMapIfNeeded resolves it to mCurrent once and then
     * nulls it, so a later onStart does not restore the stand again.
     */
    @FragmentArg
    String current_stand_number;

    /**
     * WAIT_SYNC_TOKEN stops overlapping syncs. It is raised before the request and lowered on both
     * finish and exception. Without the exception path, one failed sync would block every later
     * sync, including the ones triggered by calls from unknown stands.
     */
    void syncTaxiStands() {
        if (!WAIT_SYNC_TOKEN) {
            WAIT_SYNC_TOKEN = true;
            TaxiStandSyncHandler.sync(new TaxiStandSyncHandler.onSyncCallback() {
                @Override
                public void onSuccess() {
                    buildMarker();
                }

                @Override
                public void onFinish() {
                    WAIT_SYNC_TOKEN = false;
                }

                @Override
                public void onOutException(Exception e) {
                    WAIT_SYNC_TOKEN = false;
                }
            });
        }
    }

    @AfterViews
    void afterOnCreate() {
        syncTaxiStands();

        clearTop();
        // Must run before the idle block below, because it assigns action_other, which that block
        // hides.
        buildActionBarView();

        Log.e(tag, "HomeFragment");
        // While idle, waiting for calls, all trip panels start hidden, and a popup that was
        // pending when the view was rebuilt is shown again and given its own fifteen-second
        // timeout.
        if (StatusInfo.DRIVER_STATUS == StatusInfo.DRIVER_IDLE) {
            layout_sharing_action.setVisibility(View.GONE);
            layout_taxistand_call.setVisibility(View.GONE);
            layout_target_address.setVisibility(View.GONE);
            action_other.setVisibility(View.GONE);

            if (mPopup != null) {
                layout_taxistand_call.setVisibility(View.VISIBLE);
                popupAcceptInfoWindow(mPopup);

                // Gives the restored popup the same fifteen-second timeout that onRunCall gives a
                // new call. The timeout also restarts queue rendering afterwards.
                onRunCallWaitInterval();
            }
        }
        // Adds a fresh map fragment each time the views are built. The commit is asynchronous, so
        // the map is only read later, in onStart.
        onInitMap();
        // Removes the background notification that onRunCall posts under the same id, once the
        // screen is visible again.
        notificationManager.cancel(9527);
    }

    @Click
    void action_location() {
        Log.e(tag, "action_location");
        if (source != null) {
            updateLocationSource(source);
        }
    }

    /**
     * Has no binding of its own; only the confirm dialog of the action bar's Cancel button calls
     * it. mCurrent must be set. The server's reply arrives in
     * onReceivedTaxiStandDriverCancel_R217.
     */
    void action_cancel() {
        Log.e(tag, "action_cancel");
        SocketClient.getDefault().send(new SharingHomeDriverCancelOrder_S217(String.valueOf(mCurrent.number)));
    }

    /**
     * Asks for confirmation before reporting arrival with S200 for mCurrent. "Back" only closes
     * the dialog.
     */
    @Click
    void action_arrive() {
        Log.e(tag, "action_arrive");
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage("Confirm you HAVE ARRIVED at the taxi stand.")
                .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                ).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The progress dialog is closed by recoverState fifteen seconds
                                // later, whatever the server answers.
                                showProgressDialog(true);
                                SocketClient.getDefault().send(new SharingHomeDriverArrive_S200(String.valueOf(mCurrent.number)));
                                recoverState();
                            }
                        }
                ).create();
        dialog.show();
    }

    /**
     * Runs on the UI thread 3000 * 5 = 15000 ms after it is called.
     */
    @UiThread(delay = 3000 * 5)
    public void recoverState() {
        dismissProgressDialog();
    }

    /**
     * Runs on the UI thread 100 ms after the socket message. A call is dropped in three cases: its
     * stand is unknown (a stand sync is started instead), the stand is still skipped (mPopup is
     * cleared), or the same stand number is already queued. Otherwise the call is queued and
     * rendering is tried.
     */
    @UiThread(delay = 100)
    public void onReceviedTaxiStandCall_R120(JSONObject json) {
        Log.e(tag, "onReceviedTaxiStandCall_R120");
        TaxiStandInfo ti = TaxiStandInfo.getByTaxiStand(json);
        if (ti == null) {
            // syncTaxiStands checks the token itself as well, so this test only saves the call.
            if (!WAIT_SYNC_TOKEN)
                syncTaxiStands();
            return;
        }

        Log.e(tag, "name:" + ti.number + " length:" + MESSAGE_Q.size() + " skip:" + ti.skip + " -- uptimeMillis:" + SystemClock.uptimeMillis());
        // skip holds an uptime deadline that the Skip button sets. For example, a skip at uptime
        // 1,000,000 ms drops this stand's calls until uptime 1,000,000 + DELAY_SKIP_TIME.
        if (ti.skip > SystemClock.uptimeMillis()) {
            mPopup = null;
            return;
        }

        boolean isFindTaxiStandInfo = false;
        for (int i = 0; i < MESSAGE_Q.size(); i++) {
            if (MESSAGE_Q.get(i).number.equals(ti.number)) {
                isFindTaxiStandInfo = true;
                break;
            }
        }

        // The timestamp is written before the duplicate check, so it is set whether or not the
        // call is queued. onRunCallRender discards queued entries whose update is 300 s old or
        // more.
        ti.update = SystemClock.uptimeMillis();
        if (isFindTaxiStandInfo) {
            Log.e(tag, "find same on" + ti.number);
            return;
        }
        MESSAGE_Q.add(ti);
        //do render
        Log.e(tag, " call in queue");
        onRunCallRender();
    }

    /**
     * mPopup is the call now shown in the accept panel, which afterOnCreate shows again after a
     * view rebuild. mCurrent is the accepted stand used for routing, S200 and S217.
     */
    TaxiStandInfo mPopup;
    TaxiStandInfo mCurrent;

    /**
     * Fills and shows the call panel for one stand. Accept and Skip listeners are attached fresh
     * for each call, so they always act on this call's info.
     */
    @UiThread(delay = 100)
    protected void popupAcceptInfoWindow(final TaxiStandInfo info) {
        Log.e(tag, "popupAcceptInfoWindow");
        mPopup = info;
        layout_target_address.setVisibility(View.GONE);
        layout_sharing_action.setVisibility(View.GONE);
        action_other.setVisibility(View.GONE);

        JSONObject json = info.object;

        TextView text_from = (TextView) layout_taxistand_call.findViewById(R.id.text_from);
        String address = json.optString("name");
        text_from.setText("From:   " + address);
        TextView text_board = (TextView) layout_taxistand_call.findViewById(R.id.text_board);

        Location location = getBestLocation();
        if (location != null) {
            // The result is treated as metres. Converting to km truncates and shows at least 1:
            // 2,700 m shows 2, 800 m shows 1, and 1,900 m shows 1.
            double distances = LocationUtils.gps2m(location.getLatitude(), location.getLongitude(), json.optDouble("latitude"), json.optDouble("longitude"));
            Log.e(tag, "distances:" + distances);
            text_board.setVisibility(View.VISIBLE);
            int km = (int) (distances / 1000);
            String data = "Board:   " + ((km <= 1) ? 1 : km) + "   km away";
            // The two spans cover only the number. For "Board:   2   km away" (20 chars),
            // startIndex is 9 and endIndex is 20 − 10 = 10, so only "2" is enlarged and coloured.
            int startIndex = "Board:   ".length();
            int endIndex = data.length() - "   km away".length();

            SpannableString sps_board = new SpannableString(data);
            sps_board.setSpan(new RelativeSizeSpan(2f), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            sps_board.setSpan(new ForegroundColorSpan($CONTEXT.getResources().getColor(R.color.driver_color)), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            text_board.setText(sps_board);
        } else {
            text_board.setVisibility(View.GONE);
        }

        Button action_accept = (Button) layout_taxistand_call.findViewById(R.id.action_accept);
        action_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After sending S215, dismiss is scheduled 15 s later as a fallback that closes
                // the progress dialog if no success reply made this stand current.
                showProgressDialog(true);
                SocketClient.getDefault().send(new SharingHomeDriverAcceptOrder_S215(info.number));
                HomeFragment.this.dismiss(info.number);
            }
        });
        Button action_skip = (Button) layout_taxistand_call.findViewById(R.id.action_skip);
        action_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip leaves isOnCall set. The onRunCallWaitInterval already scheduled by
                // onRunCall clears it, so the next call appears only after the normal timeout.
                layout_sharing_action.setVisibility(View.GONE);
                layout_taxistand_call.setVisibility(View.GONE);
                layout_target_address.setVisibility(View.GONE);
                action_other.setVisibility(View.GONE);

                // ignore calls from this stand for half an hour
                info.skip = SystemClock.uptimeMillis() + DELAY_SKIP_TIME;
                mPopup = null;
            }
        });
        layout_taxistand_call.setVisibility(View.VISIBLE);

        // Centres on the calling stand at the zoom currently in use.
        if (googleMap != null)
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(info.position, bestZoomLevel()));
    }

    /**
     * If mCurrent matches, onReceivedTaxiStandAcceptSuccess has already closed the progress
     * dialog. It is closed here only when no reply arrived or a different stand was accepted.
     */
    @UiThread(delay = 3000 * 5)
    public void dismiss(String number) {
        if (mCurrent == null || !mCurrent.number.equals(number)) {
            dismissProgressDialog();
        }
    }

    /**
     * googleMap must not be null, and both callers check it. Clearing the map removes all stand
     * markers, leaving only the target stand's marker and the route. The call panel gives way to
     * the address, trip actions and Cancel button.
     */
    protected void onReceivedTaxiStandAcceptSuccess(TaxiStandInfo info) {
        JSONObject json = info.object;

        TextView text_address = (TextView) layout_target_address.findViewById(R.id.text_address);
        text_address.setText("TAXI STAND:" + json.optString("name"));

        googleMap.clear();

        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(json.optDouble("latitude"), json.optDouble("longitude")));
        options.flat(true);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_taxi_idle));
        googleMap.addMarker(options);

        layout_taxistand_call.setVisibility(View.GONE);
        layout_target_address.setVisibility(View.VISIBLE);
        layout_sharing_action.setVisibility(View.VISIBLE);
        layout_business_toptip.setVisibility(View.GONE);
        action_other.setVisibility(View.VISIBLE);

        // The route goes from the best known location to the stand.
        Location location = getBestLocation();
        if (location != null) {
            // A route is drawn only when a location is known; otherwise onLocationChanged draws it
            // on the first fix while the accepted stand is the target.
            setRouting(new LatLng(location.getLatitude(), location.getLongitude()), options.getPosition());
        }

        dismissProgressDialog();
        // Once a stand is accepted, pending calls and the popup are dropped.
        MESSAGE_Q.clear();
        mPopup = null;
    }

    /**
     * Runs on the UI thread 100 ms after the reply. If the map is not ready yet, the Wait method
     * retries until it is.
     */
    @UiThread(delay = 100)
    public void onReceivedTaxiStandAcceptSuccess_R215(JSONObject json) {
        Log.e(tag, "onReceivedTaxiStandAccept_R215");
        MESSAGE_Q.clear();
        mCurrent = TaxiStandInfo.getByTaxiStand(json);
        if (isAdded()) {
            if (googleMap != null)
                onReceivedTaxiStandAcceptSuccess(mCurrent);
            else
                onReceivedTaxiStandAcceptSuccessWait(mCurrent);
        }
    }

    /**
     * Retries once a second while the fragment is added. For example, if the map appears 2.5 s
     * after the reply, the third retry (about 3 s) applies the accept. If the fragment is
     * detached, the retries stop and the accept is never drawn.
     */
    @UiThread(delay = 1000)
    public void onReceivedTaxiStandAcceptSuccessWait(TaxiStandInfo info) {
        Log.e(tag, "onReceivedTaxiStandAcceptSuccessWait");
        if (isAdded()) {
            if (googleMap != null)
                onReceivedTaxiStandAcceptSuccess(info);
            else onReceivedTaxiStandAcceptSuccessWait(info);
        }
    }

    /**
     * Removes queued calls with the same stand number. A null info, such as from an unknown stand,
     * leaves the queue as it is.
     */
    void clearTaxiStand(TaxiStandInfo info) {
        if (info != null) {
            for (TaxiStandInfo tti : MESSAGE_Q) {
                if (tti.number.equals(info.number)) {
                    MESSAGE_Q.remove(tti);
                }
            }
        }
    }

    /**
     * Drops the refused stand from the queue and returns the screen to its idle layout, closing
     * the accept's progress dialog.
     */
    public void onReceivedTaxiStandAcceptFailure_R215(JSONObject json) {
        TaxiStandInfo info = TaxiStandInfo.getByTaxiStand(json);
        clearTaxiStand(info);

        layout_sharing_action.setVisibility(View.GONE);
        layout_taxistand_call.setVisibility(View.GONE);
        layout_target_address.setVisibility(View.GONE);
        action_other.setVisibility(View.GONE);

        dismissProgressDialog();
    }

    /**
     * Forgets both the shown call and the accepted stand. The operating-hours tip reappears only
     * if the last heartbeat left text in it.
     */
    public void onReceivedTaxiStandPassengerCancelOrDriverAccept_R216(JSONObject json) {
        TaxiStandInfo info = TaxiStandInfo.getByTaxiStand(json);
        clearTaxiStand(info);
        mPopup = mCurrent = null;
        if (isAdded()) {
            Toast.makeText($CONTEXT,
                    $CONTEXT.getString(R.string.home_action_driver_accept_expired_order), Toast.LENGTH_LONG).show();

            layout_taxistand_call.setVisibility(View.GONE);
            layout_target_address.setVisibility(View.GONE);
            layout_sharing_action.setVisibility(View.GONE);
            layout_business_toptip.setVisibility(text_business_toptip.getText().toString().equals("") ? View.GONE : View.VISIBLE);
            action_other.setVisibility(View.GONE);
            Log.e(tag, "The order has expired.");
        }
    }

    /**
     * Resets all call state. Clearing isOnCall lets the next incoming call render at once, and
     * buildMarker replaces the trip marker and route with the stand markers.
     */
    public void onReceivedTaxiStandDriverCancel_R217(JSONObject json) {
        mPopup = mCurrent = null;
        isOnCall = false;
        MESSAGE_Q.clear();

        if (isAdded()) {
            layout_taxistand_call.setVisibility(View.GONE);
            layout_target_address.setVisibility(View.GONE);
            layout_sharing_action.setVisibility(View.GONE);
            action_other.setVisibility(View.GONE);
            layout_business_toptip.setVisibility(text_business_toptip.getText().toString().equals("") ? View.GONE : View.VISIBLE);
            buildMarker();
        }
    }

    /**
     * Outside business time, the tip lists the hours joined by ", ". For example,
     * [{from:"08:00",to:"12:00"},{from:"14:00",to:"18:00"}] gives "Operating Hours: 08:00-12:00,
     * 14:00-18:00". Inside business time the text is emptied, and other handlers use that empty
     * text to hide the tip.
     */
    public void onReceiveHeartBeat_R10(JSONObject json) {
        if (isAdded()) {
            if (!json.optBoolean("if_business_time")) {
                layout_business_toptip.setVisibility(View.VISIBLE);
                StringBuilder sb = new StringBuilder();
                sb.append("Operating Hours: ");
                JSONArray jsonTimes = json.optJSONArray("business_time");
                for (int i = 0; i < jsonTimes.length(); i++) {
                    if (i > 0) sb.append(", ");
                    JSONObject object = jsonTimes.optJSONObject(i);
                    sb.append(object.optString("from"));
                    sb.append("-");
                    sb.append(object.optString("to"));
                }
                text_business_toptip.setText(sb.toString());
            } else {
                text_business_toptip.setText("");
                layout_business_toptip.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the call, then alerts the driver. In the foreground it only plays a sound. In the
     * background it posts a notification, plays the sound and brings MainActivity_ to the front.
     * Every path ends by scheduling the fifteen-second timeout.
     */
    protected void onRunCall(final TaxiStandInfo info) {
        popupAcceptInfoWindow(info);
        Activity activity = getActivity();
        if (activity != null && !((BaseFragmentActivity) activity).isBackground()) {
            notifySound(info);
        } else {
            Log.e(tag, "on BackGround Then Notification");
            {
                // This first Notification only carries the icon, ticker and sound into the builder
                // below, which replaces it.
                Notification notification = new Notification();
                notification.icon = R.drawable.ic_launcher;
                notification.tickerText = info.object.optString("name");
                notification.sound = Uri.parse("android.resource://" + $CONTEXT.getPackageName() + "/2131034112");
                Intent intent_noify = new Intent(Intent.ACTION_MAIN);
                intent_noify.addCategory(Intent.CATEGORY_LAUNCHER);
                intent_noify.setClass($CONTEXT, MainActivity_.class);
                // NEW_TASK allows the start from a context that may not be an activity, and
                // SINGLE_TOP reuses a running MainActivity_ at the top instead of stacking a new
                // one.
                intent_noify.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent pendingIntent = PendingIntent.getActivity(
                        $CONTEXT, 0, intent_noify, PendingIntent.FLAG_ONE_SHOT);
                notification = new Notification.Builder($CONTEXT).setSmallIcon(notification.icon).setTicker(notification.tickerText)
                        .setContentTitle(notification.tickerText).setContentIntent(pendingIntent).setSound(notification.sound).build();
                // Auto-cancel removes the notification when it is tapped. afterOnCreate cancels it
                // by the same id.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(9527, notification);
                Log.e("notificaction", "end");
            }

            notifySound(info);
            {
                Intent intent_activity = new Intent(Intent.ACTION_MAIN);
                intent_activity.addCategory(Intent.CATEGORY_LAUNCHER);
                intent_activity.setClass($CONTEXT, MainActivity_.class);
                intent_activity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                $CONTEXT.startActivity(intent_activity);
            }
        }
        onRunCallWaitInterval();
    }

    // shows the next queued call that is neither skipped nor older than five minutes
    protected void onRunCallRender() {
        // isOnCall keeps a single call on screen. It is set here and cleared only by
        // onRunCallRenderInterval or the R217 handler. When the driver is not idle, the whole
        // queue is discarded.
        if (!isOnCall) {
            if (StatusInfo.DRIVER_STATUS == StatusInfo.DRIVER_IDLE) {
                for (TaxiStandInfo info : MESSAGE_Q) {
                    MESSAGE_Q.remove(info);
                    // Skipped and stale entries are removed as the loop passes them, not kept. For
                    // example, an entry stamped at uptime 100,000 ms is still shown at uptime
                    // 399,999 but dropped at 400,000.
                    if (info.skip > SystemClock.uptimeMillis() || !(info.update + 300 * 1000 > SystemClock.uptimeMillis())) {
                        continue;
                    }
                    isOnCall = true;
                    onRunCall(info);
                    break;
                }
            } else {
                MESSAGE_Q.clear();
                mPopup = null;
            }
        }
    }

    /**
     * Fires 15 s after a call is shown. If the driver is still idle, it hides the panel and asks
     * for the next call. If not, the panels stay and isOnCall stays set.
     */
    @UiThread(delay = 3000 * 5)
    protected void onRunCallWaitInterval() {
        if (StatusInfo.DRIVER_STATUS == StatusInfo.DRIVER_IDLE) {
            mPopup = null;
            layout_sharing_action.setVisibility(View.GONE);
            layout_taxistand_call.setVisibility(View.GONE);
            layout_target_address.setVisibility(View.GONE);
            action_other.setVisibility(View.GONE);
            onRunCallRenderInterval();
        }
    }

    /**
     * Runs on a background thread 2.5 s after the panel is hidden, leaving a gap between calls.
     * popupAcceptInfoWindow, reached from here, posts its own work to the UI thread.
     */
    @Background(delay = 2500)
    protected void onRunCallRenderInterval() {
        if (StatusInfo.DRIVER_STATUS == StatusInfo.DRIVER_IDLE) {
            isOnCall = false;
            onRunCallRender();
        }
    }

    /**
     * Up to two simultaneous streams. The notify sound is loaded on the first notifySound call,
     * and mSound holds its sample id.
     */
    SoundPool mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    boolean mSoundPoolIsLoaded = false;
    int mSound;

    /**
     * Volume follows the notification stream. For example, level 5 of 7 gives 0.714 on both
     * channels. Loop 1 repeats the sound once, so it plays twice, at normal rate.
     */
    @Background(delay = 100)
    public void notifySound(final TaxiStandInfo info) {
        final float audioMaxVolumn = audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION);
        float audioCurrentVolumn = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        final float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
        if (mSoundPoolIsLoaded) {
            Log.e(tag, "notifySound mSoundPoolIsLoaded");
            mSoundPool.play(mSound, volumnRatio, volumnRatio, 1, 1, 1f);
        } else {
            // On the first call the sample is not ready yet, so playback waits for the load
            // listener. That first playback uses the volume captured at this call.
            mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool,
                                           int sampleId, int status) {
                    mSoundPoolIsLoaded = true;
                    Log.e(tag, "notifySound onLoadComplete");
                    mSoundPool.play(mSound, volumnRatio, volumnRatio,
                            1, 1, 1f);
                }
            });
            mSound = mSoundPool.load($CONTEXT, R.raw.notify, 1);
        }
    }

    /**
     * Not view-injected: it is the Cancel button of the custom action bar and stays null until
     * buildActionBarView runs.
     */
    private Button action_other;

    /**
     * The host must be a MainActivity. The Cancel button starts hidden and is shown only in the
     * trip state. Its positive button sends the cancel, and both dialog buttons close the dialog.
     */
    private void buildActionBarView() {
        final MainActivity activity = ((MainActivity) getActivity());
        activity.enableMenuDrawer(true);

        View view = activity.makeActionBarView(R.layout.abs_default_view_button);
        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText("PAIR Taxi");

        View action_home = view.findViewById(R.id.action_home);
        action_home.setOnClickListener(activity.action_home_listener);

        action_other = (Button) view.findViewById(R.id.action_other);
        action_other.setVisibility(View.GONE);
        action_other.setText("Cancel");
        action_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.home_action_driver_cancel_order))
                        .setNegativeButton("Back", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }
                        ).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                action_cancel();
                            }
                        }
                        ).create();
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
        });
    }

    /**
     * Replaces any map fragment already in the container, so each view build starts with a new
     * map.
     */
    void onInitMap() {
        fragment_map = SupportMapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_google_map, fragment_map);
        fragmentTransaction.commit();
    }

    @ViewById
    Button action_arrive;

    @ViewById
    View layout_sharing_action;

    @ViewById
    View layout_business_toptip;

    @ViewById
    TextView text_business_toptip;

    @ViewById
    View layout_taxistand_call;

    @ViewById
    TextView text_from;

    @ViewById
    TextView text_board;

    @ViewById
    View layout_target_address;

    @ViewById
    TextView text_location;
    /**
     * Holds the last fix from onLocationChanged and stays null until the first one.
     * getBestLocation prefers it, and onLocationChanged uses its null value to detect the first
     * fix.
     */
    private Location source;

    @ViewById
    TextView text_goto;

    /**
     * The map is read here, after the commit made in onInitMap. getMap can still return null, and
     * setUpMapIfNeeded skips map setup in that case.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (fragment_map != null) {
            googleMap = fragment_map.getMap();
            setUpMapIfNeeded();
        }
    }

    /**
     * Turns on the my-location layer with this fragment as its source, so fixes reach the map
     * through mListener. The camera order is: the saved position, then the best known location,
     * then the default centre. Afterwards it restores the stand from the arguments and draws
     * either stand markers or the trip.
     */
    private void setUpMapIfNeeded() {
        if (googleMap != null) {
            Log.e(tag, "setUpMapIfNeeded has googleMap");

            googleMap.setMyLocationEnabled(true);
            googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);

            googleMap.setLocationSource(this);
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    mCameraPosition = cameraPosition;
                }
            });
            if (mCameraPosition != null) {
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
            } else {
                Location location = getBestLocation();
                if (location != null) {
                    // Handing the known fix to the map shows the location dot at once instead of
                    // waiting for a new fix.
                    if (mListener != null) mListener.onLocationChanged(location);
                    updateLocationSource(location);
                } else {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Local.CENTER_LATITUDE, Local.CENTER_LONGITUDE), bestZoomLevel()));
                }
            }
        }

        if (!TextUtils.isEmpty(current_stand_number)) {
            mCurrent = TaxiStandInfo.getByNumber(current_stand_number);
            current_stand_number = null;
        }

        if (StatusInfo.DRIVER_STATUS == StatusInfo.DRIVER_IDLE) {
            buildMarker();
        } else {
            // When not idle, a restored stand is treated as already accepted and its trip screen
            // is rebuilt.
            if (mCurrent != null) onReceivedTaxiStandAcceptSuccess(mCurrent);
        }
    }

    /**
     * Returns the live fix, or else the stored last location of the current user, or null if there
     * is neither.
     */
    private Location getBestLocation() {
        UserInfo userInfo = UserInfo.getCurrent();
        return source != null ? source : (userInfo == null ? null : userInfo.getLastLocation());
    }

    /**
     * Maps a marker position to its stand's JSON, for the name shown on click. LatLng compares by
     * value, so a rebuild at the same positions replaces the entries rather than adding new ones.
     */
    HashMap<LatLng, JSONObject> objects = new HashMap<LatLng, JSONObject>();

    /**
     * Does nothing without a map or while in the background. Otherwise it clears the map,
     * including any route, and redraws every stand from TAXISTANDS after TaxiStandInfo.build().
     */
    public void buildMarker() {
        if (googleMap != null && !isBackground()) {
            Log.e(tag, "buildMarker");
            googleMap.clear();
            TaxiStandInfo.build();

            for (Map.Entry<String, TaxiStandInfo> entry : TAXISTANDS.entrySet()) {
                TaxiStandInfo info = entry.getValue();

                MarkerOptions options = new MarkerOptions();
                options.position(info.position);
                options.flat(true);
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ico_staion_idle));
                Marker marker = googleMap.addMarker(options);
                marker.hideInfoWindow();
                objects.put(marker.getPosition(), info.object);

                // mMarker still points at a removed marker. Nulling it before the synthetic click
                // makes the listener select the new marker rather than treat the click as a
                // deselect.
                if (mMarker != null && mMarker.getPosition().toString().equals(marker.getPosition().toString())) {
                    mMarker = null;
                    mOnMarkerClickListener.onMarkerClick(marker);
                }
            }
            googleMap.setOnMarkerClickListener(mOnMarkerClickListener);
        }
    }

    /**
     * Forwards every fix to the map's dot. In DRIVER_ACCEPT_SHARING with a current stand, the
     * route is drawn and zoom follows distance; otherwise the camera only follows the driver.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (text_location != null) {
            text_location.setText(
                    " provdide:" + location.getProvider() + "\n" +
                            " latitude:" + location.getLatitude() + "\n" +
                            " longitude:" + location.getLongitude() + "\n" +
                            " bearing:" + location.getBearing() + "\n" +
                            " speed:" + location.getSpeed() + "\n" +
                            " altitude:" + location.getAltitude()
            );
        }
        if (mListener != null) mListener.onLocationChanged(location);


        // On the way to an accepted stand the route is drawn once on the first fix and zoom
        // follows distance to the stand; otherwise the camera just follows the driver.
        if (StatusInfo.DRIVER_STATUS == StatusInfo.DRIVER_ACCEPT_SHARING && mCurrent != null) {
            if (source == null) setRouting(new LatLng(location.getLatitude(), location.getLongitude()), mCurrent.position);
            tryZoomOnLocationChange(location, mCurrent.position);
        } else {
            updateLocationSource(location);
        }
        // Assigned last, so the null test above is true only on the first fix.
        source = location;
    }

    /**
     * Keeps the current camera's bearing and tilt and changes only the target and zoom.
     */
    private void updateLocationSource(Location location) {
        if (googleMap != null) {
            Log.e(tag, "update location source on zoom :" + bestZoomLevel());
            CameraPosition cameraPosition = CameraPosition.builder(googleMap.getCameraPosition())
                    .target(new LatLng(location.getLatitude(), location.getLongitude()))
                    .zoom(bestZoomLevel())
                    .build();
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(cameraPosition);
            googleMap.moveCamera(update);
        }
    }

    /**
     * When the distance maps to a new zoom level, it is written into mCameraPosition, which
     * bestZoomLevel reads. updateLocationSource then applies it. When the level is unchanged, the
     * camera only recentres.
     */
    private void tryZoomOnLocationChange(Location location, LatLng position) {
        LatLng nowLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        double distances = LocationUtils.gps2m(nowLatLng.latitude, nowLatLng.longitude, position.latitude, position.longitude);
        Log.e(tag, "distances:" + distances);

        float zoomLevel = ZoomLevel.getRouteRoadingZoomLevel(distances);
        if (zoomLevel != mZoomLevel && googleMap != null) {
            this.mZoomLevel = zoomLevel;
            mCameraPosition = CameraPosition.builder(googleMap.getCameraPosition()).target(nowLatLng).zoom(mZoomLevel).build();
        }
        updateLocationSource(location);
    }

    float mZoomLevel;
    Marker mMarker;

    /**
     * Clicking the highlighted marker deselects it and hides the address. Clicking another marker
     * moves the highlight and shows that stand's name. Returning false keeps the map's default
     * click behaviour.
     */
    GoogleMap.OnMarkerClickListener mOnMarkerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            if (mMarker != null) {
                if (mMarker.getId().equals(marker.getId())) {
                    mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ico_staion_idle));
                    mMarker = null;

                    layout_target_address.setVisibility(View.GONE);
                    return false;
                }
                mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ico_staion_idle));
            }
            mMarker = marker;
            mMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ico_taxi_idle));
            layout_target_address.setVisibility(View.VISIBLE);
            TextView text_address = (TextView) layout_target_address.findViewById(R.id.text_address);
            text_address.setText(objects.get(mMarker.getPosition()).optString("name"));
            return false;
        }
    };

    /**
     * Set while the map's my-location layer is active and cleared when it stops. Fixes can arrive
     * outside that window, so each use checks for null.
     */
    private LocationSource.OnLocationChangedListener mListener;

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        this.mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        this.mListener = null;
    }

    /**
     * Uses the last camera zoom when there is one, else the default for this screen.
     */
    private float bestZoomLevel() {
        return mCameraPosition != null ? mCameraPosition.zoom : ZoomLevel.DEFAULT_ON_HOME;
    }

    @Override
    protected GoogleMap getRoutingGoogleMap() {
        // Routes are drawn on the map only on the way to an accepted stand.
        return StatusInfo.DRIVER_STATUS == StatusInfo.DRIVER_ACCEPT_SHARING ? googleMap : null;
    }

    /**
     * Volatile because onRunCallRenderInterval writes it from a background thread while the UI
     * thread reads it.
     */
    private volatile boolean isOnCall = false;

    /**
     * Static, so the guard applies to syncs started by any instance.
     */
    public static volatile boolean WAIT_SYNC_TOKEN = false;
}
