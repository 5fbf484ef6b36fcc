// Stand-in for part of the Elo M50 barcode-reader library (not served by any registry): the app
// listener that ZBCRManager forwards the zebra_bcr service's callbacks to. Written from
// ZBCRManager and hardware/EloM50BarcodeReader.
package com.jalmetro.library;

public interface ZBCREventListener {

    void onDecodeComplete(int status, int symbology, byte[] decodeData);

    void onEvent(int event, int info, byte[] arg);

    void onError(int status);
}
