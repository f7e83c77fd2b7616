/*
 * Wraps the setting_wizard_ble_tutorial_dcx4 layout, exposing nothing but its LinearLayout root
 * through getRoot. The inflate overloads build the layout and delegate to bind, which rejects a
 * null root and casts it before constructing the binding.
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

public final class SettingWizardBleTutorialDcx4Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SettingWizardBleTutorialDcx4Binding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingWizardBleTutorialDcx4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingWizardBleTutorialDcx4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.setting_wizard_ble_tutorial_dcx4, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingWizardBleTutorialDcx4Binding bind(@NonNull View rootView) {
    // Needed because a null would survive the cast below and leave getRoot returning null despite
    // its NonNull annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast fixes the root type; a layout whose root is not a LinearLayout fails here with
    // ClassCastException.
    return new SettingWizardBleTutorialDcx4Binding((LinearLayout) rootView);
  }
}
