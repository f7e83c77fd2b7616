/*
 * Guards three device admin actions behind the device's admin password: opening advanced settings,
 * flipping the arm state and unlocking a door. Each public entry tries a biometric prompt first if
 * the permission, prompt support, app switch and a stored password all allow it. Failing that, it
 * sends the stored password silently if the auto-login flag is on, and otherwise shows a password
 * dialog. Every password goes through sendVerification, which registers this object as the IOCtrl
 * listener and sends the request. onRecvIOCtrlData takes the reply, stores or drops the password,
 * reports to the callback for that action and unregisters. State is shared through one instance,
 * which each getInstance call rebinds to the caller's activity and device.
 */
package com.lorsatec.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.security.biometriclib.BiometricPromptManager;
import com.lorsatec.view.TipsDialog;
import com.p2p.extend.Ex_IOCTRLArmSetting;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.app02hd.ActivityScSettingAdvanced;
import com.velvalia.app02hd.ActivitySettingAdvanced;
import com.velvalia.app02hd.MainApplication;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.security.permissionCheck;
import com.util.Styles;

public class VerifyAdminPasswordDialog implements IRecvIOCtrlListener {
    /**
     * One object serves all callers; getInstance only creates it the first time and then rebinds
     * it.
     */
    private static VerifyAdminPasswordDialog instance = null;
    /**
     * Read from a resource in setup; it controls the save checkbox and whether a stored password
     * may be sent without asking.
     */
    private boolean autoLoginEnabled;
    private P2PDev device;
    /**
     * Password of the request in flight, set by sendVerification and cleared by savePassword or
     * removeSavedPassword once its reply arrives.
     */
    private String pendingPassword;
    private ProgressDialog progressDialog;
    private Activity activity;
    /**
     * Mirrors the dialog checkbox and is reset to false by every setup, so a typed password is
     * stored only if the box was ticked after the latest getInstance.
     */
    private boolean savePassword;
    /**
     * Receives login results (channels 5006, 50 and 48); armCallback gets channel 187 and
     * unlockCallback gets channel 143.
     */
    private VerifyAdminPasswordCallback callback;
    private AlertDialog authDialog;
    private ChangeArmedStatusCallback armCallback;
    private UnlockCallback unlockCallback;

    private void setSavePassword(CompoundButton buttonView, boolean isChecked) {
        savePassword = isChecked;
    }

