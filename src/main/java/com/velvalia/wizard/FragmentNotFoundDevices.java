package com.velvalia.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.torriza.sighthd.R;

import java.util.Objects;

/**
 * Wizard step shown when no camera access point turned up. Trying again sends DEVICES_NOT_FOUND,
 * which rescans and goes back to the add page of the camera kind; the close button cancels the
 * wizard.
 */
public class FragmentNotFoundDevices extends WizardStepFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_wizard_page_not_found_device, container, false);
        view.findViewById(R.id.btnWizardNotFoundRetry).setOnClickListener(
                v -> sendAction(FragmentActivityWizard.DEVICES_NOT_FOUND));
        ((FragmentActivityWizard) Objects.requireNonNull(getActivity())).initTitle(view, R.string.setting_wizard_title_setup_camera,
                v -> sendAction(FragmentActivityWizard.CANCEL_WIZARD), null);
        return view;
    }
}
