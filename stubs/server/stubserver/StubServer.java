/*
 * Stand-in for the app's own server (the driver service behind MyCommon.httpUrl, see API.md): answers every path the app
 * posts to from its own state, loaded from stubs/server/seed.json and changed by each request. It checks each sign with
 * the app's key, keeps sign-ins (regId), work status and last position of each driver, moves orders through their
 * states, pages the lists and serves a placeholder APK. Tests start it in-process on a free port; a person runs main().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StubServer {

    /** The paths answered with JSON (every other path but the APK is a 404). */
    static final List<String> PATHS = List.of("User/Login", "User/LoginOut", "User/SetLonLat", "User/GetLonLat",
            "User/SetWorkStatus", "Serve/CheckLogin", "Serve/ListServe", "AppCare/GetNewAndroidVersionServe",
            "OrderBusiness/PageWaitReceipt", "OrderBusiness/PageForServe", "OrderBusiness/OrderDetail",
            "OrderBusiness/Receipt", "OrderBusiness/ServeStart", "OrderBusiness/OrderCancelServe",
            "OrderBusiness/ServeEnd", "OrderBusiness/OrderCashPay", "OrderBusiness/StatisticsForServe",
            "api/AppService/Orders", "api/AppService/OrderDetail");

    /** The live state: seed.json as loaded, changed by the requests. Handlers synchronise on it. */
    public final JSONObject db;
    /** Newest app version name reported by AppCare/GetNewAndroidVersionServe. */
    public volatile String version;
    private final HttpServer server;

    private StubServer(HttpServer server) throws Exception {
        this.server = server;
        db = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
        version = db.getString("version");
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer stub = new StubServer(http);
        http.createContext("/", stub::handle);
        http.start();
        return stub;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on http://127.0.0.1:" + stub.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        if (path.equals("apk/serve.apk")) {
            send(ex, 200, "application/vnd.android.package-archive",
                    ("stand-in APK, version " + version + "\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!PATHS.contains(path)) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject reply = new JSONObject();
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject req = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            Object data;
            synchronized (db) {
                data = answer(path, req);
            }
            reply.put("error", 0).put("data", data).put("message", "");
        } catch (Exception e) {
            String msg = e instanceof IllegalStateException ? e.getMessage() : "请求错误：" + e.getMessage();
            try {
                reply.put("error", 1).put("data", JSONObject.NULL).put("message", msg);
            } catch (Exception ignored) {
            }
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The reply's data for one path; a refusal throws IllegalStateException with the message shown to the user. */
    private Object answer(String path, JSONObject req) throws Exception {
        String timeStr = req.optString(path.startsWith("api/AppService/") ? "timestr" : "timeStr");
        if (!md5(timeStr + db.getString("signKey")).equals(req.optString("sign"))) {
            throw new IllegalStateException("签名错误");
        }
        String userCode = req.optString("userCode");
        JSONObject data = new JSONObject();
        switch (path) {
            case "User/Login": {
                JSONObject d = null;
                JSONArray drivers = db.getJSONArray("drivers");
                for (int i = 0; i < drivers.length(); i++) {
                    JSONObject x = drivers.getJSONObject(i);
                    if (x.getString("phone").equals(req.optString("phone"))
                            && x.getString("password").equals(req.optString("password"))) {
                        d = x;
                    }
                }
                if (d == null) {
                    throw new IllegalStateException("手机号或密码错误");
                }
                d.put("appOs", req.optString("os")).put("regId", req.optString("regId"));
                data.put("user", new JSONObject().put("userCode", d.getString("userCode"))
                        .put("name", d.getString("name")).put("phone", d.getString("phone")));
                data.put("userAppInfo", new JSONObject().put("appOs", d.getString("appOs")).put("regId", d.getString("regId")));
                data.put("ERPUser", new JSONObject().put("Userid", d.getString("Userid")));
                return data;
            }
            case "User/LoginOut":
                driver(userCode).remove("regId");
                return data;
            case "Serve/CheckLogin": {
                JSONObject d = findDriver(userCode);
                return data.put("loginOut", d != null && d.has("regId") && !d.getString("regId").equals(req.optString("regId")));
            }
            case "User/SetLonLat":
                driver(userCode).put("lat", req.getDouble("lat")).put("lon", req.getDouble("lon"));
                return data;
            case "User/SetWorkStatus":
                driver(userCode).put("workStatus", req.getInt("workStatus"));
                return data;
            case "User/GetLonLat": {
                JSONObject o = order(req.optString("orderBusinessCode"));
                data.put("userLonLat", lonLat(o));
                return data.put("orderGoodsDTO", new JSONObject().put("latStart", o.get("latStart"))
                        .put("lonStart", o.get("lonStart")).put("latEnd", o.get("latEnd")).put("lonEnd", o.get("lonEnd")));
            }
            case "Serve/ListServe": {
                JSONArray list = new JSONArray();
                JSONArray drivers = db.getJSONArray("drivers");
                for (int i = 0; i < drivers.length(); i++) {
                    JSONObject d = drivers.getJSONObject(i);
                    Object info = !d.has("appOs") ? JSONObject.NULL : new JSONObject()
                            .put("currentLon", nul(d.opt("lon"))).put("currentLat", nul(d.opt("lat")));
                    list.put(new JSONObject().put("userDTO", userDTO(d)).put("userAppInfo", info));
                }
                JSONObject b = db.getJSONObject("business");
                return data.put("serveDTOList", list).put("business", new JSONObject().put("lat", b.get("lat")).put("lon", b.get("lon")));
            }
            case "AppCare/GetNewAndroidVersionServe":
                return data.put("version", version).put("apkUrl", "http://127.0.0.1:" + port() + "/apk/serve.apk");
            case "OrderBusiness/PageWaitReceipt":
            case "OrderBusiness/PageForServe": {
                JSONObject d = driver(userCode);
                boolean waiting = path.endsWith("PageWaitReceipt");
                JSONArray rows = new JSONArray();
                JSONArray orders = db.getJSONArray("orders");
                for (int i = 0; i < orders.length(); i++) {
                    JSONObject o = orders.getJSONObject(i);
                    if (waiting ? o.getInt("status") == 11 : o.getInt("status") != 11 && userCode.equals(o.optString("userCode"))) {
                        rows.put(orderRow(o, d));
                    }
                }
                data.put("pageInfoOrderBusinessDTO", new JSONObject().put("list", page(rows, req)));
                if (waiting) {
                    JSONObject f = figures(userCode);
                    data.put("address", db.getJSONObject("business").getString("address"))
                            .put("workStatus", d.optInt("workStatus", 1)).put("count", f.get("count")).put("money", f.get("money"));
                }
                return data;
            }
            case "OrderBusiness/StatisticsForServe":
                driver(userCode);
                return figures(userCode);
            case "OrderBusiness/OrderDetail": {
                JSONObject o = order(req.optString("orderBusinessCode"));
                data.put("order", new JSONObject().put("receivePhone", o.getString("receivePhone")));
                data.put("orderBusiness", new JSONObject().put("createTime", o.getString("createTime"))
                        .put("status", o.getInt("status")).put("price", o.getDouble("price"))
                        .put("payType", nul(o.opt("payType"))).put("payTime", nul(o.opt("payTime"))));
                data.put("listOrderGoodsDTO", new JSONArray().put(goods(o)));
                data.put("userLonLat", lonLat(o));
                JSONObject serve = o.has("userCode") ? new JSONObject().put("userDTO", userDTO(driver(o.getString("userCode"))))
                        .put("startTime", nul(o.opt("startTime"))).put("endTime", nul(o.opt("endTime"))) : null;
                data.put("orderServeDTO", nul(serve));
                return data.put("orderBusinessAppraise", nul(o.opt("appraise")));
            }
            case "OrderBusiness/Receipt":
                return move(req, 11, 12, null);
            case "OrderBusiness/ServeStart":
                return move(req, 12, 13, "startTime");
            case "OrderBusiness/OrderCancelServe":
                return move(req, 12, 18, null);
            case "OrderBusiness/ServeEnd":
                return move(req, 13, 14, "endTime");
            case "OrderBusiness/OrderCashPay":
                move(req, 14, 15, "payTime");
                order(req.optString("orderBusinessCode")).put("payType", "cash");
                return data;
            case "api/AppService/Orders": {
                JSONArray rows = new JSONArray();
                JSONArray erp = db.getJSONArray("erpOrders");
                for (int i = 0; i < erp.length(); i++) {
                    if (erp.getJSONObject(i).getString("Userid").equals(req.optString("userid"))) {
                        rows.put(erpRow(erp.getJSONObject(i)));
                    }
                }
                return new JSONArray().put(new JSONObject().put("ListERPHealthOrderDTO", page(rows, req)));
            }
            default: { // api/AppService/OrderDetail
                JSONArray erp = db.getJSONArray("erpOrders");
                for (int i = 0; i < erp.length(); i++) {
                    if (erp.getJSONObject(i).getString("Orderid").equals(req.optString("orderid"))) {
                        return new JSONArray().put(erpRow(erp.getJSONObject(i)));
                    }
                }
                throw new IllegalStateException("订单不存在");
            }
        }
    }

    /** One order action: the order must be in state from (and, but for taking it, the caller's); stamps timeField. */
    private JSONObject move(JSONObject req, int from, int to, String timeField) throws Exception {
        String userCode = req.optString("userCode");
        driver(userCode);
        JSONObject o = order(req.optString("orderBusinessCode"));
        if (from != 11 && !userCode.equals(o.optString("userCode"))) {
            throw new IllegalStateException("不是您的订单");
        }
        if (o.getInt("status") != from) {
            throw new IllegalStateException("订单状态已变更，无法操作");
        }
        o.put("status", to);
        if (from == 11) {
            o.put("userCode", userCode);
        }
        if (timeField != null) {
            o.put(timeField, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        }
        return new JSONObject();
    }

    /** count and money of the driver's paid orders (status 15, 16), in all and today (by payTime). */
    private JSONObject figures(String userCode) throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int count = 0, countToday = 0;
        double money = 0, moneyToday = 0;
        JSONArray orders = db.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            int s = o.getInt("status");
            if ((s == 15 || s == 16) && userCode.equals(o.optString("userCode"))) {
                count++;
                money += o.getDouble("price");
                if (o.optString("payTime").startsWith(today)) {
                    countToday++;
                    moneyToday += o.getDouble("price");
                }
            }
        }
        return new JSONObject().put("count", count).put("money", Math.round(money * 100) / 100.0)
                .put("countToday", countToday).put("moneyToday", Math.round(moneyToday * 100) / 100.0);
    }

    private JSONObject orderRow(JSONObject o, JSONObject d) throws Exception {
        int arrive = d.has("lat") ? (int) Math.round(metres(d.getDouble("lat"), d.getDouble("lon"),
                o.getDouble("latStart"), o.getDouble("lonStart"))) : 0;
        return new JSONObject().put("orderBusinessCode", o.getString("orderBusinessCode")).put("status", o.getInt("status"))
                .put("price", o.getDouble("price")).put("createTime", o.getString("createTime"))
                .put("distanceArrive", arrive).put("listOrderGoodsDTO", new JSONArray().put(goods(o)));
    }

    private static JSONObject goods(JSONObject o) throws Exception {
        JSONObject g = new JSONObject();
        for (String k : new String[]{"nameStart", "nameEnd", "distance", "latStart", "lonStart", "latEnd", "lonEnd"}) {
            g.put(k, o.get(k));
        }
        return g;
    }

    private JSONObject erpRow(JSONObject row) throws Exception {
        JSONObject r = new JSONObject(row.toString());
        JSONObject goods = r.getJSONObject("eRPHealthGoodsDTO");
        goods.put("ImgZhutu", "http://127.0.0.1:" + port() + "/" + goods.getString("ImgZhutu"));
        return r;
    }

    /** The serving driver's last position {lat, lon}, or JSONObject.NULL. */
    private Object lonLat(JSONObject o) throws Exception {
        JSONObject d = findDriver(o.optString("userCode"));
        return d == null || !d.has("lat") ? JSONObject.NULL : new JSONObject().put("lat", d.get("lat")).put("lon", d.get("lon"));
    }

    private static JSONObject userDTO(JSONObject d) throws Exception {
        return new JSONObject().put("name", d.getString("name")).put("phone", d.getString("phone"));
    }

    private JSONObject findDriver(String userCode) throws Exception {
        JSONArray drivers = db.getJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            if (drivers.getJSONObject(i).getString("userCode").equals(userCode)) {
                return drivers.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject driver(String userCode) throws Exception {
        JSONObject d = findDriver(userCode);
        if (d == null) {
            throw new IllegalStateException("用户不存在");
        }
        return d;
    }

    private JSONObject order(String code) throws Exception {
        JSONArray orders = db.getJSONArray("orders");
        for (int i = 0; i < orders.length(); i++) {
            if (orders.getJSONObject(i).getString("orderBusinessCode").equals(code)) {
                return orders.getJSONObject(i);
            }
        }
        throw new IllegalStateException("订单不存在");
    }

    /** Rows of page pageIndex (from 1) of pageSize rows. */
    private static JSONArray page(JSONArray rows, JSONObject req) throws Exception {
        int size = req.optInt("pageSize", 10);
        JSONArray out = new JSONArray();
        for (int i = (req.optInt("pageIndex", 1) - 1) * size; i >= 0 && i < rows.length() && out.length() < size; i++) {
            out.put(rows.get(i));
        }
        return out;
    }

    private static Object nul(Object v) {
        return v == null ? JSONObject.NULL : v;
    }

    /** Haversine distance in metres. */
    static double metres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Lowercase hex MD5 of the text. */
    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
