/*
 * Implements every search call the same way: Gson serializes the request, the service POSTs it to
 * server + "/api", checks for HTTP 200 and parses the body into the envelope type given by a
 * TypeToken. Only the type token differs between the public methods, because the server tells
 * calls apart by the request's method field. Each call opens and disconnects its own connection,
 * so the service keeps no state besides the Gson instance and the base address. All methods
 * therefore behave alike on failure: a timeout, a non-200 status or a stream error becomes an
 * IOException for the caller.
 */
package com.lorrenia.mgps.rpc.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.mgps.dto.ClassfyTypeBean;
import com.lorrenia.mgps.dto.CommonRequestBean;
import com.lorrenia.mgps.dto.ResultMainBean;
import com.lorrenia.mgps.dto.SearchAutoDataBean;
import com.lorrenia.mgps.dto.SearchResultData;
import com.lorrenia.mgps.rpc.SearchService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Posts each request as JSON to the game server's api and reads its answer back. */
class HttpSearchService implements SearchService {

    /**
     * TypeTokens capture the full generic type, which Gson needs to build T inside the envelope; a
     * plain class literal would leave data as generic maps.
     */
    private static final Type GAMES = new TypeToken<ResultMainBean<SearchResultData>>() {}.getType();
    private static final Type SUGGESTIONS = new TypeToken<ResultMainBean<List<SearchAutoDataBean>>>() {}.getType();
    private static final Type TAGS = new TypeToken<ResultMainBean<ClassfyTypeBean>>() {}.getType();
    private static final Type ANY = new TypeToken<ResultMainBean<Object>>() {}.getType();

    private final Gson gson = new Gson();
    private final String server;

    HttpSearchService(String server) {
        this.server = server;
    }

    @Override
    public ResultMainBean<SearchResultData> searchGames(CommonRequestBean request) throws IOException {
        return call(request, GAMES);
    }

    @Override
    public ResultMainBean<SearchResultData> fetchGames(CommonRequestBean request) throws IOException {
        return call(request, GAMES);
    }

    @Override
    public ResultMainBean<List<SearchAutoDataBean>> searchSuggest(CommonRequestBean request) throws IOException {
        return call(request, SUGGESTIONS);
    }

    @Override
    public ResultMainBean<ClassfyTypeBean> fetchTags(CommonRequestBean request) throws IOException {
        return call(request, TAGS);
    }

    @Override
    public ResultMainBean<Object> postSearch(CommonRequestBean request) throws IOException {
        return call(request, ANY);
    }

    private <T> T call(CommonRequestBean request, Type type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/api").openConnection();
        try {
            // The connection must open within 5 s and the answer be read within 10 s, otherwise
            // the call throws an IOException.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the stream completes the request body before the response code is asked for.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(gson.toJson(request).getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 counts as failure, even another 2xx code, and its body is
            // never parsed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("game server answered " + connection.getResponseCode());
            }
            try (Reader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // Gson's result is cast to T without a check, so each caller's declared return
                // type must match the token it passes.
                return gson.fromJson(in, type);
            }
        } finally {
            // Runs both on success and on every exception, so no connection is left open.
            connection.disconnect();
        }
    }
}
