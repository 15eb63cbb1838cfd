/*
 * Stand-in for the sonar's own web page (its npapply.cgi setup endpoint), which cannot be had.
 * It only knows the Wi-Fi name change the app makes:
 *   POST /npapply.cgi?action=Setup&SSID1=<name>   keeps <name> as the pending name
 *   POST /npapply.cgi?action=CommitSetup          applies the pending name as the current SSID
 * Any other or missing action gets 400 (so does Setup without SSID1); other paths get 404.
 * Run: java stubs/SonarWebPage.java [port]   (default port 8080, listens on 127.0.0.1)
 * Tests can construct it directly: new SonarWebPage(0) picks a free port; see getPort().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SonarWebPage {
    private final HttpServer server;
    private volatile String pendingSsid;
    private volatile String ssid = "";

    public SonarWebPage(int port) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getSsid() { return ssid; }

    public void stop() { server.stop(0); }

    private void handle(HttpExchange ex) throws IOException {
        ex.getRequestBody().readAllBytes(); // form body, if any, is not used
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String action = q.get("action");
        if (!"/npapply.cgi".equals(ex.getRequestURI().getPath())) {
            reply(ex, 404, "not found");
        } else if ("Setup".equals(action) && q.containsKey("SSID1")) {
            pendingSsid = q.get("SSID1");
            reply(ex, 200, "OK Setup SSID1=" + pendingSsid);
        } else if ("CommitSetup".equals(action)) {
            if (pendingSsid != null) { ssid = pendingSsid; pendingSsid = null; }
            reply(ex, 200, "OK CommitSetup SSID1=" + ssid);
        } else {
            reply(ex, 400, "bad request");
        }
    }

    private static void reply(HttpExchange ex, int status, String text) throws IOException {
        byte[] body = (text + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    public static void main(String[] args) {
        SonarWebPage page = new SonarWebPage(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("SonarWebPage listening on http://127.0.0.1:" + page.getPort() + "/npapply.cgi");
    }
}
