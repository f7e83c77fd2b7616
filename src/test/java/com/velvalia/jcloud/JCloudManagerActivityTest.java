package com.velvalia.jcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torriza.sighthd.R;
import com.velvalia.jcloud.page.userlogin.AccountSettingHomeFragment;
import com.velvalia.jcloud.page.userlogin.UserAccountCache;
import com.velvalia.jcloud.page.userlogin.UserEmailVerifyFragment;
import com.velvalia.jcloud.page.userlogin.UserSignInFragment;
import com.velvalia.jcloud.page.userlogin.UserSignUpFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.JCloudStandIn;

/** The account pages driven by their buttons against the jcloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JCloudManagerActivityTest {
    private static final String EMAIL = "dana@example.com";

    private final JCloudStandIn server = new JCloudStandIn();
    private JCloudManagerActivity activity;

    @Before
    public void setUp() throws Exception {
        server.start(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.jcloud_server_url)).getPort());
        activity = Robolectric.buildActivity(JCloudManagerActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the main looper until the page is shown (answers come on OkHttp's threads). */
    private <T extends Fragment> T waitForPage(Class<T> page) throws InterruptedException {
        // Up to 100 tries 50 ms apart (about 5 seconds), idling first so posted fragment
        // transactions run; fail throws, and the return after it is only there because the method
        // must return a value.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.jcloud_container);
            if (page.isInstance(shown)) return page.cast(shown);
            Thread.sleep(50);
        }
        fail("page not shown: " + page.getSimpleName());
        return null;
    }

    /**
     * Returns null when no toast came in time, which makes the caller's assertEquals fail.
     */
    private String waitForToast() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private void click(int id) {
        // performClick returns true only when a click listener is set, so a button without a
        // handler fails here.
        assertTrue(activity.findViewById(id).performClick());
    }

    @Test
    public void signUp_activate_signIn_signOut() throws Exception {
        // With nobody signed in, the activity opens on the account home page, whose sign-in button
        // leads to the sign-in page.
        waitForPage(AccountSettingHomeFragment.class);
        click(R.id.jcloudBtnSignIn);
        waitForPage(UserSignInFragment.class);
        click(R.id.jcloudBtnSignUp);
        waitForPage(UserSignUpFragment.class);
        type(R.id.jcloudEdtEmail, EMAIL);
        type(R.id.jcloudEdtFirstName, "Dana");
        type(R.id.jcloudEdtLastName, "Fox");
        type(R.id.jcloudEdtPassword, "pass-5678");
        click(R.id.jcloudBtnSignUp);
        // A successful sign-up moves to the email verification page rather than signing in.
        waitForPage(UserEmailVerifyFragment.class);

        // Not yet activated: the sign in is refused with the server's reason, and the page stays.
        click(R.id.jcloudBtnSignIn);
        waitForPage(UserSignInFragment.class);
        type(R.id.jcloudEdtEmail, EMAIL);
        type(R.id.jcloudEdtPassword, "pass-5678");
        click(R.id.jcloudBtnSignIn);
        assertEquals("Account not activated", waitForToast());
        waitForPage(UserSignInFragment.class);

        // The user opens the mailed activation link.
        Matcher link = Pattern.compile("http://\\S+").matcher(server.lastMail(EMAIL));
        assertTrue(link.find());
        try (InputStream in = new URL(link.group()).openStream()) {
            in.readAllBytes();
        }
        // The email and password typed before are still in the fields, so this tap resubmits them,
        // now to an activated account.
        click(R.id.jcloudBtnSignIn);
        waitForPage(AccountSettingHomeFragment.class);
        assertEquals(EMAIL, ((TextView) activity.findViewById(R.id.jcloudAccountEmail)).getText().toString());
        assertEquals(EMAIL, UserAccountCache.getInstance().getUserEmail());
        // the password is not written to the preferences file
        assertFalse(activity.getSharedPreferences("jcloud_account", Context.MODE_PRIVATE).getAll()
                .containsValue("pass-5678"));

        click(R.id.jcloudBtnSignOut);
        waitForPage(UserSignInFragment.class);
        // Signing out returns to the sign-in page and leaves the cached email empty rather than
        // null.
        assertEquals("", UserAccountCache.getInstance().getUserEmail());
    }
}
