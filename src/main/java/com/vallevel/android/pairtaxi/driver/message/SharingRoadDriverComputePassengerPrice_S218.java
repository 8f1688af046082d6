/*
 * Heartbeat message with key 218 whose param carries a passenger's username, price, erp_price,
 * same_address flag and payment_type.
 */
package com.vallevel.android.pairtaxi.driver.message;

import org.json.JSONException;
import org.json.JSONObject;

public class SharingRoadDriverComputePassengerPrice_S218 extends HeartBeat_S10 {

    private JSONObject param;
    
    public SharingRoadDriverComputePassengerPrice_S218(String userName, double price, double erp_price,
                                                       boolean same_address, int payment_type) {
        try {
            this.param = new JSONObject()
                    .put("username", userName)
                    .put("price", price)
                    .put("erp_price", erp_price)
                    .put("same_address", same_address)
                    .put("payment_type", payment_type);
        } catch (JSONException e) {
            // A NaN or infinite price makes the chain throw, which leaves param null.
            e.printStackTrace();
        }
    }

    @Override
    public int getKey() {
        return 218;
    }

    /**
     * Returns the live object, not a copy; SharingRoadDriverGetOffPassenger_S203 writes a new
     * price and erp_price into it.
     */
    @Override
    public JSONObject getParam() {
        return param;
    }

}
