// Stand-in for the app's backend (api.backend.example and api.browser-service.example, which these
// machines cannot reach), on loopback only:
//   GET  /account/group/mobile  the profile of the user whose email the Authorization token (the
//                               Cognito stand-in's id token) carries, from stubs/backend/<email>.json;
//                               401 for an unknown token
//   POST /account/deviceInfo    keeps the posted JSON (deviceInfos, and printed), answers 200
// Start from the project root: java stubs/example/backend/BackendServer.java [port [data dir]]
// (defaults 8080, stubs/backend; needs only the JDK)
// and set the app setting "backend_url" (network/BackendSetting) to http://127.0.0.1:<port>/.
package example.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** The bodies posted to account/deviceInfo, oldest first. */
    public static final List<String> deviceInfos = new CopyOnWriteArrayList<>();

    private static final Pattern EMAIL = Pattern.compile("\"email\"\\s*:\\s*\"([^\"/\\\\]+@[^\"/\\\\]+)\"");

    /** Starts the server on the loopback port (0: a free one), reading profiles from dataDir. */
    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/account/group/mobile", exchange -> {
            File profile = profileOf(dataDir, exchange.getRequestHeaders().getFirst("Authorization"));
            if (profile == null) {
                reply(exchange, 401, "");
            } else {
                reply(exchange, 200, new String(Files.readAllBytes(profile.toPath()), StandardCharsets.UTF_8));
            }
        });
        server.createContext("/account/deviceInfo", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            deviceInfos.add(body);
            System.out.println("deviceInfo: " + body);
            reply(exchange, 200, "");
        });
        server.start();
        return server;
    }

    private static File profileOf(File dataDir, String token) {
        String[] parts = token == null ? new String[0] : token.replaceFirst("^Bearer ", "").split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            Matcher email = EMAIL.matcher(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
            File profile = email.find() ? new File(dataDir, email.group(1) + ".json") : null;
            return profile != null && profile.isFile() ? profile : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port, new File(args.length > 1 ? args[1] : "stubs/backend"));
        System.out.println("Backend stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }
}
