/*
 * Tests the ScheduleExecutor service that polls five feeds. Its first poll stores each feed's post
 * count in the ZALVIRIO preferences without notifying. Later rounds compare counts and post a
 * notification for each feed that grew. After a feed's screen is opened it stops notifying, while
 * the other grown feeds keep notifying each round. The executor lives in a static field shared by
 * every test, so stopWatcher shuts it down after each one. round() takes the scheduled task out of
 * that executor and runs it on the test thread, so no test waits for the real period.
 */
package com.alrelor.zalvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.PortalServer;

public class ScheduleExecutorTest extends PortalTest {

    private static final String FEED = "http://www.church.example/apps/webApi/feed/index.php/json/?cat_code=";

    @After
    public void stopWatcher() {
        // The static executor outlives the service and the test, so shutdownNow stops its thread
        // before the next test starts a new one.
        if (ScheduleExecutor.scheduleTaskExecutor != null) {
            ScheduleExecutor.scheduleTaskExecutor.shutdownNow();
        }
    }

    @Test
    public void startedByHomeItStoresTheFirstCountsOfTheFiveFeeds() {
        signIn();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // HomeActivity must start the service. Robolectric only records that start, so the service
        // is built from the recorded intent.
        Intent start = shadowOf((Application) app()).getNextStartedService();
        assertEquals(ScheduleExecutor.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(ScheduleExecutor.class, start).create().startCommand(0, 1);
        idle();

        SharedPreferences counts = app().getSharedPreferences("ZALVIRIO", Context.MODE_PRIVATE);
        assertEquals(2, counts.getInt("Special Service Report", -1));
        assertEquals(2, counts.getInt("Media Blog", -1));
        assertEquals(1, counts.getInt("Prophecies", -1));
        assertEquals(2, counts.getInt("MinistryNews", -1));
        assertEquals(1, counts.getInt("Cell Leaders' Blog", -1));
        assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());
    }

    @Test
    public void aLaterRoundNotifiesEachFeedThatGrewUntilItIsRead() {
        // The service is started with no intent. Its first poll stores the counts, and a round
        // with no new posts must not notify.
        Robolectric.buildService(ScheduleExecutor.class).create().startCommand(0, 1);
        idle();
        round();
        assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());

        // One post is added to feed 10 and one to feed 8, so the next round sees both counts grow.
        PortalServer.add("posts", "cat_code=10&title=Sound+check&content=x&create_time=2017-03-23+20:00:00");
        PortalServer.add("posts", "cat_code=8&title=Cell+growth&content=x&create_time=2017-03-23+20:00:00");
        round();
        assertEquals(2, shadowOf(manager()).getAllNotifications().size());
        // Notifications are looked up by the ids the service posts them under.
        assertNotifies(shadowOf(manager()).getNotification(1), "Media Blog", "Media Blog", "10");
        // The notification text and the filename extra are separate strings, so they differ here.
        Intent open = assertNotifies(shadowOf(manager()).getNotification(4), "Cell Leader's Blog", "Cell Leaders' Blog", "8");

        // Opening the feed screen with the notification's intent marks that feed as read. After
        // cancelAll, the next round must notify only the other grown feed.
        Robolectric.buildActivity(SpecialSerivceReportActivity.class, open).setup();
        manager().cancelAll();
        round();
        assertEquals(1, shadowOf(manager()).getAllNotifications().size());
        assertNotifies(shadowOf(manager()).getNotification(1), "Media Blog", "Media Blog", "10");
    }

    @Test
    public void onePollRunsAtATimeAndNoneOutlivesTheNextStartOrTheService() {
        List<Runnable> fetches = new ArrayList<>();
        // AsyncTasks are queued instead of run inline, so a round can start while the first
        // fetches are still pending.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ServiceController<ScheduleExecutor> service = Robolectric.buildService(ScheduleExecutor.class).create()
                .startCommand(0, 1);
        round(); // comes while the first counts are still being fetched
        // The loop drains the list, including tasks queued by earlier results, and idles after
        // each so their results are delivered.
        while (!fetches.isEmpty()) {
            fetches.remove(0).run();
            idle();
        }
        // The stored count did not change and nothing was notified, so the overlapping round added
        // no second count and no growth.
        assertEquals(1, app().getSharedPreferences("ZALVIRIO", Context.MODE_PRIVATE).getInt("Prophecies", -1));
        assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());

        ScheduledExecutorService first = ScheduleExecutor.scheduleTaskExecutor;
        // A second start must shut down the previous executor, and destroy must shut down the
        // current one.
        service.startCommand(0, 2);
        assertTrue(first.isShutdown());
        service.destroy();
        assertTrue(ScheduleExecutor.scheduleTaskExecutor.isShutdown());
    }

    /** Runs the watcher's periodic round now instead of in 30 minutes. */
    private static void round() {
        // The cast requires the executor to be a ScheduledThreadPoolExecutor, and next() throws if
        // its queue is empty. Running a periodic ScheduledFutureTask puts it back in the queue for
        // its next period, so the following round() call finds it again.
        BlockingQueue<Runnable> queue = ((ScheduledThreadPoolExecutor) ScheduleExecutor.scheduleTaskExecutor).getQueue();
        Runnable task = queue.iterator().next();
        queue.remove(task);
        task.run();
        idle();
    }

    private static Intent assertNotifies(Notification n, String text, String filename, String cat) {
        assertEquals("New post in " + text, n.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SpecialSerivceReportActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(filename, open.getStringExtra("filename"));
        assertEquals(FEED + cat, open.getStringExtra("URL"));
        return open;
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
