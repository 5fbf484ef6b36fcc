/*
 * Serializable outcome of one upload: status, message, UPC, batch id, status code, confirmation,
 * details and header, each behind a getter and a setter.
 */
package com.privovan.odscanner.models;

import java.io.Serializable;

public class UploadResult implements Serializable {
    private String status;
    private String message;
    private String upc;
    /**
     * batchId is a primitive long and reads 0 when unset, while statusCode is a boxed Integer and
     * reads null.
     */
    private long batchId;
    private Integer statusCode;
    private String confirmation;
    private String details;
    private String header;

    public String getStatus() {
        // The status, message, UPC and confirmation getters turn null into "", so callers can
        // compare them without a null check; details and header come back exactly as stored.
        return (status != null && !status.isEmpty()) ? status : "";
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return (message != null && !message.isEmpty()) ? message : "";
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getBatchId() {
        return batchId;
    }

    public void setBatchId(long batchId) {
        this.batchId = batchId;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getUpc() {
        return (upc != null && !upc.isEmpty()) ? upc : "";
    }

    public void setUpc(String upc) {
        this.upc = upc;
    }

    public String getConfirmation() {
        return (confirmation != null && !confirmation.isEmpty()) ? confirmation : "";
    }

    public void setConfirmation(String confirmation) {
        this.confirmation = confirmation;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
