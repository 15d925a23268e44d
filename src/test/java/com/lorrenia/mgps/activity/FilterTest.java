/*
 * Opens the filter panel from the title and checks the category and language tags loaded from the
 * server. It then checks that choosing tags and confirming runs a filtered search. The panel must
 * close on a tap on itself, on confirm and on the R.id.empty view.
 */
package com.lorrenia.mgps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrenia.android.app.mgsim.wufun.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** The tag panel filters the search by category and language. */
public class FilterTest extends ScreenTest {

    static List<String> tags(ViewGroup layout) {
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            tags.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return tags;
    }

    static List<String> games(SearchListActivity activity) {
        // The ad game also shows up as a view type 0 row, so it is removed to count only the
        // filtered games.
        List<String> games = names(activity, 0);
        games.remove("消除乐园");
        return games;
    }

    @Test
    public void theChosenCategoryAndLanguageFilterTheSearch() throws Exception {
        SearchListActivity_ activity = open(intent().withKey("三国"));
        // Clicks the title on every pass until the category tags have been filled in.
        waitFor(() -> {
            activity.titleText.performClick();
            return activity.categoryTags.getChildCount() > 0;
        });
        assertEquals(List.of("全部", "角色扮演", "策略", "动作", "休闲"), tags(activity.categoryTags));
        assertEquals(List.of("全部", "中文"), tags(activity.languageTags));
        activity.tagPanel.performClick();
        assertFalse(activity.tagPanel.isShown());

        activity.titleText.performClick();
        activity.categoryTags.getChildAt(2).performClick();
        activity.languageTags.getChildAt(1).performClick();
        // The selection is held as child indexes: category 2 and language 1.
        assertEquals(Set.of(2), activity.categoryTags.getSelectedList());
        assertEquals(Set.of(1), activity.languageTags.getSelectedList());
        activity.findViewById(R.id.searchBySelector).performClick();
        assertFalse(activity.tagPanel.isShown());
        // Category 2 with language 1 must produce exactly the 8 games listed below, in that order.
        waitFor(() -> games(activity).size() == 8);
        assertEquals(List.of("三国 桃园结义", "三国 草船借箭", "三国 单骑救主", "三国 魏武挥鞭",
                "三国 虎牢关", "三国 白帝托孤", "三国 六出祁山", "三国 过五关"), games(activity));

        activity.titleText.performClick();
        activity.categoryTags.getChildAt(0).performClick();
        // R.id.empty closes the panel. Confirming afterwards still searches, now with category 0,
        // and must produce 16 games.
        activity.findViewById(R.id.empty).performClick();
        assertFalse(activity.tagPanel.isShown());
        activity.findViewById(R.id.searchBySelector).performClick();
        waitFor(() -> games(activity).size() == 16);
    }
}
