package com.privovan.odscanner;

/**
 * Device and partner details read from the local Device table
 */
public class DeviceInfo {
    public String deviceId;
    public Integer parentPartnerId;
    public Integer partnerId;
    public String partnerName;
    public String partnerStatus;
    public String deviceLicense;

}
