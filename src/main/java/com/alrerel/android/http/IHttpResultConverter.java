package com.alrerel.android.http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON类型的转换
 */
public interface IHttpResultConverter {

    /**
     * 获取ROOT对象,将其作为读值基本对象
     *
     * @param jsonArray 数组对象
     * @return 根JSON数组元素
     */
    JSONArray getRoot(JSONArray jsonArray);

    /**
     * @param jsonObject 对象
     * @return 根JSON元素
     */
    JSONObject getRoot(JSONObject jsonObject);

    /**
     * @param adapter 对象
     * @return 更新消息状态.告诉HttpAdapter需要如何解析status数据
     */
    IHttpMessageStatus getHttpMessageStatus(IHttpMessageAdapter adapter);

}
