/*
 * Declares no methods, so implementing it adds no members.
 */
package com.vallevel.android.pairtaxi.driver;

public interface TaxiStandSyncCallback {

}
