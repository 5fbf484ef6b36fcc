/*
 * Reads vendor item rows from the local VendorItem table and returns them as VendorItemItem views.
 * findAll asks VendorItemTable for the rows of one item id. getItems then walks the returned
 * cursor, maps each row through getItem into a VendorItemRow and closes the cursor afterwards.
 * Count and version are passed straight through to the table.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privovan.odscanner.helpers.BooleanHelper;
import com.privovan.odscanner.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

public final class VendorItemRepository implements Countable, Versionable {

    private VendorItemTable mVendorItemTable;

    public VendorItemRepository(SQLiteDatabase dbReference) {
        mVendorItemTable = new VendorItemTable(dbReference);
    }

    @Override
    public Long getCount() {
        return mVendorItemTable.getCount();
    }

    @Override
    public Long getVersion() {
        return mVendorItemTable.getVersion();
    }

    /**
     * Returns one entry per vendor row stored for the item, or an empty list when none match; a
     * new list is built on every call.
     */
    public List<? extends VendorItemItem> findAll(ItemIdentifier itemIdentifier) {
        return getItems(mVendorItemTable.select(itemIdentifier.getItemId()));
    }

    /**
     * Columns are located by name, so their order in the table does not matter, but the names must
     * match the CREATE statement in VendorItemTable.
     */
    private VendorItemItem getItem(Cursor reader) {
        VendorItemRow vendorItem = null;
        if (reader != null) {
            vendorItem = new VendorItemRow();
            vendorItem.version = reader.getLong(reader.getColumnIndex("Version"));
            vendorItem.vendorId = reader.getString(reader.getColumnIndex("VendorID"));
            vendorItem.itemId = reader.getString(reader.getColumnIndex("ItemID"));
            vendorItem.vendorItemId = reader.getString(reader.getColumnIndex("VendorItemID"));
            vendorItem.vendorUpc = reader.getString(reader.getColumnIndex("VendorUPC"));
            vendorItem.minimumQuantity = reader.getDouble(reader.getColumnIndex("MinimumQty"));
            vendorItem.maximumQuantity = reader.getDouble(reader.getColumnIndex("MaximumQty"));
            vendorItem.multipleQuantity = reader.getDouble(reader.getColumnIndex("MultipleQty"));
            vendorItem.divisorQuantity = reader.getDouble(reader.getColumnIndex("DivisorQty"));
            vendorItem.casePack = StringHelper.getNullable(reader.getString(reader.getColumnIndex("CasePack")));
            vendorItem.manufacturerSuggestedRetailPrice = reader.getDouble(reader.getColumnIndex("MSRP"));
            vendorItem.wholesalePrice = reader.getDouble(reader.getColumnIndex("Wholesale"));
            vendorItem.itemStatus = reader.getString(reader.getColumnIndex("ItemStatus"));
            vendorItem.itemStatusDate = reader.getString(reader.getColumnIndex("ItemStatusDate"));
            // IVManaged is read as text and lowercased before it reaches BooleanHelper.parse, so
            // the parser sees a single case; a NULL column leaves isInventoryManaged null.
            String inventoryManaged = reader.getString(reader.getColumnIndex("IVManaged"));
            if (inventoryManaged != null) {
                vendorItem.isInventoryManaged = BooleanHelper.parse(inventoryManaged.toLowerCase());
            }
        }
        return vendorItem;
    }

    /**
     * The try/finally closes the cursor even if mapping a row throws, and a null cursor yields an
     * empty list.
     */
    private List<? extends VendorItemItem> getItems(Cursor reader) {
        List<VendorItemItem> vendorItems = new ArrayList<VendorItemItem>();
        if (reader != null) {
            try {
                while (reader.moveToNext()) {
                    vendorItems.add(getItem(reader));
                }
            } finally {
                reader.close();
            }
        }

        return vendorItems;
    }

}
