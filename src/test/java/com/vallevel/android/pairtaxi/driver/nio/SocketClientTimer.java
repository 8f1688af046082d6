package com.vallevel.android.pairtaxi.driver.nio;

/**
 * The socket's repeating sends wait on the socket thread's real clock; a test runs the next one now.
 */
public class SocketClientTimer {

    public static void fire(Class<?> message) {
        // Runs now, on the caller's thread, the repeating send kept for this message class.
        SocketClient.getDefault().map.get(message).run();
    }
}
