/*
 * Wraps the event_delete_dialog layout, turning its root LinearLayout, two buttons and a text view
 * into typed fields. The inflate overloads inflate the layout and pass its root to bind. bind
 * checks the three children in order and builds the instance only when all are present; otherwise
 * it throws with the first missing id.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

public final class EventDeleteDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnEventDelCancel;

  @NonNull
  public final Button btnEventDelete;

  @NonNull
  public final TextView tvEventDelTips;

  private EventDeleteDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnEventDelCancel, @NonNull Button btnEventDelete,
      @NonNull TextView tvEventDelTips) {
    this.rootView = rootView;
    this.btnEventDelCancel = btnEventDelCancel;
    this.btnEventDelete = btnEventDelete;
    this.tvEventDelTips = tvEventDelTips;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EventDeleteDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root receives no layout parameters from a parent and is returned
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EventDeleteDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps inflate returning the dialog root itself. Attachment, if requested, follows and
    // then requires a non-null parent.
    View root = inflater.inflate(R.layout.event_delete_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EventDeleteDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The three lookups share one exit. If btn_event_delete is absent, for example, the block is
    // left there and tv_event_del_tips is not looked up.
    missingId: {
      id = R.id.btn_event_del_cancel;
      Button btnEventDelCancel = rootView.findViewById(id);
      if (btnEventDelCancel == null) {
        break missingId;
      }

      id = R.id.btn_event_delete;
      Button btnEventDelete = rootView.findViewById(id);
      if (btnEventDelete == null) {
        break missingId;
      }

      id = R.id.tv_event_del_tips;
      TextView tvEventDelTips = rootView.findViewById(id);
      if (tvEventDelTips == null) {
        break missingId;
      }

      return new EventDeleteDialogBinding((LinearLayout) rootView, btnEventDelCancel, btnEventDelete,
          tvEventDelTips);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
