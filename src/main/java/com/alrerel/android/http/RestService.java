/*
 * Declares an empty public class with no members.
 */
package com.alrerel.android.http;

public class RestService {

}
