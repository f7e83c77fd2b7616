package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

/**
 * Binding for talking_volume_reference, the intercom volume row of the live view. Its root must be
 * a RelativeLayout.
 */
public final class TalkingVolumeReferenceBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView btnTalkingVolumeClose;

  @NonNull
  public final ImageButton btnTalkingVolumeOpen;

  @NonNull
  public final LinearLayout layoutTalkingVolume;

  @NonNull
  public final SeekBar seekBarTalkingVolume;

  private TalkingVolumeReferenceBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView btnTalkingVolumeClose, @NonNull ImageButton btnTalkingVolumeOpen,
      @NonNull LinearLayout layoutTalkingVolume, @NonNull SeekBar seekBarTalkingVolume) {
    this.rootView = rootView;
    this.btnTalkingVolumeClose = btnTalkingVolumeClose;
    this.btnTalkingVolumeOpen = btnTalkingVolumeOpen;
    this.layoutTalkingVolume = layoutTalkingVolume;
    this.seekBarTalkingVolume = seekBarTalkingVolume;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TalkingVolumeReferenceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TalkingVolumeReferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.talking_volume_reference, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TalkingVolumeReferenceBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id set.
    int id;
    missingId: {
      id = R.id.btnTalkingVolumeClose;
      ImageView btnTalkingVolumeClose = rootView.findViewById(id);
      if (btnTalkingVolumeClose == null) {
        break missingId;
      }

      id = R.id.btnTalkingVolumeOpen;
      ImageButton btnTalkingVolumeOpen = rootView.findViewById(id);
      if (btnTalkingVolumeOpen == null) {
        break missingId;
      }

      id = R.id.layoutTalkingVolume;
      LinearLayout layoutTalkingVolume = rootView.findViewById(id);
      if (layoutTalkingVolume == null) {
        break missingId;
      }

      id = R.id.seekBarTalkingVolume;
      SeekBar seekBarTalkingVolume = rootView.findViewById(id);
      if (seekBarTalkingVolume == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new TalkingVolumeReferenceBinding((RelativeLayout) rootView, btnTalkingVolumeClose,
          btnTalkingVolumeOpen, layoutTalkingVolume, seekBarTalkingVolume);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
