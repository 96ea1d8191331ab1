/*
 * Keeps one static server-sent-events task and the callbacks that receive its events. start or
 * retry launch an SseTask, and the task calls dispatchBundle for each event, which passes it to a
 * snapshot of the listeners. stop cancels the task and empties both lists. reset copies the
 * listeners before stopping so that retry can register them again on a new task. Only start sets
 * retryCount back to zero, and canRetry caps the retries.
 */
package app.sse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public abstract class SseManager {

    private static SseTask currentTask;
    private static List listeners = new ArrayList<>();
    private static List pendingListeners = new ArrayList<>();
    private static HttpURLConnection connection;
    private static int retryCount = 0;

    public static synchronized void addListener(SseCallbacks callback) {
        if (listeners != null && callback != null) {
            if (!listeners.contains(callback))
                listeners.add(callback);
        }
    }

    private static void copyPendingListeners() {
        pendingListeners.clear();
        for(Object listener : listeners) {
            pendingListeners.add(listener);
        }
    }

    public static void reset() {
        copyPendingListeners();
        // stop replaces pendingListeners with an empty list, so the copy is kept here and put back
        // afterwards.
        List saved = pendingListeners;
        stop();
        pendingListeners = saved;
        if (AuthCommand.isAuthenticated())
            retry();
    }

    public static void start(HttpURLConnection connection) {
        if(currentTask != null) {
            Log.i("SSE", "SSE task not null");
            return;
        }
        Log.i("SSE", "Init SSE");
        retryCount = 0;
        SseManager.connection = connection;
        currentTask = new SseTask();
        currentTask.execute(SseManager.connection);
        // Any listeners registered before start are discarded, because the list is replaced after
        // the task is launched.
        listeners = new ArrayList<>();
    }

    public static void dispatchBundle(Bundle bundle) {
        Object[] snapshot;
        synchronized (SseManager.class) {
            // The copy, taken under the class lock, lets callbacks add or remove listeners while
            // an event is being dispatched.
            snapshot = listeners.toArray();
        }
        for(Object l : snapshot) {
            ((SseCallbacks)l).onEvent(bundle);
        }
    }

    public static synchronized void removeListener(SseCallbacks callback) {
        if (listeners != null && callback != null)
            listeners.remove(callback);
    }
    public static void retry() {
        retryCount++;
        Log.i("SSEManager", "Retrying SSE");
        // The counter goes up even when a task is still live, so these calls count toward the
        // limit as well.
        if (currentTask != null)
            return;
        currentTask = new SseTask();
        // The connection start was given is spent once its task has ended; with none, the task
        // opens a new one to the device.
        currentTask.execute((HttpURLConnection) null);
        listeners = new ArrayList<>();
        for (Object l : pendingListeners) {
            addListener((SseCallbacks)l);
        }
    }

    public static void stop() {
        if (currentTask == null)
            return;
        currentTask.cancel(true);
        currentTask = null;
        listeners = new ArrayList<>();
        pendingListeners = new ArrayList<>();
    }

    public static boolean canRetry() {
        // For example, after five retries since start, retryCount is 5 and this returns false.
        return retryCount < 5;
    }
}
