/*
 * Sends POST requests through the app's internet Volley queue and suspends the calling coroutine
 * until a listener resumes it. request wires a ResponseListener and an ErrorListener to one
 * SafeContinuation and queues a ParamsRequest. It returns either the Result, if a listener has
 * already resumed, or the coroutine-suspended marker. wrapArray lets ResponseListener accept
 * top-level JSON arrays.
 */
package app.updater;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrerel.hqxlivestream.MyApplication;

import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.coroutines.jvm.internal.DebugProbesKt;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Class responsible for fetching update data.
 *
 * Each request suspends on a SafeContinuation that the response listeners resume
 * with a Result.
 */
public final class SuruRepository {
    /**
     * Exposed through Companion.getUrl. request itself posts to its endpoint argument as the full
     * URL.
     */
    private static String url = "https://updates.example/v2/update";

    /**
     * Wraps JSON array text under one key. For example, "[1,2]" becomes {"array":[1,2]}.
     */
    @NonNull
    public final JSONObject wrapArray(String response) {
        try {
            JSONArray array = new JSONArray(response);
            JSONObject resultObject = new JSONObject();
            resultObject.put("array", array);
            return resultObject;
        } catch (Throwable thrown) {
            // rethrowUnchecked never returns normally. The throw keyword here only satisfies the
            // method's return type.
            throw rethrowUnchecked(thrown);
        }
    }

    @Nullable
    public Object request(@NonNull String endpoint, @NonNull Map params, @NonNull Continuation $completion) {
        // Intercepting the continuation makes the listeners' resume dispatch back onto the
        // caller's coroutine dispatcher.
        SafeContinuation continuation = new SafeContinuation(IntrinsicsKt.intercepted($completion));
        RequestQueue requestQueue = MyApplication.getInternetQueue();
        ResponseListener listener = new ResponseListener(this, continuation, endpoint);
        ErrorListener errorListener = new ErrorListener(continuation, endpoint);

        ParamsRequest request = new ParamsRequest(endpoint, params, listener, errorListener);
        // The timeout is 20 s with one retry. With a backoff multiplier of 1.0, Volley doubles the
        // timeout, so the retry waits up to 40 s.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        requestQueue.add(request);

        // Returns the Result if a listener already resumed. Otherwise it returns
        // COROUTINE_SUSPENDED, and the coroutine machinery delivers the Result later.
        Object result = continuation.getOrThrow();
        if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            DebugProbesKt.probeCoroutineSuspended($completion);
        }
        return result;
    }

    // rethrows checked exceptions (JSONException) without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class SuruRepositoryCompanion {
        public SuruRepositoryCompanion(DefaultConstructorMarker marker) {
            this();
        }

        @NonNull
        public final String getUrl() {
            return SuruRepository.url;
        }

        private SuruRepositoryCompanion() {}
    }

    public static final SuruRepositoryCompanion Companion = new SuruRepositoryCompanion(null);
}
