/*
 * Stand-in for the app's backend: a small HTTP server (JDK com.sun.net.httpserver) answering
 * POST .../index.php?methodName=X for every action of BKApi. Answers are computed from the JSON
 * data file beside it (backend-data.json, or the file named by the system property
 * bk.backend.data) and the form fields sent: filtered by country, by the timestamps sent, paged by
 * the index sent. Push tokens (updatepush) and support mails (exceptionEmail) are kept in memory.
 * Start: BackendServer.start(0) in tests, or `java ... backend.BackendServer 8080` for a try.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {

    /** Items per page of the paged actions (the app counts pages of 20); "total" is the item count. */
    public static final int PAGE_SIZE = 20;

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final HttpServer server;
    private final JsonObject data;
    private final List<String> tokens = new CopyOnWriteArrayList<>();
    private final List<String> mails = new CopyOnWriteArrayList<>();

    private BackendServer(int port) throws IOException {
        String file = System.getProperty("bk.backend.data", "stubs/backend/backend-data.json");
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The base URL to give Retrofit (system property bk.api.url). */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/app_services/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Push tokens received by updatepush, in order. */
    public List<String> tokens() {
        return Collections.unmodifiableList(tokens);
    }

    /** Support mail bodies received by exceptionEmail, in order. */
    public List<String> mails() {
        return Collections.unmodifiableList(mails);
    }

    /** The loaded data set; changes to it show in the next answers. */
    public JsonObject data() {
        return data;
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + backend.baseUrl() + " (run the app with -Dbk.api.url=" + backend.baseUrl() + ")");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> f = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String method = query.getOrDefault("methodName", "");
        int http = 200;
        JsonObject answer;
        if (!"POST".equals(exchange.getRequestMethod())) {
            http = 405;
            answer = reply(405, "Only POST is answered", null);
        } else {
            answer = answer(method, f);
            if (answer == null) {
                http = 404;
                answer = reply(404, "Unknown methodName: " + method, null);
            }
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(http, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Computes the answer to one action, or null for an unknown action. */
    private JsonObject answer(String method, Map<String, String> f) {
        String country = f.get("country_id");
        boolean byCountry = method.endsWith("Model") || method.equals("getAllData");
        if (byCountry && empty(country)) return reply(406, "Invalid params", null);
        switch (method) {
            case "bk_settings":
                return reply(200, "Success", data.get("settings"));
            case "checkfilter": {
                JsonElement on = data.getAsJsonObject("couponColor").get(String.valueOf(country));
                return on == null ? reply(204, "No data found", null) : reply(200, "Success", on);
            }
            case "getCountry": {
                JsonArray list = select("countries", null, f.get("c_timestamp"));
                return list.size() == 0 ? reply("204", "No data found", null) : reply("200", "Success", list);
            }
            case "getPrivacyT":
                return privacyAndTerms(country, f.get("privacy_timestamp"), f.get("terms_timestamp"));
            case "getPushData":
                return pushData(f.get("status"), f.get("id"));
            case "updatepush":
                return keep(tokens, f.get("id"), "Token updated");
            case "exceptionEmail":
                return keep(mails, f.get("email_body"), "Mail sent");
            case "getAllData":
                return allData(f);
            case "couponsModel":
                if (empty(f.get("udid")) || empty(f.get("token"))) return reply(406, "Invalid params", null);
                return paged("CouponsModel", select("coupons", country, f.get("cp_timestamp")), f);
            case "promotionsModel":
                return paged("promotions", select("promotions", country, f.get("pro_timestamp")), f);
            case "categoriesModel":
                return paged("categoriesModel", select("categories", country, f.get("cat_timestamp")), f);
            case "restaurantsModel":
                return paged("restaurantsModel", select("restaurants", country, f.get("r_timestamp")), f);
            case "productsModel":
                return paged("ProductsModel", inCategory(select("products", country, null), f.get("category_id")), f);
            case "ficilities":
                return paged("getFacilities", select("facilities", null, f.get("fac_timestamp")), f);
            default:
                return null;
        }
    }

    private JsonObject reply(Object status, String message, JsonElement payload) {
        JsonObject o = new JsonObject();
        if (status instanceof Integer) o.addProperty("status", (Integer) status);
        else o.addProperty("status", (String) status);
        o.addProperty("message", message);
        o.add("data", payload == null ? JsonNull.INSTANCE : payload);
        return o;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** Items of a list of the data file, of the country (when given) and updated after since (when sent). */
    private JsonArray select(String list, String country, String since) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            if (country != null && !country.equals(string(item, "countryId"))) continue;
            if (!empty(since) && string(item, "datetimeUpdated").compareTo(since) <= 0) continue;
            out.add(item);
        }
        return out;
    }

    private JsonArray inCategory(JsonArray items, String categoryId) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            if (string(e.getAsJsonObject(), "categoryId").equals(categoryId)) out.add(e);
        }
        return out;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** One page (1-based index) of the items: 406 without an index, 204 past the end. */
    private JsonObject paged(String listKey, JsonArray items, Map<String, String> f) {
        int page;
        try {
            page = Integer.parseInt(f.get("index"));
        } catch (NumberFormatException e) {
            return reply(406, "Invalid params", null);
        }
        if (page < 1) return reply(406, "Invalid params", null);
        int from = (page - 1) * PAGE_SIZE;
        if (from >= items.size()) return reply(204, "No data found", null);
        JsonArray slice = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + PAGE_SIZE); i++) slice.add(items.get(i));
        JsonObject d = new JsonObject();
        d.addProperty("total", String.valueOf(items.size()));
        d.add(listKey, slice);
        return reply(200, "Success", d);
    }

    private JsonObject privacyAndTerms(String country, String privacySince, String termsSince) {
        JsonArray found = select("privacyAndTerms", String.valueOf(country), null);
        if (found.size() == 0) return reply("204", "No data found", null);
        JsonObject texts = found.get(0).getAsJsonObject();
        String updated = string(texts, "datetimeUpdated");
        boolean privacy = empty(privacySince) || updated.compareTo(privacySince) > 0;
        boolean terms = empty(termsSince) || updated.compareTo(termsSince) > 0;
        if (!privacy && !terms) return reply("204", "No data found", null);
        JsonObject model = new JsonObject();
        model.add("privacy", privacy ? texts.get("privacy") : JsonNull.INSTANCE);
        model.add("terms", terms ? texts.get("terms") : JsonNull.INSTANCE);
        return reply("200", "Success", model);
    }

    /** Status "1" asks for a coupon, "2" for a promotion, by id; their restaurant ids go out as restsIds. */
    private JsonObject pushData(String status, String id) {
        String list = "1".equals(status) ? "coupons" : "2".equals(status) ? "promotions" : null;
        if (list == null || empty(id)) return reply("406", "Invalid params", null);
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            if (!id.equals(string(item, "id"))) continue;
            JsonElement rests = item.remove(list.equals("coupons") ? "couponsRests" : "promotionsRests");
            item.add("restsIds", rests == null ? JsonNull.INSTANCE : rests);
            return reply("200", "Success", item);
        }
        return reply("204", "No data found", null);
    }

    private JsonObject keep(List<String> into, String value, String message) {
        if (empty(value)) return reply(406, "Invalid params", null);
        into.add(value);
        return reply(200, message, null);
    }

    /** Every list at once, each per its own timestamp; products also as product/category pairs. */
    private JsonObject allData(Map<String, String> f) {
        String country = f.get("country_id");
        JsonObject d = new JsonObject();
        d.add("CountriesModel", select("countries", null, f.get("c_timestamp")));
        d.add("restaurantsModel", select("restaurants", country, f.get("r_timestamp")));
        d.add("CouponsModel", select("coupons", country, f.get("cp_timestamp")));
        d.add("categoriesModel", select("categories", country, f.get("cat_timestamp")));
        JsonArray products = select("products", country, f.get("p_timestamp"));
        d.add("ProductsModel", products);
        d.add("getFacilities", select("facilities", null, f.get("fac_timestamp")));
        d.add("promotions", select("promotions", country, f.get("pro_timestamp")));
        JsonArray pairs = new JsonArray();
        for (JsonElement p : products) {
            JsonObject pair = new JsonObject();
            pair.addProperty("productId", string(p.getAsJsonObject(), "id"));
            pair.addProperty("categoryId", string(p.getAsJsonObject(), "categoryId"));
            pairs.add(pair);
        }
        d.add("products_category", pairs);
        boolean none = true;
        for (String key : d.keySet()) none &= d.getAsJsonArray(key).size() == 0;
        return none ? reply(204, "No data found", null) : reply(200, "Success", d);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        if (empty(encoded)) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
