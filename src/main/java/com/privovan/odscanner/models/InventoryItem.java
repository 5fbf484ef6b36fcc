/*
 * Builds an editable view of one inventory item from the local SQLite store, then turns its edits
 * into field-level change records and JSON patch operations for upload. The constructor calls
 * loadData. It reads the item row, up to three packs, the item's pending ItemFieldUpdate records
 * and its discount rows, wraps each value in an update-tracking holder, and replays the pending
 * records on top. getChanges and getPackChanges read the holders back into new records.
 * BuildRequestBody turns the loaded changes list into patch paths and reports progress through one
 * listener shared by all instances. Static queries count and summarise items with pending rows,
 * RemoveSentChanges clears an item's field rows, and the nested pack and discount types hold
 * per-pack and per-discount values.
 */
package com.privovan.odscanner.models;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.privovan.odscanner.App;
import com.privovan.odscanner.DatabaseHelper;
import com.privovan.odscanner.Device;
import com.privovan.odscanner.Item;
import com.privovan.odscanner.ItemData;
import com.privovan.odscanner.ItemEditPricePackPriceFragment;
import com.privovan.odscanner.ItemPack;
import com.privovan.odscanner.ItemPackData;
import com.privovan.odscanner.VendorItemData;
import com.privovan.odscanner.data.ItemFieldUpdateData;
import com.privovan.odscanner.helpers.DateHelper;
import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.helpers.RoundingDigit;
import com.privovan.odscanner.repositories.DataManager;
import com.privovan.odscanner.repositories.ItemDiscountItem;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every tracked holder is assigned in loadData, which the only constructor calls, so no instance
 * exists with those holders unset.
 */
public class InventoryItem extends BaseModel implements Serializable {
    public StringUpdateTrack itemId;
    public StringUpdateTrack upc1;
    public StringUpdateTrack upc2;
    public StringUpdateTrack upc3;
    public StringUpdateTrack itemName;
    public StringUpdateTrack itemDescription;
    public StringUpdateTrack itemSize;
    public StringUpdateTrack brand;
    public StringUpdateTrack form;
    public StringUpdateTrack departmentCode;
    /**
     * Cost is a plain value with no tracking holder, so isDirty never looks at it and getChanges
     * writes no Cost record, even though field_Cost names it.
     */
    public Double cost;
    public DoubleUpdateTrack price;
    /**
     * Holds the item's useOverrideFormula flag; getChanges writes it under the FormulaOverride
     * name alongside every price or minimum price change.
     */
    public BooleanUpdateTrack overridePrice;
    public DoubleUpdateTrack minimumPrice;
    public StringUpdateTrack formulaOperator;
    public DoubleUpdateTrack formulaOperatorValue;
    public BooleanUpdateTrack chargeTax1;
	public BooleanUpdateTrack chargeTax2;
	public BooleanUpdateTrack chargeTax3;
    public BooleanUpdateTrack ebtEligible;
    public BooleanUpdateTrack promptForPrice;
    public BooleanUpdateTrack promptForWeight;
    public DoubleUpdateTrack bottleDepositAmount;
    public BooleanUpdateTrack includeOnLookup;
    /**
     * Loaded straight from the item's NoExtraDiscounts flag and stored under that same field name,
     * so true here means what NoExtraDiscounts true means.
     */
    public BooleanUpdateTrack allowManualDiscounts;
    public BooleanUpdateTrack doNotRestock;
    public BooleanUpdateTrack isNotRewardsEligible;
    /**
     * Filled in loadData with locally created discounts first, then the stored discounts with
     * their pending updates and deletes applied.
     */
    public List<InventoryDiscountItem> discountItems;
    /**
     * loadData always assigns all three packs, using id 0 and empty values when the item has no
     * pack in that row. ItemPack rows 0, 1 and 2 map to invPack1, invPack2 and invPack3, while
     * change records number the same packs 1, 2 and 3.
     */
    public InventoryItem.InventoryPackItem invPack1;
    public InventoryItem.InventoryPackItem invPack2;
    public InventoryItem.InventoryPackItem invPack3;
    public BooleanUpdateTrack calculateCostOfGoodsSold;
    public StringUpdateTrack costOfGoodsSoldAccount;
    public StringUpdateTrack revenueAccount;
    /**
     * Replaced in loadData by the item's pending ItemFieldUpdate rows, row 0 first and pack rows
     * 1, 2 and 3 appended after. BuildRequestBody sends this list, not the output of getChanges.
     */
    public List<ItemFieldUpdateRecord> changes = new ArrayList<>();
    public List<VendorItemData.vendorsForItemResults> vendors = new ArrayList<>();
    /**
     * Static, so one listener serves every instance; BuildRequestBody calls it without checking
     * for null.
     */
    private static InventoryItem.onSyncProgress listener;
    /**
     * Set by setHasError and covers only the item price; pack problems are flagged on each pack
     * instead.
     */
    public boolean hasError;
    /**
     * Taken from the item's cascadeMasterFromPLU, or 0 when that is null.
     */
    private long plu;

    /**
     * These names serve as the FieldName of stored change records, as the labels loadData switches
     * on, and as patch paths in BuildRequestBody. Renaming one leaves records already stored under
     * the old name unmatched.
     */
    private final String field_UPC1 ="UPC";
    private final String field_UPC2 ="UPC2";
    private final String field_UPC3 ="UPC3";
    private final String field_ItemName ="ItemName";
    private final String field_ItemDescription ="ItemDescription";
    private final String field_ItemSize ="ItemSize";
    private final String field_Brand="Brand";
    private final String field_Form ="Form";
    private final String field_DepartmentCode ="DepartmentCode";
    private final String field_Cost ="Cost";
    private final String field_Price ="Price";
    private final String field_OverridePrice="FormulaOverride";
    private final String field_FormulaOperator ="FormulaOperator";
    private final String field_FormulaOperatorValue ="FormulaOperatorValue";
    private final String field_ChargeTax1 ="ChargeTax1";
    private final String field_ChargeTax2 ="ChargeTax2";
    private final String field_ChargeTax3 ="ChargeTax3";
    private final String field_EBTEligible ="IsEBTEligible";
    private final String field_MinimumPrice ="MinimumPrice";
    private final String field_PromptForPrice = "PromptForPrice";
    private final String field_PromptForWeight ="PosAskWeight";
    private final String field_BottleDepositAmount ="BottleDepAmount";
    private final String field_IncludeOnLookup ="PosLookup";
    private final String field_AllowManualDiscounts ="NoExtraDiscounts";
    private final String field_CalculateCostOfGoodsSold ="CalculateCostOfGoodsSold";
    private final String field_CostOfGoodsSoldAccount ="CostOfGoodsSoldAccount";
    private final String field_RevenueAccount ="RevenueAccount";
    private final String field_DoNotRestock ="DoNotReorder";
    private final String field_IsNotRewardEligible = "IsNotRewardEligible";

    /**
     * Throws when no item has this id or any load step fails, so callers get either a fully loaded
     * item or an exception.
     */
    public InventoryItem(String id) throws Exception {
        loadData(id);
    }

    /**
     * Reads the flags written by SetPackErrors, so it reflects the last setHasError call; it
     * dereferences all three packs, which loadData always assigns.
     */
    public boolean getHasPackError(){
        return invPack1.hasError || invPack2.hasError || invPack3.hasError;
    }

    /**
     * True as soon as any pack has a positive quantity; name and price are not looked at here,
     * unlike getHasPackData, which also needs a name.
     */
    public boolean isPackPriced() {
        if (invPack1 != null && invPack1.packQty.value() > 0) return true;
        if (invPack2 != null && invPack2.packQty.value() > 0) return true;
		if (invPack3 != null && invPack3.packQty.value() > 0) return true;
        return false;
    }

