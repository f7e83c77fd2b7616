package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the push server that com.velvalia.helper.ServerUtilities talks to (fcm_server_url): it keeps the
 * registered clients (client id: push token, app, app type) and which devices are mapped to which push token, so
 * that a push for a device would reach those phones. Requests are forms (POST) or queries (GET), answers plain text:
 *  POST /client   token, id, app, type          "client ID registered"
 *  POST /mapping  token, id, dids (a,b), replace one row per DID "DID TOKEN mapping is OK", rows joined by "<br />";
 *                                               replace=1 first drops the client's mappings (also under its old token)
 *  POST /unmapping token, did                   "DID TOKEN unmapping is OK"
 *  GET  /mapping?token=                         one row "DID TOKEN" per mapped device, joined by "<br />"
 *  GET  /time?eid=                              the server time in seconds since 1970
 * As a program: PushServerStandIn [port] (default 8081, as fcm_server_url says).
 */
public class PushServerStandIn extends HttpStandIn {
    /** Every request as "METHOD /path", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> clientTokens = new HashMap<>();
    private final Map<String, Set<String>> mappings = new HashMap<>();

    /** The push token that the client registered or last mapped with, or null. */
    public synchronized String token(String clientId) {
        return clientTokens.get(clientId);
    }

    /** The DIDs mapped to this push token. */
    public synchronized Set<String> mappings(String token) {
        return new LinkedHashSet<>(mappings.getOrDefault(token, new LinkedHashSet<>()));
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        requests.add(exchange.getRequestMethod() + " " + path);
        String params = post ? body(exchange) : exchange.getRequestURI().getRawQuery();
        String token = param(params, "token");
        String id = param(params, "id");
        if (path.equals("/time")) {
            reply(exchange, 200, "text/plain", String.valueOf(System.currentTimeMillis() / 1000L));
            return;
        }
        if (token.isEmpty()) {
            reply(exchange, 400, "text/plain", "token not found");
            return;
        }
        Set<String> dids = mappings.computeIfAbsent(token, t -> new LinkedHashSet<>());
        List<String> rows = new ArrayList<>();
        if (post && path.equals("/client")) {
            clientTokens.put(id, token);
            rows.add("client " + id + " registered");
        } else if (post && path.equals("/mapping")) {
            String oldToken = id.isEmpty() ? null : clientTokens.put(id, token);
            if (param(params, "replace").equals("1")) {
                dids.clear();
                if (oldToken != null && !oldToken.equals(token)) {
                    mappings.remove(oldToken);
                }
            }
            for (String did : param(params, "dids").split(",")) {
                if (!did.isEmpty()) {
                    dids.add(did);
                    rows.add(did + " " + token + " mapping is OK");
                }
            }
        } else if (post && path.equals("/unmapping")) {
            dids.remove(param(params, "did"));
            rows.add(param(params, "did") + " " + token + " unmapping is OK");
        } else if (path.equals("/mapping")) {
            for (String did : dids) {
                rows.add(did + " " + token);
            }
        } else {
            reply(exchange, 404, "text/plain", "Not found");
            return;
        }
        reply(exchange, 200, "text/plain", String.join("<br />", rows));
    }

    public static void main(String[] args) throws Exception {
        int port = new PushServerStandIn().start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("PushServerStandIn listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
