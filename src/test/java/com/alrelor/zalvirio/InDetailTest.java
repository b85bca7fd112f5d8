/*
 * Robolectric tests of the post detail screen, which is opened by clicking a row of a feed list
 * from FeedListTest.feed and then building InDetailActivity from the intent that the click
 * started. The helpers read the screen back as plain strings: text gives one trimmed view, and
 * comments folds every comment row into "name: comment" lines so that a whole thread can be
 * compared at once. The tests cover posting a comment and a failed post, audio buffering and the
 * seek bar, the video viewer intent, the loading dialog's lifetime, and the noticeboard's own
 * comment calls. They depend on PortalTest resetting the server and running AsyncTasks inline, and
 * they call idle to deliver the results posted to the main looper.
 */
package com.alrelor.zalvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alrelor.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class InDetailTest extends PortalTest {

    /**
     * Robolectric records the activity that the row click starts but does not run it, so the
     * detail screen is built from that recorded intent and gets whatever extras the feed list put
     * on it.
     */
    static InDetailActivity open(String filename, String url, int row) {
        ListView list = FeedListTest.feed(filename, url).findViewById(R.id.listview);
        list.performItemClick(null, row, 0);
        return Robolectric.buildActivity(InDetailActivity.class, nextStarted()).setup().get();
    }

    /**
     * The text is trimmed so that padding or line breaks around a title, date or body do not
     * affect the assertions.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    /**
     * Only the child rows that the ListView has laid out are read, not the adapter's full count.
     * Rows without a commenter_name view, such as the post itself, are skipped. Every line ends in
     * '\n', so no comments gives "" and two comments give "A: x\nB: y\n".
     */
    static String comments(InDetailActivity a) {
        StringBuilder b = new StringBuilder();
        ViewGroup rows = a.findViewById(R.id.listview);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View name = rows.getChildAt(i).findViewById(R.id.commenter_name);
            if (name != null) {
                b.append(((TextView) name).getText()).append(": ")
                        .append(((TextView) rows.getChildAt(i).findViewById(R.id.BlogComment)).getText()).append('\n');
            }
        }
        return b.toString();
    }

    @Test
    public void postShowsContentAndCommentsAndPostsOne() {
        signIn();
        InDetailActivity a = open("Special Service Report", FeedListTest.FEED + 1, 1);
        assertEquals("Easter Special Service Report", text(a, R.id.BLOG_TITLE));
        assertEquals("Mar 5, 2017", text(a, R.id.BLOG_DATE));
        assertTrue(text(a, R.id.BLOG_CONTENT).startsWith("The Easter special service brought"));
        // The seeded comments must appear in the server's order, each with its sender's name.
        assertEquals("Sis Grace Adeyemi: What a glorious service!\nBro Samuel Okafor: I was blessed.\n", comments(a));
        ((EditText) a.findViewById(R.id.comm)).setText("Praise God for this report");
        a.findViewById(R.id.post_comments).performClick();
        idle();
        // The new comment goes last and carries the title, first name and last name that signIn
        // stored.
        assertTrue(comments(a).endsWith("I was blessed.\nSis Grace Adeyemi: Praise God for this report\n"));
        // split drops the trailing empty string, so a length of 3 means exactly three comment
        // lines.
        assertEquals(3, comments(a).split("\n").length);
        // This checks that the comment call went over https.
        assertEquals("https", schemeOf("/apps/webApi/portal2/index.php/json2/insetcomment"));
    }

    @Test
    public void emptyPostShowsEachCommentOnceAndAFailedPostKeepsItsText() {
        signIn();
        InDetailActivity a = open("Special Service Report", FeedListTest.FEED + 1, 1);
        // The post is clicked with an empty field.
        a.findViewById(R.id.post_comments).performClick();
        idle();
        // The first and last index are equal only if the existing comment appears once, so the
        // empty post did not duplicate the thread.
        assertEquals(comments(a).indexOf("I was blessed"), comments(a).lastIndexOf("I was blessed"));
        // A "down" row for this path makes the next comment post fail. The field must then keep
        // its text and an error toast must show.
        portal.PortalServer.add("down", "path=/apps/webApi/portal2/index.php/json2/insetcomment");
        EditText field = a.findViewById(R.id.comm);
        field.setText("Amen");
        a.findViewById(R.id.post_comments).performClick();
        idle();
        assertEquals("Amen", field.getText().toString());
        assertEquals("Error Occured", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mp3BuffersWithoutHoldingTheScreen() {
        String mp3 = "http://mediafiles.sample-ministry.example/mobilemessages/video/morning-prayer.mp3";
        // MediaInfo gives a 60000 ms duration and a 5000 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(60000, 5000));
        long start = SystemClock.uptimeMillis();
        InDetailActivity a = open("Prayer Blog", FeedListTest.FEED + 3, 1);
        // Opening the screen must return before the 5000 ms preparation delay ends, so the screen
        // does not wait on preparation.
        assertTrue(SystemClock.uptimeMillis() - start < 5000);
        // Running 5 seconds of looper time lets preparation finish, and then the seek bar's
        // maximum becomes the track's 60000 ms.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(60000, ((SeekBar) a.findViewById(R.id.Audio_CONTENT)).getMax());
    }

    @Test
    public void loadingDialogGoesWithTheScreen() {
        // The read view of row 0 is tapped instead of clicking the list item. The task queue is
        // set up before the detail screen is built, so its load task stays pending and the loading
        // dialog stays up.
        FeedListTest.row(FeedListTest.feed("Special Service Report", FeedListTest.FEED + 1), 0).findViewById(R.id.tvread).performClick();
        List<Runnable> tasks = WallTest.queueTasks();
        WallTest.assertDialogGoesWithTheScreen(Robolectric.buildActivity(InDetailActivity.class, nextStarted()).setup(), tasks);
    }

    @Test
    public void mp3PlaysWithSeekBarAndMp4OpensViewer() {
        String mp3 = "http://mediafiles.sample-ministry.example/mobilemessages/video/morning-prayer.mp3";
        // With no preparation delay the player is ready at once. An audio post shows the seek bar
        // and hides the text body.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3), new ShadowMediaPlayer.MediaInfo(60000, 0));
        InDetailActivity a = open("Prayer Blog", FeedListTest.FEED + 3, 1);
        SeekBar bar = a.findViewById(R.id.Audio_CONTENT);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.BLOG_CONTENT).getVisibility());
        assertEquals(60000, bar.getMax());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After 2 seconds of looper time the progress must have followed playback to at least 2000
        // ms but not reached the end.
        assertTrue(bar.getProgress() >= 2000 && bar.getProgress() < 60000);

        a = open("Media Blog", FeedListTest.FEED + 10, 1);
        // Opening an mp4 post starts a view intent on its own, and this is the next one recorded
        // after the detail screen's intent.
        Intent viewer = nextStarted();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("video/mp4", viewer.getType());
        assertEquals("http://mediafiles.sample-ministry.example/mobilemessages/video/choir-rehearsal.mp4",
                viewer.getDataString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.playvideo).getVisibility());
        a.findViewById(R.id.playvideo).performClick();
        // The play button must start the same video URI again.
        assertEquals(viewer.getDataString(), nextStarted().getDataString());
    }

    @Test
    public void noticeboardUsesItsOwnCommentCalls() {
        signIn();
        InDetailActivity a = open("Noticeboard", "http://www.portal.example/apps/webApi/portal2/index.php/json/nboard/", 1);
        assertEquals("Choir auditions Ruth Mensah", text(a, R.id.BLOG_TITLE));
        assertEquals("Mar 11, 2017", text(a, R.id.BLOG_DATE));
        assertEquals("Choir auditions hold on Saturday at 10am.", text(a, R.id.BLOG_CONTENT));
        assertEquals("Bro Kofi Boateng: I will be there.\n", comments(a));
        ((EditText) a.findViewById(R.id.comm)).setText("Count me in");
        a.findViewById(R.id.post_comments).performClick();
        idle();
        assertEquals("Bro Kofi Boateng: I will be there.\nSis Grace Adeyemi: Count me in\n", comments(a));
        // Row index 1 of ncomments is where the posted comment is expected. It must carry the post
        // id and the signed-in email.
        Map<String, String> row = portal.PortalServer.rows("ncomments").get(1);
        assertEquals("1", row.get("nboard_post_id"));
        assertEquals("grace@fellowship.example", row.get("email"));
        assertEquals("https", schemeOf("/apps/webApi/portal2/index.php/json/insetnboard"));
    }
}
