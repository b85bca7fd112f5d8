package com.alrelor.zalvirio;

import android.os.Bundle;

/**
 * The live stream: WebViewActivity on the portal's live page.
 */
public class LiveStreamActivity extends WebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("pagename", "Live Stream");
        getIntent().putExtra("weburl", "http://www.church-portal.example/live");
        super.onCreate(savedInstanceState);
    }
}
