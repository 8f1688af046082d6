/*
 * Heartbeat message with key 214 whose param lists the "username" of each given order as a JSON
 * array.
 */
package com.vallevel.android.pairtaxi.driver.message;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharingRoadChangeOrder_S214 extends HeartBeat_S10{

    private JSONObject param;

    public SharingRoadChangeOrder_S214(List<JSONObject> orders) {
        try {
            JSONArray usernames = new JSONArray();
            for (int i = 0;i < orders.size();i ++) {
                // The array keeps one slot per order, in list order, using optString's default
                // when an order lacks the key. For example, orders {username:"a"} and
                // {username:"b"} give {"username":["a","b"]}.
                usernames.put(i, orders.get(i).optString("username"));
            }
            this.param = new JSONObject().put("username", usernames);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getKey() {
        return 214;
    }

    @Override
    public JSONObject getParam() {
        return param;
    }

}
