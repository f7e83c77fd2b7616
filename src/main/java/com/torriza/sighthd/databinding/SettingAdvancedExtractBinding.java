/*
 * Gives typed access to the views of the setting_advanced_extract layout, whose root is kept as a
 * plain View and which is inflated straight into a caller-supplied parent. inflate adds the
 * layout's children to that parent and hands the parent to bind. bind looks up every required view
 * by ID in a fixed order and stops at the first one it cannot find. bind calls the private
 * constructor only when all lookups succeed, so an instance never exists with a missing view. A
 * missing view ends in a NullPointerException naming the resource ID rather than the field.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.Objects;

/**
 * Implements ViewBinding only through getRoot; the public fields carry no listeners or state of
 * their own, so all configuration of these views is done by whoever holds the instance.
 */
public final class SettingAdvancedExtractBinding implements ViewBinding {
  /**
   * Whatever view bind received; after inflate this is the parent group passed in, not a view
   * created from the layout, so it can also hold children the caller put there earlier.
   */
  @NonNull
  private final View root;

  /**
   * Typed as the imported SwitchButton rather than a platform widget; the leading capital in the
   * name matches the resource ID R.id.CheckCloudStorageOverwrite and is kept as it stands.
   */
  @NonNull
  public final SwitchButton CheckCloudStorageOverwrite;

  @NonNull
  public final Button btnEmailSetting;

  /**
   * Looked up by R.id.chk_Notify_Enable, so the ID is spelled differently from this field name,
   * and searching the layout for the field name will not find it.
   */
  @NonNull
  public final CheckBox chkNotifyEnable;

  /**
   * Declared as SwitchButton, while the similar chkNotifyEnable is a CheckBox, so code that
   * handles both toggles must deal with two different classes.
   */
  @NonNull
  public final SwitchButton chkOverwriteSDCard;

  @NonNull
  public final LinearLayout linearLayoutDetectMode;

  @NonNull
  public final LinearLayout linearLayoutEmailSetting;

  @NonNull
  public final LinearLayout linearLayoutMotionDetect;

  @NonNull
  public final LinearLayout linearLayoutMotionDetectBoard;

  @NonNull
  public final LinearLayout linearLayoutMotionDetectLevel;

  @NonNull
  public final LinearLayout linearLayoutMotionDetectLevelDay;

  @NonNull
  public final LinearLayout linearLayoutMotionDetectLevelNight;

  /**
   * Looked up by R.id.linearLayout_Notify_Enable, whose underscores do not appear in this field
   * name.
   */
  @NonNull
  public final LinearLayout linearLayoutNotifyEnable;

  @NonNull
  public final LinearLayout linearLayoutProfile;

  @NonNull
  public final LinearLayout linearLayoutUpdateFirmware;

  @NonNull
  public final LinearLayout linoutCloud;

  @NonNull
  public final LinearLayout linoutCloudDetail;

  @NonNull
  public final LinearLayout linoutCloudExpendLayout;

  @NonNull
  public final LinearLayout linoutCloudLayout;

  @NonNull
  public final LinearLayout linoutDeviceInformation;

  @NonNull
  public final LinearLayout linoutFormatSDCard;

  @NonNull
  public final LinearLayout linoutMotionMask;

  @NonNull
  public final LinearLayout linoutProfileLoad;

  @NonNull
  public final LinearLayout linoutProfileSave;

  @NonNull
  public final LinearLayout linoutSensorSetup;

  @NonNull
  public final LinearLayout linoutTimeStamp;

  @NonNull
  public final LinearLayout panelFormatSDCard;

  @NonNull
  public final ProgressBar progressBarMotionDetectionDay;

  @NonNull
  public final ProgressBar progressBarMotionDetectionNight;

  @NonNull
  public final ImageView settingAdvancedCloudCategory;

  @NonNull
  public final ImageView settingAdvancedCloudExtend;

  @NonNull
  public final TextView settingAdvancedCloudLimit;

  @NonNull
  public final LinearLayout settingAdvancedCloudLimitLayout;

  @NonNull
  public final Button settingAdvancedCloudLinkBtn;

  @NonNull
  public final TextView settingAdvancedCloudName;

  @NonNull
  public final Spinner settingAdvancedCloudSpinner;

  @NonNull
  public final Spinner spinDetectMode;

  @NonNull
  public final Spinner spinMotionDetection;

