/*
 * Lists the six JSON Patch operation kinds, each written by Gson as its lowercase name.
 */
package com.privovan.odscanner.repositories;

import com.google.gson.annotations.SerializedName;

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
