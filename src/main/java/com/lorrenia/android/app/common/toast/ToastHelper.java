/*
 * Shows Toasts through one shared instance; each call makes a new Toast from the given context,
 * text and duration and shows it.
 */
package com.lorrenia.android.app.common.toast;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    private static final ToastHelper INSTANCE = new ToastHelper();

    public static ToastHelper instance() {
        return INSTANCE;
    }

    /** Shows the text; duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1). */
    public void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }
}
