/*
 * Manages the SQLite Item table: creating and dropping it, counting its rows, and reading its
 * version through the TableBase helpers. It also writes one item per call and looks items up by
 * any of their codes. Writes go through a single INSERT OR REPLACE statement that is compiled on
 * first use and kept for the object's lifetime, so later calls only rebind values. Because ItemID
 * is the primary key, writing an item whose ID already exists overwrites that row instead of
 * adding a second one. create must have run before replace or select, since neither creates the
 * table.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

final class ItemTable extends TableBase implements Versionable {

    /**
     * Compiled once by getCompiledReplaceStatement and reused by every replace call; it belongs to
     * the database passed to the constructor.
     */
    private SQLiteStatement mCompiledReplaceStatement = null;

    public ItemTable(SQLiteDatabase database) {
        super(database);
    }

    /**
     * The exists check skips the statement when the table is already there, and IF NOT EXISTS
     * keeps the statement itself harmless if repeated. ItemID is the primary key with NOCASE
     * collation, so IDs that differ only in letter case count as the same item.
     */
    public void create() {
        if(!exists()) {
            database.execSQL("CREATE TABLE IF NOT EXISTS Item (Version BIGINT COLLATE NOCASE, ItemID VARCHAR(15) COLLATE NOCASE, UPC1 VARCHAR(15) COLLATE NOCASE, UPC2 VARCHAR(15) COLLATE NOCASE, UPC3 VARCHAR(15) COLLATE NOCASE, ItemName VARCHAR(40) COLLATE NOCASE, ItemDescription VARCHAR(100) COLLATE NOCASE, ItemSize VARCHAR(15) COLLATE NOCASE, Brand VARCHAR(45) COLLATE NOCASE, Form VARCHAR(45) COLLATE NOCASE, DepartmentCode VARCHAR(55) COLLATE NOCASE, Cost DOUBLE, Price REAL, ChargeTax1 BOOLEAN, ChargeTax2 BOOLEAN, ChargeTax3 BOOLEAN, IsEbtEligible BOOLEAN, MinimumPrice DOUBLE, PromptForPrice BOOLEAN, AskForWeight BOOLEAN, BottleDepositAmount DOUBLE, IncludeItemOnLookupList BOOLEAN, NoExtraDiscounts BOOLEAN, CalculateCostOfGoodsSold BOOLEAN, CostOfGoodsSoldAccount VARCHAR(40), RevenueAccount VARCHAR(40), IsNew BOOLEAN, IgnoreNextSync BOOLEAN, UseOverrideFormula BOOLEAN, OverrideFormulaPriceType CHAR(1), OverrideFormulaOperator CHAR(1), OverrideFormulaOperand DOUBLE, OverrideFormulaRounding INT, BaseMsrp DOUBLE, BasePrice DOUBLE, CascadeMasterFromPLU INT, DoNotRestock BOOLEAN, IsNotRewardEligible BOOLEAN, PRIMARY KEY (ItemID) );");
        }
    }

    /**
     * Only drops when the table is present, so calling it on a fresh database does nothing here.
     */
    public void drop() {
        if(exists()) {
            drop("Item");
        }
    }

    public Boolean exists() {
        return super.exists("Item");
    }

    public Long getCount() {
        return getCount("Item");
    }

    public Long getVersion() {
        return getVersion("Version", "Item");
    }

    /**
     * Writes one complete item row in its own transaction. An existing row with the same ItemID is
     * deleted and reinserted by INSERT OR REPLACE, so every column takes the newly bound value and
     * nothing is merged with the old row.
     */
    public void replace(Long version, String itemId, String upc1, String upc2, String upc3, String itemName, String itemDescription, String itemSize, String brand, String form, String departmentCode, Double cost, Double price, Boolean chargeTax1, Boolean chargeTax2, Boolean chargeTax3, Boolean isEbtEligible, Double minimumPrice, Boolean promptForPrice, Boolean askForWeight, Double bottleDepositAmount, Boolean includeItemOnLookupList, Boolean noExtraDiscounts, Boolean calculateCostOfGoodsSold, String costOfGoodsSoldAccount, String revenueAccount, Boolean isNew, Boolean ignoreNextSync, Boolean useOverrideFormula, String overrideFormulaPriceType, String overrideFormulaOperator, Double overrideFormulaOperand, Integer overrideFormulaRounding, Double baseMsrp, Double basePrice) {
        // Any exception below is printed and rethrown to the caller. Because setTransactionSuccessful
        // is then skipped, endTransaction rolls the write back, which keeps the old row.
        database.beginTransaction();
        try {
            // The cached statement is compiled on first use, so the Item table must already exist
            // at that moment or compilation fails.
            SQLiteStatement replaceStatement = getCompiledReplaceStatement();
            // Clearing first stops values bound by the previous call from carrying over into any
            // position this call does not bind.
            replaceStatement.clearBindings();
            // Positions come from ScannerDatabaseContract.ItemEntry constants and must line up
            // with the column order in create, because the statement lists values without column
            // names.
            bindLong(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_VERSION, version);
            bindString(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_ITEM_ID, itemId);
            bindString(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_UPC1, upc1);
            bindString(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_UPC2, upc2);
            bindString(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_UPC3, upc3);
            bindString(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_ITEM_NAME, itemName);
            bindString(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_ITEM_DESCRIPTION, itemDescription);
            bindString(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_ITEM_SIZE, itemSize);
            bindString(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_BRAND, brand);
            bindString(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_FORM, form);
            bindString(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_DEPARTMENT_CODE, departmentCode);
            bindDouble(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_COST, cost);
            bindDouble(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_PRICE, price);
            bindBoolean(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX1, chargeTax1);
            bindBoolean(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX2, chargeTax2);
            bindBoolean(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX3, chargeTax3);
            bindBoolean(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_IS_EBT_ELIGIBLE, isEbtEligible);
            bindDouble(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_MINIMUM_PRICE, minimumPrice);
            bindBoolean(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_PROMPT_FOR_PRICE, promptForPrice);
            bindBoolean(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_ASK_FOR_WEIGHT, askForWeight);
            bindDouble(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_BOTTLE_DEPOSIT_AMOUNT, bottleDepositAmount);
            bindBoolean(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_INCLUDE_ITEM_ON_LOOKUP_LIST, includeItemOnLookupList);
            bindBoolean(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_NO_EXTRA_DISCOUNTS, noExtraDiscounts);
            bindBoolean(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_CALCULATE_COST_OF_GOODS_SOLD, calculateCostOfGoodsSold);
            bindString(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_COST_OF_GOODS_SOLD_ACCOUNT, costOfGoodsSoldAccount);
            bindString(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_REVENUE_ACCOUNT, revenueAccount);
            bindBoolean(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_IS_NEW, isNew);
            bindBoolean(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_IGNORE_NEXT_SYNC, ignoreNextSync);
            bindBoolean(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_USE_OVERRIDE_FORMULA, useOverrideFormula);
            bindString(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_PRICE_TYPE, overrideFormulaPriceType);
            bindString(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_OPERATOR, overrideFormulaOperator);
            bindDouble(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_OPERAND, overrideFormulaOperand);
            bindLong(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_ROUNDING, overrideFormulaRounding);
            bindDouble(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_BASE_MSRP, baseMsrp);
            bindDouble(replaceStatement, ScannerDatabaseContract.ItemEntry.SQL_REPLACE_STATEMENT_BINDING_BASE_PRICE, basePrice);
            replaceStatement.execute();
            // Marks the transaction for commit; endTransaction in the finally block then commits
            // it instead of rolling back.
            database.setTransactionSuccessful();
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally {
            database.endTransaction();
        }
    }

    /**
     * Returns every row whose ItemID or any of UPC1 to UPC3 equals the given code, so one lookup
     * serves both item IDs and UPC codes. Each comparison follows that column's NOCASE collation.
     * A code shared by several items yields several rows in no set order, and the caller owns the
     * cursor and must close it.
     */
    public Cursor select(String itemId) {
        // The same code fills all four placeholders of the selection, one per compared column.
        String[]  selectionArgs = new String[]{itemId, itemId, itemId, itemId};
        return database.query(
                "Item",
                null,
                "ItemID = ? OR UPC1 = ? OR UPC2 = ? OR UPC3 = ?",
                selectionArgs,
                null,
                null,
                null
        );
    }

    /**
     * Compiles lazily, so constructing the table object needs no SQL work. The VALUES list has one
     * placeholder for each of the 38 columns in create, in table column order.
     */
    private SQLiteStatement getCompiledReplaceStatement() {
        if(mCompiledReplaceStatement == null) {
            mCompiledReplaceStatement = database.compileStatement("INSERT OR REPLACE INTO Item VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
        }
        return mCompiledReplaceStatement;
    }
}
