/*
 * Reads a multipart MJPEG HTTP stream on a dedicated thread and publishes each JPEG into
 * FrameBuffer. start launches StreamThread, which opens the connection, calls listener.onShow and
 * then loops reading one part at a time. It uses the tagged reader for the monitor variants
 * checked in run and the plain reader otherwise, and posts to LivestreamFragment.frameHandler
 * after each frame. Tagged frames carry JSON metadata in an APP9 segment, and its roll value is
 * forwarded as a rotation event. stop hides the view, ends the loop and closes the stream and
 * connection, while pause and resume gate reading without closing anything.
 */
package livestream;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.network.NetworkRouter;
import app.sse.SseManager;
import app.ui.ActionListener;
import bluetooth.model.MonitorState;

import com.jalrerel.hqxlivestream.MyApplication;
import com.jalrerel.hqxlivestream.ReelCommand.AuthCommand;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("StatementWithEmptyBody")
public class MjpegStreamReader {
    private final byte[] soiMarker = {(byte) 0xFF, (byte) 0xD8}; // JPEG start of image
    private final byte[] app9Marker = {(byte) 0xFF, (byte) 0xE9}; // APP9 segment, carries the frame's JSON metadata
    private final byte[] app0Marker = {(byte) 0xFF, (byte) 0xE0}; // APP0 segment
    /**
     * Static, so one pending timer is shared by every reader instance. Each frame read arms it,
     * and finishing the frame cancels it.
     */
    private static volatile ScheduledFuture stopTask;
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    /**
     * Weak so the reader does not keep the Context alive. The thread passes whatever the reference
     * still holds to NetworkRouter.
     */
    private WeakReference contextRef;


    private HttpURLConnection connection;
    private DataInputStream input;
    private StreamThread streamThread;
    private ActionListener listener;
    private volatile boolean paused = false;
    /**
     * Both writers are reused for every frame and cleared at the start of each header parse. Only
     * the two frame readers on the stream thread touch them.
     */
    private StringWriter contentLengthDigits = new StringWriter(128);
    private StringWriter headerText = new StringWriter(128);
    private long lastFrameTime = System.currentTimeMillis();

    public MjpegStreamReader(Context ctx) {
        contextRef = new WeakReference<>(ctx);
    }

    /**
     * This thread does the actual work
     */
    private class StreamThread extends Thread {
        private volatile boolean running = true;
        /**
         * The host is read once, when the thread object is constructed, so a new host only takes
         * effect on the next start.
         */
        private String streamUrl = "http://" + AuthCommand.getHost() + "/stream.cgi";

        private void cancelStopTask() {
            ScheduledFuture task = MjpegStreamReader.stopTask;
            if (task != null) {
                task.cancel(true);
            }
            MjpegStreamReader.stopTask = null;
        }

        private static void cancelScheduledStop() {
            ScheduledFuture task = stopTask;
            if (task != null) {
                task.cancel(true);
            }
            stopTask = null;
        }
        /**
         * Arms the timer only when none is pending. The scheduled task just cancels and clears
         * stopTask, so a frame taking longer than five seconds frees the slot for the next frame
         * to arm a fresh timer.
         */
        private void scheduleStop() {
            if (MjpegStreamReader.stopTask == null) {
                Runnable endAppTask = () -> {
                    cancelScheduledStop();
                };

                // Schedule the task to run in 5 seconds
                MjpegStreamReader.stopTask = scheduler.schedule(endAppTask, 5, TimeUnit.SECONDS);
            }
        }

        private void sendRotationEvent(StreamExif streamExif) {
            MyApplication.UpdateState updates = MyApplication.updateLiveData.getValue();
            // updateLiveData may hold null. The resulting NullPointerException, like any failure
            // in this method, is swallowed by the catch around its call in readTaggedFrame.
            if (!updates.isCameraConnected()) return;
            // The roll is converted from radians to degrees, so 1.5708 becomes about 90.0. It is
            // then sent as {"data":{"rotationAngle":90.0}} under the event name "Stream".
            Double cameraMotion = Math.toDegrees((streamExif.getData().getRawCameraMotion().getRoll()));
            try {
                JSONObject data = new JSONObject();
                JSONObject streamEvent = new JSONObject();
                data.put("rotationAngle", cameraMotion);
                streamEvent.put("data", data);

                Bundle bundle = new Bundle();
                bundle.putString("event", "Stream");
                bundle.putString("data", streamEvent.toString());

                SseManager.dispatchBundle(bundle);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        /**
         * Only clears the loop flag and the timer. A thread blocked in a read keeps waiting until
         * stop closes the input stream.
         */
        public synchronized void terminate() {
            running = false;
            cancelStopTask();
        }

        /**
         * Reads exactly length bytes in chunks of at most 8192, looping because read may return
         * fewer bytes than asked. End of stream before that throws EOFException, and a length of 0
         * yields an empty array.
         */
        private byte[] readBytes(int length) throws IOException {
            if (length < 0) {
                throw new IOException("Invalid frame length: " + length);
            }
            ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, 8192));
            byte[] chunk = new byte[8192];
            int remaining = length;
            while (remaining > 0) {
                int count = input.read(chunk, 0, Math.min(chunk.length, remaining));
                if (count < 0) {
                    throw new EOFException();
                }
                buffer.write(chunk, 0, count);
                remaining -= count;
            }
            return buffer.toByteArray();
        }

