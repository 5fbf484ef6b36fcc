package com.privovan.odscanner;

/**
 * Represents the definition of a pack (i.e. 12 pack) for the item
 */
public class ItemPack {
    /**
     * Index ID for an item pack
     */
    public int ItemPackId;

    /**
     * The parent item ID this pack corresponds to
     */
    public String ItemId;

    /**
     * The name of the pack
     */
    public String PackName;

    /**
     * Quantity of items contained within the pack
     */
    public Double PackQuantity;

    /**
     * The price for this pack of items
     */
    public Double PackPrice;

    /**
     * the row number of this pack for this item.
     */
    public int PackRow;

    /**
     * Version id
     */
    public Long Version;

}
