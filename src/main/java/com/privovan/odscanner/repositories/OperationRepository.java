/*
 * Serves a fixed in-memory list of five arithmetic operations, built in the constructor and looked
 * up by string id. find scans the whole list comparing ids with TextUtils.equals, and contains
 * reports whether find returned an item.
 */
package com.privovan.odscanner.repositories;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class OperationRepository
    implements ReadOnlyRepository<OperationIdentifier,OperationItem>
{
    private List<? extends OperationItem> mItems;

    public OperationRepository() {
        List<OperationItem> elements = new ArrayList<>();

        elements.add(new OperationElement("*", "Times (*)"));
        elements.add(new OperationElement("/", "Divided by (/)"));
        elements.add(new OperationElement("+", "Plus (+)"));
        elements.add(new OperationElement("-", "Minus (-)"));
        // This entry's id is "E", not "=", so a lookup must pass "E".
        elements.add(new OperationElement("E", "Exactly (=)"));

        this.mItems = elements;
    }

    @Override
    public boolean contains(OperationIdentifier operationIdentifier) {
        boolean contains = false;

        // A null identifier makes find throw; the catch turns that into false.
        try {
            OperationItem operationItem = this.find(operationIdentifier);
            contains = operationItem != null;
        }
        catch(Exception e) {
        }

        return contains;
    }

    @Override
    public OperationItem find(OperationIdentifier operationIdentifier) {
        OperationItem operationItem = null;

        // The loop never stops early, so with duplicate ids the last match wins; no match leaves
        // null.
        for(OperationItem item : this.findAll()) {
            if (TextUtils.equals(item.getOperationId(), operationIdentifier.getOperationId())) {
                operationItem = item;
            }
        }

        return operationItem;
    }

    public List<? extends OperationItem> findAll() {
        return this.mItems;
    }
}
