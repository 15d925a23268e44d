/*
 * Small helpers used around the search screens: leaving for the launcher, removing null entries
 * from task lists, pausing downloads and formatting byte counts.
 */
package com.lorrenia.mgps.Util;

import android.app.Activity;
import android.content.Intent;

import com.github.snowdream.android.app.downloader.DownloadTask;
import com.lorrenia.android.app.common.servcie.DownloadService;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class UtilsMy {

    /** Leaves the app for the device's home screen. */
    public static void exitToHome(Activity activity) {
        // A MAIN intent with the HOME category opens the device's launcher; finishing the activity
        // afterwards takes it off the back stack.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
        activity.finish();
    }

    /** Drops the empty places of a task list before a task is added to it. */
    public static void prepareList(List<DownloadTask> tasks) {
        if (tasks != null) {
            // removeAll with a singleton null removes every null entry, not only the first one.
            tasks.removeAll(Collections.singleton(null));
        }
    }

    /** Pauses a task's download; the service posts the change. */
    public static void stopDownload(DownloadTask task) {
        if (task != null) {
            // A null task is ignored, and the service itself acts only on a task it holds that is
            // downloading.
            DownloadService.instance().stop(task);
        }
    }

    public static String formatSize(long bytes) {
        // Below 1 MiB the value is shown in KB, otherwise in MB, with one decimal: 1,536 becomes
        // "1.5KB" and 3,145,728 becomes "3.0MB". Locale.US keeps the decimal point a dot.
        if (bytes < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", bytes / 1024f);
        }
        return String.format(Locale.US, "%.1fMB", bytes / (1024f * 1024f));
    }
}
