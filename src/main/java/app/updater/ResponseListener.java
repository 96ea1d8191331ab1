/*
 * Turns a successful Volley string response into a Result for the waiting coroutine. A JSON object
 * is parsed directly, and a bare JSON array is wrapped as {"array": [...]} through
 * SuruRepository.wrapArray. Text that is neither resumes with a Failure. A parsed object carrying
 * an "error" string also fails, and anything else resumes with Success holding the object.
 */
package app.updater;

import androidx.annotation.Nullable;

import kotlin.coroutines.Continuation;

import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for successful update data requests
 */
final class ResponseListener implements Response.Listener {
    final SuruRepository repository;
    final Continuation continuation;
    final String endpoint;

    public final void handleResponse(String response) {
        JSONObject jsonResponseObject = new JSONObject();

        try {
            jsonResponseObject = new JSONObject(response);
        } catch (JSONException e) {
            //not a JSON object, wrap the response array in one
            try {
                // wrapArray rethrows the parse exception when the text is not an array either. The
                // catch turns that into a Failure that keeps it as the cause.
                jsonResponseObject = repository.wrapArray(response);
            } catch (Exception wrapError) {
                continuation.resumeWith((new Result.Failure(new Exception(endpoint + ": " + wrapError.getMessage(), wrapError))));
                return;
            }
        }

        //an "error" field marks a failed request
        try {
            // getString throws when the key is absent, and that absence is the success path. For
            // example, {"error":"bad token"} becomes Failure("endpoint: bad token"), while
            // {"ok":1} becomes Success.
            String error = jsonResponseObject.getString("error");
            continuation.resumeWith((new Result.Failure(new Exception(endpoint + ": " + error))));

        } catch (JSONException e) {
            continuation.resumeWith((new Result.Success(jsonResponseObject)));
        }
    }

    ResponseListener(SuruRepository repository, Continuation continuation, String endpoint) {
        super();
        this.repository = repository;
        this.continuation = continuation;
        this.endpoint = endpoint;
    }

    @Override
    public void onResponse(@Nullable Object response) {
        // StringRequest delivers a String, so the cast holds for responses from ParamsRequest.
        this.handleResponse((String) response);
    }
}
