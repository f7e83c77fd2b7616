/*
 * Runs the web controller from CommonTools against a local WebAccountStandIn server that holds two
 * accounts and listens on the port of the configured web server URL, and checks login, camera
 * enrolment and the DID status answer. Each result comes back through the OnOmgWebListener, which
 * puts a short string into a blocking queue. The helpers wait up to five seconds for that string,
 * so a missing callback gives null and fails the comparison. The server must be running before the
 * controller is used, and stopping it mid-test drives the network-failure answers.
 */
package com.zenrelin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.torriza.sighthd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.WebAccountStandIn;

/** The web controller's binding answers that ActivityMain.checkCloudBinding and the enrolment rest on. */
@RunWith(RobolectricTestRunner.class)
public class WebAccountTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WebAccountStandIn server = new WebAccountStandIn();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private JswOmgWebController controller;

    @Before
    public void setUp() throws Exception {
        server.start(Uri.parse(context.getString(R.string.omg_web_server_url)).getPort());
        server.addAccount("ann@example.com", "ann-secret");
        server.addAccount("bob@example.com", "bob-secret");
        controller = CommonTools.getWebController(context);
        controller.setListener(new OnOmgWebListener() {
            public void onLoginSuccess() { results.add("login"); }
            public void onLoginFail(JswOmgWebFailEnum failEnum) { results.add("login " + failEnum); }
            public void onEnrollSuccess() { results.add("enroll"); }
            public void onEnrollFail(JswOmgWebFailEnum failEnum) { results.add("enroll " + failEnum); }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String loginWithSavedAccount(String account, String password) throws InterruptedException {
        // The credentials go through the shared preferences that CommonTools.loadWebAccount and
        // loadWebPassword read back. commit writes them synchronously, so the load on the next
        // line sees them.
        context.getSharedPreferences("omg_preference", Context.MODE_PRIVATE).edit()
                .putString("key_web_account", account).putString("key_web_password", password).commit();
        controller.login(CommonTools.loadWebAccount(context), CommonTools.loadWebPassword(context));
        return results.poll(5, TimeUnit.SECONDS);
    }

    private String addCamera(String did) throws InterruptedException {
        controller.setDid(did);
        controller.setName("Front door");
        controller.setPassword("cam-pass");
        // CommonTools.addCamDevice takes only the context; the DID, name and password it enrols
        // are the ones set on the controller just above.
        CommonTools.addCamDevice(context);
        return results.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void addDevice_andBindingStatus() throws Exception {
        assertEquals("login", loginWithSavedAccount("bob@example.com", "bob-secret"));
        assertEquals("enroll", addCamera("BOB-000001-ABCDE"));

        assertEquals("login", loginWithSavedAccount("ann@example.com", "ann-secret"));
        // As this test pins the status values: -1 for a DID that no account holds, 0 for one bound
        // to the logged-in account, and 1 for one bound to another account.
        assertEquals(-1, controller.getDIDStatus("ANN-000001-ABCDE"));
        assertEquals("enroll", addCamera("ANN-000001-ABCDE"));
        assertEquals(0, controller.getDIDStatus("ANN-000001-ABCDE"));
        assertEquals(1, controller.getDIDStatus("BOB-000001-ABCDE"));
        assertEquals("enroll DEVICE_BOUND_TO_OTHER_ACCOUNT", addCamera("BOB-000001-ABCDE"));

        // No answer: a status below -1, which the caller takes as "unknown".
        server.stop();
        assertEquals(-2, controller.getDIDStatus("ANN-000001-ABCDE"));
        assertEquals("enroll NETWORK_ERROR", addCamera("ANN-000001-ABCDE"));
        server.start(Uri.parse(context.getString(R.string.omg_web_server_url)).getPort());
    }
}
