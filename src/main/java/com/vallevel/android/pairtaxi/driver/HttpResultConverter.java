/*
 * Unwraps server responses: the object form reads the "datas" string, decodes it with
 * DESUtils.decode and parses the result as a new JSONObject, while the status and array forms
 * return null.
 */
package com.vallevel.android.pairtaxi.driver;

import com.alrerel.android.http.IHttpMessageAdapter;
import com.alrerel.android.http.IHttpMessageStatus;
import com.alrerel.android.http.IHttpResultConverter;
import com.alrerel.android.utils.DESUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpResultConverter implements IHttpResultConverter {

	@Override
	public IHttpMessageStatus getHttpMessageStatus(IHttpMessageAdapter adapter) {
		return null;
	}

	@Override
	public JSONObject getRoot(JSONObject json) {
		JSONObject root = null;
			try {
				String base64 = json.optString("datas");
				String json_str = DESUtils.decode(base64);
				root = new JSONObject(json_str);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return root;
	}

	@Override
	public JSONArray getRoot(JSONArray jsonarr) {
		return null;
	}

}
