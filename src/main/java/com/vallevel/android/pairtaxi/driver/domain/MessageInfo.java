/*
 * Maps one row of the message_info table through ORMLite. The id is the one the message comes
 * with, not one generated here, and isNew holds the message's read state.
 */
package com.vallevel.android.pairtaxi.driver.domain;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A message from the account server, kept with its read state.
 */
@DatabaseTable(tableName = "message_info")
public class MessageInfo {

    /**
     * id = true makes this the primary key supplied by the caller, so saving two messages with one
     * id refers to the same row.
     */
    @DatabaseField(id = true)
    private long id;
    @DatabaseField
    private String type;
    @DatabaseField
    private String title;
    @DatabaseField
    private String content;
    @DatabaseField
    private long driverId;
    @DatabaseField
    private long createDate;
    /**
     * ORMLite stores the boolean in its own column; the pair getIsNew and setIsNew reads and
     * writes it.
     */
    @DatabaseField
    private boolean isNew;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
}
