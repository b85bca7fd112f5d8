/*
 * Robolectric tests for the Did you know page, the resource centre with its bundled HTML pages,
 * and the ministry apps list with its install and uninstall buttons. text() reads trimmed text
 * from a view, apps() builds MinistryAppActivity, and row() makes a fresh row view from its
 * adapter. A test moves from one screen to the next by clicking, taking the started intent from
 * nextStarted(), and building the next activity from that intent.
 */
package com.alrelor.zalvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.R;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

public class FeaturesTest extends PortalTest {

    /**
     * Trimming keeps leading or trailing whitespace in the layout or the response from breaking
     * the comparisons.
     */
    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString().trim();
    }

    @Test
    public void didYouKnowNumbersTheEntriesSplitAtEachD() {
        DiduknowActivity a = Robolectric.buildActivity(DiduknowActivity.class).setup().get();
        assertEquals("Did you know", text(a.getWindow().getDecorView(), R.id.TITLE));
        // Runs of whitespace are collapsed to one space before comparing, so line breaks between
        // entries don't matter. Each entry must start with its number and a dot.
        assertEquals("1.Did you know that the first cell met in a living room in 1998? "
                + "2.Did you know that the choir sings in eleven languages? "
                + "3.Did you know that every Sunday service is streamed live?",
                text(a.getWindow().getDecorView(), R.id.Topics).replaceAll("\\s+", " "));
        // The content is HTML paragraphs, percent-encoded by Uri.encode. The expected text has
        // exactly two entries, so the capital D in "Deborah" and "Dorcas" inside a sentence must
        // not start a new entry.
        PortalServer.add("posts", "cat_code=6&title=Did%20you%20know&content="
                + Uri.encode("<p>Did you know that Deborah leads the choir?</p><p>Did you know that the Dorcas team sews?</p>"));
        a = Robolectric.buildActivity(DiduknowActivity.class).setup().get();
        assertEquals("1.Did you know that Deborah leads the choir? 2.Did you know that the Dorcas team sews?",
                text(a.getWindow().getDecorView(), R.id.Topics).replaceAll("\\s+", " "));
        // With the "down" entry for /features/dyk added, a fresh screen must show an empty Topics
        // view.
        PortalServer.add("down", "path=/features/dyk");
        a = Robolectric.buildActivity(DiduknowActivity.class).setup().get();
        assertEquals("", text(a.getWindow().getDecorView(), R.id.Topics));
    }

    @Test
    public void resourceCentreOpensEachAssetPage() throws Exception {
        Resource_center_Activity a = Robolectric.buildActivity(Resource_center_Activity.class).setup().get();
        ListView list = a.findViewById(R.id.listResourceCenter);
        // Four pages are expected. Each pass clicks one row, reads the started intent, checks that
        // the asset exists and holds HTML, and then opens WebViewActivity with that same intent.
        assertEquals(4, list.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            String title = text(list.getAdapter().getView(i, null, list), R.id.tv);
            list.performItemClick(null, i, 0);
            Intent page = nextStarted();
            assertEquals(title, page.getStringExtra("pagename"));
            String url = page.getStringExtra("weburl");
            try (InputStream in = app().getAssets().open(url.substring("file:///android_asset/".length()))) {
                // The delimiter \A matches only at the start of input, so next() returns the whole
                // stream as one token.
                assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("<html"));
            }
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
            assertEquals(title, text(web.getWindow().getDecorView(), R.id.pagetitle));
            // The web view must have loaded exactly the weburl from the intent, and the page title
            // must match the row's title.
            assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }

    static MinistryAppActivity apps() {
        return Robolectric.buildActivity(MinistryAppActivity.class).setup().get();
    }

    /**
     * Passing a null convertView makes a new row view for any position, whether or not it is on
     * screen.
     */
    static View row(MinistryAppActivity a, int row) {
        ListView list = a.findViewById(R.id.listview);
        return list.getAdapter().getView(row, null, list);
    }

    @Test
    public void ministryAppsShowInstalledStateAndOpenTheMarket() {
        // The package is installed before the screen is built. Row 1 must then read UNINSTALL,
        // while row 0 reads INSTALL.
        PackageInfo radio = new PackageInfo();
        radio.packageName = "org.fellowship.radio";
        shadowOf(app().getPackageManager()).installPackage(radio);
        MinistryAppActivity a = apps();
        assertEquals(3, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
        assertEquals("Fellowship Bible", text(row(a, 0), R.id.commentername));
        assertEquals("Read and share the daily Bible plan.", text(row(a, 0), R.id.tv_comments));
        assertEquals("INSTALL", text(row(a, 0), R.id.install));
        assertEquals("UNINSTALL", text(row(a, 1), R.id.install));
        row(a, 0).findViewById(R.id.install).performClick();
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=org.fellowship.bible", market.getDataString());
    }

    @Test
    public void ministryAppFallsBackToTheWebWhenNoMarketHandlesTheLink() {
        // With checkActivities(true), starting an intent that nothing resolves throws instead of
        // being recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=org.fellowship.celltracker";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Only the http Play Store URL resolves, to a made-up browser. The started intent must
        // carry that URL, which means the market intent for row 2 was not the one recorded.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        MinistryAppActivity a = apps();
        row(a, 2).findViewById(R.id.install).performClick();
        assertEquals(web, nextStarted().getDataString());
    }
}