  @NonNull
  public final TextView txtDetectMode;

  @NonNull
  public final TextView txtFormatSDCard;

  @NonNull
  public final TextView txtMotionDetection;

  @NonNull
  public final TextView txtMotionDetectionDay;

  @NonNull
  public final TextView txtMotionDetectionNight;

  private SettingAdvancedExtractBinding(@NonNull View root,
      @NonNull SwitchButton CheckCloudStorageOverwrite, @NonNull Button btnEmailSetting,
      @NonNull CheckBox chkNotifyEnable, @NonNull SwitchButton chkOverwriteSDCard,
      @NonNull LinearLayout linearLayoutDetectMode, @NonNull LinearLayout linearLayoutEmailSetting,
      @NonNull LinearLayout linearLayoutMotionDetect,
      @NonNull LinearLayout linearLayoutMotionDetectBoard,
      @NonNull LinearLayout linearLayoutMotionDetectLevel,
      @NonNull LinearLayout linearLayoutMotionDetectLevelDay,
      @NonNull LinearLayout linearLayoutMotionDetectLevelNight,
      @NonNull LinearLayout linearLayoutNotifyEnable, @NonNull LinearLayout linearLayoutProfile,
      @NonNull LinearLayout linearLayoutUpdateFirmware, @NonNull LinearLayout linoutCloud,
      @NonNull LinearLayout linoutCloudDetail, @NonNull LinearLayout linoutCloudExpendLayout,
      @NonNull LinearLayout linoutCloudLayout, @NonNull LinearLayout linoutDeviceInformation,
      @NonNull LinearLayout linoutFormatSDCard, @NonNull LinearLayout linoutMotionMask,
      @NonNull LinearLayout linoutProfileLoad, @NonNull LinearLayout linoutProfileSave,
      @NonNull LinearLayout linoutSensorSetup, @NonNull LinearLayout linoutTimeStamp,
      @NonNull LinearLayout panelFormatSDCard, @NonNull ProgressBar progressBarMotionDetectionDay,
      @NonNull ProgressBar progressBarMotionDetectionNight,
      @NonNull ImageView settingAdvancedCloudCategory,
      @NonNull ImageView settingAdvancedCloudExtend, @NonNull TextView settingAdvancedCloudLimit,
      @NonNull LinearLayout settingAdvancedCloudLimitLayout,
      @NonNull Button settingAdvancedCloudLinkBtn, @NonNull TextView settingAdvancedCloudName,
      @NonNull Spinner settingAdvancedCloudSpinner, @NonNull Spinner spinDetectMode,
      @NonNull Spinner spinMotionDetection, @NonNull TextView txtDetectMode,
      @NonNull TextView txtFormatSDCard, @NonNull TextView txtMotionDetection,
      @NonNull TextView txtMotionDetectionDay, @NonNull TextView txtMotionDetectionNight) {
    // Assigns each parameter to the field of the same name; no view is wrapped or checked again
    // here.
    this.root = root;
    this.CheckCloudStorageOverwrite = CheckCloudStorageOverwrite;
    this.btnEmailSetting = btnEmailSetting;
    this.chkNotifyEnable = chkNotifyEnable;
    this.chkOverwriteSDCard = chkOverwriteSDCard;
    this.linearLayoutDetectMode = linearLayoutDetectMode;
    this.linearLayoutEmailSetting = linearLayoutEmailSetting;
    this.linearLayoutMotionDetect = linearLayoutMotionDetect;
    this.linearLayoutMotionDetectBoard = linearLayoutMotionDetectBoard;
    this.linearLayoutMotionDetectLevel = linearLayoutMotionDetectLevel;
    this.linearLayoutMotionDetectLevelDay = linearLayoutMotionDetectLevelDay;
    this.linearLayoutMotionDetectLevelNight = linearLayoutMotionDetectLevelNight;
    this.linearLayoutNotifyEnable = linearLayoutNotifyEnable;
    this.linearLayoutProfile = linearLayoutProfile;
    this.linearLayoutUpdateFirmware = linearLayoutUpdateFirmware;
    this.linoutCloud = linoutCloud;
    this.linoutCloudDetail = linoutCloudDetail;
    this.linoutCloudExpendLayout = linoutCloudExpendLayout;
    this.linoutCloudLayout = linoutCloudLayout;
    this.linoutDeviceInformation = linoutDeviceInformation;
    this.linoutFormatSDCard = linoutFormatSDCard;
    this.linoutMotionMask = linoutMotionMask;
    this.linoutProfileLoad = linoutProfileLoad;
    this.linoutProfileSave = linoutProfileSave;
    this.linoutSensorSetup = linoutSensorSetup;
    this.linoutTimeStamp = linoutTimeStamp;
    this.panelFormatSDCard = panelFormatSDCard;
    this.progressBarMotionDetectionDay = progressBarMotionDetectionDay;
    this.progressBarMotionDetectionNight = progressBarMotionDetectionNight;
    this.settingAdvancedCloudCategory = settingAdvancedCloudCategory;
    this.settingAdvancedCloudExtend = settingAdvancedCloudExtend;
    this.settingAdvancedCloudLimit = settingAdvancedCloudLimit;
    this.settingAdvancedCloudLimitLayout = settingAdvancedCloudLimitLayout;
    this.settingAdvancedCloudLinkBtn = settingAdvancedCloudLinkBtn;
    this.settingAdvancedCloudName = settingAdvancedCloudName;
    this.settingAdvancedCloudSpinner = settingAdvancedCloudSpinner;
    this.spinDetectMode = spinDetectMode;
    this.spinMotionDetection = spinMotionDetection;
    this.txtDetectMode = txtDetectMode;
    this.txtFormatSDCard = txtFormatSDCard;
    this.txtMotionDetection = txtMotionDetection;
    this.txtMotionDetectionDay = txtMotionDetectionDay;
    this.txtMotionDetectionNight = txtMotionDetectionNight;
  }

