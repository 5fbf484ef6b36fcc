/*
 * Exposes the string id that OperationRepository.find matches operations by.
 */
package com.privovan.odscanner.repositories;

public interface OperationIdentifier {
    public String getOperationId();
}
