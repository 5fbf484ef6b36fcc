package com.privovan.odscanner.models;

import com.privovan.odscanner.repositories.ReceivingDocRow;

import java.util.ArrayList;
import java.util.List;

public class ReceivingDocument
        extends ReceivingDocRow {
    public List<ReceivingDocumentLineItem> LineItems;
    public String vendorName;



    public ReceivingDocument() {

        LineItems = new ArrayList<ReceivingDocumentLineItem>();

    }


    public double getTotalCost() {
        return this.getTotalItemCost() + shippingCharges + additionalCharges;
    }


    public double getTotalItemCost() {
        // One-element array lets the lambda accumulate, since captured locals must be effectively
        // final.
        final double[] cost = {0};
        this.LineItems.forEach(li -> {
            // Received quantity, not shipped, times unit cost.
            cost[0] += li.qtyReceived * li.cost;
        });
        return cost[0];
    }


    public int getShippedItemCount() {
        final int[] shipped = {0};
        this.LineItems.forEach(li -> {
            // Compound assignment to an int truncates after each addition, e.g. 1.5 then 1.5 gives
            // 2, not 3.
            shipped[0] += li.qtyShipped;
        });
        return shipped[0];
    }


    public int getReceivedItemCount() {
        final int[] received = {0};
        this.LineItems.forEach(li -> {
            received[0] += li.qtyReceived;
        });
        return received[0];
    }

}
