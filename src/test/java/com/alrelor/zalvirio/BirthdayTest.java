/*
 * Checks the birthday list and the greeting screen against the portal server. The list shows
 * names, formatted dates and churches, and tapping a row starts the greeting screen for that
 * person. There, a post adds a comment stored under the signed-in account and clears the box,
 * while a failed post keeps the typed text and leaves the list unchanged. A second test refills
 * the list's columns to check the ordinal suffix of each day.
 */
package com.alrelor.zalvirio;

import static com.alrelor.zalvirio.WallTest.assertDialogGoesWithTheScreen;
import static com.alrelor.zalvirio.WallTest.queueTasks;
import static com.alrelor.zalvirio.WallTest.runTasks;
import static com.alrelor.zalvirio.WallTest.texts;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.alrelor.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class BirthdayTest extends PortalTest {

    @Test
    public void birthdaysListDatesAndATapOpensGreetingsWhereAPostedGreetingShows() {
        signIn();
        BirthDayActivity list = Robolectric.buildActivity(BirthDayActivity.class).setup().get();
        idle();
        assertEquals(List.of("Pastor Ruth Mensah", "Sis Grace Adeyemi", "Bro Kofi Boateng", "Bro Samuel Okafor"),
                texts(list.lvDetail, R.id.media_title));
        assertEquals(List.of("9th,JANUARY", "21st,APRIL", "30th,JULY", "2nd,NOVEMBER"),
                texts(list.lvDetail, R.id.downloadmedia));
        assertEquals("Fellowship Central", texts(list.lvDetail, R.id.church).get(1));

        // Position 3 is the fourth row; the intent it starts carries that person's id in the
        // Userid extra, which the greeting screen then reads.
        list.lvDetail.performItemClick(null, 3, 0);
        Intent open = nextStarted();
        assertEquals("7", open.getStringExtra("Userid"));
        PostBirthdayComment greet = Robolectric.buildActivity(PostBirthdayComment.class, open).setup().get();
        idle();
        assertEquals("SEND YOUR GREETINGS TO BRO SAMUEL OKAFOR",
                ((TextView) greet.findViewById(R.id.greetingto)).getText().toString());
        assertEquals(0, texts(greet.lv_comments, R.id.BlogComment).size());

        greet.Et_Comment.setText("Happy birthday, Bro Sam!");
        // The same task list is handed to runTasks after each post and to the dialog checks at the
        // end.
        List<Runnable> tasks = queueTasks();
        greet.post.performClick();
        runTasks(tasks, greet.lv_comments);
        assertEquals(List.of("Happy birthday, Bro Sam!"), texts(greet.lv_comments, R.id.BlogComment));
        // The commenter shown is the signed-in account, not the person greeted.
        assertEquals(List.of("Sis Grace Adeyemi"), texts(greet.lv_comments, R.id.commenter_name));
        assertEquals("", greet.Et_Comment.getText().toString());
        // The third stored greeting row is checked for the sender id, the signed-in account's id.
        assertEquals("42", PortalServer.rows("greetings").get(2).get("from_id"));

        // Marks the insert endpoint as down, so the next post fails: a toast shows, the box keeps
        // its text and the list keeps only the earlier greeting.
        PortalServer.add("down", "path=/apps/webApi/portal2/index.php/json/birthdaycommeninsert_e");
        greet.Et_Comment.setText("Many happy returns");
        greet.post.performClick();
        runTasks(tasks, greet.lv_comments);
        assertEquals("Error Occured", ShadowToast.getTextOfLatestToast());
        assertEquals("Many happy returns", greet.Et_Comment.getText().toString());
        assertEquals(List.of("Happy birthday, Bro Sam!"), texts(greet.lv_comments, R.id.BlogComment));

        // Both screens are rebuilt fresh to check that a dialog they show goes with them when they
        // close.
        assertDialogGoesWithTheScreen(Robolectric.buildActivity(BirthDayActivity.class).setup(), tasks);
        assertDialogGoesWithTheScreen(Robolectric.buildActivity(PostBirthdayComment.class, open).setup(), tasks);
    }

    @Test
    public void birthdayDaysTakeTheirEnglishSuffix() {
        BirthDayActivity list = Robolectric.buildActivity(BirthDayActivity.class).setup().get();
        idle();
        // All four columns are parallel per row, so they are emptied and refilled together to keep
        // every row complete; texts reads the rows after the change.
        for (List<String> column : List.of(list.NAME, list.CHURCH, list.PICTUREID, list.DOB)) {
            column.clear();
        }
        for (String dob : new String[] {"2000-01-01", "2000-02-02", "2000-03-03", "2000-05-11", "2000-06-12",
                "2000-07-13", "2000-08-22", "2000-09-23", "2000-12-31"}) {
            list.NAME.add("x");
            list.CHURCH.add("c");
            list.PICTUREID.add("p");
            list.DOB.add(dob);
        }
        // Days 1 and 31 take st, 2 and 22 take nd, 3 and 23 take rd, while 11, 12 and 13 take th
        // even though they end in 1, 2 and 3.
        assertEquals(List.of("1st,JANUARY", "2nd,FEBRUARY", "3rd,MARCH", "11th,MAY", "12th,JUNE", "13th,JULY",
                "22nd,AUGUST", "23rd,SEPTEMBER", "31st,DECEMBER"), texts(list.lvDetail, R.id.downloadmedia));
    }
}
