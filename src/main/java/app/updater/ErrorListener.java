package app.updater;

import android.util.Log;

import androidx.annotation.Nullable;

import h8.y_2;

import k8.Continuation;

import l1.NetworkResponse;
import l1.Response;
import l1.VolleyError;

/**
 * Response Listener for request errors
 */
final class ErrorListener implements Response.ErrorListener {
    final Continuation continuation;
    final String endpoint;

    @Override
    public final void onErrorResponse(@Nullable VolleyError error) {
        NetworkResponse errCode = error.networkResponse;
        error.printStackTrace();
        Log.i("SuruRepository", y_2.a.toString());

        continuation.resumeWith(
                app.updater.Result.a(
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
