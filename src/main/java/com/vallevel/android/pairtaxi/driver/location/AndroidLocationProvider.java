/*
 * Feeds location fixes from the platform LocationManager to one bound listener of the Play
 * services LocationListener type. start registers this object for both GPS and network updates
 * with zero minimum distance, so fixes from either source arrive in onLocationChanged, which
 * passes them on to the listener set by bind. stop removes both registrations in one call. A
 * listener can be bound before or after start; fixes that arrive while no listener is bound are
 * dropped. Status changes and provider enable or disable callbacks are only logged.
 */
package com.vallevel.android.pairtaxi.driver.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 利用 Android 框架提供的 LocationManager 获取位置
 * <ul>
 *     <li>同时请求
 *         {@code LocationManager.GPS_PROVIDER}
 *         和
 *         {@code LocationManager.NETWORK_PROVIDER}
 *         的位置更新
 *     </li>
 * </ul>
 */
public class AndroidLocationProvider implements ILocationProvider, LocationListener {

    /**
     * LocationManager 获取系统位置资源提供器
     */
    private LocationManager mLocationManager
            = (LocationManager) $CONTEXT.getSystemService(Context.LOCATION_SERVICE);

    /**
     * 接收位置更新调用接口
     */
    private com.google.android.gms.location.LocationListener mListener;

    private String mProvider;

    /**
     * 设置接收位置更新的回调
     *
     * @param listener  回调对象
     */
    @Override
    public void bind(com.google.android.gms.location.LocationListener listener) {
        Log.e("AndroidLocationProvider", "bind");
        // Replaces any earlier listener, so later fixes go only to this one; binding null makes
        // onLocationChanged drop fixes.
        this.mListener = listener;
    }

    /**
     * 开启请求位置更新
     */
    @Override
    public void start() {

        //同时请求 GPS 和网络定位更新
        mLocationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER,
                DELAY_GPS_TIME,
                0,//最小距离变化，多少米后更新位置
                this);

        // The same listener object is registered a second time for another provider, so the two
        // streams interleave. With minimum times of 5000 ms for GPS and 2500 ms for network, the
        // listener can get about two network fixes per GPS fix. Each fix is forwarded as it comes,
        // without choosing the better one.
        mLocationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                DELAY_NET_TIME,
                0,//最小距离变化，多少米后更新位置
                this);

        Log.e("AndroidLocationProvider", "start");
    }

    /**
     * 停止请求位置更新
     */
    @Override
    public void stop() {
        Log.e("AndroidLocationProvider", "stop");
        // One call cancels both the GPS and the network registrations, because both used this
        // object as their listener.
        mLocationManager.removeUpdates(this);
    }

    /**
     * 按条件获取最好的位置服务提供器
     *
     * @return  位置服务提供器名称
     */
    private String getProvider() {

        String provider;

        Criteria mCriteria;//查询条件对象可根据定位服务相关条件查询 android 定位服务

        mCriteria = new Criteria();

        mCriteria.setAccuracy(Criteria.ACCURACY_FINE);//设置定位服务获取数据精度:高精度
        mCriteria.setAltitudeRequired(false);//是否要求海拔
        mCriteria.setBearingRequired(false);//是否要求方向
        mCriteria.setCostAllowed(false);//是否产生花费
        mCriteria.setPowerRequirement(Criteria.POWER_LOW);//设置电池消耗状况--低消耗

        provider = mLocationManager.getBestProvider(mCriteria, false);//系统获取最好的位置服务提供器

        return provider;
    }

    /**
     * 定位服务获取到当前的位置回调
     *
     * @param location  位置对象
     */
    @Override
    public void onLocationChanged(Location location) {
        // This guard means fixes that arrive before bind, or after null was bound, are dropped
        // instead of throwing.
        if (mListener !=null) {
            mListener.onLocationChanged(location);
        }
    }

    /**
     * 定位提供程序状态改变回调
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.e("AndroidLocationProvider", "onStatusChanged");
    }

    /**
     * 定位提供程序有效
     */
    @Override
    public void onProviderEnabled(String provider) {
        Log.e("AndroidLocationProvider", "onProviderEnabled");
    }

    /**
     * 定位提供程序无效
     */
    @Override
    public void onProviderDisabled(String provider) {
        Log.e("AndroidLocationProvider", "onProviderDisabled");
    }
}
