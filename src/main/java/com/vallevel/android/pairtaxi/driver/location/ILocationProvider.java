package com.vallevel.android.pairtaxi.driver.location;

import com.alrerel.android.IAware;
import com.google.android.gms.location.LocationListener;

/**
 * 位置提供器接口,集合 Android 和 Google 位置拾取
 */
public interface ILocationProvider extends IAware {

    /** 网络定位更新间隔 (毫秒) */
    public static final long DELAY_NET_TIME = 2500L;
    /** GPS 定位更新间隔 (毫秒) */
    public static final long DELAY_GPS_TIME = 5000L;
    /** Google 融合定位更新间隔 (毫秒) */
    public static final long DELAY_FILTER_TIME = 7500L;

    /**
     * 设置接收位置更新的回调
     *
     * @param listener  回调对象
     */
    public void bind(LocationListener listener);

    /** 开启请求位置更新 */
    public void start();

    /** 停止请求位置更新 */
    public void stop();

}
