/*
 * Fetches and updates item discounts over HTTP for one partner. get builds api/Item/ItemDiscounts
 * on the base URI's scheme and authority, adds partnerId and version query parameters, runs the
 * request through ApiBase, and turns a 200 response into ItemDiscountGetResponse objects. put
 * sends the JSON form of an ItemDiscountPutRequest, built from an ItemDiscountUpdateItem, to
 * api/Item/ItemDiscount and parses the one discount it returns the same way. Both return null for
 * any status other than 200 or a missing body. Dates travel as yyyy-MM-dd text and the model
 * classes convert them to and from Date.
 */
package com.privovan.odscanner.repositories;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

final class ItemDiscountApi extends ApiBase
{
    public ItemDiscountApi()
    {
    }

    /*
    Get Item Discounts from the API resource.
     */
    public List<? extends ItemDiscountItem> get(Integer partnerId) throws IOException
    {
        // Delegates with a version of 0, so the version query parameter is always sent, as
        // version=0.
        return get(partnerId, (long)0);
    }

    /**
     * partnerId and lastVersion must be non-null because toString is called on both, which throws
     * a NullPointerException before any request is made.
     */
    public List<? extends ItemDiscountItem> get(Integer partnerId, Long lastVersion) throws IOException
    {
        Uri baseUri = this.getBaseUri();

        Uri.Builder uriBuilder = new Uri.Builder();
        // Only the scheme and authority are copied from the base URI, so any path or query on it
        // is not carried into the request URI.
        uriBuilder.scheme(baseUri.getScheme())
                .encodedAuthority(baseUri.getAuthority())
                .appendPath("api")
                .appendPath("Item")
                .appendPath("ItemDiscounts")
                .appendQueryParameter("partnerId", partnerId.toString())
                .appendQueryParameter("version", lastVersion.toString());

        // execute returns the response directly, so this call blocks until the server answers or
        // an IOException is thrown.
        Response response = get(uriBuilder.build()).execute();
        ResponseBody body = response.body();
        int statusCode = response.code();

        if (body != null)
        {
            // The whole body is read as text even when the status is not 200, and in that case the
            // text is discarded.
            String json = body.string();
            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                // The cast is unchecked because deserialize's result is cast to a list here; the
                // TypeToken tells Gson to build ItemDiscountGetResponse elements.
                return (List<? extends ItemDiscountItem>)deserialize(json, new TypeToken<List<ItemDiscountGetResponse>>(){}.getType());
            }
        }

