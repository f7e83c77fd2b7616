/*
 * Holds direct references to the views of the setting_sensor_select_devices layout, so callers can
 * reach eleven LinearLayout rows and eleven ImageView items without searching the view tree
 * themselves. Both inflate overloads build the layout and pass its root to bind. bind looks up all
 * twenty-two views by resource ID and builds the binding only when every one of them is present.
 * The private constructor is reached only from bind, and it sets each final field once. If any
 * lookup fails, bind throws a NullPointerException naming the missing ID instead of returning a
 * partial binding.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

/**
 * Implements ViewBinding so that generic code can get the root through getRoot. Once bind returns,
 * every public view field is non-null.
 */
public final class SettingSensorSelectDevicesBinding implements ViewBinding {
  /**
   * Typed as a plain View rather than a layout subclass, so bind needs no cast and accepts any
   * root type. getRoot returns this same object.
   */
  @NonNull
  private final View rootView;

  /**
   * The eleven sensorList fields are the LinearLayout rows looked up first in bind. None can be
   * null, because bind throws before construction if one is missing.
   */
  @NonNull
  public final LinearLayout sensorListButton;

  @NonNull
  public final LinearLayout sensorListDoorChime;

  @NonNull
  public final LinearLayout sensorListMotion;

  @NonNull
  public final LinearLayout sensorListPanicButton;

  @NonNull
  public final LinearLayout sensorListPower;

  @NonNull
  public final LinearLayout sensorListRemoter;

  @NonNull
  public final LinearLayout sensorListSiren;

  @NonNull
  public final LinearLayout sensorListSmartPanel;

  @NonNull
  public final LinearLayout sensorListSmoke;

  @NonNull
  public final LinearLayout sensorListWaterLeak;

  @NonNull
  public final LinearLayout sensorListWindows;

  /**
   * The eleven setupSelect fields are ImageView items looked up after the rows. They are equally
   * required, so a tree without one of them makes bind throw.
   */
  @NonNull
  public final ImageView setupSelectButton;

  @NonNull
  public final ImageView setupSelectDoorChime;

  @NonNull
  public final ImageView setupSelectGateMaglock;

  @NonNull
  public final ImageView setupSelectGatePir;

  @NonNull
  public final ImageView setupSelectIndoorSiren;

  @NonNull
  public final ImageView setupSelectPanicButton;

  @NonNull
  public final ImageView setupSelectPowerSwitch;

  @NonNull
  public final ImageView setupSelectRemoter;

  @NonNull
  public final ImageView setupSelectSmartPanel;

  @NonNull
  public final ImageView setupSelectSmokeDetector;

  @NonNull
  public final ImageView setupSelectWaterLeak;

