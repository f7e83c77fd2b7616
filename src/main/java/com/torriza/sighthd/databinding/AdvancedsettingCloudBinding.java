/*
 * Holds typed references to the views of the cloud settings layout: a switch, three nested
 * LinearLayouts, an image, two labels, two buttons and a spinner. Either inflate overload creates
 * the layout and passes its root to bind. bind also accepts a view that was inflated elsewhere. It
 * looks up every required view under that root and is the only caller of the private constructor.
 * It either returns a fully populated instance or throws, so code using the fields never needs
 * null checks.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * A view binding class for the layout file {@code advancedsetting_cloud.xml}. This class will
 * have a property for each view that has an ID. The views are strongly cast to the type defined
 * in the XML file. So for example {@code TextView myTextView = binding.myTextView;} will work
 * without needing to cast the field.
 */
public final class AdvancedsettingCloudBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to LinearLayout; getRoot returns exactly this object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchButton CheckCloudStorageOverwrite;

  @NonNull
  public final LinearLayout linoutCloudDetail;

  @NonNull
  public final LinearLayout linoutCloudExpendLayout;

  @NonNull
  public final LinearLayout linoutCloudTips;

  @NonNull
  public final ImageView settingAdvancedCloudCategory;

  @NonNull
  public final TextView settingAdvancedCloudLimit;

  @NonNull
  public final Button settingAdvancedCloudLinkBtn;

  @NonNull
  public final TextView settingAdvancedCloudName;

  @NonNull
  public final Button settingAdvancedCloudSignOut;

  @NonNull
  public final Spinner settingAdvancedCloudSpinner;

  /**
   * Private, so instances come only from bind, which checks each argument for null before calling
   * this.
   */
  private AdvancedsettingCloudBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchButton CheckCloudStorageOverwrite, @NonNull LinearLayout linoutCloudDetail,
      @NonNull LinearLayout linoutCloudExpendLayout, @NonNull LinearLayout linoutCloudTips,
      @NonNull ImageView settingAdvancedCloudCategory, @NonNull TextView settingAdvancedCloudLimit,
      @NonNull Button settingAdvancedCloudLinkBtn, @NonNull TextView settingAdvancedCloudName,
      @NonNull Button settingAdvancedCloudSignOut, @NonNull Spinner settingAdvancedCloudSpinner) {
    this.rootView = rootView;
    this.CheckCloudStorageOverwrite = CheckCloudStorageOverwrite;
    this.linoutCloudDetail = linoutCloudDetail;
    this.linoutCloudExpendLayout = linoutCloudExpendLayout;
    this.linoutCloudTips = linoutCloudTips;
    this.settingAdvancedCloudCategory = settingAdvancedCloudCategory;
    this.settingAdvancedCloudLimit = settingAdvancedCloudLimit;
    this.settingAdvancedCloudLinkBtn = settingAdvancedCloudLinkBtn;
    this.settingAdvancedCloudName = settingAdvancedCloudName;
    this.settingAdvancedCloudSignOut = settingAdvancedCloudSignOut;
    this.settingAdvancedCloudSpinner = settingAdvancedCloudSpinner;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdvancedsettingCloudBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the caller to place the returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdvancedsettingCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachment off, so the returned view is the layout root even when a
    // parent is given. Attaching happens explicitly afterward, which keeps the root available for
    // bind.
    View root = inflater.inflate(R.layout.advancedsetting_cloud, parent, false);
    // A true attachToParent with a null parent fails here with NullPointerException before any
    // lookup runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdvancedsettingCloudBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The ten lookups run in this fixed order, and the first null result jumps past the
    // constructor with id still holding the missing view's ID. For example, if
    // settingAdvancedCloudLimit is absent, the first five views are found and discarded, and the
    // break leaves id equal to R.id.settingAdvancedCloudLimit.
    missingId: {
      id = R.id.CheckCloudStorageOverwrite;
      SwitchButton CheckCloudStorageOverwrite = rootView.findViewById(id);
      if (CheckCloudStorageOverwrite == null) {
        break missingId;
      }

      id = R.id.linoutCloudDetail;
      LinearLayout linoutCloudDetail = rootView.findViewById(id);
      if (linoutCloudDetail == null) {
        break missingId;
      }

      id = R.id.linoutCloudExpendLayout;
      LinearLayout linoutCloudExpendLayout = rootView.findViewById(id);
      if (linoutCloudExpendLayout == null) {
        break missingId;
      }

      id = R.id.linoutCloudTips;
      LinearLayout linoutCloudTips = rootView.findViewById(id);
      if (linoutCloudTips == null) {
        break missingId;
      }

      id = R.id.settingAdvancedCloudCategory;
      ImageView settingAdvancedCloudCategory = rootView.findViewById(id);
      if (settingAdvancedCloudCategory == null) {
        break missingId;
      }

      id = R.id.settingAdvancedCloudLimit;
      TextView settingAdvancedCloudLimit = rootView.findViewById(id);
      if (settingAdvancedCloudLimit == null) {
        break missingId;
      }

      id = R.id.settingAdvancedCloudLinkBtn;
      Button settingAdvancedCloudLinkBtn = rootView.findViewById(id);
      if (settingAdvancedCloudLinkBtn == null) {
        break missingId;
      }

      id = R.id.settingAdvancedCloudName;
      TextView settingAdvancedCloudName = rootView.findViewById(id);
      if (settingAdvancedCloudName == null) {
        break missingId;
      }

      id = R.id.settingAdvancedCloudSignOut;
      Button settingAdvancedCloudSignOut = rootView.findViewById(id);
      if (settingAdvancedCloudSignOut == null) {
        break missingId;
      }

      id = R.id.settingAdvancedCloudSpinner;
      Spinner settingAdvancedCloudSpinner = rootView.findViewById(id);
      if (settingAdvancedCloudSpinner == null) {
        break missingId;
      }

      // Reached only after all ten lookups return views. The root cast throws ClassCastException
      // when the layout's outer view is not a LinearLayout.
      return new AdvancedsettingCloudBinding((LinearLayout) rootView, CheckCloudStorageOverwrite,
          linoutCloudDetail, linoutCloudExpendLayout, linoutCloudTips, settingAdvancedCloudCategory,
          settingAdvancedCloudLimit, settingAdvancedCloudLinkBtn, settingAdvancedCloudName,
          settingAdvancedCloudSignOut, settingAdvancedCloudSpinner);
    }
    // Converts the numeric ID left by the break into its resource name for a readable error.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports the missing view as a NullPointerException instead of returning null, so a layout
    // that lacks any required ID fails at binding time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
