/*
 * Tests the wall fragment and the screen for comments on one thought. The file also provides
 * helpers that other test classes reuse. texts reads row views through the adapter. queueTasks
 * replaces PortalTest's inline AsyncTask executor with a list. runTasks drains that list and
 * checks after each step that the ListView was told of the adapter's count.
 * assertDialogGoesWithTheScreen closes a screen while its loading dialog shows. The wall test
 * follows paging: 15 posts first, the rest after a pull up, then a "no more" toast. It also checks
 * a new post, opening a thought, and a failed post. The comment test checks the header row, the
 * comments, a new comment, a failed one and the dialog.
 */
package com.alrelor.zalvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class WallTest extends PortalTest {

    /** The text of the view with this id in each row that has it. */
    static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        // Every row is built from the adapter with no convertView, so rows that are not laid out
        // are read too, unlike InDetailTest.comments. With no adapter the result is empty.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            TextView t = a.getView(i, null, list).findViewById(id);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** Queues the AsyncTasks started from now on, for {@link #runTasks} or a test to run. */
    static List<Runnable> queueTasks() {
        List<Runnable> tasks = new ArrayList<>();
        // This replaces the inline executor for the rest of the test, so tasks run only when the
        // test drains the returned list.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        return tasks;
    }

    /** Runs the queued tasks and their results; the list is told of each change its adapter shows. */
    static void runTasks(List<Runnable> tasks, ListView list) {
        // Tasks run in the order they were queued. The loop re-checks the list, so tasks queued by
        // a result also run.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            // ListView.getCount keeps the count it last took from the adapter, which is refreshed
            // when the adapter notifies. A mismatch here, before and after the results are
            // delivered, means the list was not told of a change.
            assertNotified(list);
            idle();
            assertNotified(list);
        }
    }

    private static void assertNotified(ListView list) {
        if (list.getAdapter() != null) {
            assertEquals(list.getAdapter().getCount(), list.getCount());
        }
    }

    /** Closes the screen, as a rotation does, while a task shows its dialog; the task then ends. */
    static void assertDialogGoesWithTheScreen(ActivityController<?> screen, List<Runnable> tasks) {
        // The latest dialog must be the loading dialog and must be showing before the screen
        // closes.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Pause, stop and destroy follow the order a rotation uses. The dialog must be gone before
        // the held tasks run, and their results must then be delivered without the screen.
        screen.pause().stop().destroy();
        assertFalse(loading.isShowing());
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
        }
        idle();
    }

    /** Scrolls the wall to its end and drags it up past the footer. */
    private static void pullUp(ShareurThoughts wall) {
        // Selecting the second-to-last position brings the list to its end, so the drag below
        // starts from there.
        wall.postlists.setSelection(wall.postlists.getCount() - 2);
        idle();
        View ptr = wall.getView().findViewById(R.id.sharedThought);
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        // The finger goes down at y 300 and moves up to y 20, a drag of 280 pixels, then lifts at
        // the same spot. The events are 10 ms apart.
        float[] ys = {300, 280, 250, 20, 20};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], x, ys[i], 0));
        }
        idle();
    }

    @Test
    public void wallShowsFifteenAPullUpTheRestThenNoMoreAndAPostedThought() {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.wall).performClick();
        idle();
        ShareurThoughts wall = (ShareurThoughts) home.getSupportFragmentManager().findFragmentById(R.id.container_tab);
        List<String> posts = texts(wall.postlists, R.id.tv_comments);
        // The first load shows 15 thoughts, newest first.
        assertEquals(15, posts.size());
        assertEquals("See you all at church!", posts.get(0));
        assertEquals("Sis Grace Adeyemi", texts(wall.postlists, R.id.commentername).get(0));

        List<Runnable> tasks = queueTasks();
        pullUp(wall);
        runTasks(tasks, wall.postlists);
        posts = texts(wall.postlists, R.id.tv_comments);
        // The first pull up loads the remaining 2, making 17. A second pull finds nothing, so a
        // toast shows and the count stays 17.
        assertEquals(17, posts.size());
        assertEquals("Good morning, family!", posts.get(16));
        pullUp(wall);
        runTasks(tasks, wall.postlists);
        assertEquals("No more post to read", ShadowToast.getTextOfLatestToast());
        assertEquals(17, texts(wall.postlists, R.id.tv_comments).size());

        wall.ET_Comments.setText("Praise report tonight");
        wall.postmycomment.performClick();
        runTasks(tasks, wall.postlists);
        // The posted thought shows at the top. Server row 17 is the new post, stored with the
        // signed-in user id.
        assertEquals("Praise report tonight", texts(wall.postlists, R.id.tv_comments).get(0));
        assertEquals("42", PortalServer.rows("wall").get(17).get("user_id"));
        pullUp(wall);
        runTasks(tasks, wall.postlists);
        // The next pull reloads the wall with the new post included, 18 in all.
        assertEquals(18, texts(wall.postlists, R.id.tv_comments).size());

        // Clicking a thought opens the comment screen with its id and text as extras.
        wall.postlists.performItemClick(null, 2, 0);
        Intent open = nextStarted();
        assertEquals(CommentonShareurThought.class.getName(), open.getComponent().getClassName());
        assertEquals("17", open.getStringExtra("msg_id"));
        assertEquals("See you all at church!", open.getStringExtra("COMMENT"));

        // With the post path down, the post fails. The toast shows, the field keeps its text and
        // the list keeps 18 rows.
        PortalServer.add("down", "path=/apps/webApi/portal2/index.php/jsonwall2/postwall");
        wall.ET_Comments.setText("Choir practice moved");
        wall.postmycomment.performClick();
        runTasks(tasks, wall.postlists);
        assertEquals("Error Occured", ShadowToast.getTextOfLatestToast());
        assertEquals("Choir practice moved", wall.ET_Comments.getText().toString());
        assertEquals(18, texts(wall.postlists, R.id.tv_comments).size());
    }

    @Test
    public void wallCommentsShowTheHeaderTheCommentsAndAPostedComment() {
        signIn();
        // These extras are the ones the comment screen reads to build its header row.
        Intent open = new Intent(app(), CommentonShareurThought.class).putExtra("msg_id", "17")
                .putExtra("NAME", "Sis Grace Adeyemi").putExtra("number", "2")
                .putExtra("time", "2017-03-17 23:40:00").putExtra("COMMENT", "See you all at church!")
                .putExtra("pictureid", "grace.png");
        CommentonShareurThought screen = Robolectric.buildActivity(CommentonShareurThought.class, open).setup().get();
        idle();
        assertEquals("Sis Grace Adeyemi", texts(screen.postlists, R.id.POST_TITLE).get(0));
        assertEquals("See you all at church!", texts(screen.postlists, R.id.POST_MESSAGE).get(0));
        // The time "2017-03-17 23:40:00" is shown as "Mar 17, 2017", and the comment number is
        // shown with a leading space.
        assertEquals("Mar 17, 2017", texts(screen.postlists, R.id.commentetime).get(0));
        assertEquals(" 2", texts(screen.postlists, R.id.comment_numbers).get(0));
        assertEquals(List.of("See you there!", "Amen."), texts(screen.postlists, R.id.tv_comments));

        screen.ET_Comments.setText("I will bring a friend");
        List<Runnable> tasks = queueTasks();
        screen.postmycomment.performClick();
        runTasks(tasks, screen.postlists);
        // The commenters stay in server order, with the new comment last.
        assertEquals(List.of("Bro Samuel Okafor", "Pastor Ruth Mensah", "Sis Grace Adeyemi"),
                texts(screen.postlists, R.id.commentername));
        assertEquals("I will bring a friend", texts(screen.postlists, R.id.tv_comments).get(2));

        PortalServer.add("down", "path=/apps/webApi/portal2/index.php/jsonwall/postcomment");
        screen.ET_Comments.setText("Amen");
        screen.postmycomment.performClick();
        runTasks(tasks, screen.postlists);
        assertEquals("Error Occured", ShadowToast.getTextOfLatestToast());
        assertEquals("Amen", screen.ET_Comments.getText().toString());
        assertEquals(3, texts(screen.postlists, R.id.tv_comments).size());

        // A fresh comment screen is built with the tasks still queued, so its load holds the
        // dialog open.
        assertDialogGoesWithTheScreen(Robolectric.buildActivity(CommentonShareurThought.class, open).setup(), tasks);
    }

    @Test
    public void wallLoadingDialogGoesWithTheScreen() {
        signIn();
        // Home is set up while tasks still run inline. Queueing starts only before the wall tap,
        // so only the wall's load is held.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        List<Runnable> tasks = queueTasks();
        home.get().findViewById(R.id.wall).performClick();
        idle();
        assertDialogGoesWithTheScreen(home, tasks);
    }
}
