package com.velvalia.app02hd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.torriza.sighthd.R;
import com.velvalia.helper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The PIN set here is the one that ActivityMain's start check accepts. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPasscodeLockTest {

    /** The PIN that ActivityMain's check accepts, or null when the lock is off (isPinLockEnabled, PIN_CODE_DO_MODE_VERIFY). */
    private static String acceptedPin() {
        String record = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getPinCode().getPinCode();
        return record.length() > 0 && record.charAt(0) == '1' ? record.substring(1) : null;
    }

    private static void typePin(EditText hidden, String pin) {
        for (char c : pin.toCharArray()) {
            hidden.append(String.valueOf(c));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pinTypedTwiceIsStored_mismatchStoresNothing_offClearsTheFlag() {
        ActivityPasscodeLock activity = Robolectric.buildActivity(ActivityPasscodeLock.class).setup().get();
        CheckBox lock = activity.findViewById(R.id.passlock_chkEnable);
        EditText hidden = activity.findViewById(R.id.passlock_editTextHide);
        assertFalse(lock.isChecked());

        lock.performClick();
        typePin(hidden, "1234");
        typePin(hidden, "9999");
        assertNull(acceptedPin());
        assertFalse(activity.isFinishing());

        typePin(hidden, "1234");
        typePin(hidden, "1234");
        assertEquals("1234", acceptedPin());
        assertTrue(activity.isFinishing());

        // Opened again: the lock shows as on, and switching it off clears the flag.
        activity = Robolectric.buildActivity(ActivityPasscodeLock.class).setup().get();
        lock = activity.findViewById(R.id.passlock_chkEnable);
        assertTrue(lock.isChecked());
        lock.performClick();
        assertNull(acceptedPin());

        // On, a first PIN, off and on again: the PIN then typed twice is the one stored.
        hidden = activity.findViewById(R.id.passlock_editTextHide);
        lock.performClick();
        typePin(hidden, "1234");
        lock.performClick();
        lock.performClick();
        typePin(hidden, "5678");
        typePin(hidden, "5678");
        assertEquals("5678", acceptedPin());
    }
}
