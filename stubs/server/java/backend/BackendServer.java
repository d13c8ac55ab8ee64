// Stand-in for the app's backend, a server that can't be had here: an HTTPS server on 127.0.0.1:443 under a
// certificate made at the run's start for every host name the app and the seed use (the run maps those names to
// 127.0.0.1 with -Djdk.net.hosts.file=stubs/server/hosts). start() also makes this JVM trust the certificate, for
// OkHttp (with or without Conscrypt) and HttpURLConnection. AppBackend answers the app's endpoints from its
// state; other stand-ins (the liveness server) add their own handlers by host and path prefix.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import okhttp3.tls.HeldCertificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class BackendServer {

    /** Host names the app's code names (MyApi, LoginActivity, InteractWithFlutterActivity, AppUpdateDialog). */
    public static final List<String> CODE_HOSTS = Collections.unmodifiableList(java.util.Arrays.asList(
            "assist.backend.example", "uat.backend.example", "assist.app.example", "uat.app.example",
            "assist.lender.example", "download.app-vendor.example", "api.megvii.com"));

    // Shared through the system properties, so that a copy of this class loaded by another class loader (each
    // Robolectric sandbox has its own) reuses the certificate and takes the port over.
    private static final String PEM_KEY = "backend.server.pem";
    private static final String STOP_KEY = "backend.server.stop";
    private static final char[] PASSWORD = "backend".toCharArray();

    private static BackendServer instance;

    private final HttpsServer server;
    private final ExecutorService executor;
    private final AppBackend app;
    private final List<Route> routes = new CopyOnWriteArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** Handles one request; a null reply passes it on to the next handler. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    private static final class Route {
        final String host;
        final String prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    /**
     * Starts the server once per JVM (later calls return it), with the state of the seed file. The certificate
     * and the trust settings are made before the first HTTPS client of the run is built; an OkHttpClient built
     * earlier keeps its old trust.
     */
    public static synchronized BackendServer start() {
        if (instance != null) return instance;
        try {
            String pem = System.getProperty(PEM_KEY);
            String seed = seedText();
            if (pem == null) {
                HeldCertificate.Builder builder = new HeldCertificate.Builder()
                        .commonName("backend stand-in").duration(7, TimeUnit.DAYS);
                for (String host : hosts(seed)) builder.addSubjectAlternativeName(host);
                HeldCertificate made = builder.build();
                pem = made.certificatePem() + made.privateKeyPkcs8Pem();
                trust(made);
                System.setProperty(PEM_KEY, pem);
            }
            Object other = System.getProperties().get(STOP_KEY);
            if (other instanceof Runnable) ((Runnable) other).run();
            instance = new BackendServer(HeldCertificate.decode(pem), seed);
            System.getProperties().put(STOP_KEY, (Runnable) instance::stop);
            return instance;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    private BackendServer(HeldCertificate certificate, String seed) throws Exception {
        app = new AppBackend(seed);
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", certificate.keyPair().getPrivate(), PASSWORD, new Certificate[]{certificate.certificate()});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, PASSWORD);
        SSLContext context = tlsContext();
        context.init(kmf.getKeyManagers(), null, null);
        // The loopback address the hosts file gives the names (127.0.0.1 in stubs/server/hosts; a run beside
        // another one can map them to another 127.x.y.z).
        InetAddress address;
        try {
            address = InetAddress.getByName(CODE_HOSTS.get(0));
            if (!address.isLoopbackAddress()) address = InetAddress.getByName("127.0.0.1");
        } catch (UnknownHostException e) {
            address = InetAddress.getByName("127.0.0.1");
        }
        HttpsServer bound = null;
        for (int attempt = 0; bound == null; attempt++) {
            try {
                bound = HttpsServer.create(new InetSocketAddress(address, 443), 50);
            } catch (BindException e) {
                if (attempt == 20) throw new BindException(address.getHostAddress() + ":443 is taken (another run?)");
                Thread.sleep(100);
            }
        }
        server = bound;
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this::exchange);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    /**
     * A TLS context of Conscrypt when the class path has it (Robolectric's does), else of the JDK. The JDK's TLS
     * looks its key exchange up among the installed providers, and fails once Robolectric has put Conscrypt first.
     */
    private static SSLContext tlsContext() throws Exception {
        try {
            Provider conscrypt = (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
            return SSLContext.getInstance("TLS", conscrypt);
        } catch (ClassNotFoundException e) {
            return SSLContext.getInstance("TLS", "SunJSSE");
        }
    }

    /** Writes a trust store of the JDK's CAs plus this certificate and makes it this JVM's default. */
    private static void trust(HeldCertificate certificate) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        Path cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts");
        if (Files.exists(cacerts)) {
            KeyStore jdk = KeyStore.getInstance(cacerts.toFile(), "changeit".toCharArray());
            for (Enumeration<String> e = jdk.aliases(); e.hasMoreElements(); ) {
                String alias = e.nextElement();
                if (jdk.isCertificateEntry(alias)) store.setCertificateEntry(alias, jdk.getCertificate(alias));
            }
        }
        store.setCertificateEntry("backend-stand-in", certificate.certificate());
        File file = File.createTempFile("backend-trust", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, PASSWORD);
        }
        // Read by every TrustManagerFactory initialised with the default store: the JDK's, OkHttp's (it builds
        // one per client) and Conscrypt's, which copies the JDK's default trust.
        System.setProperty("javax.net.ssl.trustStore", file.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // HttpsURLConnection and SSLContext.getDefault() may already hold a context made from the old store.
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
        tmf.init(store);
        SSLContext context = tlsContext();
        context.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    /** The seed file: -Dbackend.seed, else stubs/server/backend-seed.json in the working folder or above it. */
    private static String seedText() throws IOException {
        String property = System.getProperty("backend.seed");
        if (property != null) return new String(Files.readAllBytes(Paths.get(property)), StandardCharsets.UTF_8);
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path file = dir.resolve("stubs/server/backend-seed.json");
            if (Files.exists(file)) return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        }
        throw new IOException("stubs/server/backend-seed.json not found");
    }

    /** Every host name the certificate covers: the code's and those of the seed's links. */
    public static Set<String> hosts() {
        try {
            return hosts(seedText());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Set<String> hosts(String seed) {
        Set<String> hosts = new LinkedHashSet<>(CODE_HOSTS);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("https?://([A-Za-z0-9.-]+)").matcher(seed);
        while (m.find()) hosts.add(m.group(1).toLowerCase());
        return hosts;
    }

    /** Stops the server and frees the port; start() then starts a new one. */
    public synchronized void stop() {
        server.stop(0);
        executor.shutdownNow();
        synchronized (BackendServer.class) {
            if (instance == this) instance = null;
        }
    }

    /** Back to the seed's state (users, tokens, codes, files, messages...); added handlers stay. */
    public void reset() {
        app.reset();
        requests.clear();
    }

    /**
     * Adds a handler for requests to host (null: any host) whose path starts with pathPrefix. Handlers are asked
     * before the app's endpoints, in the order added; adding the same host and prefix again replaces it.
     */
    public void addHandler(String host, String pathPrefix, Handler handler) {
        for (Route route : routes) {
            if (java.util.Objects.equals(route.host, host) && route.prefix.equals(pathPrefix)) routes.remove(route);
        }
        routes.add(new Route(host, pathPrefix, handler));
    }

    // ---- state, for tests ----

    /** Each request so far, as "METHOD host path". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public String tokenName() {
        return app.tokenName();
    }

    /** The last code sent to the phone (any type: login, logout, updatePhone), or null. */
    public String lastSmsCode(String phone) {
        return app.lastSmsCode(null, phone);
    }

    public String lastSmsCode(String type, String phone) {
        return app.lastSmsCode(type, phone);
    }

    /** Each code sent so far, as a phone shows it ("PHONE: CODE"), oldest first. */
    public List<String> smsSent() {
        return app.smsSent();
    }

    /** Signs the user of this phone in (as a login would) and returns the new token value, or null. */
    public String signIn(String phone) {
        return app.signIn(phone);
    }

    /** The newest valid token of the user of this phone, or null. */
    public String tokenOf(String phone) {
        return app.tokenOf(phone);
    }

    public boolean isTokenValid(String token) {
        return app.isTokenValid(token);
    }

    /** The live record of the user of this phone (seed shape), or null; changes to it change the state. */
    public JsonObject user(String phone) {
        return app.user(phone);
    }

    /** The live configuration (version, faq, customerService, agreements...); changes to it change the state. */
    public JsonObject config() {
        return app.config();
    }

    public boolean isMessageRead(String phone, String messageId) {
        return app.isMessageRead(phone, messageId);
    }

    /** The bytes served at this path of the file store (e.g. a path that uploadOss returned), or null. */
    public byte[] file(String path) {
        return app.file(path);
    }

    /** The tracking events received, each {path, userId, body}. */
    public List<JsonObject> trackedEvents() {
        return app.trackedEvents();
    }

    // ---- HTTP ----

    private void exchange(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = Request.read(exchange);
            requests.add(request.method + " " + request.host + " " + request.path);
            reply = null;
            for (Route route : routes) {
                if ((route.host == null || route.host.equalsIgnoreCase(request.host)) && request.path.startsWith(route.prefix)) {
                    reply = route.handler.handle(request);
                    if (reply != null) break;
                }
            }
            if (reply == null) reply = app.handle(request);
            if (reply == null) reply = Reply.envelope(404, "接口不存在", null).status(404);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.envelope(500, "服务器内部错误", null).status(500);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** One request: query, form, JSON and multipart fields all end up in params; uploaded files in files. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Part> files = new LinkedHashMap<>();
        public final byte[] body;
        /** The body when it is a JSON object, else null. */
        public final JsonObject json;

        private Request(String method, String host, String path, byte[] body, JsonObject json) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.body = body;
            this.json = json;
        }

        public String header(String name) {
            return headers.get(name);
        }

        public String param(String name) {
            return params.get(name);
        }

        static Request read(HttpExchange exchange) throws IOException {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                body = out.toByteArray();
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            type = type == null ? "" : type;
            String text = new String(body, StandardCharsets.UTF_8).trim();
            JsonObject json = null;
            if (text.startsWith("{")) {
                try {
                    json = JsonParser.parseString(text).getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // not JSON after all
                }
            }
            Request request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getRawPath(), body, json);
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k, v.isEmpty() ? "" : v.get(0)));
            form(exchange.getRequestURI().getRawQuery(), request.params);
            if (type.startsWith("application/x-www-form-urlencoded")) form(text, request.params);
            if (json != null) {
                for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) request.params.put(e.getKey(), e.getValue().getAsString());
                }
            }
            if (type.startsWith("multipart/")) multipart(body, type, request);
            return request;
        }

        private static void form(String encoded, Map<String, String> into) {
            if (encoded == null || encoded.isEmpty()) return;
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private static void multipart(byte[] body, String type, Request request) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (!m.find()) return;
            byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headersStart = start + delimiter.length + 2; // past the CRLF (or the closing "--")
                int next = indexOf(body, delimiter, headersStart);
                if (next < 0) break;
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
                if (headersEnd < 0 || headersEnd > next) break;
                String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                byte[] data = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                java.util.regex.Matcher ct = java.util.regex.Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(headers);
                String partType = ct.find() ? ct.group(1).trim() : "application/octet-stream";
                if (name != null && fileName != null) {
                    request.files.put(name, new Part(fileName, partType, data));
                } else if (name != null) {
                    request.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }

        private static String attribute(String headers, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] part, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
                for (int j = 0; j < part.length; j++) {
                    if (data[i + j] != part[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }

    /** An uploaded file of a multipart request. */
    public static final class Part {
        public final String fileName;
        public final String contentType;
        public final byte[] data;

        Part(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    /** A reply: HTTP status 200 unless set, a content type and the body. */
    public static final class Reply {
        final String contentType;
        final byte[] body;
        int status = 200;

        private Reply(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply bytes(String contentType, byte[] body) {
            return new Reply(contentType, body);
        }

        public static Reply json(JsonElement json) {
            return new Reply("application/json;charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** The app's envelope {code, msg, data}. */
        public static Reply envelope(int code, String msg, JsonElement data) {
            JsonObject json = new JsonObject();
            json.addProperty("code", code);
            json.addProperty("msg", msg);
            json.add("data", data);
            return json(json);
        }

        public Reply status(int status) {
            this.status = status;
            return this;
        }
    }
}
