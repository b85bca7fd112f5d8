/*
 * Robolectric tests for HomeActivity and what it opens. They cover device registration on launch,
 * the slideshow and its timer, the tiles that either start activities or put a section fragment in
 * container_tab, the action popup and the MoreLinks grid, logout, the live stream page, and the
 * Special Features and blog lists. home() signs in and builds the activity. shown() clicks a tile
 * and finds that section's list, opened() clicks a row and returns the intent it started, and
 * feed() builds the list screen from that intent, so a test can follow a tap all the way to the
 * loaded titles.
 */
package com.alrelor.zalvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrelor.R;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import portal.PortalServer;

public class HomeTest extends PortalTest {

    private HomeActivity home() {
        signIn();
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void homeShowsSlidesRegistersDeviceAndOpensTiles() throws Exception {
        signIn();
        // The stored Regid, the granted phone-state permission and the set device id are what the
        // registration row must carry.
        app().getSharedPreferences("ZALVIRIO", 0).edit().putString("Regid", "reg-grace-1").commit();
        shadowOf((Application) app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The second row recorded for "devices" must hold the Regid, the device id, user id 42 and
        // the full name with its "Sis" prefix, joined here by spaces into one comparison.
        Map<String, String> device = PortalServer.rows("devices").get(1);
        assertEquals("reg-grace-1 490154203237518 42 Sis Grace Adeyemi", device.get("deviceid") + " "
                + device.get("imei") + " " + device.get("userid") + " " + device.get("name"));

        // Waits up to 3 seconds of real time, idling every 20 ms, until the static bitmaparray
        // holds the six slide bitmaps.
        for (long end = System.currentTimeMillis() + 3000; HomeActivity.bitmaparray.size() < 6
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        assertEquals(6, HomeActivity.bitmaparray.size());
        ImageView slide = home.findViewById(R.id.imageView);
        // Each 6-second advance of the main looper must show the next bitmap, index 1 and then 2.
        // assertSame checks that it is the very same Bitmap object.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertSame(HomeActivity.bitmaparray.get(1), ((BitmapDrawable) slide.getDrawable()).getBitmap());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertSame(HomeActivity.bitmaparray.get(2), ((BitmapDrawable) slide.getDrawable()).getBitmap());

        // These are parallel arrays: tile i must start the activity screens[i].
        int[] tiles = {R.id.upcoming_Event, R.id.Ministry_news, R.id.estore, R.id.Cepfact};
        Class<?>[] screens = {UpcomingEventsActivity.class, MinistryNewActivity.class, EstoreActivity.class,
                CepfBookofAct.class};
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // These tiles show a fragment of the matching class in container_tab instead of starting
        // an activity. Back must remove it and leave the slot empty.
        int[] shown = {R.id.special_features, R.id.wall, R.id.cepf_blog};
        Class<?>[] sections = {SpecialFeaturesActivity.class, ShareurThoughts.class, BlogparentActivity.class};
        for (int i = 0; i < shown.length; i++) {
            home.findViewById(shown[i]).performClick();
            idle();
            assertTrue(section(home).getClass() == sections[i] && section(home).isVisible());
            home.onBackPressed();
            idle();
            assertNull(section(home));
        }
        // The home back button must finish the activity.
        home.findViewById(R.id.back_btn_home).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void registrationGoesOverHttpsWithANameOfSeveralWords() {
        signIn();
        // A first name that contains a space must stay whole in the registered name, which is read
        // from the last devices row.
        app().getSharedPreferences("ZALVIRIO", 0).edit().putString("firstname", "Mary Ann").commit();
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
        Robolectric.buildActivity(HomeActivity.class).setup();
        List<Map<String, String>> devices = PortalServer.rows("devices");
        assertEquals("Sis Mary Ann Adeyemi", devices.get(devices.size() - 1).get("name"));
        // The call to /GCM/api.php is expected to use https.
        assertEquals("https", schemeOf("/GCM/api.php"));
    }

    @Test
    public void leavingHomeEndsTheSlideshow() {
        signIn();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        // While home is alive, refreshHandler holds a message with what 0. After destroy() and
        // another 6 seconds none may remain, so the slideshow stops posting.
        assertTrue(home.get().refreshHandler.hasMessages(0));
        home.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(home.get().refreshHandler.hasMessages(0));
    }

    private static Fragment section(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container_tab);
    }

    private static AbsListView showPopup(HomeActivity home) {
        // A touch-down at (0, 0) on the action bar opens popupWindow, whose content view is the
        // list of actions.
        home.findViewById(R.id.action_bar_home).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idle();
        return (AbsListView) home.popupWindow.getContentView();
    }

    private static void tap(AbsListView list, int row) {
        // The rows are read as 0 download centre, 1 live stream and 2 logout, as the tests below
        // expect.
        list.performItemClick(list.getChildAt(row), row, 0);
    }

    @Test
    public void actionListOpensDownloadCentreAndLiveStream() {
        HomeActivity home = home();
        AbsListView popup = showPopup(home);
        assertTrue(home.popupWindow.isShowing());
        tap(popup, 0);
        assertEquals(DownloadCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(popup, 1);
        assertEquals(LiveStreamActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void moreLinksGridOpensDownloadCentreAndLiveStream() {
        HomeActivity home = home();
        // idle() lets the fragment transaction from showFragment run before gridView1 is looked
        // up.
        home.showFragment(new MoreLinks());
        idle();
        AbsListView grid = home.findViewById(R.id.gridView1);
        tap(grid, 0);
        assertEquals(DownloadCenterActivity.class.getName(), nextStarted().getComponent().getClassName());
        tap(grid, 1);
        assertEquals(LiveStreamActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void logoutFromActionListClearsCredentialsAndOpensLogin() {
        HomeActivity home = home();
        tap(showPopup(home), 2);
        SharedPreferences prefs = app().getSharedPreferences("ZALVIRIO", 0);
        // Logout must remove USERNAME and PASSWORD but keep USERID, which stays "42".
        assertFalse(prefs.contains("USERNAME") || prefs.contains("PASSWORD"));
        assertEquals("42", prefs.getString("USERID", ""));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void liveStreamLoadsThePortalLivePage() throws Exception {
        LiveStreamActivity live = Robolectric.buildActivity(LiveStreamActivity.class).setup().get();
        assertEquals("Live Stream", ((TextView) live.findViewById(R.id.pagetitle)).getText().toString());
        String url = shadowOf((WebView) live.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("http://www.church-portal.example/live", url);
        // The loaded URL is actually fetched, and the page body must contain "Live now".
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("Live now"));
        }
    }

    private static AbsListView shown(HomeActivity home, int tile) {
        home.findViewById(tile).performClick();
        idle();
        // The blog section's list is listviewblog, and every other section uses listviewSpecial.
        return (AbsListView) ((ViewGroup) section(home).getView()).findViewById(
                tile == R.id.cepf_blog ? R.id.listviewblog : R.id.listviewSpecial);
    }

    private static Intent opened(AbsListView list, int row) {
        // The row view comes from the adapter, so the click has a view whether or not the list was
        // laid out.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        return nextStarted();
    }

    private static List<String> feed(Intent intent) {
        // Builds the list screen from a started intent and returns its TITLE list, the titles it
        // loaded.
        return Robolectric.buildActivity(SpecialSerivceReportActivity.class, intent).setup().get().TITLE;
    }

    @Test
    public void specialFeaturesRowsOpenTheirScreens() {
        AbsListView list = shown(home(), R.id.special_features);
        String[] names = {"Special Service Report", "Prophecies", "Did you know"};
        // Rows 0 to 2 must open the list screen with their filename and the feed URL for category
        // codes 1, 4 and 6 in turn. Rows 3 to 5 start their own activities.
        int[] codes = {1, 4, 6};
        for (int row = 0; row < 3; row++) {
            Intent intent = opened(list, row);
            assertEquals(SpecialSerivceReportActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(names[row], intent.getStringExtra("filename"));
            assertEquals("http://www.ministry.example/apps/webApi/feed2/index.php/json/?cat_code=" + codes[row],
                    intent.getStringExtra("URL"));
        }
        // Building the screen from row 0's intent must load the Special Service Report items.
        assertTrue(feed(opened(list, 0)).contains("Easter Special Service Report"));
        Class<?>[] screens = {MinistryNewActivity.class, Resource_center_Activity.class, UpcomingEventsActivity.class};
        for (int row = 3; row < 6; row++) {
            assertEquals(screens[row - 3].getName(), opened(list, row).getComponent().getClassName());
        }
    }

    @Test
    public void blogsOpenTheFeedListsForCat8And10() {
        AbsListView list = shown(home(), R.id.cepf_blog);
        Intent leaders = opened(list, 0);
        Intent media = opened(list, 1);
        assertEquals("Cell Leaders' Blog", leaders.getStringExtra("filename"));
        assertEquals("Media Blog", media.getStringExtra("filename"));
        assertTrue(feed(leaders).contains("Leading a Growing Cell"));
        assertTrue(feed(media).contains("Behind the Cameras"));
        // The Media Blog URL must end in jsonce/?cat_code=10, a different path from the json/
        // feeds opened from Special Features.
        assertTrue(media.getStringExtra("URL").endsWith("jsonce/?cat_code=10"));
    }
}
