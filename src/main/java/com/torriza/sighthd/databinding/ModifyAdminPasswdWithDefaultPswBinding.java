/*
 * Binds the modify_admin_passwd_with_default_psw layout: a LinearLayout root holding cancel and OK
 * buttons, three password EditTexts and a nested LinearLayout. inflate builds the view tree and
 * hands its root to bind. bind resolves all six ids in declaration order and throws on the first
 * one that is absent, so a binding exists only when every view was found.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;

public final class ModifyAdminPasswdWithDefaultPswBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOK;

  @NonNull
  public final EditText edtConfirmPassword;

  @NonNull
  public final EditText edtNewPassword;

  @NonNull
  public final EditText edtOldPassword;

  /**
   * Both this layout and edtOldPassword must exist for binding to succeed; bind does not check
   * whether one contains the other.
   */
  @NonNull
  public final LinearLayout layoutOldPassword;

  private ModifyAdminPasswdWithDefaultPswBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnOK, @NonNull EditText edtConfirmPassword,
      @NonNull EditText edtNewPassword, @NonNull EditText edtOldPassword,
      @NonNull LinearLayout layoutOldPassword) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOK = btnOK;
    this.edtConfirmPassword = edtConfirmPassword;
    this.edtNewPassword = edtNewPassword;
    this.edtOldPassword = edtOldPassword;
    this.layoutOldPassword = layoutOldPassword;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ModifyAdminPasswdWithDefaultPswBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attach, so the returned root is detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ModifyAdminPasswdWithDefaultPswBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.modify_admin_passwd_with_default_psw, parent, false);
    // parent must be non-null when this is true, because the inflater call above never attaches
    // the root by itself.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Needs a LinearLayout root. Lookups run in alphabetical id order, btnCancel through
   * layoutOldPassword, and that order decides which id the error reports when several are missing.
   */
  @NonNull
  public static ModifyAdminPasswdWithDefaultPswBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id set.
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOK;
      Button btnOK = rootView.findViewById(id);
      if (btnOK == null) {
        break missingId;
      }

      id = R.id.edtConfirmPassword;
      EditText edtConfirmPassword = rootView.findViewById(id);
      if (edtConfirmPassword == null) {
        break missingId;
      }

      id = R.id.edtNewPassword;
      EditText edtNewPassword = rootView.findViewById(id);
      if (edtNewPassword == null) {
        break missingId;
      }

      id = R.id.edtOldPassword;
      EditText edtOldPassword = rootView.findViewById(id);
      if (edtOldPassword == null) {
        break missingId;
      }

      id = R.id.layoutOldPassword;
      LinearLayout layoutOldPassword = rootView.findViewById(id);
      if (layoutOldPassword == null) {
        break missingId;
      }

      // The cast is the last step that can fail; once it passes, every field is set and non-null.
      return new ModifyAdminPasswdWithDefaultPswBinding((LinearLayout) rootView, btnCancel, btnOK,
          edtConfirmPassword, edtNewPassword, edtOldPassword, layoutOldPassword);
    }
    // For example, if both edtNewPassword and layoutOldPassword are absent, id stops at
    // edtNewPassword, and only that name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
