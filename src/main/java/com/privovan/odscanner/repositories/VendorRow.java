/*
 * Vendor record whose field names match the Vendor table's columns. The numeric fields are
 * primitives, so their getters box the value and never return null, and an unset number reads as
 * 0. Only the string getters can return null.
 */
package com.privovan.odscanner.repositories;

public class VendorRow implements VendorItem {
    public long Version;
    public String VendorID;
    public String VendorName;
    /**
     * Exposed through getPartnerId, so the column name and the interface name differ.
     */
    public int ODPartnerID;
    public String Status;
    public int BuyingPreference;
    public String Notes;
    public String Terms;
    public double EstimatedDiscount;
    public double MinimumOrder;
    public double FreeShipping;

    @Override
    public Long getVersion() {
        return Version;
    }

    @Override
    public String getVendorId() {
        return VendorID;
    }

    @Override
    public String getVendorName() {
        return VendorName;
    }

    @Override
    public Integer getPartnerId() {
        return ODPartnerID;
    }

    @Override
    public String getStatus() {
        return Status;
    }

    @Override
    public Integer getBuyingPreference() {
        return BuyingPreference;
    }

    @Override
    public String getNotes() {
        return Notes;
    }

    @Override
    public String getTerms() {
        return Terms;
    }

    @Override
    public Double getEstimatedDiscount() {
        return EstimatedDiscount;
    }

    @Override
    public Double getMinimumOrder() {
        return MinimumOrder;
    }

    @Override
    public Double getFreeShipping() {
        return FreeShipping;
    }
}
