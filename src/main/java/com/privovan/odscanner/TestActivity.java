/*
 * Test screen built on ScanActivity. It shows the device manufacturer and model, and each barcode
 * passed to onScan appears as the latest scan and is added to the top of a running list.
 */
package com.privovan.odscanner;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.privovan.odscanner.activities.ScanActivity;

public class TestActivity extends ScanActivity {
    private static final String TAG = "TestActivity";

    private TextView tvManufacturer, tvModel, tvBarcode, tvBarcodeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);
        tvManufacturer = (TextView)findViewById(R.id.tvManufacturer);
        tvModel = (TextView)findViewById(R.id.tvModel);
        tvBarcode = (TextView)findViewById(R.id.tvBarcode);
        tvBarcodeList = (TextView)findViewById(R.id.tvBarcodeList);


        tvManufacturer.setText(Device.getManufacturer());
        tvModel.setText(Device.getModel());

    }



    @Override
    protected void onScan(String barcode) {
        // The view changes are posted with runOnUiThread so they run on the main thread, whichever
        // thread ScanActivity calls onScan from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvBarcode.setText("Scanned\n" + barcode);
                String currentText = tvBarcodeList.getText().toString();
                // The new barcode is placed first: after scanning A and then B, the list reads B,
                // A, then any earlier text.
                tvBarcodeList.setText(barcode + "\n" + currentText);
            }

        });
    }

    @Override
    protected void onAddItemFinish(String barcode) {

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {

        Log.d(TAG, " onPause");
        super.onPause();
    }


}
