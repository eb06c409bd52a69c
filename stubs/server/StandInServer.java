/*
 * Stand-in for the app's config, verify and login servers, which can't be had here
 * (their addresses in the app are placeholders). Written from the app's callers; every
 * answer is computed from the request and the data files config.json, verify.json and
 * users.json in the data directory (system property server.data, default stubs/server).
 * Serves on 127.0.0.1, port from system property server.port (default 0 = a free port).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves three JSON POST paths on a local HttpServer and answers from rows read once from the data
 * files when it is built. route parses each request body as a JSON object and wraps the handler's
 * result; a null result or a runtime exception becomes status "F" with count 0 and an empty data
 * string, otherwise "S" with count 1. verify decrypts "ut" with utKey to get a time, decrypts
 * every other field with that time plus paramKey, and looks up param1 as a product serial. scans
 * keeps a per-serial count of successful verify calls for the server's lifetime.
 */
public class StandInServer {
    private final HttpServer http;
    private final JsonArray config;
    private final JsonObject verify;
    private final JsonArray users;
    private final Map<String, Integer> scans = new ConcurrentHashMap<>();

    private StandInServer(Path dir, int port) throws IOException {
        config = read(dir.resolve("config.json")).getAsJsonArray();
        verify = read(dir.resolve("verify.json")).getAsJsonObject();
        users = read(dir.resolve("users.json")).getAsJsonArray();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/api/getConfig", this::config);
        route("/api/verify/check/product/auth", this::verify);
        route("/mobileapi/v1/auth/login", this::login);
        http.start();
    }

    public static StandInServer start() throws IOException {
        return new StandInServer(Path.of(System.getProperty("server.data", "stubs/server")),
                Integer.getInteger("server.port", 0));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().baseUrl());
    }

    private static JsonElement read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file));
    }

    /** Answers {"info":{status,count},"dataset":{"data":..}}; a null or failing handler result is a refusal. */
    private void route(String path, Function<JsonObject, JsonElement> handler) {
        http.createContext(path, ex -> {
            if (!ex.getRequestURI().getPath().equals(path)) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            JsonElement data;
            try {
                data = handler.apply(JsonParser.parseString(
                        new String(ex.getRequestBody().readAllBytes(), UTF_8)).getAsJsonObject());
            } catch (RuntimeException e) {
                data = null;
            }
            JsonObject info = new JsonObject();
            info.addProperty("status", data == null ? "F" : "S");
            info.addProperty("count", data == null ? 0 : 1);
            JsonObject dataset = new JsonObject();
            dataset.add("data", data == null ? new JsonPrimitive("") : data);
            JsonObject body = new JsonObject();
            body.add("info", info);
            body.add("dataset", dataset);
            byte[] bytes = body.toString().getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
    }

    /** The first row whose values for all the keys equal the query's. */
    private static JsonObject find(JsonArray rows, JsonObject query, String... keys) {
        for (JsonElement e : rows) {
            JsonObject row = e.getAsJsonObject();
            // A row lacking one of the keys gives null here and throws, so route answers a
            // refusal.
            if (Arrays.stream(keys).allMatch(k -> row.get(k).equals(query.get(k)))) {
                return row;
            }
        }
        return null;
    }

    private JsonElement config(JsonObject q) {
        JsonObject row = find(config, q, "appName", "deviceTy");
        if (row == null) {
            return null;
        }
        JsonArray rows = new JsonArray();
        rows.add(row);
        return rows;
    }

    private JsonElement verify(JsonObject q) {
        String time = decrypt(q.get("ut").getAsString(), verify.get("utKey").getAsString());
        String key = time + verify.get("paramKey").getAsString();
        JsonObject params = new JsonObject();
        for (Map.Entry<String, JsonElement> e : q.entrySet()) {
            if (!e.getKey().equals("ut")) {
                params.addProperty(e.getKey(), decrypt(e.getValue().getAsString(), key));
            }
        }
        params.add("serialNum", params.get("param1"));
        JsonObject product = find(verify.getAsJsonArray("products"), params, "serialNum");
        if (product == null) {
            return null;
        }
        String serial = product.get("serialNum").getAsString();
        JsonObject data = new JsonObject();
        data.add("goodsCd", product.get("goodsCd"));
        data.add("dstrbTy", product.get("dstrbTy"));
        data.addProperty("serialNum", serial);
        // merge returns the new total, so a serial's first scan reports 1 and its second reports
        // 2.
        data.addProperty("scanCount", scans.merge(serial, 1, Integer::sum));
        return data;
    }

    private JsonElement login(JsonObject q) {
        JsonObject user = find(users, q, "userId", "cmpnyCd", "userPwd");
        if (user == null) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.add("userId", user.get("userId"));
        return data;
    }

    /** The app's rule: AES-256/CBC/PKCS5, key = SHA-256(key string), IV = first 16 key bytes, Base64 text. */
    static String decrypt(String text, String key) {
        try {
            byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(k, 0, 16));
            return new String(c.doFinal(Base64.getDecoder().decode(text)), UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
