/*
 * Holds the table names, column names and SQL text for a local SQLite store, with one nested
 * holder class per table. The tables cover items, item update queues, discounts, vendors, orders,
 * scanned inventory, devices, employees, users and partner settings. Every SQL_CREATE_TABLE uses
 * CREATE TABLE IF NOT EXISTS, so running all of them at start-up does nothing once the tables
 * exist. The insert and replace statements name no columns, so their ? placeholders fill the
 * columns in the order the create statement declares them. The SQL_..._BINDING_ constants give the
 * 1-based index each value is bound to, so a column change must update the create text, the
 * placeholder count and the binding numbers together.
 */
package com.privovan.odscanner.repositories;

/**
 * Defines the database schema for Scanner related activities.
 */
public final class ScannerDatabaseContract {
    private ScannerDatabaseContract() {
        // Do nothing, prevent instantiation.
    }

    /**
     * Brand to vendor override entity.
     */
    public static final class BrandOverrideEntry {
        /**
         * Table that maps a brand name to a vendor id; it is read through the two column names
         * below.
         */
        public static final String TABLE_NAME = "BrandOverrides";

        /**
         * Brand has no primary key or unique constraint, so one brand may appear in several rows
         * with different vendor ids. A lookup by brand can therefore return more than one vendor.
         */
        public static final String COLUMN_BRAND = "Brand";
        /**
         * Stored as text. The create statement declares no foreign key, so SQLite does not check
         * the value against Vendor.VendorID.
         */
        public static final String COLUMN_VENDOR_ID = "VendorId";

        /**
         * COLLATE NOCASE was specified to make the brand name case insensitive.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_BRAND + " VARCHAR(50) COLLATE NOCASE, " +
                COLUMN_VENDOR_ID + " VARCHAR(40) " +
                ");";
    }

    /**
     * Department entity.
     */
    public static final class DepartmentEntry {
        /**
         * Table holding one department name per row.
         */
        public static final String TABLE_NAME = "Departments";

        /**
         * Sole column of the table and also its primary key.
         */
        public static final String COLUMN_DEPARTMENT = "Department";

        /**
         * The name itself is the primary key, so each name is stored once. The column has no
         * COLLATE NOCASE, so "Produce" and "produce" are two distinct rows.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        COLUMN_DEPARTMENT + " VARCHAR(75), " +
                        "PRIMARY KEY (" + COLUMN_DEPARTMENT + ") " +
                        ");";

    }

    /**
     * Device entity.
     */
    public static final class DeviceEntry {
        /**
         * Singular table name, unlike most tables here; queries must use this exact text.
         */
        public static final String TABLE_NAME = "Device";

        // Device attributes.
        public static final String COLUMN_VERSION = "Version";
        /**
         * Primary key of Device, so at most one row exists per core device id.
         */
        public static final String COLUMN_CORE_DEVICE_ID = "CoreDeviceID";

        // Device partner attributes
        public static final String COLUMN_PARTNER_ID = "PartnerId";
        /**
         * The partner columns are stored with the device row itself rather than in a separate
         * partner table.
         */
        public static final String COLUMN_PARENT_PARTNER_ID = "ParentPartnerId";
        /**
         * VARCHAR(75) is declared, but SQLite does not enforce VARCHAR lengths; the value is
         * stored as text of any length.
         */
        public static final String COLUMN_PARTNER_NAME = "PartnerName";
        /**
         * Stored as free text; the create statement puts no check on which statuses are allowed.
         */
        public static final String COLUMN_PARTNER_STATUS = "PartnerStatus";

        // Device attributes
        public static final String COLUMN_DEVICE_LICENSE = "DeviceLicense";

        /**
         * Column order here fixes the placeholder order of SQL_INSERT_STATEMENT. SQLite accepts
         * the type name LONG and gives it numeric affinity, so Version holds integers.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    COLUMN_VERSION + " LONG, " +
                    COLUMN_CORE_DEVICE_ID +  " INT, " +
                    COLUMN_PARTNER_ID +  " INT, " +
                    COLUMN_PARENT_PARTNER_ID + " INT, " +
                    COLUMN_PARTNER_NAME + " VARCHAR(75), " +
                    COLUMN_PARTNER_STATUS + " VARCHAR(50), " +
                    COLUMN_DEVICE_LICENSE + " VARCHAR(50), " +
                    "PRIMARY KEY (" + COLUMN_CORE_DEVICE_ID + ") " +
                ");";

        /**
         * Plain INSERT rather than INSERT OR REPLACE, so inserting a second row with an existing
         * CoreDeviceID fails on the primary key instead of overwriting it. The seven placeholders
         * are bound in column order: Version, CoreDeviceID, PartnerId, ParentPartnerId,
         * PartnerName, PartnerStatus, DeviceLicense. For example, index 2 carries the core device
         * id.
         */
        public static final String SQL_INSERT_STATEMENT = "INSERT INTO " + TABLE_NAME +
                " VALUES (" +
                "?, ?, ?, ?, ?, ?, ?);";
    }

    /**
     * Employee entity.
     */
    public static final class EmployeeEntry {
        /**
         * Employee directory table keyed by employee id; its rows are written by code that uses
         * these column names.
         */
        public static final String TABLE_NAME = "Employee";

        // Employee attributes.
        public static final String COLUMN_VERSION = "Version";
        /**
         * Primary key of Employee. The User table also has an EmployeeID column, but this schema
         * declares no foreign key between the two.
         */
        public static final String COLUMN_EMPLOYEE_ID = "EmployeeID";
        public static final String COLUMN_LAST_NAME = "LastName";
        public static final String COLUMN_FIRST_NAME = "FirstName";
        /**
         * CHAR(1) is not length-checked by SQLite, so longer text is stored unchanged.
         */
        public static final String COLUMN_MIDDLE_INITIAL = "MiddleInitial";

        // Employee contact info
        public static final String COLUMN_EMAIL_ADDRESS = "EmailAddress";
        /**
         * Kept as text, so leading zeros and formatting characters are preserved.
         */
        public static final String COLUMN_PHONE_NUMBER = "PhoneNumber";

        /**
         * Seven columns keyed by EmployeeID. No insert or replace statement is defined for this
         * table here, so writers must build their own.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                        COLUMN_VERSION + " LONG, " +
                        COLUMN_EMPLOYEE_ID +  " INT, " +
                        COLUMN_LAST_NAME +  " VARCHAR(64), " +
                        COLUMN_FIRST_NAME + " VARCHAR(32), " +
                        COLUMN_MIDDLE_INITIAL + " CHAR(1), " +
                        COLUMN_EMAIL_ADDRESS + " VARCHAR(128), " +
                        COLUMN_PHONE_NUMBER + " VARCHAR(32), " +
                        "PRIMARY KEY (" + COLUMN_EMPLOYEE_ID + ") " +
                ");";
    }

    /**
     * Item entity.
     */
    public static final class ItemEntry {
        /**
         * Main item catalogue. ItemUpdate, ItemPriceUpdate and ItemTaxUpdate repeat subsets of
         * these column names.
         */
        public static final String TABLE_NAME = "Item";

