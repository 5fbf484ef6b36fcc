/*
 * Owns the ItemDiscountUpdate SQLite table, which has the same column layout as ItemDiscount, and
 * serves ItemDiscountUpdateRepository. Queries hand back cursors the caller must close and apply
 * no end-date filter. Writes use statements compiled on first use and reused by the instance. Each
 * call clears its bindings and runs in its own transaction, which commits only when no exception
 * occurred; exceptions are printed and swallowed. The delete methods return the affected row
 * count, which stays at 0 when the statement fails.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.privovan.odscanner.helpers.DateHelper;
import com.privovan.odscanner.repositories.ScannerDatabaseContract.ItemDiscountUpdateEntry;

import java.util.Date;

final class ItemDiscountUpdateTable extends TableBase implements Versionable {

    /**
     * Compiled lazily by the getters at the bottom and kept for this instance's lifetime.
     */
    private SQLiteStatement mCompiledDeleteStatement = null;
    private SQLiteStatement mCompiledReplaceStatement = null;
    private SQLiteStatement mCompiledDeleteByItemIDStatement = null;

    /**
     * Initializes the class with the provided database connection.
     *
     * @param database The database connection used by this table for transactions.
     */
    public ItemDiscountUpdateTable(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public void create() {
        // Guarded twice, by exists and by IF NOT EXISTS, so calling create on an existing table
        // changes nothing.
        if (!exists()) {
            // The replace statement inserts by position, so its binding indices must follow this
            // column order.
            database.execSQL("CREATE TABLE IF NOT EXISTS ItemDiscountUpdate ("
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
            drop("ItemDiscountUpdate");
        }
    }

    @Override
    public Boolean exists() {
        return super.exists("ItemDiscountUpdate");
    }

    @Override
    public Long getCount() {
        return getCount("ItemDiscountUpdate");
    }

    @Override
    public Long getVersion() {
        return getVersion("Version", "ItemDiscountUpdate");
    }

    /**
     * MIN over the table always yields one row, which holds NULL when the table is empty. The 0
     * default stands only when the cursor is null or no row is read.
     */
    public Long getMinimumDiscountId() {
        Cursor cursor = database.rawQuery("SELECT MIN(DiscountID) FROM ItemDiscountUpdate", null);

        Long result = 0l;

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * The count comes from executeUpdateDelete. Because DiscountID is the primary key, it is 1
     * when the ID existed and 0 when it did not. An exception also leaves it at 0, and the
     * transaction rolls back.
     */
    public int delete(long discountId) {
        int rowsAffected = 0;

        database.beginTransaction();

        try {
            SQLiteStatement deleteStatement = getCompiledDeleteStatement();

            deleteStatement.clearBindings();
            bindLong(deleteStatement, ItemDiscountUpdateEntry.SQL_DELETE_STATEMENT_BINDING_DISCOUNT_ID, discountId);
            rowsAffected = deleteStatement.executeUpdateDelete();

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        return rowsAffected;
    }

    /**
     * Removes every update row for the item and returns how many there were.
     */
    public int deleteByItemId(String itemId) {
        int rowsAffected = 0;

        database.beginTransaction();

        try {
            SQLiteStatement deleteByItemIDStatement = getCompiledDeleteByItemIDStatement();

            deleteByItemIDStatement.clearBindings();
            // Index 1 is the only placeholder in the ItemID delete statement.
            bindString(deleteByItemIDStatement, 1, itemId);
            rowsAffected = deleteByItemIDStatement.executeUpdateDelete();

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }

        return rowsAffected;
    }

    /**
     * Inserts the row or, since DiscountID is the primary key, overwrites the existing row with
     * that ID in full.
     */
    public void replace(Long discountId, String itemId, Double buyQuantity, Boolean moreFlag, Double discountAmount, String discountAmountType, Date startDate, Date endDate, Integer discountRound, String discountLabel, Long version) {
        database.beginTransaction();

        try {
            SQLiteStatement replaceStatement = getCompiledReplaceStatement();

            String sqlStartDate = null, sqlEndDate = null;

            // Clearing resets every parameter to null, so no value from an earlier call carries
            // over.
            replaceStatement.clearBindings();

            if (startDate != null) {
                sqlStartDate = DateHelper.getSQLiteDateString(startDate);
            }

            if (endDate != null) {
                sqlEndDate = DateHelper.getSQLiteDateString(endDate);
            }

            // discountAmountType must not be null. equals is called on it inside the try, so a
            // null ends in the catch and no row is written. For type "E" the stored rounding value
            // is -1 regardless of the argument; for example, a call with type "E" and
            // discountRound 2 saves -1.
            if (discountAmountType.equals("E")) discountRound = -1;
            bindLong(replaceStatement, ItemDiscountUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_VERSION, version);
            bindLong(replaceStatement, ItemDiscountUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_ID, discountId);
            bindString(replaceStatement, ItemDiscountUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_ITEM_ID, itemId);
            bindDouble(replaceStatement, ItemDiscountUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_BUY_QUANTITY, buyQuantity);
            bindBoolean(replaceStatement, ItemDiscountUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_MORE_FLAG, moreFlag);
            bindDouble(replaceStatement, ItemDiscountUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_AMOUNT, discountAmount);
            bindString(replaceStatement, ItemDiscountUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_AMOUNT_TYPE, discountAmountType);
            bindDate(replaceStatement, ItemDiscountUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_START_DATE, startDate);
            bindDate(replaceStatement, ItemDiscountUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_END_DATE, endDate);
            bindLong(replaceStatement, ItemDiscountUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_ROUND, discountRound);
            bindString(replaceStatement, ItemDiscountUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_LABEL, discountLabel);

            replaceStatement.execute();

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns every row in no set order, since no sort is given.
     */
    public Cursor select() {

        return database.query(
                "ItemDiscountUpdate",               // The table to query
                null,                               // The array of columns to return (pass null to get all)
                null,                               // The columns for the WHERE clause
                null,                               // The values for the WHERE clause
                null,                               // Don't group the rows
                null,                               // Don't filter by row groups
                null);                              // The sort order
    }

    /**
     * The int is turned into its decimal text for the argument, so 42 becomes "42".
     */
    public Cursor select(int discountId) {
        String[] selectionArgs = {"" + discountId};

        return database.query(
                "ItemDiscountUpdate",               // The table to query
                null,                               // The array of columns to return (pass null to get all)
                "DiscountID = ?",                   // The columns for the WHERE clause
                selectionArgs,                      // The values for the WHERE clause
                null,                               // Don't group the rows
                null,                               // Don't filter by row groups
                null);                              // The sort order
    }

    /**
     * Has no end-date condition, unlike ItemDiscountTable's item query, so expired rows are
     * included.
     */
    public Cursor selectByItemId(String itemId) {
        String[] selectionArgs = {itemId};

        return database.query(
                "ItemDiscountUpdate",               // The table to query
                null,                               // The array of columns to return (pass null to get all)
                "ItemID = ?",                       // The columns for the WHERE clause
                selectionArgs,                      // The values for the WHERE clause
                null,                               // Don't group the rows
                null,                               // Don't filter by row groups
                null);                              // The sort order
    }

    /**
     * Compiled once on first use, then only rebound.
     */
    private SQLiteStatement getCompiledDeleteStatement() {
        if (mCompiledDeleteStatement == null) {
            mCompiledDeleteStatement = database.compileStatement("DELETE FROM ItemDiscountUpdate WHERE DiscountID = ?;");
        }

        return mCompiledDeleteStatement;
    }

    /**
     * The statement has a single parameter, the ItemID at index 1.
     */
    private SQLiteStatement getCompiledDeleteByItemIDStatement() {
        if (mCompiledDeleteByItemIDStatement == null) {
            mCompiledDeleteByItemIDStatement = database.compileStatement("DELETE FROM ItemDiscountUpdate WHERE ItemID = ?;");
        }

        return mCompiledDeleteByItemIDStatement;
    }

    private SQLiteStatement getCompiledReplaceStatement() {
        if (mCompiledReplaceStatement == null) {
            // Without a column list, the eleven placeholders follow the declared column order.
            mCompiledReplaceStatement = database.compileStatement("INSERT OR REPLACE INTO ItemDiscountUpdate VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
        }

        return mCompiledReplaceStatement;
    }
}
