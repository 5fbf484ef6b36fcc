/*
 * Wraps the VendorItem SQLite table: it creates and drops the table, reports row count and highest
 * Version, and selects rows by item id for VendorItemRepository. Every operation goes through the
 * TableBase helpers with the fixed table name.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

final class VendorItemTable extends TableBase implements Versionable {

    public VendorItemTable(SQLiteDatabase dbReference) {
        super(dbReference);
    }

    @Override
    public void create() {
        if (!exists()) {
            // The composite key on item, vendor and vendor item id lets one item have many
            // vendors, but the same triple cannot be stored twice.
            database.execSQL("CREATE TABLE IF NOT EXISTS VendorItem (Version LONG, VendorID VARCHAR(50), ItemID VARCHAR(50), VendorItemID VARCHAR(50), VendorUPC VARCHAR(50), MinimumQty REAL, MaximumQty REAL, MultipleQty REAL, DivisorQty REAL, CasePack VARCHAR(50), MSRP REAL, Wholesale REAL, ItemStatus VARCHAR(50), ItemStatusDate TEXT, IVManaged BOOLEAN, PRIMARY KEY (ItemID, VendorID, VendorItemID) );");
        }
    }

    @Override
    public void drop() {
        if (exists()) {
            drop("VendorItem");
        }
    }

    @Override
    public Boolean exists() {
        return exists("VendorItem");
    }

    @Override
    public Long getCount() {
        return getCount("VendorItem");
    }

    @Override
    public Long getVersion() {
        return getVersion("Version", "VendorItem");
    }

    /**
     * The item id is bound as a ? argument rather than spliced into the SQL, and passing null for
     * columns returns every column. The caller owns the cursor and must close it.
     */
    public Cursor select(String itemId) {
        final String[] tokens = new String[]{itemId};
        return database.query("VendorItem", null, "ItemID = ?", tokens, null, null, null);
    }
}
