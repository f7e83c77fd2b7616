/*
 * Runs a device-pairing wizard. showQrCodeScanner clears and then fills deviceId and, for v3
 * codes, model; it then chains full-screen dialogs (connect method, pre-operation, tutorial,
 * troubleshooting) and ends by reporting the outcome through WizardGuideCallback. The model and
 * mode fields are shared state: every text and image getter reads them, so a dialog's views are
 * filled only after mode is set. getNormalizedModel folds model variants into a few families,
 * which keeps the per-model switches short. A weakly held singleton lets later wizard code query
 * what the scan decided through hasDeviceRequest, isWifiSetupOptional and the other query methods.
 */
package com.velvalia.wizard;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torriza.sighthd.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.velvalia.P2PDev;
import com.velvalia.utility.AlertDialogCreater;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public class WizardHelper {
    /**
     * The constants are final and initialised with literals, so they are constant expressions and
     * can serve as case labels in the String switches below.
     */
    protected final String MODEL_DC_X1 = "DC-X1";
    protected final String MODEL_DC_X1L = "DC-X1L";
    protected final String MODEL_DC_X1LR = "DC-X1LR";
    protected final String MODEL_DC_X1X = "DC-X1X";
    protected final String MODEL_DC_X2 = "DC-X2";
    protected final String MODEL_DC_X2L = "DC-X2L";
    protected final String MODEL_DC_X2LR = "DC-X2LR";
    protected final String MODEL_DC_X4 = "DC-X4";
    protected final String MODEL_DC_X5 = "DC-X5";
    protected final String MODEL_DC_X8 = "DC-X8";
    protected final String MODEL_DC_X8X = "DC-X8X";
    protected final String MODEL_DP_D1 = "DP-D1";
    protected final String MODEL_DP_D2 = "DP-D2";
    protected final String MODEL_DP_D2L = "DP-D2L";
    protected final String MODEL_DP_D2R = "DP-D2R";
    protected final String MODEL_WAPP_RAS = "WAPP-RAS";
    protected final String MODEL_WAPP_RASL = "WAPP-RASL";
    /**
     * A weak reference keeps the helper from pinning itself or its Context in memory; once the
     * garbage collector clears it, getInstance builds a fresh helper with empty deviceId and model
     * and the default mode.
     */
    private static WeakReference<WizardHelper> instance;
    /**
     * This is set once, when the instance is created; later getInstance calls with another Context
     * reuse this one for as long as the instance lives.
     */
    private final Context context;
    /**
     * This may be null; each notify method checks it, so without a callback the wizard's outcomes
     * are simply dropped.
     */
    private WizardGuideCallback callback;
    /**
     * showQrCodeScanner resets this to null and a successful decode fills it; isSupportedQrCode
     * requires at least 17 characters.
     */
    private String deviceId = null;
    /**
     * This is set only for v3 codes, from the second comma-separated field; after a v2 code it
     * stays null, and the getters then return empty text or no image.
     */
    private String model = null;
    // connection type: 2001 ethernet, 2002 wireless, 2003 ultrasonic pairing
    private int mode = 2001;

    private WizardHelper(Context context) {
        this.context = context;
    }

    /**
     * This checks whether the value starts with any entry of a string-array resource. For example,
     * an entry "DC-X1" also matches "DC-X1LR". An empty array gives false, and a null value throws
     * NullPointerException.
     */
    private boolean matchesAnyPrefix(String value, int resId) {
        for (String prefix : context.getResources().getStringArray(resId)) {
            if (value.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private boolean isUltrasonicModel() {
        return matchesAnyPrefix(model, R.array.ultrasonic_pairing_model_list);
    }

    private boolean isWirelessModel() {
        return matchesAnyPrefix(model, R.array.wireless_pairing_model_list);
    }

    /**
     * One listener serves all three buttons, which are told apart by view id. The menu is
     * dismissed after any click, even after the existing-connection choice, which reports straight
     * to the callback.
     */
    private void onConnectMethodClicked(AlertDialog alertDialog, View v) {
        if (v.getId() == R.id.btnEthernetConnection) {
            showPreOperationDialog(2001);
        } else if (v.getId() == R.id.btnWirelessConnection) {
            showPreOperationDialog(2002);
        } else if (v.getId() == R.id.btnExistingConnection) {
            notifyExistingConnection(deviceId, model);
        }
        alertDialog.dismiss();
    }

    /**
     * The dialog's own window context lets the next dialog open over it; the helper context is the
     * fallback when the window is gone. Only an exact "DC-X5" gets the open-cover step first.
     */
    private void onTroubleshootClicked(AlertDialog alertDialog, View v) {
        Context context = alertDialog.getWindow() == null ? this.context : alertDialog.getWindow().getContext();
        if (model.equals(MODEL_DC_X5)) {
            showOpenCoverDialog(context);
        } else {
            showResetDialog(context);
        }
    }

    /**
     * currentMode is the connect type this dialog was opened with. Ethernet finishes the wizard
     * here; any other type first shows the model's tutorial, whose Next button reports the stored
     * mode.
     */
    private void onPreOperationNextClicked(int currentMode, AlertDialog alertDialog, View v) {
        if (currentMode == 2001) {
            notifyV3DeviceIdFound(deviceId, model, currentMode);
        } else {
            showTutorialDialog();
        }
        alertDialog.dismiss();
    }

    /**
     * Back rebuilds the pre-operation dialog from the stored mode, which showPreOperationDialog
     * set when it first opened, so the same connect type is shown again.
     */
    private void onTutorialBackClicked(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
        showPreOperationDialog(mode);
    }

    private void onTutorialNextClicked(AlertDialog alertDialog, View v) {
        alertDialog.dismiss();
        notifyV3DeviceIdFound(deviceId, model, mode);
    }

    /**
     * The open-cover dialog's button moves on to the reset instructions and then closes the
     * open-cover dialog.
     */
    private void onResetClicked(AlertDialog alertDialog, Context context, View v) {
        Context dialogContext = alertDialog.getWindow() != null ? alertDialog.getWindow().getContext() : context;
        showResetDialog(dialogContext);
        alertDialog.dismiss();
    }

    /**
     * The manual button skips the scan and goes to the v2 path, without a device id.
     */
    private void onManualScanClicked(AlertDialog alertDialog, View v) {
        notifyV2DeviceIdFound();
        alertDialog.dismiss();
    }

    private void notifyExistingConnection(String deviceID, String model) {
        if (callback != null) callback.onExistingConnectionSelected(deviceID, model);
    }

    private void notifyV2DeviceIdFound() {
        if (callback != null) callback.onV2DeviceIdFound();
    }

    /**
     * mode is stored before the callback runs, so getMode, isConnectMethodV3 and the query methods
     * already see the new value inside the callback. The second argument carries the model string.
     */
    private void notifyV3DeviceIdFound(String deviceID, String iotId, int mode) {
        this.mode = mode;
        if (callback != null) callback.onV3DeviceIdFound(deviceID, iotId, mode);
    }

    /**
     * The menu cannot be cancelled, so only its buttons close it; the top-left close button
     * dismisses it without any callback, which ends the wizard with no result.
     */
    private void showConnectMethodDialog() {
        AlertDialog alertDialog = AlertDialogCreater.getFullScreenAlertDialog(context, R.layout.wizard_guide_select_connect_method);

        applyTopBar(context, alertDialog);

        alertDialog.setCancelable(false);
        // connect methods
        View.OnClickListener listener = v -> onConnectMethodClicked(alertDialog, v);
        alertDialog.findViewById(R.id.btnEthernetConnection).setOnClickListener(listener);
        alertDialog.findViewById(R.id.btnWirelessConnection).setOnClickListener(listener);
        alertDialog.findViewById(R.id.btnExistingConnection).setOnClickListener(listener);
        // top bar close button
        alertDialog.findViewById(R.id.wizardTopLeftBtn).setOnClickListener(v -> alertDialog.dismiss());
    }

    private void showPreOperationDialog(int connectType) {
        // mode must be set before the views are filled: getModelTitle, getModelDrawable,
        // getModelSubject and getTroubleshootingTips all branch on this.mode. For example, type
        // 2002 with model "DC-X2L" yields the wireless DC-X2 subject.
        this.mode = connectType;
        AlertDialog alertDialog = AlertDialogCreater.getFullScreenAlertDialog(context, R.layout.wizard_guide_pre_operation);
        applyTopBar(context, alertDialog);
        alertDialog.setCancelable(false);
        // top bar close button
        alertDialog.findViewById(R.id.wizardTopLeftBtn).setOnClickListener(v -> alertDialog.dismiss());
        TextView title = alertDialog.findViewById(R.id.textViewPreOperationModelTitle);
        if (title != null) title.setText(getModelTitle());
        ImageView image = alertDialog.findViewById(R.id.imageViewPreOperationModel);
        if (image != null) image.setImageDrawable(getModelDrawable());

        TextView subject = alertDialog.findViewById(R.id.textViewPreOperationModelSubject);
        if (subject != null) subject.setText(getModelSubject());

        // Tapping the tips opens troubleshooting over this dialog without dismissing it, so this
        // dialog is still open when the troubleshooting dialogs close.
        TextView troubleshooting = alertDialog.findViewById(R.id.textViewGuideTroubleshooting);
        if (troubleshooting != null) {
            troubleshooting.setText(getTroubleshootingTips());
            troubleshooting.setOnClickListener(v -> onTroubleshootClicked(alertDialog, v));
        }
        // connectType is captured here, so Next uses the type this dialog was opened with, not a
        // later value of mode.
        alertDialog.findViewById(R.id.btnYesAndContinue).setOnClickListener(v -> onPreOperationNextClicked(connectType, alertDialog, v));
    }

    /**
     * The layout follows the model family (see getTutorialLayout); Back reopens the pre-operation
     * step and Next finishes the wizard with the stored mode.
     */
    private void showTutorialDialog() {
        AlertDialog alertDialog = createWizardDialog(context, this.getTutorialLayout());
        // top bar back button
        alertDialog.findViewById(R.id.wizardTopLeftBtn).setOnClickListener(v -> onTutorialBackClicked(alertDialog, v));
        // finish the wizard
        alertDialog.findViewById(R.id.doorbellBtnNext).setOnClickListener(v -> onTutorialNextClicked(alertDialog, v));
    }

    /**
     * This is shown only for an exact "DC-X5". The title, image, subject and button text all come
     * from the DC-X5 branches of their getters.
     */
    private void showOpenCoverDialog(Context context) {
        AlertDialog alertDialog = createTroubleshootingDialog(context);
        TextView title = alertDialog.findViewById(R.id.textViewTroubleshottingTitle);
        if (title != null) title.setText(getTroubleshootingTitle());
        ImageView image = alertDialog.findViewById(R.id.imageViewTroubleshottingModel);
        if (image != null) image.setImageDrawable(getResetDrawable());
        TextView subject = alertDialog.findViewById(R.id.textViewTroubleshottingSubject);
        if (subject != null) subject.setText(getResetSubject());
        Button reset = alertDialog.findViewById(R.id.btnOkAndReset);
        if (reset != null) {
            reset.setText(getResetButtonText());
            reset.setOnClickListener(v -> onResetClicked(alertDialog, context, v));
        }
    }

    /**
     * The reset dialog's button only dismisses it, which leaves the pre-operation dialog under it
     * open.
     */
    private void showResetDialog(Context context) {
        AlertDialog alertDialog = createTroubleshootingDialog(context);
        ImageView image = alertDialog.findViewById(R.id.imageViewTroubleshottingModel);
        if (image != null) image.setImageDrawable(getResetImageDrawable());
        TextView subject = alertDialog.findViewById(R.id.textViewTroubleshottingSubject);
        if (subject != null) subject.setText(getTroubleshootingSubject());
        alertDialog.findViewById(R.id.btnOkAndReset).setOnClickListener(v -> alertDialog.dismiss());
    }

    /**
     * The method is synchronized so that concurrent first calls create a single helper. A new
     * helper is made both when none exists yet and when the old one has been collected.
     */
    public synchronized static WizardHelper getInstance(Context context) {
        if (instance == null || instance.get() == null) {
            instance = new WeakReference<>(new WizardHelper(context));
        }
        return instance.get();
    }

    /**
     * The method opens and immediately releases the default camera. Any exception, such as a
     * camera in use, a missing permission, or a null from Camera.open on a device without a back
     * camera, gives false.
     */
    @SuppressWarnings("deprecation")
    public static boolean haveCamera() {
        try {
            Camera.open().release();
        } catch (Exception exception) {
            return false;
        }
        return true;
    }

    /**
     * A null model, the DP-D1 family, the DP-D2 family and any unlisted family all share the DP-D1
     * tutorial layout.
     */
    private int getTutorialLayout() {
        if (model == null) {
            return R.layout.setting_wizard_ble_tutorial_dpd1;
        }
        switch (getNormalizedModel()) {
            case MODEL_WAPP_RAS:
                return R.layout.setting_wizard_ble_tutorial_wappras;
            case MODEL_DC_X1:
                return R.layout.setting_wizard_ble_tutorial_dcx1;
            case MODEL_DC_X2:
                return R.layout.setting_wizard_ble_tutorial_dcx2;
            case MODEL_DC_X4:
                return R.layout.setting_wizard_ble_tutorial_dcx4;
            case MODEL_DC_X5:
                return R.layout.setting_wizard_ble_tutorial_dcx5;
            case MODEL_DP_D1:
            case MODEL_DP_D2:
            default:
                return R.layout.setting_wizard_ble_tutorial_dpd1;
        }
    }

    /**
     * The method maps variants to a family name: "DC-X8X" becomes "DC-X1" and "DP-D2R" becomes
     * "DP-D2". Unlisted names such as "DC-X4" come back unchanged. A null model throws
     * NullPointerException, because switching on a null String throws.
     */
    private String getNormalizedModel() {
        String model = getModel();
        switch (model) {
            case MODEL_WAPP_RAS:
            case MODEL_WAPP_RASL:
                model = MODEL_WAPP_RAS;
                break;
            case MODEL_DC_X1:
            case MODEL_DC_X1L:
            case MODEL_DC_X1X:
            case MODEL_DC_X8:
            case MODEL_DC_X8X:
            case MODEL_DC_X1LR:
                model = MODEL_DC_X1;
                break;
            case MODEL_DC_X2:
            case MODEL_DC_X2L:
            case MODEL_DC_X2LR:
                model = MODEL_DC_X2;
                break;
            case MODEL_DP_D2:
            case MODEL_DP_D2L:
            case MODEL_DP_D2R:
                model = MODEL_DP_D2;
                break;
        }
        return model;
    }

    /**
     * This builds a full-screen dialog that Back cannot cancel and applies the common top-bar
     * styling, so every wizard screen looks the same.
     */
    static AlertDialog createWizardDialog(Context context, int layout) {
        AlertDialog alertDialog = AlertDialogCreater.getFullScreenAlertDialog(context, layout);
        alertDialog.setCancelable(false);
        applyTopBar(context, alertDialog);
        return alertDialog;
    }

    /**
     * Mode 2001 selects the ethernet images; any other mode selects the wireless ones. For
     * example, mode 2002 with "WAPP-RASL" normalises to WAPP-RAS and gets the first WAPP-RAS
     * wireless image. Unlisted families, such as the DP-D2 family, fall to the default image.
     */
    private Drawable getModelDrawable() {
        if (model == null) {
            return null;
        }
        if (mode == 2001) {
            switch (getNormalizedModel()) {
                case MODEL_WAPP_RAS:
                    return ContextCompat.getDrawable(context, R.drawable.ic_img_ethernet_tutorial_wappras);
                case MODEL_DC_X1:
                    return ContextCompat.getDrawable(context, R.mipmap.img_ethernet_tutorial_dcx1);
                case MODEL_DC_X2:
                    return ContextCompat.getDrawable(context, R.mipmap.img_ethernet_tutorial_dcx2);
                case MODEL_DC_X4:
                    return ContextCompat.getDrawable(context, R.drawable.ic_img_ethernet_tutorial_dcx4);
                case MODEL_DC_X5:
                    return ContextCompat.getDrawable(context, R.drawable.ic_img_ethernet_tutorial_dcx5);
                case MODEL_DP_D1:
                    return ContextCompat.getDrawable(context, R.drawable.ic_img_ethernet_tutorial_dpd1);
                default:
                    return ContextCompat.getDrawable(context, R.mipmap.img_ethernet_tutorial_dpp2);
            }
        } else {
            switch (getNormalizedModel()) {
                case MODEL_WAPP_RAS:
                    return ContextCompat.getDrawable(context, R.drawable.ic_img_wireless_tutorial_wappras_1);
                case MODEL_DC_X1:
                    return ContextCompat.getDrawable(context, R.mipmap.img_without_ethernet_tutorial_dcx1_1);
                case MODEL_DC_X2:
                    return ContextCompat.getDrawable(context, R.mipmap.img_without_ethernet_tutorial_dcx2_1);
                case MODEL_DC_X4:
                    return ContextCompat.getDrawable(context, R.drawable.ic_img_wireless_tutorial_dcx4_1);
                case MODEL_DC_X5:
                    return ContextCompat.getDrawable(context, R.drawable.ic_img_wireless_tutorial_dcx5_1);
                case MODEL_DP_D1:
                    return ContextCompat.getDrawable(context, R.drawable.ic_img_wireless_tutorial_dpd1_1);
                default:
                    return ContextCompat.getDrawable(context, R.mipmap.img_without_ethernet_tutorial_dpp2_1);
            }
        }

    }

    /**
     * In ethernet mode, WAPP-RAS and DC-X5 share one subject and every other family gets the DC-X2
     * text. In other modes, DC-X4 shares the DC-X2 subject, and DP-D1, the DP-D2 family and
     * unlisted models get the DP-D1 text.
     */
    private String getModelSubject() {
        if (model == null) {
            return "";
        }
        if (mode == 2001) {
            switch (getNormalizedModel()) {
                case MODEL_WAPP_RAS:
                case MODEL_DC_X5:
                    return context.getString(R.string.wizard_guide_pre_operation_subject_ethernet_wappras);
                case MODEL_DC_X1:
                case MODEL_DC_X2:
                case MODEL_DP_D1:
                case MODEL_DP_D2:
                default:
                    return context.getString(R.string.wizard_guide_pre_operation_subject_ethernet_dcx2);
            }
        } else {
            switch (getNormalizedModel()) {
                case MODEL_WAPP_RAS:
                case MODEL_DC_X5:
                    return context.getString(R.string.wizard_guide_pre_operation_subject_wireless_wappras);
                case MODEL_DC_X1:
                    return context.getString(R.string.wizard_guide_pre_operation_subject_wireless_dcx1);
                case MODEL_DC_X2:
                case MODEL_DC_X4:
                    return context.getString(R.string.wizard_guide_pre_operation_subject_wireless_dcx2);
                case MODEL_DP_D1:
                default:
                    return context.getString(R.string.wizard_guide_pre_operation_subject_wireless_dpd1);
            }
        }
    }

    /**
     * Every branch resolves to one string per mode: the ethernet title for 2001 and the wireless
     * title otherwise, whatever the model.
     */
    private String getModelTitle() {
        if (model == null) {
            return "";
        }
        if (this.mode == 2001) {
            switch (getNormalizedModel()) {
                case MODEL_WAPP_RAS:
                case MODEL_DC_X5:
                    return context.getString(R.string.wizard_guide_pre_operation_title_ethernet_dcx2);
                case MODEL_DC_X1:
                case MODEL_DP_D2:
                default:
                    return context.getString(R.string.wizard_guide_pre_operation_title_ethernet_dcx2);
            }
        } else {
            switch (getNormalizedModel()) {
                case MODEL_WAPP_RAS:
                case MODEL_DC_X1:
                case MODEL_DP_D1:
                case MODEL_DP_D2:
                case MODEL_DC_X5:
                    return context.getString(R.string.wizard_guide_pre_operation_title_wireless_dcx2);
                default:
                    return context.getString(R.string.wizard_guide_pre_operation_title_wireless_dcx2);
            }
        }
    }

    /**
     * Like the other DC-X5 checks, this compares the raw model, so only the exact "DC-X5" gets the
     * cover-opening label and all other models get the reset label.
     */
    private String getResetButtonText() {
        if (model == null) {
            return "";
        }
        return model.equals(MODEL_DC_X5) ? context.getString(R.string.wizard_guide_pre_troubleshooting_button_yes_opening) : context.getString(R.string.btn_ok_reset);
    }

    /**
     * Models other than "DC-X5" get no image here, and the ImageView is then cleared.
     */
    private Drawable getResetDrawable() {
        if (model == null) {
            return null;
        }
        return model.equals(MODEL_DC_X5) ? ContextCompat.getDrawable(context, R.drawable.ic_img_reset_dcx5_1) : null;
    }

    private String getResetSubject() {
        if (model == null) {
            return "";
        }
        return model.equals(MODEL_DC_X5) ? context.getString(R.string.wizard_guide_pre_troubleshooting_subject_wireless_dcx5) : "";
    }

    private String getTroubleshootingTitle() {
        if (model == null) {
            return "";
        }
        return model.equals(MODEL_DC_X5) ? context.getString(R.string.wizard_guide_pre_troubleshooting_title_open_cover) : context.getString(R.string.wizard_guide_troubleshooting_title);
    }

    /**
     * The top-left button is hidden, so the dialog's own button is the only way to leave it; the
     * view is looked up without a null check, so the layout must contain it.
     */
    static AlertDialog createTroubleshootingDialog(Context context) {
        AlertDialog alertDialog = createWizardDialog(context, R.layout.wizard_guide_troubleshotting);
        alertDialog.findViewById(R.id.wizardTopLeftBtn).setVisibility(View.INVISIBLE);
        return alertDialog;
    }

    /**
     * DP-D1 has no case of its own, so it shares the default reset image with the DP-D2 family.
     */
    private Drawable getResetImageDrawable() {
        if (model == null) {
            return null;
        }
        switch (getNormalizedModel()) {
            case MODEL_WAPP_RAS:
                return ContextCompat.getDrawable(context, R.drawable.ic_img_reset_wappras);
            case MODEL_DC_X1:
                return ContextCompat.getDrawable(context, R.mipmap.img_reset_dcx1);
            case MODEL_DC_X2:
                return ContextCompat.getDrawable(context, R.mipmap.img_reset_dcx2);
            case MODEL_DC_X4:
                return ContextCompat.getDrawable(context, R.drawable.ic_img_reset_dcx4);
            case MODEL_DC_X5:
                return ContextCompat.getDrawable(context, R.drawable.ic_img_reset_dcx5_2);
            case MODEL_DP_D2:
            default:
                return ContextCompat.getDrawable(context, R.mipmap.img_reset_dpp2);
        }
    }

    /**
     * In ethernet mode, DC-X5 and WAPP-RAS get empty tip text, while their listener in
     * showPreOperationDialog stays attached; in other modes they get the variant without voice.
     * This getter itself does not check for a null model.
     */
    private String getTroubleshootingTips() {
        if (this.mode == 2001) {
            switch (getNormalizedModel()) {
                case MODEL_DC_X5:
                case MODEL_WAPP_RAS:
                    return "";
                default:
                    return context.getResources().getString(R.string.wizard_guide_troubleshooting_tips);
            }
        } else {
            switch (getNormalizedModel()) {
                case MODEL_DC_X5:
                case MODEL_WAPP_RAS:
                    return context.getResources().getString(R.string.wizard_guide_troubleshooting_tips_without_voice);
                default:
                    return context.getResources().getString(R.string.wizard_guide_troubleshooting_tips);
            }
        }
    }

    /**
     * The text depends on mode and family: for example, mode 2002 with "DC-X1LR" normalises to
     * DC-X1 and gets the wireless DC-X2 subject. In ethernet mode, DC-X5 shares the default DP-D2
     * text.
     */
    private String getTroubleshootingSubject() {
        if (model == null) {
            return "";
        }
        if (this.mode == 2001) {
            switch (getNormalizedModel()) {
                case MODEL_WAPP_RAS:
                case MODEL_DC_X1:
                case MODEL_DC_X2:
                case MODEL_DC_X4:
                    return context.getString(R.string.wizard_guide_troubleshooting_subject_ethernet_dcx2);
                case MODEL_DC_X5:
                default:
                    return context.getString(R.string.wizard_guide_troubleshooting_subject_ethernet_dpd2);
            }
        } else {
            switch (getNormalizedModel()) {
                case MODEL_WAPP_RAS:
                    return context.getString(R.string.wizard_guide_troubleshooting_subject_wireless_wappras);
                case MODEL_DC_X1:
                case MODEL_DC_X2:
                case MODEL_DC_X4:
                    return context.getString(R.string.wizard_guide_troubleshooting_subject_wireless_dcx2);
                case MODEL_DP_D1:
                    return context.getString(R.string.wizard_guide_troubleshooting_subject_wireless_dpd2);
                case MODEL_DC_X5:
                    return context.getString(R.string.wizard_guide_troubleshooting_subject_wireless_dcx5);
                default:
                    return context.getString(R.string.wizard_guide_troubleshooting_subject_wireless_dpd2);
            }
        }
    }

    /**
     * Both views are looked up with null checks, so layouts without a title or right button still
     * work; the right button is hidden rather than removed, which keeps the title's position.
     */
    private static void applyTopBar(Context context, AlertDialog alertDialog) {
        TextView title = alertDialog.findViewById(R.id.wizardTopTitle);
        if (title != null) {
            title.setText(R.string.sc_title_sensor);
            title.setTextColor(context.getResources().getColor(R.color.white));
        }
        ImageView btnRight = alertDialog.findViewById(R.id.wizardTopRightBtn);
        if (btnRight != null) {
            btnRight.setVisibility(View.INVISIBLE);
        }
    }

    private boolean isEthernetModel() {
        return matchesAnyPrefix(model, R.array.ethernet_pairing_model_list);
    }

    /**
     * This reads the stored mode, so it reflects the latest showPreOperationDialog or
     * notifyV3DeviceIdFound call.
     */
    boolean isEthernetMode() {
        return getMode() == 2001;
    }

    boolean isSupportedQrCode() {
        // The method needs a non-empty model and an id of at least 17 characters; a 16-character
        // id is rejected whatever the model. After that, a prefix match in any of the three
        // pairing lists is enough.
        if (model == null || model.length() == 0 || deviceId == null || deviceId.length() < 17) {
            return false;
        }

        if (isEthernetModel()) {
            return true;
        }
        if (isWirelessModel()) {
            return true;
        }
        return isUltrasonicModel();
    }

    boolean isConnectMethodV3() {
        return getMode() == 2003;
    }

    /**
     * A scanned v3 code with a supported model waits for the wizard. Codes that led to the tips
     * dialog (v2 or unsupported) are no request; the wizard then shows its menu.
     */
    public boolean hasDeviceRequest() {
        // This is re-evaluated on each call from the current fields, so it turns false as soon as
        // showQrCodeScanner clears them for a new scan.
        return isSupportedQrCode();
    }

    /**
     * The connect method of the request: 2001 ethernet, 2002 wireless (BLE), 2003 ultrasonic.
     */
    public int getActionType() {
        return getMode();
    }

    /**
     * The mobile-data check is for joining a camera's own access point. A requested device on the
     * router's cable (ethernet mode) is found on the LAN instead.
     */
    public boolean isNetworkCheckSkipped() {
        // This is true only when a supported scan is pending and its stored mode is 2001.
        return hasDeviceRequest() && isEthernetMode();
    }

    /**
     * A requested model with an ethernet port (ethernet_pairing_model_list) works without Wi-Fi,
     * so its Wi-Fi step may be skipped; so may a wired camera's (the wizard's SELECT_WIRE_CAM).
     */
    public boolean isWifiSetupOptional() {
        // && binds tighter than ||, so a wired camera type alone makes Wi-Fi optional, even when
        // no request is pending.
        return hasDeviceRequest() && isEthernetModel()
                || FragmentActivityWizard.getCameraType() == FragmentActivityWizard.SELECT_WIRE_CAM;
    }

    /**
     * A wireless request has already shown the model's tutorial (showTutorialDialog), so the BLE
     * wizard goes straight to its search.
     */
    public boolean isBleGuideSkipped() {
        // This holds only when a supported scan is pending and its stored mode is 2002.
        return hasDeviceRequest() && getMode() == 2002;
    }

    public String getDeviceId() {
        return deviceId;
    }


    public String getModel() {
        return model;
    }

    int getMode() {
        return this.mode;
    }

    /**
     * onV3DeviceIdFound reports mode 2001, 2002 or 2003. onV2DeviceIdFound comes either from the
     * manual button or from the tips dialog's OK. onExistingConnectionSelected comes from the
     * connect-method menu.
     */
    public interface WizardGuideCallback {
        void onV3DeviceIdFound(String deviceId, String model, int mode);

        void onV2DeviceIdFound();

        void onExistingConnectionSelected(String deviceId, String model);
    }

    /**
     * The method returns this so that a caller can chain
     * getInstance(...).setCallback(...).showQrCodeScanner().
     */
    public WizardHelper setCallback(WizardGuideCallback callback) {
        this.callback = callback;
        return this;
    }

    public void showQrCodeScanner() {
        // The previous scan's result is cleared first, so the query methods report no request
        // until a new code is decoded.
        deviceId = null;
        model = null;

        AlertDialog alertDialog = AlertDialogCreater.getFullScreenAlertDialog(context, R.layout.settings_wizard_scan_qr_code);

        // Both buttons are wired before the barcode view lookup below, so they still work if that
        // view is missing and the method returns early.
        alertDialog.findViewById(R.id.btn_barcode_scanner_manually).setOnClickListener(v -> onManualScanClicked(alertDialog, v));
        alertDialog.findViewById(R.id.btn_cancel_barcode_scanner).setOnClickListener(v -> alertDialog.dismiss());

        DecoratedBarcodeView barcodeView = alertDialog == null ? null : alertDialog.findViewById(R.id.barcode_scanner);
        if (barcodeView == null) return;
        // stop scanning once the dialog is dismissed
        alertDialog.setOnDismissListener(dialog -> barcodeView.pause());
        barcodeView.setStatusText("");
        // Only QR and CODE_128 symbols are decoded; other formats never reach the callback.
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128)));
        // The callback fires for each decode until the view is paused; codes without a recognised
        // device id return early and scanning goes on.
        barcodeView.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                String newQrCode = result.getText();
                // The same lookup runs again below to store the id; this first call only filters
                // out codes without one.
                if (P2PDev.findDidInStringArrays(newQrCode) == null) {
                    return;
                }
                // Pausing first keeps a code still in view from firing again while the next
                // dialogs open.
                barcodeView.pause();
                deviceId = P2PDev.findDidInStringArrays(newQrCode);
                if (P2PDev.isQrCodeV3(newQrCode)) {
                    // The model is the second comma-separated field: a code "X,DC-X2L,..." sets
                    // model to "DC-X2L".
                    model = newQrCode.split(",")[1];
                    if (isSupportedQrCode()) {
                        // Ultrasonic models skip the connect-method menu and report mode 2003 at
                        // once; other supported models let the user choose.
                        if (isUltrasonicModel()) {
                            notifyV3DeviceIdFound(deviceId, model, 2003);
                        } else {
                            showConnectMethodDialog();
                        }
                    } else {
                        showTipsDialog();
                    }
                } else {
                    showTipsDialog();
                }
                // Dismissing the scanner also runs its dismiss listener, which pauses the view
                // again.
                alertDialog.dismiss();
            }

            // OK in the tips dialog continues with the v2 path, just as the manual button does.
            private void onOkClicked(AlertDialog alertDialog, View v) {
                notifyV2DeviceIdFound();
                alertDialog.dismiss();
            }

            private void showTipsDialog() {
                // On this line alertDialog still means the scanner dialog, so the tips dialog
                // opens over the scanner's window; from the next line on, the name refers to the
                // new tips dialog.
                Context newContext = alertDialog.getWindow() == null ? context : alertDialog.getWindow().getContext();
                AlertDialog alertDialog = AlertDialogCreater.getAlertDialog(newContext, R.layout.wizard_guide_select_camera_tips_dialog);
                // OK button
                alertDialog.findViewById(R.id.btn_guide_tips_ok).setOnClickListener(v -> onOkClicked(alertDialog, v));
                // The dialog cannot be cancelled, so OK, which reports the v2 path, is the only
                // way out.
                alertDialog.setCancelable(false);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
            }
        });
        // resume starts the camera and decoding, so it must come after the decoder factory and
        // callback are set.
        barcodeView.resume();
    }
}
