package com.zenrelin.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torriza.sighthd.R;

/**
 * Setup guide offered after an OV camera was saved in ActivitySetting, which has set its name, DID
 * and password on the web controller. Once the camera is on, the guide goes on to
 * NewSetupCameraActivity; its close button leaves the camera as saved.
 */
public class FirstGuideOnActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_guide_pre_operation);
        ((TextView) findViewById(R.id.wizardTopTitle)).setText(R.string.setting_wizard_title_setup_camera);
        findViewById(R.id.wizardTopRightBtn).setVisibility(View.INVISIBLE);
        findViewById(R.id.wizardTopLeftBtn).setOnClickListener(v -> finish());
        ((ImageView) findViewById(R.id.imageViewPreOperationModel)).setImageDrawable(
                ContextCompat.getDrawable(this, R.mipmap.img_without_ethernet_tutorial_dcx1_1));
        ((TextView) findViewById(R.id.textViewPreOperationModelSubject)).setText(
                R.string.wizard_guide_pre_operation_subject_wireless_dcx1);
        findViewById(R.id.btnYesAndContinue).setOnClickListener(v -> onContinueClick());
    }

    private void onContinueClick() {
        startActivity(new Intent(this, NewSetupCameraActivity.class));
        finish();
    }
}
