/*
 * Builds a non-cancelable dialog from a layout, with a spinner of SSIDs, signal and security
 * labels, a password field with a show toggle, and OK and Cancel buttons. initDialog supplies the
 * list and callback, and createDialog reads them when building the views. The selected network is
 * kept in a field that the spinner listener updates and the OK handler reads.
 */
package com.lorsatec.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.p2p.extend.Ex_SWifiAp;
import com.torriza.sighthd.R;

import java.util.ArrayList;

/**
 * Lets the user pick one of the Wi-Fi networks that a device found and type its password. OK
 * reports the network and the password, Cancel reports the cancel; both close the dialog.
 */
public class WiFiListDialog {
    private final Context context;
    /**
     * Starts empty; initDialog replaces it with the caller's list, held by reference and indexed
     * by spinner position on each selection.
     */
    private ArrayList<Ex_SWifiAp> wifiList = new ArrayList<>();
    private ModifyWiFiCallback callback;
    /**
     * Written by the spinner listener and read by OK; it stays null only when the list is empty.
     */
    private Ex_SWifiAp selectedWifi;

    public interface ModifyWiFiCallback {
        void onCancelClick(View v);

        void onWiFiSelected(View v, String password, Ex_SWifiAp wifi);
    }

    public WiFiListDialog(Context context) {
        this.context = context;
    }

    /**
     * Must come before createDialog, which reads both fields.
     */
    public void initDialog(ArrayList<Ex_SWifiAp> wifiList, ModifyWiFiCallback callback) {
        this.wifiList = wifiList;
        this.callback = callback;
    }

    /**
     * The spinner lists the SSIDs in list order; the signal and security labels follow the
     * selection. With no network, OK stays disabled.
     */
    public void createDialog(CharSequence title) {
        View view = LayoutInflater.from(context).inflate(R.layout.manage_device_wifi, null);
        // Because the dialog is not cancelable, back and outside touches do not close it, so only
        // OK and Cancel end it, each calling the callback once.
        AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_menu_more)
                .setView(view)
                .setCancelable(false)
                .create();
        Spinner ssidSpinner = (Spinner) view.findViewById(R.id.spinWiFiSSID);
        TextView signalText = (TextView) view.findViewById(R.id.txtWiFiSignal);
        TextView securityText = (TextView) view.findViewById(R.id.txtWiFiSecurity);
        EditText passwordEdit = (EditText) view.findViewById(R.id.edtWiFiPassword);
        CheckBox showPassword = (CheckBox) view.findViewById(R.id.chbShowHiddenPassword);
        Button okButton = (Button) view.findViewById(R.id.btn_ok);

        // There is one entry per network in list order, so the position in onItemSelected indexes
        // wifiList directly.
        String[] ssids = new String[wifiList.size()];
        for (int i = 0; i < ssids.length; i++) {
            ssids[i] = wifiList.get(i).getStringOfSSID(0);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, ssids);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ssidSpinner.setAdapter(adapter);
        ssidSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                selectedWifi = wifiList.get(position);
                // For example, a signal of 72 shows as "72 %".
                signalText.setText(selectedWifi.signal + " %");
                securityText.setText(getSecurityName(selectedWifi.enctype));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        if (!wifiList.isEmpty()) {
            // The selection is preset so OK has a network before the spinner reports its first
            // selection.
            selectedWifi = wifiList.get(0);
        }
        okButton.setEnabled(!wifiList.isEmpty());
        // Checked shows the password as plain text; unchecked masks it.
        showPassword.setOnCheckedChangeListener((button, checked) -> passwordEdit.setTransformationMethod(checked
                ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance()));
        okButton.setOnClickListener(v -> {
            // The dialog closes before the callback runs, and the password goes as typed, possibly
            // empty.
            dialog.dismiss();
            callback.onWiFiSelected(v, passwordEdit.getText().toString(), selectedWifi);
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            callback.onCancelClick(v);
        });
        dialog.show();
    }

    /**
     * Labels of the AP encryption types (AUTH_AV_IO_Proto.IOCTRL_WIFIAPENC_*).
     */
    private String getSecurityName(byte enctype) {
        // Any byte outside 0..6, negative ones included, falls to the localized default label.
        switch (enctype) {
            case 0:
                return "Invalid";
            case 1:
                return "None";
            case 2:
                return "WEP";
            case 3:
                return "WPA TKIP";
            case 4:
                return "WPA AES";
            case 5:
                return "WPA2 TKIP";
            case 6:
                return "WPA2 AES";
            default:
                return context.getString(R.string.Unknown);
        }
    }
}
