/*
 * Binds the two children of the setup result dialog layout, an image and a text view, under a
 * LinearLayout root. inflate inflates the layout and passes the root to bind, which looks both
 * children up by ID and throws naming the first one missing, so a returned binding never holds a
 * null field.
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

public final class SetupResultDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivResultDialog;

  @NonNull
  public final TextView tvResultDialog;

  private SetupResultDialogBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivResultDialog, @NonNull TextView tvResultDialog) {
    this.rootView = rootView;
    this.ivResultDialog = ivResultDialog;
    this.tvResultDialog = tvResultDialog;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetupResultDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetupResultDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.setup_result_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetupResultDialogBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing required view.
    int id;
    // The image is checked before the text, so if both are absent the error names ivResultDialog.
    missingId: {
      id = R.id.ivResultDialog;
      ImageView ivResultDialog = rootView.findViewById(id);
      if (ivResultDialog == null) {
        break missingId;
      }

      id = R.id.tvResultDialog;
      TextView tvResultDialog = rootView.findViewById(id);
      if (tvResultDialog == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; another root type throws ClassCastException.
      return new SetupResultDialogBinding((LinearLayout) rootView, ivResultDialog, tvResultDialog);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
