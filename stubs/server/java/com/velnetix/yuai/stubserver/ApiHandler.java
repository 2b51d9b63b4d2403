/*
 * Replacement server: a stand-in for the app's backend, which can't be had.
 * ApiHandler: POST /api (form-urlencoded or multipart/form-data, field "service") answered from the
 * Store in the JSON shapes the app's beans read, percent-encoded as ResponseParse decodes it; and
 * GET /files/<name>, the uploads served back.
 */
package com.velnetix.yuai.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import com.velnetix.yuai.stubserver.Store.Gold;
import com.velnetix.yuai.stubserver.Store.Photo;
import com.velnetix.yuai.stubserver.Store.Rel;
import com.velnetix.yuai.stubserver.Store.User;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ApiHandler implements HttpHandler {

    /** A refusal: answered as {"ret":code,"msg":msg}. */
    static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** The fields of one request, and its file part if any. */
    static final class Req {
        final Map<String, String> f = new HashMap<>();
        byte[] file;
        String fileName = "";

        String get(String key) {
            String v = f.get(key);
            return v == null ? "" : v;
        }

        long num(String key) {
            try {
                return Long.parseLong(get(key).trim());
            } catch (NumberFormatException e) {
                throw new Refusal(601, "参数错误: " + key);
            }
        }

        /** The page size asked for (20 when absent). */
        int count() {
            return get("count").isEmpty() ? 20 : Math.max(1, (int) num("count"));
        }

        /** The paging cursor: the sortkey of the last item received, 0 (or absent) for the first page. */
        long cursor() {
            return get("sortkey").isEmpty() ? 0 : num("sortkey");
        }

        /** The uploaded file, which the service requires. */
        byte[] file(String missing) {
            if (file == null || file.length == 0) throw new Refusal(601, missing);
            return file;
        }
    }

    /** Multipart fields signed by the client, in signing order (the signature natives of src/main/jni/webapi.c). */
    private static final Map<String, String[]> SIGNED = Map.of(
            "User.Upload", new String[] {"timestamp", "nonce", "id", "type"},
            "User.ModifySignVoice", new String[] {"timestamp", "nonce", "id", "length"},
            "User.UploadImage", new String[] {"timestamp", "nonce", "id", "lock"},
            "User.ModifyInfo", new String[] {"timestamp", "nonce", "id", "nickname", "birthday", "signtext", "hometown", "job", "hobbies"},
            "User.Auth", new String[] {"timestamp", "nonce", "id"},
            "Passport.RegisterByThird", new String[] {"timestamp", "nonce", "openId", "type", "uuid", "channelId", "ver", "plat", "nick", "sex", "birth", "invitationcode"},
            "Passport.RegisterByMobile", new String[] {"timestamp", "nonce", "mobile", "uuid", "channelId", "ver", "plat", "nick", "sex", "birth", "invitationcode"},
            "User.Report", new String[] {"timestamp", "nonce", "type", "id", "userID", "fid", "content"});

    private final Store s;
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    ApiHandler(Store store) {
        this.s = store;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if ("POST".equals(ex.getRequestMethod()) && path.equals("/api")) {
                Map<String, Object> reply;
                try {
                    reply = dispatch(parse(ex));
                } catch (Refusal r) {
                    reply = obj("ret", String.valueOf(r.code), "msg", r.getMessage(), "data", null);
                }
                byte[] body = URLEncoder.encode(gson.toJson(reply), StandardCharsets.UTF_8).getBytes(StandardCharsets.US_ASCII);
                send(ex, 200, "text/plain; charset=utf-8", body);
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> dispatch(Req r) throws IOException {
        String service = r.get("service");
        String[] signed = SIGNED.get(service);
        if (signed != null && r.f.containsKey("signature")) {
            StringBuilder b = new StringBuilder();
            for (String k : signed) b.append(r.get(k)).append('|');
            if (!Store.md5(b.append("yuai-sign").toString()).equalsIgnoreCase(r.get("signature"))) {
                throw new Refusal(403, "签名错误");
            }
        }
        synchronized (s) {
            switch (service) {
                case "Passport.RegCode": case "Passport.FindPassword": case "Passport.Checkcode":
                case "Passport.SetPassByFind": case "Passport.LoginMobile": case "Passport.CheckThird":
                case "Passport.LoginThird": case "Passport.RegisterByMobile": case "Passport.RegisterByThird":
                    return passport(service, r);
                case "Passport.Version": case "Dic.Initialize": case "Dic.ServerList": case "Dic.Getmodel":
                    return dictionary(service, r);
                case "User.Info": case "User.ModifyInfo": case "User.ModifySignVoice": case "User.Auth":
                case "User.SetHead": case "User.Exist":
                    return profile(service, r);
                case "User.Onlinelist": case "User.Concernlist": case "User.BillboardList": case "User.Visitlist":
                case "User.Visitcount": case "User.Blocklist":
                    return lists(service, r);
                case "User.Concern": case "User.Block": case "User.Report": case "User.FeedBack": case "User.Share":
                    return social(service, r);
                case "User.UploadImage": case "User.DeleteImage": case "User.ImageView": case "User.Like":
                case "User.GallerySort": case "User.ImageLock": case "User.Upload":
                    return gallery(service, r);
                case "User.Present": case "User.GoldcoinHistorylist": case "User.PPCoins": case "User.Callprice":
                    return coins(service, r);
                case "User.Notify": case "User.Dndst": case "User.Privilege":
                    return settings(service, r);
                default:
                    throw new Refusal(404, "unknown service " + service);
            }
        }
    }

    // ---------------------------------------------------------------- Passport.*

    private Map<String, Object> passport(String service, Req r) throws IOException {
        switch (service) {
            case "Passport.RegCode": {
                String mobile = mobile(r);
                if (s.userByMobile(mobile) != null) throw new Refusal(628, "该手机号已注册");
                s.newSmsCode(mobile, "reg");
                return ok(null);
            }
            case "Passport.FindPassword": {
                String mobile = mobile(r);
                if (s.userByMobile(mobile) == null) throw new Refusal(604, "该手机号未注册");
                s.newSmsCode(mobile, "find");
                return ok(null);
            }
            case "Passport.Checkcode": {
                String mobile = mobile(r);
                if (!s.checkSms(mobile, r.get("code"), "reg") && !s.checkSms(mobile, r.get("code"), "find")) {
                    throw new Refusal(601, "验证码错误");
                }
                return ok(null);
            }
            case "Passport.SetPassByFind": {
                String mobile = mobile(r);
                User u = s.userByMobile(mobile);
                if (u == null) throw new Refusal(604, "该手机号未注册");
                if (!s.checkSms(mobile, r.get("code"), "find")) throw new Refusal(601, "验证码错误");
                if (r.get("password").isEmpty()) throw new Refusal(601, "密码不能为空");
                u.passwordMd5 = r.get("password").toLowerCase();
                s.clearSms(mobile);
                login(u, r);
                return ok(self(u));
            }
            case "Passport.LoginMobile": {
                User u = s.userByMobile(r.get("mobile"));
                if (u == null || u.passwordMd5.isEmpty() || !u.passwordMd5.equalsIgnoreCase(r.get("password"))) {
                    throw new Refusal(700, "账号或者密码不正确");
                }
                login(u, r);
                return ok(self(u));
            }
            case "Passport.CheckThird":
                return ok(s.userByOpenId(r.get("openId")) != null ? "1" : "0");
            case "Passport.LoginThird": {
                User u = s.userByOpenId(r.get("openId"));
                if (u == null) throw new Refusal(700, "账号不存在");
                login(u, r);
                return ok(self(u));
            }
            case "Passport.RegisterByMobile": {
                String mobile = mobile(r);
                if (s.userByMobile(mobile) != null) throw new Refusal(628, "该手机号已注册");
                if (!s.smsVerified(mobile, "reg")) throw new Refusal(601, "请先验证手机号");
                String password = s.randomDigits(8);
                User u = register(r, s.addUser(mobile, password, "", 0));
                s.clearSms(mobile);
                Map<String, Object> data = self(u);
                data.put("password", password);
                return ok(data);
            }
            default: { // Passport.RegisterByThird
                String openId = r.get("openId");
                if (openId.isEmpty()) throw new Refusal(601, "参数错误: openId");
                if (s.userByOpenId(openId) != null) throw new Refusal(628, "该账号已注册");
                User u = register(r, s.addThirdUser(openId, (int) r.num("type"), "", 0));
                return ok(self(u));
            }
        }
    }

    private User register(Req r, User u) throws IOException {
        u.nickname = text(r.get("nick"));
        u.sex = r.get("sex").equals("1") ? 1 : 0;
        if (!r.get("birth").isEmpty()) u.birthday = birthday(r.get("birth"));
        if (r.file != null) u.face = u.thumb = upload(r, "jpg");
        try {
            User inviter = s.user(Long.parseLong(r.get("invitationcode").trim()));
            if (inviter != null && inviter != u) inviter.invitation++;
        } catch (NumberFormatException ignored) {
            // no or no numeric invitation code
        }
        login(u, r);
        return u;
    }

    private void login(User u, Req r) {
        if (!u.banned.isEmpty()) throw new Refusal(700, "账号已被封禁：" + u.banned); // 700: the app sends the user to the login screen
        u.activetime = Store.now();
        s.logins.add(obj("userid", u.id, "uuid", r.get("uuid"), "channelId", r.get("channelId"),
                "ver", r.get("ver"), "plat", r.get("plat"), "time", u.activetime));
    }

    private static String mobile(Req r) {
        String m = r.get("mobile").trim();
        if (!m.matches("1\\d{10}")) throw new Refusal(601, "手机号格式不正确");
        return m;
    }

    // ---------------------------------------------------------------- Dic.*, Passport.Version

    private Map<String, Object> dictionary(String service, Req r) throws IOException {
        switch (service) {
            case "Passport.Version": {
                String url = "", md5 = "";
                if (!s.apkName.isEmpty()) {
                    url = s.fileUrl(s.apkName);
                    md5 = Store.md5(Files.readAllBytes(s.filesDir.resolve(s.apkName)));
                }
                return ok(obj("ver", s.version, "desc", s.versionDesc, "url", url, "md5", md5));
            }
            case "Dic.Initialize": {
                List<Object> medals = new ArrayList<>(), gifts = new ArrayList<>();
                for (JsonElement e : s.array("medals")) {
                    JsonObject m = e.getAsJsonObject();
                    int id = m.get("id").getAsInt();
                    medals.add(obj("id", id, "name", str(m, "name"), "desc", str(m, "desc"),
                            "charm", m.get("charm").getAsInt(), "image", s.fileUrl(str(m, "image")),
                            "light", s.fileUrl(str(m, "light")), "type", m.get("type").getAsInt()));
                }
                for (JsonElement e : s.array("gifts")) {
                    JsonObject g = e.getAsJsonObject();
                    int id = g.get("id").getAsInt();
                    gifts.add(obj("id", id, "name", str(g, "name"), "price", g.get("price").getAsInt(),
                            "image", s.fileUrl(str(g, "image")), "giftSize", g.get("giftSize").getAsInt()));
                }
                return ok(obj("medals", medals, "gift", gifts));
            }
            case "Dic.ServerList": {
                JsonObject list = s.data.getAsJsonObject("serverList").deepCopy();
                for (JsonElement e : list.getAsJsonArray("servers")) {
                    if (e.getAsJsonObject().get("port").getAsInt() == 0) e.getAsJsonObject().addProperty("port", s.imPort);
                }
                return ok(list);
            }
            default: { // Dic.Getmodel
                List<String> models = new ArrayList<>();
                for (JsonElement e : s.array("models")) models.add(e.getAsString());
                return ok(obj("modelString", String.join("|", models)));
            }
        }
    }

    // ---------------------------------------------------------------- profile

    private Map<String, Object> profile(String service, Req r) throws IOException {
        switch (service) {
            case "User.Info": {
                User viewer = s.user(r.num("id"));
                User u = existing(r.num("userid"));
                boolean anonymous = viewer != null && viewer.vip > 0 && viewer.privilege.charAt(1) == '1';
                if (viewer != null && viewer != u && u.id != s.systemUserId && !anonymous) s.addRel(s.visits, viewer.id, u.id);
                return ok(look(viewer, u));
            }
            case "User.ModifyInfo": {
                User u = own(r);
                String nickname = text(r.get("nickname"));
                if (nickname.isEmpty()) throw new Refusal(601, "昵称不能为空");
                String birthday = birthday(r.get("birthday"));
                if (r.file != null) u.face = u.thumb = upload(r, "jpg");
                u.nickname = nickname;
                u.birthday = birthday;
                u.signtext = text(r.get("signtext"));
                u.hometown = text(r.get("hometown"));
                u.job = r.get("job");
                u.hobbies = text(r.get("hobbies"));
                u.changetime = Store.now();
                return ok(obj("id", u.id, "nickname", u.nickname, "face", u.face, "sex", u.sex, "birthday", u.birthday,
                        "signtext", u.signtext, "signvoice", u.signvoice, "hobbies", u.hobbies, "job", u.job,
                        "hometown", u.hometown, "mobile", u.mobile, "thumb", u.thumb, "auth", u.auth, "changetime", u.changetime));
            }
            case "User.ModifySignVoice": {
                User u = own(r);
                r.file("没有收到语音文件");
                u.signvoice = upload(r, "g729");
                u.signvoicelength = (int) r.num("length");
                u.voiceLikers.clear();
                u.changetime = Store.now();
                return ok(u.signvoice);
            }
            case "User.Auth": {
                User u = own(r);
                r.file("没有收到认证照片");
                u.authPhoto = upload(r, "jpg");
                u.auth = 1;
                return ok(null);
            }
            case "User.SetHead": {
                User u = existing(r.num("userid"));
                Photo p = s.photo(r.num("imageid"));
                if (p == null || p.userid != u.id) throw new Refusal(601, "图片不存在");
                u.face = p.image;
                u.thumb = p.thumb;
                u.changetime = Store.now();
                return ok(null);
            }
            default: { // User.Exist
                User u = null;
                try {
                    u = s.user(Long.parseLong(r.get("userid").trim()));
                } catch (NumberFormatException ignored) {
                    // not an id: no such user
                }
                if (u == null || u.id == s.systemUserId) throw new Refusal(604, "该用户不存在");
                return ok(null);
            }
        }
    }

    // ---------------------------------------------------------------- lists

    private Map<String, Object> lists(String service, Req r) {
        int count = r.count();
        long cursor = r.cursor();
        List<Object> out = new ArrayList<>();
        switch (service) {
            case "User.Onlinelist": {
                User me = own(r);
                int sex = (int) r.num("sex"), auth = (int) r.num("auth");
                List<User> all = new ArrayList<>();
                for (User u : s.users.values()) {
                    if (u == me || u.id == s.systemUserId || (sex >= 0 && u.sex != sex) || (auth == 1 && u.auth != 1)
                            || s.blocked(me.id, u.id) || s.blocked(u.id, me.id)) continue;
                    all.add(u);
                }
                all.sort(Comparator.comparingLong((User u) -> onlineKey(u)).reversed());
                for (User u : all) if (out.size() < count && (cursor == 0 || onlineKey(u) < cursor)) out.add(basic(u, onlineKey(u)));
                return ok(out);
            }
            case "User.BillboardList": {
                int type = (int) r.num("type");
                List<User> all = new ArrayList<>();
                for (User u : s.users.values()) {
                    boolean hidden = u.vip > 0 && u.privilege.charAt(2) == '1';
                    if (u.id == s.systemUserId || hidden || (type == 0 && u.sex != 1) || (type == 2 && u.sex != 0)) continue;
                    all.add(u);
                }
                all.sort(Comparator.comparing((User u) -> -rankValue(u, type)).thenComparing(u -> u.id));
                for (int i = (int) Math.min(cursor, all.size()); i < all.size() && out.size() < count; i++) {
                    Map<String, Object> m = basic(all.get(i), i + 1);
                    m.put("index", i + 1);
                    m.put("value", rankValue(all.get(i), type));
                    out.add(m);
                }
                return ok(out);
            }
            case "User.Concernlist": {
                User me = own(r);
                boolean fans = r.num("type") == 1;
                for (Rel rel : newest(s.follows, cursor)) {
                    if (out.size() == count) break;
                    if (fans ? rel.other == me.id : rel.owner == me.id) out.add(basic(s.user(fans ? rel.owner : rel.other), rel.seq));
                }
                return ok(out);
            }
            case "User.Visitlist": {
                User me = own(r);
                boolean whoSawMe = r.num("type") == 0;
                for (Rel rel : newest(s.visits, cursor)) {
                    if (out.size() == count) break;
                    if (whoSawMe ? rel.other != me.id : rel.owner != me.id) continue;
                    User u = s.user(whoSawMe ? rel.owner : rel.other);
                    out.add(obj("id", u.id, "sortkey", rel.seq, "nickname", u.nickname, "face", u.face, "sex", u.sex,
                            "birthday", u.birthday, "signtext", u.signtext, "signvoice", u.signvoice,
                            "signvoicelength", u.signvoicelength, "thumb", u.thumb, "auth", u.auth, "vip", u.vip, "addtime", rel.addtime));
                    if (whoSawMe) me.visitsSeen = Math.max(me.visitsSeen, rel.seq);
                }
                return ok(out);
            }
            case "User.Visitcount": {
                User me = own(r);
                int n = 0;
                for (Rel rel : s.visits) if (rel.other == me.id && rel.seq > me.visitsSeen) n++;
                return ok(String.valueOf(n));
            }
            default: { // User.Blocklist
                User me = own(r);
                for (Rel rel : newest(s.blocks, cursor)) {
                    if (out.size() == count) break;
                    if (rel.owner != me.id) continue;
                    User u = s.user(rel.other);
                    out.add(obj("sortkey", rel.seq, "userid", u.id, "usernickname", u.nickname, "userthumb", u.thumb,
                            "addtime", rel.addtime));
                }
                return ok(out);
            }
        }
    }

    /**
     * An online list row's sortkey, newest activity first: the activity time's seconds, then the id
     * (ids stay below 10^7). It only grows, so a user who comes online again moves to the top and
     * the cursor never meets a row twice.
     */
    private static long onlineKey(User u) {
        return LocalDateTime.parse(u.activetime, Store.TIME).toEpochSecond(ZoneOffset.UTC) * 10_000_000L + u.id;
    }

    private long rankValue(User u, int type) {
        return type == 1 ? u.rich : s.charm(u);
    }

    /** Relations newest first, starting after the paging cursor (0 = from the top). */
    private static List<Rel> newest(List<Rel> list, long cursor) {
        List<Rel> out = new ArrayList<>();
        for (int i = list.size() - 1; i >= 0; i--) if (cursor == 0 || list.get(i).seq < cursor) out.add(list.get(i));
        return out;
    }

    // ---------------------------------------------------------------- follows, blocks, reports

    private Map<String, Object> social(String service, Req r) throws IOException {
        User me = own(r);
        switch (service) {
            case "User.Concern": case "User.Block": {
                List<Rel> list = service.equals("User.Concern") ? s.follows : s.blocks;
                User u = other(me, r.num("userid"));
                Rel rel = Store.find(list, me.id, u.id);
                if (r.get("type").equals("1")) list.remove(rel);
                else if (rel == null) s.addRel(list, me.id, u.id);
                return ok(null);
            }
            case "User.Report": {
                User u = other(me, r.num("userID"));
                boolean upload = r.f.containsKey("content");
                String file = r.file == null ? "" : upload(r, "jpg");
                s.reports.add(obj("ownerid", me.id, "userid", u.id, "type", r.get("type"),
                        "imageid", upload ? r.get("fid") : r.get("imageid"),
                        "reason", upload ? text(r.get("content")) : r.get("reason"), "file", file, "addtime", Store.now()));
                return ok(null);
            }
            case "User.FeedBack": {
                String content = text(r.get("content"));
                if (content.isEmpty()) throw new Refusal(601, "反馈内容不能为空");
                s.feedback.add(obj("userid", me.id, "contact", text(r.get("contact")), "content", content, "addtime", Store.now()));
                return ok(null);
            }
            default: { // User.Share: platform 0 WeChat moments, 1 WeChat, 2 QZone, 3 QQ, 4 Sina earns its reward
                int platform = (int) r.num("platform");
                if (platform < 0 || platform >= s.array("shareRewards").size()) throw new Refusal(601, "参数错误: platform");
                s.shares.add(obj("userid", me.id, "platform", r.get("platform"), "addtime", Store.now()));
                s.reward(me, s.array("shareRewards").get(platform).getAsLong(), "分享奖励");
                return ok(null);
            }
        }
    }

    // ---------------------------------------------------------------- gallery and chat uploads

    private Map<String, Object> gallery(String service, Req r) throws IOException {
        User me = own(r);
        switch (service) {
            case "User.UploadImage": {
                Photo p = s.addPhoto(me, s.saveFile(r.file("没有收到图片"), ext(r, "jpg")), r.get("lock").equals("1") ? 1 : 0);
                return ok(photo(p));
            }
            case "User.DeleteImage":
                me.gallery.remove(ownPhoto(me, r));
                return ok(null);
            case "User.ImageLock":
                ownPhoto(me, r).lock = r.get("lock").equals("1") ? 1 : 0;
                return ok(null);
            case "User.GallerySort": {
                List<Photo> sorted = new ArrayList<>();
                for (String id : r.get("ids").split(",")) {
                    for (Photo p : me.gallery) if (id.trim().equals(String.valueOf(p.id)) && !sorted.contains(p)) sorted.add(p);
                }
                for (Photo p : me.gallery) if (!sorted.contains(p)) sorted.add(p);
                me.gallery.clear();
                me.gallery.addAll(sorted);
                return ok(null);
            }
            case "User.ImageView": {
                Photo p = s.photo(r.num("imageid"));
                if (p == null) throw new Refusal(601, "图片不存在");
                if (p.lock == 1 && p.userid != me.id && !p.unlockers.contains(me.id)) {
                    int price = s.data.get("unlockPrice").getAsInt();
                    if (s.spend(me, price, Store.GOLD_UNLOCK, "解锁私照", null) == null) throw new Refusal(602, "金币不足，无法解锁");
                    s.user(p.userid).credit += price;
                    p.unlockers.add(me.id);
                }
                return ok(null);
            }
            case "User.Like": {
                long imageId = r.num("imageid");
                User owner = existing(r.num("userid"));
                Set<Long> likers;
                if (r.num("imagetype") == 1) {
                    Photo p = s.photo(imageId);
                    if (p == null) throw new Refusal(601, "图片不存在");
                    likers = p.likers;
                } else {
                    likers = imageId == 0 ? owner.headLikers : owner.voiceLikers;
                }
                if (!likers.add(me.id)) throw new Refusal(601, "已经赞过了");
                return ok(null);
            }
            default: // User.Upload
                r.file("没有收到文件");
                return ok(upload(r, r.get("type").equals("0") ? "g729" : "jpg"));
        }
    }

    private static Photo ownPhoto(User me, Req r) {
        long id = r.num("imageid");
        for (Photo p : me.gallery) if (p.id == id) return p;
        throw new Refusal(601, "图片不存在");
    }

    // ---------------------------------------------------------------- coins and gifts

    private Map<String, Object> coins(String service, Req r) {
        switch (service) {
            case "User.Present": {
                User me = own(r);
                User to = other(me, r.num("userid"));
                JsonObject gift = null;
                for (JsonElement e : s.array("gifts")) if (e.getAsJsonObject().get("id").getAsLong() == r.num("giftid")) gift = e.getAsJsonObject();
                int count = (int) r.num("count");
                if (gift == null || count <= 0) throw new Refusal(601, "礼物不存在");
                long cost = gift.get("price").getAsLong() * count;
                if (s.spend(me, cost, Store.GOLD_GIFT, "赠送" + str(gift, "name") + "x" + count, null) == null) {
                    throw new Refusal(602, "金币不足");
                }
                to.giftValue += cost;
                to.credit += cost;
                to.giftsReceived.merge(gift.get("id").getAsInt(), count, Integer::sum);
                double added = cost * s.data.get("intimacyPerCoin").getAsDouble();
                s.addIntimacy(me.id, to.id, added);
                return ok(obj("goldcoin", me.goldcoin, "intimacy", added));
            }
            case "User.GoldcoinHistorylist": {
                User me = own(r);
                int count = r.count();
                long cursor = r.cursor();
                Map<String, List<Object>> byDate = new LinkedHashMap<>();
                int n = 0;
                for (int i = s.gold.size() - 1; i >= 0 && n < count; i--) {
                    Gold g = s.gold.get(i);
                    if (g.userid != me.id || (cursor > 0 && g.seq >= cursor)) continue;
                    byDate.computeIfAbsent(g.addtime.substring(0, 10), k -> new ArrayList<>()).add(obj("id", g.seq, "sortkey", g.seq,
                            "userid", g.userid, "type", g.type, "title", g.title, "addtime", g.addtime, "value", g.value));
                    n++;
                }
                List<Object> out = new ArrayList<>();
                byDate.forEach((date, list) -> out.add(obj("date", date, "list", list)));
                return ok(out);
            }
            case "User.PPCoins": { // once per user
                User me = existing(r.num("userid"));
                if (me.ppClaimed) throw new Refusal(601, "已经领取过了");
                me.ppClaimed = true;
                me.ppcoins += s.data.get("ppCoinsPerClaim").getAsLong();
                return ok(null);
            }
            default: { // User.Callprice
                User me = own(r);
                int price = (int) r.num("callprice");
                boolean allowed = false;
                for (JsonElement e : s.array("callPrices")) allowed |= e.getAsInt() == price;
                if (!allowed) throw new Refusal(601, "不支持的价格");
                me.callprice = price;
                return ok(obj("callprice", price));
            }
        }
    }

    // ---------------------------------------------------------------- settings

    private Map<String, Object> settings(String service, Req r) {
        User me = own(r);
        switch (service) {
            case "User.Notify":
                if (!r.get("flags").matches("[01]{4}")) throw new Refusal(601, "参数错误: flags");
                me.notify = r.get("flags");
                return ok(null);
            case "User.Dndst": {
                int dndst = (int) r.num("dndst");
                if (dndst < 0 || dndst > 2) throw new Refusal(601, "参数错误: dndst");
                me.dndst = dndst;
                return ok(null);
            }
            default: // User.Privilege
                if (!r.get("flags").matches("[01]{3}")) throw new Refusal(601, "参数错误: flags");
                if (r.get("flags").contains("1") && me.vip <= 0) throw new Refusal(603, "需要开通会员才能开启此特权");
                me.privilege = r.get("flags");
                return ok(null);
        }
    }

    // ---------------------------------------------------------------- JSON shapes

    Map<String, Object> basic(User u, long sortkey) {
        return obj("id", u.id, "sortkey", sortkey, "nickname", u.nickname, "face", u.face, "sex", u.sex,
                "birthday", u.birthday, "signtext", u.signtext, "signvoice", u.signvoice, "signvoicelength", u.signvoicelength,
                "star", s.star(u), "activetime", u.activetime, "charm", s.charm(u), "partner", s.partner(u),
                "concern", follows(u.id, true), "concerned", follows(u.id, false), "rich", u.rich, "thumb", u.thumb,
                "vip", u.vip, "auth", u.auth, "callprice", u.callprice);
    }

    /** JsonLookUserInfoBean data: u as seen by viewer (null when the viewer is unknown); mobile and coins are u's own. */
    private Map<String, Object> look(User viewer, User u) {
        long v = viewer == null ? 0 : viewer.id;
        List<Integer> unlocked = new ArrayList<>(), liked = new ArrayList<>();
        for (Photo p : u.gallery) {
            if (p.unlockers.contains(v)) unlocked.add(p.id);
            if (p.likers.contains(v)) liked.add(p.id);
        }
        Map<String, Object> m = self(u);
        if (v != u.id) m.putAll(obj("mobile", "", "goldcoin", 0, "credit", 0));
        m.putAll(obj("galleryunlock", unlocked, "gallerylike", liked, "partner", s.partner(u),
                "isconcern", s.following(v, u.id) ? 1 : 0, "charmlevel", s.level("charmLevels", s.charm(u)),
                "richlevel", s.level("richLevels", u.rich), "isblock", s.blocked(v, u.id) ? 1 : 0,
                "signvoiceislike", u.voiceLikers.contains(v) ? 1 : 0, "intimacy", s.intimacy(v, u.id)));
        return m;
    }

    /** JsonOneSelfUserInfo data: the logged-in user's own profile. */
    private Map<String, Object> self(User u) {
        List<Integer> medals = new ArrayList<>();
        for (JsonObject m : s.medals(u)) medals.add(m.get("id").getAsInt());
        return obj("id", u.id, "nickname", u.nickname, "face", u.face, "sex", u.sex, "birthday", u.birthday,
                "concern", follows(u.id, true), "concerned", follows(u.id, false), "gifts", gifts(u),
                "medals", medals, "gallery", photos(u), "signtext", u.signtext, "vip", u.vip, "signvoice", u.signvoice,
                "signvoicelength", u.signvoicelength, "goldcoin", u.goldcoin, "hobbies", u.hobbies, "job", u.job,
                "hometown", u.hometown, "mobile", u.mobile, "thumb", u.thumb, "rich", u.rich,
                "credit", u.credit, "charm", s.charm(u), "star", s.star(u), "auth", u.auth, "changetime", u.changetime,
                "signvoicelike", u.voiceLikers.size(), "callprice", u.callprice);
    }

    private static Map<String, Object> photo(Photo p) {
        return obj("id", p.id, "thumb", p.thumb, "addtime", p.addtime, "image", p.image, "userid", p.userid,
                "lock", p.lock, "like", p.likers.size());
    }

    private static List<Object> photos(User u) {
        List<Object> out = new ArrayList<>();
        for (Photo p : u.gallery) out.add(photo(p));
        return out;
    }

    private static List<Object> gifts(User u) {
        List<Object> out = new ArrayList<>();
        u.giftsReceived.forEach((id, count) -> out.add(obj("id", id, "count", count)));
        return out;
    }

    /** How many users id follows (out) or how many follow id. */
    private int follows(long id, boolean out) {
        int n = 0;
        for (Rel r : s.follows) if ((out ? r.owner : r.other) == id) n++;
        return n;
    }

    // ---------------------------------------------------------------- helpers

    /** The requesting user, from field "id". */
    private User own(Req r) {
        return existing(r.num("id"));
    }

    private User existing(long id) {
        User u = s.user(id);
        if (u == null) throw new Refusal(604, "用户不存在");
        return u;
    }

    private User other(User me, long id) {
        User u = existing(id);
        if (u == me) throw new Refusal(601, "不能对自己操作");
        return u;
    }

    static Map<String, Object> ok(Object data) {
        return obj("ret", "200", "msg", "ok", "data", data);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /** Text the client sent as Base64 of UTF-8. */
    private static String text(String b64) {
        try {
            return new String(Base64.getDecoder().decode(b64.trim().replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new Refusal(601, "参数错误: Base64");
        }
    }

    private static String birthday(String b) {
        if (!b.matches("\\d{4}-\\d{2}-\\d{2}")) throw new Refusal(601, "生日格式不正确");
        return b;
    }

    /** Stores the request's file part under /files/ and returns its URL. */
    private String upload(Req r, String dfltExt) throws IOException {
        return s.fileUrl(s.saveFile(r.file, ext(r, dfltExt)));
    }

    /** The upload's file extension, from the part's file name or the given default. */
    private static String ext(Req r, String dflt) {
        int dot = r.fileName.lastIndexOf('.');
        String e = dot < 0 ? "" : r.fileName.substring(dot + 1).toLowerCase();
        return e.matches("[a-z0-9]{1,8}") ? e : dflt;
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = type.indexOf("boundary=");
        if (type.startsWith("multipart/form-data") && b >= 0) {
            String boundary = type.substring(b + "boundary=".length()).split(";")[0].trim().replace("\"", "");
            parseMultipart(body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), r);
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
                r.f.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return r;
    }

    private static void parseMultipart(byte[] body, byte[] delimiter, Req r) {
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerParam(head, "name"), fileName = headerParam(head, "filename");
            if (fileName != null) {
                r.file = content;
                r.fileName = fileName;
            } else if (name != null) {
                r.f.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String param) {
        Matcher m = Pattern.compile("[;\\s]" + param + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path file = s.filesDir.resolve(name).normalize();
        if (name.contains("/") || !file.startsWith(s.filesDir) || !Files.isRegularFile(file)) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
