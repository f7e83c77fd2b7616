/*
 * Builds the advanced settings of one device and keeps them in step with it over I/O control
 * messages. onCreate finds the device by the index it was given, shows the rows the model supports
 * and binds their taps (bindRows), registers for replies, and sends the requests for the current
 * values (fetchSettings). Replies arrive off the UI thread, pass through ioHandler to
 * onDeviceReply, and fill the fields that the rows show and that the ActivityDetectMode launch
 * carries. Changes go back as set requests, the detection mode ones after its result returns
 * through onActivityResult. onDestroy unregisters the listener and logs out of admin.
 */
package com.velvalia.app02hd;

import static com.p2p.extend.AUTH_AV_IO_Proto.*;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.torriza.sighthd.databinding.AdvancedsettingDeviceInformationBinding;
import com.torriza.sighthd.databinding.SettingAdvancedExtractBinding;
import com.p2p.extend.EX_IOCTRLApnsServerPush;
import com.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.p2p.extend.Ex_IOCTRLFormatExtStorageResp;
import com.p2p.extend.Ex_IOCTRLFwCheckInfo;
import com.p2p.extend.Ex_IOCTRLFwUpgrade;
import com.p2p.extend.Ex_IOCTRLObjectDetection;
import com.p2p.extend.Ex_IOCTRLROI;
import com.p2p.extend.Packet;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.model.ModelHelper;
import com.velvalia.sensor.FragmentActivitySensorSetup;

/**
 * Advanced settings of the non-OV devices, opened by VerifyAdminPasswordDialog (request 9) after
 * the admin login. Each row that the model supports is shown: device information, detection mode
 * (ActivityDetectMode), motion detection level with the day and night sensitivity, motion or
 * privacy mask (ActivityMotionMask), push notification, time stamp (ActivityTimeStamp), sensors
 * (FragmentActivitySensorSetup), SD card and the firmware update that the device downloads itself.
 * Leaving the screen gives up the admin login.
 */
public class ActivitySettingAdvanced extends Activity implements IRecvIOCtrlListener {
    private static final String TAG = "ActivitySettingAdvanced";
    /**
     * The request code onActivityResult checks before reading the detection mode result.
     */
    private static final int REQ_DETECT_MODE = 1;
    /** ActivitySetting passes it on to ActivityMain, which reconnects after the countdown. */
    private static final int RESULT_DEVICE_REBOOT = 10;

    private SettingAdvancedExtractBinding binding;
    private P2PDev device;
    private ModelHelper model;
    private int devIndex;
    private DeviceParameterManager paramManager;
    private ProgressDialog progressDialog;

    /**
     * Null until the first DEVINFO_RESP; device information then shows empty fields.
     */
    private Ex_IOCTRLDeviceInfoResp deviceInfo;
    /**
     * One object, filled in place by the device's reply, edited by onDetectModeResult and sent
     * back whole; objectDetectionLoaded records whether a full reply has filled it.
     */
    private final Ex_IOCTRLObjectDetection objectDetection = new Ex_IOCTRLObjectDetection();
    private boolean objectDetectionLoaded = false;
    /**
     * Filled by GET_ROI_RESP or by the detection mode result; its bytes go to ActivityDetectMode
     * as roi_coordinate.
     */
    private final Ex_IOCTRLROI roi = new Ex_IOCTRLROI();
    private boolean roiLoaded = false;

    /**
     * Mode codes from the model; detectModeNames holds their labels at the same index, and
     * detectModeIndex is the position of the device's current code, -1 until known or when the
     * code is not in the list.
     */
    private byte[] detectModes;
    private String[] detectModeNames;
    private int detectModeIndex = -1;
    /** IPD sensitivity as ActivityDetectMode counts it, from 1. */
    private int ipdSensitivity = 1;
    /**
     * Shown until GET_MOTION_SENSITIVITY_RESP replaces them.
     */
    private int motionDetectDay = 10;
    private int motionDetectNight = 10;
    /**
     * Parallel lists as for the detect modes: level codes, their names, and the index of the
     * device's level (-1 until known).
     */
    private byte[] motionLevels;
    private String[] motionLevelNames;
    private int motionLevelIndex = -1;

