// A stand-in for the app's server, https://tvchannels.example/mobile_api/indo/, which can't be had here:
// a JDK HTTP server on the loopback address that answers each request with the file of the same path under
// a folder it is given (404 where there is none), and the setting that opens the app's https URLs on it.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class AppServer {
    // System properties, since each Robolectric sandbox has statics of its own and a JVM takes one factory
    private static final String PORT = "appserver.port";
    private static final String FOLDER = "appserver.folder";

    private AppServer() {
    }

    /** Serves the files of folder from now on; the first call in a JVM starts the server. */
    public static synchronized void serve(File folder) throws IOException {
        System.setProperty(FOLDER, folder.getAbsolutePath());
        if (System.getProperty(PORT) != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", AppServer::answer);
        server.start();
        System.setProperty(PORT, Integer.toString(server.getAddress().getPort()));
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                return new URL("http", InetAddress.getLoopbackAddress().getHostAddress(), Integer.getInteger(PORT),
                        url.getFile()).openConnection();
            }
        });
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Path file = Paths.get(System.getProperty(FOLDER), exchange.getRequestURI().getPath());
        boolean found = Files.isRegularFile(file);
        byte[] body = found ? Files.readAllBytes(file) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
