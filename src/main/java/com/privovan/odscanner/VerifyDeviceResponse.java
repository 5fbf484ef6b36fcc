/*
 * Callback interface whose single method delivers a login status string.
 */
package com.privovan.odscanner;

public interface VerifyDeviceResponse {
    void registerLogin(String LoginStatus);
}
