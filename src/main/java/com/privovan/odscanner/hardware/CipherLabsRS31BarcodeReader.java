/*
 * Reads barcodes on a CipherLab RS31 through the vendor's ReaderManager. connect initialises the
 * manager and registers a broadcast receiver. When the vendor service broadcasts that it has
 * connected, the receiver registers this object as the reader callback. After that,
 * onDecodeComplete delivers each scan to the consumer. connect must run before disconnect, because
 * disconnect unregisters the receiver without checking.
 */
package com.privovan.odscanner.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.RemoteException;

import com.cipherlab.barcode.ReaderManager;
import com.cipherlab.barcodebase.ReaderCallback;
import com.privovan.odscanner.App;
import com.privovan.odscanner.interfaces.IBarcodeReader;

import java.util.function.Consumer;

public class CipherLabsRS31BarcodeReader implements IBarcodeReader, ReaderCallback {

    protected ReaderManager mReaderManager;
    protected ReaderCallback mReaderCallback = null;
    protected IntentFilter mIntentFilter;
    private Consumer<String> onScanBarcode;

    @Override
    public void connect() {
        this.mReaderManager = ReaderManager.InitInstance(App.getContext());
        // Set before the receiver is registered, so the SERVICE_CONNECTED branch finds both the
        // manager and the callback ready.
        this.mReaderCallback = this;

        this.mIntentFilter = new IntentFilter();
        this.mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SOFTTRIGGER_DATA"); //action of softtrigger data.
        this.mIntentFilter.addAction("com.cipherlab.barcodebaseapi.PASS_DATA_2_APP"); //action of pass barcode data by key event.
        this.mIntentFilter.addAction("com.cipherlab.barcodebaseapi.SERVICE_CONNECTED"); //action of connecting to data intent services successfully.
        // Three actions are registered, but onReceive acts only on SERVICE_CONNECTED.
        App.getContext().registerReceiver(this.mBroadcastReceiver, this.mIntentFilter);

    }

    @Override
    public void disconnect() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this must follow connect.
        App.getContext().unregisterReceiver(this.mBroadcastReceiver);
        if (this.mReaderManager != null) {
            // Clears the callback before releasing, so no scan reaches this object once the
            // manager is gone.
            this.mReaderManager.SetReaderCallback(null);
            this.mReaderManager.Release();
        }
    }

    @Override
    public void setOnScanBarcode(Consumer<String> callback) {
        this.onScanBarcode = callback;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void onDecodeComplete(String s) throws RemoteException {
        // Newlines are removed from the decoded text, so "ABC\n" arrives as "ABC".
        String mbarcodeStr = s.replaceAll("\n", "");
        if (this.onScanBarcode != null) this.onScanBarcode.accept(mbarcodeStr);
    }

    protected final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();

            switch (action)	 {
                case "com.cipherlab.barcodebaseapi.SERVICE_CONNECTED":
                    if(mReaderCallback!=null) {
                        // The callback can only be attached after the service is connected, which
                        // is why it is done here and not in connect.
                        mReaderManager.SetReaderCallback(mReaderCallback);
                    }
                    break;
            }
        }
    };
}
