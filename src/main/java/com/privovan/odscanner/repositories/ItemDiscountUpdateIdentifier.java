package com.privovan.odscanner.repositories;

/**
 * An extension of the ItemDiscount identifier interface for update operations.
 *
 */
public interface ItemDiscountUpdateIdentifier extends ItemDiscountIdentifier {
}
