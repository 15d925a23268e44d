/*
 * Tests typing into the search box. Suggestions appear as the text changes or on Done, and a
 * tapped suggestion is searched. The icon and Enter search the typed text, which is saved to the
 * history newest first with no duplicates. The history is trimmed once it passes a hundred
 * records, and the back, hint, exit, more and clear controls navigate away.
 */
package com.lorrenia.mgps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.lorrenia.android.app.mgsim.wufun.R;
import com.lorrenia.mgps.Util.ChannelNavigator;
import com.lorrenia.mgps.db.dao.SearchRecordDao;
import com.lorrenia.mgps.db.tables.SearchRecordTable;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Suggestions, submitting, the search history and navigation. */
public class TypingTest extends ScreenTest {

    /**
     * Returns names in the order the DAO gives them, which the tests expect to be newest first.
     */
    static List<String> history() {
        List<String> names = new ArrayList<>();
        for (SearchRecordTable record : SearchRecordDao.getInstance().findAll()) {
            names.add(record.getName());
        }
        return names;
    }

    @Test
    public void typingOrDoneShowsSuggestionsAndATapSearchesOne() throws Exception {
        SearchListActivity_ activity = open(intent().withKey("三国"));
        waitFor(() -> names(activity, 0).size() > 0);
        activity.searchInput.setText("赤壁");
        // Setting the text asks for suggestions, and exactly one must show.
        waitFor(() -> activity.suggestList.isShown() && activity.suggestList.getCount() == 1);
        activity.searchInput.getText().append("之");
        // Done, after a character is appended, asks again with the full text.
        activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> activity.suggestList.isShown() && activity.suggestList.getCount() == 1);
        shadowOf(activity.suggestList).performItemClick(0);
        waitFor(() -> names(activity, 0).equals(List.of("三国 赤壁之战")));
        // Tapping a suggestion searches its name and saves that name, not the typed text, to the
        // history.
        assertEquals(List.of("三国 赤壁之战"), history());
    }

    @Test
    public void theIconOrEnterSearchesTheTypedTextAndEmptyBoxSearchesNothing() throws Exception {
        SearchListActivity_ empty = open(intent().withNeedRecommend(true));
        // With an empty box the icon saves nothing, so the history stays empty.
        empty.searchIcon.performClick();
        assertEquals(List.of(), history());

        SearchListActivity_ activity = open(intent().withKey("三国"));
        waitFor(() -> names(activity, 0).size() > 0);
        activity.searchInput.setText("剑");
        activity.searchIcon.performClick();
        // Also waits for loading to finish, so the next step starts from a settled screen.
        waitFor(() -> names(activity, 0).equals(List.of("剑侠情缘")) && !activity.loading);
        activity.searchInput.setText("机甲");
        shadowOf(activity).setCurrentFocus(activity.searchInput);
        activity.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> names(activity, 0).equals(List.of("机甲战记")) && !activity.loading);
        // Key-up must not search again, so the rows stay the same.
        activity.searchInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(List.of("机甲战记"), names(activity, 0));
        activity.searchIcon.performClick();
        // Searching 机甲 a second time adds no second record, and the newest record comes first.
        assertEquals(List.of("机甲", "剑"), history());
    }

    @Test
    public void pastHundredRecordsTheTenOldestGo() {
        SearchListActivity_ activity = open(intent().withKey("三国"));
        // Saves records k0 to k100 with create_time 0 to 100, 101 in all.
        for (int i = 0; i < 101; i++) {
            SearchRecordTable record = new SearchRecordTable();
            record.setName("k" + i);
            record.setCreate_time(i);
            SearchRecordDao.getInstance().save(record);
        }
        // The icon saves the box's 三国 as the newest record, 102 in all, which passes the hundred
        // limit.
        activity.searchIcon.performClick();
        List<String> left = history();
        // The ten oldest, k0 to k9, are dropped: 102 - 10 = 92 records remain, from 三国 down to
        // k10.
        assertEquals(92, left.size());
        assertEquals("三国", left.get(0));
        assertEquals("k10", left.get(91));
    }

    @Test
    public void navigation() {
        SearchListActivity_ activity = open(intent().withKey("三国"));
        activity.backIcon.performClick();
        assertTrue(activity.isFinishing());

        activity = open(intent().withKey("三国"));
        // The failed hint closes the screen just as the back icon does.
        activity.failedHint.performClick();
        assertTrue(activity.isFinishing());

        activity = open(intent().withKey("三国"));
        activity.exitButton.performClick();
        // Exit must start the home screen and then finish.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());

        activity = open(intent().withKey("三国"));
        activity.findViewById(R.id.tvMore).performClick();
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChannelNavigator.channelAction(activity), channel.getAction());
        // More must open the channel screen with channel id 36.
        assertEquals(36, channel.getIntExtra(ChannelNavigator.EXTRA_CHANNEL_ID, 0));

        // Resets the static flag so the clear icon's effect on it can be seen.
        SearchHintActivity.shouldRefresh = false;
        // Clearing must empty the box, flag the hint screen for refresh, start the home action and
        // finish.
        activity.clearInputIcon.performClick();
        assertEquals("", activity.searchInput.getText().toString());
        assertTrue(SearchHintActivity.shouldRefresh);
        assertEquals(ChannelNavigator.homeAction(activity),
                shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
