/*
 * Stand-in for the game's servers (socket and HTTP API) and the publisher SDK's server, run on
 * this machine for tests and local runs. It keeps users, tokens, follows, blacks and rooms from
 * what it is sent, and runs no game rules: a caller pushes game events with push().
 */
package com.zenmelin.stubserver;

import com.google.protobuf.MessageLite;

import io.agora.AgoraAPIOnlySignal;
import io.agora.IAgoraAPI;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Start with {@code new StubServer().start()} (free ports) and point the client at
 * {@link #httpRoot()} and {@link #socketPort()}; or run {@link #main} from the command line.
 */
public class StubServer {

    /** A player account of the game server. */
    public static class User {
        public final String id;
        public String nickname = "";
        public String avatar = "";
        public int sex;
        public boolean receiveCreateRoom = true;
        public int standardWin, standardLost, enterWin, enterLost;
        String phone, sdkUid, token, secret, agoraToken;

        User(String id) {
            this.id = id;
        }

        /** Access token issued by the last login. */
        public String token() {
            return token;
        }

        /** Secret issued with the token; requests and the socket login are signed with it. */
        public String secret() {
            return secret;
        }
    }

    /** Content the servers hand out; tests and the command line may change it. */
    public volatile long closeT;
    /** Maintenance notice {title, content}, or null for none. */
    public volatile Map<String, Object> maintenance;
    public volatile String versionNo = "0.9.1", forceVer = "", versionDescription = "", versionUrl = "";
    /** The customer service page (HTML) that server.json's customerUrl points to. */
    public volatile String customerPage = "<html><body><h1>Customer service</h1></body></html>";
    /** Game notices {title, content, startTime, endTime}. */
    public final List<Map<String, Object>> notices = new ArrayList<>();
    /** Home banners {type, imageUrl, linkUrl}. */
    public final List<Map<String, Object>> banners = new ArrayList<>();
    /** SDK notice {title, content, can_close}, or null for none. */
    public volatile Map<String, Object> sdkNotice;
    /** SDK agreement texts by language: a1, a2 (a3) each {title, content}. */
    public final Map<String, Map<String, Map<String, String>>> agreements = new HashMap<>();
    /** SDK configuration that activation (/sdk/report) hands out. */
    public final Map<String, Object> sdkConfig = new LinkedHashMap<>();
    /** The account signed in at the stand-in's Facebook: {id, name}. */
    public volatile String[] facebookUser = {"100000000001", "Facebook User"};
    /** Purchase tokens the store has confirmed as paid; empty unless a test adds one. */
    public final Set<String> paidPurchases = new LinkedHashSet<>();

    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, Set<String>> following = new HashMap<>();
    final Map<String, Set<String>> blacks = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    private int nextUserId = 10001;

    /** The game server's own signaling client, logged in as "server" on first notice. */
    private AgoraAPIOnlySignal signal;

    final GameSocket socket = new GameSocket(this);
    final GameHttp http = new GameHttp(this);
    private int socketPort, httpPort;

    private static StubServer shared;

    public StubServer() {
        agreements.put("ko-kr", documents("Terms of Service", "Privacy Policy", "Marketing"));
        agreements.put("us", documents("Terms of Service", "Privacy Policy"));
        sdkConfig.put("request_mode", 0);
        sdkConfig.put("sign_key", randomHex(8));
        sdkConfig.put("facebook_app_id", "1000000001");
        sdkConfig.put("facebook_app_secret", randomHex(8));
    }

    private static Map<String, Map<String, String>> documents(String... titles) {
        Map<String, Map<String, String>> docs = new LinkedHashMap<>();
        for (int i = 0; i < titles.length; i++) {
            Map<String, String> doc = new LinkedHashMap<>();
            doc.put("title", titles[i]);
            doc.put("content", "<p>" + titles[i] + "</p>");
            docs.put("a" + (i + 1), doc);
        }
        return docs;
    }

    /** Starts on free ports of 127.0.0.1. */
    public StubServer start() throws IOException {
        return start(0, 0);
    }

    public StubServer start(int httpPort, int socketPort) throws IOException {
        try {
            this.socketPort = socket.start(socketPort);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        this.httpPort = http.start(httpPort);
        return this;
    }

    public void stop() {
        http.stop();
        socket.stop();
    }

    /**
     * One server per class loader, started on first use and never stopped, so every test of a
     * Robolectric sandbox talks to the address that its singletons (ApiClient...) captured first.
     */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = new StubServer().start();
        }
        return shared;
    }

    public int socketPort() {
        return socketPort;
    }

    public int httpPort() {
        return httpPort;
    }

    /** "http://127.0.0.1:port": game API under /v1/, server.json, static files, SDK, upload. */
    public String httpRoot() {
        return "http://127.0.0.1:" + httpPort;
    }

    /**
     * Sends protoNum with msg to the user's socket as the server pushes events; false when the user
     * has no logged-in connection.
     */
    public synchronized boolean push(String userId, int protoNum, MessageLite msg) {
        return socket.toUser(userId, protoNum, msg);
    }

    /**
     * Sends the account msg over the messaging service (the signaling stand-in of this process),
     * as the game server tells a user what others did; nothing comes when the account is offline.
     */
    synchronized void notice(String account, String msg) {
        if (signal == null) {
            signal = AgoraAPIOnlySignal.getInstance(null, null);
            signal.callbackSet((IAgoraAPI.ICallBack) Proxy.newProxyInstance(IAgoraAPI.class.getClassLoader(),
                    new Class[]{IAgoraAPI.ICallBack.class}, (proxy, method, args) -> null));
            signal.login2(null, "server", null, 0, null, 20, 10);
        }
        signal.messageInstantSend(account, 0, msg, null);
    }

    /** Resets the user's socket connection the way a failing network does. */
    public synchronized boolean drop(String userId) {
        return socket.drop(userId);
    }

    /** Socket requests the user has sent, oldest first. */
    public synchronized List<MessageLite> received(String userId) {
        List<MessageLite> list = socket.received.get(userId);
        return list == null ? new ArrayList<MessageLite>() : new ArrayList<>(list);
    }

    /** The code that auth/token/{mobile} sent to the phone, as the phone would show it. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized User user(String id) {
        return users.get(id);
    }

    /**
     * Logs in the account of a phone number (created on first login) and issues a new token and
     * secret; auth/login calls it once the SMS code matches.
     */
    public synchronized User login(String phone) {
        User u = null;
        for (User each : users.values()) {
            if (phone.equals(each.phone)) u = each;
        }
        if (u == null) {
            u = newUser(null);
            u.phone = phone;
        }
        return issue(u);
    }

    /** A new account named nickname, or "P<id>" when null. */
    User newUser(String nickname) {
        User u = new User(String.valueOf(nextUserId++));
        u.nickname = nickname != null ? nickname : "P" + u.id;
        users.put(u.id, u);
        return u;
    }

    User issue(User u) {
        u.token = randomHex(16);
        u.secret = randomHex(16);
        u.agoraToken = randomHex(16);
        return u;
    }

    User userByToken(String token) {
        if (token == null) return null;
        for (User u : users.values()) {
            if (token.equals(u.token)) return u;
        }
        return null;
    }

    Set<String> set(Map<String, Set<String>> map, String key) {
        Set<String> s = map.get(key);
        if (s == null) {
            s = new LinkedHashSet<>();
            map.put(key, s);
        }
        return s;
    }

    boolean isOnline(String userId) {
        return socket.online.containsKey(userId);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
    }

    static String md5(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    /** Usage: StubServer [httpPort [socketPort]] (defaults 8080 and 5090), on 127.0.0.1. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 5090;
        StubServer server = new StubServer().start(httpPort, socketPort);
        System.out.println("stand-in server: http " + server.httpRoot() + " socket 127.0.0.1:" + server.socketPort());
        Thread.currentThread().join();
    }
}
