package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/*
CREATE TABLE ItemDiscountDeleteUpdate
(
    DiscountID BIGINT,
    PRIMARY KEY (DiscountID)
)
 */
final class ItemDiscountDeleteUpdateTable extends TableBase
{
    /*
     Compiled statements improve efficiency.
     Call the real method to get the Compiled Statement
     */
    private SQLiteStatement mCompiledDeleteStatement = null;
    private SQLiteStatement mCompiledReplaceStatement = null;

    // Constructor
    public ItemDiscountDeleteUpdateTable(SQLiteDatabase database)
    {
        super(database);
    }

    /*
   Creates the table.
    */
    public void create()
    {
        if (!exists())
        {
            // Single-column table whose primary key keeps each discount ID at most once.
            database.execSQL("CREATE TABLE IF NOT EXISTS ItemDiscountDeleteUpdate (DiscountID BIGINT, PRIMARY KEY (DiscountID) );");
        }
    }

    /*
    Drops the table.
     */
    public void drop()
    {
        if (exists())
        {
            this.drop("ItemDiscountDeleteUpdate");
        }
    }

    /*
    Determines if the ItemDiscountDeleteUpdate table exists.
     */
    public Boolean exists()
    {
        return super.exists("ItemDiscountDeleteUpdate");
    }

    /*
    Returns the number of rows in the ItemDiscountDeleteUpdate table.
     */
    public Long getCount()
    {
        return getCount("ItemDiscountDeleteUpdate");
    }

    /*
    Deletes a row from the ItemDiscountDeleteUpdate table.
     */
    public void delete(Long discountId)
    {
        // Runs in its own transaction. On failure the error is printed, the transaction rolls back
        // and nothing is thrown. Deleting an ID that has no row is not an error.
        database.beginTransaction();
        try
        {
            SQLiteStatement statement = getCompiledDeleteStatement();
            // The compiled statement is reused, so earlier bindings are cleared first.
            statement.clearBindings();

            bindLong(statement, ScannerDatabaseContract.ItemDiscountDeleteUpdateEntry.SQL_DELETE_STATEMENT_BINDING_DISCOUNT_ID, discountId);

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
     * Inserts discountId. If the ID is already present, INSERT OR REPLACE overwrites that row, so
     * one row remains. Errors are handled the same way as in delete.
     */
    public void replace(Long discountId)
    {
        database.beginTransaction();
        try
        {
            SQLiteStatement statement = getCompiledReplaceStatement();
            statement.clearBindings();

            bindLong(statement, ScannerDatabaseContract.ItemDiscountDeleteUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_DISCOUNT_ID, discountId);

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

    /*
    Gets a cursor to every row in the ItemDiscountDeleteUpdate table.
     */
    public Cursor select()
    {
        return database.query(
                "ItemDiscountDeleteUpdate",                 //The table to query
                null,                                       //The columns to return
                null,                                       //The columns for the WHERE clause
                null,                                       //The values for the WHERE clause
                null,                                       //don't group the rows
                null,                                       //don't filter by row groups
                null                                        //The sort order
        );
    }

    /*
    Gets a cursor to the specific row in the table.
     */
    public Cursor select(Long discountId)
    {
        // Bound as a query argument. discountId must be non-null because toString is called on it.
        String where = "DiscountID = ?";
        String whereArgs[] =  { discountId.toString() };

        return database.query(
                "ItemDiscountDeleteUpdate",
                null,
                where,
                whereArgs,
                null,
                null,
                null
        );
    }

    /*
    Get compiled SQL statements
     */

    private SQLiteStatement getCompiledDeleteStatement()
    {
        if (mCompiledDeleteStatement == null)
        {
            // Compiled on first use and reused for the life of this object.
            mCompiledDeleteStatement = database.compileStatement("DELETE FROM ItemDiscountDeleteUpdate WHERE DiscountID = ?;");
        }
        return mCompiledDeleteStatement;
    }

    private SQLiteStatement getCompiledReplaceStatement()
    {
        if (mCompiledReplaceStatement == null)
        {
            mCompiledReplaceStatement = database.compileStatement("INSERT OR REPLACE INTO ItemDiscountDeleteUpdate VALUES (?);");
        }
        return mCompiledReplaceStatement;
    }
}
