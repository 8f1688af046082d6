/*
 * Keeps driver messages in a local table through MESSAGE_INFO_DAO. L_Create turns a server JSON
 * object into a row marked new and inserts it or replaces it by id. The readers give the highest
 * id, lists filtered by type with the newest first, and whether any row is still marked new. A
 * SQLException in the readers is printed and turned into 0, an empty list or false.
 */
package com.vallevel.android.pairtaxi.driver.services;

import android.text.TextUtils;

import com.vallevel.android.pairtaxi.driver.aware.OrmDaoContextAware;
import com.vallevel.android.pairtaxi.driver.domain.MessageInfo;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageInfoService implements OrmDaoContextAware {

    /**
     * Sorts by id descending and takes one row, so ids 3, 7 and 5 give 7; an empty table gives 0.
     */
    public long L_GetMaxId() {
        long result = 0L;
        try {
            QueryBuilder<MessageInfo, Long> queryBuilder = MESSAGE_INFO_DAO.queryBuilder();
            queryBuilder.orderBy("id", false);
            queryBuilder.limit(1L);
            List<MessageInfo> entries = queryBuilder.query();
            if (!entries.isEmpty()) {
                result = entries.get(0).getId();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Missing keys become 0 or "" through the opt getters. Saving the same id again overwrites the
     * row and sets isNew back to true.
     */
    public void L_Create(JSONObject res) {
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setId(res.optLong("id"));
        messageInfo.setType(res.optString("type"));
        messageInfo.setTitle(res.optString("title"));
        messageInfo.setContent(res.optString("content"));
        messageInfo.setDriverId(res.optLong("driverId"));
        messageInfo.setCreateDate(res.optLong("createDate"));
        messageInfo.setIsNew(true);
        MESSAGE_INFO_DAO.createOrUpdate(messageInfo);
    }

    public List<MessageInfo> L_GetListByType(String type) {
        List<MessageInfo> entries;
        try {
            QueryBuilder<MessageInfo, Long> queryBuilder = MESSAGE_INFO_DAO.queryBuilder();
            // A null or empty type leaves out the filter, so every message is listed.
            if (!TextUtils.isEmpty(type)) {
                queryBuilder.where().eq("type", type);
            }
            queryBuilder.orderBy("createDate", false);
            entries = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            entries = new ArrayList<MessageInfo>();
        }
        return entries;
    }
    
    public boolean L_HasNew() {
        boolean result = false;
        try {
            QueryBuilder<MessageInfo, Long> queryBuilder = MESSAGE_INFO_DAO.queryBuilder();
            queryBuilder.where().eq("isNew", true);
            result = queryBuilder.countOf() > 0;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
}
