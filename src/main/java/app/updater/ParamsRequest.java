/*
 * A Volley StringRequest fixed to POST whose getParams returns the supplied map. Volley encodes
 * that map into the request body.
 */
package app.updater;

import androidx.annotation.NonNull;

import java.util.Map;

import com.android.volley.toolbox.StringRequest;

/**
 * Altered StringRequest to allow pushing params to the POST body
 */
final class ParamsRequest extends StringRequest {
    final Map params;

    ParamsRequest(String url, Map params, ResponseListener listener, ErrorListener errorListener) {
        // The value 1 is Volley's Request.Method.POST, so every request built by this class is a
        // POST.
        super(1, url, listener, errorListener);
        this.params = params;
    }

    @NonNull
    @Override
    protected Map getParams() {
        return this.params;
    }
}
