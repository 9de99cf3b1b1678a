// Stand-in for the game's update server, which is not rebuilt here.
// Run: java stubs/UpdateServer.java PORT VERSIONCODE
// It answers GET /com.talbetro.popdw/update.php with {"versionCode": VERSIONCODE}; the app reaches it
// through the JVM's proxy settings (http.proxyHost=127.0.0.1, http.proxyPort=PORT).
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        byte[] answer = ("{\"versionCode\": " + Integer.parseInt(args[1]) + "}").getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/com.talbetro.popdw/update.php", exchange -> {
            System.out.println("update check: " + exchange.getRequestURI());
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        System.out.println("update server on 127.0.0.1:" + port + ", versionCode " + args[1]);
    }
}
