/*
 * Every call takes the same request bean and returns the server's envelope typed for that call.
 * The request's method field tells the server which call it is, and any failure surfaces as an
 * IOException.
 */
package com.lorrenia.mgps.rpc;

import com.lorrenia.mgps.dto.ClassfyTypeBean;
import com.lorrenia.mgps.dto.CommonRequestBean;
import com.lorrenia.mgps.dto.ResultMainBean;
import com.lorrenia.mgps.dto.SearchAutoDataBean;
import com.lorrenia.mgps.dto.SearchResultData;

import java.io.IOException;
import java.util.List;

/** The game server's search calls. */
public interface SearchService {

    ResultMainBean<SearchResultData> searchGames(CommonRequestBean request) throws IOException;

    /**
     * Has the same answer type as searchGames; only the request it is given differs.
     */
    ResultMainBean<SearchResultData> fetchGames(CommonRequestBean request) throws IOException;

    ResultMainBean<List<SearchAutoDataBean>> searchSuggest(CommonRequestBean request) throws IOException;

    ResultMainBean<ClassfyTypeBean> fetchTags(CommonRequestBean request) throws IOException;

    /**
     * The answer's data is read untyped, so callers can only check the flag.
     */
    ResultMainBean<Object> postSearch(CommonRequestBean request) throws IOException;
}
