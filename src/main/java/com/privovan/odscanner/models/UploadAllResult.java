/*
 * Serializable wrapper for a batch of uploads: a header string and a list of UploadResult entries.
 */
package com.privovan.odscanner.models;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadAllResult implements Serializable {
    private String header;
    /**
     * The list has no initialiser, so getResults returns null until setResults runs, and the list
     * is stored as given, not copied.
     */
    private ArrayList<UploadResult> results;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public ArrayList<UploadResult> getResults() {
        return results;
    }

    public void setResults(ArrayList<UploadResult> results) {
        this.results = results;
    }
}
