/*
 * Mutable pair of a location and its item count, with getters and setters; both start as null
 * because the count is a boxed Integer.
 */
package com.privovan.odscanner.models;

public class ScannedInventoryListByLocationModel {

    String mLocation;
    Integer mItemCount;

    public String getLocation() {
        return mLocation;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    public Integer getItemCount() {
        return mItemCount;
    }

    public void setItemCount(Integer itemCount) {
        mItemCount = itemCount;
    }
}
