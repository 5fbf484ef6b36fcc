/*
 * Acts as a process-wide registry that hands out one lazily created instance of each repository.
 * All state is static, so every DataManager shares the same repositories, and each database-backed
 * repository receives the one writable scanner database opened on first need. The anchor,
 * operation and rounding repositories are built without a database, so asking for them does not
 * open it.
 */
package com.privovan.odscanner.repositories;

import android.database.sqlite.SQLiteDatabase;

import com.privovan.odscanner.App;
import com.privovan.odscanner.DatabaseHelper;

public final class DataManager {
    private static DatabaseHelper sDatabaseHelper = null;
    /**
     * Opened once through the scanner helper and passed to every database-backed repository, so
     * they all work on the same connection.
     */
    private static SQLiteDatabase sScannerDatabase = null;
    private static ScannerDatabaseHelper sScannerDatabaseHelper = null;
    private static DataManager sDataManager = null;
    /**
     * Each repository field starts null and is set by its getter on the first call; nothing here
     * resets them, so each instance lives for the rest of the process.
     */
    private static AnchorRepository sAnchorRepository = null;
    private static DeviceRepository sDeviceRepository = null;
    private static ItemDiscountDeleteRepository sItemDiscountDeleteRepository = null;
    private static ItemDiscountDeleteUpdateRepository sItemDiscountDeleteUpdateRepository = null;
    private static ItemDiscountRepository sItemDiscountRepository = null;
    private static ItemDiscountUpdateRepository sItemDiscountUpdateRepository = null;
    private static ItemPriceUpdateRepository sItemPriceUpdateRepository = null;
    private static ItemRepository sItemRepository = null;
    private static ItemTaxUpdateRepository sItemTaxUpdateRepository = null;

    private static LastSyncVersionRepository sLastSyncVersionRepository = null;
    private static OperationRepository sOperationRepository = null;
    private static PartnerSettingRepository sPartnerSettingRepository = null;
    private static RoundingRepository sRoundingRepository = null;
    private static VendorItemRepository sVendorItemRepository = null;
    private static VendorRepository sVendorRepository = null;

    /**
     * Synchronized so that concurrent first calls create only one DataManager; the instance has no
     * fields of its own, since all state is static.
     */
    public static synchronized DataManager getInstance() {
        if (sDataManager == null) {
            sDataManager = new DataManager();
        }
        return sDataManager;
    }

    private static synchronized DatabaseHelper getDatabaseHelper() {
        if (sDatabaseHelper == null) {
            sDatabaseHelper = DatabaseHelper.getsInstance(App.getContext());
        }

        return sDatabaseHelper;
    }

    /**
     * Created once; the database it opens is cached separately in sScannerDatabase, so the helper
     * is asked to open it only once.
     */
    private static synchronized ScannerDatabaseHelper getScannerDatabaseHelper() {
        if (sScannerDatabaseHelper == null) {
            sScannerDatabaseHelper = new ScannerDatabaseHelper(App.getContext());
        }

        return sScannerDatabaseHelper;
    }

    /**
     * The first call opens the database, which may touch disk; every later caller gets the handle
     * cached here.
     */
    private static synchronized SQLiteDatabase getScannerDatabase() {
        if (sScannerDatabase == null) {
            sScannerDatabase = getScannerDatabaseHelper().getWritableDatabase();
        }

        return sScannerDatabase;
    }

    /**
     * Needs no database: the two anchors are built in memory by the repository's constructor.
     */
    public AnchorRepository getAnchorRepository() {
        if (sAnchorRepository == null) {
            sAnchorRepository = new AnchorRepository();
        }
        return sAnchorRepository;
    }

    /**
     * Each table-backed getter follows this pattern: on the first request it builds the repository
     * with the shared scanner database, then returns that same object on every later call.
     */
    public DeviceRepository getDeviceRepository() {
        if (sDeviceRepository == null) {
            sDeviceRepository = new DeviceRepository(getScannerDatabase());
        }
        return sDeviceRepository;
    }

    public LastSyncVersionRepository getsLastSyncVersionRepository(){
        if(sLastSyncVersionRepository == null ) {
            sLastSyncVersionRepository = new LastSyncVersionRepository(getScannerDatabase());
        }
        return sLastSyncVersionRepository;
    }

    public ItemDiscountDeleteRepository getItemDiscountDeleteRepository() {
        if (sItemDiscountDeleteRepository == null) {
            sItemDiscountDeleteRepository = new ItemDiscountDeleteRepository(getScannerDatabase());
        }
        return sItemDiscountDeleteRepository;
    }

    public ItemDiscountDeleteUpdateRepository getItemDiscountDeleteUpdateRepository() {
        if (sItemDiscountDeleteUpdateRepository == null) {
            sItemDiscountDeleteUpdateRepository =
                    new ItemDiscountDeleteUpdateRepository(getScannerDatabase());
        }
        return sItemDiscountDeleteUpdateRepository;
    }

    public ItemDiscountRepository getItemDiscountRepository() {
        if (sItemDiscountRepository == null) {
            sItemDiscountRepository = new ItemDiscountRepository(getScannerDatabase());
        }
        return sItemDiscountRepository;
    }

    public ItemDiscountUpdateRepository getItemDiscountUpdateRepository() {
        if (sItemDiscountUpdateRepository == null) {
            sItemDiscountUpdateRepository =
                    new ItemDiscountUpdateRepository(getScannerDatabase());
        }
        return sItemDiscountUpdateRepository;
    }

    public ItemPriceUpdateRepository getItemPriceUpdateRepository() {
        if (sItemPriceUpdateRepository == null) {
            sItemPriceUpdateRepository = new ItemPriceUpdateRepository(getScannerDatabase());
        }
        return sItemPriceUpdateRepository;
    }

    public ItemRepository getItemRepository() {
        if (sItemRepository == null) {
            sItemRepository = new ItemRepository(getScannerDatabase());
        }
        return sItemRepository;
    }

    public ItemTaxUpdateRepository getItemTaxUpdateRepository() {
        if (sItemTaxUpdateRepository == null) {
            sItemTaxUpdateRepository = new ItemTaxUpdateRepository(getScannerDatabase());
        }
        return sItemTaxUpdateRepository;
    }

    /**
     * Built without a database, so this getter never triggers opening the scanner database.
     */
    public OperationRepository getOperationRepository() {
        if (sOperationRepository == null) {
            sOperationRepository = new OperationRepository();
        }
        return sOperationRepository;
    }

    public PartnerSettingRepository getPartnerSettingRepository() {
        if (sPartnerSettingRepository == null) {
            sPartnerSettingRepository = new PartnerSettingRepository(getScannerDatabase());
        }
        return sPartnerSettingRepository;
    }

    /**
     * Like the operation repository, this one takes no database, so calling it opens nothing.
     */
    public RoundingRepository getRoundingRepository() {
        if (sRoundingRepository == null) {
            sRoundingRepository = new RoundingRepository();
        }
        return sRoundingRepository;
    }

    public VendorItemRepository getVendorItemRepository() {
        if (sVendorItemRepository == null) {
            sVendorItemRepository = new VendorItemRepository(getScannerDatabase());
        }
        return sVendorItemRepository;
    }

    public VendorRepository getVendorRepository() {
        if (sVendorRepository == null) {
            sVendorRepository = new VendorRepository(getScannerDatabase());
        }
        return sVendorRepository;
    }
}
