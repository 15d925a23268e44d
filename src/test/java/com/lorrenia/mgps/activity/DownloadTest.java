/*
 * Checks two things. A result row's button downloads its game, and the row still shows the game as
 * downloaded on a reopened screen. Download events posted through the event registry attach,
 * pause, update and detach the task held by the matching GameItem. Both tests open the screen on
 * the keyword 三国 and wait for rows to appear.
 */
package com.lorrenia.mgps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.widget.Button;

import com.github.snowdream.android.app.downloader.DownloadTask;
import com.lorrenia.android.app.common.servcie.DownloadService;
import com.lorrenia.mgps.Util.EventRegistry;
import com.lorrenia.mgps.adapter.GameListAdapter;
import com.lorrenia.mgps.event.DownloadEvent;
import com.lorrenia.mgps.model.GameItem;

import org.junit.Test;

import java.io.File;

/** Downloads from the result rows and the screen's handling of download events. */
public class DownloadTest extends ScreenTest {

    static SearchListActivity_ openWithResults() throws InterruptedException {
        SearchListActivity_ activity = open(intent().withKey("三国"));
        // Child 0 is not a result row, so more than one child means at least one row has been laid
        // out.
        waitFor(() -> activity.resultList.getChildCount() > 1);
        return activity;
    }

    static Button firstRowButton(SearchListActivity activity) {
        // Child 1 is the first row, and its tag holds the adapter's view holder.
        return ((GameListAdapter.ItemHolder) activity.resultList.getChildAt(1).getTag()).downloadButton;
    }

    @Test
    public void theRowButtonDownloadsTheGameAndTheRowShowsIt() throws Exception {
        SearchListActivity_ activity = openWithResults();
        GameItem game = adapter(activity).getItems().get(0);
        firstRowButton(activity).performClick();
        // Keeps polling until the first row's button reads 已下载.
        waitFor(() -> firstRowButton(activity).getText().toString().equals("已下载"));
        // The downloaded file must hold exactly 512 * 1024 = 524288 bytes.
        assertEquals(512 * 1024, new File(game.getTask().getPath()).length());

        // A fresh screen must find the finished download again and give the row the same label.
        SearchListActivity_ reopened = openWithResults();
        assertEquals("已下载", firstRowButton(reopened).getText().toString());
    }

    @Test
    public void downloadEventsAddUpdateStopAndRemoveTheRowsTasks() throws Exception {
        SearchListActivity_ activity = openWithResults();
        GameItem game = adapter(activity).getItems().get(2);
        DownloadTask task = new DownloadTask();
        // The screen matches tasks to games by this value, so it must equal the game's
        // crc_sign_id.
        task.setCrc_link_type_val(game.getCrc_sign_id());
        task.setUrl(game.getDownload_url());
        task.setSize(1);
        DownloadService.instance().start(task);
        // Starting the task through DownloadService must already have attached this same instance
        // to the game.
        assertSame(task, game.getTask());

        // Type 6 has no constant in DownloadEvent, and the screen is expected to pause the task.
        EventRegistry.instance().post(new DownloadEvent(6, task));
        assertEquals(DownloadService.STATUS_PAUSED, task.getStatus());

        // A different task object carrying the same crc value: its status must be copied onto the
        // task the game holds.
        DownloadTask changed = new DownloadTask();
        changed.setCrc_link_type_val(task.getCrc_link_type_val());
        changed.setStatus(DownloadService.STATUS_FINISHED);
        EventRegistry.instance().post(new DownloadEvent(DownloadEvent.TYPE_STATUS_CHANGED, changed));
        assertEquals(DownloadService.STATUS_FINISHED, task.getStatus());

        EventRegistry.instance().post(new DownloadEvent(DownloadEvent.TYPE_REMOVED, task));
        // Removal must detach the task from the row's GameItem.
        assertNull(game.getTask());
    }
}
