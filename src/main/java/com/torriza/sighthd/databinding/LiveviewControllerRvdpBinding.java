/*
 * Wraps the liveview_controller_rvdp layout, giving typed access to its LinearLayout root and
 * seven TextView children. inflate creates the layout and hands the root to bind, which may also
 * be called directly on a root inflated elsewhere. bind requires all seven children, and the
 * constructor runs only after each lookup succeeds, so every public field of a built instance is
 * non-null.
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

public final class LiveviewControllerRvdpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as TextView in both the field and its lookup. The view with id btnSound must therefore
   * be a TextView or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final TextView btnSound;

  @NonNull
  public final TextView txvDoorLock1;

  @NonNull
  public final TextView txvDoorLock2;

  @NonNull
  public final TextView txvIntercomm;

  @NonNull
  public final TextView txvRec;

  @NonNull
  public final TextView txvSnapshot;

  @NonNull
  public final TextView txvVideo;

  private LiveviewControllerRvdpBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnSound, @NonNull TextView txvDoorLock1, @NonNull TextView txvDoorLock2,
      @NonNull TextView txvIntercomm, @NonNull TextView txvRec, @NonNull TextView txvSnapshot,
      @NonNull TextView txvVideo) {
    this.rootView = rootView;
    this.btnSound = btnSound;
    this.txvDoorLock1 = txvDoorLock1;
    this.txvDoorLock2 = txvDoorLock2;
    this.txvIntercomm = txvIntercomm;
    this.txvRec = txvRec;
    this.txvSnapshot = txvSnapshot;
    this.txvVideo = txvVideo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveviewControllerRvdpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LiveviewControllerRvdpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the layout root rather than parent. Attaching, if asked,
    // happens afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.liveview_controller_rvdp, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveviewControllerRvdpBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup leaves the block with id set to that view's id. Because lookups run in field
    // order, if txvDoorLock2 and txvVideo are both missing, only txvDoorLock2 is reported and
    // txvVideo is not searched.
    missingId: {
      id = R.id.btnSound;
      TextView btnSound = rootView.findViewById(id);
      if (btnSound == null) {
        break missingId;
      }

      id = R.id.txvDoorLock1;
      TextView txvDoorLock1 = rootView.findViewById(id);
      if (txvDoorLock1 == null) {
        break missingId;
      }

      id = R.id.txvDoorLock2;
      TextView txvDoorLock2 = rootView.findViewById(id);
      if (txvDoorLock2 == null) {
        break missingId;
      }

      id = R.id.txvIntercomm;
      TextView txvIntercomm = rootView.findViewById(id);
      if (txvIntercomm == null) {
        break missingId;
      }

      id = R.id.txvRec;
      TextView txvRec = rootView.findViewById(id);
      if (txvRec == null) {
        break missingId;
      }

      id = R.id.txvSnapshot;
      TextView txvSnapshot = rootView.findViewById(id);
      if (txvSnapshot == null) {
        break missingId;
      }

      id = R.id.txvVideo;
      TextView txvVideo = rootView.findViewById(id);
      if (txvVideo == null) {
        break missingId;
      }

      // Reached only with all seven views found. The root must be a LinearLayout, or the cast
      // throws ClassCastException.
      return new LiveviewControllerRvdpBinding((LinearLayout) rootView, btnSound, txvDoorLock1,
          txvDoorLock2, txvIntercomm, txvRec, txvSnapshot, txvVideo);
    }
    // Produces the resource name of the failed id so the thrown message identifies the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
