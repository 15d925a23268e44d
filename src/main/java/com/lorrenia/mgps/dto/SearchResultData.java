/*
 * Holds the data of a games call. The ad game may also appear inside list, as in the keyword
 * search, where it sits among the matching games.
 */
package com.lorrenia.mgps.dto;

import java.util.List;

/** One page of games and its ad. */
public class SearchResultData {

    private List<CollectionBeanSub> list;
    private SearchResultAdinfo ad_info;

    public List<CollectionBeanSub> getList() {
        return list;
    }

    public SearchResultAdinfo getAd_info() {
        return ad_info;
    }
}
