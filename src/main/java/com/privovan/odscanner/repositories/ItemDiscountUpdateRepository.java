/*
 * Keeps the ItemDiscountUpdate table through an ItemDiscountUpdateTable and maps its cursor rows
 * into ItemDiscountUpdateRow objects. Unlike the ItemDiscount lookups, none of these queries
 * filter on end date, so expired entries are returned too. Deletes report how many rows they
 * removed, the minimum stored discount ID can be read, and clear empties the table by dropping and
 * recreating it. Each lookup closes its cursor before returning.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ItemDiscountUpdateRepository implements Clearable, Countable, Versionable {

    private ItemDiscountUpdateTable mItemDiscountUpdateTable;

    /**
     * Initializes the class with the provided database connection.
     *
     * @param database The database connection that will be used by the instance to handle transactions.
     */
    public ItemDiscountUpdateRepository(SQLiteDatabase database) {
        mItemDiscountUpdateTable = new ItemDiscountUpdateTable(database);
    }

    @Override
    public void clear() {
        // Drop must come first. Create does nothing while the table exists, so reversing the calls
        // would leave old rows in place.
        mItemDiscountUpdateTable.drop();
        mItemDiscountUpdateTable.create();
    }

    /**
     * Any exception from find is reported as false rather than thrown.
     */
    public boolean contains(int discountId) {
        try {
            ItemDiscountUpdateItem result = find(discountId);

            return result != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * IDs here are limited to the int range, while the column holds BIGINT values. Returns null
     * when no row matches.
     */
    public ItemDiscountUpdateItem find(int discountId) {
        ItemDiscountUpdateItem result = null;

        Cursor cursor = mItemDiscountUpdateTable.select(discountId);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = getItem(cursor);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Returns every stored update for the item, expired or not, and an empty list when there are
     * none.
     */
    public List<ItemDiscountItem> findByItemId(String itemId) {
        List<ItemDiscountItem> itemDiscounts = new ArrayList<ItemDiscountItem>();

        Cursor cursor = mItemDiscountUpdateTable.selectByItemId(itemId);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                ItemDiscountItem itemDiscount = getItem(cursor);

                itemDiscounts.add(itemDiscount);
            }

            cursor.close();
        }

        return itemDiscounts;
    }

    /**
     * Retrieves a collection of all items persisted by the repository.
     *
     * @return A collection of all items persisted by the repository.
     */
    public List<? extends ItemDiscountUpdateItem> findAll() {
        ArrayList<ItemDiscountUpdateItem> itemsDiscountUpdate = new ArrayList<ItemDiscountUpdateItem>();

        Cursor cursor = mItemDiscountUpdateTable.select();

        // The catch only rethrows; the finally block is what closes the cursor when reading a row
        // fails.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ItemDiscountUpdateItem discountUpdateItem = getItem(cursor);

                    itemsDiscountUpdate.add(discountUpdateItem);
                }
            } catch (Exception e) {
                throw e;
            } finally {
                cursor.close();
            }
        }

        return itemsDiscountUpdate;
    }

    @Override
    public Long getCount() {
        return mItemDiscountUpdateTable.getCount();
    }

    /**
     * The table's result is never null, since it defaults to 0 when no row is read, so unboxing
     * here cannot fail.
     */
    public long getMinimumDiscountID() {
        return mItemDiscountUpdateTable.getMinimumDiscountId();
    }

    /**
     * Retrieves the current version of the repository's item discount updates.
     *
     * @return The current version of the repository's item discount updates.
     */
    @Override
    public Long getVersion() {
        return mItemDiscountUpdateTable.getVersion();
    }

    /**
     * Returns the number of rows deleted. This is 0 both when the ID is absent and when the delete
     * failed.
     */
    public int remove(long discountId) {
        return mItemDiscountUpdateTable.delete(discountId);
    }

    /**
     * Follows the same contract as remove but counts every row for the item.
     */
    public int removeByItemId(String itemId) {
        return mItemDiscountUpdateTable.deleteByItemId(itemId);
    }

    /**
     * When discountAmountType is "E", the table stores -1 as the rounding value whatever is passed
     * here.
     */
    public void replace(long discountId, String itemId, double buyQuantity, boolean moreFlag, double discountAmount, String discountAmountType, Date startDate, Date endDate, int discountRound, String discountLabel, long version) {
        mItemDiscountUpdateTable.replace(discountId, itemId, buyQuantity, moreFlag, discountAmount, discountAmountType, startDate, endDate, discountRound, discountLabel, version);
    }

    /**
     * Uses the same mapping as ItemDiscountRepository's reader. A nonzero MoreFlag means true,
     * dates are parsed as yyyy-MM-dd, and a null or unparseable date stays null with the failure
     * only printed.
     */
    private ItemDiscountUpdateItem getItem(Cursor cursor) {
        ItemDiscountUpdateRow created = null;

        if (cursor != null) {
            created = new ItemDiscountUpdateRow();

            created.discountId = cursor.getLong(cursor.getColumnIndex("DiscountID"));
            created.itemId = cursor.getString(cursor.getColumnIndex("ItemID"));
            created.buyQuantity = cursor.getDouble(cursor.getColumnIndex("BuyQuantity"));
            created.moreFlag = cursor.getInt(cursor.getColumnIndex("MoreFlag")) != 0;
            created.discountAmount = cursor.getDouble(cursor.getColumnIndex("DiscountAmount"));
            created.discountAmountType = cursor.getString(cursor.getColumnIndex("DiscountAmountType"));
            created.discountRound = cursor.getInt(cursor.getColumnIndex("DiscountRound"));
            created.discountLabel = cursor.getString(cursor.getColumnIndex("DiscountLabel"));
            created.version = cursor.getLong(cursor.getColumnIndex("Version"));

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            created.startDate = null;
            created.endDate = null;

            try {
                if (!cursor.isNull(cursor.getColumnIndex("StartDate"))) {
                    created.startDate = dateFormat.parse(
                            cursor.getString(
                                    cursor.getColumnIndex(
                                            "StartDate")));
                }
            } catch (ParseException p) {
                p.printStackTrace();
            }

            try {
                if (!cursor.isNull(cursor.getColumnIndex("EndDate"))) {
                    created.endDate = dateFormat.parse(
                            cursor.getString(
                                    cursor.getColumnIndex(
                                            "EndDate")));
                }
            } catch (ParseException p) {
                p.printStackTrace();
            }
        }

        return created;
    }
}
