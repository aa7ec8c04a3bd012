/*
 * Stand-in for the app's API server: a small HTTP server on 127.0.0.1 that answers the app's
 * requests (paths after "/2.0.0/") from state kept in memory and seeded from seed.json, plus the
 * image upload the upload SDK sends, the files and pages its answers point at, and a few
 * test-facing endpoints under /__stub/.
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Runs a small HTTP server whose one handler reads each request into a Req, dispatches it under a
 * lock on State.class and writes the answer as JSON or as a Raw body. Paths containing /2.0.0/ are
 * looked up in ROUTES, which start fills once from the five route classes. Other paths go, in
 * order, to the /__stub/, /files/ and /pages/ handlers, then the upload check. Endpoints report
 * business failures by throwing ApiError, which becomes a code/message envelope with HTTP 200; any
 * other exception becomes a plain-text 500.
 */
public final class ApiServer {

    /** One endpoint: computes the answer (an envelope, a Raw body, or any JSON value) from a request. */
    interface Api {
        Object call(Req q) throws Exception;
    }

    /** A business error: answered as {"code": code, "message": message} with HTTP 200. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A body that is not JSON (an image, a page). */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** A request: query and form (urlencoded or multipart) parameters merged, the form winning. */
    static final class Req {
        String method;
        String path;
        /**
         * Set by dispatch to the part after the prefix; stays null on other paths.
         */
        String route;
        String base;
        /**
         * Kept in arrival order; a later put of the same key replaces the earlier value, which is
         * how form fields win over the query.
         */
        final Map<String, String> p = new LinkedHashMap<>();
        /**
         * Multipart parts that carried a filename, by field name.
         */
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];

        /** The trimmed value, "" when absent. */
        String s(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        boolean has(String key) {
            // A value of only spaces counts as absent.
            return !s(key).isEmpty();
        }

        /**
         * Empty or absent gives def, but a non-number such as abc, or one beyond int range, fails
         * with 1001 rather than falling back.
         */
        int i(String key, int def) {
            String v = s(key);
            if (v.isEmpty()) return def;
            try {
                return Integer.parseInt(v);
            } catch (NumberFormatException e) {
                throw new ApiError(1001, "参数错误：" + key);
            }
        }

        /** A required money amount with at most two decimals. */
        BigDecimal money(String key) {
            // 12.5 becomes 12.50 and 3 becomes 3.00; 1.234 has scale 3 and fails, and an absent
            // value is an empty string, which BigDecimal rejects. No sign check is made, so -1
            // gives -1.00.
            try {
                BigDecimal v = new BigDecimal(s(key));
                if (v.scale() > 2) throw new NumberFormatException();
                return v.setScale(2);
            } catch (NumberFormatException e) {
                throw new ApiError(1001, "金额格式不正确");
            }
        }

        String header(String name) {
            // Works for any case of name because read stores header keys lower-cased.
            return headers.get(name.toLowerCase());
        }
    }

    static final Map<String, Api> ROUTES = new HashMap<>();
    private static final String PREFIX = "/2.0.0/";
    /**
     * Kept so read can fall back to the bound port when a request has no Host header.
     */
    private static HttpServer server;

