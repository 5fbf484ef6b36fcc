/*
 * Serializable holder of one selected location string.
 */
package com.privovan.odscanner.models;

import java.io.Serializable;

public class scannedInventoryListSelected implements Serializable {
    public String location;
}
