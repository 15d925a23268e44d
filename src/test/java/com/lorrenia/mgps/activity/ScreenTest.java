/*
 * Base class for the screen tests. It starts one GameServer per test class on a free port and
 * points SearchServiceFactory at it through the system property. It also offers helpers to open
 * the screen, run the main looper until a condition holds, and read rows from the list's adapter.
 */
package com.lorrenia.mgps.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.HeaderViewListAdapter;

import com.lorrenia.mgps.adapter.GameListAdapter;
import com.lorrenia.mgps.model.GameItem;
import com.lorrenia.mgps.rpc.impl.SearchServiceFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;

/** Opens the search screen as Android does, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

    static GameServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServer(Paths.get("stubs/games.tsv"));
        // Port 0 lets the server choose a free port, which start returns.
        int port = server.start(0);
        // This must be set before any screen opens, because the factory reads the property
        // whenever a service is created.
        System.setProperty(SearchServiceFactory.SERVER_PROPERTY, "http://localhost:" + port);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static SearchListActivity_ open(SearchListActivity_.IntentBuilder builder) {
        // setup() drives the activity through creation up to the resumed state before it is
        // returned.
        return Robolectric.buildActivity(SearchListActivity_.class, builder.get()).setup().get();
    }

    static SearchListActivity_.IntentBuilder intent() {
        return SearchListActivity_.intentBuilder(RuntimeEnvironment.getApplication());
    }

    /** Runs the main thread's tasks until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass advances the main looper's clock by 20 ms and runs whatever became due,
            // letting posted results arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition that holds on the last pass still
            // succeeds.
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    static GameListAdapter adapter(SearchListActivity activity) {
        // The list wraps GameListAdapter in a HeaderViewListAdapter because of its header and
        // footer views, so it has to be unwrapped to reach the items.
        return (GameListAdapter) ((HeaderViewListAdapter) activity.resultList.getAdapter())
                .getWrappedAdapter();
    }

    /** The names on the result rows of the view type. */
    static List<String> names(SearchListActivity activity, int viewType) {
        List<String> names = new ArrayList<>();
        for (GameItem item : adapter(activity).getItems()) {
            // Row kinds, as GameItem describes them: 0 is a game, 1 its pictures or video, 2 the
            // ad label.
            if (item.getViewType() == viewType) {
                names.add(item.getGame_name());
            }
        }
        return names;
    }
}
