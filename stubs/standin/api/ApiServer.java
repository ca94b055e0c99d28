// Stand-in for the maker's API server (provider and pay hosts): those hosts are not reachable here, so runs and tests point the code at this loopback server through the API setting (System property bfy.api.base).
package standin.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * All GET, JSON answers, data from stubs/standin/api/data.json (read from the working directory,
 * which is the project root under Maven, when the server starts). Orders are unpaid unless a test
 * called markPaid(goodsCode).
 */
public class ApiServer {
    public static final String DATA_FILE = "stubs/standin/api/data.json";
    public static final String PROPERTY = "bfy.api.base";

    private static HttpServer server;
    private static String baseUrl;
    private static JsonObject data;
    private static final Set<String> paid = new HashSet<>();
    private static final List<String> requests = new ArrayList<>();
    private static final Map<String, JsonElement> overrides = new LinkedHashMap<>();
    private static final Gson gson = new Gson();

    /**
     * Starts the server once (later calls just answer), sets bfy.api.base and returns the base URL
     * "http://127.0.0.1:port/".
     */
    public static synchronized String start() {
        if (server == null) {
            try {
                data = JsonParser.parseString(new String(Files.readAllBytes(dataFile().toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                s.createContext("/", ApiServer::handle);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "standin-api");
                    t.setDaemon(true);
                    return t;
                }));
                s.start();
                server = s;
                baseUrl = "http://127.0.0.1:" + s.getAddress().getPort() + "/";
            } catch (IOException e) {
                throw new IllegalStateException("stand-in API server not started: " + e, e);
            }
        }
        System.setProperty(PROPERTY, baseUrl);
        return baseUrl;
    }

    /**
     * Stops the server. The API setting keeps pointing at its closed loopback port, so the code
     * meets a server that is down and never reaches the named hosts.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized void markPaid(String goodsCode) {
        paid.add(goodsCode);
    }

    /**
     * Clears the paid orders, the request log and the overrides.
     */
    public static synchronized void reset() {
        paid.clear();
        requests.clear();
        overrides.clear();
    }

    /**
     * The requests so far, oldest first, each "/path?query" as received, decoded (no "?" when
     * there is no query).
     */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * Replaces a value served from data.json until reset(): "config.<key>" replaces that key of
     * the start-up config (e.g. override("config.updateType", 2)), any other key replaces that
     * top-level key of data.json (e.g. "moreAppPics", "checkCity", "wechatPayUrl").
     */
    public static synchronized void override(String key, Object value) {
        overrides.put(key, gson.toJsonTree(value));
    }

    private static File dataFile() {
        File file = new File(System.getProperty("user.dir"), DATA_FILE);
        if (!file.isFile()) {
            throw new IllegalStateException("stand-in data not found: " + file.getAbsolutePath());
        }
        return file;
    }

    private static synchronized JsonElement value(String key) {
        if (overrides.containsKey(key)) {
            return overrides.get(key);
        }
        return data.get(key);
    }

    private static synchronized JsonObject config() {
        JsonObject config = data.getAsJsonObject("config").deepCopy();
        for (Map.Entry<String, JsonElement> entry : overrides.entrySet()) {
            if (entry.getKey().startsWith("config.")) {
                config.add(entry.getKey().substring("config.".length()), entry.getValue());
            }
        }
        return config;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        Map<String, String> query = query(uri.getRawQuery());
        synchronized (ApiServer.class) {
            requests.add(uri.getQuery() == null ? path : path + "?" + uri.getQuery());
        }
        if (path.startsWith("/pic/")) {
            picture(exchange, path.substring("/pic/".length()));
            return;
        }
        JsonObject answer = new JsonObject();
        int status = 200;
        switch (path) {
            case "/rest/comm/v1/timestamp":
                answer.addProperty("code", 200);
                answer.addProperty("data", String.valueOf(System.currentTimeMillis()));
                break;
            case "/rest/pay/v1/result":
                boolean isPaid;
                synchronized (ApiServer.class) {
                    isPaid = paid.contains(query.get("goodsCode"));
                }
                answer.addProperty("code", 200);
                answer.addProperty("msg", isPaid ? "payed" : "unpay");
                break;
            case "/rest/pay/v1/wxpay":
                answer.addProperty("code", 200);
                answer.add("data", value("wechatPayUrl"));
                break;
            case "/rest/ex/v1/report":
            case "/rest/comm/v1/event":
                answer.addProperty("code", 200);
                answer.addProperty("msg", "ok");
                break;
            case "/rest/comm/v1/checkCity":
                answer.addProperty("success", true);
                answer.add("data", value("checkCity"));
                break;
            case "/rest/comm/v1/appStart":
                answer.addProperty("code", 200);
                answer.add("data", config());
                break;
            case "/rest/comm/v1/moreAppPic":
                JsonElement pics = value("moreAppPics");
                answer.addProperty("code", 200);
                // "{base}" in a picture URL stands for this server: it serves the pictures too.
                answer.add("data", pics == null ? new JsonArray() : JsonParser.parseString(pics.toString().replace("{base}", baseUrl)));
                break;
            default:
                status = 404;
                answer.addProperty("code", 404);
                answer.addProperty("msg", "not found: " + path);
                break;
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A more-app picture from stubs/standin/api/pic/. */
    private static void picture(HttpExchange exchange, String name) throws IOException {
        File file = new File(dataFile().getParentFile(), "pic/" + new File(name).getName());
        byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            try {
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                map.put(key, value);
            }
        }
        return map;
    }
}
