/*
 * Shared base for the local SQLite table wrappers. Subclasses supply a table name and schema, then
 * implement create, drop, exists, count and version by calling the protected helpers here. Those
 * helpers build the SQL text and run it on the database handle passed to the constructor. The bind
 * helpers let insert statements take nullable Java values and write SQL NULL when a value is null.
 */
package com.privovan.odscanner.repositories;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("unused")
abstract class TableBase implements Countable {

    /**
     * Supplied by the caller; this class never opens or closes it.
     */
    protected SQLiteDatabase database;

    public TableBase(SQLiteDatabase dbReference) {
        database = dbReference;
    }

    @Override
    public abstract Long getCount();

    public abstract void create();

    public abstract void drop();

    public abstract Boolean exists();

    /**
     * SQLiteStatement.bindString rejects null, so a null value goes through bindNull instead;
     * indexes are 1-based, as in SQLiteStatement.
     */
    protected void bindString(SQLiteStatement statement, Integer index, String value) {
        if (value != null) {
            statement.bindString(index, value);
        } else {
            statement.bindNull(index);
        }
    }

    protected void bindDouble(SQLiteStatement statement, Integer index, Double value) {
        if (value != null) {
            statement.bindDouble(index, value);
        } else {
            statement.bindNull(index);
        }
    }

    protected void bindLong(SQLiteStatement statement, Integer index, Integer value) {
        if (value != null) {
            statement.bindLong(index, value);
        } else {
            statement.bindNull(index);
        }
    }

    protected void bindLong(SQLiteStatement statement, Integer index, Long value) {
        if (value != null) {
            statement.bindLong(index, value);
        } else {
            statement.bindNull(index);
        }
    }

    /**
     * SQLite has no boolean type, so true is stored as 1 and false as 0.
     */
    protected void bindBoolean(SQLiteStatement statement, Integer index, Boolean value) {
        if (value != null) {
            final Long integralValue = (value ? 1L : 0L);
            statement.bindLong(index, integralValue);
        } else {
            statement.bindNull(index);
        }
    }

    /**
     * Stores the date as yyyy-MM-dd text in the device's default time zone, dropping the time of
     * day.
     */
    protected void bindDate(SQLiteStatement statement, Integer index, Date value) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (value != null) {
            statement.bindString(index, format.format(value));
        } else {
            statement.bindNull(index);
        }
    }

    /**
     * Runs the drop inside a transaction; because the SQL is DROP TABLE IF EXISTS, a missing table
     * is not an error.
     */
    protected void drop(String name) {
        String query = dropStatement(name);
        database.beginTransaction();
        database.execSQL(query);
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * simpleQueryForLong reads the single COUNT(*) value, and the finally block closes the
     * statement even if the query throws.
     */
    protected Long getCount(String name) {
        String query = selectStatementForTotalRowCount(name);
        SQLiteStatement countStatement = database.compileStatement(query);
        try {
            return countStatement.simpleQueryForLong();
        } finally {
            countStatement.close();
        }
    }

    /**
     * Starts from 0 and replaces it only when the cursor has a first row, whose single column
     * holds the highest value of the version field.
     */
    protected Long getVersion(String versionFieldName, String tableName) {
        String query = selectStatementForMaximumVersion(versionFieldName, tableName);
        Cursor reader = database.rawQuery(query, null);
        Long version = 0L;

        if (reader != null) {
            if (reader.moveToFirst()) {
                version = reader.getLong(0);
            }
            reader.close();
        }

        return version;
    }

    /**
     * Looks the name up in sqlite_master: any matching row means the table exists, and the name is
     * compared exactly as given.
     */
    protected Boolean exists(String name) {
        String query = selectStatementForCheckTableExists(name);
        Cursor reader = database.rawQuery(query, null);
        if (reader == null) {
            return false;
        }
        if (reader.getCount() == 0) {
            reader.close();
            return false;
        }

        reader.close();
        return true;
    }

    protected String dropStatement(String name) {
        return "DROP TABLE IF EXISTS " + name + ";";
    }

    protected String selectStatementForMaximumVersion(String versionFieldName, String tableName) {
        return "SELECT MAX(" + versionFieldName + ") FROM " + tableName + ";";
    }

    protected String selectStatementForCheckTableExists(String name) {
        return "SELECT DISTINCT tbl_name FROM sqlite_master where tbl_name = '" + name + "';";
    }

    protected String selectStatementForTotalRowCount(String name) {
        return "SELECT COUNT(*) FROM " + name + ";";
    }

}
