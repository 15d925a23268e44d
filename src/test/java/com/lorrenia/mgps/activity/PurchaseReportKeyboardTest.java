/*
 * Covers three reactions of the search screen. A purchase broadcast stores the game and marks its
 * row bought. A tap on a row posts the keyword to the server with uid 0. A keyboard shown or
 * hidden moves focus between the search box and a focus holder.
 */
package com.lorrenia.mgps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Display;
import android.view.View;

import com.google.gson.JsonObject;
import com.lorrenia.mgps.adapter.GameListAdapter;
import com.lorrenia.mgps.db.dao.PurchasedListDao;
import com.lorrenia.mgps.model.GameItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

/** Purchases, the keyword report and the keyboard. */
public class PurchaseReportKeyboardTest extends ScreenTest {

    @Test
    public void aPurchaseBroadcastKeepsTheGameAndItsRowShowsItBought() throws Exception {
        SearchListActivity_ activity = DownloadTest.openWithResults();
        GameItem game = adapter(activity).getItems().get(0);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(
                "com.lorrenia.android.app.mgsim.wufun.broadcast.paygamefinish").putExtra("gameData", game));
        waitFor(() -> ((GameListAdapter.ItemHolder) activity.resultList.getChildAt(1).getTag())
                .boughtText.isShown());
        assertNotNull(PurchasedListDao.getInstance().find(game.getGame_id()));
    }

    @Test
    public void aTapOnARowReportsTheKeywordAsAGuest() throws Exception {
        SearchListActivity_ activity = DownloadTest.openWithResults();
        // Counts earlier reports so that only the report caused by this tap is read.
        int before = server.getPostedSearches().size();
        activity.resultList.getChildAt(1).performClick();
        waitFor(() -> server.getPostedSearches().size() > before);
        JsonObject report = server.getPostedSearches().get(before);
        assertEquals("三国", report.get("keyword").getAsString());
        assertEquals(0, report.get("uid").getAsInt());
    }

    @Test
    public void theKeyboardMovesTheFocusIntoTheBoxAndOut() throws Exception {
        SearchListActivity_ activity = open(intent().withKey("三国"));
        View root = activity.getWindow().getDecorView();
        Display display = ShadowDisplay.getDefaultDisplay();
        int height = display.getHeight();
        // Halving the display makes the visible frame end at half the root height. That gap is
        // above the quarter threshold KeyboardWatcher uses, so the screen sees a keyboard.
        shadowOf(display).setHeight(root.getHeight() / 2);
        root.requestLayout();
        waitFor(() -> activity.searchInput.isFocused());
        // Restoring the height closes the gap, which is seen as the keyboard hiding.
        shadowOf(display).setHeight(height);
        root.requestLayout();
        waitFor(() -> activity.focusHolder.isFocused());
    }
}
