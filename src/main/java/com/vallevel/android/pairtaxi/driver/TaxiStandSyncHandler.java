/*
 * Fetches the taxi stand list from the default SocketClient host. It sends the stored
 * "taxi_stand_version" (default "-1") DES-encoded in the query string. A reply holding "list" has
 * its version and list text saved to Local.PREFS before onSuccess fires. onFinish is relayed on
 * every finished request, and exceptions thrown while setting up the call reach onOutException.
 * Every callback use checks for null first, so a null callback is allowed.
 */
package com.vallevel.android.pairtaxi.driver;

import com.vallevel.android.pairtaxi.driver.nio.SocketClient;
import com.alrerel.android.http.Jackson2MessageAdapter;
import com.alrerel.android.utils.DESUtils;
import com.loopj.android.http.JacksonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class TaxiStandSyncHandler implements Constant {

	public static interface onSyncCallback {

		void onSuccess();

		void onFinish();

		void onOutException(Exception e);
	}

	public static final void sync(final onSyncCallback callback) {
		try {
			$ASYNC_CLIENT
					.get(String.format(
							"http://%1$s/LogicServer/taxistand/get_taxi_stand_list.json?version=",
							SocketClient.getDefault().getHost())
							+ DESUtils.encode(String.format(
									"{version=%1$s}", Local.PREFS.getString(
											"taxi_stand_version", "-1"))),
							new JacksonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, Jackson2MessageAdapter adapter) {
									super.onSuccess(statusCode, headers, adapter);
									adapter.convert(CONVERTER);
									// Without a "list" key, the stored version and data stay as
									// they were and onSuccess is not called, though onFinish still
									// runs.
									if (adapter.getJsonObject().has("list")) {
										Local.PREFS
												.edit()
												.putString(
														"taxi_stand_version",
														adapter.getEntity("version",
																String.class))
												.putString(
														"taxi_stand_data",
														adapter.getJsonObject()
																.optString("list"))
												.commit();
										if (callback != null) {
											callback.onSuccess();
										}
									}
								}

								@Override
								public void onFinish() {
									super.onFinish();
									if (callback != null) {
										callback.onFinish();
									}
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
			if (callback != null) {
				callback.onOutException(e);
			}
		}
	}

}
