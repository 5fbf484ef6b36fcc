/*
 * Public-field record for a product master entry: a numeric Plu, descriptions, approval flag and
 * date, a list of UPCs, manufacturer, brand, naming and classification. It also holds pack sizes
 * in three numbered slots, timestamps, an image URL, keywords and an average MSRP percent.
 */
package com.privovan.odscanner.models;

import java.util.ArrayList;

public class ProductMasterItem {
    public Integer Plu;
    public String ItemDesc;
    public String ItemDescShort;
    public Integer DatManApproved;
    /**
     * Dates in this class are kept as strings, not Date, so any parsing is left to callers.
     */
    public String DatManApprovedDt;
    /**
     * Upcs is the only field with an initialiser, so it starts as an empty list; every other
     * object field starts as null.
     */
    public ArrayList<String> Upcs = new ArrayList<String>();

    public String MfgCode;
    public String MfgName;

    public String Brand;
    public String BrandShort;
    public String ItemName;
    public String ItemSize;
    public String ItemType;

    public String FormShort;
    public String Form;
    public String Category;
    public String Subcategory;
    public String DeptCode;

    public String PluOld;
    public String UnitOfMeasurement;
    public Double UnitSize;
    public String Sellpack;
    public Double PackQty1;
    public Double PackQty2;
    public Double PackQty3;

    public String PackName1;
    public String PackName2;
    public String PackName3;

    public String CreDt;
    public String UpdDt;
    public String ImageUrl;
    public String Keywords;
    public String StorageType;
    public String ChgDtName;
    public String ChgDtCategory;
    public String Details;
    public Integer Spins;
    public Integer SpinsItemName;
    public String Ts;
    public Double AvgMsrpPercent;
}
