/*
 * Wraps the SQLite Device table: it creates and drops the table, counts its rows and returns a
 * cursor over all of them. Existence checks, dropping and counting go through TableBase helpers by
 * table name, and DeviceRepository reads the cursor's columns by the names created here.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

final class DeviceTable extends TableBase {

    public DeviceTable(SQLiteDatabase database) {
        super(database);
    }

    @Override
    public void create() {
        if (!exists()) {
            // Guarded by exists() and by IF NOT EXISTS, so a second call changes nothing;
            // CoreDeviceID is the primary key, so two rows with the same device id cannot both be
            // stored.
            database.execSQL(
                    "CREATE TABLE IF NOT EXISTS "
                            + "Device"
                            + " ("
                            + "Version"
                            + " LONG, "
                            + "CoreDeviceID"
                            + " INT, "
                            + "PartnerId"
                            + " INT, "
                            + "ParentPartnerId"
                            + " INT, "
                            + "PartnerName"
                            + " VARCHAR(75), "
                            + "PartnerStatus"
                            + " VARCHAR(50), "
                            + "DeviceLicense"
                            + " VARCHAR(50), "
                            + "PRIMARY KEY ("
                            + "CoreDeviceID"
                            + ") "
                            + ");");
        }
    }

    @Override
    public void drop() {
        if (exists()) {
            drop("Device");
        }
    }

    @Override
    public Boolean exists() {
        return super.exists("Device");
    }

    @Override
    public Long getCount() {
        return getCount("Device");
    }

    public Cursor select() {
        // All-null arguments select every column and row with no ordering; the caller must close
        // the cursor, as DeviceRepository does.
        final Cursor cursor = database.query(
                "Device",
                null,
                null,
                null,
                null,
                null,
                null);
        return cursor;
    }
}
