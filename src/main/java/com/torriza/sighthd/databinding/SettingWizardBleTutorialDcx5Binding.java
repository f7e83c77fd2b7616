/*
 * Wraps the setting_wizard_ble_tutorial_dcx5 layout and stores only its LinearLayout root, with no
 * child view fields. inflate builds the tree and hands it to bind, the only path to the private
 * constructor, which null-checks and casts the root.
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

public final class SettingWizardBleTutorialDcx5Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SettingWizardBleTutorialDcx5Binding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingWizardBleTutorialDcx5Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingWizardBleTutorialDcx5Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.setting_wizard_ble_tutorial_dcx5, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingWizardBleTutorialDcx5Binding bind(@NonNull View rootView) {
    // A null root would otherwise cast without error and be stored, so this check keeps getRoot
    // non-null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is some other type than LinearLayout.
    return new SettingWizardBleTutorialDcx5Binding((LinearLayout) rootView);
  }
}
