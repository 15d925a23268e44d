/*
 * Read by Gson from a result page's ad_info. The screen finds the ad game among the listed games
 * by comparing game_info's crc_sign_id, as the fillItems test expects.
 */
package com.lorrenia.mgps.dto;

/** The ad game of a result page and the position it takes in the list. */
public class SearchResultAdinfo {

    private int position;
    /** The label shown above the ad game. */
    private String title;
    private CollectionBeanSub game_info;

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public CollectionBeanSub getGame_info() {
        return game_info;
    }
}