        // Item attributes
        public static final String COLUMN_VERSION = "Version";
        /**
         * Primary key, declared with COLLATE NOCASE in the create statement. "ab12" and "AB12"
         * therefore collide: an INSERT OR REPLACE with one removes the row stored under the other.
         */
        public static final String COLUMN_ITEM_ID = "ItemID";
        /**
         * UPC1, UPC2 and UPC3 let one item carry up to three codes. None of them is indexed or
         * unique in this schema, so a search by code scans all three columns.
         */
        public static final String COLUMN_UPC1 = "UPC1";
        public static final String COLUMN_UPC2 = "UPC2";
        public static final String COLUMN_UPC3 = "UPC3";
        public static final String COLUMN_ITEM_NAME = "ItemName";
        public static final String COLUMN_ITEM_DESCRIPTION = "ItemDescription";
        public static final String COLUMN_ITEM_SIZE = "ItemSize";
        /**
         * Text column. Matching it against BrandOverrides.Brand is case-insensitive only if the
         * comparison uses NOCASE; both columns declare it, so an equality join between them
         * ignores ASCII letter case.
         */
        public static final String COLUMN_BRAND = "Brand";
        public static final String COLUMN_FORM = "Form";
        /**
         * Free text up to a declared 55 characters. It has no foreign key to Departments, so a
         * code absent from that table is still accepted.
         */
        public static final String COLUMN_DEPARTMENT_CODE = "DepartmentCode";
        /**
         * Cost is DOUBLE and Price is REAL in the create statement. SQLite gives both real
         * affinity, so they store the same way.
         */
        public static final String COLUMN_COST = "Cost";
        public static final String COLUMN_PRICE = "Price";
        /**
         * ChargeTax1 to ChargeTax3 are three independent flags, so an item may be subject to any
         * combination of the three taxes.
         */
        public static final String COLUMN_CHARGE_TAX1 = "ChargeTax1";
        public static final String COLUMN_CHARGE_TAX2 = "ChargeTax2";
        public static final String COLUMN_CHARGE_TAX3 = "ChargeTax3";
        public static final String COLUMN_IS_EBT_ELIGIBLE = "IsEbtEligible";
        public static final String COLUMN_MINIMUM_PRICE = "MinimumPrice";
        public static final String COLUMN_PROMPT_FOR_PRICE = "PromptForPrice";
        public static final String COLUMN_ASK_FOR_WEIGHT = "AskForWeight";
        public static final String COLUMN_BOTTLE_DEPOSIT_AMOUNT = "BottleDepositAmount";
        public static final String COLUMN_INCLUDE_ITEM_ON_LOOKUP_LIST = "IncludeItemOnLookupList";
        public static final String COLUMN_NO_EXTRA_DISCOUNTS = "NoExtraDiscounts";
        public static final String COLUMN_CALCULATE_COST_OF_GOODS_SOLD = "CalculateCostOfGoodsSold";
        public static final String COLUMN_COST_OF_GOODS_SOLD_ACCOUNT = "CostOfGoodsSoldAccount";
        public static final String COLUMN_REVENUE_ACCOUNT = "RevenueAccount";
        /**
         * IsNew and IgnoreNextSync exist only on Item; ItemUpdate has neither, which shifts the
         * binding numbers after RevenueAccount between the two classes.
         */
        public static final String COLUMN_IS_NEW = "IsNew";
        public static final String COLUMN_IGNORE_NEXT_SYNC = "IgnoreNextSync";
        public static final String COLUMN_USE_OVERRIDE_FORMULA = "UseOverrideFormula";
        /**
         * The four OverrideFormula columns are PriceType (CHAR(1)), Operator (CHAR(1)), Operand
         * (DOUBLE) and Rounding (INT). UseOverrideFormula is a separate flag that switches the
         * formula on.
         */
        public static final String COLUMN_OVERRIDE_FORMULA_PRICE_TYPE = "OverrideFormulaPriceType";
        public static final String COLUMN_OVERRIDE_FORMULA_OPERATOR = "OverrideFormulaOperator";
        public static final String COLUMN_OVERRIDE_FORMULA_OPERAND = "OverrideFormulaOperand";
        public static final String COLUMN_OVERRIDE_FORMULA_ROUNDING = "OverrideFormulaRounding";
        public static final String COLUMN_BASE_MSRP = "BaseMsrp";
        public static final String COLUMN_BASE_PRICE = "BasePrice";
        /**
         * Declared INT in the create statement and placed at index 36 of the replace statement,
         * between BasePrice and DoNotRestock.
         */
        public static final String COLUMN_CASCADE_MASTER_FROM_PLU = "CascadeMasterFromPLU";
        public static final String COLUMN_DO_NOT_RESTOCK = "DoNotRestock";
        /**
         * The stored column name is "IsNotRewardEligible", without the s of the constant name; SQL
         * must use the string value.
         */
        public static final String COLUMN_IS_NOT_REWARDS_ELIGIBLE = "IsNotRewardEligible";

