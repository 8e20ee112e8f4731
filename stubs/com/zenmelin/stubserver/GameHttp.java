/*
 * Stand-in for the game's HTTP servers: the /v1/ API that ApiService names (envelope
 * {code, msg, data}, pages {next, items}, requests signed with the token and secret issued at
 * login), the online config android/server.json, the share JSON and image, the customer service
 * page, notice, maintenance and version files it points to, and a Qiniu-style upload. The SDK's
 * endpoints are in SdkHttp.
 */
package com.zenmelin.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves all paths from one loopback HttpServer and runs each route while holding the StubServer's
 * lock, so two requests never run a route at once. Under /v1/, api answers the login and update
 * routes first; every other route needs an access_token whose user's md5 of token, timestamp,
 * secret and body equals the sign header, and most errors come back as HTTP 200 envelopes. Bytes
 * posted with a token from POST qiniu are kept in files, which PUT users can turn into a /files/
 * avatar URL. Unmatched paths go to SdkHttp before a 404.
 */
class GameHttp {

    private final StubServer s;
    private final SdkHttp sdk;
    private HttpServer http;
    final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> uploadTokens = new java.util.HashSet<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    private byte[] shareImage;

    GameHttp(StubServer s) {
        this.s = s;
        this.sdk = new SdkHttp(s);
    }

    int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-http");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", ex -> {
            try {
                Req req = new Req(ex);
                synchronized (s) {
                    route(req);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        });
        http.start();
        return http.getAddress().getPort();
    }

    void stop() {
        if (http != null) http.stop(0);
    }

