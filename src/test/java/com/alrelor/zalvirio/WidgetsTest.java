/*
 * Exercises the app's home-screen widgets under Robolectric against the portal server: a list
 * widget, three stack widgets and a rotating widget. Each test builds a widget through the shadow
 * AppWidgetManager and lets feed fetches and the main looper run. It then reads rows from the
 * adapter the widget's views hold, and replays clicks by merging an item's fill-in into the
 * widget's PendingIntent template and delivering it to the provider. Providers keep their rows in
 * static lists, so emptyLists runs before each test and before each stack widget is built. waitFor
 * polls with real sleeps because fetches finish on other threads.
 */
package com.alrelor.zalvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.alrelor.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import portal.PortalServer;

public class WidgetsTest extends PortalTest {
    /**
     * Path and query shared by the feed urls a click opens; assertFeed calls join a host prefix
     * before it and a category code after it.
     */
    static final String FEED = ".example/apps/webApi/feed2/index.php/json/?cat_code=";
    /**
     * Titles expected in rows 0 to 4 of each widget, in position order.
     */
    static final String[] FIRST = {"Healing Service Report", "Behind the Cameras", "A Word for the Season",
            "Youth Camp Registration", "Leading a Growing Cell"};

    ShadowAppWidgetManager widgets;

    @Before
    public void emptyLists() {
        widgets = shadowOf(AppWidgetManager.getInstance(app()));
        // Each update then inflates fresh views, so getViewFor shows the views of the latest
        // update.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // These static lists outlive a widget and a test, so rows left by an earlier widget would
        // skew the size and position checks.
        for (List<String> list : Arrays.asList(WidgetProvider.arr_title, WidgetProvider.arr_content,
                MyWidgetProvider.arr_title, MyWidgetProvider.arr_content, MyWidgetProvider1.arr_title,
                MyWidgetProvider1.arr_content, MyWidgetProvider2.arr_title, MyWidgetProvider2.arr_content)) {
            list.clear();
        }
    }

    @Test
    public void listWidgetShowsFeedsOpensTheirScreensAndSyncRefetches() throws Exception {
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        // The list widget counts as loaded once its title list reaches 11 entries; waitFor gives
        // up after five seconds and leaves the asserts below to fail.
        waitFor(() -> WidgetProvider.arr_title.size() == 11);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AdapterView<?> list = widgets.getViewFor(id).findViewById(R.id.listViewWidget);
        // The adapter holds five rows even though 11 titles were gathered.
        assertEquals(5, list.getAdapter().getCount());
        String[][] rows = new String[5][];
        for (int i = 0; i < 5; i++) {
            rows[i] = row(list, i);
            assertEquals(FIRST[i], rows[i][0]);
        }
        assertEquals("Registration for the youth camp is now open at every church office.", rows[3][1]);
        // Position 1 opens the category 10 feed, while position 3 opens MinistryNewActivity
        // instead of a feed.
        assertFeed(click(list, 1), "Media Blog", "http://www.news-portal" + FEED + "10");
        assertEquals(MinistryNewActivity.class.getName(), click(list, 3).getComponent().getClassName());

        // Posts are written only through the control path, since no app call writes them; this one
        // is in category 1.
        PortalServer.add("posts", "cat_code=1&title=Harvest+Thanksgiving&content=x&create_time=2017-03-23+20:00:00");
        // TOAST_ACTION with EXTRA_SYNC set makes the provider refetch: row 0 reads "Loading Data"
        // until idle lets the fetch finish, and then the new post heads the list.
        new WidgetProvider().onReceive(app(), new Intent(app(), WidgetProvider.class)
                .setAction(WidgetProvider.TOAST_ACTION).putExtra(WidgetProvider.EXTRA_SYNC, "sync"));
        assertEquals("Loading Data", row(list, 0)[0]);
        idle();
        assertEquals("Harvest Thanksgiving", row(list, 0)[0]);
    }

