/*
 * Decides whether biometrics can be used and runs the system prompt, turning its outcomes into
 * calls on one callback. isBiometricPromptEnable picks its check by Android version,
 * BiometricManager from Android 10 and FingerprintManager on 9. authenticate shows nothing below
 * Android 9 and sends the caller straight to the password path. Every prompt result, and the
 * password button, reaches the callback through the context's main executor, so the callback may
 * touch views.
 */
package com.lorsatec.security.biometriclib;

import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.torriza.sighthd.R;

/**
 * The system's biometric prompt (Android 9 and later). Below Android 9 biometrics are not
 * enabled. The prompt's negative button lets the user type the password instead.
 */
public class BiometricPromptManager {
    private final Context context;

    public interface OnBiometricIdentifyCallback {
        void onUsePassword();

        void onSucceeded();

        void onFailed();

        void onError(int code, String reason);

        void onCancel();
    }

    private BiometricPromptManager(Context context) {
        this.context = context;
    }

    public static BiometricPromptManager from(Context context) {
        return new BiometricPromptManager(context);
    }

    /**
     * Enabled when the device can check a biometric that the user has enrolled.
     */
    public boolean isBiometricPromptEnable() {
        // canAuthenticate returns BIOMETRIC_SUCCESS only when the hardware exists and at least one
        // biometric is enrolled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            BiometricManager manager = context.getSystemService(BiometricManager.class);
            return manager != null && manager.canAuthenticate() == BiometricManager.BIOMETRIC_SUCCESS;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Android 9 has no BiometricManager, so only fingerprints are checked: hardware
            // present and at least one finger enrolled.
            FingerprintManager manager = context.getSystemService(FingerprintManager.class);
            return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        }
        return false;
    }

    /**
     * Each rejected try reports onFailed while the prompt stays open; closing it reports onCancel
     * and any other end of the prompt onError.
     */
    public void authenticate(OnBiometricIdentifyCallback callback) {
        // Matches isBiometricPromptEnable, which is false below Android 9.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            callback.onUsePassword();
            return;
        }
        BiometricPrompt prompt = new BiometricPrompt.Builder(context)
                .setTitle(context.getString(R.string.biometric))
                .setNegativeButton(context.getString(R.string.Hint_password), context.getMainExecutor(),
                        (dialog, which) -> callback.onUsePassword())
                .build();
        prompt.authenticate(new CancellationSignal(), context.getMainExecutor(), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                callback.onSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                callback.onFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // The user closing the prompt and the system cancelling it both become onCancel;
                // other codes, such as lockouts, pass on with the system's own message.
                if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED
                        || errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(errorCode, String.valueOf(errString));
                }
            }
        });
    }
}
