/*
 * Stand-in for the maker's HTTP API, web server and link server: one small HTTP/1.1 server on 127.0.0.1:81
 * for every host the app names (a socket loop: the app sends raw '|', spaces and UTF-8 in queries, which
 * com.sun.net.httpserver rejects). State is in memory, seeded from System.getProperty("syun.seed",
 * "stubs/server-seed.json"). start() binds once (taking the port over from another class loader's copy),
 * reset() reloads the seed, lastCode(phone) gives the SMS code, state()/user()/device() expose the state
 * (state().put("no_length", true) serves bodies without Content-Length).
 */
package com.solrino.syun.host;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves each accepted connection on a pool thread by reading the request line, headers and body
 * (chunked or Content-Length) by hand, then turning the query, form or multipart data into a Req.
 * The request is routed while holding the instance lock: /syservice/ paths go to StandInApi,
 * /link/ paths and other pages go to StandInWeb. One Resp is written back and the connection is
 * then closed. All handlers and public accessors lock the same instance, so changes to the shared
 * maps and seed JSON happen one at a time. A thrown exception becomes a 500 JSON reply with ret
 * -1, and an unknown path gets a 404.
 */
public final class StandInServer {
    public static final int PORT = 81;
    public static final String BASE = "http://api.cloudcam.example:81";
    private static final String STOP_KEY = "syun.standin.stop";
    private static StandInServer instance;

    private ServerSocket http;
    private ExecutorService pool;
    private volatile boolean running;
    private Runnable stopper;
    final Random random = new Random();
    JSONObject st;
    final Map<String, String> codes = new HashMap<String, String>();
    final Map<String, String> lastCodes = new HashMap<String, String>();
    /** The code in the latest text message sent. */
    String lastSms;
    final Map<String, String> tokens = new HashMap<String, String>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final StandInApi api = new StandInApi(this);
    final StandInWeb web = new StandInWeb(this);

    private StandInServer() {
        reset();
    }

    public static synchronized StandInServer start() {
        if (instance == null) instance = new StandInServer();
        if (!instance.running) instance.bind();
        return instance;
    }

    public static synchronized StandInServer get() {
        return instance;
    }

