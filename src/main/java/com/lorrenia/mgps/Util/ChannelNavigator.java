/*
 * Opens the home and channel screens with implicit intents whose actions are the package name plus
 * a fixed suffix, so a package "a.b" opens "a.b.action.HOME".
 */
package com.lorrenia.mgps.Util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Opens the app's other screens, which the rest of the app declares for these actions. */
public class ChannelNavigator {

    /**
     * Name of the int extra that carries the channel to open in channel intents.
     */
    public static final String EXTRA_CHANNEL_ID = "channelId";

    private static final ChannelNavigator INSTANCE = new ChannelNavigator();

    public static ChannelNavigator instance() {
        return INSTANCE;
    }

    public static String homeAction(Context context) {
        return context.getPackageName() + ".action.HOME";
    }

    public static String channelAction(Context context) {
        return context.getPackageName() + ".action.CHANNEL";
    }

    public void openHome(Context context) {
        start(context, new Intent(homeAction(context)));
    }

    public void openChannel(Context context, int channelId) {
        start(context, new Intent(channelAction(context)).putExtra(EXTRA_CHANNEL_ID, channelId));
    }

    private void start(Context context, Intent intent) {
        // Limiting the intent to this package means no other app's activity can answer these
        // actions.
        intent.setPackage(context.getPackageName());
        // Starting an activity from a context that is not an activity, such as the application,
        // requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
