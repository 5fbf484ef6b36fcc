/*
 * Holds one rounding choice as a boxed Integer id plus a display label, both returned unchanged
 * through the RoundingItem getters.
 */
package com.privovan.odscanner.repositories;

class RoundingElement
    implements RoundingItem
{
    public Integer roundingId;
    public String roundingDescription;

    public RoundingElement() {}

    public RoundingElement(Integer roundingId, String roundingDescription) {
        this.roundingId = roundingId;
        this.roundingDescription = roundingDescription;
    }

    @Override
    public Integer getRoundingId() {
        return this.roundingId;
    }

    @Override
    public String getRoundingDescription() {
        return this.roundingDescription;
    }

    /**
     * Printing the element shows its label rather than its id.
     */
    @Override public String toString() {
        return this.getRoundingDescription();
    }
}
