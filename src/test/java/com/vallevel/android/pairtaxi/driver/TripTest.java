/*
 * Drives a shared taxi-stand trip through the driver screens: the home map with stands, stand
 * calls under key 120 with their accept, skip, refuse, expire and cancel paths, arrival and
 * assignment, boarding with check-ins and a countdown, the road leg where each passenger alights
 * with a fare, and the saved trip summary. Before each test, giveStands gives the test server two
 * stands, and home() waits for exactly those two markers. The helpers build the JSON bodies passed
 * to receive and read the param object of what the app sent. Timing uses advance for the scheduled
 * clock and Thread.sleep where work runs off the main thread.
 */
package com.vallevel.android.pairtaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrerel.android.BaseFragment;
import com.google.android.gms.maps.model.Marker;
import com.vallevel.android.pairtaxi.driver.aware.ServiceContextAware;
import com.vallevel.android.pairtaxi.driver.domain.TripInfo;
import com.vallevel.android.pairtaxi.driver.message.HeartBeat_S10;
import com.vallevel.android.pairtaxi.driver.message.StatusInfo;
import com.vallevel.android.pairtaxi.driver.nio.SocketClientTimer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class TripTest extends AppTestBase {

    @Before
    public void giveStands() throws Exception {
        // Two stands with coordinates feed the home map; standVersion "7" is later expected under
        // TAXI_STAND_VERSION in the preferences.
        server.stands = new JSONArray()
                .put(new JSONObject().put("number", "B01").put("name", "Orchard Stand").put("latitude", 1.3040).put("longitude", 103.8318))
                .put(new JSONObject().put("number", "B02").put("name", "Marina Stand").put("latitude", 1.2800).put("longitude", 103.8500));
        server.standVersion = "7";
    }

    static String textOf(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Wraps a stand number as the taxi_stand body used by the call, accept, refuse, expire and
     * cancel replies (keys 120, 215, 216, 217).
     */
    static JSONObject stand(String number) throws Exception {
        return new JSONObject().put("taxi_stand", number);
    }

    static JSONObject param(JSONObject message) throws Exception {
        return message.getJSONObject("value").getJSONObject("param");
    }

    /**
     * The address is derived from the name, for example "P1" gives "P1 Street", which later
     * assertions expect on screen; riding is true unless the caller overrides it.
     */
    static JSONObject passenger(String username, int qnumber, double lat, double lng) throws Exception {
        return new JSONObject().put("username", username).put("qnumber", qnumber).put("address", username + " Street")
                .put("address_lat", lat).put("address_lng", lng).put("riding", true);
    }

    /**
     * Does not pass until the map exists and holds two markers, the number giveStands supplies, so
     * stands that fail to load leave it waiting.
     */
    HomeFragment_ home() throws Exception {
        final HomeFragment_ home = (HomeFragment_) BaseFragment.mFragment;
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.googleMap != null && home.googleMap.getMarkers().size() == 2;
            }
        });
        return home;
    }

    void callFrom(String number) throws Exception {
        // A 200 reply under key 120 announces a call from the stand; the clock then moves 300 ms
        // before the caller checks the call panel.
        receive(200, 120, stand(number));
        advance(300);
    }

    @Test
    public void homeShowsStandsTakesACallAndArrives() throws Exception {
        start(true);
        HomeFragment_ home = home();
        assertEquals("7", Constant.Local.PREFS.getString(Constant.KEYS.TAXI_STAND_VERSION, null));
        Marker orchard = home.googleMap.getMarkers().get(0);
        // Clicking the first marker, Orchard Stand, fills the target address panel with that
        // stand's name.
        home.googleMap.clickMarker(orchard);
        assertEquals("Orchard Stand", textOf(home.layout_target_address, R.id.text_address));
        // The fix sits about 3.6 km from Orchard Stand (1.3040, 103.8318): about 0.45 km north and
        // 3.54 km east. The call panel is still expected to read 3, not 4.
        SocketSessionTest.giveFix(SocketSessionTest.fix(1.3000, 103.8000));

        callFrom("B01");
        assertEquals(View.VISIBLE, home.layout_taxistand_call.getVisibility());
        assertEquals("From:   Orchard Stand", home.text_from.getText().toString());
        assertEquals("Board:   3   km away", home.text_board.getText().toString());

        // Accepting sends S215 with taxi_stand B01. The 200 reply is expected to set
        // DRIVER_ACCEPT_SHARING, keep only the chosen stand's marker and draw one polyline.
        click(home.layout_taxistand_call.findViewById(R.id.action_accept));
        assertEquals("B01", param(sent(215)).getString("taxi_stand"));
        receive(200, 215, stand("B01"));
        advance(200);
        assertEquals(StatusInfo.DRIVER_ACCEPT_SHARING, StatusInfo.DRIVER_STATUS);
        assertEquals("TAXI STAND:Orchard Stand", textOf(home.layout_target_address, R.id.text_address));
        assertEquals(1, home.googleMap.getMarkers().size());
        assertEquals(1, home.googleMap.getPolylines().size());

        // Arrival needs a confirm, and its S200 names the field taxiStand, unlike the taxi_stand
        // used by S215; the reply opens AssignFragment_.
        click(home.action_arrive);
        confirmDialog();
        assertEquals("B01", param(sent(200)).getString("taxiStand"));
        receive(200, 200, new JSONObject());
        waitUntil(showing(AssignFragment_.class));
    }

    /** A shown call times out after 15 s, and the queue is looked at again 2.5 s later off the main thread. */
    static void nextCallMayShow() throws Exception {
        advance(15000);
        // 2700 ms of real time covers the 2.5 s recheck plus a 200 ms margin, because that recheck
        // runs off the main thread and advance alone does not reach it.
        Thread.sleep(2700);
        advance(200);
    }

    @Test
    public void inTheBackgroundACallIsNotifiedAndOutsideBusinessHoursTheHoursShow() throws Exception {
        // Outside business hours, the two ranges are expected in the top tip joined by a comma, as
        // "07:00-10:00, 17:00-20:00", and only after a heartbeat has been fired.
        server.businessHours = new JSONObject().put("if_business_time", false).put("business_time", new JSONArray()
                .put(new JSONObject().put("from", "07:00").put("to", "10:00")).put(new JSONObject().put("from", "17:00").put("to", "20:00")));
        start(true);
        HomeFragment_ home = home();
        SocketClientTimer.fire(HeartBeat_S10.class);
        waitUntil(MenuScreensTest.textIs(home.text_business_toptip, "Operating Hours: 07:00-10:00, 17:00-20:00"));
        assertEquals(View.VISIBLE, home.layout_business_toptip.getVisibility());

        // With the activity paused, a call is expected to post notification 9527 with the stand
        // name as ticker and the raw notify sound, and to start MainActivity_.
        controller.pause();
        callFrom("B01");
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = Shadows.shadowOf(manager).getNotification(9527);
        assertEquals("Orchard Stand", notification.tickerText.toString());
        assertEquals("android.resource://com.vallevel.android.pairtaxi.driver/" + R.raw.notify, notification.sound.toString());
        assertEquals(MainActivity_.class.getName(), Shadows.shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skippedStandsAndStaleCallsAreNotShown() throws Exception {
        start(true);
        HomeFragment_ home = home();
        callFrom("B01");
        // Skipping hides the panel; after the first call's timeout passes, a new B01 call must
        // stay hidden until DELAY_SKIP_TIME has passed on the clock.
        click(home.layout_taxistand_call.findViewById(R.id.action_skip));
        assertEquals(View.GONE, home.layout_taxistand_call.getVisibility());
        nextCallMayShow();
        callFrom("B01");
        assertEquals("a skipped stand stays quiet for half an hour", View.GONE, home.layout_taxistand_call.getVisibility());
        advance(Constant.DELAY_SKIP_TIME);
        callFrom("B01");
        assertEquals(View.VISIBLE, home.layout_taxistand_call.getVisibility());

        // a queued call older than five minutes is dropped instead of shown
        callFrom("B02");
        // Moving the update time back by exactly 300 000 ms, plus the 15.2 s that nextCallMayShow
        // advances, makes the call older than five minutes; it must then be dropped and MESSAGE_Q
        // left empty.
        Constant.TaxiStandInfo.getByNumber("B02").update -= 300 * 1000;
        nextCallMayShow();
        assertEquals(View.GONE, home.layout_taxistand_call.getVisibility());
        assertTrue(Constant.MESSAGE_Q.isEmpty());
    }

    @Test
    public void anAcceptedCallCanBeCancelledRefusedOrExpire() throws Exception {
        start(true);
        HomeFragment_ home = home();
        callFrom("B01");
        // A 400 reply to the accept of the pending B01 call must hide the call panel.
        receive(400, 215, stand("B01"));
        assertEquals(View.GONE, home.layout_taxistand_call.getVisibility());

        callFrom("B02");
        // A 216 reply for B02 is expected to show the expired-order toast and leave no popup.
        receive(200, 216, stand("B02"));
        assertEquals(home.getString(R.string.home_action_driver_accept_expired_order), ShadowToast.getTextOfLatestToast());
        assertNull(home.mPopup);

        // After B02 is accepted, the cancel action needs a confirm and sends S217; the reply must
        // restore the idle status, hide the cancel action and bring back both stand markers.
        receive(200, 215, stand("B02"));
        advance(200);
        click(actionBar(R.id.action_other));
        confirmDialog();
        assertEquals("B02", param(sent(217)).getString("taxi_stand"));
        receive(200, 217, new JSONObject());
        assertEquals(StatusInfo.DRIVER_IDLE, StatusInfo.DRIVER_STATUS);
        assertEquals(View.GONE, actionBar(R.id.action_other).getVisibility());
        assertEquals(2, home.googleMap.getMarkers().size());

        // a map that is not ready yet still shows a call
        home.googleMap = null;
        nextCallMayShow();
        callFrom("B01");
        assertEquals(View.VISIBLE, home.layout_taxistand_call.getVisibility());
    }

    @Test
    public void waitingCancelGoesHome() throws Exception {
        start(true);
        // A 200 under key 200 opens the assign screen directly, without the arrive click;
        // cancelling there sends S204, and the reply with active true returns home idle.
        receive(200, 200, new JSONObject());
        waitUntil(showing(AssignFragment_.class));
        click(actionBar(R.id.action_other));
        confirmDialog();
        assertTrue(sent(204) != null);
        receive(200, 204, new JSONObject().put("active", true));
        waitUntil(showing(HomeFragment_.class));
        assertEquals(StatusInfo.DRIVER_IDLE, StatusInfo.DRIVER_STATUS);
    }

    BoardByOrderSharingFragment_ boarding() throws Exception {
        // Key 104 brings two passengers, Q# 11 and 12, so two number rows show and the third stays
        // hidden.
        receive(200, 104, new JSONObject().put("users", new JSONArray()
                .put(passenger("P1", 11, 1.31, 103.84)).put(passenger("P2", 12, 1.32, 103.85))));
        waitUntil(showing(BoardByOrderSharingFragment_.class));
        return (BoardByOrderSharingFragment_) BaseFragment.mFragment;
    }

    /**
     * Reads the tag on the row's q_number view, which the assertions compare with the fragment's
     * STATUS_ constants.
     */
    static Object rowState(BoardByOrderSharingFragment_ board, int row) {
        return board.views_q_numbers[row].findViewById(R.id.q_number).getTag();
    }

    @Test
    public void boardingChecksInPassengersAndGoes() throws Exception {
        start(true);
        BoardByOrderSharingFragment_ board = boarding();
        assertEquals(View.VISIBLE, board.text_number_2.getVisibility());
        assertEquals(View.GONE, board.text_number_3.getVisibility());
        assertEquals("Check In Passengers", board.action_go.getText().toString());
        assertTrue(!board.action_go.isEnabled());

        // Tapping row one and confirming sends S201 for P1 and marks the row WAIT; a reply with
        // status true moves it to CONFIRM and relabels the button "Go".
        click(board.text_number_1);
        confirmDialog();
        assertEquals(BoardByOrderSharingFragment.STATUS_WAIT, rowState(board, 0));
        assertEquals("P1", param(sent(201)).getString("username"));
        receive(200, 201, new JSONObject().put("username", "P1").put("status", true));
        assertEquals(BoardByOrderSharingFragment.STATUS_CONFIRM, rowState(board, 0));
        assertEquals("Go", board.action_go.getText().toString());

        // Key 110 cancels P2's row; with P1 confirmed and P2 cancelled, everyone left is ready, so
        // Go is enabled at once.
        receive(200, 110, new JSONObject().put("username", "P2"));
        assertEquals(BoardByOrderSharingFragment.STATUS_CANCEL, rowState(board, 1));
        assertTrue("all left are ready", board.action_go.isEnabled());

        // With everyone ready, Go needs no confirm; 2 s are advanced before S202 is expected, and
        // its reply opens the road screen.
        click(board.action_go);
        advance(2000);
        assertTrue(sent(202) != null);
        receive(200, 202, new JSONObject().put("taxi_stand", "B01").put("detail", new JSONArray()
                .put(passenger("P1", 11, 1.31, 103.84))));
        waitUntil(showing(RoadByOrderSharingFragment_.class));
    }

    @Test
    public void boardingGoesOnlyAfterTheCountdownWhenNotAllAreReady() throws Exception {
        start(true);
        BoardByOrderSharingFragment_ board = boarding();
        // With only P1 confirmed out of two, Go stays disabled until 31 s have passed, and then it
        // asks for a confirm before sending S202.
        receive(200, 201, new JSONObject().put("username", "P1").put("status", true));
        assertTrue("one of two ready, countdown running", !board.action_go.isEnabled());
        advance(31000);
        assertTrue(board.action_go.isEnabled());
        click(board.action_go);
        confirmDialog();
        assertTrue(sent(202) != null);
    }

    /**
     * Starts its own session and waits for the home map before a 202 reply brings three
     * passengers, the last of them, P3, not riding.
     */
    RoadByOrderSharingFragment_ road() throws Exception {
        start(true);
        home();
        receive(200, 202, new JSONObject().put("taxi_stand", "B01").put("detail", new JSONArray()
                .put(passenger("P1", 11, 1.31, 103.84)).put(passenger("P2", 12, 1.32, 103.85))
                .put(passenger("P3", 13, 1.33, 103.86).put("riding", false))));
        waitUntil(showing(RoadByOrderSharingFragment_.class));
        return (RoadByOrderSharingFragment_) BaseFragment.mFragment;
    }

    void alight(RoadByOrderSharingFragment_ road, String fare) throws Exception {
        click(road.action_alight);
        road.mHolder.edit_price.setText(fare);
        click(road.mHolder.action_next);
    }

    @Test
    public void onTheRoadEachPassengerAlightsWithAFare() throws Exception {
        RoadByOrderSharingFragment_ road = road();
        // The first stop is Q# 11 at P1 Street, shown with one marker and one route polyline.
        assertEquals("ALIGHT Q# 11", road.action_alight.getText().toString());
        assertEquals("GO TO: P1 Street", textOf(road.layout_target_address, R.id.text_address));
        assertEquals(1, road.googleMap.getMarkers().size());
        assertEquals(1, road.googleMap.getPolylines().size());

        // The typed "18.50" goes out as price 18.5. The reply's pay_price, 19.50, which is 18.50
        // plus the 1.00 surcharge with zero ERP, is expected as the amount to collect.
        alight(road, "18.50");
        JSONObject s218 = param(sent(218));
        assertEquals("P1", s218.getString("username"));
        assertEquals(18.5, s218.getDouble("price"), 0);
        receive(200, 218, new JSONObject().put("price", "18.50").put("erp_price", "0").put("meter_fare", "18.50")
                .put("surcharge", "1.00").put("pay_price", "19.50"));
        assertEquals("$ 19.50", road.mHolder.text_collect.getText().toString());
        assertEquals("18.50", road.mHolder.edit_price.getText().toString());
        assertEquals("Completed", road.mHolder.action_next.getText().toString());
        // Completing sends S203 with the same price; its reply clears the holder and moves on to
        // Q# 12.
        click(road.mHolder.action_next);
        assertEquals(18.5, param(sent(203)).getDouble("price"), 0);
        receive(200, 203, new JSONObject());
        assertNull(road.mHolder);
        assertEquals("ALIGHT Q# 12", road.action_alight.getText().toString());
    }

    @Test
    public void aZeroFareIsRefusedAndTheOrderCanBeChanged() throws Exception {
        RoadByOrderSharingFragment_ road = road();
        // A zero fare is refused with a toast, and no S218 may reach the server within 300 ms.
        alight(road, "0");
        assertEquals("Prices cannot be zero", ShadowToast.getTextOfLatestToast());
        assertNull(server.next(218, 300));
        road.mHolder.edit_price.setText("12.34");
        // Appending "5" to "12.34" must be rejected, so the field keeps two decimals.
        road.mHolder.edit_price.getText().append("5");
        assertEquals("a price takes two decimals at most", "12.34", road.mHolder.edit_price.getText().toString());
        click(road.mHolder.action_back);

        // The reorder action opens a list; picking item 1 and confirming is expected to send S214
        // with the order P3, P2, P1, after which the next stop still reads Q# 12.
        View reorder = actionBar(R.id.action_do);
        assertEquals(View.VISIBLE, reorder.getVisibility());
        click(reorder);
        ListView list = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.list_order);
        Shadows.shadowOf(list).performItemClick(1);
        confirmDialog();
        JSONArray order = param(sent(214)).getJSONArray("username");
        assertEquals("[\"P3\",\"P2\",\"P1\"]", order.toString());
        receive(200, 214, new JSONObject());
        assertEquals("ALIGHT Q# 12", road.action_alight.getText().toString());

        // a map that is not ready yet takes a new order without failing
        road.googleMap = null;
        receive(200, 214, new JSONObject());
        assertEquals("ALIGHT Q# 12", road.action_alight.getText().toString());
    }

    @Test
    public void theTripSummaryIsSavedShownAndConfirmedHome() throws Exception {
        road();
        // A fixed start time in epoch milliseconds; the stops follow at 600 000 ms (10 min) and
        // 900 000 ms (15 min).
        long start = 1700000000000L;
        receive(200, 205, new JSONObject().put("code", "T-900").put("income", 31.5).put("extra", 2)
                .put("route", new JSONArray().put(new JSONObject().put("time", start).put("address", "Orchard Stand"))
                        .put(new JSONObject().put("time", start + 600000).put("address", "P1 Street"))
                        .put(new JSONObject().put("time", start + 900000).put("address", "P2 Street"))));
        waitUntil(showing(SummaryByOrderSharingFragment_.class));
        SummaryByOrderSharingFragment_ summary = (SummaryByOrderSharingFragment_) BaseFragment.mFragment;
        // The saved record's destination is expected to join the stops after the first, Orchard
        // Stand, with "-->", while the screen separates the same stops with a blank line.
        TripInfo saved = ServiceContextAware.TRIP_INFO_SERVICE.L_GetTripInfoOnPageUp(Long.MAX_VALUE, 1).get(0);
        assertEquals("T-900", saved.getCode());
        assertEquals("P1 Street-->P2 Street", saved.getDestination());
        assertEquals("T-900", summary.trip_info_code.getText().toString());
        assertEquals("P1 Street\n\nP2 Street", summary.trip_info_destination.getText().toString());
        // Confirming the summary must return to the home screen with the driver idle.
        click(summary.action_confirm);
        waitUntil(showing(HomeFragment_.class));
        assertEquals(StatusInfo.DRIVER_IDLE, StatusInfo.DRIVER_STATUS);
    }
}
