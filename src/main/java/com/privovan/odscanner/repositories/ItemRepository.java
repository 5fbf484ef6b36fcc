/*
 * Maps full item records between a local SQLite table and ItemItem objects, and sends price and
 * tax edits to the server as patches. find first checks the table. On a miss for an id that
 * ItemData knows, it syncs vendor data and checks again. replacePrice and replaceTax use find's
 * result as the baseline, copy it into the matching update row type, and serialize it and the
 * edited row to JSON. They then send only the patch operations that ItemApi derives from the two
 * JSON strings. Neither patch method writes the local table.
 */
package com.privovan.odscanner.repositories;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.reflect.TypeToken;
import com.privovan.odscanner.App;
import com.privovan.odscanner.ItemData;
import com.privovan.odscanner.VendorItemData;
import com.privovan.odscanner.helpers.BooleanHelper;
import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.helpers.IntegerHelper;
import com.privovan.odscanner.helpers.StringHelper;

import java.lang.reflect.Type;
import java.util.List;

public final class ItemRepository implements Countable, Repository<ItemIdentifier, ItemItem>, Versionable {
    /**
     * Holds all SQL work for this repository. It is bound to the database passed to the
     * constructor.
     */
    private ItemTable mItemTable;

    public ItemRepository(SQLiteDatabase sqLiteDatabase)
    {
        mItemTable = new ItemTable(sqLiteDatabase);
    }

    /**
     * Adding delegates to replace, so an item with an existing id is overwritten.
     */
    @Override
    public void add(ItemIdentifier itemIdentifier, ItemItem itemItem) {
        replace(itemIdentifier, itemItem);
    }

    @Override
    public void remove(ItemIdentifier itemIdentifier) {

    }

