// Stand-in for the servers that the app talks to, none of which can be had here: the app's own
// backend (its API host, /api/v1/...), WeChat's sns API (/sns/...) and the short-url service
// (/create.php). One small HTTP server on the loopback port that the app's string resources name.
// Every API call is checked as the backend would: the request id is recovered from the clientAuth
// code (c/TimedToken's layout), the sign is made again with the app's secret, and clientInfo is
// decrypted (AES/ECB/PKCS5, the key being the sign's first 16 characters).
package com.qualavel.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers WeChat's sns OAuth calls with less than WeChat does. Codes are checked only for their
 * shape and for single use, and the app secret is never read. Access tokens never expire, and user
 * info carries only openid, nickname and avatar url.
 */
public class BackendServer {
    public static final int PORT = 18480;
    private static final String SIGN_SECRET = "YOUR_SIGN_SECRET";
    private static final int TOKEN_SALT = 1953271456;
    private static final long EPOCH_2000 = 946656000000L;
    private static BackendServer running;

    private final Gson gson = new Gson();
    private final String host = "http://127.0.0.1:" + PORT;
    private final HttpServer server;
    private volatile String latestVersion = "1.5.0";
    private volatile boolean forceUpdate;

    private final Map<String, Map<String, Object>> usersByOpenId = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> usersByTicket = new ConcurrentHashMap<>();
    /** push token -> id of the user it is bound to, 0 while only uploaded */
    private final Map<String, Long> pushTokens = new ConcurrentHashMap<>();
    private final Map<String, String> usedCodes = new ConcurrentHashMap<>();
    /** access token -> openid */
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> shortUrls = new ConcurrentHashMap<>();

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The running server of this JVM, started on first use. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            running = new BackendServer();
        }
        return running;
    }

    /** The version that the startup config offers, and whether it is forced. */
    public void setLatestVersion(String version, boolean forced) {
        latestVersion = version;
        forceUpdate = forced;
    }

    /** The push tokens that devices have sent, with the user id each is bound to (0: none). */
    public Map<String, Long> pushTokens() {
        return pushTokens;
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start();
        if (args.length > 0) {
            server.setLatestVersion(args[0], args.length > 1 && Boolean.parseBoolean(args[1]));
        }
        System.out.println("[backend] listening on " + server.host);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/api/v1/")) {
                reply(exchange, 200, gson.toJson(api(exchange, path)));
            } else if (path.equals("/sns/oauth2/access_token")) {
                reply(exchange, 200, gson.toJson(accessToken(query(exchange))));
            } else if (path.equals("/sns/userinfo")) {
                reply(exchange, 200, gson.toJson(userInfo(query(exchange))));
            } else if (path.equals("/create.php")) {
                String url = decode(form(body(exchange)).get("url"));
                if (url == null || !url.matches("https?://.+")) {
                    reply(exchange, 400, gson.toJson(map("error", "invalid url")));
                    return;
                }
                String id = Integer.toString(shortUrls.size() + 1, 36);
                shortUrls.put(id, url);
                reply(exchange, 200, gson.toJson(map("tinyurl", host + "/s/" + id)));
            } else if (path.startsWith("/s/") && shortUrls.containsKey(path.substring(3))) {
                exchange.getResponseHeaders().set("Location", shortUrls.get(path.substring(3)));
                reply(exchange, 302, "");
            } else if (path.startsWith("/download/")) {
                exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
                reply(exchange, 200, "PK apk " + path);
            } else {
                reply(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, String.valueOf(e));
        }
    }

    private Map<String, Object> api(HttpExchange exchange, String path) throws IOException {
        JsonObject auth;
        try {
            auth = gson.fromJson(exchange.getRequestHeaders().getFirst("clientAuth"), JsonObject.class);
        } catch (RuntimeException e) {
            auth = null;
        }
        if (auth == null || !auth.has("sign") || !auth.has("code") || !auth.has("rd")) {
            return error(1001, "missing clientAuth");
        }
        Integer requestId = requestIdOf(auth.get("code").getAsString());
        if (requestId == null) {
            return error(1002, "invalid code");
        }
        String[] parts = path.split("/");
        String signed = parts[parts.length - 2] + "/" + parts[parts.length - 1];
        String sign = auth.get("sign").getAsString();
        if (!DigestUtils.md5Hex(signed + requestId + auth.get("rd").getAsString() + SIGN_SECRET).equals(sign)) {
            return error(1003, "invalid sign");
        }
        Map<String, Object> device = decryptDevice(exchange.getRequestHeaders().getFirst("clientInfo"), sign);
        if (device == null) {
            return error(1004, "invalid clientInfo");
        }
        String ticket = auth.has("ticket") && !auth.get("ticket").isJsonNull() ? auth.get("ticket").getAsString() : null;
        Map<String, String> fields = form(body(exchange));
        switch (signed) {
            case "ab/ba":
                return login(fields);
            case "ac/ca":
                return pushToken(fields, ticket);
            case "af/fa":
                return startupConfig(String.valueOf(device.get("appVer")));
            default:
                return error(1404, "unknown api " + signed);
        }
    }

    private Map<String, Object> login(Map<String, String> fields) {
        if (!"1".equals(fields.get("type"))) {
            return error(2001, "unsupported login type");
        }
        JsonObject info;
        try {
            info = gson.fromJson(fields.get("info"), JsonObject.class);
        } catch (RuntimeException e) {
            info = null;
        }
        if (info == null || !info.has("openid")) {
            return error(2002, "missing openid");
        }
        String openId = info.get("openid").getAsString();
        Map<String, Object> user = usersByOpenId.get(openId);
        if (user == null) {
            user = new LinkedHashMap<>();
            user.put("id", usersByOpenId.size() + 1);
            user.put("openid", openId);
            user.put("is_new", "1");
            usersByOpenId.put(openId, user);
        } else {
            user.put("is_new", "0");
        }
        user.put("name", info.has("nickname") ? info.get("nickname").getAsString() : "");
        user.put("avatar", info.has("headimgurl") ? info.get("headimgurl").getAsString() : "");
        String ticket = UUID.randomUUID().toString().replace("-", "");
        usersByTicket.put(ticket, user);
        Map<String, Object> result = error(0, "ok");
        result.put("ticket", ticket);
        result.put("user", user);
        return result;
    }

    private Map<String, Object> pushToken(Map<String, String> fields, String ticket) {
        String token = fields.get("token");
        String act = fields.get("act");
        if (token == null || token.isEmpty()) {
            return error(3001, "missing token");
        }
        if ("upload".equals(act)) {
            pushTokens.putIfAbsent(token, 0L);
        } else if ("bind".equals(act)) {
            Map<String, Object> user = ticket == null ? null : usersByTicket.get(ticket);
            if (user == null) {
                return error(3002, "invalid ticket");
            }
            pushTokens.put(token, ((Number) user.get("id")).longValue());
        } else if ("unbind".equals(act)) {
            pushTokens.remove(token);
        } else {
            return error(3003, "unknown act");
        }
        return error(0, "ok");
    }

    private Map<String, Object> startupConfig(String appVersion) {
        boolean update = compareVersions(latestVersion, appVersion) > 0;
        Map<String, Object> result = error(0, "ok");
        result.put("update", update);
        result.put("force_update", update && forceUpdate);
        result.put("version", latestVersion);
        result.put("url", host + "/download/qualavel-" + latestVersion + ".apk");
        return result;
    }

    private Map<String, Object> accessToken(Map<String, String> query) {
        String code = query.get("code");
        // WeChat issues its codes from its own authorization page and checks appid and secret.
        // Here, any code shaped as a name, a dot and 32 lowercase hex digits passes, but only
        // once, and the secret parameter is ignored.
        if (!"authorization_code".equals(query.get("grant_type")) || code == null
                || !code.matches("[A-Za-z0-9_]+\\.[0-9a-f]{32}") || usedCodes.putIfAbsent(code, code) != null) {
            return map("errcode", 40029, "errmsg", "invalid code");
        }
        String account = code.substring(0, code.indexOf('.'));
        // Unlike WeChat's opaque ids, the openid here comes from the appid and the code's name.
        // The same name and appid therefore give the same 28-character openid on every login: "o"
        // plus the first 27 hex digits of md5("appid:name").
        String openId = "o" + DigestUtils.md5Hex(query.get("appid") + ":" + account).substring(0, 27);
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(accessToken, openId + ":" + account);
        // Unlike WeChat's reply, this one has no refresh_token. The access token also stays valid
        // for as long as the server runs, although expires_in says 7200 seconds.
        return map("access_token", accessToken, "expires_in", 7200, "openid", openId, "scope", "snsapi_userinfo");
    }

    private Map<String, Object> userInfo(Map<String, String> query) {
        String holder = accessTokens.get(String.valueOf(query.get("access_token")));
        if (holder == null || !holder.startsWith(query.get("openid") + ":")) {
            return map("errcode", 40001, "errmsg", "invalid credential");
        }
        String openId = query.get("openid");
        // WeChat's userinfo also carries sex, province, city, country and privilege. This reply
        // gives only the openid, a nickname taken from the code's name, and a headimgurl on this
        // server.
        return map("openid", openId, "nickname", holder.substring(holder.indexOf(':') + 1),
                "headimgurl", host + "/avatar/" + openId + ".png");
    }

    /** The request id held in a clientAuth code, or null when the code is not valid. */
    static Integer requestIdOf(String code) {
        if (code == null || !code.matches("[0-9a-f]{64}")) {
            return null;
        }
        byte[] content = new byte[20];
        byte[] hash = new byte[16];
        for (int i = 0; i < 16; i++) {
            int even = Integer.parseInt(code.substring(i * 4, i * 4 + 2), 16);
            int odd = Integer.parseInt(code.substring(i * 4 + 2, i * 4 + 4), 16);
            content[i] = (byte) (((even >> 2) & 0x0f) | (((odd >> 2) & 0x0f) << 4));
            hash[i] = (byte) (((even >> 4) & 0x0c) | (even & 0x03) | (odd & 0xc0) | ((odd & 0x03) << 4));
        }
        for (int i = 0; i < 4; i++) {
            content[16 + i] = (byte) (TOKEN_SALT >> (8 * i));
        }
        try {
            byte[] expected = Arrays.copyOf(MessageDigest.getInstance("MD5").digest(content), 16);
            if (!Arrays.equals(expected, hash)) {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        long validUntil = EPOCH_2000 + 1000L * readInt(content, 12);
        return validUntil < System.currentTimeMillis() ? null : readInt(content, 4);
    }

    private static int readInt(byte[] bytes, int at) {
        return ((bytes[at] & 0xff) << 24) | ((bytes[at + 1] & 0xff) << 16) | ((bytes[at + 2] & 0xff) << 8) | (bytes[at + 3] & 0xff);
    }

    private Map<String, Object> decryptDevice(String clientInfo, String sign) {
        if (clientInfo == null || sign.length() < 16) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sign.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
            String json = new String(cipher.doFinal(Base64.getDecoder().decode(clientInfo)), StandardCharsets.UTF_8);
            Map<String, Object> device = gson.fromJson(json, HashMap.class);
            return device != null && device.containsKey("appVer") ? device : null;
        } catch (Exception e) {
            return null;
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static Map<String, Object> error(int code, String message) {
        return map("code", code, "message", message);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The app posts its API fields unencoded, so they are read as they come. */
    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return fields;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (Map.Entry<String, String> entry : form(raw).entrySet()) {
                query.put(entry.getKey(), decode(entry.getValue()));
            }
        }
        return query;
    }

    private static String decode(String value) {
        try {
            return value == null ? null : URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
