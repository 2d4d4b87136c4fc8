/* Backend replacement, accounts area: codes, register, login, passwords, profile, albums, location, catalogues, operator. */
package app.example.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.rong.imlib.IMServer;

import java.util.ArrayList;
import java.util.List;

import static app.example.api.BackendServer.fail;
import static app.example.api.Store.o;

class Accounts {
    private final Store st;

    Accounts(Store st) { this.st = st; }

    void routes(BackendServer s) {
        s.on("POST /v1/verification/get", true, this::code);
        s.on("POST /auth/register", true, this::register);
        s.on("POST /auth/authentication", true, this::login);
        s.on("POST /auth/login", true, this::login);
        s.on("POST /auth/refreshAuth", true, this::refreshAuth);
        s.on("GET /auth/refresh", false, r -> r.token = st.newToken(r.u));
        s.on("POST /auth/forget", true, this::forget);
        s.on("POST /auth/notice", true, r -> st.notice);
        s.on("GET /v1/versions/info", true, r -> st.versions.get(r.q.getOrDefault("phoneSys", "ANDROID")));
        s.on("POST /v1/user/changePhone", false, this::changePhone);
        s.on("PUT /v1/user/info", false, this::complete);
        s.on("PUT /v1/user/info/photo", false, this::anonymous);
        s.on("GET /v1/user/info/detail", false, r -> r.q.containsKey("id") ? st.userJson(st.user(r.ql("id")), r.u) : st.userJson(r.u, null));
        s.on("GET /v1/user/info/dynamic", false, r -> st.userJson(r.u, null));
        s.on("GET /v1/user/info/core", false, r -> st.userJson(r.u, null));
        s.on("GET /v1/user/get/token", false, r -> st.loginResult(r.u));
        s.on("PUT /v1/user/info/detail", false, this::update);
        s.on("GET /v1/user/get/status", false, r -> st.status(r.u));
        s.on("PUT /v1/user/coordinate", false, this::coordinate);
        s.on("POST /v1/user/album", false, this::addAlbum);
        s.on("PUT /v1/user/album", false, this::moveAlbum);
        s.on("DELETE /v1/user/album", false, this::deleteAlbum);
        s.on("PUT /v1/user/update/express/info", false, this::express);
        s.on("POST /v1/user/wechatCode", false, r -> { r.u.wechatCode = need(r, "wechatCode", "请上传微信二维码"); return null; });
        s.on("GET /v1/user/wechatCode", false, r -> r.u.wechatCode);
        s.on("POST /v1/user/testAward", false, r -> null);
        s.on("POST /v1/code/tags", false, r -> Store.page(chosen(st.tagList.values(), r.u, true), r.i("page"), r.i("pageSize")));
        s.on("POST /v1/code/vocations", false, r -> Store.page(chosen(st.vocations.values(), r.u, false), r.i("page"), r.i("pageSize")));
        s.on("POST /v1/code/keywords", false, r -> BackendServer.data("keywords.json"));
        s.on("POST /v1/presetPhraese/list", false, r -> BackendServer.data("phrases.json"));
        s.on("POST /admin/version", true, r -> { st.versions.add(r.q.getOrDefault("phoneSys", "ANDROID"), r.b); return null; });
        s.on("POST /admin/notice", true, r -> st.notice = r.b);
        s.on("POST /admin/account", true, this::operator);
    }

    static String need(BackendServer.Req r, String k, String msg) {
        String v = r.s(k).trim();
        if (v.isEmpty()) throw fail(400, msg);
        return v;
    }

    private static String phone(BackendServer.Req r, String k) {
        String p = r.s(k).trim();
        if (!p.matches("1\\d{10}")) throw fail(400, "请输入正确的手机号");
        return p;
    }

    private Object code(BackendServer.Req r) {
        String p = phone(r, "phoneNumber"), type = r.s("type");
        Store.User u = st.byPhone(p);
        if ((type.equals("REGIST") || type.equals("PHONE")) && u != null) throw fail(400, "该手机号已注册");
        if (type.equals("FORGET") && u == null) throw fail(400, "该手机号未注册");
        if (!type.matches("REGIST|FORGET|PHONE")) throw fail(400, "验证码类型错误");
        st.issueCode(p, type);
        return "验证码已发送";
    }

