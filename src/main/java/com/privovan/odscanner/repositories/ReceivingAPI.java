/*
 * Uploads one locally stored receiving document to the server's
 * ReceivingDocument/UploadReceivingDocument endpoint. upload loads the document through
 * ReceivingDocData.GetDoc, copies its header fields and each line item into an
 * UploadReceivingDocRequest, serializes it and posts it with "1.0" as the version argument. The
 * reply becomes an UploadReceivingDocResponse: parsed from the body on 200, built locally with
 * status "Error" on other codes, or null when there is no body. The nested static classes define
 * those request and response shapes.
 */
package com.privovan.odscanner.repositories;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.privovan.odscanner.ReceivingDocData;
import com.privovan.odscanner.models.BaseModel;
import com.privovan.odscanner.models.ReceivingDocument;
import com.privovan.odscanner.models.ReceivingDocumentLineItem;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class ReceivingAPI
        extends ApiBase
{
    public ReceivingAPI() {
    }

    /**
     * partnerId goes into the query string while deviceId and employeeId travel in the request
     * body; docId only selects the local document. Network and read errors propagate as
     * IOException.
     */
    public UploadReceivingDocResponse upload(int partnerId, int docId, int deviceId, int employeeId) throws IOException {
        Uri.Builder builder = new Uri.Builder();
        Uri baseUri = this.getBaseUri();

        builder.scheme(baseUri.getScheme())
                .encodedAuthority(baseUri.getAuthority())
                .appendPath("api")
                .appendPath("ReceivingDocument")
                .appendPath("UploadReceivingDocument")
                .appendQueryParameter("partnerId", String.valueOf(partnerId));

        Uri uri = builder.build();

        UploadReceivingDocResponse apiResponse;
        UploadReceivingDocRequest uploadRecDoc = new UploadReceivingDocRequest();

        // The returned document's fields are read directly, so GetDoc must find a document for
        // docId.
        ReceivingDocument docData = ReceivingDocData.GetDoc(docId);

        uploadRecDoc.setDeviceId(deviceId);
        uploadRecDoc.setAdditionalCharges(docData.additionalCharges);
        uploadRecDoc.setShippingCharges(docData.shippingCharges);
        uploadRecDoc.setReferenceValue(docData.referenceValue);
        uploadRecDoc.setSysOrderId(docData.sysOrderId);
        // The invoice id is always sent as an empty string, whatever the stored document holds.
        uploadRecDoc.setInvoiceId("");
        uploadRecDoc.setVendorId(docData.vendorId);
        uploadRecDoc.setEmployeeId(employeeId);

        // generate a line item array
        for(ReceivingDocumentLineItem lineItem : docData.LineItems){
            // Each stored line contributes only its item id, received quantity and cost, in the
            // order of docData.LineItems.
            UploadReceivingDocRequestLineItem temp = new UploadReceivingDocRequestLineItem();
            temp.setItemId(lineItem.itemId);
            temp.setQtyReceived(lineItem.qtyReceived);
            temp.setCost(lineItem.cost);
            uploadRecDoc.getLineItems().add(temp);
        }

        // The body is serialized with an explicit TypeToken, and execute blocks the calling thread
        // until the reply arrives.
        Response response = this.post(
                uri,
                "1.0",
                this.serialize(uploadRecDoc, new TypeToken<UploadReceivingDocRequest>(){}.getType())
        ).execute();

        ResponseBody responseBody = response.body();

        int statusCode = response.code();

        if (responseBody != null) {
            // The body is read once here and reused for either the parsed result or the error
            // text.
            String responseBodyContent = responseBody.string();
            if (statusCode == 200) {
                Type type = new TypeToken<UploadReceivingDocResponse>() {
                }.getType();
                apiResponse = (UploadReceivingDocResponse) this.deserialize(responseBodyContent, type);
            } else {
                // Server Error
                apiResponse = new UploadReceivingDocResponse();
                // For a 500 reply with body "oops" the message becomes "Server Error: 500 oops",
                // and batchId stays 0.
                apiResponse.status = "Error";
                apiResponse.resultMsg = "Server Error: " + statusCode + " " + responseBodyContent;
            }
        } else {
            // Null means no body came back at all, so callers must check for it before reading
            // status.
            apiResponse = null;
        }

        return apiResponse;
    }

    public static class UploadReceivingDocResponse {
        public String status;
        public String resultMsg;
        /**
         * A primitive int, so it reads 0 on the locally built error response.
         */
        public int batchId;
    }


    /**
     * Request body built by upload; its line item list starts empty and grows as upload appends
     * through getLineItems.
     */
    public static class UploadReceivingDocRequest extends BaseModel {
        int DeviceId;
        String VendorId;
        int SysOrderId;
        String InvoiceId;
        String ReferenceValue;
        int EmployeeId;
        double ShippingCharges;
        double AdditionalCharges;
        /**
         * Initialized so getLineItems().add works without a prior setLineItems; setLineItems
         * replaces the whole list rather than merging into it.
         */
        List<UploadReceivingDocRequestLineItem> LineItems = new ArrayList<>();


        public int getDeviceId() {
            return DeviceId;
        }

        public void setDeviceId(int deviceId) {
            DeviceId = deviceId;
        }

        public String getVendorId() {
            return VendorId;
        }

        public void setVendorId(String vendorId) {
            VendorId = vendorId;
        }

        public int getSysOrderId() {
            return SysOrderId;
        }

        public void setSysOrderId(int sysOrderId) {
            SysOrderId = sysOrderId;
        }

        public String getInvoiceId() {
            return InvoiceId;
        }

        public void setInvoiceId(String invoiceId) {
            InvoiceId = invoiceId;
        }

        public String getReferenceValue() {
            return ReferenceValue;
        }

        public void setReferenceValue(String referenceValue) {
            ReferenceValue = referenceValue;
        }

        public int getEmployeeId() {
            return EmployeeId;
        }

        public void setEmployeeId(int employeeId) {
            EmployeeId = employeeId;
        }

        public double getShippingCharges() {
            return ShippingCharges;
        }

        public void setShippingCharges(double shippingCharges) {
            ShippingCharges = shippingCharges;
        }

        public double getAdditionalCharges() {
            return AdditionalCharges;
        }

        public void setAdditionalCharges(double additionalCharges) {
            AdditionalCharges = additionalCharges;
        }

        public List<UploadReceivingDocRequestLineItem> getLineItems() {
            return LineItems;
        }

        public void setLineItems(List<UploadReceivingDocRequestLineItem> lineItems) {
            LineItems = lineItems;
        }
    }

    /**
     * One line of the upload body: item id, received quantity and cost, each copied from a stored
     * line item.
     */
    public static class UploadReceivingDocRequestLineItem {
        String ItemId;
        double QtyReceived;

        public String getItemId() {
            return ItemId;
        }

        public void setItemId(String itemId) {
            ItemId = itemId;
        }

        public double getQtyReceived() {
            return QtyReceived;
        }

        public void setQtyReceived(double qtyReceived) {
            QtyReceived = qtyReceived;
        }

        double Cost;

        public double getCost() {
            return Cost;
        }

        public void setCost(double cost) {
            Cost = cost;
        }
    }
}
