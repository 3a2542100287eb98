/*
 * Plain stand-in for the MG login and payment service, which can't be had here: an HTTP server on
 * this machine with the service's three pages. init answers a token made from the AppKey and the
 * device id, or refuses an empty AppKey; login's form sends the typed name back to the app; payment
 * always answers unpaid. Start: main(port), or start(0) for a free port.
 */
package mgservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MgServiceStandIn {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("MG service stand-in on http://localhost:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/init", exchange -> {
            Map<String, String> args = args(exchange);
            String appKey = args.getOrDefault("AppKey", "");
            String reply = appKey.isEmpty()
                    ? "{\"code\":1,\"msg\":\"AppKey is empty\"}"
                    : "{\"code\":0,\"token\":" + quote(UUID.nameUUIDFromBytes(
                            (appKey + "/" + args.get("aSHWID")).getBytes(StandardCharsets.UTF_8)).toString()) + "}";
            send(exchange, "application/json", reply);
        });
        server.createContext("/login", exchange -> send(exchange, "text/html",
                "<html><body><form onsubmit='var n=this.user.value; external.onLoginSuccess(JSON.stringify("
                        + "{userLoginName:n,userID:\"id_\"+n,userLoginID:\"login_\"+n})); return false;'>"
                        + "<input name='user'><button>Login</button></form></body></html>"));
        server.createContext("/payment", exchange -> {
            Map<String, String> args = args(exchange);
            String result = "{\"code\":1,\"msg\":\"unpaid\",\"goodsKey\":" + quote(args.get("goodsKey"))
                    + ",\"callback\":" + quote(args.get("callback")) + "}";
            send(exchange, "text/html", "<html><body><script>external.onPaymentResult("
                    + quote(result) + ");</script></body></html>");
        });
        server.start();
        return server;
    }

    static Map<String, String> args(HttpExchange exchange) {
        Map<String, String> args = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    args.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return args;
    }

    /** A JSON (and JS) string literal, safe inside a script element. */
    static String quote(String value) {
        if (value == null) {
            value = "";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == '<' || c == '>' || c == '\'') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    static void send(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
