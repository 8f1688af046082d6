/*
 * Status fields message, key and code. $SUCCESS (1) and $ERROR (0) are the code values compared
 * against.
 */
package com.alrerel.android.http;

public interface IHttpMessageStatus {

    int $ERROR = 0x00;

    int $SUCCESS = 0x01;

    String getMessage();

    void setMessage(String message);

    String getKey();

    void setKey(String key);

    Integer getCode();

    void setCode(int code);

    boolean success();

    boolean error();
}
