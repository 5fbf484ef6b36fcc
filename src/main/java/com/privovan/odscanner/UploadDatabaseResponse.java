/*
 * Callbacks through which the upload task reports progress percentages and its final message.
 */
package com.privovan.odscanner;

public interface UploadDatabaseResponse {
    void ProcessDbResponse(String msg);

    void ProgressUpdate(int amt);
}
