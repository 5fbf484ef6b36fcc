package com.privovan.odscanner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Starts a new receiving document: against an open purchase order, or without an order for a
 * chosen vendor. This screen closes once a choice is made, so Back from the chosen screen returns
 * to the receiving summary.
 */
public class ReceivingStartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiving_start);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public void OnPurchaseOrderClick(View view) {
        startActivity(new Intent(this, ReceivePOSelectionActivity.class));
        finish();
    }

    public void OnNoOrderClick(View view) {
        startActivity(new Intent(this, ReceivingVendorSelectionActivity.class));
        finish();
    }
}
