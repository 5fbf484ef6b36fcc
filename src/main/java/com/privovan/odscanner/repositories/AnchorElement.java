/*
 * Holds one anchor as a plain id and description pair, read back through the AnchorItem getters;
 * toString returns only the description, so a list showing these items displays that text.
 */
package com.privovan.odscanner.repositories;

class AnchorElement implements AnchorItem {
    public String anchorId;
    public String anchorDescription;

    public AnchorElement() {
    }

    public AnchorElement(String anchorId, String anchorDescription) {
        this.anchorId = anchorId;
        this.anchorDescription = anchorDescription;
    }

    @Override
    public String getAnchorId() {
        return anchorId;
    }

    @Override
    public String getAnchorDescription() {
        return anchorDescription;
    }

    @Override
    public String toString() {
        return anchorDescription;
    }
}
