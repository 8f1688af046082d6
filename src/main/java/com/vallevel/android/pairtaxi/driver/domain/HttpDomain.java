/*
 * Empty serializable type with no fields or methods of its own.
 */
package com.vallevel.android.pairtaxi.driver.domain;

import java.io.Serializable;

public class HttpDomain implements Serializable {
}
