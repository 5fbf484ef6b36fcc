/*
 * Repository for per-item tax and EBT flag updates, keyed by item ID and backed by
 * ItemTaxUpdateTable. Writes flatten an ItemTaxUpdateItem into table arguments. Reads turn cursor
 * rows back into ItemTaxUpdateRow objects through getItem, which both find and findAll use. add
 * and replace share one path, and clear empties the data by dropping and recreating the table.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privovan.odscanner.helpers.BooleanHelper;
import com.privovan.odscanner.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

public final class ItemTaxUpdateRepository implements Clearable, Countable, Repository<ItemIdentifier, ItemTaxUpdateItem>, Versionable {

    private ItemTaxUpdateTable mItemTaxUpdateTable;


    public ItemTaxUpdateRepository(SQLiteDatabase database) {
        mItemTaxUpdateTable = new ItemTaxUpdateTable(database);
    }

    /**
     * Delegates to replace, so adding an ID that is already present goes through the identical
     * table write.
     */
    public void add(ItemIdentifier id, ItemTaxUpdateItem value) {
        replace(id, value);
    }

    /**
     * Drop followed by create leaves an empty table with the current schema.
     */
    public void clear() {
        mItemTaxUpdateTable.drop();
        mItemTaxUpdateTable.create();
    }

    /**
     * Any exception from the lookup is reported as not present instead of being passed on.
     */
    public boolean contains(ItemIdentifier id) {
        try {
            return find(id) != null;
        }
        catch(Exception e) { return false; }
    }

    /**
     * Returns only the first matching row, or null when the cursor is null or empty; the cursor is
     * closed in every case.
     */
    public ItemTaxUpdateItem find(ItemIdentifier id) {
        String itemId = id.getItemId();
        ItemTaxUpdateItem itemTaxUpdateItem = null;
        Cursor cursor = mItemTaxUpdateTable.select(itemId);
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    itemTaxUpdateItem = getItem(cursor);
                }
            }
            finally {
                cursor.close();
            }
        }
        return itemTaxUpdateItem;
    }

    /**
     * On a read failure the cursor is closed before the error is rethrown; after a normal loop it
     * is closed at the end.
     */
    public List<? extends ItemTaxUpdateItem> findAll() {
        List<ItemTaxUpdateItem> itemTaxUpdateItems = new ArrayList<>();
        Cursor cursor = mItemTaxUpdateTable.select();
        if(cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    itemTaxUpdateItems.add(getItem(cursor));
                }
            }
            catch (Throwable e) {
                cursor.close();
                throw e;
            }
        }
        cursor.close();
        return itemTaxUpdateItems;
    }

    public Long getCount() {
        return mItemTaxUpdateTable.getCount();
    }

    public Long getVersion() {
        return mItemTaxUpdateTable.getVersion();
    }

    public void remove(ItemIdentifier id) {
        String itemId = id.getItemId();
        mItemTaxUpdateTable.delete(itemId);
    }

    /**
     * The item ID comes from the id argument, not from value.getItemId(), so when the two differ
     * the argument's ID is stored.
     */
    public void replace(ItemIdentifier id, ItemTaxUpdateItem value) {
        mItemTaxUpdateTable.replace(value.getVersion(), id.getItemId(), value.getChargeTax1(), value.getChargeTax2(), value.getChargeTax3(), value.getIsEbtEligible());
    }

    /**
     * Reads columns by name; each flag is lowercased before BooleanHelper.parse, so stored text in
     * any letter case reaches the parser in one form.
     */
    private ItemTaxUpdateItem getItem(Cursor cursor) {
        ItemTaxUpdateRow itemTaxUpdateRow = null;
        if(cursor != null) {
            itemTaxUpdateRow = new ItemTaxUpdateRow();
            itemTaxUpdateRow.version = (cursor.getLong(cursor.getColumnIndex("Version")));
            itemTaxUpdateRow.itemId = (StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("ItemID"))));
            itemTaxUpdateRow.chargeTax1 = (BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("ChargeTax1")).toLowerCase()));
            itemTaxUpdateRow.chargeTax2 = (BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("ChargeTax2")).toLowerCase()));
            itemTaxUpdateRow.chargeTax3 = (BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("ChargeTax3")).toLowerCase()));
            itemTaxUpdateRow.isEbtEligible = (BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("IsEbtEligible")).toLowerCase()));
        }
        return itemTaxUpdateRow;
    }

}
