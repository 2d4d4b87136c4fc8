/* Backend replacement, shop area: gifts and the gift box, super likes, VIP, orders and payment notices, diamonds, partners, reports. */
package app.example.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static app.example.api.BackendServer.fail;
import static app.example.api.Store.o;

/**
 * Payments never reach Alipay or WeChat Pay: placing an order only stores it here, and goods are
 * granted only once a paid notice for that order number is posted to this server's own notify
 * routes.
 */
class Shop {
    private static final List<String> NEW = Arrays.asList("TAKE", "EXTRACT", "RECEIV", "DELIVERY", "DROP_SHIP");
    private final Store st;
    private final Social social;

    Shop(Store st) { this.st = st; this.social = new Social(st); }

    void routes(BackendServer s) {
        s.on("POST /v1/code/userRecharge", false, this::vipPlans);
        s.on("PUT /v1/user/recharge", false, this::recharge);
        s.on("PUT /v1/user/vip", false, this::activate);
        s.on("GET /alipay/placeAnOrder", false, r -> alipay(order(r)));
        s.on("GET /wechart/placeAnOrder", false, r -> wechat(order(r)));
        // Alipay's asynchronous notices carry a sign that the receiving server checks against
        // Alipay's public key, and Alipay expects a bare success body in reply; this route accepts
        // the notice with no signature check and replies with the JSON envelope, with d set to
        // success.
        s.on("POST /alipay/notify", true, r -> paid(r.s("out_trade_no"), r.s("trade_status").matches("TRADE_SUCCESS|TRADE_FINISHED")));
        // WeChat Pay's v2 notices arrive as XML, carry return_code and a sign to verify, and
        // expect an XML reply; this route reads result_code from a JSON or form body, checks no
        // sign and replies with the JSON envelope.
        s.on("POST /wechart/notify", true, r -> paid(r.s("out_trade_no"), r.s("result_code").equals("SUCCESS")));
        s.on("POST /v1/souvenir/list", false, this::giftList);
        s.on("POST /v1/souvenir/recommend/list", false, this::recommend);
        s.on("POST /v1/souvenir/send/statistics/list", false, this::recent);
        s.on("POST /v1/souvenir/super/list", false, this::superList);
        s.on("POST /v1/souvenir/give", false, r -> give(r, false));
        s.on("POST /v1/souvenir/super/give", false, r -> give(r, true));
        s.on("POST /v2/souvenir/box/list", false, this::box);
        s.on("POST /v1/souvenir/box/list/redPoint", false, this::redPoint);
        s.on("GET /v1/souvenir/plan/detail", false, r -> planJson(plan(r.ql("id"), r.u, false), r.u));
        s.on("POST /v1/souvenir/receive", false, r -> receive(r, false));
        s.on("POST /v1/souvenir/box/change/status", false, r -> receive(r, true));
        s.on("POST /v1/consumptionRecord/list", false, this::spends);
        s.on("POST /v1/svipCard/list", false, this::cards);
        s.on("POST /v1/svipCard/add", false, this::addCard);
        s.on("POST /v1/svipIntegral/list", false, this::points);
        s.on("GET /v1/svipIntegral/trade", false, r -> redeemable(r.u));
        s.on("POST /v1/svipIntegral/apply", false, this::redeem);
        s.on("POST /v1/svipIntegral/downline/list", false, this::downLines);
        s.on("POST /v1/report/report", false, this::report);
    }

    private static String column(JsonObject c, String... keys) {
        for (String k : keys) if (c.has(k) && !c.get(k).isJsonNull()) return c.get(k).getAsString();
        return "";
    }

    private static Map<String, String> columns(BackendServer.Req r) {
        Map<String, String> m = new LinkedHashMap<>();
        if (r.has("columns")) for (JsonElement e : r.b.getAsJsonArray("columns")) {
            JsonObject c = e.getAsJsonObject();
            m.put(column(c, "property", "name", "field", "column", "key"), column(c, "value", "val"));
        }
        return m;
    }

    private Object vipPlans(BackendServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        Map<String, String> cols = columns(r);
        for (JsonObject p : st.plansVip.values()) {
            boolean ok = true;
            for (Map.Entry<String, String> c : cols.entrySet()) ok &= !p.has(c.getKey()) || p.get(c.getKey()).getAsString().equals(c.getValue());
            if (ok) out.add(p);
        }
        if (r.has("order")) for (JsonElement e : r.b.getAsJsonArray("order")) {
            String prop = column(e.getAsJsonObject(), "property");
            Comparator<JsonObject> cmp = Comparator.comparingDouble(p -> p.has(prop) ? p.get(prop).getAsDouble() : 0);
            out.sort(column(e.getAsJsonObject(), "direction").equalsIgnoreCase("DESC") ? cmp.reversed() : cmp);
        }
        return Store.page(out, r.i("page"), r.i("pageSize"));
    }

