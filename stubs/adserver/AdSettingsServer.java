/*
 * Stand-in for the app's ad-settings server: answers Global.callAPI's POST (app_package, no_apps)
 * on 127.0.0.1, on whatever path follows its base URL, from its data file adserver/ads.json, and
 * serves the "more apps" images it lists under img/.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class AdSettingsServer {
    private final HttpServer server;
    private final JSONObject data;
    private final AtomicInteger requestCount = new AtomicInteger();

    private AdSettingsServer(int port) throws Exception {
        try (InputStream in = AdSettingsServer.class.getResourceAsStream("/adserver/ads.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answerAds);
        server.createContext("/img/", this::answerImage);
        server.start();
    }

    /** Starts the server on the port (0 picks a free one). */
    public static AdSettingsServer start(int port) throws Exception {
        return new AdSettingsServer(port);
    }

    /**
     * "http://127.0.0.1:<port>/", what Global.dmn should hold: Global appends the ads path (its
     * R.string.ads, kept hidden) and posts there, and any path but img/ is answered.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The settings it answers from (adserver/ads.json, by app package): a host may change them. */
    public JSONObject getData() {
        return data;
    }

    /** How many requests reached the ads answer. */
    public int getRequestCount() {
        return requestCount.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void answerAds(HttpExchange exchange) throws IOException {
        requestCount.incrementAndGet();
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        JSONObject reply = new JSONObject();
        JSONObject app = data.optJSONObject(form.get("app_package"));
        try {
            if (app == null) {
                reply.put("success", 0);
            } else {
                reply.put("success", 1);
                reply.put("result", app.getJSONObject("result"));
                JSONArray apps = app.getJSONArray("app_list");
                JSONArray list = new JSONArray();
                int max = Integer.parseInt(form.get("no_apps"));
                for (int i = 0; i < apps.length() && i < max; i++) {
                    JSONObject entry = new JSONObject(apps.getJSONObject(i).toString());
                    entry.put("app_image", getBaseUrl() + entry.getString("app_image"));
                    list.put(entry);
                }
                reply.put("app_list", list);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** img/<n>.png: a small PNG of one colour that depends on n. */
    private void answerImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/img/".length());
        int n = Integer.parseInt(name.replace(".png", ""));
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(n * 0.15f, 0.8f, 0.9f));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    private static void send(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
