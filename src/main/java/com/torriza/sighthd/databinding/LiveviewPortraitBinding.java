/*
 * Holds typed references to views in the liveview_portrait layout, so callers reach them as fields
 * instead of repeating findViewById lookups. A caller either inflates the layout through one of
 * the two inflate methods, which hand the new root to bind, or passes an already inflated root
 * straight to bind. bind looks up each required ID in a fixed order, stops at the first one that
 * is absent and throws an exception naming that ID's resource name. Only when every lookup
 * succeeds does it call the private constructor, which stores each reference once in a final
 * field. getRoot then returns the LinearLayout at the top of that tree.
 */
package com.torriza.sighthd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.torriza.sighthd.R;
import com.lorsatec.view.BatteryView;
import com.lorsatec.view.SeekArc;
import com.lorsatec.view.WaveProgressView;

/**
 * Implements ViewBinding so generic code can reach the root through getRoot. The class is final
 * and its constructor private, so bind is the only way to get an instance, and any instance
 * reflects a tree whose required views were all found.
 */
public final class LiveviewPortraitBinding implements ViewBinding {
  /**
   * Top of the bound tree, kept private and exposed only through getRoot; bind casts the root it
   * is given to LinearLayout before storing it here.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is assigned exactly once in the constructor from what bind found under
   * the matching ID. Because bind refuses to build an instance when any view lookup returns null,
   * no view field is null on a constructed binding.
   */
  @NonNull
  public final RelativeLayout autoregulation;

  /**
   * BatteryView is a custom view type from com.lorsatec.view; the element with this ID must be
   * that class or a subclass, or the generic findViewById assignment in bind fails with
   * ClassCastException.
   */
  @NonNull
  public final BatteryView batteryView;

  @NonNull
  public final Button btnAlarm;

  @NonNull
  public final Button btnCamSwitch;

  @NonNull
  public final Button btnDoorLock1;

  @NonNull
  public final Button btnDoorLock2;

  @NonNull
  public final Button btnIntercomm;

  @NonNull
  public final Button btnIntercommBig;

  @NonNull
  public final Button btnLight;

  @NonNull
  public final Button btnLiveAdjustVideo;

  @NonNull
  public final Button btnPtzZero;

  @NonNull
  public final Button btnRec;

  @NonNull
  public final Button btnRvdpDoorLock1;

  @NonNull
  public final Button btnRvdpDoorLock2;

  @NonNull
  public final Button btnRvdpHandUp;

  @NonNull
  public final Button btnSnapshot;

  @NonNull
  public final Button btnSound;

  @NonNull
  public final Button btnVideo;

  @NonNull
  public final ImageView imageViewArmLiveView;

  @NonNull
  public final ImageView imageViewNotifcationSwitch;

  @NonNull
  public final ImageView imgvUsingIntercom;

  @NonNull
  public final ImageView ivWiFiStrength;

  @NonNull
  public final LinearLayout layoutLighting;

  /**
   * Unlike the other fields this is a nested binding, not a View: bind finds the view under
   * layoutTalkingVolumeRef and wraps it with TalkingVolumeReferenceBinding.bind, so that view's
   * children are reached through this object's own fields.
   */
  @NonNull
  public final TalkingVolumeReferenceBinding layoutTalkingVolumeRef;

  @NonNull
  public final LinearLayout linoutAlarm;

  @NonNull
  public final LinearLayout linoutCamSwitch;

  @NonNull
  public final LinearLayout linoutCameraIndex;

  @NonNull
  public final LinearLayout linoutCameraInfoSet;

  @NonNull
  public final LinearLayout linoutDoorLock1;

  @NonNull
  public final LinearLayout linoutDoorLock2;

  @NonNull
  public final LinearLayout linoutFunctionsSet;

  @NonNull
  public final LinearLayout linoutIntercomm;

  @NonNull
  public final LinearLayout linoutLight;

  @NonNull
  public final LinearLayout linoutManualRecord;

  @NonNull
  public final LinearLayout linoutPTZ;

  @NonNull
  public final LinearLayout linoutRecordingNow;

  @NonNull
  public final LinearLayout linoutRemoteCameraInfoSet;

  @NonNull
  public final LinearLayout linoutSessionInfoSet;

