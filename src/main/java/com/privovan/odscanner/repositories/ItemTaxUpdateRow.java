/*
 * Mutable row object that ItemTaxUpdateRepository.getItem fills field by field from a cursor. Each
 * getter returns its field unchanged, and fields left unset read as null.
 */
package com.privovan.odscanner.repositories;

class ItemTaxUpdateRow implements ItemTaxUpdateItem {

    public Long version;
    public String itemId;
    public Boolean chargeTax1;
    public Boolean chargeTax2;
    public Boolean chargeTax3;
    public Boolean isEbtEligible;

    public Long getVersion() { return version; }

    public String getItemId() {
        return itemId;
    }

    public Boolean getChargeTax1() { return chargeTax1; }

    public Boolean getChargeTax2() { return chargeTax2; }

    public Boolean getChargeTax3() {
        return chargeTax3;
    }

    public Boolean getIsEbtEligible() { return isEbtEligible; }

}
