/*
 * Sends a DELETE request to api/Item/ItemDiscount with partnerId and itemId query parameters,
 * built on the base URI's scheme and authority.
 */
package com.privovan.odscanner.repositories;

import android.net.Uri;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

final class ItemDiscountDeleteUpdateApi extends ApiBase
{
    public ItemDiscountDeleteUpdateApi()
    {
        super();
    }

    /**
     * partnerId must be non-null. No status is checked and nothing is returned, so the caller sees
     * failure only as an IOException.
     */
    public void delete(Integer partnerId, String itemId) throws IOException
    {
        Uri baseUri = this.getBaseUri();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(baseUri.getScheme())
                .encodedAuthority(baseUri.getAuthority())
                .appendPath("api")
                .appendPath("Item")
                .appendPath("ItemDiscount")
                .appendQueryParameter("partnerId", partnerId.toString())
                .appendQueryParameter("itemId", itemId);

        Response response = delete(uriBuilder.build()).execute();
        ResponseBody body = response.body();
        int statusCode = response.code();

        if (body != null)
        {
            String json = body.string();
        }

    }

}
