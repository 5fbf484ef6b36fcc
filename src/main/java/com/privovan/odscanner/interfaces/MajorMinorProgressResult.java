/*
 * Exposes two ProgressResult values, one called major and one minor.
 */
package com.privovan.odscanner.interfaces;

public interface MajorMinorProgressResult {
    ProgressResult getMajor();
    ProgressResult getMinor();
}
