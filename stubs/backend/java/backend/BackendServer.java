// Stand-in for the app's backend (not the real one): a static HTTP server on loopback serving a folder of data files.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves the files under a root folder on 127.0.0.1 (GET and HEAD; anything else 405, a missing
 * file 404 with a small "404 Not Found" page, as a plain web server answers), the way the app's
 * backend serves config_v4.txt, servers_v4.txt, cacert.pem, country_icons/ic_list_&lt;cc&gt;.png,
 * ... (data: stubs/backend/data/). The app finds it through the string resource main_server_url
 * or the system property "backend.url" (IntentCodes.getMainServerUrl()).
 *
 * <pre>
 *   BackendServer server = BackendServer.start(new File("stubs/backend/data"), 0); // 0 = a free port
 *   System.setProperty("backend.url", server.url());
 *   ...
 *   server.close();
 * </pre>
 * From a shell: {@code java stubs/backend/java/backend/BackendServer.java stubs/backend/data 8642}.
 */
public final class BackendServer implements AutoCloseable {
    /** What a plain web server answers for a missing file (the app reads the page's title). */
    private static final byte[] NOT_FOUND_PAGE = ("<html><head><title>404 Not Found</title></head>"
            + "<body><h1>404 Not Found</h1></body></html>").getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path root;

    private BackendServer(HttpServer server, ExecutorService executor, Path root) {
        this.server = server;
        this.executor = executor;
        this.root = root;
    }

    /** Starts serving {@code root} on 127.0.0.1:{@code port}; port 0 picks a free one (see {@link #port()}). */
    public static BackendServer start(File root, int port) throws IOException {
        Path rootPath = root.getCanonicalFile().toPath();
        if (!Files.isDirectory(rootPath)) {
            throw new IOException("not a folder: " + rootPath);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        BackendServer backend = new BackendServer(server, executor, rootPath);
        server.createContext("/", backend::handle);
        server.setExecutor(executor);
        server.start();
        return backend;
    }

    /** The port it listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Base URL without a trailing slash, e.g. http://127.0.0.1:8642 (what main_server_url holds). */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String method = exchange.getRequestMethod();
            if (!"GET".equals(method) && !"HEAD".equals(method)) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            URI uri = exchange.getRequestURI();
            Path file = root.resolve(uri.getPath().replaceFirst("^/+", "")).normalize();
            boolean found = file.startsWith(root) && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : NOT_FOUND_PAGE;
            exchange.getResponseHeaders().set("Content-Type", contentType(found ? file.getFileName().toString() : ".html"));
            int status = found ? 200 : 404;
            if ("HEAD".equals(method)) {
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "text/plain; charset=utf-8";
    }

    /** args: data folder, port (0 = a free one). Serves until the process is stopped. */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: BackendServer <data folder> <port>");
            System.exit(2);
        }
        BackendServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("backend stand-in serving " + args[0] + " on " + server.url());
        Thread.currentThread().join();
    }
}
