/*
 * Delivers fused location fixes from the Play services LocationClient to one bound listener. start
 * creates the client once and connects it. Updates are requested only when onConnected fires,
 * using the shared REQUEST: a 7500 ms interval, a 16 ms fastest interval and high accuracy. Each
 * fix then passes through onLocationChanged to the listener set by bind. stop disconnects the
 * client. Disconnect and connection-failure callbacks are only logged, so no reconnect is
 * attempted here.
 */
package com.vallevel.android.pairtaxi.driver.location;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

/**
 * 利用 Google 框架提供的 LocationRequest,LocationClient 获取位置
 * <ul>
 *     <li>连接成功后才开始请求位置更新</li>
 * </ul>
 */
public class GoogleLocationProvider implements ILocationProvider,
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * LocationRequest 获取系统位置资源请求
     */
    private static final LocationRequest REQUEST
            = LocationRequest.create()
            .setInterval(DELAY_FILTER_TIME)//位置更新频繁间隔,单位毫秒
            .setFastestInterval(16L)//最快更新间隔,单位毫秒
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    /**
     * LocationClient 获取系统位置资源请求客户端
     */
    private LocationClient mLocationClient;

    /**
     * 接收位置更新调用接口
     */
    private LocationListener mListener;

    /**
     * 设置接收位置更新的回调
     *
     * @param listener  回调对象
     */
    @Override
    public void bind(LocationListener listener) {
        Log.e("GoogleLocationProvider", "bind");
        this.mListener = listener;
    }

    /**
     * 开启请求位置更新
     */
    @Override
    public void start() {
        Log.e("GoogleLocationProvider", "start");

        // The client is created lazily and kept, so each later start reconnects the same instance.
        if (mLocationClient == null) {
            mLocationClient = new LocationClient($CONTEXT, this, this);//连接回调
        }
        mLocationClient.connect();
    }

    /**
     * 停止请求位置更新
     */
    @Override
    public void stop() {
        Log.e("GoogleLocationProvider", "stop");
        // Requires that start has run at least once, because the client is only created there.
        mLocationClient.disconnect();
    }

    /**
     * 连接成功并开始请求更新
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.e("GoogleLocationProvider", "onConnected");
        // Updates are requested here and not in start because the client must be connected first;
        // every reconnect after stop asks again.
        mLocationClient.requestLocationUpdates(REQUEST,this);//开始请求定位更新
    }

    /**
     * 连接断开
     */
    @Override
    public void onDisconnected() {
        Log.e("GoogleLocationProvider", "onDisconnected");
    }

    /**
     * 连接失败
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("GoogleLocationProvider", "onConnectionFailed");
    }

    /**
     * 定位服务获取到当前的位置回调
     *
     * @param location  位置对象
     */
    @Override
    public void onLocationChanged(Location location) {
        // Fixes that arrive while no listener is bound are dropped instead of throwing.
        if (mListener !=null) {
            mListener.onLocationChanged(location);
        }
    }

}
