package com.velvalia.wizard;

import android.view.View;

import com.torriza.sighthd.databinding.SettingWizardPageAddDeviceBinding;

/**
 * Wizard step of the outdoor and pan-tilt cameras: the add-device page without Bluetooth. The LAN
 * search of these cameras lists every hit (showOutdoorDeviceList) and its failure offers the reset
 * step (FragmentOutdoorCameraReset).
 */
public class FragmentAddOutdoorCamera extends FragmentAddDevice {

    @Override
    void showWays(SettingWizardPageAddDeviceBinding binding) {
        binding.tvSettingWizardPageAddDeviceTipsSearchBLE.setVisibility(View.GONE);
    }
}
