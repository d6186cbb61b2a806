/*
 * Stand-in for the two web services that the app reads and that can't be reached here:
 * https://ip.seeip.org/json (the caller's external IP) and https://mac2vendor.com/api/v4/mac/<MAC>
 * (the vendor of a MAC, from Debian's ieee-data list). One HTTPS server on 127.0.0.1:443 serves both
 * host names (stubs/hosts maps them there), told apart by path. Its key is stubs/server.p12; the app
 * trusts it through stubs/truststore.p12. The tests start it.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WebServices {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String VENDOR_PATH = "/api/v4/mac/";
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server != null) return;
        Map<String, String> vendors = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get("/usr/share/ieee-data/oui.csv"))) {
            // Registry,Assignment,Organization Name,...: a name with a comma stands in double quotes
            String[] fields = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)");
            if (fields.length > 2) {
                vendors.put(fields[1], fields[2].replaceAll("^\"|\"$", "").replace("\"\"", "\""));
            }
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server.p12")) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/json", exchange ->
                reply(exchange, Collections.singletonMap("ip", exchange.getRemoteAddress().getAddress().getHostAddress())));
        server.createContext(VENDOR_PATH, exchange -> {
            String hex = exchange.getRequestURI().getPath().substring(VENDOR_PATH.length())
                    .replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
            String vendor = hex.length() < 6 ? null : vendors.get(hex.substring(0, 6));
            reply(exchange, Collections.singletonMap("payload", vendor == null
                    ? List.of() : List.of(Collections.singletonMap("vendor", vendor))));
        });
        server.start();
    }

    private static void reply(HttpExchange exchange, Object json) throws IOException {
        byte[] body = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
