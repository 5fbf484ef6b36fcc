/*
 * Read-only view of a server discount, implemented by ItemDiscountApi.ItemDiscountGetResponse;
 * dates come as Date values parsed from yyyy-MM-dd text, and null fields pass through unchanged.
 */
package com.privovan.odscanner.repositories;

import java.util.Date;

public interface ItemDiscountItem extends ItemDiscountIdentifier, Versionable
{
    Long getDiscountId();

    String getItemId();

    Double getBuyQuantity();

    Boolean getMoreFlag();

    Double getDiscountAmount();

    String getDiscountAmountType();

    Date getStartDate();

    Date getEndDate();

    Integer getDiscountRound();

    String getDiscountLabel();

    Long getVersion();
}
