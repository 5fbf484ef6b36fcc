/*
 * Adds nothing to ItemDiscountIdentifier, so such an item is known only by its discount id.
 */
package com.privovan.odscanner.repositories;

public interface ItemDiscountDeleteUpdateItem extends ItemDiscountIdentifier
{

}
