package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stands in for the firmware host that the camera URLs of P2PDev's getFirmwareVersionFileUrl,
 * getFirmwareFileUrl and getFirmwareMD5FileUrl name: serves the files under a folder (version
 * files, firmware images, their MD5 files) at the same paths; anything else is 404.
 */
public class FirmwareHostStandIn extends HttpStandIn {
    private final File root;

    public FirmwareHostStandIn(File root) {
        this.root = root;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath());
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) {
            reply(exchange, 404, "text/plain", "Not found");
            return;
        }
        reply(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }
}
