/*
 * Sends a partial item update to api/Item/UpdateItem as a JSON list of patch operations, with the
 * partner and item ids as query parameters, and decodes the reply. The URI keeps only the scheme
 * and authority of the base URL, dropping any path it has.
 */
package com.privovan.odscanner.repositories;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import java.util.List;

final class ItemApi extends ApiBase {
    public ItemApi() {
        super();
    }

    /**
     * Throws when the server answers with any status other than 200; a null partnerId throws
     * before any request is made.
     */
    public ScannerApiContract.ItemPatchResponse patch(Integer partnerId, String itemId,
                                                            List<PatchRequest> patchRequests)
            throws Exception {
        final Uri baseUri = getBaseUri();

        final Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder
                .scheme(baseUri.getScheme())
                .encodedAuthority(baseUri.getAuthority())
                .appendPath("api")
                .appendPath("Item")
                .appendPath("UpdateItem")
                .appendQueryParameter("partnerId", partnerId.toString())
                .appendQueryParameter("itemId", itemId);

        return patch(
                uriBuilder.build(),
                patchRequests,
                (new TypeToken<List<PatchRequest>>(){}).getType(),
                (new TypeToken<ScannerApiContract.ItemPatchResponse>(){}).getType());
    }
}
