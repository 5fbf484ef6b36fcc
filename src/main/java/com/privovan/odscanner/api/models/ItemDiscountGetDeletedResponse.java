/*
 * Gson target for one deleted-discount record from getDeletedItemDiscounts, whose delete date
 * arrives as a string.
 */
package com.privovan.odscanner.api.models;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ItemDiscountGetDeletedResponse {
    public Long discountId;
    public String itemId;
    public String deleteDate;
    public Long version;

    public Long getDiscountId() {
        return discountId;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Reads the leading yyyy-MM-dd and gives midnight in the default time zone. Null or
     * unparseable text returns null.
     */
    public Date getDeleteDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            if(deleteDate != null) {
                date = sdf.parse(deleteDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    public Long getVersion() {
        return version;
    }
}