    @Test
    public void listRowsLabelAudioAndVideoAndCutLongContent() {
        // 160 'w' characters, longer than the 150 a row shows before appending ".....".
        String text = new String(new char[160]).replace('\0', 'w');
        WidgetProvider.arr_title.addAll(Arrays.asList("Morning Prayer", "Rehearsal", "Long"));
        WidgetProvider.arr_content.addAll(Arrays.asList("http://m.example/a.mp3", "http://m.example/v.mp4", text));
        // The factory reads WidgetProvider's static lists filled above, so no fetch is involved.
        RemoteViewsService.RemoteViewsFactory rows =
                Robolectric.setupService(WidgetService.class).onGetViewFactory(new Intent());
        assertEquals("Click to hear audio", text(rows.getViewAt(0).apply(app(), null), R.id.content));
        assertEquals("Click to watch video", text(rows.getViewAt(1).apply(app(), null), R.id.content));
        assertEquals(text.substring(0, 150) + ".....", text(rows.getViewAt(2).apply(app(), null), R.id.content));
    }

    @Test
    public void stackWidgetsShowTheirOwnProvidersFeedsAndOpenTheirScreens() {
        AdapterView<?> stack = stack(MyWidgetProvider.class);
        assertEquals(FIRST[0], row(stack, 0)[0]);
        assertFeed(click(stack, 0), "Special Service Report", "http://www.ministryfeed" + FEED + "1");
        stack = stack(MyWidgetProvider1.class);
        assertEquals(FIRST[2], row(stack, 2)[0]);
        assertFeed(click(stack, 2), "Prophecies", "http://www.ministryfeed" + FEED + "4");
        stack = stack(MyWidgetProvider2.class);
        assertEquals(FIRST[3], row(stack, 3)[0]);
        assertEquals(MinistryNewActivity.class.getName(), click(stack, 3).getComponent().getClassName());
        assertFeed(click(stack, 4), "Cell Leaders' Blog", "http://www.blogfeed" + FEED + "8");
        // A second update with no widget ids must leave five titles, not ten, so refetching does
        // not append duplicates.
        new MyWidgetProvider2().onUpdate(app(), AppWidgetManager.getInstance(app()), new int[0]);
        idle();
        assertEquals(5, MyWidgetProvider2.arr_title.size());
    }

