/*
 * Holds typed references to the views of the full-screen caller layout, so callers reach them
 * without lookups or casts. Both inflate overloads build the layout and pass its root to bind.
 * bind can also take a view that was inflated elsewhere. bind finds every required view under that
 * root and is the only path to the private constructor. The fields are final, so one instance
 * keeps the same views for its whole life.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

/**
 * A view binding class for the layout file {@code activity_full_screen_caller_id.xml}. This class
 * will have a property for each view that has an ID. The views are strongly cast to the type
 * defined in the XML file. So for example {@code TextView myTextView = binding.myTextView;} will
 * work without needing to cast the field.
 */
public final class ActivityFullScreenCallerIdBinding implements ViewBinding {
  /**
   * The view given to bind, cast to LinearLayout; getRoot hands back this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout LinearLayout1;

  @NonNull
  public final Button btnClose;

  @NonNull
  public final Button btnOpen;

  @NonNull
  public final ImageView imgvCalling;

  @NonNull
  public final ImageView picture;

  @NonNull
  public final TextView txvDeviceName;

  @NonNull
  public final TextView txvPleaseWait;

  @NonNull
  public final TextView txvVisitorCallingFrom;

  /**
   * Called only from bind, after every lookup has returned a non-null view.
   */
  private ActivityFullScreenCallerIdBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout LinearLayout1, @NonNull Button btnClose, @NonNull Button btnOpen,
      @NonNull ImageView imgvCalling, @NonNull ImageView picture, @NonNull TextView txvDeviceName,
      @NonNull TextView txvPleaseWait, @NonNull TextView txvVisitorCallingFrom) {
    this.rootView = rootView;
    this.LinearLayout1 = LinearLayout1;
    this.btnClose = btnClose;
    this.btnOpen = btnOpen;
    this.imgvCalling = imgvCalling;
    this.picture = picture;
    this.txvDeviceName = txvDeviceName;
    this.txvPleaseWait = txvPleaseWait;
    this.txvVisitorCallingFrom = txvVisitorCallingFrom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullScreenCallerIdBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root gets no layout params from a parent and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullScreenCallerIdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false, so inflate returns the layout's own root and not the parent; attaching
    // is done by hand below, and bind still receives the root. parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_full_screen_caller_id, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullScreenCallerIdBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Views are looked up in a fixed order. The first one findViewById cannot find breaks out of
    // this block, leaving id set to that view's ID. For example, if btnOpen is absent,
    // LinearLayout1 and btnClose are found first, then the break leaves id equal to R.id.btnOpen.
    missingId: {
      id = R.id.LinearLayout1;
      LinearLayout LinearLayout1 = rootView.findViewById(id);
      if (LinearLayout1 == null) {
        break missingId;
      }

      id = R.id.btnClose;
      Button btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnOpen;
      Button btnOpen = rootView.findViewById(id);
      if (btnOpen == null) {
        break missingId;
      }

      id = R.id.imgvCalling;
      ImageView imgvCalling = rootView.findViewById(id);
      if (imgvCalling == null) {
        break missingId;
      }

      id = R.id.picture;
      ImageView picture = rootView.findViewById(id);
      if (picture == null) {
        break missingId;
      }

      id = R.id.txvDeviceName;
      TextView txvDeviceName = rootView.findViewById(id);
      if (txvDeviceName == null) {
        break missingId;
      }

      id = R.id.txvPleaseWait;
      TextView txvPleaseWait = rootView.findViewById(id);
      if (txvPleaseWait == null) {
        break missingId;
      }

      id = R.id.txvVisitorCallingFrom;
      TextView txvVisitorCallingFrom = rootView.findViewById(id);
      if (txvVisitorCallingFrom == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeed. The cast throws ClassCastException if
      // rootView is not a LinearLayout.
      return new ActivityFullScreenCallerIdBinding((LinearLayout) rootView, LinearLayout1,
          btnClose, btnOpen, imgvCalling, picture, txvDeviceName, txvPleaseWait,
          txvVisitorCallingFrom);
    }
    // Turns the failing ID into its resource name so the exception message names the view that was
    // not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
