/*
 * Drives the login screen against the server: asking for a code, logging in with it, refusing bad
 * input locally and showing the server's refusal. A successful login is checked through three
 * effects. Home is showing, the driver record is saved under "driver" in the prefs, and the first
 * heartbeat (key 10) carries the token from that record.
 */
package com.vallevel.android.pairtaxi.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrerel.android.BaseFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginTest extends AppTestBase {

    private LoginFragment_ login() {
        return (LoginFragment_) BaseFragment.mFragment;
    }

    @Test
    public void logsInWithPhoneAndCodeThenStartsTheSocketSessionAndShowsHome() throws Exception {
        start(false);
        login().edit_phone.setText("91234567");
        clickId(R.id.action_get_code);
        // Asking for a code is asynchronous, so the test waits until the server has logged a
        // request before reading it.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.requests.isEmpty();
            }
        });
        assertTrue(server.requests.poll().contains("getcode.json {\"phone\":\"91234567\"}"));
        login().edit_code.setText("2468");
        clickId(R.id.action_login);
        waitUntil(showing(HomeFragment_.class));
        assertEquals("D1001", new JSONObject(Constant.Local.PREFS.getString("driver", "{}")).getString("username"));
        JSONObject heartBeat = sent(10);
        assertEquals("t0k3n", heartBeat.getJSONObject("value").getJSONObject("user").getString("token"));
    }

    @Test
    public void refusesAnEmptyOrNonNumericFieldBeforeSendingAnything() throws Exception {
        start(false);
        login().edit_phone.setText("9123x567");
        clickId(R.id.action_get_code);
        assertNotNull(login().edit_phone.getError());
        login().edit_phone.setText("91234567");
        login().edit_code.setText("");
        clickId(R.id.action_login);
        assertNull(login().edit_phone.getError());
        assertNotNull(login().edit_code.getError());
        // Waits and idles so that any request the taps had started would have reached the server
        // before the test checks that none did.
        Thread.sleep(300);
        idle();
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aRefusedCodeShowsTheServersMessageAndStaysOnLogin() throws Exception {
        start(false);
        login().edit_phone.setText("91234567");
        // resetState sets the server's code to 2468, so 1111 is refused. The server's message is
        // shown as a toast and the session stays expired.
        login().edit_code.setText("1111");
        clickId(R.id.action_login);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Wrong code".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(BaseFragment.mFragment instanceof LoginFragment_);
        assertTrue(Constant.Local.isExpired());
    }
}
