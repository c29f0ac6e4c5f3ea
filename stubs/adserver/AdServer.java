// Stand-in for the ad server that the torrenix SDK names (banners.example and
// adserver.cpi-tracker.example), on the loopback interface (JDK com.sun.net.httpserver), over HTTP
// and over HTTPS: GET /tagcontainer/s2s-sdk-android.php answers a plain banner page for the
// publisher and site asked for; GET /md.cpi.php logs the CPI hit (its query) and answers 201, which
// the SDK's Tracker counts as registered. Requests in proxy form (absolute URI) are served the same
// way. The HTTPS certificate names both hosts; the JDK's keytool makes it once into
// target/adserver.p12 (password adserver), and a client trusts it through sslContext(). A CONNECT
// proxy on a loopback port of its own tunnels to the HTTPS port, so a client reaches it under the
// SDK's host names (https.proxyHost).
// Run: java -cp target/classes adserver.AdServer [HTTP port, default 80] [HTTPS port, default 443]
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class AdServer {

    private static final File KEYSTORE = new File("target/adserver.p12");
    private static final char[] PASSWORD = "adserver".toCharArray();
    private static SSLContext sslContext;

    private final HttpServer server;
    private final HttpsServer httpsServer;
    private final ServerSocket proxy;
    private final List<String> bannerRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> cpiHits = Collections.synchronizedList(new ArrayList<>());

    /** The stand-in on an HTTP port and on a free HTTPS port. */
    public AdServer(int port) throws IOException {
        this(port, 0);
    }

    public AdServer(int port, int httpsPort) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        httpsServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpsPort), 0);
        httpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer each : new HttpServer[] {server, httpsServer}) {
            each.createContext("/tagcontainer/s2s-sdk-android.php", this::banner);
            each.createContext("/md.cpi.php", this::cpi);
            each.start();
        }
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptTunnels, "adserver-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    /** The HTTP port. */
    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The CONNECT proxy's port: each tunnel leads to the HTTPS port, whatever host it names. */
    public int getProxyPort() {
        return proxy.getLocalPort();
    }

    /** Query strings of the banner requests received, oldest first. */
    public List<String> getBannerRequests() {
        return new ArrayList<>(bannerRequests);
    }

    /** Query strings of the CPI hits received, oldest first. */
    public List<String> getCpiHits() {
        return new ArrayList<>(cpiHits);
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException ignored) {
        }
        server.stop(0);
        httpsServer.stop(0);
    }

    /** The stand-in's key and certificate; a client that uses it trusts that certificate alone. */
    public static synchronized SSLContext sslContext() throws IOException {
        if (sslContext == null) {
            try {
                if (!KEYSTORE.exists()) {
                    KEYSTORE.getAbsoluteFile().getParentFile().mkdirs();
                    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                            "-genkeypair", "-alias", "adserver", "-keyalg", "EC", "-validity", "36500",
                            "-dname", "CN=banners.example",
                            "-ext", "SAN=dns:banners.example,dns:adserver.cpi-tracker.example",
                            "-storetype", "PKCS12", "-keystore", KEYSTORE.getPath(),
                            "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                            .inheritIO().start();
                    if (keytool.waitFor() != 0) {
                        throw new IOException("keytool could not make " + KEYSTORE);
                    }
                }
                KeyStore keyStore = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(KEYSTORE)) {
                    keyStore.load(in, PASSWORD);
                }
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore, PASSWORD);
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(keyStore);
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
                sslContext = context;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
        return sslContext;
    }

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                Thread tunnel = new Thread(() -> tunnel(client), "adserver-tunnel");
                tunnel.setDaemon(true);
                tunnel.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Reads the CONNECT request up to its empty line, answers 200, then copies both ways. */
    private void tunnel(Socket client) {
        try (client; Socket target = new Socket(InetAddress.getLoopbackAddress(), httpsServer.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            for (int c, last = 0; (c = in.read()) != -1 && !(c == '\n' && last == '\n'); ) {
                if (c != '\r') {
                    last = c;
                }
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(target.getOutputStream());
                    target.shutdownOutput();
                } catch (IOException ignored) {
                }
            }, "adserver-tunnel-up");
            up.setDaemon(true);
            up.start();
            target.getInputStream().transferTo(client.getOutputStream());
        } catch (IOException ignored) {
        }
    }

    private void banner(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        bannerRequests.add(query);
        String page = "<div class='torrenix-ad'>Banner " + param(query, "siteId")
                + " of publisher " + param(query, "publisherId") + "</div>";
        answer(exchange, 200, page);
    }

    private void cpi(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        cpiHits.add(query);
        System.out.println("CPI hit: " + query);
        answer(exchange, 201, "registered");
    }

    private static String param(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8)
                            .replace("&", "&amp;").replace("<", "&lt;");
                }
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 80,
                args.length > 1 ? Integer.parseInt(args[1]) : 443);
        System.out.println("Ad server stand-in on " + server.server.getAddress() + " and (HTTPS) "
                + server.httpsServer.getAddress() + ", CONNECT proxy on port " + server.getProxyPort()
                + ", certificate in " + KEYSTORE.getAbsolutePath());
    }
}
