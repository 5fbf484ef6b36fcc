/*
 * Identifies a partner setting by its string id, the table's primary key.
 */
package com.privovan.odscanner.repositories;

public interface PartnerSettingIdentifier {
    String getSettingId();
}
