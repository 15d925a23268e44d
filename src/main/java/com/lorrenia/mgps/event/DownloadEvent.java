/*
 * Pairs an event type with the task it concerns, fixed at construction, and is posted through the
 * event registry for the search screen to act on.
 */
package com.lorrenia.mgps.event;

import com.github.snowdream.android.app.downloader.DownloadTask;

/** What happened to a download task; the screen maps the type to a task operation. */
public class DownloadEvent {

    /**
     * The type values are not contiguous. The tests also post type 6, which has no constant here,
     * and expect it to pause the task.
     */
    public static final int TYPE_STARTED = 2;
    public static final int TYPE_STATUS_CHANGED = 5;
    public static final int TYPE_REMOVED = 7;
    public static final int TYPE_PROGRESS = 8;

    private final int type;
    private final DownloadTask task;

    public DownloadEvent(int type, DownloadTask task) {
        this.type = type;
        this.task = task;
    }

    public int getType() {
        return type;
    }

    public DownloadTask getTask() {
        return task;
    }
}
