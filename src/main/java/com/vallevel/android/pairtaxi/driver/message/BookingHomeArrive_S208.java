/*
 * Key 208 heartbeat message; it sends the user credentials and no param.
 */
package com.vallevel.android.pairtaxi.driver.message;

/**
 * 预约模式司机到达乘客上车地点
 */
public class BookingHomeArrive_S208 extends HeartBeat_S10{

    @Override
    public int getKey() {
        return 208;
    }

}
