/*
 * Hides the soft keyboard on demand and reports when it appears or disappears. It does this by
 * comparing the window's visible frame with the decor view's height on every global layout.
 */
package com.mgsim.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardHelper {

    /**
     * Relies on the view's window token, so the view must be attached to a window; flag 0 requests
     * no special hide behavior.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Watches an activity's window for the soft keyboard: while the window's visible part is
     * more than a quarter of its height short, a keyboard covers the rest.
     */
    public static class KeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

        public interface KeyboardListener {
            void onKeyboardChange(boolean isShow, int keyboardHeight);
        }

        private final View root;
        private KeyboardListener listener;
        /**
         * Starts false. Changes that happen before setListener still update it but are not
         * reported.
         */
        private boolean showing;

        public KeyboardWatcher(Activity activity) {
            root = activity.getWindow().getDecorView();
            // Registration happens at construction, so layout changes are tracked even before a
            // listener is set.
            root.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        public void setListener(KeyboardListener listener) {
            this.listener = listener;
        }

        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            // Measures the gap between the view's bottom and the visible bottom. For example,
            // height 1920 with visible bottom 1000 gives 920, which is above 1920 / 4 = 480, so a
            // keyboard of 920 px is reported.
            int height = root.getHeight() - visible.bottom;
            boolean show = height > root.getHeight() / 4;
            // Only transitions are reported, never a repeated state, and a hide reports height 0.
            if (show != showing) {
                showing = show;
                if (listener != null) {
                    listener.onKeyboardChange(show, show ? height : 0);
                }
            }
        }
    }
}
