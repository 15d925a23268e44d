/*
 * Drives the search screen end to end against the server. It covers a keyword search with its ad
 * and media rows, the recommendation list, and the order of rows built by fillItems. It also
 * covers the failed and not-found states when the network is missing, and paging as the list nears
 * its end. Network loss is simulated by clearing the active network info in the shadow
 * ConnectivityManager.
 */
package com.lorrenia.mgps.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.android.app.mgsim.wufun.R;
import com.lorrenia.mgps.dto.CollectionBeanSub;
import com.lorrenia.mgps.dto.SearchResultAdinfo;
import com.lorrenia.mgps.model.GameItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Searching, recommendations, loading more, error and empty states. */
public class SearchTest extends ScreenTest {

    @Test
    public void keywordListsMatchingGamesWithAdAndMediaRows() throws Exception {
        SearchListActivity_ activity = open(intent().withKey("三国"));
        waitFor(() -> names(activity, 0).size() > 0);
        List<String> games = names(activity, 0);
        // There must be 21 game rows: the matching games plus the ad game, which sits third.
        assertEquals(21, games.size());
        assertEquals("消除乐园", games.get(2));
        // The ad label row carries the ad game's name.
        assertEquals(List.of("消除乐园"), names(activity, 2));
        games.remove(2);
        assertTrue(games.stream().allMatch(name -> name.startsWith("三国")));
        // Only some games carry pictures or video; here 13 media rows must be built.
        assertEquals(13, names(activity, 1).size());
    }

    @Test
    public void recommendationsShowWhenAskedForOrWhenNothingMatches() throws Exception {
        List<String> recommended = List.of("三国 群英集结", "三国 蜀道难", "消除乐园", "仙境奇缘",
                "机甲战记", "农场物语", "围棋大师");
        // A recommendation request and a keyword with no match must both end in the same seven
        // games, with the header shown.
        for (SearchListActivity_.IntentBuilder intent : List.of(intent().withNeedRecommend(true),
                intent().withKey("没有这个游戏"))) {
            SearchListActivity_ activity = open(intent);
            waitFor(() -> names(activity, 0).size() > 0);
            assertEquals(recommended, names(activity, 0));
            assertTrue(activity.findViewById(R.id.searchHeaderLayout).isShown());
        }
    }

    @Test
    public void fillItemsPutsTheAdLabelBeforeTheAdGameAndMediaRowsAfterGames() {
        SearchListActivity_ activity = open(intent().withKey("三国"));
        Gson gson = new Gson();
        List<GameItem> games = new ArrayList<>();
        // Three games: one with only a cover picture, one with a cover, a video and crc 'b', and
        // one with only pictures.
        for (String json : List.of("{game_name:'cover only',vedio_cover_pic:'c.jpg'}",
                "{crc_sign_id:'b',game_name:'video',vedio_cover_pic:'c.jpg',vedio_url:'v.mp4'}",
                "{game_name:'pictures',pic_info:['p.jpg']}")) {
            games.add(new GameItem(gson.fromJson(json, CollectionBeanSub.class)));
        }
        List<GameItem> items = adapter(activity).getItems();
        items.clear();
        // The ad points at crc_sign_id 'b', so the video game becomes the ad game; the position is
        // 1.
        activity.fillItems(games, gson.fromJson("{position:1,title:'ad',game_info:{crc_sign_id:'b'}}",
                SearchResultAdinfo.class));
        List<String> rows = new ArrayList<>();
        for (GameItem item : items) {
            rows.add(item.getViewType() + " " + item.getGame_name() + (item.isAd() ? " ad" : ""));
        }
        // The expected order puts the label row right before the ad game, which is marked ad. A
        // media row follows each game that has a video or pictures. The cover-only game, which has
        // no video URL, gets none.
        assertEquals(List.of("0 cover only", "2 video", "0 video ad", "1 video", "0 pictures",
                "1 pictures"), rows);
    }

    @Test
    public void withoutNetworkTheFailedLayoutShowsAndTheFailedImageRetries() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Clearing the network makes the first search fail.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SearchListActivity_ activity = open(intent().withKey("三国"));
        waitFor(() -> activity.failedLayout.isShown());
        assertTrue(activity.exitButton.isShown());
        // Typing while offline must raise the network toast.
        activity.searchInput.setText("三");
        waitFor(() -> "网络不可用，请检查网络".equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With the network back, the failed image retries the search and brings back all 21 rows.
        activity.failedImage.performClick();
        waitFor(() -> names(activity, 0).size() == 21);
        assertTrue(activity.resultList.isShown());
    }

    @Test
    public void nothingFoundAnywhereShowsTheSorrowImage() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication()
                .getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no network and only a recommendation request, the screen must show the sorrow image
        // and the not-found text and hide the exit button.
        SearchListActivity_ activity = open(intent().withNeedRecommend(true));
        waitFor(() -> activity.failedLayout.isShown());
        assertEquals(R.drawable.sorrow, shadowOf(activity.failedImage.getDrawable()).getCreatedFromResId());
        assertEquals("未搜索到相应游戏", activity.failedText.getText().toString());
        assertFalse(activity.exitButton.isShown());
    }

    private static void scrollToEnd(SearchListActivity activity) {
        // count - 1 is the footer, so count - 2 selects the last row, which triggers loading the
        // next page.
        activity.resultList.setSelection(activity.resultList.getCount() - 2);
    }

    @Test
    public void scrollingNearTheEndAppendsTheNextPageThenSaysNoMore() throws Exception {
        SearchListActivity_ activity = open(intent().withKey("三国"));
        waitFor(() -> names(activity, 0).size() > 0);
        scrollToEnd(activity);
        // The second page adds 4 games: 21 + 4 = 25.
        waitFor(() -> names(activity, 0).size() == 25);
        scrollToEnd(activity);
        ListAdapter rows = activity.resultList.getAdapter();
        // Gets the footer view from the wrapping adapter; its first child is the text that must
        // announce there are no more pages.
        TextView footer = (TextView) ((ViewGroup) rows.getView(rows.getCount() - 1, null,
                activity.resultList)).getChildAt(0);
        waitFor(() -> footer.getVisibility() == View.VISIBLE
                && footer.getText().toString().equals("没有更多了"));
    }
}
