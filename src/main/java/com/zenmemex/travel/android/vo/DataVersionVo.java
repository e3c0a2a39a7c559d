package com.zenmemex.travel.android.vo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Version and badge of one kind of server data, as sent in the sign-in answer (data_versions).
 * Rows are keyed by key. last_version is the version the user has seen: DataVersionDao reports a
 * new version while version is greater than last_version.
 */
@DatabaseTable(tableName = "data_version")
public class DataVersionVo extends BaseVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** kind of data, the primary key */
    @DatabaseField(id = true)
    private String key;

    /** current version on the server */
    @DatabaseField
    private long version;

    /** version the user has seen; only kept locally */
    @DatabaseField
    private long last_version;

    /** badge count to show */
    @DatabaseField
    private int badge;

    /** type of the data */
    @DatabaseField
    private String type;

    public String getKey() {
        return key;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getLast_version() {
        return last_version;
    }

    public void setLast_version(long last_version) {
        this.last_version = last_version;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
