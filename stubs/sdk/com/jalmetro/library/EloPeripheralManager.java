// Stand-in for part of the Elo M50 peripheral library (not served by any registry): switches the
// built-in barcode reader on and off. Written from
// com.jalmetro.payment.register2.barcodereader.BarcodeReader, which passes null as the second
// constructor argument.
package com.jalmetro.library;

import android.content.Context;

public class EloPeripheralManager {
    private final Context mContext;
    private boolean mBcrOn;

    public EloPeripheralManager(Context context, Object listener) {
        mContext = context;
    }

    public void activeBcr() {
        mBcrOn = true;
    }

    public void disactiveBcr() {
        mBcrOn = false;
    }

    public boolean isBcrOn() {
        return mBcrOn;
    }
}
