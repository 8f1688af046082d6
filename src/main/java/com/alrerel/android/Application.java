/*
 * Sets up process-wide state when the app starts, and subclasses supply the crash hook
 * onUncaughtException. It stores the application in IAware through reflection and caches the
 * network state. It then installs a default uncaught-exception handler that runs the subclass hook
 * before passing the error on to whatever handler was there before.
 */
package com.alrerel.android;

import android.util.Log;

import com.alrerel.android.utils.ReflectUtils;

public abstract class Application extends android.app.Application {

    public static final String tag = ReflectUtils.typeof(new Object() {});

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(tag, "application start");
        // Puts this application into IAware.$CONTEXT, which IConstant.Assembly, ObjectsAdapter and
        // HttpAsyncTask read. It must run before any of them is used.
        ReflectUtils.setFieldValue(IAware.class, "$CONTEXT", this);
        IConstant.Network.init(this);
        // The old handler is read before it is replaced, so the new handler can forward to it.
        final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultExceptionHandler != null) {
            Log.d(tag, "current handler class = " + defaultExceptionHandler.getClass().getName());
        }
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                onUncaughtException(thread, ex);
                // The subclass hook runs first. If no earlier handler existed, nothing further
                // handles the error.
                if (defaultExceptionHandler != null) {
                    defaultExceptionHandler.uncaughtException(thread, ex);
                }
            }

        });
        // Stores the earlier handler, not the new wrapper.
        ReflectUtils.setFieldValue(IAware.class, "UNCAUGHT_EXCEPTION_HANDLER", defaultExceptionHandler);
    }

    public abstract void onUncaughtException(Thread thread, Throwable ex);
}