    @SuppressLint("HandlerLeak")
    private final Handler ioHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message whose bundle has no data array is dropped without handling.
            byte[] data = msg.getData().getByteArray("data");
            if (data != null) {
                onDeviceReply(msg.what, data);
            }
        }
    };

    /**
     * The reply type becomes the message's what, which handleMessage switches on; obj is not used.
     */
    @Override
    public void onRecvIOCtrlData(int type, Object obj, byte[] data) {
        // Called off the UI thread; the reply is handled on the looper that built the activity.
        Message msg = ioHandler.obtainMessage(type);
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        msg.setData(bundle);
        ioHandler.sendMessage(msg);
    }

    /** A 4-byte request: the value in byte 0, the second value (if any) in byte 1. */
    private void sendValues(int type, int first, int second) {
        // Only the low 8 bits of each value are kept: sendValues(type, 60, 40) sends {60, 40, 0,
        // 0}.
        device.sendIOCtrl_outer(type, new byte[]{(byte) first, (byte) second, 0, 0});
    }

    private void onDeviceReply(int type, byte[] data) {
        switch (type) {
            case IOCTRL_TYPE_DEVINFO_RESP:
                deviceInfo = new Ex_IOCTRLDeviceInfoResp();
                deviceInfo.setData(data, 0);
                // The format row appears only when the card status is not "no card" and the
                // reported total is above 0.
                boolean hasCard = deviceInfo.getSdCardStatus() != Ex_IOCTRLDeviceInfoResp.SDCARD_STATUS_NOCARD && deviceInfo.getTotal() > 0;
                binding.linoutFormatSDCard.setVisibility(hasCard ? View.VISIBLE : View.GONE);
                break;
            case IOCTRL_TYPE_GET_ON_OFF_VALUE_RESP:
                // The device has already taken the switches into its on/off values.
                setCheckedQuietly(binding.chkOverwriteSDCard, device.isAutoDelRec(), overwriteListener);
                break;
            case IOCTRL_TYPE_GET_APNS_SERVER_PUSH_RESP:
                EX_IOCTRLApnsServerPush push = new EX_IOCTRLApnsServerPush();
                push.setData(data);
                setCheckedQuietly(binding.chkNotifyEnable, push.getNotifyEnable(), notifyListener);
                break;
            case IOCTRL_TYPE_GETDETECTMODE_RESP:
                // Byte 0 is the mode code and byte 1 the IPD sensitivity; 0 or less in byte 1
                // keeps the previous sensitivity, e.g. {2, 0, ...} selects the position of code 2
                // and leaves ipdSensitivity as it was.
                detectModeIndex = findIndex(detectModes, data[0]);
                if (data[1] > 0) ipdSensitivity = data[1];
                showDetectMode();
                break;
            case IOCTRL_TYPE_GET_MOTION_SENSITIVITY_RESP:
                // Day level in byte 0, night level in byte 1, each read as a signed byte.
                motionDetectDay = data[0];
                motionDetectNight = data[1];
                showDetectMode();
                break;
            case IOCTRL_TYPE_GETMOTIONDETECT_RESP:
                // The level is a little-endian int at offset 4, after the 4-byte channel, narrowed
                // to a byte to compare with the motionLevels codes; an unknown level gives -1 and
                // leaves the label unchanged.
                showMotionLevel(findIndex(motionLevels, (byte) Packet.byteArrayToInt_Little(data, 4)));
                break;
            case IOCTRL_TYPE_GET_ROI_RESP:
                roi.setData(data);
                roiLoaded = true;
                break;
            case IOCTRL_TYPE_GET_OBJECT_DETECTION_RESP:
                objectDetection.setData(data);
                // Counted as loaded only when the reply is at least the header length, which gates
                // the object-detection send and the AI version rows.
                objectDetectionLoaded = data.length >= Ex_IOCTRLObjectDetection.LEN_HEAD;
                break;
            case IOCTRL_TYPE_FORMATEXTSTORAGE_RESP:
                // Closes the progress dialog that formatSDCard opened; status is fetched again
                // afterwards so the next DEVINFO_RESP updates the card row and sizes.
                dismissProgress();
                Ex_IOCTRLFormatExtStorageResp format = new Ex_IOCTRLFormatExtStorageResp();
                format.setData(data, 0);
                int result = format.getResult();
                Toast.makeText(this, result == Ex_IOCTRLFormatExtStorageResp.RESULT_SUCC ? R.string.tips_save8
                        : result == Ex_IOCTRLFormatExtStorageResp.RESULT_NO_SDCARD ? R.string.tips_format_no_sdcard
                        : R.string.tips_save9, Toast.LENGTH_SHORT).show();
                device.sendIOCtrl_fetchDeviceStatus();
                break;
            case Ex_IOCTRLFwCheckInfo.RESP_CODE:
                // Only the result code of the check reply is used.
                onFirmwareChecked(new Ex_IOCTRLFwCheckInfo(data).getResult());
                break;
            default:
                break;
        }
    }

    /**
     * Returns the first position holding the value, -1 for a null list or no match: in {1, 3, 5},
     * value 3 gives 1.
     */
    private static int findIndex(byte[] list, byte value) {
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i] == value) return i;
            }
        }
        return -1;
    }

    /**
     * The listener passed in must be the one bindRows installed, so that the user's later taps
     * still send.
     */
    private void setCheckedQuietly(CompoundButton button, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        // The device's own state is shown without sending it back.
        button.setOnCheckedChangeListener(null);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(listener);
    }

    /** The day and night levels belong to software motion, or to the PIR of a smart PIR model. */
    private boolean isMotionSelected() {
        // With software motion at 0 and PIR at 1: index 0 shows the board; index 1 shows it only
        // on a smart PIR model; -1 always hides it.
        return detectModeIndex >= 0 && (detectModeIndex == model.getSoftwareMotionIndex()
                || model.isSmartPir() && detectModeIndex == model.getPIRIndex());
    }

    private void showDetectMode() {
        // The label waits for both the names and the index; the board and the sliders are updated
        // either way.
        if (detectModeNames != null && detectModeIndex >= 0) {
            binding.txtDetectMode.setText(detectModeNames[detectModeIndex]);
        }
        binding.linearLayoutMotionDetectBoard.setVisibility(isMotionSelected() ? View.VISIBLE : View.GONE);
        binding.progressBarMotionDetectionDay.setProgress(motionDetectDay);
        binding.progressBarMotionDetectionNight.setProgress(motionDetectNight);
        // The percentages are shown as ActivityDetectMode shows them.
        if (getResources().getBoolean(R.bool.setting_advanced_motion_detect_value_visible)) {
            // With the defaults this reads the day label followed by ":10%".
            binding.txtMotionDetectionDay.setText(getText(R.string.motion_detection_day) + ":" + motionDetectDay + "%");
            binding.txtMotionDetectionNight.setText(getText(R.string.motion_detection_night) + ":" + motionDetectNight + "%");
        }
    }

    private void showMotionLevel(int index) {
        // Kept even when -1, which opens the level dialog with no item checked.
        motionLevelIndex = index;
        if (motionLevelNames != null && index >= 0) {
            binding.txtMotionDetection.setText(motionLevelNames[index]);
        }
    }

    private void openDetectMode(View v) {
        // The current state goes to the detection mode screen; its answer comes back through
        // onActivityResult under REQ_DETECT_MODE.
        Intent intent = new Intent(this, ActivityDetectMode.class);
        intent.putExtra("FunctionItems", detectModeNames);
        intent.putExtra("title", getString(R.string.detect_mode_title));
        intent.putExtra("SelectedItem", detectModeIndex);
        intent.putExtra("SoftwareMotionIndex", model.getSoftwareMotionIndex());
        intent.putExtra("PirIndex", model.getPIRIndex());
        intent.putExtra("IpdIndex", model.getIPDIndex());
        intent.putExtra("RoiIndex", model.getROIIndex());
        intent.putExtra("para_sBarMotionDetectDay", motionDetectDay);
        intent.putExtra("para_sBarMotionDetectNight", motionDetectNight);
        intent.putExtra("para_ipd_sensitivity", ipdSensitivity);
        intent.putExtra("ExternalChimeSetting", model.isSupportExtensionDoorbell());
        intent.putExtra("smart_pir", model.isSmartPir());
        intent.putExtra("P2PDev_index", devIndex);
        // Detection boxes are drawn on the video when the classes are visible.
        intent.putExtra("show_roi_detection_area", objectDetection.personVisible());
        intent.putExtra("personStatus", objectDetection.personEnabled());
        intent.putExtra("petStatus", objectDetection.petEnabled());
        intent.putExtra("vehicleStatus", objectDetection.vehicleEnabled());
        // Tells the screen whether roi holds data already received from the device.
        intent.putExtra("update", roiLoaded);
        intent.putExtra("roi_coordinate", roi.getBytes());
        startActivityForResult(intent, REQ_DETECT_MODE);
    }

    private void onDetectModeResult(Intent data) {
        // -1 when the screen returns no selection.
        int index = data.getIntExtra("IndexOfFunctionItems", -1);
        if (data.hasExtra("show_roi_detection_area")) {
            // ROI result: the mask screen has already sent the areas; the object classes go here.
            roi.setData(data.getByteArrayExtra("roi_coordinate"));
            roiLoaded = true;
            // Sent only when the device's own object detection data has been loaded, so the fields
            // not set here keep the device's values.
            if (objectDetectionLoaded) {
                boolean visible = data.getBooleanExtra("show_roi_detection_area", false);
                objectDetection.setPerson(3, data.getBooleanExtra("para_swPerson", false), visible);
                objectDetection.setVehicle(3, data.getBooleanExtra("para_swVehicle", false), visible);
                objectDetection.setPet(3, data.getBooleanExtra("para_swPet", false), visible);
                device.sendIOCtrl_outer(IOCTRL_TYPE_SET_OBJECT_DETECTION_REQ, objectDetection.getData());
            }
        } else {
            int day = data.getIntExtra("para_sBarMotionDetectDay", motionDetectDay);
            int night = data.getIntExtra("para_sBarMotionDetectNight", motionDetectNight);
            // The sensitivity request goes out only when day or night differs from what is shown
            // now.
            if (day != motionDetectDay || night != motionDetectNight) {
                motionDetectDay = day;
                motionDetectNight = night;
                sendValues(IOCTRL_TYPE_SET_MOTION_SENSITIVITY_REQ, day, night);
            }
            // Taken whether or not a mode is chosen; it is sent as byte 1 of the next detect mode
            // request.
            ipdSensitivity = data.getIntExtra("para_sBarIpdSensitivity", ipdSensitivity);
        }
        // The sliders report -1 unless a motion item is selected: the mode stays as it is.
        if (index >= 0) {
            detectModeIndex = index;
            // The returned index refers to the names passed as FunctionItems, which share order
            // with detectModes; the request is {code, IPD sensitivity, 0, 0}.
            sendValues(IOCTRL_TYPE_SETDETECTMODE_REQ, detectModes[index], ipdSensitivity);
        }
        // Redrawn in every case, since the sensitivity or the mode may have changed.
        showDetectMode();
    }

    private void chooseMotionLevel(View v) {
        // The dialog opens with the current level checked; the choice is shown at once, without
        // waiting for a reply.
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(motionLevelNames, motionLevelIndex, (dialog, which) -> {
                    // Channel 0, then the level, as GETMOTIONDETECT_RESP has them.
                    byte[] request = new byte[8];
                    // Bytes 0-3 stay zero; e.g. level code 3 fills bytes 4-7 with 03 00 00 00.
                    System.arraycopy(Packet.intToByteArray_Little(motionLevels[which]), 0, request, 4, 4);
                    device.sendIOCtrl_outer(IOCTRL_TYPE_SETMOTIONDETECT_REQ, request);
                    showMotionLevel(which);
                    dialog.dismiss();
                })
                .show();
    }

    private void openMotionMask(View v) {
        // 0 is the motion mask, 1 the privacy mask; with both, the user picks one.
        if (model.isSupportMotionMask() && model.isSupportPrivateMask()) {
            String[] masks = {getString(R.string.txtMotionMask), getString(R.string.txtPrivateMask)};
            new AlertDialog.Builder(this).setItems(masks, (dialog, which) -> startMotionMask(which)).show();
        } else {
            // Only one mask is supported here; the row is shown only when at least one is, so 1
            // means the privacy mask.
            startMotionMask(model.isSupportMotionMask() ? 0 : 1);
        }
    }

    private void startMotionMask(int maskType) {
        Intent intent = new Intent(this, ActivityMotionMask.class);
        intent.putExtra("P2PDev_index", devIndex);
        intent.putExtra("mask_type", maskType);
        startActivity(intent);
    }

    /** Screens that fetch and send their settings themselves take the device index only. */
    private void startWithDevice(Class<? extends Activity> screen) {
        // Used for the time stamp and the sensor screens.
        startActivity(new Intent(this, screen).putExtra("P2PDev_index", devIndex));
    }

    private void showDeviceInformation(View v) {
        // Built afresh on every tap from the last DEVINFO_RESP, so it shows the values of the
        // latest reply.
        AdvancedsettingDeviceInformationBinding info = AdvancedsettingDeviceInformationBinding.inflate(getLayoutInflater());
        if (deviceInfo != null) {
            info.txtDeviceModel.setText(deviceInfo.getModel());
            info.txtDeviceVersion.setText(deviceInfo.getFWVersion());
            info.txtMcuVersion.setText(deviceInfo.getMcuVersion());
            info.txtDeviceCustom.setText(deviceInfo.getVendor());
            info.txtStorageTotalSize.setText(deviceInfo.getTotalInMB());
            info.txtStorageFreeSize.setText(deviceInfo.getFreeInMB());
        }
        // The MCU row is hidden when no information has arrived or the MCU version is empty.
        info.advancedInfoMcuVersion.setVisibility(deviceInfo != null && deviceInfo.getMcuVersion().length() > 0 ? View.VISIBLE : View.GONE);
        // The AI rows follow objectDetection; the version row is shown only after a full reply.
        info.layoutRoiVersion.setVisibility(objectDetectionLoaded ? View.VISIBLE : View.GONE);
        info.txtViewRoiVersion.setText(objectDetection.getCurrentAiVersion());
        info.ivRoiFwUpdate.setVisibility(objectDetection.newFirmwareFound() ? View.VISIBLE : View.GONE);
        AlertDialog dialog = new AlertDialog.Builder(this).setView(info.getRoot()).show();
        // The OK button closes the dialog held just above.
        info.infoBtnOk.setOnClickListener(view -> dialog.dismiss());
    }

    private void formatSDCard(View v) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.tips_format_sdcard)
                .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                    // The progress dialog stays up until FORMATEXTSTORAGE_RESP arrives or the
                    // screen closes.
                    progressDialog = ProgressDialog.show(this, null, getString(R.string.tips_sdcard_formating), true);
                    // Storage 0, then 4 reserved bytes.
                    device.sendIOCtrl_outer(IOCTRL_TYPE_FORMATEXTSTORAGE_REQ, new byte[8]);
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    private void checkFirmware(View v) {
        Toast.makeText(this, R.string.tips_checking_for_updates, Toast.LENGTH_SHORT).show();
        // The request is an empty header; the answer comes as RESP_CODE and goes to
        // onFirmwareChecked.
        device.sendIOCtrl_outer(Ex_IOCTRLFwCheckInfo.REQ_CODE, new byte[Ex_IOCTRLFwCheckInfo.LEN_HEAD]);
    }

    /** The device looks for new firmware itself and keeps it ready; the upgrade reboots it. */
    private void onFirmwareChecked(int result) {
        // Any result other than the three handled here is reported as "latest update installed".
        switch (result) {
            case Ex_IOCTRLFwCheckInfo.RESULT_READY:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.tips_firmware_update)
                        .setMessage(R.string.sc_update_firmware)
                        .setPositiveButton(R.string.btn_ok, (dialog, which) -> {
                            Ex_IOCTRLFwUpgrade upgrade = new Ex_IOCTRLFwUpgrade();
                            // The upgrade request carries the server address from the app's
                            // resources.
                            upgrade.setServerUrl(getString(R.string.firmware_server_url));
                            device.sendIOCtrl_outer(Ex_IOCTRLFwUpgrade.CODE_REQ, upgrade.getBytes());
                            Toast.makeText(this, R.string.sc_firmware_updating, Toast.LENGTH_LONG).show();
                            // The result code goes out before finish, so the caller learns that
                            // the device is rebooting.
                            setResult(RESULT_DEVICE_REBOOT);
                            finish();
                        })
                        .setNegativeButton(R.string.btn_cancel, null)
                        .show();
                break;
            case Ex_IOCTRLFwCheckInfo.RESULT_DOWNLOADING:
                Toast.makeText(this, R.string.tips_downloading_updates, Toast.LENGTH_SHORT).show();
                break;
            case Ex_IOCTRLFwCheckInfo.RESULT_NETWORK_ERROR:
                Toast.makeText(this, R.string.tips_check_for_updates_fail, Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, R.string.tips_latest_update_have_been_installed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Called on the format reply and in onDestroy; the null check covers the case where no format
     * was started.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The switch is sent together with the device's local notification setting.
     */
    private final CompoundButton.OnCheckedChangeListener notifyListener =
            (button, isChecked) -> device.sendIOCtrl_setEventNotifyAPNS(isChecked, device.getNotificationLocal());

    /**
     * Byte 0 is 1 for on and 0 for off.
     */
    private final CompoundButton.OnCheckedChangeListener overwriteListener =
            (button, isChecked) -> sendValues(IOCTRL_TYPE_AUTO_DEL_REC_ON_OFF_REQ, isChecked ? 1 : 0, 0);

    private void bindRows() {
        // The lists are read first, because the rows below are hidden when a list is null or
        // empty.
        detectModes = model.getDetectModesList();
        detectModeNames = paramManager.detectModeLabels(detectModes, model.getPIRIndex() >= 0);
        motionLevels = model.getMotionDetectList();
        motionLevelNames = paramManager.motionDetectionNames(motionLevels);

        binding.linearLayoutDetectMode.setVisibility(detectModes != null && detectModes.length > 0 ? View.VISIBLE : View.GONE);
        binding.linearLayoutMotionDetect.setVisibility(motionLevels != null && motionLevels.length > 0 ? View.VISIBLE : View.GONE);
        binding.linoutMotionMask.setVisibility(model.isSupportMotionMask() || model.isSupportPrivateMask() ? View.VISIBLE : View.GONE);
        binding.linoutTimeStamp.setVisibility(model.isSupportTimeStamp() ? View.VISIBLE : View.GONE);
        binding.linoutSensorSetup.setVisibility(model.isSupportSensorBinding() ? View.VISIBLE : View.GONE);
        binding.linearLayoutUpdateFirmware.setVisibility(model.isSupportFirmwareAutoUpgrade() ? View.VISIBLE : View.GONE);
        // Shown once the device reports a card.
        binding.linoutFormatSDCard.setVisibility(View.GONE);
        // No request in the code carries e-mail server settings, cloud storage links or profiles.
        binding.linearLayoutEmailSetting.setVisibility(View.GONE);
        binding.linoutCloudLayout.setVisibility(View.GONE);
        binding.linearLayoutProfile.setVisibility(View.GONE);
        // Before any reply the index is -1, so the motion board starts hidden.
        showDetectMode();

        // Taps are bound after the rows' first state is set; later replies change the check boxes
        // through setCheckedQuietly.
        binding.linoutDeviceInformation.setOnClickListener(this::showDeviceInformation);
        binding.linearLayoutDetectMode.setOnClickListener(this::openDetectMode);
        binding.linearLayoutMotionDetect.setOnClickListener(this::chooseMotionLevel);
        binding.linoutMotionMask.setOnClickListener(this::openMotionMask);
        binding.linoutTimeStamp.setOnClickListener(v -> startWithDevice(ActivityTimeStamp.class));
        binding.linoutSensorSetup.setOnClickListener(v -> startWithDevice(FragmentActivitySensorSetup.class));
        binding.panelFormatSDCard.setOnClickListener(this::formatSDCard);
        binding.linearLayoutUpdateFirmware.setOnClickListener(this::checkFirmware);
        binding.chkNotifyEnable.setOnCheckedChangeListener(notifyListener);
        binding.chkOverwriteSDCard.setOnCheckedChangeListener(overwriteListener);
    }

    private void fetchSettings() {
        // Each request is answered later in onDeviceReply; the code does not depend on the order
        // the replies come in.
        device.sendIOCtrl_fetchDeviceStatus();
        device.sendIOCtrl_fetchFunctionStatus();
        device.sendIOCtrl_fetchEventNotifyAPNS();
        if (detectModes != null) {
            // Both detection requests carry a zero 4-byte payload and are sent only when the model
            // has a detect mode list.
            device.sendIOCtrl_outer(IOCTRL_TYPE_GETDETECTMODE_REQ, new byte[4]);
            device.sendIOCtrl_outer(IOCTRL_TYPE_GET_MOTION_SENSITIVITY_REQ, new byte[4]);
        }
        if (motionLevels != null) {
            // Eight zero bytes: channel 0 and an empty level field, the layout of the reply.
            device.sendIOCtrl_outer(IOCTRL_TYPE_GETMOTIONDETECT_REQ, new byte[8]);
        }
        if (model.isSupportROI()) {
            device.sendIOCtrl_fetchRoiCoordinateStatus();
            // The ROI and object detection replies fill roi and objectDetection before
            // ActivityDetectMode is opened.
            device.sendIOCtrl_outer(IOCTRL_TYPE_GET_OBJECT_DETECTION_REQ);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.setting_adv_title);
        // The rows are a <merge> layout: they go into a scrolling column made here.
        ScrollView scrollView = new ScrollView(this);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(column);
        // The binding inflates its rows straight into the column.
        binding = SettingAdvancedExtractBinding.inflate(getLayoutInflater(), column);
        setContentView(scrollView);

        // A missing extra gives -1; when no device is found the screen closes before any row is
        // bound.
        devIndex = getIntent().getIntExtra("P2PDev_index", -1);
        device = P2PDevHelper.getP2PDev(devIndex);
        Log.d(TAG, "onCreate, index=" + devIndex + " device=" + device);
        if (device == null) {
            finish();
            return;
        }
        // bindRows needs the model and the parameter manager, so both are set first.
        model = device.getParams();
        paramManager = DeviceParameterManager.getInstance(this);
        bindRows();
        // The listener is registered before the requests go out, so their replies reach
        // onRecvIOCtrlData.
        device.regRecvIOCtrlListener(this);
        fetchSettings();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen or a missing result sends nothing and leaves the shown values.
        if (requestCode == REQ_DETECT_MODE && resultCode == RESULT_OK && data != null) {
            onDetectModeResult(data);
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is closed before the activity's window goes away.
        dismissProgress();
        if (device != null) {
            // Unregistered first, so replies that arrive after this no longer reach the closing
            // screen.
            device.unregRecvIOCtrlListener(this);
            // Other users may open the advanced settings again.
            device.sendIOCtrl_logoutAdmin();
        }
        super.onDestroy();
    }
}
