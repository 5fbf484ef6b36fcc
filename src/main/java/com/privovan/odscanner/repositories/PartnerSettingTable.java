/*
 * Owns the PartnerSetting SQLite table: creating and dropping it, counting rows, reading its
 * version figure, selecting one setting and writing rows. Existence checks, counting, version
 * reads, dropping and typed binding come from TableBase helpers. Writes go through one
 * insert-or-replace statement compiled on first use and reused afterwards, each write in its own
 * transaction.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

final class PartnerSettingTable
    extends TableBase
    implements Versionable
{
    /**
     * Null until the first replace call; afterwards holds the compiled statement tied to this
     * table's database.
     */
    private SQLiteStatement mCompiledReplaceStatement;

    public PartnerSettingTable(SQLiteDatabase database) {
        super(database);
        this.mCompiledReplaceStatement = null;
    }

    @Override
    public void create() {
        // The exists check and IF NOT EXISTS both keep a second create call from failing.
        if (!this.exists()) {
            // SettingID is the primary key, so a second write for the same id replaces the row
            // instead of adding one.
            this.database.execSQL("CREATE TABLE IF NOT EXISTS PartnerSetting (Version BIGINT, SettingID VARCHAR(64), Value VARCHAR(128), PRIMARY KEY (SettingID) );");
        }
    }

    @Override
    public void drop() {
        if (this.exists()) {
            this.drop("PartnerSetting");
        }
    }

    @Override
    public Boolean exists() {
        return super.exists("PartnerSetting");
    }

    @Override
    public Long getCount() {
        return this.getCount("PartnerSetting");
    }

    @Override
    public Long getVersion() {
        return this.getVersion("Version", "PartnerSetting");
    }

    public void replace(Long version, String settingId, String value) {
        // setTransactionSuccessful is reached only if execute does not throw, so a failed write is
        // rolled back and its error only printed.
        this.database.beginTransaction();
        try {
            SQLiteStatement statement = this.getCompiledReplaceStatement();

            // The statement object is reused across calls and would otherwise keep the previous
            // call's values.
            statement.clearBindings();
            // Binding positions come from ScannerDatabaseContract and must match the column order
            // Version, SettingID, Value used by the positional VALUES list.
            this.bindLong(statement, ScannerDatabaseContract.PartnerSettingEntry.SQL_REPLACE_STATEMENT_BINDING_VERSION, version);
            this.bindString(statement, ScannerDatabaseContract.PartnerSettingEntry.SQL_REPLACE_STATEMENT_BINDING_SETTING_ID, settingId);
            this.bindString(statement, ScannerDatabaseContract.PartnerSettingEntry.SQL_REPLACE_STATEMENT_BINDING_VALUE, value);
            statement.execute();

            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor select(String settingId) {
        String selection = "SettingID = ?";
        String[] selectionArgs = { settingId };

        Cursor cursor = this.database.query(
                "PartnerSetting",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        return cursor;
    }

    private SQLiteStatement getCompiledReplaceStatement() {
        if (this.mCompiledReplaceStatement == null) {
            // The positional VALUES rely on the column order declared in create.
            this.mCompiledReplaceStatement = this.database.compileStatement("INSERT OR REPLACE INTO PartnerSetting VALUES (?, ?, ?);");
        }

        return this.mCompiledReplaceStatement;
    }
}
