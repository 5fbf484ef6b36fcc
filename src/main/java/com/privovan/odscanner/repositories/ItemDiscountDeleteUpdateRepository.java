package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/*
------------------------------------------------------------------------------
All requests for data are through the resource methods of the DataManager class.
These classes should never be referenced by another class directly, except for
the DataManager.
------------------------------------------------------------------------------
 */
final public class ItemDiscountDeleteUpdateRepository implements Repository<ItemDiscountIdentifier, ItemDiscountDeleteUpdateItem>, Clearable, Countable
{
    // Local database table.
    private ItemDiscountDeleteUpdateTable mItemDiscountDeleteUpdateTable;

    public ItemDiscountDeleteUpdateRepository(SQLiteDatabase database)
    {
        mItemDiscountDeleteUpdateTable = new ItemDiscountDeleteUpdateTable(database);
    }

    /*
    Adds an item to the database or updates an existing item.
     */
    @Override
    public void add(ItemDiscountIdentifier itemIdentifier, ItemDiscountDeleteUpdateItem item)
    {
        replace(itemIdentifier, item);
    }

    /*
    Deletes all rows from the ItemDiscountDeleteUpdate table.
     */
    @Override
    public void clear()
    {
        // Dropping and recreating the table empties it and also restores the schema defined in
        // create.
        mItemDiscountDeleteUpdateTable.drop();
        mItemDiscountDeleteUpdateTable.create();
    }

    /*
    Returns true if the ItemDiscountDeleteUpdate table contains the specified ItemDiscount.
     */
    @Override
    public boolean contains(ItemDiscountIdentifier identifier)
    {
        try
        {
            // Any exception from the lookup is treated as "not found".
            ItemDiscountDeleteUpdateItem ItemDiscountDeleteUpdateItem = find(identifier);
            return ItemDiscountDeleteUpdateItem != null;
        }
        catch (Exception e)
        {
            // Do nothing
        }
        return false;
    }

    /*
    Finds an ItemDiscount matching the identifier and returns it as a ItemDiscountDeleteUpdateItem,
    or null if not found.
     */
    @Override
    public ItemDiscountDeleteUpdateItem find(ItemDiscountIdentifier identifier)
    {
        ItemDiscountDeleteUpdateItem ItemDiscount = null;
        // identifier and its discount ID must be non-null, because the table calls toString on the
        // ID.
        Cursor cursor = mItemDiscountDeleteUpdateTable.select(identifier.getDiscountId());
        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                ItemDiscount = getItem(cursor);
            }
            // The cursor is closed here. A null cursor gives a null result.
            cursor.close();
        }
        return ItemDiscount;
    }

    /*
    Returns the number of rows in the ItemDiscountDeleteUpdate table.
     */
    @Override
    public Long getCount()
    {
        return mItemDiscountDeleteUpdateTable.getCount();
    }

    /*
    Deletes the specified ItemDiscount from the database.
     */
    @Override
    public void remove(ItemDiscountIdentifier identifier)
    {
        mItemDiscountDeleteUpdateTable.delete(identifier.getDiscountId());
    }

    /*
    Replaces the ItemDiscount in the database or adds it, if not found.
     */
    @Override
    public void replace(ItemDiscountIdentifier identifier, ItemDiscountDeleteUpdateItem itemDiscountDeleteUpdateItem)
    {
        // Only the discount ID is stored; nothing from the item argument is written.
        mItemDiscountDeleteUpdateTable.replace(identifier.getDiscountId());
    }

    /**
     * Sends the server delete for the item carried by network, under the device's partner. Request
     * errors, including I/O failures, reach the caller. The local table is not changed.
     */
    public void remove(Network<ItemIdentifier> network) throws Exception
    {
        Integer partnerId = DataManager.getInstance().getDeviceRepository().getPartnerId();
        ItemDiscountDeleteUpdateApi itemDiscountDeleteUpdateApi = new ItemDiscountDeleteUpdateApi();
        itemDiscountDeleteUpdateApi.delete(partnerId, network.getData().getItemId());
    }

    /**
     * Adds one entry per row, each being whatever getItem returns for that row. The cursor is
     * closed even if building an entry throws.
     */
    public List<? extends ItemDiscountDeleteUpdateItem> findAll()
    {
        List<ItemDiscountDeleteUpdateItem> items = new ArrayList<ItemDiscountDeleteUpdateItem>();
        Cursor cursor = mItemDiscountDeleteUpdateTable.select();
        if (cursor != null)
        {
            try
            {
                while (cursor.moveToNext())
                {
                    ItemDiscountDeleteUpdateItem ItemDiscount = getItem(cursor);
                    items.add(ItemDiscount);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return items;
    }

    // ------------------------------------------------------------------

    /*
    Builds an item from the cursor; currently no item is built and null is returned.
     */
    private ItemDiscountDeleteUpdateItem getItem(Cursor cursor)
    {
        return null;
    }

}
