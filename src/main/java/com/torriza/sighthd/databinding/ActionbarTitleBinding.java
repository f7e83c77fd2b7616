package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

/**
 * Binding for actionbar_title, the title bar that screens include. When an include gives it an id
 * (action_bar_root), that id replaces actionBarLayout on the root, so actionBarLayout is taken from
 * the root itself and not looked up.
 */
public final class ActionbarTitleBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView actionBarBtn1;

  @NonNull
  public final ImageView actionBarBtnBack;

  @NonNull
  public final RelativeLayout actionBarLayout;

  @NonNull
  public final TextView actionBarTitle;

  private ActionbarTitleBinding(@NonNull RelativeLayout rootView, @NonNull ImageView actionBarBtn1,
      @NonNull ImageView actionBarBtnBack, @NonNull RelativeLayout actionBarLayout,
      @NonNull TextView actionBarTitle) {
    this.rootView = rootView;
    this.actionBarBtn1 = actionBarBtn1;
    this.actionBarBtnBack = actionBarBtnBack;
    this.actionBarLayout = actionBarLayout;
    this.actionBarTitle = actionBarTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionbarTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionbarTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.actionbar_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionbarTitleBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id set.
    int id;
    missingId: {
      id = R.id.actionBarBtn1;
      ImageView actionBarBtn1 = rootView.findViewById(id);
      if (actionBarBtn1 == null) {
        break missingId;
      }

      id = R.id.actionBarBtnBack;
      ImageView actionBarBtnBack = rootView.findViewById(id);
      if (actionBarBtnBack == null) {
        break missingId;
      }

      // The root itself; a root that is not a RelativeLayout throws ClassCastException here.
      RelativeLayout actionBarLayout = (RelativeLayout) rootView;

      id = R.id.actionBarTitle;
      TextView actionBarTitle = rootView.findViewById(id);
      if (actionBarTitle == null) {
        break missingId;
      }

      return new ActionbarTitleBinding((RelativeLayout) rootView, actionBarBtn1, actionBarBtnBack,
          actionBarLayout, actionBarTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
