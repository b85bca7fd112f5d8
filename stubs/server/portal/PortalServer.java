// Stands in for the app's web API: a replacement server for tests and for the app's start.
package portal;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The portal server: it stands in for the app's web API (every path of endpoints.md, whatever the
 * Host) on 127.0.0.1 port 80, and with TLS on port 443 (key pair from -Dportal.keystore, store and
 * key password "portal") for the calls the app makes over https. {@link Routes} answers the paths;
 * the state is a set of tables of string rows, loaded from seed.txt beside this file.
 *
 * <p>Robolectric may load this class in more than one sandbox class loader, so only the first
 * start in a JVM binds the ports, and tests reach the running server through a control path:
 * {@code /__portal/reset} puts the state back to seed.txt, {@code /__portal/rows?table=T} lists
 * table T, one url-encoded form per row, {@code /__portal/add?table=T&k=v...} adds a row to T as the
 * portal's editors would (new feed posts, which no app call writes); a row path=P added to table
 * "down" makes the server answer path P with 503, as a failing network would.
 *
 * <p>For the app's start, from the project directory, as root (it binds 80 and 443):
 * {@code java -cp target/test-classes -Dportal.keystore=target/portal.p12 portal.PortalServer}
 */
public final class PortalServer {

    static final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private static final String CONTROL = "http://portal.example/__portal/";

    private PortalServer() {
    }

    public static void main(String[] args) {
        if (System.getProperty("portal.keystore") == null) {
            System.setProperty("portal.keystore", "target/portal.p12");
        }
        start();
        System.out.println("portal server on 127.0.0.1:80 and :443");
        try {
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            // stop
        }
    }

