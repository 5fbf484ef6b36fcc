/*
 * Plain data holder for one order summary row: vendor and group names, an item count, and flags
 * for being below a minimum order and below free shipping, each with an unvalidated getter and
 * setter.
 */
package com.privovan.odscanner.viewmodels;

public class OrderSummaryListItem {
    private String VendorName;
    private String GroupName;
    /**
     * The count is held as text, so callers format or parse the number themselves.
     */
    private String ItemCount;
    /**
     * Both flags stay false until their setters are called; the strings stay null.
     */
    private boolean isBelowMinOrder;
    private boolean isBelowFreeShipping;

    public String getVendorName() {
        return VendorName;
    }

    public void setVendorName(String vendorName) {
        VendorName = vendorName;
    }

    public String getGroupName() {
        return GroupName;
    }

    public void setGroupName(String groupName) {
        GroupName = groupName;
    }

    public String getItemCount() {
        return ItemCount;
    }

    public void setItemCount(String itemCount) {
        ItemCount = itemCount;
    }

    public boolean isBelowMinOrder() {
        return isBelowMinOrder;
    }

    public void setBelowMinOrder(boolean belowMinOrder) {
        isBelowMinOrder = belowMinOrder;
    }

    public boolean isBelowFreeShipping() {
        return isBelowFreeShipping;
    }

    public void setBelowFreeShipping(boolean belowFreeShipping) {
        isBelowFreeShipping = belowFreeShipping;
    }


}
