/*
 * Describes one HTTP job for NetworkRouter.startOperation: a URL string, a weakly held Context,
 * and onConnected, which receives the opened connection off the caller's thread.
 */
package app.network;

import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public abstract class NetworkOperation {

    private String url;
    private WeakReference contextRef;

    public abstract void onConnected(HttpURLConnection connection);

    public NetworkOperation(Context context, String urlString,
                             NetworkOperationListener listener) {
        url = urlString;
        contextRef = new WeakReference(context);
    }

    /**
     * Parses on each call; a malformed string is logged and gives null, and the operation thread
     * then stops without calling onConnected.
     */
    public URL getUrl() {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            Log.e("NetworkOperation", "Bad url!");
            return null;
        }
    }

    /**
     * Null once the Context has been garbage-collected.
     */
    public Context getContext() {
        return (Context) contextRef.get();
    }

    public abstract class NetworkOperationListener {
    }
}
