/*
 * Describes an item's full record: its identity, version, codes, names, department, pricing, tax
 * and EBT flags, lookup and accounting settings, sync flags, and price override formula.
 * ItemRepository.replace reads every getter to write one table row. ItemRepository.getItem builds
 * these records from a cursor. Because the interface also extends the price-update and tax-update
 * views, a record found locally can serve as the baseline that replacePrice and replaceTax compare
 * edited values against.
 */
package com.privovan.odscanner.repositories;

public interface ItemItem extends Versionable, ItemIdentifier, ItemPriceUpdateItem, ItemTaxUpdateItem {
    String getUpc1();

    String getUpc2();

    String getUpc3();

    String getItemName();

    String getItemDescription();

    String getItemSize();

    String getBrand();

    String getForm();

    String getDepartmentCode();

    Double getCost();

    Double getPrice();

    @Override
    Boolean getChargeTax1();

    @Override
    Boolean getChargeTax2();

    @Override
    Boolean getChargeTax3();

    @Override
    Boolean getIsEbtEligible();

    Double getMinimumPrice();

    Boolean getPromptForPrice();

    Boolean getAskForWeight();

    Double getBottleDepositAmount();

    Boolean getIncludeItemOnLookupList();

    Boolean getNoExtraDiscounts();

    Boolean getCalculateCostOfGoodsSold();

    String getCostOfGoodsSoldAccount();

    String getRevenueAccount();

    Boolean getIsNew();

    Boolean getIgnoreNextSync();

    @Override
    Boolean getUseOverrideFormula();

    @Override
    String getOverrideFormulaPriceType();

    @Override
    String getOverrideFormulaOperator();

    @Override
    Double getOverrideFormulaOperand();

    /**
     * The rounding accessor has no "get" prefix, and implementers must keep this exact name
     * because both parent views declare it that way.
     */
    @Override
    Integer overrideFormulaRounding();

    Double getBaseMsrp();

    Double getBasePrice();
}
