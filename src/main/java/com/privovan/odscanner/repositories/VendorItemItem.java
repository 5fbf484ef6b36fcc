/*
 * Read-only view of one vendor's offer for an item: the three-part key, version, vendor UPC, order
 * quantity rules, case pack, retail and wholesale prices, status and inventory flag. Every getter
 * returns a wrapper type, so any of them may be null.
 */
package com.privovan.odscanner.repositories;

public interface VendorItemItem extends Versionable, VendorItemIdentifier {
    String getVendorUpc();
    Double getMinimumQuantity();
    Double getMaximumQuantity();
    Double getMultipleQuantity();
    Double getDivisorQuantity();
    String getCasePack();
    Double getManufacturerSuggestedRetailPrice();
    Double getWholesalePrice();
    String getItemStatus();
    String getItemStatusDate();
    Boolean getIsInventoryManaged();
}
