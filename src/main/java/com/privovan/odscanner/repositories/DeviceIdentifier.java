/*
 * Declares the single accessor exposing a device's boxed Integer id.
 */
package com.privovan.odscanner.repositories;

public interface DeviceIdentifier {
    Integer getDeviceId();
}
