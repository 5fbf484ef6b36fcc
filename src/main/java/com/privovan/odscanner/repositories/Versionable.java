/*
 * Anything that reports a version number; the tables here return the highest Version value they
 * store.
 */
package com.privovan.odscanner.repositories;

public interface Versionable {
    Long getVersion();
}
