/*
 * Opens the feed list screen for category 17 by filling the launching intent's title, filename and
 * URL extras before the superclass's onCreate runs.
 */
package com.alrelor.zalvirio;

import android.os.Bundle;

/**
 * The feed list for cat_code 17, CEPF Book of Acts.
 */
public class CepfBookofAct extends SpecialSerivceReportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("title", "CEPF Book of Acts");
        getIntent().putExtra("filename", "CEPF Book of Acts");
        getIntent().putExtra("URL", "http://www.feeds-portal.example/apps/webApi/feedapi2/index.php/json/?cat_code=17");
        super.onCreate(savedInstanceState);
    }
}
