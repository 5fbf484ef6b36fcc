/*
 * Flat public-field holder for a new item: id, three UPC slots, naming, price, three tax flags,
 * EBT flag and department, with JSON output inherited from BaseModel.
 */
package com.privovan.odscanner.models;

public class AddItemModel extends BaseModel {
    public String itemId;
    public String upc1;
    public String upc2;
    public String upc3;
    public String itemName;
    public String itemDescription;
    public String brand;
    public double price;
    public boolean chargeTax1;
    public boolean chargeTax2;
    public boolean chargeTax3;
    public boolean isEbtEligible;
    public String departmentCode;
}
