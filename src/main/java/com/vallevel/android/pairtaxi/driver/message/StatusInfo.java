/*
 * Heartbeat message sent with key 20. It also holds the driver status codes and a global
 * DRIVER_STATUS that starts at DRIVER_IDLE.
 */
package com.vallevel.android.pairtaxi.driver.message;

/**
 * 司机状态信息
 */
public class StatusInfo extends HeartBeat_S10 {

    /**
     * Shared across the process. The codes are not contiguous: -1 for repair, 1 to 4, then 9.
     */
    public static int DRIVER_STATUS = StatusInfo.DRIVER_IDLE;

    
    /**
     * 司机维修模式--正在维修中
     */
    public static final int DRIVER_REPAIR = -1;
    /**
     * 司机空闲模式
     */
    public static final int DRIVER_IDLE = 1;
    /**
     * 司机到达指定地点 - 空车
     */
    public static final int DRIVER_ARRIVE = 2;
    /**
     * 司机接载模式 - 重车
     */
    public static final int DRIVER_BOARDING = 3;
    /**
     * 司机运行模式
     */
    public static final int DRIVER_RUN = 4;
    /**
     * 司机选择接受拼车 - 前往上车地点
     */
    public static final int DRIVER_ACCEPT_SHARING = 9;

    @Override
    public int getKey() {
        return 20;
    }

}
