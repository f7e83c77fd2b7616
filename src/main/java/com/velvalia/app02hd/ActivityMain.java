/*
 * Runs the app's main screen: it lists the saved P2P cameras, shows their connection state and
 * routes the user to live view, quad view, events, settings and the add-device wizard. onCreate
 * sets up the device helper with a MessageHandler, so connection and device events come back as
 * Messages that update rows or refresh the adapter. An optional PIN lock, or a biometric prompt,
 * must pass before firstLoadAllDevs builds the list and menus; otherwise loading happens right
 * away. Results from child screens return through onActivityResult, which adds, reconnects or
 * reloads devices. Several static fields are shared with other screens, and network work runs on
 * short-lived threads.
 */
package com.velvalia.app02hd;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.StrictMode;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torriza.sighthd.R;
import com.google.android.gcm.NotificationHelper;
import com.lorsatec.security.PasswordDialog;
import com.lorsatec.security.biometriclib.BiometricPromptManager;
import com.lorsatec.utility.ScreenUtil;
import com.lorsatec.view.LanSearchDialog;
import com.p2p.extend.Ex_IOCTRLCustomNameFonts;
import com.velvalia.CustomExceptionHandler;
import com.velvalia.DebugLog;
import com.velvalia.P2PDev;
import com.velvalia.P2PDevSDK;
import com.velvalia.PinCodeParam;
import com.velvalia.SearchDID;
import com.velvalia.SearchLAN_Result;
import com.velvalia.adapter.DevicesListBaseAdapter;
import com.velvalia.adapter.DevicesListListener;
import com.velvalia.adapter.DevicesListRecycleAdapter;
import com.velvalia.adapter.RecycleItemMoveCallback;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.helper.ServerUtilities;
import com.velvalia.jcloud.JCloudManagerActivity;
import com.velvalia.security.permissionCheck;
import com.velvalia.utility.AlertDialogCreater;
import com.velvalia.utility.AppAnalysis;
import com.velvalia.utility.ScrollListenerWebView;
import com.velvalia.wizard.FragmentActivityWizard;
import com.velvalia.wizard.WizardHelper;
import com.zenrelin.CommonTools;
import com.zenrelin.JswOmgWebController;
import com.zenrelin.JswOmgWebFailEnum;
import com.zenrelin.OnOmgWebListener;
import com.zenrelin.wizard.AdvGuideStorageActivity;
import com.util.Styles;
import com.util.quick_action.ActionItem;
import com.util.quick_action.QuickAction;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Locale;

import jsw.android.os.CountDownTimer;

/**
 * Either a RecyclerView or a ListView adapter backs the list, chosen by a resource flag in
 * initDevicesList. Most list and button code checks useRecycleView and the adapter fields for
 * null, because the empty-device layout has none of these widgets.
 */
public class ActivityMain extends Activity{
 private final String tag = ActivityMain.class.getSimpleName();

    /**
     * Message code the PIN watcher posts to the MessageHandler once four digits are typed. The
     * handler then compares the hidden input with the stored PIN.
     */
    public static final int PIN_CODE_DO_MODE_VERIFY = 6000;
    /**
     * Checked by onAboutDismiss: when true, closing the About dialog opens the common settings.
     * openCommonSettings clears it again before starting that screen.
     */
    public static boolean SHOW_HIDE_MENU = false;
    /**
     * Filled from the package versionName in onCreate. The About dialog, the bug-report log and
     * the ongoing notification summary all read it.
     */
    public static String THIS_APP_VER = "";

    public static final int RESULT_REQ_CODE_MODI = 1;
    public static final int RESULT_REQ_CODE_ADD = 0;
    public static final int RESULT_REQ_CAMERA_VIEW = 2;
    public static final int RESULT_CODE_WAIT_AP_CONNECTED = 10;
    public static final int RESULT_COMMON_SETTINGS = 11;
    public static final int RESULT_REQ_CAMERA_EDITOR = 8;
    public static final int RESULT_REQ_MODIFY_PASSWORD = 7;
    public static final int RESULT_CLOUD_SETUP = 12;
    public static final int RESULT_JCLOUD_SETUP = 13;

    /**
     * True between onResume and onPause. MessageHandler code 225 only refreshes the list while
     * this is set.
     */
    private boolean resumed;
    /**
     * Current state of the event-button toggle, flipped by eventClick and passed to setEventMode.
     */
    private boolean eventMode = false;
    /**
     * True while tablet mode shows quad-view slot numbers on each cell. While set, openDrawer does
     * nothing, the top-right cell action does not enter edit mode, and the quad button toggles the
     * numbers off instead of opening its menu.
     */
    private boolean quadViewIndexVisible = false;
    /**
     * Set from the EqualsDefaultPWD extra when a device is added. The next connected event (5099)
     * for a device still using the default password then forces a password change and clears the
     * flag.
     */
    private boolean defaultPwd = false;
    /**
     * Set in onCreate when a PIN lock is on but the phone is locked. onResume then waits for
     * unlock before calling verifyUser. onPinVerified clears it.
     */
    private boolean needPinVerify = false;

    private Context context;
    private MainApplication app;
    private ScreenUtil screenUtil;
    private P2PDevHelper devHelper;
    private AppAnalysis analysis;
    private Handler handler;
    private QuickAction mainActions = null;
    private QuickAction quadActions = null;
    private QuickAction engineeringActions = null;
    private AlertDialog pinDialog = null;


    /**
     * 搜寻相机使用 ListViiew
     */
    private ListView camList;
    /**
     * 搜寻相机使用 RecycleView
     */
    private RecyclerView devicesRecycleView;
    /**
     * Only one of the two adapters is built per initDevicesList call, chosen by useRecycleView.
     * The other stays null or keeps an older instance.
     */
    private DevicesListRecycleAdapter recycleAdapter;
    private DevicesListBaseAdapter baseAdapter;

    /**
     * 底边按钮
     */
    private Button addDeviceButton, settingButton, eventButton, reconnButton, quadViewButton;

    /**
     * 左边边按钮
     */
    private DrawerLayout drawerLayout;
    /**
     * Drawer panel holding the tablet menu entries. Only set in tablet mode by initTabletMenu.
     */
    private View navView;

    /**
     * Hidden field that receives the real PIN digits typed in the verify dialog. The four visible
     * boxes only show placeholders.
     */
    private EditText hiddenPinInput;
    /**
     * The four visible PIN boxes filled in by popupDlgVerifyPinCode. pinIndex points at the next
     * box to fill.
     */
    private final EditText[] pinBoxes = new EditText[4];
    /**
     * Index of the next visible PIN box. Kept between 0 and 4 by afterTextChanged and onPinKey.
     */
    private int pinIndex = 0;

    /**
     * Set by a delete key press so the text change that the deletion itself causes is ignored and
     * does not fill another box. For example, after typing two digits, DEL moves pinIndex from 2
     * to 1, clears box 1 and sets this flag. The watcher then sees "1", clears the flag and
     * returns.
     */
    private boolean skipNextChange = false;
    public static final int RESULT_REQ_CODE_WIZARD = 4;
    public static final int RESULT_REQ_SENSOR_SETUP = 6;
    public static final int RESULT_REQ_WIZARD = 5;
    public static final int RESULT_REQ_PINCODE_VIEW = 3;
    public static final int RESULT_REQ_CODE_ADV_SETTING = 9;

    /**
     * Set by the web login listener on failure and read by checkCloudBinding, so that its
     * wait-for-login loop can stop.
     */
    private boolean webLoginFailed = false;
    /**
     * Copy of the recycle_view_enabled resource, taken when the device list is built. It decides
     * which adapter the edit, event and refresh helpers use.
     */
    private boolean useRecycleView = false;

    /**
     * Static and volatile so other screens and threads can read or set it. It is only declared in
     * this class.
     */
    public static volatile boolean m_bFromEventNotify = false;
    /**
     * Reset to 1 before every live-view or quad-view start.
     */
    public static volatile int m_LiveViewType = 1;

    /**
     * Database row id of the PIN-code record, loaded or created by isPinLockEnabled.
     */
    public static long m_tabPara_id = 0;
    /**
     * Stored PIN string. Its first character is the enable flag ('1' means on) and the rest is the
     * PIN, so "11234" means a lock with PIN 1234. The verify step compares substring(1) with the
     * typed text.
     */
    public static String m_tabPara_pin_code = "";



    public static int i_download_end = 100;
    public static boolean b_new_firmware = false;
    /**
     * Static progress dialog shown while the SD event list opens. It is dismissed from the worker
     * thread that opens that list.
     */
    public static ProgressDialog wait_dialog=null;
    /**
     * Gates the engineering long-press menu on the add button. It also makes getInfoString show
     * the specific texts for codes 5005 and 5011 instead of the session-closed text.
     */
    public static boolean b_Engineering_type = false;

    public static int i_PT_type = 2;
    /**
     * 加入设备是长点击
     */
    private final View.OnLongClickListener addDeviceLongClick = v -> onAddDeviceLongClick(v);
    /**
     * 加入设备
     */
    private final View.OnClickListener addDeviceClick = v -> onAddDeviceClick(v);
    /**
     * 相机设置按钮
     */
    private final View.OnClickListener settingClick = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // With no devices the edit toggle does nothing. Otherwise it reads the current edit
            // state from recycleAdapter, so this handler relies on the RecyclerView path.
            if(devHelper.isEmpty()) {
                return;
            }
            setEditMode(!recycleAdapter.isInEditMode());
        }
    };

    /**
     * 事件侦听按钮
     */
    private final View.OnClickListener eventClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Ignored when the list is empty. Otherwise each press flips eventMode, so a second
            // press restores the buttons.
            if(devHelper.isEmpty()){
                return;
            }
            eventMode = !eventMode;
            setEventMode(eventMode);
        }
    };

    public static String getEventType(Context context, byte type) {
        String s = "";
        // Maps the event-type byte 0 to 5 to a localised label. Any other value returns the empty
        // string s started with.
        switch (type) {
            case 0:
                s = context.getText(R.string.evttype_all).toString();
                break;
            case 1:
                s = context.getText(R.string.evttype_motion_detection).toString();
                break;
            case 2:
                s = context.getText(R.string.evttype_io_alarm).toString();
                break;
            case 3:
                s = context.getText(R.string.evttype_video_lost).toString();
                break;
            case 4:
                s = context.getText(R.string.evttype_video_resume).toString();
                break;
            case 5:
                s = context.getText(R.string.evttype_sd_fault).toString();
                break;
            default:
                break;
        }
        return s;
    }

    public static String getFileNameWithTime() {
        // Builds a yyyyMMdd_HHmmss.jpg name from the current local time. Calendar.MONTH is
        // zero-based, hence the +1. Each field below 10 gets a leading '0': month 3 becomes "03",
        // and 9:05:07 becomes "_090507".
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);

        StringBuffer stb = new StringBuffer();
        stb.append(year);
        if (month < 10) {
            stb.append('0');
        }
        stb.append(month);
        if (date < 10) {
            stb.append('0');
        }
        stb.append(date);
        stb.append('_');
        if (hour < 10) {
            stb.append('0');
        }
        stb.append(hour);
        if (min < 10) {
            stb.append('0');
        }
        stb.append(min);
        if (sec < 10) {
            stb.append('0');
        }
        stb.append(sec);
        stb.append(".jpg");
        return stb.toString();
    }

    /**
     * 快速按钮
     */
    private final View.OnClickListener quadViewClick = v -> onQuadViewClick(v);

    /**
     * 重新连接
     */
    private final View.OnClickListener reconnClick = v -> onReconnectClick(v);

    /**
     * 主资讯
     */
    private final View.OnClickListener infoClick = v -> onInfoClick(v);


