/*
 * Checks when AppRater prompts for a rating and where its Rate button leads, using plain
 * Robolectric activities and reading the "apprater" preferences directly. The button helper finds
 * dialog buttons by label prefix.
 */
package com.alrelor.zalvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * Three launches on the first day are not enough; moving the recorded first launch four days
     * back makes the fourth launch prompt.
     */
    @Test
    public void promptsAfterThreeLaunchesAndThreeDaysUntilDeclined() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);

        AppRater.app_launched(activity);
        AppRater.app_launched(activity);
        AppRater.app_launched(activity);
        assertNull("three launches on the first day", ShadowDialog.getLatestDialog());

        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000).commit();
        AppRater.app_launched(activity);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());

        // After "No, thanks" the flag is saved, a later launch opens no new dialog, and launches
        // are still counted, reaching 4.
        button(prompt.findViewById(android.R.id.content), "No, thanks").performClick();
        assertTrue(prefs.getBoolean("dontshowagain", false));
        AppRater.app_launched(activity);
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertEquals(4, prefs.getLong("launch_count", 0));
    }

    @Test
    public void rateOpensTheStorePageOnTheWebWhereNoAppHandlesTheMarketLink() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.alrelor.zalvirio"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        AppRater.showRateDialog(activity, null);
        button(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), "Rate ").performClick();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    /**
     * Searches the view tree depth-first for the first Button whose label starts with text and
     * returns null if there is none; the prefix match lets "Rate " find a label that continues
     * with more words.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().startsWith(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
