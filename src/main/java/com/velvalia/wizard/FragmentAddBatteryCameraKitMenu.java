/*
 * Shows the battery camera kit menu page: a back button and three choices. Each choice sends the
 * host FragmentActivityWizard a Bundle with an "action" code and a "wifi_pairing" flag through
 * FragmentCallBack.
 */
package com.velvalia.wizard;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torriza.sighthd.R;

import org.jetbrains.annotations.NotNull;

public class FragmentAddBatteryCameraKitMenu extends Fragment
{
    /**
     * Set in onAttach, and null until then; each button press uses it.
     */
    FragmentCallBack callBack = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View myView = inflater.inflate(R.layout.setting_wizard_page_add_battery_camera_kit_menu, container, false);

        TextView actionBarTitle = myView.findViewById(R.id.actionBarTitle);
        if (actionBarTitle != null) {
            // getActivity is assumed non-null here, since onCreateView runs while the fragment is
            // attached.
            actionBarTitle.setText(getActivity().getText(com.torriza.sighthd.R.string.sc_title_setup));
        }

        // Back goes to the activity's own back handling, not to a wizard action code.
        myView.findViewById(R.id.actionBarBtnBack).setOnClickListener(this::onBackClick);
        myView.findViewById(R.id.btnSettingWizardPageAddBatteryCameraKitWithWiFi).setOnClickListener(this::onWifiPairingClick);
        myView.findViewById(R.id.btnSettingWizardPageAddBatteryCameraKit).setOnClickListener(this::onDirectPairingClick);
        myView.findViewById(R.id.btnSettingWizardPageAddDeviceTipsSearchLan).setOnClickListener(this::onSearchLanClick);
        
        return myView;
    }

    private void onBackClick(View view)
    {
        getActivity().onBackPressed();
    }

    /**
     * Every outgoing choice carries both keys, so the host can read the flag even for action 2.
     */
    private void sendActionWithPairing(int action, boolean wifiPairing)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("action", action);
        bundle.putBoolean("wifi_pairing", wifiPairing);
        callBack.fragmentCallBack(bundle);
    }
    
    private void onWifiPairingClick(View view)
    {
        // This button and the next send the same action 11 and differ only in the wifi_pairing
        // flag.
        sendActionWithPairing(11, true);
    }

    private void onDirectPairingClick(View view)
    {
        sendActionWithPairing(11, false);
    }

    private void onSearchLanClick(View view)
    {
        // Sends action 2 with wifi_pairing false.
        sendActionWithPairing(2, false);
    }
    
    @Override
    public void onAttach(@NotNull Context context) 
    {
        if (context instanceof Activity) {
            // The cast fails with ClassCastException if the host is not a FragmentActivityWizard.
            callBack = (FragmentActivityWizard) context;
        }
		super.onAttach(context);
	}

    @Override
    public void onAttach(@NotNull Activity activity) 
    {
        // Only below API 23 does this overload set callBack; on newer levels the Context overload
        // sets it.
        if (Build.VERSION.SDK_INT < 23) {
            callBack = (FragmentActivityWizard) activity;
        }
		super.onAttach(activity);
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }    
}
