/*
 * Exposes the partner id as a boxed Integer.
 */
package com.privovan.odscanner.repositories;

public interface PartnerIdentifier {
    public Integer getPartnerId();
}
