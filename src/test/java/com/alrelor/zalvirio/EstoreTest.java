/*
 * Robolectric tests for the e-store screens: the package list and search in EstoreActivity, the
 * file list in Estore_buy, and the item list and download hand-off in Purchased_Item_Show. Each
 * test builds an activity, drives it with clicks and checks the screen through rows(), which
 * flattens a list into one string so a single assertEquals covers every row and column. Clicks
 * that swap fragments are followed by idle() before anything is read. shown() reads whatever
 * fragment sits in container_tab, and packageItems() puts the item fragment there itself and then
 * polls until its list has an adapter.
 */
package com.alrelor.zalvirio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import portal.PortalServer;

public class EstoreTest extends PortalTest {

    @Test
    public void estoreListsThePackagesBoughtWithTheirMediaAndOpensOne() {
        signIn();
        AppCompatActivity estore = Robolectric.buildActivity(EstoreActivity.class).setup().get();
        ListView list = estore.findViewById(R.id.listview);
        // Rows are joined with ", " and the columns in a row with " | ", so this expects two rows,
        // each read from Estore_Title, fileprice and Estore_Price in that order.
        assertEquals("Faith Series | Video : | $ 4.99, Worship Songs | Audio : | $ 2.99",
                rows(list, R.id.Estore_Title, R.id.fileprice, R.id.Estore_Price));
        // Position 1 is the second row, Worship Songs. A null view is passed, and the click must
        // put a fragment in container_tab whose arguments hold packageid 2.
        list.performItemClick(null, 1, 0);
        idle();
        assertEquals("2", shown(estore).getArguments().getString("packageid"));
        // Going back must bring the list back with both packages. Only titles are compared here.
        estore.onBackPressed();
        idle();
        assertEquals("Faith Series, Worship Songs", rows(estore.findViewById(R.id.listview), R.id.Estore_Title));
    }

    @Test
    public void withoutNetworkTheEstoreShowsTheAlertAndNoLoadingDialog() {
        signIn();
        // A null active network is set before setup(), so the activity's startup checks run with
        // no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(EstoreActivity.class).setup();
        // The cast fails unless the latest dialog is an AlertDialog, and its title must be the
        // no-connection text.
        assertEquals("No Internet Connection", String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
        // Every dialog ever shown is checked, so the test fails only if a progress dialog is still
        // showing. One that was shown and then dismissed passes.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    @Test
    public void searchMatchesTitlesIgnoringCaseAndOpensTheMatch() {
        signIn();
        AppCompatActivity estore = Robolectric.buildActivity(EstoreActivity.class).setup().get();
        ListView list = estore.findViewById(R.id.listview);
        EditText search = estore.findViewById(R.id.search_et);
        // No title contains "psalm", so the list must have zero rows. rows() returns "" for an
        // empty adapter.
        search.setText("psalm");
        estore.findViewById(R.id.search_btn).performClick();
        idle();
        assertEquals("", rows(list, R.id.Estore_Title));
        // The upper-case query must still find "Worship Songs", which shows that the match ignores
        // case. It becomes the only row, at position 0.
        search.setText("WORSHIP");
        estore.findViewById(R.id.search_btn).performClick();
        idle();
        assertEquals("Worship Songs | Audio :", rows(list, R.id.Estore_Title, R.id.fileprice));
        // Position 0 of the filtered list must open package 2, not the first package of the full
        // list, so the click has to resolve against the filtered data.
        list.performItemClick(null, 0, 0);
        idle();
        assertEquals("2", shown(estore).getArguments().getString("packageid"));
    }

    @Test
    public void packageDetailListsItsFilesWithPrices() {
        // Estore_buy reads the package from the PACKAGE_ID extra. Package 2 is expected to have
        // one file, shown in five columns.
        Activity buy = Robolectric.buildActivity(Estore_buy.class,
                new Intent(app(), Estore_buy.class).putExtra("PACKAGE_ID", "2")).setup().get();
        assertEquals("Easter Medley | Live recording | audio | 0.003 | 0.99", rows(buy.findViewById(R.id.listview),
                R.id.Estore_Title, R.id.Estore_Value, R.id.Estore_filetype, R.id.Estore_Size, R.id.Estore_Price));
    }

    @Test
    public void packageItemsShowSizesAndATapHandsTheFileToTheDownloadManager() throws Exception {
        AppCompatActivity estore = Robolectric.buildActivity(EstoreActivity.class).setup().get();
        ListView list = packageItems(estore);
        assertEquals("Faith Part 1 | Size :0.004 MB, Faith Part 2 | Size :0.005 MB", rows(list, R.id.title, R.id.size));
        // Position 1 and id 1 pick the second item, Faith Part 2. No idle() is needed because the
        // request is checked right away.
        list.performItemClick(null, 1, 1);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) estore.getSystemService(Context.DOWNLOAD_SERVICE));
        // The shadow DownloadManager records requests instead of downloading, so exactly one
        // enqueue must have happened.
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The request URI is Constant.DownloadPreLink followed by the item's file name. Title and
        // MIME type come from the same item.
        assertEquals(Constant.DownloadPreLink + "faith-part2.mp4", request.getUri().toString());
        assertEquals("Faith Part 2", request.getTitle());
        assertEquals("video/mp4", request.getMimeType());
    }

    @Test
    public void packageItemsOfAFailedRequestAreAnEmptyList() throws Exception {
        // The "down" entry for the packages_post path is added before the activity exists, so it
        // is in place when the fragment makes its request.
        PortalServer.add("down", "path=/apps/webApi/portal2/index.php/jsonce/packages_post");
        ListView list = packageItems(Robolectric.buildActivity(EstoreActivity.class).setup().get());
        // packageItems() can return a list with no adapter after it runs out of tries. This check
        // makes sure the failed request still set an adapter, just one with no rows.
        assertNotNull(list.getAdapter());
        assertEquals("", rows(list, R.id.title));
    }

    /** Shows package 1's items in the e-store and waits for their list. */
    private static ListView packageItems(AppCompatActivity estore) throws InterruptedException {
        Purchased_Item_Show items = new Purchased_Item_Show();
        Bundle args = new Bundle();
        args.putString("packageid", "1");
        items.setArguments(args);
        // commitNow() runs the transaction at once, so getView() on the next line already returns
        // the fragment's view.
        estore.getSupportFragmentManager().beginTransaction().replace(R.id.container_tab, items).commitNow();
        ListView list = items.getView().findViewById(R.id.listview);
        // Polls at most 250 times with 20 ms sleeps, about 5 seconds. Each pass sleeps to give
        // work outside the looper time to finish, then idles to run what it posted. If no adapter
        // arrives, the list is still returned.
        for (int i = 0; i < 250 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return list;
    }

    /**
     * Returns the fragment now in container_tab, or null when the slot is empty.
     */
    private static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_tab);
    }

    /**
     * Builds each row with getView(i, null, list), so rows outside the visible area count too. For
     * ids A, B and two rows the result is "a0 | b0, a1 | b1". A null or empty adapter gives "".
     * Every id must name a TextView in the row, or the cast or getText fails.
     */
    static String rows(ListView list, int... ids) {
        ListAdapter adapter = list.getAdapter();
        StringBuilder b = new StringBuilder();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            for (int j = 0; j < ids.length; j++) {
                b.append(j == 0 ? (i == 0 ? "" : ", ") : " | ").append(((TextView) row.findViewById(ids[j])).getText());
            }
        }
        return b.toString();
    }
}
