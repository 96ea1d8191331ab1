package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the update and sign-up servers, which can't be had: an HTTP server on 127.0.0.1 for tests.
 * POST /v2/update answers the release catalog read from catalog.json beside this file (BASE in it
 * becomes this server's address); GET /files/&lt;name&gt; answers a release file's bytes
 * (RELEASE_BYTES); POST /v2/signup answers a pending sign-up whose token is made from the posted
 * identifier and e-mail ({"status":"pending","token":"beta-&lt;identifier&gt;-&lt;email&gt;"}). The
 * bodies posted are kept in {@link #posts}.
 */
public class UpdateServerStandIn {

    public static final byte[] RELEASE_BYTES = "firmware-2.9.8\n".getBytes(StandardCharsets.UTF_8);
    /** Read on each request, relative to the project folder Maven runs the tests in. */
    private static final Path CATALOG = Paths.get("stubs/device/standin/catalog.json");
    public final List<String> posts = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    /** The base URL, e.g. http://127.0.0.1:4321 */
    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        int status = 200;
        if (path.equals("/v2/update")) {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = new String(Files.readAllBytes(CATALOG), StandardCharsets.UTF_8).replace("BASE", base())
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/v2/signup")) {
            String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            posts.add(posted);
            Map<String, String> form = new HashMap<>();
            for (String pair : posted.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            body = ("{\"status\":\"pending\",\"token\":\"beta-" + form.get("identifier") + "-" + form.get("email") + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/files/")) {
            body = RELEASE_BYTES;
        } else {
            status = 404;
            body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
