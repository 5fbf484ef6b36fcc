/*
 * Base for screens that receive barcodes. onCreate wires a BarcodeReader whose callback normalizes
 * numeric codes and passes them to the subclass's onScan. A separate intent with action
 * com.oem.zbcr.BCRDATA delivers its raw bcr_data extra to onScan through onNewIntent. The reader
 * is connected in onResume and disconnected in onPause, so reader scans are only handled while the
 * screen is in the foreground.
 */
package com.privovan.odscanner.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privovan.odscanner.Device;
import com.privovan.odscanner.hardware.BarcodeReader;
import com.privovan.odscanner.helpers.BarcodeHelper;

import java.lang.ref.WeakReference;

public abstract class ScanActivity extends BaseActivity {

    private BarcodeReader barcodeReader;
    /**
     * When true, the flag is handed to the BarcodeReader and the reader callback never calls
     * onScan, though the intent path in onNewIntent still does.
     */
    private boolean skipScan = false;

    public ScanActivity(){
        super();
    }

    public ScanActivity(boolean skipScan){
        super();
        this.skipScan = skipScan;
    }


    // region Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final WeakReference<Context> self = new WeakReference<>(this);

        Device.getManufacturer();
        Device.getModel();
        this.barcodeReader = new BarcodeReader(self.get(),skipScan);
        this.barcodeReader.setOnScanBarcode(sku -> {
            // Only all-digit codes are normalized, and the pattern also accepts an empty trimmed
            // string; a non-numeric code reaches onScan untrimmed.
            if (sku.trim().matches("^[0-9]*$")) {
                sku = sku.trim();
                // An 8-digit code is treated as UPC-E and expanded to UPC-A first, so the
                // embedded-prefix check below sees the expanded form.
                if (sku.length() == 8) {
                    sku = BarcodeHelper.ConvertUPCEtoUPCA(sku);
                }

                // Embedded (price/weight) barcodes carry the SKU inside them.
                if ((sku.length() == 12 && sku.startsWith("2")) ||
                        (sku.length() == 13 && (sku.startsWith("02") || sku.startsWith("20")))) {
                    // Only the sku part of the parsed embedded code is kept, so the price or
                    // weight carried in the barcode is not passed to onScan.
                    sku = BarcodeHelper.parseEmbedded(sku).sku;
                }
            }

            if(!skipScan) {
                onScan(sku);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if ("com.oem.zbcr.BCRDATA".equals(intent.getAction())) {
            String data = intent.getStringExtra("bcr_data");
            onScan(data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.barcodeReader != null) {
            this.barcodeReader.connect();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (this.barcodeReader != null) {
            this.barcodeReader.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // endregion

    // region Methods

    protected abstract void onScan(String barcode);

    // endregion
}
