/*
 * Mutable holder whose public discountId is returned as its identifier.
 */
package com.privovan.odscanner.repositories;

class ItemDiscountDeleteUpdateRow implements ItemDiscountDeleteUpdateItem
{
    public Long discountId;

    @Override
    public Long getDiscountId()
    {
        return discountId;
    }
}
