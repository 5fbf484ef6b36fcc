/*
 * Plain data holder for one catalog item's fields, all public and with no behavior. Numeric and
 * flag fields use boxed types such as Double, Boolean, Integer and Long, so any of them can be
 * null when a value is absent, unlike the primitive fields used in the adjustment models.
 */
package com.privovan.odscanner;

public class Item {
    public String ItemID;
    public String ItemDescription;
    public String ItemName;
    public String DepartmentCode;
    public String Brand;
    public Double Cost;
    public Double Price;
    public String UPC1;
    public String UPC2;
    public String UPC3;
    public String RevenueAccount;
    public String CostOfGoodsSoldAccount;
    public Double BottleDepositAmount;
    public Double MinimumPrice;
    public Boolean AskForWeight;
    public Boolean PromptForPrice;
    public Boolean IsEbtEligible;
    public Boolean CalculateCostOfGoodsSold;
    public Boolean ChargeTax1;
    public Boolean ChargeTax2;
    public Boolean ChargeTax3;
    public Boolean NoExtraDiscounts;
    public Boolean IsNew;
    public Boolean IgnoreNextSync;
    public Boolean IsNotRewardEligible;
    public Boolean DoNotRestock;
    public String Form;
    public String ItemSize;
    public Boolean IncludeItemOnLookupList;
    public Long Version;
    public Double basePrice;
    public Double baseMsrp;
    public String overrideFormulaPriceType;
    public Double overrideFormulaOperatorValue;
    public String overrideFormulaOperator;
    public Integer overrideFormulaRounding;
    public Integer cascadeMasterFromPLU;
    public Boolean useOverrideFormula;
}
