/*
 * Enum pairing each media type constant with its MIME string, read through getStringValue.
 */
package com.privovan.odscanner;

public enum MediaTypes {

    ApplicationJson("application/json");

    private String stringValue;
    MediaTypes(String toString) {
        stringValue = toString;
    }

    public String getStringValue() {
        return stringValue;
    }
}
