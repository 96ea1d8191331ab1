/*
 * Reads a server-sent-events stream on a background thread and turns each chunk it reads into a
 * Bundle with event and data strings for SseManager.dispatchBundle. doInBackground uses the given
 * connection or opens one to the authenticated host, then calls readEvents in a loop until the
 * task is cancelled or running is cleared. onPostExecute then either signals the activity or stops
 * the manager.
 */
package app.sse;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.jalrerel.hqxlivestream.FullscreenActivity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class SseTask extends AsyncTask<HttpURLConnection, Void, Void> {
    private boolean running = false;

    private boolean containsError(StringBuilder data) {
        // Any chunk that contains this text, even inside a payload, is treated as a server
        // failure.
        return data.indexOf("error") != -1;
    }

    protected Void doInBackground(HttpURLConnection... conns) {
        if (running) {
            return null;
        }
        try {
            running = true;
            HttpURLConnection conn = conns[0];
            try {
                if (conn == null)
                    conn = (HttpURLConnection) new URL("http://" + com.jalrerel.hqxlivestream.ReelCommand.AuthCommand.getHost() + "/api/v5/csx_sse").openConnection();
                // This timeout covers only the connect; no read timeout is set here.
                conn.setConnectTimeout(1000);
                BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
                while (running && !isCancelled()) {
                    readEvents(in);
                }
            } catch (FileNotFoundException ex) {
                // A missing endpoint ends the task without a stack trace, and onPostExecute still
                // runs.
                running = false;
            }
        } catch (MalformedURLException exception) {
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (SseManager.canRetry()) {
            // Sends message code 7 to the activity's handler instead of calling retry directly.
            FullscreenActivity.sseHandler.obtainMessage(7).sendToTarget();
        } else {
            SseManager.stop();
        }
    }

    public String readEvents(InputStream in) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            char[] chars = new char[8192];
            int length;
            StringBuilder data = new StringBuilder();
            Log.i("SSETask", "SSE Running");
            while(true) {
                // Each read of up to 8192 chars is parsed on its own, as one event.
                if (((length = reader.read(chars)) == -1) || isCancelled())
                    return "";
                data.setLength(0);
                data.append(chars, 0, length);

                if (containsError(data)) {
                    throw new IOException("error thrown by server");
                }

                Bundle bundle = new Bundle();

                String event;

                try {
                    // extract the event line
                    event = data.substring(data.indexOf("event: "), data.indexOf("\n"));

                    // The event keeps its prefix. For example, "event:
                    // Capture.PropertiesChanged\n..." gives "event: Capture.PropertiesChanged".
                    bundle.putString("event", event);

                    // these events carry nested JSON, so take everything from the first brace up to the blank line
                    String payload;
                    if (event.contains("Reel.PropertiesChanged") ||
                            event.contains("Power.PropertiesChanged") ||
                            event.contains("Overlay.PropertiesChanged") ||
                            event.contains("Video.PropertiesChanged") ||
                            event.contains("Camera.PropertiesChanged") ||
                            event.contains("Capture.PropertiesChanged") ||
                            event.contains("Camera.InclinometerData"))
                        payload = data.replace(0, data.indexOf("\n"), "")
                                .substring(data.indexOf("{"), data.indexOf("\n\n"));
                    else
                        payload = data.substring(data.indexOf("{"), data.indexOf("}") + 1);

                    // For the listed events, replace shortens the builder before the indices are
                    // taken, so the payload ends just before the blank line; other events end at
                    // the first closing brace.
                    bundle.putString("data", payload);
                } catch (StringIndexOutOfBoundsException ex) {
                    // A chunk that lacks the expected markers is skipped instead of ending the
                    // stream.
                    continue;
                }

                // Callbacks run on this background thread, not on the main thread.
                SseManager.dispatchBundle(bundle);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            // Clearing running ends the loop in doInBackground, so the task finishes.
            running = false;
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return "";
    }
}
