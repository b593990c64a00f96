package testing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/** A real HTTP server on this machine that answers each path as the test says and keeps what each request sent. */
public class LocalServer implements AutoCloseable {
    private final HttpServer server;
    public final List<String> received = new CopyOnWriteArrayList<>();

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public long count(String path) {
        return received.stream().filter(r -> r.startsWith(path + " ")).count();
    }

    /** Answers the path with the body after the delay; each request is kept as "path content-type\nbody". */
    public void answer(String path, byte[] reply, long delayMs) {
        server.createContext(path, exchange -> {
            received.add(path + " " + exchange.getRequestHeaders().getFirst("Content-Type") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            sleep(delayMs);
            respond(exchange, reply);
        });
    }

    public void answer(String path, String json) {
        answer(path, json.getBytes(StandardCharsets.UTF_8), 0);
    }

    private static void respond(HttpExchange exchange, byte[] reply) throws IOException {
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        } catch (IOException gone) {
            // the client gave up waiting
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
