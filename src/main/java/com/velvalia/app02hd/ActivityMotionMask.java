/*
 * Lets the user edit one of four area settings of a P2P camera (motion mask, private mask, ROI or
 * RONI rectangles) by drawing over a snapshot taken from the camera. onCreate reads the device
 * index, mask type and an optional preloaded value from the intent, registers this activity as the
 * device's AV and IO-control listener, requests a snapshot, and then either applies the passed
 * values or asks the device for them. Device callbacks are repackaged as Messages and handled by
 * one Handler, which applies fetched settings, shows snapshots, retries snapshot timeouts and
 * finishes the activity. The shared roiData object holds both ROI and RONI rectangles, so saving
 * one type sends the other back as it was loaded.
 */
package com.velvalia.app02hd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.torriza.sighthd.R;
import com.torriza.sighthd.databinding.AdvancedsettingMotionMaskBinding;
import com.lorsatec.utility.ScreenUtil;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLMotionMask;
import com.p2p.extend.Ex_IOCTRLPrivateMask;
import com.p2p.extend.Ex_IOCTRLROI;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.utility.AlertDialogCreater;

import jsw.android.os.CountDownTimer;

public class ActivityMotionMask
    extends Activity
    implements IAVListener, IRecvIOCtrlListener {
    private static final String TAG = ActivityMotionMask.class.getSimpleName();
    private final Context context = this;
    /**
     * Set to null in onDestroy; the handler and the snapshot timer check it before touching any
     * view, so late callbacks after destruction do nothing.
     */
    private AdvancedsettingMotionMaskBinding binding;
    // 0: motion mask, 1: private mask, 2: ROI setting, 3: RONI setting
    private int maskType;
    /**
     * Stays null when no device exists for the passed index; then no listener is registered and no
     * snapshot or fetch is requested.
     */
    private P2PDev p2pDev = null;
    private ProgressDialog progressDialog;
    private CountDownTimer snapshotTimer;
    /**
     * Decremented on each snapshot-timeout message: with 3, the checks see 3, 2 and 1 and retry,
     * so the fourth timeout shows the toast instead. It is never reset.
     */
    private int snapshotRetries = 3;
    /**
     * Holds both the ROI and RONI rectangles; only the one matching maskType is read or updated,
     * but the whole structure is sent to the device.
     */
    private final Ex_IOCTRLROI roiData = new Ex_IOCTRLROI();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = AdvancedsettingMotionMaskBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        // -1 is the fallback when the caller passes no index; the lookup then yields no device.
        int devIdx = intent.getIntExtra("P2PDev_index", -1);
        maskType = intent.getIntExtra("mask_type", 0);
        // When true, the initial mask comes from intent extras and no fetch request is sent to the
        // device.
        boolean bPrevLoadMask = intent.getBooleanExtra("update", false);

        Log.i(TAG, "Get intent, devIdx=" + devIdx + " bPrevLoadMask=" + bPrevLoadMask + " mask type=" + maskType);

        binding.actionBarRoot.actionBarBtnBack.setOnClickListener(backClickListener);
        binding.actionBarRoot.actionBarBtn1.setImageResource(R.drawable.btn_selor_roi_support);
        binding.actionBarRoot.actionBarBtn1.setOnClickListener(v -> onRoiHelpClicked(v));
        binding.motionMaskButtonClean.setOnClickListener(maskButtonClickListener);
        binding.motionMaskButtonTwoFifthsOfTheRight.setOnClickListener(maskButtonClickListener);
        binding.motionMaskButtonTwoFifthsOfTheRight.setOnClickListener(maskButtonClickListener);
        binding.motionMaskThreeFifthsOfTheLeft.setOnClickListener(maskButtonClickListener);
        binding.motionMaskBtnRefresh.setOnClickListener(refreshClickListener);
        binding.motionMaskBtnSubmit.setOnClickListener(submitClickListener);

        binding.roiControlLayout.ivRoiZoneFull.setOnClickListener(roiZoneClickListener);
        binding.roiControlLayout.ivRoiZone1Del.setOnClickListener(roiZoneClickListener);
        binding.roiControlLayout.ivRoiZone2Del.setOnClickListener(roiZoneClickListener);
        binding.roiControlLayout.ivRoiZone3Del.setOnClickListener(roiZoneClickListener);

        // The draw view is given the type first; its area-selection answer then decides which
        // control panel is visible, the mask preset buttons or the ROI zone controls.
        binding.motionMaskDrawView.setMaskType(maskType);
        binding.maskControlLayoutRoot.setVisibility(binding.motionMaskDrawView.isAreaSelection() ? View.GONE : View.VISIBLE);
        binding.roiControlLayoutRoot.setVisibility(binding.motionMaskDrawView.isAreaSelection() ? View.VISIBLE : View.GONE);

        // get P2PDevice according to the index
        p2pDev = P2PDevHelper.getP2PDev(devIdx);
        if (p2pDev != null) {
            // Listeners are registered before the snapshot request so its reply reaches the
            // handler.
            p2pDev.regAVListener(this);
            p2pDev.regRecvIOCtrlListener(this);
            startGetSnapshot();
        }

        if (maskType == 0) {
            binding.actionBarRoot.actionBarTitle.setText(getString(R.string.txtMotionMask));
            if (bPrevLoadMask) {
                // deal with passing data
                int initValues = intent.getIntExtra("motion_mask", 0);
                // A passed value of 0 is not applied, leaving the draw view in its default state.
                if (initValues > 0) {
                    binding.motionMaskDrawView.setMaskOfInverse(initValues);
                }
            }
            else {
                // get motion mask initial values
                fetchMotionMask();
            }
        }
        else if (maskType == 1) {
            binding.actionBarRoot.actionBarTitle.setText(getString(R.string.txtPrivateMask));
            if (bPrevLoadMask) {
                byte[] privateMask = intent.getByteArrayExtra("private_mask");
                binding.motionMaskDrawView.setPrivacyMask(privateMask);
            }
            else {
                // get private mask initial values
                fetchPrivateMask();
            }
        }
        else if (binding.motionMaskDrawView.isAreaSelection()) {
            // Types 2 and 3 are handled only when the draw view reports area selection.
            if (maskType == 2) {
                binding.actionBarRoot.actionBarTitle.setText(getString(R.string.txtROISettingTitle));
                binding.roiControlLayout.roiTipTitle.setText(R.string.txtRegionOfInterest);
                binding.roiControlLayout.roiTips.setText(R.string.txtRegionOfInterestTip);
                // The help animation opens automatically for ROI until the user has pressed OK in
                // it once, which records the flag checked here.
                if (!MainApplication.getInstance().isRoiSettingAnimateSeenItAlready()) {
                    showRoiSupportDialog();
                }
            }
            else if (maskType == 3) {
                binding.actionBarRoot.actionBarTitle.setText(getString(R.string.txtRONISettingTitle));
                binding.roiControlLayout.roiTipTitle.setText(R.string.txtRegionOfNonInterest);
                binding.roiControlLayout.roiTips.setText(R.string.txtRegionOfNonInterestTip);
            }
            binding.actionBarRoot.actionBarBtn1.setVisibility(View.VISIBLE);
            if (bPrevLoadMask) {
                byte[] koordinate = intent.getByteArrayExtra("roi_coordinate");
                // The raw bytes from the caller are parsed into roiData, and the rectangle for
                // this type is then drawn.
                roiData.setData(koordinate);
                applyRoiCoordinatesToView();
            }
            else {
                fetchRoiCoordinates();
            }
            // The draw view reports each zone change with its index and coordinates so the zone
            // buttons follow the drawing.
            binding.motionMaskDrawView.setRoiZoneChangeCallback(this::updateRoiZoneEnabled);
        }
    }

    /**
     * Maps the delete buttons to zone indices 0 to 2; the full-area button goes to the draw view's
     * whole-area setter.
     */
    View.OnClickListener roiZoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ivRoiZoneFull) {
                binding.motionMaskDrawView.setRoiZoneFull();
            }
            else if (id == R.id.ivRoiZone1Del) {
                binding.motionMaskDrawView.clearRoiZone(0);
            }
            else if (id == R.id.ivRoiZone2Del) {
                binding.motionMaskDrawView.clearRoiZone(1);
            }
            else if (id == R.id.ivRoiZone3Del) {
                binding.motionMaskDrawView.clearRoiZone(2);
            }
        }
    };

    private void updateRoiZoneEnabled(int index, float[] coordinate) {
        // Enabled state comes from the last coordinate only: an array ending in 0 disables the
        // zone's label and buttons, any other last value enables them.
        final boolean enable = (coordinate[coordinate.length - 1] != 0);
        switch (index) {
        case 0:
            binding.roiControlLayout.tvRoiZone1.setEnabled(enable);
            // The full-area button is tied to zone 0 and follows its enabled state; indices other
            // than 0 to 2 are ignored.
            binding.roiControlLayout.ivRoiZoneFull.setEnabled(enable);
            binding.roiControlLayout.ivRoiZone1Del.setEnabled(enable);
            break;
        case 1:
            binding.roiControlLayout.tvRoiZone2.setEnabled(enable);
            binding.roiControlLayout.ivRoiZone2Del.setEnabled(enable);
            break;
        case 2:
            binding.roiControlLayout.tvRoiZone3.setEnabled(enable);
            binding.roiControlLayout.ivRoiZone3Del.setEnabled(enable);
            break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the binding makes the handler drop any message that still arrives from the
        // device.
        binding = null;
        if (p2pDev != null) {
            p2pDev.unregRecvIOCtrlListener(this);
            p2pDev.unregAVListener(this);
        }
        // Removes every pending message, including the delayed finish messages 2001 and 2002.
        handler.removeCallbacksAndMessages(null);
        // Closes any open progress dialog so no dialog window outlives the activity.
        dismissProgressDialog();
    }

    View.OnClickListener backClickListener = View -> onBackClicked(View);

    private void onBackClicked(View v) {
        saveAndExit();
    }

    /**
     * Applies a preset to the motion mask: clear all, the right two-fifths, or the left
     * three-fifths.
     */
    View.OnClickListener maskButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.motionMaskButtonClean) {
                binding.motionMaskDrawView.cleanMask();
            }
            else if (id == R.id.motionMaskButtonTwoFifthsOfTheRight) {
                binding.motionMaskDrawView.setTwoFifthsOfTheRight();
            }
            else if (id == R.id.motionMaskThreeFifthsOfTheLeft) {
                binding.motionMaskDrawView.setThreeFifthsOfTheLeft();
            }
        }
    };

    View.OnClickListener refreshClickListener = View -> onRefreshClicked(View);

    private void onRefreshClicked(View v) {
        startGetSnapshot();
    }

    View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dispatches on the draw view's type: 0 goes through confirmation, 1 sends the private
            // mask, and ROI types are saved only on exit through saveAndExit.
            if (binding.motionMaskDrawView.getMaskType() == 0) {
                confirmAndSubmit();
            }
            else if (binding.motionMaskDrawView.getMaskType() == 1) {
                submitPrivacyMask();
            }
        }

        private void confirmAndSubmit() {
            // A mask value of 0 asks for confirmation first; Cancel closes the dialog without
            // sending anything.
            int maskOfInverse = getMaskOfInverse();
            if (maskOfInverse == 0) {
                new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.tips_motion_mask_disable)
                        .setPositiveButton(getString(R.string.btn_ok), (dlg, which) -> onConfirmSubmit(dlg, which))
                        .setNegativeButton(getString(R.string.btn_cancel), (dlg, which) -> {
                        })
                        .show();
            }
            else {
                submitMotionMask();
            }
        }

        private void onConfirmSubmit(DialogInterface dlg, int which) {
            submitMotionMask();
        }
    };

    private void onRoiHelpClicked(View v) {
        showRoiSupportDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // saveAndExit runs before the default key handling in super.onKeyDown.
            saveAndExit();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void saveAndExit() {
        // ROI and RONI rectangles are sent on exit; motion and private masks are sent only through
        // the submit button.
        if (binding.motionMaskDrawView.isAreaSelection()) {
            saveRoiRectangle();
        }
        // Finishing is posted with a 500 ms delay; if the ROI send succeeded, message 2001 was
        // queued first and finishes the activity, leaving the ROI result intent in place because
        // 2001 overwrites the result only for motion mask.
        handler.sendEmptyMessageDelayed(2002, 500);
    }

    @Override
    public void updateVFrame(Bitmap frame, Object camera) {
    }

    @Override
    public void updateAVInfo(int type, Object camera, int Value1, int Value2) {
        // The Handler was created during construction with the default looper, so handleMessage
        // runs on the main thread; the camera object travels in obj.
        Message msg = handler.obtainMessage();
        msg.what = type;
        msg.arg1 = Value1;
        msg.arg2 = Value2;
        msg.obj = camera;
        handler.sendMessage(msg);
    }

    @Override
    public void updateAVInfo2(int type, Object camera, int Value1, int Value2) {
    }

    @Override
    public void onRecvIOCtrlData(int type, Object camera, byte[] data) {
        Message m = handler.obtainMessage();
        m.what = type;
        m.obj = camera;
        // Without a payload no bundle is attached; getData then returns an empty bundle and the
        // handler sees data as null.
        if (data != null) {
            Bundle b = new Bundle();
            b.putByteArray("data", data);
            m.setData(b);
        }
        handler.sendMessage(m);
    }

    private void applyRoiCoordinatesToView() {
        Log.d(TAG, "setRoiCoordinateToDrawView, type=" + maskType);
        // Types other than 2 and 3 leave the draw view unchanged.
        if (maskType == 2) {
            binding.motionMaskDrawView.saveCoordinates(roiData.getRoiRectangleCoordinate());
        }
        else if (maskType == 3) {
            binding.motionMaskDrawView.saveCoordinates(roiData.getRoniRectangleCoordinate());
        }
    }

    private boolean sendRoiCoordinatesToDevice(Ex_IOCTRLROI roi) {
        // The result intent is set with RESULT_OK even when the send fails; the updated extra
        // carries whether the return value was non-negative.
        final int ret = p2pDev.sendIOCtrl_setRoiRectangleCoordinates(roi.getBytes());
        Intent intent = new Intent();
        intent.putExtra("mask_type", maskType);
        intent.putExtra("roi_coordinate", roi.getBytes());
        intent.putExtra("updated", (ret >= 0));
        setResult(Activity.RESULT_OK, intent);
        return ret >= 0;
    }

    private void showProgressDialog(String title, String message) {
        progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
        // A null title or message is simply not set on the dialog.
        if (title != null) {
            progressDialog.setTitle(title);
        }
        if (message != null) {
            progressDialog.setMessage(message);
        }
        progressDialog.show();
    }

    private void showRoiSupportDialog() {
        final AlertDialog dialog = AlertDialogCreater.getLargeAlertDialog(context, R.layout.dialog_roi_support);
        ImageView animateImageRoi = (ImageView) dialog.findViewById(R.id.imageRoiSupport);
        // Starting is posted so it runs after the current message; the drawable in the dialog
        // layout must be Animatable or the cast throws.
        animateImageRoi.post(() -> ((Animatable) animateImageRoi.getDrawable()).start());
        dialog.findViewById(R.id.dialogButtonOK).setOnClickListener(v -> {
            // Records the flag that stops onCreate from opening this dialog again.
            MainApplication.getInstance().roiSettingAnimateSeenItAlready();
            dialog.dismiss();
        });
    }

    private void startGetSnapshot() {
        // A snapshot is requested only from a connected device that is not in live view; otherwise
        // only a warning is logged.
        if (p2pDev != null && p2pDev.isConnected() && (!p2pDev.m_bEnterLiveView)) {
            binding.msWaitingSnapsoht.setVisibility(View.VISIBLE);
            if (p2pDev != null) {
                p2pDev.startGetOnePicFromRealStream();
            }

            // Cancelling the previous timer keeps a single 11 s countdown when refresh is pressed
            // repeatedly.
            if (snapshotTimer != null) {
                snapshotTimer.cancel();
            }

            snapshotTimer = new CountDownTimer(11000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The timer can fire after onDestroy, when binding is already null.
                    if (binding != null) {
                        binding.msWaitingSnapsoht.setVisibility(View.INVISIBLE);
                    }
                }
            };
            snapshotTimer.start();
        }
        else {
            Log.w(TAG, "startGetSnapShot, camera not connected or enter Live View");
        }
    }

    private void submitMotionMask() {
        // The same mask value is sent for both parameters of the device call; success shows a
        // toast and finishes through message 2001.
        boolean ret = sendMotionMaskToDevice(getMaskOfInverse());
        showSubmitResult(ret);
    }

    private void submitPrivacyMask() {
        byte[] privateMaskValues = binding.motionMaskDrawView.getPrivacyMask();
        boolean ret = sendPrivateMaskToDevice(privateMaskValues);
        showSubmitResult(ret);
    }

    private void saveRoiRectangle() {
        if (maskType == 2) {
            roiData.updateRoiRectangleCoordinate(binding.motionMaskDrawView.getRectangle());
        }
        else if (maskType == 3) {
            roiData.updateRoniRectangleCoordinate(binding.motionMaskDrawView.getRectangle());
        }

        boolean ret = sendRoiCoordinatesToDevice(roiData);
        showSubmitResult(ret);
    }

    private void showSubmitResult(boolean ret) {
        // On success a toast is shown and message 2001 follows after 500 ms; on failure only a
        // warning is logged and the activity stays open.
        if (ret) {
            Toast.makeText(context, getString(R.string.tips_save8), Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessageDelayed(2001, 500);
        }
        else {
            Log.w(TAG, "onSubmitClickListener, Motion mask write failure.");
        }
    }

    private boolean sendMotionMaskToDevice(int maskOfInverse) {
        Log.v(TAG, "setMotionMaskToDevice, value:" + maskOfInverse);
        final int ret = p2pDev.sendIOCtrl_setMotionMaskBits(maskOfInverse, maskOfInverse);
        // Any non-negative return from the device call counts as success.
        return (ret >= 0);
    }

    private boolean sendPrivateMaskToDevice(byte[] maskValue) {
        Log.v(TAG, "setPrivateMaskToDevice");
        // The three leading byte parameters are always sent as 0; only the mask bytes come from
        // the drawing.
        final int ret = p2pDev.sendIOCtrl_setPrivateMaskBits((byte) 0, (byte) 0, (byte) 0, maskValue);
        return (ret >= 0);
    }

    private void dismissProgressDialog() {
        // The field keeps the most recent dialog, so this closes only the last one shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void fetchRoiCoordinates() {
        // Shows a progress dialog that the handler closes when the reply of type 32781 arrives;
        // does nothing without a device.
        if (p2pDev != null) {
            showProgressDialog(getString(R.string.loading), getString(R.string.txtTimeStampFetchSetting));
            p2pDev.sendIOCtrl_fetchRoiCoordinateStatus();
        }
    }

    private void fetchMotionMask() {
        if (p2pDev != null) {
            showProgressDialog(getString(R.string.loading), getString(R.string.txtTimeStampFetchSetting));
            p2pDev.sendIOCtrl_fetchMotionMaskStatus();
        }
    }

    private void fetchPrivateMask() {
        if (p2pDev != null) {
            showProgressDialog(getString(R.string.loading), getString(R.string.txtTimeStampFetchSetting));
            p2pDev.sendIOCtrl_fetchPrivateMaskStatus();
        }
    }

    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Messages that arrive after onDestroy are consumed without touching the views.
            if (binding == null) {
                return true;
            }
            P2PDev camera = (P2PDev) msg.obj;
            Bundle b = msg.getData();
            byte[] data = null;
            // Payload bytes, when present, were put under the data key by onRecvIOCtrlData.
            if (b != null) {
                data = b.getByteArray("data");
            }

            int what = msg.what;
            Bitmap bmp = null;
            switch (what) {
            case 161:
                dismissProgressDialog();
                if ((data != null) && (data.length >= 16)) {
                    Ex_IOCTRLMotionMask ms = new Ex_IOCTRLMotionMask();
                    ms.setData(data, 0);
                }
                break;

            case 230:
                dismissProgressDialog();
                // Private mask replies shorter than 964 bytes only close the progress dialog.
                if ((data != null) && (data.length >= 964)) {
                    Ex_IOCTRLPrivateMask privateMask = new Ex_IOCTRLPrivateMask(data);
                    binding.motionMaskDrawView.setPrivacyMask(privateMask.getmPrivateMask());
                }
                break;

            case 163:
                dismissProgressDialog();
                // A motion mask reply needs at least 16 bytes; its day mask is applied and
                // redrawn.
                if ((data != null) && (data.length >= 16)) {
                    Ex_IOCTRLMotionMask ms = new Ex_IOCTRLMotionMask();
                    ms.setData(data, 0);
                    applyMaskOfInverse(ms.getDayMask());
                }
                break;

            case 32781:
                dismissProgressDialog();
                // A reply of at least 128 bytes replaces all of roiData, then the rectangle for
                // the current type is drawn.
                if ((data != null) && (data.length >= 128)) {
                    roiData.setData(data);
                    applyRoiCoordinatesToView();
                }
                break;

            case 5215:
                if (camera != null) {
                    // The decoded last I-frame is the fallback image for this message type.
                    bmp = camera.decodeLastIFrame();
                }
                // fall through: snapshot data, when present, replaces the decoded frame
            case 535:
                if (camera != null) {
                    if (data != null) {
                        Bitmap day = Ex_DayTime_t.getEvensSnapshot(data);
                        camera.setSnapshot(day);
                        bmp = camera.getSnapshot();
                    }
                }
                // The waiting indicator is hidden for both snapshot message types, even when no
                // bitmap is available.
                binding.msWaitingSnapsoht.setVisibility(View.INVISIBLE);
                if (bmp != null) {
                    binding.motionMaskIvSnapshot.setImageBitmap(bmp);
                    // On phones the mask layout is resized to fit the bitmap's shape; tablet mode
                    // keeps the existing layout.
                    if (!(ScreenUtil.getInstance().tabletsModeEnabled())) {
                        binding.maskViewLayoutRoot.setLayoutParams(ScreenUtil.getInstance()
                                .getFillImageLayoutParams(binding.maskViewLayoutRoot.getLayoutParams(), bmp));
                        binding.maskViewLayoutRoot.invalidate();
                    }
                }
                break;

            case 5214:
                // snapshot not received in time; retry a limited number of times
                if (snapshotRetries-- > 0) {
                    startGetSnapshot();
                }
                else {
                    // After the retries are used up, the indicator is hidden and a timeout toast
                    // is shown instead.
                    binding.msWaitingSnapsoht.setVisibility(View.INVISIBLE);
                    Toast.makeText(ActivityMotionMask.this, getString(R.string.tips_snapshot_timeout), Toast.LENGTH_LONG).show();
                }
                break;

            case 5006:
                if (camera != null) {
                    Toast.makeText(ActivityMotionMask.this, getString(R.string.info_session_closed), Toast.LENGTH_LONG).show();
                    // Goes through message 2001, so for motion mask the current value is still
                    // returned to the caller before finishing.
                    ActivityMotionMask.this.handler.sendEmptyMessageDelayed(2001, 500);
                    Log.w(TAG, "CONN_INFO_SESSION_CLOSED");
                }
                break;

            case 2001:
                // return the motion mask to the caller, then exit
                if (maskType == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("motion_mask", getMaskOfInverse());
                    // For the other types the result is not set here; ROI types keep the result
                    // set by sendRoiCoordinatesToDevice.
                    setResult(Activity.RESULT_OK, intent);
                }
                ActivityMotionMask.this.finish();
                break;

            case 2002:
                ActivityMotionMask.this.finish();
                break;
            }
            return true;
        }
    });

    private void applyMaskOfInverse(int maskOfInverse) {
        // Setting the value alone does not redraw, so drawMaskFromArrays is called right after it
        // for fetched masks.
        binding.motionMaskDrawView.setMaskOfInverse(maskOfInverse);
        binding.motionMaskDrawView.drawMaskFromArrays();
    }

    private int getMaskOfInverse() {
        // The same value is sent to the device, returned to the caller under motion_mask, and
        // triggers confirmation when it is 0.
        return binding.motionMaskDrawView.getMaskOfInverse();
    }
}