/******************************************************************************/
/************************** QUAD VIEW 功能选择 ********************************/
/*************************************************************************/

    private void initQuadActions() {
        // Tablet-only popup with two items. Their ids come from CustomQuickAction and are matched
        // again in onQuadActionClick.
        quadActions = new QuickAction(this, 1);
        quadActions.addActionItem(new ActionItem(
                CustomQuickAction.QUAD_ACTION_SETTING,
                getString(R.string.quad_setting),
                ContextCompat.getDrawable(context, R.drawable.ic_quad_menu_quad_setting)));
        quadActions.addActionItem(new ActionItem(
                CustomQuickAction.QUAD_ACTION_CLOSE_WINDOW,
                getString(R.string.quad_show_view),
                ContextCompat.getDrawable(context, R.drawable.ic_quad_menu_show_view)));

        quadActions.setOnActionItemClickListener((action, item, section) -> onQuadActionClick(action, item, section));
    }

    private void onQuadActionClick(QuickAction quickAction, int item, int section) {
        // Dispatches on the action id, passed here as section: the setting entry toggles the slot
        // numbers, and the other entry opens the quad view.
        switch (section) {
            case CustomQuickAction.QUAD_ACTION_SETTING:
                toggleQuadViewIndex();
                break;
            case CustomQuickAction.QUAD_ACTION_CLOSE_WINDOW:
                openQuadView();
                break;
            default:
                break;
        }
    }

    private void openDrawer(View v) {
        // The drawer stays shut while quad slot numbers are visible, so the user must leave that
        // mode first.
        if (!quadViewIndexVisible) {
            drawerLayout.openDrawer(navView);
        }
    }


