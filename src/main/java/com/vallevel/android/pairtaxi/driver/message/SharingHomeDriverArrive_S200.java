/*
 * Heartbeat message with key 200 that reports the stand the driver reached. The stand number goes
 * under the camel-case key "taxiStand".
 */
package com.vallevel.android.pairtaxi.driver.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼车模式司机到达,给服务器发送到达的候车站
 */
public class SharingHomeDriverArrive_S200 extends HeartBeat_S10 {

    private JSONObject param;

    public SharingHomeDriverArrive_S200(String taxi_stand_number) {
        try {
            this.param = new JSONObject().put("taxiStand", taxi_stand_number);
        } catch (JSONException e) {
            // If the put fails, param stays null and the message goes out without a param.
            e.printStackTrace();
        }
    }

    @Override
    public int getKey() {
        return 200;
    }

    @Override
    public JSONObject getParam() {
        return this.param;
    }

}