    /**
     * A zero price flags the item. Each pack is then checked against its own row of edit fields on
     * the fragment, so the fragment's etQty, etName and etPrice fields for rows 1 to 3 must be set
     * before this runs.
     */
    public void setHasError(ItemEditPricePackPriceFragment frag) {
        hasError = false;
        // Only exactly zero counts; a negative price passes this check.
        if (this.price.value() == 0) {
            hasError = true;
        }
        if (invPack1!=null) {
            SetPackErrors(invPack1,frag.etQty1,frag.etName1,frag.etPrice1);
        }
        if (invPack2!=null) {
            SetPackErrors(invPack2,frag.etQty2,frag.etName2,frag.etPrice2);
        }
        if (invPack3!=null) {
            SetPackErrors(invPack3,frag.etQty3,frag.etName3,frag.etPrice3);
        }
    }

    /**
     * Clears the pack flag first, so a pack fixed since the last check is no longer reported.
     * Packs with no changes are skipped. Any mix of empty and filled parts flags each empty part
     * on its own field: qty 6, empty name and price 0 marks name and price but not qty.
     */
    public void SetPackErrors(InventoryItem.InventoryPackItem pack, EditText qty, EditText name, EditText price) {
        pack.hasError=false;
        if (!pack.getHasChanges()) return;
        // All three parts empty is treated as a cleared pack and is accepted without errors.
        if (pack.packQty.value() == 0 && pack.packName.value().isEmpty() && pack.packPrice.value() == 0)
        {
            return;
        } else
        {
            if (pack.packQty.value() == 0) {
                pack.hasError = true;
                qty.setError("Pack qty must be greater than 0");
            }
            if(pack.packName.value().isEmpty()) {
                pack.hasError = true;
                name.setError("Pack name is required");
            }
            if(pack.packPrice.value() == 0) {
                pack.hasError = true;
                price.setError("Price must be greater than 0");
            }
        }
    }

    public boolean isManaged() {
        return false;
    }

