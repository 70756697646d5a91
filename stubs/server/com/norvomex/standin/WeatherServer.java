/*
 * Loads weather.json into the shared data object at registration and answers requests from it. Any
 * plain-HTTP path returns an HTML page naming the place mapped to the caller's address, or 404 if
 * there is none. YQL queries that match one of two fixed patterns return JSON: a place list,
 * matched by name ignoring case and sent as an object when exactly one matches, or a forecast. Any
 * other query, or a woeid whose place has no forecast, gets a 400 JSON error.
 */
package com.norvomex.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the weather servers: the IP location page (http://www.ip.cn, "GeoIP: city,
 * region, country" of the place the client's address is in) and the YQL queries for places by
 * name and for a place's forecast (https://query.yahooapis.com/v1/public/yql), answered from
 * data/weather.json, in Fahrenheit.
 */
public class WeatherServer {

    private static final Pattern PLACES = Pattern.compile("select \\* from geo\\.places where text=\"(.*)\"");
    private static final Pattern FORECAST = Pattern.compile("select \\* from weather\\.forecast where woeid=(\\d+)");

    /** The places and the client addresses they hold; tests may move a client elsewhere. */
    public static JSONObject data;

    static void register(HttpServer http, HttpServer https) throws Exception {
        data = new JSONObject(StandInServers.read("weather.json"));
        http.createContext("/", WeatherServer::locate);
        https.createContext("/v1/public/yql", WeatherServer::query);
    }

    private static void locate(HttpExchange exchange) throws IOException {
        String address = exchange.getRemoteAddress().getAddress().getHostAddress();
        try {
            JSONObject place = place(data.getJSONObject("clients").optString(address));
            if (place == null) {
                StandInServers.answer(exchange, 404, "text/html", "<html><body>Unknown address</body></html>");
                return;
            }
            String geo = "GeoIP: " + place.getString("name") + ", " + place.getString("region") + ", " + place.getString("country");
            StandInServers.answer(exchange, 200, "text/html; charset=utf-8", "<html><body><div id=\"result\">\n<p>IP: "
                    + address + "</p>\n<p>" + geo + "\n" + " ".repeat(50) + "</p>\n</div></body></html>");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void query(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawQuery();
        String q = "";
        for (String parameter : raw == null ? new String[0] : raw.split("&")) {
            if (parameter.startsWith("q=")) {
                q = URLDecoder.decode(parameter.substring(2), StandardCharsets.UTF_8);
            }
        }
        try {
            Matcher places = PLACES.matcher(q);
            Matcher forecast = FORECAST.matcher(q);
            JSONObject results = null;
            if (places.matches()) {
                JSONArray found = new JSONArray();
                JSONArray all = data.getJSONArray("places");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject place = all.getJSONObject(i);
                    if (place.getString("name").equalsIgnoreCase(places.group(1))) {
                        found.put(new JSONObject().put("name", place.getString("name")).put("woeid", place.getString("woeid"))
                                .put("country", new JSONObject().put("content", place.getString("country"))));
                    }
                }
                if (found.length() > 0) {
                    results = new JSONObject().put("place", found.length() == 1 ? found.get(0) : found);
                }
                answerQuery(exchange, found.length(), results);
            } else if (forecast.matches() && place(forecast.group(1)) != null && place(forecast.group(1)).has("forecast")) {
                JSONObject place = place(forecast.group(1));
                results = new JSONObject().put("channel", new JSONObject()
                        .put("location", new JSONObject().put("city", place.getString("name"))
                                .put("region", place.getString("region")).put("country", place.getString("country")))
                        .put("item", new JSONObject().put("condition", place.getJSONObject("condition"))
                                .put("forecast", place.getJSONArray("forecast"))));
                answerQuery(exchange, 1, results);
            } else {
                StandInServers.answer(exchange, 400, "application/json",
                        new JSONObject().put("error", new JSONObject().put("description", "Query syntax error(s) or no data: " + q)).toString());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void answerQuery(HttpExchange exchange, int count, JSONObject results) throws IOException, JSONException {
        JSONObject query = new JSONObject().put("count", count).put("results", results == null ? JSONObject.NULL : results);
        StandInServers.answer(exchange, 200, "application/json", new JSONObject().put("query", query).toString());
    }

    private static JSONObject place(String woeid) throws JSONException {
        JSONArray all = data.getJSONArray("places");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("woeid").equals(woeid)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }
}
