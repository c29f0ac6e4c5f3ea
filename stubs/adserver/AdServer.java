// Stand-in for the ad server that the torrenix SDK names (banners.example and
// adserver.cpi-tracker.example), on the loopback interface (JDK com.sun.net.httpserver):
// GET /tagcontainer/s2s-sdk-android.php answers a plain banner page for the publisher and site
// asked for; GET /md.cpi.php logs the CPI hit (its query) and answers 201, which the SDK's Tracker
// counts as registered. Requests in proxy form (absolute URI) are served the same way.
// Run: java -cp target/classes adserver.AdServer [port, default 80]
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {

    private final HttpServer server;
    private final List<String> bannerRequests = Collections.synchronizedList(new ArrayList<>());
    private final List<String> cpiHits = Collections.synchronizedList(new ArrayList<>());

    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/tagcontainer/s2s-sdk-android.php", this::banner);
        server.createContext("/md.cpi.php", this::cpi);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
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
        server.stop(0);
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
        AdServer server = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("Ad server stand-in on " + server.server.getAddress());
    }
}
