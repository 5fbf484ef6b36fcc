/*
 * Reads and writes local item discount rows through an ItemDiscountTable, turning each cursor row
 * into an ItemDiscountItem backed by ItemDiscountRow. Lookups by discount ID or item ID only see
 * discounts whose end date is absent or not yet past, because the table's queries apply that
 * filter. Local writes go straight to the table. The replace overload taking a Network wrapper
 * instead sends its data to ItemDiscountApi under the device's partner ID and does not write
 * locally. Each lookup closes its cursor before it returns.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ItemDiscountRepository implements Versionable {

    private final ItemDiscountTable mItemDiscountTable;

    /**
     * Initializes the repository backed by the provided database instance.
     *
     * @param database The database instance that will be the subject of transactions.
     */
    public ItemDiscountRepository(SQLiteDatabase database) {
        mItemDiscountTable = new ItemDiscountTable(database);
    }

    /**
     * Any exception from find is reported as false rather than thrown. This includes the
     * NullPointerException a null ID raises when the table turns it into a string.
     */
    public boolean contains(Long discountId) {
        try {
            return find(discountId) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null when no current row matches. DiscountID is the primary key, so at most one row
     * can match, and only the first row is read.
     */
    public ItemDiscountItem find(Long discountId) {
        ItemDiscountItem result = null;

        Cursor cursor = mItemDiscountTable.select(discountId);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = getItem(cursor);
            }

            cursor.close();
        }

        return result;
    }

    /**
     * Returns an empty list, never null, when nothing matches. Rows with an end date before today
     * are left out by the table query.
     */
    public List<ItemDiscountItem> findByItemId(String itemId) {
        List<ItemDiscountItem> itemDiscounts = new ArrayList<ItemDiscountItem>();

        Cursor cursor = mItemDiscountTable.selectByItemId(itemId);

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
     * Retrieves the current version of the repository's item discounts.
     *
     * @return The current version of the repository's item discounts.
     */
    @Override
    public Long getVersion() {
        return mItemDiscountTable.getVersion();
    }

    /**
     * Failures are printed and swallowed inside the table, so this gives no sign of whether a row
     * was removed.
     */
    public void remove(long discountId) {
        mItemDiscountTable.delete(discountId);
    }

    /**
     * Inserts the row or overwrites the one with the same DiscountID. A failure is printed by the
     * table and not passed on.
     */
    public void replace(long discountId, String itemId, double buyQuantity, boolean moreFlag, double discountAmount, String discountAmountType, Date startDate, Date endDate, int discountRound, String discountLabel, long version) {
        mItemDiscountTable.replace(discountId, itemId, buyQuantity, moreFlag, discountAmount, discountAmountType, startDate, endDate, discountRound, discountLabel, version);
    }

    /**
     * Sends only the wrapped data and the device repository's partner ID. The local ItemDiscount
     * table is not written, and any exception from the lookup or the API call reaches the caller.
     */
    public void replace(ItemIdentifier itemID, Network<ItemDiscountUpdateItem> networkDiscount) throws Exception {
        Integer partnerID = DataManager.getInstance().getDeviceRepository().getPartnerId();
        new ItemDiscountApi().put(partnerID, networkDiscount.getData());
    }

    /**
     * Copies every column of the cursor's current row into a new ItemDiscountRow. The cursor must
     * already be positioned on a row, and a null cursor gives null.
     */
    private ItemDiscountItem getItem(Cursor cursor) {
        ItemDiscountRow discount = null;

        if (cursor != null) {
            discount = new ItemDiscountRow();

            discount.discountId = cursor.getLong(cursor.getColumnIndex("DiscountID"));
            discount.itemId = cursor.getString(cursor.getColumnIndex("ItemID"));
            discount.buyQuantity = cursor.getDouble(cursor.getColumnIndex("BuyQuantity"));
            // Boolean columns come back as integers, so any nonzero value maps to true.
            discount.moreFlag = cursor.getInt(cursor.getColumnIndex("MoreFlag")) != 0;
            discount.discountAmount = cursor.getDouble(cursor.getColumnIndex("DiscountAmount"));
            discount.discountAmountType = cursor.getString(cursor.getColumnIndex("DiscountAmountType"));
            discount.discountRound = cursor.getInt(cursor.getColumnIndex("DiscountRound"));
            discount.discountLabel = cursor.getString(cursor.getColumnIndex("DiscountLabel"));
            discount.version = cursor.getLong(cursor.getColumnIndex("Version"));

            // Dates are read as text in yyyy-MM-dd form, the same layout SQLite's DATE() produces,
            // which the table's end-date filter compares against.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            // A null column and unparseable text both leave the date null. A parse failure is only
            // printed, so the rest of the row is still returned.
            discount.startDate = null;
            discount.endDate = null;

            try {
                if (!cursor.isNull(cursor.getColumnIndex("StartDate"))) {
                    discount.startDate = dateFormat.parse(
                                    cursor.getString(
                                            cursor.getColumnIndex(
                                                    "StartDate")));
                }
            } catch (ParseException p) {
                p.printStackTrace();
            }

            try {
                if (!cursor.isNull(cursor.getColumnIndex("EndDate"))) {
                    discount.endDate = dateFormat.parse(
                                    cursor.getString(
                                            cursor.getColumnIndex(
                                                    "EndDate")));
                }
            } catch (ParseException p) {
                p.printStackTrace();
            }
        }

        return discount;
    }
}
