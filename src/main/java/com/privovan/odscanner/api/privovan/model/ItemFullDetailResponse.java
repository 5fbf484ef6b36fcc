/*
 * Holds one item's full detail record as plain public fields, with nested collections of vendor
 * items, vendor deals and discounts, plus three fixed pack-price slots. The class has no methods,
 * so callers read and write fields directly and nothing is validated or derived. The four nested
 * types are inner (non-static) classes, so creating one with new needs an enclosing
 * ItemFullDetailResponse instance.
 */
package com.privovan.odscanner.api.privovan.model;

public class ItemFullDetailResponse {

    public String itemId;
    public int partnerId;
    /**
     * Three independent UPC slots; nothing here requires any of them to be set or keeps them
     * distinct.
     */
    public String upc1;
    public String upc2;
    public String upc3;
    public String vendorId;
    /**
     * Primitive numeric fields such as price, msrp and cost read as 0.0 when never assigned, so an
     * unset value cannot be told apart from a real zero.
     */
    public double price;
    public String departmentCode;
    public String manufacturerCode;
    public String itemName;
    public String itemDescription;
    public String keywords;
    public String imageUrl;
    public String itemType;
    public String sellPack;
    public String itemSize;
    /**
     * Boolean flags default to false when never assigned.
     */
    public boolean isRewardEligible;
    public boolean chargeTax1;
    public boolean isEbtEligible;
    public boolean itemTag;
    public boolean promptForPrice;
    public boolean chargeTax2;
    public double msrp;
    public double cost;
    public String itemStatus;
    /**
     * Date fields, like every other reference field here, stay null until assigned.
     */
    public java.util.Date itemStatusDate;
    public String approved;
    public double basePrice;
    public double quantityOnHand;
    public double minimumQuantity;
    public double maximumQuantity;
    public boolean calculateCostOfGoodsSold;
    public String costOfGoodsSoldAccount;
    public String revenueAccount;
    public double quantityOnHandBegin;
    public java.util.Date quantityOnHandBeginDate;
    public String changedBy;
    public java.util.Date changedDate;
    public double minimumPrice;
    public String itemMessage;
    public boolean chargeTax3;
    /**
     * Each record, and each nested record, carries its own long version value.
     */
    public long version;
    public double bottleDepositAmount;
    public String manufacturerName;
    public String formShort;
    public String form;
    public String brandShort;
    public String brand;
    public String details;
    public String category;
    public String subCategory;
    public boolean includeItemOnLookupList;
    public String customSort;
    public String overrideFormulaPriceType;
    public String overrideFormulaOperator;
    public double overrideFormulaOperatorValue;
    public String createdBy;
    public java.util.Date createdDate;
    public String updatedBy;
    public java.util.Date updatedDate;
    public int overrideFormulaRounding;
    public int cascadeMasterFromPlu;
    public int cascadeMasterToPlu;
    public double baseMsrp;
    public boolean askForWeight;
    public boolean noExtraDiscounts;
    public String casePack;
    public double quantityMultiple;
    public double quantityDivisor;
    public double parMinimumQuantity;
    public double parMaximumQuantity;
    public boolean doNotRestockItem;
    public boolean isVendorLocked;
    public boolean useOverrideFormula;
    /**
     * The lists stay null rather than empty until assigned, so callers must check before
     * iterating.
     */
    public java.util.List<vendorItemDeal> vendorItemDeals;
    public java.util.List<itemDiscount> itemDiscounts;
    /**
     * Packs are held in exactly three named slots rather than a list, and any of the three may be
     * null.
     */
    public packPrice itemPack1;
    public packPrice itemPack2;
    public packPrice itemPack3;
    public java.util.List<vendorItem> vendorItems;

    /**
     * Per-vendor data for the item, including that vendor's own price, msrp, quantity limits and
     * status.
     */
    public class vendorItem
    {
        public String vendorID;
        public String vendorItemID;
        public String vendorUPC;
        public String casePack;
        public double maxQty;
        public double minQty;
        public double msrp;
        public double price;
        public String itemStatus;
        public java.util.Date itemStausDate;
        public double qtyDivisor;
        public double qtyMultiple;
        public long version;
    }

    /**
     * One discount rule for the item, bounded by a start and an end date and tagged with a
     * discount level and trade class.
     */
    public class itemDiscount
    {
        public int itemDiscountId;
        public String discountType;
        public double amount;
        public double quantity;
        public double quantityFree;
        public java.util.Date startDate;
        public java.util.Date endDate;
        public int discountLevel;
        public boolean isMoreOnly;
        public boolean isPercent;
        public int industryId;
        public int roundToNearest;
        public String tradeClass;
        public long version;
    }

    /**
     * One pack option for the item; its packPrice field shares the class name, which Java allows.
     */
    public class packPrice
    {
        public int partnerId;
        public String itemId;
        public int itemPackId;
        public int packId;
        public String packName;
        public double packQuantity;
        public double packPrice;
        public long version;
    }

    /**
     * A vendor deal for the item, holding the regular price beside the discounted price between a
     * start and an end date.
     */
    public class vendorItemDeal
    {
        public String vendorItemID;
        public String vendorID;
        public double regularPrice;
        public java.util.Date startDate;
        public String discountType;
        public double discountAmount;
        public double discountPrice;
        public double quantity;
        public double discountFree;
        public boolean moreFlag;
        public String dealText;
        public java.util.Date endDate;
        public long version;
    }

}
