/*
 * Exposes ORMLite RuntimeExceptionDao constants for TripInfo and MessageInfo, each keyed by Long,
 * to every implementing class.
 */
package com.vallevel.android.pairtaxi.driver.aware;

import com.vallevel.android.pairtaxi.driver.domain.MessageInfo;
import com.vallevel.android.pairtaxi.driver.domain.TripInfo;
import com.j256.ormlite.dao.RuntimeExceptionDao;

public interface OrmDaoContextAware {
	
	RuntimeExceptionDao<TripInfo, Long> TRIP_INFO_DAO = null;

	RuntimeExceptionDao<MessageInfo, Long> MESSAGE_INFO_DAO = null;
	
}
