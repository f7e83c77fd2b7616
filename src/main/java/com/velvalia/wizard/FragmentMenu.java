package com.velvalia.wizard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.torriza.sighthd.R;

import java.util.Objects;

/**
 * First wizard step when show_wizard_menu is set: the kinds of device that can be added. A choice
 * is sent to the host activity as its SELECT_* action (the wired camera as SEARCH_WIRED_DEVICES);
 * the top bar's close button cancels the wizard.
 */
public class FragmentMenu extends WizardStepFragment {

    /**
     * Button id and the action that it sends.
     */
    private static final int[][] CHOICES = {
            {R.id.btnWizardMenuIpCam, FragmentActivityWizard.SELECT_IP_CAM},
            {R.id.btnWizardMenuOutdoorCam, FragmentActivityWizard.SELECT_OUTDOOR_CAM},
            {R.id.btnWizardMenuOutdoorPtCam, FragmentActivityWizard.SELECT_OUTDOOR_PT_CAM},
            {R.id.btnWizardMenuIndoorPtCam, FragmentActivityWizard.SELECT_INDOOR_PT_CAM},
            {R.id.btnWizardMenuWireCam, FragmentActivityWizard.SEARCH_WIRED_DEVICES},
            {R.id.btnWizardMenuSensorCam, FragmentActivityWizard.SELECT_SENSOR_CAM},
            {R.id.btnWizardMenuDoorbellCam, FragmentActivityWizard.SELECT_DOORBELL_CAM},
            {R.id.btnWizardMenuBatCamKit, FragmentActivityWizard.SELECT_BAT_CAM_KIT},
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_wizard_page_menu, container, false);
        for (int[] choice : CHOICES) {
            view.findViewById(choice[0]).setOnClickListener(v -> sendAction(choice[1]));
        }
        ((FragmentActivityWizard) Objects.requireNonNull(getActivity())).initTitle(view, R.string.sc_title_sensor,
                v -> sendAction(FragmentActivityWizard.CANCEL_WIZARD), null);
        return view;
    }
}