    private Object register(BackendServer.Req r) {
        String p = phone(r, "username"), pw = need(r, "password", "请输入密码");
        if (st.byPhone(p) != null) throw fail(400, "该手机号已注册");
        st.checkCode(p, "REGIST", r.s("code"));
        Store.User u = new Store.User();
        u.id = st.nextUser();
        u.phone = p;
        u.password = pw;
        u.createDate = Store.now();
        st.users.put(u.id, u);
        st.tick(u);
        r.token = st.newToken(u);
        return String.valueOf(u.id);
    }

    private Store.User credentials(BackendServer.Req r) {
        Store.User u = st.byPhone(r.s("username").trim());
        if (u == null || !u.password.equals(r.s("password"))) throw fail(4001, "账号或密码错误");
        st.tick(u);
        u.appVersion = r.s("appVersion");
        u.phoneSysVersion = r.s("phoneSysVersion");
        r.token = st.newToken(u);
        return u;
    }

    private Object login(BackendServer.Req r) {
        Store.User u = credentials(r);
        if (r.has("latitude") && r.has("longitude")) { u.lat = r.d("latitude"); u.lng = r.d("longitude"); }
        if (r.has("regionId")) u.regionId = r.i("regionId");
        if (!st.completed(u)) throw fail(9974, "请先完善个人资料");
        if (u.defaultNickName == null) throw fail(9973, "请先设置匿名身份");
        return st.loginResult(u);
    }

    private Object refreshAuth(BackendServer.Req r) {
        credentials(r);
        return null;
    }

    private Object forget(BackendServer.Req r) {
        String p = phone(r, "username"), pw = need(r, "password", "请输入新密码");
        Store.User u = st.byPhone(p);
        if (u == null) throw fail(400, "该手机号未注册");
        st.checkCode(p, "FORGET", r.s("code"));
        u.password = pw;
        return "密码修改成功";
    }

    private Object changePhone(BackendServer.Req r) {
        String p = phone(r, "phoneNumber");
        if (st.byPhone(p) != null) throw fail(400, "该手机号已注册");
        st.checkCode(p, "PHONE", r.s("code"));
        r.u.phone = p;
        return null;
    }

    private Object complete(BackendServer.Req r) {
        String photo = need(r, "photo", "请上传头像"), nick = need(r, "nickName", "请输入昵称"), birthday = need(r, "birthday", "请选择生日");
        int sex = r.i("sex"), age = Store.age(birthday);
        if (sex != 0 && sex != 1) throw fail(400, "请选择性别");
        if (age < 0) throw fail(400, "生日格式错误");
        if (age < st.c("minAge")) throw fail(400, "未满18周岁不能使用");
        Store.User u = r.u;
        u.photo = photo;
        u.nickName = nick;
        u.sex = sex;
        setBirthday(u, birthday);
        u.reporters.clear();
        return o("token", IMServer.register(String.valueOf(u.id)), "userId", String.valueOf(u.id));
    }

    private static void setBirthday(Store.User u, String birthday) {
        u.birthday = birthday;
        u.zodiac = Store.zodiac(birthday);
        u.astro = Store.astro(birthday);
    }

    private Object anonymous(BackendServer.Req r) {
        r.u.defaultNickName = need(r, "defaultNickName", "请输入匿名昵称");
        r.u.defaultPhoto = need(r, "defaultPhoto", "请选择匿名头像");
        return st.loginResult(r.u);
    }

    private Object update(BackendServer.Req r) {
        Store.User u = r.u;
        if (!r.s("birthday").trim().isEmpty() && Store.age(r.s("birthday")) < st.c("minAge")) throw fail(400, "未满18周岁不能使用");
        if (!r.s("nickName").trim().isEmpty()) { u.nickName = r.s("nickName").trim(); u.reporters.clear(); }
        if (!r.s("photo").trim().isEmpty()) { u.photo = r.s("photo").trim(); u.reporters.clear(); }
        if (!r.s("birthday").trim().isEmpty()) setBirthday(u, r.s("birthday").trim());
        if (r.has("regionId")) u.regionId = r.i("regionId");
        if (r.has("tags")) {
            List<JsonObject> tags = new ArrayList<>();
            for (JsonElement e : r.b.getAsJsonArray("tags")) {
                JsonObject t = st.tagList.get(e.getAsJsonObject().get("id").getAsLong());
                if (t == null) throw fail(400, "标签不存在");
                tags.add(o("id", t.get("id"), "name", t.get("name"), "discard", false, "chosen", true));
            }
            u.tags = tags;
        }
        if (r.has("sysVocationId")) {
            JsonObject v = st.vocations.get(r.l("sysVocationId"));
            if (v == null) throw fail(400, "行业不存在");
            u.vocationId = r.l("sysVocationId");
            u.vocationName = v.get("name").getAsString();
        }
        return null;
    }

