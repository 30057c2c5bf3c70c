// Stand-in for the rowing club's training server, which is not reachable here.
// POST /index.php with getMessage=<device> answers the message it was started with (or an empty body)
// and prints which device asked; GET /applogo.png serves the placeholder logo beside this file (a blue disc).
// Run on its own: java stubs/server/clubserver/ClubServer.java <port> [message]
package clubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ClubServer {

    public static HttpServer start(int port, String message) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/index.php", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : form.split("&")) {
                if (field.startsWith("getMessage=")) {
                    System.out.println("message asked by " + URLDecoder.decode(field.substring(11), StandardCharsets.UTF_8));
                }
            }
            answer(exchange, "text/html; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/applogo.png", exchange ->
                answer(exchange, "image/png", Files.readAllBytes(Path.of("stubs/server/clubserver/applogo.png"))));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "");
        System.out.println("club server stand-in on port " + args[0]);
    }
}
