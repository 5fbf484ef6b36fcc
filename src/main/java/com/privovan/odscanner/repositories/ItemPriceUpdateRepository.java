/*
 * Stores and reads override-formula price updates in a local SQLite table through
 * ItemPriceUpdateTable. Writes go through replace, which upserts by item id. Reads turn cursor
 * rows into ItemPriceUpdateRow objects in getItem. find returns at most one row for an id, while
 * findAll returns every row. clear resets the table by dropping it and then creating it again.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privovan.odscanner.helpers.BooleanHelper;
import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.helpers.IntegerHelper;
import com.privovan.odscanner.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

public final class ItemPriceUpdateRepository implements Clearable, Countable, Repository<ItemIdentifier, ItemPriceUpdateItem>, Versionable {
    private ItemPriceUpdateTable mItemPriceUpdateTable;

    public ItemPriceUpdateRepository(SQLiteDatabase sqLiteDatabase)
    {
        mItemPriceUpdateTable = new ItemPriceUpdateTable(sqLiteDatabase);
    }

    /**
     * Adding an id that already exists overwrites its row, because replace uses INSERT OR REPLACE
     * keyed on ItemID.
     */
    @Override
    public void add(ItemIdentifier itemIdentifier, ItemPriceUpdateItem itemPriceUpdateItem) {
        replace(itemIdentifier, itemPriceUpdateItem);
    }

    /**
     * Drop must run before create, because create does nothing while the table still exists;
     * afterwards the table is empty and getCount reads zero.
     */
    @Override
    public void clear() {
        mItemPriceUpdateTable.drop();
        mItemPriceUpdateTable.create();
    }

    /**
     * Any exception thrown while looking the item up is treated as "not present" rather than being
     * passed to the caller.
     */
    @Override
    public boolean contains(ItemIdentifier itemIdentifier) {
        try
        {
            ItemPriceUpdateItem item = find(itemIdentifier);
            if(item != null) {
                return true;
            }
        }
        catch(Exception ignored)
        {
        }

        return false;
    }

    /**
     * Only the first row is mapped, which is enough because ItemID is the primary key. A null
     * cursor or an empty result returns null.
     */
    @Override
    public ItemPriceUpdateItem find(ItemIdentifier itemIdentifier) {
        Cursor cursor = mItemPriceUpdateTable.select(itemIdentifier.getItemId());
        if(cursor != null) {
            ItemPriceUpdateItem item = null;
            if (cursor.moveToFirst()) {
                item = getItem(cursor);
            }

            cursor.close();

            return item;
        }

        return null;
    }

    @Override
    public Long getCount() {
        return mItemPriceUpdateTable.getCount();
    }

    @Override
    public Long getVersion() {
        return mItemPriceUpdateTable.getVersion();
    }

    /**
     * Delete failures are caught and printed in ItemPriceUpdateTable.delete, so this call does not
     * report whether a row was removed.
     */
    @Override
    public void remove(ItemIdentifier itemIdentifier) {
        String itemId = itemIdentifier.getItemId();
        mItemPriceUpdateTable.delete(itemId);
    }

    /**
     * The item id comes from the identifier, not from the item, so the stored key always matches
     * the caller's identifier. The argument order must match the table's replace signature.
     */
    @Override
    public void replace(ItemIdentifier itemIdentifier, ItemPriceUpdateItem itemPriceUpdateItem) {
        mItemPriceUpdateTable.replace(
            itemPriceUpdateItem.getVersion(),
                itemIdentifier.getItemId(),
                itemPriceUpdateItem.getUseOverrideFormula(),
                itemPriceUpdateItem.getOverrideFormulaPriceType(),
                itemPriceUpdateItem.getOverrideFormulaOperator(),
                itemPriceUpdateItem.getOverrideFormulaOperand(),
                itemPriceUpdateItem.overrideFormulaRounding()
        );
    }

    /**
     * The cursor starts before the first row, so moveToNext visits every row. An empty table
     * yields an empty list, and the finally block closes the cursor even when mapping a row
     * throws.
     */
    public List<? extends ItemPriceUpdateItem> findAll() {
        List<ItemPriceUpdateItem> items = new ArrayList<>();

        Cursor cursor = mItemPriceUpdateTable.select();

        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    items.add(getItem(cursor));
                }
            }
        }
        catch(Exception e)
        {
            throw e;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return items;
    }

    /**
     * Columns are looked up by name, so their order in the table does not matter here. A null
     * cursor gives null.
     */
    private ItemPriceUpdateItem getItem(Cursor cursor) {
        ItemPriceUpdateRow item = null;

        if (cursor != null) {
            item = new ItemPriceUpdateRow();
            item.version = cursor.getLong(cursor.getColumnIndex("Version"));
            item.itemId = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("ItemID")));
            // BooleanHelper turns the stored text back into a Boolean, because SQLite keeps a
            // BOOLEAN column as a number or text.
            item.useOverrideFormula = BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("UseOverrideFormula")));
            item.overrideFormulaPriceType = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("OverrideFormulaPriceType")));
            item.overrideFormulaOperator = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("OverrideFormulaOperator")));
            // The operand and rounding are read as text and parsed, as in ItemRepository, so that
            // an empty column becomes null.
            item.overrideFormulaOperatorValue = DoubleHelper.tryParse(cursor.getString(cursor.getColumnIndex("OverrideFormulaOperand")), null);
            item.overrideFormulaRounding = IntegerHelper.tryParse(cursor.getString(cursor.getColumnIndex("OverrideFormulaRounding")), null);
        }

        return item;
    }
}
