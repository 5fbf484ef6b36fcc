/*
 * Stores receiving documents in the app's SQLite database as one ReceivingDoc header row plus
 * ReceivingDocDetail line rows, and turns them into a JSON upload payload. GetHeader and
 * GetDetails read the two tables, and GetDoc merges them into a ReceivingDocument model.
 * GetHeadersWithTotals lists headers with summed cost and line count, and feeds both the
 * notification count and getUploadDocIds. Writes create, update or delete headers and lines, with
 * lines addressed by DocID plus ItemID. Every method takes the shared database from
 * DatabaseHelper's singleton, and BuildRequestBody reads documents back through GetDoc to build
 * one JSON object per doc id.
 */
package com.privovan.odscanner;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.google.gson.reflect.TypeToken;
import com.privovan.odscanner.models.ReceivingDocument;
import com.privovan.odscanner.models.ReceivingDocumentLineItem;
import com.privovan.odscanner.repositories.ReceivingAPI;
import com.privovan.odscanner.repositories.ReceivingDocDetailRow;
import com.privovan.odscanner.repositories.ReceivingDocRow;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceivingDocData {

    /**
     * Progress callback that receives the current position and the total count.
     */
    public interface onSyncProgress {
        void onItemSync(Integer position, Integer count);
    }

    /**
     * One listener for the whole class; each call to the setter replaces the previous one, and
     * passing null clears it.
     */
    private static OrderData.onSyncProgress listener;

    public static void setOnSyncProgressListener(OrderData.onSyncProgress onSyncProgress) {
        listener = onSyncProgress;
    }

    /**
     * Builds the relative upload path by appending the partner id from a newly created Device as
     * the query value.
     */
    public static String getUrl() {
        Device device = new Device();
        return "/ReceivingDocument/UploadReceivingDocuments?partnerId=" + device.getPartnerID();
    }
    /**
     * Returns null when no header exists for docId or when an exception occurs before the header
     * is copied; an exception after that returns the partly filled object. Because GetDetails
     * never returns null, LineItems is always set, possibly empty, once a header is found.
     */
    public static ReceivingDocument GetDoc(long docId) {
        ReceivingDocument result = null;

        try {
            ReceivingDocRow docHeader = GetHeader(docId);

            if (docHeader != null) {
                result = new ReceivingDocument();
                // The vendor name comes from a separate VendorData lookup rather than from a join
                // in GetHeader.
                String vendorName = VendorData.getVendorName(docHeader.vendorId);
                result.docId = docHeader.docId;
                result.vendorId = docHeader.vendorId;
                result.baseType =docHeader.baseType;
                result.employeeId = docHeader.employeeId;
                result.invoiceId = docHeader.invoiceId;
                result.sysOrderId = docHeader.sysOrderId;
                result.vendorName = vendorName;
                result.referenceValue = docHeader.referenceValue;
                result.shippingCharges = docHeader.shippingCharges;
                result.additionalCharges = docHeader.additionalCharges;

                // Lines whose Status is 'D' are left out here, so the model only carries active
                // lines.
                List<ReceivingDocDetailRow> docDetails = GetDetails(docId);
                if (docDetails != null) {
                    result.LineItems = new ArrayList<>();
                    for (ReceivingDocDetailRow row : docDetails) {
                        ReceivingDocumentLineItem lineItem = new ReceivingDocumentLineItem();
                        lineItem.docId = row.docId;
                        lineItem.itemId = row.itemId;
                        lineItem.productDescription = row.ItemDescription;
                        lineItem.brand = row.Brand;
                        lineItem.scannedUPC = row.scannedUPC;
                        lineItem.qtyOrdered = row.qtyOrdered;
                        lineItem.qtyShipped = row.qtyShipped;
                        lineItem.qtyReceived = row.qtyReceived;
                        lineItem.orderPrice = row.orderPrice;
                        lineItem.shipPrice = row.shipPrice;
                        lineItem.cost = row.cost;
                        lineItem.employeeId = row.employeeId;
                        result.LineItems.add(lineItem);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    /**
     * Counts the documents that GetHeadersWithTotals lists, so headers whose every line is marked
     * 'D' are not counted; any failure yields 0.
     */
    static int getNotificationCount() {
        try {
            return GetHeadersWithTotals().size();
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Reads the first matching header row, or returns null when none matches. CreateDate is
     * selected but not copied into the row.
     */
    public static ReceivingDocRow GetHeader(long docId) {
        String sql = "SELECT hdr.DocID, " +
                "       hdr.VendorID, " +
                "       hdr.EmployeeID, " +
                "       hdr.BaseType, " +
                "       hdr.SysOrderID, " +
                "       hdr.InvoiceID, " +
                "       hdr.ReferenceValue, " +
                "       hdr.ShippingCharges, " +
                "       hdr.AdditionalCharges, " +
                "       hdr.CreateDate " +
                "  FROM ReceivingDoc hdr " +
                "  WHERE hdr.DocID = ?";

        SQLiteDatabase db = DatabaseHelper.getsInstance().getDatabase();

        // The query parameter binds the id as text, and try-with-resources closes the cursor on
        // every path, including the early return.
        try (Cursor cursor = db.rawQuery(sql ,new String[] {String.valueOf(docId)})) {
            if (cursor.moveToNext()) {
                ReceivingDocRow row = new ReceivingDocRow();
                row.docId = cursor.getInt(cursor.getColumnIndex("DocID"));
                row.vendorId = cursor.getString(cursor.getColumnIndex("VendorID"));
                row.employeeId = cursor.getInt(cursor.getColumnIndex("EmployeeID"));
                row.baseType = cursor.getString(cursor.getColumnIndex("BaseType"));
                row.sysOrderId = cursor.getInt(cursor.getColumnIndex("SysOrderID"));
                row.invoiceId = cursor.getString(cursor.getColumnIndex("InvoiceID"));
                row.shippingCharges = cursor.getDouble(cursor.getColumnIndex("ShippingCharges"));
                row.additionalCharges = cursor.getDouble(cursor.getColumnIndex("AdditionalCharges"));
                row.referenceValue = cursor.getString(cursor.getColumnIndex("ReferenceValue"));
                return row;
            }
        }

        return null;
    }

    /**
     * Joins the line to Item when its ItemID equals the item's ItemID or any of its three UPC
     * columns. If several Item rows match, the query yields several rows and only the first is
     * used. With no match, the Item columns such as ItemDescription stay null here, unlike in
     * GetDetails.
     */
    public static ReceivingDocDetailRow GetDetail(long docId, String itemId) {
        String sql="SELECT det.DocID, "+
        "       det.ItemID, "+
        "       i.ItemDescription, "+
        "       i.ItemSize, "+
        "       i.Form, "+
        "       i.Brand, "+
        "       det.ScannedUPC, "+
        "       det.QtyOrdered, "+
        "       det.QtyShipped, "+
        "       det.QtyReceived, "+
        "       det.OrderPrice, "+
        "       det.ShipPrice, "+
        "       det.Cost, "+
        "       det.EmployeeID  "+
        "  FROM ReceivingDocDetail det "+
        " LEFT JOIN Item i ON det.ItemID = i.ItemID OR det.itemID = i.UPC1 OR det.ItemID = i.UPC2 OR det.ItemID = i.UPC3 "+
        "  WHERE DocID = ? AND det.ItemID = ?";
        SQLiteDatabase db = DatabaseHelper.getsInstance().getDatabase();

        // Column indexes are resolved once, before any row is read.
        try (Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(docId), itemId })) {
            int docIdIndex = cursor.getColumnIndex("DocID");
            int itemIdIndex = cursor.getColumnIndex("ItemID");
            int itemDescriptionIndex = cursor.getColumnIndex("ItemDescription");
            int itemSizeIndex = cursor.getColumnIndex("ItemSize");
            int formIndex = cursor.getColumnIndex("Form");
            int brandIndex = cursor.getColumnIndex("Brand");
            int scannedUpcIndex = cursor.getColumnIndex("ScannedUPC");
            int qtyOrderedIndex = cursor.getColumnIndex("QtyOrdered");
            int qtyShippedIndex = cursor.getColumnIndex("QtyShipped");
            int qtyReceivedIndex = cursor.getColumnIndex("QtyReceived");
            int orderPriceIndex = cursor.getColumnIndex("OrderPrice");
            int shipPriceIndex = cursor.getColumnIndex("ShipPrice");
            int costIndex = cursor.getColumnIndex("Cost");
            int employeeIdIndex = cursor.getColumnIndex("EmployeeID");

            // Only the first row is read, so at most one detail is returned; null means there is
            // no line for that DocID and ItemID.
            if (cursor.moveToNext()) {
                ReceivingDocDetailRow row = new ReceivingDocDetailRow();

                row.docId = cursor.getInt(docIdIndex);
                row.itemId = cursor.getString(itemIdIndex);
                row.ItemDescription = cursor.getString(itemDescriptionIndex);
                row.ItemSize = cursor.getString(itemSizeIndex);
                row.Form = cursor.getString(formIndex);
                row.Brand = cursor.getString(brandIndex);
                row.scannedUPC = cursor.getString(scannedUpcIndex);
                row.qtyOrdered = cursor.getDouble(qtyOrderedIndex);
                row.qtyShipped = cursor.getDouble(qtyShippedIndex);
                row.qtyReceived = cursor.getDouble(qtyReceivedIndex);
                row.orderPrice = cursor.getDouble(orderPriceIndex);
                row.shipPrice = cursor.getDouble(shipPriceIndex);
                row.cost = cursor.getDouble(costIndex);
                row.employeeId = cursor.getInt(employeeIdIndex);

                return row;
            }
        }

        return null;
    }

    /**
     * The inner query resolves each line's scanned ItemID to an Item.ItemID with a scalar
     * subquery, which takes only the first Item matching on ItemID or UPC1 to UPC3. The outer LEFT
     * JOIN then attaches item data by that single id, so a code found in several UPC columns does
     * not multiply the line as the join in GetDetail can. Lines with Status 'D' are excluded,
     * while a NULL Status counts as active through IFNULL. Unmatched lines show 'Unknown Item',
     * and rows sort by description.
     */
    public static List<ReceivingDocDetailRow> GetDetails(long docId) {
        List<ReceivingDocDetailRow> rows=new ArrayList<>();
        String sql="SELECT " +
                "    tmp.DocID DocID, " +
                "    tmp.ItemID ItemID, " +
                "    IFNULL(i.ItemDescription, 'Unknown Item') AS ItemDescription, " +
                "    i.ItemSize ItemSize, " +
                "    i.Form Form, " +
                "    i.Brand Brand, " +
                "    tmp.ScannedUPC ScannedUPC, " +
                "    tmp.QtyOrdered QtyOrdered, " +
                "    tmp.QtyShipped QtyShipped, " +
                "    tmp.QtyReceived QtyReceived, " +
                "    tmp.OrderPrice OrderPrice, " +
                "    tmp.ShipPrice ShipPrice, " +
                "    tmp.Cost Cost, " +
                "    tmp.EmployeeID EmployeeID " +
                "FROM " +
                "    (SELECT " +
                "            det.DocID, " +
                "            det.ItemID, " +
                "            det.ScannedUPC, " +
                "            det.QtyOrdered, " +
                "            det.QtyShipped, " +
                "            det.QtyReceived, " +
                "            det.OrderPrice, " +
                "            det.ShipPrice, " +
                "            det.Cost, " +
                "            det.EmployeeID, " +
                "            (select ItemID FROM Item i where " +
                "det.ItemID = i.ItemID OR det.ItemID = i.UPC1 OR " +
                "det.ItemID = i.UPC2  OR det.ItemID = i.UPC3 ) AS ItemItemID " +
                "         FROM ReceivingDocDetail det " +
                "         WHERE det.DocID = ? AND IFNULL(det.Status, '') != 'D' " +
                "     ) tmp " +
                "LEFT JOIN ITEM i ON i.ItemID = tmp.ItemItemID " +
                "ORDER BY ItemDescription";
        
        
        SQLiteDatabase db = DatabaseHelper.getsInstance().getDatabase();

        // Returns an empty list, never null, when the document has no active lines.
        try (Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(docId) })) {
            int docIdIndex = cursor.getColumnIndex("DocID");
            int itemIdIndex = cursor.getColumnIndex("ItemID");
            int itemDescriptionIndex = cursor.getColumnIndex("ItemDescription");
            int itemSizeIndex = cursor.getColumnIndex("ItemSize");
            int formIndex = cursor.getColumnIndex("Form");
            int brandIndex = cursor.getColumnIndex("Brand");
            int scannedUpcIndex = cursor.getColumnIndex("ScannedUPC");
            int qtyOrderedIndex = cursor.getColumnIndex("QtyOrdered");
            int qtyShippedIndex = cursor.getColumnIndex("QtyShipped");
            int qtyReceivedIndex = cursor.getColumnIndex("QtyReceived");
            int orderPriceIndex = cursor.getColumnIndex("OrderPrice");
            int shipPriceIndex = cursor.getColumnIndex("ShipPrice");
            int costIndex = cursor.getColumnIndex("Cost");
            int employeeIdIndex = cursor.getColumnIndex("EmployeeID");

            while (cursor.moveToNext()) {
                ReceivingDocDetailRow row = new ReceivingDocDetailRow();
                row.docId = cursor.getInt(docIdIndex);
                row.itemId = cursor.getString(itemIdIndex);
                row.ItemDescription = cursor.getString(itemDescriptionIndex);
                row.ItemSize = cursor.getString(itemSizeIndex);
                row.Form = cursor.getString(formIndex);
                row.Brand = cursor.getString(brandIndex);
                row.scannedUPC = cursor.getString(scannedUpcIndex);
                row.qtyOrdered = cursor.getDouble(qtyOrderedIndex);
                row.qtyShipped = cursor.getDouble(qtyShippedIndex);
                row.qtyReceived = cursor.getDouble(qtyReceivedIndex);
                row.orderPrice = cursor.getDouble(orderPriceIndex);
                row.shipPrice = cursor.getDouble(shipPriceIndex);
                row.cost = cursor.getDouble(costIndex);
                row.employeeId = cursor.getInt(employeeIdIndex);

                rows.add(row);
            }
        }

        return rows;
    }


    /**
     * Lists every header with its vendor name, the sum of QtyReceived times Cost rounded to two
     * decimals, and the count of joined lines, newest DocID first. For example, lines of 3 at
     * 0.333 and 2 at 1.5 sum to 3.999, which is stored as 4.0. Because the Status filter sits in
     * WHERE after the LEFT JOIN, a header with no lines survives with a NULL det.Status, an
     * ItemCount of 0 and a NULL TotalItemCost. A header whose every line is 'D' is dropped
     * entirely. SQLite accepts the ungrouped charge columns, which come from the header and so are
     * equal on every joined row.
     */
    public static List<GetHeadersWithTotalResult> GetHeadersWithTotals() {
        List<GetHeadersWithTotalResult> results = new ArrayList<>();
        String sql = "SELECT hdr.DocID," +
                "       hdr.VendorID," +
                "       v.VendorName," +
                "       hdr.EmployeeID," +
                "       hdr.BaseType," +
                "       hdr.SysOrderID," +
                "       hdr.ShippingCharges, " +
                "       hdr.AdditionalCharges, " +
                "       hdr.InvoiceID," +
                "       hdr.CreateDate," +
                "       ROUND(SUM(det.QtyReceived * det.Cost), 2) AS TotalItemCost," +
                "       COUNT(det.DocID) ItemCount" +
                "  FROM ReceivingDoc hdr" +
                "  LEFT JOIN ReceivingDocDetail det ON hdr.DocID = det.DocID" +
                "  LEFT JOIN Vendor v ON hdr.VendorID = v.VendorID" +
                "  WHERE IFNULL(det.Status, '') != 'D'" +
                "  GROUP BY " +
                "hdr.DocID, " +
                "hdr.VendorID, " +
                "v.VendorName, " +
                "hdr.EmployeeID, " +
                "hdr.BaseType, " +
                "hdr.SysOrderID, " +
                "hdr.InvoiceID, " +
                "hdr.CreateDate ORDER BY hdr.DocID DESC";

        SQLiteDatabase db = DatabaseHelper.getsInstance().getDatabase();

        // No arguments are passed because the query has no placeholders.
        try (Cursor cursor = db.rawQuery(sql, null)) {
            int docIdIndex = cursor.getColumnIndex("DocID");
            int vendorIdIndex = cursor.getColumnIndex("VendorID");
            int vendorNameIndex = cursor.getColumnIndex("VendorName");
            int employeeIdIndex = cursor.getColumnIndex("EmployeeID");
            int baseTypeIndex = cursor.getColumnIndex("BaseType");
            int sysOrderIdIndex = cursor.getColumnIndex("SysOrderID");
            int invoiceIdIndex = cursor.getColumnIndex("InvoiceID");
            int shippingFeesIndex = cursor.getColumnIndex("ShippingCharges");
            int additionalFeesIndex = cursor.getColumnIndex("AdditionalCharges");
            int totalItemCostIndex = cursor.getColumnIndex("TotalItemCost");
            int itemCountIndex = cursor.getColumnIndex("ItemCount");

            while (cursor.moveToNext()) {
                GetHeadersWithTotalResult result = new GetHeadersWithTotalResult();
                result.docId = cursor.getInt(docIdIndex);
                result.vendorId = cursor.getString(vendorIdIndex);
                result.vendorName = cursor.getString(vendorNameIndex);
                result.employeeId = cursor.getInt(employeeIdIndex);
                result.baseType = cursor.getString(baseTypeIndex);
                result.sysOrderId = cursor.getInt(sysOrderIdIndex);
                result.invoiceId = cursor.getString(invoiceIdIndex);
                result.shippingFees = cursor.getDouble(shippingFeesIndex);
                result.additionalFees = cursor.getDouble(additionalFeesIndex);
                result.totalItemCost = cursor.getDouble(totalItemCostIndex);
                result.itemCount = cursor.getInt(itemCountIndex);
                results.add(result);
            }
        }

        return results;
    }

    /**
     * Deletes the header and all of its lines, including 'D' lines, inside one transaction. If
     * either delete fails, the transaction is never marked successful and both are rolled back. It
     * returns false on SQLException, while other exceptions propagate to the caller.
     */
    public static boolean DeleteDocument(long docID) {
        SQLiteDatabase database = DatabaseHelper.getsInstance().getDatabase();

        try (SQLiteStatement docDelete = database.compileStatement("DELETE FROM ReceivingDoc WHERE DocID = ?;");
             SQLiteStatement detailDelete = database.compileStatement("DELETE FROM ReceivingDocDetail WHERE DocID = ?;")) {

            docDelete.bindLong(1, docID);
            detailDelete.bindLong(1, docID);

            // The statements are compiled and bound before the transaction opens, so the
            // transaction only covers the two deletes.
            database.beginTransaction();
            docDelete.executeUpdateDelete();
            detailDelete.executeUpdateDelete();
            database.setTransactionSuccessful();

            return true;
        } catch (SQLException ex) {
            return false;
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached and otherwise
            // rolls back.
            database.endTransaction();
        }
    }


    /**
     * Inserts a header with EmployeeID 0, an empty ReferenceValue and zero charges; UpdateHeader
     * can set those values later. CreateDate is stored as the local Date.toString text. It returns
     * the new row id, and insertOrThrow throws SQLException instead of returning -1.
     */
    public static long CreateHeader(String vendorId, String baseType, int sysOrderId, String invoiceID) {
        ContentValues values = new ContentValues();
        SQLiteDatabase database = DatabaseHelper.getsInstance().getDatabase();

        values.put("VendorID", vendorId);
        values.put("EmployeeID", 0);
        values.put("BaseType", baseType);
        values.put("SysOrderID", sysOrderId);
        values.put("InvoiceID", invoiceID);
        values.put("ReferenceValue", "");
        values.put("ShippingCharges", 0);
        values.put("AdditionalCharges", 0);
        values.put("CreateDate", Calendar.getInstance().getTime().toString());

        return database.insertOrThrow("ReceivingDoc", null, values);
    }

    /**
     * Changes only the two charges and the reference value. It returns the number of rows updated,
     * 0 when no header has that DocID, and -1 when an exception occurs.
     */
    public static long UpdateHeader(long docId, double shippingFees, double additionalFees, String referenceValue) {
        SQLiteDatabase database = DatabaseHelper.getsInstance().getDatabase();

        try {
            String whereClause = "DocID = ?";
            String[] whereArgs = new String[] { String.valueOf(docId) };
            long result = 0;

            // The SELECT confirms the header exists before updating, so a missing document gives 0
            // without an update call.
            try (Cursor cursor = database.rawQuery("SELECT DocID FROM ReceivingDoc WHERE DocID = ?", whereArgs)) {
                if (cursor.moveToNext()) {
                    ContentValues values = new ContentValues();
                    values.put("ShippingCharges", shippingFees);
                    values.put("AdditionalCharges", additionalFees);
                    values.put("ReferenceValue", referenceValue);

                    result = database.update("ReceivingDoc", values, whereClause, whereArgs);
                }
            }

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the DocID of the first header created for this system order, or -1 when none exists
     * or the query fails. This lets callers reuse an existing document instead of creating a
     * second one.
     */
    public static int SysOrderIDExists(int sysOrderId)
    {
        SQLiteDatabase database = DatabaseHelper.getsInstance().getDatabase();
        String sqlQuery = "SELECT DocID FROM ReceivingDoc WHERE SysOrderID = ?";
        String[] args = new String[] { String.valueOf(sysOrderId) };
        int docID = -1;

        try (Cursor cursor = database.rawQuery(sqlQuery, args)) {
            if (cursor.moveToNext()) {
                    docID = cursor.getInt(cursor.getColumnIndex("DocID"));
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return docID;
    }

    /**
     * Inserts a line with an empty Status, which GetDetails and GetHeadersWithTotals treat as
     * active. It returns the new row id, or -1 on any failure, including a constraint violation.
     */
    public static long CreateDetail(long docId, String itemId, String scannedUPC, double qtyOrdered, double qtyShipped, double qtyReceived,
                                    double orderPrice, double shipPrice, double cost, int employeeId) {
        ContentValues values = new ContentValues();
        values.put("DocID", docId);
        values.put("ItemID", itemId);
        values.put("ScannedUPC", scannedUPC);
        values.put("QtyOrdered", qtyOrdered);
        values.put("QtyShipped", qtyShipped);
        values.put("QtyReceived", qtyReceived);
        values.put("OrderPrice", orderPrice);
        values.put("ShipPrice", shipPrice);
        values.put("Cost", cost);
        values.put("EmployeeID", employeeId);
        values.put("Status", "");

        try {
            SQLiteDatabase database = DatabaseHelper.getsInstance().getDatabase();
            return database.insertOrThrow("ReceivingDocDetail", null, values);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Upsert keyed by DocID plus ItemID that returns nothing and only logs failures. An existing
     * row only has QtyReceived and Cost replaced, and its Status reset to '', which restores a
     * line marked 'D'. A missing row is inserted with all fields, but only when qtyReceived is
     * above 0. For example, receiving 0 of a new item writes nothing, while receiving 0 of an
     * existing item keeps the row with QtyReceived 0.
     */
    public static void UpdateDetail(long docId, String itemId, String scannedUPC, double qtyOrdered, double qtyShipped, double qtyReceived,
                                    double orderPrice, double shipPrice, double cost, int employeeId) {
        ContentValues values = new ContentValues();
        SQLiteDatabase database = DatabaseHelper.getsInstance().getDatabase();

        String tableName = "ReceivingDocDetail";
        String whereClause = "DocID = ? AND ItemID = ?";
        String[] whereArgs = new String[] { String.valueOf(docId), itemId };

        // DocID and ItemID are written with the same values the where clause matches, so the
        // update never moves a row to another key.
        values.put("DocID", docId);
        values.put("ItemID", itemId);
        values.put("QtyReceived", qtyReceived);
        values.put("Cost", cost);
        values.put("Status", "");

        try {
            // All columns are fetched, but the cursor only decides between update and insert.
            Cursor cursor = database.query(tableName, null, whereClause, whereArgs, null, null, null);

            if (cursor != null ) {
                if ( cursor.moveToFirst()) {
                    database.update(tableName, values, whereClause, whereArgs);
                } else {
                    values.put("ScannedUPC", scannedUPC);
                    values.put("QtyOrdered", qtyOrdered);
                    values.put("QtyShipped", qtyShipped);
                    values.put("OrderPrice", orderPrice);
                    values.put("ShipPrice", shipPrice);
                    values.put("EmployeeID", employeeId);

                    // If qtyReceived is greater than 0, insert the item, otherwise do nothing.
                    if (qtyReceived > 0) {
                        database.insertOrThrow(tableName, null, values);
                    }
                }

                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns true when no row matches or the row is handled, and false only on an exception. The
     * row is removed when delete is set or when QtyShipped is 0 or less. Otherwise a shipped line
     * is kept with QtyReceived and Cost zeroed, so its ordered and shipped quantities remain. For
     * example, a line with QtyShipped 5 and delete false stays, with both values set to 0.
     */
    public static boolean DeleteDetail(long docId, String itemId, boolean delete) {
        SQLiteDatabase database = DatabaseHelper.getsInstance().getDatabase();

        String sql = "SELECT QtyShipped FROM ReceivingDocDetail WHERE DocID = ? AND ItemID = ?";
        String[] args = new String[] { String.valueOf(docId), itemId };

        try (Cursor cursor = database.rawQuery(sql, args)) {
            if (cursor.moveToNext()) {
                double qtyShipped = cursor.getDouble(cursor.getColumnIndex("QtyShipped"));

                if (delete || qtyShipped <= 0) {
                    database.delete("ReceivingDocDetail", "DocID = ? AND ItemID = ?", args);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("QtyReceived", 0);
                    values.put("Cost", 0);

                    database.update("ReceivingDocDetail", values, "DocID = ? AND ItemID = ?", args);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Collects the ids of every document that GetHeadersWithTotals lists, in the same newest-first
     * order. This includes headers without lines and excludes headers whose lines are all 'D'.
     */
    public static int[] getUploadDocIds() {
        List<GetHeadersWithTotalResult> docs = GetHeadersWithTotals();
        int[] docIds = new int[docs.size()];
        for (int i = 0; i < docs.size(); i++) {
            docIds[i] = docs.get(i).docId;
        }
        return docIds;
    }

    /**
     * Builds one JSON object per doc id, using the device id and the id of the employee looked up
     * by App.username. InvoiceId is always sent empty, and each line carries only its ItemID,
     * received quantity and cost. Any exception, for example GetDoc returning null for an unknown
     * id, ends the loop, so the array returned holds only the documents built before the failure.
     */
    public static JSONArray BuildRequestBody(int[] docIds) {
            JSONArray requestBody = new JSONArray();
        try {
            //Get the current employee so we can get the id.
            EmployeeData employeeData = new EmployeeData();
            new Device();
            Employee employee = employeeData.getEmployeeByUsername(App.username);
            int deviceId = Device.getCoreDeviceID();
            int employeeId = employee.employeeId;

            for (int docId : docIds) {
                ReceivingAPI.UploadReceivingDocRequest body = new ReceivingAPI.UploadReceivingDocRequest();
                ArrayList<ReceivingAPI.UploadReceivingDocRequestLineItem> lineItems = new ArrayList<>();
                ReceivingDocument doc = ReceivingDocData.GetDoc(docId);

                body.setDeviceId(deviceId);
                body.setAdditionalCharges(doc.additionalCharges);
                body.setShippingCharges(doc.shippingCharges);
                body.setReferenceValue(doc.referenceValue);
                body.setSysOrderId(doc.sysOrderId);
                body.setInvoiceId("");
                body.setVendorId(doc.vendorId);
                body.setEmployeeId(employeeId);


                for (ReceivingDocumentLineItem lineItem : doc.LineItems) {
                    ReceivingAPI.UploadReceivingDocRequestLineItem lineDto = new ReceivingAPI.UploadReceivingDocRequestLineItem();
                    lineDto.setItemId(lineItem.itemId);
                    lineDto.setQtyReceived(lineItem.qtyReceived);
                    lineDto.setCost(lineItem.cost);

                    lineItems.add(lineDto);
                }

                body.setLineItems(lineItems);

                    // The TypeToken carries the full request type into serialize. Parsing its
                    // output back into a JSONObject makes the array hold JSON objects rather than
                    // strings.
                    Type type = new TypeToken<ReceivingAPI.UploadReceivingDocRequest>(){}.getType();
                    JSONObject result = new JSONObject(body.serialize(body, type));
                    requestBody.put(result);
                }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

            return requestBody;
    }

    /**
     * One row of GetHeadersWithTotals. shippingFees and additionalFees hold the header's
     * ShippingCharges and AdditionalCharges, totalItemCost is the rounded sum over non-deleted
     * lines, and itemCount counts those lines.
     */
    static class GetHeadersWithTotalResult {
        int docId;
        String vendorId, vendorName;
        int employeeId;
        String baseType;
        int sysOrderId;
        String invoiceId;
        double shippingFees;
        double additionalFees;
        double totalItemCost;
        int itemCount;
    }

}
