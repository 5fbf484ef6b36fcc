/*
 * Mutable holder for one receiving document header: vendor, employee, order and invoice references
 * plus shipping and additional charges. Public fields are set directly and read through getters;
 * all are boxed or reference types, so any stays null until assigned.
 */
package com.privovan.odscanner.repositories;

public class ReceivingDocRow {

    /**
     * Key that ReceivingDocDetailRow lines point back to through their own docId.
     */
    public Integer docId;
    public String vendorId;
    public Integer employeeId;
    public String baseType;
    public Integer sysOrderId;
    public String invoiceId;
    public String referenceValue;
    public Double shippingCharges;
    public Double additionalCharges;

    public ReceivingDocRow() { }

    public Integer getDocId() {
        return docId;
    }

    public String getVendorId() {
        return vendorId;
    }

    public Integer getEmployeeId() {
        return employeeId;
    }

    public String getBaseType() {
        return baseType;
    }

    public Integer getSysOrderId() {
        return sysOrderId;
    }

    public String getInvoiceId() {
        return invoiceId;
    }

    public String getReferenceValue() {
        return referenceValue;
    }

    public Double getShippingCharges() {
        return shippingCharges;
    }

    public Double getAdditionalCharges() {
        return additionalCharges;
    }
}
