/*
 * Declares the single accessor that identifies an anchor by its string id.
 */
package com.privovan.odscanner.repositories;

public interface AnchorIdentifier {
    String getAnchorId();
}
