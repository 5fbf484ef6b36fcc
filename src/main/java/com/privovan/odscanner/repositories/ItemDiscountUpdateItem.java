package com.privovan.odscanner.repositories;

/**
 * An extension of the ItemDiscount item interface for update operations.
 *
 */
public interface ItemDiscountUpdateItem extends ItemDiscountItem {
}
