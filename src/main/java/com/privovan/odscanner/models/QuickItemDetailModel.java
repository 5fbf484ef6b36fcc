/*
 * Final holder for a quick item view: ids and UPCs, display text, and current and pending values
 * for taxes, price, discount price and EBT, plus labels and flags.
 */
package com.privovan.odscanner.models;

public final class QuickItemDetailModel {

    public String itemId;
    public String upc1;
    public String upc2;
    public String upc3;
    public String brand;
    public String itemDescriptionSizeForm;
    public Boolean chargeTax1;
    public Boolean chargeTax2;
    public Boolean chargeTax3;

    public String tax1Label;
    public String tax2Label;
    public String tax3Label;

    /**
     * Each Pending field pairs with the current field of the same name; all are boxed Boolean or
     * Double, so null stays distinct from false or 0.
     */
    public Boolean chargeTax1Pending;
    public Boolean chargeTax2Pending;
    public Boolean chargeTax3Pending;

    public Double price;
    public Double pricePending;

    public String discountPriceDealText;
    public String discountPricePendingDealText;

    public Double discountPrice;
    public Double discountPricePending;
    public Boolean discountPriceIsRemoved;

    public Boolean isEbtEligible;
    public Boolean isEbtEligiblePending;
    public String ebtLabel;

    public Boolean isManagedItem;

}
