/*
 * Contract for a parsed HTTP response body. A converter can reshape the root and set the status.
 * Callers then read typed values by root, array index or key, the raw JSON and headers, and
 * success or error derived from the status.
 */
package com.alrerel.android.http;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.http.HttpHeaders;

public interface IHttpMessageAdapter {

    /**
     * 转换JSON
     */
    IHttpMessageAdapter convert(IHttpResultConverter converter);

    /**
     * @return 转换的消息状态
     */
    <T extends IHttpMessageStatus> T getHttpMessageStatus(Class<? extends T> clazz);

    <T> T getEntity(Class<T> cls);

    <T> T getEntity(int index, Class<T> cls);

    <T> T getEntity(String key, Class<T> cls);

    /**
     * @return List<Bean> 转换的实体
     */
    <T> List<T> getList(int index, Class<T> cls);

    <T> List<T> getList(String key, Class<T> cls);

    /**
     * @return JSONObject
     */
    JSONObject getJsonObject();

    /**
     * @return JSONArray
     */
    JSONArray getJsonArray();

    HttpHeaders getHeaders();

    /**
     * In Jackson2MessageAdapter this returns the raw body text.
     */
    String getContext();

    boolean success();

    boolean error();

    HttpMessageStatus getHttpMessageStatus();
}
