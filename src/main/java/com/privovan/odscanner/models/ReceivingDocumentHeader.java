/*
 * Package-private header fields for a receiving document, with no accessors.
 */
package com.privovan.odscanner.models;

public class ReceivingDocumentHeader {
      int employeeId;
      int  sysOrderID;
      int docId;

     String vendorId;
     String vendorName;
     String invoiceId;
     String baseType;


}
