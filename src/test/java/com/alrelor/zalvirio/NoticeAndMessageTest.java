/*
 * Tests for posting a notice and for the broadcast message screen, driven against the reset portal
 * server. A sent notice must reach the server unchanged, clear the form, and show first on the
 * noticeboard list. A failed send must keep the text, and the loading dialog must close with the
 * screen. The message screen shows the last received message and time from preferences, or "No new
 * message". It sends text signed " by " plus the sender's title and names in upper case, reading
 * those preferences at send time. Several values contain &, +, % and #, which have special meaning
 * in a form body or URL, so the server rows show that the values are encoded and arrive intact.
 */
package com.alrelor.zalvirio;

import static com.alrelor.zalvirio.WallTest.assertDialogGoesWithTheScreen;
import static com.alrelor.zalvirio.WallTest.queueTasks;
import static com.alrelor.zalvirio.WallTest.texts;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.alrelor.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class NoticeAndMessageTest extends PortalTest {

    /**
     * The text is not trimmed, unlike InDetailTest.text, so empty or padded text is compared
     * exactly.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void postedNoticeIsAnsweredAndShowsOnTheNoticeboard() {
        signIn();
        Intent open = new Intent(app(), PostNotice_Activity.class).putExtra("pagename", "Post a Notice");
        PostNotice_Activity post = Robolectric.buildActivity(PostNotice_Activity.class, open).setup().get();
        assertEquals("Post a Notice", text(post, R.id.page_title));
        post.ET_TITLE.setText("Youth rally");
        post.ET_CONTENT.setText("Friday at 5pm & all are welcome");
        post.SEND_BTN.performClick();
        idle();
        assertEquals("Your notice was posted", ShadowToast.getTextOfLatestToast());
        assertEquals("", post.ET_TITLE.getText().toString());
        // Index 2 of the server's notices rows is where the posted notice is expected.
        Map<String, String> notice = PortalServer.rows("notices").get(2);
        assertEquals("grace@fellowship.example", notice.get("email"));
        assertEquals("Friday at 5pm & all are welcome", notice.get("content"));

        SpecialSerivceReportActivity board = Robolectric.buildActivity(SpecialSerivceReportActivity.class,
                new Intent(app(), SpecialSerivceReportActivity.class).putExtra("filename", "Noticeboard")
                        .putExtra("URL", "http://www.portal.example/apps/webApi/portal2/index.php/json/nboard/"))
                .setup().get();
        idle();
        List<String> titles = texts(board.lvDetail, R.id.tvtitle);
        // Each title row joins the notice title with the poster's name, and the new notice comes
        // first.
        assertEquals(3, titles.size());
        assertEquals("Youth rally Grace Adeyemi", titles.get(0));

        // USERNAME is changed after the screen was built. The next row's email must show the new
        // value, so the screen reads the preference when it sends, and the '+' must survive
        // encoding.
        app().getSharedPreferences("ZALVIRIO", Context.MODE_PRIVATE).edit()
                .putString("USERNAME", "grace+notices@fellowship.example").commit();
        post.ET_TITLE.setText("Bake sale");
        post.SEND_BTN.performClick();
        idle();
        assertEquals("grace+notices@fellowship.example", PortalServer.rows("notices").get(3).get("email"));
        PortalServer.add("down", "path=/apps/webApi/portal2/index.php/json/insetnboard_post");
        post.ET_TITLE.setText("Men's breakfast");
        post.SEND_BTN.performClick();
        idle();
        assertEquals("Error Occured", ShadowToast.getTextOfLatestToast());
        assertEquals("Men's breakfast", post.ET_TITLE.getText().toString());

        // The notice screen is built again before the tasks are queued. The send task is then
        // held, so its dialog is still showing when the screen closes.
        ActivityController<PostNotice_Activity> screen = Robolectric.buildActivity(PostNotice_Activity.class, open).setup();
        List<Runnable> tasks = queueTasks();
        screen.get().SEND_BTN.performClick();
        assertDialogGoesWithTheScreen(screen, tasks);
    }

    @Test
    public void messageScreenShowsTheLastReceivedAndSendsWithTheSendersName() {
        signIn();
        // This screen is built before RECVD is stored, so it must show the default text.
        SendMessagetoEveryone empty = Robolectric.buildActivity(SendMessagetoEveryone.class).setup().get();
        assertEquals("No new message", text(empty, R.id.Recived));
        app().getSharedPreferences("ZALVIRIO", Context.MODE_PRIVATE).edit()
                .putString("RECVD", "Prayer at 6 by PASTOR RUTH MENSAH").putString("Time", "21-04-2017 10:15").commit();
        SendMessagetoEveryone screen = Robolectric.buildActivity(SendMessagetoEveryone.class).setup().get();
        assertEquals("Prayer at 6 by PASTOR RUTH MENSAH", text(screen, R.id.Recived));
        assertEquals("21-04-2017 10:15", text(screen, R.id.Recived_time));

        ((EditText) screen.findViewById(R.id.message)).setText("Attendance up 20% in room #4");
        screen.findViewById(R.id.send).performClick();
        idle();
        assertEquals("Attendance up 20% in room #4 by SIS GRACE ADEYEMI", PortalServer.rows("messages").get(0).get("message"));
        assertEquals("", text(screen, R.id.message));

        // A two-word first name must appear in full, in upper case, in the next signature.
        app().getSharedPreferences("ZALVIRIO", Context.MODE_PRIVATE).edit().putString("firstname", "Grace Ann").commit();
        ((EditText) screen.findViewById(R.id.message)).setText("Welcome");
        screen.findViewById(R.id.send).performClick();
        idle();
        assertEquals("Welcome by SIS GRACE ANN ADEYEMI", PortalServer.rows("messages").get(1).get("message"));
        // The message path is marked down, so this send fails. The toast shows and the field keeps
        // its text.
        PortalServer.add("down", "path=/GCM/send_message.php");
        ((EditText) screen.findViewById(R.id.message)).setText("Fasting this week");
        screen.findViewById(R.id.send).performClick();
        idle();
        assertEquals("Error Occured", ShadowToast.getTextOfLatestToast());
        assertEquals("Fasting this week", text(screen, R.id.message));
    }
}
