/*
 * Mutable holder for one vendor row in an order list: group, vendor id and name, item count and
 * order total, each with a getter and setter.
 */
package com.privovan.odscanner.models;

public class OrderListByVendorModel {


    /**
     * The fields are package-private with no initialiser, so each getter returns null until its
     * setter runs; count and total are boxed, so they can be null too.
     */
    String mGroup;
    String mVendorID;
    String mVendorName;
    Integer mItemCount;
    Double mOrderTotal;

    public String getGroup() {
        return mGroup;
    }

    public void setGroup(String group) {
        mGroup = group;
    }

    public String getVendorID() {
        return mVendorID;
    }

    public void setVendorID(String vendorID) {
        mVendorID = vendorID;
    }

    public String getVendorName() {
        return mVendorName;
    }

    public void setVendorName(String vendorName) {
        mVendorName = vendorName;
    }

    public Integer getItemCount() {
        return mItemCount;
    }

    public void setItemCount(Integer itemCount) {
        mItemCount = itemCount;
    }

    public Double getOrderTotal() {
        return mOrderTotal;
    }

    public void setOrderTotal(Double orderTotal) {
        mOrderTotal = orderTotal;
    }
}
