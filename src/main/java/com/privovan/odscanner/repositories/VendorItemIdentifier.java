/*
 * Key of a vendor item link: vendor id, item id and the vendor's own id for that item.
 */
package com.privovan.odscanner.repositories;

public interface VendorItemIdentifier extends VendorIdentifier, ItemIdentifier {
    String getVendorItemId();
}
