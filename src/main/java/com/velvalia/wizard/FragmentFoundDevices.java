/*
 * Handles the found-device step. It shows the device ID from the arguments, asks for a new device
 * password, then lets the user pick one of the camera's Wi-Fi networks and enter its password.
 * onActivityCreated fills the title views and loads the camera's Wi-Fi list from
 * FragmentActivityWizard. While no new password is stored, it opens a non-cancelable password
 * dialog. A valid password can open an SSID list, and picking an entry opens the Wi-Fi settings
 * dialog. The "tips to live" button copies newPassword, wifiPassword and selectedWifi into static
 * fields of FragmentActivityWizard, then sends action 14.
 */
package com.velvalia.wizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.torriza.sighthd.R;
import com.lorsatec.utility.XmlTagReplace;
import com.p2p.extend.Ex_SWifiAp;

import java.util.ArrayList;
import java.util.Objects;

public class FragmentFoundDevices extends Fragment {

    FragmentCallBack callBack = null;
    /**
     * Filled in onActivityCreated. The spinner items and the SSID list dialog are built from it in
     * the same order, so their positions index straight into it.
     */
    private ArrayList<Ex_SWifiAp> wifiList;
    /**
     * Starts empty, so the password dialog opens on the first onActivityCreated. It changes only
     * after onNewPasswordConfirmed accepts an entry.
     */
    private String newPassword = "";
    /**
     * Stays null until onPasswordEntered accepts a password. The stored value has passed through
     * XmlTagReplace.replaceAll.
     */
    private String wifiPassword;
    private Ex_SWifiAp selectedWifi;

    private TextView titleView;
    private TextView nameView;
    private TextView routerView;

    /**
     * Does nothing for a null view. Otherwise it closes the soft keyboard attached to that view's
     * window.
     */
    private void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Maps enctype codes 0 to 6 to fixed labels, and any other value to the localized Unknown
     * string. The "None" label for code 1 matters because onPasswordEntered compares against it to
     * let an open network skip password checks.
     */
    private String getSecurityName(byte enctype){
        String stType = "";

        if ( enctype == 0 ) {
            stType = "Invalid";
        }
        else if ( enctype == 1 )
        {
            stType = "None";
        }
        else if ( enctype == 2 ) {
            stType = "WEP";
        }
        else if( enctype == 6 )
        {
            stType = "WPA2 AES";
        }
        else if( enctype == 5 )
        {
            stType = "WPA2 TKIP";
        }
        else if ( enctype == 4 ) {
            stType = "WPA AES" ;
        }
        else if ( enctype == 3 ) {
            stType = "WPA TKIP";
        }
        else
        {
            stType = getText(R.string.Unknown).toString();
        }

        return stType;
    }

    /**
     * The values go into static fields before the callback, so the activity can read them while
     * handling action 14. They may still be empty or null if the dialogs were never completed.
     */
    private void onNextClicked(View view) {
        FragmentActivityWizard.newPassword = newPassword;
        FragmentActivityWizard.wifiPassword = wifiPassword;
        FragmentActivityWizard.mWifi = selectedWifi;

        Bundle data = new Bundle();
        data.putInt("action", 14);
        callBack.fragmentCallBack(data);
    }