  @NonNull
  public final LinearLayout linoutVideo;

  @NonNull
  public final LinearLayout linoutViewArea;

  @NonNull
  public final LinearLayout liveAdjustVideo;

  @NonNull
  public final LinearLayout liveViewLlArmDisarm;

  @NonNull
  public final LinearLayout liveViewNotifcationSwitch;

  @NonNull
  public final LinearLayout liveviewFunctionBar;

  @NonNull
  public final LinearLayout liveviewSnapshot;

  @NonNull
  public final LinearLayout liveviewSound;

  @NonNull
  public final LinearLayout llConversation;

  @NonNull
  public final LinearLayout llLiveviewBackground;

  /**
   * The four arrow fields and ptLinearLayout are looked up under snake-case IDs such as
   * pt_arrow_down, so searching the layout resources for the camelCase field name will not find
   * them.
   */
  @NonNull
  public final ImageView ptArrowDown;

  @NonNull
  public final ImageView ptArrowLeft;

  @NonNull
  public final ImageView ptArrowRight;

  @NonNull
  public final ImageView ptArrowUp;

  /**
   * Typed RelativeLayout and looked up under pt_linear_layout; the element with that ID must be a
   * RelativeLayout or subclass for the assignment in bind to succeed.
   */
  @NonNull
  public final RelativeLayout ptLinearLayout;

  @NonNull
  public final RelativeLayout relaoutViewParent;

  @NonNull
  public final RelativeLayout rlSeekArc;

  /**
   * SeekArc, like WaveProgressView below, is a custom view from com.lorsatec.view, and the layout
   * element must be of that class for the typed lookup to work.
   */
  @NonNull
  public final SeekArc seekArc;

  @NonNull
  public final SeekBar seekBarLighting;

  @NonNull
  public final Spinner spinnerPlaybackSpeed;

  @NonNull
  public final Spinner spnCameraIndex;

  /**
   * Separate from txvConnectStatus further down; the two are looked up under distinct IDs, and
   * bind requires both to be present.
   */
  @NonNull
  public final TextView tvConnectStatus;

  @NonNull
  public final TextView txvAlarm;

  @NonNull
  public final TextView txvCamSwitch;

  @NonNull
  public final TextView txvCameraName;

  @NonNull
  public final TextView txvConnectStatus;

  @NonNull
  public final TextView txvIntercomm;

  @NonNull
  public final TextView txvLight;

  @NonNull
  public final TextView txvPTZ;

  @NonNull
  public final TextView txvRec;

  @NonNull
  public final TextView txvReso;

  @NonNull
  public final TextView txvSessionInfo;

  @NonNull
  public final TextView txvSnapshot;

  @NonNull
  public final TextView txvSound;

  @NonNull
  public final TextView txvUnlock1;

  @NonNull
  public final TextView txvUnlock2;

  @NonNull
  public final TextView txvVideo;

  @NonNull
  public final WaveProgressView wpvLightingLevel;

