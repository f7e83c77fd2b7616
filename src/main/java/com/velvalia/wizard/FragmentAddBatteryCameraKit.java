/*
 * Runs one setup-wizard page that pairs a battery camera with a Wi-Fi router by sound. The page
 * first gets a device ID from the "DID" argument, a barcode scan or a typed entry. It then sends
 * the user to the system Wi-Fi settings, reads the current SSID, security and signal, and asks for
 * the router password. The SSID and password are encoded and played as tones by VoicePlayer, while
 * a VoiceRecognizer on the same frequency table reports back through a Handler.
 * startVoiceRecognition, called from onActivityCreated, creates the handler, player and recognizer
 * that onResume, onPause and sendWifiInfo later use. Every exit or next step is passed to the host
 * activity as a Bundle carrying an "action" code.
 */
package com.velvalia.wizard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torriza.sighthd.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.velvalia.P2PDev;
import com.velvalia.helper.NetworkHelper;
import com.velvalia.utility.AlertDialogCreater;
import com.util.Styles;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import voice.SSIDWiFiInfo;
import voice.StringEncoder;
import voice.WiFiInfo;
import voice.decoder.DataDecoder;
import voice.decoder.VoiceRecognizer;
import voice.decoder.VoiceRecognizerListener;
import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;

/**
 * Must be hosted by FragmentActivityWizard, because onAttach casts the host to that type to get
 * the callback.
 */
