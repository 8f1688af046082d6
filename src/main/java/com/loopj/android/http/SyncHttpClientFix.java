package com.loopj.android.http;

/**
 * A SyncHttpClient that takes the platform's proxy setting, as AsyncHttpClientFix does.
 */
public class SyncHttpClientFix extends SyncHttpClient {

    public SyncHttpClientFix() {
        // Same rule: the proxy is used only when both properties are set.
        AsyncHttpClientFix.useProxySetting(this);
    }
}
