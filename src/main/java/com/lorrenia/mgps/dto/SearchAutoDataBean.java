/*
 * Gson fills both fields from each element of the suggestion call's data list; neither field has a
 * setter.
 */
package com.lorrenia.mgps.dto;

/** A suggestion for the typed text. */
public class SearchAutoDataBean {

    private String game_name;
    private boolean isHistory;

    public String getGame_name() {
        return game_name;
    }

    public boolean getIsHistory() {
        return isHistory;
    }
}
