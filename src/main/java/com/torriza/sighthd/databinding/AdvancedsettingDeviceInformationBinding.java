/*
 * Binds the advancedsetting_device_information layout, whose twelve required views under a
 * LinearLayout root are found by id and held in final fields. The inflate overloads inflate the
 * layout, optionally attach it to a parent, and pass the root to bind. bind checks each id in turn
 * and calls the private constructor only once all twelve are found. A missing view ends bind with
 * a NullPointerException naming that id, so no partly filled instance can exist.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

public final class AdvancedsettingDeviceInformationBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to LinearLayout there, and returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout advancedInfoMcuVersion;

  @NonNull
  public final LinearLayout advancedInfoModel;

  /**
   * Bound as a LinearLayout container, not a Button widget.
   */
  @NonNull
  public final LinearLayout infoBtnOk;

  @NonNull
  public final ImageView ivRoiFwUpdate;

  @NonNull
  public final LinearLayout layoutRoiVersion;

  @NonNull
  public final TextView txtDeviceCustom;

  @NonNull
  public final TextView txtDeviceModel;

  @NonNull
  public final TextView txtDeviceVersion;

  @NonNull
  public final TextView txtMcuVersion;

  @NonNull
  public final TextView txtStorageFreeSize;

  @NonNull
  public final TextView txtStorageTotalSize;

  @NonNull
  public final TextView txtViewRoiVersion;

  /**
   * Only stores references; bind, its only caller, has already null-checked each one.
   */
  private AdvancedsettingDeviceInformationBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout advancedInfoMcuVersion, @NonNull LinearLayout advancedInfoModel,
      @NonNull LinearLayout infoBtnOk, @NonNull ImageView ivRoiFwUpdate,
      @NonNull LinearLayout layoutRoiVersion, @NonNull TextView txtDeviceCustom,
      @NonNull TextView txtDeviceModel, @NonNull TextView txtDeviceVersion,
      @NonNull TextView txtMcuVersion, @NonNull TextView txtStorageFreeSize,
      @NonNull TextView txtStorageTotalSize, @NonNull TextView txtViewRoiVersion) {
    this.rootView = rootView;
    this.advancedInfoMcuVersion = advancedInfoMcuVersion;
    this.advancedInfoModel = advancedInfoModel;
    this.infoBtnOk = infoBtnOk;
    this.ivRoiFwUpdate = ivRoiFwUpdate;
    this.layoutRoiVersion = layoutRoiVersion;
    this.txtDeviceCustom = txtDeviceCustom;
    this.txtDeviceModel = txtDeviceModel;
    this.txtDeviceVersion = txtDeviceVersion;
    this.txtMcuVersion = txtMcuVersion;
    this.txtStorageFreeSize = txtStorageFreeSize;
    this.txtStorageTotalSize = txtStorageTotalSize;
    this.txtViewRoiVersion = txtViewRoiVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdvancedsettingDeviceInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout parameters are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdvancedsettingDeviceInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the new root rather than the parent; the
    // parent, when given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.advancedsetting_device_information, parent, false);
    // Attaches manually when asked, which needs a non-null parent because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdvancedsettingDeviceInformationBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names it.
    int id;
    // Any break leaves this block with id set to the view that was not found, skipping the
    // constructor call.
    missingId: {
      // Order matters for the error only. If txtDeviceModel and txtMcuVersion are both absent, the
      // check for txtDeviceModel comes first, so only it is reported.
      id = R.id.advancedInfoMcuVersion;
      LinearLayout advancedInfoMcuVersion = rootView.findViewById(id);
      if (advancedInfoMcuVersion == null) {
        break missingId;
      }

      id = R.id.advancedInfoModel;
      LinearLayout advancedInfoModel = rootView.findViewById(id);
      if (advancedInfoModel == null) {
        break missingId;
      }

      id = R.id.infoBtnOk;
      LinearLayout infoBtnOk = rootView.findViewById(id);
      if (infoBtnOk == null) {
        break missingId;
      }

      id = R.id.ivRoiFwUpdate;
      ImageView ivRoiFwUpdate = rootView.findViewById(id);
      if (ivRoiFwUpdate == null) {
        break missingId;
      }

      id = R.id.layoutRoiVersion;
      LinearLayout layoutRoiVersion = rootView.findViewById(id);
      if (layoutRoiVersion == null) {
        break missingId;
      }

      id = R.id.txtDeviceCustom;
      TextView txtDeviceCustom = rootView.findViewById(id);
      if (txtDeviceCustom == null) {
        break missingId;
      }

      id = R.id.txtDeviceModel;
      TextView txtDeviceModel = rootView.findViewById(id);
      if (txtDeviceModel == null) {
        break missingId;
      }

      id = R.id.txtDeviceVersion;
      TextView txtDeviceVersion = rootView.findViewById(id);
      if (txtDeviceVersion == null) {
        break missingId;
      }

      id = R.id.txtMcuVersion;
      TextView txtMcuVersion = rootView.findViewById(id);
      if (txtMcuVersion == null) {
        break missingId;
      }

      id = R.id.txtStorageFreeSize;
      TextView txtStorageFreeSize = rootView.findViewById(id);
      if (txtStorageFreeSize == null) {
        break missingId;
      }

      id = R.id.txtStorageTotalSize;
      TextView txtStorageTotalSize = rootView.findViewById(id);
      if (txtStorageTotalSize == null) {
        break missingId;
      }

      id = R.id.txtViewRoiVersion;
      TextView txtViewRoiVersion = rootView.findViewById(id);
      if (txtViewRoiVersion == null) {
        break missingId;
      }

      // Fails with ClassCastException if rootView is not a LinearLayout.
      return new AdvancedsettingDeviceInformationBinding((LinearLayout) rootView,
          advancedInfoMcuVersion, advancedInfoModel, infoBtnOk, ivRoiFwUpdate, layoutRoiVersion,
          txtDeviceCustom, txtDeviceModel, txtDeviceVersion, txtMcuVersion, txtStorageFreeSize,
          txtStorageTotalSize, txtViewRoiVersion);
    }
    // getResourceName turns the failing id into a "package:type/entry" name, which is appended to
    // the fixed message before throwing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
