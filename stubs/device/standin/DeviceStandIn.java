/*
 * Runs a loopback HTTP server on a free port, whose daemon threads route each request by path: the
 * handshake, an event stream, an MJPEG stream, or a /cmd/ URL whose hash must match SHA-256 of the
 * Base64 of serial, timestamp and shared key before the command index is dispatched. Commands read
 * and change the public state fields, and some push server-sent events to each open event client,
 * as moveCounter and sendBattery do from a test. Firmware chunks are appended only at the current
 * byte offset. The running flag, cleared by stop, ends the event and stream loops; start must
 * precede host.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the camera's control unit (the "device"), which can't be had here: a small HTTP
 * server on 127.0.0.1 (port chosen at start) that answers the handshake and each command the app
 * sends, keeps the state those commands change and answers from it, sends server-sent events on
 * /api/v5/csx_sse when that state changes, serves /stream.cgi as an MJPEG stream of generated
 * JPEG frames (tagged with an APP9 JSON segment for a version-two unit) and takes a chunked
 * firmware upload.
 *
 * Command URLs follow the scheme of the native-library stand-in (stubs/native/command.c):
 * /cmd/&lt;index&gt;/&lt;version&gt;&lt;query&gt;?hash=&lt;hash&gt;&amp;ts=&lt;timestamp&gt;&amp;type=&lt;requestType&gt;; the hash is
 * checked against this unit's serial number, timestamp and the stand-in's shared key, and a
 * wrong one is refused with 403.
 */
public class DeviceStandIn {
    public static final String SHARED_KEY = "stand-in-shared-key";

    // Command indexes, as CommandFactory.getCommandIndex gives them.
    static final int STREAM = 0, COUNT = 1, SONDE = 2, CS65X_INFO = 4, KEY = 9, DATE_TIME = 10, ROTATE = 13,
            UPDATE = 14, UPDATE_FILE_SIZE = 15, DELETE = 16, TEXT = 17, INFO = 18, REBOOT = 19, GET_SSID = 21,
            JOB = 22, POWER = 23, CAMERAS = 24, CAPTURE = 25;

    private static final Pattern COMMAND = Pattern.compile("^/cmd/(\\d+)/(v\\d+)(.*)$");

    private HttpServer server;
    private final CopyOnWriteArrayList<OutputStream> sseClients = new CopyOnWriteArrayList<>();
    private volatile boolean running;

    // Identity. A major version of 2 makes the app treat the unit as "version two" (v7 commands).
    public String serialNumber = "SN0001";
    public String timestamp = "1700000000";
    public String source = "CS65x";
    public String ssid = "HQX-STANDIN";
    public String firmware = "2.4.1";
    public int handshakeStatus = 200;

