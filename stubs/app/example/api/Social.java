/* Backend replacement, social area: card decks, likes and matches, friends, question game, whisper, decode, gatherings, sites. */
package app.example.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static app.example.api.BackendServer.fail;
import static app.example.api.Store.o;

class Social {
    private final Store st;

    Social(Store st) { this.st = st; }

    void routes(BackendServer s) {
        s.on("POST /v1/matching/list", false, this::square);
        s.on("POST /v1/matching/gatheringList", false, this::gatherDeck);
        s.on("POST /v1/matching/like", false, r -> { like(r.u, st.user(r.l("id")), false); return null; });
        s.on("POST /v1/matching/dislike", false, this::dislike);
        s.on("POST /v1/friend/list", false, this::friends);
        s.on("PUT /v1/friend/relieve", false, this::relieve);
        s.on("POST /v1/questionRecord/list", false, this::records);
        s.on("PUT /v1/friend/question", false, this::prepare);
        s.on("PUT /v1/friend/quiz", false, this::quiz);
        s.on("PUT /v1/friend/answer", false, this::answer);
        s.on("PUT /v1/friend/questionPar", false, r -> question(r.l("id")));
        s.on("GET /v1/friend/whisperPayType", false, this::whisperType);
        s.on("PUT /v1/friend/whisper", false, this::whisper);
        s.on("PUT /v1/friend/whisper/agree", false, r -> whisperAnswer(r, true));
        s.on("PUT /v1/friend/whisper/refuse", false, r -> whisperAnswer(r, false));
        s.on("PUT /v1/friend/decode", false, this::decode);
        s.on("PUT /v1/friend/decode/agree", false, r -> decodeAnswer(r, true));
        s.on("PUT /v1/friend/decode/refuse", false, r -> decodeAnswer(r, false));
        s.on("POST /v1/gathering/list", false, this::gatherings);
        s.on("GET /v1/gathering/info", false, r -> gatherJson(gathering(r.ql("id"))));
        s.on("POST /v1/gathering/join", false, this::join);
        s.on("PUT /v1/gathering/quit", false, r -> { r.u.gatheringId = 0; r.u.siteId = 0; return null; });
        s.on("POST /v1/seat/list", false, this::seats);
        s.on("POST /v1/site/list", false, this::siteList);
        s.on("GET /v1/site/info", false, r -> st.siteJson(st.site(r.ql("id"))));
    }

    private boolean judged(long by, long who) { return st.judged.getOrDefault(by, Map.of()).containsKey(who); }

    private boolean related(long x, long y) {
        for (Store.Relation r : st.relations.values()) if ((r.a == x && r.b == y) || (r.a == y && r.b == x)) return true;
        return false;
    }

    private boolean candidate(Store.User me, Store.User u, int sex) {
        return u.id != me.id && st.completed(u) && u.sex == sex && !judged(me.id, u.id) && !related(me.id, u.id);
    }

    private List<JsonObject> deck(Store.User me, List<Store.User> list) {
        list.sort(Comparator.comparing((Store.User u) -> !st.superLikes.contains(u.id + ">" + me.id))
                .thenComparingDouble(u -> Store.located(u) && Store.located(me) ? Store.distance(me.lat, me.lng, u.lat, u.lng) : Double.MAX_VALUE));
        List<JsonObject> out = new ArrayList<>();
        for (Store.User u : list.subList(0, Math.min(list.size(), st.c("deckSize")))) out.add(st.userJson(u, me));
        return out;
    }