  /**
   * Only stores the views it receives, in the order bind passes them, and does no lookups or
   * checks of its own.
   */
  private SettingSensorSelectDevicesBinding(@NonNull View rootView,
      @NonNull LinearLayout sensorListButton, @NonNull LinearLayout sensorListDoorChime,
      @NonNull LinearLayout sensorListMotion, @NonNull LinearLayout sensorListPanicButton,
      @NonNull LinearLayout sensorListPower, @NonNull LinearLayout sensorListRemoter,
      @NonNull LinearLayout sensorListSiren, @NonNull LinearLayout sensorListSmartPanel,
      @NonNull LinearLayout sensorListSmoke, @NonNull LinearLayout sensorListWaterLeak,
      @NonNull LinearLayout sensorListWindows, @NonNull ImageView setupSelectButton,
      @NonNull ImageView setupSelectDoorChime, @NonNull ImageView setupSelectGateMaglock,
      @NonNull ImageView setupSelectGatePir, @NonNull ImageView setupSelectIndoorSiren,
      @NonNull ImageView setupSelectPanicButton, @NonNull ImageView setupSelectPowerSwitch,
      @NonNull ImageView setupSelectRemoter, @NonNull ImageView setupSelectSmartPanel,
      @NonNull ImageView setupSelectSmokeDetector, @NonNull ImageView setupSelectWaterLeak) {
    this.rootView = rootView;
    this.sensorListButton = sensorListButton;
    this.sensorListDoorChime = sensorListDoorChime;
    this.sensorListMotion = sensorListMotion;
    this.sensorListPanicButton = sensorListPanicButton;
    this.sensorListPower = sensorListPower;
    this.sensorListRemoter = sensorListRemoter;
    this.sensorListSiren = sensorListSiren;
    this.sensorListSmartPanel = sensorListSmartPanel;
    this.sensorListSmoke = sensorListSmoke;
    this.sensorListWaterLeak = sensorListWaterLeak;
    this.sensorListWindows = sensorListWindows;
    this.setupSelectButton = setupSelectButton;
    this.setupSelectDoorChime = setupSelectDoorChime;
    this.setupSelectGateMaglock = setupSelectGateMaglock;
    this.setupSelectGatePir = setupSelectGatePir;
    this.setupSelectIndoorSiren = setupSelectIndoorSiren;
    this.setupSelectPanicButton = setupSelectPanicButton;
    this.setupSelectPowerSwitch = setupSelectPowerSwitch;
    this.setupSelectRemoter = setupSelectRemoter;
    this.setupSelectSmartPanel = setupSelectSmartPanel;
    this.setupSelectSmokeDetector = setupSelectSmokeDetector;
    this.setupSelectWaterLeak = setupSelectWaterLeak;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingSensorSelectDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no container-derived layout parameters and stays
    // unattached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingSensorSelectDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets LayoutInflater build layout parameters that suit parent
    // without attaching the root; the attach is done separately below.
    View root = inflater.inflate(R.layout.setting_sensor_select_devices, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingSensorSelectDevicesBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID of the
    // lookup that failed, which the message after the block reports.
    int id;
    // Each lookup breaks out of missingId on null, so reaching the return means all twenty-two
    // views were found. For example, if sensor_list_motion is absent, the first two lookups
    // succeed, id is left as R.id.sensor_list_motion, and control jumps to the exception.
    missingId: {
      id = R.id.sensor_list_button;
      LinearLayout sensorListButton = rootView.findViewById(id);
      if (sensorListButton == null) {
        break missingId;
      }

      id = R.id.sensor_list_door_chime;
      LinearLayout sensorListDoorChime = rootView.findViewById(id);
      if (sensorListDoorChime == null) {
        break missingId;
      }

      id = R.id.sensor_list_motion;
      LinearLayout sensorListMotion = rootView.findViewById(id);
      if (sensorListMotion == null) {
        break missingId;
      }

      id = R.id.sensor_list_panic_button;
      LinearLayout sensorListPanicButton = rootView.findViewById(id);
      if (sensorListPanicButton == null) {
        break missingId;
      }

      id = R.id.sensor_list_power;
      LinearLayout sensorListPower = rootView.findViewById(id);
      if (sensorListPower == null) {
        break missingId;
      }

      id = R.id.sensor_list_remoter;
      LinearLayout sensorListRemoter = rootView.findViewById(id);
      if (sensorListRemoter == null) {
        break missingId;
      }

      id = R.id.sensor_list_siren;
      LinearLayout sensorListSiren = rootView.findViewById(id);
      if (sensorListSiren == null) {
        break missingId;
      }

      id = R.id.sensor_list_smart_panel;
      LinearLayout sensorListSmartPanel = rootView.findViewById(id);
      if (sensorListSmartPanel == null) {
        break missingId;
      }

      id = R.id.sensor_list_smoke;
      LinearLayout sensorListSmoke = rootView.findViewById(id);
      if (sensorListSmoke == null) {
        break missingId;
      }

      id = R.id.sensor_list_water_leak;
      LinearLayout sensorListWaterLeak = rootView.findViewById(id);
      if (sensorListWaterLeak == null) {
        break missingId;
      }

      id = R.id.sensor_list_windows;
      LinearLayout sensorListWindows = rootView.findViewById(id);
      if (sensorListWindows == null) {
        break missingId;
      }

      // From here on the lookups target ImageView items. A view with a matching ID but a different
      // class fails the assignment with a ClassCastException rather than reaching the null check.
      id = R.id.setup_select_button;
      ImageView setupSelectButton = rootView.findViewById(id);
      if (setupSelectButton == null) {
        break missingId;
      }

      id = R.id.setup_select_door_chime;
      ImageView setupSelectDoorChime = rootView.findViewById(id);
      if (setupSelectDoorChime == null) {
        break missingId;
      }

      id = R.id.setup_select_gate_maglock;
      ImageView setupSelectGateMaglock = rootView.findViewById(id);
      if (setupSelectGateMaglock == null) {
        break missingId;
      }

      id = R.id.setup_select_gate_pir;
      ImageView setupSelectGatePir = rootView.findViewById(id);
      if (setupSelectGatePir == null) {
        break missingId;
      }

      id = R.id.setup_select_indoor_siren;
      ImageView setupSelectIndoorSiren = rootView.findViewById(id);
      if (setupSelectIndoorSiren == null) {
        break missingId;
      }

      id = R.id.setup_select_panic_button;
      ImageView setupSelectPanicButton = rootView.findViewById(id);
      if (setupSelectPanicButton == null) {
        break missingId;
      }

      id = R.id.setup_select_power_switch;
      ImageView setupSelectPowerSwitch = rootView.findViewById(id);
      if (setupSelectPowerSwitch == null) {
        break missingId;
      }

      id = R.id.setup_select_remoter;
      ImageView setupSelectRemoter = rootView.findViewById(id);
      if (setupSelectRemoter == null) {
        break missingId;
      }

      id = R.id.setup_select_smart_panel;
      ImageView setupSelectSmartPanel = rootView.findViewById(id);
      if (setupSelectSmartPanel == null) {
        break missingId;
      }

      id = R.id.setup_select_smoke_detector;
      ImageView setupSelectSmokeDetector = rootView.findViewById(id);
      if (setupSelectSmokeDetector == null) {
        break missingId;
      }

      id = R.id.setup_select_water_leak;
      ImageView setupSelectWaterLeak = rootView.findViewById(id);
      if (setupSelectWaterLeak == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order exactly. Many of them share a
      // type, so swapping two would still compile but bind the wrong views.
      return new SettingSensorSelectDevicesBinding(rootView, sensorListButton, sensorListDoorChime,
          sensorListMotion, sensorListPanicButton, sensorListPower, sensorListRemoter,
          sensorListSiren, sensorListSmartPanel, sensorListSmoke, sensorListWaterLeak,
          sensorListWindows, setupSelectButton, setupSelectDoorChime, setupSelectGateMaglock,
          setupSelectGatePir, setupSelectIndoorSiren, setupSelectPanicButton,
          setupSelectPowerSwitch, setupSelectRemoter, setupSelectSmartPanel, setupSelectSmokeDetector,
          setupSelectWaterLeak);
    }
    // getResourceName turns the numeric ID into its package:type/name form, so the message names
    // the layout entry rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of building a binding with a null field, keeps the NonNull contract
    // on every public view field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
