/*
 * Gives implementing classes direct access to the TripInfoService and MessageInfoService
 * constants, as SummaryByOrderSharingFragment uses TRIP_INFO_SERVICE.
 */
package com.vallevel.android.pairtaxi.driver.aware;

import com.vallevel.android.pairtaxi.driver.services.MessageInfoService;
import com.vallevel.android.pairtaxi.driver.services.TripInfoService;

public interface ServiceContextAware {
	
	TripInfoService TRIP_INFO_SERVICE = null;
	
	MessageInfoService MESSAGE_INFO_SERVICE = null;
	
}
