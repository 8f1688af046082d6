package com.vallevel.android.pairtaxi.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.alrerel.android.BaseFragment;
import com.vallevel.android.pairtaxi.driver.domain.UserInfo;
import com.vallevel.android.pairtaxi.driver.message.HeartBeat_S10;
import com.vallevel.android.pairtaxi.driver.message.StatusInfo;
import com.vallevel.android.pairtaxi.driver.nio.SocketClient;

import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Runs the app against the stand-in server. The app keeps its state in statics, which outlive a
 * test in Robolectric's sandbox, so each test starts from a cleared state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * One server is shared across test classes. Its per-test fields are reset in resetState.
     */
    static StandInServer server;

    ActivityController<MainActivity_> controller;
    MainActivity_ activity;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.shared();
    }

    @Before
    public void resetState() throws Exception {
        // Each line resets a static that a previous test in the same sandbox may have changed.
        Constant.Local.PREFS.edit().clear().commit();
        UserInfo.setCurrent(null);
        BaseFragment.mFragment = null;
        BaseFragment.mFragments.clear();
        StatusInfo.DRIVER_STATUS = StatusInfo.DRIVER_IDLE;
        HeartBeat_S10.TIME_CLIENT = HeartBeat_S10.TIME_SERVER = 0;
        // A test that wants messages fetched sets this to 0 itself.
        Constant.Local.MESSAGE_UPDATE_TIME = Long.MAX_VALUE;
        Constant.Local.MESSAGE_HAS_NEW = false;
        Constant.MESSAGE_Q.clear();
        HomeFragment.WAIT_SYNC_TOKEN = false;
        server.phone = "91234567";
        server.code = "2468";
        // The driver record that login returns. Its token is what the heartbeat carries, and
        // socketServer points the app at this server.
        server.driver = new JSONObject().put("username", "D1001").put("token", "t0k3n")
                .put("socketServer", server.getSocketServer()).put("firstName", "Wei").put("lastName", "Tan")
                .put("gender", "male").put("phone", "91234567").put("company", "City Cabs")
                .put("vehicleModel", "Toyota Prius").put("vehiclePlate", "SH1234A").put("flagDownRate", "3.40")
                .put("bank", "DBS").put("bankAccount", "001-234567").put("address", "1 Orchard Road");
        server.driverStatus = StatusInfo.DRIVER_IDLE;
        server.payment = new JSONObject().put("balance", 0);
        server.answerHeartbeats = true;
        server.repair = new JSONObject();
        server.received.clear();
        server.requests.clear();
    }

    @After
    public void closeSocket() {
        // Disconnects and then clears the default client, so the next test opens a fresh session.
        SocketClient client = SocketClient.getDefault();
        if (client != null) {
            client.disconnect();
        }
        SocketClient.clear();
    }

    /** Starts the app; with a saved driver it goes home and opens the socket session. */
    MainActivity_ start(boolean loggedIn) throws Exception {
        if (loggedIn) {
            // A driver saved under KEYS.DRIVER makes the app start on home instead of login.
            Constant.Local.PREFS.edit().putString(Constant.KEYS.DRIVER, server.driver.toString()).commit();
        }
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        activity = controller.get();
        idle();
        if (loggedIn) {
            // the first heartbeat on connecting, then the repeating one that R10 lets go
            assertNotNull(sent(10));
            assertNotNull(sent(10));
            // Cleared so that a test sees only the messages sent after start.
            server.received.clear();
        }
        return activity;
    }

    /** The next message of this key that the app sends, running the main looper meanwhile. */
    static JSONObject sent(int key) throws Exception {
        // Makes up to 100 tries, idling before each. Gives null if nothing of this key arrives,
        // which callers check with assertNotNull.
        for (int i = 0; i < 100; i++) {
            idle();
            JSONObject message = server.next(key, 50);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's clock run on. */
    static void advance(long millis) {
        // Advances the looper's clock, running any delayed work that falls due within millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most about ten seconds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            idle();
            Thread.sleep(10);
        }
        // A last idle and check, so a condition reached on the final round still passes.
        idle();
        if (!condition.call()) {
            throw new AssertionError("condition not reached");
        }
    }

    static Callable<Boolean> showing(final Class<?> screen) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also requires isResumed, so a screen still being brought up does not count as
                // showing.
                return screen.isInstance(BaseFragment.mFragment) && BaseFragment.mFragment.isResumed();
            }
        };
    }

    /** Sends the app a server message and waits until the main thread has handled it. */
    void receive(int status, int key, JSONObject value) throws Exception {
        server.send(status, key, value);
        // The sleeps let the socket thread take the message and post to the main looper. The
        // second round runs work the first one posted.
        Thread.sleep(100);
        idle();
        Thread.sleep(50);
        idle();
    }

    /** Taps the view of this id on the showing screen. */
    static void clickId(int id) {
        // Searches only the showing fragment's view. Action bar views need actionBar instead.
        click(BaseFragment.mFragment.getView().findViewById(id));
    }

    /** Answers YES on the dialog that shows. */
    static void confirmDialog() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** A view of the action bar that the showing screen built. */
    View actionBar(int id) {
        // The custom view is the one the showing screen installed.
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    static void click(View view) {
        view.performClick();
        idle();
    }
}