public class FragmentAddBatteryCameraKit extends Fragment
{
    static {
        // A failed native load is only printed, so class loading still goes on.
        try{
            System.loadLibrary("voiceRecog");
        }catch (UnsatisfiedLinkError e)    {
            System.out.println("loadLibrary(voiceRecog)," + e.getMessage());
        }
    }
    /**
     * Set in onAttach and used for every outgoing action; it stays null until the fragment is
     * attached.
     */
    private FragmentCallBack callBack = null;
    /**
     * Passed to DefaultDecoderFactory so the scanner decodes only QR and Code 128 symbols.
     */
    private Collection<BarcodeFormat> barcodeFormats = Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128);
    private Context context;
    private String ssid;
    private String securityType;
    private String signalLevel;
    /**
     * Stays null until a device ID is accepted. onResume uses it to decide whether to restart the
     * scanner, and isInfoComplete checks it against the DID pattern.
     */
    private String qrCode = null;
    /**
     * Kept across reopenings of the Wi-Fi dialog so the field is filled in again, for example
     * after the user returns from the settings screen.
     */
    private String wifiPassword;
    /**
     * Reused by showSendingDialog, which builds a new dialog only when none is showing.
     */
    private AlertDialog loadingDialog = null;
    private AlertDialog resultDialog = null;
    private TextView qrCodeTitleView;
    private FrameLayout scannerFrame;
    private DecoratedBarcodeView barcodeScanner;
    private VoiceRecognizer voiceRecognizer;
    private VoicePlayer voicePlayer;
    /**
     * Null until startVoiceRecognition runs; it carries recognizer events and the delayed dismiss
     * and timeout tasks.
     */
    private Handler handler;
    private BarcodeCallback barcodeCallback = new BarcodeCallback()
    {
        private void showScannedDid(String did)
        {
            onDidScanned(did);
        }

        @Override
        public void barcodeResult(BarcodeResult result)
        {
            String text = result.getText();
            // Short or empty results are dropped without pausing. For example, a 10-character code
            // is ignored and continuous decoding goes on.
            if (text == null || text.length() < 15) {
                return;
            }
            
            // Pausing before the DID lookup stops further callbacks. If no DID is found, the
            // scanner is resumed at once so scanning can go on.
            barcodeScanner.pause();
            // Returns null when no device ID is found in the text, which sends control to the
            // resume branch below.
            String did = P2PDev.findDidInStringArrays(text);
            if (did != null) {
                barcodeScanner.setStatusText(did);
                // getActivity is null once the fragment is detached, and then the scanned ID is
                // not handled.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showScannedDid(did));
                }
            }
            else {
                barcodeScanner.resume();
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints)
        {
            // not caring about this.
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {

        View myView = inflater.inflate(R.layout.settings_scan_qr_code, container, false);

        qrCodeTitleView = myView.findViewById(R.id.tvQrCodeTiTle);
        scannerFrame = myView.findViewById(R.id.FrameLayoutBarcodeScanner);
        
        barcodeScanner = myView.findViewById(R.id.barcode_scanner);
		// A null check lets a layout variant without the scanner view inflate without failing
		// here.
		if (barcodeScanner != null) {
			barcodeScanner.setStatusText("");
		}
        View btnCancelBarcodeScanner = myView.findViewById(R.id.btn_cancel_barcode_scanner);
        // Cancelling the scan reports the same back action as cancelling the manual ID dialog.
        btnCancelBarcodeScanner.setOnClickListener(this::onCancelScanClick);
        
        return myView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        String did = null;
        if (bundle != null) {
            // An ID passed in the arguments skips both scanning and manual entry.
            did = bundle.getString("DID");
        }
        if (did == null) {
            // Devices without a camera fall back to the typed-ID dialog.
            if (WizardHelper.haveCamera()) {
                // start barcode scan
                startScanner();
            }
            else {
                // request to input did
                showDidInputDialog();
            }
        }
        else {
            onDidScanned(did);
        }

        // Runs on every path, so handler, voicePlayer and voiceRecognizer exist before onResume
        // uses them.
        startVoiceRecognition();
    }

    @Override
    public void onAttach(Context context) 
    {
	    // Kept for building dialogs and getting system services in later callbacks.
	    this.context = context;
        if (context instanceof Activity) {
            // The cast fails with ClassCastException if the host activity is not a
            // FragmentActivityWizard.
            callBack = (FragmentActivityWizard) context;
        }
		super.onAttach(context);
	}

    @Override
    public void onAttach(Activity activity) 
    {
        // Only below API 23 does this overload set callBack; on newer levels the Context overload
        // sets it.
        if (Build.VERSION.SDK_INT < 23) {
            callBack = (FragmentActivityWizard) activity;
        }
		super.onAttach(activity);
	}

    @Override
    public void onResume()
    {
        super.onResume();
        // Once an ID is accepted, the scanner stays paused across resumes.
        if (qrCode == null) {
            barcodeScanner.resume();
        }

        voiceRecognizer.start();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The scanner and the recognizer work only while the page is in the foreground.
        barcodeScanner.pause();

        voiceRecognizer.stop();
    }

    @Override
    public void onDestroy()
    {
        if (handler != null) {
            // Drops the pending loading-dialog dismiss and send-timeout tasks so they do not run
            // after destruction.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void startScanner()
    {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> startBarcodeScanning());
        }
    }

    private void startBarcodeScanning() 
    {
        qrCodeTitleView.setText(R.string.setting_wizard_page_scan_qrcode);
        // The decoder factory is set before decodeContinuous so that only the listed formats are
        // decoded.
        barcodeScanner.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(barcodeFormats));
        barcodeScanner.decodeContinuous(barcodeCallback);
    }

    private void showDidInputDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(com.torriza.sighthd.R.string.tips_input_devid);
        builder.setMessage(com.torriza.sighthd.R.string.dev_id);
        EditText input = new EditText(context);
        // -1 is MATCH_PARENT in both directions.
        input.setLayoutParams(new LinearLayout.LayoutParams(-1,-1));
        builder.setView(input);
        builder.setPositiveButton(context.getText(com.torriza.sighthd.R.string.btn_ok), (dialog, which) 
            -> onDidInputConfirmed(input, dialog, which));
        builder.setOnCancelListener((dialog) -> onDidInputCancelled(dialog));
        builder.show();
    }

    private void onCancelScanClick(View view)
    {
        notifyBackAction();
    }

    private void notifyBackAction()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("action", 34);
        callBack.fragmentCallBack(bundle);
    }

    private void onDidInputConfirmed(EditText edtDid, DialogInterface dialog, int which)
    {
        String did = edtDid.getText().toString();
        // An invalid entry reopens a fresh dialog with a short toast, so the user loops here until
        // a valid ID is entered or the dialog is cancelled.
        if (P2PDev.checkDidPattern(did)) {
            onDidScanned(did);
        }
        else {
            showDidInputDialog(); // show again
            Toast.makeText(context, com.torriza.sighthd.R.string.tips_invalid_did, 0).show();
        }
    }

    private void onDidInputCancelled(DialogInterface dialog)
    {
        notifyBackAction();
    }

    private void onDidScanned(String did)
    {
        // The accepted ID is stored first, so onResume will not restart the scanner. The scanner
        // frame is then hidden.
        this.qrCode = did;
        qrCodeTitleView.setText(did);
        scannerFrame.setVisibility(View.INVISIBLE);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT)
            .setTitle(getText(com.torriza.sighthd.R.string.tips))
            .setMessage(getString(com.torriza.sighthd.R.string.choose_wifi_router));
        builder.setPositiveButton(Styles.getStyledDialogButtonText(getText(com.torriza.sighthd.R.string.btn_ok)),
            (dialog, which) -> onWifiSettingsConfirmed(dialog, which));
        builder.show();
    }

    private void onWifiSettingsConfirmed(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 1001) {
            // The application context is used for the NetworkHelper singleton.
            Context context = this.context.getApplicationContext();
            NetworkHelper networkHelper = NetworkHelper.getInstance(context);
            ssid = networkHelper.getNowSSIDWithIpVisible();
            signalLevel = networkHelper.getSignalLevel();
            securityType = networkHelper.getSecurityCapabilities(ssid);

            // From API 28, "<unknown ssid>" is what WifiManager reports when location is off, so
            // GPS is requested before the SSID can be shown. If GPS is already on, the Wi-Fi
            // dialog is shown as it is, as after the GPS settings (1002).
            if ("<unknown ssid>".equals(ssid) && Build.VERSION.SDK_INT > 27 && !isGpsEnabled()) {
                showGpsRequiredDialog();
            } else {
                showWifiInfoDialog();
            }
        }
        else if (requestCode == 1002) {
            // resultCode is not used; the GPS state is checked again. Only ssid and securityType
            // are refreshed here, so signalLevel keeps the value read on the 1001 pass.
            if (isGpsEnabled()) {
                ssid = NetworkHelper.getInstance(context.getApplicationContext()).getNowSSIDWithIpVisible();
                securityType = NetworkHelper.getInstance(context.getApplicationContext()).getSecurityCapabilities(ssid);
                showWifiInfoDialog();
            }
            else {
                // GPS is still off after the location settings screen, so the whole wizard
                // activity is closed.
                finishHostActivity();
            }
        }
    }

    private boolean isGpsEnabled()
    {
        // Reports false when no LocationManager is available.
        boolean isEnabled = false;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return isEnabled;
    }
    
    private void showGpsRequiredDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(R.string.tips_gps_enable_for_getssid);
        builder.setPositiveButton(Styles.getStyledDialogButtonText(getText(com.torriza.sighthd.R.string.btn_ok)),
            (dialogInterface, i) -> openLocationSettings(dialogInterface, i));
        builder.setNegativeButton(Styles.getStyledDialogButtonText(getText(com.torriza.sighthd.R.string.btn_cancel)),
            (dialogInterface, i) -> onLocationDenied(dialogInterface, i));            
        AlertDialog alertDialog = builder.create();
        // Not cancelable, so the user must choose either location settings or closing the
        // activity.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void openLocationSettings(DialogInterface dialog, int which)
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The result returns as request 1002, where the GPS state is checked again.
        startActivityForResult(intent, 1002);
    }

    private void onLocationDenied(DialogInterface dialog, int which)
    {
        finishHostActivity();
    }

    private void finishHostActivity()
    {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void showWifiInfoDialog()
    {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).create();

        LayoutInflater layoutInflater = alertDialog.getLayoutInflater();
        View newView = layoutInflater.inflate(R.layout.manage_device_wifi, null);
        alertDialog.setView(newView);
        
        // Hides the SSID spinner and shows the fixed SSID row, since the SSID comes from the
        // current connection.
        newView.findViewById(R.id.spinWiFiSSID).setVisibility(View.GONE);
        newView.findViewById(R.id.llWiFiSSID).setVisibility(View.VISIBLE);

        TextView txtWiFiSignal = newView.findViewById(R.id.txtWiFiSignal);
        TextView txtWiFiSecurity = newView.findViewById(R.id.txtWiFiSecurity);
        Button btnWiFiSetting = newView.findViewById(R.id.btn_ok);
        Button btnWiFiCancel = newView.findViewById(R.id.btn_cancel);
        TextView tvWiFiSSID = newView.findViewById(R.id.tvWiFiSSID);
        EditText edtWiFiPassword = newView.findViewById(R.id.edtWiFiPassword);
        CheckBox chbShowWiFiPassword = newView.findViewById(R.id.chbShowHiddenPassword);
        // Unchecked masks the password; checked shows it in plain text.
        chbShowWiFiPassword.setOnCheckedChangeListener((buttonView, isChecked) ->
        {
            if (isChecked == false)
            {   
                edtWiFiPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            else
            {
                edtWiFiPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
        });
        tvWiFiSSID.setText(ssid);
        txtWiFiSignal.setText(signalLevel);
        txtWiFiSecurity.setText(securityType);
        // Empty on the first display, because wifiPassword is still null.
        edtWiFiPassword.setText(wifiPassword);
        alertDialog.setCancelable(false);
        alertDialog.show();

        // Tapping the SSID closes this dialog and reopens Wi-Fi settings. The 1001 result then
        // reads the network again and shows a new dialog.
        tvWiFiSSID.setOnClickListener((v) -> onWifiSettingsLinkClick(alertDialog, v));
        btnWiFiSetting.setOnClickListener((v) -> onWifiPasswordConfirm(edtWiFiPassword, alertDialog, v));
        btnWiFiCancel.setOnClickListener((v) -> onWifiDialogCancelClick(alertDialog, v));
    }

    private void onWifiSettingsLinkClick(AlertDialog alertDialog, View view)
    {
        alertDialog.dismiss();
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        startActivityForResult(intent, 1001);
    }

    private void onWifiDialogCancelClick(AlertDialog alertDialog, View view)
    {
        alertDialog.dismiss();
        finishHostActivity();
    }

    private void onWifiPasswordConfirm(EditText edtWiFiPassword, AlertDialog alertDialog, View view)
    {
        // An empty password does nothing and leaves the dialog open.
        if (edtWiFiPassword.length() > 0) {
            wifiPassword = edtWiFiPassword.getText().toString();
            // Without an SSID, the user is sent back to Wi-Fi settings instead of sending
            // anything.
            if (ssid == null || ssid.length() == 0) {
                onWifiSettingsLinkClick(alertDialog, view);
                return;
            }
            sendWifiInfo();
            // The dialog closes even when sendWifiInfo plays nothing because the ID fails its
            // pattern check.
            alertDialog.dismiss();
        }
    }

    private boolean isInfoComplete()
    {
        // All three values are required. For example, a valid ID and SSID with a null password
        // still returns false.
        if (P2PDev.checkDidPattern(qrCode) 
                && ssid != null && ssid.length() > 0
                && wifiPassword != null && wifiPassword.length() > 0) {
            return true;
        }
        return false;
    }
    
    private void sendWifiInfo()
    {
        if (isInfoComplete()) {
            // The result dialog is built first and the loading dialog is shown over it. When the
            // loading dialog is dismissed, the result choices remain.
            showResultDialog();
            showSendingDialog();

            // The UTF-8 encoder is installed globally on DataEncoder before encoding, so non-ASCII
            // SSIDs and passwords are turned into UTF-8 bytes.
            DataEncoder.setStringEncoder(new Utf8StringEncoder());
            voicePlayer.play(DataEncoder.encodeSSIDWiFi(ssid, wifiPassword), 1, 1000);
        }
    }

    private void requestApConnectWait()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("action", 50);
        // Passes the accepted ID, with a wait value of 100 stored under a key taken from a string
        // resource.
        bundle.putString("qrCode", qrCode);
        bundle.putInt(getString(com.lorsatec.ipcamapi.R.string.extra_wait_ap_connected_time), 100);
        callBack.fragmentCallBack(bundle);
    }

    private void showSendingDialog()
    {
        // Builds and times a new loading dialog only when none is showing, so repeated sends do
        // not stack dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = AlertDialogCreater.getAlertDialog(context, R.layout.loading_dlgwait);
            TextView textView = loadingDialog.findViewById(R.id.text_tip);
			textView.setText(R.string.setting_wizard_page_sending);

            /* Dismiss the loading dialog after 10 seconds */
			handler.postDelayed(() -> dismissLoadingDialog(), 10000);
        }
    }

    private void dismissLoadingDialog()
    {
        // Safe to call more than once; it acts only while the dialog is showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void onSendTimeout()
    {
        dismissLoadingDialog();
        showResultDialog();
    }

    private boolean handleMessage(Message msg)
    {
        // What 1 carries text decoded in onRecognizeEnd, and an empty string is ignored. What 2
        // comes from onRecognizeStart.
        if (msg.what == 1) {
            String message = (String) msg.obj;
            if (message != null && message.length() > 0) {
                dismissLoadingDialog();
                showMessage(message);
            }
        }
        else if (msg.what == 2) {
            if (isInfoComplete()) {
                // getTarget is this fragment's handler. Each recognition start with complete info
                // schedules another timeout, and onDestroy clears them.
                msg.getTarget().postDelayed(() -> onSendTimeout(), 50000);
                showMessage("Set router info to camera, please waiting...");
            }
        }
		
        // Returning true tells Handler the message is handled, so its own handleMessage is not
        // called.
        return true;
    }

    private void showResultDialog()
    {
        // Keeps at most one result dialog on screen.
        if (resultDialog != null && resultDialog.isShowing()) {
            return;
        }
        
        // Full-screen and not cancelable. Every button is looked up with a null check, so a layout
        // without one simply has no handler for it.
        resultDialog = AlertDialogCreater.getFullScreenAlertDialog(context, R.layout.setting_wizard_page_add_battery_camera_kit_result);
        resultDialog.setCancelable(false);

        TextView actionBarTitle = resultDialog.findViewById(R.id.actionBarTitle);
        if (actionBarTitle != null) {
            actionBarTitle.setText(com.torriza.sighthd.R.string.sc_title_setup);
        }
        
        ImageView actionBarBtnBack = resultDialog.findViewById(R.id.actionBarBtnBack);
        if (actionBarBtnBack != null) {
            actionBarBtnBack.setOnClickListener(view -> onResultBackClick(view));
        }
        
        Button btnAddBatteryCameraKitContinue = resultDialog.findViewById(R.id.btnAddBatteryCameraKitContinue);
        if (btnAddBatteryCameraKitContinue != null) {
            btnAddBatteryCameraKitContinue.setOnClickListener(view -> onResultContinueClick(view));
        }
        
        Button btnAddBatteryCameraKitNothing = resultDialog.findViewById(R.id.btnAddBatteryCameraKitNothing);
        if (btnAddBatteryCameraKitNothing != null) {
            btnAddBatteryCameraKitNothing.setOnClickListener(view -> onResultNothingClick(view));
        }
        
        Button btnAddBatteryCameraKitReinstall = resultDialog.findViewById(R.id.btnAddBatteryCameraKitReinstall);
        if (btnAddBatteryCameraKitReinstall != null) {
            btnAddBatteryCameraKitReinstall.setOnClickListener(view -> onResultReinstallClick(view));
        }
    }

    private void onResultReinstallClick(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("action", 21);
        callBack.fragmentCallBack(bundle);
    }

    private void onResultNothingClick(View view)
    {
        // Plays the same SSID and password again through sendWifiInfo, which checks isInfoComplete
        // first.
        sendWifiInfo();
    }

    private void onResultContinueClick(View view)
    {
        requestApConnectWait();
    }

    private void onResultBackClick(View view)
    {
        // The dialog is dismissed before the back action is reported, so it does not stay over the
        // next page.
        resultDialog.dismiss();
        notifyBackAction();
    }

    private void startVoiceRecognition()
    {         
        // Handler(Callback) binds to the looper of the calling thread, so recognizer events are
        // handled on the thread that ran onActivityCreated.
        handler = new Handler((msg) -> handleMessage(msg));

        raiseAudioVolume();
                
        // Builds 19 tones 150 Hz apart: 16000, 16150 and so on up to 16000 + 18 × 150 = 18700 Hz.
        // The player and the recognizer share this table.
        int startHz = 16000;
        int steps = 150;
        int freqNum = 19;
        int[] freqs = new int[freqNum];
        for (int i = 0; i < freqNum; i++) {
            freqs[i] = startHz+i*steps;
        }
        
        // init voice player
        voicePlayer = new VoicePlayer();
        voicePlayer.setFreqs(freqs);

        // init voice recognizer
        voiceRecognizer = new VoiceRecognizer(44100);
        voiceRecognizer.setFreqs(freqs);
        voiceRecognizer.setListener(new VoiceRecognizerListener() {
            @Override
            public void onRecognizeStart(float level) {
                Message msg = handler.obtainMessage(2);
                handler.sendMessage(msg);
            }

            @Override
            public void onRecognizeEnd(float level, int dataLen, String msg) {
                String message = "";
                // Decoding happens only when dataLen is 0. Otherwise message stays empty and
                // handleMessage ignores it.
                if (dataLen == 0) {
                    String data = msg;
                    // getBytes uses the platform default charset here, not the UTF-8 encoder.
                    byte[] buff = data.getBytes();
                    int infoType = DataDecoder.decodeInfoType(buff);
                    // Type 3 is decoded as a plain string, type 1 as SSID and password, and type 0
                    // as MAC and password. Any other type produces a fixed text.
                    if (infoType == 3) {
                        String did = DataDecoder.decodeString(dataLen, buff);
                        message = did;
                    }
                    else if (infoType == 1) {
                        SSIDWiFiInfo ssidWiFiInfo = DataDecoder.decodeSSIDWiFi(dataLen, buff);
                        message = "ssid:" + ssidWiFiInfo.ssid + ",pwd:" + ssidWiFiInfo.pwd;
                    }
                    else if (infoType == 0) {
                        WiFiInfo info = DataDecoder.decodeWiFi(dataLen, buff);
                        message = "mac:" + Arrays.toString(info.mac) + ",pwd:" + info.pwd;
                    }
                    else {
                        message = "Unknow data";
                    }
                }

                // Sent as what 1 even when message is empty; handleMessage filters out empty text.
                Message m = handler.obtainMessage(1, message);
                handler.sendMessage(m);
            }
        });
        voiceRecognizer.start();
    }
    
    private void showMessage(String message)
    {
    }

    /**
     * Converts bytes to text and back as UTF-8. It is installed on DataEncoder before each send.
     */
    static class Utf8StringEncoder implements StringEncoder
    {
        @Override
        public String bytes2String(byte[] arr, int start, int length) {
            return new String(arr, start, length, StandardCharsets.UTF_8);
        }

        @Override
        public byte[] string2Bytes(String str) {
            return str.getBytes(StandardCharsets.UTF_8);
        }
    }

    private void raiseAudioVolume()
    {
        Context appContext = context.getApplicationContext();
        AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            int streamMusic = AudioManager.STREAM_MUSIC;
            int maxVolume = audioManager.getStreamMaxVolume(streamMusic);
            // The int cast truncates. For example, a maximum of 15 gives 12, and a maximum of 7
            // gives 5 (5.6 truncated). Flags 0 change the volume without showing the system volume
            // UI.
            int safeVolume = (int)(maxVolume * 0.8);
            audioManager.setStreamVolume(streamMusic, safeVolume, 0);
        }
    }
}
