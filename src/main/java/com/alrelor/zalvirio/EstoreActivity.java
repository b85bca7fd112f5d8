package com.alrelor.zalvirio;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.alrelor.R;

/**
 * The e-store: shows the Purchased fragment, whose package taps replace it with their items.
 */
public class EstoreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estore_host);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container_tab, new Purchased()).commit();
        }
    }
}