    public static void main(String[] args) throws Exception {
        int port = 0;
        String seed = null;
        // Arguments come as --name value pairs; an unknown name is skipped with its value and a
        // trailing lone argument is ignored.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--seed")) seed = args[i + 1];
        }
        int bound = start(port, seed);
        System.out.println("apiserver listening on " + bound);
        // Flushed at once so the bound port is visible to whatever reads standard output while the
        // server keeps running.
        System.out.flush();
    }

    /**
     * Loads the seed, binds 127.0.0.1:port (0 = any free port) and serves on background threads.
     * A null seed path means "seed.json" or "stubs/server/seed.json" under the working directory.
     */
    public static synchronized int start(int port, String seedPath) throws Exception {
        // Resolved against the working directory.
        if (seedPath == null) {
            seedPath = new File("seed.json").isFile() ? "seed.json" : "stubs/server/seed.json";
        }
        // State is loaded before routes and socket exist, so the first request already sees the
        // seed.
        State.load(seedPath);
        // Routes are added only on the first start; a later start reloads state but keeps the same
        // table.
        if (ROUTES.isEmpty()) {
            Accounts.register(ROUTES);
            Merchants.register(ROUTES);
            Mall.register(ROUTES);
            Orders.register(ROUTES);
            Wallet.register(ROUTES);
        }
        // Only the loopback address is bound; 64 is the connection backlog.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        server.createContext("/", ApiServer::handle);
        // A cached pool of daemon threads reads requests concurrently, but the State.class lock in
        // handle makes endpoint work run one request at a time.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "apiserver");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        // With port 0 this is the port the system picked.
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange ex) {
        Object answer;
        try {
            // Reading the body happens outside the lock; only dispatch holds State.class.
            Req q = read(ex);
            synchronized (State.class) {
                answer = dispatch(q);
            }
        } catch (ApiError e) {
            answer = fail(e.code, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure, including one inside an endpoint, is answered as HTTP 500 with
            // the exception's text.
            answer = new Raw(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        try {
            // Anything not Raw is serialized as JSON with HTTP 200; circular-reference detection
            // is off so an object placed twice in an answer is written out both times instead of
            // as a fastjson $ref.
            Raw raw = answer instanceof Raw ? (Raw) answer : new Raw(200, "application/json; charset=utf-8",
                    JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
            // A length of -1 tells the server there is no body, so an empty Raw body sends no
            // content.
            ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(raw.body);
            }
        } catch (Exception e) {
            // Headers may already be sent, so nothing more can be answered; the exchange is just
            // closed.
            ex.close();
        }
    }

    private static Object dispatch(Req q) throws Exception {
        String path = q.path;
        // indexOf rather than startsWith, so the prefix may appear anywhere, e.g.
        // /api/2.0.0/user/login routes to user/login.
        int at = path.indexOf(PREFIX);
        if (at >= 0) {
            q.route = path.substring(at + PREFIX.length());
            Api api = ROUTES.get(q.route);
            // An unknown route gets HTTP 404 with a JSON envelope carrying code 404, unlike a
            // known route's errors, which use HTTP 200.
            if (api == null) return new Raw(404, "application/json; charset=utf-8",
                    JSON.toJSONString(fail(404, "接口不存在：" + q.route)).getBytes(StandardCharsets.UTF_8));
            try {
                return api.call(q);
            } catch (ApiError e) {
                return fail(e.code, e.getMessage());
            }
        }
        if (path.startsWith("/__stub/")) return ok(Stub.call(q, path.substring("/__stub/".length())));
        // Only the key after /files/ (7 characters, like /pages/) is URL-decoded.
        if (path.startsWith("/files/")) return Files.get(q, URLDecoder.decode(path.substring(7), "UTF-8"));
        if (path.startsWith("/pages/")) return Pages.get(q, path.substring(7));
        Object upload = Files.upload(q);
        // A null from Files.upload falls through to the plain-text 404.
        if (upload != null) return upload;
        return new Raw(404, "text/plain; charset=utf-8", ("not found: " + path).getBytes(StandardCharsets.UTF_8));
    }

    private static Req read(HttpExchange ex) throws Exception {
        Req q = new Req();
        q.method = ex.getRequestMethod();
        // The raw path keeps percent-escapes, which only the /files/ branch decodes.
        q.path = ex.getRequestURI().getRawPath();
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            // Only the first value of a repeated header is kept, under a lower-cased key.
            if (!h.getValue().isEmpty()) q.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
        }
        String host = q.header("Host");
        // Without a Host header the base falls back to the loopback address and the bound port.
        q.base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + server.getAddress().getPort() : host) + "/";
        parseForm(ex.getRequestURI().getRawQuery(), q.p);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // The whole body is read before the content type is checked, so both parsers work on
            // q.body.
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            q.body = bytes.toByteArray();
        }
        String type = q.header("Content-Type");
        // Form fields are put after the query's, so a key present in both takes the form value.
        if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(q.body, StandardCharsets.UTF_8), q.p);
        } else if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(q, type);
        }
        return q;
    }

    private static void parseForm(String raw, Map<String, String> into) throws Exception {
        // For example a=1&b&&c= gives a=1, b and c as empty strings; empty pairs are skipped, a
        // later duplicate replaces an earlier one, and URLDecoder turns + into a space.
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Splits a multipart body on its boundary: parts with a filename go to files, the rest to p. */
    private static void parseMultipart(Req q, String type) {
        int b = type.indexOf("boundary=");
        // Without a boundary parameter nothing is parsed and only the query parameters remain.
        if (b < 0) return;
        // For example boundary="abc"; charset=utf-8 gives abc: text after boundary= up to the next
        // semicolon, trimmed, quotes removed.
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 maps each character to one byte, so the delimiter bytes match the raw body.
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = q.body;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            // A delimiter followed by -- is the closing one.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            // Skips the CRLF ending the delimiter line.
            start += 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            // A part whose header block does not end before the next delimiter stops parsing;
            // parts already read are kept.
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            // The content ends two bytes before the next delimiter, dropping the CRLF before it;
            // Math.max keeps a short part from giving a negative range.
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = attribute(head, "name");
            if (name != null) {
                // Any filename attribute, even an empty one, sends the part to files.
                if (attribute(head, "filename") != null) q.files.put(name, content);
                else q.p.put(name, new String(content, StandardCharsets.UTF_8));
            }
            // The next delimiter starts the next part or is the closing one.
            pos = next;
        }
    }

    private static String attribute(String head, String attr) {
        // A piece must start with attr=, so name does not match filename: form-data; name="file";
        // filename="a.png" gives file for name and a.png for filename.
        for (String piece : head.split(";|\r\n")) {
            piece = piece.trim();
            if (piece.startsWith(attr + "=")) return piece.substring(attr.length() + 1).replace("\"", "");
        }
        return null;
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- envelopes ----

    static JSONObject ok(Object data) {
        // Ordered JSONObject, so code, message and data serialize in that order.
        JSONObject r = new JSONObject(true);
        r.put("code", 0);
        r.put("message", "成功");
        r.put("data", data);
        return r;
    }

    static JSONObject fail(int code, String message) {
        JSONObject r = new JSONObject(true);
        // A failure envelope has no data key.
        r.put("code", code);
        r.put("message", message);
        return r;
    }

    /** One page of rows, pageNo (1-based) and pageSize taken from the request. */
    static JSONObject page(Req q, List<?> rows) {
        // Values below 1 become 1; pageNo 3 with pageSize 20 over 45 rows gives rows 40..44 and
        // lastPage true, and pageNo 5 gives an empty list, also lastPage true.
        int pageNo = Math.max(1, q.i("pageNo", 1));
        int pageSize = Math.max(1, q.i("pageSize", 20));
        int from = Math.min(rows.size(), (pageNo - 1) * pageSize);
        int to = Math.min(rows.size(), from + pageSize);
        JSONObject wrapper = new JSONObject(true);
        wrapper.put("pageNo", pageNo);
        wrapper.put("lastPage", to >= rows.size());
        // subList is a view of rows, so rows must stay unchanged until the answer is serialized.
        wrapper.put("data", rows.subList(from, to));
        return ok(wrapper);
    }

    /** The first page-sized slice of rows, for list answers that still honour pageNo/pageSize. */
    static List<?> slice(Req q, List<?> rows) {
        // Takes the slice page would answer for the request's pageNo and pageSize, dropping the
        // envelope and the lastPage flag.
        JSONObject paged = page(q, rows);
        return (List<?>) paged.getJSONObject("data").get("data");
    }
}
