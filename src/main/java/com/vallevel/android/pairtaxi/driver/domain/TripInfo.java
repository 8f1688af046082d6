/*
 * Maps one row of the trip_info table through ORMLite; HistoryFragment reads the id, start time,
 * code, places and income of each row to show it.
 */
package com.vallevel.android.pairtaxi.driver.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A finished trip, saved from the trip summary.
 */
@DatabaseTable(tableName = "trip_info")
public class TripInfo {

    /**
     * generatedId leaves the id for the database to assign on insert; HistoryFragment pages the
     * trips by this id.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField
    private String code;
    /**
     * Milliseconds since the epoch, since HistoryFragment shows it through new Date(startTime).
     */
    @DatabaseField
    private long startTime;
    @DatabaseField
    private long endTime;
    @DatabaseField
    private String source;
    /**
     * Stops may be joined by "-->"; HistoryFragment turns each one into a line break, so "A-->B"
     * shows on two lines.
     */
    @DatabaseField
    private String destination;
    @DatabaseField
    private String data;
    /**
     * HistoryFragment shows it after "Income: $" as Java's default text for a double, so 12.5
     * shows as "Income: $12.5".
     */
    @DatabaseField
    private double income;
    @DatabaseField
    private double extra;
    @DatabaseField
    private int type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setData(String data) {
        this.data = data;
    }

    public double getIncome() {
        return income;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public double getExtra() {
        return extra;
    }

    public void setExtra(double extra) {
        this.extra = extra;
    }

    public void setType(int type) {
        this.type = type;
    }
}
