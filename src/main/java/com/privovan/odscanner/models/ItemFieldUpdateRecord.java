/*
 * Immutable record of one field change on an item: item id, field name, new value as a string,
 * employee id, creation date and pack row. All values are set once in the constructor and read
 * through getters, and BaseModel supplies JSON output.
 */
package com.privovan.odscanner.models;

import java.util.Date;

public class ItemFieldUpdateRecord extends BaseModel {

    /**
     * The capitalised field names matter: Gson uses field names as JSON keys by default, so
     * renaming one changes the serialized key.
     */
    private final String ItemID;
    private final String FieldName;
    private final String UpdateValue;
    private final int EmployeeID;
    /**
     * The Date reference is stored and returned as passed in, so changing that Date object
     * elsewhere changes this record too.
     */
    private final Date CreateDate;
    private final int ItemPackRow;

    public ItemFieldUpdateRecord (String itemID, String fieldName, String updateValue, int employeeID, Date createDate, int itemPackRow) {
        ItemID = itemID;
        FieldName = fieldName;
        UpdateValue = updateValue;
        EmployeeID = employeeID;
        CreateDate = createDate;
        ItemPackRow = itemPackRow;
    }

    public String getItemID () {
        return ItemID;
    }

    public String getFieldName () {
        return FieldName;
    }

    public String getUpdateValue () {
        return UpdateValue;
    }

    public int getEmployeeID() {
        return EmployeeID;
    }

    public Date getCreateDate() {
        return CreateDate;
    }

    public int getItemPackRow() {
        return ItemPackRow;
    }

}
