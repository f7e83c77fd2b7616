/*
 * Wraps the setting_wizard_ble_model_dcx4 layout, which exposes no child views, so the binding
 * only holds and returns its LinearLayout root. Both inflate overloads inflate the layout and pass
 * the root to bind, the only route to the private constructor.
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

public final class SettingWizardBleModelDcx4Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SettingWizardBleModelDcx4Binding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingWizardBleModelDcx4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingWizardBleModelDcx4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.setting_wizard_ble_model_dcx4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingWizardBleModelDcx4Binding bind(@NonNull View rootView) {
    // Casting null would succeed and store null, so this check is what keeps getRoot from ever
    // returning null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout root must be a LinearLayout; any other type throws ClassCastException at this
    // cast.
    return new SettingWizardBleModelDcx4Binding((LinearLayout) rootView);
  }
}
