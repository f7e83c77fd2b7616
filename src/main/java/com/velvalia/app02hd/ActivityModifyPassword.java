/*
 * Collects an old password and a new one typed twice, checks them, and hands both back to the
 * caller as the activity result; no password is changed here. onCreate reads deviceId,
 * passwordType and changeDefaultPassword from the intent before bindViews and setupContent, which
 * depend on them. Two eye icons toggle whether the new and confirm fields show their text. The
 * strength icons are driven by PasswordVerifier text watchers.
 */
package com.velvalia.app02hd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.security.PasswordDialog;
import com.lorsatec.utility.PasswordVerifier;
import com.velvalia.utility.AlertDialogCreater;

public class ActivityModifyPassword extends Activity {

    private Context context = null;
    private ImageView newPasswordStrength;
    private ImageView confirmPasswordStrength;
    private TextView titleView;
    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;
    /**
     * The value 1001 selects the admin-password title and any other value selects the
     * device-password title. The value is returned to the caller unchanged.
     */
    private int passwordType = 1001;
    /**
     * Stays -1 when the caller gave no deviceId, and is passed back as is.
     */
    private int deviceId = -1;
    private Button saveButton;
    private ImageView newPasswordToggle;
    private ImageView confirmPasswordToggle;
    /**
     * When true, the old-password field is prefilled from the device_default_security_psw resource
     * and locked.
     */
    private boolean defaultPassword;
    private PasswordVerifier passwordVerifier = new PasswordVerifier();
    private boolean newPasswordVisible;
    private boolean confirmPasswordVisible;

    View.OnClickListener newPasswordToggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Flips the stored state first; PasswordDialog.inversePasswordVisible then applies it
            // to the field and its icon.
            newPasswordVisible = !newPasswordVisible;
            PasswordDialog.inversePasswordVisible(context, newPasswordVisible, newPasswordEdit, newPasswordToggle);
        }
    };

    View.OnClickListener confirmPasswordToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmPasswordVisible = !confirmPasswordVisible;
            PasswordDialog.inversePasswordVisible(context, confirmPasswordVisible, confirmPasswordEdit, confirmPasswordToggle);
        }
    };

    View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String oldPassword = oldPasswordEdit.getText().toString();
            String newPassword = newPasswordEdit.getText().toString();
            String confirmPassword = confirmPasswordEdit.getText().toString();
            // Checks run in this order and stop at the first failure: any field empty, new equal
            // to old, new not matching confirm, then the PasswordVerifier rules. Only when all
            // pass is the result returned.
            if (oldPassword.length() == 0 || newPassword.length() == 0 || confirmPassword.length() == 0) {
                Toast.makeText(context, R.string.tips_all_field_can_not_empty, Toast.LENGTH_SHORT).show();;
            } else if (newPassword.equals(oldPassword)) {
                Toast.makeText(context, R.string.tips_new_passwords_the_same_as_old, Toast.LENGTH_SHORT).show();;
            } else if (!newPassword.equals(confirmPassword)) {
                Toast.makeText(context, R.string.toast_new_and_confirm_psw_not_match, Toast.LENGTH_SHORT).show();
            } else if (!passwordVerifier.checkPassword(newPassword)) {
                // A rule failure shows the fail dialog instead of a toast.
                showPasswordFailDialog();
            } else if (!passwordVerifier.checkPassword(confirmPassword)) {
                showPasswordFailDialog();
            } else {
                returnResult(oldPassword, newPassword);
            }
        }
    };

    private void setupContent() {
        if (passwordType == 1001) {
            titleView.setText(getString(R.string.dialog_ModifyAdminPasswd));
        } else {
            titleView.setText(getString(R.string.dialog_ModifyDevPasswd));
        }
        if (defaultPassword) {
            oldPasswordEdit.setText(getResources().getString(R.string.device_default_security_psw));
            oldPasswordEdit.setEnabled(false);
        }
        // Each field gets its own watcher, so each strength icon follows only its own field.
        newPasswordEdit.addTextChangedListener(passwordVerifier.getTextWatcher(context, newPasswordStrength));
        confirmPasswordEdit.addTextChangedListener(passwordVerifier.getTextWatcher(context, confirmPasswordStrength));
        newPasswordToggle.setOnClickListener(newPasswordToggleListener);
        confirmPasswordToggle.setOnClickListener(confirmPasswordToggleListener);
        saveButton.setOnClickListener(saveClickListener);
    }

    private void bindViews() {
        // Sets the layout itself, so it must run before any findViewById here and before
        // setupContent.
        setContentView(R.layout.modify_passwd);
        titleView = (TextView) findViewById(R.id.advModifyPwdTitle);
        oldPasswordEdit = (EditText) findViewById(R.id.edtOldPassword);
        newPasswordEdit = (EditText) findViewById(R.id.edtNewPassword);
        confirmPasswordEdit = (EditText) findViewById(R.id.edtConfirmPassword);
        newPasswordStrength = (ImageView) findViewById(R.id.ivNewPasswordStrength);
        confirmPasswordStrength = (ImageView) findViewById(R.id.ivConfirmPasswordStrength);
        newPasswordToggle = (ImageView) findViewById(R.id.ivNewPassword);
        confirmPasswordToggle = (ImageView) findViewById(R.id.ivConfirmPassword);
        findViewById(R.id.PwdTips).setVisibility(View.GONE);
        saveButton = (Button) findViewById(R.id.advModifyPwdBtnSave);
    }

    /**
     * The old and new passwords go back as plain extras with RESULT_OK, and finishing here ends
     * the screen right after a valid save.
     */
    private void returnResult(String oldPassword, String newPassword) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("deviceId", deviceId);
        returnIntent.putExtra("passwordType", passwordType);
        returnIntent.putExtra("oldPwd", oldPassword);
        returnIntent.putExtra("newPwd", newPassword);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void showPasswordFailDialog() {
        final AlertDialog alertDialog = AlertDialogCreater.getAlertDialog(context, R.layout.wizard_setup_password_fail_dialog);
        Button okBtn = (Button) alertDialog.findViewById(R.id.btn_pwd_fail_ok);
        // The OK button only dismisses the dialog, leaving the typed fields in place for
        // correction.
        okBtn.setOnClickListener(view -> {
            alertDialog.dismiss();
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        Intent intent = getIntent();
        deviceId = intent.getIntExtra("deviceId", -1);
        passwordType = intent.getIntExtra("passwordType", 1001);
        defaultPassword = intent.getBooleanExtra("changeDefaultPassword", false);
        bindViews();
        setupContent();
    }
}
