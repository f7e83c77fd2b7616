/*
 * Binds the advancedsetting_motion_mask layout, including a DrawView, a snapshot ImageView and two
 * included layouts that get bindings of their own. The inflate overloads produce the root, and
 * bind resolves each id in order before calling the private constructor. maskViewLayoutRoot is
 * looked up without being required, so it may be null in a finished binding and never causes the
 * missing-view exception. Any other failed lookup stops bind with a NullPointerException naming
 * that id.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;
import com.lorsatec.view.DrawView;

public final class AdvancedsettingMotionMaskBinding implements ViewBinding {
  /**
   * Root handed to bind, cast to LinearLayout, and returned unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding over the view at action_bar_root, giving typed access to that included layout's
   * children.
   */
  @NonNull
  public final ActionbarTitleBinding actionBarRoot;

  @NonNull
  public final LinearLayout maskControlLayoutRoot;

  /**
   * The only field that can be null after bind returns, so callers must check it before use.
   */
  @Nullable
  public final FrameLayout maskViewLayoutRoot;

  @NonNull
  public final TextView motionMaskBtnRefresh;

  @NonNull
  public final TextView motionMaskBtnSubmit;

  @NonNull
  public final Button motionMaskButtonClean;

  @NonNull
  public final Button motionMaskButtonTwoFifthsOfTheRight;

  @NonNull
  public final DrawView motionMaskDrawView;

  @NonNull
  public final ImageView motionMaskIvSnapshot;

  @NonNull
  public final Button motionMaskThreeFifthsOfTheLeft;

  @NonNull
  public final LinearLayout msWaitingSnapsoht;

  /**
   * Nested binding built from the view at roiControlLayout, separate from the roiControlLayoutRoot
   * field below, which is found by its own id.
   */
  @NonNull
  public final AdvancedsettingRoiControlBinding roiControlLayout;

  @NonNull
  public final LinearLayout roiControlLayoutRoot;

  @NonNull
  public final TextView settingAdvancedCloudName;

  /**
   * Stores references only; maskViewLayoutRoot is the single argument bind may pass as null, and
   * every other argument has been checked.
   */
  private AdvancedsettingMotionMaskBinding(@NonNull LinearLayout rootView,
      @NonNull ActionbarTitleBinding actionBarRoot,
      @NonNull LinearLayout maskControlLayoutRoot, @Nullable FrameLayout maskViewLayoutRoot,
      @NonNull TextView motionMaskBtnRefresh, @NonNull TextView motionMaskBtnSubmit,
      @NonNull Button motionMaskButtonClean, @NonNull Button motionMaskButtonTwoFifthsOfTheRight,
      @NonNull DrawView motionMaskDrawView, @NonNull ImageView motionMaskIvSnapshot,
      @NonNull Button motionMaskThreeFifthsOfTheLeft, @NonNull LinearLayout msWaitingSnapsoht,
      @NonNull AdvancedsettingRoiControlBinding roiControlLayout,
      @NonNull LinearLayout roiControlLayoutRoot, @NonNull TextView settingAdvancedCloudName) {
    this.rootView = rootView;
    this.actionBarRoot = actionBarRoot;
    this.maskControlLayoutRoot = maskControlLayoutRoot;
    this.maskViewLayoutRoot = maskViewLayoutRoot;
    this.motionMaskBtnRefresh = motionMaskBtnRefresh;
    this.motionMaskBtnSubmit = motionMaskBtnSubmit;
    this.motionMaskButtonClean = motionMaskButtonClean;
    this.motionMaskButtonTwoFifthsOfTheRight = motionMaskButtonTwoFifthsOfTheRight;
    this.motionMaskDrawView = motionMaskDrawView;
    this.motionMaskIvSnapshot = motionMaskIvSnapshot;
    this.motionMaskThreeFifthsOfTheLeft = motionMaskThreeFifthsOfTheLeft;
    this.msWaitingSnapsoht = msWaitingSnapsoht;
    this.roiControlLayout = roiControlLayout;
    this.roiControlLayoutRoot = roiControlLayoutRoot;
    this.settingAdvancedCloudName = settingAdvancedCloudName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdvancedsettingMotionMaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, leaving the root detached and its layout parameters unresolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdvancedsettingMotionMaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the new root rather than the parent, which
    // bind needs to search.
    View root = inflater.inflate(R.layout.advancedsetting_motion_mask, parent, false);
    // Manual attachment requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdvancedsettingMotionMaskBinding bind(@NonNull View rootView) {
    // Leaves the block at the first required view that is missing; id then names it.
    int id;
    // Each break leaves this block with id naming the required view being checked, and skips the
    // constructor call.
    missingId: {
      id = R.id.action_bar_root;
      View actionBarRoot = rootView.findViewById(id);
      if (actionBarRoot == null) {
        break missingId;
      }
      // The included layout's own children are bound by its binding class; only the presence of
      // action_bar_root is checked here.
      ActionbarTitleBinding binding_actionBarRoot = ActionbarTitleBinding.bind(actionBarRoot);

      // The lookup just after this one neither assigns id nor checks for null, so the error
      // message can never name maskViewLayoutRoot.
      id = R.id.maskControlLayoutRoot;
      LinearLayout maskControlLayoutRoot = rootView.findViewById(id);
      if (maskControlLayoutRoot == null) {
        break missingId;
      }

      // Optional view: may be absent in some layout variants.
      FrameLayout maskViewLayoutRoot = rootView.findViewById(R.id.maskViewLayoutRoot);

      // id is set again here before the next required lookup, so a failure at this or any later
      // step reports its own id.
      id = R.id.motionMaskBtnRefresh;
      TextView motionMaskBtnRefresh = rootView.findViewById(id);
      if (motionMaskBtnRefresh == null) {
        break missingId;
      }

      id = R.id.motionMaskBtnSubmit;
      TextView motionMaskBtnSubmit = rootView.findViewById(id);
      if (motionMaskBtnSubmit == null) {
        break missingId;
      }

      id = R.id.motionMaskButtonClean;
      Button motionMaskButtonClean = rootView.findViewById(id);
      if (motionMaskButtonClean == null) {
        break missingId;
      }

      id = R.id.motionMaskButtonTwoFifthsOfTheRight;
      Button motionMaskButtonTwoFifthsOfTheRight = rootView.findViewById(id);
      if (motionMaskButtonTwoFifthsOfTheRight == null) {
        break missingId;
      }

      id = R.id.motionMaskDrawView;
      DrawView motionMaskDrawView = rootView.findViewById(id);
      if (motionMaskDrawView == null) {
        break missingId;
      }

      id = R.id.motionMaskIvSnapshot;
      ImageView motionMaskIvSnapshot = rootView.findViewById(id);
      if (motionMaskIvSnapshot == null) {
        break missingId;
      }

      id = R.id.motionMaskThreeFifthsOfTheLeft;
      Button motionMaskThreeFifthsOfTheLeft = rootView.findViewById(id);
      if (motionMaskThreeFifthsOfTheLeft == null) {
        break missingId;
      }

      id = R.id.msWaitingSnapsoht;
      LinearLayout msWaitingSnapsoht = rootView.findViewById(id);
      if (msWaitingSnapsoht == null) {
        break missingId;
      }

      id = R.id.roiControlLayout;
      // Found as a plain View and then wrapped, because its children are bound by
      // AdvancedsettingRoiControlBinding.
      View roiControlLayout = rootView.findViewById(id);
      if (roiControlLayout == null) {
        break missingId;
      }
      // The nested bind runs only after roiControlLayout is known to exist; the checks after it
      // are not reached if the nested bind throws.
      AdvancedsettingRoiControlBinding binding_roiControlLayout = AdvancedsettingRoiControlBinding.bind(roiControlLayout);

      id = R.id.roiControlLayoutRoot;
      LinearLayout roiControlLayoutRoot = rootView.findViewById(id);
      if (roiControlLayoutRoot == null) {
        break missingId;
      }

      id = R.id.settingAdvancedCloudName;
      TextView settingAdvancedCloudName = rootView.findViewById(id);
      if (settingAdvancedCloudName == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a LinearLayout; maskViewLayoutRoot is passed
      // through as found, possibly null.
      return new AdvancedsettingMotionMaskBinding((LinearLayout) rootView, binding_actionBarRoot,
          maskControlLayoutRoot, maskViewLayoutRoot, motionMaskBtnRefresh, motionMaskBtnSubmit,
          motionMaskButtonClean, motionMaskButtonTwoFifthsOfTheRight, motionMaskDrawView,
          motionMaskIvSnapshot, motionMaskThreeFifthsOfTheLeft, msWaitingSnapsoht,
          binding_roiControlLayout, roiControlLayoutRoot, settingAdvancedCloudName);
    }
    // getResourceName turns the failing id into a "package:type/entry" name; with
    // motionMaskDrawView absent, the message ends in id/motionMaskDrawView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
