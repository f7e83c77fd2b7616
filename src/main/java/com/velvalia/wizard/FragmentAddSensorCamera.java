package com.velvalia.wizard;

import android.view.View;

import com.torriza.sighthd.databinding.SettingWizardPageAddDeviceBinding;

/**
 * Wizard step of the sensor camera: it is found through its own access point ("ZenreLin-") and
 * then set up by NewSetupCameraActivity, or added by hand; it has no Bluetooth and no P2P LAN add.
 */
public class FragmentAddSensorCamera extends FragmentAddDevice {

    @Override
    void showWays(SettingWizardPageAddDeviceBinding binding) {
        binding.tvSettingWizardPageAddDeviceTipsSearchBLE.setVisibility(View.GONE);
        binding.btnWizardAddDeviceFromLan.setVisibility(View.GONE);
    }
}
