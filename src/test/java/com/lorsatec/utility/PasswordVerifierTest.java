/*
 * Checks PasswordVerifier under both settings of the enhance_password_rule flag. It does this by
 * wrapping the application context so that getBoolean answers the chosen value for that one
 * resource id. Each verifier is handed its context through getTextWatcher before checkPassword
 * runs. The strength test types into an EditText and reads which drawable the watcher puts into
 * the ImageView.
 */
package com.lorsatec.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorsatec.ipcamapi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The password rule as the password screens use it: the watcher set up first, then the check.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordVerifierTest {

    /**
     * The app's resources with R.bool.enhance_password_rule set to the given value.
     */
    private static Context withRule(boolean enhanced) {
        Context app = RuntimeEnvironment.getApplication();
        Resources base = app.getResources();
        // A new Resources built on the same assets, display metrics and configuration. Only
        // getBoolean is overridden, and any id other than the rule flag still gets its real value.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.enhance_password_rule ? enhanced : super.getBoolean(id);
            }
        };
        // The wrapper hands out the overridden Resources, so any code that reads the flag through
        // this context sees the chosen value.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    private static PasswordVerifier verifier(Context context, ImageView strength) {
        PasswordVerifier verifier = new PasswordVerifier();
        // The returned watcher is dropped; only the call matters, because it gives the verifier
        // its context.
        verifier.getTextWatcher(context, strength);
        return verifier;
    }

    @Test
    public void plainRuleRefusesOnlyEmptyDefaultAndTooLongPasswords() {
        // A null ImageView is enough here because no text is ever typed, so there is no strength
        // image to update.
        PasswordVerifier verifier = verifier(withRule(false), null);
        assertTrue(verifier.checkPassword("abc"));
        assertFalse(verifier.checkPassword(""));
        assertFalse(verifier.checkPassword("admin"));
        assertFalse(verifier.checkPassword("123456"));
        // This string is 32 characters and is accepted; the next one has 33 characters and is
        // refused.
        assertTrue(verifier.checkPassword("a234567890123456789012345678901b"));
        assertFalse(verifier.checkPassword("a234567890123456789012345678901bc"));
    }

    @Test
    public void enhancedRuleAsksForEightCharactersWithUpperLowerAndDigit() {
        PasswordVerifier verifier = verifier(withRule(true), null);
        assertTrue(verifier.checkPassword("Abcdefg1"));
        // Seven characters, one short of the enhanced minimum, even though it has an upper-case
        // letter, a lower-case letter and a digit.
        assertFalse(verifier.checkPassword("Abcdef1"));
        assertFalse(verifier.checkPassword("abcdefg1"));
        assertFalse(verifier.checkPassword("ABCDEFG1"));
        assertFalse(verifier.checkPassword("Abcdefgh"));
        assertFalse(verifier.checkPassword(""));
    }

    @Test
    public void strengthImageFollowsTheTypedText() {
        Context context = withRule(true);
        ImageView strength = new ImageView(context);
        EditText edit = new EditText(context);
        edit.addTextChangedListener(new PasswordVerifier().getTextWatcher(context, strength));
        edit.setText("abc");
        // A weak text shows presence_busy, a text that meets the rule shows presence_online, and
        // empty text clears the image.
        assertEquals(android.R.drawable.presence_busy, shadowOf(strength.getDrawable()).getCreatedFromResId());
        edit.setText("Abcdefg1");
        assertEquals(android.R.drawable.presence_online, shadowOf(strength.getDrawable()).getCreatedFromResId());
        edit.setText("");
        assertNull(strength.getDrawable());
    }
}
