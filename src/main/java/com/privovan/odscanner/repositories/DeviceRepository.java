/*
 * Reads device and partner data from the local Device table and exposes the partner id of its
 * first row and the build serial number. The row is read anew on each getPartnerId call, while the
 * serial number is read once per instance and cached.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

public final class DeviceRepository {
    private DeviceTable mDeviceTable;
    private String mSerialNumber;

    public DeviceRepository(SQLiteDatabase database) {
        mDeviceTable = new DeviceTable(database);
    }

    public Integer getPartnerId() {
        final DeviceItem item = getItem();
        // Falls back to 0 when the table has no row, so callers always get a number rather than
        // null.
        return item != null ? item.getPartnerId() : Integer.valueOf(0);
    }

    public String getSerialNumber() {
        if (mSerialNumber == null) {
            // Build.SERIAL is read only on the first call; later calls return the cached value.
            mSerialNumber = Build.SERIAL;
        }
        return mSerialNumber;
    }

    private DeviceItem getItem() {
        final Cursor cursor = mDeviceTable.select();

        DeviceRow result = null;

        if (cursor != null) {
            // Only the first row is read, even if the table holds several devices; columns are
            // found by the names DeviceTable creates.
            if (cursor.moveToFirst()) {
                result = new DeviceRow();
                result.version = cursor.getLong(cursor.getColumnIndex("Version"));
                result.deviceId = cursor.getInt(cursor.getColumnIndex("CoreDeviceID"));
                result.partnerId = cursor.getInt(cursor.getColumnIndex("PartnerId"));
                result.parentPartnerId = cursor.getInt(cursor.getColumnIndex("ParentPartnerId"));
                result.partnerName = cursor.getString(cursor.getColumnIndex("PartnerName"));
                result.partnerStatus = cursor.getString(cursor.getColumnIndex("PartnerStatus"));
                result.deviceLicense = cursor.getString(cursor.getColumnIndex("DeviceLicense"));
            }

            cursor.close();
        }

        return result;
    }
}
