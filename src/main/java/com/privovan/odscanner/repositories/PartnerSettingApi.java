/*
 * Fetches a partner's settings from the remote PartnerSetting endpoint using the HTTP and JSON
 * helpers inherited from ApiBase. The request URI keeps only the scheme and authority of the base
 * URI, then appends api/PartnerSetting with partnerId and version query parameters. Only a 200
 * response that has a body is deserialized into a list of PartnerSettingGetResponse objects; every
 * other outcome yields null.
 */
package com.privovan.odscanner.repositories;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

final class PartnerSettingApi
        extends ApiBase
{
    public PartnerSettingApi() {
    }

    /**
     * Sends the same request with the version parameter fixed at 0.
     */
    public List<? extends PartnerSettingItem> get(Integer partnerId) throws IOException {
        return this.get(partnerId, 0L);
    }

    /**
     * partnerId and version must be non-null because both are turned into text with toString; for
     * partnerId 12 and version 5 the URI ends in /api/PartnerSetting?partnerId=12&version=5.
     */
    public List<? extends PartnerSettingItem> get(Integer partnerId, Long version) throws IOException {
        Uri baseUri = this.getBaseUri();
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(baseUri.getScheme())
                .encodedAuthority(baseUri.getAuthority())
                .appendPath("api")
                .appendPath("PartnerSetting")
                .appendQueryParameter("partnerId", partnerId.toString())
                .appendQueryParameter("version", version.toString());
        Uri uri = builder.build();

        // execute blocks the calling thread until the reply arrives, and network failures surface
        // as IOException.
        Response response = this.get(uri).execute();
        ResponseBody responseBody = response.body();
        int statusCode = response.code();
        List<? extends PartnerSettingItem> partnerSettingItems = null;

        if (responseBody != null) {
            // The body is read before the status is checked, so it is consumed even for error
            // codes, whose content is then dropped.
            String responseBodyContent = responseBody.string();
            if (statusCode == 200) {
                // The anonymous TypeToken subclass keeps the generic element type of the list,
                // which a plain List.class would lose to erasure.
                Type type = new TypeToken<List<PartnerSettingGetResponse>>() {
                }.getType();
                partnerSettingItems = (List<? extends PartnerSettingItem>) this.deserialize(responseBodyContent, type);
            }
        }

        return partnerSettingItems;
    }

    /**
     * One element of the JSON array; the deserializer fills its public fields by name.
     */
    public final class PartnerSettingGetResponse
            implements PartnerSettingItem {
        public String settingId;
        public String value;
        public Long version;

        public PartnerSettingGetResponse() { }

        @Override
        public Long getVersion() {
            return this.version;
        }

        @Override
        public String getSettingId() {
            return this.settingId;
        }

        @Override
        public String getValue() {
            return this.value;
        }
    }
}
