/*
 * Robolectric tests of the news screen the launcher starts: category tabs, paged article lists,
 * pull-to-refresh, offline retry, the cache, query building and the article web view. Before each
 * test the servers start, the network is marked connected, and freshStart wipes the static state
 * in LocalDB and NewsLoader while saved preferences survive, as in a new process. Tests drive
 * NewsActivity through its ActivityController and wait with until, which runs settle passes.
 * NewsServer.requests records each request URL, which asked searches.
 */
package ivy.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.launcher3.Launcher;
import com.android.launcher3.NewsActivity;
import com.android.launcher3.Start;
import com.norvomex.news.R;
import com.norvomex.standin.NewsServer;
import com.norvomex.standin.StandInServers;

import ivy.news.core.NewsLoader;
import ivy.news.core.NewsModel;
import ivy.news.main.NewsBuilder;
import ivy.news.utils.LocalDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * The first titles of the two tabs. Seeing both on screen is how the tests tell that loading
     * has finished.
     */
    private static final String WORLD_1 = "Harbour city opens its new ferry line";
    private static final String TECH_1 = "Phone makers agree on one charging port";

    @Before
    public void online() throws Exception {
        StandInServers.start();
        Start.connect(true);
        freshStart();
    }

    /** A new process: the news page's memory is gone, its saved preferences stay. */
    private static void freshStart() throws Exception {
        // Waits for outstanding requests first, so that a late reply cannot refill the state about
        // to be cleared.
        Start.awaitRequests();
        ReflectionHelpers.setStaticField(LocalDB.class, "prefs", null);
        ReflectionHelpers.setStaticField(NewsLoader.class, "tagTitles", null);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(NewsLoader.class, "articleCache")).clear();
        // Cleared so that asked only sees requests made after this point.
        NewsServer.requests.clear();
    }

    /** The Launcher's news screen, the way the Launcher starts it. */
    private static ActivityController<NewsActivity> newsScreen() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Start.tap(launcher, "News");
        // Confirms the launcher really started NewsActivity, then builds the screen from that same
        // intent so it gets the same extras.
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(NewsActivity.class, started);
    }

    private static void until(BooleanSupplier done) throws Exception {
        // At most 30 settle passes, stopping early once the condition holds. The final assert
        // fails the test if it never does.
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) {
            Start.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** The news screen once both tabs show their first articles. */
    private static NewsActivity loadedNews() throws Exception {
        return loaded(newsScreen().setup()).get();
    }

    private static ActivityController<NewsActivity> loaded(ActivityController<NewsActivity> screen) throws Exception {
        final NewsActivity news = screen.get();
        until(() -> shows(news, WORLD_1) && shows(news, TECH_1));
        return screen;
    }

    private static boolean shows(Activity activity, String text) {
        return Start.find(activity.getWindow().getDecorView(), text) != null;
    }

    /** The list of a tab; the pager made them in the tabs' order. */
    private static ListView list(Activity news, int tab) {
        ViewGroup pager = (ViewGroup) Start.byId(news.getWindow().getDecorView(), R.id.ivynews_pager);
        // Relies on the pager's children being the tab pages in tab order.
        return (ListView) pager.getChildAt(tab).findViewById(R.id.ivynews_list);
    }

    private static boolean asked(String query) {
        // Iterates over a copy of the recorded requests and matches by substring.
        for (String request : NewsServer.requests.toArray(new String[0])) {
            if (request.contains(query)) {
                return true;
            }
        }
        return false;
    }

    private static void pullDown(View layout) {
        // All events share one down time. y goes 10, 200, 400 at x = 100, which is a 390-pixel
        // drag downwards ending in an UP.
        long t = SystemClock.uptimeMillis();
        for (int[] event : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200},
                {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, event[0], 100, event[1], 0));
        }
    }

    @Test
    public void newsPageShowsTheFeedsCategoriesAsTabsLoadsMoreAtTheFooterAndRefreshesByPull() throws Exception {
        final NewsActivity news = loadedNews();
        assertTrue(shows(news, "WORLD") && shows(news, "TECH"));
        assertTrue(asked("/v1/categories?channel=YOUR_CHANNEL_ID&country=us&language=en&c_v=1.4.0"));
        final ListView world = list(news, 0);
        // 31 rows are the first page of 30 articles (limit=30) plus a footer row as the last item.
        // Likewise 8 rows are 7 articles plus the footer.
        assertEquals(31, world.getCount());
        assertEquals(8, list(news, 1).getCount());

        // Selecting the footer loads the next page with offset=30 and limit=20. 46 rows means 15
        // more articles arrived: 30 + 15 + 1 footer.
        world.setSelection(world.getCount() - 1);
        until(() -> world.getCount() == 46);
        assertTrue(asked("/v1/articles?channel=YOUR_CHANNEL_ID&country=us&languages=en&topics=world&offset=30&limit=20"));
        View footer = world.getChildAt(world.getChildCount() - 1);
        // Clicking the footer must not open an article.
        world.performItemClick(footer, world.getCount() - 1, 0);
        Start.settle();
        assertNull(Start.byId(news.getWindow().getDecorView(), R.id.ivynews_webview));

        world.setSelection(0);
        Start.settle();
        // The saved articles are older than the cache keeps them, so the refresh asks the feed.
        LocalDB.put(news, "LAST_CACHE_TIME", 0L);
        // Cleared so the wait below sees only the refresh's own request.
        NewsServer.requests.clear();
        pullDown(Start.byId(news.getWindow().getDecorView(), R.id.ivynews_pull_refresh));
        // The user touches the list while it refreshes; the refreshed page still arrives and is saved.
        ((AbsListView.OnScrollListener) world.getAdapter()).onScrollStateChanged(world, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // Done once the refresh has asked for the first page again, the list is back to 31 rows,
        // and a nonzero save time shows the page was saved.
        until(() -> asked("topics=world&offset=0&limit=30") && world.getCount() == 31 && LocalDB.getLong(news, "LAST_CACHE_TIME", 0L) > 0);
    }

    @Test
    public void aListMadeOfflineShowsRetryAndLoadsOnceTheNetworkIsBack() throws Exception {
        // Created while online, then the network goes down before start, so the lists are made
        // offline.
        ActivityController<NewsActivity> screen = newsScreen().create();
        Start.connect(false);
        final NewsActivity news = screen.start().postCreate(null).resume().visible().get();
        until(() -> shows(news, "Retry"));
        assertTrue(shows(news, "No network"));
        // Retrying while still offline just shows Retry again and loads no article.
        Start.find(news.getWindow().getDecorView(), "Retry").performClick();
        Start.settle();
        assertTrue(shows(news, "Retry"));
        assertFalse(shows(news, WORLD_1));

        Start.connect(true);
        // The connectivity broadcast makes the lists load on their own, without another tap.
        news.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> shows(news, WORLD_1) && shows(news, TECH_1) && !shows(news, "Retry"));
    }

    @Test
    public void aPageMadeOfflineLoadsItsTabsOnceTheNetworkIsBackAndThenStopsListening() throws Exception {
        // Offline from the start, so no category tabs appear at all.
        Start.connect(false);
        final NewsActivity news = newsScreen().setup().get();
        Start.settle();
        assertFalse(shows(news, "WORLD"));
        Start.connect(true);
        news.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> shows(news, WORLD_1) && shows(news, TECH_1));
        // After the tabs have loaded, no receiver whose class name starts with NewsBuilder may
        // still listen for connectivity changes.
        for (BroadcastReceiver receiver : shadowOf(news.getApplication()).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            assertFalse(receiver.getClass().getName().startsWith(NewsBuilder.class.getName()));
        }
    }

    /** The first title of a page of the first tab's articles, as NewsLoader hands it over. */
    private static String firstTitle(int offset) throws Exception {
        final List<NewsModel> page = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        // Loads a page of 10 from tab 0 at the given offset. The fourth argument is 6 × 3600000
        // ms, which is six hours.
        NewsLoader.loadArticles(0, offset, 10, 6 * 3600000L, new NewsLoader.ILoadedHandler() {
            @Override
            public void onLoaded(ArrayList<NewsModel> newList) {
                page.addAll(newList);
                done.countDown();
            }

            @Override
            public void onError(String message) {
                // An error also releases the latch, so a failed load returns null instead of
                // waiting out the timeout.
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return page.isEmpty() ? null : page.get(0).title;
    }

    @Test
    public void aPageSavedAfterTheCacheExpiredKeepsItsPlace() throws Exception {
        NewsActivity news = loadedNews();
        // Expires the cache, then loads the page at offset 30. The first page must still start
        // with WORLD_1, so saving a later page must not displace the earlier one.
        LocalDB.put(news, "LAST_CACHE_TIME", 0L);
        firstTitle(30);
        assertEquals(WORLD_1, firstTitle(0));
    }

    @Test
    public void aFreshStartReadsTabsAndArticlesFromTheCache() throws Exception {
        // A first visit and a fresh start after it: on the very first visit there is no save time
        // yet, so a tab that starts loading after another has saved may clear that one's list,
        // which the second visit then saves.
        for (int visit = 0; visit < 2; visit++) {
            // A full lifecycle: load, then pause, stop and destroy before the state is wiped.
            loaded(newsScreen().setup()).pause().stop().destroy();
            freshStart();
        }
        NewsActivity news = loadedNews();
        // The third start reads both tabs and their articles from the cache, so neither categories
        // nor world articles are requested.
        assertEquals(31, list(news, 0).getCount());
        assertFalse(asked("/v1/categories"));
        assertFalse(asked("topics=world"));
    }

    @Test
    public void aCountryTheFeedDoesNotServeFallsBackToTheUsAndLocalDigitsStayOutOfTheQuery() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // SIM country JP, with a default locale that formats numbers in Arabic-Indic digits.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("JP");
        Locale.setDefault(Locale.forLanguageTag("en-US-u-nu-arab"));
        loadedNews();
        // The first categories request uses jp, and the second falls back to us once jp is not
        // served.
        assertTrue(NewsServer.requests.get(0).contains("/v1/categories?channel=YOUR_CHANNEL_ID&country=jp&language=en"));
        assertTrue(NewsServer.requests.get(1).contains("/v1/categories?channel=YOUR_CHANNEL_ID&country=us&language=en"));
        // Version numbers in the article query must stay in ASCII digits despite the default
        // locale.
        assertTrue(asked("topics=world&offset=0&limit=30&c_v=1.4.0&android_version=15&android_sdk=35&"));
    }

    @Test
    public void anArticleOpensInTheWindowInItsTabsColourAndCloseAndBackShutIt() throws Exception {
        NewsActivity news = loadedNews();
        View decor = news.getWindow().getDecorView();
        ListView tech = list(news, 1);
        // Clicks the first row of the tech tab, which opens its article in the in-app web view.
        tech.performItemClick(tech.getChildAt(0), 0, 0);
        Start.settle();
        WebView page = (WebView) Start.byId(decor, R.id.ivynews_webview);
        assertEquals("https://ns1.feeds.example/read/tech/1", shadowOf(page).getLastLoadedUrl());
        View header = Start.byId(decor, R.id.ivynews_webview_header);
        // The header takes the tab's colour.
        assertEquals(Color.parseColor("#FF3F9FE0"), ((ColorDrawable) header.getBackground()).getColor());

        Start.byId(decor, R.id.ivynews_webview_close).performClick();
        Start.settle();
        assertNull(Start.byId(decor, R.id.ivynews_webview));

        tech.performItemClick(tech.getChildAt(0), 0, 0);
        Start.settle();
        assertNotNull(Start.byId(decor, R.id.ivynews_webview));
        // The first back press closes only the article window. The second finishes the activity.
        news.onBackPressed();
        Start.settle();
        assertNull(Start.byId(decor, R.id.ivynews_webview));
        assertFalse(news.isFinishing());
        news.onBackPressed();
        assertTrue(news.isFinishing());
    }
}
