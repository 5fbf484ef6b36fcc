// Stand-in for the CipherLab RS31 barcode SDK (not served by any registry): the callback through
// which the reader service hands a decoded barcode to the app. Written from the app's use in
// hardware/CipherLabsRS31BarcodeReader; holds only what that class implements.
package com.cipherlab.barcodebase;

import android.os.IInterface;
import android.os.RemoteException;

public interface ReaderCallback extends IInterface {

    void onDecodeComplete(String data) throws RemoteException;
}
