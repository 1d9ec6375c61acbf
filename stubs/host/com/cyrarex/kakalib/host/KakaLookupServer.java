// Stand-in for the scanning library's look-up server (products by bar code, URL safety, courier tracking,
// poster cards, start-up lists): a loopback HTTP server answering from the data files under
// stubs/host-resources/kakalib-server/. start() points the library at it (system property kakalib.api.url).
package com.cyrarex.kakalib.host;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class KakaLookupServer {
    private static final String DATA = "kakalib-server/";
    /** Poster features further apart than this many bits are different posters. */
    private static final int MAX_FEATURE_DISTANCE = 10;
    private static HttpServer server;

    /** Starts the server once and points the library's API URL at it. */
    public static synchronized void start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/rest/api3.do", KakaLookupServer::handle);
            server.start();
        }
        System.setProperty("kakalib.api.url",
                "http://127.0.0.1:" + server.getAddress().getPort() + "/rest/api3.do");
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        JSONObject reply = new JSONObject();
        try {
            JSONObject data = params.containsKey("data") ? JSON.parseObject(params.get("data")) : new JSONObject();
            reply.put("data", answer(params.get("api"), data));
            reply.put("success", true);
            reply.put("resultCode", 0);
        } catch (Exception e) {
            reply.put("success", false);
            reply.put("errInfo", e.getMessage());
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Object answer(String api, JSONObject data) throws IOException {
        if ("mtop.etao.kaka.whitehost.get".equals(api)) {
            return new JSONObject().fluentPut("hosts", text("white-hosts.txt").trim());
        } else if ("mtop.etao.kaka.prmsg.get".equals(api)) {
            return new JSONObject().fluentPut("msg", text("pr-message.txt").trim());
        } else if ("mtop.etao.kaka.barcode.search".equals(api)) {
            String record = textOrNull("products/" + alphanumeric(data.getString("code")) + ".json");
            if (record == null) {
                return new JSONObject(); // not in the catalogue: no keyword
            }
            try {
                return JSON.parseObject(record);
            } catch (RuntimeException e) {
                throw new IOException("product record " + data.getString("code") + " is damaged");
            }
        } else if ("mtop.etao.kaka.url.check".equals(api)) {
            String host = URI.create(data.getString("url").trim()).getHost();
            String verdict = "U";
            for (String line : text("url-safety.txt").split("\n")) {
                String[] f = line.trim().split("\\s+");
                if (f.length == 2 && f[1].equalsIgnoreCase(host)) {
                    verdict = f[0];
                }
            }
            return new JSONObject().fluentPut("security", verdict);
        } else if ("mtop.etao.kaka.express.search".equals(api)) {
            String record = textOrNull("express/" + alphanumeric(data.getString("code")) + ".json");
            if (record == null) {
                throw new IOException("no shipment " + data.getString("code"));
            }
            return new JSONObject().fluentPut("list", JSON.parseArray(record));
        } else if ("mtop.etao.kaka.poster.search".equals(api)) {
            long feature = Long.parseUnsignedLong(data.getString("content"), 16);
            JSONArray posters = JSON.parseArray(text("posters.json"));
            for (int i = 0; i < posters.size(); i++) {
                JSONObject p = posters.getJSONObject(i);
                if (Long.bitCount(feature ^ Long.parseUnsignedLong(p.getString("feature"), 16)) <= MAX_FEATURE_DISTANCE) {
                    return new JSONObject().fluentPut("card", new JSONObject().fluentPut("cardNo", p.getIntValue("cardNo"))
                            .fluentPut("content", p.getJSONObject("content").toJSONString()));
                }
            }
            return new JSONObject(); // no card
        }
        throw new IOException("unknown api " + api);
    }

    /** Codes name data files, so only letters and digits pass. */
    private static String alphanumeric(String code) throws IOException {
        if (code == null || !code.matches("[A-Za-z0-9]+")) {
            throw new IOException("bad code " + code);
        }
        return code;
    }

    private static String text(String name) throws IOException {
        String s = textOrNull(name);
        if (s == null) {
            throw new IOException("missing data file " + name);
        }
        return s;
    }

    private static String textOrNull(String name) throws IOException {
        InputStream in = KakaLookupServer.class.getClassLoader().getResourceAsStream(DATA + name);
        return in == null ? null : new String(readAll(in), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }
}
