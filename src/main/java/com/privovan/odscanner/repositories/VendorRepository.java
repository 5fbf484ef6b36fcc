/*
 * Lists vendors by delegating to VendorData.getVendors; no table query happens in this class.
 */
package com.privovan.odscanner.repositories;

import android.database.sqlite.SQLiteDatabase;

import com.privovan.odscanner.VendorData;

import java.util.List;

public final class VendorRepository {
    public VendorRepository(SQLiteDatabase dbReference) {

    }

    public List<? extends VendorItem> findAll() {
        return VendorData.getVendors();
    }
}
