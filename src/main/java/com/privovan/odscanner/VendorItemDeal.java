/*
 * Holds one deal record for a vendor item as public fields, keyed by vendor, item and vendor item
 * IDs plus a version, with dates, text and price amounts.
 */
package com.privovan.odscanner;

import java.util.Date;

public class VendorItemDeal {
    public Long Version;
    public String VendorID;
    public String ItemID;
    public String VendorItemID;
    public Date StartDate;
    public Date EndDate;
    public String DealText;
    public Boolean MoreFlag;
    public Double Quantity;
    public Double RegPrice;
    public Double DiscAmount;
    public Double DiscPrice;
    public Double DiscFree;
    public String DiscountType;
}
