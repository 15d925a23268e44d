/*
 * Builds a search service for the address in the mgps.server system property, falling back to the
 * default. The property is read again on every create, so tests can point new screens at their own
 * server by setting it first.
 */
package com.lorrenia.mgps.rpc.impl;

import com.lorrenia.mgps.rpc.SearchService;

public class SearchServiceFactory {

    /** The setting that holds the game server's address. */
    public static final String SERVER_PROPERTY = "mgps.server";
    public static final String DEFAULT_SERVER = "http://localhost:8080";

    public static SearchService create() {
        return new HttpSearchService(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER));
    }
}