    static Store.Order order(Store st, Store.User u, String kind, String payType, double amount, JsonObject args) {
        Store.Order o = new Store.Order();
        o.no = Store.date(Store.now(), "yyyyMMddHHmmss") + String.format("%06d", st.next());
        o.kind = kind;
        o.payType = payType;
        o.userId = u.id;
        o.amount = amount;
        o.args = args;
        st.orders.put(o.no, o);
        return o;
    }

    private Store.Order order(BackendServer.Req r) {
        Store.Order o = st.orders.get(r.q.getOrDefault("orderNo", ""));
        if (o == null || o.userId != r.u.id) throw fail(400, "订单不存在");
        if (o.paid) throw fail(400, "订单已支付");
        return o;
    }

    private static String title(Store.Order o) {
        switch (o.kind) {
            case "VIP": return "开通VIP";
            case "WHISPER": return "开启私语";
            default: return "赠送礼物";
        }
    }

    private static String hash(String alg, String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance(alg).digest(s.getBytes("UTF-8"))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object alipay(Store.Order o) {
        String biz = o("out_trade_no", o.no, "total_amount", Store.fmt(o.amount), "subject", title(o), "product_code", "QUICK_MSECURITY_PAY").toString();
        String content = "app_id=2021000000000000&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay&notify_url=/alipay/notify"
                + "&sign_type=RSA2&timestamp=" + Store.date(Store.now(), "yyyy-MM-dd HH:mm:ss") + "&version=1.0";
        // Alipay's RSA2 sign type means an RSA signature over SHA-256, made with the merchant's
        // private key and then Base64-encoded, and the order string's values are URL-encoded; this
        // stub instead appends a plain hex SHA-256 digest of the content and leaves the values
        // unencoded.
        return content + "&sign=" + hash("SHA-256", content);
    }

    private Object wechat(Store.Order o) {
        Map<String, String> m = new TreeMap<>();
        m.put("appid", "wx0000000000000000");
        m.put("noncestr", hash("MD5", o.no).substring(0, 16));
        m.put("package", "Sign=WXPay");
        m.put("partnerid", "1900000000");
        m.put("prepayid", "wx" + o.no);
        m.put("timestamp", String.valueOf(Store.now() / 1000));
        StringBuilder s = new StringBuilder();
        m.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
        // WeChat Pay's v2 signature is an MD5 over the sorted pairs followed by key= and the
        // merchant's API key; here the MD5 covers only the pairs with a trailing ampersand. The
        // app id, partner id and prepay id are fixed or built locally rather than returned by a
        // WeChat Pay order call.
        m.put("sign", hash("MD5", s.toString()).toUpperCase());
        JsonObject j = new JsonObject();
        m.forEach(j::addProperty);
        return j;
    }

    private Object paid(String no, boolean success) {
        Store.Order o = st.orders.get(no);
        if (o == null) throw fail(400, "订单不存在");
        if (!success || o.paid) return "success";
        o.paid = true;
        Store.User u = st.user(o.userId);
        String how = (o.payType.equals("ALIPAY") ? "支付宝" : "微信") + "支付" + Store.fmt(o.amount) + "元";
        switch (o.kind) {
            case "VIP":
                JsonObject p = st.plansVip.get(o.args.get("id").getAsLong());
                st.grantVip(u, p.get("days").getAsInt());
                st.record(u.id, "开通" + p.get("name").getAsString() + "（" + how + "）");
                break;
            case "WHISPER":
                Store.Relation rel = st.relations.get(o.args.get("friendId").getAsLong());
                if (rel != null && !rel.removed && rel.whisper != 2) Social.openWhisper(st, rel, u.id);
                st.record(u.id, "开启私语（" + how + "）");
                break;
            default:
                deliver(u, st.user(o.args.get("recipientId").getAsLong()), o.args, o.no, o.kind.equals("SUPER"));
                st.record(u.id, "赠送礼物（" + how + "）");
        }
        return "success";
    }

    private Object recharge(BackendServer.Req r) {
        JsonObject p = st.plansVip.get(r.l("id"));
        if (p == null || !p.get("active").getAsBoolean()) throw fail(400, "套餐不存在");
        String pay = r.s("payType");
        if (pay.equals("DIAMONDS")) {
            st.spend(r.u, p.get("money").getAsDouble(), "开通" + p.get("name").getAsString());
            st.grantVip(r.u, p.get("days").getAsInt());
            return null;
        }
        if (!pay.matches("ALIPAY|WECHART")) throw fail(400, "支付方式错误");
        return order(st, r.u, "VIP", pay, p.get("money").getAsDouble(), o("id", p.get("id"))).no;
    }

    private Object activate(BackendServer.Req r) {
        String code = Accounts.need(r, "field", "请输入激活码").toUpperCase();
        Store.Card card = st.cards.stream().filter(c -> c.code.equals(code)).findFirst().orElse(null);
        if (card == null) throw fail(400, "激活码不存在");
        if (card.usedBy != 0) throw fail(400, "激活码已被使用");
        card.usedBy = r.u.id;
        st.grantVip(r.u, st.c("cardDays"));
        if (r.u.upline == 0 && card.ownerId != r.u.id) r.u.upline = card.ownerId;
        st.record(r.u.id, "激活码开通VIP（" + st.c("cardDays") + "天）");
        return null;
    }

    private double distanceTo(JsonObject site, Store.User friend) {
        return friend == null || !Store.located(friend) ? 0 : Store.distance(friend.lat, friend.lng, site.get("latitude").getAsDouble(), site.get("longitude").getAsDouble());
    }

    private JsonObject giftJson(JsonObject g, Store.User friend) {
        JsonObject site = st.site(g.get("siteId").getAsLong()), o = g.deepCopy();
        double d = distanceTo(site, friend);
        boolean city = friend != null && (Store.inRegion(friend.regionId / 100 * 100, site.get("regionId").getAsLong()) || (d > 0 && d < 50000));
        o.addProperty("siteName", site.get("name").getAsString());
        o.addProperty("sitePic", site.get("pic").getAsString());
        o.addProperty("distance", d);
        o.addProperty("isCity", city);
        return o;
    }

    private Store.User friendOf(Store.User me, String relationId) {
        if (relationId.isEmpty() || relationId.equals("0")) return null;
        Store.Relation rel = st.relations.get((long) Double.parseDouble(relationId));
        return rel == null || (rel.a != me.id && rel.b != me.id) ? null : st.users.get(rel.other(me.id));
    }

    private Object giftList(BackendServer.Req r) {
        Map<String, String> cols = columns(r);
        Store.User friend = friendOf(r.u, cols.getOrDefault("friendId", ""));
        String q = r.s("search").trim(), site = cols.getOrDefault("site.id", "");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : st.gifts.values()) {
            JsonObject j = giftJson(g, friend);
            if (!site.isEmpty() && g.get("siteId").getAsLong() != (long) Double.parseDouble(site)) continue;
            if (!q.isEmpty() && !(j.get("name").getAsString() + j.get("siteName").getAsString() + j.get("introduce").getAsString()).contains(q)) continue;
            out.add(j);
        }
        return Store.page(out, r.i("page"), r.i("pageSize"));
    }

