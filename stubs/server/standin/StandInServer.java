// Stand-in for the club servers the apps talk to (club directory, member web API, StaffApp API, files, Encore, kit/analytics/status endpoints), for tests and local runs.
package standin;

import com.google.gson.*;
import java.io.*;
import java.net.*;
import java.nio.charset.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import java.util.concurrent.*;
import javax.net.ssl.*;

/**
 * HTTPS server on 127.0.0.1 (TLS server socket, one request per connection). Each request is parsed into a {@link Req}
 * and, holding the server's lock, routed by path to {@link Staff} (club directory and StaffApp API),
 * {@link Member} (member web API, web pages, files, the remote beacon API) or {@link Kit}
 * (kit, analytics, status, licence). All state lives in one {@link State}, seeded from the data file.
 *
 * URL layout (the apps' resource strings): WebAPI https://localhost:PORT/api/, StaffAppAPI
 * https://localhost:PORT/staffapp/, WebService https://localhost:PORT/ws/, StartPage
 * https://localhost:PORT/, MobileLoginURL https://localhost:PORT/login, remote REST base
 * https://localhost:PORT/rest, kit URL https://localhost:PORT/kits/{kitId}.
 */
public final class StandInServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String PASSWORD = "changeit";

    final Path dataPath;
    int port;
    State st;

    StandInServer(Path dataPath) { this.dataPath = dataPath; }

    public static void main(String[] args) throws Exception {
        int port = 18443;
        String keystore = "target/standin.p12", data = "stubs/server/data.json";
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (i + 1 >= args.length) usage("missing value for " + a);
            switch (a) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--keystore": keystore = args[++i]; break;
                case "--data": data = args[++i]; break;
                default: usage("unknown argument " + a);
            }
        }
        new StandInServer(Paths.get(data)).start(port, Paths.get(keystore));
    }

    static void usage(String why) {
        System.err.println("standin: " + why + "\nusage: StandInServer [--port N] [--keystore PATH] [--data PATH]");
        System.exit(2);
    }

    void start(int wantedPort, Path keystore) throws Exception {
        ensureKeystore(keystore);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) { ks.load(in, PASSWORD.toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // A plain socket loop rather than the JDK HttpsServer: that one rewrites header names ("Set-cookie"),
        // and the app looks for "Set-Cookie" with a case-sensitive compare.
        ServerSocket server = ssl.getServerSocketFactory().createServerSocket(wantedPort, 64, InetAddress.getByAddress(new byte[]{127, 0, 0, 1}));
        port = server.getLocalPort();
        st = State.load(dataPath, port);
        ExecutorService pool = Executors.newCachedThreadPool();
        System.out.println("standin listening on " + port);
        System.out.flush();
        while (true) {
            Socket socket = server.accept();
            pool.execute(() -> serve(socket));
        }
    }

    /** Creates the keystore with the JDK's keytool when the file does not exist yet. */
    static void ensureKeystore(Path ks) throws Exception {
        if (Files.exists(ks)) return;
        if (ks.toAbsolutePath().getParent() != null) Files.createDirectories(ks.toAbsolutePath().getParent());
        String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-keystore", ks.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        if (p.waitFor() != 0) throw new IllegalStateException("keytool failed for " + ks);
    }

    /** One request per connection (the reply says "Connection: close"). */
    void serve(Socket socket) {
        try (socket) {
            socket.setSoTimeout(30_000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream os = new BufferedOutputStream(socket.getOutputStream());
            Req r = Req.read(in, os, socket.getLocalPort());
            if (r == null) return;
            Resp out;
            try {
                synchronized (this) { out = route(r); }
            } catch (Exception e) {
                e.printStackTrace();
                out = Resp.json(500, Json.obj("errorMessage", "Server error: " + e));
            }
            System.err.println("standin " + r.method + " " + r.path + (r.rawQuery == null ? "" : "?" + r.rawQuery) + " -> " + out.status);
            boolean noBody = out.body == null || out.status == 304;
            // Any status not in REASONS is sent with the reason phrase "Status" instead of its
            // standard phrase. For example, a 201 goes out as "HTTP/1.1 201 Status".
            StringBuilder h = new StringBuilder("HTTP/1.1 ").append(out.status).append(' ').append(REASONS.getOrDefault(out.status, "Status")).append("\r\n");
            if (out.type != null) h.append("Content-Type: ").append(out.type).append("\r\n");
            if (out.status != 304) h.append("Content-Length: ").append(noBody ? 0 : out.body.length).append("\r\n");
            for (String[] kv : out.headers) h.append(kv[0]).append(": ").append(kv[1]).append("\r\n");
            h.append("Connection: close\r\n\r\n");
            os.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (!noBody && !r.method.equals("HEAD")) os.write(out.body);
            os.flush();
        } catch (Exception e) {
            if (!(e instanceof EOFException || e instanceof SSLException || e instanceof SocketException))
                e.printStackTrace();
        }
    }

    static final Map<Integer, String> REASONS = Map.of(200, "OK", 302, "Found", 304, "Not Modified", 400, "Bad Request",
            401, "Unauthorized", 403, "Forbidden", 404, "Not Found", 405, "Method Not Allowed", 500, "Internal Server Error");

    Resp route(Req r) throws Exception {
        String p = r.path.length() > 1 && r.path.endsWith("/") ? r.path.substring(0, r.path.length() - 1) : r.path;
        if (p.startsWith("/__")) return admin(r, p.substring(3));
        if (p.equalsIgnoreCase("/staffapp")) return Staff.api(st, r);
        if (p.startsWith("/api/")) {
            switch (p.substring(5).toLowerCase()) {
                case "getclubs": return Staff.getClubs(st, r);
                case "staff/getbackofficeversions": return Staff.backofficeVersions(st, r);
                case "getcompanysetting": return Staff.companySetting(st, r);
                case "authenticate": return Member.authenticate(st, r);
                case "get311mappinglist": return Member.mapping311(st, r);
                case "getdomainlist": return Member.domainList(st, r);
                default: return Resp.json(404, Json.obj("message", "No API named " + p.substring(5)));
            }
        }
        if (p.startsWith("/ws/")) {
            switch (p.substring(4).toLowerCase()) {
                case "getmobilemenuitems": return Member.mobileMenu(st, r);
                case "registerpushnotification": return Member.push(st, r, true);
                case "unregisterpushnotification": return Member.push(st, r, false);
                default: return Resp.json(404, Json.obj("message", "No web service named " + p.substring(4)));
            }
        }
        if (p.startsWith("/rest/")) return Member.remote(st, r, p.substring(6));
        if (p.startsWith("/kits/")) return Kit.handle(st, r, p.substring(6));
        if (p.startsWith("/license")) return Kit.licence(st, r);
        return Member.web(st, r, p);
    }

    /** Test helpers: GET /__state, POST /__reset, POST /__config, PUT|POST /__kits/{id}. */
    Resp admin(Req r, String what) throws Exception {
        if (what.equals("state") && r.method.equals("GET")) return Resp.json(200, st.snapshot());
        if (what.equals("reset") && r.method.equals("POST")) {
            st = State.load(dataPath, port);
            return Resp.json(200, Json.obj("reset", true));
        }
        if (what.equals("config") && r.method.equals("POST")) {
            JsonObject c = Json.parseObject(r.text());
            if (c == null) return Resp.json(400, Json.obj("error", "body must be a JSON object"));
            st.configure(c);
            return Resp.json(200, st.config());
        }
        if (what.startsWith("kits/") && (r.method.equals("PUT") || r.method.equals("POST"))) {
            JsonObject kit = st.kits.get(what.substring(5));
            JsonObject c = Json.parseObject(r.text());
            if (kit == null || c == null) return Resp.json(kit == null ? 404 : 400, Json.obj("error", "unknown kit or bad body"));
            for (Map.Entry<String, JsonElement> e : c.entrySet()) if (!e.getKey().equals("id")) kit.add(e.getKey(), e.getValue());
            return Resp.json(200, Json.obj("etag", Kit.etag(Kit.kitJson(kit, r.base()))));
        }
        return Resp.json(404, Json.obj("error", "unknown admin call"));
    }

    // ------------------------------------------------------------------ request / response

    static final class Req {
        String method, path, rawQuery, host;
        final Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body;
        final Map<String, String> query = new LinkedHashMap<>(), form = new LinkedHashMap<>(), cookies = new LinkedHashMap<>();

        /** Reads one HTTP/1.1 request (Content-Length or chunked body); null when the peer sent nothing. */
        static Req read(InputStream in, OutputStream os, int localPort) throws Exception {
            String line = readLine(in);
            // A blank first line makes this return null, so the connection closes with no reply.
            // HTTP/1.1 asks servers to skip at least one empty line that comes before the request
            // line.
            if (line == null || line.isEmpty()) return null;
            String[] parts = line.split(" ");
            // A request line with no target also gives null, so the client gets no response at
            // all. An HTTP/1.1 server normally answers such a line with 400 Bad Request.
            if (parts.length < 2) return null;
            Req r = new Req();
            r.method = parts[0].toUpperCase();
            int q = parts[1].indexOf('?');
            r.path = URLDecoder.decode((q < 0 ? parts[1] : parts[1].substring(0, q)).replace("+", "%2B"), "UTF-8");
            r.rawQuery = q < 0 ? null : parts[1].substring(q + 1);
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int c = line.indexOf(':');
                if (c > 0) r.headers.computeIfAbsent(line.substring(0, c).trim(), k -> new ArrayList<>()).add(line.substring(c + 1).trim());
            }
            if ("100-continue".equalsIgnoreCase(r.header("Expect"))) { os.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1)); os.flush(); }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if ("chunked".equalsIgnoreCase(r.header("Transfer-Encoding"))) {
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) body.write(in.readNBytes(n));
                while ((line = readLine(in)) != null && !line.isEmpty()) { /* trailers */ }
            } else if (r.header("Content-Length") != null) {
                body.write(in.readNBytes(Integer.parseInt(r.header("Content-Length").trim())));
            }
            r.body = body.toByteArray();
            String host = r.header("Host");
            r.host = host == null || host.isEmpty() ? "localhost:" + localPort : host;
            parsePairs(r.rawQuery, r.query);
            String type = r.header("Content-Type");
            if (type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded")) parsePairs(r.text(), r.form);
            List<String> cookieHeaders = r.headers.get("Cookie");
            if (cookieHeaders != null) for (String h : cookieHeaders) for (String c : h.split(";")) {
                int eq = c.indexOf('=');
                if (eq <= 0) continue;
                String v = c.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
                r.cookies.put(c.substring(0, eq).trim(), v);
            }
            return r;
        }

        static String readLine(InputStream in) throws Exception {
            StringBuilder sb = new StringBuilder();
            for (int c; (c = in.read()) != '\n'; ) {
                if (c < 0) return sb.length() == 0 ? null : sb.toString();
                if (c != '\r') sb.append((char) c);
            }
            return sb.toString();
        }

        static void parsePairs(String s, Map<String, String> into) throws Exception {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        String header(String k) { List<String> v = headers.get(k); return v == null || v.isEmpty() ? null : v.get(0); }
        String text() { return new String(body, StandardCharsets.UTF_8); }
        String base() { return "https://" + host; }
        /** A query parameter, else a form field, else "". */
        String param(String k) { String v = query.get(k); if (v == null) v = form.get(k); return v == null ? "" : v; }
    }

    static final class Resp {
        int status;
        String type;
        byte[] body;
        final List<String[]> headers = new ArrayList<>();

        static Resp of(int status, String type, byte[] body) { Resp r = new Resp(); r.status = status; r.type = type; r.body = body; return r; }
        static Resp json(int status, Object o) {
            String s = o instanceof String ? (String) o : GSON.toJson(o);
            return of(status, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
        static Resp text(int status, String s) { return of(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
        static Resp html(int status, String s) { return of(status, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }
        static Resp redirect(String to) { return of(302, null, null).header("Location", to); }
        static Resp badMethod(Req r) { return json(405, Json.obj("message", "The requested resource does not support http method '" + r.method + "'.")); }
        Resp header(String k, String v) { headers.add(new String[]{k, v}); return this; }
    }

    // ------------------------------------------------------------------ JSON helpers

    static final class Json {
        static JsonObject obj(Object... kv) {
            JsonObject o = new JsonObject();
            for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
            return o;
        }
        static JsonObject parseObject(String s) {
            try { JsonElement e = JsonParser.parseString(s); return e.isJsonObject() ? e.getAsJsonObject() : null; }
            catch (Exception e) { return null; }
        }
        static String s(JsonObject o, String k) {
            JsonElement e = o == null ? null : o.get(k);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        static int i(JsonObject o, String k) {
            try { return (int) Math.round(Double.parseDouble(s(o, k).trim())); } catch (NumberFormatException e) { return 0; }
        }
        static boolean b(JsonObject o, String k) { return "true".equalsIgnoreCase(s(o, k)) || "1".equals(s(o, k)); }
        static JsonArray a(JsonObject o, String k) {
            JsonElement e = o == null ? null : o.get(k);
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }
        static JsonObject byField(JsonArray arr, String field, String value) {
            for (JsonElement e : arr) if (e.isJsonObject() && s(e.getAsJsonObject(), field).equals(value)) return e.getAsJsonObject();
            return null;
        }
        static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }
    }
}
