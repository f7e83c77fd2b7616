/*
 * Binds the setting_wizard layout, whose root must be a RelativeLayout, and exposes its single
 * ViewAnimator so callers can switch between its child views. inflate builds the layout and hands
 * it to bind. bind finds the ViewAnimator by ID and throws a NullPointerException naming that ID
 * if it is absent.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

public final class SettingWizardBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewAnimator viewAnimatorSettingWizard;

  private SettingWizardBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewAnimator viewAnimatorSettingWizard) {
    this.rootView = rootView;
    this.viewAnimatorSettingWizard = viewAnimatorSettingWizard;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingWizardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingWizardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.setting_wizard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingWizardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This is the only lookup, so whenever the block is left by a break, id is always
      // R.id.viewAnimatorSettingWizard.
      id = R.id.viewAnimatorSettingWizard;
      ViewAnimator viewAnimatorSettingWizard = rootView.findViewById(id);
      if (viewAnimatorSettingWizard == null) {
        break missingId;
      }

      // The cast requires the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException here, after the ViewAnimator lookup has already succeeded.
      return new SettingWizardBinding((RelativeLayout) rootView, viewAnimatorSettingWizard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
