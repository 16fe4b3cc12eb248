// Stands in for the plain-HTTP file hosts the app names (recitation audio mirrors, word audio, page zips,
// translation and tafsir files). Reached as an HTTP proxy (http.proxyHost/http.proxyPort): a request for
// http://<host>/<path> is answered with <root>/<host>/<path>, 404 otherwise.
// Run: java stubs/server/FileServer.java <root> [port]
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class FileServer {
    private final HttpServer server;
    private final File root;

    public FileServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Each connection is answered on its own thread, as a real host answers a client that opens a
        // second connection before reading the first.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            File file = new File(root, host + uri.getPath());
            if (uri.getPath().contains("..") || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.sendResponseHeaders(200, file.length());
                if (!"HEAD".equals(exchange.getRequestMethod())) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                }
            }
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's plain-HTTP proxy at this server. */
    public FileServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    /** Places a file to be served for url (placeholders, samples). */
    public File put(String url, byte[] data) throws IOException {
        URI uri = URI.create(url);
        File file = new File(root, uri.getHost() + uri.getPath());
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), data).toFile();
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        FileServer s = new FileServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("FileServer on 127.0.0.1:" + s.port() + " serving " + args[0]);
    }
}
