/*
 * Serializable pair of the selected vendor ID and group ID.
 */
package com.privovan.odscanner.models;

import java.io.Serializable;

public class orderListSelected implements Serializable {

    public String vendorID;
    public String groupID;
}
