/*
 * Static client for the item endpoints of the backend REST service. Each method builds a URL and
 * sometimes a JSON body, sends one request, waits for the response and turns the status code into
 * a result. getItemFullDetails concatenates its URL onto App.getBaseURL() and sends it through
 * App.httpClient. Every other method builds an Android Uri from the scheme and authority of
 * getBaseUri() and uses the get, post, put, delete and deserialize helpers inherited from ApiBase.
 * Apart from the 404 case of getItemFullDetails, a failed status gives null, 0 or false rather
 * than an exception, so callers must check for those values.
 */
package com.privovan.odscanner.api;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privovan.odscanner.App;
import com.privovan.odscanner.Device;
import com.privovan.odscanner.api.models.GetItemSalesTotalsResponse;
import com.privovan.odscanner.api.models.ItemDiscountAddResponse;
import com.privovan.odscanner.api.models.ItemDiscountGetDeletedResponse;
import com.privovan.odscanner.api.models.ItemDiscountGetResponse;
import com.privovan.odscanner.api.privovan.model.ItemFullDetailResponse;
import com.privovan.odscanner.helpers.DateHelper;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ODScannerAPI extends ApiBase {

    /**
     * Fetches one item's full details for the partner stored on this device. A 200 reply is parsed
     * with Gson into ItemFullDetailResponse. A 404 throws an Exception with the message Item Not
     * Found. Any other status, or a missing body, returns null. autoAdd is sent as the
     * autoAddManaged query flag.
     */
    public static ItemFullDetailResponse getItemFullDetails(String itemId, boolean autoAdd) throws Exception {

        // The partner id comes from Device.getPartnerID(), not from a parameter. The other methods
        // here take partnerId from the caller.
        final Device d = new Device();
        int partnerId = d.getPartnerID();

        ItemFullDetailResponse ret = null;

        // The query is joined by hand, so itemId goes into the URL exactly as given. No api path
        // segment is added, unlike the Uri-built methods. For example, partnerId 7, itemId A12 and
        // autoAdd true give <base>/Item/ItemFullDetail?partnerId=7&itemId=A12&autoAddManaged=true.
        Request request = new Request.Builder()
                .url(App.getBaseURL() + "/Item/ItemFullDetail?partnerId=" + partnerId + "&itemId=" + itemId + "&autoAddManaged=" + autoAdd)
                .build();

        // execute waits for the reply on the calling thread, so this must not run on the Android
        // main thread.
        Response response = App.httpClient.newCall(request).execute();

        // The finally block closes the response on every path that reaches it, including the 404
        // throw, which releases the connection.
        try {
            ResponseBody body = response.body();

            if (body != null) {
                //deserialize the body

                switch (response.code()) {
                    case 200: {
                        // body.string() reads the whole body into memory and can be consumed only
                        // once per response.
                        String jsonString = body.string();
                        ret = (new Gson()).fromJson(jsonString, ItemFullDetailResponse.class);
                        break;
                    }
                    case 404: {
                        throw new Exception("Item Not Found");
                    }
                }
            }

        } finally {
            //dispose of response
            response.close();
        }

        return ret;
    }

    /**
     * Returns the monthly sales totals for one item, or null unless the reply is a 200 with a
     * body. A TypeToken is needed because the generic List element type is erased at runtime and
     * Gson could not otherwise know it.
     */
    public static List<GetItemSalesTotalsResponse> getItemSalesTotals(Integer partnerId, String itemId) throws IOException {
        List<GetItemSalesTotalsResponse> models = null;

        Uri baseUri = getBaseUri();
        Uri.Builder builder = new Uri.Builder();
        // Only the scheme and authority of the base Uri are copied, so any path on the base is
        // dropped and the result is <scheme>://<authority>/api/Item/ItemSalesHistory.
        // appendQueryParameter encodes the values, so an itemId containing a space or & stays a
        // single parameter. partnerId must be non-null because toString is called on it.
        builder.scheme(baseUri.getScheme()).encodedAuthority(baseUri.getAuthority())
                .appendPath("api")
                .appendPath("Item")
                .appendPath("ItemSalesHistory")
                .appendQueryParameter("partnerId", partnerId.toString())
                .appendQueryParameter("itemId", itemId);

        Uri uri = builder.build();

        // try-with-resources closes the response whether deserialization succeeds or throws.
        try (Response response = get(uri).execute()) {
            //todo this could throw an IOException because of the network call failing.
            ResponseBody body = response.body();
            int responseCode = response.code();

            if (body != null && responseCode == 200) {
                Type listType = new TypeToken<List<GetItemSalesTotalsResponse>>() {
                }.getType();
                models = deserialize(body.string(), listType);
            }

        }
        return models;
    }

    /**
     * Fetches deleted discount records for a partner and sends version as a query parameter; each
     * returned record carries its own version. Returns null unless the reply is a 200 with a body.
     * partnerId and version must be non-null because toString is called on both.
     */
    public static List<ItemDiscountGetDeletedResponse> getDeletedItemDiscounts(Integer partnerId, Long version)
            throws IOException {
        Uri baseUri = getBaseUri();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(baseUri.getScheme())
                .encodedAuthority(baseUri.getAuthority())
                .appendPath("api")
                .appendPath("Item")
                .appendPath("DeletedItemDiscounts")
                .appendQueryParameter("partnerId", partnerId.toString())
                .appendQueryParameter("version", version.toString());

        Uri uri = builder.build();
        List<ItemDiscountGetDeletedResponse> models = null;
        try (Response response = get(uri).execute()) {
            ResponseBody body = response.body();
            int responseCode = response.code();

            if(body != null && responseCode == 200) {
                Type listType = new TypeToken<List<ItemDiscountGetDeletedResponse>>() {
                }.getType();

                models = deserialize(body.string(), listType);
            }
        }
        return models;
    }

    /**
     * Same request shape as getDeletedItemDiscounts, but against ItemDiscounts, and it returns
     * full discount records. Returns null unless the reply is a 200 with a body.
     */
    public static List<ItemDiscountGetResponse> getItemDiscounts(Integer partnerId, Long version)
            throws IOException {
        Uri baseUri = getBaseUri();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(baseUri.getScheme())
                .encodedAuthority(baseUri.getAuthority())
                .appendPath("api")
                .appendPath("Item")
                .appendPath("ItemDiscounts")
                .appendQueryParameter("partnerId", partnerId.toString())
                .appendQueryParameter("version", version.toString());

        Uri uri = builder.build();

        List<ItemDiscountGetResponse> models = null;
        try (Response response = get(uri).execute()) {
            ResponseBody body = response.body();
            int responseCode = response.code();

            if(body != null && responseCode == 200) {
                Type listType = new TypeToken<List<ItemDiscountGetResponse>>() {
                }.getType();

                models = deserialize(body.string(), listType);
            }
        }
        return models;
    }

    /**
     * Creates a discount by POSTing a JSON body to ItemDiscountAdd, with partnerId and itemId in
     * the query. Returns the new discountId, or 0 when the status is neither 200 nor 204 or there
     * is no body.
     */
    public static Long addItemDiscount(
            Integer partnerId,
            String itemId,
            Integer buyQty,
            boolean moreFlag,
            Double discountAmount,
            String discountAmountType,
            Date startDate,
            Date endDate,
            Integer discountRound,
            String discountLabel,
            Long employeeId
    ) throws IOException, JSONException {
        Uri baseUri = getBaseUri();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(baseUri.getScheme())
                .encodedAuthority(baseUri.getAuthority())
                .appendPath("api")
                .appendPath("Item")
                .appendPath("ItemDiscountAdd")
                .appendQueryParameter("partnerId", partnerId.toString())
                .appendQueryParameter("itemId", itemId);

        Uri uri = builder.build();

        // org.json's put removes the key when the value is null, so null arguments such as buyQty
        // or discountRound are left out of the body rather than sent as null. A NaN or infinite
        // discountAmount makes put throw JSONException.
        JSONObject json = new JSONObject();
        json.put("buyQty", buyQty);
        json.put("moreFlag", moreFlag);
        json.put("discountAmount", discountAmount);
        json.put("discountAmountType", discountAmountType);
        // Dates go out as strings from DateHelper.getRestISO8601DateString, while the response
        // models read dates back only as yyyy-MM-dd.
        json.put("startDate", DateHelper.getRestISO8601DateString(startDate));
        json.put("endDate", DateHelper.getRestISO8601DateString(endDate));
        json.put("discountRound", discountRound);
        json.put("discountLabel", discountLabel);
        json.put("employeeId", employeeId);

        try (Response response = post(uri, json.toString()).execute()) {
            ResponseBody body = response.body();
            int responseCode = response.code();

            // 0 means no discount was created and is what callers get on any non-success status.
            long discountId = 0L;
            if(body != null && (responseCode == 200 || responseCode == 204)) {
                Type listType = new TypeToken<ItemDiscountAddResponse>() {
                }.getType();
                ItemDiscountAddResponse model = deserialize(body.string(), listType);
                // model.discountId is a boxed Long unboxed into a long, so the reply must contain
                // discountId.
                discountId = model.discountId;
            }
            return discountId;
        }
    }

    /**
     * Updates an existing discount with a PUT to ItemDiscount. Unlike the add call, discountId
     * travels in the JSON body rather than the query, and null fields are dropped by put as in
     * addItemDiscount. Returns true only for 200 or 204 with a body present; the reply contents
     * are never read.
     */
    public static boolean updateItemDiscount(
            Integer partnerId,
            Long discountId,
            String itemId,
            Integer buyQty,
            boolean moreFlag,
            Double discountAmount,
            String discountAmountType,
            Date startDate,
            Date endDate,
            Integer discountRound,
            String discountLabel,
            Long employeeId
    ) throws IOException, JSONException {
        Uri baseUri = getBaseUri();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(baseUri.getScheme())
                .encodedAuthority(baseUri.getAuthority())
                .appendPath("api")
                .appendPath("Item")
                .appendPath("ItemDiscount")
                .appendQueryParameter("partnerId", partnerId.toString())
                .appendQueryParameter("itemId", itemId);

        Uri uri = builder.build();
        JSONObject json = new JSONObject();
        json.put("discountId", discountId);
        json.put("buyQty", buyQty);
        json.put("moreFlag", moreFlag);
        json.put("discountAmount", discountAmount);
        json.put("discountAmountType", discountAmountType);
        json.put("startDate", DateHelper.getRestISO8601DateString(startDate));
        json.put("endDate", DateHelper.getRestISO8601DateString(endDate));
        json.put("discountRound", discountRound);
        json.put("discountLabel", discountLabel);
        json.put("employeeId", employeeId);

        try (Response response = put(uri, json.toString()).execute()) {
            ResponseBody body = response.body();
            int responseCode = response.code();

            if(body != null && (responseCode == 200 || responseCode == 204)) {
                Type listType = new TypeToken<List<ItemDiscountGetResponse>>() {
                }.getType();
                return true;
            }
            return false;
        }
    }

    /**
     * Deletes a discount with a DELETE to the same ItemDiscount path used by the update, putting
     * all four identifiers, employeeId included, in the query. All four must be non-null because
     * toString is called on them. Returns true only for 200 or 204 with a body present.
     */
    public static boolean deleteItemDiscount(
            Integer partnerId,
            Long discountId,
            String itemId,
            Long  employeeId
    ) throws IOException {
        Uri baseUri = getBaseUri();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(baseUri.getScheme())
                .encodedAuthority(baseUri.getAuthority())
                .appendPath("api")
                .appendPath("Item")
                .appendPath("ItemDiscount")
                .appendQueryParameter("partnerId", partnerId.toString())
                .appendQueryParameter("itemId", itemId)
                .appendQueryParameter("discountId", discountId.toString())
                .appendQueryParameter("employeeId", employeeId.toString());

        Uri uri = builder.build();

        try (Response response = delete(uri).execute()) {
            ResponseBody body = response.body();
            int responseCode = response.code();

            if(body != null && (responseCode == 200 || responseCode == 204)) {
                Type listType = new TypeToken<List<ItemDiscountGetResponse>>() {
                }.getType();
                return true;
            }
            return false;
        }
    }
}