    @Test
    public void stackWidgetsWaitForTheLastFetchAndKeepRowsInPositionOrder() {
        for (Class<? extends AppWidgetProvider> provider : Arrays.asList(
                MyWidgetProvider.class, MyWidgetProvider1.class, MyWidgetProvider2.class)) {
            // The previous provider filled the shared lists, so they are emptied for each
            // provider.
            emptyLists();
            List<Runnable> fetches = new ArrayList<>();
            // Each fetch is collected as a Runnable instead of running, so the test chooses the
            // order in which fetches complete.
            ShadowPausedAsyncTask.overrideExecutor(fetches::add);
            int id = widgets.createWidget(provider, R.layout.widgetlayout);
            // Fetches 3 down to 0 finish in reverse order, and the rows must still land by
            // position; the progress bar stays visible while fetch 4 is pending.
            for (int i = 3; i >= 0; i--) {
                fetches.get(i).run();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.pb).getVisibility());
            // Only after the fifth fetch does the bar hide, with rows 0 to 4 in FIRST order.
            fetches.get(4).run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View widget = widgets.getViewFor(id);
            assertEquals(View.INVISIBLE, widget.findViewById(R.id.pb).getVisibility());
            for (int i = 0; i < 5; i++) {
                assertEquals(FIRST[i], row(widget.findViewById(R.id.stack_view), i)[0]);
            }
        }
    }

    @Test
    public void widgetsAreBuiltWhenTheirFeedsFail() {
        // The server matches "down" rows by path whatever the Host, so every feed host answers
        // 503.
        PortalServer.add("down", "path=/apps/webApi/feed2/index.php/json");
        for (Class<? extends AppWidgetProvider> provider : Arrays.asList(
                MyWidgetProvider.class, MyWidgetProvider1.class, MyWidgetProvider2.class)) {
            // With every feed failing, each stack widget is still built, hides its bar as stack()
            // checks, and shows "Loading Data" in row 0.
            assertEquals("Loading Data", row(stack(provider), 0)[0]);
        }
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_layout);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(((AdapterView<?>) widgets.getViewFor(id).findViewById(R.id.listViewWidget)).getAdapter());
    }

    @Test
    public void widgetUpdatesKeepOneSchedulerEach() throws Exception {
        // One-element id arrays, as EXTRA_APPWIDGET_IDS expects.
        int[] list = {widgets.createWidget(WidgetProvider.class, R.layout.widget_layout)};
        int[] rotating = {widgets.createWidget(NormalWidget.class, R.layout.normalwidget)};
        // The baseline already includes threads started by the two createWidget calls; three more
        // updates per widget must not leave more behind.
        long before = pools();
        for (int i = 0; i < 3; i++) {
            Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            new WidgetProvider().onReceive(app(), update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, list));
            new NormalWidget().onReceive(app(), update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, rotating));
        }
        // waitFor returns quietly on timeout, so the assert makes a lingering thread fail the
        // test.
        waitFor(() -> pools() <= before);
        assertTrue(pools() <= before);
    }

    private static long pools() {
        // Executors' default thread factory names threads "pool-N-thread-M", so this counts live
        // executor threads of any pool in the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("pool-")).count();
    }

    @Test
    public void rotatingWidgetShowsEachFeedInTurnWithItsClick() throws Exception {
        int id = widgets.createWidget(NormalWidget.class, R.layout.normalwidget);
        idle();
        // The title reads "Loading..." until the first feed arrives.
        waitFor(() -> !"Loading...".equals(text(widgets.getViewFor(id), R.id.title)));
        // Feed expected when the widget is clicked while item i shows; null marks item 3, which
        // opens MinistryNewActivity.
        String[] names = {"Special Service Report", "Media Blog", "Prophecies", null, "Cell Leaders' Blog"};
        String[] cats = {"1", "10", "4", null, "8"};
        for (int i = 0; i < 5; i++) {
            View widget = widgets.getViewFor(id);
            assertEquals(FIRST[i], text(widget, R.id.title));
            widget.findViewById(R.id.widget).performClick();
            Intent opened = nextStarted();
            if (names[i] == null) {
                assertEquals(MinistryNewActivity.class.getName(), opened.getComponent().getClassName());
            } else {
                assertFeed(opened, names[i], "http://www.blogfeed" + FEED + cats[i]);
            }
            // Three seconds of looper time advance the widget to the next item; the loop skips
            // this after the fifth.
            if (i < 4) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            }
        }
    }

    /**
     * Builds a fresh widget with emptied lists, lets fetches and one looper second run, and
     * requires the progress bar hidden, so only a finished widget's stack view is returned.
     */
    private AdapterView<?> stack(Class<? extends AppWidgetProvider> provider) {
        emptyLists();
        int id = widgets.createWidget(provider, R.layout.widgetlayout);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View widget = widgets.getViewFor(id);
        assertEquals(View.INVISIBLE, widget.findViewById(R.id.pb).getVisibility());
        return widget.findViewById(R.id.stack_view);
    }

    private static String[] row(AdapterView<?> list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return new String[] {text(row, R.id.heading), text(row, R.id.content)};
    }

    /** The item's fill-in merged into the widget's click template, delivered to its provider. */
    private static Intent click(AdapterView<?> list, int position) {
        // The list's tag holds the click template; it is copied so that fillIn leaves the saved
        // intent untouched, and the fill-in adds the item position.
        Intent click = new Intent(shadowOf((PendingIntent) list.getTag()).getSavedIntent());
        click.fillIn(new Intent().putExtra(WidgetProvider.EXTRA_ITEM, position), 0);
        // A new receiver instance, made from the template's component, gets the broadcast, as the
        // system would deliver it.
        try {
            ((BroadcastReceiver) Class.forName(click.getComponent().getClassName()).newInstance())
                    .onReceive(app(), click);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The provider is expected to have started an activity for the click.
        return nextStarted();
    }

    private static void assertFeed(Intent opened, String filename, String url) {
        assertEquals(SpecialSerivceReportActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(filename, opened.getStringExtra("filename"));
        assertEquals(url, opened.getStringExtra("URL"));
    }

    private static String text(View view, int id) {
        // Trimmed, so surrounding whitespace does not count in comparisons.
        return ((TextView) view.findViewById(id)).getText().toString().trim();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 5000 ms, idling between checks, and returns without error on
        // timeout.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
    }
}
