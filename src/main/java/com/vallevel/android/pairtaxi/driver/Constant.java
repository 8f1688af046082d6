/*
 * Gathers the driver app's shared settings: server URL patterns, local storage paths and
 * preferences, timing intervals, date formats, map zoom tables and a registry of taxi stands.
 * Nested classes hold static state that other code reads directly. Local's static block fills the
 * shared COLORS list, and TaxiStandInfo builds the TAXISTANDS map from JSON stored in preferences
 * as soon as that class is first used. Because Local.PREFS reads IAware.$CONTEXT during class
 * initialization, that context has to be set before Local or TaxiStandInfo is first touched.
 */
package com.vallevel.android.pairtaxi.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;

import com.vallevel.android.pairtaxi.driver.location.ILocationProvider;
import com.alrerel.android.IAware;
import com.alrerel.android.IConstant;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClientFix;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.SyncHttpClientFix;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface Constant extends IConstant {

    final class VALUES {
        public static final String URL_AGREE = "http://www.rideshare.example/agree-driver-app.html";
        public static final String URL_FAQ = "http://www.rideshare.example/faq-driver-app.html";
        public static final String URL_TIPS = "http://www.rideshare.example/rules-driver-app.html";
        public static final String URL_PRIVACY_POLICY = "http://www.rideshare.example/privacypolicy-app.html";

        public static final int PAYMENT_TYPE_NONE = -1;
        public static final int PAYMENT_TYPE_CASH = 1;
        public static final int PAYMENT_TYPE_CARD = 2;
        public static final int PAYMENT_TYPE_COMPANY = 4;
    }

    interface API {

        String $HOST = "http://203.0.113.10/";
        String $ROOT = $HOST + "DriverLoginServer/driver/";
        String $ACCOUNT = $HOST + "DriverAccountServer/driver/";

        /**
         * The %1$s placeholder stands where the host goes, so this value and every URL built from
         * it (TAXI_STAND_LIST, ABOUT_INFO) are format patterns that need String.format with a host
         * before use; the URLs built on $ROOT and $ACCOUNT are complete as they stand.
         */
        String $LOGIC = "http://%1$s/LogicServer/";

        /**
         * Ends with "version=", so a version value is appended after the host has been formatted
         * in.
         */
        String TAXI_STAND_LIST = $LOGIC + "taxistand/get_taxi_stand_list.json?version=";
        String PROFILE = $ACCOUNT + "modifyAddress.json";
        String PAYMENT = $ACCOUNT + "payment.json";
        String PAYMENT_DETAIL = $ACCOUNT + "paymentdetail.json";
        String GET_MESSAGE = $ACCOUNT + "getMessage.json";

        String ABOUT_INFO = $LOGIC + "user/getPhone.json";

        String GETCODE = $ROOT + "getcode.json";

        String LOGIN = $ROOT + "login.json";
    }

    final class Local {
        // database
        public static final String DATABASE_NAME = "driver.db";
        public static final int DATABASE_VERSION = 5;

        /**
         * Resolved once, when Local is initialized, so $ROOT and $ERROR keep this path for the
         * life of the process.
         */
        public static final String $SDCARD = Environment.getExternalStorageDirectory().getPath();

        public static final String $ROOT = $SDCARD + "/vallevel/driver";
        public static final String $ERROR = $ROOT + "/error";

        /**
         * Reads IAware.$CONTEXT while Local initializes; if that context is still null,
         * initialization of Local fails and every later use of the class fails with it.
         */
        public static final SharedPreferences PREFS = IAware.$CONTEXT.getSharedPreferences("driver.xml", Context.MODE_PRIVATE);

        public static final String TEST_PREFIX = "";

        public static double CENTER_LATITUDE = 1.3455918;
        public static double CENTER_LONGITUDE = 103.8256208;

        /**
         * Being volatile makes a write from one thread visible to the others without locking, but
         * a read-modify-write on it is still not atomic.
         */
        public static volatile long MESSAGE_UPDATE_TIME = 0;

        public static volatile boolean MESSAGE_HAS_NEW = false;

        static {
            // Filling COLORS here means the interface list stays empty until Local is first
            // initialized; the order puts Red at index 0 and Blue at index 4.
            COLORS.add(new ColorItem("Red", Color.parseColor("#fe0000")));
            COLORS.add(new ColorItem("Magenta", Color.parseColor("#ff00fe")));
            COLORS.add(new ColorItem("Orange", Color.parseColor("#ff7f00")));
            COLORS.add(new ColorItem("Green", Color.parseColor("#00ff14")));
            COLORS.add(new ColorItem("Blue", Color.parseColor("#0000fe")));
        }

        /**
         * Returns true when preferences hold no "driver" entry (the same key as KEYS.DRIVER), that
         * is, when no driver record is stored; the result is a boxed Boolean.
         */
        public static final Boolean isExpired() {
            return !PREFS.contains("driver");
        }

        public static DatabaseHelper $DATABASE_HELPER;
    }

    final class KEYS {

        public static final String DRIVER = "driver";
        public static final String TAXISTAND = "taxi_stand";
        public static final String TOKEN = "token";
        public static final String SOCKET_SERVER = "socketServer";
        public static final String SAME_ADDRESS = "same_address";
        public static final String USERNAME = "username";
        public static final String ADDRESS = "address";
        public static final String QNUMBER = "qnumber";
        public static final String PRICE = "price";
        public static final String ERP_PRICE = "erp_price";
        public static final String PAYMENT_TYPE = "payment_type";

        public static final String TAXI_STAND_DATA = "taxi_stand_data";
        public static final String TAXI_STAND_VERSION = "taxi_stand_version";
    }

    int DELAY_CAMERA_TIME = 2000;

    /**
     * All delays are in milliseconds: 30 * 60 * 1000 = 1,800,000 ms is thirty minutes, and
     * DELAY_HEART_BEAT and DELAY_GPS are 30,000 ms, thirty seconds.
     */
    long DELAY_SKIP_TIME = 30 * 60 * 1000;
    long DELAY_HEART_BEAT = 30 * 1000;
    long DELAY_MESSAGE_UPDATE = 30 * 60 * 1000;
    long DELAY_GPS = 30 * 1000;

    final class DateFormat {
        /**
         * Patterns built without a Locale follow the device default locale, while the MMM patterns
         * below are pinned to Locale.US so month abbreviations stay English.
         */
        public final static SimpleDateFormat FULL_yyyy_MM_dd_HH_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        public final static SimpleDateFormat yyyy_MM_dd_HH_mm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        public final static SimpleDateFormat YYYY_MM_DD_0 = new SimpleDateFormat("yyyy-MM-dd");

        public final static SimpleDateFormat HH_mm_ss_0 = new SimpleDateFormat("HH:mm:ss");
        public final static SimpleDateFormat MMM_DD_YYYY_0 = new SimpleDateFormat("MMM dd,yyyy", Locale.US);
        public final static SimpleDateFormat MMM_DD_HH_mm_0 = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
        public final static SimpleDateFormat MMM_YYYY_0 = new SimpleDateFormat("MMM yyyy", Locale.US);
        public final static SimpleDateFormat MMM_DD_HH_mm = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
    }

    int MAP_TYPE = 0;
    boolean RELEASED = true;

    int GOOGLE = 0;
    int TAXI_TYPE_SHARING = 0;

    AsyncHttpClientFix $ASYNC_CLIENT = null;

    SyncHttpClientFix $SYNC_CLIENT = null;

    PersistentCookieStore $COOKIE_STORE = null;

    // Create a data converter
    HttpResultConverter CONVERTER = new HttpResultConverter();

    ArrayList<ColorItem> COLORS = new ArrayList<ColorItem>();

    ILocationProvider LOCATION_PROVIDER = null;

    final class ColorItem {
        public final int color;
        public final String key;

        public ColorItem(String key, int color) {
            this.key = key;
            this.color = color;
        }
    }

    /**
     * Each instance is one stand keyed by its number; skip and update hold
     * SystemClock.uptimeMillis values, which reset at reboot, so they compare meaningfully only
     * within the current boot.
     */
    final class TaxiStandInfo {

        public String number;
        public LatLng position;
        public long update;
        public long skip;
        public JSONObject object;

        static {
            // Runs build() on first use of the class, so the map already reflects stored
            // preferences before any lookup.
            build();
        }

        /**
         * Reads the "taxi_stand" field of the given object as a stand number and returns null when
         * no stand has that number.
         */
        public static synchronized TaxiStandInfo getByTaxiStand(JSONObject e) {
            return TAXISTANDS.get(e.optString("taxi_stand"));
        }

        public static synchronized TaxiStandInfo getByNumber(String number) {
            return TAXISTANDS.get(number);
        }

        /**
         * Rebuilds TAXISTANDS from the JSON array saved under KEYS.TAXI_STAND_DATA, and falls back
         * to an empty array when nothing is saved.
         */
        public static synchronized void build() {
            try {
                CACHE.clear();

                // Moving the current entries into CACHE before clearing lets a stand with the same
                // number reuse its old instance, so its skip time survives the rebuild; stands
                // missing from the new data drop out of TAXISTANDS.
                CACHE.putAll(TAXISTANDS);
                TAXISTANDS.clear();

                JSONArray arr = new JSONArray(Local.PREFS.getString(KEYS.TAXI_STAND_DATA, "[]"));
                JSONObject e = null;
                TaxiStandInfo tsi = null;
                long now = 0;
                String name = null;

                for (int i = 0; i < arr.length(); i++) {
                    e = arr.optJSONObject(i);
                    now = SystemClock.uptimeMillis();

                    name = e.optString("number");
                    tsi = (CACHE.containsKey(name)) ? CACHE.get(name) : new TaxiStandInfo();

                    tsi.number = name;
                    tsi.object = e;
                    tsi.position = new LatLng(e.optDouble("latitude"),
                            e.optDouble("longitude"));
                    // A skip time still in the future is kept; otherwise it moves up to now. For
                    // example, an old skip of now+5000 stays, one of now-5000 becomes now, and a
                    // new instance starting at 0 gets now.
                    tsi.skip = (tsi.skip > now) ? tsi.skip : now;
                    tsi.update = now;
                    // LinkedHashMap keeps the array order; a repeated number replaces the earlier
                    // value but keeps its first position.
                    TAXISTANDS.put(tsi.number, tsi);
                }

            } catch (JSONException e) {
                // On malformed JSON the map stays cleared, or holds only the entries parsed before
                // the error.
                e.printStackTrace();
            }
        }
    }

    final class ZoomLevel {

        public static final float DEFAULT = 16f;
        public static final float DEFAULT_ON_HOME = 15f;
        public static final float DEFAULT_ON_ROAD = 15f;

        /**
         * Each list must stay sorted by ascending meter, because the lookups return the first row
         * whose threshold is at least the distance.
         */
        public static final List<ZoomMaping> ROUTE_SUGGESTION_LIST = new ArrayList<ZoomMaping>();
        public static final List<ZoomMaping> ROUTE_ROADING_LIST = new ArrayList<ZoomMaping>();

        static {

            // The Integer.MIN_VALUE row matches only distances at or below that value, and the
            // Integer.MAX_VALUE row catches everything up to 2,147,483,647 m.
            ROUTE_SUGGESTION_LIST.add(new ZoomMaping(Integer.MIN_VALUE, 18f));
            ROUTE_SUGGESTION_LIST.add(new ZoomMaping(200, 18f));
            ROUTE_SUGGESTION_LIST.add(new ZoomMaping(300, 17f));
            ROUTE_SUGGESTION_LIST.add(new ZoomMaping(600, 16f));
            ROUTE_SUGGESTION_LIST.add(new ZoomMaping(1400, 15f));
            ROUTE_SUGGESTION_LIST.add(new ZoomMaping(2800, 14f));
            ROUTE_SUGGESTION_LIST.add(new ZoomMaping(5600, 13f));
            ROUTE_SUGGESTION_LIST.add(new ZoomMaping(11000, 12f));
            ROUTE_SUGGESTION_LIST.add(new ZoomMaping(Integer.MAX_VALUE, 11f));

            ROUTE_ROADING_LIST.add(new ZoomMaping(Integer.MIN_VALUE, 18f));
            ROUTE_ROADING_LIST.add(new ZoomMaping(100, 18f));
            ROUTE_ROADING_LIST.add(new ZoomMaping(150, 17f));
            ROUTE_ROADING_LIST.add(new ZoomMaping(300, 16f));
            ROUTE_ROADING_LIST.add(new ZoomMaping(600, 15.5f));
            ROUTE_ROADING_LIST.add(new ZoomMaping(1500, 15f));
            ROUTE_ROADING_LIST.add(new ZoomMaping(2000, 14.5f));
            ROUTE_ROADING_LIST.add(new ZoomMaping(Integer.MAX_VALUE, 14f));
        }

        /**
         * Scans for the first threshold not below meter. For example, 450 passes 200 and 300 and
         * stops at 600, giving 16f; 150 gives 18f; 20,000 reaches the MAX_VALUE row, giving 11f.
         */
        public static float getRouteSuggestionZoomLevel(double meter) {
            ZoomMaping e = null;
            for (int i = 0; i < ROUTE_SUGGESTION_LIST.size(); i++) {
                e = ROUTE_SUGGESTION_LIST.get(i);
                if (meter <= e.meter) {
                    return e.level;
                }
            }
            // need a default value
            return -1;
        }

        /**
         * Uses the same scan over the roading table: 450 gives 15.5f at the 600 row, and 1,800
         * gives 14.5f at the 2000 row.
         */
        public static float getRouteRoadingZoomLevel(double meter) {
            ZoomMaping e = null;
            for (int i = 0; i < ROUTE_ROADING_LIST.size(); i++) {
                e = ROUTE_ROADING_LIST.get(i);
                if (meter <= e.meter) {
                    return e.level;
                }
            }
            // need a default value
            return -1;
        }

        static class ZoomMaping {

            public final int meter;
            public final float level;

            ZoomMaping(int meter, float level) {
                this.meter = meter;
                this.level = level;
            }

        }
    }

    /**
     * Copy-on-write iteration works on a snapshot, so it does not throw when another thread adds
     * or removes entries meanwhile.
     */
    CopyOnWriteArrayList<TaxiStandInfo> MESSAGE_Q = new CopyOnWriteArrayList<TaxiStandInfo>();
    /**
     * Keyed by stand number and filled by build(); CACHE only carries the previous entries through
     * a rebuild.
     */
    LinkedHashMap<String, TaxiStandInfo> TAXISTANDS = new LinkedHashMap<String, TaxiStandInfo>();
    LinkedHashMap<String, TaxiStandInfo> CACHE = new LinkedHashMap<String, TaxiStandInfo>();
}
