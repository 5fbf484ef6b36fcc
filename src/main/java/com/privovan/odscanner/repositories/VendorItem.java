/*
 * Read-only view of a vendor record that combines version, vendor id and partner id with the
 * vendor's name, status, terms and order thresholds.
 */
package com.privovan.odscanner.repositories;

public interface VendorItem extends Versionable, VendorIdentifier, PartnerIdentifier {
    String getVendorName();
    String getStatus();
    Integer getBuyingPreference();
    String getNotes();
    String getTerms();
    Double getEstimatedDiscount();
    Double getMinimumOrder();
    Double getFreeShipping();
}
