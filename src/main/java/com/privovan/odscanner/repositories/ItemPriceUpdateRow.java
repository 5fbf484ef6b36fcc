/*
 * Carries an item's override-formula price fields, and is filled either from a table row or by
 * copying another ItemPriceUpdateItem. ItemRepository.replacePrice serializes two of these with
 * the same Gson type and diffs the JSON. The SerializedName keys therefore decide the field names
 * that appear in the patch.
 */
package com.privovan.odscanner.repositories;

import com.google.gson.annotations.SerializedName;

class ItemPriceUpdateRow implements ItemPriceUpdateItem {
    /**
     * Version and itemId have no SerializedName, so Gson writes them under their Java field names.
     */
    public Long version;
    public String itemId;
    /**
     * Renaming a JSON key changes what the patch calls this field.
     */
    @SerializedName("formulaOverride")
    public Boolean useOverrideFormula;
    @SerializedName("formulaPriceType")
    public String overrideFormulaPriceType;
    @SerializedName("formulaOperator")
    public String overrideFormulaOperator;
    /**
     * This field backs getOverrideFormulaOperand even though its name and JSON key say "operator
     * value".
     */
    @SerializedName("formulaOperatorValue")
    public Double overrideFormulaOperatorValue;
    @SerializedName("formulaRound")
    public Integer overrideFormulaRounding;

    @Override
    public Long getVersion() {
        return version;
    }

    @Override
    public String getItemId() {
        return itemId;
    }

    @Override
    public Boolean getUseOverrideFormula() {
        return useOverrideFormula;
    }

    @Override
    public String getOverrideFormulaPriceType() {
        return overrideFormulaPriceType;
    }

    @Override
    public String getOverrideFormulaOperator() {
        return overrideFormulaOperator;
    }

    @Override
    public Double getOverrideFormulaOperand() {
        return overrideFormulaOperatorValue;
    }

    @Override
    public Integer overrideFormulaRounding() {
        return overrideFormulaRounding;
    }
}