    /**
     * Exceptions from find, including any thrown during the vendor sync, count as "not present".
     */
    @Override
    public boolean contains(ItemIdentifier itemIdentifier) {
        try
        {
            ItemItem item = find(itemIdentifier);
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
     * Returns the local row if there is one. Otherwise it returns the row found after a vendor
     * sync, or null when ItemData does not know the id or the sync produced no row. For example,
     * id "42" missing locally but known to ItemData triggers syncData("42"), and the query then
     * runs again. Both cursors are closed in finally blocks even if mapping or syncing throws.
     */
    @Override
    public ItemItem find(ItemIdentifier itemIdentifier) {
        Cursor cursor = mItemTable.select(itemIdentifier.getItemId());
        if(cursor != null) {
            ItemItem item = null;
            try {
            if (cursor.moveToFirst()) {
                item = getItem(cursor);
            }
            else {
                // Not stored locally: sync the vendor data for a known item and look it up again
                Context context = App.getContext();
                ItemData data = new ItemData(context);
                // The sync only runs for ids that ItemData returns an item for, so unknown ids
                // make no sync call.
                if(data.getItem(itemIdentifier.getItemId()) != null) {
                    VendorItemData vendorItemData = new VendorItemData(context);
                    vendorItemData.syncData(itemIdentifier.getItemId());
                    // A new query is needed because the first cursor was empty and does not
                    // reflect rows written by the sync.
                    Cursor syncedCursor = mItemTable.select(itemIdentifier.getItemId());
                    if(syncedCursor != null) {
                        try {
                            if(syncedCursor.moveToFirst()) {
                                item = getItem(syncedCursor);
                            }
                        } finally {
                            syncedCursor.close();
                        }
                    }
                }
            }

            } finally {
                cursor.close();
            }

            return item;
        }

        return null;
    }

    @Override
    public Long getCount() {
        return mItemTable.getCount();
    }

    @Override
    public Long getVersion() {
        return mItemTable.getVersion();
    }

    /**
     * The key comes from the identifier, not the item. The argument order must match
     * ItemTable.replace parameter for parameter, because it is positional.
     */
    @Override
    public void replace(ItemIdentifier itemIdentifier, ItemItem itemItem) {
        mItemTable.replace(
          itemItem.getVersion(),
                itemIdentifier.getItemId(),
                itemItem.getUpc1(),
                itemItem.getUpc2(),
                itemItem.getUpc3(),
                itemItem.getItemName(),
                itemItem.getItemDescription(),
                itemItem.getItemSize(),
                itemItem.getBrand(),
                itemItem.getForm(),
                itemItem.getDepartmentCode(),
                itemItem.getCost(),
                itemItem.getPrice(),
                itemItem.getChargeTax1(),
                itemItem.getChargeTax2(),
                itemItem.getChargeTax3(),
                itemItem.getIsEbtEligible(),
                itemItem.getMinimumPrice(),
                itemItem.getPromptForPrice(),
                itemItem.getAskForWeight(),
                itemItem.getBottleDepositAmount(),
                itemItem.getIncludeItemOnLookupList(),
                itemItem.getNoExtraDiscounts(),
                itemItem.getCalculateCostOfGoodsSold(),
                itemItem.getCostOfGoodsSoldAccount(),
                itemItem.getRevenueAccount(),
                itemItem.getIsNew(),
                itemItem.getIgnoreNextSync(),
                itemItem.getUseOverrideFormula(),
                itemItem.getOverrideFormulaPriceType(),
                itemItem.getOverrideFormulaOperator(),
                itemItem.getOverrideFormulaOperand(),
                itemItem.overrideFormulaRounding(),
                itemItem.getBaseMsrp(),
                itemItem.getBasePrice()
        );
    }

    /**
     * The baseline comes from find, which may trigger a vendor sync. The edited values come from
     * the network wrapper. The method throws if find returns null (getItemPriceUpdateRow
     * dereferences the baseline) or if the edited data is not an ItemPriceUpdateRow (the cast
     * fails). Both rows are serialized with one TypeToken, so both sides use the same JSON keys.
     */
    public void replacePrice(ItemIdentifier itemIdentifier, Network<ItemPriceUpdateItem> itemNetwork) throws Exception {
        DataManager dataManager = DataManager.getInstance();
        DeviceRepository deviceRepository = dataManager.getDeviceRepository();

        // The partner id is sent with the patch alongside the item id.
        Integer partnerId = deviceRepository.getPartnerId();

        ItemPriceUpdateItem itemItem = find(itemIdentifier);
        ItemPriceUpdateItem itemPriceItem = itemNetwork.getData();

        // The full ItemItem is copied down to the price fields, so fields outside that view, such
        // as name or cost, never appear in the diff.
        ItemPriceUpdateRow originalItemPriceUpdateRow = getItemPriceUpdateRow(itemItem);
        ItemPriceUpdateRow itemPriceUpdateRow = (ItemPriceUpdateRow)itemPriceItem;

        ItemApi api = new ItemApi();
        Type itemPriceUpdateRowType = new TypeToken<ItemPriceUpdateRow>() {}.getType();
        String originalJson = api.serialize(originalItemPriceUpdateRow, itemPriceUpdateRowType);
        String itemJson = api.serialize(itemPriceUpdateRow, itemPriceUpdateRowType);
        List<PatchRequest> patchRequests = api.getPatchOperations(originalJson, itemJson);

        // An empty operation list means the two JSON strings gave nothing to send, so no request
        // is made.
        if(patchRequests.size() != 0) {
            api.patch(partnerId, itemIdentifier.getItemId(), patchRequests);
        }
    }

    /**
     * Follows the same baseline, cast and diff steps as replacePrice, applied to the tax view: the
     * three tax flags and EBT eligibility. The edited data must be an ItemTaxUpdateRow, and find
     * must return an item.
     */
    public void replaceTax(ItemIdentifier itemIdentifier, Network<ItemTaxUpdateItem> itemNetwork) throws Exception {
        DataManager dataManager = DataManager.getInstance();
        DeviceRepository deviceRepository = dataManager.getDeviceRepository();

        Integer partnerId = deviceRepository.getPartnerId();

        ItemTaxUpdateItem itemItem = find(itemIdentifier);
        ItemTaxUpdateItem itemTaxItem = itemNetwork.getData();

        // The copy limits the baseline to tax fields, so the diff compares like with like.
        ItemTaxUpdateRow originalItemTaxUpdateRow = getItemTaxUpdateRow(itemItem);
        ItemTaxUpdateRow itemTaxUpdateRow = (ItemTaxUpdateRow)itemTaxItem;

        ItemApi api = new ItemApi();
        Type itemTaxUpdateRowType = new TypeToken<ItemTaxUpdateRow>() {}.getType();
        String originalJson = api.serialize(originalItemTaxUpdateRow, itemTaxUpdateRowType);
        String itemJson = api.serialize(itemTaxUpdateRow, itemTaxUpdateRowType);
        List<PatchRequest> patchRequests = api.getPatchOperations(originalJson, itemJson);

        if(patchRequests.size() != 0) {
            api.patch(partnerId, itemIdentifier.getItemId(), patchRequests);
        }
    }

    /**
     * Builds an ItemRow from the current cursor row by column name. Returning it as ItemItem lets
     * it also serve as a price or tax baseline. A null cursor gives null.
     */
    private ItemItem getItem(Cursor cursor) {
        ItemRow item = null;

        if (cursor != null) {
            item = new ItemRow();
            item.version = cursor.getLong(cursor.getColumnIndex("Version"));
            item.itemId = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("ItemID")));
            item.upc1 = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("UPC1")));
            item.upc2 = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("UPC2")));
            item.upc3 = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("UPC3")));
            item.itemName = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("ItemName")));
            item.itemDescription = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("ItemDescription")));
            item.itemSize = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("ItemSize")));
            item.brand = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("Brand")));
            item.form = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("Form")));
            item.departmentCode = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("DepartmentCode")));
            // getDouble returns a primitive number, so cost, price, minimum price, deposit and the
            // base values are never null here. The operand is different: it goes through tryParse
            // and can be null.
            item.cost = cursor.getDouble(cursor.getColumnIndex("Cost"));
            item.price = cursor.getDouble(cursor.getColumnIndex("Price"));
            // toLowerCase is called directly on the column text, so the four tax and EBT columns
            // must hold a value when a row is read.
            item.chargeTax1 = BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("ChargeTax1")).toLowerCase());
            item.chargeTax2 = BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("ChargeTax2")).toLowerCase());
            item.chargeTax3 = BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("ChargeTax3")).toLowerCase());
            item.isEbtEligible = BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("IsEbtEligible")).toLowerCase());
            item.minimumPrice = cursor.getDouble(cursor.getColumnIndex("MinimumPrice"));
            item.promptForPrice = BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("PromptForPrice")));
            item.askForWeight = BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("AskForWeight")));
            item.bottleDepositAmount = cursor.getDouble(cursor.getColumnIndex("BottleDepositAmount"));
            item.includeItemOnLookupList = BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("IncludeItemOnLookupList")));
            item.noExtraDiscounts = BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("NoExtraDiscounts")));
            item.calculateCostOfGoodsSold = BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("CalculateCostOfGoodsSold")));
            item.costOfGoodsSoldAccount = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("CostOfGoodsSoldAccount")));
            item.revenueAccount = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("RevenueAccount")));
            item.isNew = BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("IsNew")));
            item.ignoreNextSync = BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("IgnoreNextSync")));
            item.useOverrideFormula = BooleanHelper.parse(cursor.getString(cursor.getColumnIndex("UseOverrideFormula")));
            item.overrideFormulaPriceType = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("OverrideFormulaPriceType")));
            item.overrideFormulaOperator = StringHelper.getNullable(cursor.getString(cursor.getColumnIndex("OverrideFormulaOperator")));
            // Parsing the text with a null fallback means an empty or unparsable operand or
            // rounding value becomes null rather than zero.
            item.overrideFormulaOperatorValue = DoubleHelper.tryParse(cursor.getString(cursor.getColumnIndex("OverrideFormulaOperand")), null);
            item.overrideFormulaRounding = IntegerHelper.tryParse(cursor.getString(cursor.getColumnIndex("OverrideFormulaRounding")), null);
            item.baseMsrp = cursor.getDouble(cursor.getColumnIndex("BaseMsrp"));
            item.basePrice = cursor.getDouble(cursor.getColumnIndex("BasePrice"));
        }

        return item;
    }

    /**
     * Copies only the price fields, so the baseline serializes with exactly the same class and
     * keys as the edited row. A null input throws when its first getter is called.
     */
    private ItemPriceUpdateRow getItemPriceUpdateRow(ItemPriceUpdateItem itemPriceItem) {
        ItemPriceUpdateRow item = new ItemPriceUpdateRow();

        item.version = itemPriceItem.getVersion();
        item.itemId = itemPriceItem.getItemId();
        item.useOverrideFormula = itemPriceItem.getUseOverrideFormula();
        item.overrideFormulaPriceType = itemPriceItem.getOverrideFormulaPriceType();
        item.overrideFormulaOperator = itemPriceItem.getOverrideFormulaOperator();
        item.overrideFormulaOperatorValue = itemPriceItem.getOverrideFormulaOperand();
        item.overrideFormulaRounding = itemPriceItem.overrideFormulaRounding();

        return item;
    }

    /**
     * Copies only the id, version, tax flags and EBT flag, in the same way as the price copy.
     */
    private ItemTaxUpdateRow getItemTaxUpdateRow(ItemTaxUpdateItem itemTaxItem) {
        ItemTaxUpdateRow item = new ItemTaxUpdateRow();

        item.version = itemTaxItem.getVersion();
        item.itemId = itemTaxItem.getItemId();
        item.chargeTax1 = itemTaxItem.getChargeTax1();
        item.chargeTax2 = itemTaxItem.getChargeTax2();
        item.chargeTax3 = itemTaxItem.getChargeTax3();
        item.isEbtEligible = itemTaxItem.getIsEbtEligible();

        return item;
    }
}
