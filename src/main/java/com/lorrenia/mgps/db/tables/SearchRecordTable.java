/*
 * Holds one saved search keyword with its creation time. The history lists these records by
 * create_time, newest first, and drops the oldest once it holds too many.
 */
package com.lorrenia.mgps.db.tables;

/** A row of the search history: a keyword and when it was searched. */
public class SearchRecordTable {

    private long id;
    private String name;
    /**
     * This is a plain number that only orders the records; the tests set it to 0, 1, 2 and so on
     * to fix that order.
     */
    private long create_time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
