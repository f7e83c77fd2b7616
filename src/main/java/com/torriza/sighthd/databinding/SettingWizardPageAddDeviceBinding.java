/*
 * Holds typed references to the views of the add-device wizard page layout, so callers can use
 * fields instead of repeated lookups. Callers get an instance from inflate, which inflates the
 * layout and hands its root to bind, or they call bind directly on a view already inflated from
 * that layout. bind looks up each required child by ID in a fixed order and fails on the first one
 * missing; the power-cable image is the one child allowed to be absent. The root must be a
 * RelativeLayout and is exposed twice, through getRoot and through the page layout field.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

public final class SettingWizardPageAddDeviceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnSettingWizardPageAddDeviceTipsSearchLan;

  @NonNull
  public final Button btnWizardAddDeviceFromLan;

  @NonNull
  public final ImageView ivSettingWizardPageAddDeviceTipsSearchWifiDirect;

  /**
   * May be null: bind stores whatever the lookup returns without checking, so callers must test it
   * before use.
   */
  @Nullable
  public final ImageView ivSettingWizardPowerCable;

  /**
   * Same object as the root returned by getRoot, not a separate child.
   */
  @NonNull
  public final RelativeLayout rlSettingWizardPageAddDevice;

  @NonNull
  public final Button tvSettingWizardPageAddDeviceTipsSearchBLE;

  @NonNull
  public final View tvSettingWizardPageAddDeviceTipsSearchWifiDirect;

  @NonNull
  public final TextView tvSettingWizardPageAddDeviceTitle;

  private SettingWizardPageAddDeviceBinding(@NonNull RelativeLayout rootView,
      @NonNull Button btnSettingWizardPageAddDeviceTipsSearchLan,
      @NonNull Button btnWizardAddDeviceFromLan,
      @NonNull ImageView ivSettingWizardPageAddDeviceTipsSearchWifiDirect,
      @Nullable ImageView ivSettingWizardPowerCable,
      @NonNull RelativeLayout rlSettingWizardPageAddDevice,
      @NonNull Button tvSettingWizardPageAddDeviceTipsSearchBLE,
      @NonNull View tvSettingWizardPageAddDeviceTipsSearchWifiDirect,
      @NonNull TextView tvSettingWizardPageAddDeviceTitle) {
    this.rootView = rootView;
    this.btnSettingWizardPageAddDeviceTipsSearchLan = btnSettingWizardPageAddDeviceTipsSearchLan;
    this.btnWizardAddDeviceFromLan = btnWizardAddDeviceFromLan;
    this.ivSettingWizardPageAddDeviceTipsSearchWifiDirect = ivSettingWizardPageAddDeviceTipsSearchWifiDirect;
    this.ivSettingWizardPowerCable = ivSettingWizardPowerCable;
    this.rlSettingWizardPageAddDevice = rlSettingWizardPageAddDevice;
    this.tvSettingWizardPageAddDeviceTipsSearchBLE = tvSettingWizardPageAddDeviceTipsSearchBLE;
    this.tvSettingWizardPageAddDeviceTipsSearchWifiDirect = tvSettingWizardPageAddDeviceTipsSearchWifiDirect;
    this.tvSettingWizardPageAddDeviceTitle = tvSettingWizardPageAddDeviceTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingWizardPageAddDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingWizardPageAddDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params from the parent while
    // leaving attachment to the step below; attachToParent true with a null parent throws at
    // addView.
    View root = inflater.inflate(R.layout.setting_wizard_page_add_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingWizardPageAddDeviceBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing required view.
    int id;
    // The id assigned before each lookup is kept after a break, so the message below names the
    // view that was missing; e.g. if only the title is absent, id still holds
    // tvSettingWizardPageAddDeviceTitle.
    missingId: {
      id = R.id.btnSettingWizardPageAddDeviceTipsSearchLan;
      Button btnSettingWizardPageAddDeviceTipsSearchLan = rootView.findViewById(id);
      if (btnSettingWizardPageAddDeviceTipsSearchLan == null) {
        break missingId;
      }

      id = R.id.btnWizardAddDeviceFromLan;
      Button btnWizardAddDeviceFromLan = rootView.findViewById(id);
      if (btnWizardAddDeviceFromLan == null) {
        break missingId;
      }

      id = R.id.ivSettingWizardPageAddDeviceTipsSearchWifiDirect;
      ImageView ivSettingWizardPageAddDeviceTipsSearchWifiDirect = rootView.findViewById(id);
      if (ivSettingWizardPageAddDeviceTipsSearchWifiDirect == null) {
        break missingId;
      }

      id = R.id.ivSettingWizardPowerCable;
      // No null check here: a layout without this image still binds, leaving the field null.
      ImageView ivSettingWizardPowerCable = rootView.findViewById(id);

      // The root is reused rather than looked up; if the inflated root is not a RelativeLayout
      // this cast throws ClassCastException.
      RelativeLayout rlSettingWizardPageAddDevice = (RelativeLayout) rootView;

      id = R.id.tvSettingWizardPageAddDeviceTipsSearchBLE;
      Button tvSettingWizardPageAddDeviceTipsSearchBLE = rootView.findViewById(id);
      if (tvSettingWizardPageAddDeviceTipsSearchBLE == null) {
        break missingId;
      }

      id = R.id.tvSettingWizardPageAddDeviceTipsSearchWifiDirect;
      View tvSettingWizardPageAddDeviceTipsSearchWifiDirect = rootView.findViewById(id);
      if (tvSettingWizardPageAddDeviceTipsSearchWifiDirect == null) {
        break missingId;
      }

      id = R.id.tvSettingWizardPageAddDeviceTitle;
      TextView tvSettingWizardPageAddDeviceTitle = rootView.findViewById(id);
      if (tvSettingWizardPageAddDeviceTitle == null) {
        break missingId;
      }

      return new SettingWizardPageAddDeviceBinding((RelativeLayout) rootView,
          btnSettingWizardPageAddDeviceTipsSearchLan, btnWizardAddDeviceFromLan,
          ivSettingWizardPageAddDeviceTipsSearchWifiDirect, ivSettingWizardPowerCable,
          rlSettingWizardPageAddDevice, tvSettingWizardPageAddDeviceTipsSearchBLE,
          tvSettingWizardPageAddDeviceTipsSearchWifiDirect, tvSettingWizardPageAddDeviceTitle);
    }
    // Turns the numeric ID into its resource name so the error says which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
