/*
 * Plain data holder for one Device table row, filled field by field by DeviceRepository and read
 * back through the DeviceItem getters. The fields are public and set directly, so each getter
 * returns whatever was last assigned, including null for a field never set.
 */
package com.privovan.odscanner.repositories;

class DeviceRow implements DeviceItem {
    public Long version;
    public Integer deviceId, partnerId;
    public Integer parentPartnerId;
    public String partnerName;
    public String partnerStatus;
    public String deviceLicense;

    public DeviceRow() {
    }

    @Override
    public Long getVersion() {
        return version;
    }

    @Override
    public Integer getDeviceId() {
        return deviceId;
    }

    @Override
    public Integer getPartnerId() {
        return partnerId;
    }

    @Override
    public Integer getParentPartnerId() {
        return parentPartnerId;
    }

    @Override
    public String getPartnerName() {
        return partnerName;
    }

    @Override
    public String getPartnerStatus() { return partnerStatus; }

    @Override
    public String getDeviceLicense() { return deviceLicense; }
}
