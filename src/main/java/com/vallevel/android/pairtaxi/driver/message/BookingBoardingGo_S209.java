/*
 * Key 209 heartbeat message; it sends the user credentials and no param.
 */
package com.vallevel.android.pairtaxi.driver.message;

/**
 * 预约模式乘客上车
 */
public class BookingBoardingGo_S209 extends HeartBeat_S10 {
    @Override
    public int getKey() {
        return 209;
    }
}