  /**
   * Takes every reference positionally, in the same order as the field declarations. Many
   * neighbouring parameters share a type, so swapping two Buttons or TextViews in the call at the
   * end of bind would still compile but wire fields to the wrong views. A change to the field list
   * has to be made here, in the assignments and in that call together.
   */
  private LiveviewPortraitBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout autoregulation, @NonNull BatteryView batteryView,
      @NonNull Button btnAlarm, @NonNull Button btnCamSwitch, @NonNull Button btnDoorLock1,
      @NonNull Button btnDoorLock2, @NonNull Button btnIntercomm, @NonNull Button btnIntercommBig,
      @NonNull Button btnLight, @NonNull Button btnLiveAdjustVideo, @NonNull Button btnPtzZero,
      @NonNull Button btnRec, @NonNull Button btnRvdpDoorLock1, @NonNull Button btnRvdpDoorLock2,
      @NonNull Button btnRvdpHandUp, @NonNull Button btnSnapshot, @NonNull Button btnSound,
      @NonNull Button btnVideo, @NonNull ImageView imageViewArmLiveView,
      @NonNull ImageView imageViewNotifcationSwitch, @NonNull ImageView imgvUsingIntercom,
      @NonNull ImageView ivWiFiStrength, @NonNull LinearLayout layoutLighting,
      @NonNull TalkingVolumeReferenceBinding layoutTalkingVolumeRef,
      @NonNull LinearLayout linoutAlarm, @NonNull LinearLayout linoutCamSwitch,
      @NonNull LinearLayout linoutCameraIndex, @NonNull LinearLayout linoutCameraInfoSet,
      @NonNull LinearLayout linoutDoorLock1, @NonNull LinearLayout linoutDoorLock2,
      @NonNull LinearLayout linoutFunctionsSet, @NonNull LinearLayout linoutIntercomm,
      @NonNull LinearLayout linoutLight, @NonNull LinearLayout linoutManualRecord,
      @NonNull LinearLayout linoutPTZ, @NonNull LinearLayout linoutRecordingNow,
      @NonNull LinearLayout linoutRemoteCameraInfoSet,
      @NonNull LinearLayout linoutSessionInfoSet, @NonNull LinearLayout linoutVideo,
      @NonNull LinearLayout linoutViewArea, @NonNull LinearLayout liveAdjustVideo,
      @NonNull LinearLayout liveViewLlArmDisarm, @NonNull LinearLayout liveViewNotifcationSwitch,
      @NonNull LinearLayout liveviewFunctionBar, @NonNull LinearLayout liveviewSnapshot,
      @NonNull LinearLayout liveviewSound, @NonNull LinearLayout llConversation,
      @NonNull LinearLayout llLiveviewBackground, @NonNull ImageView ptArrowDown,
      @NonNull ImageView ptArrowLeft, @NonNull ImageView ptArrowRight, @NonNull ImageView ptArrowUp,
      @NonNull RelativeLayout ptLinearLayout, @NonNull RelativeLayout relaoutViewParent,
      @NonNull RelativeLayout rlSeekArc, @NonNull SeekArc seekArc,
      @NonNull SeekBar seekBarLighting, @NonNull Spinner spinnerPlaybackSpeed,
      @NonNull Spinner spnCameraIndex, @NonNull TextView tvConnectStatus,
      @NonNull TextView txvAlarm, @NonNull TextView txvCamSwitch, @NonNull TextView txvCameraName,
      @NonNull TextView txvConnectStatus, @NonNull TextView txvIntercomm, @NonNull TextView txvLight,
      @NonNull TextView txvPTZ, @NonNull TextView txvRec, @NonNull TextView txvReso,
      @NonNull TextView txvSessionInfo, @NonNull TextView txvSnapshot, @NonNull TextView txvSound,
      @NonNull TextView txvUnlock1, @NonNull TextView txvUnlock2, @NonNull TextView txvVideo,
      @NonNull WaveProgressView wpvLightingLevel) {
    // Plain assignments only; no lookup or null check happens here, because bind has already
    // null-checked each view it found before calling this constructor.
    this.rootView = rootView;
    this.autoregulation = autoregulation;
    this.batteryView = batteryView;
    this.btnAlarm = btnAlarm;
    this.btnCamSwitch = btnCamSwitch;
    this.btnDoorLock1 = btnDoorLock1;
    this.btnDoorLock2 = btnDoorLock2;
    this.btnIntercomm = btnIntercomm;
    this.btnIntercommBig = btnIntercommBig;
    this.btnLight = btnLight;
    this.btnLiveAdjustVideo = btnLiveAdjustVideo;
    this.btnPtzZero = btnPtzZero;
    this.btnRec = btnRec;
    this.btnRvdpDoorLock1 = btnRvdpDoorLock1;
    this.btnRvdpDoorLock2 = btnRvdpDoorLock2;
    this.btnRvdpHandUp = btnRvdpHandUp;
    this.btnSnapshot = btnSnapshot;
    this.btnSound = btnSound;
    this.btnVideo = btnVideo;
    this.imageViewArmLiveView = imageViewArmLiveView;
    this.imageViewNotifcationSwitch = imageViewNotifcationSwitch;
    this.imgvUsingIntercom = imgvUsingIntercom;
    this.ivWiFiStrength = ivWiFiStrength;
    this.layoutLighting = layoutLighting;
    // Stores the nested binding object built in bind, not the raw view that bind found under this
    // ID.
    this.layoutTalkingVolumeRef = layoutTalkingVolumeRef;
    this.linoutAlarm = linoutAlarm;
    this.linoutCamSwitch = linoutCamSwitch;
    this.linoutCameraIndex = linoutCameraIndex;
    this.linoutCameraInfoSet = linoutCameraInfoSet;
    this.linoutDoorLock1 = linoutDoorLock1;
    this.linoutDoorLock2 = linoutDoorLock2;
    this.linoutFunctionsSet = linoutFunctionsSet;
    this.linoutIntercomm = linoutIntercomm;
    this.linoutLight = linoutLight;
    this.linoutManualRecord = linoutManualRecord;
    this.linoutPTZ = linoutPTZ;
    this.linoutRecordingNow = linoutRecordingNow;
    this.linoutRemoteCameraInfoSet = linoutRemoteCameraInfoSet;
    this.linoutSessionInfoSet = linoutSessionInfoSet;
    this.linoutVideo = linoutVideo;
    this.linoutViewArea = linoutViewArea;
    this.liveAdjustVideo = liveAdjustVideo;
    this.liveViewLlArmDisarm = liveViewLlArmDisarm;
    this.liveViewNotifcationSwitch = liveViewNotifcationSwitch;
    this.liveviewFunctionBar = liveviewFunctionBar;
    this.liveviewSnapshot = liveviewSnapshot;
    this.liveviewSound = liveviewSound;
    this.llConversation = llConversation;
    this.llLiveviewBackground = llLiveviewBackground;
    this.ptArrowDown = ptArrowDown;
    this.ptArrowLeft = ptArrowLeft;
    this.ptArrowRight = ptArrowRight;
    this.ptArrowUp = ptArrowUp;
    this.ptLinearLayout = ptLinearLayout;
    this.relaoutViewParent = relaoutViewParent;
    this.rlSeekArc = rlSeekArc;
    this.seekArc = seekArc;
    this.seekBarLighting = seekBarLighting;
    this.spinnerPlaybackSpeed = spinnerPlaybackSpeed;
    this.spnCameraIndex = spnCameraIndex;
    this.tvConnectStatus = tvConnectStatus;
    this.txvAlarm = txvAlarm;
    this.txvCamSwitch = txvCamSwitch;
    this.txvCameraName = txvCameraName;
    this.txvConnectStatus = txvConnectStatus;
    this.txvIntercomm = txvIntercomm;
    this.txvLight = txvLight;
    this.txvPTZ = txvPTZ;
    this.txvRec = txvRec;
    this.txvReso = txvReso;
    this.txvSessionInfo = txvSessionInfo;
    this.txvSnapshot = txvSnapshot;
    this.txvSound = txvSound;
    this.txvUnlock1 = txvUnlock1;
    this.txvUnlock2 = txvUnlock2;
    this.txvVideo = txvVideo;
    // With this last assignment every field, rootView included, is set; all are final, so a
    // binding cannot be pointed at other views after construction.
    this.wpvLightingLevel = wpvLightingLevel;
  }

  /**
   * Narrows the ViewBinding return type from View to LinearLayout, matching the cast applied in
   * bind, so callers can use LinearLayout methods on the root without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent: the root is inflated without parent layout params and left detached,
   * so the caller must add getRoot to a container or set it as content itself.
   */
  @NonNull
  public static LiveviewPortraitBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing attachToParent as false keeps the null parent away from the addView call in the
    // three-argument overload.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates liveview_portrait and binds it in one step. Precondition: parent must be non-null
   * whenever attachToParent is true, because attachment is done by calling addView on parent
   * directly.
   */
  @NonNull
  public static LiveviewPortraitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout params for the root from it, but
    // attachToRoot is false so inflate returns the layout's own root rather than parent; bind
    // needs that root, since it casts it to LinearLayout and searches beneath it.
    View root = inflater.inflate(R.layout.liveview_portrait, parent, false);
    if (attachToParent) {
      // Attaching after inflation appends the root as the parent's last child, carrying the layout
      // params computed from parent during inflation.
      parent.addView(root);
    }
    // A missing required ID surfaces here as the NullPointerException thrown by bind; when
    // attachToParent was true, the root has already been added to parent by the time that
    // exception is thrown.
    return bind(root);
  }

  /**
   * Works on any already inflated tree whose root is a LinearLayout. Each lookup searches rootView
   * and its descendants; the first required ID that resolves to null aborts with an exception, and
   * a view whose class differs from the field's type fails its assignment with ClassCastException.
   */
  @NonNull
  public static LiveviewPortraitBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the ID of the
    // lookup that failed and can be turned into a resource name below.
    int id;
    // Labeled block used as a single failure exit: every null check breaks out of it to the throw
    // at the end, while the success path returns from inside, so the throw is reached only after a
    // failed lookup.
    missingId: {
      // Assigning id before each lookup is what makes the error name the right view; a lookup
      // added without first updating id would report the previously checked ID instead.
      id = R.id.autoregulation;
      RelativeLayout autoregulation = rootView.findViewById(id);
      if (autoregulation == null) {
        break missingId;
      }

      id = R.id.batteryView;
      BatteryView batteryView = rootView.findViewById(id);
      if (batteryView == null) {
        break missingId;
      }

      id = R.id.btnAlarm;
      Button btnAlarm = rootView.findViewById(id);
      if (btnAlarm == null) {
        break missingId;
      }

      id = R.id.btnCamSwitch;
      Button btnCamSwitch = rootView.findViewById(id);
      if (btnCamSwitch == null) {
        break missingId;
      }

      id = R.id.btnDoorLock1;
      Button btnDoorLock1 = rootView.findViewById(id);
      if (btnDoorLock1 == null) {
        break missingId;
      }

      id = R.id.btnDoorLock2;
      Button btnDoorLock2 = rootView.findViewById(id);
      if (btnDoorLock2 == null) {
        break missingId;
      }

      id = R.id.btnIntercomm;
      Button btnIntercomm = rootView.findViewById(id);
      if (btnIntercomm == null) {
        break missingId;
      }

      id = R.id.btnIntercommBig;
      Button btnIntercommBig = rootView.findViewById(id);
      if (btnIntercommBig == null) {
        break missingId;
      }

      id = R.id.btnLight;
      Button btnLight = rootView.findViewById(id);
      if (btnLight == null) {
        break missingId;
      }

      id = R.id.btnLiveAdjustVideo;
      Button btnLiveAdjustVideo = rootView.findViewById(id);
      if (btnLiveAdjustVideo == null) {
        break missingId;
      }

      id = R.id.btnPtzZero;
      Button btnPtzZero = rootView.findViewById(id);
      if (btnPtzZero == null) {
        break missingId;
      }

      id = R.id.btnRec;
      Button btnRec = rootView.findViewById(id);
      if (btnRec == null) {
        break missingId;
      }

      id = R.id.btnRvdpDoorLock1;
      Button btnRvdpDoorLock1 = rootView.findViewById(id);
      if (btnRvdpDoorLock1 == null) {
        break missingId;
      }

      id = R.id.btnRvdpDoorLock2;
      Button btnRvdpDoorLock2 = rootView.findViewById(id);
      if (btnRvdpDoorLock2 == null) {
        break missingId;
      }

      id = R.id.btnRvdpHandUp;
      Button btnRvdpHandUp = rootView.findViewById(id);
      if (btnRvdpHandUp == null) {
        break missingId;
      }

      id = R.id.btnSnapshot;
      Button btnSnapshot = rootView.findViewById(id);
      if (btnSnapshot == null) {
        break missingId;
      }

      id = R.id.btnSound;
      Button btnSound = rootView.findViewById(id);
      if (btnSound == null) {
        break missingId;
      }

      id = R.id.btnVideo;
      Button btnVideo = rootView.findViewById(id);
      if (btnVideo == null) {
        break missingId;
      }

      id = R.id.imageViewArmLiveView;
      ImageView imageViewArmLiveView = rootView.findViewById(id);
      if (imageViewArmLiveView == null) {
        break missingId;
      }

      id = R.id.imageViewNotifcationSwitch;
      ImageView imageViewNotifcationSwitch = rootView.findViewById(id);
      if (imageViewNotifcationSwitch == null) {
        break missingId;
      }

      id = R.id.imgvUsingIntercom;
      ImageView imgvUsingIntercom = rootView.findViewById(id);
      if (imgvUsingIntercom == null) {
        break missingId;
      }

      id = R.id.ivWiFiStrength;
      ImageView ivWiFiStrength = rootView.findViewById(id);
      if (ivWiFiStrength == null) {
        break missingId;
      }

      id = R.id.layoutLighting;
      LinearLayout layoutLighting = rootView.findViewById(id);
      if (layoutLighting == null) {
        break missingId;
      }

      id = R.id.layoutTalkingVolumeRef;
      // Looked up as a plain View because it is handed to the nested binding's bind rather than
      // stored in a field directly.
      View layoutTalkingVolumeRef = rootView.findViewById(id);
      if (layoutTalkingVolumeRef == null) {
        break missingId;
      }
      // The nested bind runs in the middle of the sequence, before the remaining lookups below; if
      // it throws, those later lookups never run. Its result is stored as returned, with no null
      // check of its own here.
      TalkingVolumeReferenceBinding binding_layoutTalkingVolumeRef = TalkingVolumeReferenceBinding.bind(layoutTalkingVolumeRef);

      id = R.id.linoutAlarm;
      LinearLayout linoutAlarm = rootView.findViewById(id);
      if (linoutAlarm == null) {
        break missingId;
      }

      id = R.id.linoutCamSwitch;
      LinearLayout linoutCamSwitch = rootView.findViewById(id);
      if (linoutCamSwitch == null) {
        break missingId;
      }

      id = R.id.linoutCameraIndex;
      LinearLayout linoutCameraIndex = rootView.findViewById(id);
      if (linoutCameraIndex == null) {
        break missingId;
      }

      id = R.id.linoutCameraInfoSet;
      LinearLayout linoutCameraInfoSet = rootView.findViewById(id);
      if (linoutCameraInfoSet == null) {
        break missingId;
      }

      id = R.id.linoutDoorLock1;
      LinearLayout linoutDoorLock1 = rootView.findViewById(id);
      if (linoutDoorLock1 == null) {
        break missingId;
      }

      id = R.id.linoutDoorLock2;
      LinearLayout linoutDoorLock2 = rootView.findViewById(id);
      if (linoutDoorLock2 == null) {
        break missingId;
      }

      id = R.id.linoutFunctionsSet;
      LinearLayout linoutFunctionsSet = rootView.findViewById(id);
      if (linoutFunctionsSet == null) {
        break missingId;
      }

      id = R.id.linoutIntercomm;
      LinearLayout linoutIntercomm = rootView.findViewById(id);
      if (linoutIntercomm == null) {
        break missingId;
      }

      id = R.id.linoutLight;
      LinearLayout linoutLight = rootView.findViewById(id);
      if (linoutLight == null) {
        break missingId;
      }

      id = R.id.linoutManualRecord;
      LinearLayout linoutManualRecord = rootView.findViewById(id);
      if (linoutManualRecord == null) {
        break missingId;
      }

      id = R.id.linoutPTZ;
      LinearLayout linoutPTZ = rootView.findViewById(id);
      if (linoutPTZ == null) {
        break missingId;
      }

      id = R.id.linoutRecordingNow;
      LinearLayout linoutRecordingNow = rootView.findViewById(id);
      if (linoutRecordingNow == null) {
        break missingId;
      }

      id = R.id.linoutRemoteCameraInfoSet;
      LinearLayout linoutRemoteCameraInfoSet = rootView.findViewById(id);
      if (linoutRemoteCameraInfoSet == null) {
        break missingId;
      }

      id = R.id.linoutSessionInfoSet;
      LinearLayout linoutSessionInfoSet = rootView.findViewById(id);
      if (linoutSessionInfoSet == null) {
        break missingId;
      }

      id = R.id.linoutVideo;
      LinearLayout linoutVideo = rootView.findViewById(id);
      if (linoutVideo == null) {
        break missingId;
      }

      id = R.id.linoutViewArea;
      LinearLayout linoutViewArea = rootView.findViewById(id);
      if (linoutViewArea == null) {
        break missingId;
      }

      id = R.id.liveAdjustVideo;
      LinearLayout liveAdjustVideo = rootView.findViewById(id);
      if (liveAdjustVideo == null) {
        break missingId;
      }

      id = R.id.liveViewLlArmDisarm;
      LinearLayout liveViewLlArmDisarm = rootView.findViewById(id);
      if (liveViewLlArmDisarm == null) {
        break missingId;
      }

      id = R.id.liveViewNotifcationSwitch;
      LinearLayout liveViewNotifcationSwitch = rootView.findViewById(id);
      if (liveViewNotifcationSwitch == null) {
        break missingId;
      }

      id = R.id.liveviewFunctionBar;
      LinearLayout liveviewFunctionBar = rootView.findViewById(id);
      if (liveviewFunctionBar == null) {
        break missingId;
      }

      id = R.id.liveviewSnapshot;
      LinearLayout liveviewSnapshot = rootView.findViewById(id);
      if (liveviewSnapshot == null) {
        break missingId;
      }

      id = R.id.liveviewSound;
      LinearLayout liveviewSound = rootView.findViewById(id);
      if (liveviewSound == null) {
        break missingId;
      }

      id = R.id.llConversation;
      LinearLayout llConversation = rootView.findViewById(id);
      if (llConversation == null) {
        break missingId;
      }

      id = R.id.llLiveviewBackground;
      LinearLayout llLiveviewBackground = rootView.findViewById(id);
      if (llLiveviewBackground == null) {
        break missingId;
      }

      // The resource ID is snake-case while the local variable and field it feeds are camelCase.
      id = R.id.pt_arrow_down;
      ImageView ptArrowDown = rootView.findViewById(id);
      if (ptArrowDown == null) {
        break missingId;
      }

      id = R.id.pt_arrow_left;
      ImageView ptArrowLeft = rootView.findViewById(id);
      if (ptArrowLeft == null) {
        break missingId;
      }

      id = R.id.pt_arrow_right;
      ImageView ptArrowRight = rootView.findViewById(id);
      if (ptArrowRight == null) {
        break missingId;
      }

      id = R.id.pt_arrow_up;
      ImageView ptArrowUp = rootView.findViewById(id);
      if (ptArrowUp == null) {
        break missingId;
      }

      id = R.id.pt_linear_layout;
      RelativeLayout ptLinearLayout = rootView.findViewById(id);
      if (ptLinearLayout == null) {
        break missingId;
      }

      id = R.id.relaoutViewParent;
      RelativeLayout relaoutViewParent = rootView.findViewById(id);
      if (relaoutViewParent == null) {
        break missingId;
      }

      id = R.id.rlSeekArc;
      RelativeLayout rlSeekArc = rootView.findViewById(id);
      if (rlSeekArc == null) {
        break missingId;
      }

      id = R.id.seekArc;
      // As with batteryView, a view of another class under this ID would fail the typed assignment
      // rather than the null check.
      SeekArc seekArc = rootView.findViewById(id);
      if (seekArc == null) {
        break missingId;
      }

      id = R.id.seekBarLighting;
      SeekBar seekBarLighting = rootView.findViewById(id);
      if (seekBarLighting == null) {
        break missingId;
      }

      id = R.id.spinnerPlaybackSpeed;
      Spinner spinnerPlaybackSpeed = rootView.findViewById(id);
      if (spinnerPlaybackSpeed == null) {
        break missingId;
      }

      id = R.id.spnCameraIndex;
      Spinner spnCameraIndex = rootView.findViewById(id);
      if (spnCameraIndex == null) {
        break missingId;
      }

      id = R.id.tvConnectStatus;
      TextView tvConnectStatus = rootView.findViewById(id);
      if (tvConnectStatus == null) {
        break missingId;
      }

      id = R.id.txvAlarm;
      TextView txvAlarm = rootView.findViewById(id);
      if (txvAlarm == null) {
        break missingId;
      }

      id = R.id.txvCamSwitch;
      TextView txvCamSwitch = rootView.findViewById(id);
      if (txvCamSwitch == null) {
        break missingId;
      }

      id = R.id.txvCameraName;
      TextView txvCameraName = rootView.findViewById(id);
      if (txvCameraName == null) {
        break missingId;
      }

      id = R.id.txvConnectStatus;
      TextView txvConnectStatus = rootView.findViewById(id);
      if (txvConnectStatus == null) {
        break missingId;
      }

      id = R.id.txvIntercomm;
      TextView txvIntercomm = rootView.findViewById(id);
      if (txvIntercomm == null) {
        break missingId;
      }

      id = R.id.txvLight;
      TextView txvLight = rootView.findViewById(id);
      if (txvLight == null) {
        break missingId;
      }

      id = R.id.txvPTZ;
      TextView txvPTZ = rootView.findViewById(id);
      if (txvPTZ == null) {
        break missingId;
      }

      id = R.id.txvRec;
      TextView txvRec = rootView.findViewById(id);
      if (txvRec == null) {
        break missingId;
      }

      id = R.id.txvReso;
      TextView txvReso = rootView.findViewById(id);
      if (txvReso == null) {
        break missingId;
      }

      id = R.id.txvSessionInfo;
      TextView txvSessionInfo = rootView.findViewById(id);
      if (txvSessionInfo == null) {
        break missingId;
      }

      id = R.id.txvSnapshot;
      TextView txvSnapshot = rootView.findViewById(id);
      if (txvSnapshot == null) {
        break missingId;
      }

      id = R.id.txvSound;
      TextView txvSound = rootView.findViewById(id);
      if (txvSound == null) {
        break missingId;
      }

      id = R.id.txvUnlock1;
      TextView txvUnlock1 = rootView.findViewById(id);
      if (txvUnlock1 == null) {
        break missingId;
      }

      id = R.id.txvUnlock2;
      TextView txvUnlock2 = rootView.findViewById(id);
      if (txvUnlock2 == null) {
        break missingId;
      }

      id = R.id.txvVideo;
      TextView txvVideo = rootView.findViewById(id);
      if (txvVideo == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means every preceding required lookup found a view.
      id = R.id.wpvLightingLevel;
      WaveProgressView wpvLightingLevel = rootView.findViewById(id);
      if (wpvLightingLevel == null) {
        break missingId;
      }

      // The cast of rootView to LinearLayout happens only after every lookup succeeded, so a root
      // of another type with all IDs present fails here with ClassCastException instead of the
      // missing-ID message. Arguments follow the constructor's parameter order exactly.
      return new LiveviewPortraitBinding((LinearLayout) rootView, autoregulation, batteryView,
          btnAlarm, btnCamSwitch, btnDoorLock1, btnDoorLock2, btnIntercomm, btnIntercommBig,
          btnLight, btnLiveAdjustVideo, btnPtzZero, btnRec, btnRvdpDoorLock1, btnRvdpDoorLock2,
          btnRvdpHandUp, btnSnapshot, btnSound, btnVideo, imageViewArmLiveView,
          imageViewNotifcationSwitch, imgvUsingIntercom, ivWiFiStrength, layoutLighting,
          binding_layoutTalkingVolumeRef, linoutAlarm, linoutCamSwitch, linoutCameraIndex,
          linoutCameraInfoSet, linoutDoorLock1, linoutDoorLock2, linoutFunctionsSet, linoutIntercomm,
          linoutLight, linoutManualRecord, linoutPTZ, linoutRecordingNow, linoutRemoteCameraInfoSet,
          linoutSessionInfoSet, linoutVideo, linoutViewArea, liveAdjustVideo, liveViewLlArmDisarm,
          liveViewNotifcationSwitch, liveviewFunctionBar, liveviewSnapshot, liveviewSound,
          llConversation, llLiveviewBackground, ptArrowDown, ptArrowLeft, ptArrowRight, ptArrowUp,
          ptLinearLayout, relaoutViewParent, rlSeekArc, seekArc, seekBarLighting, spinnerPlaybackSpeed,
          spnCameraIndex, tvConnectStatus, txvAlarm, txvCamSwitch, txvCameraName, txvConnectStatus,
          txvIntercomm, txvLight, txvPTZ, txvRec, txvReso, txvSessionInfo, txvSnapshot, txvSound,
          txvUnlock1, txvUnlock2, txvVideo, wpvLightingLevel);
    }
    // Resolves the failing numeric ID to its full resource name; for example, if btnAlarm were
    // absent, id would still hold R.id.btnAlarm and the name would take the form
    // package:id/btnAlarm.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing rather than returning null means callers of bind and inflate never receive a partly
    // bound object; the message is the fixed prefix followed directly by the resolved resource
    // name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
