/*
 * Reads barcodes on an Elo M50 through the vendor's ZBCRManager. connect opens the manager and
 * registers a listener. The listener decodes each scan's bytes to a string and passes it to the
 * consumer. disconnect releases the manager, removes the listener and clears both fields, so
 * connect can run again afterwards.
 */
package com.privovan.odscanner.hardware;

import android.content.Context;
import android.util.Log;

import com.jalmetro.library.ZBCREventListener;
import com.jalmetro.library.ZBCRManager;
import com.privovan.odscanner.interfaces.IBarcodeReader;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;

public class EloM50BarcodeReader implements IBarcodeReader {
    private final static String TAG = "EloM50BarcodeReader";
    /**
     * Static so the static listener class can reach it. All instances share it, and the last
     * setOnScanBarcode call wins.
     */
    private static Consumer<String> onScanBarcode;
    private final WeakReference<Context> wkContext;
    private ZBCRManager mZBCRMgr;
    private BCREventListener mListener;

    public EloM50BarcodeReader(Context context) {
        this.wkContext = new WeakReference<>(context);
    }

    @Override
    public void connect() {
        this.enableBCR();
        // enableBCR leaves the manager null if opening failed, and connect then quietly does
        // nothing.
        if (this.mZBCRMgr == null) return;
        if (this.mListener == null) this.mListener = new BCREventListener();
        this.mZBCRMgr.registerListener(this.mListener);
        // The mode value is passed through exactly as written.
        this.mZBCRMgr.setInputMode(1);
    }

    @Override
    public void disconnect() {
        if (this.mZBCRMgr == null) return;
        try {
            // A failed release is only logged. The listener is still removed and the fields
            // cleared, so a later connect starts from a fresh manager.
            this.mZBCRMgr.release();
        } catch (Exception e) {
            Log.e(TAG, "release BCR exception:" + e);
        }
        this.mZBCRMgr.unregisterListener();
        this.mListener = null;
        this.mZBCRMgr = null;
    }

    @Override
    public void setOnScanBarcode(Consumer<String> callback) {
        onScanBarcode = callback;
    }

    private void enableBCR() {
        try {
            Context context = this.wkContext.get();

            // An existing manager is reused and opened again. The context comes from the weak
            // reference and may be null.
            if (this.mZBCRMgr == null) this.mZBCRMgr = new ZBCRManager(context);

            if (!mZBCRMgr.open()) {
                Log.e(TAG, "open BCR failed!");
                // Releases a manager that failed to open, and drops it so that connect returns
                // early.
                this.mZBCRMgr.release();
                this.mZBCRMgr = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "open excp:" + e);
            this.mZBCRMgr = null;
        }
    }

    private static class BCREventListener implements ZBCREventListener {

        @Override
        public void onDecodeComplete(int i, int i1, byte[] bytes) {
            // i1 is the number of valid bytes. A scan with zero or fewer bytes is ignored, and the
            // bytes are decoded with the platform default charset.
            if (i1 > 0) {
                String barcode = new String(bytes, 0, i1);
                if (onScanBarcode != null) onScanBarcode.accept(barcode);
            }
        }

        @Override
        public void onEvent(int i, int i1, byte[] bytes) {

        }

        @Override
        public void onError(int i) {

        }
    }
}
