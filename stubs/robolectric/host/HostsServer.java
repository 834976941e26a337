package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the fixed hosts the app calls, which can't be had here: the update server, the
 * crash-report server, the connectivity check and the keep-alive's host. The hosts file beside it,
 * given to the app's JVM with -Djdk.net.hosts.file, points their names at this machine.
 * Over TLS (port 443), GET /update answers update.json beside it and POST /debug/debug.php prints
 * each report and appends it to reports.log beside it; anything else, and plain HTTP, answers 200.
 * Its certificate, made with keytool on the first start, is hosts.p12 beside it, which the app's
 * JVM trusts through -Djavax.net.ssl.trustStore.
 * Run: java stubs/robolectric/host/HostsServer.java [port, 80 by default]
 */
public class HostsServer {
    static final Path DIR = Paths.get("stubs/robolectric/host");
    static final Path KEYSTORE = DIR.resolve("hosts.p12");
    static final String PASSWORD = "stand-in";

    public static void start(int port, int securePort) throws IOException {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] request = exchange.getRequestBody().readAllBytes();
                byte[] answer = new byte[0];
                String path = exchange.getRequestURI().getPath();
                boolean secure = exchange instanceof HttpsExchange;
                if (secure && exchange.getRequestMethod().equals("GET") && path.equals("/update")) {
                    answer = Files.readAllBytes(DIR.resolve("update.json"));
                } else if (secure && exchange.getRequestMethod().equals("POST") && path.equals("/debug/debug.php")) {
                    System.out.println("report: " + new String(request));
                    Files.write(DIR.resolve("reports.log"), (new String(request) + "\n").getBytes(),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
                exchange.getResponseBody().write(answer);
                exchange.close();
            }
        };
        SSLContext tls = tls();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HttpsServer secureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), securePort), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", handler);
        secureServer.createContext("/", handler);
        server.start();
        secureServer.start();
    }

    /** The server's key and certificate for the update and report hosts, made on the first start. */
    private static SSLContext tls() throws IOException {
        try {
            if (!Files.exists(KEYSTORE)) {
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-keystore", KEYSTORE.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                        "-alias", "hosts", "-keyalg", "EC", "-validity", "3650", "-dname", "CN=update-server.example",
                        "-ext", "SAN=dns:update-server.example,dns:reports.example").inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool could not make " + KEYSTORE);
                }
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(KEYSTORE)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, PASSWORD.toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(managers.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 80, 443);
        System.out.println("serving the app's hosts on this machine");
    }
}
