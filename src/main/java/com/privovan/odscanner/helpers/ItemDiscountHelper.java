/*
 * Builds a one-line deal description for a discounted inventory item: an optional "Buy N+" prefix,
 * the percent off with the money saved, and the start and end dates in MM/dd form. The saving is
 * itemPrice minus the item's net price, with the net price first passed through roundToNearest
 * when discountRound selects a RoundingDigit.
 */
package com.privovan.odscanner.helpers;

import com.privovan.odscanner.models.InventoryItem;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ItemDiscountHelper {
    public static String calculateDealText(InventoryItem.InventoryDiscountItem item, double itemPrice) {
        String dealText = "";
        // A buy quantity of 0 or 1 means no minimum quantity, so the prefix is left out.
        if (item.buyQuantity.value() == 0 || item.buyQuantity.value() == 1) {
            dealText = "";
        } else {
            NumberFormat numberFormatter = NumberFormat.getNumberInstance();
            dealText = "Buy " + numberFormatter.format(item.buyQuantity.value()) + "+";
            dealText += " ";
        }

        NumberFormat numberFormat = NumberFormat.getCurrencyInstance();

        // Calculate the savings, rounding the net price if discount rounding is set
        double discount = item.netPrice;
        // discountRound -1 keeps the raw net price. Example: itemPrice 3.99, netPrice 2.43 and
        // discountRound 9 round the net price to 2.39, which shows a saving of 1.60.
        if (item.discountRound.value() > -1) {
            discount = DoubleHelper.roundToNearest(item.netPrice, RoundingDigit.valueOf(item.discountRound.value().intValue()));
        }
        discount = DoubleHelper.round(itemPrice - discount, 2);

        dealText += "Get " + item.pctOff + " % Off (" + numberFormat.format(discount) + ")";

        // Dates are read in the Date.toString-style pattern in US locale and printed again as
        // month/day in the default locale.
        SimpleDateFormat desiredDateFormat = new SimpleDateFormat("MM/dd");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy", Locale.US);

        String dateText = "";
        try {
            Date startsOn = null;

            if (item.startDate.value() != null && !item.startDate.value().isEmpty()) {
                startsOn = simpleDateFormat.parse(item.startDate.value());
            }

            if (startsOn != null) {
                dateText = " " + desiredDateFormat.format(startsOn);
            } else {
                // With no start date, dateText becomes a single space, which the final check
                // treats as no date text.
                dateText += " ";
            }

        } catch (Exception e) {
            // The retry uses the same pattern with a fresh formatter; if it fails too, dateText is
            // a single space and the stack trace is printed.
            try {
                simpleDateFormat = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy", Locale.US);
                Date startDate = null;

                if (item.startDate.value() != null && !item.startDate.value().isEmpty()) {
                    startDate = simpleDateFormat.parse(item.startDate.value());
                }

                if (startDate != null) {
                    dateText = " " + desiredDateFormat.format(startDate);
                } else {
                    dateText = " ";
                }
            } catch (Exception ex) {
                dateText = " ";
                ex.printStackTrace();
            }
        }

        try {
            Date endsOn = null;

            if (item.endDate.value() != null && !item.endDate.value().isEmpty()) {
                endsOn = simpleDateFormat.parse(item.endDate.value());
            }

            if (endsOn != null) {
                // With no start date this gives two leading spaces, e.g. "  thru 03/31".
                dateText += " thru " + desiredDateFormat.format(endsOn);
            }

        } catch (Exception e) {
            try {
                simpleDateFormat = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy", Locale.US);
                Date endDate = null;

                if (item.endDate.value() != null && !item.endDate.value().isEmpty()) {
                    endDate = simpleDateFormat.parse(item.endDate.value());
                }

                if (endDate != null) {
                    dateText += " thru " + desiredDateFormat.format(endDate);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // A lone space means neither date produced text, so nothing is appended to the deal text.
        if (dateText != null && !dateText.equals(" ")) {
            dealText += dateText;
        }
        return dealText;
    }

}
