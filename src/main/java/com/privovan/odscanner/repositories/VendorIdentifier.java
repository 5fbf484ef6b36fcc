/*
 * Lets any record expose its vendor id, whatever else it holds.
 */
package com.privovan.odscanner.repositories;

public interface VendorIdentifier {
    String getVendorId();
}
