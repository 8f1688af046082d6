/*
 * Key 202 heartbeat message; it sends the user credentials and no param.
 */
package com.vallevel.android.pairtaxi.driver.message;

/**
 * 拼车模式乘客上车
 */
public class SharingBoardingDriverGo_S202 extends HeartBeat_S10 {

    @Override
    public int getKey() {
        return 202;
    }
}
