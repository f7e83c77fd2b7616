/*
 * Wraps the advancedsetting_roi_control layout, holding its root LinearLayout and nine required
 * child views as typed fields. Both inflate overloads end in bind, and bind can also be called on
 * a root inflated elsewhere. bind looks up the children by id in a fixed order and calls the
 * private constructor only when every lookup succeeds, so any instance holds non-null views. If a
 * lookup fails, bind throws before an instance exists.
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

public final class AdvancedsettingRoiControlBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivRoiZone1Del;

  @NonNull
  public final ImageView ivRoiZone2Del;

  @NonNull
  public final ImageView ivRoiZone3Del;

  @NonNull
  public final ImageView ivRoiZoneFull;

  @NonNull
  public final TextView roiTipTitle;

  @NonNull
  public final TextView roiTips;

  @NonNull
  public final TextView tvRoiZone1;

  @NonNull
  public final TextView tvRoiZone2;

  @NonNull
  public final TextView tvRoiZone3;

  private AdvancedsettingRoiControlBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivRoiZone1Del, @NonNull ImageView ivRoiZone2Del,
      @NonNull ImageView ivRoiZone3Del, @NonNull ImageView ivRoiZoneFull,
      @NonNull TextView roiTipTitle, @NonNull TextView roiTips, @NonNull TextView tvRoiZone1,
      @NonNull TextView tvRoiZone2, @NonNull TextView tvRoiZone3) {
    this.rootView = rootView;
    this.ivRoiZone1Del = ivRoiZone1Del;
    this.ivRoiZone2Del = ivRoiZone2Del;
    this.ivRoiZone3Del = ivRoiZone3Del;
    this.ivRoiZoneFull = ivRoiZoneFull;
    this.roiTipTitle = roiTipTitle;
    this.roiTips = roiTips;
    this.tvRoiZone1 = tvRoiZone1;
    this.tvRoiZone2 = tvRoiZone2;
    this.tvRoiZone3 = tvRoiZone3;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdvancedsettingRoiControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdvancedsettingRoiControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the new layout root rather than parent. Parent, if given,
    // still supplies the root's layout parameters, and attaching is done separately below.
    View root = inflater.inflate(R.layout.advancedsetting_roi_control, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdvancedsettingRoiControlBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A break from any failed lookup skips the constructor and falls to the throw below, with id
    // still set to the failed lookup. Only the first missing view is reported: if ivRoiZone2Del
    // and roiTips are both absent, the break occurs at ivRoiZone2Del and the message names that
    // id.
    missingId: {
      id = R.id.ivRoiZone1Del;
      ImageView ivRoiZone1Del = rootView.findViewById(id);
      if (ivRoiZone1Del == null) {
        break missingId;
      }

      id = R.id.ivRoiZone2Del;
      ImageView ivRoiZone2Del = rootView.findViewById(id);
      if (ivRoiZone2Del == null) {
        break missingId;
      }

      id = R.id.ivRoiZone3Del;
      ImageView ivRoiZone3Del = rootView.findViewById(id);
      if (ivRoiZone3Del == null) {
        break missingId;
      }

      id = R.id.ivRoiZoneFull;
      ImageView ivRoiZoneFull = rootView.findViewById(id);
      if (ivRoiZoneFull == null) {
        break missingId;
      }

      id = R.id.roiTipTitle;
      TextView roiTipTitle = rootView.findViewById(id);
      if (roiTipTitle == null) {
        break missingId;
      }

      id = R.id.roi_tips;
      TextView roiTips = rootView.findViewById(id);
      if (roiTips == null) {
        break missingId;
      }

      id = R.id.tvRoiZone1;
      TextView tvRoiZone1 = rootView.findViewById(id);
      if (tvRoiZone1 == null) {
        break missingId;
      }

      id = R.id.tvRoiZone2;
      TextView tvRoiZone2 = rootView.findViewById(id);
      if (tvRoiZone2 == null) {
        break missingId;
      }

      id = R.id.tvRoiZone3;
      TextView tvRoiZone3 = rootView.findViewById(id);
      if (tvRoiZone3 == null) {
        break missingId;
      }

      // Reached only when all nine lookups found views. A root that is not a LinearLayout makes
      // this cast throw ClassCastException.
      return new AdvancedsettingRoiControlBinding((LinearLayout) rootView, ivRoiZone1Del,
          ivRoiZone2Del, ivRoiZone3Del, ivRoiZoneFull, roiTipTitle, roiTips, tvRoiZone1, tvRoiZone2,
          tvRoiZone3);
    }
    // Converts the numeric id into its full resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
