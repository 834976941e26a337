package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * Stand-in for the fixed hosts the app calls, which can't be had here: the update server, the
 * crash-report server, the connectivity check and the keep-alive's host. The hosts file beside it,
 * given to the app's JVM with -Djdk.net.hosts.file, points their names at this machine.
 * GET /update answers update.json beside it; POST /debug/debug.php prints each report and appends
 * it to reports.log beside it; anything else answers 200.
 * Run: java stubs/robolectric/host/HostsServer.java [port, 80 by default]
 */
public class HostsServer {
    static final Path DIR = Paths.get("stubs/robolectric/host");

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] request = exchange.getRequestBody().readAllBytes();
                byte[] answer = new byte[0];
                String path = exchange.getRequestURI().getPath();
                if (exchange.getRequestMethod().equals("GET") && path.equals("/update")) {
                    answer = Files.readAllBytes(DIR.resolve("update.json"));
                } else if (exchange.getRequestMethod().equals("POST") && path.equals("/debug/debug.php")) {
                    System.out.println("report: " + new String(request));
                    Files.write(DIR.resolve("reports.log"), (new String(request) + "\n").getBytes(),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
        System.out.println("serving the app's hosts on this machine");
    }
}
