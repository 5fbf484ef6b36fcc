/*
 * Adds a readable description to the anchor id for each anchor.
 */
package com.privovan.odscanner.repositories;

public interface AnchorItem extends AnchorIdentifier {
    String getAnchorDescription();
}
