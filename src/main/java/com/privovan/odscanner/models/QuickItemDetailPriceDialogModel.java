/*
 * Price inputs: formula and update flags, base price and MSRP, an operator with its operand,
 * formula price, rounding digit, managed flag and anchor text.
 */
package com.privovan.odscanner.models;

public class QuickItemDetailPriceDialogModel {
    public Boolean hasFormula;
    public Boolean hasItemUpdate;

    public Double basePrice;
    public Double baseMsrp;

    public String operator;
    public Double operand;
    public Double formulaPrice;
    public Integer roundingDigit;

    public Boolean isManagedItem;

    public String anchor;

}
