package com.vallevel.android.pairtaxi.driver.message;

import android.os.SystemClock;

import com.vallevel.android.pairtaxi.driver.domain.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心跳包,并维护服务器与客户端的时间偏移
 */
public class HeartBeat_S10 extends Message {

    /**
     * Server time and elapsed-realtime reading taken at the same moment. Only their difference is
     * used; both start at 0.
     */
    public static long TIME_SERVER;
    public static long TIME_CLIENT;

    /**
     * 设置服务器时间戳校正服务器到客户端的偏移量
     *
     * @param serverTime  服务器时间戳
     */
    public static final void setServerTime(long serverTime) {
        TIME_SERVER = serverTime;
        // elapsedRealtime keeps counting during deep sleep, so the offset holds after the device
        // has slept.
        TIME_CLIENT = SystemClock.elapsedRealtime();
    }

    /**
     * 设置客户端时间戳校正客户端到服务器的偏移量
     */
    public static final void setClientTime() {
        // Re-anchors both values to now and keeps the offset. Example: server 1000 and client 400
        // give an offset of 600; with client 900, server becomes 1500.
        long dif = getDelayTime();
        TIME_CLIENT = SystemClock.elapsedRealtime();//更新客户端时间
        TIME_SERVER = TIME_CLIENT + dif;//根据偏移量生成新的服务器时间
    }

    /**
     * 获取服务器偏移与客户偏移的差
     *
     * @return  差值
     */
    public static final long getDelayTime() {
        return TIME_SERVER - TIME_CLIENT;
    }

    /**
     * 当前服务器时间
     *
     * @return  客户端时间加上偏移量
     */
    public static final long now() {
        // Until setServerTime is called the offset is 0, so this returns plain elapsed realtime.
        return SystemClock.elapsedRealtime() + getDelayTime();
    }

    /**
     * 时间戳间隔
     *
     * @param start  之前的时间戳
     * @param end    当前时间戳
     * @return       毫秒差
     */
    public static final long between(long start, long end) {
        return end - start;
    }

    /**
     * 时间戳间隔
     *
     * @param start  之前的时间戳
     * @param end    当前时间戳
     * @return       秒差(舍去不足一秒的部分)
     */
    public static final int betweenS(long start, long end) {
        // Integer division truncates toward zero: 2999 ms gives 2, and -1500 ms gives -1.
        return (int) ((end - start) / 1000L);
    }

    @Override
    public int getKey() {
        return 10;// 心跳 Key
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public JSONObject getValue() {

        // Stays null when there is no current user or building the JSON throws.
        JSONObject value = null;

        UserInfo info = UserInfo.getCurrent();
        if (info != null) {
            try {
                value = new JSONObject().put("user", new JSONObject()
                        .put("username", info.getUserName())
                        .put("token", info.getToken()));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }

    @Override
    public JSONObject getParam() {
        // The base heartbeat has no param; subclasses override this to add one.
        return null;
    }

}
