/*
 * Shows a web page named by the intent that opened it: weburl is loaded into a WebView, and
 * pagename becomes the toolbar title and the page heading. The page loads only when the
 * connectivity check passes; otherwise an alert is shown and the view stays empty. The
 * WebViewClient keeps every followed link inside the view and shows one progress dialog from a
 * page's start until it finishes.
 */
package com.alrelor.zalvirio;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrelor.R;

public class WebViewActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });

        ImageView imgBack = (ImageView) findViewById(R.id.icon);
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                WebViewActivity.this.finish();
            }
        });


        // The intent must carry extras, since getExtras returns null otherwise and the next call
        // would throw.
        Intent in = getIntent();
		Bundle b = in.getExtras();
		String webUrl = b.getString("weburl");
        TextView tv = (TextView) findViewById(R.id.pagetitle);
        getSupportActionBar().setTitle(b.getString("pagename"));
        tv.setText(b.getString("pagename"));
        WebView myWebView = (WebView) findViewById(R.id.webview);
        ConnectiveCheckingActivity connection = new ConnectiveCheckingActivity(WebViewActivity.this);
        if (connection.getConnection()) {
            myWebView.loadUrl(webUrl);
        } else {
            connection.showalert();
        }

        myWebView.setWebViewClient(new WebViewClient() {
            ProgressDialog progrDialog;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The null check keeps a single dialog across redirects that start several loads.
                // onPageFinished clears it, so the next navigation gets a new one.
                if (progrDialog == null) {
                    progrDialog = new ProgressDialog(WebViewActivity.this);
                    progrDialog.setMessage("Loading...");
                    if (!progrDialog.isShowing()) {
                        progrDialog.show();
                    }

                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // progrDialog is null if no start callback created one, and the catch takes the
                // exception that isShowing then throws.
                try {
                    if (progrDialog.isShowing()) {
                        progrDialog.dismiss();
                        progrDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });
    }
}
