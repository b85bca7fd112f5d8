/*
 * Checks the conference guide. Each section button on the guide screen starts the detail screen,
 * which fills itself from the server according to the section it was opened for. Text sections
 * show a title and body; list sections show highlights, updates and shared expectations; some
 * sections load a web page; others start another screen, finish, or show a notice. open() chains
 * the tap, the started intent and the build of the detail screen.
 */
package com.alrelor.zalvirio;

import static com.alrelor.zalvirio.DiscussionBoardTest.checkListsAfterEachFetch;
import static com.alrelor.zalvirio.WallTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class ConferenceGuideTest extends PortalTest {

    /** Taps a section of the guide and opens the detail screen it starts. */
    private static PRC_DetailActivity open(int section) {
        // A new guide screen is built for each tap; the tap only starts an intent, which
        // nextStarted hands to the detail screen.
        Robolectric.buildActivity(PRCActivity.class).setup().get().findViewById(section).performClick();
        PRC_DetailActivity detail = Robolectric.buildActivity(PRC_DetailActivity.class, nextStarted()).setup().get();
        // Lets the detail screen's load finish before callers read its views.
        idle();
        return detail;
    }

    private static String text(PRC_DetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void textSectionsShowTheirServerText() {
        PRC_DetailActivity about = open(R.id.About_us);
        assertEquals("About ICLC", text(about, R.id.about_title));
        assertTrue(text(about, R.id.about_content).startsWith("The International Cell Leaders Conference"));
        // These five sections fill the same content view; the two arrays pair each section with
        // the start of its text by index.
        int[] sections = {R.id.Awards, R.id.TransportionInformation, R.id.AccessControl, R.id.HealthandSafety, R.id.Faq};
        String[] starts = {"Awards go to", "Buses leave", "Wear your delegate tag", "The medical tent", "Registration is free"};
        for (int i = 0; i < sections.length; i++) {
            assertTrue(starts[i], text(open(sections[i]), R.id.transport_content).startsWith(starts[i]));
        }
        PRC_DetailActivity failed = open(R.id.ConferenceSchedule);
        // Runs the about loader against an unreachable host; the content view is then expected to
        // stay empty.
        failed.new Aboutus().execute("http://unreachable.example/");
        idle();
        assertEquals("", text(failed, R.id.about_content));

        // Only the tap happens here; the detail screen is built after tasks are queued, so its
        // dialog can be checked against its teardown.
        Robolectric.buildActivity(PRCActivity.class).setup().get().findViewById(R.id.About_us).performClick();
        List<Runnable> tasks = WallTest.queueTasks();
        WallTest.assertDialogGoesWithTheScreen(Robolectric.buildActivity(PRC_DetailActivity.class, nextStarted()).setup(), tasks);
    }

    @Test
    public void highlightsUpdatesAndSharedExpectationsList() {
        ListView highlights = open(R.id.Highlights).listhightlight;
        assertEquals(List.of("Opening Night", "Cell Leaders Awards"), texts(highlights, R.id.Title));
        ListView updates = open(R.id.EventUpdates).listhightlight;
        assertEquals(List.of("Session moved"), texts(updates, R.id.Title));
        assertEquals(List.of("2017-04-21 08:00:00"), texts(updates, R.id.Time));

        signIn();
        PRC_DetailActivity share = open(R.id.ShareExpectation);
        // From here each background fetch is checked, before its result is applied, against the
        // shared-thoughts list.
        checkListsAfterEachFetch(share.sharedThought);
        assertEquals(List.of("Bro Samuel Okafor", "Sis Grace Adeyemi"), texts(share.sharedThought, R.id.commentername));
        share.ET_Comments.setText("To go home renewed.");
        share.postmycomment.performClick();
        idle();
        // The posted expectation shows as the third row, after the two from the server, and is
        // stored under the signed-in account's id.
        assertEquals("To go home renewed.", texts(share.sharedThought, R.id.tv_comments).get(2));
        assertEquals("42", PortalServer.rows("expectations").get(2).get("user_id"));
    }

    @Test
    public void pagesBlogScheduleAndInspirationOpenWhatTheirSectionsName() {
        WebView hotel = open(R.id.HotelInformation).findViewById(R.id.hotel_information);
        assertEquals("http://hotel.example/", shadowOf(hotel).getLastLoadedUrl());
        WebView gallery = open(R.id.Gallery).findViewById(R.id.gallery_information);
        assertEquals("http://www.events.example/iclc2017/gallery2.php", shadowOf(gallery).getLastLoadedUrl());

        // The blog section finishes the detail screen and starts the feed screen, named by the
        // filename extra.
        assertTrue(open(R.id.Blog).isFinishing());
        Intent blog = nextStarted();
        assertEquals("ICLC 2017 Blog", blog.getStringExtra("filename"));
        SpecialSerivceReportActivity feed = Robolectric.buildActivity(SpecialSerivceReportActivity.class, blog).setup().get();
        idle();
        assertEquals(List.of("Welcome to ICLC 2017"), texts(feed.lvDetail, R.id.tvtitle));

        // The schedule section only shows a notice.
        open(R.id.ConferenceSchedule);
        assertEquals("Kindly watch out for the conference schedule", ShadowToast.getTextOfLatestToast());
        // The inspiration section starts the home screen.
        open(R.id.Post_Insp);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
