/*
 * Reads the signed-in user's uid and token from a private preferences file, building a new reader
 * on every get; this code never writes either value.
 */
package com.lorrenia.mgps.Util;

import android.content.Context;
import android.content.SharedPreferences;

/** The signed-in user, as the app's sign-in screens keep it; a guest is uid 0 with no token. */
public class UserSession {

    public static final String PREFS = "user_session";
    public static final String KEY_UID = "uid";
    public static final String KEY_TOKEN = "token";

    private final SharedPreferences prefs;

    private UserSession(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static UserSession get(Context context) {
        return new UserSession(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE));
    }

    public String getUid() {
        // The uid is stored as a string, and an unset uid reads as "0", the guest.
        return prefs.getString(KEY_UID, "0");
    }

    public String getToken() {
        return prefs.getString(KEY_TOKEN, "");
    }
}
