/*
 * Receiving document built on ReceivingDocRow that holds its line items and a vendor name, and
 * derives totals and counts by summing over the lines. getTotalCost adds the item cost to
 * shippingCharges and additionalCharges, which come from the parent class.
 */
package com.privovan.odscanner.models;

import com.privovan.odscanner.repositories.ReceivingDocRow;

import java.util.ArrayList;
import java.util.List;

public class ReceivingDocument
        extends ReceivingDocRow {
    public List<ReceivingDocumentLineItem> LineItems;
    public String vendorName;



    public ReceivingDocument() {

        // Starting with an empty list lets the summing methods run before any line is added; with
        // no lines each of them returns 0.
        LineItems = new ArrayList<ReceivingDocumentLineItem>();

    }


    public double getTotalCost() {
        return this.getTotalItemCost() + shippingCharges + additionalCharges;
    }


    public double getTotalItemCost() {
        final double[] cost = {0};
        this.LineItems.forEach(li -> {
            // Each line adds received quantity times unit cost, so 2 received at 3.50 adds 7.00.
            cost[0] += li.qtyReceived * li.cost;
        });
        return cost[0];
    }


    public int getShippedItemCount() {
        final double[] shipped = {0};
        this.LineItems.forEach(li -> {
            // Summed as a double so fractional quantities add up before the count is taken, e.g.
            // 1.5 then 1.5 gives 3.
            shipped[0] += li.qtyShipped;
        });
        // The cast truncates toward zero, so a sum of 2.9 reports 2.
        return (int) shipped[0];
    }


    public int getReceivedItemCount() {
        final double[] received = {0};
        this.LineItems.forEach(li -> {
            received[0] += li.qtyReceived;
        });
        // The same truncation applies here: received quantities of 0.5 and 1.25 sum to 1.75 and
        // report 1.
        return (int) received[0];
    }

}
