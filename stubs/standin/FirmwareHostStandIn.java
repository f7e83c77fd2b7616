package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stands in for the firmware host that the camera URLs of P2PDev's getFirmwareVersionFileUrl,
 * getFirmwareFileUrl and getFirmwareMD5FileUrl name: serves the files under a folder (version
 * files, firmware images, their MD5 files) at the same paths; anything else is 404. With a link
 * speed (bytes a second) it sends each file at that pace, as a host across the internet does (its
 * clients are served at the same time: a slow image does not hold back an MD5 file).
 */
public class FirmwareHostStandIn extends HttpStandIn {
    private final File root;
    private final int bytesPerSecond;

    public FirmwareHostStandIn(File root) {
        this(root, 0);
    }

    public FirmwareHostStandIn(File root, int bytesPerSecond) {
        this.root = root;
        this.bytesPerSecond = bytesPerSecond;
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
