/*
 * ItemDiscountDeleteUpdateRepository keys its rows by the single id this interface exposes.
 */
package com.privovan.odscanner.repositories;

public interface ItemDiscountIdentifier
{
    Long getDiscountId();
}
