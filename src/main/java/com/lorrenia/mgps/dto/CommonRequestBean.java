/*
 * Gson writes these public fields straight into the JSON body. Unset numbers go out as 0 and unset
 * strings are left out, and the tests treat uid 0 as a guest.
 */
package com.lorrenia.mgps.dto;

/** The body of every call to the game server; {@code method} names the call. */
public class CommonRequestBean {

    public String method;
    public String keyword;
    public int page;
    public int page_size;
    public int type;
    public int language;
    public int uid;
    public String token;
}
