/*
 * Binds the troubleshooting wizard layout, a LinearLayout with one button, one image and two text
 * views. The root is inflated detached and added to the parent only on request. bind then finds
 * each child by id and throws, naming the first one it cannot find.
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

/**
 * Each field is final and set once through the private constructor, which only bind calls.
 */
public final class WizardGuideTroubleshottingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOkAndReset;

  @NonNull
  public final ImageView imageViewTroubleshottingModel;

  @NonNull
  public final TextView textViewTroubleshottingSubject;

  @NonNull
  public final TextView textViewTroubleshottingTitle;

  private WizardGuideTroubleshottingBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnOkAndReset, @NonNull ImageView imageViewTroubleshottingModel,
      @NonNull TextView textViewTroubleshottingSubject,
      @NonNull TextView textViewTroubleshottingTitle) {
    this.rootView = rootView;
    this.btnOkAndReset = btnOkAndReset;
    this.imageViewTroubleshottingModel = imageViewTroubleshottingModel;
    this.textViewTroubleshottingSubject = textViewTroubleshottingSubject;
    this.textViewTroubleshottingTitle = textViewTroubleshottingTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WizardGuideTroubleshottingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WizardGuideTroubleshottingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the parent only supplies layout params; a true attachToParent then
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.wizard_guide_troubleshotting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WizardGuideTroubleshottingBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Lookups run in declaration order, so when several views are missing the message names only
    // the first of them in this order.
    missingId: {
      id = R.id.btnOkAndReset;
      Button btnOkAndReset = rootView.findViewById(id);
      if (btnOkAndReset == null) {
        break missingId;
      }

      id = R.id.imageViewTroubleshottingModel;
      ImageView imageViewTroubleshottingModel = rootView.findViewById(id);
      if (imageViewTroubleshottingModel == null) {
        break missingId;
      }

      id = R.id.textViewTroubleshottingSubject;
      TextView textViewTroubleshottingSubject = rootView.findViewById(id);
      if (textViewTroubleshottingSubject == null) {
        break missingId;
      }

      id = R.id.textViewTroubleshottingTitle;
      TextView textViewTroubleshottingTitle = rootView.findViewById(id);
      if (textViewTroubleshottingTitle == null) {
        break missingId;
      }

      // The root is cast, so a root that is not a LinearLayout throws ClassCastException rather
      // than the missing-view error.
      return new WizardGuideTroubleshottingBinding((LinearLayout) rootView, btnOkAndReset,
          imageViewTroubleshottingModel, textViewTroubleshottingSubject, textViewTroubleshottingTitle);
    }
    // Reached only through a break, with id still holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
