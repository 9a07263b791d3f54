// Plain stand-in for the vivo app store's update API (developer-api.vivo.com.cn, which can't be had
// here): a small HTTP server on 127.0.0.1 that answers the version query from the package versions it
// is started with. Point the app at it with the system property vivo.api.url.
package com.vivo.appstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * POST /router/rest with the JSON body {account, sign, timestamp, bizParam}, where bizParam is a JSON
 * string holding packageName. Answers {"code":0,"versionName":"…"} for a known package (or the code
 * set with setCode) and {"code":1,"msg":"app not found"} otherwise.
 * Run: java -cp target/classes com.vivo.appstore.StandInStore 8765 com.talralor.audiouapp=1.1
 */
public class StandInStore {

    private static final Pattern PACKAGE = Pattern.compile("packageName\\\\*\"\\s*:\\s*\\\\*\"([^\"\\\\]+)");

    private final HttpServer server;
    private final Map<String, String> versions;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile int code;

    /** port 0 picks a free port; versions maps package name to store version name. */
    public StandInStore(int port, Map<String, String> versions) throws IOException {
        this.versions = new HashMap<>(versions);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/router/rest", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String reply;
        int status = 200;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
            reply = "{\"code\":405,\"msg\":\"POST only\"}";
        } else {
            requests.add(body);
            Matcher m = PACKAGE.matcher(body);
            String version = m.find() ? versions.get(m.group(1)) : null;
            reply = version == null ? "{\"code\":1,\"msg\":\"app not found\"}"
                    : "{\"code\":" + code + ",\"msg\":\"success\",\"versionName\":\"" + version + "\"}";
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The code sent with a known package's version (0 means success). */
    public void setCode(int code) {
        this.code = code;
    }

    /** The base address to put in vivo.api.url. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Bodies of the queries received so far. */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: port, then package=version pairs. */
    public static void main(String[] args) throws IOException {
        Map<String, String> versions = new HashMap<>();
        for (int i = 1; i < args.length; i++) {
            String[] kv = args[i].split("=", 2);
            versions.put(kv[0], kv[1]);
        }
        StandInStore store = new StandInStore(Integer.parseInt(args[0]), versions);
        System.out.println("stand-in vivo store at " + store.getUrl() + " (-Dvivo.api.url=" + store.getUrl() + ")");
    }
}
