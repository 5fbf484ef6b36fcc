package com.privovan.odscanner.repositories;

/**
 * Provides a simple interface for exposing the item identifier.
 *
 */
public interface ItemIdentifier {

    /**
     * The item identifier.
     *
     * @return The item identifier.
     */
    String getItemId();
}
