/*
 * Holds the code, message and key of an answer's status; success holds only when a code came in
 * and equals $SUCCESS, and error is always its opposite.
 */
package com.alrerel.android.http;

/**
 * The status object of an answer, read by Jackson from {"code", "message", "key"}.
 */
public class HttpMessageStatus implements IHttpMessageStatus {

    private String message;
    private String key;
    /**
     * Boxed so that an answer without a code leaves it null, which success treats as a failure.
     */
    private Integer code;

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public Integer getCode() {
        return code;
    }

    @Override
    public void setCode(int code) {
        this.code = code;
    }

    @Override
    public boolean success() {
        return code != null && code == $SUCCESS;
    }

    @Override
    public boolean error() {
        return !success();
    }
}