        /**
         * SQLite accepts the type names used here: BOOLEAN and BIGINT give numeric affinity,
         * DOUBLE gives real affinity, and VARCHAR gives text affinity. COLLATE NOCASE on the text
         * columns makes equality and ORDER BY ignore ASCII letter case. On Version it has no
         * effect on integer values.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_VERSION + " BIGINT COLLATE NOCASE, " +
                COLUMN_ITEM_ID + " VARCHAR(15) COLLATE NOCASE, " +
                COLUMN_UPC1 + " VARCHAR(15) COLLATE NOCASE, " +
                COLUMN_UPC2 + " VARCHAR(15) COLLATE NOCASE, " +
                COLUMN_UPC3 + " VARCHAR(15) COLLATE NOCASE, " +
                COLUMN_ITEM_NAME + " VARCHAR(40) COLLATE NOCASE, " +
                COLUMN_ITEM_DESCRIPTION + " VARCHAR(100) COLLATE NOCASE, " +
                COLUMN_ITEM_SIZE + " VARCHAR(15) COLLATE NOCASE, " +
                COLUMN_BRAND + " VARCHAR(45) COLLATE NOCASE, " +
                COLUMN_FORM + " VARCHAR(45) COLLATE NOCASE, " +
                COLUMN_DEPARTMENT_CODE + " VARCHAR(55) COLLATE NOCASE, " +
                COLUMN_COST + " DOUBLE, " +
                COLUMN_PRICE + " REAL, " +
                COLUMN_CHARGE_TAX1 + " BOOLEAN, " +
                COLUMN_CHARGE_TAX2 + " BOOLEAN, " +
                COLUMN_CHARGE_TAX3 + " BOOLEAN, " +
                COLUMN_IS_EBT_ELIGIBLE + " BOOLEAN, " +
                COLUMN_MINIMUM_PRICE + " DOUBLE, " +
                COLUMN_PROMPT_FOR_PRICE + " BOOLEAN, " +
                COLUMN_ASK_FOR_WEIGHT + " BOOLEAN, " +
                COLUMN_BOTTLE_DEPOSIT_AMOUNT + " DOUBLE, " +
                COLUMN_INCLUDE_ITEM_ON_LOOKUP_LIST + " BOOLEAN, " +
                COLUMN_NO_EXTRA_DISCOUNTS + " BOOLEAN, " +
                COLUMN_CALCULATE_COST_OF_GOODS_SOLD + " BOOLEAN, " +
                COLUMN_COST_OF_GOODS_SOLD_ACCOUNT + " VARCHAR(40), " +
                COLUMN_REVENUE_ACCOUNT + " VARCHAR(40), " +
                COLUMN_IS_NEW + " BOOLEAN, " +
                COLUMN_IGNORE_NEXT_SYNC + " BOOLEAN, " +
                COLUMN_USE_OVERRIDE_FORMULA + " BOOLEAN, " +
                COLUMN_OVERRIDE_FORMULA_PRICE_TYPE + " CHAR(1), " +
                COLUMN_OVERRIDE_FORMULA_OPERATOR + " CHAR(1), " +
                COLUMN_OVERRIDE_FORMULA_OPERAND + " DOUBLE, " +
                COLUMN_OVERRIDE_FORMULA_ROUNDING + " INT, " +
                COLUMN_BASE_MSRP + " DOUBLE, " +
                COLUMN_BASE_PRICE + " DOUBLE, " +
                COLUMN_CASCADE_MASTER_FROM_PLU + " INT, " +
                COLUMN_DO_NOT_RESTOCK + " BOOLEAN, " +
                COLUMN_IS_NOT_REWARDS_ELIGIBLE + " BOOLEAN, " +
                "PRIMARY KEY (" + COLUMN_ITEM_ID + ") " +
                ");";

        /**
         * SQLite's INSERT OR REPLACE deletes any row with the same ItemID (compared
         * case-insensitively) and then inserts the new one. Columns left unbound become NULL
         * rather than keeping their old values. There are 38 placeholders in groups of 10, 10, 10
         * and 8, one for each column in create order.
         */
        public static final String SQL_REPLACE_STATEMENT = "INSERT OR REPLACE INTO " +
                TABLE_NAME + " VALUES " +
                "(" +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?);";
        /**
         * 1-based placeholder indexes for SQL_REPLACE_STATEMENT, numbered in the same order as the
         * create statement's columns. For example, ItemID is the second column, so its value is
         * bound at index 2.
         */
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_VERSION = 1;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_ITEM_ID = 2;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_UPC1 = 3;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_UPC2 = 4;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_UPC3 = 5;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_ITEM_NAME = 6;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_ITEM_DESCRIPTION = 7;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_ITEM_SIZE = 8;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_BRAND = 9;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_FORM = 10;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_DEPARTMENT_CODE = 11;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_COST = 12;
        /**
         * Index 13 matches Price, the 13th column after Version, ItemID, the three UPCs, ItemName,
         * ItemDescription, ItemSize, Brand, Form, DepartmentCode and Cost.
         */
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_PRICE = 13;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX1 = 14;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX2 = 15;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX3 = 16;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_IS_EBT_ELIGIBLE = 17;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_MINIMUM_PRICE = 18;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_PROMPT_FOR_PRICE = 19;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_ASK_FOR_WEIGHT = 20;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_BOTTLE_DEPOSIT_AMOUNT = 21;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_INCLUDE_ITEM_ON_LOOKUP_LIST = 22;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_NO_EXTRA_DISCOUNTS = 23;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_CALCULATE_COST_OF_GOODS_SOLD = 24;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_COST_OF_GOODS_SOLD_ACCOUNT = 25;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_REVENUE_ACCOUNT = 26;
        /**
         * IsNew is the 27th column, so its index here differs from ItemUpdateEntry, where index 27
         * is UseOverrideFormula.
         */
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_IS_NEW = 27;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_IGNORE_NEXT_SYNC = 28;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_USE_OVERRIDE_FORMULA = 29;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_PRICE_TYPE = 30;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_OPERATOR = 31;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_OPERAND = 32;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_ROUNDING = 33;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_BASE_MSRP = 34;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_BASE_PRICE = 35;
        /**
         * DoNotRestock is bound at 37 because CascadeMasterFromPLU occupies column 36 in the
         * create order.
         */
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_DO_NOT_RESTOCK = 37;
        /**
         * Last of the 38 columns, so it matches the final placeholder of SQL_REPLACE_STATEMENT.
         */
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_IS_NOT_REWARDS_ELIGIBLE = 38;
    }

    /**
     * Item price update entity.
     */
    public static final class ItemPriceUpdateEntry {
        /**
         * Per-item override-formula rows, keyed by ItemID like Item, with the Version column
         * first.
         */
        public static final String TABLE_NAME = "ItemPriceUpdate";

        // Item price update attributes
        public static final String COLUMN_VERSION = "Version";
        /**
         * Primary key of ItemPriceUpdate. Unlike Item.ItemID it has no COLLATE NOCASE, so "ab12"
         * and "AB12" are separate rows here.
         */
        public static final String COLUMN_ITEM_ID = "ItemID";
        public static final String COLUMN_USE_OVERRIDE_FORMULA = "UseOverrideFormula";
        public static final String COLUMN_OVERRIDE_FORMULA_PRICE_TYPE = "OverrideFormulaPriceType";
        public static final String COLUMN_OVERRIDE_FORMULA_OPERATOR = "OverrideFormulaOperator";
        public static final String COLUMN_OVERRIDE_FORMULA_OPERAND = "OverrideFormulaOperand";
        public static final String COLUMN_OVERRIDE_FORMULA_ROUNDING = "OverrideFormulaRounding";
        public static final String COLUMN_BASE_MSRP = "BaseMsrp";
        public static final String COLUMN_BASE_PRICE = "BasePrice";

        /**
         * Seven columns, from Version to OverrideFormulaRounding, with ItemID as the primary key.
         * The replace statement and the binding indexes below follow this order.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_VERSION + " BIGINT, " +
                COLUMN_ITEM_ID + " VARCHAR(15), " +
                COLUMN_USE_OVERRIDE_FORMULA + " BOOLEAN, " +
                COLUMN_OVERRIDE_FORMULA_PRICE_TYPE + " CHAR(1), " +
                COLUMN_OVERRIDE_FORMULA_OPERATOR + " CHAR(1), " +
                COLUMN_OVERRIDE_FORMULA_OPERAND + " DOUBLE, " +
                COLUMN_OVERRIDE_FORMULA_ROUNDING + " INT, " +
                "PRIMARY KEY (" + COLUMN_ITEM_ID + ") " +
                ");";

        /**
         * Seven placeholders, one per created column. Replacing a row with an existing ItemID
         * overwrites all seven values, so one row per item remains.
         */
        public static final String SQL_REPLACE_STATEMENT = "INSERT OR REPLACE INTO " +
                TABLE_NAME + " VALUES " +
                "(" +
                "?, ?, ?, ?, ?, ?, ?);";
        /**
         * Index 1 is Version and index 2 is ItemID. The override formula fields take 3 to 7 in
         * create order, so OverrideFormulaRounding, the last column, is 7.
         */
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_VERSION = 1;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_ITEM_ID = 2;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_USE_OVERRIDE_FORMULA = 3;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_PRICE_TYPE = 4;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_OPERATOR = 5;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_OPERAND = 6;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_ROUNDING = 7;

        /**
         * Deletes by primary key, so it removes at most one row, and none when the id is absent.
         * The default binary collation applies here, so the letter case of the bound id must match
         * exactly.
         */
        public static final String SQL_DELETE_STATEMENT = "DELETE FROM " + TABLE_NAME + " " +
                "WHERE " + COLUMN_ITEM_ID + " = ?;";
        /**
         * The WHERE clause has a single ?, which is index 1.
         */
        public static final Integer SQL_DELETE_STATEMENT_BINDING_ITEM_ID = 1;
    }

    /**
     * Item tax update entity.
     */
    public static final class ItemTaxUpdateEntry {
        /**
         * Per-item tax flags table, keyed by ItemID like ItemPriceUpdate.
         */
        public static final String TABLE_NAME = "ItemTaxUpdate";

        // Item tax update attributes
        public static final String COLUMN_VERSION = "Version";
        /**
         * Primary key of ItemTaxUpdate. Its comparisons are case-sensitive because no NOCASE
         * collation is declared.
         */
        public static final String COLUMN_ITEM_ID = "ItemID";
        public static final String COLUMN_CHARGE_TAX1 = "ChargeTax1";
        public static final String COLUMN_CHARGE_TAX2 = "ChargeTax2";
        public static final String COLUMN_CHARGE_TAX3 = "ChargeTax3";
        public static final String COLUMN_IS_EBT_ELIGIBLE = "IsEbtEligible";

