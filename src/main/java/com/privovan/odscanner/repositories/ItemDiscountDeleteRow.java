/*
 * Holds one ItemDiscountDelete table row, a discount id and its item id, in final fields.
 */
package com.privovan.odscanner.repositories;

public class ItemDiscountDeleteRow
{
    public final long discountId;
    public final String itemId;
    public ItemDiscountDeleteRow(long discountId, String itemId)
    {
        this.discountId = discountId;
        this.itemId = itemId;
    }
}
