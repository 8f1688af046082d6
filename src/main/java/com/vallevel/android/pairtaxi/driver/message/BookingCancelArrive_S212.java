/*
 * Key 212 heartbeat message; it sends the user credentials and no param.
 */
package com.vallevel.android.pairtaxi.driver.message;

/**
 * 预约模式取消到达
 */
public class BookingCancelArrive_S212 extends HeartBeat_S10 {

    @Override
    public int getKey() {
        return 212;
    }

}
