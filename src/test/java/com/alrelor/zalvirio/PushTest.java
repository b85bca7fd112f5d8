/*
 * Tests the app's push handling end to end. Each broadcast carries the RECEIVE action and the
 * app's category, and the app's receiver answers it by posting a notification. The test takes that
 * one notification and reads its content intent to check the target screen and its filename and
 * URL extras. Two paths are checked: a cat_code plus a message, which goes through
 * MyFirebaseMessagingService, and a bare notification text. Any other text is kept as the last
 * received message with its time. A registration broadcast starts MyIntentService, which stores
 * the id that HomeActivity later sends as the device id.
 */
package com.alrelor.zalvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.alrelor.R;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import portal.PortalServer;

public class PushTest extends PortalTest {

    /**
     * This is the feed base URL that notification intents must carry, with the cat_code appended.
     */
    private static final String FEED = "http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=";
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Test
    public void fcmMessageThroughGcmReceiverNotifiesAndItsTapOpensTheFeed() {
        // The receiver hands the message on by starting MyFirebaseMessagingService. Robolectric
        // only records that start, so the test finds the recorded intent and runs the service with
        // it.
        broadcast(RECEIVE, "from", "1234", "cat_code", "4", "message", "A new word");
        Robolectric.buildService(MyFirebaseMessagingService.class, started(MyFirebaseMessagingService.class))
                .create().startCommand(0, 1);
        Notification n = take();
        assertEquals("New Post in Prophecies Blog", n.extras.getString(Notification.EXTRA_TITLE));
        assertOpens(n, "SpecialSerivceReportActivity", "Prophecies", FEED + "4");
    }

    @Test
    public void eachCatCodeTitlesItsNotificationAndPicksItsScreen() {
        // The columns are cat_code, expected title, target screen's simple class name and filename
        // extra. A null filename means neither filename nor URL is set. "none" is an unknown code,
        // so the message itself becomes the title and the notification opens HomeActivity.
        String[][] cases = {
                {"1", "New Post in Special Service Report", "SpecialSerivceReportActivity", "Special Service Report"},
                {"10", "New Post in Media Blog", "SpecialSerivceReportActivity", "Media Blog"},
                {"3", "New Prayer Post in Prayer Blog", "SpecialSerivceReportActivity", "Prayer Blog"},
                {"6", "New Post in Did you know Blog", "SpecialSerivceReportActivity", "Did you know"},
                {"8", "New Post in Cell Leaders' Blog", "SpecialSerivceReportActivity", "Cell Leaders' Blog"},
                {"5", "New Post in Ministry News Blog", "MinistryNewActivity", null},
                {"9", "New Update on Upcoming events", "UpcomingEventsActivity", null},
                {"12", "New Product now available in Estore", "EstoreActivity", null},
                {"17", "New Post in CEPF Book of Acts Blog", "CepfBookofAct", null},
                {"none", "Service moved to 5pm", "HomeActivity", null}};
        for (String[] c : cases) {
            Intent message = new Intent(app(), MyFirebaseMessagingService.class).putExtra("from", "1234")
                    .putExtra("cat_code", c[0]).putExtra("message", "Service moved to 5pm");
            Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
            Notification n = take();
            assertEquals(c[1], n.extras.getString(Notification.EXTRA_TITLE));
            assertOpens(n, c[2], c[3], c[3] == null ? null : FEED + c[0]);
        }
    }

    @Test
    public void c2dmNotificationTextOpensItsFeed() {
        broadcast(RECEIVE, "notification", "Special Service Report");
        assertOpens(take(), "SpecialSerivceReportActivity", "Special Service Report", FEED + "1");
    }

    @Test
    public void eachNotificationTextOpensItsScreen() throws InterruptedException {
        // The columns are notification text, target screen, filename and URL. Matching ignores
        // case and the missing apostrophe, as "media blog" and "Cell Leaders Blog" show. "Did you
        // know" opens DiduknowActivity here, while cat_code 6 opens SpecialSerivceReportActivity.
        String[][] cases = {
                {"media blog", "SpecialSerivceReportActivity", "Media Blog", FEED + "10"},
                {"Prophecies", "SpecialSerivceReportActivity", "Prophecies", FEED + "4"},
                {"Cell Leaders Blog", "SpecialSerivceReportActivity", "Cell Leaders' Blog", FEED + "8"},
                {"Did you know", "DiduknowActivity", "Did you know", FEED + "6"},
                {"Ministry News", "MinistryNewActivity", null, null},
                {"estore", "EstoreActivity", null, null},
                {"Special download center", "DownloadCenterActivity", null, null}};
        for (String[] c : cases) {
            // idleFor moves Robolectric's simulated clock forward by a millisecond, and the sleep
            // below moves the real one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
            Thread.sleep(2); // the receiver keys each notification and its intent by the millisecond
            broadcast(RECEIVE, "notification", c[0]);
            assertOpens(take(), c[1], c[2], c[3]);
        }
        // None of these known texts may be stored as the received message. The default read here
        // is the same text the message screen shows.
        assertEquals("No new message", prefs().getString("RECVD", "No new message"));
    }

