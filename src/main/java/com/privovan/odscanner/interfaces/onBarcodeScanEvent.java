/*
 * Single-method callback that takes a scanned code as a string.
 */
package com.privovan.odscanner.interfaces;

public interface onBarcodeScanEvent {
    void onBarcodeScan(String code);
}
