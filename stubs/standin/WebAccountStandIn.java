package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the web account server of com.zenrelin.JswOmgWebController: web accounts, their
 * login sessions (a "Token" header) and the account each camera DID is bound to. Answers are JSON
 * with "code" 0, or 1 no such account, 2 wrong password, 3 camera bound to another account, 4 not
 * logged in. It also serves the cloud setting login page that getAdvSettingLoginUrl names: its form sends the
 * account and password in the page's query (GET), which the app's CloudSettingWeb reads as the page is opened.
 */
public class WebAccountStandIn extends HttpStandIn {
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JSONObject> devices = new HashMap<>();

    public synchronized void addAccount(String account, String password) {
        passwords.put(account, password);
    }

    /** 0, or why the account and password are refused. */
    private int check(String account, String password) {
        String saved = passwords.get(account);
        return saved == null ? 1 : saved.equals(password) ? 0 : 2;
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String account = sessions.get(exchange.getRequestHeaders().getFirst("Token"));
        JSONObject answer = new JSONObject().put("code", account == null ? 4 : 0);
        switch (exchange.getRequestURI().getPath()) {
            case "/api/login": {
                JSONObject request = readJson(exchange);
                int code = check(request.optString("account"), request.optString("password"));
                answer.put("code", code);
                if (code == 0) {
                    String token = UUID.randomUUID().toString();
                    sessions.put(token, request.getString("account"));
                    answer.put("token", token);
                }
                break;
            }
            case "/api/did_status":
                if (account != null) {
                    JSONObject device = devices.get(param(exchange.getRequestURI().getRawQuery(), "did"));
                    answer.put("status", device == null ? -1 : device.getString("account").equals(account) ? 0 : 1);
                }
                break;
            case "/api/enroll": {
                JSONObject device = readJson(exchange);
                JSONObject bound = devices.get(device.optString("did"));
                if (account != null && bound != null && !bound.getString("account").equals(account)) {
                    answer.put("code", 3);
                } else if (account != null) {
                    devices.put(device.getString("did"), device.put("account", account));
                }
                break;
            }
            case "/adv_setting/login": {
                String query = exchange.getRequestURI().getRawQuery();
                String did = param(query, "did");
                // the account comes as a POST form, or in the query of the page's own (GET) form
                String form = "POST".equals(exchange.getRequestMethod()) ? body(exchange) : query;
                String page;
                if (!param(form, "account").isEmpty()) {
                    page = check(param(form, "account"), param(form, "password")) == 0
                            ? "Logged in. Cloud storage of " + did + " can be set up." : "Wrong account or password.";
                } else {
                    page = "<form method=\"get\"><input type=\"hidden\" name=\"did\" value=\"" + did + "\">"
                            + "Account <input name=\"account\"> Password <input name=\"password\""
                            + " type=\"password\"> <input type=\"submit\" value=\"Log in\"></form>";
                }
                reply(exchange, 200, "text/html", "<html><body>" + page + "</body></html>");
                return;
            }
            default:
                reply(exchange, 404, "text/plain", "Not found");
                return;
        }
        reply(exchange, answer);
    }
}
