/*
 * Declares the public class ZebraTC21BarcodeReader, which has no fields or methods.
 */
package com.privovan.odscanner.hardware;

public class ZebraTC21BarcodeReader {
}
