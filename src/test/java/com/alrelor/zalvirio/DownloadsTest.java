/*
 * Drives the download service, its database rows and the downloads screen against files served
 * under Constant.DownloadPreLink. row() stores a Download with an optional partial file, action()
 * builds a service intent that names the row by NotifyID and carries an Action extra, and serve()
 * starts the service with it. await() then polls the database until the worker has ended and the
 * row's notification shows its status text. The tests cover a download begun from the download
 * centre, resume, stop, restart, a missing file, the screen's list and refresh, and its per-status
 * context menu.
 */
package com.alrelor.zalvirio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.alrelor.R;

import dev.env.videodownloader.download.Database;
import dev.env.videodownloader.download.Download;
import dev.env.videodownloader.download.DownloadService;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DownloadsTest extends PortalTest {

    @Test
    public void aFileFromTheDownloadCentreEndsOnDisk() throws Exception {
        // The first centre row starts the VIDEO store list; tapping that list's first row starts
        // the service.
        Activity centre = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();
        ((ListView) centre.findViewById(R.id.listviewblog)).performItemClick(null, 0, 0);
        Intent list = nextStarted();
        assertEquals("VIDEO", list.getStringExtra("pagename"));
        Activity stores = Robolectric.buildActivity(StoresActivity.class, list).setup().get();
        ListView rows = stores.findViewById(R.id.listview);
        assertEquals("Choir Rehearsal | video  0.006, Sunday Service Highlights | video  0.005",
                EstoreTest.rows(rows, R.id.media_title, R.id.downloadmedia));
        rows.performItemClick(null, 0, 0);
        // The intent the row tap started is served here; serve gives back its NotifyID for await
        // to poll.
        Download d = await(serve(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
        assertEquals(1, d.Status);
        // The saved file must match the served bytes in full.
        assertArrayEquals(bytes("choir-rehearsal.mp4"), Files.readAllBytes(new File(d.FileName).toPath()));
    }

    @Test
    public void serviceResumesAStoppedDownloadAndRemovesItsNotification() throws Exception {
        // The row starts at status 3 with 1000 bytes already on disk; after the SR action the file
        // must equal the whole served file.
        Download d = row(5, "morning-prayer.mp3", 3, Arrays.copyOf(bytes("morning-prayer.mp3"), 1000));
        d = await(serve(action(d, "SR")));
        assertEquals(1, d.Status);
        assertArrayEquals(bytes("morning-prayer.mp3"), Files.readAllBytes(new File(d.FileName).toPath()));
        assertEquals("100% (3.1 KB / 3.1 KB) - 0 B/s", text(d.NotifyID));
        // The RN action removes the row's notification.
        serve(action(d, "RN"));
        assertNull(notifications().getNotification(d.NotifyID));
    }

    @Test
    public void stopEndsARunningDownloadRedownloadStartsOverAndAMissingFileFails() throws Exception {
        // A loopback server socket lets the test send the response body one byte at a time, so the
        // download is still running when stopped.
        try (ServerSocket hold = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Download d = row(1, "held.mp4", 0, null);
            // The row's URL is pointed at that socket and written back before the service reads
            // the row.
            d.URL = "http://" + hold.getInetAddress().getHostAddress() + ":" + hold.getLocalPort() + "/held.mp4";
            new Database(app()).UpdateDownload(d);
            DownloadService service = Robolectric.buildService(DownloadService.class, action(d, null)).create().get();
            // onStartCommand is called on this built instance directly, so the same service later
            // receives the stop.
            service.onStartCommand(action(d, null), 0, 1);
            try (Socket asked = hold.accept()) {
                // Content-Length 4 with one byte sent keeps the transfer open; the second byte
                // follows after a pause.
                asked.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 4\r\n\r\na".getBytes());
                Thread.sleep(600);
                asked.getOutputStream().write('b');
                // Waits up to about five seconds (250 × 20 ms) for two bytes on disk before
                // stopping, so progress is 2 of 4, which the notification shows as 50.
                for (int i = 0; i < 250 && new File(d.FileName).length() < 2; i++) {
                    Thread.sleep(20);
                }
                service.onStartCommand(action(d, "SR"), 0, 2);
            }
            Download stopped = await(1);
            // The stopped row has status 3 and zero speed, and its Stopped notification keeps the
            // 50 progress.
            assertEquals(3, stopped.Status);
            assertEquals(0, stopped.Speed);
            assertEquals("Stopped", text(1));
            assertEquals(50, notifications().getNotification(1).extras.getInt(Notification.EXTRA_PROGRESS));
        }
        byte[] file = bytes("word-for-the-season.mp3");
        // The row holds wrong leading bytes; after Redl the file equals the served file, so the
        // download starts over rather than appending.
        Download again = row(2, "word-for-the-season.mp3", 2, "not the start".getBytes());
        assertEquals(1, await(serve(action(again, "Redl"))).Status);
        assertArrayEquals(file, Files.readAllBytes(new File(again.FileName).toPath()));
        // No file of this name is served, so the worker ends with status 2 and Error text.
        Download missing = row(3, "missing.mp4", 0, null);
        assertEquals(2, await(serve(action(missing, null))).Status);
        assertEquals("Error", text(3));
        // The notification's tap intent carries its own NotifyID, here 1.
        assertEquals(1, shadowOf(notifications().getNotification(1).contentIntent).getSavedIntent().getIntExtra("NotifyID", -1));
    }

    @Test
    public void downloadsScreenShowsProgressAndClearsTheNotificationItWasOpenedFrom() throws Exception {
        // Row 7 is downloaded in full first, so it has a notification for the screen to clear.
        Download done = row(7, "word-for-the-season.mp3", 0, null);
        await(serve(action(done, null)));
        row(8, "morning-prayer.mp3", 3, new byte[1000]);
        // Row 9 shows 512 of 2048 bytes at 1024 B/s: 512 / 2048 is 25%, 2048 bytes print as 2.0 KB
        // and the speed as 1.0 KB/s.
        Download running = row(9, "choir-rehearsal.mp4", 0, new byte[512]);
        running.TotalBytes = 2048;
        running.Speed = 1024;
        new Database(app()).UpdateDownload(running);
        Activity screen = Robolectric.buildActivity(DownloadManager.class,
                new Intent(app(), DownloadManager.class).putExtra("NotifyID", 7)).setup().get();
        // Rows are listed newest first: 9, 8, 7.
        assertEquals("choir-rehearsal.mp4 | 25% (512 B / 2.0 KB) | 1.0 KB/s, morning-prayer.mp3 | Stopped | 0 B/s, "
                + "word-for-the-season.mp3 | 100% (4.1 KB / 4.1 KB) - 0 B/s | 0 B/s",
                EstoreTest.rows(screen.findViewById(R.id.lstDownloads), R.id.txtName, R.id.txtProgress, R.id.txtSpeed));
        // Opening the screen with a NotifyID extra starts the service with RN for that id, and
        // serving it removes notification 7.
        Intent rn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("RN", rn.getStringExtra("Action"));
        serve(rn);
        assertNull(notifications().getNotification(7));
    }

    @Test
    public void aClosedDownloadsScreenStopsRefreshingItsList() throws Exception {
        row(1, "a.mp4", 3, null);
        ActivityController<DownloadManager> screen = Robolectric.buildActivity(DownloadManager.class).setup();
        ListView list = screen.get().findViewById(R.id.lstDownloads);
        // After teardown a second row is added and the test waits past two seconds; the list must
        // still show only the first row, so no refresh ran after destroy.
        screen.pause().stop().destroy();
        Thread.sleep(50);
        idle();
        row(2, "b.mp4", 3, null);
        Thread.sleep(2100);
        idle();
        assertEquals("a.mp4", EstoreTest.rows(list, R.id.txtName));
    }

    @Test
    public void contextMenuOffersWhatEachStatusAllowsAndActsOnTheRow() throws Exception {
        // Statuses 0, 1, 1, 2 and 3; b and c share status 1 and differ only in whether a file
        // exists, which decides between Open playlist and Edit and Download again.
        row(1, "a.mp4", 0, null);
        Download b = row(2, "b.mp4", 1, new byte[3]);
        row(3, "c.mp4", 1, null);
        row(4, "d.mp4", 2, null);
        Download e = row(5, "e.mp4", 3, new byte[3]);
        ListView list = Robolectric.buildActivity(DownloadManager.class).setup().get().findViewById(R.id.lstDownloads);
        Map<String, List<String>> menus = new TreeMap<>();
        for (String name : Arrays.asList("a", "b", "c", "d", "e")) {
            // TreeMap sorts the menus by name, so the string comparison does not depend on row
            // order.
            menus.put(name, items(menu(list, name + ".mp4")));
        }
        assertEquals("{a=[Delete, Stop], b=[Open playlist, Edit, Delete, Delete from list], "
                + "c=[Delete, Delete from list, Download again], d=[Delete, Resume, Download again], e=[Delete, Resume]}",
                menus.toString());
        // Stop on a starts the service with SR and the row's NotifyID; Download again on c starts
        // it with Redl.
        assertEquals("SR 1", pick(list, "a.mp4", "Stop"));
        assertEquals("Redl 3", pick(list, "c.mp4", "Download again"));
        List<String> unlisted = new ArrayList<>();
        // Registers a provider under the media authority that records the paths it is asked to
        // delete and reports that none were removed.
        ShadowContentResolver.registerProviderInternal("media", new MediaIndex(unlisted));
        pick(list, "e.mp4", "Delete");
        // Delete on e removes the file and asks the media index to drop it by path.
        assertEquals(Arrays.asList(e.FileName), unlisted);
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        // Delete on e removed both file and row, while Delete from list on b removes only the row
        // and keeps its file.
        pick(list, "b.mp4", "Delete from list");
        assertEquals("d.mp4, c.mp4, a.mp4", EstoreTest.rows(list, R.id.txtName));
        assertEquals(false, new File(e.FileName).exists());
        assertEquals(true, new File(b.FileName).exists());
    }

    /**
     * Lays the list out at 480×800 so that child views exist, clicks each row whose title matches,
     * and returns the dialog the click showed.
     */
    static AlertDialog menu(ListView list, String name) {
        list.measure(480, 800);
        list.layout(0, 0, 480, 800);
        DownloadsListAdapter rows = (DownloadsListAdapter) list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItemAtPosition(i).Title.equals(name)) {
                list.performItemClick(list.getChildAt(i), i, 0);
            }
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the menu entries as strings in adapter order.
     */
    static List<String> items(AlertDialog menu) {
        List<String> out = new ArrayList<>();
        for (int j = 0; j < menu.getListView().getAdapter().getCount(); j++) {
            out.add(String.valueOf(menu.getListView().getAdapter().getItem(j)));
        }
        return out;
    }

    /** Picks a menu entry; gives the service action it started with its NotifyID, if any. */
    static String pick(ListView list, String name, String entry) {
        AlertDialog menu = menu(list, name);
        shadowOf(menu).clickOnItem(items(menu).indexOf(entry));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Null when the click started no service.
        return started == null ? null : started.getStringExtra("Action") + " " + started.getIntExtra("NotifyID", -1);
    }

    /** The media index as a device answers a delete by path: the rows it removed, here none. */
    static class MediaIndex extends ContentProvider {
        final List<String> deleted;

        MediaIndex(List<String> deleted) {
            this.deleted = deleted;
        }

        public int delete(Uri uri, String where, String[] args) {
            // Records every selection argument, which here are file paths, and reports zero rows
            // deleted.
            deleted.addAll(Arrays.asList(args));
            return 0;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] c, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    static Intent action(Download d, String action) {
        // A null action is used to start a row's download; SR, RN and Redl are the other actions
        // these tests send.
        return new Intent(app(), DownloadService.class).putExtra("NotifyID", d.NotifyID).putExtra("Action", action);
    }

    /**
     * Stores a row for a file under the download prefix, saved in the app's external Downloads
     * directory. Status 0 gets empty status text and any other status gets Stopped; when have is
     * given, those bytes are written as the partial file and counted as Downloaded.
     */
    static Download row(int id, String name, int status, byte[] have) throws Exception {
        Download d = new Download();
        d.NotifyID = id;
        d.URL = Constant.DownloadPreLink + name;
        d.Title = name;
        d.FileName = new File(app().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name).getPath();
        d.Status = status;
        d.TStatus = status == 0 ? "" : "Stopped";
        d.Downloaded = have == null ? 0 : have.length;
        if (have != null) {
            new File(d.FileName).getParentFile().mkdirs();
            Files.write(new File(d.FileName).toPath(), have);
        }
        new Database(app()).AddDownload(d);
        // Rows are stored at least 2 ms apart, and the screen lists them newest first, as the
        // asserted orders show.
        Thread.sleep(2);
        return d;
    }

    static int serve(Intent intent) {
        // Each call builds a new service instance and gives it one start command, with start id 1.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        return intent.getIntExtra("NotifyID", -1);
    }

    /** The row once its worker has ended and posted its last notification. */
    static Download await(int id) throws InterruptedException {
        Download d = null;
        // Polls up to 250 times at 20 ms, about five seconds, and returns the last row read even
        // if it never settled, so the callers' asserts report its state.
        for (int i = 0; i < 250; i++) {
            d = new Database(app()).GetDownloadById(id);
            // A non-zero status ends the wait only once the notification text equals TStatus, so
            // the worker's last notification has been posted.
            if (d.Status != 0 && d.TStatus.equals(text(id))) {
                break;
            }
            Thread.sleep(20);
        }
        return d;
    }

    static String text(int id) {
        Notification n = notifications().getNotification(id);
        // Null when no notification with that id is showing.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static byte[] bytes(String name) throws Exception {
        // Reads the whole served file, which tests use as the expected contents.
        try (InputStream in = new URL(Constant.DownloadPreLink + name).openStream()) {
            return in.readAllBytes();
        }
    }
}
