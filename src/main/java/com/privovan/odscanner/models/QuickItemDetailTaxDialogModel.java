/*
 * Three tax flags with their labels, plus an EBT flag and label, all public and null until set.
 */
package com.privovan.odscanner.models;

public class QuickItemDetailTaxDialogModel {
    public Boolean chargeTax1;
    public Boolean chargeTax2;
    public Boolean chargeTax3;
    public String tax1Label;
    public String tax2Label;
    public String tax3Label;

    public Boolean isEbtEligible;
    public String ebtLabel;
}