    /**
     * The field is stored even when wifi is null. The router label is updated only when both the
     * view and wifi exist, showing getStringOfSSID(0).
     */
    private void  setSelectedWifi(Ex_SWifiAp wifi)
    {
        selectedWifi = wifi;
        if ( routerView != null && wifi != null ) {
            routerView.setText(wifi.getStringOfSSID(0));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // show the device id in the title and name views
        Bundle bundle = getArguments();
        if (bundle != null) {
            String deviceId = bundle.getString("DID");
            if (deviceId != null && nameView != null) {
                // Without a title view, the ID is appended to the name label's text. Otherwise,
                // for a title "Found" and an ID "ABC", the title becomes "ABC Found" and the name
                // becomes "ABC".
                if (titleView == null) {
                    nameView.setText(nameView.getText().toString() + deviceId);
                } else {
                    titleView.setText(deviceId + " " + titleView.getText().toString());
                    nameView.setText(deviceId);
                }
            }
        }

        // Get exist WIFI list from camera
        wifiList = FragmentActivityWizard.getCameraWifiList();

        // ask for a new device password until one is set
        if (newPassword == null || newPassword.length() == 0) {
            showChangePasswordDialog();
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_wizard_page_found_device, container, false);

        titleView = (TextView) view.findViewById(R.id.tvSettingWizardPageFoundDeviceTitle);
        nameView = (TextView) view.findViewById(R.id.tvSettingWizardPageFoundDeviceName);
        routerView = (TextView) view.findViewById(R.id.tvSettingWizardPageFoundRouter);

        View tipsToLiveBtn = view.findViewById(R.id.tvSettingWizardPageFoundDeviceTipsToLive);
        // The only way forward from this page; it hands the collected values to the activity.
        tipsToLiveBtn.setOnClickListener((v) -> onNextClicked(v));

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        if (context instanceof Activity){
            // The host must be a FragmentActivityWizard, or this cast throws ClassCastException.
            callBack = (FragmentActivityWizard) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        // The callback is assigned here only below API level M. At M and above the Context
        // overload is relied on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.callBack = (FragmentActivityWizard) activity;
        }

        super.onAttach(activity);
    }

    /**
     * Reuses the change-password layout with the old-password row and the cancel button hidden.
     * Because the dialog is not cancelable, it closes only when onNewPasswordConfirmed accepts the
     * input.
     */
    private void showChangePasswordDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();
        alertDialog.setTitle(R.string.dialog_ModifyDevPasswd);
        alertDialog.setIcon(android.R.drawable.ic_menu_more);
        alertDialog.setCancelable(false);
        View viewChangeDevPass = alertDialog.getLayoutInflater().inflate(R.layout.modify_dev_passwd, null);
        alertDialog.setView(viewChangeDevPass);
        LinearLayout layoutOldPassword = (LinearLayout) viewChangeDevPass.findViewById(R.id.layoutOldPassword);
        final EditText newPasswordEditText = (EditText) viewChangeDevPass.findViewById(R.id.edtNewPassword);
        final EditText newPasswordRepeatEditText = (EditText) viewChangeDevPass.findViewById(R.id.edtConfirmPassword);
        Button btn_done = (Button) viewChangeDevPass.findViewById(R.id.btnOK);
        Button btn_cancel = (Button) viewChangeDevPass.findViewById(R.id.btnCancel);
        btn_cancel.setVisibility(View.GONE);
        layoutOldPassword.setVisibility(View.GONE);
        btn_done.setOnClickListener(v -> onNewPasswordConfirmed(newPasswordEditText, newPasswordRepeatEditText, alertDialog, v));

        alertDialog.show();
    }

    /**
     * Checks in order: both fields filled, the entry differs from the default password resource,
     * and both entries match. On any failure a toast is shown and the dialog stays open. For
     * example, "abc" and "abd" fail only the last check.
     */
    private void onNewPasswordConfirmed(EditText newPasswordEditText,
                                        EditText newPasswordRepeatEditText,
                                        AlertDialog alertDialog,
                                        View view) {
        FragmentActivity fragmentActivity = Objects.requireNonNull(getActivity());
        String defaultPassword = fragmentActivity.getResources().getString(R.string.device_default_security_psw);
        String newPassword = newPasswordEditText.getText().toString();
        String newPasswordRepeat = newPasswordRepeatEditText.getText().toString();

        if (newPassword.length() == 0 || newPasswordRepeat.length() == 0)
            Toast.makeText(getActivity(), R.string.tips_all_field_can_not_empty, Toast.LENGTH_SHORT).show();
        else if (newPassword.equals(defaultPassword))
            Toast.makeText(getActivity(), R.string.tips_new_passwords_the_same_as_old, Toast.LENGTH_SHORT).show();
        else if(!newPassword.equals(newPasswordRepeat))
            Toast.makeText(getActivity(), R.string.tips_new_passwords_do_not_match, Toast.LENGTH_SHORT).show();
        else {
            // The local newPassword shadows the field, so this explicit this. is what stores it.
            this.newPassword = newPassword;
            // The network dialogs open only if no Wi-Fi password has been set yet and the camera
            // reported at least one network. Otherwise the flow simply closes the password dialog.
            if ((wifiPassword == null || wifiPassword.length() == 0) && wifiList.size() > 0) {
                showWifiNetworksDialog();
            }
            alertDialog.dismiss();
        }
    }

