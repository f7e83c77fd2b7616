package com.zenrelin.wizard;

import android.app.Activity;
import android.os.Bundle;

import com.torriza.sighthd.R;
import com.torriza.sighthd.databinding.ActivityScSetupCameraNewBinding;
import com.zenrelin.CommonTools;
import com.zenrelin.JswOmgWebFailEnum;
import com.zenrelin.OnOmgWebListener;

/**
 * Last step of the sensor-camera setup. The screen before it (the wizard or the first guide) has
 * set the camera's name, DID and password on the web controller; this one enrolls that camera to
 * the web account and shows the result. Next closes it, back to the device list.
 */
public class NewSetupCameraActivity extends Activity implements OnOmgWebListener {
    private ActivityScSetupCameraNewBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityScSetupCameraNewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.textDest.setText(R.string.wizard_camera_enrolling);
        binding.btnNext.setEnabled(false);
        binding.btnNext.setOnClickListener(v -> finish());

        CommonTools.getWebController(this).setListener(this);
        CommonTools.addCamDevice(this);
    }

    /**
     * The listener runs off the UI thread.
     */
    private void showResult(int resId) {
        runOnUiThread(() -> {
            binding.textWait.setText(resId);
            binding.btnNext.setEnabled(true);
        });
    }

    @Override
    public void onEnrollSuccess() {
        showResult(R.string.wizard_camera_enrolled);
    }

    @Override
    public void onEnrollFail(JswOmgWebFailEnum failEnum) {
        showResult(R.string.setting_wizard_outdoor_setup_failed_tips);
    }

    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLoginFail(JswOmgWebFailEnum failEnum) {
    }
}
