/*
 * Heartbeat message with key 210 whose param carries the fare under "price".
 */
package com.vallevel.android.pairtaxi.driver.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约模式乘客下车
 */
public class BookingRoadGetOff_S210 extends HeartBeat_S10 {

    private JSONObject param;

    public BookingRoadGetOff_S210(double price) {
        try {
            this.param = new JSONObject().put("price", price);
        } catch (JSONException e) {
            // A NaN or infinite price makes the put throw, which leaves param null so no param is
            // sent.
            e.printStackTrace();
        }
    }

    @Override
    public int getKey() {
        return 210;
    }

    @Override
    public JSONObject getParam() {
        return param;
    }

}
