/*
 * Uploads a batch of shelf tags to the server's shelf-tag import endpoint. upload builds the
 * endpoint address from ApiBase's base address and looks up tag details for the given item ids
 * through ShelfTagsData. It copies those details into the request shape, posts it as JSON and
 * parses the reply. Only a 200 answer with a body yields a result; every other outcome returns
 * null.
 */
package com.privovan.odscanner.repositories;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.privovan.odscanner.ShelfTagsData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class ShelfTagsAPI extends ApiBase {

    /**
     * Request body whose field names become JSON keys; details starts as an empty list, so a call
     * with no matching tags still sends a list.
     */
    public static class UploadShelfTagsRequest {
        int deviceId;
        int partnerId;
        int employeeId;
        List<UploadShelfTagsItem> details = new ArrayList<UploadShelfTagsItem>();
    }

    public static class UploadShelfTagsItem {
        String itemId;
        int tagQty;
        String location;
        int sortOrder;
    }

    public static class UploadShelfTagsResponse {
        public String status;
        public int batchId;
        public String resultMsg;
    }

    /**
     * Returns the parsed reply or null, and network failures surface as IOException from execute.
     * For example, partnerId 7 gives the path /api/ShelfTags/ImportShelfTags with the query
     * partnerId=7 on the base scheme and host.
     */
    public UploadShelfTagsResponse upload(int partnerId, ArrayList<String> itemIds, int deviceId, int employeeId) throws IOException {
        Uri baseUri = getBaseUri();

        Uri.Builder builder = new Uri.Builder();
        // Only scheme and authority are taken from the base address, so any path it carries is
        // replaced by the api path built here.
        builder.scheme(baseUri.getScheme())
                .encodedAuthority(baseUri.getAuthority())
                .appendPath("api")
                .appendPath("ShelfTags")
                .appendPath("ImportShelfTags")
                .appendQueryParameter("partnerId", String.valueOf(partnerId));
        Uri requestUri = builder.build();

        UploadShelfTagsRequest data = new UploadShelfTagsRequest();
        // Tag quantity, location and sort order come from local data looked up by item id, not
        // from the caller.
        List<ShelfTagsData.UploadItem> shelfTagsForUpload = ShelfTagsData.getShelfTagsForUpload(itemIds);
        data.deviceId = deviceId;
        data.partnerId = partnerId;
        data.employeeId = employeeId;
        for( ShelfTagsData.UploadItem u : shelfTagsForUpload ){
            UploadShelfTagsItem item = new UploadShelfTagsItem();
            item.itemId = u.ItemID;
            item.tagQty = u.TagQty;
            item.location = u.Location;
            item.sortOrder = u.SortOrder;
            data.details.add(item);
        }

        // The TypeToken gives the serializer the concrete request class to write.
        Type type = new TypeToken<UploadShelfTagsRequest>(){}.getType();
        Response response = post(requestUri, "1.0", serialize(data, type)).execute();
        ResponseBody body = response.body();
        int statusCode = response.code();
        if(body != null){
            String payload = body.string();
            // A non-200 body is read but not parsed, so its text never reaches the caller.
            if(statusCode == 200){
                Type responseType = new TypeToken<UploadShelfTagsResponse>(){}.getType();
                return (UploadShelfTagsResponse) deserialize(payload, responseType);
            }
        }

        return null;
    }
}