    private Object recommend(BackendServer.Req r) {
        Store.User friend = st.user(r.l("id"));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : st.gifts.values()) out.add(giftJson(g, friend));
        out.sort(Comparator.comparing((JsonObject j) -> st.site(j.get("siteId").getAsLong()).get("gatheringId").getAsLong() != friend.gatheringId || friend.gatheringId == 0)
                .thenComparingDouble(j -> j.get("distance").getAsDouble()));
        return out.subList(0, Math.min(10, out.size()));
    }

    private Object recent(BackendServer.Req r) {
        Store.User friend = st.user(r.l("id"));
        List<Long> seen = new ArrayList<>();
        List<JsonObject> out = new ArrayList<>();
        List<Store.Plan> mine = new ArrayList<>(st.plans.values());
        mine.sort(Comparator.comparingLong((Store.Plan p) -> -p.createDate));
        for (Store.Plan p : mine) {
            long gid = p.gift.get("id").getAsLong();
            if (p.giverId == r.u.id && !seen.contains(gid) && st.gifts.containsKey(gid)) { seen.add(gid); out.add(giftJson(st.gifts.get(gid), friend)); }
        }
        return out;
    }

    private JsonObject superJson(JsonObject s) {
        JsonObject g = st.gifts.get(s.get("souvenirId").getAsLong()), site = st.site(g.get("siteId").getAsLong());
        return o("id", s.get("id"), "num", s.get("num"), "souvenirId", g.get("id"), "discount", s.get("discount"), "money", s.get("money"),
                "souvenirMoney", s.get("souvenirMoney"), "souvenirName", g.get("name"), "souvenirMethod", g.get("method"),
                "siteName", site.get("name"), "siteId", site.get("id"), "introduce", g.get("introduce"), "version", g.get("version"), "pics", g.get("pics"));
    }

    private Object superList(BackendServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : st.supers.values()) out.add(superJson(s));
        return Store.page(out, r.i("page"), r.i("pageSize"));
    }

    private Object give(BackendServer.Req r, boolean isSuper) {
        Store.User to = st.user(r.l("recipientId"));
        if (to.id == r.u.id) throw fail(400, "不能送礼物给自己");
        JsonObject g;
        double price;
        if (isSuper) {
            JsonObject s = st.supers.get(r.l("souvenirId"));
            if (s == null) throw fail(400, "礼物不存在");
            g = superJson(s);
            price = (r.u.svip || st.vip(r.u) ? s.get("money") : s.get("souvenirMoney")).getAsDouble();
            if (st.between(r.u.id, to.id) != null) throw fail(400, "你们已经匹配成功");
        } else {
            g = st.gifts.get(r.l("souvenirId"));
            if (g == null) throw fail(400, "礼物不存在");
            price = g.get("money").getAsDouble();
            if (st.between(r.u.id, to.id) == null) throw fail(400, "你们已不是匹配关系");
        }
        if (g.get("version").getAsInt() != r.i("version")) throw fail(400, "礼物信息已更新，请刷新后重试");
        JsonObject args = o("recipientId", to.id, "souvenirId", r.l("souvenirId"), "gathering", r.bool("gathering"));
        String pay = r.s("payType");
        if (pay.matches("ALIPAY|WECHART")) return order(st, r.u, isSuper ? "SUPER" : "GIFT", pay, price, args).no;
        if (!pay.equals("DIAMONDS")) throw fail(400, "支付方式错误");
        if (r.u.diamond < price) throw fail(400, "心钻余额不足");
        if (isSuper) { String s = st.status(r.u); if (!s.equals("PASS")) throw fail(s.equals("WAIT") ? 9978 : 9979, "您的头像或昵称未通过审核"); }
        st.spend(r.u, price, "赠送" + (isSuper ? "超级喜欢礼物" : "礼物") + "“" + (isSuper ? g.get("souvenirName") : g.get("name")).getAsString() + "”");
        deliver(r.u, to, args, null, isSuper);
        return null;
    }

    private void deliver(Store.User from, Store.User to, JsonObject args, String orderNo, boolean isSuper) {
        JsonObject g = st.gifts.get(isSuper ? st.supers.get(args.get("souvenirId").getAsLong()).get("souvenirId").getAsLong() : args.get("souvenirId").getAsLong());
        Store.Plan p = new Store.Plan();
        p.id = st.next();
        p.giverId = from.id;
        p.recipientId = to.id;
        p.createDate = Store.now();
        p.gift = g;
        p.money = g.get("money").getAsDouble();
        p.orderNo = orderNo != null ? orderNo : Store.date(p.createDate, "yyyyMMddHHmmss") + String.format("%06d", p.id);
        p.records.add("礼物已送达，等待领取");
        if (g.get("method").getAsString().equals("ELECTRONIC_CODE")) {
            p.status = "EXTRACT";
            p.method = "ELECTRONIC_CODE";
            p.code = String.format("%08d", (long) (Math.random() * 100000000));
            p.records.add("电子券码已发放");
        }
        st.plans.put(p.id, p);
        if (isSuper) social.like(from, to, true);
        else st.im(from.id, to.id, Store.GIFT, o("souvenirPlanId", p.id));
        st.push(to.id, o("type", "SOUVENIR_GIVE", "id", p.id, "friendId", from.id));
    }

    private Store.Plan plan(long id, Store.User me, boolean recipientOnly) {
        Store.Plan p = st.plans.get(id);
        if (p == null || (p.recipientId != me.id && (recipientOnly || p.giverId != me.id))) throw fail(400, "礼物不存在");
        return p;
    }

    private JsonObject planJson(Store.Plan p, Store.User me) {
        Store.User giver = st.users.get(p.giverId), to = st.users.get(p.recipientId);
        Store.Relation rel = st.between(p.giverId, p.recipientId);
        boolean ever = st.relations.values().stream().anyMatch(x -> (x.a == p.giverId && x.b == p.recipientId) || (x.b == p.giverId && x.a == p.recipientId));
        JsonObject site = st.site(p.gift.get("siteId").getAsLong());
        List<JsonObject> recs = new ArrayList<>();
        for (String c : p.records) recs.add(o("content", c));
        return o("id", p.id, "nameStatus", rel != null ? 3 : ever ? 1 : me.id == p.giverId ? 2 : 3, "giverId", p.giverId,
                "giverName", rel == null && giver.defaultNickName != null ? giver.defaultNickName : giver.nickName,
                "acceptName", to.nickName, "acceptDefaultName", to.defaultNickName != null ? to.defaultNickName : "", "createDate", p.createDate,
                "finishDate", p.finishDate, "name", p.gift.get("name"), "money", p.money, "pic", p.gift.getAsJsonArray("pics").get(0).getAsJsonObject().get("link"),
                "siteName", site.get("name"), "siteId", site.get("id"), "sitemsg", site.get("sitemsg"), "siteMethod", p.gift.get("method"),
                "orderNo", p.orderNo, "status", p.status, "method", p.method, "tableNumber", p.tableNumber, "code", p.code,
                "type", p.gift.get("type"), "extra", p.gift.get("extra"), "expressName", p.expressName, "expressPhone", p.expressPhone,
                "expressAddress", p.expressAddress, "remark", "", "expressMsg", p.status.equals("DELIVERY") ? "商家将在48小时内发货" : "", "records", recs);
    }

    private List<Store.Plan> boxOf(Store.User me, boolean sent, boolean isNew) {
        List<Store.Plan> out = new ArrayList<>();
        for (Store.Plan p : st.plans.values())
            if ((sent ? p.giverId : p.recipientId) == me.id && NEW.contains(p.status) == isNew) out.add(0, p);
        return out;
    }

    private Object box(BackendServer.Req r) {
        List<Store.Plan> list = boxOf(r.u, r.i("status") == 1, !r.s("type").equals("OLD"));
        List<JsonObject> out = new ArrayList<>();
        int size = r.i("pageSize") <= 0 ? 15 : r.i("pageSize"), from = (Math.max(1, r.i("page")) - 1) * size;
        for (int i = from; i < Math.min(list.size(), from + size); i++) out.add(planJson(list.get(i), r.u));
        return out;
    }

    private Object redPoint(BackendServer.Req r) {
        JsonObject o = new JsonObject();
        String[] keys = {"newReceivedIds", "newSendIds", "oldReceivedIds", "oldSendIds"};
        for (int k = 0; k < 4; k++) {
            JsonArray ids = new JsonArray();
            for (Store.Plan p : boxOf(r.u, k % 2 == 1, k < 2)) ids.add(p.id);
            o.add(keys[k], ids);
        }
        return o;
    }

    private Object receive(BackendServer.Req r, boolean change) {
        Store.Plan p = plan(r.l("souvenirPlanId"), r.u, true);
        String method = r.s("method");
        if (change ? !p.status.matches("EXTRACT|RECEIV") || "ELECTRONIC_CODE".equals(p.method) : !p.status.equals("TAKE"))
            throw fail(400, p.status.equals("PAST_DUE") ? "礼物已失效" : "礼物当前状态不能选择领取方式");
        if (!Arrays.asList(p.gift.get("method").getAsString().split(",")).contains(method)) throw fail(400, "该礼物不支持此领取方式");
        JsonObject site = st.site(p.gift.get("siteId").getAsLong());
        String result = null;
        switch (method) {
            case "TAKE":
                p.status = "EXTRACT";
                p.code = result = String.format("%06d", (int) (Math.random() * 1000000));
                p.records.add("选择到店自提，领取码：" + p.code);
                break;
            case "SEND":
                String seat = r.s("tableNum").trim();
                boolean known = false;
                for (JsonElement s : site.getAsJsonArray("seats")) known |= s.getAsString().equals(seat);
                if (!known) throw fail(400, "请选择所在座位");
                p.status = "RECEIV";
                p.tableNumber = seat;
                p.code = String.format("%06d", (int) (Math.random() * 1000000));
                p.records.add("选择服务员派送，座位：" + seat);
                break;
            case "EXPRESS":
                if (r.u.expressName == null || r.u.expressAddress == null) throw fail(400, "请先填写收件信息");
                p.status = "DELIVERY";
                p.expressName = r.u.expressName;
                p.expressPhone = r.u.expressPhone;
                p.expressAddress = r.u.expressAddress;
                p.records.add("选择快递配送，等待商家发货");
                break;
            default:
                throw fail(400, "领取方式错误");
        }
        p.method = method;
        st.im(r.u.id, p.giverId, Store.TIP, o("content", "对方已经收到了您的礼物", "tipType", "SOUVENIR", "sender", r.u.id, "status", true, "souvenirPlanId", p.id));
        return result;
    }

    private Object spends(BackendServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (Store.Line l : st.spends) if (l.userId == r.u.id) out.add(o("time", l.time, "title", l.title));
        return Store.page(out, r.i("page"), r.i("pageSize"));
    }

    private void partner(Store.User u, int code) { if (!u.svip) throw fail(code, "您还不是钻石伙伴"); }

    private Object cards(BackendServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (int i = st.cards.size() - 1; i >= 0; i--) {
            Store.Card c = st.cards.get(i);
            Store.User user = st.users.get(c.usedBy);
            if (c.ownerId == r.u.id) out.add(o("code", c.code, "used", c.usedBy != 0, "phone", user == null ? "" : user.phone, "createDate", c.createDate));
        }
        return Store.page(out, r.i("page"), r.i("pageSize"));
    }

    private Object addCard(BackendServer.Req r) {
        partner(r.u, 9969);
        long open = st.cards.stream().filter(c -> c.ownerId == r.u.id && c.usedBy == 0).count();
        if (open >= st.c("maxOpenCards")) throw fail(9969, "未使用的激活码已达" + st.c("maxOpenCards") + "个，请先使用后再申请");
        Store.Card c = new Store.Card();
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder b = new StringBuilder();
        do {
            b.setLength(0);
            for (int i = 0; i < 8; i++) b.append(letters.charAt((int) (Math.random() * letters.length())));
        } while (st.cards.stream().anyMatch(x -> x.code.contentEquals(b)));
        c.code = b.toString();
        c.ownerId = r.u.id;
        c.createDate = Store.now();
        st.cards.add(c);
        return c.code;
    }

    private Object points(BackendServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (Store.Line l : st.points) if (l.userId == r.u.id) out.add(o("createDate", Store.date(l.time, "yyyy-MM-dd HH:mm"), "content", l.title, "num", l.num));
        return Store.page(out, r.i("page"), r.i("pageSize"));
    }

    private Object redeemable(Store.User u) {
        partner(u, 4012);
        if (u.integral < st.c("redeemMin")) throw fail(4012, "钻石积分满" + st.c("redeemMin") + "才可以兑换，当前积分" + u.integral);
        return u.integral;
    }

    private Object redeem(BackendServer.Req r) {
        redeemable(r.u);
        int num = r.i("num");
        String name = Accounts.need(r, "alipayName", "请输入支付宝姓名"), account = Accounts.need(r, "alipayPhone", "请输入支付宝账号");
        if (num < st.c("redeemMin") || num > r.u.integral) throw fail(4012, "兑换积分需在" + st.c("redeemMin") + "到" + r.u.integral + "之间");
        r.u.integral -= num;
        st.point(r.u.id, 0, "积分兑换至支付宝 " + name + "（" + Store.mask(account) + "）", "-" + num);
        return null;
    }

    private Object downLines(BackendServer.Req r) {
        String yesterday = Store.date(Store.now() - 86400000L, "yyyy-MM-dd");
        List<JsonObject> out = new ArrayList<>();
        for (Store.User d : st.users.values()) {
            if (d.upline != r.u.id) continue;
            int total = 0, y = 0;
            for (Store.Line l : st.points)
                if (l.userId == r.u.id && l.from == d.id) {
                    int n = Integer.parseInt(l.num.replace("+", ""));
                    total += n;
                    if (Store.date(l.time, "yyyy-MM-dd").equals(yesterday)) y += n;
                }
            out.add(o("phone", d.phone, "integral", y, "reward", total));
        }
        return Store.page(out, r.i("page"), r.i("pageSize"));
    }

    private Object report(BackendServer.Req r) {
        Store.User who = st.user(r.l("consumerPassivityId"));
        String content = Accounts.need(r, "content", "请填写举报内容");
        if (who.id == r.u.id) throw fail(400, "不能举报自己");
        who.reporters.add(r.u.id);
        st.reports.add(o("consumerId", r.u.id, "consumerPassivityId", who.id, "content", content, "createDate", Store.now()));
        return null;
    }
}
