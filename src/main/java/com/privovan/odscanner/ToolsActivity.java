/*
 * Shows three buttons, and each one starts another maintenance activity. ToolsActivity is not
 * finished, so Back from any of those screens returns here.
 */
package com.privovan.odscanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.privovan.odscanner.activities.NetworkActivity;

/**
 * Opens the maintenance screens: cached data, database upload for support, and network details.
 */
public class ToolsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);

        // App bar; Up goes to MainActivity (parentActivityName in the manifest)
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        // getSupportActionBar can return null, so Up is only enabled when an action bar exists.
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.btnClearCaches).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Inside the anonymous listener, "this" is the listener, so ToolsActivity.this
                // supplies the Context the Intent needs.
                startActivity(new Intent(ToolsActivity.this, ClearCachesActivity.class));
            }
        });

        findViewById(R.id.btnUploadDatabase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ToolsActivity.this, UploadDatabaseActivity.class));
            }
        });

        findViewById(R.id.btnNetwork).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ToolsActivity.this, NetworkActivity.class));
            }
        });
    }
}
