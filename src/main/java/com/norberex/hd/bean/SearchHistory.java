/*
 * Stores one search keyword as a row through the litesuits ORM. Each row is tagged with an int
 * type, so keywords of different searches share one table.
 */
package com.norberex.hd.bean;

import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.enums.AssignType;

/**
 * One search keyword of a search type, kept in the base database.
 */
public class SearchHistory {

    /**
     * BY_MYSELF means the app assigns the key. The constructor leaves it at 0, as it does
     * timestamp, so both must be set before saving.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    private long id;
    private int type;
    private String content;
    private long timestamp;

    public SearchHistory(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
