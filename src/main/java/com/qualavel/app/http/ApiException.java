/*
 * Unchecked error that keeps a failed API reply's parsed JSON body, its result code and its
 * message for callers.
 */
package com.qualavel.app.http;

import com.google.gson.JsonObject;

public class ApiException extends RuntimeException {

    public final JsonObject json;
    public final int code;
    public final String message;

    public ApiException(JsonObject json, int code, String message)
    {
        super(message);
        this.json = json;
        this.code = code;
        this.message = message;
    }
}
