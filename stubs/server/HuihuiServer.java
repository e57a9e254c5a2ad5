// Stand-in for the app's backend: every path HuihuiApi and PhotoUploader call, data kept in memory.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Answers the app's JSON POSTs with code "0000", or another code and a message to show. Rows are
 * maps keyed by the field names the app's entities read. Without an executor the JDK server
 * answers one request at a time, so the tables need no locking.
 */
public class HuihuiServer implements HttpHandler {

    /** Records further apart than this many minutes belong to different measuring sessions. */
    static final int SESSION_GAP_MINUTES = 30;

    private final Gson gson = new Gson();
    private final Map<String, Map<String, String>> users = new HashMap<>();
    private final Map<String, Map<String, String>> members = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final List<Map<String, String>> temperatures = new ArrayList<>();
    private final Map<String, Map<String, String>> userDrugs = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> plans = new LinkedHashMap<>();
    /** One dose per time a plan lists: its plan, time and whether it is taken ("1"). */
    private final Map<String, Map<String, String>> doses = new LinkedHashMap<>();
    private final List<Map<String, String>> drugRecords = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private final Map<String, List<Map<String, String>>> sharedDrugs = gson.fromJson(
            new InputStreamReader(resource("drugs.json"), StandardCharsets.UTF_8),
            new TypeToken<Map<String, List<Map<String, String>>>>() { }.getType());
    private final JsonObject version = json("version.json");
    private final JsonObject shop = json("shop.json");
    private final JsonObject tips = json("tips.json");
    private int lastSerial = 1000;
    /** The request being answered, and the Host it was sent to. */
    private JsonObject q;
    private String host;

