/*
 * Wraps the event_list_sc layout, exposing a check box, two text views, a frame layout and three
 * image views as typed fields under a LinearLayout root. inflate creates the layout and delegates
 * to bind, and bind can equally be handed a root inflated elsewhere. The instance is built only
 * after all seven children are found, so every public field is non-null.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

public final class EventListScBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkDel;

  @NonNull
  public final TextView event;

  @NonNull
  public final FrameLayout eventLayout;

  @NonNull
  public final ImageView imgArrow;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final ImageView imgPlay;

  @NonNull
  public final TextView time;

  private EventListScBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkDel,
      @NonNull TextView event, @NonNull FrameLayout eventLayout, @NonNull ImageView imgArrow,
      @NonNull ImageView imgIcon, @NonNull ImageView imgPlay, @NonNull TextView time) {
    this.rootView = rootView;
    this.checkDel = checkDel;
    this.event = event;
    this.eventLayout = eventLayout;
    this.imgArrow = imgArrow;
    this.imgIcon = imgIcon;
    this.imgPlay = imgPlay;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventListScBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventListScBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the item root itself, which bind needs because it casts
    // that view to LinearLayout.
    View root = inflater.inflate(R.layout.event_list_sc, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventListScBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups go in a fixed order and stop at the first null, and the value left in id then names
    // that view in the exception. A root lacking both eventLayout and time reports eventLayout,
    // because time is never searched.
    missingId: {
      id = R.id.check_del;
      CheckBox checkDel = rootView.findViewById(id);
      if (checkDel == null) {
        break missingId;
      }

      id = R.id.event;
      TextView event = rootView.findViewById(id);
      if (event == null) {
        break missingId;
      }

      id = R.id.eventLayout;
      FrameLayout eventLayout = rootView.findViewById(id);
      if (eventLayout == null) {
        break missingId;
      }

      id = R.id.img_arrow;
      ImageView imgArrow = rootView.findViewById(id);
      if (imgArrow == null) {
        break missingId;
      }

      id = R.id.imgIcon;
      ImageView imgIcon = rootView.findViewById(id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.imgPlay;
      ImageView imgPlay = rootView.findViewById(id);
      if (imgPlay == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = rootView.findViewById(id);
      if (time == null) {
        break missingId;
      }

      // Every local here is non-null, because any failed lookup would have left the block earlier.
      // The root must be a LinearLayout for the cast to succeed.
      return new EventListScBinding((LinearLayout) rootView, checkDel, event, eventLayout, imgArrow,
          imgIcon, imgPlay, time);
    }
    // getResourceName gives a readable name for the id that failed, used in the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
