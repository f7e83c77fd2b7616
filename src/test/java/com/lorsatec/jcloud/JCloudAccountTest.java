/*
 * Drives the cloud account flow end to end against a local JCloudStandIn server, which is started
 * on the port taken from the configured server URL. setUp installs a listener on the shared
 * OKHttpAgent singleton that turns every callback into a tagged string on a queue. post waits for
 * one such string and checks that the agent recorded the request's code. The server's mails are
 * read back to follow activation links and to pick up reset passwords, so the steps inside each
 * test depend on the order they are written in.
 */
package com.lorsatec.jcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.torriza.sighthd.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.JCloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class JCloudAccountTest {
    private static final String EMAIL = "carol@example.com";

    private final Context context = RuntimeEnvironment.getApplication();
    private final JCloudStandIn server = new JCloudStandIn();
    /**
     * Filled from the agent's callbacks and drained by post. Each entry is the callback kind, a
     * space and the message, except a network failure, which adds only "network".
     */
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        Constants.init(context);
        // The agent posts to the configured URL, so the local server must listen on that URL's
        // port for requests to reach it.
        server.start(Uri.parse(context.getString(R.string.jcloud_server_url)).getPort());
        // The listener is set on the singleton before every test, so it replaces whatever listener
        // was there before. showLoading is ignored because it carries no result.
        OKHttpAgent.getInstance().setRequestListener(new OKHttpAgent.IRequestInterface() {
            public void onRequestSuccess(String msg) { results.add("success " + msg); }
            public void onRequestFail(String msg) { results.add("fail " + msg); }
            public void onRequestFailMsg(String msg) { results.add("failMsg " + msg); }
            public void onNetworkFail(String msg) { results.add("network"); }
            public void showLoading() { }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Posts the request and returns what the listener got, as "success|fail|... <answer>". */
    private String post(ApiRequest request) throws Exception {
        OKHttpAgent.getInstance().postRequest(request);
        // Waits at most five seconds. On a timeout this returns null, and the callers' startsWith
        // or errorDesc then throws instead of asserting.
        String result = results.poll(5, TimeUnit.SECONDS);
        // The agent keeps the code of the last request it sent, so this checks that the answer
        // belongs to this request.
        assertEquals(request.requestCode, OKHttpAgent.getRequestCode());
        return result;
    }

    private String errorDesc(String result) throws Exception {
        assertTrue(result, result.startsWith("fail "));
        // Strips the five-character "fail " prefix and reads ErrorDesc from the JSON body of the
        // answer.
        return new JSONObject(result.substring(5)).getString("ErrorDesc");
    }

    /** Opens the link in the last mail to EMAIL, as the user would. */
    private void openMailedLink() throws Exception {
        // Takes the first http URL in the body of the most recent mail to EMAIL.
        Matcher link = Pattern.compile("http://\\S+").matcher(server.lastMail(EMAIL));
        assertTrue(link.find());
        try (InputStream in = new URL(link.group()).openStream()) {
            // Opening the link is what activates the account; the server answers with JSON whose
            // ErrorCode is 0.
            assertEquals(0, new JSONObject(new String(in.readAllBytes(), "UTF-8")).getInt("ErrorCode"));
        }
    }

    @Test
    public void signUp_activate_signIn_signOut() throws Exception {
        assertTrue(post(new UserActivate(EMAIL, "Carol", "Reed", "pass-1234")).startsWith("success"));
        // A correct password is still refused until the mailed link has been opened.
        assertEquals("Account not activated", errorDesc(post(new UserLogin(EMAIL, "pass-1234"))));
        openMailedLink();

        assertEquals("Wrong password", errorDesc(post(new UserLogin(EMAIL, "pass-9999"))));
        String login = post(new UserLogin(EMAIL, "pass-1234"));
        assertTrue(login, login.startsWith("success"));
        // substring(8) drops the "success " prefix, which is 8 characters, leaving the JSON whose
        // Data.Email must match.
        assertEquals(EMAIL, new JSONObject(login.substring(8)).getJSONObject("Data").getString("Email"));

        assertTrue(post(new UserSignOut()).startsWith("success"));
        // The session is gone: a second sign out is refused.
        assertEquals("Not signed in", errorDesc(post(new UserSignOut())));
    }

    @Test
    public void resendVerification_forgottenPassword_noServer() throws Exception {
        assertTrue(post(new UserActivate(EMAIL, "Carol", "Reed", "pass-1234")).startsWith("success"));
        String firstMail = server.lastMail(EMAIL);
        assertTrue(post(new VerifyEmailResend(EMAIL)).startsWith("success"));
        // A resend must produce a new mail, so that openMailedLink follows the latest link and not
        // the first one.
        assertNotEquals(firstMail, server.lastMail(EMAIL));
        openMailedLink();

        assertEquals("User not found", errorDesc(post(new ForgetPassword("nobody@example.com"))));
        assertTrue(post(new ForgetPassword(EMAIL)).startsWith("success"));
        // The greedy ".*" removes everything up to the last ": " on the line; for example, "New
        // password: x9" leaves "x9".
        String newPassword = server.lastMail(EMAIL).replaceFirst(".*: ", "");
        assertTrue(post(new UserLogin(EMAIL, newPassword)).startsWith("success"));

        server.stop();
        // With the server stopped, the agent reports onNetworkFail, which the listener records as
        // just "network".
        assertEquals("network", post(new UserSignOut()));
        // Restarted so the server is running again when tearDown stops it.
        server.start(Uri.parse(context.getString(R.string.jcloud_server_url)).getPort());
    }
}
