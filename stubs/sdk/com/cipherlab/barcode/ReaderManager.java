// Stand-in for the CipherLab RS31 barcode SDK (not served by any registry): the app's handle on the
// reader service. Written from the app's use in hardware/CipherLabsRS31BarcodeReader; holds only
// what that class calls, plus two accessors through which a test plays the scanner.
package com.cipherlab.barcode;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.cipherlab.barcodebase.ReaderCallback;

public class ReaderManager {
    private static final String ACTION_SERVICE_CONNECTED = "com.cipherlab.barcodebaseapi.SERVICE_CONNECTED";

    private static ReaderManager sInstance;

    private ReaderCallback mReaderCallback;

    private ReaderManager(final Context context) {
        // Like the reader service, announce the connection after the caller has had the chance to
        // register its receiver for it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                context.sendBroadcast(new Intent(ACTION_SERVICE_CONNECTED));
            }
        });
    }

    public static ReaderManager InitInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ReaderManager(context);
        }
        return sInstance;
    }

    public void SetReaderCallback(ReaderCallback callback) {
        mReaderCallback = callback;
    }

    public void Release() {
        mReaderCallback = null;
        if (sInstance == this) {
            sInstance = null;
        }
    }

    /** For tests: the manager handed out by InitInstance and not yet released, or null. */
    public static ReaderManager getInstance() {
        return sInstance;
    }

    /** For tests: the callback a decoded barcode goes to, or null while none is set. */
    public ReaderCallback getReaderCallback() {
        return mReaderCallback;
    }
}
