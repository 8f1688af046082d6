/*
 * Key 204 heartbeat message; it sends the user credentials and no param.
 */
package com.vallevel.android.pairtaxi.driver.message;

/**
 * 拼车排队或上车阶段司机取消到达
 */
public class SharingWaitingOrBoardingOnDriverCancelArrive_S204 extends HeartBeat_S10 {

    @Override
    public int getKey() {
        return 204;
    }
}
