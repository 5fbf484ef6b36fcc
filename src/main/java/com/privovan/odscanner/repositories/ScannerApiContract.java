/*
 * Holds the data shapes exchanged with the scanner's item web service. They are plain public-field
 * classes that a JSON library such as Gson fills from responses, or turns into request bodies, by
 * field name. Item reads and patch results share one shape, and each patch request carries one
 * operation. Discount updates have their own request and response shapes. The outer class only
 * groups them, and its private constructor stops it from being created.
 */
package com.privovan.odscanner.repositories;

import com.google.gson.annotations.SerializedName;

final class ScannerApiContract {

    /**
     * Private so the class cannot be instantiated; it exists only to group the nested types.
     */
    private ScannerApiContract() {

    }

    /**
     * Response body of an item read. Every field is a wrapper type, so a key absent from the JSON
     * leaves that field null rather than zero. No field has a name annotation, so each Java name
     * must match its JSON key exactly.
     */
    public class ItemGetResponse {
        public Long version;
        public String itemId;
        public String changedBy;
        public String changedDate;
        public String createdBy;
        public String createdDate;
        public String updatedBy;
        public String updatedDate;
        public Integer partnerId;
        public String vendorId;
        public String itemName;
        public String itemDescription;
        public String itemType;
        public Boolean isVendorLocked;
        public String upc1;
        public String upc2;
        public String upc3;
        public String casePack;
        public String sellPack;
        public Double cost;
        public Double price;
        public Double msrp;
        public Double basePrice;
        public Double baseMsrp;
        public Double minimumPrice;
        public Double bottleDepositAmount;
        public Boolean useOverrideFormula;
        public String overrideFormulaPriceType;
        public String overrideFormulaOperator;
        public Double overrideFormulaOperatorValue;
        public Integer overrideFormulaRounding;
        public Boolean noExtraDiscounts;
        public Boolean promptForPrice;
        public Boolean isEbtEligible;
        public Boolean itemTag;
        public Boolean askForWeight;
        public Boolean chargeTax1;
        public Boolean chargeTax2;
        public Boolean chargeTax3;
        public Double minimumQuantity;
        public Double maximumQuantity;
        public Double quantityOnHand;
        public Double quantityOnHandBegin;
        public String quantityOnHandBeginDate;
        public Double parMinQty;
        public Double parMaxQty;
        public Double quantityMultiple;
        public Double quantityDivisor;
        public String departmentCode;
        public String manufacturerCode;
        public String approved;
        public String category;
        public String subCategory;
        public String customSort;
        public String revenueAccount;
        public Boolean calculateCostOfGoodsSold;
        public String costOfGoodsSoldAccount;
        public String itemStatus;
        public String itemStatusDate;
        public Boolean includeItemOnLookupList;
        public String itemMessage;
        public Integer cascadeMasterFromPlu;
        public Integer cascadeMasterToPlu;
        public String imageUrl;
        public String keywords;
        public Boolean doNotRestockItem;
        public String itemSize;
        public String form;
        public String formShort;
        public String brand;
        public String brandShort;
        public String details;
        public String manufacturerName;
    }

    /**
     * Adds no fields, because a patch answers with the same item shape as a read and is parsed the
     * same way.
     */
    public final class ItemPatchResponse extends ItemGetResponse {

    }

    /**
     * One patch operation in JSON Patch form: op names the action, path names the target field,
     * value holds the new content, and from holds the source path for moves or copies.
     */
    public static class PatchRequest {
        public String from;
        /**
         * The Java field name differs from the wire key, so this annotation makes the JSON key
         * "op".
         */
        @SerializedName("op")
        public PatchOperation operation;
        public String path;
        /**
         * Typed as Object so one request can carry a string, number or boolean; the serializer
         * writes whatever runtime type it holds.
         */
        public Object value;
    }

    /**
     * Subtype with no added fields, giving item patches their own type name.
     */
    public static final class ItemPatchRequest extends PatchRequest {

    }

    /**
     * Response to a discount put. Several names differ from the request's (amount vs
     * discountAmount, quantityFree vs discountFree, isMoreOnly vs moreFlag, roundToNearest vs
     * discountRound), so the two shapes cannot be swapped.
     */
    public final class ItemDiscountPutResponse {
        public Long version;
        public Integer itemDiscountId;
        public String tradeClass;
        public Double amount;
        public Integer industryId;
        public Double discountPrice;
        public Double quantity;
        public String itemId;
        public Boolean isPercent;
        public String startDate;
        public String endDate;
        public Integer discountLevel;
        public Double quantityFree;
        public Boolean isMoreOnly;
        public Integer roundToNearest;
    }

    /**
     * Request body for a discount put; start and end dates are strings, so the caller must format
     * them.
     */
    public static final class ItemDiscountPutRequest {
        public String username;
        public String tradeClass;
        public Double quantity;
        public Integer industryId;
        public String discountType;
        public Double discountAmount;
        public Double discountPrice;
        public String startDate;
        public String endDate;
        public Integer discountLevel;
        public Double discountFree;
        public Boolean moreFlag;
        public Integer discountRound;
        public Boolean isPercent;
    }

}