        /**
         * Six columns: Version, ItemID, the three ChargeTax flags and IsEbtEligible. Only the
         * tax-related subset of Item is kept.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_VERSION + " BIGINT, " +
                COLUMN_ITEM_ID + " VARCHAR(15), " +
                COLUMN_CHARGE_TAX1 + " BOOLEAN, " +
                COLUMN_CHARGE_TAX2 + " BOOLEAN, " +
                COLUMN_CHARGE_TAX3 + " BOOLEAN, " +
                COLUMN_IS_EBT_ELIGIBLE + " BOOLEAN, " +
                "PRIMARY KEY (" + COLUMN_ITEM_ID + ") " +
                ");";

        /**
         * Six placeholders in create order. A second replace for the same ItemID leaves only the
         * newest flags.
         */
        public static final String SQL_REPLACE_STATEMENT = "INSERT OR REPLACE INTO " +
                TABLE_NAME + " VALUES " +
                "(" +
                "?, ?, ?, ?, ?, ?);";
        /**
         * Indexes 1 to 6 follow create order. For example, IsEbtEligible is the sixth column, so
         * it is bound at 6.
         */
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_VERSION = 1;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_ITEM_ID = 2;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX1 = 3;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX2 = 4;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX3 = 5;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_IS_EBT_ELIGIBLE = 6;

        /**
         * Removes the single row for one ItemID once it is no longer needed. An unknown id deletes
         * nothing and raises no error.
         */
        public static final String SQL_DELETE_STATEMENT = "DELETE FROM " + TABLE_NAME + " " +
                "WHERE " + COLUMN_ITEM_ID + " = ?;";
        public static final Integer SQL_DELETE_STATEMENT_BINDING_ITEM_ID = 1;
    }

    /**
     * Item update entity.
     */
    public static final class ItemUpdateEntry {
        /**
         * Item-shaped table without IsNew, IgnoreNextSync, CascadeMasterFromPLU, DoNotRestock or
         * IsNotRewardEligible, keyed by ItemID.
         */
        public static final String TABLE_NAME = "ItemUpdate";

        // Item attributes
        public static final String COLUMN_VERSION = "Version";
        /**
         * Primary key of ItemUpdate. No NOCASE is declared here, unlike Item.ItemID.
         */
        public static final String COLUMN_ITEM_ID = "ItemID";
        public static final String COLUMN_UPC1 = "UPC1";
        public static final String COLUMN_UPC2 = "UPC2";
        public static final String COLUMN_UPC3 = "UPC3";
        public static final String COLUMN_ITEM_NAME = "ItemName";
        public static final String COLUMN_ITEM_DESCRIPTION = "ItemDescription";
        public static final String COLUMN_ITEM_SIZE = "ItemSize";
        public static final String COLUMN_BRAND = "Brand";
        public static final String COLUMN_FORM = "Form";
        public static final String COLUMN_DEPARTMENT_CODE = "DepartmentCode";
        public static final String COLUMN_COST = "Cost";
        public static final String COLUMN_PRICE = "Price";
        public static final String COLUMN_CHARGE_TAX1 = "ChargeTax1";
        public static final String COLUMN_CHARGE_TAX2 = "ChargeTax2";
        public static final String COLUMN_CHARGE_TAX3 = "ChargeTax3";
        public static final String COLUMN_IS_EBT_ELIGIBLE = "IsEbtEligible";
        public static final String COLUMN_MINIMUM_PRICE = "MinimumPrice";
        public static final String COLUMN_PROMPT_FOR_PRICE = "PromptForPrice";
        public static final String COLUMN_ASK_FOR_WEIGHT = "AskForWeight";
        public static final String COLUMN_BOTTLE_DEPOSIT_AMOUNT = "BottleDepositAmount";
        public static final String COLUMN_INCLUDE_ITEM_ON_LOOKUP_LIST = "IncludeItemOnLookupList";
        public static final String COLUMN_NO_EXTRA_DISCOUNTS = "NoExtraDiscounts";
        public static final String COLUMN_CALCULATE_COST_OF_GOODS_SOLD = "CalculateCostOfGoodsSold";
        public static final String COLUMN_COST_OF_GOODS_SOLD_ACCOUNT = "CostOfGoodsSoldAccount";
        public static final String COLUMN_REVENUE_ACCOUNT = "RevenueAccount";
        public static final String COLUMN_USE_OVERRIDE_FORMULA = "UseOverrideFormula";
        public static final String COLUMN_OVERRIDE_FORMULA_PRICE_TYPE = "OverrideFormulaPriceType";
        public static final String COLUMN_OVERRIDE_FORMULA_OPERATOR = "OverrideFormulaOperator";
        public static final String COLUMN_OVERRIDE_FORMULA_OPERAND = "OverrideFormulaOperand";
        public static final String COLUMN_OVERRIDE_FORMULA_ROUNDING = "OverrideFormulaRounding";
        public static final String COLUMN_BASE_MSRP = "BaseMsrp";
        public static final String COLUMN_BASE_PRICE = "BasePrice";

        /**
         * Thirty-three columns in the same relative order as Item, minus the five Item-only
         * columns. Copying values between the two tables by position therefore does not work
         * without remapping.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_VERSION + " BIGINT, " +
                COLUMN_ITEM_ID + " VARCHAR(15), " +
                COLUMN_UPC1 + " VARCHAR(15), " +
                COLUMN_UPC2 + " VARCHAR(15), " +
                COLUMN_UPC3 + " VARCHAR(15), " +
                COLUMN_ITEM_NAME + " VARCHAR(40), " +
                COLUMN_ITEM_DESCRIPTION + " VARCHAR(100), " +
                COLUMN_ITEM_SIZE + " VARCHAR(15), " +
                COLUMN_BRAND + " VARCHAR(45), " +
                COLUMN_FORM + " VARCHAR(45), " +
                COLUMN_DEPARTMENT_CODE + " VARCHAR(55), " +
                COLUMN_COST + " DOUBLE, " +
                COLUMN_PRICE + " REAL, " +
                COLUMN_CHARGE_TAX1 + " BOOLEAN, " +
                COLUMN_CHARGE_TAX2 + " BOOLEAN, " +
                COLUMN_CHARGE_TAX3 + " BOOLEAN, " +
                COLUMN_IS_EBT_ELIGIBLE + " BOOLEAN, " +
                COLUMN_MINIMUM_PRICE + " DOUBLE, " +
                COLUMN_PROMPT_FOR_PRICE + " BOOLEAN, " +
                COLUMN_ASK_FOR_WEIGHT + " BOOLEAN, " +
                COLUMN_BOTTLE_DEPOSIT_AMOUNT + " DOUBLE, " +
                COLUMN_INCLUDE_ITEM_ON_LOOKUP_LIST + " BOOLEAN, " +
                COLUMN_NO_EXTRA_DISCOUNTS + " BOOLEAN, " +
                COLUMN_CALCULATE_COST_OF_GOODS_SOLD + " BOOLEAN, " +
                COLUMN_COST_OF_GOODS_SOLD_ACCOUNT + " VARCHAR(40), " +
                COLUMN_REVENUE_ACCOUNT + " VARCHAR(40), " +
                COLUMN_USE_OVERRIDE_FORMULA + " BOOLEAN, " +
                COLUMN_OVERRIDE_FORMULA_PRICE_TYPE + " CHAR(1), " +
                COLUMN_OVERRIDE_FORMULA_OPERATOR + " CHAR(1), " +
                COLUMN_OVERRIDE_FORMULA_OPERAND + " DOUBLE, " +
                COLUMN_OVERRIDE_FORMULA_ROUNDING + " INT, " +
                COLUMN_BASE_MSRP + " DOUBLE, " +
                COLUMN_BASE_PRICE + " DOUBLE, " +
                "PRIMARY KEY (" + COLUMN_ITEM_ID + ") " +
                ");";

        /**
         * Thirty-three placeholders in groups of 10, 10, 10 and 3, one per column of
         * SQL_CREATE_TABLE.
         */
        public static final String SQL_REPLACE_STATEMENT = "INSERT OR REPLACE INTO " +
                TABLE_NAME + " VALUES " +
                "(" +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                "?, ?, ?);";
        /**
         * Indexes 1 to 26 match ItemEntry exactly, because the columns up to RevenueAccount are
         * the same.
         */
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_VERSION = 1;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_ITEM_ID = 2;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_UPC1 = 3;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_UPC2 = 4;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_UPC3 = 5;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_ITEM_NAME = 6;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_ITEM_DESCRIPTION = 7;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_ITEM_SIZE = 8;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_BRAND = 9;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_FORM = 10;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_DEPARTMENT_CODE = 11;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_COST = 12;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_PRICE = 13;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX1 = 14;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX2 = 15;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX3 = 16;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_IS_EBT_ELIGIBLE = 17;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_MINIMUM_PRICE = 18;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_PROMPT_FOR_PRICE = 19;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_ASK_FOR_WEIGHT = 20;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_BOTTLE_DEPOSIT_AMOUNT = 21;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_INCLUDE_ITEM_ON_LOOKUP_LIST = 22;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_NO_EXTRA_DISCOUNTS = 23;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_CALCULATE_COST_OF_GOODS_SOLD = 24;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_COST_OF_GOODS_SOLD_ACCOUNT = 25;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_REVENUE_ACCOUNT = 26;
        /**
         * Index 27 here but 29 in ItemEntry. ItemUpdate lacks IsNew and IgnoreNextSync, so every
         * later field moves two places down.
         */
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_USE_OVERRIDE_FORMULA = 27;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_PRICE_TYPE = 28;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_OPERATOR = 29;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_OPERAND = 30;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_ROUNDING = 31;
        /**
         * BaseMsrp and BasePrice end the list at 32 and 33, which are 34 and 35 in ItemEntry.
         */
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_BASE_MSRP = 32;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_BASE_PRICE = 33;

