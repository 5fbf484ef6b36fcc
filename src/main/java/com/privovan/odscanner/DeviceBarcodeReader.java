/*
 * Declares DeviceBarcodeReader, an empty class with no members.
 */
package com.privovan.odscanner;

public class DeviceBarcodeReader {}
