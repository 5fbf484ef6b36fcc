/*
 * One patch step for Gson; operation is written under the JSON key op.
 */
package com.privovan.odscanner.api;

import com.google.gson.annotations.SerializedName;

public class PatchRequest {
    @SerializedName("op")
    public  PatchOperation operation;
    public Object value;
    public String path;
    public String from;
}