        void readJpegFrame() throws IOException {
            scheduleStop();
            final byte[] frame;
            int contentLength = 0;
            contentLengthDigits.getBuffer().setLength(0);
            headerText.getBuffer().setLength(0); // Clear header text
            boolean contentLengthDone = false;
            boolean headerDone = false;
            // Each byte is appended to headerText until "Content-Length: " appears past index 0.
            // Later bytes up to CR or LF are collected as the digits, so "Content-Length: 1234\r"
            // gives 1234. Empty or non-numeric digits throw NumberFormatException, which is not an
            // IOException, so the outer handler in run reports a stream error.
            int c = input.read();
            while (c > -1 && !headerDone) {
                if (! contentLengthDone) {
                    headerText.write(c);
                    String s = headerText.toString();
                    if (s.indexOf("Content-Length: ") > 0) contentLengthDone = true;
                } else {
                    if (c == '\n' || c == '\r') {
                        contentLength = Integer.parseInt(contentLengthDigits.toString());
                        headerDone = true;
                    } else {
                        contentLengthDigits.write(c);
                    }
                }

                if (!headerDone) {
                    c = input.read();
                }
            }
            // readByte returns a signed byte, so 0xFF arrives as -1 and matches soiMarker[0] once
            // both widen to int. Bytes before it, such as the rest of the header lines, are
            // skipped, and end of stream throws EOFException.
            do {
                c = input.readByte();
            } while (c != soiMarker[0]);

            long now = System.currentTimeMillis();
            lastFrameTime = now;
            // Content-Length counts the 0xFF already read
            byte[] body = readBytes(contentLength - 1);
            // With Content-Length 1234, the body holds 1233 bytes and the frame holds 1234,
            // starting with the 0xFF restored here.
            frame = new byte[body.length + 1];
            frame[0] = soiMarker[0];
            System.arraycopy(body, 0, frame, 1, body.length);
            cancelStopTask();

            // Publishing happens on a short-lived thread, so the read loop does not wait on
            // FrameBuffer's lock. The frame array is not modified after this point.
            new Thread() {
                @Override
                public void run() {
                    FrameBuffer.getInstance().setJpegBytes(frame);
                }
            }.start();
        }

