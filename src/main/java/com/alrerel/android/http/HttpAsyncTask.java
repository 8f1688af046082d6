/*
 * AsyncTask base for REST calls. onPreExecute checks the network and cancels the task if there is
 * none. doInBackground runs doInBackgroundDelegate, and a Spring RestClientException is stored and
 * turns into a cancel. A cancelled task then reports through onHttpException or onHttpCancelled,
 * and a finished one through onHttpPostExecute. onHttpCompleted runs after either path.
 */
package com.alrerel.android.http;

import android.os.AsyncTask;
import android.util.Log;

import com.alrerel.android.IConstant;
import com.alrerel.android.utils.HttpUtils;

import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestClientException;

/**
 * @see AsyncTask
 */
public abstract class HttpAsyncTask<Params, Progress, Result> extends
        AsyncTask<Params, Progress, Result> implements IConstant {

    protected final String tag = this.getClass().getName();
    /**
     * Written on the background thread and read in onCancelled on the main thread.
     */
    private Exception mUncaughtException;
    private boolean mIsTimeOut;

    @Override
    protected final Result doInBackground(Params... params) {
        Log.e(tag, "doInBackground");
        try {
            return doInBackgroundDelegate(params);
        } catch (ResourceAccessException exception) {
            onCatchException(exception);
        } catch (RestClientException exception) {
            onCatchException(exception);
        }
        // Reached only after a caught exception. Because the task is then cancelled, AsyncTask
        // calls onCancelled instead of onPostExecute.
        return null;
    }

    private void onCatchException(Exception e) {
        e.printStackTrace();
        mUncaughtException = e;
        // false means the running thread is not interrupted. The flag alone routes completion to
        // onCancelled.
        cancel(false);
    }

    @Override
    protected final void onCancelled() {
        Log.e(tag, "onCancelled");
        if (null != mUncaughtException) {
            // Reports the exception only when the cancel came from a caught exception, not from an
            // external cancel, which goes to onHttpCancelled.
            onHttpException(mUncaughtException);
        } else {
            onHttpCancelled(null);
        }
        onHttpCompleted();
    }

    @Override
    protected final void onPostExecute(Result result) {
        Log.e(tag, "onPostExecute");
        if (!mIsTimeOut) { //timeout status lock
            onHttpPostExecute(result);
        }
        onHttpCompleted();
    }

    @Override
    protected final void onPreExecute() {
        // A cancel here leaves no stored exception, so onHttpCancelled(null) follows.
        // onHttpPreExecute still runs below.
        if (!preExecuteValid()) {
            cancel(false);
        }
        onHttpPreExecute();
    }

    /**
     * 在后台执行请求
     */
    protected abstract Result doInBackgroundDelegate(Params... params);

    /**
     * default implements network valid
     */
    protected boolean preExecuteValid() {
        // Reads the shared $CONTEXT, so Application.onCreate must have run.
        if (!HttpUtils.isNetworkAvailable($CONTEXT)) {
            onNetworkNotAvailable();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Hook that runs when the network check fails. It does nothing by default.
     */
    protected void onNetworkNotAvailable() {
    }

    protected void onHttpPreExecute() {
    }

    protected void onHttpPostExecute(Result result) {
    }

    protected void onHttpCancelled(Result result) {
    }

    protected void onHttpException(Exception e) {
    }

    protected void onHttpCompleted() {
    }
}
