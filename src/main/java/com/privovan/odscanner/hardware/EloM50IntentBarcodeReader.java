/*
 * Receives barcodes as broadcasts with the action com.oem.zbcr.BCRDATA. connect registers a
 * receiver for that one action on the application context, and disconnect removes it. Each
 * matching broadcast passes the data_string extra to the consumer. Any exception thrown while
 * doing so, including one from the consumer, is caught and dropped.
 */
package com.privovan.odscanner.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.privovan.odscanner.App;
import com.privovan.odscanner.interfaces.IBarcodeReader;

import java.util.function.Consumer;

public class EloM50IntentBarcodeReader implements IBarcodeReader{
    protected IntentFilter mIntentFilter;
    private Consumer<String> onScanBarcode;
    private final String IntentFilterAction = "com.oem.zbcr.BCRDATA";
    private final String IntentKeySource = "android.intent.category.DEFAULT";
    private final String IntentKeyLabelType = "com.symbol.datawedge.label_type";
    private final String IntentKeyData = "com.symbol.datawedge.data_string";


    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Bundle b = intent.getExtras();

            // The receiver is registered only for this action, so this check holds for every
            // broadcast it gets.
            if (action.equals(IntentFilterAction))
            {
                try
                {
                    displayScanResult(intent,"via Broadcast");

                }
                catch(Exception e)
                {}
            }
        }
    };

    @Override
    public void connect() {
        this.mIntentFilter = new IntentFilter();
        this.mIntentFilter.addAction(this.IntentFilterAction);

        App.getContext().registerReceiver(this.myBroadcastReceiver, this.mIntentFilter);
    }

    @Override
    public void disconnect() {
        // Must follow connect: unregistering a receiver that was never registered throws
        // IllegalArgumentException.
        App.getContext().unregisterReceiver(this.myBroadcastReceiver);
    }

    @Override
    public void setOnScanBarcode(Consumer<String> callback) {
        this.onScanBarcode = callback;
    }

    private void displayScanResult(Intent initiatingIntent, String howDataReceived)
    {
        String source = initiatingIntent.getStringExtra(this.IntentKeySource);
        String data = initiatingIntent.getStringExtra(this.IntentKeyData);
        String label_type = initiatingIntent.getStringExtra(this.IntentKeyLabelType);

        // Only the data extra is forwarded. If the broadcast lacks it, the consumer receives null.
        if (this.onScanBarcode != null) this.onScanBarcode.accept(data);
    }
}
