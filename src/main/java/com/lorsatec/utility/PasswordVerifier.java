package com.lorsatec.utility;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ImageView;

import com.lorsatec.ipcamapi.R;

/**
 * The rule for a new device password. Every password must be non-empty, differ from the factory
 * passwords and fit the device's 32-byte password field. The enhanced rule
 * (R.bool.enhance_password_rule) also asks for 8 to 32 characters with an upper-case letter, a
 * lower-case letter and a digit.
 * The rule and the factory passwords are read from the resources of the Context given to
 * getTextWatcher, which the screens call when they set up their fields, before any check.
 */
public class PasswordVerifier {

    private static final int MAX_BYTES = 32;
    private static final int ENHANCED_MIN_LENGTH = 8;

    private boolean enhanced;
    private String[] defaultPasswords = new String[0];

    public boolean checkPassword(String password) {
        if (password == null || password.length() == 0 || password.getBytes().length > MAX_BYTES) {
            return false;
        }
        for (String defaultPassword : defaultPasswords) {
            if (password.equals(defaultPassword)) {
                return false;
            }
        }
        return !enhanced || isEnhanced(password);
    }

    private static boolean isEnhanced(String password) {
        boolean upper = false;
        boolean lower = false;
        boolean digit = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            upper |= Character.isUpperCase(c);
            lower |= Character.isLowerCase(c);
            digit |= Character.isDigit(c);
        }
        return password.length() >= ENHANCED_MIN_LENGTH && upper && lower && digit;
    }

    /**
     * The strength image shows whether the text typed so far passes the rule: none while the
     * field is empty, a green mark when it passes and a red one when it does not.
     */
    public TextWatcher getTextWatcher(Context context, ImageView strengthView) {
        enhanced = context.getResources().getBoolean(R.bool.enhance_password_rule);
        defaultPasswords = new String[] {
                context.getString(R.string.device_default_admin_psw),
                context.getString(R.string.device_default_security_psw)
        };
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (strengthView == null) {
                    return;
                }
                if (s.length() == 0) {
                    strengthView.setImageDrawable(null);
                } else {
                    strengthView.setImageResource(checkPassword(s.toString())
                            ? android.R.drawable.presence_online : android.R.drawable.presence_busy);
                }
            }
        };
    }
}
