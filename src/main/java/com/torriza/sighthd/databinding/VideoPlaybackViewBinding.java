/*
 * Binds the video playback layout: it inflates the layout, finds each required child view by id
 * and keeps typed references for callers. inflate always inflates without attaching, adds the root
 * to the parent itself when asked, then hands the root to bind. bind checks the views one after
 * another and throws on the first missing one, naming its resource. Otherwise it builds the
 * binding, using the root both as the root view and as the layout-parent field.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.AVS360.Avisonic.player.SphericalVideoPlayer;
import com.torriza.sighthd.R;
import com.lorsatec.utility.CircleProgressBar;
import com.lorsatec.view.TouchedTextureView;

/**
 * Holds one final reference per view in the playback layout; all are set once by the private
 * constructor, which only bind calls.
 */
public final class VideoPlaybackViewBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvPlaybackFileName;

  @NonNull
  public final RelativeLayout videoBufferFrameLayout;

  @NonNull
  public final CircleProgressBar videoBufferProgressBar;

  @NonNull
  public final LinearLayout videoPlayerController;

  @NonNull
  public final ImageView videoPlayerIvFullScreen;

  @NonNull
  public final ImageView videoPlayerIvSnapshot;

  @NonNull
  public final ImageView videoPlayerIvSound;

  @NonNull
  public final ImageView videoPlayerIvStatus;

  @NonNull
  public final SeekBar videoPlayerProgressBar;

  @NonNull
  public final SphericalVideoPlayer videoPlayerSpherical;

  @NonNull
  public final TouchedTextureView videoPlayerTextureView;

  @NonNull
  public final TextView videoPlayerTvTimeEnd;

  @NonNull
  public final TextView videoPlayerTvTimeStart;

  /**
   * Same object as rootView, because bind casts the root instead of looking this view up.
   */
  @NonNull
  public final RelativeLayout videoPlayerViewReLayoutParent;

  /**
   * Called only from bind, after every lookup has returned a non-null view.
   */
  private VideoPlaybackViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView tvPlaybackFileName, @NonNull RelativeLayout videoBufferFrameLayout,
      @NonNull CircleProgressBar videoBufferProgressBar,
      @NonNull LinearLayout videoPlayerController, @NonNull ImageView videoPlayerIvFullScreen,
      @NonNull ImageView videoPlayerIvSnapshot, @NonNull ImageView videoPlayerIvSound,
      @NonNull ImageView videoPlayerIvStatus, @NonNull SeekBar videoPlayerProgressBar,
      @NonNull SphericalVideoPlayer videoPlayerSpherical,
      @NonNull TouchedTextureView videoPlayerTextureView, @NonNull TextView videoPlayerTvTimeEnd,
      @NonNull TextView videoPlayerTvTimeStart,
      @NonNull RelativeLayout videoPlayerViewReLayoutParent) {
    this.rootView = rootView;
    this.tvPlaybackFileName = tvPlaybackFileName;
    this.videoBufferFrameLayout = videoBufferFrameLayout;
    this.videoBufferProgressBar = videoBufferProgressBar;
    this.videoPlayerController = videoPlayerController;
    this.videoPlayerIvFullScreen = videoPlayerIvFullScreen;
    this.videoPlayerIvSnapshot = videoPlayerIvSnapshot;
    this.videoPlayerIvSound = videoPlayerIvSound;
    this.videoPlayerIvStatus = videoPlayerIvStatus;
    this.videoPlayerProgressBar = videoPlayerProgressBar;
    this.videoPlayerSpherical = videoPlayerSpherical;
    this.videoPlayerTextureView = videoPlayerTextureView;
    this.videoPlayerTvTimeEnd = videoPlayerTvTimeEnd;
    this.videoPlayerTvTimeStart = videoPlayerTvTimeStart;
    this.videoPlayerViewReLayoutParent = videoPlayerViewReLayoutParent;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the view is returned detached and the root's layout attributes
   * have no parent to resolve against.
   */
  @NonNull
  public static VideoPlaybackViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, since the root is then added with
   * parent.addView.
   */
  @NonNull
  public static VideoPlaybackViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the parent only supplies layout params; attaching happens explicitly
    // below.
    View root = inflater.inflate(R.layout.video_playback_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException naming the first required view missing from rootView; rootView
   * itself must be a RelativeLayout, or the casts below throw ClassCastException.
   */
  @NonNull
  public static VideoPlaybackViewBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out of this labelled block and skips the return, leaving id set to
    // the lookup that failed.
    missingId: {
      id = R.id.tvPlaybackFileName;
      TextView tvPlaybackFileName = rootView.findViewById(id);
      if (tvPlaybackFileName == null) {
        break missingId;
      }

      id = R.id.videoBufferFrameLayout;
      RelativeLayout videoBufferFrameLayout = rootView.findViewById(id);
      if (videoBufferFrameLayout == null) {
        break missingId;
      }

      id = R.id.videoBufferProgressBar;
      CircleProgressBar videoBufferProgressBar = rootView.findViewById(id);
      if (videoBufferProgressBar == null) {
        break missingId;
      }

      id = R.id.videoPlayerController;
      LinearLayout videoPlayerController = rootView.findViewById(id);
      if (videoPlayerController == null) {
        break missingId;
      }

      id = R.id.videoPlayerIvFullScreen;
      ImageView videoPlayerIvFullScreen = rootView.findViewById(id);
      if (videoPlayerIvFullScreen == null) {
        break missingId;
      }

      id = R.id.videoPlayerIvSnapshot;
      ImageView videoPlayerIvSnapshot = rootView.findViewById(id);
      if (videoPlayerIvSnapshot == null) {
        break missingId;
      }

      id = R.id.videoPlayerIvSound;
      ImageView videoPlayerIvSound = rootView.findViewById(id);
      if (videoPlayerIvSound == null) {
        break missingId;
      }

      id = R.id.videoPlayerIvStatus;
      ImageView videoPlayerIvStatus = rootView.findViewById(id);
      if (videoPlayerIvStatus == null) {
        break missingId;
      }

      id = R.id.videoPlayerProgressBar;
      SeekBar videoPlayerProgressBar = rootView.findViewById(id);
      if (videoPlayerProgressBar == null) {
        break missingId;
      }

      // Both the spherical player and the texture view are required, so the layout must contain
      // both or bind fails.
      id = R.id.videoPlayerSpherical;
      SphericalVideoPlayer videoPlayerSpherical = rootView.findViewById(id);
      if (videoPlayerSpherical == null) {
        break missingId;
      }

      id = R.id.videoPlayerTextureView;
      TouchedTextureView videoPlayerTextureView = rootView.findViewById(id);
      if (videoPlayerTextureView == null) {
        break missingId;
      }

      id = R.id.videoPlayerTvTimeEnd;
      TextView videoPlayerTvTimeEnd = rootView.findViewById(id);
      if (videoPlayerTvTimeEnd == null) {
        break missingId;
      }

      id = R.id.videoPlayerTvTimeStart;
      TextView videoPlayerTvTimeStart = rootView.findViewById(id);
      if (videoPlayerTvTimeStart == null) {
        break missingId;
      }

      // Not looked up by id: the root itself serves as this view.
      RelativeLayout videoPlayerViewReLayoutParent = (RelativeLayout) rootView;

      return new VideoPlaybackViewBinding((RelativeLayout) rootView, tvPlaybackFileName,
          videoBufferFrameLayout, videoBufferProgressBar, videoPlayerController,
          videoPlayerIvFullScreen, videoPlayerIvSnapshot, videoPlayerIvSound, videoPlayerIvStatus,
          videoPlayerProgressBar, videoPlayerSpherical, videoPlayerTextureView, videoPlayerTvTimeEnd,
          videoPlayerTvTimeStart, videoPlayerViewReLayoutParent);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
