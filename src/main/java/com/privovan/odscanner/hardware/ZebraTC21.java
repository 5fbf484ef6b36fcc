/*
 * Receives scans as broadcasts with the action ODScanner.ACTION and the default category, and
 * passes the data_string extra to the registered consumer. connect registers the receiver on the
 * application context, and disconnect removes it, so calls must come in that order. Any exception
 * thrown while handling a scan, including one from the consumer, is caught and dropped, so a
 * failed scan is lost without notice.
 */
package com.privovan.odscanner.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.privovan.odscanner.App;
import com.privovan.odscanner.interfaces.IBarcodeReader;

import java.util.function.Consumer;

public class ZebraTC21 implements IBarcodeReader {
    protected IntentFilter mIntentFilter;
    private Consumer<String> onScanBarcode;
    private final String IntentFilterAction = "ODScanner.ACTION";
    private final String IntentKeySource = "com.symbol.datawedge.source";
    private final String IntentKeyLabelType = "com.symbol.datawedge.label_type";
    private final String IntentKeyData = "com.symbol.datawedge.data_string";


    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Bundle b = intent.getExtras();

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
        mIntentFilter = new IntentFilter();
        mIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        mIntentFilter.addAction(IntentFilterAction);

        // Registered as exported so broadcasts sent by another app can reach this receiver.
        ContextCompat.registerReceiver(App.getContext(), this.myBroadcastReceiver, mIntentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void disconnect() {
        // Throws IllegalArgumentException if connect has not registered the receiver first.
        App.getContext().unregisterReceiver(this.myBroadcastReceiver);
    }

    @Override
    public void setOnScanBarcode(Consumer<String> callback) {
        this.onScanBarcode = callback;
    }

    private void displayScanResult(Intent initiatingIntent, String howDataReceived)
    {
        String source = initiatingIntent.getStringExtra(IntentKeySource);
        String data = initiatingIntent.getStringExtra(IntentKeyData);
        String label_type = initiatingIntent.getStringExtra(IntentKeyLabelType);

        // The source and label type are read, but only the data string reaches the consumer, and
        // it may be null.
        if (this.onScanBarcode != null) this.onScanBarcode.accept(data);
    }
}
