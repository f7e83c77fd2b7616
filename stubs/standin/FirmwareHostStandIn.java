package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the firmware host that the camera URLs of P2PDev's getFirmwareVersionFileUrl,
 * getFirmwareFileUrl and getFirmwareMD5FileUrl name: serves the files under a folder (version
 * files, firmware images, their MD5 files) at the same paths; anything else is 404. With a link
 * speed (bytes a second) it sends each file at that pace, as a host across the internet does, and
 * it serves its clients at the same time (a slow image does not hold back an MD5 file).
 */
public class FirmwareHostStandIn extends HttpStandIn {
    private final File root;
    private final int bytesPerSecond;
    private HttpServer server;

    public FirmwareHostStandIn(File root) {
        this(root, 0);
    }

    public FirmwareHostStandIn(File root, int bytesPerSecond) {
        this.root = root;
        this.bytesPerSecond = bytesPerSecond;
    }

    @Override
    public int start(int port) throws IOException {
        if (bytesPerSecond <= 0) {
            return super.start(port);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    @Override
    public void stop() {
        if (server == null) {
            super.stop();
        } else {
            server.stop(0);
            ((ExecutorService) server.getExecutor()).shutdownNow();
        }
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            reply(exchange, 404, "text/plain", "Not found");
            return;
        }
        byte[] body = Files.readAllBytes(file.toPath());
        if (bytesPerSecond <= 0) {
            reply(exchange, 200, "application/octet-stream", body);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        int part = Math.max(1, bytesPerSecond / 10);
        for (int at = 0; at < body.length; at += part) {
            exchange.getResponseBody().write(body, at, Math.min(part, body.length - at));
            exchange.getResponseBody().flush();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }
}