/******************************************************************************/
/********************************* GDPR ****************************************/
/*****************************************************************************/

    /**
     * GDPR 提示框
     */
    private void showGdprDialog() {
        // Uses a non-cancelable dialog so the user must pick OK (records agreement) or Details
        // (opens the full policy). Tapping outside or pressing back cannot dismiss it.
        AlertDialog.Builder adb = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        adb.setTitle(R.string.privacy_policy);
        adb.setMessage(R.string.privacy_policy_content);
        adb.setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)), (dialog, which) -> onGdprAgreeClick(dialog, which));
        adb.setNegativeButton(Styles.getStyledDialogButtonText(getText(R.string.btn_details)), (dialog, which) -> onGdprDetailsClick(dialog, which));
        AlertDialog ad = adb.create();
        ad.setCanceledOnTouchOutside(false);
        ad.setCancelable(false);
        ad.show();
    }

    // 按钮下的点击
    private void onGdprAgreeClick(DialogInterface dialog, int which) {
        // Stores agreement together with the current versionCode, so checkGdprAnnouncement shows
        // the dialog again after an update raises the code.
        app.setGdprAgree(true);
        app.setGdprVersion(getVer());
    }

    // 详细
    private void onGdprDetailsClick(DialogInterface dialog, int which) {
        // Passing false hides the action bar and keeps the agree text hidden until the page is
        // scrolled to the end.
        showPrivacyPolicy(false);
    }

    /**
     * 详细内容 AlertDialog
     * @param showActionBar
     */
    private void showPrivacyPolicy(final boolean showActionBar) {
        // The same layout serves two cases. With showActionBar true (opened from a menu) it shows
        // a back bar and never the agree text. With false (from the GDPR dialog) the agree text
        // appears only when onPageEnd fires. The WebView is added in code into the policyView
        // container.
        final AlertDialog ad = AlertDialogCreater.getFullScreenAlertDialog(context, R.layout.tems_and_conditions);

        View actionBar = ad.findViewById(R.id.gdprActionBar);
        actionBar.setVisibility(showActionBar ? View.VISIBLE : View.GONE);

        View back = ad.findViewById(R.id.actionBarBtnBack);
        back.setOnClickListener(v -> ad.dismiss());

        final TextView agree = ad.findViewById(R.id.textViewAgree);
        agree.setVisibility(View.GONE);
        agree.setOnClickListener(v -> onPrivacyAgreeClick(ad, v));

        String url = checkMultiLangFromAssets(getString(com.lorsatec.ipcamapi.R.string.gdpr_announcement_us));
        ScrollListenerWebView wv = new ScrollListenerWebView(context);
        wv.loadUrl(url);
        wv.setOnScrollChangeListener(new ScrollListenerWebView.WebViewOnScrollChangeListener() {
            @Override
            public void onPageEnd(int l, int t, int oldl, int oldt) {
                // Only the GDPR-dialog path asks for agreement, and only after the user reaches
                // the bottom of the page.
                if (!showActionBar) {
                    agree.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageTop(int l, int t, int oldl, int oldt) {

            }

            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt, float webContentHeight) {

            }
        });
        LinearLayout policyTextFrame = ad.findViewById(R.id.policyView);
        policyTextFrame.addView(wv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ad.setCancelable(false);
    }

    private String checkMultiLangFromAssets(String filename) {
        String url;
        String lang = Locale.getDefault().getLanguage().toLowerCase();

        url = "file:///android_asset/" + filename + "_"+ lang +".htm";

        try {
            String[] fileList = getResources().getAssets().list("");
            java.util.List FileList = Arrays.asList(fileList);
            Object[] FileListObject = FileList.toArray();

            for (Object tempObj : FileListObject) {
                if (url.contains((String) tempObj)) {
                    return url;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        url = "file:///android_asset/" + filename + "_en.htm";

        Log.d(tag, "checkMultiLangFromAssets, iso3Lang=" + lang + " html doc=" + url);
        return url;
    }

    private int getVer() {
        // Returns the installed versionCode, or 0 when the package lookup fails. A 0 never exceeds
        // a stored GDPR version, so the dialog is then not forced again.
        try {
            PackageInfo pi = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    private void onPrivacyAgreeClick(AlertDialog ad, View v) {
        // Same effect as onGdprAgreeClick, then closes the full-screen policy view.
        app.setGdprAgree(true);
        app.setGdprVersion(getVer());
        ad.dismiss();
    }


    private void checkGdprAnnouncement() {
        // A resource switch turns the GDPR feature off entirely.
        if (!getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.gdpr_announcement_enabled)) {
            return;
        }

        // Shows the dialog when the user never agreed, or when the installed versionCode is higher
        // than the one stored at agreement. For example, stored 40 and installed 41 shows it
        // again.
        if (!app.getGdprAgree() || getVer() > app.getGdprVersion()) {
            // 如果没有同意版本就显示
            showGdprDialog();
        }
    }



/*********************************************************************/
/************************ IMPORT DATABASE  ***************************/
/********************************************************************/

    private boolean importDatabase(View v) {
        // Looks for camera.db in a folder named after the app under the P2P storage root. On a
        // successful import the list is reloaded from the database and the view rebuilt. Returning
        // true marks the long click as handled.
        String eventStorage = P2PDev.getStorageRoot();
        String dbFile = eventStorage + File.separator + getResources().getString(R.string.app_name) + File.separator + "camera.db";

        if (DatabaseHelper.getInstance(context).importDB(context.getApplicationContext(), dbFile)) {
            updateDevicesView(true);
            return true;
        }
        return false;
    }

    private void showNoDeviceView() {
        /*
         * Setting view container
         */
        setContentView(R.layout.main_0dev);

        /*
         * Setting view widget
         */
        addDeviceButton = findViewById(R.id.img_add_device);
        if (addDeviceButton != null) {
            addDeviceButton.setOnClickListener(addDeviceClick);
            addDeviceButton.setOnLongClickListener(addDeviceLongClick);
        }

        // A long press on this view imports a camera database from storage.
        findViewById(R.id.viewLoadDb).setOnLongClickListener(view -> importDatabase(view));
    }

    private void onEngineeringActionClick(QuickAction quickAction, int item, int section) {
        // Engineering menu: the first item opens the settings screen with index -1, which
        // openDeviceSetting treats as adding a device. The other two send or receive the device
        // list over the LAN.
        switch (section) {
            case CustomQuickAction.ENGINEERING_ADD_EXIST:
                openDeviceSetting(-1);
                break;
            case CustomQuickAction.ENGINEERING_ADD_SEND_DEV_LIST:
                sendDevicesListAsync();
                break;
            case CustomQuickAction.ENGINEERING_ADD_RECEIVE_DEV_LIST:
                showReceiveListDialog();
                break;
            default:
                break;
        }
    }

    /**
     * add devices button  on Long Click
     *
     * @param v
     * @return
     */
    private boolean onAddDeviceLongClick(View v) {
        // The menu only opens when engineering mode is on. The method always returns true, so the
        // long press never also fires a normal click.
        if ((engineeringActions != null)&&(b_Engineering_type )){
            engineeringActions.show(v);
            engineeringActions.setAnimStyle(4);
        }
        return true;
    }

    private void onAddDeviceClick(View v) {
        // With a camera available and QR v3 enabled, a QR scan runs first. A scanned device that
        // is already reachable opens its settings directly, and any other result starts the
        // wizard. Without a camera or the flag, the wizard starts at once.
        if (WizardHelper.haveCamera() && getResources().getBoolean(R.bool.qrcode_v3_enabled)) {
            WizardHelper.getInstance(context).setCallback(new WizardHelper.WizardGuideCallback() {
                @Override
                public void onExistingConnectionSelected(String deviceId, String modelName) {
                    openSettingWithDevice(deviceId, modelName);
                }

                @Override
                public void onV2DeviceIdFound() {
                    startWizard();
                }

                @Override
                public void onV3DeviceIdFound(String deviceId, String modelName, int type) {
                    startWizard();
                }
            }).showQrCodeScanner();
        } else {
            startWizard();
        }
    }

    private void openSettingWithDevice(String deviceId, String modelName) {
        // Opens the add-device settings with the scanned id and model as extras. The result comes
        // back as RESULT_REQ_CODE_ADD.
        Intent settings = new Intent(this, ActivitySetting.class);
        settings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        settings.putExtra(getResources().getString(com.lorsatec.ipcamapi.R.string.extra_fcm_did), deviceId);
        settings.putExtra(getResources().getString(com.lorsatec.ipcamapi.R.string.extra_fcm_model_name), modelName);
        startActivityForResult(settings, RESULT_REQ_CODE_ADD);
    }

    private void startWizard() {
        // The wizard result is handled in the RESULT_REQ_WIZARD branch of onActivityResult.
        startActivityForResult(new Intent(this, FragmentActivityWizard.class), RESULT_REQ_WIZARD);
    }


    /**
     * Show about dialog.
     */
    private void showAboutDialog() {
        // Dismissing the About dialog goes to onAboutDismiss, which may open common settings.
        String appNameAndVersion = String.format("%s", getText(R.string.app_name).toString());
        String ver = "V" + THIS_APP_VER;
        AlertDialog alert = new AboutDialog(ActivityMain.this, appNameAndVersion, ver, "SDK ver:1.1.47");
        alert.setOnDismissListener(dialog -> onAboutDismiss(dialog));
        alert.show();
    }

    void reportBug() {
        // Does nothing when the analysis log is null. Otherwise it opens a mail chooser with the
        // log as the message body.
        StringBuilder log = analysis.getTraceLog(getString(R.string.app_name), THIS_APP_VER);
        if (log == null) {
            return;
        }

        Intent mail = new Intent(Intent.ACTION_SEND);
        String body = "Mail this to bugs@example.com: " + "\n" + log;
        mail.putExtra(Intent.EXTRA_EMAIL, new String[]{"bugs@example.com"});
        mail.putExtra(Intent.EXTRA_TEXT, body);
        mail.putExtra(Intent.EXTRA_SUBJECT, "Bug report");
        mail.setType("message/rfc822");
        startActivity(Intent.createChooser(mail, "Report bug using"));
    }

    private void showBiometricDialog() {
        // Each of these dialogs is a single-checkbox list started in the current setting. The
        // listener writes the new value to MainApplication as soon as the box is toggled; the OK
        // button only closes the dialog.
        showCheckOptionDialog(R.string.biometric, R.string.dialog_biometric_verify_Password,
                app.biometricEnabled(), (dialog, which, isChecked) -> onBiometricChecked(dialog, which, isChecked));
    }

    private void showHwDecodeDialog() {
        showCheckOptionDialog(R.string.txtVideoHwDecodeEnable, R.string.txtVideoHwDecodeEnable,
                app.hardwareDecoderAccelerateEnabled(), (dialog, which, isChecked) -> onHwDecodeChecked(dialog, which, isChecked));
    }

        private void onHwDecodeChecked(DialogInterface dialog, int which, boolean isChecked) {
        // Saves the hardware-decode choice. startSelectedLiveView reads it to decide whether other
        // streams are stopped.
        app.setHwDecoderAccelerate(isChecked);
    }

    private void showEventSnapshotDialog() {
        showCheckOptionDialog(R.string.optEventSnapshot, R.string.optEventSnapshot,
                app.eventSnapshotThumbnailEnabled(), (dialog, which, isChecked) -> onEventSnapshotChecked(dialog, which, isChecked));
    }

    private void onEventSnapshotChecked(DialogInterface dialog, int which, boolean isChecked) {
        app.setEventSnapshotThumbnailEnabled(isChecked);
    }


    /**
     * One-item multi-choice list: options and status are parallel arrays of length 1. The positive
     * button has no listener because changes are applied on toggle.
     */
    private void showCheckOptionDialog(int titleId, int messageId, boolean enabled, DialogInterface.OnMultiChoiceClickListener listener) {
        AlertDialog.Builder msgDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        msgDialog.setTitle(titleId);
        String[] options = {
                getString(messageId)
        };
        boolean[] status = {
                enabled
        };
        msgDialog.setMultiChoiceItems(options, status, listener);
        msgDialog.setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)), null);
        AlertDialog dialog = msgDialog.create();
        dialog.show();
    }

    private void showForceChangePasswordDialog(P2PDev p2pdev) {
        // The code 1002 passed here matches the type value that the RESULT_REQ_MODIFY_PASSWORD
        // branch handles, where it sends the change-password command to the device.
        PasswordDialog.showForceChangePasswordDialog(this, p2pdev, 1002,
                getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.enhance_password_rule));
    }

    private void waitConnectionAndGoLiveView(final P2PDev p2pdev) {
        // Waits up to 30 s, polling on each 6 s tick. A connected device with AV data goes to live
        // view after 500 ms; otherwise the device is connected or the P2P layer is re-initialised.
        // If time runs out, a toast reports the camera as offline.
        final ProgressDialog progress = ProgressDialog.show(
                context, getString(R.string.info_connecting), getString(R.string.tips_waiting), true);

        CountDownTimer countDownTimer = new CountDownTimer(30 * 1000, 6 * 1000) {
            // Dismisses the progress dialog, stops the timer so onFinish never shows the offline
            // toast, then opens live view.
            void finishWait(ProgressDialog progress, P2PDev p2pdev) {
                if (progress != null) {
                    progress.dismiss();
                }
                cancel();
                goLiveView(p2pdev);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Once connected, the tick only waits for AV data. It returns early so no second
                // connection attempt is made.
                if (p2pdev.isConnected()) {
                    if (p2pdev.isRecvAVDataExit()) {
                        handler.postDelayed(() -> finishWait(progress, p2pdev), 500);
                    }
                    return;
                }

                if (devHelper.isNetworkAvailable()) {
                    // Starts a connection only if none is in progress, so repeated ticks do not
                    // stack attempts.
                    if (!p2pdev.isStartConnecting()) {
                        p2pdev.startConn(0);
                    }

                } else {
                    //network changed, re-init pppp
                    P2PDev.deinitAll();
                    devHelper.initP2P(context.getString(com.lorsatec.ipcamapi.R.string.pppp_init_params));
                }
            }

            @Override
            public void onFinish() {
                if (progress != null) {
                    progress.dismiss();
                }
                Toast toast = Toast.makeText(context, R.string.toast_sys_offline, Toast.LENGTH_SHORT);
                toast.show();
            }
        };
        countDownTimer.start();
    }

    private void waitAvDataAndGoLiveView(final P2PDev p2pdev) {
        // Shorter wait used when the device is connected but no AV data has arrived yet. It checks
        // every 200 ms for up to 5 s, opens live view on the first tick with data, and shows a
        // busy toast on timeout.
        final ProgressDialog progress = ProgressDialog.show(context, getString(R.string.btn_load),
                getString(R.string.btn_load) + "...", true);
        CountDownTimer countDownTimer = new CountDownTimer(5 * 1000, 200) {
            public void onTick(long millisUntilFinished) {
                if (p2pdev.isRecvAVDataExit()) {
                    goLiveView(p2pdev);
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                Toast toast = Toast.makeText(context, R.string.toast_systembusy, Toast.LENGTH_SHORT);
                toast.show();
            }
        };
        countDownTimer.start();
    }

    /**
     * Go to existing liveview
     * @param p2pdev
     */
    private void goLiveView(final P2PDev p2pdev) {// do call camera screen
        Log.v(tag, "goLiveView, is ov series=" + (p2pdev.isOvSerial()));
        // Without network this returns silently and the user stays on the list.
        if (!devHelper.isNetworkAvailable()) {
            return;
        }

        // The chosen device is stored as current before the live view starts; the
        // RESULT_REQ_CAMERA_VIEW branch reads it back.
        devHelper.setCurrentDevice(p2pdev);
        m_LiveViewType = 1;
        Intent intent = new Intent();
        // Devices reporting isOvSerial use the SC live view; all others use the standard one.
        Class cls = p2pdev.isOvSerial() ? ActivityScLiveView.class : ActivityLiveView.class;
        intent.setClass(this, cls);
        startActivityForResult(intent, RESULT_REQ_CAMERA_VIEW);
    }

    private void openQuadView() {
        // With at least one quad slot assigned, the quad screen is built on a worker thread. With
        // none, a tip is shown and the setting button is clicked to enter edit mode.
        if (app.getQuadViewCount() > 0) {
            new Thread(() -> startQuadView()).start();
        } else {
            Toast.makeText(context, R.string.quad_view_tips, Toast.LENGTH_LONG).show();
            if (settingButton != null) {
                settingButton.callOnClick();
            }
        }
    }

    private void startQuadView() {
        // Stops the real-time streams of devices first, then fills up to four slots.
        devHelper.stopDevsFormRealStream();

        m_LiveViewType = 1;
        Intent callQuadScreen = new Intent();
        // Slot i gets a "segment"+i extra holding the device's list index. Slots whose device is
        // missing or still uses the default security password get no extra.
        for (int i = 0; i < 4; i++) {
            P2PDev p2pdev = P2PDevHelper.getP2PDev(app.getQuadViewDeviceId(i));
            if (p2pdev != null && !p2pdev.getView_pwd().equals(getResources().getString(R.string.device_default_security_psw))) {
                callQuadScreen.putExtra("segment" + i, P2PDevHelper.getMsDevsIndex(p2pdev.getDev_id1()));
            }
        }

        callQuadScreen.setClass(this, ActivityLiveViewQuad.class);
        startActivityForResult(callQuadScreen, RESULT_REQ_CAMERA_VIEW);
    }

    private void onReceiveDeviceList(LinkedList list) {
        Log.d(tag, "showReceiveListDialog callback, list length:" + (list == null ? "null" : String.valueOf(list.size())));
        // A null list, meaning no result from the search dialog, is ignored.
        if(list == null){
            return;
        }


        if (list.size() > 0) {
            String dev_id;
            String dev_name;
            String encodeString;
            // Each entry is cast to SearchLAN_Result, and its id, name and user data are saved to
            // the database and the list. The view is refreshed once after all entries are added.
            for (SearchLAN_Result i : (LinkedList<SearchLAN_Result>) list) {
                dev_id = i.getDevId();
                dev_name = i.getDeviceName();
                encodeString = i.getUserData();
                devHelper.addDeviceToDbAndList(dev_id, dev_name, encodeString);
            }
            refreshDevicesList();
        }
    }

    private void showReceiveListDialog() {
        // Device ids are not encrypted in this search, so the received ids can be stored as they
        // are.
        LanSearchDialog lanSearchDialog = LanSearchDialog.getInstance(this);
        lanSearchDialog.setEncryptDeviceId(false);
        lanSearchDialog.showSearchDeviceListDialog(list -> onReceiveDeviceList(list));
    }

    /**
     * 发送设备清单(sync. send list buttton)
     *
     */
    private void sendDevicesListAsync() {
        new Thread(() -> sendDevicesList()).start();
    }

    private void sendDevicesList() {
        // Runs on the worker thread started by sendDevicesListAsync, since waiting for a list
        // request blocks.
        SearchDID.geInstance(this).waitDevicesListRequest(devHelper.getMsDevs());
    }

    /**
     * 停用除此之外的视频流
     * @param p2pdev
     */
    private void stopOtherDevsAvStream(P2PDev p2pdev) {
        devHelper.StopOtherDevsAvStream(p2pdev);
    }

    /**
     * 开始选择 liveview
     * @param did
     */
    private void startSelectedLiveView(String did) {
        // Unknown ids are logged with the list size and ignored.
        P2PDev p2pdev = P2PDevHelper.getP2PDev(did);
        if (p2pdev == null) {
            Log.e(tag, "startSelectedLiveView,deviceId = " + did + " ms_devs size:"+devHelper.getDevsCount());
            return;
        }
        Log.d(tag,"startSelectedLiveView,  camera name:"+p2pdev.getCam_name()+" isNotificationEntry="+isNotificationEntry());


        // Stops a pending snapshot grab on this device before its live stream is used.
        if (p2pdev.isGetRealPic()){
            p2pdev.stopGetOnePicFromRealStream();
        }
        // Other devices' AV streams are stopped only when hardware decoding is off, on a worker
        // thread so the UI does not wait.
        if (!MainApplication.getInstance().hardwareDecoderAccelerateEnabled()) {
            new Thread(() -> stopOtherDevsAvStream(p2pdev)).start();
        }


        // Devices already sending AV data open live view at once, or wait for the network if it is
        // down. Devices without data first go through the 5 s AV-data wait.
        if (p2pdev.isRecvAVDataExit()) {
            if (!devHelper.isNetworkAvailable()) {
                waitConnectionAndGoLiveView(p2pdev);
            } else {
                goLiveView(p2pdev);
            }
        } else {
            waitAvDataAndGoLiveView(p2pdev);
        }
    }

    /**
     * quadview button to show function listManager
     * @param v
     */
    private void onQuadViewClick(View v) {
        // Tablet mode uses the quad popup menu, or turns the slot numbers off if they are showing.
        // Phone mode opens the quad view directly.
        if(isTabletMode()) {
            if (quadViewIndexVisible) {
                toggleQuadViewIndex();
            } else {
                if (quadActions == null) {
                    return;
                }
                quadActions.show(v, true, false);
                quadActions.setAnimStyle(2);
            }
        }else{
            openQuadView();
        }
    }

    /**
     * reconnect button to reconnect all disconnected devices
     * @param v
     */
    private void onReconnectClick(View v) {
        // Clears retry counts when stopping closed sessions and then asks for auto-reconnect of
        // all devices.
        checkAllDevicesStatus(true, true);
    }

    private void toggleQuadViewIndex() {
        // The visible flag only flips when a RecyclerView adapter exists. The button background
        // follows the flag in both cases.
        if(recycleAdapter != null) {
            quadViewIndexVisible = !quadViewIndexVisible;
            recycleAdapter.setQuidViewIndexVisible(quadViewIndexVisible);
        }
        findViewById(R.id.text_quad_view).setBackgroundResource(quadViewIndexVisible ? R.drawable.ic_btn_devicelist_quad_set_selected_save : R.drawable.btn_selor_quad
        );
    }

    /**
     * 設定的功能
     * @param v
     */
    private void onInfoClick(View v) {
        // mainActions is only built by initMainActions, so the info button does nothing before
        // firstLoadAllDevs has run.
        if (mainActions == null) {
            return;
        }
        mainActions.setAnimStyle(4);
        mainActions.show(v);
    }

    private void initBottomButtons() {
        // Each button is looked up and bound only if the current layout has it, because layouts
        // differ. The event button is hidden, not bound, when the resource flag turns it off.
        addDeviceButton = (Button) findViewById(R.id.img_add_device);
        if (addDeviceButton != null) {
            addDeviceButton.setOnClickListener(addDeviceClick);
            addDeviceButton.setOnLongClickListener(addDeviceLongClick);
        }

        settingButton = (Button) findViewById(R.id.img_setting);
        if (settingButton != null) {
            settingButton.setOnClickListener(settingClick);
        }

        if (getResources().getBoolean(R.bool.bottom_event_button_visible)) {
            // No null check here: the layout must contain img_event whenever
            // bottom_event_button_visible is true.
            eventButton = (Button) findViewById(R.id.img_event);
            eventButton.setOnClickListener(eventClick);
        } else {
            View eventButtonLayout = findViewById(R.id.ll_img_event);
            if (eventButtonLayout != null) {
                eventButtonLayout.setVisibility(View.GONE);
            }
        }

        quadViewButton = (Button) findViewById(R.id.img_quad_view);
        if (quadViewButton != null) {
            quadViewButton.setOnClickListener(quadViewClick);
        }

        reconnButton = (Button) findViewById(R.id.img_reconn);
        if (reconnButton != null) {
            reconnButton.setOnClickListener(reconnClick);
        }

        Button info = (Button) findViewById(R.id.img_info);
        if (info != null) {
            info.setOnClickListener(infoClick);
        }
    }

    private void initTabletMenu() {
        // Tablet layout: the drawer menu entries share drawerMenuClick, and the text buttons reuse
        // the same click listeners as the phone bottom bar. The setting entry is bound but hidden.
        drawerLayout = findViewById(R.id.drawer_layout);
        navView = findViewById(R.id.nav_view);

        View menu = navView.findViewById(R.id.menu_back_to_main);
        menu.setOnClickListener(drawerMenuClick);
        menu = navView.findViewById(R.id.menu_pin_code);
        menu.setOnClickListener(drawerMenuClick);
        menu = navView.findViewById(R.id.menu_notif);
        menu.setOnClickListener(drawerMenuClick);
        menu = navView.findViewById(R.id.menu_video_acc);
        menu.setOnClickListener(drawerMenuClick);
        menu = navView.findViewById(R.id.menu_privacy);
        menu.setOnClickListener(drawerMenuClick);
        menu = navView.findViewById(R.id.menu_about);
        menu.setOnClickListener(drawerMenuClick);
        TextView setting = navView.findViewById(R.id.menu_setting);
        setting.setOnClickListener(drawerMenuClick);
        setting.setVisibility(View.GONE);

        findViewById(R.id.text_add_device).setOnClickListener(addDeviceClick);
        findViewById(R.id.text_reconn).setOnClickListener(reconnClick);
        findViewById(R.id.text_quad_view).setOnClickListener(quadViewClick);
        // In tablet mode the info text opens the drawer instead of the quick-action menu.
        findViewById(R.id.text_info).setOnClickListener(view -> openDrawer(view));
    }

    private final View.OnClickListener drawerMenuClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs the chosen menu action, then always closes the drawer, even for ids it does not
            // handle.
            switch (v.getId()) {
                case R.id.menu_setting:
                    openCommonSettings();
                    break;
                case R.id.menu_pin_code:
                    startActivity(new Intent().setClass(ActivityMain.this, ActivityPasscodeLock.class));
                    break;
                case R.id.menu_notif:
                    openNotificationSettings();
                    break;
                case R.id.menu_about:
                    showAboutDialog();
                    break;
                case R.id.menu_privacy:
                    showPrivacyPolicy(true);
                    break;
                case R.id.menu_video_acc:
                    showHwDecodeDialog();
                    break;
                default:
                    break;
            }
            drawerLayout.closeDrawer(navView);
        }
    };

    private void openNotificationSettings() {
        // Android O and later has a per-app notification settings screen. Older versions open the
        // app details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Open notification setting menu.
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
            startActivity(intent);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    private void openCommonSettings() {
        // Clears the flag first, so closing a later About dialog does not reopen settings. Codes
        // 99, 100 and 101 from this screen are handled in onActivityResult.
        SHOW_HIDE_MENU = false;
        startActivityForResult(new Intent().setClass(ActivityMain.this, CommonSettingsActivity.class), RESULT_COMMON_SETTINGS);
    }

    public static int getInfoColor(Context context, int status) {
        // 5099 gives the connected colour, 5003 to 5006 the disconnected colour, and every other
        // code the neutral status colour.
        int color = R.color.status_text;

        switch (status) {
            case 5099:
                color = R.color.status_connected;
                break;
            case 5003:
            case 5004:
            case 5005:
            case 5006:
                color = R.color.status_disconnected;
                break;
            default:
                break;
        }
        return context.getResources().getColor(color);
    }


    public static String getInfoString(Context context, int status) {
        // Codes with no case fall back to the session-closed text. 5005 and 5011 get their own
        // text only in engineering mode; otherwise they also show session closed.
        int textId = R.string.info_session_closed;
        switch (status) {
            case 5001:
                textId = R.string.info_connecting;
                break;
            case 5002:
            case 5007:
                textId = R.string.tips_no_network;
                break;
            case 5003:
                textId = R.string.info_connect_wrong_did;
                break;
            case 5004:
                textId = R.string.info_connect_wrong_pwd;
                break;
            case 5005:
                if(b_Engineering_type) {
                    textId = R.string.info_connect_fail;
                }
                break;
            case 5099:
                textId = R.string.info_connected;
                break;
            case 5011:
                if(b_Engineering_type) {
                    textId = R.string.Timeout;
                }
                break;
            default:
                break;
        }
        return context.getString(textId);
    }

    public static String getFcmEmojiStatus(boolean onOff) {
        // For true, Character.toChars turns code point 0x1F514 into a two-char surrogate pair. For
        // false, the result is the empty string.
        String emoji = "";
        if (onOff) {
            emoji = new String(Character.toChars(0x1F514));
        }
        return emoji;
    }


    /**
     * Holds the activity only weakly and drops messages once it is gone. The message code is in
     * what, the device in obj, and the countdown in arg1 for 5008. Cases that break fall through
     * to a full list refresh; cases that return skip it.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {

        private WeakReference<ActivityMain> activity;
        P2PDev currentDev = null;
        MessageHandler(ActivityMain activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (this.activity.get() == null) {
                return;
            }
            currentDev = (P2PDev) msg.obj;
            if(msg.getData() != null) {
                msg.getData().getByteArray("data");
            }

            switch (msg.what) {
                case 6:
                    // Device-info response: starts the cloud-binding check only for OV-series
                    // devices that support cloud.
                    if (currentDev == null) {
                        Log.e(tag, "DEVINFO_RESP, p2pdev is null");
                    } else if (currentDev.isOvSerial() && currentDev.isCloudSupported()) {
                        checkCloudBindingAsync((P2PDevSDK) currentDev);
                    }
                    return;
                case 225:
                    if (resumed) {
                        refreshDevicesList();
                    }
                    return;
                case 5217:
                    refreshDeviceItem(currentDev);
                    return;
                case PIN_CODE_DO_MODE_VERIFY:
                    String password = hiddenPinInput.getText().toString();
                    // The stored string's first character is the enable flag, so only the
                    // characters after it are compared. On success the keyboard is hidden, the
                    // dialog closed and loading continues. On failure every box and the hidden
                    // field are cleared and pinIndex goes back to 0.
                    if (m_tabPara_pin_code.length() > 0 && m_tabPara_pin_code.substring(1).equals(password)) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (hiddenPinInput != null && imm != null) {
                            imm.hideSoftInputFromWindow(hiddenPinInput.getWindowToken(), 0);
                        }
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        pinDialog.dismiss();

                        onPinVerified();
                    } else {
                        pinIndex = 0;
                        for (int i = 0; i < 4; i++) {
                            pinBoxes[i].setText("");
                        }
                        hiddenPinInput.setText("");
                        Alert.showToast(ActivityMain.this, getText(R.string.pin_lock_wrong_pin).toString());
                    }
                    return;
                // These codes only trigger the list refresh after the switch.
                case 189:
                case 5002:
                case 5214:
                case 5219:
                    break;
                case 5099:
                    // Forces a password change when the device still uses the default security
                    // password, and either it was just added with that password or a resource
                    // forbids default passwords. Clearing defaultPwd first keeps it from being
                    // forced again on the next connect.
                    if (currentDev != null && currentDev.getView_pwd().equals(getResources().getString(R.string.device_default_security_psw))
                            && (defaultPwd || getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.security_psw_not_allow_default))) {
                        defaultPwd = false;
                        showForceChangePasswordDialog(currentDev);
                    }
                    if (currentDev != null) {
                        updateCameraStatus(currentDev, msg.what, msg.arg1);
                    }
                    break;
                case 5006:
                    if (currentDev != null) {
                        Log.e(tag, "SESSION_CLOSED "+currentDev.m_devID+" will abnormalDisconn");
                        // For OV-series devices, or when live-view reconnect is off and the device
                        // is not in live view, the session is torn down on a worker thread.
                        if (currentDev.isOvSerial()
                                || (!CommonSettingsActivity.liveviewReconnectEnabled() && !currentDev.m_bEnterLiveView)) {
                            final P2PDev dev = currentDev;
                            new Thread(() -> dev.abnormalDisconn()).start();
                        }

                        // Devices failing authorisation keep their current status text and skip
                        // the refresh.
                        if (currentDev.isAuthorizeFailing()) {
                            return;
                        }
                    }
                    if (currentDev != null) {
                        updateCameraStatus(currentDev, msg.what, msg.arg1);
                    }
                    break;
                case 5001:
                case 5003:
                case 5004:
                case 5005:
                    if (currentDev != null && msg.what == 5004) {
                        Log.e(tag, "CONNECT_WRONG_PWD " + currentDev.m_devID);
                    }
                    if (currentDev != null) {
                        updateCameraStatus(currentDev, msg.what, msg.arg1);
                    }
                    break;
                case 5008:
                    if (currentDev != null) {
                        updateCameraStatus(currentDev, msg.what, msg.arg1);
                    }
                    break;
                default:
                    return;
            }
            refreshDevicesList();
        }

        /**
         * Only used with the ListView path: it walks the visible rows, finds the one whose tag
         * index maps to this device and rewrites its status text. A row without a tag stops the
         * whole walk.
         */
        void updateCameraStatus(final P2PDev p2pdev, final int connInfo, final int countdown) {
            if (camList == null) {
                return;
            }

            for (int i = 0; i < camList.getChildCount(); i++) {
                View camView = camList.getChildAt(i);
                LinearLayout camLayout = camView.findViewById(R.id.layout_cam_info);
                Integer index = (Integer) camLayout.getTag();
                if (index == null) {
                    Log.e(tag, "doMessage, camera layout not found.");
                    return;
                }

                P2PDev dev = P2PDevHelper.getP2PDev(index.intValue());
                if (dev != p2pdev) {
                    Log.w(tag, "doMessage, camera not found.");
                    continue;
                }

                DebugLog.v(tag, "doMessage, " + p2pdev.getTAG() + " codeInfo=" + connInfo + ", curDev connInfo=" + p2pdev.m_nConnInfo);
                TextView status = (TextView) camView.findViewById(R.id.cam_status1);
                // 5008 shows a countdown, for example the countdown text, then 12, then the
                // seconds text when arg1 is 12.
                if (connInfo == 5008) {
                    String str = getText(R.string.info_connect_countdown).toString() + " " + countdown + " "
                            + getText(R.string.info_second).toString();
                    status.setTextColor(getResources().getColor(R.color.status_text));
                    status.setText(str);
                } else {
                    status.setTextColor(getInfoColor(context, connInfo));
                    // Battery OV-series devices whose last stored state is 5003 to 5006 show a
                    // power-saving text instead of an error.
                    if (p2pdev.isOvSerial() && p2pdev.isBatterySupported()) {
                        int devConnInfo = p2pdev.m_nConnInfo;
                        if (devConnInfo == 5005 || devConnInfo == 5006 || devConnInfo == 5003 || devConnInfo == 5004) {
                            status.setText(getText(R.string.info_power_saving_mode));
                        } else {
                            status.setText(getInfoString(context, connInfo));
                        }
                    } else {
                        status.setText(getInfoString(context, connInfo));
                    }
                }
                // A positive isViewPwdOK result overrides whatever was written above with the
                // wrong-password text.
                if (p2pdev.isViewPwdOK() > 0){
                    status.setTextColor(getResources().getColor(R.color.status_disconnected));
                    status.setText(getText(R.string.info_connect_wrong_pwd));
                }
                break;
            }
        }
    }

    /**
     * poped dialog verify pin code
     */
    protected void popupDlgVerifyPinCode() {
        // Builds a non-cancelable PIN dialog that keeps the screen on and keeps the keyboard up.
        // Typing goes into the hidden field; the four boxes only show progress.
        pinDialog = new AlertDialog.Builder(ActivityMain.this, AlertDialog.THEME_HOLO_LIGHT).create();
        pinDialog.setCancelable(false);
        pinDialog.setTitle(R.string.pin_lock_verify_title);

        LayoutInflater factory = pinDialog.getLayoutInflater();
        final View textEntryView = factory.inflate(R.layout.passcodelock, null);
        pinDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pinDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);


        View PinLockTitle = textEntryView.findViewById(R.id.PinLockTitle);
        PinLockTitle.setVisibility(View.GONE);

        View llPinLockChkBox = textEntryView.findViewById(R.id.llPinLockChkBox);
        llPinLockChkBox.setVisibility(View.GONE);


        final TextView tips = (TextView) textEntryView.findViewById(R.id.passlock_tips);
        hiddenPinInput = (EditText) textEntryView.findViewById(R.id.passlock_editTextHide);

        pinBoxes[0] = (EditText) textEntryView.findViewById(R.id.passlock_editText1);
        pinBoxes[1] = (EditText) textEntryView.findViewById(R.id.passlock_editText2);
        pinBoxes[2] = (EditText) textEntryView.findViewById(R.id.passlock_editText3);
        pinBoxes[3] = (EditText) textEntryView.findViewById(R.id.passlock_editText4);

        tips.setText(getText(R.string.pin_lock_verify));

        // The watcher's constructor also moves focus to the hidden field.
        hiddenPinInput.addTextChangedListener(new PinTextWatcher());
        hiddenPinInput.setOnKeyListener((v, keyCode, event) -> onPinKey(v, keyCode, event));
        for (int i = 0; i < 4; ++i) {
            pinBoxes[i].setOnTouchListener((v, event) -> onPinBoxTouch(v, event));
        }

        pinDialog.setView(textEntryView);
        pinDialog.show();
    }

    private void verifyUser() {
        // Biometrics are offered only when the build enables them, the user turned them on, the
        // API level is 28 or higher, USE_BIOMETRIC is granted and the manager reports the prompt
        // usable. Every other case uses the PIN dialog.
        boolean biometricFromPopup = getResources().getBoolean(R.bool.settingBiometricVerification)
                && MainApplication.getInstance().biometricEnabled();

        boolean permissionGranted = Build.VERSION.SDK_INT >= 28
                && permissionCheck.granted(context, Manifest.permission.USE_BIOMETRIC);

        BiometricPromptManager manager = BiometricPromptManager.from(this);

        if (biometricFromPopup && permissionGranted && manager.isBiometricPromptEnable()) {
            manager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
                private void showResultToast(int strID) {
                    Toast toast = Toast.makeText(context, strID, Toast.LENGTH_SHORT);
                    toast.show();
                }

                // Choosing password or a biometric error falls back to the PIN dialog. A failed
                // match or a cancel closes the activity.
                @Override
                public void onUsePassword() {
                    popupDlgVerifyPinCode();
                }

                @Override
                public void onSucceeded() {
                    onPinVerified();
                    showResultToast(R.string.biometric_dialog_state_succeeded);
                }

                @Override
                public void onFailed() {
                    showResultToast(R.string.biometric_dialog_state_failed);
                    finish();
                }

                @Override
                public void onError(int code, String reason) {
                    showResultToast(R.string.biometric_dialog_state_error);
                    popupDlgVerifyPinCode();
                }

                @Override
                public void onCancel() {
                    showResultToast(R.string.biometric_dialog_state_cancel);
                    finish();
                }
            });
        } else {
            // 使用 PopupDlg 验证 PinCode
            popupDlgVerifyPinCode();
        }
    }

    private void onBiometricChecked(DialogInterface dialog, int which, boolean isChecked) {
        // Saves the new biometric setting right away, each time the box is toggled.
        Log.d(tag, "set biometric to " + (isChecked ? "On" : "Off"));
        app.setBiometricEnabled(isChecked);
    }

    private boolean onPinBoxTouch(View v, MotionEvent event) {
        // Touching a visible box moves focus to the hidden field and forces the keyboard open.
        // Returning false lets the box handle the touch as usual.
        hiddenPinInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(hiddenPinInput.findFocus(), InputMethodManager.SHOW_FORCED);
        v.performClick();
        return false;
    }

    private boolean onPinKey(View v, int keyCode, KeyEvent event) {
        // On DEL key-down, moves back one box and clears it. At index 0 it stays at 0 and clears
        // the skip flag, since no box needs clearing. Back closes the activity. Returning false
        // keeps the key's normal effect on the hidden field.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (--pinIndex < 0) {
                skipNextChange = false;
                pinIndex = 0;
            } else {
                pinBoxes[pinIndex].setText("");
                skipNextChange = true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    private class PinTextWatcher implements TextWatcher {
        PinTextWatcher() {
            ActivityMain.this.hiddenPinInput.requestFocus();
        }

        public void afterTextChanged(Editable editable) {
            // An empty field means everything was deleted, so nothing is filled.
            if (editable.length() == 0) {
                return;
            }
            if (skipNextChange) {
                skipNextChange = false;
                return;
            }

            int len = editable.toString().length();
            // Each new character puts a "0" placeholder in the next box. When the fourth arrives
            // (for example "1234"), verification is posted 200 ms later so the last box is drawn
            // first.
            if (len <= 4) {
                pinBoxes[pinIndex].setText("0");
                ++pinIndex;
            }
            if (len == 4) {
                // submit password
                handler.sendEmptyMessageDelayed(PIN_CODE_DO_MODE_VERIFY, 200);
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }


/******************************************************************************************/
/******************************* Get USR PIN CODE from Database *************************/
/*****************************************************************************************/

    private boolean isPinLockEnabled() {
        // Reads the single PIN record, or inserts an empty one when the table has none, and stores
        // its id and text in the static fields. The lock is on only when the text starts with '1';
        // an empty string gives false.
        boolean bVerify_success = false;
        int nNum;

        DatabaseHelper myDbHelper = DatabaseHelper.getInstance(this);
        nNum = myDbHelper.getPinCodeCount();
        System.out.println(" getCountFromTabPara(), nNum=" + nNum);
        if (nNum <= 0) {
            m_tabPara_id = DatabaseHelper.setPinCode(ActivityMain.this, "");
            System.out.println(" getCountFromTabPara(), m_tabPara_id=" + m_tabPara_id);
            m_tabPara_pin_code = "";
        } else {
            PinCodeParam param = myDbHelper.getPinCode();
            m_tabPara_id = param.getIndex();
            m_tabPara_pin_code = param.getPinCode();
        }

        myDbHelper.close();
        if (m_tabPara_pin_code.length() > 0) {
            char verify_bit = m_tabPara_pin_code.charAt(0);
            if (verify_bit == '1') {
                bVerify_success = true;
            }
        }
        return bVerify_success;
    }



/******************************************************************************************/
/************************************** NOTIFICATION ENTRY ********************************/
/*****************************************************************************************/

    private void handleNotificationIntent(Intent intent) {
        // Opens live view only when the helper accepts the device id from the notification extra.
        // The device to open comes from the helper, not straight from the extra.
        if (intent == null) {
            return;
        }

        String id = intent.getStringExtra(getString(com.lorsatec.ipcamapi.R.string.extra_fcm_did));
        if (devHelper.notificationVerified(id)) {
            String devId = devHelper.getNotificationDevId();
            startSelectedLiveView(devId);
        }
    }

    protected void loadDevicesView() {
        // GDPR check first, then the view built from the database, then the notification channels.
        checkGdprAnnouncement();
        updateDevicesView(true);
        registerNotificationChannel();
    }

    protected void firstLoadAllDevs() {
        // Runs once the PIN check passes, or at once when there is no lock. The menu must exist
        // before the info button can show it. Notification intents that arrived before this point
        // are handled here.
        loadDevicesView();
        initMainActions();
        handleNotificationIntent(getIntent());
        String summary = String.format("Current Ver:%s", THIS_APP_VER);
        NotificationHelper.getInstance(context).startOnGoingNotification(summary);
    }

    private void initMainActions() {
        // Items are built up front but only added when their build flag or runtime state allows
        // it. checkWebAccount calls this again after a web login, so the cloud item can appear
        // later.
        ActionItem item1 = new ActionItem(CustomQuickAction.QUICK_ACTION_PIN_CODE, getString(R.string.menu_title_pin_lock), ContextCompat.getDrawable(context, R.drawable.menu_pin_lock));
        ActionItem BIOMETRIC = new ActionItem(CustomQuickAction.QUICK_ACTION_BIOMETRIC, getString(R.string.biometric), ContextCompat.getDrawable(context, R.drawable.menu_pin_lock));
        ActionItem item2 = new ActionItem(CustomQuickAction.QUICK_ACTION_EVENT_NOTIFICATION, getString(R.string.optEventNotify), ContextCompat.getDrawable(context, R.drawable.menu_about));
        ActionItem item3 = new ActionItem(CustomQuickAction.QUICK_ACTION_SHOW_THUMBNAILS, getString(R.string.optEventSnapshot), ContextCompat.getDrawable(context, R.drawable.menu_about));
        ActionItem item4 = new ActionItem(CustomQuickAction.QUICK_ACTION_SETTING, getString(R.string.txtVideoHwDecodeEnable), ContextCompat.getDrawable(context, R.drawable.menu_about));
        ActionItem cloudItem = new ActionItem(CustomQuickAction.QUICK_ACTION_SET_CLOUD, getString(R.string.txtCloudManagement), ContextCompat.getDrawable(context, R.drawable.menu_about));
        ActionItem jcloudItem = new ActionItem(CustomQuickAction.QUICK_ACTION_SET_JCLOUD, getString(R.string.txtCloudManagement), ContextCompat.getDrawable(context, R.drawable.menu_about));
        ActionItem item6 = new ActionItem(CustomQuickAction.QUICK_ACTION_PRIVACY_POLICY, getString(R.string.optGDPR), ContextCompat.getDrawable(context, R.drawable.menu_about));
        ActionItem item7 = new ActionItem(CustomQuickAction.QUICK_ACTION_ABOUT, getString(R.string.optAbout), ContextCompat.getDrawable(context, R.drawable.menu_about));
        new ActionItem(CustomQuickAction.QUICK_ACTION_REPORT_BUG, "Bug report", ContextCompat.getDrawable(context, R.drawable.menu_about));
        mainActions = new QuickAction(this, 1);

        //add action items into QuickAction
        mainActions.addActionItem(item1);
        if (getResources().getBoolean(R.bool.settingBiometricVerification)
                && BiometricPromptManager.from(this).isBiometricPromptEnable()) {
            mainActions.addActionItem(BIOMETRIC);
        }
        // The notification item is left out only for one app name.
        if (!getString(R.string.app_name).equals("TVAC16000")) {
            mainActions.addActionItem(item2);
        }

        if (getResources().getBoolean(R.bool.event_snapshot_switch)) {
            mainActions.addActionItem(item3);
        }

        mainActions.addActionItem(item4);

        if (getResources().getBoolean(R.bool.cloud_management_enabled)) {
            // The cloud item needs both the build flag and an active web login.
            if (CommonTools.getWebController(this).isLogined()) {
                mainActions.addActionItem(cloudItem);
            }
        }

        if (getResources().getBoolean(R.bool.jcloud_management_enabled)) {
            mainActions.addActionItem(jcloudItem);
        }

        if (getResources().getBoolean(R.bool.gdpr_enabled)) {
            mainActions.addActionItem(item6);

        }

        mainActions.addActionItem(item7);


        // click 事件 , when click a item of quick action list
        mainActions.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Matches the action id, not the position, so hidden items do not shift the
                // mapping. The cloud and jcloud screens return with their own request codes.
                switch (actionId) {
                    case CustomQuickAction.QUICK_ACTION_PIN_CODE:
                        startActivity(new Intent().setClass(ActivityMain.this, ActivityPasscodeLock.class));
                        break;
                    case CustomQuickAction.QUICK_ACTION_BIOMETRIC:
                        showBiometricDialog();
                        break;
                    case CustomQuickAction.QUICK_ACTION_EVENT_NOTIFICATION:
                        openNotificationSettings();
                        break;
                    case CustomQuickAction.QUICK_ACTION_SHOW_THUMBNAILS:
                        showEventSnapshotDialog();
                        break;
                    case CustomQuickAction.QUICK_ACTION_SETTING:
                        showHwDecodeDialog();
                        break;
                    case CustomQuickAction.QUICK_ACTION_PRIVACY_POLICY:
                        showPrivacyPolicy(true);
                        break;
                    case CustomQuickAction.QUICK_ACTION_ABOUT:
                        showAboutDialog();
                        break;
                    case CustomQuickAction.QUICK_ACTION_SET_CLOUD:
                        final Intent cloudIntent = new Intent()
                                .setClass(ActivityMain.this, AdvGuideStorageActivity.class)
                                .putExtra(getString(R.string.btn_device_management), true);
                        startActivityForResult(cloudIntent, RESULT_CLOUD_SETUP);
                        break;
                    case CustomQuickAction.QUICK_ACTION_SET_JCLOUD:
                        final Intent jcloudIntent = new Intent()
                                .setClass(ActivityMain.this, JCloudManagerActivity.class)
                                .putExtra(getString(R.string.btn_device_management), true);
                        startActivityForResult(jcloudIntent, RESULT_JCLOUD_SETUP);
                        break;
                    case CustomQuickAction.QUICK_ACTION_REPORT_BUG:
                        reportBug();
                        break;
                    default:
                        break;
                }
            }
        });

        //setup the action item click listener
        mainActions.setOnDismissListener(new QuickAction.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Device added from settings: the returned database id is loaded and connected. The view
        // is only rebuilt when it was added to the list.
        if (requestCode == RESULT_REQ_CODE_ADD) {
            if (resultCode == RESULT_OK && data != null) {
                long _id = data.getLongExtra("P2PDev_id", -1);
                defaultPwd = data.getBooleanExtra("EqualsDefaultPWD", false);
                Log.v(tag, "RESULT_REQ_CODE_ADD, dbId=" + _id + " DefaultPWD?" + defaultPwd);
                P2PDev p2pdev = devHelper.getDeviceFromDatabase(_id);
                if ((p2pdev != null)&&(devHelper.addDeviceToListAndStartConnect(p2pdev, 0))){
                    updateDevicesView(false);
                }
            }

        } else if (requestCode == RESULT_REQ_WIZARD) {
            // Wizard success may carry a wait time for the device's access point and a token flag,
            // both passed on before the connection starts. Result code 1 adds a device without
            // these extras.
            if (resultCode == RESULT_OK && data != null) {
                long id = data.getLongExtra("P2PDev_id", -1);
                int waitTime = data.getIntExtra(getString(com.lorsatec.ipcamapi.R.string.extra_wait_ap_connected_time), 0);
                boolean sendToken = data.getBooleanExtra(getString(com.lorsatec.ipcamapi.R.string.extra_send_token), false);
                P2PDev p2pdev = devHelper.getDeviceFromDatabase(id);
                Log.v(tag, "RESULT_REQ_WIZARD, dbId:" + id + " wait AP time=" +waitTime +" send token="+sendToken+" camera is null?"+(p2pdev == null));
                if (p2pdev != null) {
                    p2pdev.bSendTokenToDevice = sendToken;
                    devHelper.addDeviceToListAndStartConnect(p2pdev, waitTime);
                }

            } else if (resultCode == 1 && data != null) {
                long _id = data.getLongExtra("P2PDev_id", -1);
                defaultPwd = data.getBooleanExtra("EqualsDefaultPWD", false);
                Log.v(tag, "updateUI, dbId=" + _id + " DefaultPWD?" + defaultPwd);
                P2PDev p2pdev = devHelper.getDeviceFromDatabase(_id);
                devHelper.addDeviceToListAndStartConnect(p2pdev, 0);
            }
            // With exactly one device, the empty-list layout is still shown, so the full layout is
            // built.
            if (devHelper.getDevsCount() == 1) {
                updateDevicesView(false);
            }

        } else if (requestCode == RESULT_REQ_CAMERA_VIEW) {
            P2PDev currentDevice = devHelper.getCurrentDevice();
            Log.d(tag, "RESULT_REQ_CAMERA_VIEW, resultCode=" + resultCode + " did=" + (currentDevice== null ? "null" : currentDevice.m_devID)
                    + " isCallerScreenEntry=" + devHelper.isCallerScreenEntry());

            // When live view was opened from an external caller, closing it closes this screen
            // too. After a notification entry, device states are checked again.
            if (devHelper.isCallerScreenEntry()) {
                finish();
            } else if (isNotificationEntry()) {
                checkAllDevicesStatus(false, getResources().getBoolean(R.bool.auto_refresh_snapshot));
            }
        } else if (requestCode == RESULT_REQ_CODE_MODI) {

            // A changed device is reconnected if asked: stopped first when connected, then
            // started. Code 10 reconnects after the given countdown in seconds; a missing extra
            // gives 200 s, that is 200000 ms.
            if (resultCode == RESULT_OK) {
                int oldP2PdevIndex = data.getIntExtra("P2PDev_index", -1);
                boolean needReConn = data.getBooleanExtra("needReconnect", false);
                P2PDev p2pdev = P2PDevHelper.getP2PDev(oldP2PdevIndex);
                if (p2pdev != null) {
                    if (needReConn) {
                        if (p2pdev.isConnected()) {
                            p2pdev.stopConn(false);
                        }
                        p2pdev.startConn(0);
                    }
                    refreshDevicesList();
                }
            } else if (resultCode == RESULT_CODE_WAIT_AP_CONNECTED && data != null) {
                P2PDev p2pdev = P2PDevHelper.getP2PDev(data.getIntExtra("P2PDev_index", -1));
                if (p2pdev != null) {
                    p2pdev.reConnect(data.getIntExtra("countdown", 200) * 1000);
                }
            }
            if (devHelper.getDevsCount() == 1) {
                updateDevicesView(false);
            }
            refreshDevicesList();
        } else if (requestCode == RESULT_COMMON_SETTINGS) {
            // Code 100 reloads devices from the database, or falls back to the empty view when the
            // database has none. Codes 99 and 101 only refresh the list.
            if (resultCode == 100) {
                if (devHelper.getDatabaseCount(context) > 0) {
                    devHelper.loadCamerasFromDb(true);
                    refreshDevicesList();
                }else{
                    loadDevicesView();
                }
            } else {
                if (resultCode == 101 || resultCode == 99) {
                    refreshDevicesList();
                }
            }

        } else if (requestCode == RESULT_REQ_MODIFY_PASSWORD) {
            if (data != null && (resultCode == RESULT_OK)) {

                int _id = data.getIntExtra("deviceId", -1);
                int type = data.getIntExtra("passwordType", -1);
                String oldPwd = data.getStringExtra("oldPwd");
                String newPwd = data.getStringExtra("newPwd");

                Log.i(tag, "RESULT_REQ_MODIFY_PASSWORD, id:" + _id);
                // Only type 1002, the forced change, sends the new password to the device. Both
                // strings are sent as platform-default bytes.
                switch (type) {
                    case 1001:
                        break;
                    case 1002:
                        P2PDev p2pdev = P2PDevHelper.getP2PDev(_id);
                        if (p2pdev != null) {
                            p2pdev.sendIOCtrl_changePassword(oldPwd.getBytes(), newPwd.getBytes());
                        }
                        break;
                    default:
                        break;
                }
            }

        } else if (requestCode == RESULT_REQ_CAMERA_EDITOR) {
            // A confirmed editor result saves the new order. The view is rebuilt either way, then
            // every device is checked with auto-connect on.
            if (resultCode == RESULT_OK) {
                devHelper.sortCameraModelToDb();
            }
            loadDevicesView();
            checkAllDevicesStatus(false, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before initAll, which receives it for device callbacks. The arm
        // lists and flags are set on the helper before the P2P layer starts.
        context = this;
        app = MainApplication.getInstance();
        app.checkUniqueId();
        handler = new MessageHandler(ActivityMain.this);
        devHelper = P2PDevHelper.getInstance(this.context);
        devHelper.setArmedSupport(
                getResources().getStringArray(R.array.arm_filter_list),
                getResources().getStringArray(R.array.arm_exception_list)
        );
        devHelper.setArmedSupport(getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.armedForceEnabled));
        devHelper.setParallelConnect(CommonSettingsActivity.parallelConnectEnabled(), CommonSettingsActivity.forceRelayEnabled());

        screenUtil = ScreenUtil.getInstance()
                .setTabletsModeEnabled(getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.tablet_mode_enabled));
        screenUtil.initScreenParameters(this);
        // initResult is only logged. FCM setup starts on its own thread.
        int initResult = devHelper.initAll(handler, getString(com.lorsatec.ipcamapi.R.string.pppp_init_params));
        new Thread(() -> initFcmService()).start();

        analysis = AppAnalysis.getInstance().setSandboxPath(getFilesDir().getPath());
        // Installs the crash handler only once per process, since onCreate can run again while the
        // handler is still set.
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler == false) {
            Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(
                    this,
                    ActivityMain.class,
                    app,
                    analysis.getSandBoxPath(),
                    null));
        }
        // Allows every operation on the main thread under StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        try {
            PackageInfo pi = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            THIS_APP_VER = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!devHelper.isNetworkAvailable()) {
            Alert.showToast(this, getText(R.string.tips_no_network).toString());
        }
        Log.i(tag, "OnCreate, P2P API Ver=" + P2PDev.getApiVersion() + " Init:" + initResult);
        // With the lock on and the phone locked, verification waits for onResume. Without a lock
        // the devices load at once.
        if (isPinLockEnabled()) {
            if (ScreenUtil.isDeviceLocked(this)) {
                needPinVerify = true;
            } else {
                verifyUser();
            }
        } else {
            firstLoadAllDevs();
        }

        requestIgnoreBatteryOptimizations();
        checkDrawOverlays();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so a web login is retried each time the screen comes to the front.
        checkWebAccount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The resumed flag gates list refreshes for code 225. Edit mode is turned off, and devices
        // are checked again unless the screen was opened from a notification.
        resumed = true;
        if (devHelper != null) {
            devHelper.onResume();
        }
        setEditMode(false);
        updateGridLayout();
        if (!isNotificationEntry()) {
            checkAllDevicesStatus(false, getResources().getBoolean(R.bool.auto_refresh_snapshot));
        }
        boolean deviceLocked = ScreenUtil.isDeviceLocked(this);
        if (needPinVerify) {
            // 等待手机解锁后再验证
            new android.os.CountDownTimer(1000, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (!ScreenUtil.isDeviceLocked(ActivityMain.this)) {
                        verifyUser();
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                }
            }.start();
        }
        Log.i(tag, "onResume, count=" + (devHelper == null ? "null" : String.valueOf(devHelper.getDevsCount()))
                + " notify=" + isNotificationEntry() + " need verify pin code=" + needPinVerify
                + " phone lock=" + deviceLocked);
    }

    private void checkWebAccount() {
        // Tries a login only when an account is saved and the controller is not logged in. The
        // result is reported through webLoginFailed or by rebuilding the menu on the UI thread.
        webLoginFailed = false;
        JswOmgWebController webController = CommonTools.getWebController(this);
        String account = CommonTools.loadWebAccount(this);
        String password = CommonTools.loadWebPassword(this);
        Log.d(tag, "checkWebAccount, account=" + account + " isLogin=" + webController.isLogined());
        if (account != null && account.length() > 0 && !webController.isLogined()) {
            webController.setListener(new OnOmgWebListener() {
                private void reloadMainActions() {
                    initMainActions();
                }

                @Override
                public void onLoginFail(JswOmgWebFailEnum failEnum) {
                    webLoginFailed = true;
                }

                @Override
                public void onLoginSuccess() {
                    runOnUiThread(() -> reloadMainActions());
                }

                @Override
                public void onEnrollFail(JswOmgWebFailEnum failEnum) {
                }

                @Override
                public void onEnrollSuccess() {
                }
            });
            DebugLog.d(tag, "Try to Login Web");
            webController.login(account, password);
        }
    }

    // prompt ignore battery
    private void requestIgnoreBatteryOptimizations() {
        // Asks for the battery-optimisation exemption only on Android M and later, only when the
        // permission is granted and only when the app is not already exempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent;
            if (permissionCheck.granted(this, Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)) {
                try {
                    final String packageName = getApplicationContext().getPackageName();
                    PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                    if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                        intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + packageName));
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void checkDrawOverlays() {
        // Checks overlay permission only above API 28. If canDrawOverlays is missing, the op is
        // read through a reflective AppOpsManager.checkOp call. If that fails, the method returns
        // without prompting.
        if (Build.VERSION.SDK_INT > 28) {
            boolean overlaysAllow;
            try {
                overlaysAllow = Settings.canDrawOverlays(this);
            } catch (NoSuchMethodError noSuchMethodError) {
                AppOpsManager mgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Class<?> AppOpsMgCls = AppOpsManager.class;
                try {
                    Method checkOPNoThrow = AppOpsMgCls.getMethod("checkOp", int.class, int.class, String.class);
                    int result = (Integer) checkOPNoThrow.invoke(mgr, 24, Binder.getCallingUid(), context.getApplicationContext().getPackageName());
                    overlaysAllow = (result == AppOpsManager.MODE_ALLOWED);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // Prompts only when overlays are not allowed and the calling notification channel is
            // enabled. The dialog cannot be dismissed and its button opens the overlay settings.
            if (!overlaysAllow) {
                if (NotificationHelper.getInstance(context).isCallingChannelEnabled()) {
                    new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(getText(R.string.tips))
                            .setMessage(R.string.appDrawOverlayTips)
                            .setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)),
                                    (dialog, which) -> openOverlayPermissionSettings(dialog, which))
                            .setCancelable(false)
                            .create().show();
                }
            }
        }
    }

    private void openOverlayPermissionSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }


    public void registerNotificationChannel() {
        // Creates three channels with low, default and high importance, for common, event and
        // calling notifications. It then deletes the channel with id fcm_default_channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            //default
            String channelId = getString(R.string.common_notification_channel_id);
            String channelName = getString(R.string.common_notification_channel);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(channel);

            //event
            channelId = getString(R.string.event_notification_channel_id);
            channelName = getString(R.string.event_notification_channel);
            importance = NotificationManager.IMPORTANCE_DEFAULT;
            channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(channel);

            //calling
            channelId = getString(R.string.calling_notification_channel_id);
            channelName = getString(R.string.calling_notification_channel);
            importance = NotificationManager.IMPORTANCE_HIGH;
            channel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(channel);

            // delete previous channel
            notificationManager.deleteNotificationChannel("fcm_default_channel");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Notification taps while the activity exists arrive here, and may open live view without
        // recreating the screen.
        handleNotificationIntent(intent);
    }

    /**
     * 添加  option menu 的项目 OnPrepareOptionsMenu
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Adds the exit item only once, since this runs each time the menu is shown.
        if (menu.size() == 0) {
            menu.add(0, Menu.FIRST, 1, getText(R.string.opt_menuItem_exit).toString()).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the app to the background when there are devices, notifications are
            // enabled and getToken returns null. Otherwise exitApp releases devices and finishes.
            if (devHelper.getDevsCount() > 0 && isTokenMissing() && areNotificationsEnabled()) {
                moveTaskToBack(true);
                return true;
            } else {
                exitApp();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * @return true if notifications are enabled for this app
     */
    private boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    private boolean isTokenMissing() {
        // Only compares the token with null.
        return ServerUtilities.getInstance().getToken() == null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tearing down in onDestroy also covers finishes that bypass the back key or menu.
        exitApp();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Menu.FIRST) {
            exitApp();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void exitApp() {
        // Clears notifications 0 and 1. When the screen came from a notification, device state is
        // kept. Otherwise the current device is cleared and the devices are released on a worker
        // thread.
        cancelNotifications();
        if (devHelper != null) {
            Log.d(tag, "exitApp, isNotificationEntry=" +devHelper.isNotificationEntry());

            if (!devHelper.isNotificationEntry() ){
                devHelper.cleanCurrentDeviceInfo();
                new Thread(() -> releaseDevs()).start();
            }
        }
        finish();
    }

    private void cancelNotifications() {
        NotificationHelper.cancelNotification(context, 0);
        NotificationHelper.cancelNotification(context, 1);
    }

    private void releaseDevs() {
        devHelper.releaseDevs();
    }

    private void initFcmService() {
        // Passes the package name, server URL, pst string, unique id and encryption flag. Called
        // from a worker thread started in onCreate.
        String pst = getResources().getString(com.lorsatec.ipcamapi.R.string.fcm_pst);
        devHelper.initFcmService(
                getApplicationContext().getPackageName(),
                getResources().getString(com.lorsatec.ipcamapi.R.string.fcm_server_url),
                pst,
                MainApplication.getInstance().getUniqueId(),
                getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.fcm_encrypt_enabled));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears resumed so code 225 messages stop refreshing a paused screen.
        resumed = false;
        if (devHelper != null) {
            devHelper.onPause();
        }
    }

    private DevicesListListener createDevicesListListener() {

        // Each item view carries its device list index as its tag, which getDevice and
        // getDeviceIndex read. This listener is shared by both adapter types.
        return new DevicesListListener() {
            private void showDeleteDialog(View v){
                P2PDev p2pDev = getDevice(v);
                if (p2pDev == null) {
                    return;
                }
                // The checkbox value is passed on inverted: a checked box gives false as
                // removeP2PDev's second argument.
                View viewDeleteDialog = View.inflate(ActivityMain.this, R.layout.dlg_del_devices, null);
                TextView title = (TextView) viewDeleteDialog.findViewById(R.id.dlg_del_msg);
                CheckBox remember = (CheckBox) viewDeleteDialog.findViewById(R.id.dlg_del_checkBox);
                title.setText(getText(R.string.tips_del2) + " '" + p2pDev.getCam_name() + "' ?");
                remember.setText(R.string.tips_del4);
                new AlertDialog.Builder(ActivityMain.this, AlertDialog.THEME_HOLO_LIGHT)
                        .setTitle(getText(R.string.tips_del1))
                        .setView(viewDeleteDialog)
                        .setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_yes)),
                                (dialog, which) -> deleteDevice(p2pDev, remember, dialog, which))
                        .setNegativeButton(Styles.getStyledDialogButtonText(getText(R.string.btn_no)), null)
                        .show();
            }

            private void openLiveView(View view) {
                P2PDev dev = getDevice(view);
                // Live view needs a known, connected device. A device still on the default
                // password must change it first when it supports a live-view password or is
                // OV-series.
                if (dev == null) {
                    Alert.showToast(ActivityMain.this, getText(R.string.toast_sys_offline).toString());
                } else if (!dev.isConnected()) {
                    Alert.showToast(ActivityMain.this, getText(R.string.info_connect_fail).toString());
                } else if (dev.getView_pwd().equals(getResources().getString(R.string.device_default_security_psw))
                        && (dev.getParams().isSupportLiveViewPassword() || dev.isOvSerial())) {
                    showForceChangePasswordDialog(dev);
                } else {
                    startSelectedLiveView(dev.getDev_id1());
                }
            }

            private void openEvent(View view) {
                P2PDev p2pdev = getDevice(view);
                if (p2pdev == null) {
                    return;
                }
                // OV-series cloud devices open the SD event list from a worker thread while a
                // progress dialog shows. Other devices open the regular event list with the list
                // index.
                if (p2pdev.isOvSerial() && p2pdev.isCloudSupported()) {
                    wait_dialog = ProgressDialog.show(ActivityMain.this, getString(R.string.btn_load),
                            getString(R.string.btn_load) + "...", true, true);
                    wait_dialog.setCancelable(false);

                    new Thread(() -> openScEventList(view)).start();
                } else {
                    Intent intent = new Intent(ActivityMain.this, ActivityEventList.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("P2PDev_index", getDeviceIndex(view));
                    startActivity(intent);
                }
            }

            private void openScEventList(View view) {
                Intent intent = new Intent(ActivityMain.this, ActivityScEventListSD.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("P2PDev_index", getDeviceIndex(view));
                wait_dialog.dismiss();
                startActivity(intent);
            }

            @Override
            public void onScreenShotOnClick(View view) {
                // In edit mode, tapping the snapshot does not open live view.
                if (recycleAdapter == null || !recycleAdapter.isInEditMode(getDeviceIndex(view))) {
                    openLiveView(view);
                }
            }

            @Override
            public void onDeleteClick(View view) {
                showDeleteDialog(view);
                if (isTabletMode()) {
                    setEditMode(false);
                }
            }

            @Override
            public void onDeleteLongClick(View view) {
            }

            @Override
            public void onEventClick(View view) {
                openEvent(view);
                if (isTabletMode()) {
                    setEditMode(false);
                }
            }

            @Override
            public void onEventLongClick(View view) {
                // Writes ASCII font tables at 32, 24 and 12 pt and a camera-name bitmap to
                // storage, then previews the bitmap on white.
                P2PDev p2pdev = getDevice(view);
                if (p2pdev != null) {
                    Ex_IOCTRLCustomNameFonts fonts = new Ex_IOCTRLCustomNameFonts();
                    fonts.writeToSdcard(fonts.getAscIiFonsRaw(32.0F), "ascii_l.bin");
                    fonts.writeToSdcard(fonts.getAscIiFonsRaw(24.0F), "ascii_m.bin");
                    fonts.writeToSdcard(fonts.getAscIiFonsRaw(12.0F), "ascii_s.bin");
                    Bitmap camNameOsd = fonts.getCamNameOsd(p2pdev.getCam_name(), 32.0F);
                    fonts.writeBitmapToSdcard(context, camNameOsd, "cam_name_l.bmp");
                    fonts.preview(context, camNameOsd,
                            new ColorDrawable(context.getResources().getColor(R.color.white)));
                }
            }

            @Override
            public void onSettingClick(View view) {
                // Opens settings for this device's index, then leaves edit mode on tablets or when
                // the build hides the button automatically.
                P2PDev p2pdev = getDevice(view);
                if (p2pdev == null) {
                    return;
                }
                openDeviceSetting(getDeviceIndex(view));
                if(isTabletMode() || getResources().getBoolean(R.bool.auto_hide_setting_button))
                    setEditMode(false);
            }

            @Override
            public void onSettingLongClick(View view) {
                Toast.makeText(context,"Test Crash",Toast.LENGTH_SHORT).show();
                throw new RuntimeException("Test Crash");
            }


            @Override
            public void onTopRightActionClick(View view) {
                // On tablets this marks the tapped cell editable, unless slot numbers are showing.
                // On phones it opens the device's events.
                if (isTabletMode()) {
                    if (!quadViewIndexVisible) {
                        recycleAdapter.setEditable(getDeviceIndex(view));
                    }
                } else {
                    openEvent(view);
                }
            }

            @Override
            public void onSegmentClick(View view) {
                // The segment view's tag is the slot key passed to swapQuadViewIndex. Untagged
                // views are ignored.
                String tag = (String) view.getTag();
                if(tag == null) {
                    return;
                }

                app.swapQuadViewIndex(tag);
                refreshDevicesList();
            }

            private void deleteDevice(P2PDev dev, CheckBox remember, DialogInterface dialogInterface, int which) {
                // Clears the device from any quad slot before removing it. When the last device
                // goes, the empty-list layout replaces the list.
                app.clearQuadViewIndex(dev.getDev_id1());
                devHelper.removeP2PDev(dev.getDev_id1(), !remember.isChecked());
                updateGridLayout();
                if (devHelper.isEmpty()) {
                    showNoDeviceView();
                } else {
                    refreshDevicesList();
                }

            }
        };
    }

    private P2PDev getDevice(View v) {
        return P2PDevHelper.getP2PDev(getDeviceIndex(v));
    }

    private int getDeviceIndex(View p) {
        // Returns -1 for a null view or a missing tag. Passing -1 to getP2PDev is how getDevice
        // reports no device.
        return p == null || p.getTag() == null ? -1 : (Integer) p.getTag();
    }

    private void openDeviceSetting(int p2pdevIndex) {
        Intent settings = new Intent(this, ActivitySetting.class);
        settings.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A non-negative index edits that device with RESULT_REQ_CODE_MODI. Otherwise no extra is
        // sent and the screen adds a device, returning as RESULT_REQ_CODE_ADD.
        if (p2pdevIndex >= 0) {
            settings.putExtra("P2PDev_index", p2pdevIndex);
        }
        startActivityForResult(settings, p2pdevIndex >= 0 ? RESULT_REQ_CODE_MODI : RESULT_REQ_CODE_ADD);
    }

    private void setEditMode(boolean editable) {
        // Edit mode disables the other bottom buttons, except the setting button, which toggles
        // edit mode off again.
        if (addDeviceButton != null) {
            addDeviceButton.setEnabled(!editable);
        }
        if (reconnButton != null) {
            reconnButton.setEnabled(!editable);
        }
        if (eventButton != null) {
            eventButton.setEnabled(!editable);
        }
        if (quadViewButton != null) {
            quadViewButton.setEnabled(!editable);
        }

        if (useRecycleView) {
            if (recycleAdapter != null) {
                // On tablets, setEditable(-1) runs right after the flag is set.
                recycleAdapter.setEditable(editable);
                if (isTabletMode()) {
                    recycleAdapter.setEditable(-1);
                }
            }
        } else {
            if(baseAdapter != null) {
                baseAdapter.setEditable(editable);
            }
        }
    }

    private void setEventMode(boolean visible) {
        // Event mode disables the add, reconnect and setting buttons, then shows or hides the
        // event controls in whichever adapter is active.
        if (addDeviceButton != null) {
            addDeviceButton.setEnabled(!visible);
        }
        if (reconnButton != null) {
            reconnButton.setEnabled(!visible);
        }
        if (settingButton != null) {
            settingButton.setEnabled(!visible);
        }

        if (useRecycleView) {
            if (recycleAdapter != null) {
                recycleAdapter.setEventVisible(visible);
            }
        } else {
            if (baseAdapter != null) {
                baseAdapter.setEventVisible(visible);
            }
        }
    }

    private void updateGridLayout() {
        // Only tablets use a grid. Its column count and cell size come from screenUtil, based on
        // the number of devices in the database.
        if (!isTabletMode()) {
            return;
        }
        screenUtil.initVideoParameters(devHelper.getDatabaseCount(context));
        if (devicesRecycleView != null) {
            devicesRecycleView.setLayoutManager(new GridLayoutManager(context, screenUtil.getSpanCount()));
        }
        if (recycleAdapter != null) {
            recycleAdapter.setCellArea(screenUtil.getOneItemWidth(), screenUtil.getOneItemHeight());
        }
    }

    private void setupQuadViewButton() {
        // The quad entry shows only when devices exist and the build enables quad view. Tablets
        // also rebuild the quad menu here.
        int visible = (devHelper.getDevsCount() > 0) && getResources().getBoolean(R.bool.quad_view_enabled) ? View.VISIBLE : View.GONE;
        if (isTabletMode()) {
            initQuadActions();
            findViewById(R.id.text_quad_view).setVisibility(visible);
        } else {
            LinearLayout vg_quad_view = (LinearLayout) findViewById(R.id.ll_img_quad_view);
            if (vg_quad_view != null) {
                vg_quad_view.setVisibility(visible);
            }
        }
    }
    
    private void initEngineeringActions() {
        // Rebuilt on each updateDevicesView call. It is only shown by a long press in engineering
        // mode.
        engineeringActions = new QuickAction(this, 1);
        engineeringActions.addActionItem(new ActionItem(
                CustomQuickAction.ENGINEERING_ADD_EXIST,
                "Add exist device",
                ContextCompat.getDrawable(context, R.drawable.ic_btn_adddevices_small)));
        engineeringActions.addActionItem(new ActionItem(
                CustomQuickAction.ENGINEERING_ADD_SEND_DEV_LIST,
                "Send device list",
                ContextCompat.getDrawable(context, R.drawable.ic_btn_adddevices_small)));
        engineeringActions.addActionItem(new ActionItem(
                CustomQuickAction.ENGINEERING_ADD_RECEIVE_DEV_LIST,
                "Receive device list",
                ContextCompat.getDrawable(context, R.drawable.ic_btn_adddevices_small)));

    //setup the action item click listener
        engineeringActions.setOnActionItemClickListener((source, pos, actionId) -> onEngineeringActionClick(source, pos, actionId));
    }

    private void refreshDevicesList() {
        // Message handling can run off the UI thread, so the adapter notify is posted to the UI
        // thread.
        runOnUiThread(() -> notifyDevicesListChanged());
    }

    private boolean isTabletMode() {
        return screenUtil.isTabletsMode();
    }

    private void notifyDevicesListChanged() {
        if (useRecycleView) {
            if (recycleAdapter != null) {
                recycleAdapter.notifyDataSetChanged();
            }
        } else {
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    
    private boolean isNotificationEntry() {
        // Treats a missing helper as not a notification entry.
        return devHelper != null && devHelper.isNotificationEntry();
    }

    /**
     * Devices in 5006 (session closed) are stopped on a worker thread, which then reconnects every
     * device.
     */
    private void checkAllDevicesStatus(boolean clearTryCont, final boolean isAutoConn) {
        // Connected OV-series cloud devices get a binding check. Devices with m_nConnInfo 5006 are
        // collected. allDisconnected only affects the warning log.
        boolean allDisconnected = true;
        LinkedList<P2PDev> closed = new LinkedList<>();

        for (P2PDev p2pDev : devHelper.getMsDevs()) {
            boolean isConnected = p2pDev.isConnected();

            Log.v(tag, "checkAllDevicsStatus, id:" + p2pDev.get_id() + " " + p2pDev.getTAG()
                    + " is visible:" + p2pDev.isVisibleOnScreen()
                    + " isConnected:" + isConnected
                    + " isAuthorize:" + p2pDev.isAuthorized()
                    + " isRecvIOCtrlAliv:" + p2pDev.isRecvIOCtrlAlive());

            if (isConnected) {
                allDisconnected = false;
                if(p2pDev.isOvSerial() && p2pDev.isCloudSupported()) {
                    checkCloudBindingAsync((P2PDevSDK) p2pDev);
                }

                if (!p2pDev.isRecvIOCtrlAlive()) {
                    Log.e(tag, "checkAllDevicsStatus, " + p2pDev.getTAG() + " is connected but recvIoCtrl not alive....!!!");
                }
            }
            if (p2pDev.m_nConnInfo == 5006) {
                closed.add(p2pDev);
            }

        }

        if (allDisconnected) {
            Log.w(tag, "checkAllDevicsStatus, all devices disconnected.");
        }

        new Thread(() -> {
            // Stops the collected sessions before reconnecting, passing clearTryCont on to each
            // stopConn.
            closed.forEach(p2pDev -> p2pDev.stopConn(clearTryCont));
            autoReconnect(isAutoConn);
        }).start();
    }

    private void autoReconnect(boolean isAutoConn) {
        reconnectAllDevices(isAutoConn);
    }

    private void showNoNetworkToast() {
        Alert.showToast(this, getText(R.string.tips_no_network).toString());
    }

    private void checkCloudBindingAsync(P2PDevSDK dev) {
        new Thread(() -> checkCloudBinding(dev)).start();
    }

    private void reconnectAllDevices(boolean tryConn) {
        // A false result from the helper shows the no-network toast on the UI thread.
        if (!devHelper.reconnectAllDevices(tryConn, true, false)) {
            runOnUiThread(() -> showNoNetworkToast());
        }
    }

        private void refreshDeviceItem(P2PDev p2pDev) {
        // Refreshes only the row at the device's position, and only on the RecyclerView path.
        if (recycleAdapter != null) {
            recycleAdapter.refreshItem(devHelper.getPosition(p2pDev));
        }
    }

    private void checkCloudBinding(P2PDevSDK dev) {
        // Runs on a worker thread. With no saved account it returns at once. Otherwise it blocks,
        // polling every 50 ms, until the web login succeeds or webLoginFailed is set.
        boolean isBind = false;

        JswOmgWebController webController = CommonTools.getWebController(this);
        String account = CommonTools.loadWebAccount(this);

        if ((account == null || account.length() <= 0)) {
            return;
        }

        // 等待网页登录完成
        while (!webController.isLogined()) {

            if (webLoginFailed) {
                return;
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (webLoginFailed) {
            return;
        }

        // Status below -1 leaves the binding flag unchanged, -1 marks the device unbound, and any
        // other value marks it bound. For example, -1 gives false and 0 gives true.
        int did_status = webController.getDIDStatus(dev.getDev_id1());

        if (did_status < -1) {
            return;
        }

        isBind = did_status != -1;
        Log.v("JswMain", "DID BIND = " + isBind);
        dev.setCloudBinded(isBind);
    }

    private void onPinVerified() {
        // Clears the pending flag before loading, so a later onResume does not ask again.
        needPinVerify = false;
        firstLoadAllDevs();
    }

    private void updateDevicesView(boolean needReloadDb) {
        // Chooses the full layout when devices exist and the empty layout otherwise. Either way
        // the engineering menu is rebuilt and edit mode turned off. Text labels are hidden when
        // the build disables them; ScreenUtil.setVisibility receives all five ids.
        if (needReloadDb) {
            devHelper.loadCamerasFromDb(false);
        }

        if (devHelper.getDevsCount() > 0) {
            setContentView(R.layout.main);
            initDevicesView();
            setupQuadViewButton();
        } else {
            showNoDeviceView();
        }

        initEngineeringActions();
        setEditMode(false);
        if (!getResources().getBoolean(R.bool.main_function_bar_button_text_enabled)) {
            ScreenUtil.setVisibility(
                    this,
                    View.GONE,
                    R.id.text_add_device,
                    R.id.text_setting,
                    R.id.text_reconn,
                    R.id.text_quad_view,
                    R.id.text_info);
        }

    }

    private void initDevicesView() {
        // Tablet controls need both the build flag and tablet mode. All other cases use the bottom
        // bar.
        screenUtil.initVideoParameters(devHelper.getDatabaseCount(context));
        if (getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.tablet_mode_enabled) && isTabletMode()) {
            initTabletMenu();
        } else {
            initBottomButtons();
        }

        initDevicesList();
    }

    private void initDevicesList() {
        // Both widgets are looked up, and the one not used is hidden.
        devicesRecycleView = (RecyclerView) findViewById(R.id.DevicesListRecycleView);
        camList = (ListView) findViewById(R.id.lst_cams);

        int cellWidth = screenUtil.getOneItemWidth();
        int cellHeight = screenUtil.getOneItemHeight();
        useRecycleView = getResources().getBoolean(R.bool.recycle_view_enabled);

        // The RecyclerView path starts as a vertical list with a drag helper. updateGridLayout
        // later switches tablets to a grid. The ListView path enables drag and drop through its
        // adapter.
        if (useRecycleView) {
            if(camList != null) {
                camList.setVisibility(View.GONE);
            }

            devicesRecycleView.setHasFixedSize(true);

            recycleAdapter = new DevicesListRecycleAdapter(this, createDevicesListListener());
            recycleAdapter.setDevicesList(devHelper.getMsDevs());
            recycleAdapter.setCellArea(screenUtil.getOneItemWidth(), screenUtil.getOneItemHeight());

            devicesRecycleView.setLayoutManager(new LinearLayoutManager(this));
            devicesRecycleView.setAdapter(recycleAdapter); // 设置 事件行为

            ItemTouchHelper.Callback callback = new RecycleItemMoveCallback(recycleAdapter, isTabletMode());
            ItemTouchHelper helper = new ItemTouchHelper(callback);
            helper.attachToRecyclerView(devicesRecycleView);
        } else {
            devicesRecycleView.setVisibility(View.GONE);

            baseAdapter = new DevicesListBaseAdapter(this, createDevicesListListener());
            baseAdapter.setCellArea(cellWidth, cellHeight);
            baseAdapter.setDevicesList(devHelper.getMsDevs());
            baseAdapter.setListView(camList);
            baseAdapter.enabledDragAndDrop();
        }
    }

/******************************************************************************************/
/******************************** ABOUT VIEW ***********************************************/
/*****************************************************************************************/

    private void onAboutDismiss(DialogInterface dialog) {
        // Opens common settings after the About dialog closes, only when SHOW_HIDE_MENU is true.
        if (SHOW_HIDE_MENU) {
            openCommonSettings();
        }
    }


    /******************************************************************************************/

    class CustomQuickAction {
        /**
         * Ids used by the main quick-action menu. Each must be unique because the click handler
         * switches on it.
         */
        public static final int QUICK_ACTION_PIN_CODE = 1;
        public static final int QUICK_ACTION_BIOMETRIC = 8;
        public static final int QUICK_ACTION_EVENT_NOTIFICATION = 2;
        public static final int QUICK_ACTION_SHOW_THUMBNAILS = 10;
        public static final int QUICK_ACTION_SETTING = 3;
        public static final int QUICK_ACTION_SET_CLOUD = 6;
        public static final int QUICK_ACTION_SET_JCLOUD = 9;
        public static final int QUICK_ACTION_PRIVACY_POLICY = 4;
        public static final int QUICK_ACTION_ABOUT = 5;
        public static final int QUICK_ACTION_REPORT_BUG = 7;

        /**
         * Ids used by the tablet quad popup.
         */
        public static final int QUAD_ACTION_SETTING = 20;
        public static final int QUAD_ACTION_CLOSE_WINDOW = 21;

        /**
         * Ids used by the engineering popup on the add button.
         */
        static final int ENGINEERING_ADD_EXIST = 31;
        static final int ENGINEERING_ADD_SEND_DEV_LIST = 32;
        static final int ENGINEERING_ADD_RECEIVE_DEV_LIST = 33;
    }

}