    /**
     * Looks for another item whose id or any of its three UPCs equals the code, skipping the item
     * being edited. When several rows match, the loop overwrites the result each time, so the last
     * row the cursor returns is reported. Only ItemID, ItemDescription and Brand are filled on the
     * returned Item.
     */
    public Item CheckDuplicateUpc(String UPC,String itemId){
        // A blank UPC is no code, so it never clashes with another item's blank UPC.
        if (UPC.isEmpty()) return null;
        SQLiteDatabase db = DatabaseHelper.getsInstance(App.getContext()).getDatabase();
        String itemTable = "Item";
        // The code is also compared with ItemID, so a UPC equal to another item's id counts as a
        // clash.
        String sql = "SELECT * FROM " + itemTable + " WHERE ItemID <> ? AND (ItemID = ? OR UPC1 = ? OR UPC2 = ? OR UPC3 = ?)";
        String upcArg = String.valueOf(UPC);
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(itemId), upcArg, upcArg, upcArg, upcArg});
        Item ite = null;
        Item item;
        while (c.moveToNext()) {
            item=new Item();
            item.ItemID=c.getString(c.getColumnIndex("ItemID"));
            item.ItemDescription=c.getString(c.getColumnIndex("ItemDescription"));
            item.Brand=c.getString(c.getColumnIndex("Brand"));
            ite = item;
        }
        c.close();
        return ite;
    }
    /**
     * Replaces the single static listener; all instances report through whichever listener was set
     * last.
     */
    public static void setOnSyncProgressListener(InventoryItem.onSyncProgress _listener) {
        listener = _listener;
    }

    public long getPlu(){return this.plu;}

    /**
     * Returns the pending records minus ItemName and the formula companions, which getChanges
     * writes with every price or minimum price edit, so such an edit counts once. For example, a
     * Price record, its three companion records and one Brand record leave two entries.
     */
    public List<ItemFieldUpdateRecord> getChangesCount() {
        List<ItemFieldUpdateRecord> updates = new ArrayList<>();

        for (ItemFieldUpdateRecord record : this.changes) {
            String fieldName = record.getFieldName();
            switch (fieldName) {
                case "FormulaOperator":
                case "FormulaOverride":
                case "isPercent":
                case "FormulaOperatorValue":
                case "ItemName":
                    break;
                default:
                    updates.add(record);
            }
        }
        return updates;
    }

    /**
     * Joins description, size and form with single spaces; an empty part still leaves its
     * separating space in the result.
     */
    public String getFullItemDescription() {
        return this.itemDescription.value() + " " + this.itemSize.value() + " " + this.form.value();
    }

    /**
     * Order matters: packs are created before the stored values are wrapped, and pack values are
     * copied in before pack change records are replayed. Pending records are replayed only after
     * every base holder exists, because setUpdatedValue is called on those holders.
     */
    private void loadData(String id) throws Exception {
        ItemData itemData = new ItemData(App.getContext());
        Item item = itemData.getItem(id);

        if (item == null) throw new Exception("Item Not Found");

        ItemPack pack1 = null;
        ItemPack pack2 = null;
		ItemPack pack3 = null;
        // ItemPack rows are 0-based here; a pack with a row outside 0 to 2 is ignored.
        for (ItemPack pk: ItemPackData.getPacks(item.ItemID)) {
            if (pk.PackRow==0) {this.invPack1=new InventoryItem.InventoryPackItem(pk.ItemPackId);pack1 = pk;}
            if (pk.PackRow==1) {this.invPack2=new InventoryItem.InventoryPackItem(pk.ItemPackId);pack2 = pk;}
			if (pk.PackRow==2) {this.invPack3=new InventoryItem.InventoryPackItem(pk.ItemPackId);pack3 = pk;}
        }
        // A missing pack gets an empty placeholder with id 0, so later code can use invPack fields
        // without null checks.
        if (pack1==null) {this.invPack1=new InventoryItem.InventoryPackItem(0);}
        if (pack2==null) {this.invPack2=new InventoryItem.InventoryPackItem(0);}
		if (pack3==null) {this.invPack3=new InventoryItem.InventoryPackItem(0);}

        VendorItemData itemVendors = new VendorItemData(App.getContext());

        // Row 0 selects the item's own records; the packs use rows 1 to 3 further down.
        this.changes = ItemFieldUpdateData.getItemChanges(item.ItemID,0);

        this.itemId = new StringUpdateTrack(item.ItemID);
        this.upc1 = new StringUpdateTrack(item.UPC1);
        this.upc2 = new StringUpdateTrack(item.UPC2);
        this.upc3 = new StringUpdateTrack(item.UPC3);
        this.itemName = new StringUpdateTrack(item.ItemName);
        this.itemDescription = new StringUpdateTrack(item.ItemDescription);
        this.itemSize = new StringUpdateTrack(item.ItemSize);
        this.brand = new StringUpdateTrack(item.Brand);
        this.form = new StringUpdateTrack(item.Form);
        this.departmentCode = new StringUpdateTrack(item.DepartmentCode);
        this.cost = item.Cost;
        this.price = new DoubleUpdateTrack(item.Price);
        this.overridePrice = new BooleanUpdateTrack(item.useOverrideFormula);
        this.formulaOperator = new StringUpdateTrack( item.overrideFormulaOperator);
        this.formulaOperatorValue = new DoubleUpdateTrack(item.overrideFormulaOperatorValue);
        this.chargeTax1 = new BooleanUpdateTrack(item.ChargeTax1);
		this.chargeTax2 = new BooleanUpdateTrack(item.ChargeTax2);
		this.chargeTax3 = new BooleanUpdateTrack(item.ChargeTax3);
        this.ebtEligible = new BooleanUpdateTrack(item.IsEbtEligible);
        this.minimumPrice = new DoubleUpdateTrack(item.MinimumPrice);
        this.promptForPrice = new BooleanUpdateTrack(item.PromptForPrice);
        this.promptForWeight = new BooleanUpdateTrack(item.AskForWeight);
        this.bottleDepositAmount = new DoubleUpdateTrack(item.BottleDepositAmount);
        this.includeOnLookup = new BooleanUpdateTrack(item.IncludeItemOnLookupList);
        this.allowManualDiscounts = new BooleanUpdateTrack(item.NoExtraDiscounts);
        this.doNotRestock = new BooleanUpdateTrack(item.DoNotRestock);
        this.isNotRewardsEligible = new BooleanUpdateTrack(item.IsNotRewardEligible);
        this.calculateCostOfGoodsSold = new BooleanUpdateTrack(item.CalculateCostOfGoodsSold);
        this.costOfGoodsSoldAccount = new StringUpdateTrack(item.CostOfGoodsSoldAccount);
        this.revenueAccount = new StringUpdateTrack(item.RevenueAccount);
        this.plu = item.cascadeMasterFromPLU != null ? item.cascadeMasterFromPLU.intValue() : 0L;

        if (pack1 !=null) {
            this.invPack1.packName = new StringUpdateTrack(pack1.PackName);
            this.invPack1.packPrice = new DoubleUpdateTrack(pack1.PackPrice);
            this.invPack1.packQty = new DoubleUpdateTrack(pack1.PackQuantity);
        }

		if (pack2!=null) {
            this.invPack2.packName = new StringUpdateTrack(pack2.PackName);
            this.invPack2.packPrice = new DoubleUpdateTrack(pack2.PackPrice);
            this.invPack2.packQty = new DoubleUpdateTrack(pack2.PackQuantity);
        }

		if (pack3!=null) {
            this.invPack3.packName = new StringUpdateTrack(pack3.PackName);
            this.invPack3.packPrice = new DoubleUpdateTrack(pack3.PackPrice);
            this.invPack3.packQty = new DoubleUpdateTrack(pack3.PackQuantity);
        }


        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        // Records are applied in list order, so when one field has several records the later one
        // wins.
        for (ItemFieldUpdateRecord record : this.changes) {
            String fieldName = record.getFieldName();
            switch (fieldName) {
                case field_BottleDepositAmount:
                    // Text that does not parse as a number falls back to 0.0 through tryParse.
                    this.bottleDepositAmount.setUpdatedValue(DoubleHelper.tryParse(record.getUpdateValue(), 0.0));
                    break;
                case field_AllowManualDiscounts:
                    // Boolean.parseBoolean gives true only for the text true in any letter case;
                    // anything else, null included, gives false.
                    this.allowManualDiscounts.setUpdatedValue(Boolean.parseBoolean(record.getUpdateValue()));
                    break;
                case field_EBTEligible:
                    this.ebtEligible.setUpdatedValue(Boolean.parseBoolean(record.getUpdateValue()));
                    break;
                case field_IsNotRewardEligible:
                    this.isNotRewardsEligible.setUpdatedValue(Boolean.parseBoolean(record.getUpdateValue()));
                    break;
                case field_IncludeOnLookup:
                    this.includeOnLookup.setUpdatedValue(Boolean.parseBoolean(record.getUpdateValue()));
                    break;
                case field_PromptForWeight:
                    this.promptForWeight.setUpdatedValue(Boolean.parseBoolean(record.getUpdateValue()));
                    break;
                case field_PromptForPrice:
                    this.promptForPrice.setUpdatedValue(Boolean.parseBoolean(record.getUpdateValue()));
                    break;
                case field_MinimumPrice:
                    this.minimumPrice.setUpdatedValue(DoubleHelper.tryParse(record.getUpdateValue(),0.0));
                    break;
                case field_FormulaOperatorValue:
                    this.formulaOperatorValue.setUpdatedValue(DoubleHelper.tryParse(record.getUpdateValue(),0.0));
                    break;
                // A stored price edit also sets overridePrice to true and the operator to E. A
                // FormulaOverride or FormulaOperator record later in the list overwrites these two
                // values.
                case field_Price:
                    this.price.setUpdatedValue(DoubleHelper.tryParse(record.getUpdateValue(),0.0));
                    this.overridePrice.setUpdatedValue(true);
                    this.formulaOperator.setUpdatedValue("E");
                    break;
                case field_DepartmentCode:
                    this.departmentCode.setUpdatedValue(record.getUpdateValue());
                    break;
                case field_DoNotRestock:
                    this.doNotRestock.setUpdatedValue(Boolean.parseBoolean(record.getUpdateValue()));
                    break;
                case field_Form:
                    this.form.setUpdatedValue(record.getUpdateValue());
                    break;
                case field_Brand:
                    this.brand.setUpdatedValue(record.getUpdateValue());
                    break;
                case field_ItemSize:
                    this.itemSize.setUpdatedValue(record.getUpdateValue());
                    break;
                case field_ItemDescription:
                    this.itemDescription.setUpdatedValue(record.getUpdateValue());
                    break;
                case field_ItemName:
                    this.itemName.setUpdatedValue(record.getUpdateValue());
                    break;
                case field_OverridePrice:
                    this.overridePrice.setUpdatedValue(Boolean.parseBoolean(record.getUpdateValue()));
                    break;
                case field_FormulaOperator:
                    this.formulaOperator.setUpdatedValue(record.getUpdateValue());
                    break;
                case field_ChargeTax1:
                    this.chargeTax1.setUpdatedValue(Boolean.parseBoolean(record.getUpdateValue()));
                    break;
                case field_ChargeTax2:
                    this.chargeTax2.setUpdatedValue(Boolean.parseBoolean(record.getUpdateValue()));
                    break;
				case field_ChargeTax3:
                    this.chargeTax3.setUpdatedValue(Boolean.parseBoolean(record.getUpdateValue()));
                    break;
                case field_UPC1:
                    this.upc1.setUpdatedValue(record.getUpdateValue());
                    break;
                case field_UPC2:
                    this.upc2.setUpdatedValue(record.getUpdateValue());
                    break;
                case field_UPC3:
                    this.upc3.setUpdatedValue(record.getUpdateValue());
                    break;
                case field_CostOfGoodsSoldAccount:
                    this.costOfGoodsSoldAccount.setUpdatedValue(record.getUpdateValue());
                    break;
                case field_RevenueAccount:
                    this.revenueAccount.setUpdatedValue(record.getUpdateValue());
                    break;
            }
        }

        // Pack change records use rows 1 to 3, one higher than the ItemPack rows matched above.
        List<ItemFieldUpdateRecord> pack1Changes = ItemFieldUpdateData.getItemChanges(item.ItemID,1);

        for (ItemFieldUpdateRecord record : pack1Changes) {
            String fieldName = record.getFieldName();
            switch (fieldName) {
                // Field names other than packName, packPrice and packQty in a pack row are
                // ignored.
                case InventoryItem.InventoryPackItem.field_packName:
                    this.invPack1.packName.setUpdatedValue(record.getUpdateValue());
                    break;
                case InventoryItem.InventoryPackItem.field_packPrice:
                    this.invPack1.packPrice.setUpdatedValue(DoubleHelper.tryParse(record.getUpdateValue(), 0.0));
                    break;
                case InventoryItem.InventoryPackItem.field_packQty:
                    this.invPack1.packQty.setUpdatedValue(DoubleHelper.tryParse(record.getUpdateValue(), 0.0));
                    break;
            }
        }

        List<ItemFieldUpdateRecord> pack2Changes = ItemFieldUpdateData.getItemChanges(item.ItemID,2);

        for (ItemFieldUpdateRecord record : pack2Changes) {
            String fieldName = record.getFieldName();
            switch (fieldName) {
                case InventoryItem.InventoryPackItem.field_packName:
                    this.invPack2.packName.setUpdatedValue(record.getUpdateValue());
                    break;
                case InventoryItem.InventoryPackItem.field_packPrice:
                    this.invPack2.packPrice.setUpdatedValue(DoubleHelper.tryParse(record.getUpdateValue(), 0.0));
                    break;
                case InventoryItem.InventoryPackItem.field_packQty:
                    this.invPack2.packQty.setUpdatedValue(DoubleHelper.tryParse(record.getUpdateValue(), 0.0));
                    break;
            }
        }

		List<ItemFieldUpdateRecord> pack3Changes = ItemFieldUpdateData.getItemChanges(item.ItemID,3);

        for (ItemFieldUpdateRecord record : pack3Changes) {
            String fieldName = record.getFieldName();
            switch (fieldName) {
                case InventoryItem.InventoryPackItem.field_packName:
                    this.invPack3.packName.setUpdatedValue(record.getUpdateValue());
                    break;
                case InventoryItem.InventoryPackItem.field_packPrice:
                    this.invPack3.packPrice.setUpdatedValue(DoubleHelper.tryParse(record.getUpdateValue(), 0.0));
                    break;
                case InventoryItem.InventoryPackItem.field_packQty:
                    this.invPack3.packQty.setUpdatedValue(DoubleHelper.tryParse(record.getUpdateValue(), 0.0));
                    break;
            }
        }


        // Pack records go after the item records, so BuildRequestBody sends them too; each keeps
        // its row number, which chooses its patch path.
        this.changes.addAll(pack1Changes);
        this.changes.addAll(pack2Changes);
		this.changes.addAll(pack3Changes);
        this.vendors = itemVendors.getVendorsForItem(id);


        this.discountItems =  new ArrayList<>();
        // Three sources feed the list: stored discounts, ids with a pending delete, and pending
        // discount rows that are either edits of stored discounts or new ones.
        List<ItemDiscountItem> itemDiscounts = DataManager.getInstance().getItemDiscountRepository().findByItemId(item.ItemID);
        List<Long> deletedItemDiscounts = DataManager.getInstance().getItemDiscountDeleteRepository().findByItemId(item.ItemID);
        List<ItemDiscountItem> updatedItemDiscounts = DataManager.getInstance().getItemDiscountUpdateRepository().findByItemId(item.ItemID);
        // discounts created locally carry negative ids
        List<ItemDiscountItem> newDiscounts = updatedItemDiscounts.stream().filter(d -> d.getDiscountId()<0).collect(Collectors.toList());

        // New discounts have no stored original, so their pending values become the holders'
        // starting values rather than updates.
        if (!newDiscounts.isEmpty()) {
            for (ItemDiscountItem newDiscount: newDiscounts
            ) {
                InventoryItem.InventoryDiscountItem invDiscount = new InventoryItem.InventoryDiscountItem();
                invDiscount.discountId=newDiscount.getDiscountId();
                invDiscount.itemId=newDiscount.getItemId();
                // regularPrice is read after the pending change records have been applied to
                // price.
                invDiscount.regularPrice=this.price.value();
                invDiscount.buyQuantity=new DoubleUpdateTrack(newDiscount.getBuyQuantity());
                invDiscount.moreFlag=new BooleanUpdateTrack(newDiscount.getMoreFlag());
                invDiscount.discountAmount=new DoubleUpdateTrack(newDiscount.getDiscountAmount());
                invDiscount.discountAmountType=new StringUpdateTrack(newDiscount.getDiscountAmountType());
                invDiscount.startDate=new StringUpdateTrack(newDiscount.getStartDate()!=null ? newDiscount.getStartDate().toString() : "");
                invDiscount.endDate=new StringUpdateTrack(newDiscount.getEndDate()!=null ? newDiscount.getEndDate().toString() : "");
                // The rounding value is cut to an int before being stored as a double, so 2.7
                // becomes 2.0.
                invDiscount.discountRound=new DoubleUpdateTrack((double) newDiscount.getDiscountRound().intValue());
                invDiscount.discountLabel=new StringUpdateTrack(newDiscount.getDiscountLabel());
                invDiscount.delete=new BooleanUpdateTrack(false);
                this.discountItems.add(invDiscount);
            }
        }

        if (itemDiscounts != null) {
            for (ItemDiscountItem discount: itemDiscounts) {
                InventoryItem.InventoryDiscountItem invDiscount = new InventoryItem.InventoryDiscountItem();
                // dt is this discount's id if it appears among the pending deletes, otherwise
                // null.
                Long dt = deletedItemDiscounts.stream().filter(d -> discount.getDiscountId().equals(d)).findFirst().orElse(null);

                invDiscount.discountId=discount.getDiscountId();
                invDiscount.itemId=discount.getItemId();
                invDiscount.regularPrice=this.price.value();
                invDiscount.buyQuantity=new DoubleUpdateTrack(discount.getBuyQuantity());
                invDiscount.moreFlag=new BooleanUpdateTrack(discount.getMoreFlag());
                invDiscount.discountAmount=new DoubleUpdateTrack(discount.getDiscountAmount());
                invDiscount.discountAmountType=new StringUpdateTrack(discount.getDiscountAmountType());
                invDiscount.startDate=new StringUpdateTrack(discount.getStartDate()!=null ? discount.getStartDate().toString() : "");
                invDiscount.endDate=new StringUpdateTrack(discount.getEndDate()!=null ? discount.getEndDate().toString() : "");
                invDiscount.discountRound=new DoubleUpdateTrack((double) discount.getDiscountRound().intValue());
                invDiscount.discountLabel=new StringUpdateTrack(discount.getDiscountLabel());
                invDiscount.delete=new BooleanUpdateTrack(false);

                // Only a positive matched id marks the discount deleted; the holder starts false
                // and true becomes its updated value.
                if (dt != null && dt > 0) {
                    invDiscount.delete.setUpdatedValue(true);
                }

                // A pending row with the same id overlays only the values that differ from the
                // stored discount, so unchanged values stay as the originals.
                ItemDiscountItem ut = updatedItemDiscounts.stream().filter(d -> discount.getDiscountId().equals(d.getDiscountId())).findFirst().orElse(null);

                if (ut != null) {
                    // Each check uses the stored value's equals; a stored quantity of 2.0 and a
                    // pending 3.0 set 3.0 as the update.
                    if (!discount.getBuyQuantity().equals(ut.getBuyQuantity())) invDiscount.buyQuantity.setUpdatedValue(ut.getBuyQuantity());
                    if (!discount.getMoreFlag().equals(ut.getMoreFlag())) invDiscount.moreFlag.setUpdatedValue(ut.getMoreFlag());
                    if (!discount.getDiscountAmount().equals(ut.getDiscountAmount())) invDiscount.discountAmount.setUpdatedValue(ut.getDiscountAmount());
                    if (!discount.getDiscountAmountType().equals(ut.getDiscountAmountType())) invDiscount.discountAmountType.setUpdatedValue(ut.getDiscountAmountType());

                    Date td = discount.getStartDate();
                    Date ud = discount.getEndDate();

                    // && binds tighter than ||, so the start date counts as changed when a stored
                    // date differs from the pending one, or when only the pending one exists. A
                    // pending date that is null is stored as an empty string.
                    if (td != null && !td.equals(ut.getStartDate()) || td==null && ut.getStartDate()!=null) {
                        if(ut.getStartDate()!=null) invDiscount.startDate.setUpdatedValue(ut.getStartDate().toString());
                        else invDiscount.startDate.setUpdatedValue("");
                    }

                    if (ud != null && !ud.equals(ut.getEndDate()) || ud==null && ut.getEndDate()!=null) {
                        if(ut.getEndDate()!=null) invDiscount.endDate.setUpdatedValue(ut.getEndDate().toString());
                        else invDiscount.endDate.setUpdatedValue("");
                    }

                    if (!discount.getDiscountRound().equals(ut.getDiscountRound())) invDiscount.discountRound.setUpdatedValue((double) ut.getDiscountRound().intValue());
                    // Objects.equals accepts a null label on either side.
                    if (!Objects.equals(discount.getDiscountLabel(), ut.getDiscountLabel())) invDiscount.discountLabel.setUpdatedValue(ut.getDiscountLabel());
                }

                this.discountItems.add(invDiscount);
            }
        }
    }

    /**
     * Builds records only for pack fields whose holders report changes, tagged with the given row
     * 1, 2 or 3; any other row gives an empty list. All records share one timestamp and
     * App.employeeId, and numbers go through String.valueOf, so a quantity of 6 is written as 6.0.
     */
    public List<ItemFieldUpdateRecord> getPackChanges(int row) {
        List<ItemFieldUpdateRecord> packChanges = new ArrayList<>();
        Date modifiedDt = new Date();
        String iid = this.itemId.value();

        switch (row) {
			case 3:
                if (invPack3.packName.hasChanges())packChanges.add(new ItemFieldUpdateRecord(iid,"packName",invPack3.packName.value() , App.employeeId.intValue(), modifiedDt,3));
                if (invPack3.packPrice.hasChanges())packChanges.add(new ItemFieldUpdateRecord(iid,"packPrice",String.valueOf(invPack3.packPrice.value()) , App.employeeId.intValue(), modifiedDt,3));
                if (invPack3.packQty.hasChanges())packChanges.add(new ItemFieldUpdateRecord(iid,"packQty",String.valueOf(invPack3.packQty.value()) , App.employeeId.intValue(), modifiedDt,3));
                break;
            case 2:
                if (invPack2.packName.hasChanges())packChanges.add(new ItemFieldUpdateRecord(iid,"packName",invPack2.packName.value() , App.employeeId.intValue(), modifiedDt,2));
                if (invPack2.packPrice.hasChanges())packChanges.add(new ItemFieldUpdateRecord(iid,"packPrice",String.valueOf(invPack2.packPrice.value()) , App.employeeId.intValue(), modifiedDt,2));
                if (invPack2.packQty.hasChanges())packChanges.add(new ItemFieldUpdateRecord(iid,"packQty",String.valueOf(invPack2.packQty.value()) , App.employeeId.intValue(), modifiedDt,2));
                break;
            case 1:
                if (invPack1.packName.hasChanges())packChanges.add(new ItemFieldUpdateRecord(iid,"packName",invPack1.packName.value() , App.employeeId.intValue(), modifiedDt,row));
                if (invPack1.packPrice.hasChanges())packChanges.add(new ItemFieldUpdateRecord(iid,"packPrice",String.valueOf(invPack1.packPrice.value()) , App.employeeId.intValue(), modifiedDt,row));
                if (invPack1.packQty.hasChanges())packChanges.add(new ItemFieldUpdateRecord(iid,"packQty",String.valueOf(invPack1.packQty.value()) , App.employeeId.intValue(), modifiedDt,1));
                break;
        }
        return packChanges;
    }

    /**
     * Emits one record per changed item-level field, all with pack row 0, one timestamp and the
     * current App.employeeId. Pack and discount edits make isDirty true but add nothing here. Any
     * exception is printed and the records built so far are returned.
     */
    public List<ItemFieldUpdateRecord> getChanges() {
        List<ItemFieldUpdateRecord> itemChanges = new ArrayList<>();
        Date modifiedDt = new Date();

        try {
            String iid = this.itemId.value();

            if (this.isDirty()) {
                if (this.upc1.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_UPC1, this.upc1.value(), App.employeeId.intValue(), modifiedDt, 0));
                if (this.upc2.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_UPC2, this.upc2.value(), App.employeeId.intValue(), modifiedDt, 0));
                if (this.upc3.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_UPC3, this.upc3.value(), App.employeeId.intValue(), modifiedDt, 0));
                if (this.itemName.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_ItemName, this.itemName.value(), App.employeeId.intValue(), modifiedDt, 0));
                if (this.itemDescription.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_ItemDescription, this.itemDescription.value(), App.employeeId.intValue(), modifiedDt, 0));
                if (this.itemSize.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_ItemSize, this.itemSize.value(), App.employeeId.intValue(), modifiedDt, 0));
                if (this.brand.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_Brand, this.brand.value(), App.employeeId.intValue(), modifiedDt, 0));
                if (this.form.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_Form, this.form.value(), App.employeeId.intValue(), modifiedDt, 0));

                if (this.departmentCode.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_DepartmentCode, this.departmentCode.value(), App.employeeId.intValue(), modifiedDt, 0));

                // String.valueOf writes 3.5 as 3.5 and 4 as 4.0; loadData reads either back
                // through tryParse.
                if (this.price.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_Price, String.valueOf(this.price.value()), App.employeeId.intValue(), modifiedDt, 0));
                if (this.minimumPrice.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_MinimumPrice, String.valueOf(this.minimumPrice.value()), App.employeeId.intValue(), modifiedDt, 0));
                // The three formula records are written whenever price or minimum price changed,
                // carrying their current values even if those did not change; getChangesCount
                // leaves them out again when counting.
                if (this.price.hasChanges() || this.minimumPrice.hasChanges()) {
                    itemChanges.add(new ItemFieldUpdateRecord(iid, field_OverridePrice, String.valueOf(this.overridePrice.value()), App.employeeId.intValue(), modifiedDt, 0));
                    itemChanges.add(new ItemFieldUpdateRecord(iid, field_FormulaOperator, this.formulaOperator.value(), App.employeeId.intValue(), modifiedDt, 0));
                    itemChanges.add(new ItemFieldUpdateRecord(iid, field_FormulaOperatorValue, String.valueOf(this.formulaOperatorValue.value()), App.employeeId.intValue(), modifiedDt, 0));
                }

                if (this.chargeTax1.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_ChargeTax1, String.valueOf(this.chargeTax1.value()), App.employeeId.intValue(), modifiedDt, 0));
				if (this.chargeTax2.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_ChargeTax2, String.valueOf(this.chargeTax2.value()), App.employeeId.intValue(), modifiedDt, 0));
				if (this.chargeTax3.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_ChargeTax3, String.valueOf(this.chargeTax3.value()), App.employeeId.intValue(), modifiedDt, 0));
                if (this.ebtEligible.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_EBTEligible, String.valueOf(this.ebtEligible.value()), App.employeeId.intValue(), modifiedDt, 0));
                if (this.doNotRestock.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_DoNotRestock, String.valueOf(this.doNotRestock.value()), App.employeeId.intValue(), modifiedDt, 0));
                if (this.isNotRewardsEligible.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_IsNotRewardEligible, String.valueOf(this.isNotRewardsEligible.value()), App.employeeId.intValue(), modifiedDt, 0));

                if (this.promptForWeight.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_PromptForWeight, String.valueOf(this.promptForWeight.value()), App.employeeId.intValue(), modifiedDt, 0));
				if (this.promptForPrice.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_PromptForPrice, String.valueOf(this.promptForPrice.value()), App.employeeId.intValue(), modifiedDt, 0));

                if (this.includeOnLookup.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_IncludeOnLookup, String.valueOf(this.includeOnLookup.value()), App.employeeId.intValue(), modifiedDt, 0));
                if (this.allowManualDiscounts.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_AllowManualDiscounts, String.valueOf(this.allowManualDiscounts.value()), App.employeeId.intValue(), modifiedDt, 0));

                if (this.bottleDepositAmount.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_BottleDepositAmount, String.valueOf(this.bottleDepositAmount.value()), App.employeeId.intValue(), modifiedDt, 0));

                if (this.costOfGoodsSoldAccount.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_CostOfGoodsSoldAccount, this.costOfGoodsSoldAccount.value(), App.employeeId.intValue(), modifiedDt, 0));
                if (this.revenueAccount.hasChanges()) itemChanges.add(new ItemFieldUpdateRecord(iid, field_RevenueAccount, this.revenueAccount.value(), App.employeeId.intValue(), modifiedDt, 0));
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

        return itemChanges;
    }

    /**
     * Returns on the first dirty holder found. overridePrice, the formula fields and
     * calculateCostOfGoodsSold are not checked, so changing only those leaves the item clean. Pack
     * holders and discounts are checked, so this can be true while getChanges returns an empty
     * list.
     */
    public boolean isDirty() {
        if (this.upc1.isDirty()) return true;
        if (this.upc2.isDirty()) return true;
        if (this.upc3.isDirty()) return true;
        if (this.itemName.isDirty()) return true;
        if (this.itemDescription.isDirty()) return true;
        if (this.itemSize.isDirty()) return true;
        if (this.brand.isDirty()) return true;
        if (this.form.isDirty()) return true;

        if (this.departmentCode.isDirty()) return true;

        if (this.price.isDirty()) return true;
        if (this.minimumPrice.isDirty()) return true;

        if (this.chargeTax1.isDirty()) return true;
		if (this.chargeTax2.isDirty()) return true;
		if (this.chargeTax3.isDirty()) return true;

        if (this.ebtEligible.isDirty()) return true;
        if (this.doNotRestock.isDirty()) return true;
        if (this.isNotRewardsEligible.isDirty()) return true;

        if (this.invPack1 != null) {
            if (this.invPack1.packName.isDirty()) return true;
            if (this.invPack1.packPrice.isDirty()) return true;
            if (this.invPack1.packQty.isDirty()) return true;
        }

        if (this.invPack2 != null) {
            if (this.invPack2.packName.isDirty()) return true;
            if (this.invPack2.packPrice.isDirty()) return true;
            if (this.invPack2.packQty.isDirty()) return true;
        }

		if (this.invPack3 != null) {
            if (this.invPack3.packName.isDirty()) return true;
            if (this.invPack3.packPrice.isDirty()) return true;
            if (this.invPack3.packQty.isDirty()) return true;
        }

        // Each discount answers through getHasChanges, which does not look at moreFlag or
        // discountLabel.
        if (this.discountItems != null) {
            for (InventoryItem.InventoryDiscountItem discount : this.discountItems) {
                if (discount.getHasChanges()) return true;
            }
        }

        if (this.promptForWeight.isDirty()) return true;
		if (this.promptForPrice.isDirty()) return true;
        if (this.includeOnLookup.isDirty()) return true;
        if (this.allowManualDiscounts.isDirty()) return true;

        if (this.bottleDepositAmount.isDirty()) return true;

        if (this.costOfGoodsSoldAccount.isDirty()) return true;
        if (this.revenueAccount.isDirty()) return true;

        return false;
    }

    /**
     * Counts items with at least one pending field row or discount update row. DISTINCT makes an
     * item with 3 field rows and 1 discount row count once. The UpdateType label does not affect
     * the count, and ItemDiscountDelete rows are not part of it.
     */
    public static long getChangedItemCount() {
        SQLiteDatabase db = DatabaseHelper.getsInstance(App.getContext()).getDatabase();
        String sql = "SELECT COUNT(DISTINCT ItemID)\n" +
                "FROM\n" +
                "(\n" +
                "SELECT 'Item' UpdateType, ItemID\n" +
                "FROM ItemFieldUpdate iu \n" +
                "UNION ALL\n" +
                "SELECT 'Discount' UpdateType, ItemID\n" +
                "FROM ItemDiscountUpdate\n" +
                ") iu";
        return DatabaseUtils.longForQuery(db, sql, null);
    }

    /**
     * Groups every pending row from the field update, discount update and discount delete tables
     * by item, so ChangeCount is a row total: 2 field rows, 1 discount edit and 1 pending delete
     * give 4. The LEFT JOIN keeps ids missing from Item, whose brand and description come back
     * null. Errors are printed and the rows read so far are returned.
     */
    public static ArrayList<InventoryItem.InventoryItemChangesSummary> getChangesSummary() {
        ArrayList<InventoryItem.InventoryItemChangesSummary> summary = new ArrayList<>();

        try {
            SQLiteDatabase db = DatabaseHelper.getsInstance(App.getContext()).getDatabase();

            String sql = "SELECT iu.ItemID, i.Brand, i.ItemDescription, i.ItemSize, i.Form, COUNT(*) AS ChangeCount \n" +
                    "FROM\n" +
                    "(\n" +
                    "   SELECT 'Item' UpdateType, ItemID\n" +
                    "   FROM ItemFieldUpdate iu \n" +
                    "   UNION ALL\n" +
                    "   SELECT 'Discount' UpdateType, ItemID\n" +
                    "   FROM ItemDiscountUpdate \n" +
                    "   UNION ALL\n" +
                    "   SELECT 'Deleted' UpdateType, ItemID\n" +
                    "   FROM ItemDiscountDelete \n" +
                    ") iu\n" +
                    "LEFT JOIN Item i ON iu.ItemID = i.ItemID\n" +
                    "GROUP BY  iu.ItemID, i.Brand, i.ItemDescription, i.ItemSize, i.Form";

            Cursor c = db.rawQuery(sql, null);

            while (c.moveToNext()) {
                InventoryItem.InventoryItemChangesSummary item = new InventoryItem.InventoryItemChangesSummary();
                item.itemId = c.getString(c.getColumnIndex("ItemID"));
                item.brand=c.getString(c.getColumnIndex("Brand"));
                item.itemDescription=c.getString(c.getColumnIndex("ItemDescription"));
                item.changesCount =c.getInt(c.getColumnIndex("ChangeCount"));
                summary.add(item);
            }

            c.close();
        } catch (Exception error) {
            error.printStackTrace();
        }

        return summary;
    }

    /**
     * Loads a full InventoryItem for each item id in ItemFieldUpdate; items with only discount
     * rows are not listed. A constructor failure, such as an id with no Item row, leaves the loop
     * through the finally, which closes the cursor, and the items loaded before it are returned.
     */
    public static ArrayList<InventoryItem> getChangedItems() {
        ArrayList<InventoryItem> changedItems = new ArrayList<>();

        try {
            SQLiteDatabase db = DatabaseHelper.getsInstance(App.getContext()).getDatabase();

            String sql = "SELECT DISTINCT ItemID FROM ItemFieldUpdate";

            Cursor c = db.rawQuery(sql, null);

            try {
                while (c.moveToNext()) {
                    InventoryItem item = new InventoryItem(c.getString(c.getColumnIndex("ItemID")));
                    changedItems.add(item);
                }
            } finally {
                c.close();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }

        return changedItems;
    }

    /**
     * Turns each loaded change record into one JSON patch object with a path and a value, in list
     * order. setOnSyncProgressListener must have been called first, because the listener is
     * invoked without a null check. Any exception is caught and printed, and the array built so
     * far is returned.
     */
    public JSONArray BuildRequestBody() {
        JSONArray body = new JSONArray();

        try {
            Type type = new TypeToken<ItemPatchModel>() {}.getType();

            if (this.changes != null && this.changes.size() > 0) {
                // Progress starts at zero and goes up by one per record, so reported indexes run
                // from 1 to size.
                int count = 0;

                for (ItemFieldUpdateRecord change : this.changes) {
                    count++;
                    listener.onItemSync(count, this.changes.size());

                    // These are the InventoryDiscountItem field names; a record with one of them
                    // is routed under /itemDiscount.
                    Boolean isDiscountField = false;
                    String field = change.getFieldName();
                    switch (field) {
                        case InventoryDiscountItem.field_discAmt:
                        case InventoryDiscountItem.field_discPrice:
                        case InventoryDiscountItem.field_isPct:
                        case InventoryDiscountItem.field_endDate:
                        case InventoryDiscountItem.field_startDate:
                        case InventoryDiscountItem.field_qty:
                        case InventoryDiscountItem.field_rounding:
                        case InventoryDiscountItem.field_delete:
                            isDiscountField = true;
                            break;
                    }

                    ItemPatchModel patch = new ItemPatchModel();
                    // Pack row is checked before the name: row 2 packPrice becomes
                    // /itemPack2/packPrice, a discountAmount record becomes
                    // /itemDiscount/discountAmount, and Brand becomes /Brand.
                    if (change.getItemPackRow()>0) {
                        patch.path = "/itemPack" + change.getItemPackRow() + "/" + change.getFieldName();
                    } else if (isDiscountField) {
                        // A delete record gets no path and is dropped by the null check below, so
                        // deletes are not part of this body.
                        if (!change.getFieldName().equals("delete")) patch.path = "/itemDiscount/" + change.getFieldName();
                    } else patch.path = "/" + change.getFieldName();

                    // Rounding is sent as a whole number: 2.0 is sent as 2. A value that does not
                    // parse throws, and the catch ends the whole build.
                    if(change.getFieldName().equals(InventoryDiscountItem.field_rounding)){
                        patch.value = String.valueOf(((int)Double.parseDouble(change.getUpdateValue())));

                    }else{
                        patch.value = change.getUpdateValue();

                    }
                    if (patch.path != null) {
                        body.put(
                                new JSONObject(
                                        patch.serialize(patch, type)
                                )
                        );
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Deletes every ItemFieldUpdate row for this item, pack rows included. The discount update and
     * delete tables are left alone, and the in-memory changes list is not cleared.
     */
    public void RemoveSentChanges() {
        SQLiteDatabase db = DatabaseHelper.getsInstance(App.getContext()).getDatabase();

        String sql = "DELETE FROM ItemFieldUpdate WHERE ItemID = ?;";
        SQLiteStatement statement = db.compileStatement(sql);
        statement.clearBindings();
        statement.bindString(1, this.itemId.value());
        statement.executeUpdateDelete();
        statement.close();
    }

    /**
     * Returns a path and query string only, with no host. The partner id comes from a new Device,
     * the device id from the static Device.getCoreDeviceID, and the employee id from
     * App.employeeId as string concatenation prints it.
     */
    public static String getUrl(String itemId) {
        Device device = new Device();
        return "/Item/UpdateItem?partnerId=" + device.getPartnerID() + "&itemId=" + itemId + "&employeeId=" + App.employeeId + "&deviceId=" + Device.getCoreDeviceID();
    }

    /**
     * Unlike getUrl, this carries only the partner id and the item id.
     */
    public static String getDeleteDiscountUrl(String itemId) {
        Device device = new Device();
        return "/Item/ItemDiscount?partnerId=" + device.getPartnerID() + "&itemId=" + itemId;
    }

    /**
     * index runs from 1 to total, with one call per change record just before that record is
     * turned into a patch.
     */
    public interface onSyncProgress {
        void onItemSync(Integer index, Integer total);
    }

    /**
     * Non-static inner class, so each instance belongs to an InventoryItem, and deletePackChanges
     * reads that item's itemId.
     */
    public class InventoryPackItem implements Serializable {
        public int itemPackId;
        public StringUpdateTrack packName;
        public DoubleUpdateTrack packQty;
        public DoubleUpdateTrack packPrice;
        public boolean hasError;

        public static final String field_packName ="packName";
        public static final String field_packPrice ="packPrice";
        public static final String field_packQty ="packQty";

        /**
         * Starts with an empty name and zero quantity and price, so an unbacked pack is not dirty
         * and has no pack data.
         */
        public InventoryPackItem(int packId) throws Exception {
            this.itemPackId = packId;
            this.packName = new StringUpdateTrack("");
            this.packQty = new DoubleUpdateTrack(0.0);
            this.packPrice = new DoubleUpdateTrack(0.0);
        }

        /**
         * Needs a non-empty name and a positive quantity; price is not required here.
         */
        public boolean getHasPackData() {
            return !this.packName.value().isEmpty() && this.packQty.value() > 0;
        }

        /**
         * SetPackErrors uses this to skip packs that nobody has edited.
         */
        public boolean getHasChanges() {
            return this.packName.isDirty() ||
                    this.packQty.isDirty() ||
                    this.packPrice.isDirty();
        }

        /**
         * Removes the pending name, quantity and price rows for one pack row of the owning item.
         * packRow must use the 1 to 3 numbering of change records, not the 0 to 2 ItemPack rows.
         * The in-memory holders are not reset.
         */
        public void deletePackChanges(int packRow) {
            SQLiteDatabase db = DatabaseHelper.getsInstance(App.getContext()).getDatabase();

            String sql = "DELETE FROM ItemFieldUpdate WHERE ItemID = ? AND ItemPackRow = ? AND (FieldName = 'packName' OR FieldName = 'packQty' OR FieldName = 'packPrice');";
            SQLiteStatement statement = db.compileStatement(sql);
            statement.clearBindings();
            statement.bindString(1, itemId.value());
            statement.bindLong(2, packRow);
            statement.executeUpdateDelete();
            statement.close();
        }
    }

    /**
     * Static nested type, so it carries its own itemId instead of reaching an outer item.
     */
    public static class InventoryDiscountItem implements Serializable {
        public long discountId;
        public String itemId;
        /**
         * Base for every price calculation below; loadData sets it from the item's price.
         */
        public double regularPrice;
        public DoubleUpdateTrack buyQuantity;
        public DoubleUpdateTrack discountAmount;
        public StringUpdateTrack discountAmountType;
        public BooleanUpdateTrack moreFlag;
        public StringUpdateTrack startDate;
        public StringUpdateTrack endDate;
        public DoubleUpdateTrack discountRound;
        public StringUpdateTrack discountLabel;
        public BooleanUpdateTrack delete;
        /**
         * Written by OLD_calculateDiscount and put back to its original by deleteItemDiscount.
         */
        public DoubleUpdateTrack discPrice;

        /**
         * Outputs of OLD_calculateDiscount only; the other methods compute their figures on
         * demand.
         */
        public double amtOff;
        public double netPrice;
        public int pctOff;

        /**
         * Field names used in change records and matched in BuildRequestBody to build
         * /itemDiscount paths.
         */
        public static final String field_qty = "qty";
        public static final String field_isPct = "isPercent";
        public static final String field_endDate = "endDt";
        public static final String field_startDate = "startDt";
        public static final String field_discAmt = "discountAmount";
        public static final String field_discPrice = "discountPrice";
        public static final String field_rounding = "discountRound";
        public static final String field_delete = "delete";

        /**
         * discountRound of -1 means no rounding, since getDollarsOff rounds only for values of 0
         * or more; moreFlag starts true.
         */
        public InventoryDiscountItem() {
            buyQuantity = new DoubleUpdateTrack(0.0);
            discountAmount = new DoubleUpdateTrack(0.0);
            discountAmountType = new StringUpdateTrack("");
            moreFlag = new BooleanUpdateTrack(true);
            startDate = new StringUpdateTrack("");
            endDate = new StringUpdateTrack("");
            discountRound = new DoubleUpdateTrack(-1.00);
            discountLabel = new StringUpdateTrack("");
            delete = new BooleanUpdateTrack(false);
            discPrice = new DoubleUpdateTrack(0.0);
        }

        /**
         * moreFlag, discountLabel and discPrice are not checked, so editing only those does not
         * make the discount dirty.
         */
        public boolean getHasChanges() {
            return this.buyQuantity.isDirty() ||
                    this.discountAmount.isDirty() ||
                    this.discountAmountType.isDirty() ||
                    this.startDate.isDirty() ||
                    this.endDate.isDirty() ||
					this.discountRound.isDirty() ||
                    this.delete.isDirty();
        }

        /**
         * Takes the regular price minus the discount computed to three places, then rounds through
         * DoubleHelper.round to 2 digits. For example, 4.99 at 10 percent gives 0.499 off and
         * 4.491 before that rounding.
         */
        public Double getSalePrice() {
            double discount =  getDollarsOff(3);

            return DoubleHelper.round(this.regularPrice - discount, 2);
        }

        /**
         * Discount types are single letters: P for percent off, D for dollars off, E for an exact
         * sale price.
         */
        public boolean isPercentOff() {return this.discountAmountType.value().equals("P");}
        public boolean isDollarOff() {return this.discountAmountType.value().equals("D");}
        public boolean isExactlyPriced() {return this.discountAmountType.value().equals("E");}

        /**
         * P takes a percentage of the regular price, so 5.00 at 20 gives 1.00; D takes the amount
         * as given. E treats the amount as the sale price, so 5.00 priced at 3.50 gives 1.50, and
         * any other type gives 0. digits of 0 or less skips the first rounding.
         */
        public Double getDollarsOff(int digits) {
            double dollars = 0.0;

            if (this.discountAmountType.value().equals("P")) {
                dollars = this.regularPrice * this.discountAmount.value() / 100;
            } else if(this.discountAmountType.value().equals("D")) {
                dollars = this.discountAmount.value();
            } else if(this.discountAmountType.value().equals("E")) {
                dollars = this.regularPrice - this.discountAmount.value();
                // Exact prices never get rounding: this writes -1 into discountRound through
                // setUpdatedValue, so reading an E discount changes a tracked value.
                discountRound.setUpdatedValue(-1.00);
            }

            if (digits > 0) dollars = DoubleHelper.round(dollars, digits);

            // With a rounding digit set, the sale price is snapped by roundToNearest and the
            // dollars off are recomputed from it, so the result matches the rounded price rather
            // than the raw discount.
            if (this.discountRound.value() >= 0) {
                double salePrice = DoubleHelper.roundToNearest(this.regularPrice - dollars, RoundingDigit.valueOf(this.discountRound.value().intValue()));
                dollars=this.regularPrice - salePrice;
            }

            return dollars;
        }

        /**
         * P returns the stored percentage with its fraction dropped, so 12.9 gives 12. Other types
         * derive it from the dollars off: 1.00 off 4.00 gives 25.
         */
        public int getPercentOff() {
            if (this.discountAmountType.value().equals("P")) {
                return (int) Math.floor(this.discountAmount.value());
            } else {
                double dollars = getDollarsOff(2);
                double v = dollars / this.regularPrice;
                double percent = v * 100;
                return DoubleHelper.round(percent, 0).intValue();
            }
        }

        /**
         * Empty unless the amount is positive. A buy quantity above 1 adds a prefix, so quantity 2
         * with moreFlag gives Buy 2+. D discounts show only the amount; P and E show the
         * percentage with the amount in brackets. The result is trimmed.
         */
        public String getDiscountMsgShort() {
            String discountMsgShort = "";
            if (discountAmount.value() > 0){
                if (buyQuantity.value() > 1) {
                    discountMsgShort = "Buy " + (int) Math.floor(buyQuantity.value());
                    if (moreFlag.value()) discountMsgShort += "+";
                    discountMsgShort += " ";
                }
                double dollars = getDollarsOff(2);
                int pct = getPercentOff();

                if (discountAmountType.value().equals("D")) {
                    discountMsgShort+="Get " + DoubleHelper.formatCurrency(dollars) + " off";
                } else {
                    discountMsgShort+="Get " + pct + "% off ("+DoubleHelper.formatCurrency(dollars)+")";
                }
            }

            return discountMsgShort.trim();
        }
        /**
         * Formats each date as MM/dd/yy. With only an end date, eight spaces stand in for the
         * start before thru, and with neither date the result is empty.
         */
        public String getDiscountDateRangeMsg() {
            String dateRangeMsg = "";

            Date sd = startDate.value() != "" ? DateHelper.getDateFromString(startDate.value()) : null;
            Date ed = endDate.value() != "" ? DateHelper.getDateFromString(endDate.value()) : null;

            if (sd != null) {
                dateRangeMsg += DateHelper.formatDate(sd, "MM/dd/yy");
            }

            if (ed != null) {
                if (sd == null) dateRangeMsg+="        ";
                dateRangeMsg += " thru " + DateHelper.formatDate(ed, "MM/dd/yy");
            }

            return dateRangeMsg;
        }

        public void deleteItemDiscount(Long discountId) {
            deleteItemDiscount(discountId, false);
        }

        /**
         * Puts the tracked values back to their originals, then removes any pending update and
         * pending delete for the id. keepServerSideRecord true only discards local work; otherwise
         * a delete is queued for this discount's itemId when both removals report nothing.
         */
        public void deleteItemDiscount(long discountId, boolean keepServerSideRecord) {
            // moreFlag, discountLabel and the delete holder are not reset here.
            buyQuantity.setUpdatedValue(buyQuantity.getOriginalValue());
            discountAmount.setUpdatedValue(discountAmount.getOriginalValue());
            discountAmountType.setUpdatedValue(discountAmountType.getOriginalValue());
            startDate.setUpdatedValue(startDate.getOriginalValue());
            endDate.setUpdatedValue(endDate.getOriginalValue());
            discountRound.setUpdatedValue(discountRound.getOriginalValue());
            discPrice.setUpdatedValue(discPrice.getOriginalValue());

            // The two counts are added, so removing either a pending edit or a pending delete
            // skips queuing a new delete. Calling this on a discount already queued for delete
            // removes that row and queues nothing.
            int count = DataManager.getInstance().getItemDiscountUpdateRepository().remove(discountId);
            count += DataManager.getInstance().getItemDiscountDeleteRepository().remove(Long.valueOf(discountId));

            // nothing was pending locally: record the discount for deletion
            if (count == 0 && !keepServerSideRecord){
                DataManager.getInstance().getItemDiscountDeleteRepository().replace(discountId,this.itemId);
            }
        }

        /**
         * Fills netPrice, amtOff and pctOff from the arguments rather than the tracked fields,
         * then stores the net price in discPrice. Percent: 10.00 at 15 gives 8.50 net and 1.50
         * off. Dollar: 10.00 less 2.50 gives 7.50 and 25 percent. Otherwise amountOff is the net
         * price: 8.00 from 10.00 gives 2.00 off and 20 percent.
         */
        public void OLD_calculateDiscount(double amountOff, double regularPrice, boolean isPercent, boolean isDollar, double cost) {
            this.netPrice = 0.0;
            this.amtOff = 0.0;
            this.pctOff = 0;

            if (isPercent){
                this.netPrice = DoubleHelper.round( (((100-amountOff)/100)*regularPrice),2);
                this.amtOff=DoubleHelper.round(regularPrice-this.netPrice,2);
                // The int cast drops the fraction, so 12.5 percent is stored as 12.
                this.pctOff = (int) amountOff;
            } else if (isDollar) {
                this.netPrice = DoubleHelper.round(regularPrice - amountOff,2);
                this.amtOff = amountOff;
                // The price ratio is rounded to two places before being turned into a percentage
                // and subtracted from 100.
                this.pctOff = 100-DoubleHelper.round( (DoubleHelper.round((netPrice / regularPrice),2) * 100),0).intValue();
            } else {
                this.netPrice = amountOff;
                this.amtOff = DoubleHelper.round(regularPrice-netPrice,2);
                this.pctOff = 100-DoubleHelper.round( (DoubleHelper.round((netPrice / regularPrice),2) * 100),0).intValue();
            }

            discPrice.setUpdatedValue(netPrice);
        }
    }

    /**
     * One row of getChangesSummary; changesCount is the number of pending rows for the item, not
     * the number of distinct fields.
     */
    public static class InventoryItemChangesSummary implements Serializable {
        public String itemId;
        public String brand;
        public String itemDescription;
        public int changesCount;
    }
}
