/*
 * Exposes the local PartnerSetting SQLite table through the generic Repository interface and also
 * fetches fresh settings from the server. Lookups, counts, the version figure and writes are
 * delegated to a PartnerSettingTable built on the given database, with query rows copied into
 * PartnerSettingRow objects. add and replace both end in the table's insert-or-replace, so adding
 * an existing id overwrites it. findAll does not read the table: it calls PartnerSettingApi for
 * the device's partner, taking the version to send from a Network supplier.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public final class PartnerSettingRepository
        implements Countable, Repository<PartnerSettingIdentifier, PartnerSettingItem>, Versionable {
    private PartnerSettingTable mPartnerSettingTable;

    public PartnerSettingRepository(SQLiteDatabase db) {
        this.mPartnerSettingTable = new PartnerSettingTable(db);
    }

    @Override
    public void add(PartnerSettingIdentifier partnerSettingIdentifier, PartnerSettingItem partnerSettingItem) {
        this.replace(partnerSettingIdentifier, partnerSettingItem);
    }

    @Override
    public boolean contains(PartnerSettingIdentifier partnerSettingIdentifier) {
        boolean contains = false;

        // Any failure in find, such as a null identifier or a database error, is reported as false
        // instead of thrown.
        try {
            PartnerSettingItem partnerSettingItem = this.find(partnerSettingIdentifier);
            contains = partnerSettingItem != null;
        } catch (Exception e) {
        }

        return contains;
    }

    @Override
    public PartnerSettingItem find(PartnerSettingIdentifier partnerSettingIdentifier) {
        PartnerSettingItem partnerSettingItem = null;

        // Only the setting id is used; the query yields at most one row because SettingID is the
        // primary key.
        Cursor cursor = this.mPartnerSettingTable.select(partnerSettingIdentifier.getSettingId());
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                partnerSettingItem = this.getItem(cursor);
            }
            // The cursor is closed once the row is copied into a PartnerSettingRow, so the
            // returned item does not depend on it.
            cursor.close();
        }

        return partnerSettingItem;
    }

    @Override
    public Long getCount() {
        return this.mPartnerSettingTable.getCount();
    }

    @Override
    public Long getVersion() {
        return this.mPartnerSettingTable.getVersion();
    }

    @Override
    public void remove(PartnerSettingIdentifier partnerSettingIdentifier) {
    }

    @Override
    public void replace(PartnerSettingIdentifier partnerSettingIdentifier, PartnerSettingItem partnerSettingItem) {
        // The version and value come from the item and the key from the identifier, so the two
        // arguments may name different settings.
        this.mPartnerSettingTable.replace(
                partnerSettingItem.getVersion(),
                partnerSettingIdentifier.getSettingId(),
                partnerSettingItem.getValue()
        );
    }

    /**
     * Returns the server's list, not the local table, or null when the request throws or does not
     * answer 200 with a body.
     */
    public List<? extends PartnerSettingItem> findAll(Network<Long> network) {
        List<? extends PartnerSettingItem> partnerSettings = null;
        PartnerSettingApi api = new PartnerSettingApi();
        // The partner id comes from the device repository held by the DataManager singleton.
        Integer partnerId = DataManager.getInstance().getDeviceRepository().getPartnerId();

        try {
            // The supplier's value becomes the version query parameter; any exception is printed
            // and leaves the result null.
            partnerSettings = api.get(partnerId, network.getData());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return partnerSettings;
    }

    /**
     * Copies the current cursor row by column name, so the caller must have moved the cursor onto
     * a row first.
     */
    private PartnerSettingItem getItem(Cursor cursor) {
        PartnerSettingRow item = null;

        if (cursor != null) {
            item = new PartnerSettingRow();

            int columnIndex = cursor.getColumnIndex("Version");
            item.version = cursor.getLong(columnIndex);

            columnIndex = cursor.getColumnIndex("SettingID");
            item.settingId = cursor.getString(columnIndex);

            columnIndex = cursor.getColumnIndex("Value");
            item.value = cursor.getString(columnIndex);
        }

        return item;
    }
}
