/*
 * Reply of addItemDiscount; only discountId is read from it.
 */
package com.privovan.odscanner.api.models;

public class ItemDiscountAddResponse {
    public Long discountId;
}