        /**
         * Deletes by the primary key, removing at most one row.
         */
        public static final String SQL_DELETE_STATEMENT = "DELETE FROM " + TABLE_NAME + " " +
                "WHERE " + COLUMN_ITEM_ID + " = ?;";
        public static final Integer SQL_DELETE_STATEMENT_BINDING_ITEM_ID = 1;
    }

    /**
     * Item related discount entity.
     */
    public static final class ItemDiscountEntry {
        /**
         * Item discount rules. Each row is one discount tied to an item through ItemID.
         */
        public static final String TABLE_NAME = "ItemDiscount";

        // Item discount attributes
        public static final String COLUMN_VERSION = "Version";
        /**
         * DiscountID is the primary key, not ItemID, so one item can have many discount rows.
         */
        public static final String COLUMN_DISCOUNT_ID = "DiscountID";
        /**
         * Not unique here; deleting by this column would remove every discount of the item.
         */
        public static final String COLUMN_ITEM_ID = "ItemID";
        public static final String COLUMN_BUY_QUANTITY = "BuyQuantity";
        public static final String COLUMN_MORE_FLAG = "MoreFlag";
        public static final String COLUMN_DISCOUNT_AMOUNT = "DiscountAmount";
        public static final String COLUMN_DISCOUNT_AMOUNT_TYPE = "DiscountAmountType";
        /**
         * StartDate and EndDate are declared DATE. SQLite gives that type numeric affinity and
         * stores whatever the caller binds.
         */
        public static final String COLUMN_START_DATE = "StartDate";
        public static final String COLUMN_END_DATE = "EndDate";
        public static final String COLUMN_DISCOUNT_ROUND = "DiscountRound";
        public static final String COLUMN_DISCOUNT_LABEL = "DiscountLabel";

        /**
         * Unlike most tables here, Version is the last column. That is why its binding index is 11
         * while DiscountID is 1.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_DISCOUNT_ID + " BIGINT, " +
                COLUMN_ITEM_ID + " VARCHAR(15), " +
                COLUMN_BUY_QUANTITY + " REAL, " +
                COLUMN_MORE_FLAG + " BOOLEAN, " +
                COLUMN_DISCOUNT_AMOUNT + " REAL, " +
                COLUMN_DISCOUNT_AMOUNT_TYPE + " VARCHAR(1), " +
                COLUMN_START_DATE + " DATE, " +
                COLUMN_END_DATE + " DATE, " +
                COLUMN_DISCOUNT_ROUND + " INT, " +
                COLUMN_DISCOUNT_LABEL + " VARCHAR(50), " +
                COLUMN_VERSION + " BIGINT, " +
                "PRIMARY KEY (" + COLUMN_DISCOUNT_ID + ") " +
                ");";

        /**
         * Eleven placeholders in create order, starting with DiscountID. INSERT OR REPLACE on an
         * existing DiscountID overwrites the whole rule.
         */
        public static final String SQL_REPLACE_STATEMENT = "INSERT OR REPLACE INTO " +
                TABLE_NAME + " VALUES " +
                "(" +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        /**
         * Version is the 11th created column, so it binds at 11 even though it is declared first
         * in this list. For example, binding 1 to 10 and then Version at 11 fills the row.
         */
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_VERSION = 11;
        /**
         * DiscountID is bound first because it is the first created column.
         */
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_ID = 1;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_ITEM_ID = 2;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_BUY_QUANTITY = 3;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_MORE_FLAG = 4;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_AMOUNT = 5;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_AMOUNT_TYPE = 6;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_START_DATE = 7;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_END_DATE = 8;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_ROUND = 9;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_LABEL = 10;

        /**
         * Removes one discount by its primary key; other discounts of the same item remain.
         */
        public static final String SQL_DELETE_STATEMENT = "DELETE FROM " + TABLE_NAME + " " +
                "WHERE " + COLUMN_DISCOUNT_ID + " = ?;";
        /**
         * The single ? of the delete statement.
         */
        public static final Integer SQL_DELETE_STATEMENT_BINDING_DISCOUNT_ID = 1;
    }

    /**
     * Item related discount update entity.
     */
    public static final class ItemDiscountUpdateEntry {
        /**
         * Same shape as ItemDiscount, with its own table, so replace and delete text cannot be
         * shared between the two without changing the table name.
         */
        public static final String TABLE_NAME = "ItemDiscountUpdate";

        // Item discount update attributes
        public static final String COLUMN_VERSION = "Version";
        public static final String COLUMN_DISCOUNT_ID = "DiscountID";
        public static final String COLUMN_ITEM_ID = "ItemID";
        public static final String COLUMN_BUY_QUANTITY = "BuyQuantity";
        public static final String COLUMN_MORE_FLAG = "MoreFlag";
        public static final String COLUMN_DISCOUNT_AMOUNT = "DiscountAmount";
        public static final String COLUMN_DISCOUNT_AMOUNT_TYPE = "DiscountAmountType";
        public static final String COLUMN_START_DATE = "StartDate";
        public static final String COLUMN_END_DATE = "EndDate";
        public static final String COLUMN_DISCOUNT_ROUND = "DiscountRound";
        public static final String COLUMN_DISCOUNT_LABEL = "DiscountLabel";

