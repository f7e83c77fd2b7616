/*
 * Runs a multi-screen flow for listing, pairing, adding, editing and pan-positioning RF sensors on
 * one camera device, swapping one fragment at a time into a single container. Fragments report
 * user actions through fragmentCallBack with an action code, and that code drives screen changes
 * and the IO control commands sent through the static camera. Device replies and connection events
 * arrive through onRecvIOCtrlData and updateAVInfo, are posted to ioCtrlHandler, and are handled
 * there. List replies replace mSensorList, and pairing replies open the add or edit screen.
 * camera, mSensorList and mSensorInfo are static and hold the shared working state, and
 * currentState decides what the back and cancel buttons do.
 */
package com.velvalia.sensor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torriza.sighthd.R;
import com.p2p.extend.Ex_IOCTRLSensorSetup;
import com.p2p.extend.Packet;
import com.p2p.extend.SensorInfo;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.wizard.FragmentCallBack;
import com.util.Styles;

import java.util.Arrays;
import java.util.List;

import jsw.android.os.CountDownTimer;

import org.jetbrains.annotations.NotNull;

/**
 * Receives fragment actions through FragmentCallBack and device data through the two listener
 * interfaces; both listeners are registered in onResume and removed in onPause.
 */
public class FragmentActivitySensorSetup extends FragmentActivity implements FragmentCallBack,
        IAVListener, IRecvIOCtrlListener {

    /**
     * Set in onCreate from the helper's device list, using the P2PDev_index extra; it stays null
     * when that extra is absent, and the send helpers then return -1.
     */
    public static P2PDev camera = null;

    /**
     * Keys for the Bundles passed between this activity and its fragments, both as fragment
     * arguments and as fragmentCallBack payloads.
     */
    public static final String SENSOR_TYPE = "sensorType";
    public static final String SENSOR_NAME = "sensorName";
    public static final String PAN_SUPPORT = "panSupport";
    public static final String DECODEC = "decodec";
    public static final String CALL_BACK_ACTION = "action";
    public static final String LIST_INDEX = "listIndex";
    public static final String LOCATE_SENSOR = "locateSensor";

    /**
     * Action codes that fragments put under CALL_BACK_ACTION; fragmentCallBack dispatches on them,
     * and codes 9 to 12 and 16 reach its no-op branches.
     */
    public static final int ACTION_SELECT_DEVICES = 1;
    public static final int ACTION_DEVICE_SELECTED = 2;
    public static final int ACTION_DEVICE_ADDED = 3;
    public static final int ACTION_DEVICE_MODIFY = 4;
    public static final int ACTION_PAN_CONTROL = 5;
    public static final int ACTION_DEVICE_DELETE = 6;
    public static final int ACTION_DEVICE_SAVE = 7;
    public static final int ACTION_DEVICE_REPAIR = 8;
    public static final int ACTION_PAN_UP = 9;
    public static final int ACTION_PAN_DOWN = 10;
    public static final int ACTION_PAN_LEFT = 11;
    public static final int ACTION_PAN_RIGHT = 12;
    public static final int ACTION_PAN_RESET = 13;
    public static final int ACTION_PAN_SAVE = 14;
    public static final int ACTION_PAN_CANCEL = 15;
    public static final int ACTION_DOOR_CHIME_MELODY = 16;

    /**
     * Each show method replaces the matching reference with a new instance whenever the current
     * one is null or not in layout.
     */
    private FragmentSensorList sensorListFragment;
    private FragmentSensorSelector sensorSelectorFragment;
    private FragmentSensorPairing sensorPairingFragment;
    private FragmentSensorAdd sensorAddFragment;
    private FragmentPanControl panControlFragment;
    private FragmentSensorEditor sensorEditorFragment;

    private FragmentManager fragmentManager;
    /**
     * Holds only the most recent transaction; every show method begins and commits a fresh one.
     */
    private FragmentTransaction fragmentTransaction;

    /**
     * The screen currently shown; each show method sets it first, and onBackClick and
     * onCancelClick read it.
     */
    private enum SensorSetupState {
        SENSOR_LIST,
        SELECT_DEVICE,
        PAIRING,
        PAIR_FAIL,
        SENSOR_ADD,
        PAN_CONTROL,
        SENSOR_MODIFY,
    }

    /**
     * Decodes list reply bytes into SensorInfo objects in the handler's 181 branch.
     */
    private final Ex_IOCTRLSensorSetup sensorSetup = new Ex_IOCTRLSensorSetup();
    private SensorSetupState currentState
            = SensorSetupState.SENSOR_LIST;

    /**
     * Started by fetchSensorList and stopped by cancelTimer, which runs on a list reply or before
     * any alert.
     */
    private CountDownTimer countDownTimer;

    /**
     * Last decoded sensor list, null until the first 181 reply arrives; ACTION_DEVICE_MODIFY
     * indexes into it by list position.
     */
    protected static List<SensorInfo> mSensorList;
    /**
     * The sensor being worked on; setRfAddDevices serializes its fields. Pairing replies and list
     * selections replace it, and several callbacks update its fields in place.
     */
    protected static SensorInfo mSensorInfo = new SensorInfo();
    private ProgressDialog progressDialog;

    private Context context;
    ImageView backButton, cancelButton;
    TextView titleView;

    /**
     * Sends the list request, shows a progress dialog and starts a 5 second fallback. If no reply
     * dismisses the dialog first, onFinish dismisses it and shows the list screen with whatever
     * mSensorList already holds.
     */
    private void fetchSensorList(){
        camera.sendIOCtrl_fetchSensorList();
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        // 5000 ms total with 1000 ms ticks; the ticks do nothing, only onFinish matters.
        countDownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long l) {

            }
            @Override
            public void onFinish(){
                // The dialog check stops the fallback from acting when a reply has already
                // dismissed the dialog.
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    showSensorList();
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Resets the stored position to 0 and resends the current sensor as enabled; used by
     * ACTION_PAN_RESET, which checks the returned send result.
     */
    private int addSensorFromStart(){
        mSensorInfo.mPosition = 0;
        return setRfAddDevices(true);
    }
    /**
     * Serializes mSensorInfo with the checked flag (true for add and save, false for
     * ACTION_DEVICE_DELETE) and sends it as command 178. Returns -1 without a camera, otherwise
     * whatever sendIOCtrl_outer returns; callers treat a value above 0 as success.
     */
    private int setRfAddDevices(boolean checked) {
        int ret = -1;
        if(FragmentActivitySensorSetup.camera != null) {
            byte[] data = mSensorInfo.getAddDevicesSetByte(checked);
            ret = FragmentActivitySensorSetup.camera.sendIOCtrl_outer(178, data);
        }

        // Logged whether or not a camera was present, so the log alone does not show that a send
        // happened.
        Log.d(TAG, "setRfAddDevices, index:" + mSensorInfo.mIndex
                + " pos:" + mSensorInfo.mPosition
                + " type:" + mSensorInfo.mType
                + " ID:" + Packet.byteArrayToInt_Little(mSensorInfo.mSensorId)
                + " name:" + mSensorInfo.mSensorName);

        return ret;
    }

    /**
     * Builds the pairing request for a sensor type and sends it as command 176; the handler's 177
     * branch, logged as SET_RF_PAIRING_RESP, processes the pairing reply.
     */
    private int setRfPairing(byte type) {
        int ret = -1;
        if(FragmentActivitySensorSetup.camera != null) {
            byte[] data = Ex_IOCTRLSensorSetup.getBytesForSensorPairing(type);
            ret = FragmentActivitySensorSetup.camera.sendIOCtrl_outer(176, data);
            Log.d(TAG, "setRfPairring type:"+type);
        }
        return ret;
    }

    /**
     * Starts audio/video on the camera with fixed arguments; frames reach updateVFrame through the
     * AV listener registered in onResume.
     */
    private void startPreview(){
        if(FragmentActivitySensorSetup.camera != null) {
            FragmentActivitySensorSetup.camera.startAV(1, 3, (byte)0,0,false);
        }
    }
    /**
     * Nulling the field makes a second call a no-op.
     */
    private void cancelTimer(){
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
    /**
     * Detaches the surface before stopping AV.
     */
    private void stopPreview(){
        if(FragmentActivitySensorSetup.camera != null) {
            FragmentActivitySensorSetup.camera.setSurface(null);
            FragmentActivitySensorSetup.camera.stopAV();
        }
    }

    /**
     * Sets state, title and button visibility, then swaps in a new fragment unless the current one
     * is in layout; the other show methods follow the same pattern. If the commit throws
     * IllegalStateException, the exception is only printed, so the title and state change but the
     * container does not. commitAllowingStateLoss avoids that exception after the activity state
     * is saved.
     */
    private void showPanControl(){
        currentState = SensorSetupState.PAN_CONTROL;
        titleView.setText(getString(R.string.SS_Title_PanControl));
        backButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);

        if(panControlFragment == null || !panControlFragment.isInLayout()) {
            try {
                panControlFragment = new FragmentPanControl();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.sensor_setup_container, panControlFragment);

                Bundle bundle = new Bundle();
                // The pan fragment receives DECODEC as false.
                bundle.putBoolean(DECODEC, false);
                panControlFragment.setArguments(bundle);
                fragmentTransaction.commitAllowingStateLoss();
                // Preview starts only when a new pan fragment was committed; onBackClick in
                // PAN_CONTROL and the pan reset, save and cancel actions stop it.
                startPreview();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Device-type selection screen; back stays available and cancel is hidden.
     */
    private void showSelectDevice() {
        currentState = SensorSetupState.SELECT_DEVICE;
        titleView.setText(getString(R.string.SS_Title_SelectDevice));
        backButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);

        if(sensorSelectorFragment == null || !sensorSelectorFragment.isInLayout()) {
            try {
                sensorSelectorFragment = new FragmentSensorSelector();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.sensor_setup_container, sensorSelectorFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the pairing request for mSensorInfo.mType before the screen changes. Back is hidden
     * and cancel is shown, so the user can leave only by cancelling to the list.
     */
    private void showPairing(){
        currentState = SensorSetupState.PAIRING;
        titleView.setText(getString(R.string.SS_Title_Pairing));
        backButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        // mType must already be set; ACTION_DEVICE_SELECTED stores it just before calling here.
        setRfPairing(mSensorInfo.mType);
        if(sensorPairingFragment == null || !sensorPairingFragment.isInLayout()) {
            try {
                sensorPairingFragment = new FragmentSensorPairing();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.sensor_setup_container, sensorPairingFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Passes the paired sensor's type to the add fragment under SENSOR_TYPE.
     */
    private void showSensorAdd(byte type){
        currentState = SensorSetupState.SENSOR_ADD;
        titleView.setText(getString(R.string.SS_Title_SensorSetup));
        backButton.setVisibility(View.INVISIBLE);
        cancelButton.setVisibility(View.VISIBLE);

        if(sensorAddFragment == null || !sensorAddFragment.isInLayout()) {
            try {
                sensorAddFragment = new FragmentSensorAdd();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.sensor_setup_container, sensorAddFragment);
                Bundle bundle = new Bundle();
                bundle.putByte(SENSOR_TYPE,type);
                sensorAddFragment.setArguments(bundle);
                fragmentTransaction.commitAllowingStateLoss();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    /**
     * PAN_SUPPORT is true only when the sensor supports PT locate and the camera supports advanced
     * PTZ; ACTION_DEVICE_ADDED uses the same test.
     */
    private void showSensorEditor(){
        currentState = SensorSetupState.SENSOR_MODIFY;
        titleView.setText(getString(R.string.SS_Title_SensorEdit));
        backButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);

        if(sensorEditorFragment == null || !sensorEditorFragment.isInLayout()) {
            try {
                sensorEditorFragment = new FragmentSensorEditor();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.sensor_setup_container, sensorEditorFragment);
                Bundle bundle = new Bundle();
                bundle.putBoolean(PAN_SUPPORT,
                        mSensorInfo.isPTLocateSupported() && camera.getParams().isSupportPTZ_Advanced());
                sensorEditorFragment.setArguments(bundle);
                fragmentTransaction.commitAllowingStateLoss();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }
    /**
     * Root screen; pressing back here finishes the activity.
     */
    private void showSensorList(){
        currentState = SensorSetupState.SENSOR_LIST;
        titleView.setText(getString(R.string.SS_Title_SensorSetup));
        backButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.INVISIBLE);

        if(sensorListFragment == null || !sensorListFragment.isInLayout()) {
            try {
                sensorListFragment = new FragmentSensorList();
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.sensor_setup_container, sensorListFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
        }
    }

    private static final String TAG="SensorSetup";

    /**
     * Created as an instance field on the main thread, so handleMessage runs on the main looper.
     * msg.what carries the reply or event code, obj carries the device, and the "data" bundle
     * entry is optional.
     */
    @SuppressLint("HandlerLeak")
    private final Handler ioCtrlHandler = new Handler(){
        // Kept across messages; each message overwrites device, and logMessage keeps its last
        // value.
        P2PDev device = null;
        String logMessage = "";

        public void handleMessage(Message msg) {
            device = (P2PDev) msg.obj;
            Bundle bundle = msg.getData();
            byte[] data = null;
            if (bundle != null) {
                data = bundle.getByteArray("data");
            }
            // Connection event codes are identified by the strings this switch logs for them.
            switch (msg.what) {
                case 5001:
                    logMessage = "ioCtrlHandler, CONN_INFO_CONNECTING";
                    break;
                case 5099:
                    logMessage = "ioCtrlHandler, CONN_INFO_CONNECTED";
                    break;
                case 5006:
                {
                    logMessage = "ioCtrlHandler, CONN_INFO_SESSION_CLOSED";
                    Log.w(TAG, logMessage);
                    showAlertDialog(
                            getText(R.string.tips), getText(R.string.info_session_closed).toString());
                    break;
                }
                case 5005:
                {
                    // Stops the device connection before showing the alert.
                    if(device != null)
                        device.stopConn(true);
                    showAlertDialog(getText(R.string.tips), "CONNECT_FAIL");
                    break;
                }
                // these codes are received but need no handling here
                case 5112:
                case 5115:
                    break;
                case 5004:
                {
                    Log.d(TAG, "ioCtrlHandler, CONN_INFO_CONNECT_WRONG_PWD");
                    showAlertDialog(getText(R.string.tips), getText(R.string.info_connect_wrong_pwd).toString());
                    break;
                }
                case 5003:
                {
                    showAlertDialog(getText(R.string.tips), "CONNECT_WRONG_DID");
                    break;
                }
                case 6: {
                    logMessage = "ioCtrlHandler, IOCTRL_TYPE_DEVINFO_RESP";
                    break;
                }
                // Parses only a 32-byte payload, and only logs it; no state or screen changes
                // here.
                case 179:
                    if(data != null && data.length == 32){
                        SensorInfo sensor = new SensorInfo();
                        byte bRet = sensor.setData(data);
                        Log.d(TAG, "SET_RF_ADD_DEVICE_RESP, ret:"+bRet
                                +" type:" + sensor.mType
                                +" id: node:"+sensor.mNodeId
                                + Packet.byteArrayToInt_Little(mSensorInfo.mSensorId)
                                +" misc:" + sensor.mMisc);
                    }
                    break;
                // Only a 16-byte payload is parsed. A setData result of 0 routes the sensor, 1
                // only logs that pairing started, and other results are ignored.
                case 177:
                    if(data != null && data.length == 16){

                        SensorInfo sensor = new SensorInfo();
                        byte bRet = sensor.setData(data);
                        if(bRet == 0){
                            // For a known ID, mSensorInfo becomes the stored list entry with that
                            // ID, so the editor works on the existing record rather than the fresh
                            // parse.
                            if(checkSensorExist(sensor)){
                                for(SensorInfo existing : mSensorList){
                                    if(Arrays.equals(sensor.mSensorId, existing.mSensorId)){
                                        mSensorInfo = existing;
                                        break;
                                    }
                                }
                                showSensorEditor();
                            }
                            else{
                                // For a new sensor, indices start at 3, so any free slot is above
                                // 0 and -1 means every slot is taken.
                                int index = getUnusedIndex();
                                if(index > 0){
                                    mSensorInfo = sensor;
                                    sensor.mIndex = index;
                                    showSensorAdd(sensor.mType);
                                    Log.d(TAG, "SET_RF_PAIRING_RESP, index:"+index
                                            +" type:"+ mSensorInfo.mType
                                            +" ID:"+Packet.byteArrayToInt_Little(mSensorInfo.mSensorId));
                                }
                                else{
                                    Toast.makeText(context,
                                            getText(R.string.sensorCountReachedTheLimit), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        else if(bRet == 1){
                            Log.i(TAG, "SET_RF_PAIRING_RESP, Pairing started.");
                        }
                    }
                    break;
                // Dismissing the dialog and cancelling the timer first keeps the fallback from
                // showing the list a second time. The whole list is then replaced, not merged.
                case 181:
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    cancelTimer();
                    if(data != null){
                        mSensorList = sensorSetup.getSensorList(data);
                        showSensorList();
                        Log.v(TAG, "GET_RF_DEVICE_LIST_RESP, data length:"+data.length
                                +" list size:"+mSensorList.size());
                    }
                    break;
                default:
                    Log.w(TAG, "get not handle command:" + msg.what);
                    break;
            }
        }
    };
    /**
     * Scans linearly with byte-wise ID equality (Arrays.equals) and stops at the first match; it
     * returns false for an empty list.
     */
    private boolean checkSensorExist(SensorInfo newOne){
        boolean bExist = false;
        for(SensorInfo sensor : mSensorList){
            boolean bIdMatched = Arrays.equals(newOne.mSensorId, sensor.mSensorId);
            bExist = bIdMatched;
            Log.v(TAG, "checkSensorExist, " + sensor.mIndex+":"+sensor.mPosition
            +" "+sensor.mSensorName
            +" exist?" + bIdMatched);
            if(bIdMatched){
                break;
            }
        }
        return bExist;
    }
    /**
     * Tries slots 3 through maxNum+2. A slot counts as taken only if a listed sensor with that
     * index is enabled, so a disabled entry's slot is reused. Example with maxNum 4: the
     * candidates are 3, 4, 5 and 6, and if 3 and 4 are enabled it returns 5; with all four taken
     * it returns -1.
     */
    private int getUnusedIndex(){
        int iRet = -1;
        int maxNum = getResources().getInteger(R.integer.rf_sensor_pairing_max);
        // sensor indices start at 3
        for(int index = 3; index < (maxNum+3); ++index){
            boolean bSensorExist = false;
            for(SensorInfo sensor : mSensorList){
                if(sensor.getindex() == index && sensor.isEnable()) {
                    bSensorExist = true;
                    break;
                }
            }
            if(!bSensorExist) {
                Log.d(TAG, "getUnusedIndex, index:"+index);
                iRet = index;
                break;
            }
        }
        if(iRet < 0){
            Log.w(TAG, "getUnusedIndex, Index FULL");
        }
        return iRet;
    }
    /**
     * Method references bound when the activity is constructed; onCreate attaches them to the
     * buttons.
     */
    View.OnClickListener backClickListener = this::onBackClick;

    View.OnClickListener cancelClickListener = this::onCancelClick;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_sensor_main);

        context = this;
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.sensor_setup_container);
        backButton = (ImageView) findViewById(R.id.sensor_setup_back);
        cancelButton = (ImageView) findViewById(R.id.sensor_setup_cancel);
        titleView = (TextView) findViewById(R.id.sensor_setup_page_title);
        cancelButton.setVisibility(View.INVISIBLE);

        backButton.setOnClickListener(backClickListener);
        cancelButton.setOnClickListener(cancelClickListener);

        fragmentManager = getSupportFragmentManager();

        // -1 means the extra is missing; then no camera is chosen and no list is requested.
        int index = this.getIntent().getIntExtra("P2PDev_index", -1);
        if(index != -1){
            // The list reply can come before onResume registers the listeners, so this one is
            // registered before the request (registering twice keeps one).
            camera = P2PDevHelper.getInstance(context).getMsDevs().get(index);
            camera.regRecvIOCtrlListener(this);
            fetchSensorList();

        }
    }

    /**
     * Picks a prefix by type code, with "Sensor#" for unknown codes. The numeric suffix always
     * comes from mSensorInfo.mIndex minus 3, not from the argument. Example: mIndex 3 and type 17
     * give "PIR#0".
     */
    public static String getSensorName(byte sensorType){
        String name = "Sensor#";
        if(sensorType == 16) {
            name = "MAG#";
        }
        else if(sensorType == 17) {
            name = "PIR#";
        }
        else if(sensorType == 38) {
            name = "POWER_SW#";
        }
        else if(sensorType == 37) {
            name = "SIREN#";
        }
        else if(sensorType == 55) {
            name = "SMOKE#";
        }
        else if(sensorType == 22) {
            name = "REMOTE#";
        }
        else if(sensorType == 40) {
            name = "CHIME#";
        }
        else if(sensorType == 21) {
            name = "BUTTON#";
        }
        else if(sensorType == 26) {
            name = "PANIC_BUTTON#";
        }
        else if(sensorType == 56) {
            name = "WATER_LEAK#";
        }
        else if(sensorType == 27) {
            name = "SMART_PANEL#";
        }
        return name + (mSensorInfo.mIndex - 3);
    }
    /**
     * Overloads that read the type from the shared mSensorInfo.
     */
    public static Drawable getImage(@NotNull Context context){
        return getImage(context, mSensorInfo.mType);
    }
    public static String getSensorName(){
        return getSensorName(mSensorInfo.mType);
    }
    /**
     * Maps the same type codes as getSensorName to pair-screen drawables; an unknown type returns
     * null.
     */
    public static Drawable getImage(@NotNull Context context, byte type){
        int resId = -1;
        if(type == 16){
            resId = R.drawable.btn_pair_mag_default;
        }
        else if(type == 17){
            resId = R.drawable.btn_pair_pir_default;
        }
        else if(type == 38){
            resId = R.drawable.btn_pair_powerswitch_default;
        }
        else if(type == 37){
            resId = R.drawable.btn_pair_indoorsiren_default;
        }
        else if(type == 55){
            resId = R.drawable.btn_pair_smoke_default;
        }
        else if(type == 22){
            resId = R.drawable.btn_pair_remote_default;
        }
        else if(type == 40){
            resId = R.drawable.btn_pair_doorchime_default;
        }
        else if(type == 21){
            resId = R.drawable.btn_pair_button_default;
        }
        else if(type == 26){
            resId = R.drawable.btn_pair_panicbutton_default;
        }
        else if(type == 56){
            resId = R.drawable.btn_pair_waterleak_default;
        }
        else if(type == 27){
            resId = R.drawable.btn_pair_panel_default;
        }

        return (resId != -1) ? ContextCompat.getDrawable(context, resId) : null;
    }
    /**
     * From the list, finishes after a 250 ms delay. From pan control, switches to the list and
     * then stops the preview. Every other state returns to the list.
     */
    private void onBackClick(View v){
        switch(currentState) {
            case SENSOR_LIST:
                new Handler().postDelayed(this::finishActivity, 250);
                break;
            case PAN_CONTROL:
                showSensorList();
                stopPreview();
                break;
            case SENSOR_ADD:
            case SENSOR_MODIFY:
            case PAIR_FAIL:
            default:
                showSensorList();
                break;
        }
    }
    /**
     * Every state, including the list itself, ends in showSensorList; the switch changes nothing.
     */
    private void onCancelClick(View v){
        switch(currentState){
            case SENSOR_LIST:

            case SENSOR_ADD:
                break;
            case SENSOR_MODIFY:
            case PAIR_FAIL:
            case PAIRING:
            case PAN_CONTROL:
            case SELECT_DEVICE:
            default:
                break;
        }
        showSensorList();
    }

    private void finishActivity(){
        finish();
    }
    /**
     * Sends PT action 12 with the given value; ACTION_PAN_CONTROL passes the stored position.
     * Returns -1 without a camera.
     */
    private int sendPanAction(int action){
        int ret = -1;
        if (FragmentActivitySensorSetup.camera != null) {
            ret = FragmentActivitySensorSetup.camera.sendIOCtrl_PTAction(12, action);
        }
        return ret;
    }

    @Override
    public void fragmentCallBack(Bundle bundle){
        int action = bundle.getInt(CALL_BACK_ACTION);
        switch(action) {
            case ACTION_SELECT_DEVICES:
                showSelectDevice();
                break;
            case ACTION_DEVICE_SELECTED: {
                mSensorInfo.mType = bundle.getByte(SENSOR_TYPE);
                showPairing();
                break;
            }
            case ACTION_DEVICE_ADDED: {
                // Stores the name and type from the add screen and sends the record as enabled. If
                // pan is supported it opens pan control to set a position; otherwise it refreshes
                // the list.
                mSensorInfo.mSensorName = bundle.getString(SENSOR_NAME);
                mSensorInfo.mType = bundle.getByte(SENSOR_TYPE);
                setRfAddDevices(true);

                if(mSensorInfo.isPTLocateSupported()
                        && camera.getParams().isSupportPTZ_Advanced()) {
                    showPanControl();
                }
                else{
                    fetchSensorList();
                }
                Log.d(TAG, "ACTION_DEVICE_ADDED, index:"+mSensorInfo.mIndex
                +" pos:"+ mSensorInfo.mPosition
                + " name:"+ mSensorInfo.mSensorName);
                break;
            }
            case ACTION_DEVICE_MODIFY:
            {
                // LIST_INDEX is a position in mSensorList. mSensorInfo becomes that same object,
                // so edits change the list entry itself.
                int index = bundle.getInt(LIST_INDEX);
                SensorInfo sensor = mSensorList.get(index);
                mSensorInfo = sensor;
                showSensorEditor();
                Log.v(TAG, "ACTION_DEVICE_MODIFY, list "+ index
                        +" index:"+mSensorInfo.mIndex
                        +" pos:"+ mSensorInfo.mPosition
                + " name:"+ mSensorInfo.mSensorName);
                break;
            }
            case ACTION_PAN_CONTROL:
            {
                // Moves the camera to the sensor's stored position before the pan screen opens.
                sendPanAction(mSensorInfo.mPosition);
                showPanControl();
                break;
            }
            case ACTION_DEVICE_DELETE:
            {
                // Deletion sends the same record with the enabled flag false, then refreshes the
                // list.
                setRfAddDevices(false);
                fetchSensorList();
                break;
            }
            case ACTION_DEVICE_SAVE:
            {
                setRfAddDevices(true);
                fetchSensorList();
                break;
            }
            case ACTION_DEVICE_REPAIR:
            {
                // Re-sends the pairing request for the current type without changing the screen.
                setRfPairing(mSensorInfo.mType);
                break;
            }
            case ACTION_PAN_RESET:
                // The toast appears only on a positive send result, but the preview is stopped and
                // the list refreshed in every case.
                if(addSensorFromStart() > 0){
                    Toast.makeText(context, R.string.panControlResetSuccess, Toast.LENGTH_SHORT).show();
                }
                stopPreview();
                fetchSensorList();
                break;
            case ACTION_PAN_CANCEL:
                stopPreview();
                fetchSensorList();
                break;
            case ACTION_PAN_SAVE: {
                // Saves the sensor's own slot index as its position, narrowed to a byte; for
                // example, index 5 stores position 5.
                mSensorInfo.mPosition = (byte)mSensorInfo.mIndex;
                if(setRfAddDevices(true) > 0){
                    Toast.makeText(context, getText(R.string.tips_save8), Toast.LENGTH_SHORT).show();
                }
                stopPreview();
                fetchSensorList();
                break;
            }
            // Directional pan actions need no handling here.
            case ACTION_PAN_LEFT:
            case ACTION_PAN_RIGHT:
            case ACTION_PAN_UP:
            case ACTION_PAN_DOWN:
            default:
               break;
        }
    }

    @Override
    public void updateVFrame(Bitmap bmp, Object user){
        if(panControlFragment != null && panControlFragment.isInLayout()){
        }
    }
    @Override
    public void updateAVInfo2(int resolution, Object user, int sampleRate, int databits){

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * Removes both listeners while paused, so replies are not handled then; onResume registers
     * them again.
     */
    @Override
    protected void onPause(){
        super.onPause();
        if(FragmentActivitySensorSetup.camera != null) {
            FragmentActivitySensorSetup.camera.unregAVListener(this);
            FragmentActivitySensorSetup.camera.unregRecvIOCtrlListener(this);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(FragmentActivitySensorSetup.camera != null) {
            FragmentActivitySensorSetup.camera.regAVListener(this);
            FragmentActivitySensorSetup.camera.regRecvIOCtrlListener(this);
        }
    }

    /**
     * Cancels any pending list fallback first, so the timer cannot swap screens behind the alert.
     * The OK button only closes the dialog.
     */
    protected void showAlertDialog(CharSequence title, String logMessage) {
        cancelTimer();
        new AlertDialog.Builder(FragmentActivitySensorSetup.this,
                3)
                .setTitle(title)
                .setMessage(logMessage)
                .setPositiveButton(
                        Styles.getStyledDialogButtonText(getText(R.string.btn_ok)),
                        (dialog, which) -> {
                        }).show();
    }
    /**
     * The int parameter, named camera, becomes msg.what, which the handler switches on. IoCtrlType
     * becomes msg.obj, which the handler casts to P2PDev, and the payload is bundled only when it
     * is non-null.
     */
    @Override
    public void onRecvIOCtrlData(int camera, Object IoCtrlType, byte[] data) {
        Message msg = ioCtrlHandler.obtainMessage();
        msg.what = camera;
        msg.obj = IoCtrlType;
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            msg.setData(bundle);
        }
        ioCtrlHandler.sendMessage(msg);
    }
    /**
     * Routes AV info through the same handler with cameraType as the code; arg1 and arg2 are
     * filled, but the handler never reads them.
     */
    @Override
    public void updateAVInfo(int cameraType, Object user, int what, int modeNum) {
        Message msg = ioCtrlHandler.obtainMessage();
        msg.what = cameraType;
        msg.arg1 = what;
        msg.arg2 = modeNum;
        msg.obj = user;
        ioCtrlHandler.sendMessage(msg);
    }

}
