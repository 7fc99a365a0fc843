/*
 * Stand-in for the app's PHP JSON API (every host name the app calls): a small working
 * replacement that keeps real state, seeded from the files in stubs/data. The app's URLs stay as
 * written; the JVM's proxy settings point them here. Plain requests arrive in proxy form
 * (GET http://host/path); https hosts arrive as CONNECT and are answered over TLS with a
 * self-made certificate that the client's trust store holds.
 */
package hxstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** The key store of the TLS hosts; the client trusts the same file. */
    public static final String KEYSTORE_PASSWORD = "stubstub";

    /** Every group of endpoints; each adds its paths to the routes. */
    static final Api[] APIS = {new UserApi(), new IndexApi(), new SpaceApi(), new VideoApi(), new AccountApi(),
            new LessonApi(), new PayApi()};

    static final List<String> LOG = new ArrayList<>();
    static StubServer current;

    final Db db;
    final Map<String, Api.Endpoint> routes = new HashMap<>();
    final HttpServer http;
    final HttpsServer https;
    final ServerSocket front;

    StubServer(int port, File seed, File keystore) throws Exception {
        db = new Db(seed);
        for (Api api : APIS)
            api.register(routes);
        InetAddress lo = InetAddress.getLoopbackAddress();
        HttpHandler handler = this::handle;
        http = HttpServer.create(new InetSocketAddress(lo, 0), 50);
        http.createContext("/", handler);
        http.setExecutor(Executors.newCachedThreadPool());
        https = HttpsServer.create(new InetSocketAddress(lo, 0), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(keystore)));
        https.createContext("/", handler);
        https.setExecutor(Executors.newCachedThreadPool());
        front = new ServerSocket(port, 50, lo);
        http.start();
        https.start();
        Thread t = new Thread(this::accept, "stub-front");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return front.getLocalPort();
    }

    public static void log(String line) {
        synchronized (LOG) {
            LOG.add(line);
        }
        System.out.println(line);
    }

    /** The log so far, for a reader in the same JVM. */
    public static List<String> logLines() {
        synchronized (LOG) {
            return new ArrayList<>(LOG);
        }
    }

    /**
     * Stops the running server, if any, and starts one with fresh state from the seed file.
     * @return the port of its proxy front
     */
    public static synchronized int restart(String seed, String keystore, int port) throws Exception {
        if (current != null)
            current.stop();
        current = new StubServer(port, new File(seed), new File(keystore));
        return current.port();
    }

    void stop() throws IOException {
        front.close();
        http.stop(0);
        https.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        String seed = args.length > 1 ? args[1] : "stubs/data";
        String keystore = args.length > 2 ? args[2] : "target/stub-tls-hosts.p12";
        log("stub server listening on 127.0.0.1:" + restart(seed, keystore, port));
    }

    // ---- TLS ----

    static SSLContext tls(File keystore) throws Exception {
        if (!keystore.exists()) {
            keystore.getAbsoluteFile().getParentFile().mkdirs();
            Process p = new ProcessBuilder("keytool", "-genkeypair", "-alias", "stub", "-keyalg", "RSA",
                    "-validity", "36500", "-dname", "CN=stub", "-ext", "SAN=dns:pay.example,dns:app.example,dns:api.example,dns:api.dev.example,dns:api.server.example,"
                    + "dns:api.service.example,dns:api.music-app.example,dns:xyk.dev.example,dns:server.example,"
                    + "dns:dev.server.example,dns:dev.lessons.example",
                    "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", KEYSTORE_PASSWORD,
                    "-keypass", KEYSTORE_PASSWORD).inheritIO().start();
            if (p.waitFor() != 0)
                throw new IOException("keytool failed");
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    // ---- proxy front: CONNECT goes to the TLS server, anything else to the plain one ----

    void accept() {
        while (!front.isClosed()) {
            try {
                Socket s = front.accept();
                new Thread(() -> tunnel(s), "stub-tunnel").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                head.write(b);
                byte[] h = head.toByteArray();
                int n = h.length;
                if (n >= 4 && h[n - 4] == '\r' && h[n - 3] == '\n' && h[n - 2] == '\r' && h[n - 1] == '\n')
                    break;
            }
            boolean connect = head.toString("ISO-8859-1").startsWith("CONNECT ");
            Socket server = new Socket(InetAddress.getLoopbackAddress(),
                    (connect ? https : http).getAddress().getPort());
            if (connect)
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            else
                server.getOutputStream().write(head.toByteArray());
            Thread up = new Thread(() -> pipe(in, server, server));
            up.start();
            pipe(server.getInputStream(), client, server);
            up.join();
            client.close();
        } catch (Exception e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    static void pipe(InputStream in, Socket to, Socket close) {
        byte[] buf = new byte[8192];
        int n;
        try {
            OutputStream out = to.getOutputStream();
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            try {
                close.close();
            } catch (IOException ignored) {
            }
        }
    }

    // ---- dispatch ----

    void handle(HttpExchange ex) throws IOException {
        Req req = new Req(ex, db);
        Api.Endpoint endpoint = routes.get(req.path);
        Object out;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            if (endpoint == null) {
                out = db.file(req.path);
                if (out == null) {
                    code = 404;
                    out = Api.fail("1", "no such endpoint: " + req.path);
                }
            } else {
                synchronized (db) {
                    out = endpoint.handle(req);
                }
            }
        } catch (Exception e) {
            code = 500;
            out = Api.fail("1", String.valueOf(e));
        }
        byte[] body;
        if (out instanceof Api.Content) {
            body = ((Api.Content) out).bytes;
            type = ((Api.Content) out).type;
        } else if (out instanceof JsonElement) {
            body = new Gson().toJson((JsonElement) out).getBytes(StandardCharsets.UTF_8);
        } else {
            body = String.valueOf(out).getBytes(StandardCharsets.UTF_8);
        }
        log(ex.getRequestMethod() + " " + (ex instanceof HttpsExchange ? "https://" : "http://") + req.host + req.path + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }
}
