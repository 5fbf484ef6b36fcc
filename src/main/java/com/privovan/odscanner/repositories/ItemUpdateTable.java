/*
 * Owns the ItemUpdate table, which holds one row of 33 columns per ItemID, Version included.
 * create, drop, exists, getCount and getVersion go through TableBase helpers by table name.
 * replace binds every column onto one cached INSERT OR REPLACE statement, and delete uses one
 * cached DELETE, each in its own transaction. select and select(itemId) return open cursors for
 * ItemUpdateRepository to map and close.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privovan.odscanner.repositories.ScannerDatabaseContract.ItemUpdateEntry;

final class ItemUpdateTable
	extends TableBase
	implements Versionable {

	/**
	 * Both statements are compiled lazily on the first delete or replace and reused for the life
	 * of this object, so all calls on one object share the same statements and their bindings.
	 */
	private SQLiteStatement mCompiledDeleteStatement = null;
	private SQLiteStatement mCompiledReplaceStatement = null;

	public ItemUpdateTable(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public void create() {
		// Skips the DDL when the table already exists, and IF NOT EXISTS repeats that guard inside
		// SQLite.
		if (!this.exists()) {
			// Under SQLite type affinity, VARCHAR and CHAR lengths are not enforced. DOUBLE and
			// REAL both store floating point values, BIGINT and INT store integers, and BOOLEAN
			// gets numeric affinity. INSERT OR REPLACE matches on ItemID because it is the primary
			// key.
			String mQueryCreate = "CREATE TABLE IF NOT EXISTS ItemUpdate ("
					+ "Version BIGINT, "
					+ "ItemID VARCHAR(15), "
					+ "UPC1 VARCHAR(15), "
					+ "UPC2 VARCHAR(15), "
					+ "UPC3 VARCHAR(15), "
					+ "ItemName VARCHAR(40), "
					+ "ItemDescription VARCHAR(100), "
					+ "ItemSize VARCHAR(15), "
					+ "Brand VARCHAR(45), "
					+ "Form VARCHAR(45), "
					+ "DepartmentCode VARCHAR(55), "
					+ "Cost DOUBLE, "
					+ "Price REAL, "
					+ "ChargeTax1 BOOLEAN, "
					+ "ChargeTax2 BOOLEAN, "
					+ "ChargeTax3 BOOLEAN, "
					+ "IsEbtEligible BOOLEAN, "
					+ "MinimumPrice DOUBLE, "
					+ "PromptForPrice BOOLEAN, "
					+ "AskForWeight BOOLEAN, "
					+ "BottleDepositAmount DOUBLE, "
					+ "IncludeItemOnLookupList BOOLEAN, "
					+ "NoExtraDiscounts BOOLEAN, "
					+ "CalculateCostOfGoodsSold BOOLEAN, "
					+ "CostOfGoodsSoldAccount VARCHAR(40), "
					+ "RevenueAccount VARCHAR(40), "
					+ "UseOverrideFormula BOOLEAN, "
					+ "OverrideFormulaPriceType CHAR(1), "
					+ "OverrideFormulaOperator CHAR(1), "
					+ "OverrideFormulaOperand DOUBLE, "
					+ "OverrideFormulaRounding INT, "
					+ "BaseMsrp DOUBLE, "
					+ "BasePrice DOUBLE, "
					+ "PRIMARY KEY (ItemID) "
					+ ");";

			database.execSQL(mQueryCreate);
		}
	}

	@Override
	public void drop() {
		// drop does nothing when the table is absent, which lets ItemUpdateRepository.clear call
		// it before create on any database.
		if (this.exists()) {
			this.drop("ItemUpdate");
		}
	}

	@Override
	public Boolean exists() {
		return super.exists("ItemUpdate");
	}

	@Override
	public Long getCount() {
		return super.getCount("ItemUpdate");
	}

	@Override
	public Long getVersion() {
		// The value comes from the Version column through TableBase.getVersion.
		return super.getVersion("Version", "ItemUpdate");
	}

	public void delete(String itemId) {
		database.beginTransaction();
		try {
			SQLiteStatement statement = this.getCompiledDeleteStatement();
			// Clears bindings left on the shared statement by the previous call.
			statement.clearBindings();

			this.bindString(
			    statement,
			    ItemUpdateEntry.SQL_DELETE_STATEMENT_BINDING_ITEM_ID,
			    itemId);

			statement.execute();

			database.setTransactionSuccessful();
		} catch (Exception ex) {
			// Failures are printed and rolled back by endTransaction but not rethrown, so a caller
			// cannot tell that nothing was deleted.
			ex.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

/**
 * Writes the whole row for itemId. Because ItemID is the primary key, INSERT OR REPLACE deletes
 * any conflicting row first. The parameter order must stay in step with
 * ItemUpdateRepository.replace. A failure is printed, rolled back and rethrown.
 */
public void replace(
	    Long version,
	    String itemId,
	    String upc1,
	    String upc2,
	    String upc3,
	    String itemName,
	    String itemDescription,
	    String itemSize,
	    String brand,
	    String form,
	    String departmentCode,
	    Double cost,
	    Double price,
	    Boolean chargeTax1,
	    Boolean chargeTax2,
	    Boolean chargeTax3,
	    Boolean isEbtEligible,
	    Double minimumPrice,
	    Boolean promptForPrice,
	    Boolean askForWeight,
	    Double bottleDepositAmount,
	    Boolean includeItemOnLookupList,
	    Boolean noExtraDiscounts,
	    Boolean calculateCostOfGoodsSold,
	    String costOfGoodsSoldAccount,
	    String revenueAccount,
	    Boolean useOverrideFormula,
	    String overrideFormulaPriceType,
	    String overrideFormulaOperator,
	    Double overrideFormulaOperand,
	    Integer overrideFormulaRounding,
	    Double baseMsrp,
	    Double basePrice) {

		// endTransaction in finally commits only when setTransactionSuccessful was reached, so any
		// exception while binding or executing rolls the write back.
		database.beginTransaction();
		try {
			SQLiteStatement statement =
					this.getCompiledReplaceStatement();
			// As in delete, the statement is shared, so old bindings are cleared before rebinding.
			statement.clearBindings();

			// Each binding index constant must match its column's position in CREATE TABLE,
			// because the statement lists no column names.
			this.bindLong(
			    statement,
			    ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_VERSION,
			    version);
			this.bindString(
			    statement,
			    ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_ITEM_ID,
			    itemId);
			this.bindString(
			    statement,
			    ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_UPC1,
			    upc1);
			this.bindString(
			    statement,
			    ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_UPC2,
			    upc2);
			this.bindString(
			    statement,
			    ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_UPC3,
			    upc3);
			this.bindString(
			    statement,
			    ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_ITEM_NAME,
			    itemName);
        this.bindString(
                statement,
                ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_ITEM_DESCRIPTION,
                itemDescription);
			this.bindString(
			    statement,
			    ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_ITEM_SIZE,
			    itemSize);
        this.bindString(
                statement,
                ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_BRAND,
                brand);
        this.bindString(
                statement,
                ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_FORM,
                form);
			this.bindString(
			    statement,
                ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_DEPARTMENT_CODE,
			    departmentCode);
        // Cost and Price are both bound as doubles, since their DOUBLE and REAL declarations give
        // the same affinity.
        this.bindDouble(
                statement,
                ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_COST,
                cost);
			this.bindDouble(
			    statement,
			    ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_PRICE,
			    price);
			// Booleans are written with bindBoolean, and ItemUpdateRepository.getItem reads them
			// back as text through BooleanHelper.parse.
			this.bindBoolean(
			    statement,
			    ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX1,
			    chargeTax1);
			this.bindBoolean(
			    statement,
			    ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX2,
			    chargeTax2);
			this.bindBoolean(
			    statement,
			    ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX3,
			    chargeTax3);
			this.bindBoolean(
			    statement,
			    ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_IS_EBT_ELIGIBLE,
			    isEbtEligible);
			this.bindDouble(
			    statement,
			    ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_MINIMUM_PRICE,
			    minimumPrice);
			this.bindBoolean(
			    statement,
			    ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_PROMPT_FOR_PRICE,
			    promptForPrice);
			this.bindBoolean(
			    statement,
			    ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_ASK_FOR_WEIGHT,
			    askForWeight);
			this.bindDouble(
			    statement,
			    ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_BOTTLE_DEPOSIT_AMOUNT,
			    bottleDepositAmount);
			this.bindBoolean(
			    statement,
                ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_INCLUDE_ITEM_ON_LOOKUP_LIST,
			    includeItemOnLookupList);
			this.bindBoolean(
			    statement,
                ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_NO_EXTRA_DISCOUNTS,
			    noExtraDiscounts);
			this.bindBoolean(
			    statement,
                ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_CALCULATE_COST_OF_GOODS_SOLD,
			    calculateCostOfGoodsSold);
			this.bindString(
			    statement,
                ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_COST_OF_GOODS_SOLD_ACCOUNT,
			    costOfGoodsSoldAccount);
			this.bindString(
			    statement,
                ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_REVENUE_ACCOUNT,
			    revenueAccount);
			this.bindBoolean(
					statement,
					ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_USE_OVERRIDE_FORMULA,
					useOverrideFormula);
			this.bindString(
					statement,
					ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_PRICE_TYPE,
					overrideFormulaPriceType);
			this.bindString(
					statement,
					ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_OPERATOR,
					overrideFormulaOperator);
			// Operand and rounding are bound as numbers. getItem reads both back as text and
			// parses them, with null as the fallback.
			this.bindDouble(
					statement,
					ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_OPERAND,
					overrideFormulaOperand);
			this.bindLong(
					statement,
					ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_ROUNDING,
					overrideFormulaRounding);
			this.bindDouble(
			    statement,
					ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_BASE_MSRP,
					baseMsrp);
			this.bindDouble(
			    statement,
					ItemUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_BASE_PRICE,
					basePrice);

			// When a row with this ItemID exists, INSERT OR REPLACE deletes it and inserts the new
			// values, so every column of the old row is replaced and none are merged.
			statement.execute();

			database.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			// Unlike with delete, the failure reaches the caller wrapped in RuntimeException,
			// after the print and before the rollback in finally.
			throw new RuntimeException(ex);
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Returns every row with all columns. The caller owns the cursor and must close it.
	 */
	public Cursor select() {
		return database.query(
		    "ItemUpdate",
		    null,
		    null,
		    null,
		    null,
		    null,
		    null);
	}

	/**
	 * itemId is a bound selection argument, and the primary key limits the result to zero or one
	 * row.
	 */
	public Cursor select(String itemId) {
		String mQueryWhere = "ItemID = ?";
		String[] mQueryWhereArguments = new String[] { itemId };

		return database.query(
		    "ItemUpdate",
		    null,
		    mQueryWhere,
		    mQueryWhereArguments,
		    null,
		    null,
		    null);
	}

	private SQLiteStatement getCompiledDeleteStatement() {
		if (mCompiledDeleteStatement == null) {
			String statement =
			    "DELETE FROM ItemUpdate WHERE ItemID = ?;";

			mCompiledDeleteStatement =
			    database.compileStatement(statement);
		}

		return mCompiledDeleteStatement;
	}

	private SQLiteStatement getCompiledReplaceStatement() {
		if (mCompiledReplaceStatement == null) {
			// With no column list, the placeholders fill the columns in CREATE TABLE order. A new
			// column needs matching changes to CREATE TABLE, this list, the parameters of replace,
			// the binding constants and ItemUpdateRepository.
			String statement =
			    "INSERT OR REPLACE INTO ItemUpdate VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

			mCompiledReplaceStatement =
			    database.compileStatement(statement);
		}

		return mCompiledReplaceStatement;
	}

}
