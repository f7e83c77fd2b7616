/*
 * Click listener for the OK button of the Wi-Fi network dialog. It only holds the dialog's views
 * and, on click, passes them to the fragment's savePassword, which does all the checking and
 * saving.
 */
package com.velvalia.wizard;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * OK of the Wi-Fi network dialog: the fragment checks the entered password against the network's
 * security and keeps it.
 */
public class WifiPasswordConfirmListener implements View.OnClickListener {
    private final FragmentFoundDevices fragment;
    private final View manageWifiView;
    private final EditText passwordEdit;
    private final TextView securityText;
    private final AlertDialog dialog;

    public WifiPasswordConfirmListener(FragmentFoundDevices fragment, View manageWifiView, EditText passwordEdit,
                                       TextView securityText, AlertDialog dialog) {
        this.fragment = fragment;
        this.manageWifiView = manageWifiView;
        this.passwordEdit = passwordEdit;
        this.securityText = securityText;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The clicked view goes along as the last argument, so savePassword sees which button
        // fired as well as the dialog's fields.
        fragment.savePassword(manageWifiView, passwordEdit, securityText, dialog, view);
    }
}
