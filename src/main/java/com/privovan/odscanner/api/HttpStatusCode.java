/*
 * HTTP status codes compared against OkHttp response codes; the get and patch methods of ApiBase
 * treat only OK (200) as success.
 */
package com.privovan.odscanner.api;

public class HttpStatusCode {

    public static final int OK = 200;

    public static final int CREATED = 201;

    public static final int NO_CONTENT = 204;

    public static final int MULTI_STATUS = 207;

    public static final int BAD_REQUEST = 400;

    public static final int NOT_FOUND = 404;

    public static final int CONFLICT = 409;
}
