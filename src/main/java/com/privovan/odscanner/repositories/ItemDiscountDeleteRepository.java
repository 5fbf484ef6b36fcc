/*
 * Connects the server's list of deleted discounts with the local ItemDiscountDelete table.
 * findAllAPI takes the partner id from the device repository and the last version from the Network
 * argument, asks ItemDiscountDeleteApi for deletions, and returns null on any failure. The other
 * methods wrap ItemDiscountDeleteTable: replace records a discount id with its item id,
 * findAllDeleted and findByItemId read rows back, and remove and removeByItemId delete rows and
 * return how many went.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public final class ItemDiscountDeleteRepository
{
    private ItemDiscountDeleteTable mItemDiscountDeleteTable;

    public ItemDiscountDeleteRepository(SQLiteDatabase database)
    {
        mItemDiscountDeleteTable = new ItemDiscountDeleteTable(database);
    }

    /**
     * Every exception, including I/O failures, is caught and printed, so null means either a
     * failed request or a response that was not 200.
     */
    public List<? extends ItemDiscountDeleteApi.ItemDiscountGetDeletedResponse> findAllAPI(Network<Long> network)
    {
        ItemDiscountDeleteApi itemDiscountDeleteApi = new ItemDiscountDeleteApi();
        Integer partnerId = DataManager.getInstance().getDeviceRepository().getPartnerId();
        List<? extends ItemDiscountDeleteApi.ItemDiscountGetDeletedResponse> itemDiscountDeleteItems = null;
        try
        {
            // network.getData() supplies the lastVersion sent as the version query parameter.
            itemDiscountDeleteItems = itemDiscountDeleteApi.get(partnerId, network.getData());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return itemDiscountDeleteItems;
    }

    public int remove(Long discountId)
    {
        return mItemDiscountDeleteTable.delete(discountId);
    }

    public int removeByItemId(String itemId)
    {
        return mItemDiscountDeleteTable.deleteByItemId(itemId);
    }


    /**
     * Column indexes are looked up once before the loop. An empty table, or a null cursor, gives
     * an empty list.
     */
    public List<ItemDiscountDeleteRow> findAllDeleted()
    {
        List<ItemDiscountDeleteRow> rows = new ArrayList<ItemDiscountDeleteRow>();
        Cursor cursor = mItemDiscountDeleteTable.selectAll();
        if (cursor != null)
        {
            int discountIdColumnIndex = cursor.getColumnIndex("DiscountID");
            int itemIdColumnIndex = cursor.getColumnIndex("ItemID");
            while (cursor.moveToNext())
            {
                long discountID = cursor.getLong(discountIdColumnIndex);
                String itemID = cursor.getString(itemIdColumnIndex);
                rows.add(new ItemDiscountDeleteRow(discountID, itemID));
            }
            cursor.close();
        }
        return rows;
    }


    /**
     * Only discount ids are returned; an item with no deleted discounts gives an empty list.
     */
    public List<Long> findByItemId(String itemId)
    {
        List<Long> rows = new ArrayList<>();
        Cursor cursor = mItemDiscountDeleteTable.selectByItemId(itemId);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                int discountIdIndex = cursor.getColumnIndex("DiscountID");
                long discountId = cursor.getLong(discountIdIndex);
                rows.add(discountId);
            }
            cursor.close();
        }
        return rows;
    }

    /**
     * The table's statement is INSERT OR REPLACE keyed on DiscountID, so an existing discount id
     * keeps one row and takes the new item id.
     */
    public void replace(long discountId, String itemId)
    {
        mItemDiscountDeleteTable.replace(discountId, itemId);
    }
}
