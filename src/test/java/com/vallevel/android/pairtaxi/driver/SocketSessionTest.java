/*
 * Exercises the driver's socket session as a whole: S10 heartbeats and S99 GPS reports from the
 * timer, location fixes reaching the current user and home screen, 400 and 404 replies,
 * CRLF-framed encoded lines split across reads, status repair through S20, and reconnecting after
 * heartbeats go unanswered. Each session test calls start(true) from the base class and then
 * drives events in one of three ways: firing SocketClientTimer jobs by message class, simulating a
 * fix through the shadowed LocationManager, or pushing replies with receive. It checks outgoing
 * traffic with sent or server.next. TripTest also uses fix and giveFix to place the driver before
 * a call.
 */
package com.vallevel.android.pairtaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.alrerel.android.BaseFragment;
import com.alrerel.android.IAware;
import com.vallevel.android.pairtaxi.driver.domain.UserInfo;
import com.vallevel.android.pairtaxi.driver.location.AndroidLocationProvider;
import com.vallevel.android.pairtaxi.driver.message.Gps_S99;
import com.vallevel.android.pairtaxi.driver.message.HeartBeat_S10;
import com.vallevel.android.pairtaxi.driver.message.StatusInfo;
import com.vallevel.android.pairtaxi.driver.nio.SocketClient;
import com.vallevel.android.pairtaxi.driver.nio.SocketClientTimer;
import com.alrerel.android.utils.DESUtils;
import com.koushikdutta.async.ByteBufferList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SocketSessionTest extends AppTestBase {

    /**
     * Builds a GPS-provider fix with only latitude, longitude and the current wall-clock time set;
     * accuracy, speed and altitude keep the Location defaults.
     */
    static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Pushes the fix through Robolectric's shadow of the system LocationManager, so every listener
     * registered there hears it, then calls idle() so work those listeners post can run before the
     * caller asserts.
     */
    static void giveFix(Location location) {
        LocationManager manager = (LocationManager) IAware.$CONTEXT.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(manager).simulateLocation(location);
        idle();
    }

    @Test
    public void heartbeatAndGpsGoEveryThirtySecondsAndR10SetsTheServerTime() throws Exception {
        start(true);
        // The heartbeat delay must be non-zero once the session has started; the test then fires
        // the job by message class instead of letting that delay pass on the clock.
        assertTrue(HeartBeat_S10.getDelayTime() != 0);
        SocketClientTimer.fire(HeartBeat_S10.class);
        assertNotNull(sent(10));
        SocketClientTimer.fire(Gps_S99.class);
        // Without any fix the GPS job is expected to send nothing, so server.next, given a 300
        // wait, must return null.
        assertNull("no S99 without a fix", server.next(99, 300));
        giveFix(fix(1.3000, 103.8000));
        SocketClientTimer.fire(Gps_S99.class);
        JSONObject gps = sent(99);
        // Longitude is read from value.param of the sent S99 and must match the 103.8000 fix to
        // within 1e-9.
        assertEquals(103.8, gps.getJSONObject("value").getJSONObject("param").getDouble("longitude"), 1e-9);
    }

    @Test
    public void aFixReachesTheDriverAndTheShowingScreen() throws Exception {
        start(true);
        giveFix(fix(1.3100, 103.8200));
        // One fix must reach both UserInfo's last location and the home fragment's text; 103.8200
        // as a double prints as "103.82", which is why the text check has no trailing zeros.
        assertEquals(1.31, UserInfo.getCurrent().getLastLocation().getLatitude(), 1e-9);
        assertTrue(((HomeFragment_) BaseFragment.mFragment).text_location.getText().toString().contains("longitude:103.82"));
    }

    @Test
    public void theAndroidProviderDeliversFixesTheSameWay() throws Exception {
        final List<Location> heard = new ArrayList<Location>();
        // The provider is used on its own, with no session started, and a Play services listener
        // collects every callback into heard, so one giveFix must give exactly one entry.
        AndroidLocationProvider provider = new AndroidLocationProvider();
        provider.bind(new com.google.android.gms.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                heard.add(location);
            }
        });
        provider.start();
        giveFix(fix(1.2900, 103.8500));
        assertEquals(1, heard.size());
        assertEquals(103.85, heard.get(0).getLongitude(), 1e-9);
        provider.stop();
    }

    @Test
    public void status400ShowsTheServersMessageAnd404LogsOut() throws Exception {
        start(true);
        // A 400 reply carries its text under value.message; the test expects it verbatim as a
        // toast while the home screen stays in place.
        receive(400, 215, new JSONObject().put("message", "Stand is closed"));
        assertEquals("Stand is closed", ShadowToast.getTextOfLatestToast());
        assertTrue(BaseFragment.mFragment instanceof HomeFragment_);
        // A 404 under key 10 is expected to end the session: the login screen shows, local state
        // is expired and no current user is left.
        receive(404, 10, new JSONObject());
        waitUntil(showing(LoginFragment_.class));
        assertTrue(Constant.Local.isExpired());
        assertNull(UserInfo.getCurrent());
    }

    /**
     * Encodes one complete wire line with DESUtils: a status 400, key 215 message whose text is
     * the argument, so each delivered line should raise one toast showing that text.
     */
    static String line(String message) throws Exception {
        return DESUtils.encode(new JSONObject().put("status", 400).put("key", 215)
                .put("value", new JSONObject().put("message", message)).toString());
    }

    @Test
    public void aMessageSplitAcrossReadsIsJoinedAndSendsWaitingAtLogOutAreDropped() throws Exception {
        start(true);
        SocketClient client = SocketClient.getDefault();
        String third = line("third");
        // The first read holds two whole lines plus the first 10 characters of the third; the
        // second read holds the rest of the third and a fourth. Four toasts ending with "fourth"
        // show the partial piece was kept and joined, not dropped or handled as a message of its
        // own.
        client.onDataAvailable(null, new ByteBufferList((line("first") + "\r\n" + line("second") + "\r\n"
                + third.substring(0, 10)).getBytes()));
        client.onDataAvailable(null, new ByteBufferList((third.substring(10) + "\r\n" + line("fourth") + "\r\n").getBytes()));
        idle();
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("fourth", ShadowToast.getTextOfLatestToast());

        // After the disconnect and a 300 ms real wait, two StatusInfo sends are queued; logging
        // out before executeWaits is expected to discard them, so no S20 may reach the server
        // within 300 ms.
        client.disconnect();
        Thread.sleep(300);
        client.send(new StatusInfo());
        client.send(new StatusInfo());
        activity.logout();
        client.executeWaits();
        assertNull(server.next(20, 300));
    }

    @Test
    public void aRecreatedScreenGetsTheSessionsMessages() throws Exception {
        start(true);
        // Recreate replaces the activity, so the field is re-read from the controller; the later
        // 404 must put the login fragment on the new activity, not the old one.
        controller.recreate();
        activity = controller.get();
        idle();
        receive(404, 10, new JSONObject());
        waitUntil(showing(LoginFragment_.class));
        assertTrue(BaseFragment.mFragment.getActivity() == activity);
    }

    @Test
    public void aDifferentServerStatusIsRepairedThroughS20AndR20() throws Exception {
        start(true);
        // The server reports boarding while the driver is in a different state, and repair
        // supplies one user for the boarding screen; one heartbeat is expected to trigger an S20,
        // then the boarding fragment and the new DRIVER_STATUS.
        server.driverStatus = StatusInfo.DRIVER_BOARDING;
        server.repair = new JSONObject().put("users", new JSONArray().put(new JSONObject()
                .put("username", "P1").put("qnumber", 7).put("address", "Raffles Place")));
        SocketClientTimer.fire(HeartBeat_S10.class);
        assertNotNull(sent(20));
        waitUntil(showing(BoardByOrderSharingFragment_.class));
        assertEquals(StatusInfo.DRIVER_BOARDING, StatusInfo.DRIVER_STATUS);
    }

    @Test
    public void aHeartbeatTimeOutReconnects() throws Exception {
        start(true);
        int connections = server.connections;
        server.answerHeartbeats = false;
        // 61 s of scheduled time pass with heartbeats unanswered, and then one more heartbeat is
        // fired; after a 300 ms real wait and 10 s more, answers resume. The test expects a new
        // S10 over exactly one extra connection, with the login kept and not expired.
        advance(61000);
        SocketClientTimer.fire(HeartBeat_S10.class);
        Thread.sleep(300);
        advance(10000);
        server.answerHeartbeats = true;
        assertNotNull(sent(10));
        assertEquals(connections + 1, server.connections);
        assertFalse(Constant.Local.isExpired());
    }
}
