/*
 * Carries discount inputs: price, quantity, amount with a percent flag, rounding digit and a date
 * range, all boxed and null until set.
 */
package com.privovan.odscanner.models;

import java.util.Date;

public class QuickItemDetailDiscountDialogModel {
    public Double price;
    public Double quantity;
    public Double discountAmount;
    public Boolean isPercent;
    public Integer roundingDigit;
    public Boolean hasItemDiscount;
    public Date startDate;
    public Date endDate;
}
