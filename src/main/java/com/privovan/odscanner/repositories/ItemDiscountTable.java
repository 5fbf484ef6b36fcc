/*
 * Owns the ItemDiscount SQLite table: creating and dropping it, single-row writes, and the queries
 * behind ItemDiscountRepository. Writes use statements compiled once per instance and reused, and
 * each call clears and rebinds the parameters inside its own transaction. A write commits only
 * when every step succeeded; any exception is printed and swallowed, and the endTransaction call
 * in finally then rolls it back. Both selects hide discounts whose end date is before the current
 * date.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privovan.odscanner.repositories.ScannerDatabaseContract.ItemDiscountEntry;

import java.util.Date;

final class ItemDiscountTable extends TableBase implements Versionable {

    /**
     * Compiled lazily by the getters below and kept for the life of this instance, tied to the
     * database passed to the constructor.
     */
    private SQLiteStatement mCompiledDeleteStatement = null;
    private SQLiteStatement mCompiledReplaceStatement = null;
    private SQLiteStatement mCompiledDeleteByItemIDStatement = null;

    /**
     * Initializes the class with the provided database connection.
     *
     * @param database The database connection used by this table for transactions.
     */
    public ItemDiscountTable(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public void create() {
        // The exists check makes repeated calls harmless, and IF NOT EXISTS guards the same case
        // in SQL.
        if (!exists()) {
            // Column order matters here. The replace statement inserts by position, so each
            // replace binding index must equal its column's position in this list, from DiscountID
            // first to Version last.
            database.execSQL("CREATE TABLE IF NOT EXISTS ItemDiscount ("
                            + "DiscountID BIGINT, "
                            + "ItemID VARCHAR(15), "
                            + "BuyQuantity REAL, "
                            + "MoreFlag BOOLEAN, "
                            + "DiscountAmount REAL, "
                            + "DiscountAmountType VARCHAR(1), "
                            + "StartDate DATE, "
                            + "EndDate DATE, "
                            + "DiscountRound INT, "
                            + "DiscountLabel VARCHAR(50), "
                            + "Version BIGINT, "
                            + "PRIMARY KEY (DiscountID) "
                            + ");");
        }
    }

    @Override
    public void drop() {
        if (exists()) {
            drop("ItemDiscount");
        }
    }

    @Override
    public Boolean exists() {
        return super.exists("ItemDiscount");
    }

    @Override
    public Long getCount() {
        return getCount("ItemDiscount");
    }

    @Override
    public Long getVersion() {
        return getVersion("Version", "ItemDiscount");
    }

    /**
     * setTransactionSuccessful runs only if the delete itself succeeded, so a failed delete is
     * rolled back by endTransaction. The caller cannot tell whether any row was removed.
     */
    public void delete(long discountId) {
        database.beginTransaction();

        try {
            SQLiteStatement deleteStatement = getCompiledDeleteStatement();

            // Clearing first resets every parameter to null, so nothing bound by an earlier call
            // is reused.
            deleteStatement.clearBindings();
            bindLong(deleteStatement, ItemDiscountEntry.SQL_DELETE_STATEMENT_BINDING_DISCOUNT_ID, discountId);
            deleteStatement.execute();

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts a new row or, because DiscountID is the primary key, replaces the whole existing row
     * with that ID.
     */
    public void replace(Long discountId, String itemId, Double buyQuantity, Boolean moreFlag, Double discountAmount, String discountAmountType, Date startDate, Date endDate, Integer discountRound, String discountLabel, Long version) {
        database.beginTransaction();

        try {
            SQLiteStatement replaceStatement = getCompiledReplaceStatement();

            replaceStatement.clearBindings();
            // Version is bound first only by choice. The binding constant, not the order of these
            // calls, picks the column.
            bindLong(replaceStatement, ItemDiscountEntry.SQL_REPLACE_STATEMENT_BINDING_VERSION, version);
            bindLong(replaceStatement, ItemDiscountEntry.SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_ID, discountId);
            bindString(replaceStatement, ItemDiscountEntry.SQL_REPLACE_STATEMENT_BINDING_ITEM_ID, itemId);
            bindDouble(replaceStatement, ItemDiscountEntry.SQL_REPLACE_STATEMENT_BINDING_BUY_QUANTITY, buyQuantity);
            bindBoolean(replaceStatement, ItemDiscountEntry.SQL_REPLACE_STATEMENT_BINDING_MORE_FLAG, moreFlag);
            bindDouble(replaceStatement, ItemDiscountEntry.SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_AMOUNT, discountAmount);
            bindString(replaceStatement, ItemDiscountEntry.SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_AMOUNT_TYPE, discountAmountType);
            bindDate(replaceStatement, ItemDiscountEntry.SQL_REPLACE_STATEMENT_BINDING_START_DATE, startDate);
            bindDate(replaceStatement, ItemDiscountEntry.SQL_REPLACE_STATEMENT_BINDING_END_DATE, endDate);
            bindLong(replaceStatement, ItemDiscountEntry.SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_ROUND, discountRound);
            bindString(replaceStatement, ItemDiscountEntry.SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_LABEL, discountLabel);

            replaceStatement.execute();

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * discountId must not be null, since it is turned into a string for the argument. The caller
     * must close the returned cursor.
     */
    public Cursor select(Long discountId) {
        String[] selectionArgs = {discountId.toString()};
        // DATE() gives today's UTC date as yyyy-MM-dd text, so the comparison is textual and
        // relies on EndDate being stored in that layout. A discount ending today is still returned
        // because of >=, and one with no end date never expires.
        String selection = "DiscountID = ? AND (EndDate IS NULL OR EndDate >= DATE())";

        return database.query(
                "ItemDiscount",                     // The table to query
                null,                               // The array of columns to return (pass null to get all)
                selection,                          // The columns for the WHERE clause
                selectionArgs,                      // The values for the WHERE clause
                null,                               // Don't group the rows
                null,                               // Don't filter by row groups
                null);                              // The sort order
    }

    public Cursor selectByItemId(String itemId) {
        String[] selectionArgs = {itemId};

        // Applies the same current-date filter as select, so an item's expired discounts are left
        // out.
        String selection = "ItemID = ? AND (EndDate IS NULL OR EndDate >= DATE())";

        return database.query(
                "ItemDiscount",                     // The table to query
                null,                               // The array of columns to return (pass null to get all)
                selection,                          // The columns for the WHERE clause
                selectionArgs,                      // The values for the WHERE clause
                null,                               // Don't group the rows
                null,                               // Don't filter by row groups
                null);                              // The sort order
    }

    /**
     * Compiled on first use and reused afterwards; the statement stays bound to this instance's
     * database.
     */
    private SQLiteStatement getCompiledDeleteStatement() {
        if (mCompiledDeleteStatement == null) {
            mCompiledDeleteStatement = database.compileStatement("DELETE FROM ItemDiscount WHERE DiscountID = ?;");
        }

        return mCompiledDeleteStatement;
    }

    private SQLiteStatement getCompiledReplaceStatement() {
        if (mCompiledReplaceStatement == null) {
            // No column list is given, so the eleven placeholders map to the table's columns in
            // declared order.
            mCompiledReplaceStatement = database.compileStatement("INSERT OR REPLACE INTO ItemDiscount VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
        }

        return mCompiledReplaceStatement;
    }
}
