/*
 * Manages the ItemPriceUpdate SQLite table: creating and dropping it, counting rows, reading the
 * version, and running queries. Deletes and upserts use statements that are compiled on first use
 * and then reused. Each of these runs in its own transaction, with bindings cleared first so no
 * earlier value carries over. ItemID is the primary key, so an insert with an existing id replaces
 * that row.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

final class ItemPriceUpdateTable extends TableBase implements Versionable {

    /**
     * Both statements are compiled lazily on first use and then kept for the life of this object,
     * bound to this table's database.
     */
    private SQLiteStatement mCompiledDeleteStatement = null;
    private SQLiteStatement mCompiledReplaceStatement = null;

    public ItemPriceUpdateTable(SQLiteDatabase sqLiteDatabase) {
        super(sqLiteDatabase);
    }

    @Override
    public void create()
    {
        // The exists check and IF NOT EXISTS both guard creation, so calling create twice leaves
        // the table as it is. The column order fixed here is the order the positional INSERT
        // relies on.
        if(!exists()) {
            database.execSQL("CREATE TABLE IF NOT EXISTS ItemPriceUpdate (Version BIGINT, ItemID VARCHAR(15), UseOverrideFormula BOOLEAN, OverrideFormulaPriceType CHAR(1), OverrideFormulaOperator CHAR(1), OverrideFormulaOperand DOUBLE, OverrideFormulaRounding INT, PRIMARY KEY (ItemID) );");
        }
    }

    @Override
    public void drop()
    {
        if(exists()) {
            drop("ItemPriceUpdate");
        }
    }

    @Override
    public Boolean exists()
    {
        return super.exists("ItemPriceUpdate");
    }

    @Override
    public Long getCount() {
        return getCount("ItemPriceUpdate");
    }

    @Override
    public Long getVersion() {
        return getVersion("Version", "ItemPriceUpdate");
    }

    /**
     * An exception here is printed and swallowed. Because setTransactionSuccessful is then
     * skipped, endTransaction rolls the delete back, and the caller is not told.
     */
    public void delete(String itemId)
    {
        SQLiteDatabase sqLiteDatabase = database;
        sqLiteDatabase.beginTransaction();

        try
        {
            SQLiteStatement sqLiteStatement = getCompiledDeleteStatement();
            // Clearing first makes any parameter this call does not bind read as NULL, rather than
            // the value bound on the previous call.
            sqLiteStatement.clearBindings();

            bindString(sqLiteStatement, ScannerDatabaseContract.ItemPriceUpdateEntry.SQL_DELETE_STATEMENT_BINDING_ITEM_ID, itemId);
            sqLiteStatement.execute();

            sqLiteDatabase.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Unlike delete, a failure is rolled back and then rethrown wrapped in RuntimeException, so
     * callers of the repository's replace see the error.
     */
    public void replace(Long version, String itemId, Boolean useOverrideFormula, String overrideFormulaPriceType, String overrideFormulaOperator, Double overrideFormulaOperand, Integer overrideFormulaRounding)
    {
        SQLiteDatabase sqLiteDatabase = database;
        sqLiteDatabase.beginTransaction();
        try {
            SQLiteStatement sqLiteStatement = getCompiledReplaceStatement();
            sqLiteStatement.clearBindings();

            // The binding index constants must follow the VALUES order of the replace statement:
            // Version, ItemID, UseOverrideFormula, OverrideFormulaPriceType,
            // OverrideFormulaOperator, OverrideFormulaOperand, OverrideFormulaRounding.
            bindLong(sqLiteStatement, ScannerDatabaseContract.ItemPriceUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_VERSION, version);
            bindString(sqLiteStatement, ScannerDatabaseContract.ItemPriceUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_ITEM_ID, itemId);
            bindBoolean(sqLiteStatement, ScannerDatabaseContract.ItemPriceUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_USE_OVERRIDE_FORMULA, useOverrideFormula);
            bindString(sqLiteStatement, ScannerDatabaseContract.ItemPriceUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_PRICE_TYPE, overrideFormulaPriceType);
            bindString(sqLiteStatement, ScannerDatabaseContract.ItemPriceUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_OPERATOR, overrideFormulaOperator);
            bindDouble(sqLiteStatement, ScannerDatabaseContract.ItemPriceUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_OPERAND, overrideFormulaOperand);
            bindLong(sqLiteStatement, ScannerDatabaseContract.ItemPriceUpdateEntry.SQL_REPLACE_STATEMENT_BINDING_OVERRIDE_FORMULA_ROUNDING, overrideFormulaRounding);

            sqLiteStatement.execute();
            sqLiteDatabase.setTransactionSuccessful();
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        finally
        {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Returns all columns of every row. The caller owns the cursor and must close it.
     */
    public Cursor select()
    {
        return database.query("ItemPriceUpdate", null, null, null, null, null, null);
    }

    public Cursor select(String itemId)
    {
        String selection = "ItemID = ?";
        // The id is passed as a bound argument rather than spliced into the SQL text.
        String[] selectionArgs = { itemId };

        return database.query("ItemPriceUpdate", null, selection, selectionArgs, null, null, null);
    }

    private SQLiteStatement getCompiledDeleteStatement()
    {
        if(mCompiledDeleteStatement == null)
        {
            SQLiteDatabase sqLiteDatabase = database;
            mCompiledDeleteStatement = sqLiteDatabase.compileStatement("DELETE FROM ItemPriceUpdate WHERE ItemID = ?;");
        }

        return mCompiledDeleteStatement;
    }

    private SQLiteStatement getCompiledReplaceStatement() {
        if(mCompiledReplaceStatement == null) {
            SQLiteDatabase sqLiteDatabase = database;
            // The VALUES list has no column names, so its seven placeholders map to the columns in
            // the order the table was created.
            mCompiledReplaceStatement = sqLiteDatabase.compileStatement("INSERT OR REPLACE INTO ItemPriceUpdate VALUES (?, ?, ?, ?, ?, ?, ?);");
        }

        return mCompiledReplaceStatement;
    }
}
