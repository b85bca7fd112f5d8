/*
 * Checks the discussion board screen against the portal server. Categories load into one list, and
 * picking one loads its posts into a second list. A post's comment button opens a dialog of
 * comments that a new comment joins, and a start dialog posts a new discussion under a chosen
 * category. Further tests point its loader tasks at unreachable or wrong pages, close the screen
 * while a fetch is pending, and feed the post list fixed dates to check relative times.
 * checkListsAfterEachFetch is shared with the conference guide test.
 */
package com.alrelor.zalvirio;

import static com.alrelor.zalvirio.WallTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alrelor.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class DiscussionBoardTest extends PortalTest {

    /**
     * A click on a category row loads that category's posts into catogorylist.
     */
    private static void openCategory(DisscussionFragment board, int row) {
        board.discussionlist.performItemClick(null, row, 0);
        idle();
    }

    /**
     * Builds a new row view and clicks a view inside it, as a tap on that row's button would.
     */
    private static void click(ListView list, int row, int id) {
        list.getAdapter().getView(row, null, list).findViewById(id).performClick();
        idle();
    }

    /** After each task's background part, before its result arrives, each shown list must still agree with its adapter. */
    static void checkListsAfterEachFetch(ListView... lists) {
        // Replaces the paused async task executor, so each task's background work runs at once and
        // the lists are compared while its result is still waiting to be posted. A ListView keeps
        // its own count, updated on notify or layout, and a mismatch is the state Android rejects
        // at the list's next layout. The override stays in place for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(work -> {
            work.run();
            for (ListView list : lists) {
                // Lists that have no adapter yet are skipped.
                if (list.getAdapter() != null) {
                    assertEquals("rows the list was told of", list.getAdapter().getCount(), list.getCount());
                }
            }
        });
    }

    @Test
    public void boardListsCategoriesTheirPostsCommentsAndAStartedDiscussion() {
        signIn();
        DisscussionFragment board = Robolectric.buildActivity(DisscussionFragment.class).setup().get();
        idle();
        List<String> categories = texts(board.discussionlist, R.id.catogoryname);
        // Nine categories come from the server; positions 0 and 3 are used below.
        assertEquals(9, categories.size());
        assertEquals("Prayer Requests", categories.get(0));
        assertEquals("Cell Ministry", categories.get(3));

        openCategory(board, 0);
        assertEquals(List.of("Pray for my exams by Bro Samuel Okafor"), texts(board.catogorylist, R.id.SpecFeaTitle));
        openCategory(board, 3);
        assertEquals(List.of("What helped you start your first cell?"), texts(board.catogorylist, R.id.SpecFeaPost));

        click(board.catogorylist, 0, R.id.cmnt_TV);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ListView comments = dialog.findViewById(R.id.lvcomments);
        assertEquals(List.of("Invite your neighbours first."), texts(comments, R.id.Comment));
        // From here each comment fetch and post is checked for agreement between each list and its
        // adapter.
        checkListsAfterEachFetch(board.catogorylist, comments);
        ((EditText) dialog.findViewById(R.id.ETcommentonthought)).setText("Start with prayer.");
        dialog.findViewById(R.id.Btncommentonthought).performClick();
        idle();
        // After a post the comments reload, with the server's comment first and the new one, under
        // the signed-in name, second.
        assertEquals(List.of("Bro Kofi Boateng", "Sis Grace Adeyemi"), texts(comments, R.id.CommentorName));
        assertEquals("Start with prayer.", texts(comments, R.id.Comment).get(1));
        ((EditText) dialog.findViewById(R.id.ETcommentonthought)).setText("And fasting.");
        dialog.findViewById(R.id.Btncommentonthought).performClick();
        idle();
        assertEquals("And fasting.", texts(comments, R.id.Comment).get(2));

        board.startbtn.performClick();
        idle();
        AlertDialog start = board.alert_start;
        ((Spinner) start.findViewById(R.id.category)).setSelection(board.CATOGORY.indexOf("Cell Ministry"));
        idle();
        ((EditText) start.findViewById(R.id.Title)).setText("Cell multiplication");
        ((EditText) start.findViewById(R.id.body)).setText("When should a cell split?");
        start.findViewById(R.id.submit).performClick();
        idle();
        // The fourth stored post row is the new discussion; the category at list position 3 is
        // stored as id 4.
        assertEquals("4", PortalServer.rows("dposts").get(3).get("category_id"));
        openCategory(board, 3);
        // The new post heads its category's list, with the author's name appended to the title and
        // dated Today.
        assertEquals("Cell multiplication by Sis Grace Adeyemi", texts(board.catogorylist, R.id.SpecFeaTitle).get(0));
        assertEquals("Today", texts(board.catogorylist, R.id.SpecFeaTime).get(0));
    }

    @Test
    public void aFontSizeFailedRepliesAndAPlaceholderRowLeaveTheBoardWorking() {
        signIn();
        // The board is built with the Font preference set to large, and the nine categories must
        // still load.
        app().getSharedPreferences("ZALVIRIO", Context.MODE_PRIVATE).edit().putString("Font", "large").commit();
        DisscussionFragment board = Robolectric.buildActivity(DisscussionFragment.class).setup().get();
        idle();
        assertEquals(9, texts(board.discussionlist, R.id.catogoryname).size());

        String offline = "http://unreachable.example/";
        board.new GetCatogory().execute(offline);
        idle();
        // A failed category fetch leaves an empty adapter rather than the earlier rows.
        assertEquals(0, board.catogorylist.getAdapter().getCount());
        // A page that is not the post list yields a single NO NEW POST row.
        board.new GetCatogory().execute("http://www.board-host.example/"); // a page, not the post list
        idle();
        assertEquals(List.of("NO NEW POST"), texts(board.catogorylist, R.id.SpecFeaTitle));
        click(board.catogorylist, 0, R.id.cmnt_TV);
        // Tapping comment on that placeholder row sends no request to the comment path.
        assertNull(schemeOf("/apps/webApi/portal2/index.php/jsonce/dboard_comment"));
        // A failed comment fetch leaves the comment dialog's list empty.
        board.new GetComment().execute(offline);
        idle();
        assertEquals(0, ((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvcomments)).getCount());

        openCategory(board, 3);
        click(board.catogorylist, 0, R.id.cmnt_TV);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = dialog.findViewById(R.id.ETcommentonthought);
        field.setText("Start with prayer.");
        // Sets the field that the post button would fill from the box, then runs the post task
        // directly against an unreachable host.
        board.Commentonpost = "Start with prayer."; // as the post button does; the post then fails
        board.new PostComment().execute(offline);
        idle();
        assertEquals("Error Occured", ShadowToast.getTextOfLatestToast());
        // On failure a toast shows and the typed comment stays in the box.
        assertEquals("Start with prayer.", field.getText().toString());
    }

    @Test
    public void commentsArrivingAfterTheBoardWentOpenNoDialog() {
        signIn();
        ActivityController<DisscussionFragment> screen = Robolectric.buildActivity(DisscussionFragment.class).setup();
        openCategory(screen.get(), 3);
        List<Runnable> tasks = WallTest.queueTasks();
        click(screen.get().catogorylist, 0, R.id.cmnt_TV);
        // The screen is torn down while its comment fetch is still queued; running that fetch
        // afterwards must open no comments dialog, so the latest dialog stays the progress dialog.
        screen.pause().stop().destroy();
        tasks.forEach(Runnable::run);
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }

    @Test
    public void postDatesReadTodayYesterdayDaysOrMonthsAgo() {
        DisscussionFragment board = Robolectric.buildActivity(DisscussionFragment.class).setup().get();
        openCategory(board, 3);
        // The three columns are parallel, so they are emptied and refilled together with six rows
        // dated 0, 1, 5, 31, 32 and 65 days back.
        for (List<String> column : List.of(board.TITLE, board.CONTENT, board.TIME)) {
            column.clear();
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        for (int ago : new int[] {0, 1, 5, 31, 32, 65}) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, -ago);
            board.TIME.add(day.format(c.getTime()));
            board.TITLE.add("t");
            board.CONTENT.add("c");
        }
        // 0 and 1 read Today and Yesterday, and up to 31 counts days; 32 reads 1 month and 65
        // reads 2, so the month count is rounded down.
        assertEquals(List.of("Today", "Yesterday", "5 days ago", "31 days ago", "1 months ago", "2 months ago"),
                texts(board.catogorylist, R.id.SpecFeaTime));
    }
}
