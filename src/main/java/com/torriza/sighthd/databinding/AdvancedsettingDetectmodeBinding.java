/*
 * Binds the advancedsetting_detectmode layout to typed fields, so callers reach its views without
 * repeated lookups. Either inflate overload inflates the layout and passes the new root to bind.
 * bind looks up every required id in a fixed order, wraps the included action bar in its own
 * binding, and hands all results to the private constructor. The constructor only stores
 * references, so the fields point into that one inflated tree. A missing required view stops bind
 * with a NullPointerException naming the resource, before any instance exists.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;
import com.kyleduo.switchbutton.SwitchButton;

public final class AdvancedsettingDetectmodeBinding implements ViewBinding {
  /**
   * Root of the inflated tree, typed LinearLayout because bind casts the view it receives to that
   * type; reachable from outside only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding rather than a View: it is built from the view found under action_bar_root and
   * gives typed access to that included layout's children.
   */
  @NonNull
  public final ActionbarTitleBinding actionBarRoot;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageView ivIpdSensitivity;

  @NonNull
  public final LinearLayout linearLayoutIpdSensitivityLevel;

  @NonNull
  public final LinearLayout linearLayoutMotionDetectLevel;

  @NonNull
  public final LinearLayout linearLayoutMotionDetectLevelDay;

  @NonNull
  public final LinearLayout linearLayoutMotionDetectLevelNight;

  @NonNull
  public final LinearLayout linearLayoutRoiObjectSwitch;

  @NonNull
  public final ListView lvContent;

  @NonNull
  public final SeekBar sBarMotionDetectionDay;

  @NonNull
  public final SeekBar sBarMotionDetectionNight;

  @NonNull
  public final SeekBar sBarSensitivity;

  @NonNull
  public final SwitchButton swPerson;

  @NonNull
  public final SwitchButton swPet;

  @NonNull
  public final SwitchButton swShowDetectionArea;

  @NonNull
  public final SwitchButton swVehicle;

  /**
   * Bound as a LinearLayout container, like tvRegionOfNonInterest below, so code using either must
   * treat it as a layout.
   */
  @NonNull
  public final LinearLayout tvRegionOfInterest;

  @NonNull
  public final LinearLayout tvRegionOfNonInterest;

  @NonNull
  public final TextView txtIpdHigh;

  @NonNull
  public final TextView txtIpdLow;

  @NonNull
  public final TextView txtIpdSensitivity;

  @NonNull
  public final TextView txtMotionDetectDay;

  @NonNull
  public final TextView txtMotionDetectNight;

  /**
   * Only assigns fields. Being private, it is reached only from bind, which has already found and
   * null-checked every argument.
   */
  private AdvancedsettingDetectmodeBinding(@NonNull LinearLayout rootView,
      @NonNull ActionbarTitleBinding actionBarRoot, @NonNull ImageView image,
      @NonNull ImageView ivIpdSensitivity, @NonNull LinearLayout linearLayoutIpdSensitivityLevel,
      @NonNull LinearLayout linearLayoutMotionDetectLevel,
      @NonNull LinearLayout linearLayoutMotionDetectLevelDay,
      @NonNull LinearLayout linearLayoutMotionDetectLevelNight,
      @NonNull LinearLayout linearLayoutRoiObjectSwitch, @NonNull ListView lvContent,
      @NonNull SeekBar sBarMotionDetectionDay, @NonNull SeekBar sBarMotionDetectionNight,
      @NonNull SeekBar sBarSensitivity, @NonNull SwitchButton swPerson, @NonNull SwitchButton swPet,
      @NonNull SwitchButton swShowDetectionArea, @NonNull SwitchButton swVehicle,
      @NonNull LinearLayout tvRegionOfInterest, @NonNull LinearLayout tvRegionOfNonInterest,
      @NonNull TextView txtIpdHigh, @NonNull TextView txtIpdLow, @NonNull TextView txtIpdSensitivity,
      @NonNull TextView txtMotionDetectDay, @NonNull TextView txtMotionDetectNight) {
    this.rootView = rootView;
    this.actionBarRoot = actionBarRoot;
    this.image = image;
    this.ivIpdSensitivity = ivIpdSensitivity;
    this.linearLayoutIpdSensitivityLevel = linearLayoutIpdSensitivityLevel;
    this.linearLayoutMotionDetectLevel = linearLayoutMotionDetectLevel;
    this.linearLayoutMotionDetectLevelDay = linearLayoutMotionDetectLevelDay;
    this.linearLayoutMotionDetectLevelNight = linearLayoutMotionDetectLevelNight;
    this.linearLayoutRoiObjectSwitch = linearLayoutRoiObjectSwitch;
    this.lvContent = lvContent;
    this.sBarMotionDetectionDay = sBarMotionDetectionDay;
    this.sBarMotionDetectionNight = sBarMotionDetectionNight;
    this.sBarSensitivity = sBarSensitivity;
    this.swPerson = swPerson;
    this.swPet = swPet;
    this.swShowDetectionArea = swShowDetectionArea;
    this.swVehicle = swVehicle;
    this.tvRegionOfInterest = tvRegionOfInterest;
    this.tvRegionOfNonInterest = tvRegionOfNonInterest;
    this.txtIpdHigh = txtIpdHigh;
    this.txtIpdLow = txtIpdLow;
    this.txtIpdSensitivity = txtIpdSensitivity;
    this.txtMotionDetectDay = txtMotionDetectDay;
    this.txtMotionDetectNight = txtMotionDetectNight;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdvancedsettingDetectmodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so layout parameters declared on the root element are not resolved against
    // any container, and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdvancedsettingDetectmodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because with true, LayoutInflater returns the parent
    // instead of the inflated view, and bind needs the inflated root. A non-null parent still
    // supplies the root's layout parameters.
    View root = inflater.inflate(R.layout.advancedsetting_detectmode, parent, false);
    // Attaching by hand gives the same tree as inflating with attachment while keeping the new
    // root for bind. attachToParent true needs a non-null parent, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdvancedsettingDetectmodeBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names it.
    int id;
    // Labeled block used for early exit: every break jumps past the return to the error path, with
    // id still holding the id being checked.
    missingId: {
      // Each step assigns id before its lookup, so the error message names exactly the view that
      // was not found.
      id = R.id.action_bar_root;
      View actionBarRoot = rootView.findViewById(id);
      if (actionBarRoot == null) {
        break missingId;
      }
      // Binding of the included layout's children is delegated; only the presence of
      // action_bar_root itself is checked here.
      ActionbarTitleBinding binding_actionBarRoot = ActionbarTitleBinding.bind(actionBarRoot);

      id = R.id.image;
      ImageView image = rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      // Lookups run in a fixed order. If txtIpdLow is absent while every earlier view exists, the
      // block exits with id equal to R.id.txtIpdLow, and the views after it are never looked up.
      id = R.id.ivIpdSensitivity;
      ImageView ivIpdSensitivity = rootView.findViewById(id);
      if (ivIpdSensitivity == null) {
        break missingId;
      }

      id = R.id.linearLayoutIpdSensitivityLevel;
      LinearLayout linearLayoutIpdSensitivityLevel = rootView.findViewById(id);
      if (linearLayoutIpdSensitivityLevel == null) {
        break missingId;
      }

      id = R.id.linearLayoutMotionDetectLevel;
      LinearLayout linearLayoutMotionDetectLevel = rootView.findViewById(id);
      if (linearLayoutMotionDetectLevel == null) {
        break missingId;
      }

      id = R.id.linearLayoutMotionDetectLevelDay;
      LinearLayout linearLayoutMotionDetectLevelDay = rootView.findViewById(id);
      if (linearLayoutMotionDetectLevelDay == null) {
        break missingId;
      }

      id = R.id.linearLayoutMotionDetectLevelNight;
      LinearLayout linearLayoutMotionDetectLevelNight = rootView.findViewById(id);
      if (linearLayoutMotionDetectLevelNight == null) {
        break missingId;
      }

      id = R.id.linearLayoutRoiObjectSwitch;
      LinearLayout linearLayoutRoiObjectSwitch = rootView.findViewById(id);
      if (linearLayoutRoiObjectSwitch == null) {
        break missingId;
      }

      id = R.id.lvContent;
      ListView lvContent = rootView.findViewById(id);
      if (lvContent == null) {
        break missingId;
      }

      id = R.id.sBarMotionDetectionDay;
      SeekBar sBarMotionDetectionDay = rootView.findViewById(id);
      if (sBarMotionDetectionDay == null) {
        break missingId;
      }

      id = R.id.sBarMotionDetectionNight;
      SeekBar sBarMotionDetectionNight = rootView.findViewById(id);
      if (sBarMotionDetectionNight == null) {
        break missingId;
      }

      id = R.id.sBarSensitivity;
      SeekBar sBarSensitivity = rootView.findViewById(id);
      if (sBarSensitivity == null) {
        break missingId;
      }

      // The four SwitchButton lookups expect that widget class at these ids; findViewById returns
      // the found view cast to the declared type.
      id = R.id.swPerson;
      SwitchButton swPerson = rootView.findViewById(id);
      if (swPerson == null) {
        break missingId;
      }

      id = R.id.swPet;
      SwitchButton swPet = rootView.findViewById(id);
      if (swPet == null) {
        break missingId;
      }

      id = R.id.swShowDetectionArea;
      SwitchButton swShowDetectionArea = rootView.findViewById(id);
      if (swShowDetectionArea == null) {
        break missingId;
      }

      id = R.id.swVehicle;
      SwitchButton swVehicle = rootView.findViewById(id);
      if (swVehicle == null) {
        break missingId;
      }

      id = R.id.tvRegionOfInterest;
      LinearLayout tvRegionOfInterest = rootView.findViewById(id);
      if (tvRegionOfInterest == null) {
        break missingId;
      }

      id = R.id.tvRegionOfNonInterest;
      LinearLayout tvRegionOfNonInterest = rootView.findViewById(id);
      if (tvRegionOfNonInterest == null) {
        break missingId;
      }

      id = R.id.txtIpdHigh;
      TextView txtIpdHigh = rootView.findViewById(id);
      if (txtIpdHigh == null) {
        break missingId;
      }

      id = R.id.txtIpdLow;
      TextView txtIpdLow = rootView.findViewById(id);
      if (txtIpdLow == null) {
        break missingId;
      }

      id = R.id.txtIpdSensitivity;
      TextView txtIpdSensitivity = rootView.findViewById(id);
      if (txtIpdSensitivity == null) {
        break missingId;
      }

      id = R.id.txtMotionDetectDay;
      TextView txtMotionDetectDay = rootView.findViewById(id);
      if (txtMotionDetectDay == null) {
        break missingId;
      }

      id = R.id.txtMotionDetectNight;
      TextView txtMotionDetectNight = rootView.findViewById(id);
      if (txtMotionDetectNight == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless rootView is a LinearLayout, so bind accepts only
      // this layout's root or a LinearLayout carrying every id above.
      return new AdvancedsettingDetectmodeBinding((LinearLayout) rootView, binding_actionBarRoot,
          image, ivIpdSensitivity, linearLayoutIpdSensitivityLevel, linearLayoutMotionDetectLevel,
          linearLayoutMotionDetectLevelDay, linearLayoutMotionDetectLevelNight,
          linearLayoutRoiObjectSwitch, lvContent, sBarMotionDetectionDay, sBarMotionDetectionNight,
          sBarSensitivity, swPerson, swPet, swShowDetectionArea, swVehicle, tvRegionOfInterest,
          tvRegionOfNonInterest, txtIpdHigh, txtIpdLow, txtIpdSensitivity, txtMotionDetectDay,
          txtMotionDetectNight);
    }
    // Reached only through a break. getResourceName turns the integer id into a
    // "package:type/entry" string, so a missing txtIpdLow yields a message ending in id/txtIpdLow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
