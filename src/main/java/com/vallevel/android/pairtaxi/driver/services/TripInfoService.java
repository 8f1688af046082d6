/*
 * Stores trips from server JSON and reads them back in pages or by time range. L_CreateTripInfo
 * flattens the "route" array into a source, a joined destination and start and end times, keeps
 * the full JSON, and upserts by trip code. The paging methods take an id cursor and step forward
 * or backward from it. The readers return an empty list when the query throws SQLException.
 */
package com.vallevel.android.pairtaxi.driver.services;

import com.vallevel.android.pairtaxi.driver.aware.OrmDaoContextAware;
import com.vallevel.android.pairtaxi.driver.domain.TripInfo;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripInfoService implements OrmDaoContextAware {

    public TripInfo L_CreateTripInfo(JSONObject data, int type) {
        TripInfo tripInfo = new TripInfo();
        // Needs a route with at least one point. [A, B, C] gives source A, destination "B-->C",
        // startTime from A and endTime from C; a single point leaves the destination "" and the
        // end time unset.
        JSONArray route = data.optJSONArray("route");
        JSONObject source = route.optJSONObject(0);
        tripInfo.setStartTime(source.optLong("time"));
        tripInfo.setSource(source.optString("address"));
        StringBuilder destinationBuilder = new StringBuilder();
        for (int i = 1; i < route.length(); i++) {
            if (i > 1) {
                destinationBuilder.append("-->");
            }
            JSONObject destination = route.optJSONObject(i);
            destinationBuilder.append(destination.optString("address"));
            if (i == route.length() - 1) {
                tripInfo.setEndTime(destination.optLong("time"));
            }
        }
        tripInfo.setDestination(destinationBuilder.toString());
        tripInfo.setData(data.toString());
        // optDouble gives NaN when "income" is missing, while "extra" defaults to 0.
        tripInfo.setIncome(data.optDouble("income"));
        tripInfo.setCode(data.optString("code"));
        tripInfo.setExtra(data.optDouble("extra", 0));
        tripInfo.setType(type);
        // Taking the id of a stored trip with the same code makes createOrUpdate update that row
        // instead of adding a second one.
        List<TripInfo> entries = TRIP_INFO_DAO.queryForEq("code", tripInfo.getCode());
        if (!entries.isEmpty()) {
            tripInfo.setId(entries.get(0).getId());
        }
        TRIP_INFO_DAO.createOrUpdate(tripInfo);
        return tripInfo;
    }

    /**
     * Ids above pre, ascending, at most size rows: pre 10 and size 5 give ids 11 to 15 where they
     * exist.
     */
    public List<TripInfo> L_GetTripInfoOnPageDown(long pre, long size) {
        List<TripInfo> entries;
        try {
            QueryBuilder<TripInfo, Long> queryBuilder = TRIP_INFO_DAO.queryBuilder();
            queryBuilder.where().gt("id", pre);
            queryBuilder.limit(size);
            queryBuilder.orderBy("id", true);
            entries = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            entries = new ArrayList<TripInfo>();
        }
        return entries;
    }
    
    /**
     * Ids below next, descending: next 10 and size 5 give ids 9 down to 5.
     */
    public List<TripInfo> L_GetTripInfoOnPageUp(long next, long size) {
        List<TripInfo> entries;
        try {
            QueryBuilder<TripInfo, Long> queryBuilder = TRIP_INFO_DAO.queryBuilder();
            queryBuilder.where().lt("id", next);
            queryBuilder.limit(size);
            queryBuilder.orderBy("id", false);
            entries = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            entries = new ArrayList<TripInfo>();
        }
        return entries;
    }
    
    /**
     * Only trips that both start at or after start and end at or before end are returned, with the
     * highest id first; the bounds use the same units as the route "time" values.
     */
    public List<TripInfo> L_Search(long start, long end) {
        List<TripInfo> entries;
        try {
            QueryBuilder<TripInfo, Long> queryBuilder = TRIP_INFO_DAO.queryBuilder();
            queryBuilder.where().ge("startTime", start).and().le("endTime", end);
            queryBuilder.orderBy("id", false);
            entries = queryBuilder.query();
        } catch (SQLException e) {
            e.printStackTrace();
            entries = new ArrayList<TripInfo>();
        }
        return entries;
    }
}
