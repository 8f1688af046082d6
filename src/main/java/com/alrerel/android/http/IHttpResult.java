/*
 * Pairs a generic result with a generic message.
 */
package com.alrerel.android.http;

public interface IHttpResult<Result, Message> {
    Message getMessage();

    Result getResult();
}
