/*
 * Callback through which a caller learns whether the device is online.
 */
package com.privovan.odscanner;

public interface VerifyOnlineResponse {
    void DeviceOnline(boolean isOnline);
}
