/*
 * Drives a small HttpAsyncTask subclass under Robolectric and checks the order in which its hooks
 * fire. Task writes one token per hook into its StringBuilder. run executes a task and pumps the
 * main looper until that trace ends with the completion token. The expected traces cover a
 * returned result, a thrown RestClientException and a device with no active network.
 */
package com.alrerel.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.alrerel.android.http.HttpAsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.web.client.RestClientException;

@RunWith(RobolectricTestRunner.class)
public class HttpAsyncTaskTest {

    /** Records its callbacks in order. */
    static class Task extends HttpAsyncTask<String, Void, String> {
        final StringBuilder calls = new StringBuilder();

        @Override
        protected String doInBackgroundDelegate(String... params) {
            if (params[0].equals("fail")) {
                throw new RestClientException("refused");
            }
            return params[0].toUpperCase();
        }

        @Override
        protected void onHttpPreExecute() {
            calls.append("pre ");
        }

        @Override
        protected void onNetworkNotAvailable() {
            calls.append("offline ");
        }

        @Override
        protected void onHttpPostExecute(String result) {
            calls.append("post:").append(result).append(' ');
        }

        @Override
        protected void onHttpException(Exception e) {
            calls.append("exception:").append(e.getMessage()).append(' ');
        }

        @Override
        protected void onHttpCompleted() {
            // This is the only token without a trailing space, so a finished trace ends exactly
            // with "completed", which is what run polls for.
            calls.append("completed");
        }
    }

    @Before
    public void grantInternet() {
        // Android grants this normal permission on install; Robolectric waits to be told.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
    }

    static String run(String param) throws Exception {
        Task task = new Task();
        task.execute(param);
        // Each round sleeps 10 ms for the background thread, then idles the main looper so posted
        // callbacks run. The 200 rounds cap the wait at about two seconds, after which the partial
        // trace is returned and the assertion fails instead of the test hanging.
        for (int i = 0; i < 200 && !task.calls.toString().endsWith("completed"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return task.calls.toString();
    }

    @Test
    public void aCallReportsItsResultOrItsExceptionThenCompletes() throws Exception {
        assertEquals("pre post:DRIVER completed", run("driver"));
        assertEquals("pre exception:refused completed", run("fail"));
    }

    @Test
    public void withoutANetworkNothingIsCalled() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the expected trace is offline, pre, completed, with neither a
        // result nor an exception reported.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertEquals("offline pre completed", run("driver"));
    }
}
