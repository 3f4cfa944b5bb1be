// A stand-in, for local runs and tests, for the app's own server (ad config, accounts, VIP plans
// and orders), the body-segmentation cloud service (aip.baidubce.com) and WeChat's sign-in
// endpoints (api.weixin.qq.com). Users, orders and tokens live in memory while it runs; the ad
// config and the VIP plans come from a JSON data file (system property standin.data).
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;

public final class StandInServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Serialized as the app's User model (null fields are left out). */
    static final class User {
        String appid, username, nickName, password, loginType, createDate, vipType, vipDay, vipDeadline, orderNo;
        int isVip;
    }

    static final class Order {
        String orderNo, userKey, productKey, productPrice;
        boolean paid;
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final JsonObject data;
    private final Map<String, User> users = new HashMap<>();          // key: appid + "/" + username
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<String> segTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> wxTokens = new ConcurrentHashMap<>(); // token -> openid
    private final AtomicLong orderSeq = new AtomicLong();
    private volatile String lastOrderNo;

    private StandInServer(int port, JsonObject data) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static StandInServer start(int port) {
        String file = System.getProperty("standin.data", "stubs/standin/server-data.json");
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return new StandInServer(port, JsonParser.parseReader(in).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** For tests: the billing service reports the order paid. True when the order exists. */
    public synchronized boolean markPaid(String orderNo) {
        Order o = orderNo == null ? null : orders.get(orderNo);
        if (o != null) o.paid = true;
        return o != null;
    }

    /** For tests: the number of the most recently created order (null before any). */
    public String lastOrderNo() { return lastOrderNo; }

    public static void main(String[] args) {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
            Object answer = route(path, params(ex));
            send(ex, answer == null ? 404 : 200, answer == null ? map("error", "not_found", "error_description", path) : answer);
        } catch (Throwable t) {
            try {
                send(ex, 500, map("error", "internal_error", "error_description", t.toString()));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Query-string and form-body parameters, merged (the body wins). */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        for (String s : new String[] {ex.getRequestURI().getRawQuery(), new String(body.toByteArray(), StandardCharsets.UTF_8)}) {
            if (s == null) continue;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (pair.isEmpty()) continue;
                p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private Object route(String path, Map<String, String> p) throws IOException {
        if (path.endsWith("/oauth/2.0/token")) return segToken(p);
        if (path.endsWith("/rest/2.0/image-classify/v1/body_seg")) return bodySeg(p);
        if (path.endsWith("/sns/oauth2/access_token")) return wxToken(p);
        if (path.endsWith("/sns/userinfo")) return wxUserInfo(p);
        int i = path.lastIndexOf("/api/");
        if (i < 0) return null;
        synchronized (this) {
            switch (path.substring(i + 5)) {
                case "queryConfigByKey": return config(p.get("key"));
                case "doRegister": return register(p);
                case "dologin": return login(p);
                case "updatePsw": return updatePsw(p);
                case "delAccount": return delAccount(p);
                case "getVipGoods": return res(200, "success", plans());
                case "createOrder": return createOrder(p);
                case "queryOrder": return queryOrder(p);
                default: return null;
            }
        }
    }

    /** An ordered JSON object from key, value, key, value, ... */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> res(int code, String msg, Object obj) {
        return obj == null ? map("code", code, "msg", msg) : map("code", code, "msg", msg, "obj", obj);
    }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    // ---- app server ----

    private Object config(String key) {
        JsonElement c = key == null ? null : data.getAsJsonObject("configs").get(key);
        if (c == null) return map("code", 0, "msg", "配置不存在", "closeAd", 0);
        JsonObject o = c.getAsJsonObject();
        return map("code", 200, "msg", "success", "obj", o.get("obj"),
                "vacation", o.get("vacation").getAsInt(), "closeAd", o.get("closeAd").getAsInt());
    }

    private static String userKey(Map<String, String> p) {
        return (p.get("appid") == null ? "" : p.get("appid")) + "/" + p.get("username");
    }

    private Object register(Map<String, String> p) {
        String name = p.get("username"), pwd = p.get("pwd");
        if (empty(name) || empty(pwd)) return res(0, "用户名或密码不能为空", null);
        if (users.containsKey(userKey(p))) return res(1, "账号已存在", null);
        User u = new User();
        u.appid = p.get("appid");
        u.username = name;
        u.nickName = empty(p.get("nickName")) ? name : p.get("nickName");
        u.password = pwd;
        u.loginType = p.get("loginType");
        u.createDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        users.put(userKey(p), u);
        return res(200, "注册成功", u);
    }

    private Object login(Map<String, String> p) {
        User u = users.get(userKey(p));
        if (u == null) return res(0, "账号不存在", null);
        if (!u.password.equals(p.get("pwd"))) return res(0, "账号或密码错误", null);
        return res(200, "登录成功", u);
    }

    private Object updatePsw(Map<String, String> p) {
        User u = users.get(userKey(p));
        if (u == null) return res(0, "账号不存在", null);
        if (!u.password.equals(p.get("oldPsw"))) return res(0, "旧密码错误", null);
        if (empty(p.get("newPsw"))) return res(0, "新密码不能为空", null);
        u.password = p.get("newPsw");
        return res(200, "修改成功", u);
    }

    private Object delAccount(Map<String, String> p) {
        String key = userKey(p);
        User u = users.get(key);
        if (u == null) return res(0, "账号不存在", null);
        if (!u.password.equals(p.get("password"))) return res(0, "密码错误", null);
        users.remove(key);
        orders.values().removeIf(o -> o.userKey.equals(key));
        return res(200, "注销成功", null);
    }

    private List<JsonObject> plans() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("vipGoods")) {
            if ("1".equals(e.getAsJsonObject().get("productState").getAsString())) list.add(e.getAsJsonObject());
        }
        return list;
    }

    private Object createOrder(Map<String, String> p) {
        if (!users.containsKey(userKey(p))) return res(0, "账号不存在", null);
        JsonObject plan = null;
        for (JsonObject g : plans()) if (g.get("productKey").getAsString().equals(p.get("productKey"))) plan = g;
        if (plan == null) return res(0, "商品不存在", null);
        Order o = new Order();
        o.orderNo = "SO" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", orderSeq.incrementAndGet());
        o.userKey = userKey(p);
        o.productKey = p.get("productKey");
        o.productPrice = plan.get("productPrice").getAsString();
        orders.put(o.orderNo, o);
        lastOrderNo = o.orderNo;
        return res(200, "下单成功", map("orderNo", o.orderNo, "productKey", o.productKey, "productPrice", o.productPrice, "paid", false));
    }

    private Object queryOrder(Map<String, String> p) {
        Order o = p.get("orderNo") == null ? null : orders.get(p.get("orderNo"));
        User u = users.get(userKey(p));
        if (o == null || u == null || !o.userKey.equals(userKey(p))) return res(0, "订单不存在", null);
        if (!o.paid) return res(2, "订单未支付", null);
        // Plan "0" is lifetime; "1" gives 30 days from now and "2" 365 days.
        int days = "0".equals(o.productKey) ? 0 : "2".equals(o.productKey) ? 365 : 30;
        u.isVip = 1;
        u.vipType = o.productKey;
        u.vipDeadline = days == 0 ? "" : LocalDate.now().plusDays(days).toString();
        u.vipDay = days == 0 ? "" : String.valueOf(days);
        u.orderNo = o.orderNo;
        return res(200, "支付成功", u);
    }

    // ---- body segmentation ----

    private Object segToken(Map<String, String> p) {
        // Any non-empty client_id is accepted and client_secret is not read, and the token stays
        // valid until the server stops, whatever expires_in says. Baidu's token endpoint checks
        // both credentials against a registered app, and its answer also carries refresh_token,
        // scope and session fields.
        if (!"client_credentials".equals(p.get("grant_type")) || empty(p.get("client_id"))) {
            return map("error", "invalid_client", "error_description", "unknown client id or unsupported grant type");
        }
        String token = "24." + randomHex(16) + "." + randomHex(8);
        segTokens.add(token);
        return map("access_token", token, "expires_in", 2592000);
    }

    private Object bodySeg(Map<String, String> p) throws IOException {
        long logId = RANDOM.nextLong() & Long.MAX_VALUE;
        if (p.get("access_token") == null || !segTokens.contains(p.get("access_token"))) {
            return map("error_code", 110, "error_msg", "Access token invalid or no longer valid", "log_id", logId);
        }
        byte[] png = null;
        try {
            if (!empty(p.get("image"))) png = BodySeg.foreground(Base64.getMimeDecoder().decode(p.get("image")));
        } catch (IllegalArgumentException e) {
            png = null;
        }
        if (png == null) return map("error_code", 216201, "error_msg", "image format error", "log_id", logId);
        // The type parameter is not read, and only foreground is returned. The real body_seg
        // service chooses among labelmap, scoremap and foreground through type, and also reports
        // person_num and person_info.
        return map("foreground", Base64.getEncoder().encodeToString(png), "log_id", logId);
    }

    // ---- WeChat sign-in ----

    private Object wxToken(Map<String, String> p) {
        if (empty(p.get("code"))) return map("errcode", 40029, "errmsg", "invalid code");
        // Only code is checked here; appid, secret and grant_type are not read. A code can be used
        // again and always gives the same openid through its MD5. WeChat checks the app's
        // credentials, accepts each code once and also returns refresh_token.
        String openid = "o" + md5Hex(p.get("code")).substring(0, 16), token = randomHex(24);
        wxTokens.put(token, openid);
        return map("access_token", token, "expires_in", 7200, "openid", openid, "scope", "snsapi_userinfo");
    }

    private Object wxUserInfo(Map<String, String> p) {
        String openid = p.get("openid"), token = p.get("access_token");
        if (token == null || openid == null || !openid.equals(wxTokens.get(token))) {
            return map("errcode", 40001, "errmsg", "invalid credential");
        }
        // Only openid, nickname and sex come back, and tokens never expire here. WeChat's userinfo
        // answer also carries headimgurl, province, city, country, privilege and, for bound apps,
        // unionid.
        return map("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4), "sex", 0);
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    private static String md5Hex(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
