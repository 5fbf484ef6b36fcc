/*
 * Shared HTTP and JSON helpers for API clients, built on the app's OkHttp client and Gson. Every
 * request carries a Version header, "1.0" unless the caller passes another. The static delete,
 * get, post and put overloads only build a Call for the caller to execute or enqueue, while the
 * instance get and patch execute synchronously and deserialize a 200 reply. The difference and
 * getPatchOperations methods serialize an original and an updated object to JSON, read both as
 * top-level maps, and turn their differences into replace, remove and add PatchRequest entries.
 */
package com.privovan.odscanner.api;

import android.content.res.Resources;
import android.net.Uri;

import com.google.common.collect.MapDifference;
import com.google.common.collect.Maps;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.privovan.odscanner.App;
import com.privovan.odscanner.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ApiBase {

    /**
     * Read once in the constructor, so App.getContext() must already return a context when any
     * subclass is created.
     */
    protected Resources mResources;

    public ApiBase() {

        this.mResources = App.getContext().getResources();
    }

    protected static Call delete(Uri uri) {

        return ApiBase.delete(uri, "1.0");
    }

    protected static Call delete(Uri uri, String version) {

        // Create request.
        Request request = new Request.Builder()
                .url(uri.toString())
                .addHeader("Version", version)
                .delete()
                .build();

        // Execute request.
        return App.httpClient.newCall(request);
    }

    /**
     * The cast is unchecked: if T does not match the Type passed, a ClassCastException surfaces
     * where the result is used.
     */
    protected static <T> T deserialize(String content, Type type) {
        Gson gson = new Gson();
        return (T)gson.fromJson(content, type);
    }

    /**
     * Both objects are serialized with the same Type so their JSON keys line up, and serialize
     * keeps null fields as keys.
     */
    protected MapDifference<String, Object> difference(Object original, Object updated, Type type) {

        return difference(serialize(original, type), serialize(updated, type));
    }

    protected MapDifference<String, Object> difference(String originalContent, String updatedContent) {

        // Comparison is only at the top level: a changed nested object or list appears as a single
        // differing entry holding the whole value, compared with equals.
        TypeToken<Map<String, Object>> typeToken = new TypeToken<Map<String, Object>>(){};

        Map<String, Object> originalMap = deserialize(originalContent, typeToken.getType());
        Map<String, Object> updatedMap = deserialize(updatedContent, typeToken.getType());
        return Maps.difference(originalMap, updatedMap);
    }

    protected <T> T get(Uri uri, Type type) throws Exception {

        return this.get(uri, "1.0", type);
    }

    /**
     * Blocks the calling thread until the reply arrives, so it cannot run on Android's main
     * thread. Any status other than 200 yields null rather than an exception.
     */
    protected <T> T get(Uri uri, String version, Type type) throws Exception {

        // Create request.
        Request request = new Request.Builder()
                .url(uri.toString())
                .addHeader("Version", version)
                .get()
                .build();

        // Execute request.
        Response response = App.httpClient.newCall(request).execute();
        ResponseBody responseBody = response.body();
        int responseCode = response.code();
        // A response body can be read only once, so it is read into a string before the status is
        // checked.
        String content = (responseBody != null) ? responseBody.string() : null;
        if (responseCode == HttpStatusCode.OK) {
            return ApiBase.deserialize(content, type);
        }
        return null;
    }

    protected static Call get(Uri uri) {

        return ApiBase.get(uri, "1.0");
    }

    protected static Call get(Uri uri, String version) {

        // Create request.
        Request request = new Request.Builder()
                .url(uri.toString())
                .addHeader("Version", version)
                .get()
                .build();

        // Execute request.
        return App.httpClient.newCall(request);
    }

    protected static Uri getBaseUri() {
        return Uri.parse(App.getBaseURL());
    }

    /**
     * Parsed on first use and then reused by post, while patch and put parse the same string
     * resource on each call.
     */
    private static MediaType mJsonMediaType;

    protected static MediaType getJsonMediaType() {

        if (mJsonMediaType == null) {
            mJsonMediaType = MediaType.parse(App.getContext().getString(R.string.api_media_type_json));
        }
        return mJsonMediaType;
    }

    protected List<PatchRequest> getPatchOperations(Object original, Object updated, Type type) {

        MapDifference<String, Object> difference = this.difference(original, updated, type);
        return this.getPatchOperations(difference);
    }

    protected List<PatchRequest> getPatchOperations(String original, String updated) {

        MapDifference<String, Object> difference = this.difference(original, updated);
        return this.getPatchOperations(difference);
    }

    protected List<PatchRequest> getPatchOperations(MapDifference<String, Object> difference) {

        List<PatchRequest> patchRequests = new ArrayList<>();
        // Each key falls in exactly one of the differing, left-only or right-only groups, so each
        // path appears at most once, ordered replace, then remove, then add.
        if (!difference.areEqual()) {

            // Add any items that are different to the list of patch requests using the replace operation.
            for (Map.Entry<String, MapDifference.ValueDifference<Object>> entry : difference.entriesDiffering().entrySet()) {

                PatchRequest patchRequest = new PatchRequest();
                // Replace takes the updated value: a price going from 1.99 to 2.49 yields replace
                // on path price with 2.49. Because serialize keeps nulls, a field set to null is
                // also a replace with a null value, not a remove.
                patchRequest.operation = PatchOperation.REPLACE;
                patchRequest.path = entry.getKey();
                patchRequest.value = this.getPatchOperationValue(entry.getKey(), entry.getValue().rightValue());
                patchRequests.add(patchRequest);
            }

            // Add any items that are in the original version but not in the updated version using
            // the remove operation.
            for (Map.Entry<String, Object> entry : difference.entriesOnlyOnLeft().entrySet()) {

                PatchRequest patchRequest = new PatchRequest();
                // Remove entries carry the original value rather than null.
                patchRequest.operation = PatchOperation.REMOVE;
                patchRequest.path = entry.getKey();
                patchRequest.value = this.getPatchOperationValue(entry.getKey(), entry.getValue());
                patchRequests.add(patchRequest);
            }

            // Add any items that are in the updated version but not in the original version using
            // the add operation.
            for (Map.Entry<String, Object> entry : difference.entriesOnlyOnRight().entrySet()) {

                PatchRequest patchRequest = new PatchRequest();
                patchRequest.operation = PatchOperation.ADD;
                patchRequest.path = entry.getKey();
                patchRequest.value = this.getPatchOperationValue(entry.getKey(), entry.getValue());
                patchRequests.add(patchRequest);
            }
        }

        // Remove the version from the patch list.
        int i = -1;
        // Paths are unique, so at most one entry can be version, and stopping at the first match
        // is enough to keep the version field out of every patch list.
        for (int j = 0; j < patchRequests.size(); j++) {

            if (patchRequests.get(j).path.equals("version")) {
                i = j;
                break;
            }
        }
        if (i != -1) {
            patchRequests.remove(i);
        }

        return patchRequests;
    }

    protected Object getPatchOperationValue(String name, Object value) {

        // Gson reads every JSON number in an Object-typed map as a Double, so formulaRound is
        // turned back into an int: 2.0 becomes 2, and a fractional value is cut toward zero.
        if (name.equals("formulaRound")) {
            return ((Double) value).intValue();
        }
        return value;
    }

    protected <T> T patch(Uri uri, Object object, Type sourceType, Type destinationType) throws Exception {

        return this.patch(uri, "1.0", object, sourceType, destinationType);
    }

    /**
     * Sends the whole serialized object as the PATCH body and blocks until the reply. A 200 reply
     * is deserialized into destinationType, and any other status throws an Exception whose message
     * is the response body, or null if there was none.
     */
    protected  <T> T patch(Uri uri, String version, Object object, Type sourceType, Type destinationType) throws Exception {

        RequestBody requestBody = RequestBody.create(MediaType.parse(App.getContext().getString(R.string.api_media_type_json)), this.serialize(object, sourceType));
        Request request = new Request.Builder()
                .url(uri.toString())
                .addHeader("Version", version)
                .patch(requestBody)
                .build();

        Response response = App.httpClient.newCall(request).execute();

        ResponseBody responseBody = response.body();
        int responseCode = response.code();
        String content = (responseBody != null) ? responseBody.string() : null;

        if (responseCode == HttpStatusCode.OK) {
            return this.deserialize(content, destinationType);
        }
        throw new Exception(content);
    }

    protected static Call post(Uri uri, String content) {

        return ApiBase.post(uri, "1.0", content);
    }

    protected static Call post(Uri uri, String version, String content) {

        RequestBody requestBody = RequestBody.create(ApiBase.getJsonMediaType(), content);
        Request request = new Request.Builder()
                .url(uri.toString())
                .addHeader("Version", version)
                .post(requestBody)
                .build();

        return App.httpClient.newCall(request);
    }

    protected static Call put(Uri uri, String content) {

        return ApiBase.put(uri, "1.0", content);
    }

    protected static Call put(Uri uri, String version, String content) {

        RequestBody requestBody = RequestBody.create(MediaType.parse(App.getContext().getString(R.string.api_media_type_json)), content);
        Request request = new Request.Builder()
                .url(uri.toString())
                .addHeader("Version", version)
                .put(requestBody)
                .build();

        return App.httpClient.newCall(request);
    }

    /**
     * serializeNulls writes null fields as JSON null instead of dropping them, so a field keeps
     * its key on both sides of a difference.
     */
    protected String serialize(Object object, Type type) {

        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        Gson gson = builder.create();
        return gson.toJson(object, type);
    }
}
