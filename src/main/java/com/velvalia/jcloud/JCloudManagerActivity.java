/*
 * Runs the cloud account flow (account settings, sign in, sign up, privacy policy, email
 * verification and forgot password) as fragments swapped in one container, each page wired to a
 * listener inside this activity. User actions build request objects and post them through the
 * shared OKHttpAgent singleton. Its callbacks reach RequestListener, which turns them into Handler
 * messages so that MessageHandler handles them on the main thread. MessageHandler closes the
 * loading dialog, then branches on the message kind and on OKHttpAgent's current request code to
 * switch pages, update the UserAccountCache singleton, or show toasts and dialogs.
 */
package com.velvalia.jcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.torriza.sighthd.R;
import com.lorsatec.jcloud.Constants;
import com.lorsatec.jcloud.ForgetPassword;
import com.lorsatec.jcloud.OKHttpAgent;
import com.lorsatec.jcloud.PageEvent;
import com.lorsatec.jcloud.UserActivate;
import com.lorsatec.jcloud.UserLogin;
import com.lorsatec.jcloud.UserSignOut;
import com.lorsatec.jcloud.VerifyEmailResend;
import com.velvalia.jcloud.page.userlogin.AccountSettingHomeFragment;
import com.velvalia.jcloud.page.userlogin.UserAccountCache;
import com.velvalia.jcloud.page.userlogin.UserEmailVerifyFragment;
import com.velvalia.jcloud.page.userlogin.UserForgotPasswordFragment;
import com.velvalia.jcloud.page.userlogin.UserPrivacyPolicyFragment;
import com.velvalia.jcloud.page.userlogin.UserSignInFragment;
import com.velvalia.jcloud.page.userlogin.UserSignUpFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JCloudManagerActivity extends FragmentActivity {
    /**
     * Adds the instance hash in hex after the class name, for example
     * "JCloudManagerActivity@1a2b3c", so log lines from two instances of this activity can be told
     * apart.
     */
    private final String logTag = this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());

    /**
     * Holds the most recently created message dialog; every dismiss method closes whatever this
     * field refers to when the OK button is pressed.
     */
    private Dialog msgDialog = null;
    private ProgressDialog loadingDialog;

    /**
     * Created during construction through Handler's no-Looper constructor, so it binds to the main
     * thread's Looper and every result is handled on the UI thread.
     */
    private MessageHandler handler = new MessageHandler(this);
    /**
     * Kept after sign in is posted so that a later login success can copy the submitted email and
     * password into the account cache.
     */
    UserLogin loginRequest;
    /**
     * Kept after sign up is posted so that the email verification page can resend to the same
     * address.
     */
    UserActivate activateRequest;

    private enum DialogType {EMAIL_FORMAT_ERROR, ACCOUNT_EXIST, PASSWORD_EMPTY, PASSWORD_FORMAT_ERROR, FORGOT_PWD_EMAIL_SEND, EMAIL_SEND, USER_NOT_FOUND, NETWORK_ERROR}

    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {

        /**
         * Weak, so a queued message does not keep a finished activity in memory; handleMessage
         * checks it before doing any work.
         */
        private WeakReference<JCloudManagerActivity> activityRef;

        MessageHandler(JCloudManagerActivity theActivity) {
            this.activityRef = new WeakReference<>(theActivity);
        }

        /**
         * Picks a page-specific reaction by request code, then separately tries to show the
         * server's ErrorDesc text as a toast.
         */
        private void handleFailure(int requestCode, String responseJSON) {
            Log.w(logTag, "MSG_onFail, OKHttpAgent.getRequestCode()= " + requestCode);
            switch (requestCode) {
                case 1001: // login
                    showMessageDialog(DialogType.EMAIL_FORMAT_ERROR);
                    break;

                case 1003: // sign up
                    showMessageDialog(DialogType.ACCOUNT_EXIST);
                    break;
                case 1011:
                    Toast.makeText(JCloudManagerActivity.this, getString(R.string.user_forgot_pwd_not_found), Toast.LENGTH_LONG).show();
                    break;
                case 1015:
                    Log.d(logTag, "msg=CODE_RENAME_DEVICE failed ");
                    break;
                // The cached email and password are cleared even when sign out fails, the same as
                // on success, but no page change follows.
                case 1002: // sign out
                    UserAccountCache.getInstance().setUserEmail("");
                    UserAccountCache.getInstance().setPassWord("");
                    break;
            }

            // Runs for every request code. If the body is not JSON or has no ErrorDesc key,
            // JSONException is caught, the trace is printed and no toast appears.
            String errorDesc = null;
            try {
                errorDesc = (new JSONObject(responseJSON)).get("ErrorDesc").toString();

                MessageTools.showToast(getApplicationContext(), errorDesc);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                int errorCode = (Integer) (new JSONObject(responseJSON)).get("ErrorCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * The request code comes from OKHttpAgent when the message is handled, so it reflects the
         * agent's state at that moment rather than a value carried in the message.
         */
        private void handleSuccess(int requestCode, String msg) {
            Log.w(logTag, "MSG_onSuccess, OKHttpAgent.getRequestCode()= " + requestCode);
            switch (requestCode) {
                case 1001: // login
                    // Stays empty when parsing fails, and that empty ID is still stored and the
                    // account page still shown.
                    String id = "";
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // Data is turned into a string and parsed again, so it works whether Data
                        // is a nested object or a string holding JSON, for example
                        // {"Data":{"_id":"abc"}} gives id "abc".
                        jsonObject = new JSONObject(jsonObject.get("Data").toString());
                        id = jsonObject.get("_id").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UserAccountCache.getInstance().setCloudUserID(id);
                    // Null when no sign in was submitted in this activity instance; the ID is then
                    // cached without email or password.
                    if (loginRequest != null) {
                        UserAccountCache.getInstance().setUserEmail(loginRequest.getUserEmail());
                        UserAccountCache.getInstance().setPassWord(loginRequest.getUserPassword());
                    }
                    Log.i(logTag, "Login success, id=" + id);
                    showAccountSettingPage();
                    break;
                case 1003: // sign up
                    // The verification page that follows reads its address from activateRequest,
                    // which clickCreateAndHeadToEmailVerify set before posting.
                    showEmailVerifyPage();
                    break;
                case 1004:
                    showSignInPage();
                    Toast.makeText(JCloudManagerActivity.this, getResources().getString(R.string.user_login_email_verify_send_success), Toast.LENGTH_LONG).show();
                    break;
                case 1011:
                    Toast.makeText(JCloudManagerActivity.this, getString(R.string.user_login_email_verify_send_success), Toast.LENGTH_LONG).show();
                    break;
                case 1005: {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        String gatewayListJSON = jsonObject.get("Data").toString();
                        jsonObject = new JSONObject(gatewayListJSON);
                        String TMP = jsonObject.get("gateway_entity_id").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 1012: {
                    {
                        LinkedHashMap<String, Object> gatewayListMap =
                                new PageEvent.FetchGatewayListEvent.FetchGatewayListEventMap();

                        // Pairs the event type under map_key with the parsed array under map_obj;
                        // if parsing fails the map holds only the type.
                        gatewayListMap.put("map_key", PageEvent.FetchGatewayListEvent.fetchGatewayListEventType.FETCH_SUCCESS);
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            // The cast expects NumAffected to be a JSON array.
                            JSONArray gatewayListJSON = (JSONArray) jsonObject.get("NumAffected");
                            gatewayListMap.put("map_obj", gatewayListJSON);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                }
                case 1014: {
                    LinkedHashMap<String, Object> connectedSensorListMap =
                            new PageEvent.FetchConnectedSensorListEvent.FetchConnectedSensorListEventMap();

                    connectedSensorListMap.put("map_key", PageEvent.FetchConnectedSensorListEvent.fetchConnectedSensorListEventType.FETCH_SUCCESS);
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        // The cast expects Data to be a JSON array of connected sensors.
                        JSONArray connectedSensorListJSON = (JSONArray) jsonObject.get("Data");
                        connectedSensorListMap.put("map_obj", connectedSensorListJSON);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 1002: // sign out
                    // Signing out clears the locally cached credentials and sends the user back to
                    // the sign-in page.
                    UserAccountCache.getInstance().setUserEmail("");
                    UserAccountCache.getInstance().setPassWord("");
                    showSignInPage();
                    break;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            JCloudManagerActivity activity = activityRef.get();
            // Messages that arrive after the activity has finished or been destroyed are dropped.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
            // Runs before the switch for every message that gets this far, so a 9001 message first
            // closes any open loading dialog and then opens a new one.
            dismissLoading();
            // These what values are the message kinds set by RequestListener (success, failure,
            // failure text, loading, network error). They are not request codes, even where the
            // numbers match.
            switch (msg.what) {
                case 1001:
                    handleSuccess(OKHttpAgent.getRequestCode(), (String) msg.obj);
                    break;

                case 1002:
                    handleFailure(OKHttpAgent.getRequestCode(), (String) msg.obj);
                    break;

                case 1003:
                    MessageTools.showToast(getApplicationContext(), (String) msg.obj);
                    break;

                case 9001:
                    showLoadingMsg();
                    break;

                case 1004:
                    MessageTools.showToast(getApplicationContext(), getApplicationContext().getResources().getString(R.string.network_error));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Agent callbacks may run on any thread, so each one only posts a message and leaves all UI
     * work to MessageHandler.
     */
    private class RequestListener implements OKHttpAgent.IRequestInterface {

        private void sendToHandler(int what, String msg) {
            if (handler == null) return;
            // obtainMessage reuses a pooled Message, and sendToTarget queues it on the handler's
            // main-thread Looper.
            handler.obtainMessage(what, msg).sendToTarget();
        }

        @Override
        public void onRequestSuccess(final String msg) {
            sendToHandler(1001, msg);
        }

        @Override
        public void onRequestFail(final String msg) {
            sendToHandler(1002, msg);
        }

        @Override
        public void showLoading() {
            sendToHandler(9001, null);
        }

        @Override
        public void onRequestFailMsg(String msg) {
            sendToHandler(1003, msg);
        }

        @Override
        public void onNetworkFail(String msg) {
            sendToHandler(1004, msg);
        }
    }

    private class AccountSettingListener implements AccountSettingHomeFragment.OnActionListener {

        @Override
        public void onClickBack() {
            // Returns a cancelled result to the caller before closing this activity.
            setResult(Activity.RESULT_CANCELED);
            JCloudManagerActivity.this.finish();
        }

        @Override
        public void onClickLogin() {
            showSignInPage();
        }

        @Override
        public void onClickSkip() {
            setResult(Activity.RESULT_CANCELED);
            JCloudManagerActivity.this.finish();

        }

        @Override
        public void onClickSignOut() {
            // If posting fails with IOException the failure is only logged; no dialog, toast or
            // loading indicator is shown.
            try {
                UserSignOut userLogout = new UserSignOut();
                OKHttpAgent.getInstance().postRequest(userLogout);
            } catch (IOException e) {
                e.printStackTrace();
                Log.w(logTag, "UserSignOut");
            }
        }
    }

    private class SignInListener implements UserSignInFragment.OnActionListener {
        @Override
        public void clickSignUp() {
            showSignUpPage();
        }

        @Override
        public void clickForgot() {
            showForgotPasswordPage();
        }

        @Override
        public void clickSkip() {
            // Finishes without setResult, so the caller gets Android's default result,
            // RESULT_CANCELED.
            finish();
        }

        @Override
        public void clickSignIn(String email, String password) {
            Log.d(logTag, "- UserSignInFragmentListener, clickSignIn()");
            try {
                // Assigned before posting so the success handler can read the credentials; a later
                // sign in overwrites it.
                loginRequest = new UserLogin(email, password);
                OKHttpAgent.getInstance().postRequest(loginRequest);
            } catch (IOException e) {
                e.printStackTrace();
                Log.w(logTag, "UserLogin");
            }
        }
    }

    private class PrivacyPolicyListener implements UserPrivacyPolicyFragment.OnActionListener {

        @Override
        public void clickBackToSignUp() {
            showSignUpPage();
        }
    }

    private class SignUpListener implements UserSignUpFragment.OnActionListener {

        @Override
        public void clickBack() {
            showSignInPage();

        }

        @Override
        public void clickPrivacyPolicy() {
            showPrivacyPolicyPage();
        }

        @Override
        public void clickCreateAndHeadToEmailVerify(String email,
                                                    String firstName,
                                                    String lastname,
                                                    String password) {
            Log.d(logTag, "- UserSignUpFragmentListener, clickCreateAndHeadToEmailVerify()");
            // Only an empty password is rejected here; email and names go to the server as
            // entered, and the server's failure reply decides the rest.
            if (password.isEmpty()) {
                showMessageDialog(DialogType.PASSWORD_EMPTY);
            } else {
                try {
                    activateRequest = new UserActivate(email, firstName, lastname, password);
                    OKHttpAgent.getInstance().postRequest(activateRequest);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.w(logTag, "UserActivate");
                }
            }
        }
    }

    private class EmailVerifyListener implements UserEmailVerifyFragment.OnActionListener {

        @Override
        public void clickVerifyEmail() {
            // Does nothing if no sign up was submitted in this activity instance, since there is
            // no address to resend to.
            if (activateRequest == null) return;

            try {
                VerifyEmailResend verifyEmailResend = new VerifyEmailResend(activateRequest.getEmail());
                OKHttpAgent.getInstance().postRequest(verifyEmailResend);
            } catch (IOException e) {
                e.printStackTrace();
                Log.w(logTag, "VerifyEmailResend");
            }
        }

        @Override
        public void clickBackToSignIn() {
            showSignInPage();
        }
    }

    private class ForgotPasswordListener implements UserForgotPasswordFragment.OnActionListener {

        @Override
        public void clickBack() {
            showSignInPage();

        }

        @Override
        public void clickReset(String email) {
            try {
                // The email is posted without any local format check; success and failure arrive
                // as request code 1011 in MessageHandler.
                ForgetPassword forgetReset = new ForgetPassword(email);
                OKHttpAgent.getInstance().postRequest(forgetReset);
            } catch (IOException e) {
                e.printStackTrace();
                Log.w(logTag, "ForgetPassword");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide jcloud_container, the view that every page fragment is placed
        // into.
        setContentView(R.layout.activity_jcloud_manager);

        // These two setup calls come before the listener is registered and before the first page
        // is shown.
        Constants.init(this);
        UserAccountCache.getInstance().newInstance(this);
        // Each activity instance installs its own listener on the shared agent, so responses go to
        // whichever instance set it last.
        OKHttpAgent.getInstance().setRequestListener(new RequestListener());
        // The account settings page is always the first page shown.
        showAccountSettingPage();
    }

    @Override
    protected void onDestroy() {
        // Removes the listener before destruction so the agent stops forwarding results to this
        // instance's handler.
        OKHttpAgent.getInstance().setRequestListener(null);
        super.onDestroy();
    }

    private void showFragment(@NonNull Fragment fragment) {
        // Fragments made by the newInstance factories are not inflated from XML, so this check
        // passes for every page shown here.
        if (!fragment.isInLayout()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.jcloud_container, fragment);
            // Allows a response that arrives after onSaveInstanceState to still switch pages
            // without throwing; such a change can be lost if the state is later restored.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Each show method builds a new fragment with a new listener, so no fragment or listener
     * object is reused between visits to a page.
     */
    private void showAccountSettingPage() {
        AccountSettingHomeFragment fragment = AccountSettingHomeFragment.newInstance();
        fragment.setOnActionListener(new AccountSettingListener());
        showFragment(fragment);
    }

    private void showSignInPage() {
        UserSignInFragment fragment = UserSignInFragment.newInstance();
        fragment.setOnActionListener(new SignInListener());
        showFragment(fragment);
    }

    private void showSignUpPage() {
        UserSignUpFragment fragment = UserSignUpFragment.newInstance();
        fragment.setOnActionListener(new SignUpListener());
        showFragment(fragment);
    }

    private void showPrivacyPolicyPage() {
        UserPrivacyPolicyFragment fragment = UserPrivacyPolicyFragment.newInstance();
        fragment.setOnActionListener(new PrivacyPolicyListener());
        showFragment(fragment);
    }

    private void showEmailVerifyPage() {
        UserEmailVerifyFragment fragment = UserEmailVerifyFragment.newInstance();
        fragment.setOnActionListener(new EmailVerifyListener());
        showFragment(fragment);
    }

    private void showForgotPasswordPage() {
        UserForgotPasswordFragment fragment = UserForgotPasswordFragment.newInstance();
        fragment.setOnActionListener(new ForgotPasswordListener());
        showFragment(fragment);
    }


    protected void showLoadingMsg() {
        // A new dialog is created on each call and the field is replaced; the previous dialog was
        // already closed by dismissLoading at the top of handleMessage.
        loadingDialog = new ProgressDialog(this, AlertDialog.THEME_HOLO_LIGHT);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show();
    }

    protected void dismissLoading() {
        // Safe to call when nothing is loading: a null or hidden dialog is skipped.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Inflates a shared layout, sets the title from the dialog type and points the OK button at a
     * dismiss method. Every DialogType has a case, and both email-sent types use the same text.
     */
    private void showMessageDialog(final DialogType dType) {
        View resultDialog = View.inflate(this, R.layout.dialog_user_login_msg, null);
        TextView dialogTitle = resultDialog.findViewById(R.id.userLoginDialogResultTip);
        switch (dType) {
            case FORGOT_PWD_EMAIL_SEND:
            case EMAIL_SEND:
                dialogTitle.setText(R.string.user_forgot_pwd_email_send);
                resultDialog.findViewById(R.id.dialogButtonOK).setOnClickListener(v -> dismissEmailSentDialog(v));
                break;
            case USER_NOT_FOUND:
                dialogTitle.setText(R.string.user_forgot_pwd_not_found);
                resultDialog.findViewById(R.id.dialogButtonOK).setOnClickListener(v -> dismissNotFoundDialog(v));
                break;
            case EMAIL_FORMAT_ERROR:
                dialogTitle.setText(R.string.user_login_sign_in_msg_dialog_email_format_error_title);
                resultDialog.findViewById(R.id.dialogButtonOK).setOnClickListener(v -> dismissEmailFormatDialog(v));
                break;
            case PASSWORD_FORMAT_ERROR:
                dialogTitle.setText(R.string.user_login_sign_up_msg_dialog_password_format_error_title);
                resultDialog.findViewById(R.id.dialogButtonOK).setOnClickListener(v -> dismissPasswordFormatDialog(v));
                break;
            case PASSWORD_EMPTY:
                dialogTitle.setText(R.string.user_login_sign_up_msg_dialog_password_empty_title);
                resultDialog.findViewById(R.id.dialogButtonOK).setOnClickListener(v -> dismissPasswordEmptyDialog(v));
                break;
            case ACCOUNT_EXIST:
                dialogTitle.setText(R.string.user_login_sign_up_msg_dialog_account_exsit_title);
                resultDialog.findViewById(R.id.dialogButtonOK).setOnClickListener(v -> dismissAccountExistDialog(v));
                break;
            case NETWORK_ERROR:
                dialogTitle.setText(R.string.network_error);
                resultDialog.findViewById(R.id.dialogButtonOK).setOnClickListener(v -> dismissNetworkErrorDialog(v));
                break;
        }

        AlertDialog.Builder adb = new AlertDialog.Builder(this, R.style.AppTheme_JswAlertDialog);
        // Cancelable, so the back button or a tap outside also closes the dialog without the OK
        // handler running.
        adb.setView(resultDialog).setCancelable(true);
        // Overwrites the previous reference, so earlier dialogs can no longer be reached through
        // msgDialog.
        msgDialog = adb.create();

        // A dialog just returned by create() is not yet showing, so this check passes for each
        // call.
        if (!msgDialog.isShowing()) {
            msgDialog.show();
        }
    }

    /**
     * The dismiss methods all close msgDialog and accept the clicked view only to fit the
     * click-listener lambda shape.
     */
    private void dismissEmailFormatDialog(View view) {
        msgDialog.dismiss();
    }

    private void dismissAccountExistDialog(View view) {
        msgDialog.dismiss();
    }

    private void dismissPasswordEmptyDialog(View view) {
        msgDialog.dismiss();
    }

    private void dismissPasswordFormatDialog(View view) {
        msgDialog.dismiss();
    }

    private void dismissEmailSentDialog(View view) {
        msgDialog.dismiss();
    }

    private void dismissNotFoundDialog(View view) {
        msgDialog.dismiss();
    }

    /**
     * Like the others, this acts on the dialog in msgDialog at click time, which is the last one
     * created.
     */
    private void dismissNetworkErrorDialog(View view) {
        msgDialog.dismiss();
    }
 }
