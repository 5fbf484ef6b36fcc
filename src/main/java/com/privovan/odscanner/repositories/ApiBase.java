/*
 * Gives the API classes shared HTTP and JSON plumbing: each request is built from a URI with a
 * Version header ("1.0" unless given) and run on the app-wide OkHttp client from App. The
 * Call-returning helpers leave execution to the caller, while the typed get and patch execute
 * synchronously and decode the body with Gson. For partial updates, two objects are serialized to
 * JSON, parsed back as top-level maps, compared with Guava's Maps.difference, and turned into a
 * list of replace, remove and add operations.
 */
package com.privovan.odscanner.repositories;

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

class ApiBase {
    /**
     * Filled on first use by getJsonMediaType and reused afterwards; patch and put parse the same
     * string resource again on each call instead of reading this field.
     */
    private MediaType mJsonMediaType = null;
    /**
     * Read from App's context when a subclass is constructed, so App must already return a context
     * by then.
     */
    protected Resources mResources;

    public ApiBase() {
        mResources = App.getContext().getResources();
    }

    protected Call delete(Uri uri) {
        return delete(uri, "1.0");
    }

    protected Call delete(Uri uri, String version) {
        final Request request = new Request.Builder()
                .url(uri.toString())
                .addHeader(
                        "Version",
                        version)
                .delete()
                .build();

        return App.httpClient.newCall(request);
    }

