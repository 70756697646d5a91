package com.norvomex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the news feed (https://ns1.feeds.example), answering from data/news.json: the
 * categories of a country and language (/v1/categories) and the articles of a topic from offset to
 * offset + limit (/v1/articles). A country it has no categories for answers {"status":1}, a
 * language it has none for in that country {"status":3}. /images/NAME serves the articles'
 * pictures, data/news_NAME.
 */
public class NewsServer {

    /** The countries' categories and the topics' articles; tests may change them. */
    public static JSONObject data;
    /** The path and query of every request, oldest first. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    static void register(HttpServer https) throws Exception {
        data = new JSONObject(StandInServers.read("news.json"));
        https.createContext("/v1/categories", NewsServer::categories);
        https.createContext("/v1/articles", NewsServer::articles);
        https.createContext("/images/", NewsServer::image);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        requests.add(exchange.getRequestURI().toString());
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String parameter : raw == null ? new String[0] : raw.split("&")) {
            int eq = parameter.indexOf('=');
            if (eq > 0) {
                query.put(parameter.substring(0, eq), URLDecoder.decode(parameter.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    /** The categories of this country and language, or the status object that refuses them. */
    private static Object categoriesOf(String country, String language) throws JSONException {
        JSONObject languages = data.getJSONObject("categories").optJSONObject(country);
        if (languages == null) {
            return new JSONObject().put("status", 1);
        }
        JSONArray categories = languages.optJSONArray(language);
        return categories == null ? new JSONObject().put("status", 3) : categories;
    }

    private static void categories(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        try {
            StandInServers.answer(exchange, 200, "application/json", categoriesOf(query.get("country"), query.get("language")).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void articles(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        try {
            Object categories = categoriesOf(query.get("country"), query.get("languages"));
            if (categories instanceof JSONObject) {
                StandInServers.answer(exchange, 200, "application/json", categories.toString());
                return;
            }
            JSONArray all = data.getJSONObject("articles").optJSONArray(query.get("topics"));
            JSONArray page = new JSONArray();
            int offset = Integer.parseInt(query.get("offset"));
            int end = offset + Integer.parseInt(query.get("limit"));
            for (int i = offset; all != null && i < all.length() && i < end; i++) {
                page.put(all.get(i));
            }
            StandInServers.answer(exchange, 200, "application/json", page.toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        byte[] png;
        try {
            png = Files.readAllBytes(Paths.get(StandInServers.DIR + "data/news_" + name));
        } catch (NoSuchFileException e) {
            StandInServers.answer(exchange, 404, "text/plain", "No such picture");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }
}
