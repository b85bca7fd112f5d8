package com.alrelor.zalvirio;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alrelor.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

public class WallTest extends PortalTest {

    /** The text of the view with this id in each row that has it. */
    static List<String> texts(ListView list, int id) {
        List<String> out = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            TextView t = a.getView(i, null, list).findViewById(id);
            if (t != null) {
                out.add(t.getText().toString());
            }
        }
        return out;
    }

    /** Scrolls the wall to its end and drags it up past the footer. */
    private static void pullUp(ShareurThoughts wall) {
        wall.postlists.setSelection(wall.postlists.getCount() - 2);
        idle();
        View ptr = wall.getView().findViewById(R.id.sharedThought);
        long t = SystemClock.uptimeMillis();
        float x = ptr.getWidth() / 2f;
        float[] ys = {300, 280, 250, 20, 20};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], x, ys[i], 0));
        }
        idle();
    }

    @Test
    public void wallShowsFifteenAPullUpTheRestThenNoMoreAndAPostedThought() {
        signIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.wall).performClick();
        idle();
        ShareurThoughts wall = (ShareurThoughts) home.getSupportFragmentManager().findFragmentById(R.id.container_tab);
        List<String> posts = texts(wall.postlists, R.id.tv_comments);
        assertEquals(15, posts.size());
        assertEquals("See you all at church!", posts.get(0));
        assertEquals("Sis Grace Adeyemi", texts(wall.postlists, R.id.commentername).get(0));

        pullUp(wall);
        posts = texts(wall.postlists, R.id.tv_comments);
        assertEquals(17, posts.size());
        assertEquals("Good morning, family!", posts.get(16));
        pullUp(wall);
        assertEquals("No more post to read", ShadowToast.getTextOfLatestToast());
        assertEquals(17, texts(wall.postlists, R.id.tv_comments).size());

        wall.ET_Comments.setText("Praise report tonight");
        wall.postmycomment.performClick();
        idle();
        assertEquals("Praise report tonight", texts(wall.postlists, R.id.tv_comments).get(0));
        assertEquals("42", PortalServer.rows("wall").get(17).get("user_id"));
        pullUp(wall);
        assertEquals(18, texts(wall.postlists, R.id.tv_comments).size());

        wall.postlists.performItemClick(null, 2, 0);
        Intent open = nextStarted();
        assertEquals(CommentonShareurThought.class.getName(), open.getComponent().getClassName());
        assertEquals("17", open.getStringExtra("msg_id"));
        assertEquals("See you all at church!", open.getStringExtra("COMMENT"));
    }

    @Test
    public void wallCommentsShowTheHeaderTheCommentsAndAPostedComment() {
        signIn();
        Intent open = new Intent(app(), CommentonShareurThought.class).putExtra("msg_id", "17")
                .putExtra("NAME", "Sis Grace Adeyemi").putExtra("number", "2")
                .putExtra("time", "2017-03-17 23:40:00").putExtra("COMMENT", "See you all at church!")
                .putExtra("pictureid", "grace.png");
        CommentonShareurThought screen = Robolectric.buildActivity(CommentonShareurThought.class, open).setup().get();
        idle();
        assertEquals("Sis Grace Adeyemi", texts(screen.postlists, R.id.POST_TITLE).get(0));
        assertEquals("See you all at church!", texts(screen.postlists, R.id.POST_MESSAGE).get(0));
        assertEquals("Mar 17, 2017", texts(screen.postlists, R.id.commentetime).get(0));
        assertEquals(" 2", texts(screen.postlists, R.id.comment_numbers).get(0));
        assertEquals(List.of("See you there!", "Amen."), texts(screen.postlists, R.id.tv_comments));

        screen.ET_Comments.setText("I will bring a friend");
        screen.postmycomment.performClick();
        idle();
        assertEquals(List.of("Bro Samuel Okafor", "Pastor Ruth Mensah", "Sis Grace Adeyemi"),
                texts(screen.postlists, R.id.commentername));
        assertEquals("I will bring a friend", texts(screen.postlists, R.id.tv_comments).get(2));
    }
}
