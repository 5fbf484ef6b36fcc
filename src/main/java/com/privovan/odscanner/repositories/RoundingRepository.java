/*
 * Serves a fixed in-memory list of eleven rounding choices, built in the constructor and looked up
 * by integer id. find scans the whole list, and contains reports whether find returned an item,
 * turning any exception into false.
 */
package com.privovan.odscanner.repositories;

import java.util.ArrayList;
import java.util.List;

public final class RoundingRepository
    implements ReadOnlyRepository<RoundingIdentifier,RoundingItem>
{
    private List<? extends RoundingItem> mItems;

    public RoundingRepository() {
        List<RoundingItem> elements = new ArrayList<>();

        // Id -1 stands for no rounding; ids 0 through 9 carry the labels Nearest 0 through Nearest
        // 9.
        elements.add(new RoundingElement(-1, "No Rounding"));
        elements.add(new RoundingElement(0, "Nearest 0"));
        elements.add(new RoundingElement(1, "Nearest 1"));
        elements.add(new RoundingElement(2, "Nearest 2"));
        elements.add(new RoundingElement(3, "Nearest 3"));
        elements.add(new RoundingElement(4, "Nearest 4"));
        elements.add(new RoundingElement(5, "Nearest 5"));
        elements.add(new RoundingElement(6, "Nearest 6"));
        elements.add(new RoundingElement(7, "Nearest 7"));
        elements.add(new RoundingElement(8, "Nearest 8"));
        elements.add(new RoundingElement(9, "Nearest 9"));

        this.mItems = elements;
    }

    @Override
    public boolean contains(RoundingIdentifier roundingIdentifier) {
        boolean contains = false;

        // A null identifier throws inside find; the catch reports it as false.
        try {
            RoundingItem roundingItem = this.find(roundingIdentifier);
            contains = roundingItem != null;
        }
        catch(Exception e) {
        }

        return contains;
    }

    @Override
    public RoundingItem find(RoundingIdentifier roundingIdentifier) {
        RoundingItem roundingItem = null;

        for(RoundingItem item : this.findAll()) {
            // The ids are compared as Integer references with ==, which matches for -1 through 9
            // when both sides come from autoboxing, since Java reuses boxed Integers from -128 to
            // 127; the loop never stops early, so the last match wins.
            if (item.getRoundingId() == roundingIdentifier.getRoundingId()) {
                roundingItem = item;
            }
        }

        return roundingItem;
    }

    public List<? extends RoundingItem> findAll() {
        return this.mItems;
    }
}
