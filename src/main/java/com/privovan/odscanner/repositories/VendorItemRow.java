/*
 * Plain holder for one VendorItem table row. VendorItemRepository fills it field by field, and its
 * VendorItemItem getters return the fields unchanged. All fields are wrapper types, so any value
 * the repository does not set stays null.
 */
package com.privovan.odscanner.repositories;

class VendorItemRow implements VendorItemItem {
    public Long version;
    public String vendorId;
    public String itemId;
    public String vendorItemId;
    public String vendorUpc;
    public Double minimumQuantity;
    public Double maximumQuantity;
    public Double multipleQuantity;
    public Double divisorQuantity;
    public String casePack;
    public Double manufacturerSuggestedRetailPrice;
    public Double wholesalePrice;
    public String itemStatus;
    public String itemStatusDate;
    /**
     * Left null, not false, when the IVManaged column is NULL, so callers must handle three
     * states.
     */
    public Boolean isInventoryManaged;

    @Override
    public Long getVersion() {
        return version;
    }

    @Override
    public String getVendorId() {
        return vendorId;
    }

    @Override
    public String getItemId() {
        return itemId;
    }

    @Override
    public String getVendorItemId() {
        return vendorItemId;
    }

    @Override
    public String getVendorUpc() {
        return vendorUpc;
    }

    @Override
    public Double getMinimumQuantity() {
        return minimumQuantity;
    }

    @Override
    public Double getMaximumQuantity() {
        return maximumQuantity;
    }

    @Override
    public Double getMultipleQuantity() {
        return multipleQuantity;
    }

    @Override
    public Double getDivisorQuantity() {
        return divisorQuantity;
    }

    @Override
    public String getCasePack() {
        return casePack;
    }

    @Override
    public Double getManufacturerSuggestedRetailPrice() {
        return manufacturerSuggestedRetailPrice;
    }

    @Override
    public Double getWholesalePrice() {
        return wholesalePrice;
    }

    @Override
    public String getItemStatus() {
        return itemStatus;
    }

    @Override
    public String getItemStatusDate() {
        return itemStatusDate;
    }

    /**
     * Returns the stored Boolean as is; callers that unbox it must check for null first.
     */
    @Override
    public Boolean getIsInventoryManaged() {
        return isInventoryManaged;
    }
}
