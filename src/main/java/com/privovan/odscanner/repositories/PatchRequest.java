/*
 * One JSON Patch operation object, with the operation written under the JSON key op.
 */
package com.privovan.odscanner.repositories;

import com.google.gson.annotations.SerializedName;

final class PatchRequest {
    @SerializedName("op")
    public PatchOperation operation;

    public String path;

    public String from;

    public Object value;
}
