/*
 * Wraps the inflated liveview_landscape layout so callers reach its four cell sub-bindings, the
 * quad image and the quad row through typed fields instead of repeated lookups. Either inflate
 * overload inflates the layout and passes its root to bind. bind looks up every required id in a
 * fixed order and builds the instance through the private constructor. All fields are final and
 * set once, so a binding keeps referring to the views it was bound to.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

public final class LiveviewLandscapeBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each cell field holds the nested binding made from the view with the matching liveViewCell id,
   * not the raw view itself.
   */
  @NonNull
  public final LiveviewCellBinding liveViewCell1;

  @NonNull
  public final LiveviewCellBinding liveViewCell2;

  @NonNull
  public final LiveviewCellBinding liveViewCell3;

  @NonNull
  public final LiveviewCellBinding liveViewCell4;

  @NonNull
  public final ImageView liveviewImgQuad;

  @NonNull
  public final LinearLayout liveviewQuad;

  private LiveviewLandscapeBinding(@NonNull FrameLayout rootView,
      @NonNull LiveviewCellBinding liveViewCell1, @NonNull LiveviewCellBinding liveViewCell2,
      @NonNull LiveviewCellBinding liveViewCell3, @NonNull LiveviewCellBinding liveViewCell4,
      @NonNull ImageView liveviewImgQuad, @NonNull LinearLayout liveviewQuad) {
    this.rootView = rootView;
    this.liveViewCell1 = liveViewCell1;
    this.liveViewCell2 = liveViewCell2;
    this.liveViewCell3 = liveViewCell3;
    this.liveViewCell4 = liveViewCell4;
    this.liveviewImgQuad = liveviewImgQuad;
    this.liveviewQuad = liveviewQuad;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * detached.
   */
  @NonNull
  public static LiveviewLandscapeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, or addView below throws
   * NullPointerException.
   */
  @NonNull
  public static LiveviewLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params for that parent,
    // while attaching stays with the addView call below.
    View root = inflater.inflate(R.layout.liveview_landscape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout, or the cast at the return throws ClassCastException;
   * findViewById searches rootView and all its descendants.
   */
  @NonNull
  public static LiveviewLandscapeBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id set.
    int id;
    missingId: {
      id = R.id.liveViewCell1;
      View liveViewCell1 = rootView.findViewById(id);
      if (liveViewCell1 == null) {
        break missingId;
      }
      // Each cell view goes to LiveviewCellBinding.bind right after it is found, before the next
      // cell id is looked up.
      LiveviewCellBinding binding_liveViewCell1 = LiveviewCellBinding.bind(liveViewCell1);

      id = R.id.liveViewCell2;
      View liveViewCell2 = rootView.findViewById(id);
      if (liveViewCell2 == null) {
        break missingId;
      }
      LiveviewCellBinding binding_liveViewCell2 = LiveviewCellBinding.bind(liveViewCell2);

      id = R.id.liveViewCell3;
      View liveViewCell3 = rootView.findViewById(id);
      if (liveViewCell3 == null) {
        break missingId;
      }
      LiveviewCellBinding binding_liveViewCell3 = LiveviewCellBinding.bind(liveViewCell3);

      id = R.id.liveViewCell4;
      View liveViewCell4 = rootView.findViewById(id);
      if (liveViewCell4 == null) {
        break missingId;
      }
      LiveviewCellBinding binding_liveViewCell4 = LiveviewCellBinding.bind(liveViewCell4);

      // The Java field name drops this id's underscores; the id, not the field name, decides which
      // view is found.
      id = R.id.liveview_img_quad;
      ImageView liveviewImgQuad = rootView.findViewById(id);
      if (liveviewImgQuad == null) {
        break missingId;
      }

      id = R.id.liveviewQuad;
      LinearLayout liveviewQuad = rootView.findViewById(id);
      if (liveviewQuad == null) {
        break missingId;
      }

      return new LiveviewLandscapeBinding((FrameLayout) rootView, binding_liveViewCell1,
          binding_liveViewCell2, binding_liveViewCell3, binding_liveViewCell4, liveviewImgQuad,
          liveviewQuad);
    }
    // id still holds the last id tried, so the message names the first missing view; e.g. with all
    // four cells present but no liveview_img_quad, it reports that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
