/*
 * Stand-in for the publisher SDK's server (plain request mode: multipart form in,
 * {code, message, data} out with data a JSON string) and for the Facebook OAuth pages the SDK's
 * web login opens. Paths: /sdk/report, /sdk/guestLogin, /sdk/login, /sdk/facebookLogin, /sdk/deleteUser,
 * /sdk/agreement, /sdk/notice, /sdk/payMark, /sdk/verifyPurchase, /sdk/uploadLog,
 * /dialog/oauth, /oauth/access_token, /me. Facebook's pages answer only the app the SDK configuration
 * names; Google sign-in tokens are ID tokens (JWT) whose subject must be the account signing in and
 * whose audience must be the configured client id (the signature is not checked).
 */
package com.zenmelin.stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class SdkHttp {

    /** An SDK account, keyed by login type and mob_id. */
    static class Account {
        String userId, name, type, sign;
    }

    private final StubServer s;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    static final String GOOGLE_CLIENT_ID = "stand-in.apps.googleusercontent.com";
    private final Map<String, String> facebookCodes = new HashMap<>();
    private final Map<String, String> facebookTokens = new HashMap<>();
    final List<Map<String, String>> payMarks = new ArrayList<>();
    final List<Map<String, String>> reports = new ArrayList<>();
    private final List<String> provisionedOrders = new ArrayList<>();
    final List<byte[]> purchaseLogs = new ArrayList<>();
    private int nextUserId = 500001;

    SdkHttp(StubServer s) {
        this.s = s;
    }

    /** True when the SDK account uid holds the sign its last login issued. */
    boolean checkSign(String uid, String sign) {
        for (Account a : accounts.values()) {
            if (a.userId.equals(uid) && a.sign != null && a.sign.equals(sign)) return true;
        }
        return false;
    }

    String accountName(String uid) {
        for (Account a : accounts.values()) {
            if (a.userId.equals(uid)) return a.name;
        }
        return null;
    }

    boolean route(Req r) throws IOException {
        switch (r.path) {
            case "/sdk/report": {
                // Activation (no user_id) answers the SDK configuration; a login report is kept.
                boolean login = !r.param("user_id").isEmpty();
                reports.add(fields(r, "type", "game_id", "user_id", "udid"));
                Map<String, Object> config = new LinkedHashMap<>(s.sdkConfig);
                if (!config.containsKey("facebook_redirect_uri")) config.put("facebook_redirect_uri", s.httpRoot() + "/facebook/redirect");
                if (!config.containsKey("google_client_id")) config.put("google_client_id", GOOGLE_CLIENT_ID);
                r.json(200, result(0, "ok", login ? null : config));
                return true;
            }
            case "/sdk/guestLogin":
                login(r, "guest", true);
                return true;
            case "/sdk/login": {
                String mark = r.param("expand_mark");
                login(r, mark.isEmpty() ? "guest" : mark.equals("google") ? "googleplus" : mark, false);
                return true;
            }
            case "/sdk/facebookLogin":
                login(r, "facebook", false);
                return true;
            case "/sdk/deleteUser": {
                String found = null;
                for (Map.Entry<String, Account> e : accounts.entrySet()) {
                    if (e.getValue().userId.equals(r.param("userId")) && e.getKey().endsWith(":" + r.param("mob_id"))) found = e.getKey();
                }
                if (found != null) accounts.remove(found);
                r.json(200, result(found != null ? 0 : 1, found != null ? "ok" : "user not found", null));
                return true;
            }
            case "/sdk/agreement": {
                Map<String, Map<String, String>> docs = s.agreements.get(r.param("lang"));
                Map<String, String> out = new LinkedHashMap<>();
                if (docs != null) {
                    for (Map.Entry<String, Map<String, String>> e : docs.entrySet()) out.put(e.getKey(), Req.GSON.toJson(e.getValue()));
                }
                r.json(200, out);
                return true;
            }
            case "/sdk/notice":
                r.json(200, s.sdkNotice == null ? result(1, "no notice", null) : result(0, "ok", s.sdkNotice));
                return true;
            case "/sdk/payMark": {
                boolean known = account(r.param("uid")) != null;
                if (known) payMarks.add(fields(r, "uid", "item", "pay_amount", "pay_currency", "server_id", "pay_ext"));
                r.json(200, result(known ? 0 : 1, known ? "ok" : "user not found", null));
                return true;
            }
            case "/sdk/verifyPurchase": {
                // The signed-in user must have pay-marked this order; the token must be one the store
                // confirmed as paid (only a test adds one), and an order is provisioned once.
                String order = r.param("orderId");
                boolean marked = checkSign(r.param("uid"), r.param("sign"))
                        && payMarks.contains(fields(r, "uid", "item", "pay_amount", "pay_currency", "server_id", "pay_ext"));
                int code = !marked ? 1 : !s.paidPurchases.contains(r.param("token")) ? 104 : provisionedOrders.contains(order) ? 105 : 0;
                if (code == 0) provisionedOrders.add(order);
                r.json(200, result(code, code == 0 ? "ok" : marked ? "receipt check failed" : "order not marked", null));
                return true;
            }
            case "/sdk/uploadLog":
                if (!r.form.containsKey("purchase_log_file")) return false;
                purchaseLogs.add(r.form.get("purchase_log_file"));
                r.json(200, result(0, "ok", null));
                return true;
            case "/dialog/oauth": {
                if (!r.param("client_id").equals(String.valueOf(s.sdkConfig.get("facebook_app_id")))) {
                    r.json(400, GameHttp.map("error", GameHttp.map("message", "invalid client_id")));
                    return true;
                }
                String code = StubServer.randomHex(8);
                facebookCodes.put(code, s.facebookUser[0]);
                String redirect = r.param("redirect_uri");
                r.ex.getResponseHeaders().set("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
                r.send(302, "text/plain", new byte[0]);
                return true;
            }
            case "/oauth/access_token": {
                String fbId = facebookCodes.remove(r.param("code"));
                // Facebook also requires client_id and the same redirect_uri the dialog used, and
                // its answer carries expires_in. Here only code and client_secret are checked, and
                // no expiry is given.
                if (fbId == null || !r.param("client_secret").equals(String.valueOf(s.sdkConfig.get("facebook_app_secret")))) {
                    r.json(400, GameHttp.map("error", GameHttp.map("message", "invalid code")));
                } else {
                    String token = StubServer.randomHex(16);
                    facebookTokens.put(token, fbId);
                    r.json(200, GameHttp.map("access_token", token, "token_type", "bearer"));
                }
                return true;
            }
            case "/me": {
                String fbId = facebookTokens.get(r.param("access_token"));
                if (fbId == null) {
                    r.json(400, GameHttp.map("error", GameHttp.map("message", "invalid token")));
                } else {
                    r.json(200, GameHttp.map("id", fbId, "name", fbId.equals(s.facebookUser[0]) ? s.facebookUser[1] : fbId));
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Guest login creates the account of a device; other logins need an account (guest) or a token
     * (facebook: one the stand-in's Facebook issued to mob_id; google: an ID token of mob_id). Issues a new sign.
     */
    private void login(Req r, String type, boolean create) throws IOException {
        String mobId = r.param("mob_id");
        Account a = accounts.get(key(type, mobId));
        String token = r.param("access_token");
        boolean allowed = !mobId.isEmpty() && (type.equals("guest") ? create || a != null
                : type.equals("facebook") ? mobId.equals(facebookTokens.get(token)) : googleTokenOf(mobId, token));
        if (!allowed) {
            r.json(200, result(2, "login failed", null));
            return;
        }
        if (a == null) {
            a = new Account();
            a.userId = String.valueOf(nextUserId++);
            a.type = type;
            a.name = type.equals("facebook") && mobId.equals(s.facebookUser[0]) ? s.facebookUser[1] : type + a.userId;
            accounts.put(key(type, mobId), a);
        }
        a.sign = StubServer.randomHex(16);
        r.json(200, result(0, "ok", GameHttp.map("user_id", a.userId, "sign", a.sign,
                "need_bind", type.equals("guest") ? "1" : "0", "user_name", a.name)));
    }

    /** True when token is an ID token issued to mobId for the configured Google client. */
    private boolean googleTokenOf(String mobId, String token) {
        // Google's own verification also rejects a token whose iss is not Google or whose exp has
        // passed. Neither claim is looked at here.
        String[] parts = token.split("\\.");
        if (parts.length != 3) return false;
        try {
            Map<?, ?> claims = Req.GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), Map.class);
            Object clientId = s.sdkConfig.containsKey("google_client_id") ? s.sdkConfig.get("google_client_id") : GOOGLE_CLIENT_ID;
            return mobId.equals(claims.get("sub")) && clientId.equals(claims.get("aud"));
        } catch (RuntimeException e) {
            return false;
        }
    }

    private Account account(String userId) {
        for (Account a : accounts.values()) {
            if (a.userId.equals(userId)) return a;
        }
        return null;
    }

    private static String key(String type, String mobId) {
        return type + ":" + mobId;
    }

    private static Map<String, String> fields(Req r, String... names) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String n : names) m.put(n, r.param(n));
        return m;
    }

    /** The SDK's envelope; data travels as a JSON string. */
    private static Map<String, Object> result(int code, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("message", message);
        m.put("data", data == null ? "" : Req.GSON.toJson(data));
        return m;
    }
}