        /**
         * Same columns and primary key as ItemDiscount. Version again comes last, at position 11.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_DISCOUNT_ID + " BIGINT, " +
                COLUMN_ITEM_ID + " VARCHAR(15), " +
                COLUMN_BUY_QUANTITY + " REAL, " +
                COLUMN_MORE_FLAG + " BOOLEAN, " +
                COLUMN_DISCOUNT_AMOUNT + " REAL, " +
                COLUMN_DISCOUNT_AMOUNT_TYPE + " VARCHAR(1), " +
                COLUMN_START_DATE + " DATE, " +
                COLUMN_END_DATE + " DATE, " +
                COLUMN_DISCOUNT_ROUND + " INT, " +
                COLUMN_DISCOUNT_LABEL + " VARCHAR(50), " +
                COLUMN_VERSION + " BIGINT, " +
                "PRIMARY KEY (" + COLUMN_DISCOUNT_ID + ") " +
                ");";

        /**
         * Eleven placeholders with DiscountID first, bound through the indexes below.
         */
        public static final String SQL_REPLACE_STATEMENT = "INSERT OR REPLACE INTO " +
                TABLE_NAME + " VALUES " +
                "(" +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
        /**
         * Version binds at 11 for the same reason as in ItemDiscountEntry: it is the last created
         * column.
         */
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_VERSION = 11;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_ID = 1;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_ITEM_ID = 2;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_BUY_QUANTITY = 3;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_MORE_FLAG = 4;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_AMOUNT = 5;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_AMOUNT_TYPE = 6;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_START_DATE = 7;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_END_DATE = 8;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_ROUND = 9;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_LABEL = 10;

        /**
         * Removes one update row by DiscountID.
         */
        public static final String SQL_DELETE_STATEMENT = "DELETE FROM " + TABLE_NAME + " " +
                "WHERE " + COLUMN_DISCOUNT_ID + " = ?;";
        public static final Integer SQL_DELETE_STATEMENT_BINDING_DISCOUNT_ID = 1;

        /**
         * Matches on ItemID, which is not a key here, so one call can delete several discount rows
         * for one item. Its only placeholder is at index 1.
         */
        public static final String SQL_DELETE_BY_ITEMID_STATEMENT = "DELETE FROM " + TABLE_NAME + " " +
                "WHERE " + COLUMN_ITEM_ID + " = ?;";
    }

    /**
     * Item related discount delete update entity.
     */
    public static final class ItemDiscountDeleteUpdateEntry {
        /**
         * Single-column table of discount ids, with one row per id.
         */
        public static final String TABLE_NAME = "ItemDiscountDeleteUpdate";

        // Item discount delete update attributes
        public static final String COLUMN_DISCOUNT_ID = "DiscountID";

        /**
         * DiscountID is both the only column and the primary key, so storing the same id twice
         * keeps a single row.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_DISCOUNT_ID + " BIGINT, " +
                "PRIMARY KEY (" + COLUMN_DISCOUNT_ID + ") " +
                ");";

        /**
         * One placeholder. Replacing an id that is already present changes nothing visible,
         * because the row holds only the key.
         */
        public static final String SQL_REPLACE_STATEMENT = "INSERT OR REPLACE INTO " +
                TABLE_NAME + " VALUES " +
                "(" +
                "?);";
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_ID = 1;

        /**
         * Removes one id. The table is matched on the key, so at most one row goes.
         */
        public static final String SQL_DELETE_STATEMENT = "DELETE FROM " + TABLE_NAME + " " +
                "WHERE " + COLUMN_DISCOUNT_ID + " = ?;";
        public static final Integer SQL_DELETE_STATEMENT_BINDING_DISCOUNT_ID = 1;
    }

    /**
     * Item related discount delete entity.
     */
    public static final class ItemDiscountDeleteEntry {
        /**
         * Discount id and item id pairs, keyed by DiscountID.
         */
        public static final String TABLE_NAME = "ItemDiscountDelete";

        // Item discount delete attributes
        public static final String COLUMN_DISCOUNT_ID = "DiscountID";
        public static final String COLUMN_ITEM_ID = "ItemID";

        /**
         * DiscountID is the primary key, so an id can be listed against only one item at a time.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_DISCOUNT_ID + " BIGINT, " +
                COLUMN_ITEM_ID + " VARCHAR(15), " +
                "PRIMARY KEY (" + COLUMN_DISCOUNT_ID + ") " +
                ");";

        /**
         * Two placeholders: DiscountID at 1 and ItemID at 2. A replace with a known DiscountID
         * moves that entry to the new ItemID.
         */
        public static final String SQL_REPLACE_STATEMENT = "INSERT OR REPLACE INTO " +
                TABLE_NAME + " VALUES " +
                "(" +
                "?, ?);";
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_ID = 1;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_ITEM_ID = 2;

        public static final String SQL_DELETE_STATEMENT = "DELETE FROM " + TABLE_NAME + " " +
                "WHERE " + COLUMN_DISCOUNT_ID + " = ?;";
        /**
         * Defined by reference to the replace binding, so its value is 1, the only placeholder of
         * the delete.
         */
        public static final Integer SQL_DELETE_STATEMENT_BINDING_DISCOUNT_ID = SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_ID;

        /**
         * Matches on ItemID, so it removes every discount id stored for that item in one call.
         */
        public static final String SQL_DELETE_BY_ITEM_ID_STATEMENT = "DELETE FROM " + TABLE_NAME + " " +
                "WHERE " + COLUMN_ITEM_ID + " = ?;";
        /**
         * Resolves through the chain to 1, which is the position of this statement's only ? and so
         * binds the item id.
         */
        public static final Integer SQL_DELETE_BY_ITEM_ID_STATEMENT_BINDING_ITEM_ID = SQL_DELETE_STATEMENT_BINDING_DISCOUNT_ID;
    }

    /**
     * Item override entity.
     */
    public static final class ItemOverrideEntry {
        /**
         * Maps a product code to a vendor id, in the same way BrandOverrides does for brands.
         */
        public static final String TABLE_NAME = "ItemOverrides";

        /**
         * Stored as "Upc", and not the "UPC1" to "UPC3" spellings used in Item. The column is not
         * a key, so repeated codes are allowed.
         */
        public static final String COLUMN_UPC = "Upc";
        public static final String COLUMN_VENDOR_ID = "VendorId";

        /**
         * No primary key is declared, so several rows may name different vendors for one code. No
         * replace statement is defined for this table.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_UPC + " VARCHAR(15), " +
                COLUMN_VENDOR_ID + " VARCHAR(40) " +
                ");";
    }

    /**
     * Order entity.
     */
    public static final class OrderEntry {
        /**
         * Order lines, grouped by GroupID; one row is one item with a quantity.
         */
        public static final String TABLE_NAME = "Orders";

        // Order attributes
        public static final String COLUMN_GROUP_ID = "GroupID";
        /**
         * VendorID is stored but is not part of the key.
         */
        public static final String COLUMN_VENDOR_ID = "VendorID";
        public static final String COLUMN_ITEM_ID = "ItemID";
        /**
         * INTEGER column, so quantities are whole numbers.
         */
        public static final String COLUMN_ORDER_QUANTITY = "OrderQty";

        /**
         * The key is (GroupID, ItemID), so an item appears once per group. A second line for the
         * same item in that group collides even when the vendor differs.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_GROUP_ID + " VARCHAR(50), " +
                COLUMN_VENDOR_ID + " VARCHAR(50), " +
                COLUMN_ITEM_ID + " VARCHAR(15), " +
                COLUMN_ORDER_QUANTITY + " INTEGER, " +
                "PRIMARY KEY (" + COLUMN_GROUP_ID + ", " + COLUMN_ITEM_ID + ") " +
                ");";
    }

    /**
     * Partner setting configuration table.
     */
    public static final class PartnerSettingEntry {
        /**
         * Key-value settings table.
         */
        public static final String TABLE_NAME = "PartnerSetting";