    private Object square(BackendServer.Req r) {
        Store.User me = r.u;
        if (r.has("lat") && r.has("lng") && (r.d("lat") != 0 || r.d("lng") != 0)) { me.lat = r.d("lat"); me.lng = r.d("lng"); }
        int sex = r.i("sex"), from = r.i("ageStart"), to = r.i("ageEnd");
        long km = r.l("distance");
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : st.users.values()) {
            if (!candidate(me, u, sex)) continue;
            int age = Store.age(u.birthday);
            if (age < from || (to > 0 && age > to)) continue;
            if (r.has("regionId") && !Store.inRegion(r.l("regionId"), u.regionId)) continue;
            if (km < Integer.MAX_VALUE && r.l("regionId") <= 0 && (!Store.located(u) || !Store.located(me) || Store.distance(me.lat, me.lng, u.lat, u.lng) > km * 1000)) continue;
            list.add(u);
        }
        return deck(me, list);
    }

    private Object gatherDeck(BackendServer.Req r) {
        long g = r.l("gatheringId");
        if (r.u.gatheringId != g || g == 0) throw fail(400, "请先加入聚点");
        List<Store.User> list = new ArrayList<>();
        for (Store.User u : st.users.values()) if (u.gatheringId == g && candidate(r.u, u, r.i("sex"))) list.add(u);
        return deck(r.u, list);
    }

    private boolean freeInGathering(Store.User a, Store.User b, String sw) {
        JsonObject g = st.gatherings.get(a.gatheringId);
        return g != null && a.gatheringId == b.gatheringId && g.get(sw).getAsBoolean();
    }

    void like(Store.User me, Store.User to, boolean isSuper) {
        if (to.id == me.id) throw fail(400, "不能喜欢自己");
        if (st.between(me.id, to.id) != null) throw fail(400, "你们已经匹配成功");
        String status = st.status(me);
        if (status.equals("WAIT")) throw fail(9978, "您的头像或昵称正在等待审核");
        if (status.equals("DEFEATED")) throw fail(9979, "您的头像或昵称未通过审核");
        boolean free = isSuper || me.svip || freeInGathering(me, to, "adoreSwitch");
        if (!free && st.adore(me) <= 0) throw fail(9983, "今日喜欢次数已用完");
        Map<Long, Boolean> mine = st.judged.computeIfAbsent(me.id, k -> new HashMap<>());
        if (!Boolean.TRUE.equals(mine.get(to.id)) && !free) me.usedLikes++;
        mine.put(to.id, true);
        if (isSuper) st.superLikes.add(me.id + ">" + to.id);
        if (Boolean.TRUE.equals(st.judged.getOrDefault(to.id, Map.of()).get(me.id))) match(me, to);
    }

    private void match(Store.User me, Store.User to) {
        Store.Relation rel = new Store.Relation();
        rel.id = st.next();
        rel.a = me.id;
        rel.b = to.id;
        rel.createDate = Store.now();
        boolean meSuper = st.superLikes.contains(me.id + ">" + to.id), toSuper = st.superLikes.contains(to.id + ">" + me.id);
        rel.isSuper = meSuper || toSuper;
        rel.type = me.gatheringId != 0 && me.gatheringId == to.gatheringId ? "GATHERING" : "SQUARE";
        rel.gatheringId = rel.type.equals("GATHERING") ? me.gatheringId : 0;
        newRecord(rel, me.id);
        st.relations.put(rel.id, rel);
        st.im(to.id, me.id, Store.MATCH, o("content", "我们匹配成功啦，一起来玩真心问答吧", "senderId", String.valueOf(to.id),
                "extra2", o("isLast", true, "consumerA", toSuper ? to.id : 0, "consumerB", meSuper ? me.id : 0)));
        JsonObject push = st.friendJson(rel, to.id, "MATCH");
        st.push(to.id, push);
    }

    private void newRecord(Store.Relation rel, long asker) {
        Store.Rec rec = new Store.Rec();
        rec.id = st.next();
        rec.consumerId = asker;
        rec.color = rel.records.size() % 4;
        rel.records.add(rec);
    }

    private Object dislike(BackendServer.Req r) {
        Store.User to = st.user(r.l("id"));
        st.judged.computeIfAbsent(r.u.id, k -> new HashMap<>()).putIfAbsent(to.id, false);
        return null;
    }

    private Object friends(BackendServer.Req r) {
        boolean gathering = r.bool("gatheringFlag ") || r.bool("gatheringFlag"), whisper = r.bool("flag ") || r.bool("flag");
        List<JsonObject> out = new ArrayList<>();
        List<Store.Relation> rels = new ArrayList<>(st.relations.values());
        rels.sort(Comparator.comparingLong((Store.Relation x) -> -x.createDate));
        for (Store.Relation rel : rels) {
            if (rel.removed || (rel.a != r.u.id && rel.b != r.u.id)) continue;
            Store.User f = st.users.get(rel.other(r.u.id));
            if (gathering && (r.u.gatheringId == 0 || f.gatheringId != r.u.gatheringId)) continue;
            if (whisper && rel.whisper != 2) continue;
            out.add(st.friendJson(rel, r.u.id, rel.type));
        }
        return out;
    }

    private Object relieve(BackendServer.Req r) {
        Store.Relation rel = st.relation(r.l("friendId"), r.u);
        rel.reason = Accounts.need(r, "reason", "请选择解除匹配的理由");
        rel.type = r.s("type").isEmpty() ? rel.type : r.s("type");
        rel.removed = true;
        return null;
    }

    private JsonObject recJson(Store.Rec rec) {
        return o("id", rec.id, "consumerId", rec.consumerId, "answerId", rec.answerId, "questions", rec.questions, "prepQuestions", rec.prep, "color", rec.color);
    }

    private Object records(BackendServer.Req r) {
        Store.Relation rel = st.relation(r.l("friendId"), r.u);
        List<JsonObject> list = new ArrayList<>();
        for (int i = rel.records.size() - 1; i >= 0; i--) list.add(recJson(rel.records.get(i)));
        return o("score", rel.score, "pageResponse", Store.page(list, r.i("page"), r.i("pageSize")));
    }

    private JsonObject question(long id) {
        JsonObject q = st.questions.get(id);
        if (q == null) throw fail(400, "问题不存在");
        return q;
    }

    private Store.Rec newest(Store.Relation rel, long recordId) {
        Store.Rec rec = rel.records.get(rel.records.size() - 1);
        if (recordId != 0 && rec.id != recordId) throw fail(400, "问答记录已更新，请刷新");
        return rec;
    }

    private Object prepare(BackendServer.Req r) {
        Store.Relation rel = st.relation(r.l("id"), r.u);
        Store.Rec rec = newest(rel, 0);
        if (rec.consumerId != r.u.id || rec.questions != null) throw fail(400, "现在不是你提问");
        if (rec.prep.isEmpty()) {
            List<Long> used = new ArrayList<>();
            for (Store.Rec x : rel.records) if (x.questions != null) used.add(x.questions.get("id").getAsLong());
            for (JsonObject q : st.questions.values()) if (rec.prep.size() < 3 && !used.contains(q.get("id").getAsLong())) rec.prep.add(q);
            for (JsonObject q : st.questions.values()) if (rec.prep.size() < 3 && !rec.prep.contains(q)) rec.prep.add(q);
        }
        return rec.prep;
    }

    private Object quiz(BackendServer.Req r) {
        Store.Relation rel = st.relation(r.l("friendId"), r.u);
        Store.Rec rec = newest(rel, r.l("recordId"));
        JsonObject q = question(r.l("id"));
        if (rec.consumerId != r.u.id || rec.questions != null) throw fail(400, "现在不是你提问");
        if (!rec.prep.isEmpty() && !rec.prep.contains(q)) throw fail(400, "请从备选问题中选择");
        rec.questions = q;
        st.im(r.u.id, rel.other(r.u.id), Store.QUESTION, new JsonObject());
        return null;
    }

    private Object answer(BackendServer.Req r) {
        Store.Relation rel = st.relation(r.l("friendId"), r.u);
        Store.Rec rec = newest(rel, r.l("recordId"));
        if (rec.consumerId == r.u.id || rec.questions == null || rec.answerId != null) throw fail(400, "现在不是你回答");
        boolean ok = false;
        for (JsonElement a : rec.questions.getAsJsonArray("answers")) ok |= a.getAsJsonObject().get("id").getAsLong() == r.l("answerId");
        if (!ok) throw fail(400, "答案不存在");
        rec.answerId = r.l("answerId");
        rel.score = Math.min(100, rel.score + st.c("answerScore"));
        newRecord(rel, r.u.id);
        st.im(r.u.id, rel.other(r.u.id), Store.QUESTION, new JsonObject());
        return null;
    }

    private Object whisperType(BackendServer.Req r) {
        Store.Relation rel = st.relation(r.ql("friendId"), r.u);
        boolean free = st.freeWhispers(r.u) > 0 || freeInGathering(r.u, st.users.get(rel.other(r.u.id)), "whisperSwitch");
        return o("payType", free ? "FREE" : "DIAMONDS", "diamond", r.u.diamond);
    }

    private Object whisper(BackendServer.Req r) {
        Store.Relation rel = st.relation(r.l("friendId"), r.u);
        if (rel.whisper == 2) throw fail(400, "私语已开启");
        String pay = r.s("payType");
        switch (pay) {
            case "FREE":
                if (freeInGathering(r.u, st.users.get(rel.other(r.u.id)), "whisperSwitch")) break;
                if (st.freeWhispers(r.u) <= 0) throw fail(400, "今日免费私语次数已用完");
                r.u.usedWhispers++;
                break;
            case "DIAMONDS":
                st.spend(r.u, st.c("whisperDiamonds"), "开启私语");
                break;
            case "ALIPAY": case "WECHART":
                Store.Order ord = Shop.order(st, r.u, "WHISPER", pay, st.c("whisperYuan"), o("friendId", rel.id));
                rel.whisperOrderId = ord.no;
                return ord.no;
            default:
                throw fail(400, "支付方式错误");
        }
        openWhisper(st, rel, r.u.id);
        return null;
    }

    static void openWhisper(Store st, Store.Relation rel, long by) {
        rel.whisper = 2;
        rel.whisperConsumerId = by;
        st.im(by, rel.other(by), Store.WHISPER, o("content", "我开启了私语模式，现在我们可以自由聊天啦"));
    }

    private Object whisperAnswer(BackendServer.Req r, boolean agree) {
        Store.Relation rel = st.relation(r.l("field"), r.u);
        if (rel.whisper != 1 || rel.whisperConsumerId == r.u.id) throw fail(400, "没有待处理的私语请求");
        if (agree) openWhisper(st, rel, rel.whisperConsumerId);
        else rel.whisper = -1;
        return null;
    }

    private Object decode(BackendServer.Req r) {
        Store.Relation rel = st.relation(r.l("id"), r.u);
        if (rel.decode == 2) throw fail(400, "你们已解除匿名");
        rel.decode = 1;
        rel.decodeConsumerId = r.u.id;
        st.im(r.u.id, rel.other(r.u.id), Store.NOTICE, o("content", "对方请求解除匿名"));
        return null;
    }

    private Object decodeAnswer(BackendServer.Req r, boolean agree) {
        Store.Relation rel = st.relation(r.l("id"), r.u);
        if (rel.decode != 1 || rel.decodeConsumerId == r.u.id) throw fail(400, "没有待处理的解密请求");
        rel.decode = agree ? 2 : 0;
        st.im(r.u.id, rel.other(r.u.id), Store.NOTICE, o("content", agree ? "对方同意了解除匿名" : "对方拒绝了解除匿名"));
        return null;
    }

    private JsonObject gathering(long id) {
        JsonObject g = st.gatherings.get(id);
        if (g == null) throw fail(400, "聚点不存在");
        return g;
    }

    private JsonObject gatherJson(JsonObject g) {
        long id = g.get("id").getAsLong();
        JsonObject o = g.deepCopy();
        JsonArray sites = new JsonArray();
        for (JsonObject s : st.sites.values()) if (s.get("gatheringId").getAsLong() == id) sites.add(st.siteJson(s));
        int here = 0, matched = 0;
        for (Store.User u : st.users.values()) if (u.gatheringId == id) here++;
        for (Store.Relation r : st.relations.values()) if (r.gatheringId == id) matched++;
        o.add("sites", sites);
        o.addProperty("siteNum", sites.size());
        o.addProperty("currentHeadcount", here);
        o.addProperty("matching", matched);
        return o;
    }

    private Object gatherings(BackendServer.Req r) {
        long region = r.l("id");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : st.gatherings.values())
            if (g.get("status").getAsBoolean() && (region <= 0 || Store.inRegion(region, g.get("regionId").getAsLong()))) out.add(gatherJson(g));
        return out;
    }

    private Object join(BackendServer.Req r) {
        JsonObject g = gathering(r.l("gatheringId"));
        long gid = g.get("id").getAsLong(), sid = r.l("siteId");
        if (!g.get("status").getAsBoolean()) throw fail(400, "聚点已关闭");
        if (!r.bool("isJoin") && r.u.gatheringId != gid) throw fail(400, "请先加入聚点");
        double lat = r.d("latitude"), lng = r.d("longitude");
        if (!Store.inside(g.getAsJsonArray(r.bool("isJoin") ? "coordinates" : "quitCoordinates"), lat, lng)) throw fail(400, "您不在聚点范围内，无法加入");
        if (sid != 0) {
            JsonObject s = st.site(sid);
            if (s.get("gatheringId").getAsLong() != gid) throw fail(400, "该场所不属于此聚点");
            if (!s.get("status").getAsBoolean()) throw fail(400, "该场所暂未开放");
        }
        r.u.gatheringId = gid;
        r.u.siteId = sid;
        r.u.lat = lat;
        r.u.lng = lng;
        return null;
    }

    private Object seats(BackendServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray seats = st.site(r.l("id")).getAsJsonArray("seats");
        for (int i = 0; i < seats.size(); i++) out.add(o("id", i + 1, "code", seats.get(i)));
        return out;
    }

    private Object siteList(BackendServer.Req r) {
        String q = r.s("search").trim();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : st.sites.values())
            if (q.isEmpty() || s.get("name").getAsString().contains(q) || s.get("introduce").getAsString().contains(q)) out.add(st.siteJson(s));
        return Store.page(out, r.i("page"), r.i("pageSize"));
    }
}
