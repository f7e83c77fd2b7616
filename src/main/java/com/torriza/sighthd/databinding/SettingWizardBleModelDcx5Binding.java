/*
 * Wraps the setting_wizard_ble_model_dcx5 layout and keeps only its LinearLayout root, since no
 * child views are exposed. inflate builds the tree and passes it to bind, which checks and casts
 * the root before calling the private constructor.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

public final class SettingWizardBleModelDcx5Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SettingWizardBleModelDcx5Binding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingWizardBleModelDcx5Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingWizardBleModelDcx5Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.setting_wizard_ble_model_dcx5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingWizardBleModelDcx5Binding bind(@NonNull View rootView) {
    // Without this check, a null root would pass through the cast unchanged and be stored, and
    // getRoot would then return null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a LinearLayout throws ClassCastException here.
    return new SettingWizardBleModelDcx5Binding((LinearLayout) rootView);
  }
}