        // Callers must test for null, since a failed status and a missing body both end here
        // rather than producing an empty list.
        return null;
    }


    /**
     * item.getItemId() goes into the itemId query parameter, and partnerId must be non-null for
     * its toString call.
     */
    public ItemDiscountItem put (Integer partnerId, ItemDiscountUpdateItem item) throws IOException
    {
        Uri baseUri = this.getBaseUri();

        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(baseUri.getScheme())
                .encodedAuthority(baseUri.getAuthority())
                .appendPath("api")
                .appendPath("Item")
                .appendPath("ItemDiscount")
                .appendQueryParameter("partnerId", partnerId.toString())
                .appendQueryParameter("itemId", item.getItemId());

        // The JSON body uses the @SerializedName names, so quantity, startDate and endDate are
        // sent as qty, startDt and endDt.
        Response response = put(uriBuilder.build(), "1.0", serialize(new ItemDiscountPutRequest(item), new TypeToken<ItemDiscountPutRequest>(){}.getType())).execute();
        ResponseBody body = response.body();
        int statusCode = response.code();

        if (body != null)
        {
            String json = body.string();
            if (statusCode == HttpURLConnection.HTTP_OK)
            {
                // A 200 response is expected to hold a single discount object, not a list as in
                // get.
                ItemDiscountItem itemDiscountItem = (ItemDiscountGetResponse)deserialize(json, new TypeToken<ItemDiscountGetResponse>(){}.getType());
                return itemDiscountItem;
            }
        }

        return null;
    }




    /*
    Model class used to deserialize all Item Discounts from the API resource.
     */
    public final class ItemDiscountGetResponse implements ItemDiscountItem
    {
        public Long discountId;

        public String itemId;

        public Double buyQuantity;

        public String discountLabel;

        public Double discountAmount;

        public String discountAmountType;

        /**
         * Kept as the raw JSON string; getStartDate parses it on each call.
         */
        public String startDate;

        public String endDate;

        public Boolean moreFlag;

        public Integer discountRound;

        public Long version;


        public Long getDiscountId()
        {
            return discountId;
        }

        public String getItemId()
        {
            return itemId;
        }

        public Double getBuyQuantity()
        {
            return buyQuantity;
        }

        public Boolean getMoreFlag()
        {
            return moreFlag;
        }

        public Double getDiscountAmount()
        {
            return discountAmount;
        }

        public String getDiscountAmountType()
        {
            return discountAmountType;
        }

        /**
         * A new SimpleDateFormat is made per call so none is shared between threads. Null text
         * gives null, and unparsable text prints the stack trace and also gives null. Parsing
         * starts at the beginning and ignores trailing text, so a time part after the date is
         * dropped; the result is midnight in the device's default time zone.
         */
        public Date getStartDate()
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date startDate = null;
            try
            {
                if (this.startDate != null)
                {
                    startDate = dateFormat.parse(this.startDate);
                }
            }
            catch (ParseException pe)
            {
                pe.printStackTrace();
            }
            return startDate;
        }

        /**
         * Follows the same rules as getStartDate; the format is lenient by default, so an
         * out-of-range day rolls over into the next month instead of failing.
         */
        public Date getEndDate()
        {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date endDate = null;
            try
            {
                if (this.endDate != null)
                {
                    endDate = dateFormat.parse(this.endDate);
                }
            }
            catch (ParseException pe)
            {
                pe.printStackTrace();
            }
            return endDate;
        }

        public Integer getDiscountRound()
        {
            return discountRound;
        }

        public String getDiscountLabel()
        {
            return discountLabel;
        }

        public Long getVersion()
        {
            return version;
        }
    }

    /*
    Model class that is compatible with the PUT JSON request required by
    the Web API method that updates item discounts.
     */
    public final class ItemDiscountPutRequest
    {
        public Boolean isPercent;

        public Integer industryId;

        public String tradeClass;

        public Integer discountLevel;

        @SerializedName("qty")
        public Double quantity;

        public String discountType;

        public Double discountPrice;

        public Double discountAmount;

        public Double discountFree;

        public Boolean moreFlag;

        @SerializedName("startDt")
        public String startDate;

        @SerializedName("endDt")
        public String endDate;

        // Set this to a constant value of "Scanner".
        public String username;

        public Integer discountRound;

        /**
         * Only quantity, discountAmount, the two dates and discountRound come from the item; every
         * other field gets a fixed value, while discountPrice and isPercent stay null.
         */
        public ItemDiscountPutRequest(ItemDiscountUpdateItem item)
        {
            // Writing dates back in the same yyyy-MM-dd form that ItemDiscountGetResponse parses
            // keeps the round trip consistent but drops any time of day.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            // These fixed values are sent with every update, whatever the item holds.
            final int XS_INDUSTRY_ID = 100;
            final String XS_TRADE_CLASS = "WS";
            final int XS_DISCOUNT_LEVEL = 0;
            final String XS_DISCOUNT_TYPE = "Standard";
            final double XS_DISCOUNT_FREE = 0.0;
            final String XS_USERNAME = "Scanner";
            final boolean XS_MORE_FLAG = true;

            this.industryId = XS_INDUSTRY_ID;
            this.tradeClass = XS_TRADE_CLASS;
            this.discountLevel = XS_DISCOUNT_LEVEL;
            this.quantity = item.getBuyQuantity();
            this.discountType = XS_DISCOUNT_TYPE;
            this.discountPrice = null;
            this.discountAmount = item.getDiscountAmount();
            this.discountFree = XS_DISCOUNT_FREE;
            this.moreFlag = XS_MORE_FLAG;
            // A null date stays null instead of reaching format, which would throw on null.
            this.startDate = (item.getStartDate() != null) ? dateFormat.format(item.getStartDate()) : null;
            this.endDate = (item.getEndDate() != null) ? dateFormat.format(item.getEndDate()) : null;
            this.username = XS_USERNAME;
            this.discountRound = item.getDiscountRound();
        }
    }
}
