/*
 * Heartbeat message with key 201 for shared-ride boarding confirmation; its param carries the user
 * name under "username".
 */
package com.vallevel.android.pairtaxi.driver.message;

import org.json.JSONException;
import org.json.JSONObject;

public class SharingBoardingConfirm_S201 extends HeartBeat_S10 {

    private JSONObject param;

    public SharingBoardingConfirm_S201(String userName) {
        try {
            this.param = new JSONObject().put("username", userName);
        } catch (JSONException e) {
            // If the put fails, param stays null and no param is sent.
            e.printStackTrace();
        }
    }

    @Override
    public int getKey() {
        return 201;
    }

    @Override
    public JSONObject getParam() {
        return param;
    }
}
