/*
 * Binds the setting_wizard_page_add_battery_camera_kit_menu layout, whose root must be a
 * LinearLayout, and exposes five views from it. Two buttons are required, while one further
 * button, an ImageView and a TextView are optional and may be null on the binding. bind looks them
 * up in field order and builds the binding only if both required buttons exist. Otherwise it
 * throws a NullPointerException naming the first missing required ID.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

public final class SettingWizardPageAddBatteryCameraKitMenuBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnSettingWizardPageAddBatteryCameraKit;

  /**
   * Nullable because bind stores whatever findViewById returns without checking it, so callers
   * must test this button before use.
   */
  @Nullable
  public final Button btnSettingWizardPageAddBatteryCameraKitWithWiFi;

  @NonNull
  public final Button btnSettingWizardPageAddDeviceTipsSearchLan;

  /**
   * Optional like the WithWiFi button, and so is tvSettingWizardPageAddDeviceTitle below; either
   * may be null whenever the inflated tree has no view with that ID.
   */
  @Nullable
  public final ImageView ivSettingWizardPowerCable;

  @Nullable
  public final TextView tvSettingWizardPageAddDeviceTitle;

  private SettingWizardPageAddBatteryCameraKitMenuBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnSettingWizardPageAddBatteryCameraKit,
      @Nullable Button btnSettingWizardPageAddBatteryCameraKitWithWiFi,
      @NonNull Button btnSettingWizardPageAddDeviceTipsSearchLan,
      @Nullable ImageView ivSettingWizardPowerCable,
      @Nullable TextView tvSettingWizardPageAddDeviceTitle) {
    this.rootView = rootView;
    this.btnSettingWizardPageAddBatteryCameraKit = btnSettingWizardPageAddBatteryCameraKit;
    this.btnSettingWizardPageAddBatteryCameraKitWithWiFi = btnSettingWizardPageAddBatteryCameraKitWithWiFi;
    this.btnSettingWizardPageAddDeviceTipsSearchLan = btnSettingWizardPageAddDeviceTipsSearchLan;
    this.ivSettingWizardPowerCable = ivSettingWizardPowerCable;
    this.tvSettingWizardPageAddDeviceTitle = tvSettingWizardPageAddDeviceTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingWizardPageAddBatteryCameraKitMenuBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingWizardPageAddBatteryCameraKitMenuBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.setting_wizard_page_add_battery_camera_kit_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingWizardPageAddBatteryCameraKitMenuBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnSettingWizardPageAddBatteryCameraKit;
      Button btnSettingWizardPageAddBatteryCameraKit = rootView.findViewById(id);
      if (btnSettingWizardPageAddBatteryCameraKit == null) {
        break missingId;
      }

      // No null check here: a missing view leaves the local null, and id is overwritten by the
      // next lookup, so this ID can never appear in the error message.
      id = R.id.btnSettingWizardPageAddBatteryCameraKitWithWiFi;
      Button btnSettingWizardPageAddBatteryCameraKitWithWiFi = rootView.findViewById(id);

      // This is the second required button. If it is absent, id holds this ID when the block
      // exits, whether or not the optional lookup before it also failed.
      id = R.id.btnSettingWizardPageAddDeviceTipsSearchLan;
      Button btnSettingWizardPageAddDeviceTipsSearchLan = rootView.findViewById(id);
      if (btnSettingWizardPageAddDeviceTipsSearchLan == null) {
        break missingId;
      }

      id = R.id.ivSettingWizardPowerCable;
      ImageView ivSettingWizardPowerCable = rootView.findViewById(id);

      id = R.id.tvSettingWizardPageAddDeviceTitle;
      TextView tvSettingWizardPageAddDeviceTitle = rootView.findViewById(id);

      // Reached only when both required buttons were found; the three optional values are passed
      // on as returned, possibly null.
      return new SettingWizardPageAddBatteryCameraKitMenuBinding((LinearLayout) rootView,
          btnSettingWizardPageAddBatteryCameraKit, btnSettingWizardPageAddBatteryCameraKitWithWiFi,
          btnSettingWizardPageAddDeviceTipsSearchLan, ivSettingWizardPowerCable,
          tvSettingWizardPageAddDeviceTitle);
    }
    // Only the two required IDs can reach here, since only their checks break out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
