// A stand-in for the marketing service and its token endpoint, for running and testing the library
// on this machine. It is not the real service: it keeps what it is sent in memory and answers JSON
// made from it. Start: java stubs/server/MarketingServer.java [clientId] [secret]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MarketingServer {
    public static final int PORT = 18089;
    private static final Pattern RESOURCE =
            Pattern.compile("/([^/]+)/meta/(marketing_in_app_messages|marketing_medias|marketing_push)(?:/([^/]+))?");

    private final String clientId;
    private final String secret;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    // "/{project}/meta/{collection}" to the JSON objects stored there, by id
    private final Map<String, Map<String, String>> stores = new HashMap<>();
    private final AtomicLong ids = new AtomicLong();

    private MarketingServer(String clientId, String secret) {
        this.clientId = clientId;
        this.secret = secret;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "demo-client", args.length > 1 ? args[1] : "demo-secret");
        System.out.println("marketing stand-in listening on http://localhost:" + PORT + "/");
    }

    public static HttpServer start(String clientId, String secret) throws Exception {
        MarketingServer service = new MarketingServer(clientId, secret);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", exchange -> {
            try {
                service.handle(exchange);
            } catch (Exception e) {
                answer(exchange, 500, error(String.valueOf(e)));
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        if (!clientId.equals(exchange.getRequestHeaders().getFirst("X-Client-Id"))) {
            answer(exchange, 401, error("unknown client id"));
        } else if (path.equals("/auth/token") && method.equals("POST")) {
            issueToken(exchange, body);
        } else if (!tokens.contains(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"))
                .replaceFirst("^Token ", ""))) {
            answer(exchange, 401, error("invalid token"));
        } else {
            Matcher matcher = RESOURCE.matcher(path);
            if (!matcher.matches()) {
                answer(exchange, 404, error("no such path: " + path));
                return;
            }
            boolean inApp = matcher.group(2).equals("marketing_in_app_messages");
            String id = matcher.group(3);
            synchronized (stores) {
                Map<String, String> store = stores.computeIfAbsent(
                        "/" + matcher.group(1) + "/meta/" + matcher.group(2), key -> new LinkedHashMap<>());
                if (method.equals("POST") && id == null) {
                    save(exchange, store, String.valueOf(ids.incrementAndGet()), body);
                } else if (method.equals("GET") && id == null && inApp) {
                    answer(exchange, 200, "[" + String.join(",", store.values()) + "]");
                } else if ((method.equals("PUT") || method.equals("DELETE")) && id != null && inApp) {
                    if (!store.containsKey(id)) {
                        // an unknown id gets a bare 404, with no body
                        exchange.sendResponseHeaders(404, -1);
                        exchange.close();
                    } else if (method.equals("PUT")) {
                        save(exchange, store, id, body);
                    } else {
                        answer(exchange, 200, store.remove(id));
                    }
                } else {
                    answer(exchange, 405, error(method + " is not allowed on " + path));
                }
            }
        }
    }

    private void issueToken(HttpExchange exchange, String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String message = "POST\n/auth/token\nproject=" + form.get("project") + "&ai=" + form.get("ai")
                + "&tm=" + form.get("tm");
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(secret.getBytes("UTF-8"), "HmacSHA256"));
        StringBuilder expected = new StringBuilder();
        for (byte b : hmac.doFinal(message.getBytes("UTF-8"))) {
            expected.append(String.format("%02x", b));
        }
        String auth = String.valueOf(form.get("auth"));
        if (!MessageDigest.isEqual(expected.toString().getBytes("UTF-8"), auth.getBytes("UTF-8"))) {
            answer(exchange, 401, error("bad signature"));
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        answer(exchange, 200, "{\"code\":\"" + token + "\"}");
    }

    /** Stores a JSON object under id, with the id put first, and answers it. */
    private void save(HttpExchange exchange, Map<String, String> store, String id, String body) throws Exception {
        String json = body.trim();
        if (!json.startsWith("{") || !json.endsWith("}")) {
            answer(exchange, 400, error("the body is not a JSON object"));
            return;
        }
        String inner = json.substring(1, json.length() - 1).trim();
        String stored = "{\"id\":\"" + id + "\"" + (inner.isEmpty() ? "" : "," + inner) + "}";
        store.put(id, stored);
        answer(exchange, 200, stored);
    }

    private static String error(String message) {
        return "{\"error\":\"" + message.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}";
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), "UTF-8");
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] data = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }
}
