/*
 * Replacement server: a stand-in for the app's backend, which can't be had.
 * ImServer: the IM TCP server of the line protocol the native client speaks (src/main/jni/imsession.c:
 * one UTF-8 line per command, TAB-separated fields, the command first): login against the
 * Store with kick-off of an older session, ping, message relay with ack/nack and an offline queue,
 * NAT call signalling, the random-match pool with server-initiated calls, RTP start notices and the
 * per-minute coin debit of running calls.
 */
package com.velnetix.yuai.stubserver;

import com.velnetix.yuai.stubserver.Store.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ImServer {

    /** One client connection; userId is 0 until it has logged in. */
    private final class Conn {
        final Socket socket;
        long userId;

        Conn(Socket socket) {
            this.socket = socket;
        }

        void send(Object... fields) {
            StringBuilder b = new StringBuilder();
            for (Object f : fields) b.append(b.length() == 0 ? "" : "\t").append(f);
            try {
                synchronized (this) {
                    OutputStream out = socket.getOutputStream();
                    out.write(b.append('\n').toString().getBytes(StandardCharsets.UTF_8));
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    /** A NAT call (a = caller, b = callee) or a random-match talk (talkId > 0). */
    private static final class Call {
        final int talkId;
        final long a, b;
        final Set<Long> received = new HashSet<>();
        boolean active;
        int priceA, priceB; // what a pays b, and b pays a, per minute
        Store.Gold goldA, goldB;
        ScheduledFuture<?> timeout, ticker;

        Call(int talkId, long a, long b) {
            this.talkId = talkId;
            this.a = a;
            this.b = b;
        }

        long other(long id) {
            return id == a ? b : a;
        }
    }

    /** A user in the random-match pool. */
    private static final class PoolEntry {
        int wantedSex;
        boolean waiting;
        long lastPeer;
    }

    private final Store store;
    private final ServerSocket serverSocket;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "im-timer");
        t.setDaemon(true);
        return t;
    });
    private volatile long minuteMillis = 60_000, ringTimeoutMillis = 60_000, idleTimeoutMillis = 600_000;

    private final Set<Conn> connections = new HashSet<>();
    private final Map<Long, Conn> online = new HashMap<>();
    private final Map<Long, List<String[]>> offline = new HashMap<>();
    private final Map<Long, Call> calls = new HashMap<>();
    private final Map<Long, PoolEntry> pool = new LinkedHashMap<>();
    private int nextTalkId = 1, nextRelayPort = 40000;
    private long nextServerMsgId = Store.nowMillis();

    ImServer(Store store, int port) throws IOException {
        this.store = store;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    /** Length of a billed call minute, how long a call may ring, and how long a silent connection lives. */
    public void setTiming(long minuteMillis, long ringTimeoutMillis, long idleTimeoutMillis) {
        this.minuteMillis = minuteMillis;
        this.ringTimeoutMillis = ringTimeoutMillis;
        this.idleTimeoutMillis = idleTimeoutMillis;
    }

    public synchronized boolean isOnline(long userId) {
        return online.containsKey(userId);
    }

    void start() {
        Thread t = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Conn c = new Conn(serverSocket.accept());
                    synchronized (this) {
                        connections.add(c);
                    }
                    Thread reader = new Thread(() -> serve(c), "im-conn");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "im-accept");
        t.setDaemon(true);
        t.start();
    }

    void stop() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
            // already closed
        }
        synchronized (this) {
            for (Conn c : connections) c.close();
        }
        timer.shutdownNow();
    }

    private void serve(Conn c) {
        try {
            c.socket.setSoTimeout((int) idleTimeoutMillis);
            BufferedReader in = new BufferedReader(new InputStreamReader(c.socket.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                String[] f = line.split("\t", -1);
                if (f[0].equals("PING")) c.send("PONG");
                else if (f[0].equals("LOGIN")) login(c, f);
                else if (c.userId != 0) command(c, f);
            }
        } catch (IOException e) {
            // dead or idle connection: dropped below
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            c.close();
            gone(c);
            synchronized (this) {
                connections.remove(c);
            }
        }
    }

    private synchronized void command(Conn c, String[] f) {
        long me = c.userId;
        switch (f[0]) {
            case "LOGOUT": gone(c); c.userId = 0; c.close(); break;
            case "MSG": message(c, arg(f, 1), arg(f, 2), arg(f, 3), arg(f, 4)); break;
            case "NATREQ": natRequest(me, id(arg(f, 1)), arg(f, 2)); break;
            case "NATREPLY": natReply(me, arg(f, 1)); break;
            case "NATSTOP": natStop(me); break;
            case "TALKREG": talkRegister(me, arg(f, 1)); break;
            case "TALKLEAVE": talkLeave(me); break;
            case "TALKNEXT": talkNext(me); break;
            case "TALKREPLY": talkReply(me, (int) id(arg(f, 1)), arg(f, 2)); break;
            case "TALKHUNGUP": talkHangUp(me, (int) id(arg(f, 1))); break;
            case "TALKQUERY": c.send("TALKQUERYRESP", pool.size(), ""); break;
            case "ONLINEQUERY": {
                List<String> ids = new ArrayList<>();
                for (String s : arg(f, 1).split("[,|]")) if (online.containsKey(id(s))) ids.add(s.trim());
                c.send("ONLINEQUERYRESP", 1, enc(String.join(",", ids)));
                break;
            }
            default: break; // unknown commands are ignored
        }
    }

    // ---------------------------------------------------------------- login

    private void login(Conn c, String[] f) {
        long id = id(arg(f, 1));
        String password = arg(f, 2), openId = arg(f, 3);
        User u = store.user(id);
        boolean ok = u != null && id != store.systemUserId && (openId.isEmpty()
                ? !password.isEmpty() && password.equalsIgnoreCase(u.passwordMd5) : openId.equals(u.openId));
        if (!ok || !u.banned.isEmpty()) {
            c.send("LOGINRESP", -1, enc(ok ? u.banned : "用户名或密码错误"));
            return;
        }
        synchronized (this) {
            if (c.userId != 0 && c.userId != id) gone(c);
            if (online.get(id) != c) kickOff(id, "");
            c.userId = id;
            online.put(id, c);
            store.setOnline(id, true);
            c.send("LOGINRESP", 1, "");
            List<String[]> queued = offline.remove(id);
            if (queued != null) for (String[] line : queued) c.send((Object[]) line);
        }
    }

    /** Ends the user's session: KICKOFF with no reason for a login elsewhere, with the reason for a ban (AppStartActivity). */
    synchronized void kickOff(long id, String reason) {
        Conn old = online.get(id);
        if (old == null) return;
        endEverything(id);
        online.remove(id);
        store.setOnline(id, false);
        old.userId = 0;
        old.send("KICKOFF", enc(reason));
        old.close();
    }

    /** The connection closed or logged out: the user leaves calls and the pool. */
    private synchronized void gone(Conn c) {
        long id = c.userId;
        if (id == 0 || online.get(id) != c) return;
        online.remove(id);
        store.setOnline(id, false);
        endEverything(id);
    }

    private void endEverything(long id) {
        Call call = calls.get(id);
        if (call != null && call.talkId == 0) natStop(id);
        else if (call != null && !pool.containsKey(id)) talkHangUp(id, call.talkId); // rung outside the pool
        talkLeave(id);
    }

    // ---------------------------------------------------------------- messages

    private void message(Conn c, String msgId, String peer, String type, String base64) {
        long me = c.userId, peerId = id(peer);
        if (store.user(peerId) == null || peerId == me || store.refuses(peerId, me)) {
            c.send("MSGNACK", msgId, peer);
            return;
        }
        c.send("MSGACK", msgId);
        if (peerId == store.systemUserId) {
            if (new String(decode(base64), StandardCharsets.UTF_8).equals("CMD[[1]]")) {
                String welcome = store.data.get("welcome").getAsString();
                deliver(me, "RECVMSG", String.valueOf(store.systemUserId), String.valueOf(++nextServerMsgId), "text",
                        Base64.getEncoder().encodeToString(welcome.getBytes(StandardCharsets.UTF_8)));
            }
            return;
        }
        deliver(peerId, "RECVMSG", String.valueOf(me), msgId, type, base64);
    }

    /** Sends a RECVMSG now, or queues it until the user logs in. */
    private void deliver(long to, String... fields) {
        String[] line = new String[fields.length + 2];
        System.arraycopy(fields, 0, line, 0, fields.length);
        line[fields.length] = String.valueOf(Store.nowMillis() / 1000);
        line[fields.length + 1] = "0";
        Conn c = online.get(to);
        if (c != null) c.send((Object[]) line);
        else offline.computeIfAbsent(to, k -> new ArrayList<>()).add(line);
    }

    // ---------------------------------------------------------------- NAT calls

    private void natRequest(long me, long peerId, String scene) {
        User caller = store.user(me), callee = store.user(peerId);
        String refusal = null;
        if (calls.containsKey(me)) refusal = "RefusedByBusy";
        else if (callee == null || peerId == me || !online.containsKey(peerId)) refusal = "UserOffline";
        else if (store.refuses(peerId, me)) refusal = "RefusedByUser";
        else if (calls.containsKey(peerId)) refusal = "RefusedByBusy";
        else if (callee.callprice > 0 && caller.goldcoin < callee.callprice) refusal = "RefusedByGold";
        if (refusal != null) {
            send(me, "NATREPLY", refusal);
            return;
        }
        Call call = new Call(0, me, peerId);
        call.priceA = callee.callprice;
        calls.put(me, call);
        calls.put(peerId, call);
        call.timeout = timer.schedule(() -> ringTimeout(call), ringTimeoutMillis, TimeUnit.MILLISECONDS);
        send(peerId, "NATREQUEST", me, scene);
    }

    private void natReply(long me, String code) {
        Call call = calls.get(me);
        if (call == null || call.talkId != 0 || call.b != me || call.active) return;
        if (code.equals("0")) {
            send(call.a, "NATREPLY", "OK");
            begin(call);
        } else {
            end(call);
            send(call.a, "NATREPLY", code.equals("2") ? "RefusedByBusy" : "RefusedByUser");
        }
    }

    private void natStop(long me) {
        Call call = calls.get(me);
        if (call == null || call.talkId != 0) return;
        end(call);
        if (!call.active && me == call.b) send(call.a, "NATREPLY", "RefusedByTimeOut"); // a decline is a NATREPLY
        else send(call.other(me), "NATSTOP", 0);
    }

    private synchronized void ringTimeout(Call call) {
        if (call.active || calls.get(call.a) != call) return;
        end(call);
        if (call.talkId != 0) {
            clearBoth(call, 0);
        } else {
            send(call.a, "NATREPLY", "RefusedByTimeOut");
            send(call.b, "NATSTOP", 0);
        }
    }

    // ---------------------------------------------------------------- random-match pool

    private void talkRegister(long me, String wantedSex) {
        PoolEntry e = pool.computeIfAbsent(me, k -> new PoolEntry());
        e.wantedSex = (int) id(wantedSex.isEmpty() ? "-1" : wantedSex);
        send(me, "TALKREGRESP", 1, "");
        if (!calls.containsKey(me)) {
            e.waiting = true;
            match();
        }
    }

    private void talkNext(long me) {
        PoolEntry e = pool.get(me);
        if (e == null) return;
        Call call = calls.get(me);
        if (call != null && call.talkId != 0) {
            clear(call, me);
            idle(call.other(me), me);
        }
        if (call == null || call.talkId != 0) {
            e.waiting = true;
            match();
        }
    }

    private void talkLeave(long me) {
        if (pool.remove(me) == null) return;
        Call call = calls.get(me);
        if (call != null && call.talkId != 0) {
            clear(call, me);
            idle(call.other(me), me);
        }
    }

    private void talkReply(long me, int talkId, String retval) {
        Call call = calls.get(me);
        if (call == null || call.talkId != talkId || call.active) return;
        if (retval.equals("UserBusy")) {
            clear(call, me);
            idle(me, call.other(me));
            PoolEntry other = pool.get(call.other(me));
            if (other != null) {
                other.lastPeer = me;
                other.waiting = true;
                match();
            }
        } else if (retval.equals("UserReceived") && call.received.add(me) && call.received.size() == 2) {
            begin(call);
        }
    }

    private void talkHangUp(long me, int talkId) {
        Call call = calls.get(me);
        if (call == null || call.talkId != talkId) return;
        clear(call, me);
        idle(me, call.other(me));
        idle(call.other(me), me);
    }

    /** Ends a talk at me's request: the other side gets CLEARCALL. */
    private void clear(Call call, long me) {
        end(call);
        send(call.other(me), "CLEARCALL", call.talkId, 0);
    }

    /** The server ends a talk (goldFinished 1: a side can't pay): CLEARCALL to both, both idle. */
    private void clearBoth(Call call, int goldFinished) {
        send(call.a, "CLEARCALL", call.talkId, goldFinished);
        send(call.b, "CLEARCALL", call.talkId, goldFinished);
        idle(call.a, call.b);
        idle(call.b, call.a);
    }

    /** After a talk the user stays in the pool without being matched until TALKNEXT or TALKREG. */
    private void idle(long id, long lastPeer) {
        PoolEntry e = pool.get(id);
        if (e != null) {
            e.waiting = false;
            e.lastPeer = lastPeer;
        }
    }

    /**
     * Pairs waiting users whose sexes suit each other; a waiting user nobody in the pool suits rings a
     * suitable online user outside it who charges (ringOutside).
     */
    private void match() {
        List<Long> waiting = new ArrayList<>();
        pool.forEach((id, e) -> {
            if (e.waiting && online.containsKey(id) && !calls.containsKey(id)) waiting.add(id);
        });
        for (int i = 0; i < waiting.size(); i++) {
            for (int j = i + 1; j < waiting.size(); j++) {
                long a = waiting.get(i), b = waiting.get(j);
                if (calls.containsKey(a) || calls.containsKey(b) || !suits(a, b) || !suits(b, a)) continue;
                ring(a, b, true);
            }
        }
        for (long a : waiting) if (!calls.containsKey(a)) ringOutside(a);
    }

    /**
     * A user outside the pool who suits a, is in no call, doesn't refuse a and charges for calls is
     * rung with a talk call whose tip is b's price, which a pays b per minute (what answering earns).
     */
    private void ringOutside(long a) {
        for (long b : online.keySet()) {
            if (b != a && !pool.containsKey(b) && !calls.containsKey(b) && store.user(b).callprice > 0
                    && !store.refuses(b, a) && suits(a, b)) {
                ring(a, b, false);
                return;
            }
        }
    }

    /** A talk of a with b: TALKFRIEND and RECVCALL to each pool member, RECVCALL with a tip to b outside the pool. */
    private void ring(long a, long b, boolean inPool) {
        Call call = new Call(nextTalkId++, a, b);
        call.priceA = store.user(b).callprice;
        if (inPool) call.priceB = store.user(a).callprice;
        calls.put(a, call);
        calls.put(b, call);
        idle(a, b);
        idle(b, a);
        call.timeout = timer.schedule(() -> ringTimeout(call), ringTimeoutMillis, TimeUnit.MILLISECONDS);
        send(a, "TALKFRIEND", b);
        if (inPool) send(b, "TALKFRIEND", a);
        send(a, "RECVCALL", b, call.talkId, 0);
        send(b, "RECVCALL", a, call.talkId, inPool ? 0 : call.priceA);
    }

    /** True when b may be offered to a: b's sex is the one a wants, no block, a can pay b's price. */
    private boolean suits(long a, long b) {
        PoolEntry e = pool.get(a);
        User ua = store.user(a), ub = store.user(b);
        return (e.wantedSex < 0 || e.wantedSex == ub.sex) && e.lastPeer != b && !store.blocked(a, b)
                && ua.goldcoin >= ub.callprice;
    }

    // ---------------------------------------------------------------- running calls

    /** The call is answered: the first minute is paid, RTPSTART goes to both, billing runs. */
    private void begin(Call call) {
        call.timeout.cancel(false);
        if (!charge(call)) return;
        call.active = true;
        int relay = nextRelayPort;
        nextRelayPort = nextRelayPort >= 59990 ? 40000 : nextRelayPort + 4;
        int key = store.randomKey();
        send(call.a, "RTPSTART", "127.0.0.1", relay + 1, relay, key);
        send(call.b, "RTPSTART", "127.0.0.1", relay + 2, relay, key);
        call.ticker = timer.scheduleAtFixedRate(() -> tick(call), minuteMillis, minuteMillis, TimeUnit.MILLISECONDS);
    }

    private synchronized void tick(Call call) {
        if (calls.get(call.a) == call) charge(call);
    }

    /** Bills one minute to both sides; when a side can't pay, the call ends with goldFinished 1. */
    private boolean charge(Call call) {
        User a = store.user(call.a), b = store.user(call.b);
        synchronized (store) {
            boolean paid = (call.priceA == 0 || (call.goldA = store.spend(a, call.priceA, Store.GOLD_CALL, "语音通话", call.goldA)) != null)
                    && (call.priceB == 0 || (call.goldB = store.spend(b, call.priceB, Store.GOLD_CALL, "语音通话", call.goldB)) != null);
            if (paid) {
                b.credit += call.priceA;
                a.credit += call.priceB;
                store.addIntimacy(a.id, b.id, store.data.get("intimacyPerCallMinute").getAsDouble());
                return true;
            }
        }
        end(call);
        if (call.talkId != 0) {
            clearBoth(call, 1);
        } else {
            send(call.a, "NATSTOP", 1);
            send(call.b, "NATSTOP", 1);
        }
        return false;
    }

    /** Forgets the call; an answered call is counted in both users' call records. */
    private void end(Call call) {
        if (call.timeout != null) call.timeout.cancel(false);
        if (call.ticker != null) call.ticker.cancel(false);
        calls.remove(call.a, call);
        calls.remove(call.b, call);
        if (call.active) {
            synchronized (store) {
                store.user(call.a).cdrcount++;
                store.user(call.b).cdrcount++;
            }
        }
    }

    // ---------------------------------------------------------------- helpers

    private void send(long to, Object... fields) {
        Conn c = online.get(to);
        if (c != null) c.send(fields);
    }

    private static String arg(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }

    private static long id(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static byte[] decode(String base64) {
        try {
            return Base64.getDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    /** Percent-encoding of free text: RFC 3986 unreserved characters stay. */
    static String enc(String s) {
        StringBuilder b = new StringBuilder();
        for (byte x : s.getBytes(StandardCharsets.UTF_8)) {
            char ch = (char) (x & 0xff);
            if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || "-._~".indexOf(ch) >= 0) b.append(ch);
            else b.append(String.format("%%%02X", x & 0xff));
        }
        return b.toString();
    }
}
