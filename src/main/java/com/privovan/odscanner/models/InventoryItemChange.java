package com.privovan.odscanner.models;

/***
 This entity is responsible for holding the changes made
 in a item as they're being processed
 ***/
public class InventoryItemChange {

    /*  The name of the Inventory Item field that will be changed */
    public String fieldName;

    /*  The updated value */
    public String updatedValue;

}
