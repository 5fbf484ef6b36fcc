/*
 * Operation names for a patch request; Gson writes each constant as its lowercase SerializedName.
 */
package com.privovan.odscanner.api;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
enum PatchOperation {
    @SerializedName("add")
    ADD,
    @SerializedName("remove")
    REMOVE,
    @SerializedName("replace")
    REPLACE,
    @SerializedName("move")
    MOVE,
    @SerializedName("copy")
    COPY,
    @SerializedName("test")
    TEST
}
