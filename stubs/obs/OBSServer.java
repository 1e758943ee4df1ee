package obs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Plain stand-in for an Open Build Service server, not the real one: it keeps in memory the
 * project _meta and _config files that it is sent by PUT, serves them back by GET, and lists at
 * /source the projects whose _meta it holds. It checks basic authentication against the login and
 * password it was started with. Start it by hand with: java stubs/obs/OBSServer.java PORT LOGIN PASSWORD
 */
public class OBSServer implements HttpHandler {

    /** Stored files by request path, e.g. /source/home:me/_meta. */
    public final Map<String, byte[]> files = new TreeMap<String, byte[]>();

    /** Number of PUT requests that were stored. */
    public final AtomicInteger puts = new AtomicInteger();

    private final String authorization;
    private final HttpServer server;

    public OBSServer(final int port, final String login, final String password) throws IOException {
        this.authorization = "Basic " + Base64.getEncoder().encodeToString((login + ":" + password).getBytes(StandardCharsets.UTF_8));
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.server.createContext("/", this);
        this.server.start();
    }

    public int getPort() {
        return this.server.getAddress().getPort();
    }

    public void stop() {
        this.server.stop(0);
    }

    @Override
    public synchronized void handle(final HttpExchange exchange) throws IOException {
        final String path = exchange.getRequestURI().getPath();
        final String[] parts = path.split("/");
        byte[] answer = new byte[0];
        int status = 200;
        if (!this.authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else if ("/source".equals(path) && "GET".equals(exchange.getRequestMethod())) {
            final StringBuilder list = new StringBuilder();
            int count = 0;
            for (final String file : this.files.keySet()) {
                if (file.endsWith("/_meta")) {
                    list.append("  <entry name=\"").append(file.split("/")[2]).append("\"/>\n");
                    count++;
                }
            }
            answer = ("<directory count=\"" + count + "\">\n" + list + "</directory>\n").getBytes(StandardCharsets.UTF_8);
        } else if (4 != parts.length || !"source".equals(parts[1]) || !parts[3].matches("_meta|_config")) {
            status = 404;
        } else if ("PUT".equals(exchange.getRequestMethod()) && ("_meta".equals(parts[3]) || this.files.containsKey("/source/" + parts[2] + "/_meta"))) {
            this.files.put(path, exchange.getRequestBody().readAllBytes());
            this.puts.incrementAndGet();
        } else if ("GET".equals(exchange.getRequestMethod()) && this.files.containsKey("/source/" + parts[2] + "/_meta")) {
            answer = this.files.containsKey(path) ? this.files.get(path) : answer;
        } else {
            status = 404;
        }
        exchange.sendResponseHeaders(status, 0 == answer.length ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    public static void main(final String[] args) throws IOException {
        final OBSServer server = new OBSServer(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("OBS stand-in listening on http://localhost:" + server.getPort());
    }
}
