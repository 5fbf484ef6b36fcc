/*
 * Plain mutable holder for one PartnerSetting table row, filled field by field by
 * PartnerSettingRepository and read back through the PartnerSettingItem getters.
 */
package com.privovan.odscanner.repositories;

class PartnerSettingRow
    implements PartnerSettingItem
{
    public Long version;
    public String settingId;
    public String value;

    public PartnerSettingRow() { }

    @Override
    public Long getVersion() {
        return this.version;
    }

    @Override
    public String getSettingId() {
        return this.settingId;
    }

    @Override
    public String getValue() {
        return this.value;
    }
}
