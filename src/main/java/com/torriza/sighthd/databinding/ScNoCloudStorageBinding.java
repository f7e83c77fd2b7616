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
 * Binding for sc_no_cloud_storage, the notice that the event list shows when the camera has no
 * cloud storage. It exposes only its LinearLayout root and no child views.
 */
public final class ScNoCloudStorageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ScNoCloudStorageBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScNoCloudStorageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScNoCloudStorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.sc_no_cloud_storage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScNoCloudStorageBinding bind(@NonNull View rootView) {
    // No child lookup would reject null here, and casting null succeeds, so without this check a
    // null root would be stored.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ScNoCloudStorageBinding((LinearLayout) rootView);
  }
}
