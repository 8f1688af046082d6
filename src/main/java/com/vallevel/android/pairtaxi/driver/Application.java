/*
 * Process-wide setup. onCreate creates async and sync HTTP clients that share one persistent
 * cookie store, then writes them into static fields of Constant by name through reflection. It
 * also sets up the database helper, the error-log directory, form validation and a location
 * provider. English is forced as the locale at startup and again on every configuration change.
 * Uncaught exceptions are logged and written to timestamped text files.
 */
package com.vallevel.android.pairtaxi.driver;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.vallevel.android.pairtaxi.driver.aware.ServiceContextAware;
import com.vallevel.android.pairtaxi.driver.location.GoogleLocationProvider;
import com.alrerel.android.IConstant;
import com.alrerel.android.utils.ReflectUtils;
import com.loopj.android.http.AsyncHttpClientFix;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SyncHttpClientFix;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Numeric;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.Locale;

public class Application extends com.alrerel.android.Application {

	public static final String tag = ReflectUtils.typeof(new Object() {
	});

	/**
	 * Set to English in onCreate, then reapplied by updateConfig on each configuration change.
	 */
	private Locale mLocale;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A copy is passed so that the locale override does not modify the Configuration the
		// framework handed in.
		updateConfig(new Configuration(newConfig));
	}

	private void updateConfig(Configuration config) {
		Locale.setDefault(mLocale);
		// setLocale exists only from API 17; older versions assign the public locale field.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			config.setLocale(mLocale);
		} else {
			config.locale = mLocale;
		}
		Resources res = getBaseContext().getResources();
		// Updating the base context's resources makes later resource lookups resolve strings for
		// mLocale.
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(tag, "application onCreate");
		AsyncHttpClientFix mAsyncClient = new AsyncHttpClientFix();
		// A single cookie store is shared by both clients, so cookies set by async requests are
		// also sent by sync ones.
		PersistentCookieStore mCookieStore = new PersistentCookieStore(this);
		mAsyncClient.setCookieStore(mCookieStore);
		SyncHttpClientFix mSyncClient = new SyncHttpClientFix();
		mSyncClient.setCookieStore(mCookieStore);
		// Fields are set by name, so these strings must match the static field names declared in
		// Constant.
		ReflectUtils.setFieldValue(Constant.class, "$ASYNC_CLIENT", mAsyncClient);
		ReflectUtils.setFieldValue(Constant.class, "$SYNC_CLIENT", mSyncClient);
		ReflectUtils.setFieldValue(Constant.class, "$COOKIE_STORE", mCookieStore);
		ReflectUtils.autoInstanceStatic(ServiceContextAware.class);
		Constant.Local.$DATABASE_HELPER = new DatabaseHelper(this, getDatabasePath(Constant.Local.DATABASE_NAME).getPath());
		// Creates the error-log directory up front; onUncaughtException also recreates it if it is
		// missing.
		new File(Constant.Local.$ERROR).mkdirs();
		Validator.registerAnnotation(Numeric.class);
		ReflectUtils.setFieldValue(Constant.class, "LOCATION_PROVIDER", new GoogleLocationProvider());
		mLocale = new Locale("en");
		// This must come after mLocale is assigned, because updateConfig passes mLocale to
		// Locale.setDefault.
		updateConfig(new Configuration());
	}

	@Override
	public void onUncaughtException(Thread thread, Throwable e) {
		Log.e(tag, "version:" + IConstant.Assembly.versionCode());
		Log.e(tag, ReflectUtils.stackTraceAsString(e));
		try {
			StringBuffer sb = new StringBuffer();
			// The path is built as the error directory, then "/", then Assembly.format(), then
			// "-", then the epoch milliseconds, then ".txt", so each crash gets its own file.
			sb.append(Constant.Local.$ERROR).append("/").append(IConstant.Assembly.format()).append("-").append(new Date().getTime()).append(".txt");
			File log = new File(sb.toString());
			if (!log.getParentFile().exists()) {
				log.getParentFile().mkdirs();
			}
			// The finally block closes the writer even if the write fails. The outer catch
			// swallows I/O errors so the crash handler never throws.
			BufferedWriter bos = new BufferedWriter(new FileWriter(sb.toString()));
			try {
				bos.write(ReflectUtils.stackTraceAsString(e));
				bos.flush();
			} finally {
				bos.close();
			}
		} catch (Exception ebos) {
			ebos.printStackTrace();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e(tag, "application onLowMemory");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		Log.e(tag, "application onTerminate");
	}

	public static void exit() {
		exit(false);
	}

	/**
	 * With kill true, the app's own process is ended at once; with false, the call only logs.
	 */
	public static void exit(boolean kill) {
		Log.d(tag, "application exit " + kill);
		if (kill) {
			android.os.Process.killProcess(android.os.Process.myPid());
		} else {
			Log.e(tag, "application exit success");
		}
	}

}