    // State the commands change.
    public String counterMode = "absolute";
    public int counterValue = 0;
    public String userText = "";
    /** The user text's place in frame pixels (frames are 160x120). */
    public int textX = 0, textY = 0;
    public boolean sondeOn = false;
    /** The display's rotation override: null while the camera's own angle (rotationAngle) is shown. */
    public Integer rotationOverrideAngle = null;
    public int rotationAngle = 0;
    public boolean rotationEnabled = false;
    public JSONObject dateTime;
    public boolean streamEnabled = false;
    public boolean rebooted = false;
    public int batteryLevel = 80;
    public String updateStatus = "ready";
    public String updateFileName = "";
    public String updateVersion = "";
    public String deletedFile;
    public final ByteArrayOutputStream firmwareBytes = new ByteArrayOutputStream();
    /** Each firmware PUT's Content-Range, in order. */
    public final List<String> uploadRanges = new CopyOnWriteArrayList<>();
    public final List<String> keys = new CopyOnWriteArrayList<>();
    /** Every request as "METHOD path", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public int frameCount;
    /** The last frame sent on /stream.cgi. */
    public volatile byte[] lastFrame;
    /** Sends each frame's Content-Length with a letter in it, as a broken header. */
    public boolean brokenHeader = false;
    public double rollRadians = 0.5;

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "device-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        running = true;
        server.start();
        return server.getAddress().getPort();
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        running = false;
        for (OutputStream out : sseClients) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
        }
        server.stop(0);
    }

    public boolean isVersionTwo() {
        return firmware.startsWith("2.");
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String path = uri.getPath();
        String method = ex.getRequestMethod();
        requests.add(method + " " + path);
        byte[] body = readAll(ex.getRequestBody());
        try {
            if (path.equals("/api/v1/cs65xinfo")) {
                if (handshakeStatus != 200) {
                    reply(ex, handshakeStatus, "{}");
                } else {
                    reply(ex, 200, identity().toString());
                }
            } else if (path.equals("/api/v5/csx_sse")) {
                serveEvents(ex);
            } else if (path.equals("/stream.cgi")) {
                serveStream(ex);
            } else {
                Matcher m = COMMAND.matcher(path);
                if (!m.matches()) {
                    reply(ex, 404, "{\"debugMessage\":\"no such path\"}");
                    return;
                }
                Map<String, String> query = parseQuery(uri.getRawQuery());
                if (!expectedHash(query.get("ts")).equals(query.get("hash"))) {
                    reply(ex, 403, "{\"debugMessage\":\"bad hash\"}");
                    return;
                }
                command(ex, Integer.parseInt(m.group(1)), m.group(2), m.group(3), method, body);
            }
        } catch (JSONException e) {
            reply(ex, 400, "{\"debugMessage\":\"bad json\"}");
        }
    }

    private JSONObject identity() throws JSONException {
        return new JSONObject().put("serialNumber", serialNumber).put("timestamp", timestamp)
                .put("source", source).put("ssid", ssid).put("version", firmware.substring(0, 1));
    }

    /** What the app sends as the hash: hex of SHA-256 over the Base64 of serial + timestamp + key. */
    String expectedHash(String ts) {
        try {
            String b64 = Base64.getEncoder().encodeToString((serialNumber + ts + SHARED_KEY).getBytes(StandardCharsets.UTF_8));
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(b64.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void command(HttpExchange ex, int index, String version, String suffix, String method, byte[] raw)
            throws IOException, JSONException {
        String body = new String(raw, StandardCharsets.UTF_8);
        boolean v7 = version.equals("v7");
        boolean get = method.equals("GET");
        JSONObject in = body.trim().startsWith("{") ? new JSONObject(body) : new JSONObject();
        switch (index) {
            case INFO: {
                JSONObject versions = new JSONObject()
                        .put("running", new JSONObject().put("tag", firmware))
                        .put("fallback", new JSONObject().put("tag", "1.0.0"));
                reply(ex, 200, new JSONObject().put("data", new JSONObject().put("hardware", source)
                        .put("serialNumber", serialNumber).put("deviceName", ssid)
                        .put("versions", versions).put("updateRevision", 1)).toString());
                return;
            }
            case CS65X_INFO:
                reply(ex, 200, identity().toString());
                return;
            case CAMERAS: {
                JSONObject camera = new JSONObject().put("name", "Camera 1").put("hdrEnabledAsync", false)
                        .put("ledBrightness", 50).put("truSenseCameraType", 1);
                JSONObject features = new JSONObject().put("autorotate", true).put("digitalSL", false)
                        .put("mechanicalSL", true).put("hdr", false).put("microphone", true)
                        .put("tiling", false).put("tiltSense", true);
                JSONArray objects = new JSONArray().put(new JSONObject().put("camera", camera).put("features", features));
                reply(ex, 200, new JSONObject().put("data", new JSONObject().put("objects", objects)).toString());
                return;
            }
            case CAPTURE:
                reply(ex, 200, "{\"active\":[],\"inactive\":[\"video\",\"image\"]}");
                return;
            case POWER:
                reply(ex, 200, new JSONObject().put("data", powerProperties()).toString());
                return;
            case COUNT:
                if (!get) {
                    // CountModeCommand: {"mode":m,"countReset":0|1}
                    if (in.has("mode")) counterMode = in.optInt("mode", 0) == 0 ? "absolute" : "relative";
                    if (in.optInt("countReset", 0) == 1) counterValue = 0;
                    event("reel", countJson().toString());
                }
                reply(ex, 200, v7 && get ? new JSONObject().put("data", new JSONObject().put("connected", true)
                        .put("distance", new JSONObject().put("mode", counterMode).put("total", counterValue))).toString()
                        : countJson().toString());
                return;
            case DATE_TIME:
                dateTime = in;
                reply(ex, 200, "{}");
                return;
            case STREAM:
                if (in.has("enabled")) streamEnabled = in.getBoolean("enabled");
                reply(ex, 200, new JSONObject().put("enabled", streamEnabled).toString());
                return;
            case TEXT:
                if (!get) {
                    JSONObject t = in.has("userText") ? in.getJSONObject("userText") : in;
                    userText = t.optString("text", t.optString("usertext", ""));
                    textX = t.optInt("x", t.optInt("xpos", textX));
                    textY = t.optInt("y", t.optInt("ypos", textY));
                    event("usertext", new JSONObject().put("usertext", userText).put("xpos", textX).put("ypos", textY).toString());
                }
                JSONObject text = new JSONObject().put("text", userText).put("x", textX).put("y", textY)
                        .put("normx", textX / 160.0).put("normy", textY / 120.0);
                reply(ex, 200, v7 ? new JSONObject().put("data", new JSONObject().put("userText", text)).toString()
                        : new JSONObject().put("usertext", userText).put("xpos", textX).put("ypos", textY).toString());
                return;
            case KEY:
                keys.add(in.optString("key"));
                reply(ex, 200, "{}");
                return;
            case SONDE:
                if (!get) sondeOn = !sondeOn;
                reply(ex, 200, v7 ? new JSONObject().put("data", new JSONObject().put("enabled", sondeOn)).toString()
                        : new JSONObject().put("status", sondeOn ? 1 : 0).toString());
                return;
            case ROTATE:
                if (!get) {
                    if (in.has("rotationOverrideAngle")) rotationOverrideAngle = in.isNull("rotationOverrideAngle") ? null : in.getInt("rotationOverrideAngle");
                    if (in.has("flip_display")) rotationOverrideAngle = in.getBoolean("flip_display") ? 180 : null;
                }
                reply(ex, 200, v7 ? new JSONObject().put("data", new JSONObject().put("cameraRollAngle", 0)
                        .put("rotationAngle", rotationAngle).put("rotationEnabled", rotationEnabled)
                        .put("rotationOverrideAngle", rotationOverrideAngle == null ? JSONObject.NULL : rotationOverrideAngle)).toString()
                        : new JSONObject().put("flip_status", Integer.valueOf(180).equals(rotationOverrideAngle)).toString());
                return;
            case REBOOT:
                // a v7 unit restarts only when asked ("reboot": true); otherwise it answers whether it may
                rebooted = !v7 || in.optBoolean("reboot");
                reply(ex, 200, v7 ? "{\"data\":{\"canShutdown\":true,\"reasons\":[]}}" : "{}");
                return;
            case GET_SSID:
                reply(ex, 200, new JSONObject().put("SSID", ssid).toString());
                return;
            case JOB:
                if (suffix.equals("s")) {
                    reply(ex, 200, "{\"data\":{\"jobSummaries\":[]}}");
                } else {
                    reply(ex, 404, "{\"debugMessage\":\"no such job\"}");
                }
                return;
            case DELETE:
                deletedFile = in.optString("file_name");
                reply(ex, 200, "{}");
                return;
            case UPDATE_FILE_SIZE:
                updateFileName = in.optString("file_name");
                reply(ex, 200, new JSONObject().put("file_name", updateFileName).put("size", firmwareBytes.size()).toString());
                return;
            case UPDATE:
                if (get) {
                    reply(ex, 200, new JSONObject().put("data", new JSONObject().put("status", updateStatus)
                            .put("version", updateVersion).put("filename", updateFileName)
                            .put("currentChunk", "0-" + Math.max(0, firmwareBytes.size() - 1))).toString());
                } else {
                    upload(ex, raw);
                }
                return;
            default:
                reply(ex, 404, "{\"debugMessage\":\"unknown command\"}");
        }
    }

    /** One chunk of a firmware upload: "Content-Range: bytes s-e/total"; the last one applies it. */
    private void upload(HttpExchange ex, byte[] chunk) throws IOException, JSONException {
        String range = ex.getRequestHeaders().getFirst("Content-Range");
        uploadRanges.add(String.valueOf(range));
        String version = ex.getRequestHeaders().getFirst("X-JalreRel-Update-Version");
        if (version != null) updateVersion = version;
        if (range == null) {
            reply(ex, 400, "{\"debugMessage\":\"no Content-Range\"}");
            return;
        }
        Matcher m = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)").matcher(range);
        if (!m.find()) {
            reply(ex, 400, "{\"debugMessage\":\"bad Content-Range\"}");
            return;
        }
        long start = Long.parseLong(m.group(1)), end = Long.parseLong(m.group(2)), total = Long.parseLong(m.group(3));
        if (start != firmwareBytes.size()) {
            reply(ex, 416, "{\"debugMessage\":\"expected offset " + firmwareBytes.size() + "\"}");
            return;
        }
        firmwareBytes.write(chunk, 0, chunk.length);
        updateStatus = end + 1 >= total ? "update-applied" : "uploading";
        // As the app reads it: "state" 3 once applied (any other value: installing), "progress_percent".
        event("update", new JSONObject().put("status", updateStatus).put("received", firmwareBytes.size())
                .put("total", total).put("state", end + 1 >= total ? 3 : 1)
                .put("progress_percent", (int) (firmwareBytes.size() * 100L / total)).toString());
        reply(ex, end + 1 >= total ? 201 : 200, "{}");
    }

    private byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private JSONObject countJson() throws JSONException {
        return new JSONObject().put("counterMode", counterMode.equals("absolute") ? 0 : 1).put("counterValue", counterValue);
    }

    private JSONObject powerProperties() throws JSONException {
        JSONObject primary = new JSONObject().put("level", batteryLevel).put("state", batteryLevel > 20 ? "Good" : "Low");
        return new JSONObject().put("batteries", new JSONObject().put("primary", primary))
                .put("source", new JSONObject().put("type", "Battery"));
    }

    /** Moves the distance counter by metres, as the reel does, and tells the listeners. */
    public void moveCounter(int delta) throws JSONException {
        counterValue += delta;
        event("reel", countJson().toString());
    }

    /** A battery report as the unit sends it. */
    public void sendBattery(int percent) throws JSONException {
        batteryLevel = percent;
        event("battery", new JSONObject().put("type", "Lucid").put("charge_percent", percent)
                .put("charge", percent).put("charge_level", percent > 20 ? "Full" : "Critical").toString());
        event("Power.PropertiesChanged", new JSONObject().put("data", new JSONObject()
                .put("properties", powerProperties())).toString());
    }

    // Server-sent events: each event goes out in one write, "event: NAME\n" then the JSON, then a
    // blank line, so the app reads it as one chunk.
    private void serveEvents(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().add("Content-Type", "text/event-stream");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        sseClients.add(out);
        try {
            while (running) {
                Thread.sleep(200);
            }
        } catch (InterruptedException ignored) {
        } finally {
            sseClients.remove(out);
        }
    }

    public int sseClientCount() {
        return sseClients.size();
    }

    public void event(String name, String json) {
        byte[] chunk = ("event: " + name + "\n" + json + "\n\n").getBytes(StandardCharsets.UTF_8);
        for (OutputStream out : sseClients) {
            try {
                synchronized (out) {
                    out.write(chunk);
                    out.flush();
                }
            } catch (IOException e) {
                sseClients.remove(out);
            }
        }
    }

    // MJPEG: a multipart stream; each part has a Content-Length header and one JPEG.
    private void serveStream(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().add("Content-Type", "multipart/x-mixed-replace;boundary=frame");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            while (running) {
                byte[] jpeg = frame(frameCount++);
                lastFrame = jpeg;
                String header = "--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + (brokenHeader ? "x" : "") + jpeg.length + "\r\n\r\n";
                out.write(header.getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the stream
        } finally {
            out.close();
        }
    }

    /** A generated frame; for a version-two unit an APP9 segment with the frame's JSON follows SOI. */
    byte[] frame(int n) throws IOException {
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(40, 90, 160));
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.ORANGE);
        g.fillRect((n * 8) % 160, 40, 20, 40);
        g.dispose();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", jpeg);
        byte[] plain = jpeg.toByteArray();
        if (!isVersionTwo()) {
            return plain;
        }
        byte[] json;
        try {
            json = tagJson(n).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        int len = json.length + 2;
        ByteArrayOutputStream tagged = new ByteArrayOutputStream();
        tagged.write(plain, 0, 2);
        tagged.write(0xFF);
        tagged.write(0xE9);
        tagged.write((len >> 8) & 0xFF);
        tagged.write(len & 0xFF);
        tagged.write(json);
        tagged.write(plain, 2, plain.length - 2);
        return tagged.toByteArray();
    }

    private String tagJson(int n) throws JSONException {
        JSONObject data = new JSONObject()
                .put("rawCameraMotion", new JSONObject().put("pitch", 0.0).put("roll", rollRadians).put("yaw", 0.0))
                .put("computedCameraMotion", new JSONObject().put("tiltSenseAngle", 0.0))
                .put("time", new JSONObject().put("timestamp", String.valueOf(1700000000L + n)))
                .put("deviceInfo", new JSONObject().put("hardware", source).put("serial", serialNumber));
        return new JSONObject().put("version", "1").put("data", data).toString();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) map.put(pair.substring(0, i), pair.substring(i + 1));
        }
        return map;
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