    private void onPositiveClick(EditText edtAdminPassword, DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onPassInputed(edtAdminPassword.getText().toString());
        }
    }

    /**
     * Both the callback's onCancel and the following call dismiss the dialog, and the second does
     * nothing because dismissAudhAdminDialog checks isShowing.
     */
    private void onNegativeClick(DialogInterface dialog, int which) {
        if (callback != null) {
            callback.onCancel();
        }
        dismissAudhAdminDialog();
    }

    private void showToast(int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    private void showDefaultAuthDialog() {
        showAuthDialogWithTitle(activity.getString(R.string.dialog_AuthAdminPasswd));
    }

    /**
     * Removes the stored password only when it equals the rejected one. For example, with "abcd"
     * stored and "xyz" rejected, "abcd" is kept; pendingPassword is cleared either way.
     */
    private void removeSavedPassword(P2PDev dev) {
        if (pendingPassword != null && pendingPassword.equals(P2PDevHelper.queryAdminPassword(activity, dev))) {
            P2PDevHelper.removeAdminPassword(activity, dev);
        }
        pendingPassword = null;
    }

    private void setUnlockCallback(UnlockCallback unlockCallback) {
        this.unlockCallback = unlockCallback;
    }

    private void showToastOnUi(int resId) {
        activity.runOnUiThread(() -> showToast(resId));
    }

    /**
     * The dialog is built on the UI thread while the callback is set on the caller's thread; the
     * callback is read only on a button click.
     */
    private void showPasswordDialog(int status) {
        activity.runOnUiThread(this::showDefaultAuthDialog);
        setCallback(createCallback(status, 0));
    }

    /**
     * Unlike showPasswordDialog this builds the dialog on the calling thread, and status 2 routes
     * the typed password to the unlock request.
     */
    private void showAuthDialogWithCallback(int appliance_index) {
        showAuthDialogWithTitle(activity.getString(R.string.dialog_AuthAdminPasswd));
        setCallback(createCallback(2, appliance_index));
    }

    /**
     * The dialog is created once and reused until dismissProgress drops it. It is shown only when
     * the activity is not finishing and it is not already on screen, and a BadTokenException from
     * show is printed rather than thrown.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage(activity.getString(R.string.tips_waiting));
        }
        if (activity != null && !activity.isFinishing() && !progressDialog.isShowing()) {
            try {
                progressDialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores only a non-empty password and only when the checkbox was ticked; pendingPassword is
     * cleared in every case.
     */
    private void savePassword(P2PDev dev) {
        if (savePassword && pendingPassword != null && pendingPassword.length() > 0) {
            P2PDevHelper.updateAdminPassword(activity, pendingPassword, dev);
        }
        pendingPassword = null;
    }

    /**
     * Installs a result handler that toasts granted or rejected; a null password means the user is
     * asked through the status-2 dialog.
     */
    private void startUnlock(int appliance_index, String password) {
        setUnlockCallback(this::showLockResult);
        if (password == null) {
            showAuthDialogWithCallback(appliance_index);
        }else {
            verifyUnlockPassword(password, appliance_index);
        }
    }

    /**
     * The status-0 callback is set before sending, so a login reply on channel 50 or 48 reaches
     * it.
     */
    private void verifyAdminLogin(String password) {
        setCallback(createCallback(0, 0));
        sendVerification(password, 0, 0);
    }

    // status: 0 = admin login, 1 = arm setting, 2 = unlock door
    private void sendVerification(String password, int status, int appliance_index) {
        // Result of the send call; a negative value shows the failure tip instead of the progress
        // dialog.
        int resId;
        pendingPassword = password;
        // Registered before sending so the reply cannot arrive unheard; onRecvIOCtrlData
        // unregisters after a handled reply.
        device.regRecvIOCtrlListener(this);
        switch (status) {
            case 0:
                resId = device.sendIOCtrl_loginAdmin(password.getBytes());
                break;
            case 1:
                // Asks for the opposite of the current state, so an armed device gets a disarm
                // request and vice versa.
                resId = device.sendIOCtrl_ArmSetting(!device.isArmed(), password);
                break;
            case 2:
                resId = device.sendIOCtrl_unlockDoor(appliance_index, password.getBytes());
                break;
            // Any other status sends nothing and shows neither dialog.
            default:
                return;
        }
        if (resId < 0) {
            TipsDialog tipsDialog = new TipsDialog(activity, activity.getString(R.string.toast_fail_send_admin_passwd));
            AlertDialog dlg = tipsDialog.create();
            tipsDialog.setPositiveClickListener(v -> dlg.dismiss());
            dlg.show();
        } else {
            showProgress();
        }
    }

    private void verifyArmPassword(String password) {
        sendVerification(password, 1, 0);
    }

    private void verifyUnlockPassword(String password, int appliance_index) {
        sendVerification(password, 2, appliance_index);
    }

    /**
     * Synchronized so two callers cannot both create the instance; setup runs on every call and
     * resets savePassword.
     */
    public static synchronized VerifyAdminPasswordDialog getInstance(Activity activity, P2PDev dev) {
        if (instance == null) {
            instance = new VerifyAdminPasswordDialog();
        }
        instance.setup(activity, dev);
        return instance;
    }

    /**
     * Silent sending needs both the resource flag and a stored password.
     */
    private boolean isAutoLoginAvailable() {
        return autoLoginEnabled && getSavedPassword() != null;
    }

    /**
     * All four conditions must hold; the stored password is required because a passed biometric
     * check just sends that password.
     */
    private boolean isBiometricAvailable() {
        if (!permissionCheck.granted(activity, android.Manifest.permission.USE_BIOMETRIC)) {
            return false;
        }
        boolean enabled = BiometricPromptManager.from(activity).isBiometricPromptEnable();
        boolean switchOn = MainApplication.getInstance().biometricEnabled();
        return enabled && switchOn && getSavedPassword() != null;
    }

    private void showAuthDialogWithTitle(String title) {
        AlertDialog.Builder builder;
        AlertDialog dlg;
        View layout = LayoutInflater.from(activity).inflate(R.layout.auth_admin_passwd, null);
        // The layout's own buttons are hidden and the dialog's positive and negative buttons are
        // used instead.
        layout.findViewById(R.id.btnOK).setVisibility(View.GONE);
        layout.findViewById(R.id.btnCancel).setVisibility(View.GONE);

        CheckBox cbBiometricVerify = layout.findViewById(R.id.checkBoxBiometricVerify);


        // The checkbox appears only with auto-login on and nothing stored yet. For example, with
        // "1234" stored it is hidden and no typed password can replace it.
        boolean savedPassword = getSavedPassword() != null && getSavedPassword().length() > 0;
        cbBiometricVerify.setVisibility(autoLoginEnabled && !savedPassword ? View.VISIBLE : View.GONE);
        cbBiometricVerify.setOnCheckedChangeListener(this::setSavePassword);
        if (autoLoginEnabled) {
            // With the app's biometric switch off the checkbox reads as auto login; otherwise it
            // keeps the layout's text.
            if (!MainApplication.getInstance().biometricEnabled()) {
                cbBiometricVerify.setText(activity.getString(R.string.auto_login));
            }
        }

        EditText edtAdminPassword = layout.findViewById(R.id.edtAdminPassword);
        builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT).setCancelable(false).setView(layout)
                .setTitle(title).setPositiveButton(Styles.getStyledDialogButtonText(activity.getText(R.string.btn_ok)), (dialog, which) -> onPositiveClick(edtAdminPassword, dialog, which)).
                setNegativeButton(Styles.getStyledDialogButtonText(activity.getText(R.string.btn_cancel)), this::onNegativeClick);

        dlg = builder.create();
        // Not cancelable, so it closes only through its buttons or dismissAudhAdminDialog.
        dlg.setCancelable(false);
        dlg.show();

        // Kept so that reply handling and cancellation can close it later.
        authDialog = dlg;
    }

    /**
     * Dropping the reference makes the next showProgress build a new dialog for the current
     * activity.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private String getSavedPassword() {
        return P2PDevHelper.queryAdminPassword(activity, device);
    }

    /**
     * status and appliance_index are captured, so each dialog's input goes to the action it was
     * opened for.
     */
    private VerifyAdminPasswordCallback createCallback(int status, int appliance_index) {
        return new VerifyAdminPasswordCallback() {
            @Override
            public void onCancel() {
                dismissAudhAdminDialog();
            }

            @Override
            public void onConnectStatuChanged(int connectStatus) {
                if (connectStatus == 5006) {
                    postToast(R.string.info_session_closed);
                }
            }

            @Override
            public void onOtherLocked() {
                postToast(R.string.toast_adv_set_locked_by_other_user);
            }

            private void showToast(int resId) {
                Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
            }

            // If the forced change succeeds, the stored password is removed because it was the
            // default one; 1001 and the rule flag go to PasswordDialog unchanged.
            private void showForceChangePassword() {
                PasswordDialog.setChangeDefaultPasswordCallback(new PasswordDialog.ChangeDefaultPasswordCallback() {
                    @Override
                    public void successful() {
                        P2PDevHelper.removeAdminPassword(activity, device);
                    }

                    @Override
                    public void failure() {

                    }
                });
                PasswordDialog.showForceChangePasswordDialog(activity, device, 1001, activity.getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.enhance_password_rule));
            }

            // True only when the resource forbids the default password and the input equals it;
            // null or empty input is false.
            private boolean isDefaultPassword(String password) {
                boolean bRet = false;
                String default_psw;

                if (null == password || password.length() == 0) {
                    return bRet;
                }
                default_psw = activity.getString(com.lorsatec.ipcamapi.R.string.device_default_admin_psw);
                bRet = (activity.getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.admin_psw_not_allow_default)) && (password.equals(default_psw));
                return bRet;
            }

            private void postToast(int resId) {
                activity.runOnUiThread(() -> showToast(resId));
            }

            @Override
            public void onPassInputed(String password) {
                // Empty input only shows a hint, and no request is sent.
                if (password.length() == 0) {
                    postToast(R.string.tips_input_password);
                } else {
                    if (status == 0) {
                        verifyAdminLogin(password);
                    } else if (status == 1) {
                        verifyArmPassword(password);
                    } else if (status == 2) {
                        verifyUnlockPassword(password, appliance_index);
                    }

                }
            }

            @Override
            public void onPasswordVerifyed(boolean verifyed, String password) {
                if (verifyed) {
                    // A verified default password does not grant entry. The admin session is
                    // logged out and a forced password change is shown. A successful change then
                    // drops the stored password.
                    if (isDefaultPassword(password)) {
                        device.sendIOCtrl_logoutAdmin();
                        dismissAudhAdminDialog();
                        activity.runOnUiThread(this::showForceChangePassword);
                    } else {
                        // The intent carries the device index, and for login the target screen
                        // depends on isOvSerial; the result comes back with request code 9.
                        Intent intent = new Intent();
                        intent.putExtra("P2PDev_index", P2PDevHelper.getMsDevsIndex(device));
                        if (status == 0) {
                            if (device.isOvSerial()) {
                                intent.setClass(activity, ActivityScSettingAdvanced.class);
                            } else {
                                intent.setClass(activity, ActivitySettingAdvanced.class);
                            }

                        }
                        activity.startActivityForResult(intent, 9);
                    }
                } else {
                    // This runs after removeSavedPassword in the reply handler, so the check sees
                    // storage after a matching rejected password has been removed.
                    if (isAutoLoginAvailable()) {
                        showPasswordDialog(0);
                    } else {
                        postToast(R.string.toast_wrong_admin_passwd);
                    }
                }
            }
        };
    }

    /**
     * Each call rebinds the activity and device used by every later step and rereads the
     * auto-login flag.
     */
    private void setup(Activity activity, P2PDev device) {
        this.activity = activity;
        this.device = device;
        Resources res = activity.getResources();
        autoLoginEnabled = res.getBoolean(R.bool.settingAdvancedAutoLogin);
        savePassword = false;
    }

    private void showLockResult(byte[] data, boolean unlocked) {
        showToastOnUi(unlocked ? R.string.toast_rvdp_door_lock_action_granted : R.string.toast_rvdp_door_lock_action_rejected);
    }

    /**
     * Opens advanced settings through the biometric path, the stored password or the dialog, in
     * that order of preference.
     */
    public void VerifyAdvancedPassword() {
        if (activity != null && isBiometricAvailable()) {
            BiometricPromptManager.from(activity).authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                @Override
                public void onSucceeded() {
                    verifyAdminLogin(getSavedPassword());
                }

                @Override
                public void onCancel() {
                    showToastOnUi(R.string.biometric_dialog_state_cancel);
                }

                @Override
                public void onError(int errMsgId, String errString) {
                    showToastOnUi(R.string.biometric_dialog_state_error);
                }

                @Override
                public void onFailed() {
                    showToastOnUi(R.string.biometric_dialog_state_failed);
                }

                @Override
                public void onUsePassword() {
                    showPasswordDialog(0);
                }
            });
        } else if (isAutoLoginAvailable()) {
            verifyAdminLogin(getSavedPassword());
        } else {
            showPasswordDialog(0);
        }
    }

    /**
     * Does nothing when no dialog has been shown or it is already closed.
     */
    public void dismissAudhAdminDialog() {
        if (authDialog != null && authDialog.isShowing()) {
            authDialog.dismiss();
        }
    }

    @Override
    public void onRecvIOCtrlData(int sessionChannel, Object object, byte[] data) {

        boolean autherized = false;
        switch (sessionChannel) {
            // connection status change
            case 5006: {
                if (callback != null) {
                    callback.onConnectStatuChanged(5006);
                }
                break;
            }
            // admin login result
            case 50: {
                if (data != null) {
                    // A first byte of 0 means the password was accepted.
                    autherized = data[0] == 0;
                    // Copied before savePassword or removeSavedPassword clears pendingPassword, so
                    // the callback still receives it.
                    String password = pendingPassword;
                    if (autherized) {
                        savePassword((P2PDev) object);
                    } else {
                        removeSavedPassword((P2PDev) object);
                    }
                    if (callback != null) {
                        this.callback.onPasswordVerifyed(autherized, password);
                    }
                }
                break;
            }
            // admin login result with lock state of other users
            case 48: {
                if (callback != null && data != null) {
                    autherized = data[0] == 0;
                    if (autherized) {
                        // The callback runs before the password is saved, while pendingPassword is
                        // still set.
                        callback.onPasswordVerifyed(true, pendingPassword);
                        savePassword((P2PDev) object);
                    } else if (data[1] == 0) {
                        callback.onPasswordVerifyed(false, pendingPassword);
                        removeSavedPassword((P2PDev) object);
                    } else{
                        callback.onOtherLocked();
                    }
                }
                break;
            }
            // arm setting result
            case 187: {
                if (armCallback != null) {
                    Ex_IOCTRLArmSetting ctrlSet = new Ex_IOCTRLArmSetting();
                    ctrlSet.setData(data);
                    armCallback.onSetArmResp(data, ctrlSet.isAuthorized(), ctrlSet.getEnable());
                    // A rejected arm request also shows the wrong-password toast and closes the
                    // dialog.
                    if (ctrlSet.isAuthorized()) {
                        savePassword((P2PDev) object);
                    } else {
                        removeSavedPassword((P2PDev) object);
                        showToastOnUi(R.string.toast_wrong_admin_passwd);
                        dismissAudhAdminDialog();
                    }
                }
            }
            break;
            // door unlock result
            case 143: {
                if (unlockCallback != null && data != null) {
                    // The third byte is 0 for rejected and 1 for granted; any other value calls
                    // nothing and leaves pendingPassword set.
                    if (data[2] == 0) {
                        unlockCallback.onUnlockResp(data, false);
                        removeSavedPassword((P2PDev) object);
                    } else if (data[2] == 1) {
                        unlockCallback.onUnlockResp(data, true);
                        savePassword((P2PDev) object);
                    }
                }
            }
            break;
            default:
                // Other channels return here and skip the cleanup below, so the listener stays
                // registered and both dialogs stay open.
                return;
        }
        // This runs only for 5006 and the result channels above. The first reply
        // unregisters the listener, so later replies go unseen until sendVerification registers
        // again. Both dialogs close here too, the progress dialog on the UI thread that shows it.
        device.unregRecvIOCtrlListener(this);
        activity.runOnUiThread(this::dismissProgress);
        dismissAudhAdminDialog();
    }

    public void setArmCallback(ChangeArmedStatusCallback armCallback) {
        this.armCallback = armCallback;
    }

    /**
     * Returns this so the call can be chained after getInstance.
     */
    public VerifyAdminPasswordDialog setArmedStatusChange() {
        if (activity != null && isBiometricAvailable()) {
            BiometricPromptManager.from(activity).authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                @Override
                public void onSucceeded() {
                    verifyArmPassword(getSavedPassword());
                }

                @Override
                public void onCancel() {
                    showToastOnUi(R.string.biometric_dialog_state_cancel);
                }

                @Override
                public void onError(int errMsgId, String errString) {
                    showToastOnUi(R.string.biometric_dialog_state_error);
                }

                @Override
                public void onFailed() {
                    showToastOnUi(R.string.biometric_dialog_state_failed);
                }

                @Override
                public void onUsePassword() {
                    showPasswordDialog(1);
                }
            });
        } else if (isAutoLoginAvailable()) {
            verifyArmPassword(getSavedPassword());
        } else {
            showPasswordDialog(1);
        }
        return this;
    }

    public void setCallback(VerifyAdminPasswordCallback callback) {
        this.callback = callback;
    }

    /**
     * Unlocks the appliance at the given index, preferring biometrics, then the stored password,
     * then the dialog.
     */
    public void unlock(int appliance_index) {

        if (activity != null && isBiometricAvailable()) {
            BiometricPromptManager.from(activity).authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                @Override
                public void onSucceeded() {
                    startUnlock(appliance_index, getSavedPassword());
                }

                @Override
                public void onCancel() {
                    showToastOnUi(R.string.biometric_dialog_state_cancel);
                }

                @Override
                public void onError(int errMsgId, String errString) {
                    showToastOnUi(R.string.biometric_dialog_state_error);
                }

                @Override
                public void onFailed() {
                    showToastOnUi(R.string.biometric_dialog_state_failed);
                }

                @Override
                public void onUsePassword() {
                    startUnlock(appliance_index, null);
                }
            });
        } else if (isAutoLoginAvailable()) {
            startUnlock(appliance_index, getSavedPassword());
        } else {
            startUnlock(appliance_index, null);
        }
    }

    /**
     * Implemented by createCallback; the handler calls onPassInputed from the dialog and the rest
     * from onRecvIOCtrlData.
     */
    public interface VerifyAdminPasswordCallback {
        public void onPassInputed(String password);

        public void onPasswordVerifyed(boolean verifyed, String password);

        public void onCancel();

        public void onConnectStatuChanged(int connectStatus);

        public void onOtherLocked();
    }

    public interface ChangeArmedStatusCallback {
        public void onSetArmResp(byte[] data, boolean autherized, boolean enableArm);
    }

    public interface UnlockCallback {
        public void onUnlockResp(byte[] data, boolean unlocked);
    }

}
