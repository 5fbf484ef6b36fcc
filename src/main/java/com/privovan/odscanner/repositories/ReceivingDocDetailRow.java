/*
 * Mutable holder for one line of a receiving document, with public fields set directly and read
 * back through getters. Each line ties an item, its descriptive attributes and a scanned UPC to
 * ordered, shipped and received quantities plus order, ship and cost prices. Every field is a
 * boxed or reference type, so any of them stays null until assigned.
 */
package com.privovan.odscanner.repositories;

public class ReceivingDocDetailRow {

    /**
     * Links the line to its parent document, matching ReceivingDocRow.docId.
     */
    public Integer docId;
    public String itemId;
    public String ItemDescription;
    public String ItemSize;
    public String Form;
    public String Brand;
    public String scannedUPC;
    public Double qtyOrdered;
    public Double qtyShipped;
    public Double qtyReceived;
    public Double orderPrice;
    public Double shipPrice;
    public Double cost;
    public Integer employeeId;

    public ReceivingDocDetailRow() { }

    public Integer getDocId() {
        return docId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemDescription() {
        return ItemDescription;
    }

    public String getItemSize() {
        return ItemSize;
    }

    public String getForm() {
        return Form;
    }

    public String getBrand() {
        return Brand;
    }

    public String getScannedUPC() {
        return scannedUPC;
    }

    public Double getQtyOrdered() {
        return qtyOrdered;
    }

    public Double getQtyShipped() {
        return qtyShipped;
    }

    public Double getQtyReceived() {
        return qtyReceived;
    }

    public Double getOrderPrice() {
        return orderPrice;
    }

    public Double getShipPrice() {
        return shipPrice;
    }

    public Double getCost() {
        return cost;
    }

    public Integer getEmployeeId() {
        return employeeId;
    }
}
