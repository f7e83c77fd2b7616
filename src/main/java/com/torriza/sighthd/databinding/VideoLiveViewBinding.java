/*
 * Binds the live video layout: an offline panel with its tips text, a SphericalVideoPlayer, a
 * TouchedTextureView and a TouchedView, all under a RelativeLayout root that is also exposed as
 * viewReLayoutParent. inflate inflates the layout and hands it to bind. bind looks up the five
 * children in a fixed order and throws with the resource name of the first absent one, so a
 * returned binding has no null fields.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.AVS360.Avisonic.player.SphericalVideoPlayer;
import com.torriza.sighthd.R;
import com.lorsatec.view.TouchedTextureView;
import com.lorsatec.view.TouchedView;

public final class VideoLiveViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout linoutOffline;

  @NonNull
  public final SphericalVideoPlayer sphericalVideoPlayer;

  @NonNull
  public final TextView textViewOfflineTips;

  @NonNull
  public final TouchedTextureView tochvHwDecodeLiveView;

  @NonNull
  public final TouchedView tochvLiveView;

  @NonNull
  public final RelativeLayout viewReLayoutParent;

  private VideoLiveViewBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout linoutOffline, @NonNull SphericalVideoPlayer sphericalVideoPlayer,
      @NonNull TextView textViewOfflineTips,
      @NonNull TouchedTextureView tochvHwDecodeLiveView, @NonNull TouchedView tochvLiveView,
      @NonNull RelativeLayout viewReLayoutParent) {
    this.rootView = rootView;
    this.linoutOffline = linoutOffline;
    this.sphericalVideoPlayer = sphericalVideoPlayer;
    this.textViewOfflineTips = textViewOfflineTips;
    this.tochvHwDecodeLiveView = tochvHwDecodeLiveView;
    this.tochvLiveView = tochvLiveView;
    this.viewReLayoutParent = viewReLayoutParent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoLiveViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoLiveViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attachment happens below and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.video_live_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoLiveViewBinding bind(@NonNull View rootView) {
    // Breaks out to the error below at the first missing required view.
    int id;
    // Lookups follow the order linoutOffline, player, tips text, texture view, TouchedView; e.g.
    // if only the last two are absent the error names tochvHwDecodeLiveView.
    missingId: {
      id = R.id.linoutOffline;
      LinearLayout linoutOffline = rootView.findViewById(id);
      if (linoutOffline == null) {
        break missingId;
      }

      id = R.id.spherical_video_player;
      SphericalVideoPlayer sphericalVideoPlayer = rootView.findViewById(id);
      if (sphericalVideoPlayer == null) {
        break missingId;
      }

      id = R.id.textViewOfflineTips;
      TextView textViewOfflineTips = rootView.findViewById(id);
      if (textViewOfflineTips == null) {
        break missingId;
      }

      id = R.id.tochvHwDecodeLiveView;
      TouchedTextureView tochvHwDecodeLiveView = rootView.findViewById(id);
      if (tochvHwDecodeLiveView == null) {
        break missingId;
      }

      id = R.id.tochvLiveView;
      TouchedView tochvLiveView = rootView.findViewById(id);
      if (tochvLiveView == null) {
        break missingId;
      }

      // Not looked up: this is the root itself, so this field and getRoot return the same object,
      // and the cast throws if the root is not a RelativeLayout.
      RelativeLayout viewReLayoutParent = (RelativeLayout) rootView;

      return new VideoLiveViewBinding((RelativeLayout) rootView, linoutOffline,
          sphericalVideoPlayer, textViewOfflineTips, tochvHwDecodeLiveView, tochvLiveView,
          viewReLayoutParent);
    }
    // id still holds the ID whose lookup failed, giving the resource name used in the error.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
