/*
 * Parses the answer text into a Jackson2MessageAdapter and passes it to the adapter overload of
 * onSuccess, which subclasses override. Text that fails to parse goes to onFailure instead, with
 * the HTTP status and the raw text, and the adapter overload is then not called.
 */
package com.loopj.android.http;

import android.util.Log;

import com.alrerel.android.http.Jackson2MessageAdapter;

import cz.msebera.android.httpclient.Header;

/**
 * Hands a JSON answer on as a Jackson2MessageAdapter.
 */
public class JacksonHttpResponseHandler extends TextHttpResponseHandler {

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Jackson2MessageAdapter adapter;
        try {
            adapter = new Jackson2MessageAdapter(responseString);
        } catch (Exception e) {
            onFailure(statusCode, headers, responseString, e);
            return;
        }
        onSuccess(statusCode, headers, adapter);
    }

    public void onSuccess(int statusCode, Header[] headers, Jackson2MessageAdapter adapter) {
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        Log.e(getClass().getName(), "status " + statusCode + ": " + responseString, throwable);
    }
}
