package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

/**
 * Binding for sc_no_connection_detected, the notice that the event list shows when no connection
 * is detected. It exposes only its LinearLayout root and no child views.
 */
public final class ScNoConnectionDetectedBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ScNoConnectionDetectedBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScNoConnectionDetectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScNoConnectionDetectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sc_no_connection_detected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScNoConnectionDetectedBinding bind(@NonNull View rootView) {
    // No child lookup would reject null here, and casting null succeeds, so without this check a
    // null root would be stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ScNoConnectionDetectedBinding((LinearLayout) rootView);
  }
}
