/*
 * Checks the blog list screen and the post screen it opens. The list shows the title it was
 * started with and one row per post, each with a title, an excerpt, a date and a comment count. A
 * row's read button starts the post screen with a per-post feed URL, and that screen shows the
 * post, its comments and a popup sized to the screen width. A second test edits the excerpt column
 * directly to check how excerpts are cut.
 */
package com.alrelor.zalvirio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class BlogTest extends PortalTest {

    /**
     * Builds the blog screen from the two extras it reads: the page title and the feed URL.
     */
    static BlogActivity blog() {
        Intent i = new Intent(app(), BlogActivity.class).putExtra("Title", "Cell Leaders' Blog")
                .putExtra("URL", "http://www.church-portal.example/leadersblog/?json=1");
        return Robolectric.buildActivity(BlogActivity.class, i).setup().get();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString().trim();
    }

    /**
     * Asks the adapter for a new row view without a recycled one, so each call reflects the data
     * columns as they are now.
     */
    static View row(BlogActivity a, int row) {
        ListView list = a.findViewById(R.id.listview);
        return list.getAdapter().getView(row, null, list);
    }

    @Test
    public void postsListedAndOneOpensWithItsComments() {
        BlogActivity a = blog();
        assertEquals("Cell Leaders' Blog", text(a.getWindow().getDecorView(), R.id.PAGE_TITLE));
        assertEquals(1, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
        View row = row(a, 0);
        assertEquals("Leading a Growing Cell", text(row, R.id.Blog_Title));
        assertEquals("Five habits of cell leaders whose cells grow every quarter.", text(row, R.id.Blog_excerpt));
        assertEquals("2017-03-14 18:00:00", text(row, R.id.date_time));
        assertEquals("1 Comments", text(row, R.id.comnt_count));
        row.findViewById(R.id.Blog_read).performClick();
        Intent i = nextStarted();
        // The read button's intent carries a URL on the same feed host that adds the post's id to
        // the query.
        assertEquals("http://www.church-portal.example/leadersblog/?p=9&json=1", i.getStringExtra("view_URL"));
        Activity post = Robolectric.buildActivity(BlogPopupActivity.class, i).setup().get();
        View v = post.getWindow().getDecorView();
        assertEquals("Cell Leaders' Blog", text(v, R.id.page_title));
        assertEquals("Leading a Growing Cell", text(v, R.id.BLOG_TITLE));
        assertEquals("Five habits of cell leaders whose cells grow every quarter.", text(v, R.id.BLOG_CONTENT));
        View comment = ((ViewGroup) post.findViewById(R.id.listview)).getChildAt(0);
        assertEquals("Kofi Boateng", text(comment, R.id.commenter_name));
        assertEquals("Thank you, this helps my cell.", text(comment, R.id.BlogComment));
        assertEquals("2017-03-15 08:00:00", text(comment, R.id.BlogDate));
        post.findViewById(R.id.btn).performClick();
        // The popup is three quarters of the display width in whole pixels; for example, 480 wide
        // gives 480 * 3 / 4 = 360.
        assertEquals(post.getResources().getDisplayMetrics().widthPixels * 3 / 4,
                shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getWidth());
        // Both screens are rebuilt after tasks are queued, so that any dialog they show can be
        // checked against their teardown.
        List<Runnable> tasks = WallTest.queueTasks();
        WallTest.assertDialogGoesWithTheScreen(Robolectric.buildActivity(BlogPopupActivity.class, i).setup(), tasks);
        WallTest.assertDialogGoesWithTheScreen(Robolectric.buildActivity(BlogActivity.class, a.getIntent()).setup(), tasks);
    }

    @Test
    public void excerptCutBeforeItsFirstLineBreak() {
        BlogActivity a = blog();
        // Only the text before the first br tag is kept, with the tags stripped.
        a.EXCERPT.set(0, "<p>First line<br/>Second line<br/>Third</p>");
        assertEquals("First line", text(row(a, 0), R.id.Blog_excerpt));
        // With no line break, the excerpt shown is a lone dot.
        a.EXCERPT.set(0, "<p>No break at all</p>");
        assertEquals(".", text(row(a, 0), R.id.Blog_excerpt));
    }
}
