/*
 * Keeps the local SQLite Item and Departments tables in step with a remote REST API, and reads
 * item rows back as Item objects for lookups. SyncData fetches every department and then downloads
 * changed items page by page; the item download asks for rows newer than the highest local Version
 * and writes each page in one transaction through updateItemRecord, which updates a row whose
 * ItemID already exists and inserts it otherwise. getItemFullDetailsCore refreshes one item
 * together with its packs, discounts, vendor items and vendor deals, and flags that item
 * IgnoreNextSync so it is left out of the version used by the paged download. syncItemsDeleted
 * removes items the server reports as deleted, keeping its own version counter in
 * SharedPreferences. The compiled insert and update statements are cached per instance, so one
 * instance should keep using the same database.
 */
package com.privovan.odscanner;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.privovan.odscanner.api.ODScannerAPI;
import com.privovan.odscanner.api.privovan.model.ItemFullDetailResponse;
import com.privovan.odscanner.helpers.StringHelper;
import com.privovan.odscanner.repositories.DataManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;


/**
 * Each instance holds a Context, a Device, two optional progress listeners and two lazily compiled
 * statements; the listeners are called only from the item and deleted-item sync loops.
 */
public class ItemData {

  /**
   * Receives the running record count across all pages and the server's totalRecords once per
   * downloaded item; when null, no progress is reported.
   */
  private onSyncProgress listener;


  /**
   * Receives a zero-based index and the total count per deleted item, so for 3 deletions the calls
   * are (0,3), (1,3), (2,3) and never (3,3).
   */
  private onSyncDeletedProgress deletedListener;
  private Context mContext;
  /**
   * Values are bound by position, indexes 1 through 38 in updateItemRecord, and there is no column
   * list, so the bind order must match the Item table's own column order exactly.
   */
  private String mItemInsertSQL = "INSERT INTO Item VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

  /**
   * Indexes 1 to 38 fill the SET list and index 39 is the ItemID in the WHERE clause; ItemID is
   * also set at index 2 to the same value, so the key never changes.
   */
  private String mItemUpdateSQL = "UPDATE Item  Set Version = ?, ItemID = ?, UPC1 = ?, UPC2 = ?, UPC3 = ?, ItemName = ?, "
          + "ItemDescription = ?, ItemSize = ?, Brand = ?, Form = ?, DepartmentCode = ?, Cost = ?, Price = ?, "
          + "ChargeTax1 = ?, ChargeTax2 = ?, ChargeTax3 = ?, IsEbtEligible = ?, MinimumPrice = ?, PromptForPrice = ?, "
          + "AskForWeight = ?, BottleDepositAmount = ?, IncludeItemOnLookupList = ?, NoExtraDiscounts = ?, "
          + "CalculateCostOfGoodsSold = ?, CostOfGoodsSoldAccount = ?, RevenueAccount = ?, "
          + "IsNew = ?, IgnoreNextSync = ?, "
          + "UseOverrideFormula = ?, OverrideFormulaPriceType = ?, OverrideFormulaOperator = ?, OverrideFormulaOperand = ?, OverrideFormulaRounding = ?, "
          + "BaseMsrp = ?, BasePrice = ?, CascadeMasterFromPLU = ?, DoNotRestock = ?, IsNotRewardEligible = ? "
          + "WHERE ItemID = ? ";
  /**
   * Compiled on first use against the database passed at that moment and reused for every later
   * write by this instance.
   */
  private SQLiteStatement mItemInsertSqlStmt;
  private SQLiteStatement mItemUpdateSqlStmt;

  /**
   * Supplies the partner ID placed in the sync URLs.
   */
  private Device mDevice;

  /**
   * Only stores the context and creates the Device; no database or network work happens until a
   * method is called.
   */
  public ItemData(final Context context) {
    mContext = context;
    mDevice = new Device();
  }

  /**
   * Replaces any earlier listener; pass null to stop progress reporting.
   */
  public void setOnSyncProgessListener(onSyncProgress l) {
    listener = l;
  }

  void setOnSyncDeletedProgressListener(onSyncDeletedProgress l) { deletedListener = l; }

  /**
   * Runs the department fetch before the item download. Each step catches its own errors, so a
   * failed department request does not stop the item sync, and the return value is 0 whatever
   * happens.
   */
  public Integer SyncData() {
    Integer intRetVal = 0;

    Integer intPartnerID = mDevice.getPartnerID();

    GetDepartmentChanges(intPartnerID);
    syncItemChanges(intPartnerID);

    return intRetVal;
  }

  /**
   * The license code is lower-cased first, so "RU" and "ru" both give false; every other code,
   * including "ra", gives true.
   */
  public static boolean allowAddManaged(String screenName) {
    Device mDevice = new Device();
    String license = mDevice.getDeviceLicense().toLowerCase();

    if (license.equals("ru")) {
      return false;
    }

    return true;
  }

