/*
 * Fetches new messages for the current driver from the server and stores them locally. The request
 * carries the username, token and the last known message id as JSON, passed through
 * DESUtils.encode and sent as the "idInfo" parameter. The call is asynchronous, so sync returns
 * before any message is stored. The new-message flag is set and the callback is run only when the
 * response has at least one message.
 */
package com.vallevel.android.pairtaxi.driver;

import com.vallevel.android.pairtaxi.driver.aware.ServiceContextAware;
import com.vallevel.android.pairtaxi.driver.domain.UserInfo;
import com.alrerel.android.http.Jackson2MessageAdapter;
import com.alrerel.android.utils.DESUtils;
import com.loopj.android.http.JacksonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageInfoSyncHandler implements Constant, ServiceContextAware
{
	public static final void sync( long _lastId, final Runnable _callback)
	{
		try
		{
			// If no current user exists, the NullPointerException from the next calls is caught
			// below and printed, and no request is sent.
			UserInfo userInfo = UserInfo.getCurrent();
			RequestParams variables = new RequestParams();		

			String str = new JSONObject()
				.put("username", userInfo.getUserName())
				.put("token", userInfo.getToken())
				.put("id", _lastId)
				.toString();
			variables.put("idInfo", DESUtils.encode( str));

			$ASYNC_CLIENT.get(
					"http://203.0.113.10/DriverAccountServer/driver/getMessage.json", 
					variables, 
					new JacksonHttpResponseHandler()
			{		
				@Override
				public void onSuccess(int statusCode, Header[] headers, Jackson2MessageAdapter response)
				{
					super.onSuccess(statusCode, headers, response);
					response.convert(CONVERTER);
					if( response.getJsonObject().has("messages"))
					{
						JSONArray msgArray = response.getJsonObject().optJSONArray("messages");	
						
						// sync the message into the database of driver
						for( int i = 0; i < msgArray.length(); i++)
							MESSAGE_INFO_SERVICE.L_Create( msgArray.optJSONObject( i));
						// An empty "messages" array leaves MESSAGE_HAS_NEW unchanged and does not
						// run the callback.
						if( msgArray.length() > 0)
						{
							Local.MESSAGE_HAS_NEW = true;
							if( _callback != null)
								_callback.run();	
						}
					}
				
				}
		
			});
		}
		catch(Exception e)
		{
			// Errors while building the request are only printed; the callback is not run in that
			// case.
			e.printStackTrace();
		}
	}
}