        public static final String COLUMN_VERSION = "Version";
        /**
         * Primary key; each setting id has exactly one value row.
         */
        public static final String COLUMN_SETTING_ID = "SettingID";
        public static final String COLUMN_VALUE = "Value";

        /**
         * Values are stored as text up to a declared 128 characters, so numeric or boolean
         * settings must be converted by the reader.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_VERSION + " BIGINT, " +
                COLUMN_SETTING_ID + " VARCHAR(64), " +
                COLUMN_VALUE + " VARCHAR(128), " +
                "PRIMARY KEY (" + COLUMN_SETTING_ID + ") " +
                ");";

        /**
         * For partner setting replacement.
         */
        public static final String SQL_REPLACE_STATEMENT = "INSERT OR REPLACE INTO " +
                TABLE_NAME + " VALUES " +
                "(" +
                "?, ?, ?);";
        /**
         * Bound in create order: Version at 1, SettingID at 2 and Value at 3. A replace for an
         * existing SettingID keeps only the new value.
         */
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_VERSION = 1;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_SETTING_ID = 2;
        public static final Integer SQL_REPLACE_STATEMENT_BINDING_VALUE = 3;
    }

    /**
     * Scanned inventory entity.
     */
    public static final class ScannedInventoryEntry {
        /**
         * Counted stock per location, with an optional vendor column.
         */
        public static final String TABLE_NAME = "ScannedInventory";

        // Scanned inventory attributes
        public static final String COLUMN_LOCATION = "Location";
        public static final String COLUMN_VENDOR_ID = "VendorID";
        public static final String COLUMN_ITEM_ID = "ItemID";
        /**
         * INTEGER, so counts are whole units.
         */
        public static final String COLUMN_ITEM_QUANTITY = "ItemQty";

        /**
         * The key is (Location, ItemID): one count per item per location. VendorID is outside the
         * key, so the same item at one location cannot hold separate counts per vendor.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_LOCATION + " VARCHAR(50), " +
                COLUMN_VENDOR_ID + " VARCHAR(50), " +
                COLUMN_ITEM_ID + " VARCHAR(15), " +
                COLUMN_ITEM_QUANTITY + " INTEGER, " +
                "PRIMARY KEY (" + COLUMN_LOCATION + ", " + COLUMN_ITEM_ID + ") " +
                ");";
    }

    /**
     * Vendor information entity.
     */
    public static final class VendorEntry {
        /**
         * Vendor master table keyed by VendorID, the id that other tables store as VendorID or
         * VendorId text.
         */
        public static final String TABLE_NAME = "Vendor";

        // Vendor attributes
        public static final String COLUMN_VERSION = "Version";
        public static final String COLUMN_VENDOR_ID = "VendorID";
        public static final String COLUMN_VENDOR_NAME = "VendorName";
        /**
         * The constant name does not match its text: the stored column is "ODPartnerID".
         */
        public static final String COLUMN_PARTNER_ID = "ODPartnerID";
        public static final String COLUMN_STATUS = "Status";
        /**
         * BuyingPreference is an INT column; nothing in the schema limits its values.
         */
        public static final String COLUMN_BUYING_PREFERENCE = "BuyingPreference";
        public static final String COLUMN_NOTES = "Notes";
        public static final String COLUMN_TERMS = "Terms";
        public static final String COLUMN_ESTIMATED_DISCOUNT = "EstimatedDiscount";
        public static final String COLUMN_MINIMUM_ORDER = "MinimumOrder";
        public static final String COLUMN_FREE_SHIPPING = "FreeShipping";

        /**
         * Eleven columns keyed by VendorID. EstimatedDiscount, MinimumOrder and FreeShipping are
         * REAL, so fractional amounts are kept.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_VERSION + " LONG, " +
                COLUMN_VENDOR_ID + " VARCHAR(50), " +
                COLUMN_VENDOR_NAME + " VARCHAR(50), " +
                COLUMN_PARTNER_ID + " INT, " +
                COLUMN_STATUS + " VARCHAR(50), " +
                COLUMN_BUYING_PREFERENCE + " INT, " +
                COLUMN_NOTES + " VARCHAR(50), " +
                COLUMN_TERMS + " VARCHAR(50), " +
                COLUMN_ESTIMATED_DISCOUNT + " REAL, " +
                COLUMN_MINIMUM_ORDER + " REAL, " +
                COLUMN_FREE_SHIPPING + " REAL, " +
                "PRIMARY KEY (" + COLUMN_VENDOR_ID + ") " +
                ");";
    }

    /**
     * Inventory item to vendor map.
     *
     * Multiple vendors can provide the same item. This table maps each item to a vendor.
     */
    public static final class VendorItemEntry {
        /**
         * Item-to-vendor map; one item can have rows for several vendors.
         */
        public static final String TABLE_NAME = "VendorItem";

        // Vendor item attributes
        public static final String COLUMN_VERSION = "Version";
        public static final String COLUMN_VENDOR_ID = "VendorID";
        public static final String COLUMN_ITEM_ID = "ItemID";
        public static final String COLUMN_VENDOR_ITEM_ID = "VendorItemID";
        public static final String COLUMN_VENDOR_UPC = "VendorUPC";
        public static final String COLUMN_MINIMUM_QUANTITY = "MinimumQty";
        public static final String COLUMN_MAXIMUM_QUANTITY = "MaximumQty";
        public static final String COLUMN_MULTIPLE_QUANTITY = "MultipleQty";
        public static final String COLUMN_DIVISOR_QUANTITY = "DivisorQty";
        /**
         * CasePack is text rather than a number, so it may hold descriptive values.
         */
        public static final String COLUMN_CASE_PACK = "CasePack";
        public static final String COLUMN_MSRP = "MSRP";
        public static final String COLUMN_WHOLESALE = "Wholesale";
        public static final String COLUMN_ITEM_STATUS = "ItemStatus";
        public static final String COLUMN_ITEM_STATUS_DATE = "ItemStatusDate";
        /**
         * The stored column name is "IVManaged".
         */
        public static final String COLUMN_INVENTORY_MANAGED = "IVManaged";

        /**
         * The key is (ItemID, VendorID, VendorItemID), so one vendor may list the same item under
         * several of its own item ids. ItemID here is VARCHAR(50), wider than the 15 declared in
         * Item.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_VERSION + " LONG, " +
                COLUMN_VENDOR_ID + " VARCHAR(50), " +
                COLUMN_ITEM_ID + " VARCHAR(50), " +
                COLUMN_VENDOR_ITEM_ID + " VARCHAR(50), " +
                COLUMN_VENDOR_UPC + " VARCHAR(50), " +
                COLUMN_MINIMUM_QUANTITY + " REAL, " +
                COLUMN_MAXIMUM_QUANTITY + " REAL, " +
                COLUMN_MULTIPLE_QUANTITY + " REAL, " +
                COLUMN_DIVISOR_QUANTITY + " REAL, " +
                COLUMN_CASE_PACK + " VARCHAR(50), " +
                COLUMN_MSRP + " REAL, " +
                COLUMN_WHOLESALE + " REAL, " +
                COLUMN_ITEM_STATUS + " VARCHAR(50), " +
                COLUMN_ITEM_STATUS_DATE + " TEXT, " +
                COLUMN_INVENTORY_MANAGED + " BOOLEAN, " +
                "PRIMARY KEY (" + COLUMN_ITEM_ID + ", " + COLUMN_VENDOR_ID + ", " + COLUMN_VENDOR_ITEM_ID + ") " +
                ");";
    }

    /**
     * Vendor item deal entity.
     */
    public static final class VendorItemDealEntry {
        /**
         * Vendor deals, keyed the same way as VendorItem so that a deal lines up with one vendor
         * item row.
         */
        public static final String TABLE_NAME = "VendorItemDeal";

