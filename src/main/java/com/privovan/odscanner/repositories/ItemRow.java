/*
 * Plain data holder mapped to JSON by Gson: each public field is filled from one JSON key, and its
 * getter hands the value on unchanged to code that works with the ItemItem type. Fields without an
 * annotation take their key from the field name under Gson's default naming. The five
 * override-formula fields are read from differently named keys instead. Every field is a boxed
 * type, so a key missing from the JSON leaves its value null, and the getter passes that null on
 * to the caller.
 */
package com.privovan.odscanner.repositories;

import com.google.gson.annotations.SerializedName;

class ItemRow implements ItemItem {

    /**
     * Record version, exposed through Versionable-style getVersion; it stays null when the JSON
     * omits it, as does every other field here.
     */
    public Long version;

    public Long getVersion() { return version; }

    public String itemId;
    public String upc1;
    public String upc2;
    public String upc3;
    public String itemName;
    public String itemDescription;
    public String itemSize;
    public String brand;
    public String form;
    public String departmentCode;
    public Double cost;
    public Double price;
    public Boolean chargeTax1;
    public Boolean chargeTax2;
    public Boolean chargeTax3;
    public Boolean isEbtEligible;
    public Double minimumPrice;
    public Boolean promptForPrice;
    public Boolean askForWeight;
    public Double bottleDepositAmount;
    public Boolean includeItemOnLookupList;
    public Boolean noExtraDiscounts;
    public Boolean calculateCostOfGoodsSold;
    public String costOfGoodsSoldAccount;
    public String revenueAccount;
    public Boolean isNew;
    public Boolean ignoreNextSync;

    /**
     * The JSON key is formulaOverride, not the field name: renaming this field leaves parsing
     * unaffected, but changing the annotation value stops existing payloads from filling it.
     */
    @SerializedName("formulaOverride")
    public Boolean useOverrideFormula;
    @SerializedName("formulaPriceType")
    public String overrideFormulaPriceType;
    @SerializedName("formulaOperator")
    public String overrideFormulaOperator;
    @SerializedName("formulaOperatorValue")
    public Double overrideFormulaOperatorValue;
    @SerializedName("formulaRound")
    public Integer overrideFormulaRounding;

    /**
     * Plain fields again, so these keys match the field names exactly.
     */
    public Double baseMsrp;
    public Double basePrice;

    public String getItemId() {
        return itemId;
    }

    public String getUpc1() {
        return upc1;
    }

    public String getUpc2() { return upc2; }

    public String getUpc3() {
        return upc3;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemDescription() { return itemDescription; }

    public String getItemSize() { return itemSize; }

    public String getBrand() {
        return brand;
    }

    public String getForm() {
        return form;
    }

    public String getDepartmentCode() {
        return departmentCode;
    }

    public Double getCost() {
        return cost;
    }

    public Double getPrice() {
        return price;
    }

    public Boolean getChargeTax1() { return chargeTax1; }

    public Boolean getChargeTax2() { return chargeTax2; }

    public Boolean getChargeTax3() {
        return chargeTax3;
    }

    public Boolean getIsEbtEligible() { return isEbtEligible; }

    public Double getMinimumPrice() {
        return minimumPrice;
    }

    public Boolean getPromptForPrice() { return promptForPrice; }

    public Boolean getAskForWeight() { return askForWeight; }

    public Double getBottleDepositAmount() { return bottleDepositAmount; }

    public Boolean getIncludeItemOnLookupList() { return includeItemOnLookupList; }

    public Boolean getNoExtraDiscounts() { return noExtraDiscounts; }

    public Boolean getCalculateCostOfGoodsSold() { return calculateCostOfGoodsSold; }

    public String getCostOfGoodsSoldAccount() { return costOfGoodsSoldAccount; }

    public String getRevenueAccount() { return revenueAccount; }

    public Boolean getIsNew() { return isNew; }

    public Boolean getIgnoreNextSync() { return ignoreNextSync; }

    public Boolean getUseOverrideFormula(){ return useOverrideFormula; }

    public String getOverrideFormulaPriceType(){ return overrideFormulaPriceType; }

    public String getOverrideFormulaOperator(){ return overrideFormulaOperator; }

    /**
     * The getter name differs from the field: it returns overrideFormulaOperatorValue, which is
     * read from the formulaOperatorValue key.
     */
    public Double getOverrideFormulaOperand(){ return overrideFormulaOperatorValue; }

    public Integer overrideFormulaRounding(){ return overrideFormulaRounding; }

    public Double getBaseMsrp() { return baseMsrp; }

    public Double getBasePrice() { return basePrice; }

}
