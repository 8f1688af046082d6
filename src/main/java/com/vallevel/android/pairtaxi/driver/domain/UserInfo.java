/*
 * Wraps the driver JSON saved under KEYS.DRIVER and caches one instance in current, built from the
 * shared preferences on the first getCurrent. setCurrent(null) drops the cache, so the next
 * getCurrent reads the saved JSON again. The getters read keys of the JSON with optString, so a
 * missing key gives an empty string rather than an exception.
 */
package com.vallevel.android.pairtaxi.driver.domain;

import android.location.Location;

import com.vallevel.android.pairtaxi.driver.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in driver: the driver JSON of the login answer, saved under the prefs key "driver".
 */
public class UserInfo {

    /**
     * Guarded by the two synchronized static methods.
     */
    private static UserInfo current;

    private final JSONObject object;

    private Location lastLocation;

    public UserInfo(JSONObject object) {
        this.object = object;
    }

    /**
     * @return the saved driver, or null when nobody is logged in
     */
    public static synchronized UserInfo getCurrent() {
        // Builds an instance only when nothing is cached and a driver is saved, so with no saved
        // driver this returns null.
        if (current == null && Constant.Local.PREFS.contains(Constant.KEYS.DRIVER)) {
            try {
                current = new UserInfo(new JSONObject(Constant.Local.PREFS.getString(Constant.KEYS.DRIVER, "{}")));
            } catch (JSONException e) {
                // Unparsable saved text leaves current null, and the next call tries to parse it
                // again.
                e.printStackTrace();
            }
        }
        return current;
    }

    public static synchronized void setCurrent(UserInfo userInfo) {
        current = userInfo;
    }

    public String getUserName() {
        return object.optString(Constant.KEYS.USERNAME);
    }

    public String getToken() {
        return object.optString(Constant.KEYS.TOKEN);
    }

    public String getSocketServer() {
        return object.optString(Constant.KEYS.SOCKET_SERVER);
    }

    public String getFirstName() {
        return object.optString("firstName");
    }

    public String getLastName() {
        return object.optString("lastName");
    }

    public String getGender() {
        return object.optString("gender");
    }

    public String getPhone() {
        return object.optString("phone");
    }

    public String getCompany() {
        return object.optString("company");
    }

    public String getVehicleModel() {
        return object.optString("vehicleModel");
    }

    public String getVehiclePlate() {
        return object.optString("vehiclePlate");
    }

    public String getFlagDownRate() {
        return object.optString("flagDownRate");
    }

    public String getBank() {
        return object.optString("bank");
    }

    public String getBankAccount() {
        return object.optString("bankAccount");
    }

    public String getAddress() {
        return object.optString(Constant.KEYS.ADDRESS);
    }

    /**
     * Held only on this instance and not saved, so it is lost when the cache is dropped and
     * rebuilt.
     */
    public Location getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }
}
