/* Backend replacement: in-memory state and the rules its areas share (quotas, review, diamonds, points, IM, push). */
package app.example.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushServer;
import io.rong.imlib.IMServer;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static app.example.api.BackendServer.fail;

class Store {
    static final String TIP = "CUS:TipMsg", MATCH = "CUS:MatchMsg", GIFT = "CUS:GiftMsg", WHISPER = "CUS:WhisperMsg",
            NOTICE = "CUS:NotifyMsg", QUESTION = "CUS:QuestionMsg";

    static class User {
        long id, createDate, vipExpire, svipStart, vocationId, gatheringId, siteId, upline;
        String phone, password, nickName, photo, birthday, zodiac, astro, defaultNickName, defaultPhoto, vocationName,
                regionName, expressName, expressPhone, expressAddress, wechatCode, appVersion, phoneSysVersion, quotaDay;
        Integer sex;
        int regionId, integral, reward, usedLikes, usedWhispers;
        double diamond, lat, lng;
        boolean svip;
        List<Album> albums = new ArrayList<>();
        List<JsonObject> tags = new ArrayList<>();
        Set<Long> reporters = new HashSet<>();
    }

    static class Album { long id; int number; String pic; }

    static class Relation {
        long id, a, b, createDate, whisperConsumerId, decodeConsumerId, gatheringId;
        boolean isSuper, removed;
        int whisper, decode, score;
        String whisperOrderId, reason, type;
        List<Rec> records = new ArrayList<>();
        long other(long me) { return me == a ? b : a; }
    }

    static class Rec { long id, consumerId; Long answerId; JsonObject questions; List<JsonObject> prep = new ArrayList<>(); int color; }

    static class Plan {
        long id, giverId, recipientId, createDate, finishDate;
        JsonObject gift;
        double money;
        String status = "TAKE", method, tableNumber, code, orderNo, expressName, expressPhone, expressAddress;
        List<String> records = new ArrayList<>();
    }

    static class Order { String no, kind, payType; long userId; double amount; JsonObject args; boolean paid; }

    static class Card { String code; long ownerId, usedBy, createDate; }

    static class Line { long userId, from, time; String title, num; }

    final JsonObject cfg = BackendServer.data("config.json").getAsJsonObject();
    JsonObject versions = BackendServer.data("version.json").getAsJsonObject();
    JsonObject notice = BackendServer.data("notice.json").getAsJsonObject();
    final Map<Long, JsonObject> sites = index("sites.json"), gatherings = index("gatherings.json"),
            gifts = index("souvenirs.json"), supers = index("super.json"), questions = index("questions.json"),
            plansVip = index("vip.json"), tagList = index("tags.json"), vocations = index("vocations.json");

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();
    final Map<Long, Map<Long, Boolean>> judged = new HashMap<>();
    final Set<String> superLikes = new HashSet<>();
    final Map<Long, Relation> relations = new LinkedHashMap<>();
    final Map<Long, Plan> plans = new LinkedHashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    final List<Card> cards = new ArrayList<>();
    final List<Line> spends = new ArrayList<>(), points = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<Runnable> pending = new ArrayList<>();
    private long seq = 0, userSeq = 10000;

    static Map<Long, JsonObject> index(String file) {
        Map<Long, JsonObject> m = new LinkedHashMap<>();
        for (JsonElement e : BackendServer.data(file).getAsJsonArray()) m.put(e.getAsJsonObject().get("id").getAsLong(), e.getAsJsonObject());
        return m;
    }

    long next() { return ++seq; }

    long nextUser() { return ++userSeq; }

    int c(String k) { return cfg.get(k).getAsInt(); }

