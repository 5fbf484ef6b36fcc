/*
 * Plain holder for one discount row, filled field by field by the repositories' cursor readers and
 * exposed read-only through the ItemDiscountItem getters.
 */
package com.privovan.odscanner.repositories;

import java.util.Date;

class ItemDiscountRow implements ItemDiscountItem {
    public long discountId;
    public String itemId;
    /**
     * These fields are boxed so the getters can return the interface's object types. The readers
     * always set them from primitive cursor values, so among the fields they fill, only the
     * strings and dates can be null.
     */
    public Double buyQuantity;
    public Boolean moreFlag;
    public Double discountAmount;
    public String discountAmountType;
    public Date startDate;
    public Date endDate;
    public Integer discountRound;
    public String discountLabel;
    public Long version;

    /**
     * The primitive ID is boxed on return.
     */
    @Override
    public Long getDiscountId() {
        return discountId;
    }

    @Override
    public String getItemId() {
        return itemId;
    }

    @Override
    public Double getBuyQuantity() {
        return buyQuantity;
    }

    @Override
    public Boolean getMoreFlag() {
        return moreFlag;
    }

    @Override
    public Double getDiscountAmount() {
        return discountAmount;
    }

    @Override
    public String getDiscountAmountType() {
        return discountAmountType;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public Date getEndDate() {
        return endDate;
    }

    @Override
    public Integer getDiscountRound() { return discountRound; }

    @Override
    public String getDiscountLabel() {
        return discountLabel;
    }

    @Override
    public Long getVersion() {
        return version;
    }
}
