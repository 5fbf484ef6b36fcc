/*
 * Keeps per-item tax flags and EBT eligibility in the ItemTaxUpdate table, keyed by ItemID and
 * tagged with a Version. create, drop, exists, getCount and getVersion manage the table through
 * TableBase helpers by table name. delete and replace each run one cached compiled statement
 * inside its own transaction. The two select methods return open cursors that the caller must
 * close.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privovan.odscanner.repositories.ScannerDatabaseContract.ItemTaxUpdateEntry;

final class ItemTaxUpdateTable
	extends TableBase
	implements Versionable {

	/**
	 * Both statements are compiled on first use against the database passed to the constructor,
	 * then reused by every later call on this object.
	 */
	private SQLiteStatement mCompiledDeleteStatement = null;
	private SQLiteStatement mCompiledReplaceStatement = null;

	public ItemTaxUpdateTable(SQLiteDatabase database) {
		super(database);
	}

	@Override
	public void create() {
		// The exists check skips the DDL when the table is already present, and IF NOT EXISTS
		// repeats that guard inside SQLite.
		if (!this.exists()) {
			// SQLite does not enforce VARCHAR lengths, so an ItemID longer than 15 characters is
			// stored as given. The primary key is what INSERT OR REPLACE matches on to overwrite a
			// row.
			String mQueryCreate = "CREATE TABLE IF NOT EXISTS ItemTaxUpdate ("
					+ "Version BIGINT, "
					+ "ItemID VARCHAR(15), "
					+ "ChargeTax1 BOOLEAN, "
					+ "ChargeTax2 BOOLEAN, "
					+ "ChargeTax3 BOOLEAN, "
					+ "IsEbtEligible BOOLEAN, "
					+ "PRIMARY KEY (ItemID) "
					+ ");";

			database.execSQL(mQueryCreate);
		}
	}

	@Override
	public void drop() {
		if (this.exists()) {
			this.drop("ItemTaxUpdate");
		}
	}

	@Override
	public Boolean exists() {
		return super.exists("ItemTaxUpdate");
	}

	@Override
	public Long getCount() {
		return super.getCount("ItemTaxUpdate");
	}

	@Override
	public Long getVersion() {
		return super.getVersion("Version", "ItemTaxUpdate");
	}

	public void delete(String itemId) {
		database.beginTransaction();
		try {
			SQLiteStatement statement = this.getCompiledDeleteStatement();
			// The compiled statement is shared across calls, so values bound by an earlier call
			// are cleared first.
			statement.clearBindings();

			this.bindString(
			    statement,
			    ItemTaxUpdateEntry.SQL_DELETE_STATEMENT_BINDING_ITEM_ID,
			    itemId);

			statement.execute();

			database.setTransactionSuccessful();
		} catch (Exception ex) {
			// A failed delete is only printed. endTransaction then rolls it back, and the caller
			// gets no exception, unlike with replace.
			ex.printStackTrace();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * ItemID is the primary key, so an existing row with the same ItemID is replaced whole. A
	 * failure is printed, rolled back and rethrown.
	 */
	public void replace(
	    Long version,
	    String itemId,
	    Boolean chargeTax1,
	    Boolean chargeTax2,
	    Boolean chargeTax3,
	    Boolean isEbtEligible) {

		database.beginTransaction();
		try {
			SQLiteStatement statement = this.getCompiledReplaceStatement();
			// Clears bindings left on the shared statement by the previous replace.
			statement.clearBindings();

			this.bindLong(statement,
			    ItemTaxUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_VERSION,
			    version);

			this.bindString(statement,
			    ItemTaxUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_ITEM_ID,
			    itemId);

			this.bindBoolean(statement,
			    ItemTaxUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX1,
			    chargeTax1);

			this.bindBoolean(statement,
			    ItemTaxUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX2,
			    chargeTax2);

			this.bindBoolean(statement,
			    ItemTaxUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_CHARGE_TAX3,
			    chargeTax3);

			this.bindBoolean(statement,
			    ItemTaxUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_IS_EBT_ELIGIBLE,
			    isEbtEligible);

			statement.execute();

			database.setTransactionSuccessful();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * A null column list selects every column of every row.
	 */
	public Cursor select() {
		return database.query(
		    "ItemTaxUpdate",
		    null,
		    null,
		    null,
		    null,
		    null,
		    null);
	}

	/**
	 * The id is passed as a bound argument. Because ItemID is the primary key, the cursor holds
	 * zero or one row.
	 */
	public Cursor select(String itemId) {
		String mQueryWhere = "ItemID = ?";
		String[] mQueryWhereArguments = new String[] { itemId };

		return database.query(
		    "ItemTaxUpdate",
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
			    "DELETE FROM ItemTaxUpdate WHERE ItemID = ?;";

			mCompiledDeleteStatement =
			    database.compileStatement(statement);
		}

		return mCompiledDeleteStatement;
	}

	private SQLiteStatement getCompiledReplaceStatement() {
		if (mCompiledReplaceStatement == null) {
			// With no column list, the six placeholders fill the columns in CREATE TABLE order, so
			// the binding index constants must follow that order.
			String statement =
			    "INSERT OR REPLACE INTO ItemTaxUpdate VALUES (?, ?, ?, ?, ?, ?);";

			mCompiledReplaceStatement =
			    database.compileStatement(statement);
		}

		return mCompiledReplaceStatement;
	}

}
