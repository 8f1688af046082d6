/*
 * Heartbeat message with key 211 confirming boarding for a booked ride. Its param carries the
 * given user name under "username".
 */
package com.vallevel.android.pairtaxi.driver.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约模式乘客上车确认
 */
public class BookingBoardingConfirm_S211 extends HeartBeat_S10 {

    private JSONObject param;

    public BookingBoardingConfirm_S211(String userName) {
        try {
            this.param = new JSONObject().put("username", userName);
        } catch (JSONException e) {
            // If the put fails, param stays null and the message goes out without a param.
            e.printStackTrace();
        }
    }

    @Override
    public int getKey() {
        return 211;
    }

    @Override
    public JSONObject getParam() {
        return this.param;
    }
}