    private synchronized void bind() {
        Properties sys = System.getProperties();
        Object other = sys.get(STOP_KEY);
        if (other instanceof Runnable) ((Runnable) other).run();
        try {
            http = new ServerSocket();
            http.setReuseAddress(true);
            http.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 64);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot bind 127.0.0.1:" + PORT, e);
        }
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        final ServerSocket ss = http;
        final ExecutorService workers = pool;
        Thread acceptor = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    final Socket c = ss.accept();
                    workers.execute(() -> serve(c));
                } catch (Exception e) {
                    if (!ss.isClosed()) e.printStackTrace();
                }
            }
        }, "standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        running = true;
        stopper = this::stop;
        sys.put(STOP_KEY, stopper);
    }

    public synchronized void stop() {
        if (!running) return;
        running = false;
        try {
            http.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
        if (System.getProperties().get(STOP_KEY) == stopper) System.getProperties().remove(STOP_KEY);
    }

    public synchronized void reset() {
        String path = System.getProperty("syun.seed", "stubs/server-seed.json");
        try {
            st = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read seed " + path, e);
        }
        codes.clear();
        lastCodes.clear();
        lastSms = null;
        tokens.clear();
        files.clear();
    }

    public synchronized String lastCode(String phone) {
        return lastCodes.get(phone);
    }

    public synchronized String lastSms() {
        return lastSms;
    }

    public synchronized JSONObject state() {
        return st;
    }

    public synchronized JSONObject user(String key) {
        JSONObject u = api.userById(key);
        return u != null ? u : api.userByAccount(key);
    }

    public synchronized JSONObject device(String key) {
        JSONObject d = api.dev(key);
        return d != null ? d : api.devByUuid(key);
    }

    public synchronized String tokenUser(String token) {
        return tokens.get(token);
    }

    public synchronized JSONArray feedback() {
        return api.arr(st, "feedback");
    }


    static final class Req {
        String method, path;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        final Map<String, String> fileNames = new HashMap<String, String>();

        String p(String k) {
            String v = params.get(k);
            return v == null || "null".equals(v) ? "" : v.trim();
        }

        int page() {
            try {
                return Math.max(1, Integer.parseInt(p("page")));
            } catch (NumberFormatException e) {
                return 1;
            }
        }
    }

    static final class Resp {
        final int status;
        final String type;
        final byte[] body;

        Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Resp json(int status, Object o) {
            return new Resp(status, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Resp html(String s) {
            return new Resp(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serve(Socket c) {
        try {
            c.setSoTimeout(15000);
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            Resp resp;
            String method = "GET";
            try {
                String line = readLine(in);
                int a = line.indexOf(' '), b = line.lastIndexOf(' ');
                if (a < 0) return;
                method = line.substring(0, a);
                String target = b > a && line.substring(b + 1).startsWith("HTTP/") ? line.substring(a + 1, b) : line.substring(a + 1);
                Map<String, String> headers = new HashMap<String, String>();
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    int k = h.indexOf(':');
                    if (k > 0) headers.put(h.substring(0, k).trim().toLowerCase(), h.substring(k + 1).trim());
                }
                if (String.valueOf(headers.get("expect")).toLowerCase().contains("100-continue"))
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                Req req = parse(method, target, headers, body(in, headers));
                synchronized (this) {
                    resp = route(req);
                }
            } catch (Exception e) {
                e.printStackTrace();
                resp = Resp.json(500, "{\"ret\":\"-1\",\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
            }
            boolean head = "HEAD".equals(method);
            String hdr = "HTTP/1.1 " + resp.status + (resp.status == 200 ? " OK" : resp.status == 404 ? " Not Found" : " Error")
                    + "\r\nContent-Type: " + resp.type + (state().optBoolean("no_length") ? "" : "\r\nContent-Length: " + resp.body.length) + "\r\nConnection: close\r\n\r\n";
            out.write(hdr.getBytes(StandardCharsets.ISO_8859_1));
            if (!head) out.write(resp.body);
            out.flush();
        } catch (IOException ignored) {
        } finally {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int ch; (ch = in.read()) >= 0 && ch != '\n'; ) if (ch != '\r') b.append((char) ch);
        return b.toString();
    }

    private static byte[] body(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (String.valueOf(headers.get("transfer-encoding")).toLowerCase().contains("chunked")) {
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) copy(in, out, n);
            while (!readLine(in).isEmpty()) ;
        } else if (headers.containsKey("content-length")) {
            copy(in, out, Integer.parseInt(headers.get("content-length")));
        }
        return out.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int n) throws IOException {
        byte[] buf = new byte[8192];
        for (int r; n > 0 && (r = in.read(buf, 0, Math.min(n, buf.length))) > 0; n -= r) out.write(buf, 0, r);
    }

    private Resp route(Req r) throws Exception {
        String path = r.path.replaceAll("/{2,}", "/");
        if (path.startsWith("/syservice/")) {
            Object o = api.handle(path.substring("/syservice/".length()).toLowerCase(), r);
            return o == null ? Resp.json(404, new JSONObject().put("ret", "-1").put("error", "no such endpoint"))
                    : o instanceof Resp ? (Resp) o : Resp.json(200, o);
        }
        if (path.startsWith("/link/")) return web.link(path.substring(6), r);
        Resp w = web.page(path, r);
        return w != null ? w : new Resp(404, "text/html; charset=utf-8",
                "<html><body><h1>404</h1></body></html>".getBytes(StandardCharsets.UTF_8));
    }

    private static Req parse(String method, String target, Map<String, String> headers, byte[] body) {
        Req r = new Req();
        r.method = method;
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        if (path.matches("(?i)https?://[^/]*.*")) path = path.replaceFirst("(?i)https?://[^/]*", "");
        r.path = decode(path.isEmpty() ? "/" : path);
        boolean plus = r.path.startsWith("/link/");
        form(q < 0 ? null : target.substring(q + 1), r.params, plus);
        if (!"POST".equals(method)) return r;
        String ct = headers.get("content-type");
        if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
            int b = ct.indexOf("boundary=");
            if (b >= 0) multipart(body, ct.substring(b + 9).replace("\"", "").split(";")[0].trim(), r);
        } else {
            form(new String(body, StandardCharsets.ISO_8859_1), r.params, true);
        }
        return r;
    }

    private static void form(String raw, Map<String, String> into, boolean plusIsSpace) {
        if (raw == null || raw.isEmpty()) return;
        for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            if (plusIsSpace) kv = kv.replace('+', ' ');
            int eq = kv.indexOf('=');
            into.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
                out.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
                i += 2;
            } else if (c < 256) {
                out.write(c);
            } else {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static int hex(char c) {
        return Character.digit(c, 16);
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int hdrEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (hdrEnd < 0 || hdrEnd > next) break;
            String headers = new String(body, start, hdrEnd - start, StandardCharsets.UTF_8);
            int dataStart = hdrEnd + 4, dataEnd = Math.max(dataStart, next - 2);
            byte[] data = new byte[dataEnd - dataStart];
            System.arraycopy(body, dataStart, data, 0, data.length);
            String name = attr(headers, "name"), fname = attr(headers, "filename");
            if (name == null) name = "file";
            if (fname != null) {
                String key = r.files.containsKey(name) ? name + r.files.size() : name;
                r.files.put(key, data);
                r.fileNames.put(key, fname);
            } else {
                r.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