        // Vendor item deal entity
        public static final String COLUMN_VERSION = "Version";
        public static final String COLUMN_VENDOR_ID = "VendorID";
        public static final String COLUMN_ITEM_ID = "ItemID";
        public static final String COLUMN_VENDOR_ITEM_ID = "VendorItemID";
        public static final String COLUMN_QUANTITY = "Quantity";
        public static final String COLUMN_DISCOUNT_TYPE = "DiscountType";
        public static final String COLUMN_REGULAR_PRICE = "RegPrice";
        public static final String COLUMN_DISCOUNT_PRICE = "DiscPrice";
        public static final String COLUMN_DISCOUNT_AMOUNT = "DiscAmount";
        public static final String COLUMN_DISCOUNT_FREE = "DiscFree";
        public static final String COLUMN_MORE_FLAG = "MoreFlag";
        /**
         * StartDate and EndDate are TEXT here, unlike the DATE columns of ItemDiscount.
         */
        public static final String COLUMN_START_DATE = "StartDate";
        public static final String COLUMN_END_DATE = "EndDate";
        public static final String COLUMN_DEAL_TEXT = "DealText";

        /**
         * Fifteen columns with the same three-part key as VendorItem, so each vendor item holds at
         * most one deal row.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_VERSION + " LONG, " +
                COLUMN_VENDOR_ID + " VARCHAR(50), " +
                COLUMN_ITEM_ID + " VARCHAR(50), " +
                COLUMN_VENDOR_ITEM_ID + " VARCHAR(50), " +
                COLUMN_QUANTITY + " REAL, " +
                COLUMN_DISCOUNT_TYPE + " VARCHAR(50), " +
                COLUMN_REGULAR_PRICE + " REAL, " +
                COLUMN_DISCOUNT_PRICE + " REAL, " +
                COLUMN_DISCOUNT_AMOUNT + " REAL, " +
                COLUMN_DISCOUNT_FREE + " REAL, " +
                COLUMN_MORE_FLAG + " BOOLEAN, " +
                COLUMN_START_DATE + " TEXT, " +
                COLUMN_END_DATE + " TEXT, " +
                COLUMN_DEAL_TEXT + " VARCHAR(50), " +
                "PRIMARY KEY (" + COLUMN_ITEM_ID + ", " + COLUMN_VENDOR_ID + ", " + COLUMN_VENDOR_ITEM_ID + ") " +
                ");";
    }

    /**
     * Sent order entity.
     */
    public static final class SentOrderEntry {
        /**
         * Orders kept after upload, with the confirmation id added in front of the Orders columns.
         */
        public static final String TABLE_NAME = "SentOrders";

        // Sent order attributes
        public static final String COLUMN_CONFIRM_ID = "ConfirmID";
        /**
         * UploadDate is TEXT; its format is set by whoever writes the row.
         */
        public static final String COLUMN_UPLOAD_DATE = "UploadDate";
        public static final String COLUMN_GROUP_ID = "GroupID";
        public static final String COLUMN_VENDOR_ID = "VendorID";
        public static final String COLUMN_ITEM_ID = "ItemID";
        public static final String COLUMN_ORDER_QUANTITY = "OrderQty";

        /**
         * The key is (ConfirmID, GroupID, ItemID), so the same group and item can be kept once per
         * confirmation. Resending an order under a new ConfirmID adds rows rather than replacing
         * them.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_CONFIRM_ID + " VARCHAR(20), " +
                COLUMN_UPLOAD_DATE + " TEXT, " +
                COLUMN_GROUP_ID + " VARCHAR(50), " +
                COLUMN_VENDOR_ID + " VARCHAR(50), " +
                COLUMN_ITEM_ID + " VARCHAR(15), " +
                COLUMN_ORDER_QUANTITY + " INTEGER, " +
                "PRIMARY KEY (" + COLUMN_CONFIRM_ID + ", " + COLUMN_GROUP_ID + ", " + COLUMN_ITEM_ID + ") " +
                ");";
    }

    /**
     * Uploaded scanned inventory entity.
     */
    public static final class SentScannedInventoryEntry {
        /**
         * Scanned counts kept after upload, tagged with a batch id and an upload date.
         */
        public static final String TABLE_NAME = "SentScannedInventory";

        // Sent scanned inventory attributes
        public static final String COLUMN_BATCH_ID = "BatchID";
        public static final String COLUMN_UPLOAD_DATE = "UploadDate";
        public static final String COLUMN_LOCATION = "Location";
        public static final String COLUMN_VENDOR_ID = "VendorID";
        public static final String COLUMN_ITEM_ID = "ItemID";
        public static final String COLUMN_ITEM_QUANTITY = "ItemQty";

        /**
         * The key is (BatchID, Location, ItemID), mirroring ScannedInventory's key with the batch
         * added, so each upload batch keeps its own copy of every count.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_BATCH_ID + " INTEGER, " +
                COLUMN_UPLOAD_DATE + " TEXT, " +
                COLUMN_LOCATION + " VARCHAR(50), " +
                COLUMN_VENDOR_ID + " VARCHAR(50), " +
                COLUMN_ITEM_ID + " VARCHAR(15), " +
                COLUMN_ITEM_QUANTITY + " INTEGER, " +
                "PRIMARY KEY (" + COLUMN_BATCH_ID + ", " + COLUMN_LOCATION + ", " + COLUMN_ITEM_ID + ") " +
                ");";
    }

    /**
     * User account entity.
     */
    public static final class UserEntry {
        /**
         * User login table. "User" is the exact table name that statements must use.
         */
        public static final String TABLE_NAME = "User";

        // User attributes
        public static final String COLUMN_VERSION = "Version";
        public static final String COLUMN_EMPLOYEE_ID = "EmployeeID";
        /**
         * UserID is part of a composite key, so the same user id may appear under different
         * employee ids.
         */
        public static final String COLUMN_USER_ID = "UserID";
        public static final String COLUMN_PASSWORD = "Password";
        public static final String COLUMN_PIN = "Pin";
        public static final String COLUMN_IS_ENABLED = "IsEnabled";
        public static final String COLUMN_REQUIRE_CHANGE_PASSWORD = "RequireChangePassword";
        public static final String COLUMN_REQUIRE_CHANGE_PIN = "RequireChangePin";

        /**
         * The key is (EmployeeID, UserID). IsEnabled and the two RequireChange flags are BOOLEAN,
         * which SQLite stores as numbers, usually 0 or 1.
         */
        public static final String SQL_CREATE_TABLE =
                "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                COLUMN_VERSION + " LONG, " +
                COLUMN_EMPLOYEE_ID + " INT, " +
                COLUMN_USER_ID + " VARCHAR(50), " +
                COLUMN_PASSWORD + " VARCHAR(50), " +
                COLUMN_PIN + " VARCHAR(50), " +
                COLUMN_IS_ENABLED + " BOOLEAN, " +
                COLUMN_REQUIRE_CHANGE_PASSWORD + " BOOLEAN, " +
                COLUMN_REQUIRE_CHANGE_PIN + " BOOLEAN, " +
                "PRIMARY KEY (" + COLUMN_EMPLOYEE_ID + ", " + COLUMN_USER_ID + ") " +
                ");";
    }
}
