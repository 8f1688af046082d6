/*
 * Checks NetworkConnectionChangeReceiver against a shadow ConnectivityManager.
 * IConstant.Network.init records the starting state, and each connectivity broadcast is expected
 * to reach the listeners in the static mListeners with old and new state only when the state
 * differs. The test also checks that unregister stops delivery for the context that registered. It
 * checks too that HttpUtils and IConstant.Network report availability from the manager as
 * setNetwork leaves it. Broadcasts are delivered on the main looper, so each send is followed by
 * an idle.
 */
package com.alrerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alrerel.android.receiver.NetworkConnectionChangeReceiver;
import com.alrerel.android.utils.HttpUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateTest {

    /**
     * Each callback is recorded as "old>new", so the sequence of changes can be compared as one
     * string.
     */
    final List<String> heard = new ArrayList<String>();

    final NetworkConnectionChangeReceiver.EventHandler listener = new NetworkConnectionChangeReceiver.EventHandler() {
        @Override
        public void onNetworkChange(int oldState, int newState) {
            heard.add(oldState + ">" + newState);
        }
    };

    @After
    public void removeListener() {
        // mListeners is static, so the listener is taken out after the test rather than left to
        // hear later broadcasts.
        NetworkConnectionChangeReceiver.mListeners.remove(listener);
    }

    /**
     * Sets both the wifi and the mobile info, then marks the info of type active as the active
     * one. The detailed state is looked up by the state's name, so only states such as CONNECTED
     * and DISCONNECTED, which also name a DetailedState, can be passed.
     */
    static void setNetwork(ConnectivityManager manager, int active, NetworkInfo.State wifi, NetworkInfo.State mobile) {
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(wifi.name()), ConnectivityManager.TYPE_WIFI, 0, true, wifi));
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.valueOf(mobile.name()), ConnectivityManager.TYPE_MOBILE, 0, true, mobile));
        shadowOf(manager).setActiveNetworkInfo(manager.getNetworkInfo(active));
    }

    @Test
    public void listenersHearRealChangesOnly() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        setNetwork(manager, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED);
        // init has to run before register so the receiver has a starting value to compare with;
        // mobile being active gives NETWORK_STATE_MOBILE.
        IConstant.Network.init(context);
        assertEquals(IConstant.Network.NETWORK_STATE_MOBILE, IConstant.Network.$STATE);
        NetworkConnectionChangeReceiver.register(context);
        NetworkConnectionChangeReceiver.mListeners.add(listener);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // The intent carries no extras and mobile is still active, so the state is unchanged.
        context.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("same state, nothing heard", heard.isEmpty());

        setNetwork(manager, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED, NetworkInfo.State.CONNECTED);
        context.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        setNetwork(manager, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
        context.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        // Wifi becoming active moves the state from 2 to 1, and both radios disconnecting moves it
        // from 1 to 0. So the expected constants are 2 for mobile, 1 for wifi and 0 for no
        // connection.
        assertEquals("[2>1, 1>0]", heard.toString());
        assertFalse(HttpUtils.isNetworkAvailable(context));
        assertFalse(IConstant.Network.isNetworkAvailable(context));

        NetworkConnectionChangeReceiver.unregister(context);
        setNetwork(manager, ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED);
        context.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("unregistered, nothing more heard", 2, heard.size());
        // HttpUtils reads the manager directly, so it sees the mobile connection even though no
        // listener is told.
        assertTrue(HttpUtils.isNetworkAvailable(context));

        // two live screens of one class each unregister their own receiver
        Context first = new ContextWrapper(context);
        Context second = new ContextWrapper(context);
        NetworkConnectionChangeReceiver.register(first);
        NetworkConnectionChangeReceiver.register(second);
        NetworkConnectionChangeReceiver.unregister(first);
        NetworkConnectionChangeReceiver.unregister(second);
        // This is a real change from mobile to wifi, so a receiver still registered through either
        // wrapper would report it.
        setNetwork(manager, ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED, NetworkInfo.State.CONNECTED);
        context.sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("both unregistered, nothing more heard", 2, heard.size());

        // a device without a wifi or mobile radio has no network
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(IConstant.Network.NETWORK_STATE_NONE, IConstant.Network.getNetworkState(context));
    }
}
