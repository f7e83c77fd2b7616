package com.velvalia.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.torriza.sighthd.R;
import com.torriza.sighthd.databinding.WizardGuideTroubleshottingBinding;

import java.util.Objects;

/**
 * Wizard step after an outdoor or pan-tilt camera could not be connected: how to reset it. Once
 * it is reset, its own SELECT_* action starts that camera kind again from its add page; the close
 * button cancels the wizard.
 */
public class FragmentOutdoorCameraReset extends WizardStepFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WizardGuideTroubleshottingBinding binding = WizardGuideTroubleshottingBinding.inflate(inflater, container, false);
        binding.imageViewTroubleshottingModel.setImageDrawable(
                ContextCompat.getDrawable(inflater.getContext(), R.mipmap.img_reset_dpp2));
        binding.textViewTroubleshottingSubject.setText(R.string.wizard_guide_troubleshooting_subject_wireless_dcx2);
        binding.btnOkAndReset.setOnClickListener(v -> sendAction(FragmentActivityWizard.getCameraType()));
        ((FragmentActivityWizard) Objects.requireNonNull(getActivity())).initTitle(binding.getRoot(),
                R.string.setting_wizard_title_setup_camera, v -> sendAction(FragmentActivityWizard.CANCEL_WIZARD), null);
        return binding.getRoot();
    }
}