    private List<JsonObject> chosen(Iterable<JsonObject> all, Store.User u, boolean tags) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : all) {
            long id = t.get("id").getAsLong();
            boolean c = tags ? u.tags.stream().anyMatch(x -> x.get("id").getAsLong() == id) : u.vocationId == id;
            JsonObject x = t.deepCopy();
            x.addProperty("chosen", c);
            if (tags) x.addProperty("discard", false);
            out.add(x);
        }
        return out;
    }

    private Object coordinate(BackendServer.Req r) {
        Store.User u = r.u;
        u.lat = r.d("latitude");
        u.lng = r.d("longitude");
        if (r.has("regionId")) u.regionId = r.i("regionId");
        if (!r.s("regionName").isEmpty()) u.regionName = r.s("regionName");
        boolean location = true, open = true, siteOpen = true, adore = false, whisper = false;
        JsonObject g = st.gatherings.get(u.gatheringId);
        if (g != null) {
            location = Store.inside(g.getAsJsonArray(g.has("quitCoordinates") ? "quitCoordinates" : "coordinates"), u.lat, u.lng);
            open = g.get("status").getAsBoolean();
            adore = g.get("adoreSwitch").getAsBoolean();
            whisper = g.get("whisperSwitch").getAsBoolean();
            if (u.siteId != 0) siteOpen = st.site(u.siteId).get("status").getAsBoolean();
        }
        return o("location", location, "gatheringStatus", open, "siteStatus", siteOpen, "adoreSwitch", adore, "whisperSwitch", whisper, "token", r.token);
    }

    private void renumber(Store.User u) { for (int i = 0; i < u.albums.size(); i++) u.albums.get(i).number = i; }

    private Store.Album album(Store.User u, long id) {
        for (Store.Album a : u.albums) if (a.id == id) return a;
        throw fail(400, "照片不存在");
    }

    private Object addAlbum(BackendServer.Req r) {
        Store.Album a = new Store.Album();
        a.id = st.next();
        a.pic = need(r, "pic", "请上传照片");
        List<Store.Album> list = r.u.albums;
        list.add(Math.max(0, Math.min(list.size(), r.i("number"))), a);
        renumber(r.u);
        return a.id;
    }

    private Object moveAlbum(BackendServer.Req r) {
        Store.Album a = album(r.u, r.l("id"));
        List<Store.Album> list = r.u.albums;
        list.remove(a);
        list.add(Math.max(0, Math.min(list.size(), r.i("number"))), a);
        renumber(r.u);
        return a.id;
    }

    private Object deleteAlbum(BackendServer.Req r) {
        r.u.albums.remove(album(r.u, r.ql("id")));
        renumber(r.u);
        return null;
    }

    private Object express(BackendServer.Req r) {
        r.u.expressName = need(r, "expressName", "请输入收件人");
        r.u.expressPhone = need(r, "expressPhone", "请输入联系电话");
        r.u.expressAddress = need(r, "expressAddress", "请输入收件地址");
        return null;
    }

    private Object operator(BackendServer.Req r) {
        Store.User u = st.byPhone(r.s("phone"));
        if (u == null) throw fail(400, "该手机号未注册");
        if (r.has("svip") && r.bool("svip") != u.svip) { u.svip = r.bool("svip"); u.svipStart = Store.now(); }
        if (r.d("diamonds") > 0) {
            u.diamond += r.d("diamonds");
            st.record(u.id, "心钻充值 +" + Store.fmt(r.d("diamonds")) + "心钻");
        }
        return st.userJson(u, null);
    }
}
