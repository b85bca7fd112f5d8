package com.alrelor.zalvirio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.alrelor.R;

import dev.env.videodownloader.download.Database;
import dev.env.videodownloader.download.Download;
import dev.env.videodownloader.download.DownloadService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class DownloadsTest extends PortalTest {

    @Test
    public void aFileFromTheDownloadCentreEndsOnDisk() throws Exception {
        Activity centre = Robolectric.buildActivity(DownloadCenterActivity.class).setup().get();
        ((ListView) centre.findViewById(R.id.listviewblog)).performItemClick(null, 0, 0);
        Intent list = nextStarted();
        assertEquals("VIDEO", list.getStringExtra("pagename"));
        Activity stores = Robolectric.buildActivity(StoresActivity.class, list).setup().get();
        ListView rows = stores.findViewById(R.id.listview);
        assertEquals("Choir Rehearsal | video  0.006, Sunday Service Highlights | video  0.005",
                EstoreTest.rows(rows, R.id.media_title, R.id.downloadmedia));
        rows.performItemClick(null, 0, 0);
        Download d = await(serve(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
        assertEquals(1, d.Status);
        assertArrayEquals(bytes("choir-rehearsal.mp4"), Files.readAllBytes(new File(d.FileName).toPath()));
    }

    @Test
    public void serviceResumesAStoppedDownloadAndRemovesItsNotification() throws Exception {
        Download d = row(5, "morning-prayer.mp3", 3, Arrays.copyOf(bytes("morning-prayer.mp3"), 1000));
        d = await(serve(action(d, "SR")));
        assertEquals(1, d.Status);
        assertArrayEquals(bytes("morning-prayer.mp3"), Files.readAllBytes(new File(d.FileName).toPath()));
        assertEquals("100% (3.1 KB / 3.1 KB) - 0 B/s", text(d.NotifyID));
        serve(action(d, "RN"));
        assertNull(notifications().getNotification(d.NotifyID));
    }

    static Intent action(Download d, String action) {
        return new Intent(app(), DownloadService.class).putExtra("NotifyID", d.NotifyID).putExtra("Action", action);
    }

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
        return d;
    }

    static int serve(Intent intent) {
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        return intent.getIntExtra("NotifyID", -1);
    }

    /** The row once its worker has ended and posted its last notification. */
    static Download await(int id) throws InterruptedException {
        Download d = null;
        for (int i = 0; i < 250; i++) {
            d = new Database(app()).GetDownloadById(id);
            if (d.Status != 0 && d.TStatus.equals(text(id))) {
                break;
            }
            Thread.sleep(20);
        }
        return d;
    }

    static String text(int id) {
        Notification n = notifications().getNotification(id);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    static byte[] bytes(String name) throws Exception {
        try (InputStream in = new URL(Constant.DownloadPreLink + name).openStream()) {
            return in.readAllBytes();
        }
    }
}
