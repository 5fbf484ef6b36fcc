/*
 * Exposes the boxed Integer id that RoundingRepository.find compares.
 */
package com.privovan.odscanner.repositories;

public interface RoundingIdentifier {
    public Integer getRoundingId();
}
