package com.privovan.odscanner.models;

/***
 Responsible for holding the information decoded from an embedded barcode
 ***/
public class EmbeddedBarcode {

    /**
     * Both fields start null until assigned; the constructor sets nothing.
     */
    public String sku;
    public String value;

    public EmbeddedBarcode() {
    }
}
