package com.lorsatec.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorsatec.utility.PasswordVerifier;
import com.torriza.sighthd.R;
import com.torriza.sighthd.databinding.ModifyAdminPasswdWithDefaultPswBinding;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.app02hd.ActivityModifyPassword;
import com.velvalia.helper.P2PDevHelper;

/**
 * The forced change of a device's factory password, and the show/hide toggle of password fields.
 * A default view password (1002) is changed through ActivityModifyPassword, whose result ActivityMain
 * sends to the device. A default admin password (1001) is changed here: the new one is sent with
 * the default as the old password and the device's reply (50) is reported to the callback.
 */
public class PasswordDialog {
    private static final String TAG = PasswordDialog.class.getSimpleName();
    /**
     * ActivityMain.RESULT_REQ_MODIFY_PASSWORD, whose branch sends a 1002 change to the device.
     */
    private static final int REQ_MODIFY_PASSWORD = 7;
    private static ChangeDefaultPasswordCallback changeDefaultPasswordCallback;

    public interface ChangeDefaultPasswordCallback {
        void successful();

        void failure();
    }

    /**
     * The callback stays set for every later admin password change until it is replaced.
     */
    public static void setChangeDefaultPasswordCallback(ChangeDefaultPasswordCallback callback) {
        changeDefaultPasswordCallback = callback;
    }

    /**
     * Shows the text in plain when visible, masked otherwise, with the matching eye icon. The
     * cursor stays at the end of the text.
     */
    public static void inversePasswordVisible(Context context, boolean visible, EditText editText, ImageView imageView) {
        editText.setTransformationMethod(visible ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        editText.setSelection(editText.getText().length());
        imageView.setImageDrawable(context.getDrawable(visible ? R.mipmap.img_n_show_setup : R.mipmap.img_n_hide_setup));
    }

    /**
     * enhanceRule also holds the new admin password to PasswordVerifier's strength rule; without it
     * the password only has to be filled in, differ from the default and match its confirmation.
     */
    public static void showForceChangePasswordDialog(Context context, P2PDev device, int passwordType, boolean enhanceRule) {
        if (passwordType == 1002) {
            Intent intent = new Intent(context, ActivityModifyPassword.class);
            intent.putExtra("deviceId", P2PDevHelper.getMsDevsIndex(device));
            intent.putExtra("passwordType", passwordType);
            intent.putExtra("changeDefaultPassword", true);
            ((Activity) context).startActivityForResult(intent, REQ_MODIFY_PASSWORD);
            return;
        }

        ModifyAdminPasswdWithDefaultPswBinding binding = ModifyAdminPasswdWithDefaultPswBinding.inflate(LayoutInflater.from(context));
        // The old password is the default one, so it is not asked for.
        binding.layoutOldPassword.setVisibility(View.GONE);
        AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.dialog_ModifyAdminPasswd)
                .setView(binding.getRoot())
                .setCancelable(false)
                .create();
        PasswordVerifier verifier = new PasswordVerifier();
        // The watcher gives the verifier its rule; this layout has no strength image.
        binding.edtNewPassword.addTextChangedListener(verifier.getTextWatcher(context, null));
        binding.btnCancel.setOnClickListener(v -> dialog.dismiss());
        binding.btnOK.setOnClickListener(v -> {
            String defaultPassword = context.getString(com.lorsatec.ipcamapi.R.string.device_default_admin_psw);
            String newPassword = binding.edtNewPassword.getText().toString();
            String confirmPassword = binding.edtConfirmPassword.getText().toString();
            if (newPassword.length() == 0 || confirmPassword.length() == 0) {
                Toast.makeText(context, R.string.tips_all_field_can_not_empty, Toast.LENGTH_SHORT).show();
            } else if (newPassword.equals(defaultPassword)) {
                Toast.makeText(context, R.string.tips_new_passwords_the_same_as_old, Toast.LENGTH_SHORT).show();
            } else if (!newPassword.equals(confirmPassword)) {
                Toast.makeText(context, R.string.toast_new_and_confirm_psw_not_match, Toast.LENGTH_SHORT).show();
            } else if (enhanceRule && !verifier.checkPassword(newPassword)) {
                showPasswordFailDialog(context);
            } else {
                dialog.dismiss();
                changeAdminPassword(context, device, defaultPassword, newPassword);
            }
        });
        dialog.show();
    }

    private static void showPasswordFailDialog(Context context) {
        AlertDialog failDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setView(R.layout.wizard_setup_password_fail_dialog)
                .show();
        failDialog.findViewById(R.id.btn_pwd_fail_ok).setOnClickListener(v -> failDialog.dismiss());
    }

    /**
     * The listener is registered before sending so the reply cannot pass unheard, and it leaves
     * after the reply. The reply comes on the device's thread and is reported on the main thread.
     */
    private static void changeAdminPassword(Context context, P2PDev device, String oldPassword, String newPassword) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        device.regRecvIOCtrlListener(new IRecvIOCtrlListener() {
            @Override
            public void onRecvIOCtrlData(int ioCtrlType, Object obj, byte[] data) {
                if (ioCtrlType != 50 || data == null) {
                    return;
                }
                device.unregRecvIOCtrlListener(this);
                boolean changed = data[0] == 0;
                Log.i(TAG, "change admin password of " + device.getDev_id1() + ", result=" + data[0]);
                if (changed) {
                    device.setAdmin_pwd(newPassword);
                }
                mainHandler.post(() -> reportChange(context, changed));
            }
        });
        device.sendIOCtrl_changeAdminPassword(oldPassword.getBytes(), newPassword.getBytes());
    }

    private static void reportChange(Context context, boolean changed) {
        Toast.makeText(context, changed ? R.string.toast_change_security_passwd_success
                : R.string.tips_fail_set_admin_password, Toast.LENGTH_SHORT).show();
        if (changeDefaultPasswordCallback == null) {
            return;
        }
        if (changed) {
            changeDefaultPasswordCallback.successful();
        } else {
            changeDefaultPasswordCallback.failure();
        }
    }
}
