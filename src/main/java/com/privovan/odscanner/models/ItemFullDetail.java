/*
 * Full item record held as plain public fields: identity and naming, pack and quantity rules, cost
 * and pricing with an optional override formula, tax, EBT and account settings, stock levels,
 * audit stamps and a version number. It also holds nested lists of discounts and vendor entries.
 * It has no methods and only carries data.
 */
package com.privovan.odscanner.models;

import java.util.Date;
import java.util.List;

public class ItemFullDetail
{
    public String itemName;
    public String brand;
    public String itemDescription;
    public String brandShort;
    public String upc1;
    public String departmentCode;
    public String itemSize;

    public String casePack;
    public String sellPack;
    /**
     * Numeric fields are primitives, so a value that was never set reads as 0 or false, not null.
     */
    public double quantityMultiple;
    public double quantityDivisor;
    public String itemStatus;
    public Date itemStatusDate;
    public String itemType;
    public String manufacturerName;
    public String manufacturerCode;
    public int cascadeMasterFromPlu;
    public int cascadeMasterToPlu;
    public String category;
    public String subCategory;
    public String upc2;
    public String upc3;
    public String form;
    public String formShort;
    public String keywords;
    public String details;
    public double minimumQuantity;
    public double maximumQuantity;
    public String customSort;

    public double cost;
    public double minimumPrice;
    public double basePrice;
    public double baseMsrp;
    public double price;
    public double msrp;
    public String overrideFormulaOperator;
    public double overrideFormulaOperatorValue;
    public String overrideFormulaPriceType;
    public boolean useOverrideFormula;

    public int partnerId;
    public boolean isEbtEligible;
    public boolean calculateCostOfGoodsSold;
    public double bottleDepositAmount;
    public String itemMessage;

    public double parMinimumQuantity;
    public double parMaximumQuantity;
    public boolean includeItemOnLookupList;
    public boolean itemTag;
    public int overrideFormulaRounding;
    public String costOfGoodsSoldAccount;

    public String revenueAccount;
    public boolean chargeTax1;
    public boolean chargeTax2;
    public boolean chargeTax3;
    public boolean doNotRestockItem;
    public boolean isVendorLocked;
    public String vendorId;
    public boolean askForWeight;

    public boolean noExtraDiscounts;
    public boolean promptForPrice;
    /**
     * Both lists have no initialiser and start as null, so code that reads them must check before
     * iterating.
     */
    public List<itemDiscount> itemDiscounts;
    public List<vendorItem> vendorItems;

    public double quantityOnHand;
    public double quantityOnHandBegin;
    public Date quantityOnHandBeginDate;
    public String imageUrl;

    public String approved;
    public Date createdDate;
    public String createdBy;
    public Date changedDate;
    public String changedBy;
    /**
     * version is a primitive long and reads 0 until it is set.
     */
    public long version;
    public Date updatedDate;
    public String updatedBy;

    /**
     * This is a non-static inner class, so creating one needs an enclosing ItemFullDetail
     * instance, for example detail.new vendorItem().
     */
    public class vendorItem {
        public String vendorID;
        public String vendorItemID;
        public double price;
        public double msrp;

        public String vendorUPC;
        public String casePack;
        public String itemStatus;
        public double minQty;
        public double maxQty;

        public double qtyMultiple;
        public double qtyDivisor;
        public Date itemStausDate;
        public long version;
    }

    /**
     * This is also a non-static inner class; each discount carries its own version, date range,
     * amount, percent flag and quantity terms.
     */
    public class itemDiscount {
        public int itemDiscountId;
        public long version;
        public double amount;
        public boolean isPercent;
        public String discountType;
        public String tradeClass;
        public int industryId;
        public Date startDate;
        public Date endDate;
        public double quantity;
        public double quantityFree;
        public int discountLevel;
        public int roundToNearest;
        public boolean isMoreOnly;
    }
}
