package com.loopj.android.http;

/**
 * An AsyncHttpClient that sends its requests through the platform's proxy setting, the
 * http.proxyHost and http.proxyPort system properties, when one is set.
 */
public class AsyncHttpClientFix extends AsyncHttpClient {

    public AsyncHttpClientFix() {
        // The properties are read once at construction; later changes to them are not picked up.
        useProxySetting(this);
    }

    static void useProxySetting(AsyncHttpClient client) {
        String host = System.getProperty("http.proxyHost");
        String port = System.getProperty("http.proxyPort");
        // Both properties must be set. The port must parse as an int, otherwise the constructor
        // throws NumberFormatException.
        if (host != null && port != null) {
            client.setProxy(host, Integer.parseInt(port));
        }
    }
}
