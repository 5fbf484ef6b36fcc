/*
 * One patch operation made of a path, a value and an op that defaults to "replace".
 */
package com.privovan.odscanner.models;

public class ItemPatchModel extends BaseModel {

    public String path;
    public String op = "replace";
    public String value;
}
