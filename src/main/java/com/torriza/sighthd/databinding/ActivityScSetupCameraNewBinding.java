package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;
import com.lorsatec.view.CircleView;

/**
 * A view binding class for the layout file {@code activity_sc_setup_camera_new.xml}. This class
 * will have a property for each view that has an ID. The views are strongly cast to the type
 * defined in the XML file. So for example {@code TextView myTextView = binding.myTextView;} will
 * work without needing to cast the field.
 */
public final class ActivityScSetupCameraNewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton btnNext;

  @NonNull
  public final CircleView circleView;

  @NonNull
  public final TextView textDest;

  @NonNull
  public final TextView textWait;

  private ActivityScSetupCameraNewBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton btnNext, @NonNull CircleView circleView, @NonNull TextView textDest,
      @NonNull TextView textWait) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.circleView = circleView;
    this.textDest = textDest;
    this.textWait = textWait;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScSetupCameraNewBinding inflate(@NonNull LayoutInflater inflater) {
    // Nothing is attached and the root's layout_ attributes are not applied, because there is no
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScSetupCameraNewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so layout params still come from the parent, then attaches on
    // request. A null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_sc_setup_camera_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScSetupCameraNewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The first null lookup jumps past the constructor with id still naming that view. btnNext is
    // checked first and textWait last.
    missingId: {
      id = R.id.btnNext;
      ImageButton btnNext = rootView.findViewById(id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.circleView;
      // If the view with this id is not a CircleView, the assignment throws ClassCastException
      // rather than taking the missing-id path.
      CircleView circleView = rootView.findViewById(id);
      if (circleView == null) {
        break missingId;
      }

      id = R.id.textDest;
      TextView textDest = rootView.findViewById(id);
      if (textDest == null) {
        break missingId;
      }

      id = R.id.textWait;
      TextView textWait = rootView.findViewById(id);
      if (textWait == null) {
        break missingId;
      }

      // Needs a LinearLayout root as well as all four views.
      return new ActivityScSetupCameraNewBinding((LinearLayout) rootView, btnNext, circleView,
          textDest, textWait);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
