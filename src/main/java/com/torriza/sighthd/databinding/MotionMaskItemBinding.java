/*
 * Binds the motion_mask_item layout, a RelativeLayout root with one CheckBox, and gives typed
 * access to both; bind checks the checkbox id and throws, naming it, when it is absent.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

public final class MotionMaskItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found with findViewById from the root, so the checkbox may sit at any depth below it.
   */
  @NonNull
  public final CheckBox motionMaskCheckBox;

  private MotionMaskItemBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox motionMaskCheckBox) {
    this.rootView = rootView;
    this.motionMaskCheckBox = motionMaskCheckBox;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MotionMaskItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MotionMaskItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; whether the item joins the parent depends on
    // attachToParent.
    View root = inflater.inflate(R.layout.motion_mask_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MotionMaskItemBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id set.
    int id;
    missingId: {
      id = R.id.motionMaskCheckBox;
      CheckBox motionMaskCheckBox = rootView.findViewById(id);
      if (motionMaskCheckBox == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout throws ClassCastException here, after the checkbox
      // lookup has already succeeded.
      return new MotionMaskItemBinding((RelativeLayout) rootView, motionMaskCheckBox);
    }
    // Reached only when the checkbox lookup returns null, so id always equals motionMaskCheckBox
    // at this point.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
