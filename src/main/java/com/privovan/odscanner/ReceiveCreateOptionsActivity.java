/*
 * Collects two copy options before a receiving record is created. It reads ReceiveType, VendorID
 * and SysOrderID from the launching intent. Pressing Finished forwards them to
 * ReceivingCreateActivity, together with the CopyCost and CopyQty checkbox states, and closes this
 * screen. Tapping the row around either checkbox toggles it, so the whole row acts as the tap
 * target.
 */
package com.privovan.odscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class ReceiveCreateOptionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_create_options);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        final Button btnFinished = findViewById(R.id.btnFinished);
        final CheckBox cbCopyCost = findViewById(R.id.cbCopyCost);
        final CheckBox cbCopyQty = findViewById(R.id.cbCopyQty);
        final RelativeLayout rlCopyCost = (RelativeLayout) findViewById(R.id.rlCopyCost);
        final RelativeLayout rlCopyQty = (RelativeLayout) findViewById(R.id.rlCopyQty);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        final String receiveType = getIntent().getStringExtra("ReceiveType");
        final String vendorID = getIntent().getStringExtra("VendorID");
        // Defaults to 0 when the launching intent has no SysOrderID.
        final int sysOrderID = getIntent().getIntExtra("SysOrderID",0);

        btnFinished.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Context context = view.getContext();
                Intent intent = new Intent(context, ReceivingCreateActivity.class);
                intent.putExtra("ReceiveType", receiveType);
                intent.putExtra("SysOrderID", sysOrderID);
                intent.putExtra("VendorID", vendorID);
                intent.putExtra("CopyCost", cbCopyCost.isChecked());
                intent.putExtra("CopyQty", cbCopyQty.isChecked());

                // The next screen is started and this one is finished, so Back from
                // ReceivingCreateActivity skips this options screen.
                ReceiveCreateOptionsActivity.this.startActivity(intent);
                ((Activity)context).finish();
            }
        });

        // Toggles the checkbox from its current state, so each tap on the row flips it once.
        rlCopyCost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbCopyCost.setChecked(!cbCopyCost.isChecked());
            }
        });

        rlCopyQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cbCopyQty.setChecked(!cbCopyQty.isChecked());
            }
        });
    }

}
