/*
 * Robolectric tests for the feed list screens: SpecialSerivceReportActivity opened with a filename
 * and a feed URL, and the fixed screens MinistryNewActivity, UpcomingEventsActivity and
 * CepfBookofAct. feed() builds the list screen from the same two extras, and row(), text() and
 * rows() read the list that was built. Taps on a row or on its read button are checked with
 * assertOpensDetail against the InDetailActivity intent, which carries the page name, the tapped
 * position and the date. Some tests also read the item counts the screens store in the ZALVIRIO
 * shared preferences.
 */
package com.alrelor.zalvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FeedListTest extends PortalTest {

    /**
     * The feed URL ends at "cat_code=", so tests append the category number, as in FEED + 1.
     */
    static final String FEED = "http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=";

    /**
     * The activity reads its feed name from the "filename" extra and its source from "URL". Both
     * are set here.
     */
    static SpecialSerivceReportActivity feed(String filename, String url) {
        Intent i = new Intent(app(), SpecialSerivceReportActivity.class).putExtra("filename", filename).putExtra("URL", url);
        return Robolectric.buildActivity(SpecialSerivceReportActivity.class, i).setup().get();
    }

    /**
     * A null convertView gives a fresh row view for the position.
     */
    static View row(AppCompatActivity a, int row) {
        ListView list = a.findViewById(R.id.listview);
        return list.getAdapter().getView(row, null, list);
    }

    static String text(AppCompatActivity a, int row, int id) {
        return ((TextView) row(a, row).findViewById(id)).getText().toString().trim();
    }

    static int rows(AppCompatActivity a) {
        return ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount();
    }

    /**
     * getIntExtra defaults to -1, so a missing pos fails the check instead of passing as position
     * 0.
     */
    static void assertOpensDetail(Intent i, String pagename, int pos, String date) {
        assertEquals(InDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(pagename, i.getStringExtra("pagename"));
        assertEquals(pos, i.getIntExtra("pos", -1));
        assertEquals(date, i.getStringExtra("DATETIME"));
    }

    @Test
    public void loadingDialogsGoWithTheirScreens() {
        // One task list from WallTest.queueTasks() is given to both checks, one check per screen.
        List<Runnable> tasks = WallTest.queueTasks();
        WallTest.assertDialogGoesWithTheScreen(Robolectric.buildActivity(MinistryNewActivity.class).setup(), tasks);
        WallTest.assertDialogGoesWithTheScreen(Robolectric.buildActivity(SpecialSerivceReportActivity.class,
                new Intent(app(), SpecialSerivceReportActivity.class).putExtra("filename", "Special Service Report")
                        .putExtra("URL", FEED + 1)).setup(), tasks);
    }

    @Test
    public void specialServiceReportListsPreviewsAndOpensDetail() {
        SpecialSerivceReportActivity a = feed("Special Service Report", FEED + 1);
        // The sample feed for category 1 has two rows. The first description is shown whole.
        assertEquals(2, rows(a));
        assertEquals("Healing Service Report", text(a, 0, R.id.tvtitle));
        assertEquals("The healing service held in the main auditorium saw many miracles.", text(a, 0, R.id.tvdesc));
        assertEquals("Easter Special Service Report", text(a, 1, R.id.tvtitle));
        // A long description is cut short and ends in "...".
        assertEquals("The Easter special service brought together more than two thousand members and guests for a day of w...",
                text(a, 1, R.id.tvdesc));
        assertEquals("2", text(a, 1, R.id.comnt_count));
        ((ListView) a.findViewById(R.id.listview)).performItemClick(null, 1, 0);
        Intent i = nextStarted();
        assertOpensDetail(i, "Special Service Report", 1, "2017-03-05");
        // ID and TITLE hold every row's values in list order, so pos 1 points at the second entry
        // of each list.
        assertEquals(Arrays.asList("2", "1"), i.getStringArrayListExtra("ID"));
        assertEquals(Arrays.asList("Healing Service Report", "Easter Special Service Report"), i.getStringArrayListExtra("TITLE"));
        // The read button on row 0 opens the same detail screen with pos 0 and that row's own
        // date.
        row(a, 0).findViewById(R.id.tvread).performClick();
        assertOpensDetail(nextStarted(), "Special Service Report", 0, "2017-03-19");
    }

    @Test
    public void mediaLabelsAndCountsStoredForTheFourNamedFeeds() {
        // Row 1 of the Media Blog and Prayer Blog feeds shows a fixed label rather than text from
        // the item.
        assertEquals("Click to watch video", text(feed("Media Blog", FEED + 10), 1, R.id.tvdesc));
        assertEquals("Click to hear audio", text(feed("Prayer Blog", FEED + 3), 1, R.id.tvdesc));
        // These feeds are built only so that their row counts get stored.
        feed("Prophecies", FEED + 4);
        feed("Cell Leaders' Blog", FEED + 8);
        feed("Special Service Report", FEED + 1);
        // Counts are keyed by filename. The -1 default makes a missing key fail, and Prayer Blog
        // must have no entry at all.
        SharedPreferences prefs = app().getSharedPreferences("ZALVIRIO", 0);
        assertEquals(2, prefs.getInt("Media Blog", -1));
        assertEquals(1, prefs.getInt("Prophecies", -1));
        assertEquals(1, prefs.getInt("Cell Leaders' Blog", -1));
        assertEquals(2, prefs.getInt("Special Service Report", -1));
        assertFalse(prefs.contains("Prayer Blog"));
    }

    @Test
    public void noticeboardListsNoticesWithTheirAuthors() {
        // Noticeboard reads from its own portal URL. A row's title joins the notice title and its
        // author with a space, and the date row is hidden.
        SpecialSerivceReportActivity a = feed("Noticeboard", "http://www.portal.example/apps/webApi/portal2/index.php/json/nboard/");
        assertEquals(2, rows(a));
        assertEquals("Cell leaders meeting Grace Adeyemi", text(a, 0, R.id.tvtitle));
        assertEquals("All cell leaders meet on Thursday at 6pm.", text(a, 0, R.id.tvdesc));
        assertEquals(View.GONE, row(a, 0).findViewById(R.id.RL_date_time).getVisibility());
        row(a, 1).findViewById(R.id.tvread).performClick();
        // The noticeboard date passed on includes the time, unlike the date-only values of the
        // feeds.
        assertOpensDetail(nextStarted(), "Noticeboard", 1, "2017-03-11 09:00:00");
    }

    @Test
    public void ministryNewsListsCategoryFive() {
        MinistryNewActivity a = Robolectric.buildActivity(MinistryNewActivity.class).setup().get();
        assertEquals("Ministry News", a.getSupportActionBar().getTitle());
        assertEquals(2, rows(a));
        assertEquals("Youth Camp Registration", text(a, 0, R.id.tvtitle));
        // The short description ends in " ..." after the cut.
        assertEquals("Registration for the youth camp is now open at every church office. ...", text(a, 0, R.id.tvdesc));
        assertEquals("0", text(a, 0, R.id.comnt_count));
        // The count for this screen is stored under the key MinistryNews, not under its title.
        assertEquals(2, app().getSharedPreferences("ZALVIRIO", 0).getInt("MinistryNews", -1));
        ((ListView) a.findViewById(R.id.listview)).performItemClick(null, 1, 0);
        assertOpensDetail(nextStarted(), "Ministry News", 1, "2017-03-12");
    }

    @Test
    public void upcomingEventsListsCategoryNine() {
        UpcomingEventsActivity a = Robolectric.buildActivity(UpcomingEventsActivity.class).setup().get();
        assertEquals("Upcoming Events", a.getSupportActionBar().getTitle());
        assertEquals(1, rows(a));
        assertEquals("ICLC 2017 Opens in April", text(a, 0, R.id.tvtitle));
    }

    @Test
    public void bookOfActsListsCategorySeventeen() {
        CepfBookofAct a = Robolectric.buildActivity(CepfBookofAct.class).setup().get();
        assertEquals("CEPF Book of Acts", a.getSupportActionBar().getTitle());
        assertEquals(1, rows(a));
        assertEquals("Acts Chapter 2", text(a, 0, R.id.tvtitle));
    }
}
