/*
 * Gson target for one discount record from getItemDiscounts. Dates stay strings and are parsed on
 * each getter call.
 */
package com.privovan.odscanner.api.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemDiscountGetResponse {
    public Long discountId;
    public String itemId;
    public Double buyQuantity;
    public Boolean moreFlag;
    public Double discountAmount;
    public String discountAmountType;
    public String startDate;
    public String endDate;
    public Integer discountRound;
    public String discountLabel;
    public Long version;

    public Long getDiscountId() {
        return discountId;
    }

    public String getItemId() {
        // trim removes padding around the stored item id; itemId must be non-null here.
        return itemId.trim();
    }

    public Double getBuyQuantity() {
        return buyQuantity;
    }

    public Boolean getMoreFlag() {
        return moreFlag;
    }

    public Double getDiscountAmount() {
        return discountAmount;
    }

    public String getDiscountAmountType() {
        return discountAmountType;
    }



    /**
     * Parses the leading yyyy-MM-dd into midnight of the default time zone, and returns null for
     * null or unparseable text. A new SimpleDateFormat is made per call because that class is not
     * thread-safe, so no formatter is shared.
     */
    public Date getStartDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            if(startDate != null) {
                date = sdf.parse(startDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Same parsing rules as getStartDate, applied to endDate.
     */
    public Date getEndDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            if(endDate != null) {
                date = sdf.parse(endDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public Integer getDiscountRound() {
        return discountRound;
    }

    public String getDiscountLabel() {
        return discountLabel;
    }

    public Long getVersion() {
        return version;
    }

}
