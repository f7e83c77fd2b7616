/*
 * Guides the user through adding a Bluetooth LE device. It first makes sure Bluetooth is on, shows
 * an intro page or tutorial, then scans for advertisers whose service data matches a fixed pattern
 * and connects to the chosen one through a bound BluetoothLeService. Progress comes back as
 * broadcasts to gattUpdateReceiver, and the Handler steps in MessageHandler drive the rest in
 * order: read a session key, read the device ID, then read Wi-Fi entries one characteristic at a
 * time. Next the user picks a network and its credentials are written, a new device password is
 * written, and a closing packet is sent. Finally the device is stored through DatabaseHelper and
 * its row id is returned to the caller. Each payload is encrypted or decrypted with the session
 * key around a 16-byte control header.
 */
package com.velvalia.wizard;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.torriza.sighthd.R;
import com.syrevio.util.AESCodec;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorsatec.security.PasswordDialog;
import com.lorsatec.utility.PasswordVerifier;
import com.lorsatec.view.WiFiListDialog;
import com.p2p.extend.AVIOCtrlHead;
import com.p2p.extend.Ex_IOCTRLSetWifiReq;
import com.p2p.extend.Ex_SWifiAp;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.NetworkHelper;
import com.velvalia.utility.AlertDialogCreater;
import com.velvalia.utility.AppAnalysis;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;
import com.util.Styles;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * 啟用藍芽裝置佔線精靈功能.
 */
public class BleDeviceWizardActivity extends Activity {

    private final static String TAG = BleDeviceWizardActivity.class.getSimpleName();

    /**
     * Only one error dialog is kept, so showTurnOffBluetoothDialog can dismiss the previous one
     * before showing a new one.
     */
    private AlertDialog errorDialog = null;

    private Context context;
    private WizardHelper wizardHelper;

    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set in onServiceConnected and cleared on service disconnect or unbind. The GATT read and
     * write helpers dereference it, so they only work once binding has completed.
     */
    private BluetoothLeService leService = null;
    private DeviceListAdapter deviceListAdapter;
    /**
     * The device picked from the search list, set in connectToDevice. Reconnects, analytics
     * bundles and the final database row all read it without a null check, so they rely on a
     * device having been chosen.
     */
    private BluetoothDevice bleDevice;
    /**
     * Holds the characteristic whose notifications were turned on by handleCharacteristic with
     * isFirstEnable set. Notifications on it are switched off before any later read.
     */
    private BluetoothGattCharacteristic notifyCharacteristic;
    /**
     * Found in addGattServices. It is read for the device UID and also written with the
     * password-change packet and the closing packet.
     */
    private BluetoothGattCharacteristic deviceIdCharacteristic;
    /**
     * The remaining characteristics of the device-info service, searched by UUID in
     * enableCharacteristicByUuid. It stays null until services are discovered.
     */
    private ArrayList<BluetoothGattCharacteristic> characteristicList;
    /**
     * Raw bytes read from the SESSION_KEY characteristic and used by encryptPacket and
     * decryptPacket. decryptCharacteristicData returns null while this is null.
     */
    private byte[] sessionKey = null;

    /**
     * A MessageHandler that runs the STATE_* steps on the main thread after short delays.
     */
    private Handler handler;
    /**
     * Created on first use and reused afterwards, so title and message are swapped on the same
     * dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Decoded from the device-ID characteristic and stored in the database by STATE_SUCCESS_END.
     */
    private String deviceUid;
    /**
     * Set only after the password-change write was queued, then saved with the new database row.
     */
    private String password;
    private FirebaseAnalytics analytics;

    private AlertDialog searchDialog;
    boolean newPasswordVisible;
    boolean confirmPasswordVisible;

    /**
     * Access points in the order they were read. Reading stops at the first rejected entry, so
     * position i here always came from position i of wifiCharacteristicList, and
     * findWifiCharacteristic depends on that pairing.
     */
    private final ArrayList<Ex_SWifiAp> wifiApList = new ArrayList<>();
    /**
     * The characteristic chosen for the selected network. While it is non-null, a read of that
     * same characteristic is treated as the connection result instead of a list entry.
     */
    private BluetoothGattCharacteristic wifiCharacteristic;
    /**
     * Characteristics whose UUID starts with WIFI_LIST_PREFIX, in the order the service reports
     * them.
     */
    private ArrayList<BluetoothGattCharacteristic> wifiCharacteristicList;

    /**
     * True from startScan until stopScan. stopConnectTimer checks it to decide whether a scan
     * still needs stopping.
     */
    private boolean scanning;
    /**
     * Holds the bindService result, so unbindService is called only after a successful bind.
     */
    private boolean leServiceBound = false;
    private CountDownTimer connectTimer;
    /**
     * Written by the connect and disconnect broadcasts and read by the countdown in
     * startConnectTimer.
     */
    private boolean gattConnected = false;
    /**
     * Once the tutorial has been confirmed, the intro page's Next button goes straight to the
     * search dialog.
     */
    private boolean tutorialShown = false;

    /**
     * Position in wifiCharacteristicList of the next Wi-Fi read. getWiFiList resets it and each
     * received list entry advances it.
     */
    private int wifiIndex = 0;

    /**
     * Message codes for MessageHandler. STATE_SUCCESS starts the session-key read after discovery,
     * STATE_GET_WIFI_LIST reads the next Wi-Fi characteristic, and STATE_SUCCESS_END saves the
     * device and finishes.
     */
    private static final int STATE_SUCCESS = 1;
    private static final int STATE_GET_WIFI_LIST = 2;
    private static final int STATE_SUCCESS_END = 3;

    /**
     * Caches a row's text views in the row's tag, so recycled rows skip the findViewById calls.
     */
    private static class ViewHolder {
        TextView rssiText;
        TextView nameText;
        TextView addressText;
        TextView dbmText;
    }

    /**
     * Keeps only a weak reference, so delayed messages do not hold a finished activity in memory.
     * A message that arrives after the activity is collected is dropped.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<BleDeviceWizardActivity> activityRef;

        MessageHandler(BleDeviceWizardActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public void handleMessage(@NotNull Message msg) {
            BleDeviceWizardActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case STATE_SUCCESS:
                    activity.getSessionKey();
                    break;
                case STATE_GET_WIFI_LIST:
                    // Stays in range because only getWiFiList (which resets the index to 0 when
                    // the list is non-empty) and parseCharacteristicData (which posts only while
                    // wifiIndex is below the list size) send this code.
                    activity.handleCharacteristic(activity.wifiCharacteristicList.get(activity.wifiIndex), false);
                    break;
                case STATE_SUCCESS_END:
                    activity.dismissProgress();
                    // 寫入資料庫成功後，產生一個回傳值，回給連結此Activity的Activity
                    long dev_id = DatabaseHelper.addCamera(activity.context, activity.bleDevice.getName(), activity.deviceUid, activity.password);
                    Intent intent = new Intent();
                    intent.putExtra("P2PDev_id", dev_id);
                    activity.setResult(Activity.RESULT_OK, intent);
                    Toast.makeText(activity.context, activity.getString(R.string.setting_wizard_page_found_device_title), Toast.LENGTH_SHORT).show();
                    activity.finish();
                    break;
            }
        }
    }

    /**
     * Keeps three parallel lists indexed by row position. addDevice appends to all three at once,
     * which keeps them aligned.
     */
    private class DeviceListAdapter extends BaseAdapter {

