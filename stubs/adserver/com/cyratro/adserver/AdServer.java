/*
 * Stand-in for the Cyratro ad server, which cannot be had here: a small JDK HTTP server on a free
 * loopback port. GET /banners?appId=…&adType=… answers the templates and the banners of its
 * inventory (inventory.json beside this folder's root) for that ad type; every other GET, a fired
 * tracking URL, answers 200. Each request is logged with a running count.
 */
package com.cyratro.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdServer {
    public static final String INVENTORY = "stubs/adserver/inventory.json";

    private final HttpServer server;
    private final JSONObject inventory;
    private final Map<String, String> inventoryKeys = new HashMap<>();
    private final List<String> log = new ArrayList<>();

    public AdServer(String inventoryFile) throws IOException, JSONException {
        inventory = new JSONObject(new String(Files.readAllBytes(Paths.get(inventoryFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /* Answers requests for an ad type from another part of the inventory */
    public void answerAs(String adType, String inventoryKey) {
        inventoryKeys.put(adType, inventoryKey);
    }

    /* The requests so far, path and query, in order */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String request = query == null ? path : path + "?" + query;
        synchronized (this) {
            log.add(request);
            System.out.println("[ad server] #" + log.size() + " GET " + request);
        }
        byte[] body = new byte[0];
        if (path.equals("/banners")) {
            try {
                body = banners(query(query).get("adType")).getBytes(StandardCharsets.UTF_8);
            } catch (JSONException e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
                return;
            }
        }
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String banners(String adType) throws JSONException {
        String key = inventoryKeys.containsKey(adType) ? inventoryKeys.get(adType) : adType;
        JSONArray banners = inventory.getJSONObject("banners").optJSONArray(String.valueOf(key));
        JSONObject answer = new JSONObject()
                .put("templates", inventory.getJSONObject("templates"))
                .put("banners", banners == null ? new JSONArray() : banners);
        return answer.toString().replace("{server}", address());
    }

    private static Map<String, String> query(String query) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            parameters.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return parameters;
    }
}
