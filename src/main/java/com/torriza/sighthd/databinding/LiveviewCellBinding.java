/*
 * Gives typed access to the views of one live view cell. inflate builds the layout without
 * attaching it, adds the root to parent only when asked, then passes it to bind, the one place
 * where views are found. bind fetches the eleven required children in a fixed order and throws
 * NullPointerException naming the first one that is absent. Only when all of them exist does it
 * build the binding, whose final fields are never reassigned.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.AVS360.Avisonic.player.SphericalVideoPlayer;
import com.lorsatec.view.TouchedTextureView;
import com.lorsatec.view.TouchedView;
import com.torriza.sighthd.R;

/**
 * Binding for liveview_cell, one cell of the quad live view. The landscape layout includes it four
 * times, each include giving the root its own id, so the cell's views are looked up below the
 * root only.
 */
public final class LiveviewCellBinding implements ViewBinding {
  /**
   * The inflated root returned by getRoot; liveCellFrameRoot is a separate child RelativeLayout
   * found by id, not this view.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * A ViewStub replaces itself in its parent when inflated, so bind must run before the stub is
   * inflated or this lookup fails.
   */
  @NonNull
  public final ViewStub layoutStub;

  @NonNull
  public final RelativeLayout liveCellFrameRoot;

  @NonNull
  public final LinearLayout liveCellOffline;

  @NonNull
  public final ImageView liveCellRecordingNow;

  @NonNull
  public final TextView liveCellResolution;

  @NonNull
  public final TextView liveCellSessionInfo;

  @NonNull
  public final LinearLayout liveCellSessionInfoSet;

  @NonNull
  public final TouchedTextureView liveCellTochvHwDecodeLiveView;

  @NonNull
  public final TouchedView liveCellTochvLiveView;

  @NonNull
  public final ImageView liveCellUsingIntercom;

  @NonNull
  public final SphericalVideoPlayer sphericalVideoPlayer;

  /**
   * Private so that instances come only from bind, after every view has been checked for null.
   */
  private LiveviewCellBinding(@NonNull FrameLayout rootView, @NonNull ViewStub layoutStub,
      @NonNull RelativeLayout liveCellFrameRoot, @NonNull LinearLayout liveCellOffline,
      @NonNull ImageView liveCellRecordingNow, @NonNull TextView liveCellResolution,
      @NonNull TextView liveCellSessionInfo, @NonNull LinearLayout liveCellSessionInfoSet,
      @NonNull TouchedTextureView liveCellTochvHwDecodeLiveView,
      @NonNull TouchedView liveCellTochvLiveView, @NonNull ImageView liveCellUsingIntercom,
      @NonNull SphericalVideoPlayer sphericalVideoPlayer) {
    this.rootView = rootView;
    this.layoutStub = layoutStub;
    this.liveCellFrameRoot = liveCellFrameRoot;
    this.liveCellOffline = liveCellOffline;
    this.liveCellRecordingNow = liveCellRecordingNow;
    this.liveCellResolution = liveCellResolution;
    this.liveCellSessionInfo = liveCellSessionInfo;
    this.liveCellSessionInfoSet = liveCellSessionInfoSet;
    this.liveCellTochvHwDecodeLiveView = liveCellTochvHwDecodeLiveView;
    this.liveCellTochvLiveView = liveCellTochvLiveView;
    this.liveCellUsingIntercom = liveCellUsingIntercom;
    this.sphericalVideoPlayer = sphericalVideoPlayer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveviewCellBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the XML root's layout_ attributes are not turned into layout params; pass
    // a parent to keep them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveviewCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the cell root rather than parent and still uses parent for
    // layout params; when attaching, the root is added by hand below.
    View root = inflater.inflate(R.layout.liveview_cell, parent, false);
    // parent must be non-null here, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveviewCellBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id set.
    int id;
    missingId: {
      id = R.id.layout_stub;
      ViewStub layoutStub = rootView.findViewById(id);
      if (layoutStub == null) {
        break missingId;
      }

      id = R.id.liveCellFrameRoot;
      RelativeLayout liveCellFrameRoot = rootView.findViewById(id);
      if (liveCellFrameRoot == null) {
        break missingId;
      }

      id = R.id.liveCellOffline;
      LinearLayout liveCellOffline = rootView.findViewById(id);
      if (liveCellOffline == null) {
        break missingId;
      }

      id = R.id.liveCellRecordingNow;
      ImageView liveCellRecordingNow = rootView.findViewById(id);
      if (liveCellRecordingNow == null) {
        break missingId;
      }

      id = R.id.liveCellResolution;
      TextView liveCellResolution = rootView.findViewById(id);
      if (liveCellResolution == null) {
        break missingId;
      }

      id = R.id.liveCellSessionInfo;
      TextView liveCellSessionInfo = rootView.findViewById(id);
      if (liveCellSessionInfo == null) {
        break missingId;
      }

      id = R.id.liveCellSessionInfoSet;
      LinearLayout liveCellSessionInfoSet = rootView.findViewById(id);
      if (liveCellSessionInfoSet == null) {
        break missingId;
      }

      id = R.id.liveCellTochvHwDecodeLiveView;
      // findViewById is generic, so a view of another class under this id throws
      // ClassCastException on this assignment instead of returning null.
      TouchedTextureView liveCellTochvHwDecodeLiveView = rootView.findViewById(id);
      if (liveCellTochvHwDecodeLiveView == null) {
        break missingId;
      }

      id = R.id.liveCellTochvLiveView;
      TouchedView liveCellTochvLiveView = rootView.findViewById(id);
      if (liveCellTochvLiveView == null) {
        break missingId;
      }

      id = R.id.liveCellUsingIntercom;
      ImageView liveCellUsingIntercom = rootView.findViewById(id);
      if (liveCellUsingIntercom == null) {
        break missingId;
      }

      // This is the last required view; reaching the constructor below means all eleven lookups
      // returned non-null.
      id = R.id.spherical_video_player;
      SphericalVideoPlayer sphericalVideoPlayer = rootView.findViewById(id);
      if (sphericalVideoPlayer == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new LiveviewCellBinding((FrameLayout) rootView, layoutStub, liveCellFrameRoot,
          liveCellOffline, liveCellRecordingNow, liveCellResolution, liveCellSessionInfo,
          liveCellSessionInfoSet, liveCellTochvHwDecodeLiveView, liveCellTochvLiveView,
          liveCellUsingIntercom, sphericalVideoPlayer);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message; an id
    // unknown to these resources throws Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
