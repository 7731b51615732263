// Stand-in for the apps' web service: the *.asmx services that Model.post calls (Customer, Alarm, App,
// GPS, Goods, Loan, Statistics) and the RiskService vehicle catalogue. A small working replacement on
// localhost: users, devices, borrowers, cars, bindings, geofences, track points, alarms, display options
// and the car catalogue live in memory, loaded from a JSON data file; replies are computed from that
// store and writes change it.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    /** One endpoint: the request's parameters (names case-insensitive) and the token's user id. */
    interface Act {
        JSONObject run(Map<String, String> p, String me) throws Exception;
    }

    /** A refusal: the reply carries Result 1 (error_code 1 for the catalogue) and this message. */
    static class Refuse extends Exception {
        Refuse(String msg) {
            super(msg);
        }
    }

    static class Pt {
        long t;
        double lat, lng;
        String addr;
        int speed;
    }

    /** The keys of P3 that the display options switch on or off. */
    private static final String[] OPTIONAL = {"StatusInfo", "IsBindCar", "DeviceType", "BS", "BL", "YdayMileage", "IsTrack", "Type"};
    private static final String[] STATUS = {"正常", "已过期", "未定位"};

    private final Map<String, Act> acts = new HashMap<>();
    private final Map<String, JSONObject> users = new LinkedHashMap<>(), devices = new LinkedHashMap<>(),
            pledgers = new LinkedHashMap<>(), cars = new LinkedHashMap<>(), binds = new LinkedHashMap<>(),
            fences = new LinkedHashMap<>();
    private final Map<String, Set<String>> fenceDevices = new HashMap<>();
    private final Map<String, List<Pt>> points = new HashMap<>();
    private final List<JSONObject> alarms = new ArrayList<>();
    private final Map<String, JSONArray> options = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final JSONArray alarmTypes, defaultOptions, catalogue;
    private final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final HttpServer server;
    private final ExecutorService executor;
    private int seq = 100;

    /** With the default data file. */
    public Backend(int port) throws IOException, JSONException {
        this(port, (String) null);
    }

    /** dataFile null: stubs/data.json, looked up from the project root or from a module folder. */
    public Backend(int port, String dataFile) throws IOException, JSONException {
        this(port, new FileInputStream(dataFile != null ? dataFile
                : new File("stubs/data.json").exists() ? "stubs/data.json" : "../stubs/data.json"));
    }

    /** Loads the store from a JSON document (see stubs/data.json for its shape). */
    public Backend(int port, InputStream data) throws IOException, JSONException {
        JSONObject d;
        try (InputStream in = data) {
            d = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        load(users, d.getJSONArray("Users"), "UserID");
        load(devices, d.getJSONArray("Devices"), "DeviceID");
        load(pledgers, d.getJSONArray("Pledgers"), "ID");
        load(cars, d.getJSONArray("Cars"), "ID");
        load(binds, d.getJSONArray("CarDevices"), "CarDeviceID");
        load(fences, d.getJSONArray("Fences"), "ID");
        for (JSONObject f : fences.values()) {
            Set<String> s = new HashSet<>();
            JSONArray a = (JSONArray) f.remove("Devices");
            for (int i = 0; a != null && i < a.length(); i++)
                s.add(a.getString(i));
            fenceDevices.put(f.getString("ID"), s);
        }
        JSONObject pts = d.getJSONObject("Points");
        for (Iterator<String> it = pts.keys(); it.hasNext(); ) {
            String id = it.next();
            List<Pt> list = new ArrayList<>();
            JSONArray a = pts.getJSONArray(id);
            for (int i = 0; i < a.length(); i++) {
                JSONArray r = a.getJSONArray(i);
                Pt p = new Pt();
                p.t = time(r.getString(0));
                p.lat = r.getDouble(1);
                p.lng = r.getDouble(2);
                p.addr = r.getString(3);
                p.speed = r.optInt(4);
                list.add(p);
            }
            list.sort((x, y) -> Long.compare(x.t, y.t));
            points.put(id, list);
        }
        JSONArray a = d.getJSONArray("Alarms");
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            alarms.add(o.put("PositionTime", fmt.format(new Date(time(o.getString("PositionTime"))))));
        }
        alarmTypes = d.getJSONArray("AlarmTypes");
        defaultOptions = d.getJSONArray("Options");
        catalogue = d.getJSONArray("Catalogue");
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "backend-" + port);
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** args: port (0 = any free one, default 8040), optional data file. */
    public static void main(String[] args) throws Exception {
        Backend b = new Backend(args.length > 0 ? Integer.parseInt(args[0]) : 8040, args.length > 1 ? args[1] : null);
        b.start();
        System.out.println("Backend listening on http://127.0.0.1:" + b.getPort() + "/");
    }

    private void load(Map<String, JSONObject> m, JSONArray a, String key) throws JSONException {
        for (int i = 0; i < a.length(); i++)
            m.put(a.getJSONObject(i).getString(key), a.getJSONObject(i));
    }

    // ---- transport ----

    private void handle(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        String key = path.length < 2 ? "" : path[path.length - 2] + "/" + path[path.length - 1];
        Act act = acts.get(key);
        boolean cat = key.startsWith("RiskService.asmx/");
        Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        params(p, ex.getRequestURI().getRawQuery());
        params(p, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        byte[] body;
        int code = 200;
        if (act == null) {
            code = 404;
            body = ("No such service: " + key).getBytes(StandardCharsets.UTF_8);
        } else {
            JSONObject rs;
            try {
                String me = null;
                if (!key.equals("Customer.asmx/Jsonp_Login")) {
                    me = tokens.get(String.valueOf(p.containsKey("tokenString") ? p.get("tokenString") : p.get("token")));
                    if (me == null || !users.containsKey(me))
                        throw new Refuse("登录已失效，请重新登录！");
                }
                rs = act.run(p, me);
                rs.put(cat ? "error_code" : "Result", 0);
            } catch (Exception e) {
                String msg = e instanceof Refuse ? e.getMessage() : "参数错误：" + e.getMessage();
                rs = new JSONObject();
                try {
                    rs.put(cat ? "error_code" : "Result", 1).put(cat ? "error_msg" : "ErrorMsg", msg);
                } catch (JSONException ignored) {
                }
            }
            body = rs.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void params(Map<String, String> p, String s) {
        if (s == null || s.isEmpty())
            return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0)
                p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private void on(String key, Act a) {
        acts.put(key, a);
    }

    // ---- helpers ----

    /**
     * A time: "yyyy-M-d H:m:s" (any separators, missing parts 0), or relative to today's midnight as
     * "days H:m:s" (e.g. "-1 08:30:00" is yesterday at 08:30). -1 when there is no number in it.
     */
    long time(String s) {
        int[] v = new int[6];
        int n = 0;
        for (String x : s.trim().split("[^0-9]+"))
            if (!x.isEmpty() && n < 6)
                v[n++] = Integer.parseInt(x);
        if (n == 0)
            return -1;
        Calendar c = Calendar.getInstance();
        if (s.trim().matches("\\d{4}.*")) {
            c.clear();
            c.set(v[0], v[1] - 1, Math.max(v[2], 1), v[3], v[4], v[5]);
        } else {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.add(Calendar.DATE, s.trim().startsWith("-") ? -v[0] : v[0]);
            c.add(Calendar.SECOND, v[1] * 3600 + v[2] * 60 + v[3]);
        }
        return c.getTimeInMillis();
    }

    /** The "/Date(ms)/" form the app parses. */
    String net(String s) {
        return "/Date(" + time(s) + ")/";
    }

    String newId() {
        return String.valueOf(++seq);
    }

    static JSONObject copy(JSONObject to, JSONObject from, String... keys) throws JSONException {
        for (String k : keys)
            if (from.has(k))
                to.put(k, from.get(k));
        return to;
    }

    static JSONObject merge(JSONObject to, JSONObject from) throws JSONException {
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            to.put(k, from.get(k));
        }
        return to;
    }

    static JSONObject list(List<JSONObject> rows) throws JSONException {
        return new JSONObject().put("DataList", new JSONArray(rows));
    }

    static boolean has(String text, String q) {
        return text != null && text.contains(q);
    }

    /** The user and every account below it. */
    List<String> tree(String uid) {
        List<String> ids = new ArrayList<>();
        ids.add(uid);
        for (int i = 0; i < ids.size(); i++)
            for (JSONObject u : users.values())
                if (ids.get(i).equals(u.optString("ParentID")) && !ids.contains(u.optString("UserID")))
                    ids.add(u.optString("UserID"));
        return ids;
    }

    /** A user the token's user may act for: itself or an account below it. */
    JSONObject user(String me, String uid) throws Refuse {
        if (uid == null || !users.containsKey(uid) || !tree(me).contains(uid))
            throw new Refuse("账户不存在或无权访问！");
        return users.get(uid);
    }

    /** A record of m owned (UserID) by the token's user or an account below it. */
    JSONObject own(Map<String, JSONObject> m, String me, String id, String what) throws Refuse {
        JSONObject o = id == null ? null : m.get(id);
        if (o == null || !tree(me).contains(o.optString("UserID")))
            throw new Refuse(what + "不存在！");
        return o;
    }

    JSONObject device(String me, String id) throws Refuse {
        return own(devices, me, id, "设备");
    }

    /** Devices of the user, and of the accounts below it when child. */
    List<JSONObject> devs(String uid, boolean child) {
        List<String> ids = child ? tree(uid) : List.of(uid);
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject d : devices.values())
            if (ids.contains(d.optString("UserID")))
                r.add(d);
        return r;
    }

    JSONObject bindOf(String key, String id) {
        for (JSONObject b : binds.values())
            if (b.optString(key).equals(id))
                return b;
        return null;
    }

    void unbind(String key, String id) {
        binds.values().removeIf(b -> b.optString(key).equals(id));
    }

    List<Pt> pts(String did) {
        return points.getOrDefault(did, List.of());
    }

    List<Pt> pts(String did, long s, long e) {
        List<Pt> r = new ArrayList<>();
        for (Pt p : pts(did))
            if ((s < 0 || p.t >= s) && (e < 0 || p.t < e))
                r.add(p);
        return r;
    }

    Pt last(String did) {
        List<Pt> l = pts(did);
        return l.isEmpty() ? null : l.get(l.size() - 1);
    }

    static double dist(Pt a, Pt b) {
        double r = Math.PI / 180, x = (b.lng - a.lng) * r * Math.cos((a.lat + b.lat) / 2 * r), y = (b.lat - a.lat) * r;
        return 6371000 * Math.hypot(x, y);
    }

    JSONObject pos(Pt p) throws JSONException {
        return new JSONObject().put("BLat", p.lat).put("BLng", p.lng).put("Lat", p.lat).put("Lng", p.lng)
                .put("PositionTime", fmt.format(new Date(p.t))).put("Address", p.addr).put("Speed", p.speed);
    }

    int[] counts(String uid) {
        int bound = 0;
        List<JSONObject> ds = devs(uid, true);
        for (JSONObject d : ds)
            if (bindOf("DeviceID", d.optString("DeviceID")) != null)
                bound++;
        return new int[]{bound, ds.size()};
    }

    /** A device as the app's Car parser reads it: static data, latest position, status, car binding. */
    JSONObject car(JSONObject d) throws JSONException {
        String id = d.getString("DeviceID");
        JSONObject c = copy(new JSONObject(), d, "DeviceID", "IMEI", "InternalNum", "Model", "DeviceType", "SimNum",
                "IsOnline", "BL", "BS", "IsTrack", "HighFrequency", "Type");
        long end = time(d.getString("ValidEnd"));
        c.put("ValidFrom", net(d.getString("ValidFrom"))).put("ValidEnd", "/Date(" + end + ")/");
        Pt p = last(id);
        int status = end < System.currentTimeMillis() ? 1 : p == null ? 2 : 0;
        c.put("Status", status).put("StatusInfo", STATUS[status]);
        if (p != null)
            merge(c, pos(p)).put("Direction", 0);
        long today = time("0 00:00:00");
        List<Pt> y = pts(id, today - 86400000L, today);
        double m = 0;
        for (int i = 1; i < y.size(); i++)
            m += dist(y.get(i - 1), y.get(i));
        c.put("YdayMileage", Math.round(m / 1000));
        JSONObject b = bindOf("DeviceID", id);
        c.put("IsBindCar", b != null);
        if (b != null) {
            JSONObject car = cars.get(b.getString("CarID"));
            c.put("CarDeviceID", b.getString("CarDeviceID")).put("CarInfoID", car.getString("ID"))
                    .put("CarNumber", car.optString("CarNumber")).put("CarBrandName", car.optString("CarBrand"));
            copy(c, car, "CarValue");
            JSONObject pl = pledgers.get(car.optString("PledgerID"));
            if (pl != null)
                c.put("PledgerName", pl.optString("PledgerName")).put("PledgementID", pl.getString("ID"));
        }
        return c;
    }

    List<JSONObject> cars(List<JSONObject> ds) throws JSONException {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject d : ds)
            r.add(car(d));
        return r;
    }

    /** Login / account reply: profile in Response_Customer, counts and names at top level. */
    JSONObject info(JSONObject u) throws JSONException {
        JSONObject c = new JSONObject();
        for (String k : new String[]{"Address", "ContactPerson", "CustomerName", "CustomerType", "MobilePhone"})
            c.put(k, u.optString(k));
        int[] n = counts(u.getString("UserID"));
        return new JSONObject().put("UserID", u.getString("UserID")).put("UserName", u.optString("UserName"))
                .put("System", u.optString("System")).put("AleaQty", "" + n[0]).put("TempQty", "" + n[1])
                .put("Response_Customer", c);
    }

    JSONObject node(JSONObject u) throws JSONException {
        int[] n = counts(u.getString("UserID"));
        JSONArray children = new JSONArray();
        for (JSONObject c : users.values())
            if (u.getString("UserID").equals(c.optString("ParentID")))
                children.put(node(c));
        return new JSONObject().put("UserID", u.getString("UserID")).put("CustomerName", u.optString("CustomerName"))
                .put("AleaQty", "" + n[0]).put("TempQty", "" + n[1]).put("children", children);
    }

    JSONArray options(String me) throws JSONException {
        if (!options.containsKey(me))
            options.put(me, new JSONArray(defaultOptions.toString()));
        return options.get(me);
    }

    JSONObject fence(String me, String id) throws Refuse {
        return own(fences, me, id, "围栏");
    }

    /** One Json_QueryLoanInfo row: pledger, one of its cars (or none) and that car's device. */
    JSONObject loanRow(JSONObject pl, JSONObject car) throws JSONException {
        JSONObject r = new JSONObject().put("PledgementID", pl.getString("ID")).put("PledgerName", pl.optString("PledgerName"))
                .put("CreateTime", net(pl.optString("CreateTime")));
        if (car == null)
            return r;
        copy(r, car, "CarNumber", "CarBrand", "CarVersion", "VIN", "CarValue", "ContractID", "ContractName").put("CarInfoID", car.getString("ID"))
                .put("PledgeTime", net(car.getString("PledgeTime"))).put("RepayTime", net(car.getString("RepayTime")))
                .put("CarRemark", car.optString("Remark"));
        JSONObject b = bindOf("CarID", car.getString("ID"));
        if (b != null)
            copy(r, car(devices.get(b.getString("DeviceID"))), "CarDeviceID", "DeviceID", "IMEI", "InternalNum",
                    "Model", "BS", "BL", "Address", "BLat", "BLng", "PositionTime");
        return r;
    }

    // ---- endpoints ----

    private void routes() {
        // Customer.asmx
        on("Customer.asmx/Jsonp_Login", (p, me) -> {
            for (JSONObject u : users.values())
                if (u.optString("UserName").equals(p.get("userName"))) {
                    if (!u.optString("Password").equals(p.get("password")))
                        break;
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, u.getString("UserID"));
                    return info(u).put("Token", token);
                }
            throw new Refuse("用户名或密码错误！");
        });
        on("Customer.asmx/Jsonp_GetDevicePositionByUserID", (p, me) -> {
            String q = p.getOrDefault("queryString", "");
            List<JSONObject> rows = new ArrayList<>();
            int[] n = new int[6];
            for (JSONObject c : cars(devs(user(me, p.get("userID")).getString("UserID"), true))) {
                if (!q.isEmpty() && !has(c.optString("DeviceID"), q) && !has(c.optString("IMEI"), q) && !has(c.optString("InternalNum"), q)
                        && !has(c.optString("CarNumber"), q) && !has(c.optString("PledgerName"), q))
                    continue;
                rows.add(c);
                int k = c.optBoolean("IsOnline") ? 2 : 4, b = c.optBoolean("IsBindCar") ? 1 : 0;
                n[0]++;
                n[1] += b;
                n[k]++;
                n[k + 1] += b;
            }
            return list(rows).put("allCount", n[0]).put("allBindCount", n[1]).put("onLineCount", n[2])
                    .put("onLineBindCount", n[3]).put("offLineCount", n[4]).put("offLineBindCount", n[5]);
        });
        on("Customer.asmx/GetRecursiveUserByUserID", (p, me) -> node(user(me, p.get("userID"))));
        on("Customer.asmx/Jsonp_SetPwd", (p, me) -> {
            JSONObject u = users.get(me);
            if (!u.optString("Password").equals(p.get("oldPwd")))
                throw new Refuse("原密码错误！");
            u.put("Password", p.get("newPwd"));
            return new JSONObject();
        });
        on("Customer.asmx/Jsonp_GetUserInfoByUserID", (p, me) -> info(user(me, p.get("userID"))));
        on("Customer.asmx/Jsonp_AddChildUser", (p, me) -> {
            JSONObject u = new JSONObject(p.get("Param"));
            user(me, u.optString("ParentID"));
            for (JSONObject o : users.values())
                if (o.optString("UserName").equals(u.optString("UserName")))
                    throw new Refuse("该账号已存在！");
            u.put("UserID", newId());
            users.put(u.getString("UserID"), u);
            return new JSONObject();
        });
        on("Customer.asmx/Jsonp_ModifyUserInfo", (p, me) -> {
            JSONObject u = new JSONObject(p.get("Param"));
            merge(user(me, u.optString("UserID")), u);
            return new JSONObject();
        });
        on("Customer.asmx/Jsonp_GetDeviceInfoByUser", (p, me) ->
                list(cars(devs(user(me, p.get("userID")).getString("UserID"), "true".equals(p.get("showChild"))))));
        on("Customer.asmx/Jsonp_GetDeviceCanAllot", (p, me) -> {
            List<JSONObject> free = new ArrayList<>();
            for (JSONObject d : devs(user(me, p.get("userID")).getString("UserID"), true))
                if (bindOf("DeviceID", d.getString("DeviceID")) == null)
                    free.add(d);
            return list(cars(free));
        });
        on("Customer.asmx/Jsonp_GetDevicePositionByDeviceID", (p, me) -> list(cars(List.of(device(me, p.get("deviceID"))))));

        // Alarm.asmx: alarms and geofences
        on("Alarm.asmx/Jsonp_GetAlarmsByUser", (p, me) -> {
            List<JSONObject> ds = devs(user(me, p.get("UserID")).getString("UserID"), "true".equals(p.get("showChild")));
            long s = time(p.getOrDefault("StartTime", "")), e = time(p.getOrDefault("EndTime", ""));
            String type = p.getOrDefault("alarmType", "");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : alarms) {
                JSONObject d = devices.get(a.optString("DeviceID"));
                long t = time(a.getString("PositionTime"));
                if (d == null || !ds.contains(d) || s >= 0 && t < s || e >= 0 && t > e
                        || !type.isEmpty() && !type.equals(a.optString("AlarmType")))
                    continue;
                JSONObject c = car(d);
                JSONObject r = copy(new JSONObject(), c, "IMEI", "InternalNum", "CarNumber", "CarInfoID", "PledgerName", "PledgementID");
                if (c.has("CarValue"))
                    r.put("CarValue", "" + c.get("CarValue"));
                r.put("CustomerName", users.get(d.getString("UserID")).optString("CustomerName")).put("EqpName", d.optString("InternalNum"));
                rows.add(merge(r, a));
            }
            rows.sort((x, y) -> y.optString("PositionTime").compareTo(x.optString("PositionTime")));
            return list(rows);
        });
        on("Alarm.asmx/Jsonp_GetAlarmType", (p, me) -> new JSONObject().put("DataList", alarmTypes));
        on("Alarm.asmx/Jsonp_GetGeoFenceByUserID", (p, me) -> {
            String uid = user(me, p.get("UserID")).getString("UserID");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : fences.values())
                if (uid.equals(f.optString("UserID")))
                    rows.add(f);
            rows.sort((x, y) -> y.optString("CreateTime").compareTo(x.optString("CreateTime")));
            return list(rows);
        });
        on("Alarm.asmx/Jsonp_AddAreaScope", (p, me) -> {
            JSONObject f = new JSONObject(p.get("areaScope"));
            user(me, f.optString("UserID"));
            f.put("ID", newId()).put("CreateTime", fmt.format(new Date()));
            fences.put(f.getString("ID"), f);
            fenceDevices.put(f.getString("ID"), new HashSet<>());
            return new JSONObject();
        });
        on("Alarm.asmx/Jsonp_ModifyAreaScope", (p, me) -> {
            JSONObject f = new JSONObject(p.get("areaScope"));
            f.remove("CreateTime");
            f.remove("UserID");
            merge(fence(me, f.optString("ID")), f);
            return new JSONObject();
        });
        on("Alarm.asmx/Jsonp_DeleteGeoFence", (p, me) -> {
            fences.remove(fence(me, p.get("geoFenceID")).getString("ID"));
            fenceDevices.remove(p.get("geoFenceID"));
            return new JSONObject();
        });
        on("Alarm.asmx/Jsonp_GetBindDeviceByGeoFence", (p, me) -> {
            Set<String> bound = fenceDevices.get(fence(me, p.get("geoFenceID")).getString("ID"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject d : devices.values())
                if (bound.contains(d.getString("DeviceID")))
                    rows.add(car(d).put("BindGeoFence", true));
            return list(rows);
        });
        on("Alarm.asmx/Jsonp_GetDeviceByGeoFence", (p, me) -> {
            JSONObject f = fence(me, p.get("geoFenceID"));
            Set<String> bound = fenceDevices.get(f.getString("ID"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : cars(devs(f.getString("UserID"), true)))
                rows.add(c.put("BindGeoFence", bound.contains(c.getString("DeviceID"))));
            return list(rows);
        });
        // The app sends every ticked device ("A;B"), so the list is the fence's new set of devices.
        on("Alarm.asmx/Jsonp_BindDeviceToGeoFence", (p, me) -> {
            Set<String> bound = new HashSet<>();
            for (String id : p.getOrDefault("deviceID", "").split(";"))
                if (!id.isEmpty())
                    bound.add(device(me, id).getString("DeviceID"));
            fenceDevices.put(fence(me, p.get("geoFenceID")).getString("ID"), bound);
            return new JSONObject();
        });
        on("Alarm.asmx/Jsonp_UnBindDeviceToGeoFence", (p, me) -> {
            fenceDevices.get(fence(me, p.get("geoFenceID")).getString("ID")).remove(p.get("deviceID"));
            return new JSONObject();
        });

        // App.asmx: display options and the home map
        on("App.asmx/Json_GetAPP_DisplayOption", (p, me) -> new JSONObject().put("DataList", options(me)));
        on("App.asmx/Json_ModifyAPP_DisplayOption", (p, me) -> {
            options.put(me, new JSONObject(p.get("param")).getJSONArray("DataList"));
            return new JSONObject();
        });
        // The optional keys appear only when selected in the token user's display options; an
        // all-zero box means no range. A device never located has no position to show.
        on("App.asmx/Json_GetDevicePositionByUserIDAndRange", (p, me) -> {
            double lat1 = Double.parseDouble(p.get("lat1")), lat2 = Double.parseDouble(p.get("lat2")),
                    lng1 = Double.parseDouble(p.get("lng1")), lng2 = Double.parseDouble(p.get("lng2"));
            boolean box = lat1 != 0 || lat2 != 0 || lng1 != 0 || lng2 != 0;
            int count = Integer.parseInt(p.getOrDefault("count", "100000"));
            Set<String> off = new HashSet<>(List.of(OPTIONAL));
            JSONArray o = options(me);
            for (int i = 0; i < o.length(); i++)
                if (o.getJSONObject(i).optBoolean("selected"))
                    off.remove(o.getJSONObject(i).optString("field"));
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : cars(devs(user(me, p.get("userID")).getString("UserID"), true))) {
                double lat = c.optDouble("BLat", 0), lng = c.optDouble("BLng", 0);
                if (rows.size() >= count || !c.has("BLat") || box && (lat < Math.min(lat1, lat2) || lat > Math.max(lat1, lat2)
                        || lng < Math.min(lng1, lng2) || lng > Math.max(lng1, lng2)))
                    continue;
                for (String k : off)
                    c.remove(k);
                rows.add(c);
            }
            return list(rows);
        });

        // GPS.asmx: replay and latest position
        on("GPS.asmx/Jsonp_GetReplayByDeviceID", (p, me) -> {
            JSONObject d = device(me, p.get("DeviceID"));
            List<JSONObject> rows = new ArrayList<>();
            for (Pt pt : pts(d.getString("DeviceID"), time(p.getOrDefault("StartTime", "")), time(p.getOrDefault("EndTime", ""))))
                rows.add(pos(pt));
            return list(rows).put("HighFrequency", d.optBoolean("HighFrequency"));
        });
        on("GPS.asmx/Jsonp_GetTrackByDeviceID", (p, me) -> {
            Pt pt = last(device(me, p.get("DeviceID")).getString("DeviceID"));
            if (pt == null)
                throw new Refuse("设备未定位！");
            return pos(pt);
        });

        // Goods.asmx: tracking switch
        on("Goods.asmx/Jsonp_DeviceOpenTrack", (p, me) -> {
            device(me, p.get("DeviceID")).put("IsTrack", true);
            return new JSONObject();
        });
        on("Goods.asmx/Jsonp_DeviceCloseTrack", (p, me) -> {
            device(me, p.get("DeviceID")).put("IsTrack", false);
            return new JSONObject();
        });

        // Loan.asmx: pledgers (borrowers), their cars and the cars' devices
        on("Loan.asmx/Json_QueryLoanInfo", (p, me) -> {
            List<String> ids = tree(user(me, p.get("userID")).getString("UserID"));
            String q = p.getOrDefault("queryString", "");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject pl : pledgers.values()) {
                if (!ids.contains(pl.optString("UserID")))
                    continue;
                List<JSONObject> cs = new ArrayList<>();
                for (JSONObject c : cars.values())
                    if (pl.getString("ID").equals(c.optString("PledgerID")))
                        cs.add(c);
                if (cs.isEmpty())
                    cs.add(null);
                for (JSONObject c : cs) {
                    JSONObject r = loanRow(pl, c);
                    if (q.isEmpty() || has(r.optString("PledgerName"), q) || has(r.optString("CarNumber"), q)
                            || has(r.optString("InternalNum"), q) || has(r.optString("DeviceID"), q))
                        rows.add(r);
                }
            }
            return list(rows);
        });
        on("Loan.asmx/Jsonp_AddPledgement", (p, me) -> {
            JSONObject pl = new JSONObject(p.get("pledgement"));
            user(me, pl.optString("UserID"));
            pl.put("ID", newId()).put("CreateTime", fmt.format(new Date()));
            pledgers.put(pl.getString("ID"), pl);
            return new JSONObject().put("PledgementID", pl.getString("ID"));
        });
        on("Loan.asmx/Jsonp_ModifyPledger", (p, me) -> {
            JSONObject pl = new JSONObject(p.get("param"));
            pl.remove("UserID");
            merge(own(pledgers, me, pl.optString("ID"), "借款人"), pl);
            return new JSONObject();
        });
        on("Loan.asmx/Jsonp_DelPledger", (p, me) -> {
            String id = own(pledgers, me, p.get("pledgerID"), "借款人").getString("ID");
            for (Iterator<JSONObject> it = cars.values().iterator(); it.hasNext(); ) {
                JSONObject c = it.next();
                if (id.equals(c.optString("PledgerID"))) {
                    unbind("CarID", c.getString("ID"));
                    it.remove();
                }
            }
            pledgers.remove(id);
            return new JSONObject();
        });
        on("Loan.asmx/Jsonp_GetPledgerInfo", (p, me) -> {
            JSONObject pl = own(pledgers, me, p.get("pledgerID"), "借款人");
            JSONObject r = new JSONObject().put("PledgementID", pl.getString("ID"));
            for (String k : new String[]{"PledgerName", "IDCardType", "IDCardNumber", "ContactName", "ContactPhone", "Address", "Remak"})
                r.put(k, pl.optString(k));
            return list(List.of(r));
        });
        on("Loan.asmx/Jsonp_AddCarInfo", (p, me) -> {
            JSONObject c = new JSONObject(p.get("carInfo"));
            user(me, c.optString("UserID"));
            own(pledgers, me, c.optString("PledgerID"), "借款人");
            c.put("ID", newId());
            cars.put(c.getString("ID"), c);
            return new JSONObject();
        });
        on("Loan.asmx/Jsonp_ModifyCarInfo", (p, me) -> {
            JSONObject c = new JSONObject(p.get("carInfo"));
            c.remove("UserID");
            merge(own(cars, me, c.optString("ID"), "车辆"), c);
            return new JSONObject();
        });
        on("Loan.asmx/Jsonp_GetCarInfo", (p, me) -> {
            JSONObject c = own(cars, me, p.get("carID"), "车辆");
            return list(List.of(new JSONObject().put("carInfo", c).put("PledgeTime", net(c.getString("PledgeTime")))
                    .put("RepayTime", net(c.getString("RepayTime")))));
        });
        on("Loan.asmx/Jsonp_DelCar", (p, me) -> {
            String id = own(cars, me, p.get("carID"), "车辆").getString("ID");
            unbind("CarID", id);
            cars.remove(id);
            return new JSONObject();
        });
        on("Loan.asmx/Jsonp_SetCarUnBindDevice", (p, me) -> {
            JSONObject b = binds.get(p.get("carDeviceID"));
            if (b == null)
                throw new Refuse("绑定关系不存在！");
            own(cars, me, b.getString("CarID"), "车辆");
            binds.remove(b.getString("CarDeviceID"));
            return new JSONObject();
        });
        // param is {'DataList':[{'CarID':'..','DeviceID':'..'}]} (single quotes, which org.json reads).
        on("Loan.asmx/Jsonp_CarBindDevice", (p, me) -> {
            JSONArray a = new JSONObject(p.get("param")).getJSONArray("DataList");
            for (int i = 0; i < a.length(); i++) {
                String car = own(cars, me, a.getJSONObject(i).getString("CarID"), "车辆").getString("ID");
                String dev = device(me, a.getJSONObject(i).getString("DeviceID")).getString("DeviceID");
                unbind("CarID", car);
                unbind("DeviceID", dev);
                String id = newId();
                binds.put(id, new JSONObject().put("CarDeviceID", id).put("CarID", car).put("DeviceID", dev));
            }
            return new JSONObject();
        });

        // Statistics.asmx: stops = runs of points within 100 m of the run's first point lasting at least Duration s
        on("Statistics.asmx/Jsonp_GetStopStatisticsByDeviceID", (p, me) -> {
            String did = device(me, p.get("DeviceID")).getString("DeviceID");
            List<Pt> ps = pts(did, time(p.getOrDefault("StartTime", "")), time(p.getOrDefault("EndTime", "")));
            long min = Long.parseLong(p.getOrDefault("Duration", "900"));
            JSONArray stops = new JSONArray();
            for (int i = 0; i < ps.size(); ) {
                int j = i;
                while (j + 1 < ps.size() && dist(ps.get(i), ps.get(j + 1)) <= 100)
                    j++;
                Pt a = ps.get(i), b = ps.get(j);
                long s = (b.t - a.t) / 1000;
                if (s < min || j == i) {
                    i++;
                    continue;
                }
                stops.put(new JSONObject().put("Start_PositionTime", fmt.format(new Date(a.t)))
                        .put("End_PositionTime", fmt.format(new Date(b.t)))
                        .put("Duration", (s >= 3600 ? s / 3600 + "小时" : "") + s % 3600 / 60 + "分钟")
                        .put("Start_Address", a.addr).put("Start_BLat", a.lat).put("Start_BLng", a.lng)
                        .put("End_BLat", b.lat).put("End_BLng", b.lng));
                i = j + 1;
            }
            return new JSONObject().put("StopStatisticsList", new JSONArray()
                    .put(new JSONObject().put("DeviceID", did).put("Response_StopDetailList", stops)));
        });

        // RiskService.asmx: the vehicle catalogue (brands > series > models)
        on("RiskService.asmx/Jsonp_GetCarBrandList", (p, me) -> {
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < catalogue.length(); i++)
                rows.add(copy(new JSONObject(), catalogue.getJSONObject(i), "brand_id", "brand_name"));
            return new JSONObject().put("brand_list", new JSONArray(rows));
        });
        on("RiskService.asmx/Jsonp_GetCarSeriesList", (p, me) -> {
            List<JSONObject> rows = new ArrayList<>();
            for (int i = 0; i < catalogue.length(); i++)
                if (catalogue.getJSONObject(i).getString("brand_id").equals(p.get("brandId"))) {
                    JSONArray s = catalogue.getJSONObject(i).getJSONArray("series");
                    for (int j = 0; j < s.length(); j++)
                        rows.add(copy(new JSONObject(), s.getJSONObject(j), "series_id", "series_name", "series_group_name"));
                }
            return new JSONObject().put("series_list", new JSONArray(rows));
        });
        on("RiskService.asmx/Jsonp_GetCarModelList", (p, me) -> {
            JSONArray models = new JSONArray();
            for (int i = 0; i < catalogue.length(); i++) {
                JSONArray s = catalogue.getJSONObject(i).getJSONArray("series");
                for (int j = 0; j < s.length(); j++)
                    if (s.getJSONObject(j).getString("series_id").equals(p.get("seriesId")))
                        models = s.getJSONObject(j).getJSONArray("models");
            }
            return new JSONObject().put("model_list", models);
        });
    }
}
