// Stand-in for the app's config and download-count server (https://api.example/app-config/), which
// can't be had here: a small working replacement on the JDK's HTTP server, for the tests only. Its
// URL handler stands in for DNS and TLS: the JVM's https requests for api.example reach this
// server over plain HTTP on loopback, and other hosts are not found.
package appconfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppConfigServer {

    private static final String HOST = "api.example";

    private static final Map<String, String> configs = new ConcurrentHashMap<>();
    private static final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    private static HttpServer server;

    private AppConfigServer() {
    }

    /**
     * (Re)loads the configs of stubs/server/configs.json; the first call starts the server and routes
     * api.example to it.
     */
    public static synchronized void start() throws IOException, JSONException {
        JSONObject all = new JSONObject(new String(
                Files.readAllBytes(Paths.get("stubs/server/configs.json")), StandardCharsets.UTF_8));
        for (Iterator<String> names = all.keys(); names.hasNext(); ) {
            String name = names.next();
            configs.put(name, all.getJSONObject(name).toString());
        }
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/app-config/get_app_data", AppConfigServer::getAppData);
        server.createContext("/app-config/download_count", AppConfigServer::downloadCount);
        server.start();
        int port = server.getAddress().getPort();
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!HOST.equals(url.getHost())) {
                    throw new UnknownHostException(url.getHost());
                }
                return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), port, url.getFile())
                        .openConnection();
            }
        });
    }

    /** A null config makes the package unknown. */
    public static void storeConfig(String packageName, String json) {
        if (json == null) {
            configs.remove(packageName);
        } else {
            configs.put(packageName, json);
        }
    }

    public static int downloads(String packageName) {
        return downloads.getOrDefault(packageName, 0);
    }

    private static void getAppData(HttpExchange exchange) throws IOException {
        String config = configs.get(form(exchange.getRequestURI().getRawQuery()).get("package_name"));
        if (config == null) {
            answer(exchange, 404, "{\"status\":\"false\"}");
        } else {
            answer(exchange, 200, config);
        }
    }

    private static void downloadCount(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String packageName = form(body).get("package_name");
        if (packageName == null) {
            answer(exchange, 200, "{\"status\":\"false\"}");
        } else {
            downloads.merge(packageName, 1, Integer::sum);
            answer(exchange, 200, "{\"status\":\"true\"}");
        }
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                            URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return fields;
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
