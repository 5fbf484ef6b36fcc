/*
 * Exposes the ItemUpdate table as a repository keyed by ItemIdentifier. Writes go to
 * ItemUpdateTable: add and replace are the same upsert, and remove deletes by item id. clear drops
 * and recreates the table. Reads run a query, turn each cursor row into an ItemUpdateRow in
 * getItem by looking columns up by name, and close the cursor before returning.
 */
package com.privovan.odscanner.repositories;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privovan.odscanner.helpers.BooleanHelper;
import com.privovan.odscanner.helpers.DoubleHelper;
import com.privovan.odscanner.helpers.IntegerHelper;
import com.privovan.odscanner.helpers.StringHelper;

import java.util.ArrayList;
import java.util.List;

public final class ItemUpdateRepository implements Clearable, Countable,
		Repository<ItemIdentifier, ItemUpdateItem>, Versionable {

	/**
	 * This is the only table helper, and it caches its compiled statements, so each repository
	 * object reuses its own.
	 */
	private ItemUpdateTable mItemUpdateTable;

	public ItemUpdateRepository(SQLiteDatabase database) {
		mItemUpdateTable = new ItemUpdateTable(database);
	}

	@Override
	public void add(ItemIdentifier id, ItemUpdateItem item) {
		// Adding an id that is already stored overwrites that row instead of failing.
		this.replace(id, item);
	}

	@Override
	public void clear() {
		// Drop must come first, because create does nothing while the table exists. The result is
		// an empty table with the same schema.
		mItemUpdateTable.drop();
		mItemUpdateTable.create();
	}

	@Override
	public boolean contains(ItemIdentifier id) {
		// Any exception from find, including one caused by a null id, is reported as false.
		try {
			return (this.find(id) != null);
		} catch (Exception ex) {
			/* consume exception */
		}

		return false;
	}

	@Override
	public ItemUpdateItem find(ItemIdentifier id) {
		// ItemID is the primary key, so only the first row is read.
		Cursor cursor = mItemUpdateTable.select(id.getItemId());
		if (cursor != null) {
			ItemUpdateItem item = null;
			try {
				if (cursor.moveToFirst()) {
					item = this.getItem(cursor);
				}
			} finally {
				// The cursor is closed in finally so that a failure in getItem still releases it.
				cursor.close();
			}

			return item;
		}

		// This is reached only when the query returns no cursor. An empty result also yields null,
		// because item stays null.
		return null;
	}

	@Override
	public Long getCount() {
		return mItemUpdateTable.getCount();
	}

	@Override
	public Long getVersion() {
		return mItemUpdateTable.getVersion();
	}

	@Override
	public void remove(ItemIdentifier id) {
		// Deleting an id that is not stored changes nothing. Delete failures are printed by the
		// table, not thrown.
		String itemId = id.getItemId();

		/* Remove item */
		mItemUpdateTable.delete(itemId);
	}

	/**
	 * The arguments are positional and must follow the parameter order of ItemUpdateTable.replace.
	 * The stored ItemID comes from itemIdentifier, not from the item. Table failures arrive here
	 * as RuntimeException.
	 */
	@Override
	public void replace(ItemIdentifier itemIdentifier, ItemUpdateItem item) {
		/* Replace item */
		mItemUpdateTable.replace(
				item.getVersion(),
				itemIdentifier.getItemId(),
				item.getUpc1(),
				item.getUpc2(),
				item.getUpc3(),
				item.getItemName(),
				item.getItemDescription(),
				item.getItemSize(),
				item.getBrand(),
				item.getForm(),
				item.getDepartmentCode(),
				item.getCost(),
				item.getPrice(),
				item.getChargeTax1(),
				item.getChargeTax2(),
				item.getChargeTax3(),
				item.getIsEbtEligible(),
				item.getMinimumPrice(),
				item.getPromptForPrice(),
				item.getAskForWeight(),
				item.getBottleDepositAmount(),
				item.getIncludeItemOnLookupList(),
				item.getNoExtraDiscounts(),
				item.getCalculateCostOfGoodsSold(),
				item.getCostOfGoodsSoldAccount(),
				item.getRevenueAccount(),
				item.getUseOverrideFormula(),
				item.getOverrideFormulaPriceType(),
				item.getOverrideFormulaOperator(),
				item.getOverrideFormulaOperand(),
				item.overrideFormulaRounding(),
				item.getBaseMsrp(),
				item.getBasePrice());
	}


	public List<? extends ItemUpdateItem> findAll() {
		// With no rows this returns an empty list, never null.
		List<ItemUpdateItem> items = new ArrayList<>();

		Cursor cursor = mItemUpdateTable.select();
		if (cursor != null) {
			try {
				// A fresh cursor sits before the first row, so moveToNext visits every row,
				// starting with the first.
				while (cursor.moveToNext()) {
					items.add(this.getItem(cursor));
				}
			}

			catch (Exception ex) {
				// The exception is rethrown unchanged, and the finally block still closes the
				// cursor.
				throw ex;
			}

			finally {
				cursor.close();
			}
		}

		return items;
	}

	private ItemUpdateItem getItem(Cursor cursor) {
		// Returns null only for a null cursor. Otherwise it reads the current row without moving
		// the cursor.
		ItemUpdateRow item = null;

		if (cursor != null) {
			item = new ItemUpdateRow();

			// Columns are found by name, so their order in the table does not matter here, unlike
			// in the write path.
			item.version =
					cursor.getLong(
							cursor.getColumnIndex("Version")
					);

			item.itemId =
					StringHelper.getNullable(
							cursor.getString(
									cursor.getColumnIndex("ItemID")
							)
					);

			item.upc1 =
					StringHelper.getNullable(
							cursor.getString(
									cursor.getColumnIndex("UPC1")
							)
					);

			item.upc2 =
					StringHelper.getNullable(
							cursor.getString(
									cursor.getColumnIndex("UPC2")
							)
					);

			item.upc3 =
					StringHelper.getNullable(
							cursor.getString(
									cursor.getColumnIndex("UPC3")
							)
					);

			item.itemName =
					StringHelper.getNullable(
							cursor.getString(
									cursor.getColumnIndex("ItemName")
							)
					);

			item.itemDescription =
					StringHelper.getNullable(
							cursor.getString(
									cursor.getColumnIndex("ItemDescription")
							)
					);

			item.itemSize =
					StringHelper.getNullable(
							cursor.getString(
									cursor.getColumnIndex("ItemSize")
							)
					);

			item.brand =
					StringHelper.getNullable(
							cursor.getString(
									cursor.getColumnIndex("Brand")
							)
					);

			item.form =
					StringHelper.getNullable(
							cursor.getString(
									cursor.getColumnIndex("Form")
							)
					);

			item.departmentCode =
					StringHelper.getNullable(
							cursor.getString(
									cursor.getColumnIndex("DepartmentCode")
							)
					);

			item.cost =
					cursor.getDouble(
							cursor.getColumnIndex("Cost")
					);

			item.price =
					cursor.getDouble(
							cursor.getColumnIndex("Price")
					);

			// The three tax columns and IsEbtEligible are lowercased before parsing. The other
			// boolean columns are parsed as read.
			item.chargeTax1 =
					BooleanHelper.parse(
							cursor.getString(
									cursor.getColumnIndex("ChargeTax1")
							).toLowerCase()
					);

			item.chargeTax2 =
					BooleanHelper.parse(
							cursor.getString(
									cursor.getColumnIndex("ChargeTax2")
							).toLowerCase()
					);

			item.chargeTax3 =
					BooleanHelper.parse(
							cursor.getString(
									cursor.getColumnIndex("ChargeTax3")
							).toLowerCase()
					);

			item.isEbtEligible =
					BooleanHelper.parse(
							cursor.getString(
									cursor.getColumnIndex("IsEbtEligible")
							).toLowerCase()
					);

			item.minimumPrice =
					cursor.getDouble(
							cursor.getColumnIndex("MinimumPrice")
					);

			item.promptForPrice =
					BooleanHelper.parse(
							cursor.getString(
									cursor.getColumnIndex("PromptForPrice")
							)
					);

			item.askForWeight =
					BooleanHelper.parse(
							cursor.getString(
									cursor.getColumnIndex("AskForWeight")
							)
					);

			item.bottleDepositAmount =
					cursor.getDouble(
							cursor.getColumnIndex("BottleDepositAmount")
					);

			item.includeItemOnLookupList =
					BooleanHelper.parse(
							cursor.getString(
									cursor.getColumnIndex("IncludeItemOnLookupList")
							)
					);

			item.noExtraDiscounts =
					BooleanHelper.parse(
							cursor.getString(
									cursor.getColumnIndex("NoExtraDiscounts")
							)
					);

			item.calculateCostOfGoodsSold =
					BooleanHelper.parse(
							cursor.getString(
									cursor.getColumnIndex("CalculateCostOfGoodsSold")
							)
					);

			item.costOfGoodsSoldAccount =
					StringHelper.getNullable(
							cursor.getString(
									cursor.getColumnIndex("CostOfGoodsSoldAccount")
							)
					);

			item.revenueAccount =
					StringHelper.getNullable(
							cursor.getString(
									cursor.getColumnIndex("RevenueAccount")
							)
					);

			// These two flags are not columns of ItemUpdate, so every row read here gets false.
			item.isNew = false;
			item.ignoreNextSync = false;
			item.useOverrideFormula =
					BooleanHelper.parse(
							cursor.getString(
									cursor.getColumnIndex("UseOverrideFormula")
							)
					);

			item.overrideFormulaPriceType =
					StringHelper.getNullable(
							cursor.getString(
									cursor.getColumnIndex("OverrideFormulaPriceType")
							)
					);

			item.overrideFormulaOperator =
					StringHelper.getNullable(
							cursor.getString(
									cursor.getColumnIndex("OverrideFormulaOperator")
							)
					);

			// The OverrideFormulaOperand column fills overrideFormulaOperatorValue. Both columns
			// are parsed from text so that an empty column becomes null.
			item.overrideFormulaOperatorValue =
					DoubleHelper.tryParse(cursor.getString(
							cursor.getColumnIndex("OverrideFormulaOperand")
					), null);

			item.overrideFormulaRounding =
					IntegerHelper.tryParse(cursor.getString(
							cursor.getColumnIndex("OverrideFormulaRounding")
					), null);

			// BaseMsrp and BasePrice are read directly as doubles, not parsed from text like the
			// override operand and rounding.
			item.baseMsrp =
					cursor.getDouble(
							cursor.getColumnIndex("BaseMsrp")
					);

			item.basePrice =
					cursor.getDouble(
							cursor.getColumnIndex("BasePrice")
					);
		}

		return item;
	}

}
