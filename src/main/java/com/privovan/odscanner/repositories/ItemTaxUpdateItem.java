/*
 * Versioned, item-identified view of three tax flags and EBT eligibility.
 */
package com.privovan.odscanner.repositories;

public interface ItemTaxUpdateItem extends Versionable, ItemIdentifier {
    Boolean getChargeTax1();
    Boolean getChargeTax2();
    Boolean getChargeTax3();
    Boolean getIsEbtEligible();
}
