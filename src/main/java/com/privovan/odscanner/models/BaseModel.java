/*
 * Base for request models; serialize() turns any object into JSON with Gson, writing null fields
 * explicitly.
 */
package com.privovan.odscanner.models;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class BaseModel {
    public String serialize(Object request, Type type) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Without serializeNulls, Gson omits null fields from the output; with it they appear as
        // null.
        gsonBuilder.serializeNulls();
        Gson g = gsonBuilder.create();
        String json = g.toJson(request, type);

        return json;
    }
}
