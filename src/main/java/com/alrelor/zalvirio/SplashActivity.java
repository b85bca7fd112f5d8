/*
 * Shows a fading logo and registers the launch with AppRater. About three seconds later it
 * replaces itself with the home screen when a username and password are saved in preferences, or
 * with the login screen otherwise. The wait runs on a separate thread that starts only when a
 * connection is available. Offline, the connectivity alert is shown and the splash does not move
 * on by itself.
 */
package com.alrelor.zalvirio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.alrelor.R;

public class SplashActivity extends AppCompatActivity {
    ImageView splashlogo;
    SharedPreferences preference;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        preference = getSharedPreferences("ZALVIRIO", MODE_PRIVATE);
        AppRater.app_launched(this);
        splashlogo = (ImageView) findViewById(R.id.SplashLogo);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
        // Set to 3000 ms to match the thread's wait below, so the logo finishes fading in as the
        // screen changes.
        fadeInAnimation.setDuration(3000);
        splashlogo.startAnimation(fadeInAnimation);


        final ConnectiveCheckingActivity check_internet = new ConnectiveCheckingActivity(this);
        Thread t = new Thread() {
            int wait = 0;

            public void run() {
                try {
                    super.run();
                    // Waits 30 steps of 100 ms, 3000 ms in all. An interruption ends the wait
                    // early, and the finally block still runs.
                    while (wait < 3000) {
                        sleep(100);
                        wait += 100;
                    }
                } catch (Exception e) {
                    System.out.println("EXc=" + e);
                } finally {
                    // Back during the delay has closed the splash: the app then stays closed.
                    if (!isFinishing()) {
                        finish();
                        // Both stored values must be non-empty, and the default "" applies when a
                        // key was never saved.
                        if (!preference.getString("USERNAME", "").equals("") && !preference.getString("PASSWORD", "").equals("")) {
                            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
                        } else {
                            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                        }
                    }
                }
            }
        };
        if (check_internet.getConnection()) {
            t.start();
        }
        else {
            check_internet.showalert();
        }

    }

    /**
     * requestWindowFeature must run before setContentView, so this takes effect only when called
     * before the layout is set.
     */
    public void removeTitleBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
