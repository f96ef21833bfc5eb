// Stand-in for the licence server, for the README example and the tests; it is not the real server.
// It checks the HMAC signature that AuthorizationService makes, or a Bearer token it issued from
// /oauth/token, always refuses licences (it holds none), and answers product details, versions,
// installation files and SSO URLs from licence-server.properties beside it.
// Start it from the project's root: java stubs/LicenseServerStub.java [port]   (default 8089)
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class LicenseServerStub {
    private static final Set<String> LICENCE_PATHS = Set.of("/activate_license", "/deactivate_license",
            "/activate_offline", "/deactivate_offline", "/check_license", "/trial_key", "/check_license_feature",
            "/add_consumption", "/add_feature_consumption", "/get_device_variables", "/track_device_variables",
            "/user_licenses", "/device_licenses");
    private static final Pattern HMAC_AUTH = Pattern.compile("signature=\"([^\"]*)\",apikey=\"([^\"]*)\"");
    private static final long TOKEN_SECONDS = 3600;

    private final Properties data = new Properties();
    private final Map<String, Instant> tokens = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Licence server stand-in on http://localhost:" + server.getAddress().getPort());
    }

    /** Starts the stand-in on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port) throws IOException {
        LicenseServerStub stub = new LicenseServerStub();
        try (Reader reader = Files.newBufferedReader(Path.of("stubs", "licence-server.properties"))) {
            stub.data.load(reader);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/oauth/token")) {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String secret = data.getProperty("client." + form.get("client_id"));
            if (!"client_credentials".equals(form.get("grant_type")) || secret == null || !secret.equals(form.get("client_secret"))) {
                send(exchange, 401, error("invalid_client", "Unknown client or wrong secret"));
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, Instant.now().plusSeconds(TOKEN_SECONDS));
            send(exchange, 200, "{\"access_token\":\"" + token + "\",\"token_type\":\"Bearer\",\"expires_in\":" + TOKEN_SECONDS + "}");
            return;
        }
        if (!authorized(exchange.getRequestHeaders())) {
            send(exchange, 401, error("unauthorized", "Missing or wrong signature or token"));
            return;
        }
        if (LICENCE_PATHS.contains(path)) {
            send(exchange, 404, error("license_not_found", "The stand-in licence server holds no licences"));
            return;
        }
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String product = query.get("product");
        if (data.getProperty(product + ".product_name") == null) {
            send(exchange, 404, error("product_not_found", "No product " + product));
            return;
        }
        List<String> versions = Arrays.asList(data.getProperty(product + ".versions").split(","));
        switch (path) {
            case "/product_details":
                send(exchange, 200, "{\"product_name\":\"" + data.getProperty(product + ".product_name")
                        + "\",\"short_code\":\"" + product
                        + "\",\"allow_trial\":" + data.getProperty(product + ".allow_trial")
                        + ",\"trial_days\":" + data.getProperty(product + ".trial_days")
                        + ",\"metadata\":{},\"authorization_method\":\"" + data.getProperty(product + ".authorization_method") + "\"}");
                break;
            case "/versions":
                send(exchange, 200, versions.stream().map(v -> "{\"version\":\"" + v + "\"}").collect(Collectors.joining(",", "[", "]")));
                break;
            case "/installation_file":
                String version = query.getOrDefault("version", versions.get(versions.size() - 1));
                if (!versions.contains(version)) {
                    send(exchange, 404, error("version_not_found", "No version " + version + " of " + product));
                    break;
                }
                send(exchange, 200, "{\"version\":\"" + version + "\",\"url\":\""
                        + data.getProperty(product + ".download_url").replace("{version}", version) + "\"}");
                break;
            case "/sso_url":
                send(exchange, 200, "{\"url\":\"" + data.getProperty(product + ".sso_url") + "\"}");
                break;
            default:
                send(exchange, 404, error("not_found", "No endpoint " + path));
        }
    }

    /** The HMAC of "zallaVik\ndate: <Date header>" with the API key's shared key, or a live token of ours. */
    private boolean authorized(Headers headers) {
        String authorization = headers.getFirst("Authorization");
        if (authorization == null) {
            return false;
        }
        if (authorization.startsWith("Bearer ")) {
            Instant expiry = tokens.get(authorization.substring("Bearer ".length()));
            return expiry != null && Instant.now().isBefore(expiry);
        }
        Matcher matcher = HMAC_AUTH.matcher(authorization);
        String date = headers.getFirst("Date");
        String sharedKey = matcher.find() ? data.getProperty("apikey." + matcher.group(2)) : null;
        if (sharedKey == null || date == null) {
            return false;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sharedKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] expected = Base64.getEncoder().encode(mac.doFinal(("zallaVik\ndate: " + date).getBytes(StandardCharsets.UTF_8)));
            return MessageDigest.isEqual(expected, matcher.group(1).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return false;
        }
    }

    private static Map<String, String> parse(String pairs) {
        Map<String, String> result = new HashMap<>();
        if (pairs != null && !pairs.isEmpty()) {
            for (String pair : pairs.split("&")) {
                String[] parts = pair.split("=", 2);
                result.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return result;
    }

    private static String error(String code, String message) {
        return "{\"code\":\"" + code + "\",\"message\":\"" + message + "\"}";
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