    static long now() { return System.currentTimeMillis(); }

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : BackendServer.G.toJsonTree(v));
        }
        return o;
    }

    static JsonObject page(List<?> all, int page, int size) {
        if (size <= 0) size = 15;
        if (page <= 0) page = 1;
        List<Object> part = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) part.add(all.get(i));
        return o("recordsTotal", all.size(), "pageNo", page, "pageSize", size,
                "recordsPages", Math.max(1, (all.size() + size - 1) / size), "data", part);
    }

    static String date(long t, String pattern) { return new SimpleDateFormat(pattern).format(new Date(t)); }

    static String mask(String phone) { return phone == null || phone.length() < 7 ? "" : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4); }

    static String fmt(double d) { return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d); }

    User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    User user(long id) {
        User u = users.get(id);
        if (u == null) throw fail(400, "用户不存在");
        tick(u);
        return u;
    }

    String newToken(User u) {
        tokens.values().removeIf(v -> v == u.id);
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    JsonObject loginResult(User u) { return o("code", 200, "msg", null, "token", IMServer.register(String.valueOf(u.id)), "userId", String.valueOf(u.id)); }

    void issueCode(String phone, String type) {
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        codes.put(phone + "|" + type, new String[]{code, String.valueOf(now() + c("codeMinutes") * 60000L)});
        BackendServer.sms(phone, code, type);
    }

    void checkCode(String phone, String type, String code) {
        String[] c = codes.get(phone + "|" + type);
        if (c == null || Long.parseLong(c[1]) < now()) throw fail(400, "验证码已失效，请重新获取");
        if (!c[0].equals(code.trim())) throw fail(400, "验证码错误");
        codes.remove(phone + "|" + type);
    }

    void tick(User u) {
        String day = LocalDateTime.now().minusHours(c("quotaResetHour")).toLocalDate().toString();
        if (!day.equals(u.quotaDay)) { u.quotaDay = day; u.usedLikes = 0; u.usedWhispers = 0; }
        for (Plan p : plans.values())
            if (p.status.equals("TAKE") && p.createDate + c("giftHours") * 3600000L < now()) {
                p.status = "PAST_DUE";
                p.records.add("礼物超过" + c("giftHours") + "小时未领取，已失效");
                push(p.recipientId, o("type", "SOUVENIR_PAST_DUE", "id", p.id));
            }
    }

    boolean vip(User u) { return u.vipExpire > now(); }

    int adore(User u) { return Math.max(0, c(vip(u) ? "vipLikesPerDay" : "likesPerDay") - u.usedLikes); }

    int freeWhispers(User u) { return Math.max(0, c(vip(u) ? "vipWhispersPerDay" : "whispersPerDay") - u.usedWhispers); }

    boolean completed(User u) { return u.sex != null && u.photo != null && u.nickName != null && u.birthday != null; }

    boolean stored(String url) {
        if (url == null) return false;
        String path = url.replaceFirst("^[a-zA-Z]+://[^/]+", "").replaceAll("^/+", "");
        byte[] b = files.get(path);
        return b != null && b.length > 0;
    }

    String status(User u) {
        if (!stored(u.photo)) return "WAIT";
        return u.reporters.size() >= c("reportsToReject") ? "DEFEATED" : "PASS";
    }

    void grantVip(User u, int days) { u.vipExpire = Math.max(u.vipExpire, now()) + days * 86400000L; }

    void record(long userId, String title) {
        Line l = new Line();
        l.userId = userId;
        l.time = now();
        l.title = title;
        spends.add(0, l);
    }

    void spend(User u, double amount, String what) {
        if (u.diamond < amount) throw fail(400, "心钻余额不足");
        u.diamond -= amount;
        record(u.id, what + " -" + fmt(amount) + "心钻");
        User p = users.get(u.upline);
        if (p != null && p.svip) {
            int pts = (int) Math.round(amount * cfg.get("pointsPerDiamond").getAsDouble());
            p.integral += pts;
            p.reward += pts;
            point(p.id, u.id, "下线" + mask(u.phone) + "消费" + fmt(amount) + "心钻", "+" + pts);
        }
    }

    void point(long userId, long from, String content, String num) {
        Line l = new Line();
        l.userId = userId;
        l.from = from;
        l.time = now();
        l.title = content;
        l.num = num;
        points.add(0, l);
    }

    void im(long from, long to, String tag, JsonObject content) {
        byte[] b = content.toString().getBytes(StandardCharsets.UTF_8);
        pending.add(() -> IMServer.send(String.valueOf(from), String.valueOf(to), tag, b));
    }

    void push(long to, JsonObject payload) {
        byte[] b = payload.toString().getBytes(StandardCharsets.UTF_8);
        pending.add(() -> PushServer.transmit(String.valueOf(to), b));
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, dLat = (lat2 - lat1) * r, dLng = (lng2 - lng1) * r;
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static boolean inside(JsonArray poly, double lat, double lng) {
        boolean in = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            JsonObject p = poly.get(i).getAsJsonObject(), q = poly.get(j).getAsJsonObject();
            double yi = p.get("latitude").getAsDouble(), xi = p.get("longitude").getAsDouble();
            double yj = q.get("latitude").getAsDouble(), xj = q.get("longitude").getAsDouble();
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    static boolean inRegion(long region, long id) {
        if (region == id) return true;
        if (region <= 0 || id <= 0) return false;
        return region % 10000 == 0 ? id / 10000 == region / 10000 : region % 100 == 0 && id / 100 == region / 100;
    }

    static int age(String birthday) {
        try {
            LocalDate b = LocalDate.parse(birthday, DateTimeFormatter.ofPattern("MM/dd/yyyy"));
            return java.time.Period.between(b, LocalDate.now()).getYears();
        } catch (Exception e) {
            return -1;
        }
    }

    static String zodiac(String birthday) { return String.valueOf("猴鸡狗猪鼠牛虎兔龙蛇马羊".charAt(Integer.parseInt(birthday.substring(6)) % 12)); }

    static String astro(String birthday) {
        int m = Integer.parseInt(birthday.substring(0, 2)), d = Integer.parseInt(birthday.substring(3, 5));
        String[] n = {"摩羯座", "水瓶座", "双鱼座", "牡羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
        int[] start = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
        return d < start[m - 1] ? n[m - 1] : n[m];
    }

    Relation relation(long id, User me) {
        Relation r = relations.get(id);
        if (r == null || r.removed || (r.a != me.id && r.b != me.id)) throw fail(400, "你们已不是匹配关系");
        return r;
    }

    Relation between(long x, long y) {
        for (Relation r : relations.values()) if (!r.removed && ((r.a == x && r.b == y) || (r.a == y && r.b == x))) return r;
        return null;
    }

    JsonObject site(long id) {
        JsonObject s = sites.get(id);
        if (s == null) throw fail(400, "场所不存在");
        return s;
    }

    JsonObject siteJson(JsonObject s) {
        JsonObject o = s.deepCopy();
        o.remove("seats");
        return o;
    }

    JsonObject albumJson(Album a) { return o("id", a.id, "number", a.number, "pic", a.pic, "status", stored(a.pic) ? 0 : -1); }

    JsonObject userJson(User u, User viewer) {
        List<JsonObject> albums = new ArrayList<>();
        for (Album a : u.albums) albums.add(albumJson(a));
        JsonObject o = o("id", u.id, "nickName", u.nickName, "photo", u.photo, "sex", u.sex == null ? 0 : u.sex,
                "birthday", u.birthday, "zodiac", u.zodiac, "astro", u.astro, "defaultNickName", u.defaultNickName,
                "defaultPhoto", u.defaultPhoto, "albums", albums, "tags", u.tags, "sysVocationId", u.vocationId,
                "sysVocationName", u.vocationName, "regionId", u.regionId, "regionName", u.regionName, "status", status(u),
                "vipGrade", vip(u) ? 1 : 0, "svip", u.svip, "gatheringId", u.gatheringId, "siteId", u.siteId,
                "site", u.siteId == 0 ? null : site(u.siteId).get("name").getAsString(), "createDate", u.createDate,
                "likeNumber", likeNumber(u), "isInformation", completed(u), "isLock", false);
        if (viewer == null || viewer.id == u.id) {
            int downs = 0;
            for (User d : users.values()) if (d.upline == u.id) downs++;
            JsonObject own = o("phone", u.phone, "diamond", u.diamond, "vipTime", Math.max(0, u.vipExpire - now()),
                    "adore", adore(u), "whisper", freeWhispers(u), "integral", u.integral, "reward", u.reward,
                    "svipStartTime", u.svip ? date(u.svipStart, "yyyy-MM-dd") : null, "number", downs,
                    "latitude", u.lat, "longitude", u.lng, "appVersion", u.appVersion, "phoneSysVersion", u.phoneSysVersion,
                    "expressName", u.expressName, "expressPhone", u.expressPhone, "expressAddress", u.expressAddress);
            for (String k : own.keySet()) o.add(k, own.get(k));
        } else {
            o.addProperty("distance", located(u) && located(viewer) ? distance(viewer.lat, viewer.lng, u.lat, u.lng) : 0);
            o.addProperty("superLike", superLikes.contains(u.id + ">" + viewer.id));
        }
        return o;
    }

    static boolean located(User u) { return u.lat != 0 || u.lng != 0; }

    int likeNumber(User u) {
        int n = 0;
        for (Map<Long, Boolean> m : judged.values()) if (Boolean.TRUE.equals(m.get(u.id))) n++;
        return n;
    }

    JsonObject friendJson(Relation r, long me, String type) {
        User f = users.get(r.other(me));
        Rec last = r.records.isEmpty() ? null : r.records.get(r.records.size() - 1);
        return o("id", r.id, "friendId", f.id, "createDate", r.createDate, "decode", r.decode, "decodeConsumerId", r.decodeConsumerId,
                "defaultNickName", f.defaultNickName != null ? f.defaultNickName : f.nickName,
                "defaultPhoto", f.defaultPhoto != null ? f.defaultPhoto : f.photo, "nickName", f.nickName, "photo", f.photo,
                "whisper", r.whisper, "whisperConsumerId", r.whisperConsumerId, "whisperOrderId", r.whisperOrderId,
                "question", last != null && last.questions != null && last.answerId == null,
                "questionId", last != null && last.questions != null ? last.questions.get("id").getAsLong() : 0,
                "status", "NORMAL", "type", type, "siteId", f.siteId, "gatheringId", f.gatheringId,
                "consumerStatus", status(f), "isSuper", r.isSuper);
    }
}