        private final ArrayList<BluetoothDevice> devices;
        private final ArrayList<Integer> rssis;
        private final ArrayList<byte[]> scanRecords;
        private final LayoutInflater inflater;

        DeviceListAdapter() {
            super();
            devices = new ArrayList<>();
            rssis = new ArrayList<>();
            scanRecords = new ArrayList<>();
            inflater = BleDeviceWizardActivity.this.getLayoutInflater();
        }

        /**
         * A device already in the list (by equals) only has its RSSI replaced at its existing
         * index, and the first scan record is kept. The callers post the list refresh to the UI
         * thread themselves.
         */
        void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.v(TAG, "LeDeviceListAdapter, addDevice " + device.getName() + " rssi:" + rssi + " addr:" + device.getAddress());

            if (!devices.contains(device)) {
                devices.add(device);
                rssis.add(rssi);
                scanRecords.add(scanRecord);
            } else {
                int index = devices.indexOf(device);
                rssis.set(index, rssi);
            }
        }

        public void clearDevices() {
            devices.clear();
        }

        BluetoothDevice getDevice(int position) {
            return devices.get(position);
        }

        /**
         * Linear search by equals. When the device is absent it returns the literal text "null",
         * so the analytics bundle always has a value.
         */
        String getRssi(BluetoothDevice device) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).equals(device)) {
                    return String.valueOf(rssis.get(i));
                }
            }

            return "null";
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                view = inflater.inflate(R.layout.listitem_device, null);
                viewHolder = new ViewHolder();
                viewHolder.addressText = (TextView) view.findViewById(R.id.device_address);
                viewHolder.dbmText = (TextView) view.findViewById(R.id.device_dbm);
                viewHolder.rssiText = (TextView) view.findViewById(R.id.device_rssi);
                viewHolder.nameText = (TextView) view.findViewById(R.id.device_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            BluetoothDevice device = devices.get(i);
            final String deviceName = device.getName();

            if (deviceName != null && deviceName.length() > 0) {
                viewHolder.nameText.setText(deviceName);
            } else {
                viewHolder.nameText.setText(R.string.unknown_device);
            }

            viewHolder.nameText.setTextColor(getResources().getColor(R.color.PrimeColor));

            viewHolder.rssiText.setText(String.valueOf(rssis.get(i)));
            viewHolder.addressText.setText(device.getAddress());

            // A single static flag from ActivityMain shows or hides the dBm label, the RSSI and
            // the address together.
            viewHolder.dbmText.setVisibility(ActivityMain.b_Engineering_type ? View.VISIBLE : View.GONE);
            viewHolder.rssiText.setVisibility(ActivityMain.b_Engineering_type ? View.VISIBLE : View.GONE);
            viewHolder.addressText.setVisibility(ActivityMain.b_Engineering_type ? View.VISIBLE : View.GONE);
            return view;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onScanFailed(int error) {
            // The toast shows the fixed prefix text followed by the scan error code.
            String errorMsg = "2131755249 " + error;
            Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            super.onScanFailed(error);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
        }

        @Override
        public void onScanResult(int callbackType, ScanResult scanResult) {
            // A result without a scan record carries no service data to check, so it is skipped.
            if (scanResult == null || scanResult.getScanRecord() == null) {
                return;
            }

            Map<ParcelUuid, byte[]> serveiceDate = scanResult.getScanRecord().getServiceData();

            // The first service-data entry that matches adds or updates the device, refreshes the
            // list on the UI thread and returns. Results with no match go on to the base callback.
            if(serveiceDate != null){
                for (Map.Entry<ParcelUuid, byte[]> entry : serveiceDate.entrySet())
                {
                    if (matchesServiceData(entry)){
                        deviceListAdapter.addDevice(scanResult.getDevice(), scanResult.getRssi(), scanResult.getScanRecord().getBytes());
                        refreshAdapterOnUi();
                        return;
                    }
                }
            }

            super.onScanResult(callbackType, scanResult);
        }
    };

    /**
     * The pre-Lollipop path. The device must pass matchesScanRecord and must also have a non-empty
     * name before it is listed.
     */
    private final BluetoothAdapter.LeScanCallback leScanCallback = (device, rssi, scanRecord) -> {
        if (matchesScanRecord(scanRecord)) {
            if (device.getName() == null || device.getName().length() <= 0) {
                return;
            }

            deviceListAdapter.addDevice(device, rssi, scanRecord);
            refreshAdapterOnUi();
        }
    };

    /**
     * Once bound, the service is initialized and asked to connect to bleDevice's address.
     * Connection progress then comes back as broadcasts to gattUpdateReceiver.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            leService = ((BluetoothLeService.LocalBinder) service).getService();


            if (!leService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
                finish();
            }
            leService.connect(bleDevice.getAddress());
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            leService = null;
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so the setup steps advance only while
     * the activity is in the foreground.
     */
    private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // A connection clears the countdown through stopConnectTimer, which also stops any
            // scan still running.
            if ("bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                gattConnected = true;
                stopConnectTimer();
                // The optional bundle carries the GATT status and new state, which feed both the
                // log and the analytics event.
                Bundle bundle = intent.getBundleExtra("bluetooth.le.bundle");

                if (bundle != null) {
                    final int status = bundle.getInt("status");
                    final int newState = bundle.getInt("newState");

                    logConnected(status, newState);
                    Log.i(TAG, "mGattUpdateReceiver, gatt connected. status:" + status + " newState:" + newState);
                }

                String toastConnected = getString(R.string.info_connected);
                Toast.makeText(context, toastConnected, Toast.LENGTH_LONG).show();
            } else if ("bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                gattConnected = false;
                dismissProgress();
                Bundle bundle = intent.getBundleExtra("bluetooth.le.bundle");

                if (bundle != null) {
                    final int status = bundle.getInt("status");
                    final int newState = bundle.getInt("newState");

                    Log.w(TAG, "mGattUpdateReceiver, gatt disconnected. status:" + status + " newState:" + newState);
                    logDisconnected(status, newState);

                    // Status 133 leads to a reconnect to the same address. Any other disconnect
                    // status shows the non-cancelable dialog whose OK finishes the activity. A
                    // broadcast without a bundle only clears the flag and the progress dialog.
                    if (status == 133) {
                        reconnectBleDevice(bleDevice.getAddress(), status, newState);
                    } else {
                        showTurnOffBluetoothDialog(getString(R.string.tips));
                    }
                }
            } else if ("bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Discovered services go to addGattServices, which sorts the characteristics and
                // starts the read chain.
                if (leService != null) {
                    addGattServices(leService.getSupportedGattServices());
                    Log.i(TAG, "mGattUpdateReceiver, gatt service discovered");
                }
            } else if ("bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
                parseCharacteristicData(intent);
            } else if("bluetooth.le.ACTION_DATA_WRITED".equals(action)) {
                Bundle bundle = intent.getBundleExtra("bluetooth.le.bundle");

                if (bundle == null) {
                    return;
                }

                String characteristicName = bundle.getString("bluetooth.le.bundle.NAME");

                if (characteristicName == null) {
                    return;
                }

                byte[] data = bundle.getByteArray("bluetooth.le.EXTRA_DATA");

                if (data == null) {
                    return;
                }

                final StringBuilder stringBuilder = new StringBuilder(data.length);

                for (byte dataByte : data)
                    stringBuilder.append(String.format("%02X ", dataByte));

                // An acknowledged write to the device-ID characteristic shows the success toast
                // and sends an eight-byte zero payload under control code 79. If that write is
                // queued, STATE_SUCCESS_END is scheduled 500 ms later.
                if(characteristicName.equals(BleGattAttributes.DEVICE_ID)) {
                    Toast.makeText(context, getString(R.string.toast_change_security_passwd_success), Toast.LENGTH_SHORT).show();

                    byte[] sentData = new byte[8];
                    Arrays.fill(sentData, (byte)0);
                    if(writeCharacteristic(deviceIdCharacteristic, encryptPacket(79, sentData))) {
                        handler.sendEmptyMessageDelayed(STATE_SUCCESS_END, 500);
                    }
                } else if(characteristicName.startsWith(BleGattAttributes.WIFI_LIST_PREFIX)) {
                    handleCharacteristic(wifiCharacteristic, false);
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {

                startSetup();

            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        wizardHelper = WizardHelper.getInstance(getApplicationContext());

        handler = new MessageHandler(this);

        analytics = FirebaseAnalytics.getInstance(this);

        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }

        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            startSetup();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unbindLeService();
    }

    @Override
    protected void onPause() {
        super.onPause();

        disconnectGatt();
        setScanning(false);

        if (deviceListAdapter != null) {
            deviceListAdapter.clearDevices();
        }

        unregisterReceiver(gattUpdateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(gattUpdateReceiver, createGattIntentFilter());
    }

    /**
     * Has three entry paths. If Bluetooth is off, it asks the system to enable it and resumes
     * through onActivityResult. If the guide was skipped, it opens the search directly. Otherwise
     * the autoBleSearch extra chooses between the tutorial and the doorbell intro page.
     */
    private void startSetup() {
        if (!bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1);
            return;
        }

        if (wizardHelper.isBleGuideSkipped()) {
            showSearchDialog();
        } else {
            Intent intent = getIntent();
            if (intent != null && intent.getBooleanExtra("autoBleSearch", false)) {
                showTutorial();
            } else {
                setContentView(R.layout.setting_wizard_ble_doorbell);
                View.OnClickListener doorbellListener = v -> onDoorbellClick(v);
                findViewById(R.id.doorbellBtnNext).setOnClickListener(doorbellListener);
                findViewById(R.id.doorbellBtnExist).setOnClickListener(doorbellListener);
                findViewById(R.id.doorbellBtnInfo).setOnClickListener(doorbellListener);
            }
        }
    }

    /**
     * Next shows the tutorial the first time and the search dialog afterwards. Exist returns
     * result code 1 and closes. Info only shows a tip dialog.
     */
    private void onDoorbellClick(View v) {
        if (v.getId() == R.id.doorbellBtnNext) {
            if (!tutorialShown) {
                showTutorial();
            } else {
                showSearchDialog();
            }
        } else if (v.getId() == R.id.doorbellBtnExist) {
            setResult(1);
            finish();
        } else if (v.getId() == R.id.doorbellBtnInfo) {
            new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                    .setMessage(getText(R.string.tips_add_exist_camera))
                    .setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)), (dialog, id) -> {})
                    .show();
        }
    }

    /**
     * Enabling starts the scan and shows the search dialog if it has been built and is hidden.
     * Disabling stops the scan and hides the progress dialog.
     */
    private void setScanning(boolean enable)
    {
        if (enable)
        {
            startScan();
            if(searchDialog != null && !searchDialog.isShowing()) {
                searchDialog.show();
            }
        }
        else
        {
            stopScan();
            dismissProgress();
        }
    }

    /**
     * Only the device-info service is sorted, into the device-ID characteristic, the Wi-Fi list
     * and all others. Fresh lists are created on every discovery, so a rediscovery replaces the
     * old ones.
     */
    private void addGattServices(final List<BluetoothGattService> gattServices) {
        if (gattServices == null) {
            return;
        }

        String unknownServiceString = getResources().getString(R.string.unknown_service);
        String unknownCharaString = getResources().getString(R.string.unknown_characteristic);

        for (final BluetoothGattService gattService : gattServices) {
            final String uuid = gattService.getUuid().toString();
            BleGattAttributes.lookup(uuid, unknownServiceString);

            if (uuid.equals(BleGattAttributes.DEVICE_INFO)) {
                characteristicList = new ArrayList<>();
                wifiCharacteristicList = new ArrayList<>();

                for (final BluetoothGattCharacteristic gattCharacteristic
                        : gattService.getCharacteristics()) {
                    final String charUuid = gattCharacteristic.getUuid().toString();
                    BleGattAttributes.lookup(charUuid, unknownCharaString);

                    if(charUuid.equals(BleGattAttributes.DEVICE_ID)) {
                        deviceIdCharacteristic = gattCharacteristic;
                    } else if(charUuid.startsWith(BleGattAttributes.WIFI_LIST_PREFIX)) {
                        wifiCharacteristicList.add(gattCharacteristic);
                    } else {
                        characteristicList.add(gattCharacteristic);
                    }
                }
            }
        }
        // Posted even when the device-info service is absent. In that case characteristicList
        // stays as before, and if it is still null, enableCharacteristicByUuid returns without
        // reading anything.
        handler.sendEmptyMessageDelayed(STATE_SUCCESS, 50);
    }

    /**
     * The first eight hex characters of the UUID, lowercased, must equal "0000110c". The value
     * must equal the nine-byte array exactly, including its final zero byte.
     */
    private boolean matchesServiceData(Map.Entry<ParcelUuid, byte[]> entry) {
        byte[] defaultServiceData = new byte[]{0x38, 0x36, 0x37, 0x31, 0x30, 0x38, 0x35, 0x31, 0x00};
        return entry.getKey().getUuid().toString().substring(0, 8).toLowerCase().equals("0000110c")
                && Arrays.equals(defaultServiceData, entry.getValue());
    }

    /**
     * Used only by the pre-Lollipop scan path. Non-printable characters are dropped before the
     * case-insensitive compare against the same digit string used as service data in startScan.
     */
    private boolean matchesScanRecord(byte[] scanRecord) {
        byte[] parseScanRecord = ScanRecordUtil.ParseRecord(scanRecord);
        byte[] serviceDate = ScanRecordUtil.getServiceUUID(parseScanRecord);
        String uuid = ScanRecordUtil.bytesToHexString(serviceDate);
        // The hex form of the service bytes must start with 0C11. Those two bytes, 0x0C and 0x11,
        // are control characters, so the printable-only filter below strips them and leaves just
        // the text that follows for the comparison.
        if(uuid != null && uuid.startsWith("0C11")) {
            String serviceDisData = new String(serviceDate).replaceAll("[^ -~]","");
            return serviceDisData.equalsIgnoreCase("86710851");
        }
        return false;
    }

    /**
     * Dispatches read results in chain order. The session key triggers the device-ID read, the
     * device ID triggers the Wi-Fi listing, and Wi-Fi characteristics yield either list entries or
     * the connection result.
     */
    private void parseCharacteristicData(Intent intent) {
        Bundle bundle = intent.getBundleExtra("bluetooth.le.bundle");

        if (bundle == null) {
            return;
        }

        String characteristicName = bundle.getString("bluetooth.le.bundle.NAME");

        if (characteristicName == null) {
            return;
        }

        byte[] data = bundle.getByteArray("bluetooth.le.EXTRA_DATA");

        if (data == null) {
            return;
        }

        if (characteristicName.equals(BleGattAttributes.SESSION_KEY)) {
            // The key is copied out of the bundle's array, so later changes to that array cannot
            // alter the key used for every later packet.
            sessionKey = new byte[data.length];
            System.arraycopy(data, 0, sessionKey, 0, data.length);
            getDeviceId_2();
        } else if (characteristicName.equals(BleGattAttributes.DEVICE_ID)) {
            byte[] bytes = decryptCharacteristicData(data);
            // If decryption fails, deviceUid keeps its previous value, but the flow still moves on
            // to the Wi-Fi list.
            if(bytes != null && bytes.length > 0)
                deviceUid = new String(bytes).replaceAll("\0", "");
            getWiFiList();
        } else if (characteristicName.startsWith(BleGattAttributes.WIFI_LIST_PREFIX)) {

            byte[] bytes = decryptCharacteristicData(data);
            if(bytes == null) {
                Log.e(TAG, "ParseCharaData, decryptharacteristicData failure");
                return;
            }

            Ex_SWifiAp wifiAp = new Ex_SWifiAp(bytes);

            // A read of the characteristic the credentials were written to reports the connection.
            // Status 1 moves on to the password dialog, and any other status offers a retry
            // through the list dialog.
            if(wifiCharacteristic != null && characteristicName.equals(wifiCharacteristic.getUuid().toString())) {
                if(wifiAp.status == 1)
                    showModifyPasswordByRule();
                else
                    showWifiConnectFailed();

                Log.i(TAG, "ParseCharaData, Set Wi-Fi AP=" + wifiAp.getStringOfSSID(0) + " rssi=" + wifiAp.signal + " status=" + wifiAp.status + " data length=" + bytes.length);
            } else {
                // Advances for every list entry received, accepted or not, so the pending read
                // index moves past this characteristic.
                wifiIndex++;
                // An entry is accepted only with a positive signal and a non-empty SSID, and the
                // first rejected entry ends the listing. With three characteristics where entry 0
                // is valid and entry 1 is empty, wifiIndex becomes 2, the list holds one network,
                // and the third characteristic is never read.
                boolean matched = wifiAp.signal > 0 && wifiAp.getStringOfSSID(0).length() > 0;
                if(matched) {
                    wifiApList.add(wifiAp);
                }
                if(!matched || wifiCharacteristicList == null || wifiIndex >= wifiCharacteristicList.size()) {
                    showWifiListDialog();
                } else {
                    // The next read is posted 50 ms later through the handler instead of being
                    // issued from inside this broadcast.
                    handler.sendEmptyMessageDelayed(STATE_GET_WIFI_LIST, 50);
                }
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so its OK button, which finishes the activity, is the only
     * way out.
     */
    private void showTurnOffBluetoothDialog(String strTitle) {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        errorDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(strTitle)
                .setMessage(R.string.turnOffBluetoorhAndLocationTips)
                .setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)),
                        (dialog, id) -> onTurnOffDialogOk(dialog, id))
                .setCancelable(false)
                .show();
    }

    private void onTurnOffDialogOk(DialogInterface dialog, int id) {
        finish();
    }

    /**
     * The enhanced-rule variant. The old-password field is filled with the default password
     * resource and locked, and PasswordVerifier watchers update the strength icons as the user
     * types.
     */
    private void showModifyPasswordDialog() {
        PasswordVerifier verifier = new PasswordVerifier();
        AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT
        ).create();
        View rootView = dialog.getLayoutInflater().inflate(R.layout.modify_passwd, null);
        dialog.setView(rootView);
        dialog.setCancelable(false);
        dialog.show();

        TextView tvTitle = rootView.findViewById(R.id.advModifyPwdTitle);
        EditText edtOldPasswd = rootView.findViewById(R.id.edtOldPassword);
        EditText edtNewPassword = rootView.findViewById(R.id.edtNewPassword);
        EditText edtConfirmPasswd = rootView.findViewById(R.id.edtConfirmPassword);
        ImageView ivNewStr = rootView.findViewById(R.id.ivNewPasswordStrength);
        ImageView ivConfirmStr = rootView.findViewById(R.id.ivConfirmPasswordStrength);
        ImageView ivNewEye = rootView.findViewById(R.id.ivNewPassword);
        ImageView ivConfirmEye = rootView.findViewById(R.id.ivConfirmPassword);
        View tvTips = rootView.findViewById(R.id.PwdTips);
        tvTips.setVisibility(View.GONE);
        Button btnOK = rootView.findViewById(R.id.advModifyPwdBtnSave);

        tvTitle.setText(getString(R.string.dialog_ModifyDevPasswd_ble));
        edtOldPasswd.setText(getResources().getString(R.string.device_default_security_psw));
        edtOldPasswd.setEnabled(false);

        edtNewPassword.addTextChangedListener(verifier.getTextWatcher(context, ivNewStr));
        edtConfirmPasswd.addTextChangedListener(verifier.getTextWatcher(context, ivConfirmStr));

        ivNewEye.setOnClickListener(v -> toggleNewPasswordVisible(edtNewPassword, ivNewEye, v));
        ivConfirmEye.setOnClickListener(v -> toggleConfirmPasswordVisible(edtConfirmPasswd, ivConfirmEye, v));

        btnOK.setOnClickListener(new View.OnClickListener() {
            private void showFailDialog() {
                AlertDialog pwdFailDialog = AlertDialogCreater.getAlertDialog(getWindow().getContext(), R.layout.wizard_setup_password_fail_dialog);
                Button btnOk = pwdFailDialog.findViewById(R.id.btn_pwd_fail_ok);
                btnOk.setOnClickListener(v -> pwdFailDialog.dismiss());
            }

            @Override
            public void onClick(View v) {
                String oldPasswd = edtOldPasswd.getText().toString();
                String newPasswd = edtNewPassword.getText().toString();
                String confirmPasswd = edtConfirmPasswd.getText().toString();
                // Checks run in this order: empty fields, new equal to old, new differing from
                // confirm, then the PasswordVerifier rule on both entries. Only when all pass is
                // the packet written and the dialog closed.
                if (oldPasswd.length() == 0 || newPasswd.length() == 0 || confirmPasswd.length() == 0) {
                    Toast.makeText(context, R.string.tips_all_field_can_not_empty,
                            Toast.LENGTH_SHORT).show();
                    return;
                } else if (newPasswd.equals(oldPasswd)) {
                    Toast.makeText(context, R.string.tips_new_passwords_the_same_as_old, Toast.LENGTH_SHORT).show();
                    return;
                } else if (!newPasswd.equals(confirmPasswd)) {
                    Toast.makeText(context, R.string.toast_new_and_confirm_psw_not_match, Toast.LENGTH_SHORT).show();
                    return;
                } else if (!verifier.checkPassword(newPasswd)) {
                    showFailDialog();
                    return;
                } else if (!verifier.checkPassword(confirmPasswd)) {
                    showFailDialog();
                    return;
                }
                modifyDevicePassword(oldPasswd, newPasswd);
                dialog.dismiss();
            }
        });
    }

    /**
     * A boolean resource from the camera API library picks the enhanced dialog or the simple one.
     */
    private void showModifyPasswordByRule() {
        dismissProgress();
        if (getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.enhance_password_rule)) {
            showModifyPasswordDialog();
        } else {
            showModifyDevPasswordDialog();
        }
    }

    /**
     * With no accepted networks it shows a toast and finishes. Otherwise the list dialog is built
     * from the networks already collected, which is also what a retry after a failed connection
     * reuses.
     */
    private void showWifiListDialog() {
        if(wifiApList.size() == 0) {
            Toast.makeText(context, getString(R.string.tips_wifi_disconnect), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            dismissProgress();

            WiFiListDialog wiFiDialog = new WiFiListDialog(context);
            wiFiDialog.initDialog(wifiApList, new WiFiListDialog.ModifyWiFiCallback() {
                @Override
                public void onWiFiSelected(View v, String password, Ex_SWifiAp wifi) {
                    // send cmd to set the password of the selected router
                    hideKeyboard(v);

                    // Pairs the chosen network with its characteristic by SSID. If no
                    // characteristic is found, the selection is only logged.
                    wifiCharacteristic = findWifiCharacteristic(wifi);

                    if(wifiCharacteristic != null) {
                        // The request is built from the network's SSID, mode and encryption type
                        // plus the typed password, and is sent encrypted under control code 29. A
                        // write that cannot be queued shows a dialog whose OK finishes the
                        // activity.
                        byte[] sentData = Ex_IOCTRLSetWifiReq.toBytes(wifi.ssid, wifi.mode, wifi.enctype, password.getBytes());
                        if(writeCharacteristic(wifiCharacteristic, encryptPacket(29, sentData))) {
                            showProgress(getString(R.string.txtWiFiSetting), getString(R.string.tips_wifi_connecting) );
                        } else {
                            new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                                    .setMessage(getText(R.string.sc_setup_fail_title_1))
                                    .setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)), (dialog, id) -> finishOnDismiss(dialog, id))
                                    .show();
                        }
                    } else {
                        Log.e(TAG, "onWiFiSelected, mGatChara is null");
                    }
                }

                @Override
                public void onCancelClick(View v) {
                    hideKeyboard(v);
                    BleDeviceWizardActivity.this.stopScan();
                    finish();
                }
            });

            wiFiDialog.createDialog(getText(R.string.sc_network_hint));
        }
    }

    private void finishOnDismiss(DialogInterface paramDialogInterface, int paramInt) {
        finish();
    }

    /**
     * The simple variant. It hides the old-password row and the Cancel button, and as it cannot be
     * cancelled, OK with valid input is the only way to close it.
     */
    private void showModifyDevPasswordDialog() {
        AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT
        ).create();

        dialog.setTitle(R.string.dialog_ModifyDevPasswd);
        dialog.setIcon(android.R.drawable.ic_menu_more);
        View rootView = dialog.getLayoutInflater().inflate(R.layout.modify_dev_passwd, null);
        dialog.setView(rootView);
        dialog.setCancelable(false);
        dialog.show();
        rootView.findViewById(R.id.layoutOldPassword).setVisibility(View.GONE);

        rootView.findViewById(R.id.btnCancel).setVisibility(View.GONE);

        EditText edtNewPasswd = rootView.findViewById(R.id.edtNewPassword);
        EditText edtConfirmPasswd = rootView.findViewById(R.id.edtConfirmPassword);
        Button btnOK = rootView.findViewById(R.id.btnOK);

        btnOK.setOnClickListener(v -> onModifyDevPasswordClick(edtNewPasswd, edtConfirmPasswd, dialog, v));
    }

    /**
     * The old password is always the default resource. The 32-byte cap matches the new-password
     * slot in modifyDevicePassword and counts encoded bytes, so 33 ASCII characters are rejected,
     * and multibyte characters use up the cap faster.
     */
    private void onModifyDevPasswordClick(EditText edtNewPasswd, EditText edtConfirmPasswd, AlertDialog dialog, View v) {
        String oldPasswd = getResources().getString(R.string.device_default_security_psw);
        String newPasswd = edtNewPasswd.getText().toString();
        String confirmPasswd = edtConfirmPasswd.getText().toString();
        if (newPasswd.length() == 0 || confirmPasswd.length() == 0) {
            Toast.makeText(context, R.string.tips_all_field_can_not_empty,
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (newPasswd.equals(oldPasswd)) {
            Toast.makeText(context, R.string.tips_new_passwords_the_same_as_old, Toast.LENGTH_SHORT).show();
            return;
        } else if (!newPasswd.equals(confirmPasswd)) {
            Toast.makeText(context, R.string.tips_new_passwords_do_not_match, Toast.LENGTH_SHORT).show();
            return;
        } else if (newPasswd.getBytes().length > 32) {
            Toast.makeText(context, getString(R.string.tips_fail_set_password_length, 1, 32), Toast.LENGTH_SHORT).show();
            return;
        }

        modifyDevicePassword(oldPasswd, newPasswd);
        dialog.dismiss();
    }

    /**
     * Builds a 64-byte zero-filled block with the old password at offset 0 and the new one at
     * offset 32, each relying on fitting in 32 bytes. The block is encrypted under control code
     * 21, and the acknowledgement comes back through ACTION_DATA_WRITED.
     */
    private void modifyDevicePassword(String oldPassword, String newPassword) {
        byte [] sentData = new byte[64];
        Arrays.fill(sentData, (byte) 0);

        System.arraycopy(oldPassword.getBytes(), 0, sentData, 0, oldPassword.getBytes().length);
        System.arraycopy(newPassword.getBytes(), 0, sentData, 32, newPassword.getBytes().length);
        if(writeCharacteristic(deviceIdCharacteristic, encryptPacket(21, sentData))) {
            this.password = newPassword;
            showProgress(getString(R.string.tips_waiting), getString(R.string.dialog_ModifySecurityCode));
        }
    }

    /**
     * The visibility flag flips on each tap, and PasswordDialog applies the new state to the field
     * and its eye icon.
     */
    private void toggleNewPasswordVisible(EditText input, ImageView eType, View v) {
        newPasswordVisible = !newPasswordVisible;
        PasswordDialog.inversePasswordVisible(context, newPasswordVisible, input, eType);
    }

    private void toggleConfirmPasswordVisible(EditText input, ImageView eType, View v) {
        confirmPasswordVisible = !confirmPasswordVisible;
        PasswordDialog.inversePasswordVisible(context, confirmPasswordVisible, input, eType);
    }

    /**
     * Returns the characteristic at the same position as the first network with an equal SSID,
     * relying on the pairing noted at wifiApList. Duplicate SSIDs resolve to the first one, and an
     * unknown SSID gives null.
     */
    private BluetoothGattCharacteristic findWifiCharacteristic(Ex_SWifiAp wifi) {
        int index = 0;

        for (Ex_SWifiAp wifiAp: wifiApList) {
            if(wifiAp.getStringOfSSID(0).equals(wifi.getStringOfSSID(0))){
                return wifiCharacteristicList.get(index);
            }
            index++;
        }
        return null;
    }

    /**
     * Rebuilds the dialog and a fresh adapter every time, so earlier results are dropped.
     * setScanning(true) starts the scan and shows the dialog.
     */
    private void showSearchDialog()
    {
        if(searchDialog != null && searchDialog.isShowing())
            searchDialog.dismiss();

        searchDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(getText(R.string.title_dlg_search_ble))
                .setIcon(android.R.drawable.ic_menu_more)
                .setCancelable(false).create();

        View rootView = searchDialog.getLayoutInflater().inflate(R.layout.search_dev, null);
        searchDialog.setView(rootView);

        deviceListAdapter = new DeviceListAdapter();
        ListView summaryListView = rootView.findViewById(R.id.lstSearchResult);
        summaryListView.setAdapter(deviceListAdapter);
        summaryListView.setOnItemClickListener((av,v,pos,id) -> onDeviceSelected(av,v,pos,id));

        rootView.findViewById(R.id.btn_again).setVisibility(View.GONE);
        rootView.findViewById(R.id.btn_back).setOnClickListener(v -> onSearchBackClick(v));

        setScanning(true);
    }

    /**
     * Dismisses the search and connects. Scanning is stopped later, when the connect broadcast
     * calls stopConnectTimer.
     */
    private void onDeviceSelected(AdapterView<?> adapterView, View view, int itemPosition, long l) {
        BluetoothDevice device = deviceListAdapter.getDevice(itemPosition);
        if (device == null) {
            return;
        }

        searchDialog.dismiss();
        connectToDevice(device);
    }

    /**
     * Stops scanning before closing, so no scan callback is left running after finish.
     */
    private void onSearchBackClick(View v) {
        setScanning(false);
        searchDialog.dismiss();
        finish();
    }

    /**
     * Builds a one-page pager inside a full-screen dialog. With a single page the confirm button
     * stays visible and the dots are hidden. With more pages, confirm appears only on the last
     * page.
     */
    private void showTutorial() {
        List<View> pageViews = new ArrayList<>();

        pageViews.add(getLayoutInflater().inflate(R.layout.setting_wizard_ble_tutorial_t2, null));

        AlertDialog alert = AlertDialogCreater.getFullScreenAlertDialog(context, R.layout.setting_wizard_ble_tutorial);

        alert.findViewById(R.id.actionBarLayout).setVisibility(View.GONE);
        Button btnConfirm = (Button) alert.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(v -> onTutorialConfirm(alert, v));

        ViewPager viewPager = (ViewPager) alert.findViewById(R.id.viewPagerBleTutorial);
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageViews.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView(pageViews.get(position));
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Adds each page at index 0 of the container and returns the view itself as the
                // key, which isViewFromObject compares by identity.
                container.addView(pageViews.get(position), 0);
                return pageViews.get(position);
            }
        });

        SpringDotsIndicator dotsIndicator = (SpringDotsIndicator) alert.findViewById(R.id.spring_dots_indicator);

        if(pageViews.size() > 1) {
            btnConfirm.setVisibility(View.INVISIBLE);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int i) {
                    if (i == pageViews.size() - 1) {
                        btnConfirm.setVisibility(View.VISIBLE);
                    } else {
                        btnConfirm.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
            dotsIndicator.setViewPager(viewPager);
        } else {
            dotsIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Marks the tutorial as seen so the intro page's Next button skips it, then opens the search.
     */
    private void onTutorialConfirm(AlertDialog alert, View v) {
        tutorialShown = true;
        alert.dismiss();
        showSearchDialog();
    }

    /**
     * Android M and later scan with a service UUID and service-data filter in low-latency,
     * aggressive mode. Lollipop scans unfiltered and relies on the check in onScanResult. Older
     * versions use startLeScan with matchesScanRecord.
     */
    private void startScan()
    {
        scanning = true;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<ScanFilter> filters;
            filters = new ArrayList<>();
            String defaultService = "0000110C-0000-1000-8000-00805F9B34FB";
            String defaultServiceData = "86710851";
            filters.add(new ScanFilter.Builder().setServiceData(ParcelUuid.fromString(defaultService), defaultServiceData.getBytes()).build());

            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE).build();

            BluetoothLeScanner mLEScanner = bluetoothAdapter.getBluetoothLeScanner();

            mLEScanner.startScan(filters, settings, scanCallback);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner mLEScanner = bluetoothAdapter.getBluetoothLeScanner();
            mLEScanner.startScan(scanCallback);
        } else {
            bluetoothAdapter.startLeScan(leScanCallback);
        }
    }

    /**
     * scanning is cleared first, so the stopConnectTimer call at the end does not re-enter this
     * method. When the scanner is unavailable it returns before touching the timer.
     */
    private void stopScan() {
        if (bluetoothAdapter == null) {
            return;
        }

        scanning = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner mLEScanner = bluetoothAdapter.getBluetoothLeScanner();
            if (mLEScanner == null) {
                return;
            }
            mLEScanner.stopScan(scanCallback);
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }

        stopConnectTimer();
    }

    /**
     * Reuses one non-cancelable spinner dialog, updating its title and message and showing it only
     * if hidden.
     */
    private void showProgressDialog(Context context, CharSequence title, CharSequence message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context, AlertDialog.THEME_HOLO_LIGHT);
            progressDialog.setCancelable(false);
        }

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Posted through runOnUiThread, which runs at once when already on the main thread and queues
     * the call otherwise.
     */
    private void showProgress(CharSequence title, CharSequence message) {
        runOnUiThread(() -> showProgressOnUi(title, message));
    }

    private void showProgressOnUi(CharSequence title, CharSequence message) {
        showProgressDialog(context, title, message);
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The address is used only as a null guard. The actual connect target is bleDevice, read in
     * onServiceConnected.
     */
    private void bindLeService(String devAddr) {
        if (devAddr == null) {
            return;
        }

        Intent bleIntent = new Intent(this, BluetoothLeService.class);

        leServiceBound = bindService(bleIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    private void unbindLeService() {
        if (leServiceBound) {
            unbindService(serviceConnection);
            leServiceBound = false;
        }

        leService = null;
    }

    /**
     * Retries through the already bound service without rebinding, showing a reconnect progress
     * message. Nothing happens if the service is gone.
     */
    private void reconnectBleDevice(String devAddr, int status, int newState) {
        if (leService == null || devAddr == null) {
            return;
        }

        String toastConnect = bleDevice.getName() + " " + getString(R.string.info_reconnect);
        showProgress(getString(R.string.info_reconnect), toastConnect);

        boolean connectResult = leService.connect(devAddr);

        Log.d(TAG, "reConnectBleDevice, BluetoothLeService Connect result=" + connectResult + " dev addr=" + devAddr);
    }

    /**
     * Stops any scan still running and cancels the countdown. Both the connect broadcast and
     * stopScan come through here.
     */
    private void stopConnectTimer() {
        if (scanning) {
            stopScan();
        }

        if (connectTimer != null) {
            connectTimer.cancel();
        }
    }

    /**
     * Counts down 120 000 ms in 1 000 ms ticks. If a connection is made at 30 s, the next tick
     * cancels the timer and onFinish never runs. Otherwise, after two minutes without a
     * connection, the timeout dialog finishes the activity.
     */
    private void startConnectTimer() {
        long connectTimeout = 120000;
        long countDownInterval = 1000;

        connectTimer = new CountDownTimer(connectTimeout, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (gattConnected) {
                    cancel();
                }

                Log.v(TAG, "Connect countdown, millis Until Finished=" + millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Log.v(TAG, "Connect countdown fisish, connected=" + gattConnected);
                dismissProgress();

                if (!gattConnected) {
                    showTurnOffBluetoothDialog(getString(R.string.setting_wizard_page_found_no_device_timeout));
                }
            }
        };

        connectTimer.start();
    }

    /**
     * Drops any existing GATT link before connecting to the newly selected device.
     */
    private void connectToDevice(BluetoothDevice bleDevice) {
        if (bleDevice == null) {
            return;
        }

        this.bleDevice = bleDevice;
        disconnectGatt();
        connectGatt(bleDevice.getName(), bleDevice.getAddress());
    }

    private void disconnectGatt() {
        if (leService != null) {
            leService.disconnect();
        }
    }

    /**
     * Shows progress, binds the service (which connects once bound) and starts the two-minute
     * countdown.
     */
    private void connectGatt(String deviceName, String deviceAddress) {
        String toastConnect = deviceName + " " + getString(R.string.info_connecting);
        showProgress(getString(R.string.tips_waiting), toastConnect);

        bindLeService(deviceAddress);

        startConnectTimer();
    }

    /**
     * The dialog's OK reopens the network list, so the user can pick again without another scan.
     */
    private void showWifiConnectFailed() {
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(getText(R.string.tips_wifi_connect_failed))
                .setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)), (dialog, which) -> onWifiFailRetry(dialog, which))
                .show();
    }

    private void onWifiFailRetry(DialogInterface dialog, int which) {
        showWifiListDialog();
    }

    /**
     * Adds an item id to the shared device and phone details, then sends the analytics event.
     */
    private void logConnected(int status, int newState) {
        Bundle bundle = buildEventBundle(status, newState);

        String itemId = "item_connected";
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);

        String event = "event_ble_connected";

        logEvent(event, bundle);
    }

    private void logDisconnected(int status, int newState) {
        Bundle bundle = buildEventBundle(status, newState);

        String itemId = "item_disconnected";
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);

        String event = "event_ble_disconnected";

        logEvent(event, bundle);
    }

    private void logEvent(String event, Bundle bundle) {
        analytics.logEvent(event, bundle);
    }

    /**
     * Reads bleDevice and deviceListAdapter without null checks, so it relies on a device having
     * been picked from the search list. The time value is the current epoch time in milliseconds.
     */
    private Bundle buildEventBundle(int status, int newState) {
        AppAnalysis appAnalysis = AppAnalysis.getInstance();
        NetworkHelper networkHelper = NetworkHelper.getInstance(context);
        Bundle bundle = new Bundle();

        String appId = "com.example.ipcam.gcm";
        bundle.putString("app_id", appId);

        String apVer = "0.0.2.6b";
        bundle.putString("app_ver", apVer);

        String timeRag = String.valueOf(System.currentTimeMillis());
        bundle.putString("time_rag", timeRag);

        String phoneVendor = appAnalysis.getDeviceVender();
        bundle.putString("phone_vendor", phoneVendor);

        String phoneModel = appAnalysis.getDeviceModel();
        bundle.putString("phone_model", phoneModel);

        String deviceName = bleDevice.getName();
        bundle.putString("ble_device_name", deviceName);

        String macAddress = bleDevice.getAddress();
        bundle.putString("ble_mac_address", macAddress);

        String rssi = deviceListAdapter.getRssi(bleDevice);
        bundle.putString("ble_rssi", rssi);

        String gattStatus = String.valueOf(status);
        bundle.putString("ble_gatt_status", gattStatus);

        String gattState = String.valueOf(newState);
        bundle.putString("ble_gatt_new_state", gattState);

        boolean gpsEnabled = networkHelper.canGetLocation();
        bundle.putString("gps_status", gpsEnabled ? "Enabled" : "Disabled");

        boolean mobileEnabled = NetworkHelper.mobileDataEnabled(getApplicationContext());
        bundle.putString("mobile_data_status", !mobileEnabled ? "Disabled" : "Enabled");

        return bundle;
    }

    /**
     * Does nothing without a view or when the input-method service is unavailable.
     */
    private void hideKeyboard(View v) {
        if (v == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * These action strings must match the ones tested in gattUpdateReceiver, or those broadcasts
     * are never delivered.
     */
    private static IntentFilter createGattIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("bluetooth.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("bluetooth.le.ACTION_DATA_WRITED");
        return intentFilter;
    }

    /**
     * Scan callbacks may arrive off the main thread, so notifyDataSetChanged is posted to the UI
     * thread.
     */
    private void refreshAdapterOnUi() {
        runOnUiThread(() -> refreshDeviceList());
    }

    private void refreshDeviceList() {
        if (deviceListAdapter != null) {
            deviceListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts the packet into the characteristic and returns whether the service accepted the write.
     * The outcome arrives later as ACTION_DATA_WRITED.
     */
    private boolean writeCharacteristic(final BluetoothGattCharacteristic gattCharacteristic, final byte[] data) {

        boolean result = false;

        final int characteristicProperties = gattCharacteristic.getProperties();

        if ((characteristicProperties | BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
            gattCharacteristic.setValue(data);
            result = leService.writeCharacteristic(gattCharacteristic);
        }

        return result;
    }

    /**
     * For a readable characteristic, any active notification is switched off first and then a read
     * is issued, whose result arrives as ACTION_DATA_AVAILABLE. The notify branch acts only when
     * isFirstEnable is true.
     */
    private void handleCharacteristic(final BluetoothGattCharacteristic gattCharacteristic, boolean isFirstEnable) {
        final int characteristicProperties = gattCharacteristic.getProperties();

        if ((characteristicProperties & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
            if (notifyCharacteristic != null) {
                leService.setCharacteristicNotification(notifyCharacteristic, false);
                notifyCharacteristic = null;
            }

            leService.readCharacteristic(gattCharacteristic);
        }

        if ((characteristicProperties | BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            if (isFirstEnable) {
                notifyCharacteristic = gattCharacteristic;
                leService.setCharacteristicNotification(gattCharacteristic, true);
            }
        }
    }

    /**
     * Handles every characteristic in characteristicList with the given UUID. It does nothing
     * before discovery, while the list is null.
     */
    private void enableCharacteristicByUuid(String uuid, boolean isFirstEnable) {
        if (uuid == null || characteristicList == null) {
            return;
        }

        for (final BluetoothGattCharacteristic gattCharacteristic : characteristicList) {
            if (gattCharacteristic.getUuid().toString().equals(uuid)) {
                handleCharacteristic(gattCharacteristic, isFirstEnable);
            }
        }
    }

    /**
     * Decrypts in place, then trusts the header's size only if the payload fits after the 16-byte
     * header. For a 48-byte packet, a size of 20 returns bytes 16 to 35, while a size of 40
     * exceeds 32 and gives null.
     */
    private byte[] decryptCharacteristicData(byte[] data) {
        if(sessionKey != null && data != null) {
            int nRet = decryptPacket(data, data.length);
            if (nRet >= 0) {
                final AVIOCtrlHead head = new AVIOCtrlHead();
                head.setData(data, 0);
                int dataSize = head.getDataSize();
                if (dataSize < 0 || dataSize > data.length - 16) {
                    return null;
                }
                byte[] _data = new byte[dataSize];
                // payload follows the 16-byte control header
                System.arraycopy(data, 16, _data, 0, dataSize);

                return _data;
            }
        }
        return null;
    }

    /**
     * First step of the read chain, started by STATE_SUCCESS. The read result reaches
     * parseCharacteristicData under SESSION_KEY.
     */
    public void getSessionKey() {
        showProgress(getString(R.string.tips_waiting), getString(R.string.info_get_ble_session_key));
        enableCharacteristicByUuid( BleGattAttributes.SESSION_KEY, false);
    }

    /**
     * Reads the stored device-ID characteristic, or otherwise looks for that UUID among
     * characteristicList.
     */
    public void getDeviceId_2() {
        if(deviceIdCharacteristic == null) {
            enableCharacteristicByUuid(BleGattAttributes.DEVICE_ID, false);
        } else {
            handleCharacteristic(deviceIdCharacteristic, false);
        }
    }

    /**
     * Clears earlier networks and any chosen characteristic, so the coming reads count as list
     * entries. The first read is scheduled only when at least one Wi-Fi characteristic exists.
     */
    public void getWiFiList() {
        showProgress(getString(R.string.txtWiFiSetting), getString(R.string.tips_wifi_retrieving) );

        wifiApList.clear();
        wifiCharacteristic = null;
        if(wifiCharacteristicList.size() > 0) {
            wifiIndex = 0;
            handler.sendEmptyMessageDelayed(STATE_GET_WIFI_LIST, 50);
        }
    }

    /**
     * The output is always 16 bytes longer than the input. The 64-byte password block becomes 80
     * bytes, and the 8-byte closing payload becomes 24.
     */
    private byte[] encryptPacket(int ctrl_code, byte[] in_data) {
        // room for the 16-byte control header
        byte[] ret_data = new byte[in_data.length + 16];

        AESCodec.IoctrlEnc(sessionKey, ctrl_code, in_data, ret_data);

        return ret_data;
    }

    /**
     * Returns -2 for packets shorter than the 16-byte header, which decryptCharacteristicData
     * rejects through its non-negative check. Otherwise it returns the codec's result.
     */
    private int decryptPacket(byte[] encryptPacket, int length) {
        if(length < 16) {
            return -2;
        }
        return AESCodec.IoctrlDec(sessionKey, encryptPacket, 0);
    }

}
