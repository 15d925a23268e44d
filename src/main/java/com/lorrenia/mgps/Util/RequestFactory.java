/*
 * Fills CommonRequestBean fields for the three kinds of server call, all built by one shared
 * instance.
 */
package com.lorrenia.mgps.Util;

import android.content.Context;

import com.lorrenia.mgps.dto.CommonRequestBean;

/** Builds the bodies of the calls to the game server. */
public class RequestFactory {

    public static final String METHOD_RECOMMEND = "recommend";
    public static final String METHOD_TAGS = "gameTags";
    public static final String METHOD_POST_SEARCH = "postSearch";

    /**
     * Used as the page size for both the recommend and the tag request.
     */
    private static final int DEFAULT_PAGE_SIZE = 20;
    private static final RequestFactory INSTANCE = new RequestFactory();

    /**
     * Always returns the same instance, whatever context is passed.
     */
    public static RequestFactory get(Context context) {
        return INSTANCE;
    }

    public CommonRequestBean buildRequest(String method, String keyword, int page,
                                          int pageSize, int type, int language) {
        CommonRequestBean request = new CommonRequestBean();
        request.method = method;
        request.keyword = keyword;
        request.page = page;
        request.page_size = pageSize;
        request.type = type;
        request.language = language;
        return request;
    }

    public CommonRequestBean buildDefaultRequest() {
        // The recommend call asks for the first page of 20, with no keyword and with type and
        // language set to 0.
        return buildRequest(METHOD_RECOMMEND, null, 1, DEFAULT_PAGE_SIZE, 0, 0);
    }

    public CommonRequestBean buildTagRequest(int page, int type) {
        // Tag results are paged like recommendations, 20 per page, with the type chosen by the
        // caller.
        return buildRequest(METHOD_TAGS, null, page, DEFAULT_PAGE_SIZE, type, 0);
    }

    public CommonRequestBean buildPostRequest(int uid, String token, String keyword) {
        // A post search carries the keyword and the user's uid and token, with page and page size
        // left at 0.
        CommonRequestBean request = buildRequest(METHOD_POST_SEARCH, keyword, 0, 0, 0, 0);
        request.uid = uid;
        request.token = token;
        return request;
    }
}
