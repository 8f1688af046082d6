/*
 * Heartbeat message with key 207 whose param carries the passenger number under "username"; the
 * value still holds the current user's credentials.
 */
package com.vallevel.android.pairtaxi.driver.message;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingAcceptOrder_S207 extends HeartBeat_S10 {

    private JSONObject param;

    public BookingAcceptOrder_S207(String passengerNumber) {
        try {
            this.param = new JSONObject().put("username", passengerNumber);
        } catch (JSONException e) {
            // If the put fails, param stays null and Message.toString sends no param.
            e.printStackTrace();
        }
    }

    @Override
    public int getKey() {
        return 207;
    }

    @Override
    public JSONObject getParam() {
        return param;
    }

}
