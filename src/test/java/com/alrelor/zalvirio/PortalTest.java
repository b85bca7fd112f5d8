package com.alrelor.zalvirio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import portal.PortalServer;

/**
 * Base of the job tests: the portal server answers the app's web calls, reset to its data file
 * before each test; AsyncTasks run on the calling thread, so a screen's task has finished when its
 * start returns.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {

    @Before
    public void startPortal() {
        PortalServer.start();
        PortalServer.reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Stores the seeded user 42 as signed in, as LoginActivity does. */
    protected static void signIn() {
        app().getSharedPreferences("ZALVIRIO", Context.MODE_PRIVATE).edit()
                .putString("USERID", "42").putString("USERNAME", "grace@fellowship.example")
                .putString("PASSWORD", "secret1").putString("title", "Sis")
                .putString("firstname", "Grace").putString("lastname", "Adeyemi")
                .putString("email", "grace@fellowship.example").commit();
    }

    /** The scheme, "http" or "https", of the last call the server took at path (no trailing slash). */
    protected static String schemeOf(String path) {
        String scheme = null;
        for (Map<String, String> call : PortalServer.rows("requests")) {
            if (call.get("path").equals(path)) {
                scheme = call.get("scheme");
            }
        }
        return scheme;
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs what the main looper holds now. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
