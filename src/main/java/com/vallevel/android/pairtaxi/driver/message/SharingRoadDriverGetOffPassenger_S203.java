/*
 * Heartbeat message with key 203 for a shared-ride passenger getting off. It reuses the key 218
 * message's param with an updated price and erp_price.
 */
package com.vallevel.android.pairtaxi.driver.message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼车模式乘客下车
 */
public class SharingRoadDriverGetOffPassenger_S203 extends HeartBeat_S10 {

    private JSONObject param;

    public SharingRoadDriverGetOffPassenger_S203(SharingRoadDriverComputePassengerPrice_S218 passenger,
                                                 double price, double erp_price) {

        // The S218 param object is shared, not copied. The puts below overwrite its price and
        // erp_price, and the username, same_address and payment_type are carried over. That param
        // must be non-null because it is used outside the try.
        this.param = passenger.getParam();

        try {
            this.param
                    .put("price", price)
                    .put("erp_price", erp_price);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    
    @Override
    public int getKey() {
        return 203;
    }

    @Override
    public JSONObject getParam() {
        return param;
    }
}
