package com.velvalia.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.torriza.sighthd.databinding.SettingWizardPageAddDeviceBinding;

/**
 * Wizard step of the IP camera: the ways to add one. Bluetooth sends ADD_BLE_CAM, the LAN tips
 * button ADD_EXIST_DEVICES (the manual add screen, as on the battery kit menu), "add from LAN"
 * SEARCH_LAN_DEVICES and the Wi-Fi direct picture SEARCH_DEVICES (the camera's own access point).
 */
public class FragmentAddDevice extends WizardStepFragment {

    /**
     * The ways that this kind of camera offers; the IP camera has them all.
     */
    void showWays(SettingWizardPageAddDeviceBinding binding) {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SettingWizardPageAddDeviceBinding binding = SettingWizardPageAddDeviceBinding.inflate(inflater, container, false);
        binding.tvSettingWizardPageAddDeviceTipsSearchBLE.setOnClickListener(
                v -> sendAction(FragmentActivityWizard.ADD_BLE_CAM));
        binding.btnSettingWizardPageAddDeviceTipsSearchLan.setOnClickListener(
                v -> sendAction(FragmentActivityWizard.ADD_EXIST_DEVICES));
        binding.btnWizardAddDeviceFromLan.setOnClickListener(
                v -> sendAction(FragmentActivityWizard.SEARCH_LAN_DEVICES));
        binding.ivSettingWizardPageAddDeviceTipsSearchWifiDirect.setOnClickListener(
                v -> sendAction(FragmentActivityWizard.SEARCH_DEVICES));
        showWays(binding);
        return binding.getRoot();
    }
}
