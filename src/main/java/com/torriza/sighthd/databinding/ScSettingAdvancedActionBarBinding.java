/*
 * Binds the sc_setting_advanced_action_bar layout, a RelativeLayout root with one ImageView.
 * inflate produces the view tree and passes its root to bind, which checks that single id and
 * wraps both views.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

public final class ScSettingAdvancedActionBarBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Bound from the id sc_setting_advanced_action_bar_back_icon; the field drops the underscores
   * but refers to the same view.
   */
  @NonNull
  public final ImageView scSettingAdvancedActionBarBackIcon;

  private ScSettingAdvancedActionBarBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView scSettingAdvancedActionBarBackIcon) {
    this.rootView = rootView;
    this.scSettingAdvancedActionBarBackIcon = scSettingAdvancedActionBarBackIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScSettingAdvancedActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScSettingAdvancedActionBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false here keeps the inflater from attaching; the check below does it instead, so the root
    // is attached at most once.
    View root = inflater.inflate(R.layout.sc_setting_advanced_action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScSettingAdvancedActionBarBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id set.
    int id;
    missingId: {
      id = R.id.sc_setting_advanced_action_bar_back_icon;
      ImageView scSettingAdvancedActionBarBackIcon = rootView.findViewById(id);
      if (scSettingAdvancedActionBarBackIcon == null) {
        break missingId;
      }

      return new ScSettingAdvancedActionBarBinding((RelativeLayout) rootView,
          scSettingAdvancedActionBarBackIcon);
    }
    // Only one lookup exists, so id always equals the back-icon id when this runs, and the message
    // names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