  /**
   * Returns the stored view as a plain View because the root is whatever bind was given; after
   * inflate it is the caller's parent group.
   */
  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  /**
   * Only this two-argument form exists, and it always attaches: the layout's children are added
   * into parent, and then bind searches parent itself.
   */
  @NonNull
  public static SettingAdvancedExtractBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails with a NullPointerException whose message is "parent" before anything is inflated;
    // without a parent there would be no container for the layout and no view for bind to search.
    Objects.requireNonNull(parent, "parent");
    // The two-argument inflate attaches the result to a non-null parent, so the layout's views
    // become children of parent here; calling inflate twice on one parent adds a second set of
    // them.
    inflater.inflate(R.layout.setting_advanced_extract, parent);
    // Binds against the parent, not the inflated result; findViewById searches the whole parent
    // tree and returns the first match, so if the parent already holds a view with one of these
    // IDs, that earlier view is the one bound.
    return bind(parent);
  }

  /**
   * Every required view must be found under rootView, and rootView itself also counts, since
   * findViewById matches the view it is called on.
   */
  @NonNull
  public static SettingAdvancedExtractBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID whose
    // lookup just failed, for the error message below.
    int id;
    // Each lookup either falls through to the next one or breaks out of this block; reaching the
    // return inside means all lookups succeeded, and leaving the block any other way leads to the
    // throw.
    missingId: {
      // findViewById is generic, so a view with this ID but of another type fails at this
      // assignment with a ClassCastException rather than with the missing-view error.
      id = R.id.CheckCloudStorageOverwrite;
      SwitchButton CheckCloudStorageOverwrite = rootView.findViewById(id);
      if (CheckCloudStorageOverwrite == null) {
        break missingId;
      }

      id = R.id.btnEmailSetting;
      Button btnEmailSetting = rootView.findViewById(id);
      if (btnEmailSetting == null) {
        break missingId;
      }

      // Worked case: if no view has R.id.chk_Notify_Enable, the check below breaks with id still
      // set to it. The later lookups from chkOverwriteSDCard onward never run, and the message
      // ends in id/chk_Notify_Enable, the resource name rather than the field name
      // chkNotifyEnable.
      id = R.id.chk_Notify_Enable;
      CheckBox chkNotifyEnable = rootView.findViewById(id);
      if (chkNotifyEnable == null) {
        break missingId;
      }

      id = R.id.chkOverwriteSDCard;
      SwitchButton chkOverwriteSDCard = rootView.findViewById(id);
      if (chkOverwriteSDCard == null) {
        break missingId;
      }

      id = R.id.linearLayoutDetectMode;
      LinearLayout linearLayoutDetectMode = rootView.findViewById(id);
      if (linearLayoutDetectMode == null) {
        break missingId;
      }

      id = R.id.linearLayoutEmailSetting;
      LinearLayout linearLayoutEmailSetting = rootView.findViewById(id);
      if (linearLayoutEmailSetting == null) {
        break missingId;
      }

      id = R.id.linearLayoutMotionDetect;
      LinearLayout linearLayoutMotionDetect = rootView.findViewById(id);
      if (linearLayoutMotionDetect == null) {
        break missingId;
      }

      id = R.id.linearLayoutMotionDetectBoard;
      LinearLayout linearLayoutMotionDetectBoard = rootView.findViewById(id);
      if (linearLayoutMotionDetectBoard == null) {
        break missingId;
      }

      id = R.id.linearLayoutMotionDetectLevel;
      LinearLayout linearLayoutMotionDetectLevel = rootView.findViewById(id);
      if (linearLayoutMotionDetectLevel == null) {
        break missingId;
      }

      id = R.id.linearLayoutMotionDetectLevelDay;
      LinearLayout linearLayoutMotionDetectLevelDay = rootView.findViewById(id);
      if (linearLayoutMotionDetectLevelDay == null) {
        break missingId;
      }

      id = R.id.linearLayoutMotionDetectLevelNight;
      LinearLayout linearLayoutMotionDetectLevelNight = rootView.findViewById(id);
      if (linearLayoutMotionDetectLevelNight == null) {
        break missingId;
      }

      // Like chk_Notify_Enable, this ID keeps underscores that the field name drops, and the ID
      // spelling is what appears in the error if the view is missing.
      id = R.id.linearLayout_Notify_Enable;
      LinearLayout linearLayoutNotifyEnable = rootView.findViewById(id);
      if (linearLayoutNotifyEnable == null) {
        break missingId;
      }

      id = R.id.linearLayoutProfile;
      LinearLayout linearLayoutProfile = rootView.findViewById(id);
      if (linearLayoutProfile == null) {
        break missingId;
      }

      id = R.id.linearLayoutUpdateFirmware;
      LinearLayout linearLayoutUpdateFirmware = rootView.findViewById(id);
      if (linearLayoutUpdateFirmware == null) {
        break missingId;
      }

      id = R.id.linoutCloud;
      LinearLayout linoutCloud = rootView.findViewById(id);
      if (linoutCloud == null) {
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

      id = R.id.linoutCloudLayout;
      LinearLayout linoutCloudLayout = rootView.findViewById(id);
      if (linoutCloudLayout == null) {
        break missingId;
      }

      id = R.id.linoutDeviceInformation;
      LinearLayout linoutDeviceInformation = rootView.findViewById(id);
      if (linoutDeviceInformation == null) {
        break missingId;
      }

      id = R.id.linoutFormatSDCard;
      LinearLayout linoutFormatSDCard = rootView.findViewById(id);
      if (linoutFormatSDCard == null) {
        break missingId;
      }

      id = R.id.linoutMotionMask;
      LinearLayout linoutMotionMask = rootView.findViewById(id);
      if (linoutMotionMask == null) {
        break missingId;
      }

      id = R.id.linoutProfileLoad;
      LinearLayout linoutProfileLoad = rootView.findViewById(id);
      if (linoutProfileLoad == null) {
        break missingId;
      }

      id = R.id.linoutProfileSave;
      LinearLayout linoutProfileSave = rootView.findViewById(id);
      if (linoutProfileSave == null) {
        break missingId;
      }

      id = R.id.linoutSensorSetup;
      LinearLayout linoutSensorSetup = rootView.findViewById(id);
      if (linoutSensorSetup == null) {
        break missingId;
      }

      id = R.id.linoutTimeStamp;
      LinearLayout linoutTimeStamp = rootView.findViewById(id);
      if (linoutTimeStamp == null) {
        break missingId;
      }

      id = R.id.panelFormatSDCard;
      LinearLayout panelFormatSDCard = rootView.findViewById(id);
      if (panelFormatSDCard == null) {
        break missingId;
      }

      // The day and night progress bars are required like every other view here; only presence and
      // type are checked, never visibility, so a hidden view still satisfies the lookup.
      id = R.id.progressBarMotionDetectionDay;
      ProgressBar progressBarMotionDetectionDay = rootView.findViewById(id);
      if (progressBarMotionDetectionDay == null) {
        break missingId;
      }

      id = R.id.progressBarMotionDetectionNight;
      ProgressBar progressBarMotionDetectionNight = rootView.findViewById(id);
      if (progressBarMotionDetectionNight == null) {
        break missingId;
      }

      id = R.id.settingAdvancedCloudCategory;
      ImageView settingAdvancedCloudCategory = rootView.findViewById(id);
      if (settingAdvancedCloudCategory == null) {
        break missingId;
      }

      id = R.id.settingAdvancedCloudExtend;
      ImageView settingAdvancedCloudExtend = rootView.findViewById(id);
      if (settingAdvancedCloudExtend == null) {
        break missingId;
      }

      id = R.id.settingAdvancedCloudLimit;
      TextView settingAdvancedCloudLimit = rootView.findViewById(id);
      if (settingAdvancedCloudLimit == null) {
        break missingId;
      }

      id = R.id.settingAdvancedCloudLimitLayout;
      LinearLayout settingAdvancedCloudLimitLayout = rootView.findViewById(id);
      if (settingAdvancedCloudLimitLayout == null) {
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

      id = R.id.settingAdvancedCloudSpinner;
      Spinner settingAdvancedCloudSpinner = rootView.findViewById(id);
      if (settingAdvancedCloudSpinner == null) {
        break missingId;
      }

      id = R.id.spinDetectMode;
      Spinner spinDetectMode = rootView.findViewById(id);
      if (spinDetectMode == null) {
        break missingId;
      }

      id = R.id.spinMotionDetection;
      Spinner spinMotionDetection = rootView.findViewById(id);
      if (spinMotionDetection == null) {
        break missingId;
      }

      id = R.id.txtDetectMode;
      TextView txtDetectMode = rootView.findViewById(id);
      if (txtDetectMode == null) {
        break missingId;
      }

      id = R.id.txtFormatSDCard;
      TextView txtFormatSDCard = rootView.findViewById(id);
      if (txtFormatSDCard == null) {
        break missingId;
      }

      id = R.id.txtMotionDetection;
      TextView txtMotionDetection = rootView.findViewById(id);
      if (txtMotionDetection == null) {
        break missingId;
      }

      id = R.id.txtMotionDetectionDay;
      TextView txtMotionDetectionDay = rootView.findViewById(id);
      if (txtMotionDetectionDay == null) {
        break missingId;
      }

      // Last lookup; when several views are missing, only the first in this sequence is reported,
      // so supplying that one may just reveal the next on the following run.
      id = R.id.txtMotionDetectionNight;
      TextView txtMotionDetectionNight = rootView.findViewById(id);
      if (txtMotionDetectionNight == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly; most of them are
      // LinearLayouts, so swapping two still compiles and binds the wrong views to those fields.
      return new SettingAdvancedExtractBinding(rootView, CheckCloudStorageOverwrite, btnEmailSetting,
          chkNotifyEnable, chkOverwriteSDCard, linearLayoutDetectMode, linearLayoutEmailSetting,
          linearLayoutMotionDetect, linearLayoutMotionDetectBoard, linearLayoutMotionDetectLevel,
          linearLayoutMotionDetectLevelDay, linearLayoutMotionDetectLevelNight,
          linearLayoutNotifyEnable, linearLayoutProfile, linearLayoutUpdateFirmware, linoutCloud,
          linoutCloudDetail, linoutCloudExpendLayout, linoutCloudLayout, linoutDeviceInformation,
          linoutFormatSDCard, linoutMotionMask, linoutProfileLoad, linoutProfileSave,
          linoutSensorSetup, linoutTimeStamp, panelFormatSDCard, progressBarMotionDetectionDay,
          progressBarMotionDetectionNight, settingAdvancedCloudCategory, settingAdvancedCloudExtend,
          settingAdvancedCloudLimit, settingAdvancedCloudLimitLayout, settingAdvancedCloudLinkBtn,
          settingAdvancedCloudName, settingAdvancedCloudSpinner, spinDetectMode, spinMotionDetection,
          txtDetectMode, txtFormatSDCard, txtMotionDetection, txtMotionDetectionDay,
          txtMotionDetectionNight);
    }
    // Turns the numeric ID into its full resource name for the message, in the form
    // "com.torriza.sighthd:id/txtFormatSDCard".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a plain NullPointerException; getResourceName above throws
    // Resources.NotFoundException instead if the ID has no name in the resources rootView uses.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
