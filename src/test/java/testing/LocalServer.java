/*
 * An in-process HTTP server for tests. Each answer registers a path handler that records the
 * request, waits the given delay and replies with status 200. The test reads received and count to
 * see what the app sent. Config.SERVER is pointed at it in before(), and the server is stopped in
 * after().
 */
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

import org.junit.rules.ExternalResource;

import sz.floody.app.global.Config;

/**
 * A real HTTP server on this machine, the app's Config.SERVER for the test, that answers each path as the test
 * says and keeps what each request sent.
 */
public class LocalServer extends ExternalResource {
    private HttpServer server;
    /**
     * Copy-on-write, because handler threads append while the test thread reads.
     */
    public final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port; url reads back the real one.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A thread pool, so a delayed handler does not hold up other requests, such as a retry
        // arriving while the first attempt sleeps.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // The URL ends in "/", so app paths such as "info" join to "/info".
        Config.SERVER = url("/");
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public long count(String path) {
        // Matches "path " with its trailing space, so "/form" does not count "/formx" requests.
        return received.stream().filter(r -> r.startsWith(path + " ")).count();
    }

    /** Answers the path with the body after the delay; each request is kept as "path content-type\nbody". */
    public void answer(String path, byte[] reply, long delayMs) {
        // HttpServer matches contexts by prefix. Registering the same path twice throws
        // IllegalArgumentException, so each path gets one answer per server.
        server.createContext(path, exchange -> {
            // Recorded before the delay, so requests that the client later abandons still count.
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
        // The content length is set to the reply's size, which becomes the download's progress
        // total.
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
            // Restores the interrupt flag instead of losing it.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    protected void after() {
        // A delay of 0 stops the server at once, without waiting for exchanges still running.
        server.stop(0);
    }
}
