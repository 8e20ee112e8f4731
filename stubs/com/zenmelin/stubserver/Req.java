/*
 * Part of the stand-in for the game's servers and the SDK's server: one HTTP request as the
 * stand-in reads it (path, query, headers, body, multipart form) and its answer.
 */
package com.zenmelin.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Req {

    static final Gson GSON = new Gson();
    private static final Pattern NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    final HttpExchange ex;
    final String method, path;
    final byte[] body;
    final Map<String, String> query = new HashMap<>();
    /** Multipart fields; a file part is under its name (or its filename when it has no name). */
    final Map<String, byte[]> form = new HashMap<>();
    final Map<String, String> fileNames = new HashMap<>();

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod();
        path = ex.getRequestURI().getRawPath();
        body = readAll(ex.getRequestBody());
        parsePairs(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            parseMultipart(type.substring(type.indexOf("boundary=") + 9));
        } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parsePairs(text());
        }
    }

    String text() {
        return new String(body, StandardCharsets.UTF_8);
    }

    JsonObject json() {
        JsonObject o = body.length == 0 ? null : GSON.fromJson(text(), JsonObject.class);
        return o == null ? new JsonObject() : o;
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** Query or form field, "" when absent. */
    String param(String name) {
        if (query.containsKey(name)) return query.get(name);
        byte[] v = form.get(name);
        return v == null ? "" : new String(v, StandardCharsets.UTF_8);
    }

    void send(int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    void json(int status, Object value) throws IOException {
        send(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private void parsePairs(String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /**
     * Splits on "--boundary"; each part is headers, a blank line and the value. Tolerates the SDK's
     * form, which has empty parts.
     */
    private void parseMultipart(String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delim, 0);
        while (start >= 0) {
            int from = start + delim.length;
            int next = indexOf(body, delim, from);
            int end = next < 0 ? body.length : next;
            String part = new String(body, from, end - from, StandardCharsets.ISO_8859_1);
            int headerEnd = part.indexOf("\r\n\r\n");
            if (part.startsWith("--") || headerEnd < 0) {
                start = next;
                continue;
            }
            String headers = part.substring(0, headerEnd);
            int valueStart = from + headerEnd + 4;
            int valueEnd = end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n' ? end - 2 : end;
            byte[] value = new byte[Math.max(0, valueEnd - valueStart)];
            System.arraycopy(body, valueStart, value, 0, value.length);
            Matcher name = NAME.matcher(headers);
            Matcher file = FILENAME.matcher(headers);
            String fileName = file.find() ? file.group(1) : null;
            String key = name.find() ? name.group(1) : fileName;
            if (key != null) {
                form.put(key, value);
                if (fileName != null) fileNames.put(key, fileName);
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