    /** Starts the server once per JVM; a later call, from any class loader, does nothing. */
    public static synchronized void start() {
        if (System.getProperty("portal.running") != null) {
            return;
        }
        // started from a daemon thread, the server's threads are daemons and let a test JVM end
        FutureTask<Void> boot = new FutureTask<>(PortalServer::bind);
        Thread t = new Thread(boot, "portal-start");
        t.setDaemon(true);
        t.start();
        try {
            boot.get();
        } catch (ExecutionException e) {
            if (!(e.getCause() instanceof BindException)) {
                throw new IllegalStateException("portal server did not start", e.getCause());
            }
            // Another copy (an earlier class loader, or a standalone run) serves: work against it.
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("portal.running", "true");
    }

    private static Void bind() throws Exception {
        InetAddress local = InetAddress.getByAddress("localhost", new byte[] {127, 0, 0, 1});
        HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
        HttpsServer https = null;
        File keys = new File(System.getProperty("portal.keystore", ""));
        if (keys.isFile()) {
            try {
                https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls(keys)));
            } catch (Exception e) {
                http.stop(0);
                throw e;
            }
        } else {
            System.err.println("portal: no key store at " + keys + ", https not served");
        }
        load();
        serve(http);
        if (https != null) {
            serve(https);
        }
        return null;
    }

    private static SSLContext tls(File keys) throws Exception {
        char[] pw = "portal".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    /** Puts the running server's state back to the data file. */
    public static void reset() {
        start();
        control("reset");
    }

    /** The rows of one table of the running server (users, registrations, entries, devices, ...). */
    public static List<Map<String, String>> rows(String table) {
        start();
        List<Map<String, String>> out = new ArrayList<>();
        for (String line : control("rows?table=" + table).split("\n")) {
            if (!line.isEmpty()) {
                out.add(form(line, new LinkedHashMap<>()));
            }
        }
        return out;
    }

    /** Adds a row to one table of the running server; fields is a url-encoded form ("cat_code=1&title=..."). */
    public static void add(String table, String fields) {
        start();
        control("add?table=" + table + "&" + fields);
    }

    private static String control(String what) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(CONTROL + what).openConnection();
            try (InputStream in = c.getInputStream()) {
                return new String(readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("portal server unreachable", e);
        }
    }

    private static void serve(HttpServer server) {
        server.createContext("/", PortalServer::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "portal");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static void handle(HttpExchange ex) {
        try {
            Req req = new Req(ex);
            Reply reply;
            synchronized (tables) {
                if (!req.path.startsWith("/__portal/")) {
                    // the "requests" table: the scheme each call came over, for tests to read
                    Map<String, String> seen = new LinkedHashMap<>();
                    seen.put("scheme", ex instanceof HttpsExchange ? "https" : "http");
                    seen.put("path", req.path);
                    table("requests").add(seen);
                }
                reply = req.path.startsWith("/__portal/") ? controlReply(req)
                        : find("down", "path", req.path) != null ? Reply.text(503, "text/plain", "down")
                        : Routes.route(req);
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.getResponseHeaders().putAll(reply.headers);
            boolean head = "HEAD".equals(ex.getRequestMethod()) || reply.body.length == 0;
            ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length);
            if (!head) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (IOException ignored) {
                // the headers were already sent
            }
        } finally {
            ex.close();
        }
    }

    private static Reply controlReply(Req req) throws IOException {
        if (req.path.equals("/__portal/reset")) {
            load();
            return Reply.text(200, "text/plain", "reset");
        }
        if (req.path.equals("/__portal/add")) {
            Map<String, String> row = new LinkedHashMap<>(req.params);
            row.remove("table");
            insert(req.p("table"), row).putAll(row);
            return Reply.text(200, "text/plain", "added");
        }
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> row : table(req.p("table"))) {
            String sep = "";
            for (Map.Entry<String, String> e : row.entrySet()) {
                sb.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = "&";
            }
            sb.append('\n');
        }
        return Reply.text(200, "text/plain; charset=utf-8", sb.toString());
    }

    // ---- the data file: "[table]" starts a table, each row is "key=value" fields joined by " | "

    static void load() throws IOException {
        InputStream in = PortalServer.class.getResourceAsStream("seed.txt");
        if (in == null) {
            in = new FileInputStream(System.getProperty("portal.seed", "stubs/server/portal/seed.txt"));
        }
        String text;
        try (InputStream s = in) {
            text = new String(readAll(s), StandardCharsets.UTF_8);
        }
        synchronized (tables) {
            tables.clear();
            List<Map<String, String>> current = null;
            for (String line : text.split("\r?\n")) {
                if (line.trim().isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[")) {
                    current = table(line.substring(1, line.indexOf(']')));
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<>();
                for (String field : line.split(" \\| ")) {
                    int eq = field.indexOf('=');
                    row.put(field.substring(0, eq).trim(), field.substring(eq + 1).trim());
                }
                current.add(row);
            }
        }
    }

    // ---- the store (callers hold the lock on tables)

    static List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    static List<Map<String, String>> where(String table, String key, String value) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> row : table(table)) {
            if (value != null && value.equalsIgnoreCase(row.get(key))) {
                out.add(row);
            }
        }
        return out;
    }

    static Map<String, String> find(String table, String key, String value) {
        List<Map<String, String>> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static int count(String table, String key, String value) {
        return where(table, key, value).size();
    }

    /** Adds a row with the next id and the current create_date and create_time. */
    static Map<String, String> insert(String table, Map<String, String> values) {
        int id = 0;
        for (Map<String, String> row : table(table)) {
            id = Math.max(id, num(row.get("id")));
        }
        Map<String, String> row = new LinkedHashMap<>();
        row.put("id", String.valueOf(id + 1));
        row.putAll(values);
        row.put("create_date", now("yyyy-MM-dd"));
        row.put("create_time", now("HH:mm:ss"));
        table(table).add(row);
        return row;
    }

    static List<Map<String, String>> newestFirst(List<Map<String, String>> rows) {
        List<Map<String, String>> out = new ArrayList<>(rows);
        out.sort((a, b) -> num(b.get("id")) - num(a.get("id")));
        return out;
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static int num(String s) {
        try {
            return Math.max(0, Integer.parseInt(s.trim()));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    // ---- requests, replies, JSON, PNG

    /** One request: its path without trailing slash, and its query and form fields, decoded. */
    static final class Req {
        final String path;
        final String rawQuery;
        final String host;
        final HttpExchange ex;
        final Map<String, String> params = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            String p = ex.getRequestURI().getPath();
            while (p.length() > 1 && p.endsWith("/")) {
                p = p.substring(0, p.length() - 1);
            }
            path = p;
            rawQuery = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h == null ? "portal.example" : h;
            form(rawQuery, params);
            form(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), params);
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final Map<String, List<String>> headers = new HashMap<>();

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply text(int status, String type, String body) {
            return new Reply(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object value) {
            StringBuilder sb = new StringBuilder();
            writeJson(sb, value);
            return text(200, "application/json; charset=utf-8", sb.toString());
        }
    }

    static Map<String, String> form(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return into;
    }

    /** Url-decodes leniently: '+' is a space, a '%' without two hex digits stays as it is. */
    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                b.write(' ');
            } else if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                int n = Character.charCount(s.codePointAt(i));
                byte[] bytes = s.substring(i, i + n).getBytes(StandardCharsets.UTF_8);
                b.write(bytes, 0, bytes.length);
                i += n - 1;
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Writes maps, lists, strings and numbers as JSON. */
    @SuppressWarnings("unchecked")
    static void writeJson(StringBuilder sb, Object value) {
        if (value instanceof Map) {
            String sep = "{";
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                sb.append(sep);
                writeJson(sb, e.getKey());
                sb.append(':');
                writeJson(sb, e.getValue());
                sep = ",";
            }
            sb.append(sep.equals("{") ? "{}" : "}");
        } else if (value instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object o : (List<Object>) value) {
                sb.append(sep);
                writeJson(sb, o);
                sep = ",";
            }
            sb.append(']');
        } else if (value instanceof Number) {
            sb.append(value);
        } else if (value == null) {
            sb.append("null");
        } else {
            sb.append('"');
            for (char c : value.toString().toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }

    /** A 32x32 PNG of one solid colour, picked from the name so that pictures tell apart. */
    static byte[] png(String name) {
        int h = name.hashCode();
        byte[] rgb = {(byte) (60 + (h & 0x7f)), (byte) (60 + ((h >> 8) & 0x7f)), (byte) (60 + ((h >> 16) & 0x7f))};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < 32; y++) {
                z.write(0);
                for (int x = 0; x < 32; x++) {
                    z.write(rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", new byte[] {0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0});
            z.finish();
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.write(t);
        out.write(data);
        long c = crc.getValue();
        out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    static List<Map<String, String>> none() {
        return Collections.emptyList();
    }
}