  /**
   * License "ru" allows manual adds on every screen; "ra" allows them only when screenName is
   * exactly "ItemEdit" (case-sensitive), and any other license gives false. Example: "RA" with
   * "ItemEdit" is true, "RA" with "itemedit" is false.
   */
  public static boolean allowAddManual(String screenName) {
    Device mDevice = new Device();
    String license = mDevice.getDeviceLicense().toLowerCase();

    if (license.equals("ru")) {
      return true;
    }

    if (license.equals("ra")) {
      if (screenName.equals("ItemEdit")) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns 0 both for an empty table and when the count query throws.
   */
  long getItemsCount() {
    long lRetVal = 0;

    try {
      SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
      // get row count
      lRetVal = DatabaseUtils.queryNumEntries(db, "Item");
    } catch (Exception e) {
      e.printStackTrace();
    }

    return lRetVal;
  }

  /**
   * Clears Item and then ItemPack with two separate statements and no transaction, so if the
   * second delete fails the Item rows are already gone.
   */
  void deleteAllItems() {
    SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
    try {
      db.execSQL("delete from Item");
      db.execSQL("delete from ItemPack");
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Returns 0 both for an empty ItemDiscount table and when the count query throws.
   */
  long getItemDiscountsCount() {
    long lRetVal = 0;

    try {
      SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
      // get row count
      lRetVal = DatabaseUtils.queryNumEntries(db, "ItemDiscount");
    } catch (Exception e) {
      e.printStackTrace();
    }

    return lRetVal;
  }

  /**
   * Errors are printed and swallowed, so callers cannot tell whether the rows were removed.
   */
  void deleteAllItemDiscounts() {
    SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
    try {
      db.execSQL("delete from ItemDiscount");
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Returns 0 both for an empty Departments table and when the count query throws.
   */
  long getDepartmentsCount() {
    long lRetVal = 0;

    try {
      SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
      // get row count
      lRetVal = DatabaseUtils.queryNumEntries(db, "Departments");
    } catch (Exception e) {
      e.printStackTrace();
    }

    return lRetVal;
  }

  /**
   * Errors are printed and swallowed, so callers cannot tell whether the rows were removed.
   */
  void deleteAllDepartments() {
    SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
    try {
      db.execSQL("delete from Departments");
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Reads every Item row but fills only version, IDs, UPCs, text fields, department, cost and
   * price; all other Item fields keep their defaults. An empty table gives an empty list. A NULL
   * name or description makes trim() throw, and the catch then returns the rows already added
   * before that one.
   */
  public List<Item> getItems() {
    List<Item> lstRetVal = new ArrayList<Item>();

    Cursor cursor = null;
    SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();

    try {

      cursor = db.rawQuery("select * from Item",
              new String[]{});
      if (cursor == null) {
        return lstRetVal;
      }

      if (!cursor.moveToFirst()) {
        return lstRetVal;
      }

      // Column positions are looked up once, before the loop, instead of once per row.
      int iVersion = cursor.getColumnIndex("Version"),
              iItemID = cursor.getColumnIndex("ItemID"),
              iUPC1 = cursor.getColumnIndex("UPC1"),
              iUPC2 = cursor.getColumnIndex("UPC2"),
              iUPC3 = cursor.getColumnIndex("UPC3"),
              iItemName = cursor.getColumnIndex("ItemName"),
              iItemDescription = cursor.getColumnIndex("ItemDescription"),
              iItemSize = cursor.getColumnIndex("ItemSize"),
              iBrand = cursor.getColumnIndex("Brand"),
              iForm = cursor.getColumnIndex("Form"),
              iDepartmentCode = cursor.getColumnIndex("DepartmentCode"),
              iCost = cursor.getColumnIndex("Cost"),
              iPrice = cursor.getColumnIndex("Price");

      // do-while is used because moveToFirst has already positioned the cursor on the first row.
      do {
        Item current = new Item();
        // Assign values
        current.Version = cursor.getLong(iVersion);
        current.ItemID = cursor.getString(iItemID);
        current.UPC1 = cursor.getString(iUPC1);
        current.UPC2 = cursor.getString(iUPC2);
        current.UPC3 = cursor.getString(iUPC3);
        current.ItemName = cursor.getString(iItemName).trim();
        current.ItemDescription = cursor.getString(iItemDescription).trim();
        current.ItemSize = cursor.getString(iItemSize);
        current.Brand = cursor.getString(iBrand);
        current.Form = cursor.getString(iForm);
        current.DepartmentCode = cursor.getString(iDepartmentCode);
        current.Cost = cursor.getDouble(iCost);
        current.Price = cursor.getDouble(iPrice);
        lstRetVal.add(current);
      } while (cursor.moveToNext());
      // Closes on the normal path; the finally block covers the exception path without closing
      // twice.
      cursor.close();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }

    return lstRetVal;
  }

  /**
   * Convenience overload that passes true for catchErrors.
   */
  public Item getItem(String upc) {
    return getItem(upc, true);
  }

  /**
   * Looks up one item whose ItemID or any of its three UPC columns equals the upper-cased code and
   * returns the first matching row in full, or null when nothing matches. A null code throws
   * inside the try and also yields null.
   */
  Item getItem(String upc, Boolean catchErrors) {
    Cursor cursor = null;
    SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();

    Item current = null;
    try {

      // The same upper-cased value is bound to all four placeholders; for example "abc123" is
      // searched as "ABC123" in every column, so stored codes have to be stored in that form to
      // match.
      cursor = db.rawQuery("select * from Item where itemID = ? OR UPC1 = ? OR UPC2 = ? OR UPC3 = ?", new String[]{upc.toUpperCase(),
          upc.toUpperCase(), upc.toUpperCase(), upc.toUpperCase()});
      if (cursor == null) {
        return current;
      }

      if (!cursor.moveToFirst()) {
        return current;
      }

      current = new Item();
      // Assign values from the first matching row
      current.Version = cursor.getLong(cursor.getColumnIndex("Version"));
      current.ItemID = cursor.getString(cursor.getColumnIndex("ItemID"));
      current.UPC1 = cursor.getString(cursor.getColumnIndex("UPC1"));
      current.UPC2 = cursor.getString(cursor.getColumnIndex("UPC2"));
      current.UPC3 = cursor.getString(cursor.getColumnIndex("UPC3"));
      current.ItemName = cursor.getString(cursor.getColumnIndex("ItemName"));
      // These five text columns go through StringHelper.ifNull with an empty-string fallback,
      // whereas ItemName, the UPCs and the account columns keep whatever the cursor returns.
      current.ItemDescription = StringHelper.ifNull(cursor.getString(cursor.getColumnIndex("ItemDescription")), "");
      current.ItemSize = StringHelper.ifNull(cursor.getString(cursor.getColumnIndex("ItemSize")), "");
      current.Brand = StringHelper.ifNull(cursor.getString(cursor.getColumnIndex("Brand")), "");
      current.Form = StringHelper.ifNull(cursor.getString(cursor.getColumnIndex("Form")), "");
      current.DepartmentCode = StringHelper.ifNull(cursor.getString(cursor.getColumnIndex("DepartmentCode")), "");
      current.Cost = cursor.getDouble(cursor.getColumnIndex("Cost"));
      current.Price = cursor.getDouble(cursor.getColumnIndex("Price"));
      // Flag columns are decoded as "1" to true and "0" to false; any other text goes to
      // Boolean.parseBoolean, so "true" in any case gives true and everything else false. A NULL
      // column makes equals throw, and the catch then returns the partly filled Item.
      if (cursor.getString(cursor.getColumnIndex("ChargeTax1")).equals("1")) {
        current.ChargeTax1 = true;
      } else { //0
        if (cursor.getString(cursor.getColumnIndex("ChargeTax1")).equals("0")) {
          current.ChargeTax1 = false;
        } else {
          current.ChargeTax1 = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("ChargeTax1")));
        }
      }
      if (cursor.getString(cursor.getColumnIndex("ChargeTax2")).equals("1")) {
        current.ChargeTax2 = true;
      } else { //0
        if (cursor.getString(cursor.getColumnIndex("ChargeTax2")).equals("0")) {
          current.ChargeTax2 = false;
        } else {
          current.ChargeTax2 = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("ChargeTax2")));
        }
      }
      if (cursor.getString(cursor.getColumnIndex("ChargeTax3")).equals("1")) {
        current.ChargeTax3 = true;
      } else { //0
        if (cursor.getString(cursor.getColumnIndex("ChargeTax3")).equals("0")) {
          current.ChargeTax3 = false;
        } else {
          current.ChargeTax3 = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("ChargeTax3")));
        }
      }
      // Same three-way decoding as the tax flags; updateItemRecord stores these flags as 1 or 0,
      // which getString reads back as "1" or "0".
      if (cursor.getString(cursor.getColumnIndex("IsEbtEligible")).equals("1")) {
        current.IsEbtEligible = true;
      } else { //0
        if (cursor.getString(cursor.getColumnIndex("IsEbtEligible")).equals("0")) {
          current.IsEbtEligible = false;
        } else {
          current.IsEbtEligible = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IsEbtEligible")));
        }
      }
      current.MinimumPrice = cursor.getDouble(cursor.getColumnIndex("MinimumPrice"));
      if (cursor.getString(cursor.getColumnIndex("PromptForPrice")).equals("1")) {
        current.PromptForPrice = true;
      } else { //0
        if (cursor.getString(cursor.getColumnIndex("PromptForPrice")).equals("0")) {
          current.PromptForPrice = false;
        } else {
          current.PromptForPrice = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("PromptForPrice")));
        }
      }
      if (cursor.getString(cursor.getColumnIndex("AskForWeight")).equals("1")) {
        current.AskForWeight = true;
      } else { //0
        if (cursor.getString(cursor.getColumnIndex("AskForWeight")).equals("0")) {
          current.AskForWeight = false;
        } else {
          current.AskForWeight = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("AskForWeight")));
        }
      }
      current.BottleDepositAmount = cursor.getDouble(cursor.getColumnIndex("BottleDepositAmount"));
      if (cursor.getString(cursor.getColumnIndex("IncludeItemOnLookupList")).equals("1")) {
        current.IncludeItemOnLookupList = true;
      } else { //0
        if (cursor.getString(cursor.getColumnIndex("IncludeItemOnLookupList")).equals("0")) {
          current.IncludeItemOnLookupList = false;
        } else {
          current.IncludeItemOnLookupList = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("IncludeItemOnLookupList")));
        }
      }
      if (cursor.getString(cursor.getColumnIndex("NoExtraDiscounts")).equals("1")) {
        current.NoExtraDiscounts = true;
      } else { //0
        if (cursor.getString(cursor.getColumnIndex("NoExtraDiscounts")).equals("0")) {
          current.NoExtraDiscounts = false;
        } else {
          current.NoExtraDiscounts = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("NoExtraDiscounts")));
        }
      }
      if (cursor.getString(cursor.getColumnIndex("CalculateCostOfGoodsSold")).equals("1")) {
        current.CalculateCostOfGoodsSold = true;
      } else { //0
        if (cursor.getString(cursor.getColumnIndex("CalculateCostOfGoodsSold")).equals("0")) {
          current.CalculateCostOfGoodsSold = false;
        } else {
          current.CalculateCostOfGoodsSold = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("CalculateCostOfGoodsSold")));
        }
      }
      // Account strings are copied as read and may be null.
      current.CostOfGoodsSoldAccount = cursor.getString(cursor.getColumnIndex("CostOfGoodsSoldAccount"));
      current.RevenueAccount = cursor.getString(cursor.getColumnIndex("RevenueAccount"));
      if (cursor.getString(cursor.getColumnIndex("UseOverrideFormula")).equals("1")) {
        current.useOverrideFormula = true;
      } else { //0
        if (cursor.getString(cursor.getColumnIndex("UseOverrideFormula")).equals("0")) {
          current.useOverrideFormula = false;
        } else {
          current.useOverrideFormula = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("UseOverrideFormula")));
        }
      }
      current.overrideFormulaPriceType = cursor.getString(cursor.getColumnIndex("OverrideFormulaPriceType"));
      current.overrideFormulaOperator = cursor.getString(cursor.getColumnIndex("OverrideFormulaOperator"));
      // The column is named OverrideFormulaOperand but fills overrideFormulaOperatorValue,
      // matching index 32 of the insert and update statements.
      current.overrideFormulaOperatorValue = cursor.getDouble(cursor.getColumnIndex("OverrideFormulaOperand"));
      current.overrideFormulaRounding = cursor.getInt(cursor.getColumnIndex("OverrideFormulaRounding"));
      current.baseMsrp = cursor.getDouble(cursor.getColumnIndex("BaseMsrp"));
      current.basePrice = cursor.getDouble(cursor.getColumnIndex("BasePrice"));
      current.cascadeMasterFromPLU = cursor.getInt(cursor.getColumnIndex("CascadeMasterFromPLU"));
      // Objects.equals tolerates a NULL column, so only the text "1" gives true; NULL, "0" or
      // anything else gives false.
      if (Objects.equals(cursor.getString(cursor.getColumnIndex("DoNotRestock")), "1")) {
        current.DoNotRestock = true;
      } else {
        current.DoNotRestock = false;
      }
      if (Objects.equals(cursor.getString(cursor.getColumnIndex("IsNotRewardEligible")), "1")) {
        current.IsNotRewardEligible = true;
      } else {
        current.IsNotRewardEligible = false;
      }

      // Closed here on success; the finally block closes it when an exception skipped this line.
      cursor.close();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }

  // Null when the lookup matched nothing or failed before the Item was created.
  return current;
  }

  /**
   * Fetches one item's full detail through ODScannerAPI and writes it locally: the item row, up to
   * three pack rows, its discounts, its vendor items and its vendor deals. None of these writes
   * share a transaction, so a failure part way leaves earlier writes in place. The second argument
   * to getItemFullDetails starts as forceRefresh and is forced to true when the license is "rb"
   * (case-insensitive). Returns true whenever no exception escaped, including when the response is
   * null and nothing was written.
   */
  public boolean getItemFullDetailsCore(String itemId, boolean forceRefresh) {

    boolean blnRetVal = false;

    try {
      boolean useCache = forceRefresh;

      ItemFullDetailResponse response;

      if ((new Device()).getDeviceLicense().equalsIgnoreCase("rb")) {
        useCache = true;
      }

      response = ODScannerAPI.getItemFullDetails(itemId, useCache);

      if (response != null)
      {

        // Update Item
        ItemData itemData = new ItemData(App.getContext());
        Item item = new Item();
        item.Version = response.version;
        item.ItemID = response.itemId;
        item.UPC1 = response.upc1;
        item.UPC2 = response.upc2;
        item.UPC3 = response.upc3;
        item.ItemName = response.itemName;
        item.ItemDescription = response.itemDescription;
        item.ItemSize = response.itemSize;
        item.Brand = response.brand;
        item.Form = response.form;
        item.DepartmentCode = response.departmentCode;
        item.Cost = response.cost;
        item.Price = response.price;
        item.ChargeTax1 = response.chargeTax1;
        item.ChargeTax2 = response.chargeTax2;
        item.ChargeTax3 = response.chargeTax3;
        item.IsEbtEligible = response.isEbtEligible;
        item.MinimumPrice = response.minimumPrice;
        item.PromptForPrice = response.promptForPrice;
        item.AskForWeight = response.askForWeight;
        item.BottleDepositAmount = response.bottleDepositAmount;
        item.IncludeItemOnLookupList = response.includeItemOnLookupList;
        item.NoExtraDiscounts = response.noExtraDiscounts;
        item.CalculateCostOfGoodsSold = response.calculateCostOfGoodsSold;
        item.CostOfGoodsSoldAccount = response.costOfGoodsSoldAccount;
        item.RevenueAccount = response.revenueAccount;
        item.useOverrideFormula = response.useOverrideFormula;
        item.overrideFormulaPriceType = response.overrideFormulaPriceType;
        item.overrideFormulaOperator = response.overrideFormulaOperator;
        item.overrideFormulaOperatorValue = response.overrideFormulaOperatorValue;
        item.overrideFormulaRounding = response.overrideFormulaRounding;
        item.baseMsrp = response.baseMsrp;
        item.basePrice = response.basePrice;
        item.DoNotRestock = response.doNotRestockItem;
        // The response carries a positive flag and the table a negative one, so isRewardEligible
        // true is stored as IsNotRewardEligible 0.
        item.IsNotRewardEligible = !response.isRewardEligible;
        item.cascadeMasterFromPLU = response.cascadeMasterFromPlu;
        // Written as an existing, not newly created item.
        item.IsNew = false;
        // GetLastItemVersion ignores rows with IgnoreNextSync = 1. Example: if bulk sync left the
        // highest version at 500 and this refresh stores an item at version 900, the next paged
        // download still asks for versions after 500 instead of skipping items between 500 and
        // 900.
        item.IgnoreNextSync = true;
        itemData.updateItemRecord(item);

        // Update item pack
        ItemPackData myItemPackData = new ItemPackData(App.getContext());

        // Pack 1, 2 and 3 map to PackRow 0, 1 and 2. A pack that is null or has quantity 0 or less
        // is skipped, so an existing local pack row in that slot is left as it was.
        if (response.itemPack1 != null) {
          if (response.itemPack1.packQuantity > 0) {
            ItemPack itemPack = new ItemPack();
            itemPack.ItemId = response.itemId;
            itemPack.PackName = response.itemPack1.packName;
            itemPack.PackPrice = response.itemPack1.packPrice;
            itemPack.PackQuantity = response.itemPack1.packQuantity;
            itemPack.PackRow = 0;
            itemPack.ItemPackId = response.itemPack1.itemPackId;
            itemPack.Version = response.itemPack1.version;

            myItemPackData.UpdatePackItemRecord(itemPack);
          }
        }

        if (response.itemPack2 != null) {
          if (response.itemPack2.packQuantity > 0) {
            ItemPack itemPack = new ItemPack();
            itemPack.ItemId = response.itemId;
            itemPack.PackName = response.itemPack2.packName;
            itemPack.PackPrice = response.itemPack2.packPrice;
            itemPack.PackQuantity = response.itemPack2.packQuantity;
            itemPack.PackRow = 1;
            itemPack.ItemPackId = response.itemPack2.itemPackId;
            itemPack.Version = response.itemPack2.version;

            myItemPackData.UpdatePackItemRecord(itemPack);
          }
        }

        if (response.itemPack3 != null) {
          if (response.itemPack3.packQuantity > 0) {
            ItemPack itemPack = new ItemPack();
            itemPack.ItemId = response.itemId;
            itemPack.PackName = response.itemPack3.packName;
            itemPack.PackPrice = response.itemPack3.packPrice;
            itemPack.PackQuantity = response.itemPack3.packQuantity;
            itemPack.PackRow = 2;
            itemPack.ItemPackId = response.itemPack3.itemPackId;
            itemPack.Version = response.itemPack3.version;

            myItemPackData.UpdatePackItemRecord(itemPack);
          }
        }

        // Update ItemDiscount
        for (int intDiscountCount = 0; intDiscountCount < response.itemDiscounts.size(); intDiscountCount++) {
          ItemFullDetailResponse.itemDiscount tmpDiscount = response.itemDiscounts.get(intDiscountCount);

          // Each discount is written through the shared repository keyed by its itemDiscountId,
          // with the response's itemId as the owner.
          DataManager.getInstance().getItemDiscountRepository().replace(tmpDiscount.itemDiscountId, response.itemId, tmpDiscount.quantity, tmpDiscount.isMoreOnly, tmpDiscount.amount, tmpDiscount.discountType,
                  tmpDiscount.startDate, tmpDiscount.endDate, tmpDiscount.roundToNearest, null, tmpDiscount.version);

        }

        // Update VendorItem
        for (int intVendorItem = 0; intVendorItem < response.vendorItems.size(); intVendorItem++) {
          ItemFullDetailResponse.vendorItem  tmpVendorItem = response.vendorItems.get(intVendorItem);


          VendorItemData.vendorItemUpsert(tmpVendorItem.version, tmpVendorItem.vendorID, response.itemId, tmpVendorItem.vendorItemID, tmpVendorItem.vendorUPC,
                  tmpVendorItem.minQty, tmpVendorItem.maxQty, tmpVendorItem.qtyMultiple, tmpVendorItem.qtyDivisor, tmpVendorItem.casePack, tmpVendorItem.msrp,
                  tmpVendorItem.price, tmpVendorItem.itemStatus, tmpVendorItem.itemStausDate, 0);
        }

        // Update VendorItemDeal
        VendorItemDealData myVendorItemDealData = new VendorItemDealData(App.getContext());

        // Unlike discounts and vendor items, the deal list may be null, in which case no deals are
        // written.
        if (response.vendorItemDeals != null) {
          for (int intVendorItemDeal = 0; intVendorItemDeal < response.vendorItemDeals.size(); intVendorItemDeal++) {
            ItemFullDetailResponse.vendorItemDeal  tmpVendorItemDeal = response.vendorItemDeals.get(intVendorItemDeal);
            if (tmpVendorItemDeal.vendorItemID != null) {
              // Trimming before the upsert keeps padded vendor item IDs from being stored with
              // surrounding spaces.
              tmpVendorItemDeal.vendorItemID = tmpVendorItemDeal.vendorItemID.trim();
            }


            myVendorItemDealData.vendorItemUpsert(tmpVendorItemDeal.version, tmpVendorItemDeal.vendorID, response.itemId, tmpVendorItemDeal.vendorItemID,
                    tmpVendorItemDeal.quantity, tmpVendorItemDeal.discountType, tmpVendorItemDeal.regularPrice, tmpVendorItemDeal.discountPrice,
                    tmpVendorItemDeal.discountAmount, tmpVendorItemDeal.discountFree, tmpVendorItemDeal.moreFlag, tmpVendorItemDeal.startDate, tmpVendorItemDeal.endDate,
                    tmpVendorItemDeal.dealText);

          }
        }
      }

      // Reached whenever nothing threw, even if the response was null.
      blnRetVal = true;

    } catch (Exception e) {
      e.printStackTrace();
    }



    return blnRetVal;
  }

  /**
   * Synchronously fetches one item by partner and item ID, parses the JSON object into an Item,
   * and, when updateVendors is true, stores the item and then syncs its vendor data. Returns null
   * on any network, parse or write error; a missing required key makes getString or getBoolean
   * throw and so also gives null.
   */
  private Item z_old_06302021_getManagedItemFromCore(Integer partnerID, String itemID, Boolean updateVendors) {

    Item itmRetVal = null;
    try {
      String url = App.getBaseURL() + "/Item/ItemById?partnerId=" + partnerID + "&itemId=" + itemID;

      Request request = new Request.Builder().url(url).build();

      Response response = App.httpClient.newCall(request).execute();
      String jsonString = response.body().string();

      //API returns only one JSON object, so no array here.
      JSONObject obj = new JSONObject(jsonString);

      // Required fields are read with the throwing getters; the override and base price fields
      // further down are optional.
      itmRetVal = new Item();
      itmRetVal.Version = obj.getLong("version");
      itmRetVal.ItemID = obj.getString("itemId");
      itmRetVal.UPC1 = obj.getString("upc1");
      itmRetVal.UPC2 = obj.getString("upc2");
      itmRetVal.UPC3 = obj.getString("upc3");
      itmRetVal.ItemName = obj.getString("itemName");
      itmRetVal.ItemDescription = obj.getString("itemDescription");
      itmRetVal.ItemSize = obj.getString("itemSize");
      itmRetVal.Brand = obj.getString("brand");
      itmRetVal.Form = obj.getString("form");
      itmRetVal.DepartmentCode = obj.getString("departmentCode");
      itmRetVal.Cost = obj.getDouble("cost");
      itmRetVal.Price = obj.getDouble("price");
      itmRetVal.ChargeTax1 = obj.getBoolean("chargeTax1");
      itmRetVal.ChargeTax2 = obj.getBoolean("chargeTax2");
      itmRetVal.ChargeTax3 = obj.getBoolean("chargeTax3");
      itmRetVal.IsEbtEligible = obj.getBoolean("isEbtEligible");
      itmRetVal.MinimumPrice = obj.getDouble("minimumPrice");
      itmRetVal.PromptForPrice = obj.getBoolean("promptForPrice");
      itmRetVal.AskForWeight = obj.getBoolean("askForWeight");
      itmRetVal.BottleDepositAmount = obj.getDouble("bottleDepositAmount");
      itmRetVal.IncludeItemOnLookupList = obj.getBoolean("includeItemOnLookupList");
      itmRetVal.NoExtraDiscounts = obj.getBoolean("noExtraDiscounts");
      itmRetVal.CalculateCostOfGoodsSold = obj.getBoolean("calculateCostOfGoodsSold");
      itmRetVal.CostOfGoodsSoldAccount = obj.getString("costOfGoodsSoldAccount");
      itmRetVal.RevenueAccount = obj.getString("revenueAccount");
      itmRetVal.cascadeMasterFromPLU = obj.getInt("cascadeMasterFromPlu");
      itmRetVal.IsNew = false;
      itmRetVal.IgnoreNextSync = true;
      // org.json's isNull is true both for an explicit JSON null and for a missing key, so either
      // case leaves the field null.
      itmRetVal.useOverrideFormula = (!obj.isNull("useOverrideFormula") ? obj.getBoolean("useOverrideFormula") : null);
      itmRetVal.overrideFormulaPriceType = (!obj.isNull("overrideFormulaPriceType") ? obj.getString("overrideFormulaPriceType") : null);
      itmRetVal.overrideFormulaOperator = (!obj.isNull("overrideFormulaOperator") ? obj.getString("overrideFormulaOperator") : null);
      itmRetVal.overrideFormulaOperatorValue = (!obj.isNull("overrideFormulaOperatorValue") ? obj.getDouble("overrideFormulaOperatorValue") : null);
      itmRetVal.overrideFormulaRounding = (!obj.isNull("overrideFormulaRounding") ? obj.getInt("overrideFormulaRounding") : null);
      itmRetVal.baseMsrp = (!obj.isNull("baseMsrp") ? obj.getDouble("baseMsrp") : null);
      itmRetVal.basePrice = (!obj.isNull("basePrice") ? obj.getDouble("basePrice") : null);

      if (updateVendors) {
        //Sync Vendor Data for this item
        VendorItemData myVendorItemData = new VendorItemData(App.getContext());

        // The item row is written before the vendor sync.
        updateItemRecord(itmRetVal);

        myVendorItemData.syncData(itmRetVal.ItemID);
      }

    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

    return itmRetVal;
  }

  /**
   * Downloads the whole department list and writes it in one transaction, matching rows by
   * department name and writing only the Department column. An empty response body skips the
   * database entirely; any error inside the loop rolls back the whole batch.
   */
  public static void GetDepartmentChanges(Integer partnerID) {
    // Synchronous fetch of all departments; each one is updated or inserted locally

    TokenAdapter adapter = new TokenAdapter(App.getContext());
    adapter.open();

    try {

      // The version is always "0", so every call asks for the full list rather than only changes.
      String url = App.getBaseURL() + "/item/departments?partnerId=" + partnerID + "&version=" + "0";
      Request req = new Request.Builder().url(url).build();

      Response response = App.httpClient.newCall(req).execute();

      String str = response.body().string();

      if (!str.isEmpty()) {

        JSONArray arr = new JSONArray(str);

        adapter.db.beginTransaction();
        try {



          for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.getJSONObject(i);

            ContentValues cv = new ContentValues();
            cv.put("Department", obj.getString("department"));

            // Looks for an existing row with the same name before writing. Example: local {A, B}
            // and server {B, C} leaves {A, B, C}: B is updated to the same value, C is inserted,
            // and A is kept because nothing here deletes.
            Cursor cur = adapter.db.query("Departments", null, "Department = ?", new String[]{obj.getString("department")}, null, null, null);
            if (cur != null && cur.moveToFirst()) {
              adapter.db.update("Departments", cv, "Department = ?", new String[]{obj.getString("department")});
            } else {
              adapter.db.insert("Departments", null, cv);
            }
            // Closed every iteration so one cursor per department is not left open until the loop
            // ends.
            cur.close();
          }
          // Marked successful only after every department was written; endTransaction in the
          // finally block commits it then, and rolls back otherwise.
          adapter.db.setTransactionSuccessful();
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // End the transaction.
          adapter.db.endTransaction();
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // Closed in finally so the adapter is released on both the success and error paths.
      adapter.close();
    }

  }

  /**
   * Returns the highest Version among rows not flagged IgnoreNextSync, as text, or "0" when no
   * such row exists. MAX over no rows yields NULL, which becomes "0"; rows whose IgnoreNextSync is
   * NULL are also excluded, because NULL != 1 is not true in SQL.
   */
  private String GetLastItemVersion() {
    Cursor cursor;
    SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();
    String strRetVal = "0";


    cursor = db.rawQuery("SELECT MAX(version) MaxVersion FROM Item WHERE IgnoreNextSync != 1", null);
    if (cursor != null && cursor.moveToFirst()) {
      strRetVal = cursor.getString(cursor.getColumnIndex("MaxVersion"));
      if (strRetVal == null || strRetVal.isEmpty()) {
        strRetVal = "0";
      }
    }

    cursor.close();

    return strRetVal;

  }

  /**
   * Requests one page of items newer than Version. On any failure the returned object keeps its
   * defaults: zeros for the counters and null results, so callers must handle a null results
   * array.
   */
  private itemPagedResults requestItemChanges(Integer PartnerID, String Version, Integer Page, Integer PageSize) {
    itemPagedResults itmRetVal = new itemPagedResults();

    try {
      String url = App.getBaseURL() + "/item/allitems?partnerId=" + PartnerID +
          "&version=" + Version +
          "&page=" + Page +
          "&pageSize=" + PageSize;

      Request request = new Request.Builder().url(url).build();

      // newBuilder shares App.httpClient's connection pool and settings but allows up to 120
      // seconds for reading and writing a page, since a page can hold up to 1000 items.
      OkHttpClient client = App.httpClient.newBuilder()
          .connectTimeout(10, TimeUnit.SECONDS)
          .readTimeout(120, TimeUnit.SECONDS)
          .writeTimeout(120, TimeUnit.SECONDS)
          .build();

      Response response = client.newCall(request).execute();
      String response_string = response.body().string();

      //the JSON from the call
      JSONObject obj = new JSONObject(response_string);

      // All four counters and the items array are required; a missing key throws and leaves the
      // fields set so far with the rest at defaults.
      itmRetVal.page = obj.getInt("page");
      itmRetVal.pageSize = obj.getInt("pageSize");
      itmRetVal.totalPages = obj.getInt("totalPages");
      itmRetVal.totalRecords = obj.getInt("totalRecords");
      itmRetVal.results = obj.getJSONArray("items");

    } catch (Exception e) {
      e.printStackTrace();
    }
    return itmRetVal;
  }

  /**
   * Downloads every item newer than the local version in pages of 1000 and writes each page in its
   * own transaction. The loop stops when the reported page passes totalPages or a page is empty.
   * Example: if the server reports totalPages 3, pages 1 to 3 are written and the request for page
   * 4 ends the loop. A failed request returns null results, so length() throws and the outer catch
   * ends the whole sync.
   */
  private void syncItemChanges(Integer PartnerID) {
    // Runs synchronously, page by page

    try {
      itemPagedResults itmResult;
      int intRecordCount = 0;
      int intPageSize = 1000;
      int intPage = 1;

      //get the version
      String strVersion = GetLastItemVersion();

      SQLiteDatabase db = DatabaseHelper.getsInstance(mContext).getDatabase();

      //now request items from API

      itmResult = requestItemChanges(PartnerID, strVersion, intPage, intPageSize);
      //now we have items, lets process

      while (itmResult != null && itmResult.page <= itmResult.totalPages && itmResult.results.length() > 0) {

        // One transaction per page. If any item in the page fails, that page is rolled back but
        // the loop still moves to the next page, so the rolled-back items are not retried in this
        // run.
        db.beginTransactionNonExclusive();

        //entire page of records is processed in a single transaction
        try {

          for (int intItemCount = 0; intItemCount < itmResult.results.length(); intItemCount++) {
            JSONObject tmpItem = itmResult.results.getJSONObject(intItemCount);

            // Counted across pages and before the write, so the listener sees for example 1001 of
            // totalRecords on the first item of page 2.
            intRecordCount = intRecordCount + 1;
            if (this.listener != null) {
              // report progress
              this.listener.onItemSync(intRecordCount, itmResult.totalRecords);
            }

            Item currentItem = new Item();

            currentItem.Version = tmpItem.getLong("version");
            currentItem.ItemID = tmpItem.getString("itemId");
            currentItem.UPC1 = tmpItem.getString("upc1");
            currentItem.UPC2 = tmpItem.getString("upc2");
            currentItem.UPC3 = tmpItem.getString("upc3");
            currentItem.ItemName = tmpItem.getString("itemName");
            currentItem.ItemDescription = tmpItem.getString("itemDescription");
            currentItem.ItemSize = tmpItem.getString("itemSize");
            currentItem.Brand = tmpItem.getString("brand");
            currentItem.Form = tmpItem.getString("form");
            currentItem.DepartmentCode = tmpItem.getString("departmentCode");
            currentItem.Price = tmpItem.getDouble("price");
            currentItem.ChargeTax1 = tmpItem.getBoolean("chargeTax1");
            currentItem.ChargeTax2 = tmpItem.getBoolean("chargeTax2");
            currentItem.ChargeTax3 = tmpItem.getBoolean("chargeTax3");
            currentItem.IsEbtEligible = tmpItem.getBoolean("isEbtEligible");
            currentItem.MinimumPrice = tmpItem.getDouble("minimumPrice");
            currentItem.PromptForPrice = tmpItem.getBoolean("promptForPrice");
            currentItem.AskForWeight = tmpItem.getBoolean("askForWeight");
            currentItem.BottleDepositAmount = tmpItem.getDouble("bottleDepositAmount");
            currentItem.IncludeItemOnLookupList = tmpItem.getBoolean("includeItemOnLookupList");
            currentItem.Cost = tmpItem.getDouble("cost");
            currentItem.CalculateCostOfGoodsSold = tmpItem.getBoolean("calculateCostOfGoodsSold");
            currentItem.CostOfGoodsSoldAccount = tmpItem.getString("costOfGoodsSoldAccount");
            currentItem.RevenueAccount = tmpItem.getString("revenueAccount");
            currentItem.NoExtraDiscounts = tmpItem.getBoolean("noExtraDiscounts");
            // These two flags stay null when the key is missing or null, and updateItemRecord then
            // stores NULL rather than 0.
            currentItem.DoNotRestock = (!tmpItem.isNull("doNotRestockItem") ? tmpItem.getBoolean("doNotRestockItem") : null);
            currentItem.IsNotRewardEligible = (!tmpItem.isNull("isNotRewardEligible") ? tmpItem.getBoolean("isNotRewardEligible") : null);
            currentItem.IsNew = false;
            // Bulk-synced rows count toward the next GetLastItemVersion, and writing one over a
            // row refreshed by getItemFullDetailsCore clears that row's IgnoreNextSync flag.
            currentItem.IgnoreNextSync = false;
            currentItem.useOverrideFormula = (!tmpItem.isNull("useOverrideFormula") ? tmpItem.getBoolean("useOverrideFormula") : null);
            currentItem.overrideFormulaPriceType = (!tmpItem.isNull("overrideFormulaPriceType") ? tmpItem.getString("overrideFormulaPriceType") : null);
            currentItem.overrideFormulaOperator = (!tmpItem.isNull("overrideFormulaOperator") ? tmpItem.getString("overrideFormulaOperator") : null);
            currentItem.overrideFormulaOperatorValue = (!tmpItem.isNull("overrideFormulaOperatorValue") ? tmpItem.getDouble("overrideFormulaOperatorValue") : null);
            currentItem.overrideFormulaRounding = (!tmpItem.isNull("overrideFormulaRounding") ? tmpItem.getInt("overrideFormulaRounding") : null);
            currentItem.baseMsrp = (!tmpItem.isNull("baseMsrp") ? tmpItem.getDouble("baseMsrp") : null);
            currentItem.basePrice = (!tmpItem.isNull("basePrice") ? tmpItem.getDouble("basePrice") : null);
            // Defaults to 0 instead of null when the key is missing or null.
            currentItem.cascadeMasterFromPLU = (!tmpItem.isNull("cascadeMasterFromPlu") ? tmpItem.getInt("cascadeMasterFromPlu") : 0);

            // A false return becomes an exception so the catch skips setTransactionSuccessful and
            // the whole page rolls back instead of being committed partly.
            if (!this.updateItemRecord(currentItem, db)) {
              throw new IllegalStateException("Item write failed: " + currentItem.ItemID);
            }
          }
          db.setTransactionSuccessful();

        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // End the transaction.
          db.endTransaction();
        }

        //get next page of records
        intPage = intPage + 1;
        // The next page uses the same version as the first request.
        itmResult = requestItemChanges(PartnerID, strVersion, intPage, intPageSize);


      }

    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Fetches items deleted after the stored DeletedItemLastVersion (0 on first run) and removes
   * their VendorItemDeal, VendorItem and Item rows in one transaction, then saves the highest
   * version seen. Example: stored 40, server returns versions 41, 45 and 43, so 45 is saved. An
   * empty array deletes nothing and saves the unchanged value.
   */
  void syncItemsDeleted() {
    int partnerId = mDevice.getPartnerID();
    SharedPreferences pref = App.getSharedPreferences();
    long localVersion = pref.getLong("DeletedItemLastVersion", 0);

    //Get list of items deleted since last sync, delete them locally.

    String url = App.getBaseURL() + "/item/DeletedItems?partnerId=" + partnerId + "&version=" + localVersion;

    Request req = new Request.Builder().url(url).build();

    try {
      Response response = App.httpClient.newCall(req).execute();
      String json = response.body().string();

      JSONArray arr = new JSONArray(json);
      TokenAdapter adapter = new TokenAdapter(mContext);
      adapter.open();
      adapter.db.beginTransaction();
      int totalRecordCount = arr.length();
      try {
        for (int i = 0; i < totalRecordCount; i++) {
          JSONObject obj = arr.getJSONObject(i);
          if (deletedListener != null) {
            deletedListener.onDeletedItemSync(i, totalRecordCount);
          }

          long rowVersion = obj.getLong("version");
          String[] prm = new String[]{ obj.getString("itemId")};
          // All three deletes for one item sit in the same transaction as every other item's, so a
          // failure on any item undoes the whole batch.
          adapter.db.delete("VendorItemDeal", "ItemID=?", prm);
          adapter.db.delete("VendorItem", "ItemID=?", prm);
          adapter.db.delete("Item", "ItemID=?", prm);

          // Tracks the maximum rather than the last value, so the result does not depend on the
          // order the server returns rows in.
          if (rowVersion > localVersion) localVersion = rowVersion;
        }
        // The preference is written only after the transaction is committed; on failure the old
        // version stays and the next call requests the same deletions again.
        adapter.db.setTransactionSuccessful();
        adapter.db.endTransaction();
        adapter.close();
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("DeletedItemLastVersion", localVersion);
        // commit writes the preference synchronously before returning.
        editor.commit();
      } catch (Exception e) {
        e.printStackTrace();
        // Ending a transaction that was never marked successful rolls back every delete made in
        // this batch.
        if (adapter.db.inTransaction()) {
          adapter.db.endTransaction();
          adapter.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * One page of the item download: the page number, requested size, server totals and the raw
   * items array, which is null until a response was parsed.
   */
  private class itemPagedResults {
    int page;
    int pageSize;
    int totalRecords;
    int totalPages;
    public org.json.JSONArray results;
  }

  /**
   * Holds one deleted item's version, ID and deletion date.
   */
  private class deletedItem {
    public long version;
    public String itemID;
    public Date deleteDate;

  }

  /**
   * Compiled once against the database passed on the first call; later calls return the same
   * statement even if given another database, so callers must always pass the same one.
   */
  private SQLiteStatement getCompiledItemInsertSqlStatement(SQLiteDatabase db) {
    if (mItemInsertSqlStmt == null) {
      mItemInsertSqlStmt = db.compileStatement(mItemInsertSQL);
    }

    return mItemInsertSqlStmt;
  }

  /**
   * Same caching rule as the insert statement: bound to the database of the first call.
   */
  private SQLiteStatement getCompiledItemUpdateSqlStatement(SQLiteDatabase db) {
    if (mItemUpdateSqlStmt == null) {
      mItemUpdateSqlStmt = db.compileStatement(mItemUpdateSQL);
    }

    return mItemUpdateSqlStmt;
  }

  /**
   * Binds NULL for a null value instead of calling bindString, which does not accept null.
   */
  private static void bindStringOrNull(SQLiteStatement stmt, int index, String value) {
    if (value != null) {
      stmt.bindString(index, value);
    } else {
      stmt.bindNull(index);
    }
  }

  /**
   * Uses DatabaseHelper's database directly; the write is not wrapped in a transaction here.
   */
  public Boolean updateItemRecord(Item item) {
    return updateItemRecord(item, DatabaseHelper.getsInstance(mContext).getDatabase());
  }

  /**
   * Checks for a row with the same ItemID and runs the cached UPDATE if one exists, otherwise the
   * cached INSERT. Returns true after an update runs (whatever its row count) or after an insert
   * returns a row ID of 1 or more; false on any Throwable or on a failed insert. The sync loop
   * relies on false to roll back a page.
   */
  private Boolean updateItemRecord(Item item, SQLiteDatabase db) {
    Boolean blnRetVal = false;
    Cursor cursor = null;
    try {
      cursor = db.query("Item", null, "itemId = ?", new String[]{item.ItemID}, null, null, null);

      if (cursor != null && cursor.moveToFirst()) {
        // Update
        SQLiteStatement sqlStmt = getCompiledItemUpdateSqlStatement(db);

        // Needed because the statement is reused across items: clearBindings resets every index to
        // NULL. Example: if the previous insert had UPC2 "X1" and the next item's UPC2 is null,
        // the insert branch binds nothing at index 4, and only this reset stops "X1" being stored
        // again.
        sqlStmt.clearBindings();

        // Assign values and execute the update
        sqlStmt.bindLong(1, item.Version);
        sqlStmt.bindString(2, item.ItemID);
        if (item.UPC1 != null) {
          sqlStmt.bindString(3, item.UPC1);
        } else {
          sqlStmt.bindNull(3);
        }
        if (item.UPC2 != null) {
          sqlStmt.bindString(4, item.UPC2);
        } else {
          sqlStmt.bindNull(4);
        }
        if (item.UPC3 != null) {
          sqlStmt.bindString(5, item.UPC3);
        } else {
          sqlStmt.bindNull(5);
        }
        // A null string here is stored as NULL, the same as in the insert branch.
        bindStringOrNull(sqlStmt, 6, item.ItemName);
        bindStringOrNull(sqlStmt, 7, item.ItemDescription);
        bindStringOrNull(sqlStmt, 8, item.ItemSize);
        bindStringOrNull(sqlStmt, 9, item.Brand);
        bindStringOrNull(sqlStmt, 10, item.Form);
        bindStringOrNull(sqlStmt, 11, item.DepartmentCode);
        sqlStmt.bindDouble(12, item.Cost);
        sqlStmt.bindDouble(13, item.Price);
        // Booleans are stored as 1 or 0, which getItem reads back through getString as "1" or "0".
        sqlStmt.bindLong(14, item.ChargeTax1 ? 1 : 0);
        sqlStmt.bindLong(15, item.ChargeTax2 ? 1 : 0);
        sqlStmt.bindLong(16, item.ChargeTax3 ? 1 : 0);
        sqlStmt.bindLong(17, item.IsEbtEligible ? 1 : 0);
        sqlStmt.bindDouble(18, item.MinimumPrice);
        sqlStmt.bindLong(19, item.PromptForPrice ? 1 : 0);
        sqlStmt.bindLong(20, item.AskForWeight ? 1 : 0);
        sqlStmt.bindDouble(21, item.BottleDepositAmount);
        sqlStmt.bindLong(22, item.IncludeItemOnLookupList ? 1 : 0);
        sqlStmt.bindLong(23, item.NoExtraDiscounts ? 1 : 0);
        sqlStmt.bindLong(24, item.CalculateCostOfGoodsSold ? 1 : 0);
        // Both account strings must be non-null: bindString rejects null, the catch turns that
        // into a false return, and during sync that rolls back the page.
        sqlStmt.bindString(25, item.CostOfGoodsSoldAccount);
        sqlStmt.bindString(26, item.RevenueAccount);
        sqlStmt.bindLong(27, item.IsNew ? 1 : 0);
        sqlStmt.bindLong(28, item.IgnoreNextSync ? 1 : 0);
        // A null useOverrideFormula is stored as 0, not NULL.
        sqlStmt.bindLong(29, Boolean.TRUE.equals(item.useOverrideFormula) ? 1 : 0);
        if (item.overrideFormulaPriceType != null) {
          sqlStmt.bindString(30, item.overrideFormulaPriceType);
        } else {
          sqlStmt.bindNull(30);
        }
        if (item.overrideFormulaOperator != null) {
          sqlStmt.bindString(31, item.overrideFormulaOperator);
        } else {
          sqlStmt.bindNull(31);
        }
        if (item.overrideFormulaOperatorValue != null) {
          sqlStmt.bindDouble(32, item.overrideFormulaOperatorValue);
        } else {
          sqlStmt.bindNull(32);
        }
        if (item.overrideFormulaRounding != null) {
          sqlStmt.bindLong(33, item.overrideFormulaRounding);
        } else {
          sqlStmt.bindNull(33);
        }
        if (item.baseMsrp != null) {
          sqlStmt.bindDouble(34, item.baseMsrp);
        } else {
          sqlStmt.bindNull(34);
        }
        if (item.basePrice != null) {
          sqlStmt.bindDouble(35, item.basePrice);
        } else {
          sqlStmt.bindNull(35);
        }
        if (item.cascadeMasterFromPLU != null) {
          sqlStmt.bindLong(36, item.cascadeMasterFromPLU);
        } else {
          sqlStmt.bindNull(36);
        }
        if (item.DoNotRestock != null) {
          sqlStmt.bindLong(37, item.DoNotRestock ? 1 : 0);
        } else {
          sqlStmt.bindNull(37);
        }
        if (item.IsNotRewardEligible != null) {
          sqlStmt.bindLong(38, item.IsNotRewardEligible ? 1 : 0);
        } else {
          sqlStmt.bindNull(38);
        }
        // at the end
        sqlStmt.bindString(39, item.ItemID);

        // The affected row count is not checked; the row was found just before, so one row is
        // expected.
        sqlStmt.executeUpdateDelete();
      } else {
        // Insert

        SQLiteStatement sqlStmt = getCompiledItemInsertSqlStatement(db);

        sqlStmt.clearBindings();

        // Assign values and execute the insert
        sqlStmt.bindLong(1, item.Version);
        sqlStmt.bindString(2, item.ItemID);

        // In the insert branch null text and price values are simply left unbound, relying on
        // clearBindings above to store them as NULL.
        if (item.UPC1 != null) {
          sqlStmt.bindString(3, item.UPC1);
        }
        if (item.UPC2 != null) {
          sqlStmt.bindString(4, item.UPC2);
        }
        if (item.UPC3 != null) {
          sqlStmt.bindString(5, item.UPC3);
        }

        if (item.ItemName != null) {
          sqlStmt.bindString(6, item.ItemName);
        }
        if (item.ItemDescription != null) {
          sqlStmt.bindString(7, item.ItemDescription);
        }
        if (item.ItemSize != null) {
          sqlStmt.bindString(8, item.ItemSize);
        }
        if (item.Brand != null) {
          sqlStmt.bindString(9, item.Brand);
        }
        if (item.Form != null) {
          sqlStmt.bindString(10, item.Form);
        }
        if (item.DepartmentCode != null) {
          sqlStmt.bindString(11, item.DepartmentCode);
        }
        if (item.Cost != null) {
          sqlStmt.bindDouble(12, item.Cost);
        }
        if (item.Price != null) {
          sqlStmt.bindDouble(13, item.Price);
        }
        sqlStmt.bindLong(14, item.ChargeTax1 ? 1 : 0);
        sqlStmt.bindLong(15, item.ChargeTax2 ? 1 : 0);
        sqlStmt.bindLong(16, item.ChargeTax3 ? 1 : 0);
        sqlStmt.bindLong(17, item.IsEbtEligible ? 1 : 0);
        sqlStmt.bindDouble(18, item.MinimumPrice);
        sqlStmt.bindLong(19, item.PromptForPrice ? 1 : 0);
        sqlStmt.bindLong(20, item.AskForWeight ? 1 : 0);
        sqlStmt.bindDouble(21, item.BottleDepositAmount);
        sqlStmt.bindLong(22, item.IncludeItemOnLookupList ? 1 : 0);
        sqlStmt.bindLong(23, item.NoExtraDiscounts ? 1 : 0);
        sqlStmt.bindLong(24, item.CalculateCostOfGoodsSold ? 1 : 0);
        sqlStmt.bindString(25, item.CostOfGoodsSoldAccount);
        sqlStmt.bindString(26, item.RevenueAccount);
        sqlStmt.bindLong(27, item.IsNew ? 1 : 0);
        sqlStmt.bindLong(28, item.IgnoreNextSync ? 1 : 0);
        sqlStmt.bindLong(29, Boolean.TRUE.equals(item.useOverrideFormula) ? 1 : 0);
        if (item.overrideFormulaPriceType != null) {
          sqlStmt.bindString(30, item.overrideFormulaPriceType);
        } else {
          sqlStmt.bindNull(30);
        }
        if (item.overrideFormulaOperator != null) {
          sqlStmt.bindString(31, item.overrideFormulaOperator);
        } else {
          sqlStmt.bindNull(31);
        }
        if (item.overrideFormulaOperatorValue != null) {
          sqlStmt.bindDouble(32, item.overrideFormulaOperatorValue);
        } else {
          sqlStmt.bindNull(32);
        }
        if (item.overrideFormulaRounding != null) {
          sqlStmt.bindLong(33, item.overrideFormulaRounding);
        } else {
          sqlStmt.bindNull(33);
        }
        if (item.baseMsrp != null) {
          sqlStmt.bindDouble(34, item.baseMsrp);
        } else {
          sqlStmt.bindNull(34);
        }
        if (item.basePrice != null) {
          sqlStmt.bindDouble(35, item.basePrice);
        } else {
          sqlStmt.bindNull(35);
        }
        if (item.cascadeMasterFromPLU != null) {
          sqlStmt.bindLong(36, item.cascadeMasterFromPLU);
        } else {
          sqlStmt.bindNull(36);
        }
        if (item.DoNotRestock != null) {
          sqlStmt.bindLong(37, item.DoNotRestock ? 1 : 0);
        } else {
          sqlStmt.bindNull(37);
        }
        if (item.IsNotRewardEligible != null) {
          sqlStmt.bindLong(38, item.IsNotRewardEligible ? 1 : 0);
        } else {
          sqlStmt.bindNull(38);
        }

        // executeInsert returns the new row ID, or -1 when the insert failed.
        long l = sqlStmt.executeInsert();

        // Returns false early; the finally block still closes the cursor.
        if (l < 1) {
          return blnRetVal;
        }

      }

      // Closed on the success path of both branches; the finally block covers the early return and
      // exception paths.
      cursor.close();

      blnRetVal = true;

    } catch (Throwable e) {
      e.printStackTrace();
      Log.d("myapp", "test comment");
    } finally {
      if (cursor != null && !cursor.isClosed()) {
        cursor.close();
      }
    }

    return blnRetVal;
  }

  /**
   * Callback for item download progress; it runs on the thread that calls SyncData, once per item.
   */
  public interface onSyncProgress {
    public void onItemSync(Integer currentRecord, Integer totalRecords);
  }


  /**
   * Callback for deleted-item progress; it runs on the thread that calls syncItemsDeleted, with a
   * zero-based current index.
   */
  public interface onSyncDeletedProgress {
    public void onDeletedItemSync(Integer currentRecord, Integer totalRecords);
  }

}
