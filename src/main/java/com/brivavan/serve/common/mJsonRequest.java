/*
 * Builds a Volley request whose body is the text of the given JSON object and whose reply is
 * parsed into a JSONObject, with cache headers taken from the response.
 */
package com.brivavan.serve.common;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Volley request that sends a JSON body and reads the reply as UTF-8 JSON.
 */
public class mJsonRequest extends JsonRequest<JSONObject> {

    public mJsonRequest(int method, String url, JSONObject jsonRequest,
                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // jsonRequest must not be null, since its toString is called here.
        super(method, url, jsonRequest.toString(), listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // 服务器返回UTF-8的JSON
            String jsonString = new String(response.data, StandardCharsets.UTF_8);
            return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JSONException e) {
            // A body that is not valid JSON, or not an object, reaches the error listener as a
            // ParseError instead of the success listener.
            return Response.error(new ParseError(e));
        }
    }
}
