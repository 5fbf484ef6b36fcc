package com.privovan.odscanner.repositories;

/**
 * Implemented by stores whose whole contents can be emptied in one call.
 */
public interface Clearable {
    void clear();
}
