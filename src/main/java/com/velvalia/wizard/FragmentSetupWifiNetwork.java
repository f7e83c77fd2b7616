/*
 * Lets the user pick one of the camera's Wi-Fi networks from a spinner, enter its password and
 * hand both to the hosting wizard activity, or else skip or cancel this step. onCreateView binds
 * the widgets and sets the title bar's cancel action. onActivityCreated then reads the network
 * list from FragmentActivityWizard, fills the spinner with trimmed SSID strings and wires the
 * buttons. The spinner listener tracks the chosen network in selectedWifi, which is published
 * through the static FragmentActivityWizard.mWifi when OK is pressed, while the password travels
 * in a Bundle.
 */
package com.velvalia.wizard;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torriza.sighthd.R;
import com.p2p.extend.Ex_SWifiAp;

import java.util.ArrayList;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class FragmentSetupWifiNetwork extends Fragment {

    private Spinner ssidSpinner;
    private EditText wifiPasswordEdit;
    private ImageView wifiPwdToggle;
    private Button okButton;
    private Button skipButton;
    /**
     * This is the same list the spinner was built from, so spinner positions index into it
     * directly.
     */
    private ArrayList<Ex_SWifiAp> wifiList;
    /**
     * Null until the spinner reports a selection; it is copied to FragmentActivityWizard.mWifi on
     * OK.
     */
    private Ex_SWifiAp selectedWifi;
    private FragmentCallBack callBack = null;
    /**
     * True masks the password field and false shows it plainly; flipped on each toggle click.
     */
    private boolean wifiPwdVisible = true;

    public FragmentSetupWifiNetwork() {
    }

    private final View.OnClickListener wifiToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            wifiPwdVisible = !wifiPwdVisible;
            // The icon is only swapped while attached, since ContextCompat needs a Context; the
            // transformation below still changes either way.
            if (getActivity() != null) {
                wifiPwdToggle.setImageDrawable(ContextCompat.getDrawable(getActivity(), wifiPwdVisible ? R.mipmap.img_n_show_setup : R.mipmap.img_n_hide_setup));
            }
            if (wifiPwdVisible) {
                wifiPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                wifiPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        }
    };

    private final View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (isInputValid()) {
                // The network goes through the static field rather than the bundle, and it is set
                // before the callback fires.
                FragmentActivityWizard.mWifi = selectedWifi;
                Bundle bundle = new Bundle();
                bundle.putString("wifiPassword", wifiPasswordEdit.getText().toString().trim());
                // Action 19 carries the trimmed password; the skip path sends action 20 with no
                // other values.
                bundle.putInt("action", 19);
                callBack.fragmentCallBack(bundle);
            }
        }

        private boolean isInputValid() {
            return true;
        }
    };

    private final View.OnClickListener skipClickListener = view -> {
        skipWifiSetup(view);
    };

    /**
     * Wired to the title bar in onCreateView; it finishes the whole wizard activity, not just this
     * step.
     */
    private final View.OnClickListener cancelClickListener = view -> {
        cancelWifiSetup(view);
    };

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        callBack = context instanceof Activity ? (FragmentActivityWizard) context : null;
    }

    @Override
    public void onAttach(@NotNull Activity activity) {
        super.onAttach(activity);

        // Assigned on every API level here, unlike the password step, which does so only below 23.
        callBack = (FragmentActivityWizard) activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstaanceState) {

        super.onActivityCreated(savedInstaanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {

            // getBoolean returns false when the key is absent, so the skip button is hidden unless
            // the arguments ask for it; with no arguments at all, the layout's own visibility
            // stays.
            boolean visibleSkip = bundle.getBoolean("visibleSkipButton");

            skipButton.setVisibility((visibleSkip) ? View.VISIBLE : View.GONE);
        }
        wifiList = FragmentActivityWizard.getCameraWifiList();
        wifiPwdToggle.setOnClickListener(wifiToggleListener);
        okButton.setOnClickListener(okClickListener);
        skipButton.setOnClickListener(skipClickListener);

        // SSIDs arrive as byte arrays and are decoded with the platform default charset; trim also
        // strips trailing NUL padding, since it removes every character up to U+0020 at both ends.
        String[] ssidList = new String[wifiList.size()];

        for (int i = 0; i < wifiList.size(); ++i) {
            byte[] ssidByte = wifiList.get(i).ssid;
            ssidList[i] = new String(ssidByte);
            ssidList[i] = ssidList[i].trim();
        }

        ArrayAdapter arrayAdapter = new ArrayAdapter(Objects.requireNonNull(getActivity()), android.R.layout.simple_spinner_item, ssidList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ssidSpinner.setAdapter(arrayAdapter);
        // Positions match wifiList indexes because the adapter array was built in list order.
        ssidSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedWifi = wifiList.get(ssidSpinner.getSelectedItemPosition());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceObject) {

        View view = inflater.inflate(R.layout.wizard_outdoor_cam_setup_wifi, viewGroup, false);
        ssidSpinner = view.findViewById(R.id.spinWiFiSSID);
        wifiPasswordEdit = view.findViewById(R.id.edtWiFiPassword);
        wifiPwdToggle = view.findViewById(R.id.view_wifi_pwd);
        okButton = view.findViewById(R.id.btnOdCamSetWiFiOk);
        skipButton = view.findViewById(R.id.btnOdCamSkipSetWiFi);
        ((FragmentActivityWizard) Objects.requireNonNull(getActivity())).initTitle(view, R.string.setting_wizard_title_setup_camera, null, cancelClickListener);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void skipWifiSetup(View view) {

        Bundle bundle = new Bundle();
        bundle.putInt("action", 20);
        callBack.fragmentCallBack(bundle);
    }

    private void cancelWifiSetup(View view) {

        // RESULT_CANCELED tells the caller of the wizard activity that setup was abandoned, and
        // finish then closes it.
        Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

}
