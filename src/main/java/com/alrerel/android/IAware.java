/*
 * Shared slots for the app context and the earlier crash handler, filled by Application.onCreate.
 */
package com.alrerel.android;

import android.content.Context;

public interface IAware {

    Context $CONTEXT = null;
    Thread.UncaughtExceptionHandler UNCAUGHT_EXCEPTION_HANDLER = null;

}