    /** Starts a server on port (0: a free one) and returns its URL, ending in "/". */
    public static String start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new HuihuiServer());
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Huihui backend stand-in at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        host = exchange.getRequestHeaders().getFirst("Host");
        q = new JsonObject();
        byte[] body = readAll(exchange.getRequestBody());
        String type = "application/json; charset=utf-8";
        byte[] out = null;
        try {
            if (path.matches("images/tipspic/cover/\\d+\\.png")) {
                out = cover(Integer.parseInt(path.replaceAll("\\D", "")));
                type = "image/png";
            } else if (pictures.containsKey(path)) {
                out = pictures.get(path);
                type = "image/jpeg";
            } else if (path.equals("download/" + version.get("apk").getAsString())) {
                out = readAll(resource(version.get("apk").getAsString()));
                type = "application/vnd.android.package-archive";
            } else if (path.equals("app/user/toTips.html")) {
                out = tipsPage(exchange.getRequestURI().getRawQuery());
                type = "text/html; charset=utf-8";
            } else if (path.equals("app/user/uploadMemberHeadImg.html")) {
                String url = "images/head/" + serial() + ".jpg";
                pictures.put(url, body);
                out = gson.toJson(ok(url)).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("app/") && path.endsWith(".html")) {
                q = body.length == 0 ? q : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                Object reply = answer(path.substring(4, path.length() - 5));
                out = reply == null ? null : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            out = gson.toJson(fail("Bad request: " + e, "请求有误：" + e)).getBytes(StandardCharsets.UTF_8);
        }
        int status = out == null ? 404 : 200;
        if (out == null) {
            out = ("Not found: /" + path).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(out);
        stream.close();
    }

    /** The reply to one JSON call (its path without "app/" and ".html"), or null if there is none. */
    private Object answer(String call) throws Exception {
        String user = s("username").isEmpty() ? s("usercode") : s("username");
        Map<String, String> u = users.get(user);
        Map<String, String> row;
        Map<String, Object> reply = ok("");
        switch (call) {
            // users
            case "user/registerUser":
                if (user.isEmpty() || u != null) {
                    return fail("This user name is taken", "该用户名已被注册");
                }
                u = row("userName", user, "password", s("password"), "userType", s("userType"), "creDt", now(),
                        "remark", s("name"), "openid", "1".equals(s("userType")) ? user : "");
                users.put(user, u);
                return withUser(reply, u);
            case "user/login":
                // A visitor signs in with the id of its social account; a user needs the password.
                if (u == null || !u.get("userType").equals(s("userType"))
                        || "0".equals(s("userType")) && !u.get("password").equals(s("password"))) {
                    return fail("Wrong user name or password", "用户名或密码错误");
                }
                u.put("lastLoginTime", now());
                return withUser(reply, u);
            case "user/changePassword":
                if (u == null) {
                    return fail("No such user", "用户不存在");
                }
                u.put("password", s("password"));
                return reply;

            // members of a user; a deleted member keeps its row with recStat "1"
            case "user/addOrModifyMember":
                row = s("memberserial").isEmpty() ? row("pkSerial", serial(), "userName", user, "recStat", "0")
                        : mine(members, "memberserial", "userName", user);
                if (row == null) {
                    return fail("No such member", "该成员不存在");
                }
                put(row, "memberName", "membername", "picUrl", "picurl", "sex", "sex", "birthday", "birthday");
                members.put(row.get("pkSerial"), row);
                return ok(row.get("pkSerial"));
            case "user/getMemberList":
                reply.put("infoList", where(members.values(), "userName", user, "recStat", s("recstat")));
                return reply;
            case "user/deleteMember":
                row = mine(members, "memberserial", "userName", user);
                if (row == null) {
                    return fail("No such member", "该成员不存在");
                }
                row.put("recStat", "1");
                for (Map<String, String> device : where(devices.values(), "memberSerial", row.get("pkSerial"))) {
                    device.put("memberSerial", "");
                }
                return reply;
            case "user/setCurrentMember":
                row = mine(devices, "maccode", "userName", user);
                if (row == null || mine(members, "memberserial", "userName", user) == null) {
                    return fail("No such thermometer or member", "体温计或成员不存在");
                }
                row.put("memberSerial", s("memberserial"));
                return reply;

            // thermometers: one user each
            case "equipment/bindEquipment":
                if (!devices.containsKey(s("maccode"))) {
                    devices.put(s("maccode"), row("macCode", s("maccode"), "userName", user, "memberSerial", ""));
                }
                // fall through: binding sets the alert settings as an update does
            case "equipment/updateUserEquipment":
                row = mine(devices, "maccode", "userName", user);
                if (row == null) {
                    return fail("This thermometer is bound to another account", "该体温计已绑定其他账号");
                }
                put(row, "alterTemperature", "altertemperature", "alterSpace", "alterspace");
                return reply;
            case "equipment/getEquipmentList":
                List<Map<String, String>> list = new ArrayList<>();
                for (Map<String, String> device : where(devices.values(), "userName", user)) {
                    list.add(join(new HashMap<>(device), members.get(device.get("memberSerial")), "memberName", "picUrl"));
                }
                reply.put("infoList", list);
                return reply;
            case "equipment/deleteEquipment":
                if (mine(devices, "maccode", "userName", user) == null) {
                    return fail("No such thermometer", "该体温计不存在");
                }
                devices.remove(s("maccode"));
                return ok("zh".equals(s("language")) ? "解绑成功" : "Thermometer unbound");

            // temperatures, "yyyy-MM-dd HH:mm" times (their text order is their time order)
            case "temperature/uploadTemperatureRecords":
                list = new ArrayList<>();
                for (JsonElement e : q.getAsJsonArray("list")) {
                    JsonObject r = e.getAsJsonObject();
                    // both must parse, for the sessions that read them
                    Float.parseFloat(s(r, "temperature"));
                    minutes(s(r, "recordtime"));
                    list.add(row("pkSerial", serial(), "macCode", s(r, "maccode"), "memberSerial", s(r, "memberserial"),
                            "recordTime", s(r, "recordtime"), "temperature", s(r, "temperature")));
                }
                temperatures.addAll(list);
                return reply;
            case "temperature/queryTemperatureRecord":
                reply.put("infoList", between(where(temperatures, "macCode", s("maccode"), "memberSerial", s("memberserial")), "recordTime"));
                return reply;
            case "temperature/queryNewestTempRecordByList":
                list = new ArrayList<>();
                for (JsonElement mac : q.getAsJsonArray("maclist")) {
                    List<Map<String, String>> records = sorted(where(temperatures, "macCode", mac.getAsString()), "recordTime");
                    if (!records.isEmpty()) {
                        list.add(records.get(records.size() - 1));
                    }
                }
                reply.put("infoList", list);
                return reply;
            case "temperature/queryTemperatureRecordLink":
                return sessions(reply);

            // drugs: the shared list and each user's own
            case "drugs/queryDrugsInfoListLike":
                list = new ArrayList<>(shared());
                list.addAll(where(userDrugs.values(), "userCode", user));
                reply.put("infoList", list);
                return reply;
            case "drugs/addOrUpdateUserDrugInfo":
                row = s("pkserial").isEmpty() ? row("pkSerial", serial(), "userCode", user) : mine(userDrugs, "pkserial", "userCode", user);
                if (row == null) {
                    return fail("No such drug of yours", "该自定义药品不存在");
                }
                put(row, "drugName", "drugname", "perPill", "perpill", "perDay", "perday", "remark", "remark", "perUnit", "perunit");
                userDrugs.put(row.get("pkSerial"), row);
                return ok(row.get("pkSerial"));
            case "drugs/deleteUserDrugInfo":
                if (mine(userDrugs, "pkserial", "userCode", user) == null) {
                    return fail("No such drug of yours", "该自定义药品不存在");
                }
                userDrugs.remove(s("pkserial"));
                return reply;

            // plans: a member takes a drug at the listed times
            case "drugs/peiZhiMemberDrugConfig":
                row = s("configserial").isEmpty() ? row("pkSerial", serial(), "userName", user, "creTime", now()) : plans.get(s("configserial"));
                if (row == null || members.get(s("memberserial")) == null || drug(s("drugserial")) == null) {
                    return fail("No such plan, member or drug", "用药计划、成员或药品不存在");
                }
                put(row, "memberSerial", "memberserial", "drugSerial", "drugserial", "recStat", "recstat", "perDay", "perday",
                        "perPill", "perpill", "useDay", "useday", "takedrugTimes", "takedrugtimes");
                plans.put(row.get("pkSerial"), row);
                // A new list of times replaces the doses; a time already taken stays taken.
                Set<String> taken = new HashSet<>();
                for (Map<String, String> dose : where(doses.values(), "plan", row.get("pkSerial"), "taken", "1")) {
                    taken.add(dose.get("time"));
                }
                doses.values().removeAll(where(doses.values(), "plan", row.get("pkSerial")));
                for (String time : s("takedrugtimes").split(",")) {
                    if (!time.trim().isEmpty()) {
                        String serial = serial();
                        doses.put(serial, row("pkSerial", serial, "plan", row.get("pkSerial"), "time", time.trim(),
                                "taken", taken.contains(time.trim()) ? "1" : "0"));
                    }
                }
                return ok(row.get("pkSerial"));
            case "drugs/queryMemberDrugConfig":
                List<Map<String, String>> medicines = new ArrayList<>();
                for (Map<String, String> plan : where(plans.values(), "userName", user)) {
                    medicines.add(medicine(plan));
                }
                reply.put("infoList2", medicines);
                return reply;
            case "drugs/queryMemberDrugConfigByPK":
            case "drugs/deleteMemberDrugConfigByPK":
            case "drugs/updateRecStat":
                row = plans.get(s("pkserial"));
                if (row == null) {
                    return fail("No such plan", "该用药计划不存在");
                }
                if (call.startsWith("drugs/query")) {
                    reply.put("memberDrugConfigVo", medicine(row));
                } else if (call.startsWith("drugs/delete")) {
                    plans.remove(s("pkserial"));
                    doses.values().removeAll(where(doses.values(), "plan", s("pkserial")));
                } else {
                    put(row, "recStat", "recstat");
                }
                return reply;
            case "drugs/addMemberDrugsRecord":
                row = doses.get(s("userdrugtaskpkserial"));
                if (row == null) {
                    return fail("No such dose", "该次用药不存在");
                }
                row.put("taken", "1");
                Map<String, String> record = row("pkSerial", serial(), "perPill", plans.get(row.get("plan")).get("perPill"));
                put(record, "memberSerial", "memberserial", "drugSerial", "drugserial", "takeTime", "taketime");
                drugRecords.add(join(record, drug(s("drugserial")), "drugName"));
                return reply;
            case "drugs/queryMemberDrugsRecord":
                reply.put("memberDrugRecordList", between(where(drugRecords, "memberSerial", s("memberserial")), "takeTime"));
                return reply;

            // the app itself
            case "user/checkAndroidVersion":
                reply.put("version", version.get("version"));
                reply.put("url", "http://" + host + "/download/" + version.get("apk").getAsString());
                return reply;
            case "user/getShangChengConfig":
                for (Map.Entry<String, JsonElement> e : shop.entrySet()) {
                    reply.put(e.getKey(), e.getValue());
                }
                return reply;
            default:
                return null;
        }
    }

    /** Measuring sessions of a thermometer and member, newest first, a page of them. */
    private Object sessions(Map<String, Object> reply) throws Exception {
        List<Map<String, String>> records = sorted(where(temperatures, "macCode", s("maccode"), "memberSerial", s("memberserial")), "recordTime");
        List<Map<String, String>> sessions = new ArrayList<>();
        int first = 0;
        for (int i = 1; i <= records.size(); i++) {
            if (i == records.size() || minutes(records.get(i).get("recordTime")) - minutes(records.get(i - 1).get("recordTime")) > SESSION_GAP_MINUTES) {
                sessions.add(0, session(records.subList(first, i)));
                first = i;
            }
        }
        int size = q.has("pagesize") && q.get("pagesize").getAsInt() > 0 ? q.get("pagesize").getAsInt() : 20;
        int page = Math.max(1, q.has("page") ? q.get("page").getAsInt() : 1);
        Map<String, Integer> pager = new HashMap<>();
        pager.put("page", page);
        pager.put("totalPage", (sessions.size() + size - 1) / size);
        reply.put("pager", pager);
        reply.put("infoList2", sessions.subList(Math.min((page - 1) * size, sessions.size()), Math.min(page * size, sessions.size())));
        return reply;
    }

    private Map<String, String> session(List<Map<String, String>> records) throws Exception {
        float max = -Float.MAX_VALUE, min = Float.MAX_VALUE, sum = 0;
        for (Map<String, String> record : records) {
            float t = Float.parseFloat(record.get("temperature"));
            max = Math.max(max, t);
            min = Math.min(min, t);
            sum += t;
        }
        Map<String, String> start = records.get(0), end = records.get(records.size() - 1);
        return join(row("macCode", start.get("macCode"), "memberSerial", start.get("memberSerial"),
                "startTime", start.get("recordTime"), "endTime", end.get("recordTime"),
                "totalMiniutes", String.valueOf(minutes(end.get("recordTime")) - minutes(start.get("recordTime"))),
                "maxTemperature", String.valueOf(max), "minTemperature", String.valueOf(min),
                "avgTemperature", String.valueOf(Math.round(sum / records.size() * 100) / 100f)),
                members.get(start.get("memberSerial")), "memberName");
    }

    /** A plan as the app reads it: with its member and drug, and its next dose not yet taken. */
    private Map<String, String> medicine(Map<String, String> plan) {
        Map<String, String> medicine = join(new HashMap<>(plan), members.get(plan.get("memberSerial")), "memberName", "picUrl");
        join(medicine, drug(plan.get("drugSerial")), "drugName", "perUnit");
        List<Map<String, String>> open = sorted(where(doses.values(), "plan", plan.get("pkSerial"), "taken", "0"), "time");
        Map<String, String> next = open.isEmpty() ? row("time", "", "pkSerial", "") : open.get(0);
        medicine.put("noteTime", next.get("time"));
        medicine.put("userDrugTaskPKSerial", next.get("pkSerial"));
        // The dose times as the server holds them: in time order, whatever order they came in.
        List<String> times = new ArrayList<>();
        for (Map<String, String> dose : sorted(where(doses.values(), "plan", plan.get("pkSerial")), "time")) {
            times.add(dose.get("time"));
        }
        medicine.put("takedrugTimes", String.join(",", times));
        return medicine;
    }

    private List<Map<String, String>> shared() {
        String language = s("language");
        return sharedDrugs.get(sharedDrugs.containsKey(language) ? language : "en");
    }

    private Map<String, String> drug(String serial) {
        for (Map<String, String> drug : shared()) {
            if (drug.get("pkSerial").equals(serial)) {
                return drug;
            }
        }
        return userDrugs.get(serial);
    }

    /** The article page for ?num=&language= (the English one where a language has none). */
    private byte[] tipsPage(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JsonObject articles = tips.getAsJsonObject(tips.has(params.get("language")) ? params.get("language") : "en");
        JsonArray article = articles.getAsJsonArray(String.valueOf(params.get("num")));
        if (article == null) {
            return null;
        }
        String title = article.get(0).getAsString();
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h2>" + title
                + "</h2><img src=\"/images/tipspic/cover/" + params.get("num") + ".png\" width=\"100%\"><p>"
                + article.get(1).getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    /** A plain placeholder cover: one solid colour, a different hue for each article. */
    private static byte[] cover(int id) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[320 * 180];
        Arrays.fill(pixels, java.awt.Color.HSBtoRGB(id * 0.13f, 0.35f, 0.9f));
        image.setRGB(0, 0, 320, 180, pixels, 0, 320);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // helpers

    private String s(String key) {
        return s(q, key);
    }

    private static String s(JsonObject object, String key) {
        JsonElement e = object.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Copies request keys into row fields: field, key, field, key... */
    private void put(Map<String, String> row, String... fieldKeys) {
        for (int i = 0; i < fieldKeys.length; i += 2) {
            row.put(fieldKeys[i], s(fieldKeys[i + 1]));
        }
    }

    private static Map<String, String> row(String... fieldValues) {
        Map<String, String> row = new LinkedHashMap<>();
        for (int i = 0; i < fieldValues.length; i += 2) {
            row.put(fieldValues[i], fieldValues[i + 1]);
        }
        return row;
    }

    /** The row the request names under key, if the owner field holds this user. */
    private Map<String, String> mine(Map<String, Map<String, String>> table, String key, String owner, String user) {
        Map<String, String> row = table.get(s(key));
        return row != null && user.equals(row.get(owner)) ? row : null;
    }

    /** Rows whose fields hold the values given: field, value, field, value... */
    private static List<Map<String, String>> where(Collection<Map<String, String>> rows, String... fieldValues) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : rows) {
            if (row.entrySet().containsAll(row(fieldValues).entrySet())) {
                found.add(row);
            }
        }
        return found;
    }

    private static List<Map<String, String>> sorted(List<Map<String, String>> rows, String field) {
        rows.sort(Comparator.comparing(row -> row.get(field)));
        return rows;
    }

    /** Rows whose time field lies between the request's starttime and endtime, both included. */
    private List<Map<String, String>> between(List<Map<String, String>> rows, String field) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : sorted(rows, field)) {
            if (row.get(field).compareTo(s("starttime")) >= 0 && row.get(field).compareTo(s("endtime")) <= 0) {
                found.add(row);
            }
        }
        return found;
    }

    private static Map<String, String> join(Map<String, String> row, Map<String, String> other, String... fields) {
        for (String field : fields) {
            row.put(field, other == null ? "" : other.get(field));
        }
        return row;
    }

    private static long minutes(String time) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime() / 60000;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String serial() {
        return String.valueOf(++lastSerial);
    }

    private Map<String, Object> ok(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", "0000");
        reply.put("message", message);
        return reply;
    }

    private Map<String, Object> fail(String english, String chinese) {
        Map<String, Object> reply = ok("zh".equals(s("language")) ? chinese : english);
        reply.put("code", "1001");
        return reply;
    }

    private static Map<String, Object> withUser(Map<String, Object> reply, Map<String, String> user) {
        Map<String, String> info = new LinkedHashMap<>(user);
        info.remove("password");
        reply.put("info", info);
        return reply;
    }

    private static InputStream resource(String name) {
        return HuihuiServer.class.getResourceAsStream(name);
    }

    private static JsonObject json(String name) {
        return JsonParser.parseReader(new InputStreamReader(resource(name), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