    /**
     * A checked box shows the text in plain form, and an unchecked box masks it again.
     */
    private void setupPasswordForEditText(EditText edt_passwd, CheckBox chb_showhiddenpassword) {
        chb_showhiddenpassword.setOnCheckedChangeListener((compoundButton, isCheck) -> {
            if (!isCheck) {
                edt_passwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                edt_passwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
    }

    /**
     * Builds the Wi-Fi settings dialog without showing it. A separate list of SSIDs is shown
     * first, and picking an entry opens the settings dialog through onWifiItemSelected.
     */
    private void showWifiNetworksDialog() {
        FragmentActivity fragmentActivity = getActivity();
        AlertDialog ad = new AlertDialog.Builder(fragmentActivity, AlertDialog.THEME_HOLO_LIGHT).create();
        ad.setTitle(getText(R.string.dialog_ManagWiFiNetworks));
        ad.setIcon(android.R.drawable.ic_menu_more);
        View v_manage_wifi = ad.getLayoutInflater().inflate(R.layout.manage_device_wifi, null);
        ad.setView(v_manage_wifi);
        final Spinner spin_wifi_ssid = (Spinner) v_manage_wifi.findViewById(R.id.spinWiFiSSID);
        final TextView txt_wifi_signal = (TextView) v_manage_wifi.findViewById(R.id.txtWiFiSignal);
        final TextView txt_wifi_security = (TextView) v_manage_wifi.findViewById(R.id.txtWiFiSecurity);
        final EditText edt_wifi_password = (EditText) v_manage_wifi.findViewById(R.id.edtWiFiPassword);
        final CheckBox chb_show_hidden_password = (CheckBox) v_manage_wifi.findViewById(R.id.chbShowHiddenPassword);
        final Button btn_ok = (Button) v_manage_wifi.findViewById(R.id.btn_ok);
        final Button btn_cancel = (Button) v_manage_wifi.findViewById(R.id.btn_cancel);

        // cancel button is hidden for camera type 38 or in ethernet mode
        int supportedCameraType = FragmentActivityWizard.CAMERA_TYPE;
        int visibility = ( supportedCameraType == 38 || WizardHelper.getInstance(getActivity()).isEthernetMode() ) ? View.GONE : View.VISIBLE;
        btn_cancel.setVisibility(visibility);

        String[] items = new String[wifiList.size()];
        for (int i = 0; i < wifiList.size(); i++) {
            byte[] ssid = wifiList.get(i).ssid;
            // The SSID bytes are decoded with the platform default charset. trim removes leading
            // and trailing characters up to U+0020, which includes NUL padding.
            items[i] = new String(ssid).trim();
        }
        // nothing to select: disable the selection region
        if (wifiList.size() == 0)
        {
            spin_wifi_ssid.setEnabled(false);
            btn_ok.setEnabled(false);
            chb_show_hidden_password.setEnabled(false);
            edt_wifi_password.setEnabled(false);
        }

        fragmentActivity = getActivity();
        Objects.requireNonNull(fragmentActivity);
        Context context = (Context) fragmentActivity;
        int layoutResId = android.R.layout.simple_spinner_item;
        ArrayAdapter<String> spinWifiAdapter = new ArrayAdapter<>(context, layoutResId, items);
        spinWifiAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin_wifi_ssid.setAdapter(spinWifiAdapter);
        // Keeps selectedWifi, the security label and the signal text in step with the spinner. For
        // example, a signal of 72 is shown as "72 %".
        spin_wifi_ssid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
                setSelectedWifi(wifiList.get(position));
                txt_wifi_security.setText(getSecurityName( selectedWifi.enctype ));
                txt_wifi_signal.setText(selectedWifi.signal + " %");
            }

            @Override
            public void onNothingSelected(AdapterView<?> a) {
            }
        });

        // Converts an extra 5 dp of left padding to pixels; at density 2.0 that adds 10 px.
        final float scale = this.getActivity().getResources().getDisplayMetrics().density;
        chb_show_hidden_password.setPadding(
                chb_show_hidden_password.getPaddingLeft() + (int) (5.0f * scale), chb_show_hidden_password.getPaddingTop(),
                chb_show_hidden_password.getPaddingRight(), chb_show_hidden_password.getPaddingBottom()
        );

        setupPasswordForEditText(edt_wifi_password, chb_show_hidden_password);

        final AlertDialog wifiAlertDialog = ad;

        // The OK handling lives in WifiPasswordConfirmListener, which is given this fragment and
        // the views it needs.
        btn_ok.setOnClickListener(new WifiPasswordConfirmListener(this, v_manage_wifi, edt_wifi_password, txt_wifi_security, wifiAlertDialog));

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v_manage_wifi);
                ad.dismiss();
            }
        });

        // Entry i of this list is wifiList entry i, because both are built from items in the same
        // order.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getText(R.string.sc_network_hint));
        builder.setItems(items, (dialogInterface, i) -> onWifiItemSelected(spin_wifi_ssid, txt_wifi_security, txt_wifi_signal, wifiAlertDialog, dialogInterface, i));

        builder.show();
    }

    /**
     * Syncs the spinner and labels to the picked network, then shows the settings dialog prepared
     * by showWifiNetworksDialog.
     */
    private void onWifiItemSelected(Spinner spin_wifi_ssid,
                                    TextView txt_wifi_security,
                                    TextView txt_wifi_signal,
                                    AlertDialog wifiAlertDialog,
                                    DialogInterface dialogInterface,
                                    int i) {
        spin_wifi_ssid.setSelection(i);
        setSelectedWifi(wifiList.get(i));
        txt_wifi_security.setText(getSecurityName(selectedWifi.enctype));
        txt_wifi_signal.setText(selectedWifi.signal + " %");
        wifiAlertDialog.show();
    }

    /**
     * Public entry point that lets an outside listener run the private validation below.
     */
    public void savePassword(View v_manage_wifi, EditText edt_wifi_password, TextView txt_wifi_security, AlertDialog wifiAlertDialog, View view) {
        onPasswordEntered(v_manage_wifi, edt_wifi_password, txt_wifi_security, wifiAlertDialog, view);
    }

    /**
     * When the security label reads "None", any text is accepted, even empty. Otherwise the
     * password must be non-empty and its length must lie within the integer resources. If the
     * bounds were 8 and 63, "1234567" would fail with the formatted length toast. Accepted text is
     * escaped and the dialog dismissed; on failure the dialog stays open.
     */
    private void onPasswordEntered(View v_manage_wifi,
                                   EditText edt_wifi_password,
                                   TextView txt_wifi_security,
                                   AlertDialog wifiAlertDialog,
                                   View view) {
        hideKeyboard(v_manage_wifi);
        String wifiPassword = edt_wifi_password.getText().toString();
        int minWifiPasswdLength = getResources().getInteger(com.lorsatec.ipcamapi.R.integer.wifi_password_length_min);
        int maxWifiPasswdLength = getResources().getInteger(com.lorsatec.ipcamapi.R.integer.wifi_password_length_max);
        if (txt_wifi_security.getText().toString().equals("None")) {
            this.wifiPassword = XmlTagReplace.replaceAll(wifiPassword);
            wifiAlertDialog.dismiss();
        } else if (wifiPassword.length() == 0) {
            Toast.makeText(getActivity(), R.string.tips_all_field_can_not_empty, Toast.LENGTH_SHORT).show();
        } else if (wifiPassword.length() < minWifiPasswdLength || wifiPassword.length() > maxWifiPasswdLength) {
            String format = getString(R.string.tips_fail_set_password_length);
            Toast.makeText(getActivity(), String.format(format, minWifiPasswdLength, maxWifiPasswdLength), Toast.LENGTH_SHORT).show();
        } else {
            this.wifiPassword = XmlTagReplace.replaceAll(wifiPassword);
            wifiAlertDialog.dismiss();
        }
    }
}
