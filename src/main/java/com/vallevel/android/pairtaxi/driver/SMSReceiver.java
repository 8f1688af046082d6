/*
 * Declares an empty class with no fields or methods.
 */
package com.vallevel.android.pairtaxi.driver;

public class SMSReceiver {}
