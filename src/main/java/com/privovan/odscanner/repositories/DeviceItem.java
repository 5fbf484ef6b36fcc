/*
 * Combines device, partner and version identifiers with the device license and partner details.
 */
package com.privovan.odscanner.repositories;

public interface DeviceItem extends DeviceIdentifier, PartnerIdentifier, Versionable {
    String getDeviceLicense();

    Integer getParentPartnerId();

    String getPartnerName();

    String getPartnerStatus();
}
