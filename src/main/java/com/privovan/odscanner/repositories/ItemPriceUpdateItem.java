/*
 * Gives the override-formula pricing subset of an item, with its id and version, so a full item
 * and a standalone row can be compared.
 */
package com.privovan.odscanner.repositories;

public interface ItemPriceUpdateItem extends Versionable, ItemIdentifier {
    Boolean getUseOverrideFormula();

    String getOverrideFormulaPriceType();

    String getOverrideFormulaOperator();

    Double getOverrideFormulaOperand();

    Integer overrideFormulaRounding();
}
