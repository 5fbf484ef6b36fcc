/*
 * Serves a fixed in-memory list of two anchors built by the constructor; find scans that list
 * comparing string ids, and contains turns any exception thrown by find into false.
 */
package com.privovan.odscanner.repositories;

import java.util.ArrayList;
import java.util.List;

public final class AnchorRepository implements ReadOnlyRepository<AnchorIdentifier, AnchorItem> {
    private List<? extends AnchorItem> mItems;

    public AnchorRepository() {
        final List<AnchorElement> anchors = new ArrayList<>();
        anchors.add(new AnchorElement("R", "MSRP"));
        anchors.add(new AnchorElement("W", "Wholesale"));
        mItems = anchors;
    }

    @Override
    public boolean contains(AnchorIdentifier id) {
        try {
            return find(id) != null;
        }
        catch (Exception ex) {
        }

        return false;
    }

    @Override
    public AnchorItem find(AnchorIdentifier id) {
        AnchorItem result = null;

        // The loop does not stop at the first match, so if ids repeat, the last matching item
        // wins; a null id argument throws here, which contains catches.
        for (AnchorItem item : findAll()) {
            if (item.getAnchorId().equals(id.getAnchorId())) {
                result = item;
            }
        }

        return result;
    }

    public List<? extends AnchorItem> findAll() {
        return mItems;
    }
}
