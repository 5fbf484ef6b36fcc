/*
 * Wraps the Vendor SQLite table: create, drop, existence check, row count and highest Version, all
 * through the TableBase helpers with the fixed table name.
 */
package com.privovan.odscanner.repositories;

import android.database.sqlite.SQLiteDatabase;

final class VendorTable extends TableBase implements Versionable {

    public VendorTable(SQLiteDatabase dbReference) {
        super(dbReference);
    }

    @Override
    public void create() {
        if (!exists()) {
            // VendorID is the only primary key column, so each vendor id can appear in at most one
            // row.
            database.execSQL("CREATE TABLE IF NOT EXISTS Vendor (Version LONG, VendorID VARCHAR(50), VendorName VARCHAR(50), ODPartnerID INT, Status VARCHAR(50), BuyingPreference INT, Notes VARCHAR(50), Terms VARCHAR(50), EstimatedDiscount REAL, MinimumOrder REAL, FreeShipping REAL, PRIMARY KEY (VendorID) );");
        }
    }

    @Override
    public void drop() {
        if (exists()) {
            drop("Vendor");
        }
    }

    @Override
    public Boolean exists() {
        return exists("Vendor");
    }

    @Override
    public Long getCount() {
        return getCount("Vendor");
    }

    @Override
    public Long getVersion() {
        return getVersion("Version", "Vendor");
    }

}
