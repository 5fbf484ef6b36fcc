/*
 * Reader contract: register a Consumer of scanned strings, then connect or disconnect.
 */
package com.privovan.odscanner.interfaces;

import java.util.function.Consumer;

public interface IBarcodeReader {
    void setOnScanBarcode(Consumer<String> listener);
    void connect();
    void disconnect();
}
