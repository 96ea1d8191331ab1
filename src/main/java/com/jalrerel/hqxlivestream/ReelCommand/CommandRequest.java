/*
 * Volley JSON request used by the commands: it accepts an empty reply body and, unless keep-alive
 * was requested, sends "Connection: close".
 */
package com.jalrerel.hqxlivestream.ReelCommand;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandRequest extends JsonObjectRequest {
    private boolean keepAlive;

    CommandRequest(int method, String url, JSONObject jsonRequest, boolean keepAlive, Response.Listener<JSONObject> listener,
                          Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.keepAlive = keepAlive;
        this.setShouldCache(false);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response headers, with UTF-8 used when none is given.
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // An empty body succeeds with a null object, which the commands read as no data;
            // malformed JSON or an unknown charset becomes a ParseError for the error listener.
            JSONObject jsonResponse = jsonString.length() > 0 ? new JSONObject(jsonString) : null;
            return Response.success(jsonResponse,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * Header override to prevent connection pooling.
     */
    @Override
    public Map getHeaders() {
        // These headers replace the base ones, and with keepAlive true the map is empty.
        Map headers = new HashMap();

        if(!keepAlive) {
            headers.put("Connection", "close");
        }

        return headers;

    }
}
