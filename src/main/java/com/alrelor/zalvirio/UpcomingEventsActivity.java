/*
 * Shows the Upcoming Events feed, category code 9, by putting its title, file name and feed URL on
 * its own intent before the parent screen's creation runs.
 */
package com.alrelor.zalvirio;

import android.os.Bundle;

/**
 * The feed list for cat_code 9, Upcoming Events.
 */
public class UpcomingEventsActivity extends SpecialSerivceReportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", "Upcoming Events");
        getIntent().putExtra("filename", "Upcoming Events");
        getIntent().putExtra("URL", "http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=9");
        // Called after the puts, so the parent's onCreate already finds these three extras on the
        // intent.
        super.onCreate(savedInstanceState);
    }
}