    private void route(Req r) throws IOException {
        String p = r.path;
        if (p.startsWith("/v1/")) {
            api(r, p.substring(4).split("/"));
        } else if (p.equals("/android/server.json")) {
            Map<String, Object> version = new LinkedHashMap<>();
            version.put("currVer", s.versionNo);
            version.put("forceVer", s.forceVer);
            version.put("verInfoUrl", s.httpRoot() + "/version");
            Map<String, Object> cfg = new LinkedHashMap<>();
            cfg.put("customerUrl", s.httpRoot() + "/customer.html");
            cfg.put("noticeUrl", s.httpRoot() + "/notice.json");
            cfg.put("version", Req.GSON.toJson(version));
            cfg.put("maintainUrl", s.maintenance == null ? "" : s.httpRoot() + "/maintain.json");
            cfg.put("closeT", s.closeT);
            cfg.put("auditCh", "[]");
            r.json(200, cfg);
        } else if (p.equals("/customer.html")) {
            r.send(200, "text/html; charset=utf-8", s.customerPage.getBytes("UTF-8"));
        } else if (p.equals("/notice.json")) {
            r.json(200, s.notices);
        } else if (p.equals("/maintain.json") && s.maintenance != null) {
            r.json(200, s.maintenance);
        } else if (p.equals("/version/001/" + s.versionNo)) {
            r.json(200, update(s.versionNo));
        } else if (p.equals("/share_json.txt")) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("textInfo", new Object[]{style(36, "#FFFFFF"), style(48, "#FFD54F")});
            data.put("qr_size", map("x", 0.5, "y", 0.8, "size", 0.2));
            data.put("size", map("l", 0.1, "r", 0.9, "t", 0.3, "b", 0.7));
            data.put("android_image", s.httpRoot() + "/share_image.png");
            data.put("md5", StubServer.md5(shareImage()));
            r.json(200, envelope(0, "ok", data));
        } else if (p.equals("/share_image.png")) {
            r.send(200, "image/png", shareImage());
        } else if (p.equals("/") && r.method.equals("POST")) {
            upload(r);
        } else if (p.startsWith("/files/") && files.containsKey(p.substring(7))) {
            r.send(200, "application/octet-stream", files.get(p.substring(7)));
        } else if (!sdk.route(r)) {
            r.json(404, envelope(404, "not found", null));
        }
    }

    private void api(Req r, String[] seg) throws IOException {
        int fixed = seg[0].matches("auth|friendship|stat") ? 2 : 1;
        String route = r.method + " " + seg[0] + (fixed == 2 && seg.length > 1 ? "/" + seg[1] : "");
        String arg = seg.length > fixed ? seg[fixed] : null;
        switch (route) {
            case "GET auth/token": {
                s.smsCodes.put(arg, String.format("%04d", new java.util.Random().nextInt(10000)));
                r.json(200, envelope(0, "ok", null));
                return;
            }
            case "POST auth/login": {
                JsonObject b = r.json();
                String phone = str(b, "phone");
                String code = s.smsCodes.get(phone);
                if (code == null || !code.equals(str(b, "validateCode"))) {
                    r.json(200, envelope(400, "invalid validate code", null));
                    return;
                }
                s.smsCodes.remove(phone);
                r.json(200, envelope(0, "ok", loginResponse(s.login(phone))));
                return;
            }
            case "POST auth/pfLogin": {
                JsonObject b = r.json();
                String uid = str(b, "uid");
                if (!sdk.checkSign(uid, str(b, "token"))) {
                    r.json(200, envelope(401, "platform login failed", null));
                    return;
                }
                StubServer.User u = null;
                for (StubServer.User each : s.users.values()) {
                    if (uid.equals(each.sdkUid)) u = each;
                }
                if (u == null) {
                    u = s.newUser(sdk.accountName(uid));
                    u.sdkUid = uid;
                }
                r.json(200, envelope(0, "ok", loginResponse(s.issue(u))));
                return;
            }
            case "GET updates": {
                r.json(200, envelope(0, "ok", update(r.param("versionNo"))));
                return;
            }
        }
        StubServer.User me = s.userByToken(r.header("access_token"));
        if (me == null || !StubServer.md5(me.token + r.header("timestamp") + me.secret + r.text()).equals(r.header("sign"))) {
            r.json(200, envelope(401, "unauthorized", null));
            return;
        }
        StubServer.User other = arg == null ? null : s.users.get(arg);
        Object data = null;
        switch (route) {
            case "POST stat/recharge":
            case "POST invite":
                break;
            case "PUT users": {
                JsonObject b = r.json();
                if (b.has("receiveCreateRoom")) {
                    me.receiveCreateRoom = b.get("receiveCreateRoom").getAsBoolean();
                } else {
                    if (b.has("nickname")) me.nickname = str(b, "nickname");
                    if (b.has("avatar")) {
                        String key = str(b, "avatar");
                        me.avatar = files.containsKey(key) ? s.httpRoot() + "/files/" + key : key;
                    }
                    me.sex = b.has("sex") ? b.get("sex").getAsInt() : me.sex;
                }
                break;
            }
            case "POST qiniu": {
                Map<String, Object> policy = map("scope", str(r.json(), "bucket"), "deadline", System.currentTimeMillis() / 1000 + 3600);
                String token = "stub:" + StubServer.randomHex(10) + ":" + Base64.getUrlEncoder()
                        .encodeToString(Req.GSON.toJson(policy).getBytes("UTF-8"));
                uploadTokens.add(token);
                data = map("token", token);
                break;
            }
            case "GET banners":
                data = map("banners", s.banners);
                break;
            case "GET users": {
                if (other == null) {
                    r.json(200, envelope(404, "user not exist", null));
                    return;
                }
                Map<String, Object> user = user(other);
                user.put("relation", relation(me.id, other.id));
                data = map("user", user, "userStat", record(other));
                break;
            }
            case "POST friendship/follow":
            case "DELETE friendship/follow":
            case "GET friendship/relations": {
                if (other == null || other == me) {
                    r.json(200, envelope(404, "user not exist", null));
                    return;
                }
                if (r.method.equals("POST")) {
                    if (s.set(s.blacks, other.id).contains(me.id)) {
                        r.json(200, envelope(403, "blocked", null));
                        return;
                    }
                    if (s.set(s.following, me.id).add(other.id)) s.notice(other.id, "{\"type\":1}");
                } else if (r.method.equals("DELETE")) {
                    s.set(s.following, me.id).remove(other.id);
                }
                data = map("relation", relation(me.id, other.id), "each", s.set(s.following, other.id).contains(me.id) ? 1 : 0);
                break;
            }
            case "GET friendship/following":
            case "GET friendship/follower":
            case "GET friendship/friends":
            case "GET friendship/blacks": {
                List<Map<String, Object>> items = new ArrayList<>();
                for (StubServer.User u : s.users.values()) {
                    boolean iFollow = s.set(s.following, me.id).contains(u.id);
                    boolean followsMe = s.set(s.following, u.id).contains(me.id);
                    boolean listed = seg[1].equals("following") ? iFollow : seg[1].equals("follower") ? followsMe
                            : seg[1].equals("friends") ? iFollow && followsMe && s.isOnline(u.id)
                            : s.set(s.blacks, me.id).contains(u.id);
                    if (!listed) continue;
                    Map<String, Object> item = map("id", u.id, "nickname", u.nickname, "avatar", u.avatar);
                    if (!seg[1].equals("blacks")) item.put("relation", relation(me.id, u.id));
                    items.add(item);
                }
                data = page(items, r.param("next"), r.query.containsKey("count") ? Integer.parseInt(r.param("count")) : items.size());
                break;
            }
            case "POST prosecutes": {
                JsonObject b = r.json();
                if (!s.users.containsKey(str(b, "toUid"))) {
                    r.json(200, envelope(404, "user not exist", null));
                    return;
                }
                reports.add(map("date", b.has("date") ? b.get("date").getAsLong() : 0L, "fromUid", me.id, "toUid", str(b, "toUid")));
                break;
            }
            case "POST friendship/black":
            case "DELETE friendship/unBlack": {
                if (other == null || other == me) {
                    r.json(200, envelope(404, "user not exist", null));
                    return;
                }
                if (r.method.equals("POST")) {
                    s.set(s.blacks, me.id).add(other.id);
                    s.set(s.following, me.id).remove(other.id);
                } else {
                    s.set(s.blacks, me.id).remove(other.id);
                }
                break;
            }
            default:
                r.json(404, envelope(404, "not found", null));
                return;
        }
        r.json(200, envelope(0, "ok", data));
    }

    /** Qiniu form upload: fields token, key and file; answers {key, hash} with an X-Reqid. */
    private void upload(Req r) throws IOException {
        if (!uploadTokens.contains(r.param("token")) || !r.form.containsKey("file")) {
            r.json(401, map("error", "bad token"));
            return;
        }
        String key = r.param("key").isEmpty() ? StubServer.md5(r.form.get("file")) : r.param("key");
        files.put(key, r.form.get("file"));
        r.ex.getResponseHeaders().set("X-Reqid", StubServer.randomHex(8));
        r.json(200, map("key", key, "hash", StubServer.md5(r.form.get("file"))));
    }

    private Map<String, Object> update(String clientVersion) {
        return map("update", !s.versionNo.equals(clientVersion), "forceUpdate", !s.forceVer.isEmpty(),
                "versionNo", s.versionNo, "description", s.versionDescription, "url", s.versionUrl);
    }

    private Map<String, Object> loginResponse(StubServer.User u) {
        Map<String, Object> m = map("accessToken", u.token, "user", user(u), "userStat", record(u),
                "bagPack", new LinkedHashMap<>(), "relation", counts(u), "agoraToken", u.agoraToken);
        m.put("secertKey", u.secret);
        return m;
    }

    private Map<String, Object> user(StubServer.User u) {
        return map("id", u.id, "nickname", u.nickname, "avatar", u.avatar, "sex", u.sex,
                "receiveCreateRoom", u.receiveCreateRoom, "userRelation", counts(u));
    }

    private Map<String, Object> record(StubServer.User u) {
        return map("standardWin", u.standardWin, "standardLost", u.standardLost, "enterWin", u.enterWin, "enterLost", u.enterLost);
    }

    private Map<String, Object> counts(StubServer.User u) {
        int followers = 0;
        for (Set<String> f : s.following.values()) followers += f.contains(u.id) ? 1 : 0;
        return map("followingCount", s.set(s.following, u.id).size(), "followerCount", followers,
                "blackCount", s.set(s.blacks, u.id).size());
    }

    /** 0 none, 1 following, 2 each other. */
    private int relation(String from, String to) {
        if (!s.set(s.following, from).contains(to)) return 0;
        return s.set(s.following, to).contains(from) ? 2 : 1;
    }

    /** next is the index of the first item ("" or non-numeric from the start); null when done. */
    private static Map<String, Object> page(List<Map<String, Object>> items, String next, int count) {
        int from = next.matches("\\d+") ? Integer.parseInt(next) : 0;
        int to = Math.min(items.size(), from + Math.max(count, 0));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("next", to < items.size() ? String.valueOf(to) : null);
        m.put("items", items.subList(Math.min(from, to), to));
        return m;
    }

    private byte[] shareImage() throws IOException {
        if (shareImage == null) {
            BufferedImage img = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, 0x3949AB);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            shareImage = out.toByteArray();
        }
        return shareImage;
    }

    private static Map<String, Object> style(int size, String color) {
        return map("textSize", size, "textColor", color);
    }

    static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