    @Test
    public void otherTextIsKeptWithItsTimeAndShownBySendMessageToEveryone() {
        broadcast(RECEIVE, "notification", "Prayer meeting at 6 by BRO KOFI");
        // toGMTString has one-second resolution, so this matches the receiver's stored time as
        // long as both are taken within the same second.
        String received = new Date().toGMTString();
        Intent open = assertOpens(take(), "SendMessagetoEveryone", null, null);
        SendMessagetoEveryone screen = Robolectric.buildActivity(SendMessagetoEveryone.class, open).setup().get();
        assertEquals("Prayer meeting at 6 by BRO KOFI", text(screen, R.id.Recived));
        assertEquals(received, text(screen, R.id.Recived_time));
    }

    @Test
    public void registrationIdIsStoredAndHomeSendsItAsTheDeviceId() throws Exception {
        broadcast("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "APA91-grace");
        // The registration broadcast must start MyIntentService, and start it only once, as the
        // null from the second read shows.
        Intent registration = shadowOf((Application) app()).getNextStartedService();
        assertEquals(MyIntentService.class.getName(), registration.getComponent().getClassName());
        assertNull(shadowOf((Application) app()).getNextStartedService());
        Robolectric.buildService(MyIntentService.class, registration).create().startCommand(0, 1);
        // The service may post work to a looper other than the main one, so every known looper is
        // idled.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        assertEquals("APA91-grace", prefs().getString("Regid", null));
        assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());

        signIn();
        // A telephony device id is set, yet the stored row's deviceid must be the registration id,
        // not this number.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035640042");
        Robolectric.buildActivity(HomeActivity.class).setup();
        List<Map<String, String>> devices = PortalServer.rows("devices");
        Map<String, String> device = devices.get(devices.size() - 1);
        assertEquals("APA91-grace", device.get("deviceid"));
        assertEquals("42", device.get("userid"));
    }

    @Test
    public void removeBadgeBroadcastsTheCountForThisAppsLauncher() {
        MyBroadcastReceiver.removeBadge(app(), 3);
        List<Intent> sent = shadowOf((Application) app()).getBroadcastIntents();
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", badge.getAction());
        assertEquals(3, badge.getIntExtra("badge_count", -1));
        assertEquals(app().getPackageName(), badge.getStringExtra("badge_count_package_name"));
        assertEquals(SplashActivity.class.getName(), badge.getStringExtra("badge_count_class_name"));
    }

    /**
     * extras are read as key and value pairs, so an odd count throws
     * ArrayIndexOutOfBoundsException. idle delivers whatever the receiver posted to the main
     * looper.
     */
    private static void broadcast(String action, String... extras) {
        Intent intent = new Intent(action).addCategory("com.alrelor");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app().sendBroadcast(intent);
        idle();
    }

    /**
     * The recorded service starts are drained until one matches the class. Starts that do not
     * match are discarded, and null is returned if none matches.
     */
    private static Intent started(Class<?> service) {
        for (Intent next; (next = shadowOf((Application) app()).getNextStartedService()) != null; ) {
            if (next.getComponent().getClassName().equals(service.getName())) {
                return next;
            }
        }
        return null;
    }

    /** The one notification posted since the last call. */
    private static Notification take() {
        // Exactly one notification must exist. cancelAll clears it so the next take sees only
        // newly posted ones.
        List<Notification> all = shadowOf(manager()).getAllNotifications();
        assertEquals(1, all.size());
        manager().cancelAll();
        return all.get(0);
    }

    /**
     * The expected class name is built from the receiver's package plus the simple name. null
     * filename or url means the extra must be absent.
     */
    private static Intent assertOpens(Notification n, String screen, String filename, String url) {
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MyBroadcastReceiver.class.getPackage().getName() + "." + screen, open.getComponent().getClassName());
        assertEquals(filename, open.getStringExtra("filename"));
        assertEquals(url, open.getStringExtra("URL"));
        return open;
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences("ZALVIRIO", Context.MODE_PRIVATE);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
