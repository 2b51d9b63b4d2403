/*
 * Replacement server: a stand-in for the app's backend, which can't be had.
 * Store: all of its state, in memory (uploads are files in a temporary folder served back under
 * /files/). Every method locks the store, so the HTTP and IM threads and test code may call it.
 */
package com.velnetix.yuai.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    /** Gold history types. */
    public static final int GOLD_GIFT = 1, GOLD_CALL = 2, GOLD_UNLOCK = 3, GOLD_ADJUST = 4, GOLD_REWARD = 5;

    public static class User {
        public long id;
        public String mobile = "", passwordMd5 = "", openId = "", nickname = "", face = "", thumb = "",
                birthday = "1995-01-01", signtext = "", signvoice = "", hobbies = "", job = "", hometown = "",
                authPhoto = "", changetime = "", activetime = "";
        /** openType: third-party platform 1 WeChat, 2 QQ, 3 Sina (0 = mobile account). */
        public int openType, sex, signvoicelength, vip, auth, callprice, dndst, cdrcount, invitation;
        /** giftValue: coin value of the gifts received; rich: coins spent. */
        public long goldcoin, credit, ppcoins, rich, giftValue, visitsSeen;
        /** notify: message, notify, voice, vibrate; privilege: distance, anonymous, ranking. */
        public String notify = "1111", privilege = "000";
        /** The reason staff gave for banning the user ("" = not banned). */
        public String banned = "";
        public boolean online, ppClaimed;
        public final List<Photo> gallery = new ArrayList<>();
        public final Map<Integer, Integer> giftsReceived = new LinkedHashMap<>();
        public final Set<Long> voiceLikers = new HashSet<>(), headLikers = new HashSet<>();
    }

    public static class Photo {
        public int id, lock;
        public long userid;
        public String image, thumb, addtime;
        public final Set<Long> likers = new HashSet<>(), unlockers = new HashSet<>();
    }

    /** A follow, block or visit: owner follows/blocks/visited other. */
    public static class Rel {
        public long seq, owner, other;
        public String addtime;
    }

    public static class Gold {
        public long seq, userid, value;
        public int type;
        public String title, addtime;
    }

    static class Sms {
        String code, purpose;
        boolean verified;
    }

    public final JsonObject data;
    public final long systemUserId;
    final Path filesDir;
    String baseUrl = "";
    int imPort;
    ImServer im;
    private final SecureRandom random = new SecureRandom();
    private long nextUserId, seq = 1000;
    private int nextPhotoId = 1;

    final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Sms> sms = new HashMap<>();
    public final List<Rel> follows = new ArrayList<>(), blocks = new ArrayList<>(), visits = new ArrayList<>();
    final List<Gold> gold = new ArrayList<>();
    private final Map<String, Double> intimacy = new HashMap<>();
    public final List<Map<String, Object>> reports = new ArrayList<>(), feedback = new ArrayList<>(),
            shares = new ArrayList<>(), logins = new ArrayList<>();
    String version, versionDesc, apkName = "";

    Store(Path filesDir) throws IOException {
        this.filesDir = filesDir;
        try (InputStream in = Store.class.getResourceAsStream("/replacement-server.json")) {
            if (in == null) throw new IOException("replacement-server.json is not on the class path");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        nextUserId = data.get("firstUserId").getAsLong();
        JsonObject sys = data.getAsJsonObject("systemUser");
        systemUserId = sys.get("id").getAsLong();
        User u = new User();
        u.id = systemUserId;
        u.nickname = sys.get("nickname").getAsString();
        u.sex = sys.get("sex").getAsInt();
        users.put(u.id, u);
        JsonObject v = data.getAsJsonObject("version");
        version = v.get("ver").getAsString();
        versionDesc = v.get("desc").getAsString();
    }

    // ---------------------------------------------------------------- users

    /** A mobile account; password is the plain text the user types (stored as its MD5). */
    public synchronized User addUser(String mobile, String password, String nickname, int sex) {
        User u = newUser(nickname, sex);
        u.mobile = mobile;
        u.passwordMd5 = md5(password);
        return u;
    }

    /** A third-party account (type 1 WeChat, 2 QQ, 3 Sina). */
    synchronized User addThirdUser(String openId, int type, String nickname, int sex) {
        User u = newUser(nickname, sex);
        u.openId = openId;
        u.openType = type;
        return u;
    }

    private User newUser(String nickname, int sex) {
        User u = new User();
        u.id = nextUserId++;
        u.nickname = nickname;
        u.sex = sex;
        u.changetime = u.activetime = now();
        users.put(u.id, u);
        return u;
    }

    public synchronized User user(long id) {
        return users.get(id);
    }

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) if (!mobile.isEmpty() && mobile.equals(u.mobile)) return u;
        return null;
    }

    synchronized User userByOpenId(String openId) {
        for (User u : users.values()) if (!openId.isEmpty() && openId.equals(u.openId)) return u;
        return null;
    }

    synchronized void setOnline(long id, boolean online) {
        User u = users.get(id);
        if (u != null) {
            u.online = online;
            if (online) u.activetime = now();
        }
    }

    /** Staff ban a user: the IM server ends the user's session with the reason, and the user's logins are refused. */
    public void ban(long id, String reason) {
        synchronized (this) {
            users.get(id).banned = reason;
        }
        if (im != null) im.kickOff(id, reason); // outside the store's lock, which the IM server takes inside its own
    }

    // ---------------------------------------------------------------- coins

    /** Sets a user's coin balance, recording the difference in the gold history. */
    public synchronized void setCoins(long id, long coins) {
        User u = users.get(id);
        addGold(u.id, GOLD_ADJUST, "系统调整", coins - u.goldcoin);
        u.goldcoin = coins;
    }

    private Gold addGold(long userId, int type, String title, long value) {
        Gold g = new Gold();
        g.seq = nextSeq();
        g.userid = userId;
        g.type = type;
        g.title = title;
        g.value = value;
        g.addtime = now();
        gold.add(g);
        return g;
    }

    /** A reward: points (credit) for a woman, coins with a row in the gold history for a man. */
    synchronized void reward(User u, long amount, String title) {
        if (u.sex == 1) {
            u.credit += amount;
        } else {
            u.goldcoin += amount;
            addGold(u.id, GOLD_REWARD, title, amount);
        }
    }

    /**
     * Takes amount coins from u for a purchase; null when the balance can't pay. With a non-null
     * running entry the amount is added to it (one history row per call).
     */
    synchronized Gold spend(User u, long amount, int type, String title, Gold running) {
        if (u.goldcoin < amount) return null;
        u.goldcoin -= amount;
        u.rich += amount;
        if (running == null) return addGold(u.id, type, title, -amount);
        running.value -= amount;
        return running;
    }

    // ---------------------------------------------------------------- relations

    public synchronized boolean following(long owner, long other) {
        return find(follows, owner, other) != null;
    }

    public synchronized boolean blocked(long owner, long other) {
        return find(blocks, owner, other) != null;
    }

    static Rel find(List<Rel> list, long owner, long other) {
        for (Rel r : list) if (r.owner == owner && r.other == other) return r;
        return null;
    }

    public synchronized Rel addRel(List<Rel> list, long owner, long other) {
        Rel r = find(list, owner, other);
        if (r != null) list.remove(r);
        r = new Rel();
        r.seq = nextSeq();
        r.owner = owner;
        r.other = other;
        r.addtime = now();
        list.add(r);
        return r;
    }

    /**
     * True when owner refuses messages and calls from other: a block, or do-not-disturb (1 strangers
     * = users owner doesn't follow, 2 everyone). The system user always passes do-not-disturb.
     */
    synchronized boolean refuses(long owner, long other) {
        User u = users.get(owner);
        if (u == null || blocked(owner, other)) return true;
        if (other == systemUserId) return false;
        return u.dndst == 2 || (u.dndst == 1 && !following(owner, other));
    }

    public synchronized double intimacy(long a, long b) {
        return intimacy.getOrDefault(pairKey(a, b), 0.0);
    }

    public synchronized void addIntimacy(long a, long b, double value) {
        intimacy.merge(pairKey(a, b), value, Double::sum);
    }

    private static String pairKey(long a, long b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    /** "userId#|#intimacy#|#nick#|#face#|#sex" of the user closest to u, or "". */
    synchronized String partner(User u) {
        User best = null;
        double bestValue = 0;
        for (User o : users.values()) {
            double v = o.id == u.id ? 0 : intimacy(u.id, o.id);
            if (v > bestValue) {
                best = o;
                bestValue = v;
            }
        }
        return best == null ? "" : best.id + "#|#" + bestValue + "#|#" + best.nickname + "#|#" + best.face + "#|#" + best.sex;
    }

    // ---------------------------------------------------------------- charm, medals, levels

    /** Medals lit for u: those of its sex whose received-gift value is reached. */
    synchronized List<JsonObject> medals(User u) {
        List<JsonObject> lit = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("medals")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("type").getAsInt() == u.sex && u.giftValue >= m.get("need").getAsLong()) lit.add(m);
        }
        return lit;
    }

    /** Charm: the value of gifts received plus the bonus of each lit medal. */
    synchronized long charm(User u) {
        long charm = u.giftValue;
        for (JsonObject m : medals(u)) charm += m.get("charm").getAsLong();
        return charm;
    }

    int level(String table, long value) {
        int level = 0;
        for (JsonElement e : data.getAsJsonArray(table)) if (value >= e.getAsLong()) level++;
        return level;
    }

    synchronized int star(User u) {
        return level("starLevels", charm(u) + u.rich);
    }

    // ---------------------------------------------------------------- SMS codes

    /** Makes a code for mobile (purpose "reg" or "find") and writes it to the log. */
    synchronized String newSmsCode(String mobile, String purpose) {
        Sms s = new Sms();
        s.code = String.format("%05d", random.nextInt(100000)); // the app reads 5-digit codes (SmsReceiver)
        s.purpose = purpose;
        sms.put(mobile, s);
        System.out.println("[replacement-server] SMS code for " + mobile + " (" + purpose + "): " + s.code);
        return s.code;
    }

    /** The last code made for mobile, or null. */
    public synchronized String lastSmsCode(String mobile) {
        Sms s = sms.get(mobile);
        return s == null ? null : s.code;
    }

    synchronized boolean checkSms(String mobile, String code, String purpose) {
        Sms s = sms.get(mobile);
        boolean ok = s != null && s.purpose.equals(purpose) && s.code.equals(code);
        if (ok) s.verified = true;
        return ok;
    }

    synchronized boolean smsVerified(String mobile, String purpose) {
        Sms s = sms.get(mobile);
        return s != null && s.verified && s.purpose.equals(purpose);
    }

    synchronized void clearSms(String mobile) {
        sms.remove(mobile);
    }

    // ---------------------------------------------------------------- files and version

    /** Stores bytes as a new file under /files/ and returns its name. */
    public synchronized String saveFile(byte[] bytes, String ext) throws IOException {
        String name = UUID.randomUUID().toString().replace("-", "") + (ext.isEmpty() ? "" : "." + ext);
        Files.write(filesDir.resolve(name), bytes);
        return name;
    }

    public String fileUrl(String name) {
        return baseUrl + "/files/" + name;
    }

    /** The current app version offered by Passport.Version; apk may be null (no download). */
    public synchronized void setVersion(String ver, String desc, byte[] apk) throws IOException {
        version = ver;
        versionDesc = desc;
        apkName = apk == null ? "" : saveFile(apk, "apk");
    }

    public synchronized Photo addPhoto(User u, String name, int lock) {
        Photo p = new Photo();
        p.id = nextPhotoId++;
        p.userid = u.id;
        p.image = p.thumb = fileUrl(name);
        p.lock = lock;
        p.addtime = now();
        u.gallery.add(0, p); // new photos first, as the album shows them
        return p;
    }

    synchronized Photo photo(long id) {
        for (User u : users.values()) for (Photo p : u.gallery) if (p.id == id) return p;
        return null;
    }

    // ---------------------------------------------------------------- helpers

    synchronized long nextSeq() {
        return ++seq;
    }

    String randomDigits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    int randomKey() {
        return 1 + random.nextInt(Integer.MAX_VALUE - 1);
    }

    JsonArray array(String name) {
        return data.getAsJsonArray(name);
    }

    /**
     * Wall-clock milliseconds. Instant rather than System.currentTimeMillis(), which Robolectric
     * rewrites to its fake clock when these classes are loaded inside a test's sandbox.
     */
    static long nowMillis() {
        return Instant.now().toEpochMilli();
    }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** Lowercase hex MD5 of the UTF-8 bytes. */
    public static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(byte[] bytes) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
