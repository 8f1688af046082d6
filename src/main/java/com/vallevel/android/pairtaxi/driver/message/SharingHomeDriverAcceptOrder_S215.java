/*
 * Heartbeat message with key 215 whose param carries the stand number under "taxi_stand".
 */
package com.vallevel.android.pairtaxi.driver.message;

import org.json.JSONException;
import org.json.JSONObject;

public class SharingHomeDriverAcceptOrder_S215 extends HeartBeat_S10 {

    private JSONObject param;

    public SharingHomeDriverAcceptOrder_S215(String stand_num) {
        try {
            this.param = new JSONObject().put("taxi_stand", stand_num);
        } catch (JSONException e) {
            // If the put fails, param stays null and the message goes out without a param.
            e.printStackTrace();
        }
    }

    @Override
    public int getKey() {
        return 215;
    }

    @Override
    public JSONObject getParam() {
        return this.param;
    }
}
