/*
 * Callback through which GetTokenTask delivers its Boolean result.
 */
package com.privovan.odscanner;

public interface GetTokenResponse {public void verifyDevice(Boolean result);}
