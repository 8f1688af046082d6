/*
 * Reports network use as possible only when the INTERNET permission is granted and the
 * connectivity service's active network exists and is connected; any other case returns false.
 */
package com.alrerel.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpUtils {
	/**
	 * 判断网络是否可用
	 * 
	 * @param context
	 *            上下文句柄
	 * @return 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean is_user_network = false;
		// 检查权限
		int status = context
				.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET);
		if (status == PackageManager.PERMISSION_GRANTED) {
			final ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// getActiveNetworkInfo returns null when no default network is up, which leaves the
			// result false.
			final NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				is_user_network = true;
			}
		}
		return is_user_network;
	}
}
