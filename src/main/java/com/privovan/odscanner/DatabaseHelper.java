/*
 * Creates, migrates and serves the app's single SQLite database file. A process-wide helper is
 * built lazily by getsInstance from App.getContext(), and its constructor opens the writable
 * database at once, so the first call is when SQLiteOpenHelper runs onCreate for a new file or
 * onUpgrade for an older one. onCreate builds every table and index directly. onUpgrade walks
 * version-gated blocks from oldest to newest to bring an older file forward, using isColumnExists
 * to add columns only when they are missing. insertDevice and hasDevice write to and probe the
 * Device table through the same cached connection.
 */
package com.privovan.odscanner;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.tinylog.Logger;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate when the file has no schema version
 * yet and onUpgrade when the stored version is below DATABASE_VERSION. Both run inside
 * getWritableDatabase, which this class calls from its constructor, so schema work happens when
 * the single instance is first built.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String LOG = "DatabaseHelper";
    /**
     * Shared helper for the whole process. It is created on the first getsInstance call and never
     * cleared here, and both factory methods read and write it while holding the class lock.
     */
    private static DatabaseHelper sInstance = null;
    /**
     * Stored in the file's user_version. Opening a file with a lower value makes SQLiteOpenHelper
     * call onUpgrade(db, old, 46); a higher value goes to onDowngrade, which by default throws.
     * Raising this number only changes existing installs if onUpgrade gains a matching oldVersion
     * < N block.
     */
    private static final int DATABASE_VERSION = 46;
    /**
     * File name under the app's databases directory. A different name means a fresh, empty file
     * that onCreate builds, while the old file stays where it was.
     */
    private static final String DATABASE_NAME = "odScannerDB.db";
    /**
     * Connection opened in the constructor and reopened by getDatabase if it has been closed.
     * insertDevice and hasDevice call getWritableDatabase instead, which hands back the helper's
     * cached connection while it is open.
     */
    private SQLiteDatabase db;

    /**
     * Lazily builds the shared helper from the application context. Being synchronized on the
     * class stops two threads from both seeing null and building two helpers. The first call pays
     * for opening the file and any onCreate or onUpgrade work, and it throws if an upgrade block
     * rethrows.
     */
    public static synchronized DatabaseHelper getsInstance() {
        if (sInstance == null) {
            // Constructing the helper also opens the writable database, so table creation or
            // migration happens inside this call.
            sInstance = new DatabaseHelper(App.getContext());
        }

        return sInstance;
    }


    /**
     * Takes the same class lock and returns the same shared instance as the no-argument form; here
     * too the helper is built from App.getContext(). Once the helper exists, later calls simply
     * return it.
     */
    public static synchronized DatabaseHelper getsInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DatabaseHelper(App.getContext());
        }

        return sInstance;
    }

    // Constructor should be private to prevent direct instantiation
    // make call to static method "getsInstance()" instead
    private DatabaseHelper(Context context) {
        // A null CursorFactory gives the platform's default cursors. The name picks the file, and
        // the version decides whether onCreate or onUpgrade runs when it is opened.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening here rather than on first query moves all schema creation and migration into
        // construction, which runs inside the synchronized factory method.
        db = getWritableDatabase();
    }

    /**
     * Returns the shared connection, reopening it first if it was closed. This lets callers that
     * hold the helper across a close still get a usable database.
     */
    public SQLiteDatabase getDatabase() {
        if (!db.isOpen()) {
            // getWritableDatabase opens a new connection and repeats SQLiteOpenHelper's version
            // check on it.
            db = getWritableDatabase();
        }

        return db;
    }
    // Create Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Create Device Table
        String createDeviceTable = "CREATE TABLE IF NOT EXISTS Device (" +
                "Version LONG, " +
                "CoreDeviceID INT, " +
                "PartnerId INT, " +
                "ParentPartnerId INT, " +
                "PartnerName VARCHAR(75), " +
                "PartnerStatus VARCHAR(50), " +
                "DeviceLicense VARCHAR(50), " +
                "PRIMARY KEY (CoreDeviceID) " +
                ");";

        // Device holds one row per CoreDeviceID. insertDevice binds its seven values in this
        // column order, so adding or reordering columns here changes which column each bound value
        // lands in. Version is declared LONG, which SQLite gives NUMERIC affinity, so a bound
        // string "12" is stored as the integer 12.
        db.execSQL(createDeviceTable);

        // Create Employee Table
        String createEmployeeTable = "CREATE TABLE IF NOT EXISTS Employee (" +
                "Version LONG, " +
                "EmployeeID INT, " +
                "LastName VARCHAR(64), " +
                "FirstName VARCHAR(32), " +
                "MiddleInitial CHAR(1), " +
                "EmailAddress VARCHAR(128), " +
                "PhoneNumber VARCHAR(32), " +
                "PRIMARY KEY (EmployeeID) " +
                ");";

        // Keyed on EmployeeID alone, so a second plain insert with an existing ID fails with a
        // constraint error.
        db.execSQL(createEmployeeTable);

        // Create User Table
        String createUserTable = "CREATE TABLE IF NOT EXISTS User (" +
                "Version LONG, " +
                "EmployeeID INT, " +
                "UserID VARCHAR(50), " +
                "Password VARCHAR(50), " +
                "Pin VARCHAR(50), " +
                "IsEnabled BOOLEAN, " +
                "RequireChangePassword BOOLEAN, " +
                "RequireChangePin BOOLEAN, " +
                "PRIMARY KEY (EmployeeID, UserID) " +
                ");";

        // The composite key lets one EmployeeID own several UserID rows, and lets the same UserID
        // appear under different employees. Only the exact pair has to be unique, and UserID
        // compares case-sensitively because no collation is given.
        db.execSQL(createUserTable);

        // Create Departments
        String createDeptartments = "CREATE TABLE IF NOT EXISTS Departments (" +
                "Department VARCHAR(75), " +
                "PRIMARY KEY (Department) " +
                ");";

        // A one-column table whose key is the department text itself. Inserting the same name
        // twice fails, while names differing only in case count as different rows.
        db.execSQL(createDeptartments);


        // Create Orders
        String createOrdersTable = "CREATE TABLE IF NOT EXISTS Orders (" +
                "GroupID VARCHAR(50), " +
                "VendorID VARCHAR(50), " +
                "ItemID VARCHAR(15), " +
                "OrderQty INTEGER, " +
                "PRIMARY KEY (GroupID, ItemID) " +
                ");";

        // One row per GroupID and ItemID pair, so scanning the same item into the same group again
        // has to change OrderQty rather than add a row, or the key rejects it. VendorID sits
        // outside the key, so one item cannot appear under two vendors in the same group.
        db.execSQL(createOrdersTable);

        // Create SentOrders
        String createSentOrdersTable = "CREATE TABLE IF NOT EXISTS SentOrders (" +
                "ConfirmID VARCHAR(20), " +
                "UploadDate TEXT, " +
                "GroupID VARCHAR(50), " +
                "VendorID VARCHAR(50), " +
                "ItemID VARCHAR(15), " +
                "OrderQty INTEGER, " +
                "PRIMARY KEY (ConfirmID, GroupID, ItemID) " +
                ");";

        // Puts ConfirmID and UploadDate in front of the Orders columns. Because ConfirmID leads
        // the key, the same group and item can be kept once per confirmation. UploadDate is TEXT,
        // so it holds whatever string the writer supplies.
        db.execSQL(createSentOrdersTable);

        // Create ScannedInventory
        String createScannedInventoryTable = "CREATE TABLE IF NOT EXISTS ScannedInventory (" +
                "Location VARCHAR(50), " +
                "VendorID VARCHAR(50), " +
                "ItemID VARCHAR(15), " +
                "ItemQty INTEGER, " +
                "PRIMARY KEY (Location, ItemID) " +
                ");";

        // Keyed on Location and ItemID, so each item has exactly one quantity per location;
        // VendorID rides along outside the key.
        db.execSQL(createScannedInventoryTable);



        // Create SentScannedInventory
        String createSentScannedInventoryTable = "CREATE TABLE IF NOT EXISTS SentScannedInventory (" +
                "BatchID INTEGER, " +
                "UploadDate TEXT, " +
                "Location VARCHAR(50), " +
                "VendorID VARCHAR(50), " +
                "ItemID VARCHAR(15), " +
                "ItemQty INTEGER, " +
                "PRIMARY KEY (BatchID, Location, ItemID) " +
                ");";

        // BatchID leads the key, so the same location and item can be kept once per batch. Because
        // BatchID is part of a composite key, it is not a rowid alias and gets no automatic
        // values.
        db.execSQL(createSentScannedInventoryTable);

        // Create Items
        String createItemsTable = "CREATE TABLE IF NOT EXISTS Item (" +
                "Version BIGINT COLLATE NOCASE, " +
                "ItemID VARCHAR(15) COLLATE NOCASE, " +
                "UPC1 VARCHAR(15) COLLATE NOCASE, " +
                "UPC2 VARCHAR(15) COLLATE NOCASE, " +
                "UPC3 VARCHAR(15) COLLATE NOCASE, " +
                "ItemName VARCHAR(40) COLLATE NOCASE, " +
                "ItemDescription VARCHAR(100) COLLATE NOCASE, " +
                "ItemSize VARCHAR(15) COLLATE NOCASE, " +
                "Brand VARCHAR(45) COLLATE NOCASE, " +
                "Form VARCHAR(45) COLLATE NOCASE, " +
                "DepartmentCode VARCHAR(55) COLLATE NOCASE, " +
                "Cost DOUBLE, " +
                "Price REAL, " +
                "ChargeTax1 BOOLEAN, " +
                "ChargeTax2 BOOLEAN, " +
                "ChargeTax3 BOOLEAN, " +
                "IsEbtEligible BOOLEAN, " +
                "MinimumPrice DOUBLE, " +
                "PromptForPrice BOOLEAN, " +
                "AskForWeight BOOLEAN, " +
                "BottleDepositAmount DOUBLE, " +
                "IncludeItemOnLookupList BOOLEAN, " +
                "NoExtraDiscounts BOOLEAN, " +
                "CalculateCostOfGoodsSold BOOLEAN, " +
                "CostOfGoodsSoldAccount VARCHAR(40), " +
                "RevenueAccount VARCHAR(40), " +
                "IsNew BOOLEAN, " +
                "IgnoreNextSync BOOLEAN, " +
                "UseOverrideFormula BOOLEAN, " +
                "OverrideFormulaPriceType CHAR(1), " +
                "OverrideFormulaOperator CHAR(1), " +
                "OverrideFormulaOperand DOUBLE, " +
                "OverrideFormulaRounding INT, " +
                "BaseMsrp DOUBLE, " +
                "BasePrice DOUBLE, " +
                "CascadeMasterFromPLU INT, " +
                "DoNotRestock BOOLEAN, " +
                "IsNotRewardEligible BOOLEAN, " +
                "PRIMARY KEY (ItemID) " +
                ");";

        // The text columns use COLLATE NOCASE, so equality, ordering and the ItemID key ignore
        // ASCII case. For example, a lookup for 'AB12' finds a row stored as 'ab12', and inserting
        // 'AB12' next to 'ab12' violates the key. Cost is DOUBLE, which SQLite gives REAL
        // affinity, and Price is REAL, so both hold floating values. DoNotRestock and
        // IsNotRewardEligible are added to older files by the < 36 and < 37 upgrade blocks.
        db.execSQL(createItemsTable);

        // Create Vendor
        String createVendorTable = "CREATE TABLE IF NOT EXISTS Vendor (" +
                "Version LONG, " +
                "VendorID VARCHAR(50), " +
                "VendorName VARCHAR(50), " +
                "ODPartnerID INT, " +
                "Status VARCHAR(50), " +
                "BuyingPreference INT, " +
                "Notes VARCHAR(50), " +
                "Terms VARCHAR(50), " +
                "EstimatedDiscount REAL, " +
                "MinimumOrder REAL, " +
                "FreeShipping REAL, "+
                "PRIMARY KEY (VendorID) " +
                ");";

        // One row per VendorID, compared case-sensitively because no collation is given.
        // ODPartnerID and BuyingPreference are INT columns with INTEGER affinity.
        db.execSQL(createVendorTable);

        // Create VendorItem
        String createVendorItemTable = "CREATE TABLE IF NOT EXISTS VendorItem (" +
                "Version LONG, " +
                "VendorID VARCHAR(50), " +
                "ItemID VARCHAR(50), " +
                "VendorItemID VARCHAR(50), " +
                "VendorUPC VARCHAR(50), " +
                "MinimumQty REAL, " +
                "MaximumQty REAL, " +
                "MultipleQty REAL, " +
                "DivisorQty REAL, " +
                "CasePack VARCHAR(50), " +
                "MSRP REAL, " +
                "Wholesale REAL, " +
                "ItemStatus VARCHAR(50), " +
                "ItemStatusDate TEXT, " +
                "IVManaged BOOLEAN, " +
                "PRIMARY KEY (ItemID, VendorID, VendorItemID) " +
                ");";

        // The three-part key lets one item link to several vendors, and to several vendor codes
        // per vendor. ItemID here has no NOCASE collation. In a join, SQLite uses the collation of
        // the left-hand column, so Item.ItemID = VendorItem.ItemID ignores case while the reversed
        // comparison does not.
        db.execSQL(createVendorItemTable);

        // Create VendorItemDeal
        String createVendorItemDealTable = "CREATE TABLE IF NOT EXISTS VendorItemDeal (" +
                "Version LONG, " +
                "VendorID VARCHAR(50), " +
                "ItemID VARCHAR(50), " +
                "VendorItemID VARCHAR(50), " +
                "Quantity REAL, " +
                "DiscountType VARCHAR(50), " +
                "RegPrice REAL, " +
                "DiscPrice REAL, " +
                "DiscAmount REAL, " +
                "DiscFree REAL, " +
                "MoreFlag BOOLEAN, " +
                "StartDate TEXT, " +
                "EndDate TEXT, " +
                "DealText VARCHAR(50), " +
                "PRIMARY KEY (ItemID, VendorID, VendorItemID) " +
                ");";

        // Uses the same three-part key as VendorItem, so there is at most one deal row per item,
        // vendor and vendor code. StartDate and EndDate are TEXT and compare as strings; writing
        // them in a fixed yyyy-MM-dd form keeps string order equal to date order.
        db.execSQL(createVendorItemDealTable);

        // Create BrandOverrides
        String createBrandOverrideTable = "CREATE TABLE IF NOT EXISTS BrandOverrides (" +
                "Brand VARCHAR(50) COLLATE NOCASE, " +
                "VendorId VARCHAR(40) " +
                ");";

        // No primary key, so the same brand can be stored more than once. Comparisons on Brand
        // ignore ASCII case.
        db.execSQL(createBrandOverrideTable);


        // Create ItemOverrides
        String createItemOverridesTable = "CREATE TABLE IF NOT EXISTS ItemOverrides (" +
                "Upc VARCHAR(15), " +
                "VendorId VARCHAR(40) " +
                ");";

        // Also has no key. Upc here compares case-sensitively, unlike the NOCASE UPC columns on
        // Item.
        db.execSQL(createItemOverridesTable);

        // Create ItemDiscountDeleteUpdate
        String createItemDiscountDeleteUpate = "CREATE TABLE IF NOT EXISTS ItemDiscountDeleteUpdate (" +
                "DiscountID BIGINT, " +
                "PRIMARY KEY (DiscountID) " +
                ");";

        // Holds only DiscountID values, and the key allows each ID to appear once.
        db.execSQL(createItemDiscountDeleteUpate);

        // DiscountID is the only key, so each discount belongs to a single ItemID, and several
        // discounts on one item need distinct IDs. The DATE columns get NUMERIC affinity, so a
        // text value that does not look like a number is stored as text.
        String createItemDiscountTable = "CREATE TABLE IF NOT EXISTS ItemDiscount (" +
                "DiscountID BIGINT, " +
                "ItemID VARCHAR(15), " +
                "BuyQuantity REAL, " +
                "MoreFlag BOOLEAN, " +
                "DiscountAmount REAL, " +
                "DiscountAmountType VARCHAR(1), " +
                "StartDate DATE, " +
                "EndDate DATE, " +
                "DiscountRound INT, " +
                "DiscountLabel VARCHAR(50), " +
                "Version BIGINT, " +
                "PRIMARY KEY (DiscountID) " +
                ");";

        db.execSQL(createItemDiscountTable);

        // Mirrors ItemDiscount column for column and has the same key. Keep both definitions, and
        // their copies in the < 46 upgrade block, in step with each other.
        String createItemDiscountUpdate = "CREATE TABLE IF NOT EXISTS ItemDiscountUpdate (" +
                "DiscountID BIGINT, " +
                "ItemID VARCHAR(15), " +
                "BuyQuantity REAL, " +
                "MoreFlag BOOLEAN, " +
                "DiscountAmount REAL, " +
                "DiscountAmountType VARCHAR(1), " +
                "StartDate DATE, " +
                "EndDate DATE, " +
                "DiscountRound INT, " +
                "DiscountLabel VARCHAR(50), " +
                "Version BIGINT, " +
                "PRIMARY KEY (DiscountID) " +
                ");";

        db.execSQL(createItemDiscountUpdate);

        // Pairs each DiscountID with the item it belonged to, and the key lists each discount ID
        // once.
        String createItemDiscountDelete = "CREATE TABLE IF NOT EXISTS ItemDiscountDelete (" +
                "DiscountID BIGINT, " +
                "ItemID VARCHAR(15), " +
                "PRIMARY KEY (DiscountID) " +
                ");";

        db.execSQL(createItemDiscountDelete);

        // Index names share a single namespace across the whole schema, which is why each name
        // carries its table. IF NOT EXISTS makes running the statement again harmless.
        String createItemDiscountItemIstexdIndex = "CREATE INDEX IF NOT EXISTS ix_ItemDiscount_ItemID ON ItemDiscount (ItemID);";

        db.execSQL(createItemDiscountItemIstexdIndex);

        String createItemDiscountUpdateItemIndex = "CREATE INDEX IF NOT EXISTS ix_ItemDiscountUpdate_ItemID ON ItemDiscountUpdate (ItemID);";

        db.execSQL(createItemDiscountUpdateItemIndex);

        // A key/value table: SettingID is unique, so each setting has exactly one Value, always
        // stored as a string of up to the declared width.
        String createPartnerSettingTable = "CREATE TABLE IF NOT EXISTS PartnerSetting (" +
                "Version BIGINT, " +
                "SettingID VARCHAR(64), " +
                "Value VARCHAR(128), " +
                "PRIMARY KEY (SettingID) " +
                ");";

        db.execSQL(createPartnerSettingTable);

        // Holds the override-formula columns of Item, one row per ItemID. The names and types
        // match the same-named Item columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS ItemPriceUpdate (" +
                "Version BIGINT, " +
                "ItemID VARCHAR(15), " +
                "UseOverrideFormula BOOLEAN, " +
                "OverrideFormulaPriceType CHAR(1), " +
                "OverrideFormulaOperator CHAR(1), " +
                "OverrideFormulaOperand DOUBLE, " +
                "OverrideFormulaRounding INT, " +
                "PRIMARY KEY (ItemID) " +
                ");");

        // Follows the same pattern for the three tax flags and IsEbtEligible, one row per ItemID.
        db.execSQL("CREATE TABLE IF NOT EXISTS ItemTaxUpdate (" +
                "Version BIGINT, " +
                "ItemID VARCHAR(15), " +
                "ChargeTax1 BOOLEAN, " +
                "ChargeTax2 BOOLEAN, " +
                "ChargeTax3 BOOLEAN, " +
                "IsEbtEligible BOOLEAN, " +
                "PRIMARY KEY (ItemID) " +
                ");");

        // RowID INTEGER PRIMARY KEY AUTOINCREMENT is the rowid itself and is never reused, even
        // after deletes. The same Location and ItemID may therefore appear in many rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS ShelfTags(" +
                "RowID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "Location VARCHAR(50), " +
                "VendorID VARCHAR(50), " +
                "ItemID VARCHAR(15), " +
                "ItemQty INTEGER" +
                ");");

        // DocID INTEGER with PRIMARY KEY (DocID ASC) is an alias for the rowid. An insert that
        // leaves DocID out gets an automatic value, normally one more than the largest existing
        // DocID.
        db.execSQL("CREATE TABLE IF NOT EXISTS ReceivingDoc(" +
                "DocID INTEGER, " +
                "VendorID VARCHAR(50), " +
                "EmployeeID INT, " +
                "BaseType VARCHAR(10), " +
                "SysOrderID INT, " +
                "InvoiceID VARCHAR(50), " +
                "ReferenceValue VARCHAR(50), " +
                "ShippingCharges DOUBLE, " +
                "AdditionalCharges DOUBLE, " +
                "CreateDate VARCHAR(15), " +
                "PRIMARY KEY (DocID ASC));");

        // DocID here is declared INT rather than INTEGER and is part of a two-column key, so it is
        // an ordinary column. Each document holds one line per ItemID, and because of NOCASE,
        // 'ab12' and 'AB12' count as the same line.
        db.execSQL("CREATE TABLE IF NOT EXISTS ReceivingDocDetail(" +
                "DocID INT, " +
                "ItemID VARCHAR(15) COLLATE NOCASE, " +
                "Status VARCHAR(1), " +
                "ScannedUPC VARCHAR(15), " +
                "QtyOrdered DOUBLE, " +
                "QtyShipped DOUBLE, " +
                "QtyReceived DOUBLE, " +
                "OrderPrice DOUBLE, " +
                "ShipPrice DOUBLE, " +
                "Cost DOUBLE, " +
                "EmployeeID INT, " +
                "PRIMARY KEY (DocID ASC, ItemID));");

        // These index names match the ones the < 12, < 31 and < 33 upgrade blocks drop and create,
        // so new and upgraded files end up with the same names.
        db.execSQL("CREATE INDEX IF NOT EXISTS ix_ReceivingDoc_DocID ON ReceivingDoc (DocID);");
        db.execSQL("CREATE INDEX IF NOT EXISTS ix_ReceivingDocDetail_DocID ON ReceivingDocDetail (DocID);");
        db.execSQL("CREATE INDEX IF NOT EXISTS ix_ReceivingDocDetail_ItemID ON ReceivingDocDetail (ItemID);");

        // Create Indexes
        db.execSQL("CREATE INDEX IF NOT EXISTS ix_ItemID ON Item (ItemID);");
        // Giving each UPC column its own index lets SQLite answer a search joined with OR across
        // UPC1 to UPC3 using one index per column. Each index takes its column's NOCASE collation.
        db.execSQL("CREATE INDEX IF NOT EXISTS ix_UPC1 ON Item (UPC1);");
        db.execSQL("CREATE INDEX IF NOT EXISTS ix_UPC2 ON Item (UPC2);");
        db.execSQL("CREATE INDEX IF NOT EXISTS ix_UPC3 ON Item (UPC3);");
        // The < 7 upgrade block creates the same name, so new and old files both end with a single
        // index by this name.
        db.execSQL("CREATE INDEX IF NOT EXISTS ix_VendorItem_ItemID ON VendorItem (ItemID);");
        // Create Associated Partner Table
        String createAssociatedPartnerTable = "CREATE TABLE IF NOT EXISTS AssociatedPartners(" +
                "Version Long, " +
                "PartnerID VARCHAR(50) PRIMARY KEY, " +
                "PartnerName VARCHAR(50), " +
                "StatusID VARCHAR(1), " +
                "ServiceLevelID VARCHAR(2)" +
                ");";

        // PartnerID is a text key declared inline. VARCHAR gives it TEXT affinity, so '007' and
        // '7' are different partners.
        db.execSQL(createAssociatedPartnerTable);


        // Create Inventory Adjustment Table
        String createInventoryAdjustmentTable = "CREATE TABLE IF NOT EXISTS InventoryAdjustment(" +
                "ItemID VARCHAR(15) PRIMARY KEY, " +
                "AdjustmentQty DOUBLE, " +
                "Reason VARCHAR(50), " +
                "PartnerID VARCHAR(50)" +
                ");";

        // Keyed on ItemID alone, so there is at most one pending adjustment per item. A second
        // adjustment for the same item has to change the existing row or be rejected by the key.
        db.execSQL(createInventoryAdjustmentTable);

        // Create SentInventoryAdjustment
        String createSentInventoryAdjustmentTable = "CREATE TABLE IF NOT EXISTS SentInventoryAdjustment (" +
                "BatchID INTEGER, " +
                "UploadDate TEXT, " +
                "ItemID VARCHAR(15), " +
                "AdjustmentQty DOUBLE, " +
                "Reason VARCHAR(50), " +
                "PartnerID VARCHAR(50), " +
                "PRIMARY KEY (BatchID, ItemID) " +
                ");";

        // Putting BatchID before ItemID lets each item appear once per batch.
        db.execSQL(createSentInventoryAdjustmentTable);

        // Dropped first because the CREATE below has no IF NOT EXISTS; on a brand-new file the
        // drop finds nothing.
        db.execSQL("DROP TABLE IF EXISTS ItemFieldUpdate");
        // The three-part key allows one pending value per item, field and pack row. SQLite lets
        // NULL appear in a non-INTEGER primary key and treats each NULL as distinct, so rows with
        // a NULL ItemPackRow never collide with each other.
        db.execSQL("CREATE TABLE ItemFieldUpdate (\n" +
                "    ItemID                   VARCHAR (15) COLLATE NOCASE,"
                + "    ItemPackRow              INT,\n" +
                "    FieldName                VARCHAR (50),\n" +
                "    UpdatedValue             VARCHAR (100),\n" +
                "    EmployeeID               INT,\n" +
                "    UpdateDate               VARCHAR(15),\n" +
                "    PRIMARY KEY (\n" +
                "        ItemID, FieldName, ItemPackRow\n" +
                "    )\n" +
                ");");

        // Uses the same names that the < 25 and < 33 upgrade blocks create.
        db.execSQL("CREATE INDEX IF NOT EXISTS ix_ItemFieldUpdate_ItemID ON ItemFieldUpdate (ItemID);");
        db.execSQL("CREATE INDEX IF NOT EXISTS ix_ItemFieldUpdate_FieldName ON ItemFieldUpdate (FieldName);");

        // ItemPack has no primary key, so duplicate packs for an item are possible. PackRow is
        // here from the start, while older files get it from the < 29 block.
        String createItemPackTable = "CREATE TABLE IF NOT EXISTS ItemPack(" +
                "Version Long, " +
                "ItemID VARCHAR(15), " +
                "PackName VARCHAR(10), " +
                "PackQuantity DOUBLE, " +
                "PackPrice DOUBLE, " +
                "ItemPackId INT, " +
                "PackRow INT)";
        db.execSQL(createItemPackTable);

        // A plain CREATE is enough because onCreate only runs on a file with user_version 0, and
        // nothing earlier in this method makes this table. SyncName is unique regardless of case,
        // so 'items' and 'Items' name the same entry.
        db.execSQL("CREATE TABLE LastSyncVersion (\n" +
                "    SyncName                 VARCHAR (15) COLLATE NOCASE," +
                "    LastVersion              INT,\n" +
                "    LastSyncDate             VARCHAR (15),\n" +
                "    PRIMARY KEY (\n" +
                "        SyncName\n" +
                "    )\n" +
                ");");
    }

    // Upgrade Tables
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every block below is tested in order, each against the starting version, so one call
        // applies every step newer than the file. For example, opening a version 20 file skips
        // everything up to the <= 19 blocks and runs < 21, < 22, < 25 and each later block through
        // < 46. SQLiteOpenHelper runs this inside its own transaction and stores the new version
        // only if the method returns normally.
        Logger.info("Running Database onUpgrade - " + oldVersion + " to " + newVersion);

        // Files from before version 7 get the Item and VendorItem search indexes that onCreate
        // makes for new files. IF NOT EXISTS keeps this harmless if some of them already exist.
        if (oldVersion < 7) {
            db.execSQL("CREATE INDEX IF NOT EXISTS ix_ItemID ON Item (ItemID);");
            db.execSQL("CREATE INDEX IF NOT EXISTS ix_UPC1 ON Item (UPC1);");
            db.execSQL("CREATE INDEX IF NOT EXISTS ix_UPC2 ON Item (UPC2);");
            db.execSQL("CREATE INDEX IF NOT EXISTS ix_UPC3 ON Item (UPC3);");
            db.execSQL("CREATE INDEX IF NOT EXISTS ix_VendorItem_ItemID ON VendorItem (ItemID);");
        }

        // The < 46 block below also recreates ItemDiscountDelete for any older file.
        if (newVersion == 8) {
            String createItemDiscountDelete = "CREATE TABLE IF NOT EXISTS ItemDiscountDelete (" +
                    "DiscountID BIGINT, " +
                    "ItemID VARCHAR(15), " +
                    "PRIMARY KEY (DiscountID) " +
                    ");";

            db.execSQL(createItemDiscountDelete);
        }

        // Files older than version 11 get the ItemDiscountDeleteUpdate table, defined the same way
        // as in onCreate.
        if (oldVersion < 11){
            String createItemDiscountDeleteUpate = "CREATE TABLE IF NOT EXISTS ItemDiscountDeleteUpdate (" +
                    "DiscountID BIGINT, " +
                    "PRIMARY KEY (DiscountID) " +
                    ");";

            db.execSQL(createItemDiscountDeleteUpate);
        }

        // A second block with the same < 11 test; it adds the item price and tax update tables
        // with the definitions onCreate uses.
        if (oldVersion < 11){
            db.execSQL("CREATE TABLE IF NOT EXISTS ItemPriceUpdate (" +
                    "Version BIGINT, " +
                    "ItemID VARCHAR(15), " +
                    "UseOverrideFormula BOOLEAN, " +
                    "OverrideFormulaPriceType CHAR(1), " +
                    "OverrideFormulaOperator CHAR(1), " +
                    "OverrideFormulaOperand DOUBLE, " +
                    "OverrideFormulaRounding INT, " +
                    "PRIMARY KEY (ItemID) " +
                    ");");

            db.execSQL("CREATE TABLE IF NOT EXISTS ItemTaxUpdate (" +
                    "Version BIGINT, " +
                    "ItemID VARCHAR(15), " +
                    "ChargeTax1 BOOLEAN, " +
                    "ChargeTax2 BOOLEAN, " +
                    "ChargeTax3 BOOLEAN, " +
                    "IsEbtEligible BOOLEAN, " +
                    "PRIMARY KEY (ItemID) " +
                    ");");
        }

        // Drops and recreates both receiving tables, so files older than 12 lose any receiving
        // documents they held. ReceivingDocDetail is made here without NOCASE and is rebuilt with
        // it by the < 31 block.
        if (oldVersion < 12){

            db.execSQL("DROP TABLE IF EXISTS ReceivingDoc");
            db.execSQL("DROP TABLE IF EXISTS ReceivingDocDetail");

            db.execSQL("CREATE TABLE IF NOT EXISTS ReceivingDoc(" +
                    "DocID INTEGER, " +
                    "VendorID VARCHAR(50), " +
                    "EmployeeID INT, " +
                    "BaseType VARCHAR(10), " +
                    "SysOrderID INT, " +
                    "InvoiceID VARCHAR(50), " +
                    "ReferenceValue VARCHAR(50), " +
                    "ShippingCharges DOUBLE, " +
                    "AdditionalCharges DOUBLE, " +
                    "CreateDate VARCHAR(15), " +
                    "PRIMARY KEY (DocID ASC));");

            db.execSQL("CREATE TABLE IF NOT EXISTS ReceivingDocDetail(" +
                    "DocID INT, " +
                    "ItemID VARCHAR(15), " +
                    "Status VARCHAR(1), " +
                    "ScannedUPC VARCHAR(15), " +
                    "QtyOrdered DOUBLE, " +
                    "QtyShipped DOUBLE, " +
                    "QtyReceived DOUBLE, " +
                    "OrderPrice DOUBLE, " +
                    "ShipPrice DOUBLE, " +
                    "Cost DOUBLE, " +
                    "EmployeeID INT, " +
                    "PRIMARY KEY (DocID ASC, ItemID));");

            db.execSQL("CREATE INDEX IF NOT EXISTS ix_ReceivingDoc_DocID ON ReceivingDoc (DocID);");
            db.execSQL("CREATE INDEX IF NOT EXISTS ix_ReceivingDocDetail_DocID ON ReceivingDocDetail (DocID);");
            db.execSQL("CREATE INDEX IF NOT EXISTS ix_ReceivingDocDetail_ItemID ON ReceivingDocDetail (ItemID);");

        }

        if (oldVersion < 14){
           // The second index also holds description, size, form and brand, so a search that reads
           // only these columns can be answered from the index without touching the table rows.
           db.execSQL("CREATE INDEX IF NOT EXISTS ix_ItemID_UPCS ON Item (ItemID, UPC1, UPC2, UPC3);");
           db.execSQL("CREATE INDEX IF NOT EXISTS ix_ItemID_UPCS_Name ON Item (ItemID, UPC1, UPC2, UPC3, ItemDescription, ItemSize, Form, Brand);");
        }

        // <= 19 means the same as < 20. ShelfTags is dropped and rebuilt with the AUTOINCREMENT
        // RowID, so any tags the file held are lost.
        if (oldVersion <= 19){
            db.execSQL("DROP TABLE IF EXISTS ShelfTags");

            db.execSQL("CREATE TABLE IF NOT EXISTS ShelfTags(" +
                    "RowID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "Location VARCHAR(50), " +
                    "VendorID VARCHAR(50), " +
                    "ItemID VARCHAR(15), " +
                    "ItemQty INTEGER" +
                    ");");
        }

        // Adds the discount and setting tables for files at version 19 or below. For these files,
        // ItemDiscount and ItemDiscountUpdate are later dropped and recreated by the < 46 block.
        if (oldVersion <= 19) {
            String createItemDiscountTable = "CREATE TABLE IF NOT EXISTS ItemDiscount (" +
                    "DiscountID BIGINT, " +
                    "ItemID VARCHAR(15), " +
                    "BuyQuantity REAL, " +
                    "MoreFlag BOOLEAN, " +
                    "DiscountAmount REAL, " +
                    "DiscountAmountType VARCHAR(1), " +
                    "StartDate DATE, " +
                    "EndDate DATE, " +
                    "DiscountRound INT, " +
                    "DiscountLabel VARCHAR(50), " +
                    "Version BIGINT, " +
                    "PRIMARY KEY (DiscountID) " +
                    ");";

            db.execSQL(createItemDiscountTable);

            String createPartnerSettingTable = "CREATE TABLE IF NOT EXISTS PartnerSetting (" +
                    "Version BIGINT, " +
                    "SettingID VARCHAR(64), " +
                    "Value VARCHAR(128), " +
                    "PRIMARY KEY (SettingID) " +
                    ");";

            db.execSQL(createPartnerSettingTable);

            String createItemDiscountUpdate = "CREATE TABLE IF NOT EXISTS ItemDiscountUpdate (" +
                    "DiscountID BIGINT, " +
                    "ItemID VARCHAR(15), " +
                    "BuyQuantity REAL, " +
                    "MoreFlag BOOLEAN, " +
                    "DiscountAmount REAL, " +
                    "DiscountAmountType VARCHAR(1), " +
                    "StartDate DATE, " +
                    "EndDate DATE, " +
                    "DiscountRound INT, " +
                    "DiscountLabel VARCHAR(50), " +
                    "Version BIGINT, " +
                    "PRIMARY KEY (DiscountID) " +
                    ");";

            db.execSQL(createItemDiscountUpdate);
        }

        // Adds AssociatedPartners for files before version 21, defined as in onCreate.
        if (oldVersion < 21) {
            // Create Associated Partner Table
            String createAssociatedPartnerTable = "CREATE TABLE IF NOT EXISTS AssociatedPartners(" +
                    "Version Long, " +
                    "PartnerID VARCHAR(50) PRIMARY KEY, " +
                    "PartnerName VARCHAR(50), " +
                    "StatusID VARCHAR(1), " +
                    "ServiceLevelID VARCHAR(2)" +
                    ");";

            db.execSQL(createAssociatedPartnerTable);
        }

        // Adds InventoryAdjustment for files before version 22, defined as in onCreate.
        if (oldVersion < 22){
            // Create Inventory Adjustment Table
            String createInventoryAdjustmentTable = "CREATE TABLE IF NOT EXISTS InventoryAdjustment(" +
                    "ItemID VARCHAR(15) PRIMARY KEY, " +
                    "AdjustmentQty DOUBLE, " +
                    "Reason VARCHAR(50), " +
                    "PartnerID VARCHAR(50)" +
                    ");";

            db.execSQL(createInventoryAdjustmentTable);
        }

        // Drops ItemUpdate and builds ItemFieldUpdate keyed on ItemID and FieldName, discarding
        // the rows of both. For a file at version 24, this table is then rebuilt again by the < 27
        // and < 33 blocks.
        if (oldVersion < 25){
            db.execSQL("DROP TABLE IF EXISTS ItemUpdate");
            db.execSQL("DROP TABLE IF EXISTS ItemFieldUpdate");
            db.execSQL("CREATE TABLE ItemFieldUpdate (\n" +
                    "    ItemID                   VARCHAR (15),\n" +
                    "    FieldName                VARCHAR (50),\n" +
                    "    UpdatedValue             VARCHAR (100),\n" +
                    "    EmployeeID               INT,\n" +
                    "    UpdateDate               VARCHAR(15),\n" +
                    "    PRIMARY KEY (\n" +
                    "        ItemID, FieldName\n" +
                    "    )\n" +
                    ");");

            db.execSQL("CREATE INDEX IF NOT EXISTS ix_ItemFieldUpdate_ItemID ON ItemFieldUpdate (ItemID);");
            db.execSQL("CREATE INDEX IF NOT EXISTS ix_ItemFieldUpdate_FieldName ON ItemFieldUpdate (FieldName);");
        }

        // ItemPack starts here without PackRow. The < 29 block adds it, so a file at version 25
        // ends with the same seven columns that onCreate makes.
        if (oldVersion < 26){
            String createItemPackTable = "CREATE TABLE IF NOT EXISTS ItemPack(" +
                    "Version Long, " +
                    "ItemID VARCHAR(15), " +
                    "PackName VARCHAR(10), " +
                    "PackQuantity DOUBLE, " +
                    "PackPrice DOUBLE, " +
                    "ItemPackId INT)";
            db.execSQL(createItemPackTable);
        }

        // Rebuilds ItemFieldUpdate with ItemPackRow added to the key, discarding any pending field
        // updates. The indexes went away with the dropped table and are created again by the < 33
        // block.
        if (oldVersion < 27){
            db.execSQL("DROP TABLE IF EXISTS ItemFieldUpdate");
            db.execSQL("CREATE TABLE ItemFieldUpdate (\n" +
                    "    ItemID                   VARCHAR (15),\n" +
                    "    ItemPackRow              INT,\n" +
                    "    FieldName                VARCHAR (50),\n" +
                    "    UpdatedValue             VARCHAR (100),\n" +
                    "    EmployeeID               INT,\n" +
                    "    UpdateDate               VARCHAR(15),\n" +
                    "    PRIMARY KEY (\n" +
                    "        ItemID, FieldName, ItemPackRow\n" +
                    "    )\n" +
                    ");");
        }

        if (oldVersion < 28){
            // Existing rows read NULL for the new column because no default is given. The column
            // is part of the column list the < 30 rebuild copies.
            db.execSQL("ALTER TABLE Item ADD COLUMN CascadeMasterFromPLU INT");
        }

        if (oldVersion < 29){
            // Existing pack rows read NULL for PackRow.
            db.execSQL("ALTER TABLE ItemPack ADD COLUMN PackRow INT");
        }

        // Rebuilds Item to give its text columns COLLATE NOCASE. SQLite cannot change a column's
        // collation in place, so the table is renamed, created again in the new shape, and the
        // rows are copied across.
        if (oldVersion < 30){
            Logger.info("Applying Database Upgrade Old Version < 30");

            // The rename, create and copy run as one transaction nested inside the one
            // SQLiteOpenHelper opened, so a failure partway is rolled back rather than leaving a
            // half-filled Item.
            db.beginTransaction();

            try{

                // A renamed table keeps its indexes, so ix_ItemID and the ix_UPC indexes now
                // belong to Item_Old. That is why the indexes below use different names.
                db.execSQL("ALTER TABLE Item RENAME TO Item_Old;");

                // The column list ends at CascadeMasterFromPLU. DoNotRestock and
                // IsNotRewardEligible come later from the < 36 and < 37 blocks.
                db.execSQL("   CREATE TABLE Item ( " +
                        "      Version                  BIGINT, " +
                        "      ItemID                   VARCHAR (15) COLLATE NOCASE, " +
                        "      UPC1                     VARCHAR (15) COLLATE NOCASE, " +
                        "      UPC2                     VARCHAR (15) COLLATE NOCASE, " +
                        "      UPC3                     VARCHAR (15) COLLATE NOCASE, " +
                        "      ItemName                 VARCHAR (40) COLLATE NOCASE, " +
                        "      ItemDescription          VARCHAR (100) COLLATE NOCASE, " +
                        "      ItemSize                 VARCHAR (15) COLLATE NOCASE, " +
                        "      Brand                    VARCHAR (45) COLLATE NOCASE, " +
                        "      Form                     VARCHAR (45) COLLATE NOCASE, " +
                        "      DepartmentCode           VARCHAR (55) COLLATE NOCASE, " +
                        "      Cost                     DOUBLE, " +
                        "      Price                    REAL, " +
                        "      ChargeTax1               BOOLEAN, " +
                        "      ChargeTax2               BOOLEAN, " +
                        "      ChargeTax3               BOOLEAN, " +
                        "      IsEbtEligible            BOOLEAN, " +
                        "      MinimumPrice             DOUBLE, " +
                        "      PromptForPrice           BOOLEAN, " +
                        "      AskForWeight             BOOLEAN, " +
                        "      BottleDepositAmount      DOUBLE, " +
                        "      IncludeItemOnLookupList  BOOLEAN, " +
                        "      NoExtraDiscounts         BOOLEAN, " +
                        "      CalculateCostOfGoodsSold BOOLEAN, " +
                        "      CostOfGoodsSoldAccount   VARCHAR (40), " +
                        "      RevenueAccount           VARCHAR (40), " +
                        "      IsNew                    BOOLEAN, " +
                        "      IgnoreNextSync           BOOLEAN, " +
                        "      UseOverrideFormula       BOOLEAN, " +
                        "      OverrideFormulaPriceType CHAR (1), " +
                        "      OverrideFormulaOperator  CHAR (1), " +
                        "      OverrideFormulaOperand   DOUBLE, " +
                        "      OverrideFormulaRounding  INT, " +
                        "      BaseMsrp                 DOUBLE, " +
                        "      BasePrice                DOUBLE, " +
                        "      CascadeMasterFromPLU     INT, " +
                        "      PRIMARY KEY ( " +
                        "          ItemID " +
                        "      ) " +
                        "  );" );

                // With new names, IF NOT EXISTS does not find the indexes that moved to Item_Old,
                // so these are actually built on the new table.
                db.execSQL("CREATE INDEX IF NOT EXISTS ix_Item_ItemID ON Item (ItemID);");
                db.execSQL("CREATE INDEX IF NOT EXISTS ixItem__UPC1 ON Item (UPC1);");
                db.execSQL("CREATE INDEX IF NOT EXISTS ix_Item_UPC2 ON Item (UPC2);");
                db.execSQL("CREATE INDEX IF NOT EXISTS ix_Item_UPC3 ON Item (UPC3);");

                // A positional insert: the SELECT lists the 37 columns in the new table's order.
                // Under the new NOCASE key, two old rows whose ItemID differ only in case, such as
                // 'ab12' and 'AB12', collide. The insert then throws, the catch skips
                // setTransactionSuccessful, and nothing from this block is kept.
                db.execSQL("   INSERT INTO Item " +
                        "  SELECT Version, " +
                        "      ItemID, " +
                        "      UPC1, " +
                        "      UPC2, " +
                        "      UPC3, " +
                        "      ItemName, " +
                        "      ItemDescription, " +
                        "      ItemSize, " +
                        "      Brand, " +
                        "      Form, " +
                        "      DepartmentCode, " +
                        "      Cost, " +
                        "      Price, " +
                        "      ChargeTax1, " +
                        "      ChargeTax2, " +
                        "      ChargeTax3, " +
                        "      IsEbtEligible, " +
                        "      MinimumPrice, " +
                        "      PromptForPrice, " +
                        "      AskForWeight, " +
                        "      BottleDepositAmount, " +
                        "      IncludeItemOnLookupList, " +
                        "      NoExtraDiscounts, " +
                        "      CalculateCostOfGoodsSold, " +
                        "      CostOfGoodsSoldAccount, " +
                        "      RevenueAccount, " +
                        "      IsNew, " +
                        "      IgnoreNextSync, " +
                        "      UseOverrideFormula, " +
                        "      OverrideFormulaPriceType, " +
                        "      OverrideFormulaOperator, " +
                        "      OverrideFormulaOperand, " +
                        "      OverrideFormulaRounding, " +
                        "      BaseMsrp, " +
                        "      BasePrice, " +
                        "      CascadeMasterFromPLU " +
                        "  FROM Item_Old;");

                // Reached only when every statement above succeeded; endTransaction commits the
                // block's work only when this mark is set.
                db.setTransactionSuccessful();

            }
            catch (Exception e){
                // The exception is logged at info level and not rethrown, so onUpgrade carries on
                // with the later blocks.
                Logger.info("DB Upgrade Script Failed - " + e.getMessage());
            }

            // Closes the nested transaction on both the success and the catch path. Because it
            // sits after the try, it also runs after the catch.
            db.endTransaction();

            Logger.info("Finished Applying Database Upgrade Old Version < 30");
        }

        // Applies the same rename, create and copy rebuild to ReceivingDocDetail so that ItemID
        // gets a case-insensitive collation.
        if (oldVersion < 31)
        {
            Logger.info("Applying Database Upgrade Old Version < 31");

            db.beginTransaction();

            try{

                // The indexes move with the table to Old_ReceivingDocDetail and keep their names.
                db.execSQL("ALTER TABLE ReceivingDocDetail RENAME TO Old_ReceivingDocDetail;");

                db.execSQL("CREATE TABLE ReceivingDocDetail ( " +
                        "    DocID       INT, " +
                        "    ItemID      VARCHAR (15) COLLATE NOCASE, " +
                        "    Status      VARCHAR (1), " +
                        "    ScannedUPC  VARCHAR (15), " +
                        "    QtyOrdered  DOUBLE, " +
                        "    QtyShipped  DOUBLE, " +
                        "    QtyReceived DOUBLE, " +
                        "    OrderPrice  DOUBLE, " +
                        "    ShipPrice   DOUBLE, " +
                        "    Cost        DOUBLE, " +
                        "    EmployeeID  INT, " +
                        "    PRIMARY KEY ( " +
                        "         DocID ASC, " +
                        "         ItemID " +
                        "         ) " +
                        "    );" );

                db.execSQL("CREATE INDEX IF NOT EXISTS ix_ReceivingDocDetail_DocID ON ReceivingDocDetail (DocID);");
                db.execSQL("CREATE INDEX IF NOT EXISTS ix_ReceivingDocDetail_ItemID ON ReceivingDocDetail (ItemID);");

                // SELECT * copies by position. The old and new tables have the same 11 columns in
                // the same order, and this holds only while both definitions agree. Lines in one
                // DocID whose ItemID differ only in case now collide on the key.
                db.execSQL("INSERT INTO ReceivingDocDetail " +
                        "SELECT * FROM Old_ReceivingDocDetail;");

                // Dropping the copy source also drops the indexes that came with it through the
                // rename.
                db.execSQL("DROP TABLE Old_ReceivingDocDetail;");

                db.setTransactionSuccessful();

            }
            catch (Exception e){
                Logger.info("DB Upgrade Script Failed - " + e.getMessage());
            }

            db.endTransaction();

            Logger.info("Finished Applying Database Upgrade Old Version < 31");
        }

        // Rebuilds ItemFieldUpdate with NOCASE on ItemID and refreshes the ReceivingDocDetail
        // indexes, all in one nested transaction.
        if (oldVersion < 33)
        {
            Logger.info("Applying Database Upgrade Old Version < 32");

            db.beginTransaction();

            try{

                // The rename takes ix_ItemFieldUpdate_ItemID and ix_ItemFieldUpdate_FieldName
                // along with the table.
                db.execSQL("ALTER TABLE ItemFieldUpdate RENAME TO Old_ItemFieldUpdate;");

                db.execSQL("CREATE TABLE ItemFieldUpdate (\n" +
                        "    ItemID                   VARCHAR (15) COLLATE NOCASE," +
                        "    ItemPackRow              INT,\n" +
                        "    FieldName                VARCHAR (50),\n" +
                        "    UpdatedValue             VARCHAR (100),\n" +
                        "    EmployeeID               INT,\n" +
                        "    UpdateDate               VARCHAR(15),\n" +
                        "    PRIMARY KEY (\n" +
                        "        ItemID, FieldName, ItemPackRow\n" +
                        "    )\n" +
                        ");");

                // These names have to be dropped before the creates below. Otherwise IF NOT EXISTS
                // would find them on Old_ItemFieldUpdate and build nothing on the new table.
                db.execSQL("DROP INDEX IF EXISTS ix_ItemFieldUpdate_ItemID");
                db.execSQL("DROP INDEX IF EXISTS ix_ItemFieldUpdate_FieldName");

                db.execSQL("CREATE INDEX IF NOT EXISTS ix_ItemFieldUpdate_ItemID ON ItemFieldUpdate (ItemID);");
                db.execSQL("CREATE INDEX IF NOT EXISTS ix_ItemFieldUpdate_FieldName ON ItemFieldUpdate (FieldName);");

                // Dropping by name and then creating leaves indexes with these names on
                // ReceivingDocDetail, whichever table held them before, since a rename carries
                // indexes along under their names.
                db.execSQL("DROP INDEX IF EXISTS ix_ReceivingDocDetail_DocID");
                db.execSQL("DROP INDEX IF EXISTS ix_ReceivingDocDetail_ItemID");
                db.execSQL("CREATE INDEX IF NOT EXISTS ix_ReceivingDocDetail_DocID ON ReceivingDocDetail (DocID);");
                db.execSQL("CREATE INDEX IF NOT EXISTS ix_ReceivingDocDetail_ItemID ON ReceivingDocDetail (ItemID);");

                // A positional copy of the six columns. The table made by the < 27 block has the
                // same order: ItemID, ItemPackRow, FieldName, UpdatedValue, EmployeeID,
                // UpdateDate.
                db.execSQL("INSERT INTO ItemFieldUpdate " +
                        "SELECT * FROM Old_ItemFieldUpdate;");

                // Removes the old copy; its indexes were already dropped above.
                db.execSQL("DROP TABLE Old_ItemFieldUpdate;");

                db.setTransactionSuccessful();

            }
            catch (Exception e){
                Logger.info("DB Upgrade Script Failed - " + e.getMessage());
            }

            db.endTransaction();

            Logger.info("Finished Applying Database Upgrade Old Version < 31");
        }

        // This block has no transaction of its own, and the column check lets it run again on a
        // file that already has DoNotRestock. The exception is rethrown, so a failure aborts
        // onUpgrade, the open fails, and the stored version stays as it was.
        if (oldVersion < 36) {
            try {
                if (!isColumnExists(db, "Item", "DoNotRestock")) {
                    db.execSQL("ALTER TABLE Item ADD COLUMN DoNotRestock BOOLEAN");
                }
                // Sets the flag on every Item row.
                db.execSQL("UPDATE Item SET IgnoreNextSync = 1");
            } catch (Exception e) {
                Logger.info("DB Upgrade Script Failed - " + e.getMessage());
                throw e;
            }
        }

        // Follows the same pattern for IsNotRewardEligible: the add is guarded by the column
        // check, then every row's IgnoreNextSync is set, and failures are rethrown.
        if (oldVersion < 37) {
            try {
                if (!isColumnExists(db, "Item", "IsNotRewardEligible")) {
                    db.execSQL("ALTER TABLE Item ADD COLUMN IsNotRewardEligible BOOLEAN");
                }
                db.execSQL("UPDATE Item SET IgnoreNextSync = 1");
            } catch (Exception e) {
                Logger.info("DB Upgrade Script Failed - " + e.getMessage());
                throw e;
            }
        }

        // Recreates the three discount tables and LastSyncVersion from scratch, discarding their
        // rows, so every file below 46 ends up with these definitions. A file at any version from
        // 38 to 45 runs only this block.
        if (oldVersion < 46) {
            Logger.info("Applying Database Upgrade Old Version < 44");

            db.beginTransaction();

            try {

                // Dropped rather than altered so that the columns and key match onCreate, whatever
                // shape the older table had.
                db.execSQL("DROP TABLE IF EXISTS ItemDiscount");
                String createItemDiscountTable = "CREATE TABLE IF NOT EXISTS ItemDiscount (" +
                        "DiscountID BIGINT, " +
                        "ItemID VARCHAR(15), " +
                        "BuyQuantity REAL, " +
                        "MoreFlag BOOLEAN, " +
                        "DiscountAmount REAL, " +
                        "DiscountAmountType VARCHAR(1), " +
                        "StartDate DATE, " +
                        "EndDate DATE, " +
                        "DiscountRound INT, " +
                        "DiscountLabel VARCHAR(50), " +
                        "Version BIGINT, " +
                        "PRIMARY KEY (DiscountID) " +
                        ");";

                db.execSQL(createItemDiscountTable);

                db.execSQL("DROP INDEX IF EXISTS ix_ItemDiscount_ItemID");
                db.execSQL("CREATE INDEX IF NOT EXISTS ix_ItemDiscount_ItemID ON ItemDiscount (ItemID);");

                db.execSQL("DROP TABLE IF EXISTS ItemDiscountUpdate");
                String createItemDiscountUpdate = "CREATE TABLE IF NOT EXISTS ItemDiscountUpdate (" +
                        "DiscountID BIGINT, " +
                        "ItemID VARCHAR(15), " +
                        "BuyQuantity REAL, " +
                        "MoreFlag BOOLEAN, " +
                        "DiscountAmount REAL, " +
                        "DiscountAmountType VARCHAR(1), " +
                        "StartDate DATE, " +
                        "EndDate DATE, " +
                        "DiscountRound INT, " +
                        "DiscountLabel VARCHAR(50), " +
                        "Version BIGINT, " +
                        "PRIMARY KEY (DiscountID) " +
                        ");";

                db.execSQL(createItemDiscountUpdate);

                db.execSQL("DROP INDEX IF EXISTS ix_ItemDiscountUpdate_ItemID");
                db.execSQL("CREATE INDEX IF NOT EXISTS ix_ItemDiscountUpdate_ItemID ON ItemDiscountUpdate (ItemID);");

                db.execSQL("DROP TABLE IF EXISTS ItemDiscountDelete");
                String createItemDiscountDelete = "CREATE TABLE IF NOT EXISTS ItemDiscountDelete (" +
                        "DiscountID BIGINT, " +
                        "ItemID VARCHAR(15), " +
                        "PRIMARY KEY (DiscountID) " +
                        ");";

                db.execSQL(createItemDiscountDelete);

                // After this drop, LastSyncVersion starts the new version with no rows.
                db.execSQL("DROP TABLE IF EXISTS LastSyncVersion");
                db.execSQL("CREATE TABLE LastSyncVersion (\n" +
                        "    SyncName                 VARCHAR (15) COLLATE NOCASE," +
                        "    LastVersion              INT,\n" +
                        "    LastSyncDate             VARCHAR (15),\n" +
                        "    PRIMARY KEY (\n" +
                        "        SyncName\n" +
                        "    )\n" +
                        ");");

                db.setTransactionSuccessful();

            } catch (Exception e) {
                // As in the earlier rebuilds, the failure is logged and the method goes on to
                // return normally.
                Logger.info("DB Upgrade Script Failed - " + e.getMessage());
            }

            db.endTransaction();

            Logger.info("Finished Applying Database Upgrade Old Version < 44");
        }

    }

    public static boolean isColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            int nameIndex = cursor.getColumnIndexOrThrow("name");

            // Stops at the first match. The finally closes the cursor before the true result
            // reaches the caller.
            while (cursor.moveToNext()) {
                if (cursor.getString(nameIndex).equals(columnName)) {
                    return true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    /**
     * Inserts one Device row, binding the values by position against the table's seven columns
     * with Version first. Every value is bound as a string, and column affinity turns numeric
     * strings into numbers in the INT and LONG columns, so a coreDeviceId of "5" is stored as 5.
     * partnerId must not be null because toString is called on it. An existing CoreDeviceID
     * violates the key, and execSQL throws SQLException.
     */
    public void insertDevice(String version, String coreDeviceId, Integer partnerId, String parentPartnerId, String partnerName, String partnerStatus, String deviceLicense) {


        // Returns the helper's cached connection, the same one the constructor opened, while it is
        // still open.
        SQLiteDatabase database = this.getWritableDatabase();

        database.execSQL("INSERT INTO Device VALUES(?, ?, ?, ?, ?, ?, ?)",

                new String[]{version, coreDeviceId, partnerId.toString(), parentPartnerId, partnerName, partnerStatus, deviceLicense});
    }

    /**
     * Reports whether Device holds at least one row, whatever that row contains. getCount runs the
     * query to its end to count the rows, and the cursor is closed before the result is returned.
     */
    public boolean hasDevice() {
        SQLiteDatabase database = this.getWritableDatabase();

        // The empty argument array binds nothing, matching a query that has no placeholders.
        Cursor cursor = database.rawQuery("SELECT * FROM Device", new String[]{});

        boolean hasDevice = cursor.getCount() > 0;

        cursor.close();

        return hasDevice;
    }


}
