/*
 * Walks the app screen by screen from its launch intent. Each activity that the previous one
 * starts is built, given three seconds to settle, drawn into a bitmap and saved as a PNG numbered
 * in the order it was reached. The walk ends when no further screen is started within the polling
 * window.
 */
package com.alrelor.zalvirio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): launches the launcher activity against the portal server, follows each
 * screen the app opens and saves it as target/screens/N-Name.png. Run alone: mvn -q test -Dtest=AppStart
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends PortalTest {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent next = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        int n = 0;
        while (next != null) {
            // The started intent names the activity class, and asSubclass fails at once if that
            // class is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(screen, next).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            View v = a.getWindow().getDecorView();
            // After setup and the idle the decor view has a laid-out size, which createBitmap
            // needs to be non-zero; NATIVE graphics mode makes the draw produce real pixels.
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            try (OutputStream out = new FileOutputStream(new File(dir, ++n + "-" + screen.getSimpleName() + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            next = null;
            // Polls up to 40 times at 100 ms, about four seconds, for a screen that the current
            // one starts; if none arrives, next stays null and the walk ends.
            for (int i = 0; i < 40 && next == null; i++) {
                Thread.sleep(100);
                idle();
                next = nextStarted();
            }
        }
        // Fails when the package has no launch intent, because the loop then never runs.
        assertTrue(n > 0);
    }
}
