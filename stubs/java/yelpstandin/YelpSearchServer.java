/*
 * Stand-in for Yelp's search server, which can't be reached here: a small HTTP server on loopback
 * that searches the businesses in businesses.json (beside this class on the class path) and serves
 * the placeholder photo and rating images that their image URLs point at.
 */
package yelpstandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class YelpSearchServer {
    private final HttpServer server;
    private final JsonArray businesses;

    /** Starts the server on the loopback address; port 0 takes a free one. */
    public YelpSearchServer(int port) throws IOException {
        try (InputStream in = YelpSearchServer.class.getResourceAsStream("businesses.json")) {
            businesses = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonArray();
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/search", this::search);
        server.createContext("/images/", this::image);
        server.start();
    }

    /** The base address for the client's yelp.api.url setting, such as http://127.0.0.1:PORT/. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Answers the businesses whose address lies in the location and whose name or a category holds
     * the term, at most limit of them; a location that no business lies in, or an empty one, gets
     * HTTP 400.
     */
    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        String location = query.getOrDefault("location", "").trim().toLowerCase(Locale.ROOT);
        String term = query.getOrDefault("term", "").toLowerCase(Locale.ROOT);
        int limit = Integer.parseInt(query.getOrDefault("limit", "20"));
        boolean located = false;
        JsonArray found = new JsonArray();
        for (JsonElement element : businesses) {
            JsonObject business = element.getAsJsonObject();
            if (location.isEmpty() || !text(business.getAsJsonObject("location")
                    .get("display_address")).contains(location)) {
                continue;
            }
            located = true;
            if (found.size() < limit && (text(business.get("name")).contains(term)
                    || text(business.get("categories")).contains(term))) {
                found.add(withImageHost(business.deepCopy()));
            }
        }
        if (!located) {
            send(exchange, 400, "application/json",
                    "{\"error\":\"UNAVAILABLE_FOR_LOCATION\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply = new JsonObject();
        reply.add("businesses", found);
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A name, or the address lines or category names joined with ", ", in lower case. */
    private static String text(JsonElement element) {
        if (element == null) {
            return "";
        }
        if (element.isJsonArray()) {
            StringBuilder joined = new StringBuilder();
            for (JsonElement part : element.getAsJsonArray()) {
                joined.append(text(part.isJsonObject() ? part.getAsJsonObject().get("name") : part))
                        .append(", ");
            }
            return joined.toString();
        }
        return element.getAsString().toLowerCase(Locale.ROOT);
    }

    /** Image paths in the data file become URLs on this server. */
    private JsonObject withImageHost(JsonObject business) {
        for (String key : new String[] {"image_url", "rating_img_url_large"}) {
            if (business.has(key)) {
                business.addProperty(key, url() + business.get(key).getAsString().substring(1));
            }
        }
        return business;
    }

    private void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        try (InputStream in = YelpSearchServer.class.getResourceAsStream(name)) {
            if (in == null) {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            send(exchange, 200, "image/png", bytes.toByteArray());
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
