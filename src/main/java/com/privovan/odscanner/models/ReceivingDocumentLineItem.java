/*
 * One receiving line: item identity, ordered, shipped and received quantities, cost and prices,
 * employee and scanned UPC.
 */
package com.privovan.odscanner.models;

public class ReceivingDocumentLineItem
{
    public int docId;
    public String itemId;
    public String productDescription;
    public String brand;
    public double qtyReceived;
    public double qtyOrdered;
    public double qtyShipped;
    /**
     * ReceivingDocument multiplies cost by qtyReceived to get this line's share of the item cost.
     */
    public double cost;
    public double orderPrice;
    public double shipPrice;
    public int employeeId;
    public String scannedUPC;

    public ReceivingDocumentLineItem() {
    }
}