    /**
     * Builds a default Gson each call; a null json string yields null rather than an exception.
     */
    protected <T> T deserialize(String json, Type type) {
        final Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    /**
     * Both sides are serialized with the same type so their JSON keys line up before comparison.
     */
    protected MapDifference<String, Object> difference(Object left, Object right, Type type) {
        return difference(
                serialize(left, type),
                serialize(right, type));
    }

    /**
     * Only the top level is compared: a change anywhere inside a nested object shows up as one
     * differing entry for that whole property.
     */
    protected MapDifference<String, Object> difference(String left, String right) {
        final Type type = new TypeToken<Map<String, Object>>(){}.getType();

        final Map<String, Object> leftMap = deserialize(left, type);
        final Map<String, Object> rightMap = deserialize(right, type);
        return Maps.difference(leftMap, rightMap);
    }

    protected <T> T get(Uri uri, Type type) throws Exception {
        return get(uri, "1.0", type);
    }

    /**
     * Runs synchronously on the calling thread; any status other than 200 returns null instead of
     * throwing, and a 200 with no body also yields null.
     */
    protected <T> T get(Uri uri, String version, Type type)
            throws Exception {
        final Request request = new Request.Builder()
                .url(uri.toString())
                .addHeader(
                        "Version",
                        version)
                .get()
                .build();

        final Response response = App.httpClient.newCall(request).execute();
        final ResponseBody responseBody = response.body();

        final int responseCode = response.code();

        // string() reads the body fully and closes it, so the body cannot be read a second time.
        final String responseJson = responseBody != null ? responseBody.string() : null;

        return responseCode == HttpStatusCode.OK ? deserialize(responseJson, type) : null;
    }

    protected Call get(Uri uri) {
        return get(uri, "1.0");
    }

    /**
     * Returns an unexecuted Call; the caller decides whether to execute or enqueue it.
     */
    protected Call get(Uri uri, String version) {
        final Request request = new Request.Builder()
                .url(uri.toString())
                .addHeader(
                        "Version",
                        version)
                .get()
                .build();

        return App.httpClient.newCall(request);
    }

    protected Uri getBaseUri() {
        return Uri.parse(App.getBaseURL());
    }

    protected MediaType getJsonMediaType() {
        if (mJsonMediaType == null) {
            mJsonMediaType = MediaType.parse(App.getContext().getString(R.string.api_media_type_json));
        }
        return mJsonMediaType;
    }

    protected List<PatchRequest> getPatchOperations(Object left, Object right, Type type) {
        final MapDifference<String, Object> difference = difference(left, right, type);
        return getPatchOperations(difference);
    }

    protected List<PatchRequest> getPatchOperations(String left, String right) {
        final MapDifference<String, Object> difference = difference(left, right);
        return getPatchOperations(difference);
    }

    /**
     * Differing keys become REPLACE carrying the right-hand value, left-only keys become REMOVE
     * carrying the old value, and right-only keys become ADD. Example: left {"a":1,"b":2} and
     * right {"a":3,"c":4} give replace a=3.0, remove b=2.0, add c=4.0, since Gson parses numbers
     * as doubles. Each path is the bare top-level key with no leading slash.
     */
    protected List<PatchRequest> getPatchOperations(MapDifference<String, Object> difference) {
        final List<PatchRequest> result = new ArrayList<>();

        if (!difference.areEqual()) {
            for (Map.Entry<String, MapDifference.ValueDifference<Object>> entry : difference.entriesDiffering().entrySet()) {
                final PatchRequest patchRequest = new PatchRequest();
                patchRequest.operation = PatchOperation.REPLACE;
                patchRequest.path = entry.getKey();
                final Object value =
                        getPatchOperationValue(entry.getKey(), entry.getValue().rightValue());
                patchRequest.value = value;
                result.add(patchRequest);
            }

            for (Map.Entry<String, Object> entry : difference.entriesOnlyOnLeft().entrySet()) {
                final PatchRequest patchRequest = new PatchRequest();
                patchRequest.operation = PatchOperation.REMOVE;
                patchRequest.path = entry.getKey();
                final Object value = getPatchOperationValue(entry.getKey(), entry.getValue());
                patchRequest.value = value;
                result.add(patchRequest);
            }

            for (Map.Entry<String, Object> entry : difference.entriesOnlyOnRight().entrySet()) {
                final PatchRequest patchRequest = new PatchRequest();
                patchRequest.operation = PatchOperation.ADD;
                patchRequest.path = entry.getKey();
                final Object value = getPatchOperationValue(entry.getKey(), entry.getValue());
                patchRequest.value = value;
                result.add(patchRequest);
            }
        }

        // The version property is never sent as a patch operation
        int i = -1;
        // Map keys are unique and the three difference sets are disjoint, so at most one entry has
        // the path "version" and removing the first match is enough.
        for (int j = 0; j < result.size(); j++) {
            if (result.get(j).path.equals("version")) {
                i = j;
                break;
            }
        }

        if (i != -1) {
            result.remove(i);
        }

        return result;
    }

    /**
     * Example: formulaRound parsed as 2.0 is sent as Integer 2; every other property passes
     * through unchanged.
     */
    protected Object getPatchOperationValue(String propertyName, Object value) {
        Object result;

        // Gson reads numbers as doubles; formulaRound must be sent as an integer
        switch (propertyName) {
            case "formulaRound":
                result = ((Double) value).intValue();
                break;
            default:
                result = value;
        }

        return result;
    }

    protected <T> T patch(Uri uri, Object value, Type valueType, Type resultType)
            throws Exception {
        return patch(uri, "1.0", value, valueType, resultType);
    }

    /**
     * Runs synchronously and sends the serialized value as the PATCH body; any status other than
     * 200 throws an Exception whose message is the raw response body, which may be null.
     */
    protected <T> T patch(Uri uri, String version, Object value, Type valueType, Type resultType)
            throws Exception {
        final MediaType jsonMediaType = MediaType
                .parse(App.getContext().getString(R.string.api_media_type_json));
        final String json = serialize(value, valueType);
        final RequestBody requestBody = RequestBody.create(jsonMediaType, json);
        final Request request = new Request.Builder()
                .url(uri.toString())
                .addHeader(
                        "Version",
                        version)
                .patch(requestBody)
                .build();

        final Response response = App.httpClient.newCall(request).execute();
        final ResponseBody responseBody = response.body();
        final int responseCode = response.code();

        final String responseJson = responseBody != null ? responseBody.string() : null;

        if (responseCode != HttpStatusCode.OK) {
            throw new Exception(responseJson);
        }

        return deserialize(responseJson, resultType);
    }

    protected Call post(Uri uri, String json) {
        return post(uri, "1.0", json);
    }

    protected Call post(Uri uri, String version, String json) {
        // Uses the cached media type; nothing is sent until the caller executes the returned Call.
        final RequestBody requestBody = RequestBody.create(getJsonMediaType(), json);
        final Request request = new Request.Builder()
                .url(uri.toString())
                .addHeader(
                        "Version",
                        version)
                .post(requestBody)
                .build();

        return App.httpClient.newCall(request);
    }

    protected Call put(Uri uri, String json) {
        return put(uri, "1.0", json);
    }

    protected Call put(Uri uri, String version, String json) {
        final MediaType jsonMediaType = MediaType
                .parse(App.getContext().getString(R.string.api_media_type_json));
        final RequestBody requestBody = RequestBody.create(jsonMediaType, json);
        final Request request = new Request.Builder()
                .url(uri.toString())
                .addHeader(
                        "Version",
                        version)
                .put(requestBody)
                .build();

        return App.httpClient.newCall(request);
    }

    /**
     * serializeNulls keeps null fields in the output; without it a field cleared to null would be
     * absent from the right-hand map and show up as a REMOVE instead of a REPLACE with null.
     */
    protected String serialize(Object value, Type type) {
        String json;
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.serializeNulls();
        final Gson gson = gsonBuilder.create();
        json = gson.toJson(value, type);
        return json;
    }
}
