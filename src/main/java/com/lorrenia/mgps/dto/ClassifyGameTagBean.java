/*
 * Stores one category with its numeric id and title, filled by Gson from each element of the tag
 * answer's game_type list.
 */
package com.lorrenia.mgps.dto;

/** A game category that the filter panel offers. */
public class ClassifyGameTagBean {

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
