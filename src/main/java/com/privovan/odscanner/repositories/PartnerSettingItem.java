/*
 * Combines a setting's id, its version stamp and its string value.
 */
package com.privovan.odscanner.repositories;

public interface PartnerSettingItem
        extends PartnerSettingIdentifier, Versionable {
    String getValue();
}
