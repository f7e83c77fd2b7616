package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the jcloud account server that com.lorsatec.jcloud.OKHttpAgent posts to: sign up,
 * activation by the code in a mailed link, resend of that mail, sign in (a session cookie), sign
 * out and the forgotten password (a new password by mail). Mail is not sent: the last mail to each
 * address is kept here for lastMail(). Answers are JSON with "ErrorCode" (0: done), "ErrorDesc"
 * and "Data".
 */
public class JCloudStandIn extends HttpStandIn {
    private static class Account {
        JSONObject data;
        String password;
        String code;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> mails = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** The last mail sent to this address, or null. */
    public synchronized String lastMail(String email) {
        return mails.get(email);
    }

    private String newCode() {
        return String.format("%06d", random.nextInt(1000000));
    }

    private void mailActivation(HttpExchange exchange, String email, Account account) {
        account.code = newCode();
        mails.put(email, "Open this link to activate your account: http://"
                + exchange.getRequestHeaders().getFirst("Host") + "/user/activate?email="
                + URLEncoder.encode(email, StandardCharsets.UTF_8) + "&code=" + account.code);
    }

    @Override
    protected synchronized void handle(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        JSONObject request = path.equals("/user/activate")
                ? new JSONObject().put("Email", param(exchange.getRequestURI().getRawQuery(), "email"))
                : readJson(exchange);
        String email = request.optString("Email");
        Account account = accounts.get(email);
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String session = cookie == null ? null : cookie.replaceFirst("^session=", "");
        String error = null;
        JSONObject data = new JSONObject();
        switch (path) {
            case "/user/signup":
                if (account != null) {
                    error = "Account already exists";
                } else {
                    account = new Account();
                    account.data = new JSONObject().put("_id", UUID.randomUUID().toString()).put("Email", email)
                            .put("FirstName", request.optString("FirstName")).put("LastName", request.optString("LastName"));
                    account.password = request.getString("Password");
                    accounts.put(email, account);
                    mailActivation(exchange, email, account);
                }
                break;
            case "/user/verify_resend":
                if (account == null || account.code == null) {
                    error = "No account waits for activation";
                } else {
                    mailActivation(exchange, email, account);
                }
                break;
            case "/user/activate":
                if (account == null || account.code == null
                        || !account.code.equals(param(exchange.getRequestURI().getRawQuery(), "code"))) {
                    error = "Invalid activation link";
                } else {
                    account.code = null;
                }
                break;
            case "/user/login":
                if (account == null) {
                    error = "User not found";
                } else if (account.code != null) {
                    error = "Account not activated";
                } else if (!account.password.equals(request.optString("Password"))) {
                    error = "Wrong password";
                } else {
                    String token = UUID.randomUUID().toString();
                    sessions.put(token, email);
                    exchange.getResponseHeaders().add("Set-Cookie", "session=" + token + "; Path=/");
                    data = account.data;
                }
                break;
            case "/user/logout":
                if (session == null || sessions.remove(session) == null) {
                    error = "Not signed in";
                }
                break;
            case "/user/forget_password":
                if (account == null) {
                    error = "User not found";
                } else {
                    account.password = newCode();
                    mails.put(email, "Your new password: " + account.password);
                }
                break;
            default:
                reply(exchange, 404, "text/plain", "Not found");
                return;
        }
        reply(exchange, new JSONObject().put("ErrorCode", error == null ? 0 : 1)
                .put("ErrorDesc", error == null ? "" : error).put("Data", data));
    }
}
