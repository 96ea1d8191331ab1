/*
 * A Volley error callback for one repository request. It resumes the suspended coroutine with a
 * Result.Failure whose message is "endpoint: status", for example "update: 404". When the error
 * carries no network response, such as a timeout, the status part is "null". It shares its
 * continuation with a ResponseListener built for the same request.
 */
package app.updater;

import android.util.Log;

import androidx.annotation.Nullable;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Response Listener for request errors
 */
final class ErrorListener implements Response.ErrorListener {
    /**
     * The SafeContinuation created in SuruRepository.request, which is resumed exactly once here
     * or in ResponseListener.
     */
    final Continuation continuation;
    final String endpoint;

    @Override
    public final void onErrorResponse(@Nullable VolleyError error) {
        NetworkResponse errCode = error.networkResponse;
        error.printStackTrace();
        // Logs Unit's string form under the repository tag, purely as a marker that an error
        // arrived.
        Log.i("SuruRepository", Unit.INSTANCE.toString());

        continuation.resumeWith(
                (
                        new Result.Failure(
                                new Exception(endpoint + ": " + (errCode != null ? errCode.statusCode : null))
                        )
                )
        );
    }

    ErrorListener(Continuation continuation, String endpoint) {
        super();
        this.continuation = continuation;
        this.endpoint = endpoint;
    }
}
