/*
 * Keeps the pending-order tables in the shared DatabaseHelper database and reads summaries from
 * them. Orders holds one row per group and item, with a vendor and a quantity. SentOrders keeps
 * copies of rows that were uploaded. Quantities are set, read and removed by group and item. The
 * per-vendor summaries join Vendor and VendorItem to count lines and price them at wholesale.
 * Uploading runs in order: getSelectedOrders lists the group/vendor pairs, BuildRequestBody turns
 * their rows into JSON while reporting to the static listener, and removeSentOrders then moves
 * those rows into SentOrders.
 */
package com.privovan.odscanner;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.reflect.TypeToken;
import com.privovan.odscanner.models.BaseModel;
import com.privovan.odscanner.models.OrderListByVendorModel;
import com.privovan.odscanner.models.orderListSelected;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderData {

    /**
     * Static, so one listener is shared by every instance. BuildRequestBody calls it once per row,
     * so it must be set through setOnSyncProgressListener before that call.
     */
    private static onSyncProgress listener;

    /**
     * The context is ignored; every query goes through the DatabaseHelper singleton instead.
     */
    public OrderData(Context context) {}

    public static void setOnSyncProgressListener(onSyncProgress listener) {
        OrderData.listener = listener;
    }

    public static String getUrl() {
        // Builds a relative path only. The partner ID from Device is appended as is, and the
        // username is fixed.
        return "/PurchaseOrder/UploadOrder?partnerId=" + new Device().getPartnerID() + "&username=dt";
    }

    /**
     * Returns each distinct non-empty GroupID in Orders. Rows whose GroupID is NULL are also left
     * out, because NULL != '' is not true in SQL. With no ORDER BY the result order is whatever
     * SQLite gives.
     */
    public static List<String> getOrderGroups() {
        List<String> list = new ArrayList<String>();

        Cursor cursor = DatabaseHelper.getsInstance().getDatabase()
                .rawQuery("" +
                        "SELECT DISTINCT o.GroupID " +
                        " FROM ORDERS o " +
                        " WHERE o.GroupID != ''"
                    ,null);

        try {
            while (cursor.moveToNext()) {
                @SuppressLint("Range") String group = cursor.getString(cursor.getColumnIndex("GroupID"));

                list.add(group);
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Counts the pending group/vendor pairs by building the full summary list. Any exception is
     * printed and 0 is returned.
     */
    static int getNotificationCount() {
        int result = 0;

        try {
            result = getOrdersByVendor().size();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Result holder for getOrderTotal; both fields stay 0 when no row matches.
     */
    static class OrderTotal {
        int ItemCount;
        double OrderTotal;
    }

    /**
     * Totals one vendor within one group. Each line adds OrderQty times the VendorItem wholesale
     * price; for example, quantity 3 at 1.50 plus quantity 1 at 4.00 gives ItemCount 2 and
     * OrderTotal 8.5. A line with no VendorItem match adds NULL, which SUM skips.
     */
    static OrderTotal getOrderTotal(String vendorId, String groupId) {
        OrderTotal result = new OrderTotal();

        Cursor cursor = DatabaseHelper.getsInstance().getDatabase()
                .rawQuery("" +
                        "SELECT o.GroupID, o.VendorID, v.VendorName, COUNT(*) ItemCount, SUM(o.OrderQty * vi.Wholesale) OrderTotal" +
                        " FROM ORDERS o" +
                        " LEFT JOIN Vendor v ON o.VendorID = v.VendorID" +
                        " LEFT JOIN VendorItem vi ON o.ItemID = vi.ItemID AND o.VendorID = vi.VendorID" +
                        " WHERE o.VendorID = ?" +
                        " AND o.GroupID = ?" +
                        " GROUP BY o.GroupID, o.VendorID, v.VendorName"
                        + " ORDER BY v.VendorName",
                        new String[]{vendorId, groupId});

        // Only the first row is read, and the cursor is closed whether or not a row was found.
        if (cursor.moveToFirst()) {
            @SuppressLint("Range") Integer itemCount = cursor.getInt(cursor.getColumnIndex("ItemCount"));
            @SuppressLint("Range") Double orderTotal = cursor.getDouble(cursor.getColumnIndex("OrderTotal"));
            result.ItemCount = itemCount;
            result.OrderTotal = orderTotal;
        }
        cursor.close();

        return result;
    }

    /**
     * Lists the order lines of one vendor in one group with their catalogue details. The Item join
     * matches ItemID against the item key or any of three UPC columns, so a scanned barcode finds
     * its item. An order row that matches several Item rows appears once per match.
     */
    public List<OrderItem> getOrderItems(String vendorId, String groupId) {
        List<OrderItem> list = new ArrayList<OrderItem>();

        SQLiteDatabase database = DatabaseHelper.getsInstance().getDatabase();

        String queryString = "";

        String whereClause = "WHERE VendorID = ? " +
                "AND GroupID = ? ";


        queryString = "SELECT o.GroupID, o.VendorID, o.ItemID, o.OrderQty, i.Brand, i.ItemName, i.ItemDescription, i.ItemSize, i.Form, i.Cost " +
                "FROM ORDERS o " +
                "LEFT JOIN Item i ON o.ItemID = i.ItemID " +
                "OR o.ItemID = i.UPC1 " +
                "OR o.ItemID = i.UPC2 " +
                "OR o.ItemID = i.UPC3 "
                + whereClause;

        // Values are bound as text; null becomes "null" as in the former literal form
        Cursor cursor = database.rawQuery(queryString,
                new String[]{String.valueOf(vendorId), String.valueOf(groupId)});
        // The finally block closes the cursor even if a column read throws.
        try {
            while (cursor.moveToNext()) {
                OrderItem item = new OrderItem();

                item.GroupID = cursor.getString(cursor.getColumnIndex("GroupID"));
                item.VendorID = cursor.getString(cursor.getColumnIndex("VendorID"));
                item.ItemID = cursor.getString(cursor.getColumnIndex("ItemID"));
                item.OrderQty = cursor.getInt(cursor.getColumnIndex("OrderQty"));

                // The Item columns are null when the LEFT JOIN finds no matching item.
                item.Brand = cursor.getString(cursor.getColumnIndex("Brand"));
                item.ItemName = cursor.getString(cursor.getColumnIndex("ItemName"));
                item.ItemDescription = cursor.getString(cursor.getColumnIndex("ItemDescription"));
                item.ItemSize = cursor.getString(cursor.getColumnIndex("ItemSize"));
                item.Form = cursor.getString(cursor.getColumnIndex("Form"));
                // Cost is read as text, not as a number.
                item.Cost = cursor.getString(cursor.getColumnIndex("Cost"));

                list.add(item);

            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * One grouped row of the sent-order history, filled by getOrderHistory.
     */
    public class OrderHistoryItem {
        public String GroupID;
        public String VendorID;
        public String VendorName;
        public Integer ItemCount;
        public Double OrderTotal;
        public String UploadedDate;
        public String ConfirmationNumber;
        public String ItemID;
        public Integer OrderQty;
    }

    /**
     * Groups SentOrders by group and vendor and orders the groups by vendor name. UploadDate,
     * ConfirmID, ItemID and OrderQty are not aggregated, so SQLite takes them from one row of each
     * group. ItemID and OrderQty therefore describe a single line, not the whole order.
     */
    public List<OrderHistoryItem> getOrderHistory() {
        List<OrderHistoryItem> list = new ArrayList<>();

        Cursor cursor = DatabaseHelper.getsInstance().getDatabase()
                .rawQuery("" +
                                "SELECT o.GroupID, o.VendorID, v.VendorName, COUNT(*) ItemCount, SUM(o.OrderQty * vi.Wholesale) OrderTotal, " +
                                "o.UploadDate, o.ConfirmID, o.ItemID, o.OrderQty" +
                                " FROM SentOrders o" +
                                " LEFT JOIN Vendor v ON o.VendorID = v.VendorID" +
                                " LEFT JOIN VendorItem vi ON o.ItemID = vi.ItemID AND o.VendorID = vi.VendorID" +
                                " GROUP BY o.GroupID, o.VendorID, v.VendorName"
                                + " ORDER BY v.VendorName",
                                new String[]{});

        try {
            while (cursor.moveToNext()) {
                OrderHistoryItem item = new OrderHistoryItem();
                @SuppressLint("Range") String groupId = cursor.getString(cursor.getColumnIndex("GroupID"));
                item.GroupID = groupId;

                @SuppressLint("Range") String vendorId = cursor.getString(cursor.getColumnIndex("VendorID"));
                item.VendorID = vendorId;
                @SuppressLint("Range") String vendorName = cursor.getString(cursor.getColumnIndex("VendorName"));
                item.VendorName = vendorName;

                // ItemCount is the number of sent lines in the group; OrderTotal is priced at the
                // current VendorItem wholesale.
                @SuppressLint("Range") Integer itemCount = cursor.getInt(cursor.getColumnIndex("ItemCount"));
                item.ItemCount = itemCount;

                @SuppressLint("Range") Double orderTotal = cursor.getDouble(cursor.getColumnIndex("OrderTotal"));
                item.OrderTotal = orderTotal;


                @SuppressLint("Range") String uploadedDate = cursor.getString(cursor.getColumnIndex("UploadDate"));
                item.UploadedDate = uploadedDate;
                @SuppressLint("Range") String confirmId = cursor.getString(cursor.getColumnIndex("ConfirmID"));
                item.ConfirmationNumber = confirmId;

                @SuppressLint("Range") String itemId = cursor.getString(cursor.getColumnIndex("ItemID"));
                @SuppressLint("Range") Integer qty = cursor.getInt(cursor.getColumnIndex("OrderQty"));
                item.ItemID = itemId;
                item.OrderQty = qty;



                list.add(item);
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Builds the same summary as getOrderTotal, but for every group/vendor pair, sorted by vendor
     * name. The column indexes are looked up once, before the loop.
     */
    public static List<OrderListByVendorModel> getOrdersByVendor() {

        List<OrderListByVendorModel> list = new ArrayList<OrderListByVendorModel>();

        Cursor cursor = DatabaseHelper.getsInstance().getDatabase()
            .rawQuery("" +
                    "SELECT o.GroupID, o.VendorID, v.VendorName, COUNT(*) ItemCount, SUM(o.OrderQty * vi.Wholesale) OrderTotal" +
                    " FROM ORDERS o" +
                    " LEFT JOIN Vendor v ON o.VendorID = v.VendorID" +
                    " LEFT JOIN VendorItem vi ON o.ItemID = vi.ItemID AND o.VendorID = vi.VendorID" +
                    " GROUP BY o.GroupID, o.VendorID, v.VendorName"
                    + " ORDER BY v.VendorName",
                    new String[]{});

        if (cursor != null) {
            int groupColumnIndex = cursor.getColumnIndex("GroupID");
            int vendorColumnIndex = cursor.getColumnIndex("VendorID");
            int vendorNameColumnIndex = cursor.getColumnIndex("VendorName");
            int itemCountColumnIndex = cursor.getColumnIndex("ItemCount");
            int orderTotalColumnIndex = cursor.getColumnIndex("OrderTotal");
            while (cursor.moveToNext()) {
                OrderListByVendorModel cl = new OrderListByVendorModel();

                String groupId = cursor.getString(groupColumnIndex);
                cl.setGroup(groupId);

                String vendorId = cursor.getString(vendorColumnIndex);
                cl.setVendorID(vendorId);

                String vendorName = cursor.getString(vendorNameColumnIndex);
                cl.setVendorName(vendorName);

                cl.setItemCount(cursor.getInt(itemCountColumnIndex));
                // A NULL total, where no line had a wholesale price, is read through getDouble.
                cl.setOrderTotal(cursor.getDouble(orderTotalColumnIndex));

                list.add(cl);
            }
            cursor.close();
        }

        return list;
    }


    /**
     * Looks up the row by group and item only, the same key SetItemOrderQty uses. Returns 0 when
     * no row exists.
     */
    public Integer GetItemOrderQty(String groupId, String itemId) {
        Integer result = 0;

        Cursor cursor = DatabaseHelper.getsInstance().getDatabase()
                .query("Orders", null, "GroupID = ? AND ItemID = ?", new String[]{groupId, itemId}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("OrderQty"));
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Returns an empty string when the item has no row in the group.
     */
    public String GetItemOrderVendorID(String groupId, String itemId) {
        String result = "";

        Cursor cursor = DatabaseHelper.getsInstance().getDatabase()
                .query("Orders", null, "GroupID = ? AND ItemID = ?", new String[]{groupId, itemId}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("VendorID"));
            }
            cursor.close();
        }

        return result;
    }

    /**
     * Sets or clears one item's quantity in a group. An existing row is updated (its VendorID too)
     * when qty > 0 and deleted when qty <= 0. A missing row is inserted when qty > 0 and left
     * absent otherwise. For example, a qty of 0 for an item that is not present changes nothing.
     * Exceptions, including a null qty failing to unbox, are printed, not rethrown.
     */
    public static void SetItemOrderQty(String groupId, String vendorID, String itemId, Integer qty) {
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase database = DatabaseHelper.getsInstance().getDatabase();

        contentValues.put("GroupID", groupId);
        contentValues.put("VendorID", vendorID);
        contentValues.put("ItemID", itemId);
        contentValues.put("OrderQty", qty);

       try {
            // The existence check decides between update and insert, because the insert uses
            // insertOrThrow.
            Cursor cursor = database.query("Orders", null, "GroupID = ? AND ItemID = ?", new String[]{groupId, itemId}, null, null, null);
            if (cursor != null) {
              try {
                if (cursor.moveToFirst()) {
                    if (qty > 0) {
                        database.update("Orders", contentValues, "GroupID = ? AND ItemID = ?", new String[]{groupId, itemId});
                    }
                    else {
                        database.delete("Orders", "GroupID = ? AND ItemID = ?", new String[]{groupId, itemId});
                    }
                } else {
                    if (qty > 0) {
                        database.insertOrThrow("Orders", null, contentValues);
                    }
                }
              } finally {
                cursor.close();
              }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes every line of one vendor in one group, using a compiled statement that is closed in
     * finally.
     */
    public static void deleteOrderItems(String vendorId, String groupId) {
        SQLiteDatabase database = DatabaseHelper.getsInstance().getDatabase();

        SQLiteStatement statement = database.compileStatement("DELETE FROM Orders WHERE VendorID = ? AND GroupID = ?;");
        try {
            statement.clearBindings();
            statement.bindString(1, vendorId);
            statement.bindString(2, groupId);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * Removes one item from a group whatever its vendor. Note the parameter order: item first,
     * then group.
     */
    public void deleteOrderItem(String itemId, String groupId) {
        SQLiteDatabase database = DatabaseHelper.getsInstance().getDatabase();

        SQLiteStatement statement = database.compileStatement("DELETE FROM Orders WHERE ItemID = ? AND GroupID = ?;");
        try {
            statement.clearBindings();
            statement.bindString(1, itemId);
            statement.bindString(2, groupId);
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    /**
     * For each selected pair, copies its Orders rows into SentOrders, then deletes them from
     * Orders. The copies are stamped with commitDate as ConfirmID and with the current
     * Date.toString() text as UploadDate. All pairs in one call share the same date.
     */
    public void removeSentOrders(Long commitDate, ArrayList<orderListSelected> selectedOrders) {

        SQLiteDatabase database = DatabaseHelper.getsInstance().getDatabase();
        Date today = new Date();
        SQLiteStatement insertSql = database.compileStatement("" +
                "INSERT INTO SentOrders (ConfirmID, UploadDate, GroupID, VendorID, ItemID, OrderQty)" +
                " SELECT ?, ?, GroupID, VendorID, ItemID, OrderQty" +
                " FROM Orders" +
                " WHERE GroupID = ?" +
                " AND VendorID = ?;");

        SQLiteStatement deleteSql = database.compileStatement("" +
                "DELETE FROM Orders" +
                " WHERE GroupID = ?" +
                " AND VendorID = ?;");

        try {
        // Both statements are compiled once and rebound for each pair. clearBindings stops values
        // from the previous pair carrying over.
        int range = selectedOrders.size();

        for (int rangeindex = 0; rangeindex < range; rangeindex++) {
            orderListSelected selected =  selectedOrders.get(rangeindex);

            insertSql.clearBindings();
            insertSql.bindLong(1, commitDate);
            insertSql.bindString(2, today.toString());
            insertSql.bindString(3, selected.groupID);
            insertSql.bindString(4, selected.vendorID);
            // The count of rows copied. The delete runs only when at least one row was copied, so
            // a pair with no pending lines leaves both tables unchanged.
            int result = insertSql.executeUpdateDelete();
            if (result > 0) {
                deleteSql.clearBindings();
                deleteSql.bindString(1, selected.groupID);
                deleteSql.bindString(2, selected.vendorID);
                deleteSql.executeUpdateDelete();
            }
        }
        } finally {
            insertSql.close();
            deleteSql.close();
        }
    }

    /**
     * Returns one entry per pending group/vendor pair, in the vendor-name order of
     * getOrdersByVendor. It is the usual input to BuildRequestBody and removeSentOrders.
     */
    public ArrayList<orderListSelected> getSelectedOrders() {
        ArrayList<orderListSelected> list = new ArrayList<>();

        for(OrderListByVendorModel order : getOrdersByVendor()) {
            orderListSelected item = new orderListSelected();
            item.groupID = order.getGroup();
            item.vendorID = order.getVendorID();

            list.add(item);
        }

        return list;
    }

    /**
     * One order line joined with its catalogue data, filled by getOrderItems.
     */
    public class OrderItem {
        public String GroupID;
        public String VendorID;
        public String ItemID;
        public Integer OrderQty;

        public String Brand;
        public String ItemName;
        public String ItemDescription;
        public String ItemSize;
        public String Form;
        public String Cost;
    }
    /**
     * One upload line, turned into JSON through BaseModel.serialize using this type.
     */
    public class UploadOrderItem extends BaseModel {
        public String groupId;

        public String vendorId;

        /**
         * Carries the Orders ItemID, which may be a scanned UPC.
         */
        public String upc;

        public Integer quantity;

        /**
         * BuildRequestBody always sets this to 0.
         */
        public Integer vendorPartnerId;
    }

    /**
     * Works in two passes. It first gathers every line of every selected pair, then serializes
     * each one, calling the listener with a 1-based index and the total; three lines give (1,3),
     * (2,3) and (3,3). Any exception, including a missing listener, is printed and null is
     * returned instead of a partial array.
     */
    public JSONArray BuildRequestBody(ArrayList<orderListSelected> selectedOrders) {
        try {
            JSONArray requestArray = new JSONArray();
            List<UploadOrderItem> orderList = new ArrayList<UploadOrderItem>();

            for (orderListSelected order: selectedOrders) {
                List<OrderItem> orderItems = getOrderItems(order.vendorID, order.groupID);

                for (OrderItem orderItem : orderItems) {
                    UploadOrderItem item = new UploadOrderItem();
                    item.groupId = orderItem.GroupID;
                    item.vendorId = orderItem.VendorID;
                    item.upc = orderItem.ItemID;
                    item.quantity = orderItem.OrderQty;
                    item.vendorPartnerId = 0;

                    orderList.add(item);
                }
            }
            int count = 0;
            for (UploadOrderItem order : orderList) {
                count += 1;
                listener.onItemSync(count, orderList.size());

                // The anonymous TypeToken subclass captures UploadOrderItem as a runtime Type for
                // serialize.
                Type orderType = new TypeToken<UploadOrderItem>(){}.getType();
                requestArray.put(new JSONObject(order.serialize(order, orderType)));
            }

            return requestArray;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Wraps each value in single quotes and joins them with ", ". The regex then strips the
     * trailing ", " at the end: {"a","b"} becomes 'a', 'b', and an empty array gives an empty
     * string.
     */
    private String makeInClauseList(String[] stringArray) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < stringArray.length; index++){
            builder.append("'" + stringArray[index] + "', ");
        }

        String result = builder.toString().replaceAll(", $", "");

        return result;
    }

    /**
     * Builds len comma-separated markers: 3 gives ?,?,?. The capacity 2*len-1 fits exactly. A len
     * below 1 throws, since an empty list would make invalid SQL.
     */
    private String makePlaceholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Progress callback: index runs from 1 to count, the number of upload lines.
     */
    public interface onSyncProgress {
        void onItemSync(Integer index, Integer count);
    }
}
