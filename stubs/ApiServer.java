/*
 * Stand-in for the app's backend (https://service-host.example/api/), which can't be had here: a
 * small working replacement with the endpoints that Api calls, JDK only, all state in memory and
 * the regions read from stubs/regions.json. Point the app at it with -Dapi.url=<url()>.
 *
 * Run it alone from the project's root: java stubs/ApiServer.java [port]
 * Tests start it in-process with ApiServer.start(0).
 *
 * Purchases: a new account's plan is expired, the billing check always answers unpaid, and no
 * redeem code exists. Only a test's own call to addCode, setPlan or endSession changes that.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs a loopback HTTP server under /api/ with one synchronized handler that picks an endpoint by
 * method and path, so requests and the test-side calls addCode, setPlan and endSession all share
 * one lock over the maps. Sign-up and login each return a fresh random 40-hex-digit token, mapped
 * to the email in sessions. The GET endpoints resolve the bearer token through user, which writes
 * the 401 itself (E0113 for ended tokens, E0112 otherwise) and returns null, so the caller sends
 * nothing more. Region ids are pulled from regions.json by regex when the server is built, and
 * config/ipsec/ answers 404 for any other id. A redeem code works once: the first successful apply
 * adds it to usedCodes and copies its plan onto the account, and each exchange is closed in a
 * finally block after at most one reply.
 */
public class ApiServer {
    /** A plan as users/me/plan reports it when active. */
    public record Plan(String name, boolean unlimited, boolean trial) {}

    private static final class Account {
        final String password;
        final String radiusLogin;
        final String radiusPassword;
        Plan plan;

        Account(String password, String radiusLogin, String radiusPassword) {
            this.password = password;
            this.radiusLogin = radiusLogin;
            this.radiusPassword = radiusPassword;
        }
    }

    private final HttpServer server;
    private final String regions;
    private final Set<String> regionIds = new HashSet<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> endedSessions = new HashSet<>();
    private final Map<String, Plan> codes = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    private ApiServer(int port) throws IOException {
        regions = Files.readString(Path.of("stubs", "regions.json"));
        Matcher id = Pattern.compile("\"id\"\\s*:\\s*(\\d+)").matcher(regions);
        while (id.find()) {
            regionIds.add(id.group(1));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public static void main(String[] args) throws IOException {
        ApiServer api = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub backend at " + api.url());
    }

    /** The address to give the app as api.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void addCode(String code, Plan plan) {
        codes.put(code, plan);
    }

    public synchronized void setPlan(String email, Plan plan) {
        accounts.get(email).plan = plan;
    }

    /** Ends a session: its token then answers E0113. */
    public synchronized void endSession(String token) {
        if (sessions.remove(token) != null) {
            endedSessions.add(token);
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        boolean post = exchange.getRequestMethod().equals("POST");
        Map<String, String> form = post ? form(exchange) : Map.of();
        try {
            if (post && path.equals("auth/email")) {
                signUp(exchange, form);
            } else if (post && path.equals("auth/login/email")) {
                logIn(exchange, form);
            } else if (post && path.equals("codes/applyByEmail")) {
                applyCode(exchange, form);
            } else if (post && path.equals("receipt-validator/googleplay")) {
                reply(exchange, 422, failure("The purchase could not be verified.", "purchaseToken"));
            } else if (!post && path.equals("users/me/regions")) {
                if (user(exchange) != null) {
                    reply(exchange, 200, regions);
                }
            } else if (!post && path.equals("users/me/plan")) {
                Account account = user(exchange);
                if (account != null) {
                    reply(exchange, 200, plan(account.plan));
                }
            } else if (!post && path.startsWith("config/ipsec/")) {
                Account account = user(exchange);
                if (account != null && !regionIds.contains(path.substring("config/ipsec/".length()))) {
                    reply(exchange, 404, "{\"message\":\"Region not found.\"}");
                } else if (account != null) {
                    reply(exchange, 200, "{\"radius_login\":" + quote(account.radiusLogin)
                            + ",\"radius_password\":" + quote(account.radiusPassword) + "}");
                }
            } else {
                reply(exchange, 404, "{\"message\":\"Not found.\"}");
            }
        } finally {
            exchange.close();
        }
    }

    private void signUp(HttpExchange exchange, Map<String, String> form) throws IOException {
        String email = form.getOrDefault("email", "");
        String password = form.getOrDefault("email_password", "");
        if (accounts.containsKey(email)) {
            reply(exchange, 422, failure("The email has already been taken.", "email"));
        } else {
            accounts.put(email, new Account(password, "radius-" + newToken().substring(0, 12), newToken()));
            reply(exchange, 200, session(email));
        }
    }

    private void logIn(HttpExchange exchange, Map<String, String> form) throws IOException {
        Account account = accounts.get(form.getOrDefault("email", ""));
        if (account == null || !account.password.equals(form.get("email_password"))) {
            reply(exchange, 401, failure("These credentials do not match our records.", "email"));
        } else {
            reply(exchange, 200, session(form.get("email")));
        }
    }

    private void applyCode(HttpExchange exchange, Map<String, String> form) throws IOException {
        String code = form.getOrDefault("code", "");
        Account account = accounts.get(form.getOrDefault("email", ""));
        if (!codes.containsKey(code)) {
            reply(exchange, 404, "{\"code\":\"E0141\",\"message\":\"The code is incorrect.\"}");
        } else if (usedCodes.contains(code)) {
            reply(exchange, 409, "{\"code\":\"E0142\",\"message\":\"The code has already been used.\"}");
        } else if (account == null) {
            reply(exchange, 422, "{\"code\":\"E0143\",\"message\":\"The code can't be applied.\"}");
        } else {
            usedCodes.add(code);
            account.plan = codes.get(code);
            reply(exchange, 200, "{\"message\":\"The code has been applied.\"}");
        }
    }

    /** The account of the request's bearer token, or null once a 401 has been sent. */
    private Account user(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        String token = header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
        if (endedSessions.contains(token)) {
            reply(exchange, 401, "{\"code\":\"E0113\",\"message\":\"The session has ended.\"}");
            return null;
        }
        if (!sessions.containsKey(token)) {
            reply(exchange, 401, "{\"code\":\"E0112\",\"message\":\"Unauthenticated.\"}");
            return null;
        }
        return accounts.get(sessions.get(token));
    }

    private String session(String email) {
        String token = newToken();
        sessions.put(token, email);
        return "{\"access_token\":" + quote(token) + "}";
    }

    private String newToken() {
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    private static String plan(Plan plan) {
        if (plan == null) {
            return "{\"status\":\"expired\",\"is_unlimited\":false,\"is_trial\":false,\"name\":null}";
        }
        return "{\"status\":\"active\",\"is_unlimited\":" + plan.unlimited() + ",\"is_trial\":" + plan.trial()
                + ",\"name\":" + quote(plan.name()) + "}";
    }

    private static String failure(String message, String field) {
        return "{\"message\":" + quote(message) + ",\"errors\":{" + quote(field) + ":[" + quote(message) + "]}}";
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
