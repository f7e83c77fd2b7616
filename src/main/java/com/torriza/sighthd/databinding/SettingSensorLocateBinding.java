/*
 * Gives typed access to the setting_sensor_locate layout, whose root must be a LinearLayout
 * holding one required title TextView. Both inflate forms end in bind, which finds the title
 * before building an instance.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

public final class SettingSensorLocateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView sensorSetupPageTitle;

  private SettingSensorLocateBinding(@NonNull LinearLayout root,
      @NonNull TextView sensorSetupPageTitle) {
    this.root = root;
    this.sensorSetupPageTitle = sensorSetupPageTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SettingSensorLocateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add getRoot to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingSensorLocateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached and then added by hand; if attachToParent is true, parent must not be null
    // or addView throws.
    View root = inflater.inflate(R.layout.setting_sensor_locate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingSensorLocateBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.sensor_setup_page_title;
      TextView sensorSetupPageTitle = rootView.findViewById(id);
      if (sensorSetupPageTitle == null) {
        break missingId;
      }

      // The root is cast only after the title is found, so a root of the wrong type surfaces as a
      // ClassCastException rather than as the missing-view error.
      return new SettingSensorLocateBinding((LinearLayout) rootView, sensorSetupPageTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
