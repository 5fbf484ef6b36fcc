package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/*
CREATE TABLE ItemDiscountDelete
(
    DiscountID BIGINT,
    ItemID VARCHAR(15),
    PRIMARY KEY (DiscountID)
);
 */

final class ItemDiscountDeleteTable extends TableBase
{
    /*
     Compiled statements improve efficiency.
     Call the real method to get the Compiled Statement
     */
    private SQLiteStatement mCompiledDeleteStatement = null;
    private SQLiteStatement mCompiledReplaceStatement = null;
    private SQLiteStatement mCompiledDeleteByItemIdStatement = null;


    // Constructor
    public ItemDiscountDeleteTable(SQLiteDatabase database)
    {
        super(database);
    }

    /*
    Creates the ItemDiscountDelete table.
     */
    public void create()
    {
        if (!exists())
        {
            // DiscountID is the primary key, so the INSERT OR REPLACE in replace overwrites rather
            // than duplicates.
            database.execSQL("CREATE TABLE IF NOT EXISTS ItemDiscountDelete (DiscountID BIGINT, ItemID VARCHAR(15), PRIMARY KEY (DiscountID) );");
        }
    }

    /*
    Drops the ItemDiscountDelete table.
     */
    public void drop()
    {
        if (exists())
        {
            this.drop("ItemDiscountDelete");
        }
    }

    /*
    Determines if the ItemDiscountDelete table exists.
     */
    public Boolean exists()
    {
        return super.exists("ItemDiscountDelete");
    }

    /*
    Returns the number of rows in the ItemDiscountDelete table.
     */
    public Long getCount()
    {
        return getCount("ItemDiscountDelete");
    }

    /**
     * Writes one row in its own transaction. On failure the error is printed and the transaction
     * ends without being marked successful, so it rolls back. Nothing is thrown to the caller.
     */
    public void replace(Long discountId, String itemId)
    {
        database.beginTransaction();
        try
        {
            SQLiteStatement statement = getCompiledReplaceStatement();
            // The compiled statement is reused across calls, so old bindings are cleared before
            // new ones are bound.
            statement.clearBindings();

            // These binding indexes come from ScannerDatabaseContract and must match the
            // placeholder order in the INSERT: DiscountID first, then ItemID.
            bindLong(statement, ScannerDatabaseContract.ItemDiscountDeleteEntry.SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_ID, discountId);
            bindString(statement, ScannerDatabaseContract.ItemDiscountDeleteEntry.SQL_REPLACE_STATEMENT_BINDING_ITEM_ID, itemId);

            statement.execute();
            database.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * Returns the number of rows removed. This is 0 when no row matched or the delete failed, and
     * at most 1 because DiscountID is the key.
     */
    public int delete(long discountId)
    {
        int count = 0;
        database.beginTransaction();

        try
        {
            SQLiteStatement statement = getCompiledDeleteStatement();
            statement.clearBindings();

            bindLong(statement, ScannerDatabaseContract.ItemDiscountDeleteEntry.SQL_DELETE_STATEMENT_BINDING_DISCOUNT_ID, discountId);

            count = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            database.endTransaction();
        }
        return count;
    }

    /**
     * Removes every row for itemId and returns how many were removed. Returns 0 on failure, with
     * the transaction rolled back.
     */
    public int deleteByItemId(String itemId)
    {
        int count = 0;
        database.beginTransaction();

        try
        {
            SQLiteStatement statement = getCompiledDeleteByItemIdStatement();
            statement.clearBindings();

            bindString(statement, ScannerDatabaseContract.ItemDiscountDeleteEntry.SQL_DELETE_BY_ITEM_ID_STATEMENT_BINDING_ITEM_ID, itemId);

            count = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            database.endTransaction();
        }
        return count;
    }


    /*
    Gets a cursor to every row in the ItemDiscountDelete table.
     */
    public Cursor selectAll()
    {
        // Returns all columns in no set order.
        return database.query(
                "ItemDiscountDelete",                       //The table to query
                null,                                       //The columns to return
                null,                                       //The columns for the WHERE clause
                null,                                       //The values for the WHERE clause
                null,                                       //don't group the rows
                null,                                       //don't filter by row groups
                null                                        //The sort order
        );
    }

    public Cursor selectByItemId(String itemId)
    {
        // itemId is bound as an argument rather than concatenated into the WHERE clause.
        String[] selectArgs = new String[] { itemId };

        return database.query(
                "ItemDiscountDelete",                       //The table to query
                null,                                       //The columns to return
                "ItemID = ?",                               //The columns for the WHERE clause
                selectArgs,                                       //The values for the WHERE clause
                null,                                       //don't group the rows
                null,                                       //don't filter by row groups
                null                                        //The sort order
        );
    }


    /*
    Get compiled SQL statements
     */

    private SQLiteStatement getCompiledDeleteStatement()
    {
        if (mCompiledDeleteStatement == null)
        {
            // Compiled on first use and kept for the life of this object, tied to the database
            // given to the constructor.
            mCompiledDeleteStatement = database.compileStatement("DELETE FROM ItemDiscountDelete WHERE DiscountID = ?;");
        }
        return mCompiledDeleteStatement;
    }

    private SQLiteStatement getCompiledDeleteByItemIdStatement()
    {
        if (mCompiledDeleteByItemIdStatement == null)
        {
            mCompiledDeleteByItemIdStatement = database.compileStatement("DELETE FROM ItemDiscountDelete WHERE ItemID = ?;");
        }
        return mCompiledDeleteByItemIdStatement;
    }

    private SQLiteStatement getCompiledReplaceStatement()
    {
        if (mCompiledReplaceStatement == null)
        {
            // VALUES without a column list depends on the column order set in create: DiscountID,
            // then ItemID.
            mCompiledReplaceStatement = database.compileStatement("INSERT OR REPLACE INTO ItemDiscountDelete VALUES (?, ?);");
        }
        return mCompiledReplaceStatement;
    }

}
