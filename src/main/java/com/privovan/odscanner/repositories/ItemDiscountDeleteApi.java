/*
 * Fetches the discounts the server reports as deleted for one partner after a given version. get
 * builds api/Item/DeletedItemDiscounts on the base URI's scheme and authority, adds partnerId and
 * version query parameters, runs the request, and turns a 200 response body into
 * ItemDiscountGetDeletedResponse objects. Any other status or a missing body returns null. Each
 * result carries a discount id, its item id, a yyyy-MM-dd delete date and a version.
 */
package com.privovan.odscanner.repositories;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ItemDiscountDeleteApi extends ApiBase
{

    /**
     * Both arguments must be non-null because toString is called on them; the call blocks until
     * the response arrives or an IOException is thrown.
     */
    public List<? extends ItemDiscountGetDeletedResponse> get(Integer partnerId, Long lastVersion) throws IOException
    {
        Uri baseUri = this.getBaseUri();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(baseUri.getScheme())
                .encodedAuthority(baseUri.getAuthority())
                .appendPath("api")
                .appendPath("Item")
                .appendPath("DeletedItemDiscounts")
                .appendQueryParameter("partnerId", partnerId.toString())
                .appendQueryParameter("version", lastVersion.toString());

        Response response = get(uriBuilder.build()).execute();
        ResponseBody body = response.body();
        int statusCode = response.code();

        if (body != null)
        {
            // The body is read in full even when the status is not 200, and that text is then
            // discarded.
            String json = body.string();
            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                return (List<? extends ItemDiscountGetDeletedResponse>)deserialize(json, new TypeToken<List<ItemDiscountGetDeletedResponse>>(){}.getType());
            }
        }

        // Null, not an empty list, tells the caller the request did not return 200 or had no body.
        return null;
    }



    /*
    Model class used to deserialize deleted Item Discounts from the API resource.
     */
    public final class ItemDiscountGetDeletedResponse
    {
        public Long discountId;

        public String itemId;

        public String deleteDate;

        public Long version;


        public Long getDiscountId()
        {
            return discountId;
        }

        public String getItemId()
        {
            return itemId;
        }

        /**
         * Parses deleteDate as yyyy-MM-dd in the default time zone with a new format each call;
         * null or unparsable text gives null, and a parse failure is only printed.
         */
        public Date getDeleteDate()
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date startDate = null;
            try
            {
                if (this.deleteDate != null)
                {
                    startDate = dateFormat.parse(this.deleteDate);
                }
            }
            catch (ParseException pe)
            {
                pe.printStackTrace();
            }
            return startDate;
        }

        public Long getVersion()
        {
            return version;
        }

    }
}