        void readTaggedFrame() throws IOException {
            scheduleStop();
            int contentLength = 0;
            contentLengthDigits.getBuffer().setLength(0);
            headerText.getBuffer().setLength(0); // Clear header text
            boolean contentLengthDone = false;
            boolean headerDone = false;
            int c = input.read();
            while (c > -1 && !headerDone) {
                if (! contentLengthDone) {
                    headerText.write(c);
                    String s = headerText.toString();
                    if (s.indexOf("Content-Length: ") > 0) contentLengthDone = true;
                } else {
                    if (c == '\n' || c == '\r') {
                        contentLength = Integer.parseInt(contentLengthDigits.toString());
                        headerDone = true;
                    } else {
                        contentLengthDigits.write(c);
                    }
                }

                if (!headerDone) {
                    c = input.read();
                }
            }
            do {
                c = input.readByte();
            } while (c != soiMarker[0]);

            // The byte after 0xFF decides the path, and only 0xD8 starts a kept frame. Any other
            // value discards the part, and its remaining bytes are consumed by the next header
            // scan.
            int code = input.readByte();

            if (code == soiMarker[1]) {
                byte next[] = new byte[4];
                next[0] = (byte) c;
                next[1] = (byte) soiMarker[1];

                // next ends up holding FF D8 followed by the two marker bytes of the first
                // segment.
                input.readFully(next, 2, 2);

                byte[] app9LenBytes = new byte[2];
                input.readFully(app9LenBytes);
                // The big-endian length includes its own two bytes, so 0x00 0x40 gives 64 - 2 = 62
                // payload bytes. The payload is read whatever the segment type, which keeps the
                // byte count aligned.
                int app9Len = (((app9LenBytes[0] & 0xff) << 8) | (app9LenBytes[1] & 0xff)) - 2;
                byte[] app9JsonBytes = readBytes(app9Len);

                // Only an APP9 segment is parsed as metadata. Decoding and dispatch failures are
                // ignored, so the image is still published.
                if (next[2] == app9Marker[0] && next[3] == app9Marker[1]) {
                    String json = new String(app9JsonBytes);
                    try {
                        StreamExif streamExif = StreamExif.Companion.fromJson(json);
                        sendRotationEvent(streamExif);
                    } catch (Exception ex) {

                    }

                }

                // The 6 covers the SOI, the segment marker and the two length bytes. For example,
                // Content-Length 5000 with a 62-byte payload leaves 4932 bytes, and the rebuilt
                // frame is 4 + 2 + 62 + 4932 = 5000 bytes.
                byte[] rest = readBytes(contentLength - (6 + app9Len));

                ByteArrayOutputStream byteArrayOutputStream =
                        new ByteArrayOutputStream(next.length + app9LenBytes.length
                                + app9JsonBytes.length + rest.length);
                byteArrayOutputStream.write(next);
                byteArrayOutputStream.write(app9LenBytes);
                byteArrayOutputStream.write(app9JsonBytes);
                byteArrayOutputStream.write(rest);
                byte[] frame = byteArrayOutputStream.toByteArray();

                cancelStopTask();

                FrameBuffer.getInstance().setJpegBytes(frame);

            } else {
                cancelStopTask();
            }
        }

        @Override
        public void run() {
            setPriority(Thread.MAX_PRIORITY);

            // If no connection comes back, the thread ends without posting the error message.
            connection = NetworkRouter.openUrlConnection((Context) contextRef.get(), streamUrl);
            if (connection == null) {
                return;
            }

            try {

                // Only the connect step is bounded, to three seconds. No read timeout is set here.
                connection.setConnectTimeout(3000);
                connection.setDoInput(true);
                connection.setDoOutput(false);

                connection.connect();

                InputStream inputStream = connection.getInputStream();
                input = new DataInputStream(inputStream);

                if (input == null) {
                    Log.d("MjpegInputStream", "No connection!");
                    sendErrorMessage();
                    return;
                }

                listener.onShow();

                // While paused, the loop keeps cycling without reading or posting messages. An
                // IOException, such as end of stream, ends the loop without an error message,
                // while other exceptions reach the outer catch, which posts one.
                while (running && input != null) {
                    try {
                        if (!paused) {
                            if (MonitorState.Companion.isVersionTwo() || MonitorState.Companion.isXvia()) {
                                readTaggedFrame();
                            } else {
                                readJpegFrame();
                            }
                            // Tell the fragment that a frame was read
                            LivestreamFragment.frameHandler.obtainMessage(3).sendToTarget();
                        }
                    } catch (IOException e) {
                        // Exception from trying to read next frame
                        e.printStackTrace();
                        Log.d("MjpegInputStream", "Failed to read frame");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendErrorMessage();
            }
        }

        private void sendErrorMessage() {
            // Tell the fragment that the stream failed
            LivestreamFragment.frameHandler.obtainMessage(2).sendToTarget();

        }
    }

    synchronized void pause() {
        paused = true;
    }

    /**
     * Refuses to start while a previous thread is alive. Because stop clears streamThread, a start
     * right after stop creates a new thread even if the old one has not finished.
     */
    public void start(ActionListener listener) {
        if (streamThread != null && streamThread.isAlive()) {
            Log.i("MjpegInputStream", "Can't start");
            return;
        }
        this.listener = listener;
        this.streamThread = new StreamThread();
        streamThread.setName("StreamThread");
        streamThread.start();
    }

    /**
     * Requires start to have set the listener. The input is closed on a separate thread so stop
     * returns at once. If the stream was never opened, input is null and the resulting exception
     * is only printed on that thread.
     */
    public void stop() {
        listener.onHide();
        if (streamThread != null) {
            streamThread.terminate();

            streamThread = null;

        }

        new Thread() {
            @Override
            public void run() {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        if (connection != null) {
            connection.disconnect();
        }
    }

    synchronized void resume() {
        paused = false;
    }
}
