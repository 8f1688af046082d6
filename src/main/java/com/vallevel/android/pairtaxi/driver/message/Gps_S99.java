/*
 * Key 99, type 2 message whose param reports the current user's last known location. It sends
 * longitude, latitude, speed, altitude and the bearing under "direction". isCheckParam returns
 * true, telling the sender that the param must be present.
 */
package com.vallevel.android.pairtaxi.driver.message;

import android.location.Location;

import com.vallevel.android.pairtaxi.driver.domain.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Gps_S99 extends HeartBeat_S10 {

    @Override
    public int getKey() {
        return 99;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isCheckParam() {
        return true;//GPS 包需检查 param
    }

    @Override
    public JSONObject getParam() {

        try {
            UserInfo info = UserInfo.getCurrent();
            if (info != null) {
                Location location = info.getLastLocation();

                if (location != null) {
                    return new JSONObject()
                            .put("longitude", location.getLongitude())
                            .put("latitude", location.getLatitude())
                            .put("speed", location.getSpeed())
                            .put("direction", location.getBearing())
                            .put("altitude", location.getAltitude());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Null when there is no current user, no last location, or a failed put (for example a NaN
        // coordinate). Message.toString then sends the value without a param.
        return null;
    }

}
