/*
 * Shows a settings screen as an expandable list of four groups (phone info and database backup,
 * device list, live view, log tracer) and carries out the action behind each tapped row. onCreate
 * builds the groups and hands them to ExpandableListAdapter, then loadPreferences overlays stored
 * switch values onto the static switchStates map, which other code reads through the static
 * isEnabled accessors. Switch taps write "sw_enabled" or "sw_disabled" to one preference file and
 * update switchStates only when that write commits. The device-adding paths, QR scan and LAN
 * search, end in P2PDevHelper.addDeviceToDbAndList and report to the caller through setResult
 * codes 99, 100 and 101, some of them also finishing the activity.
 */
package com.velvalia.app02hd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torriza.sighthd.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.kyleduo.switchbutton.SwitchButton;
import com.velvalia.Base64;
import com.velvalia.P2PDev;
import com.velvalia.SearchDID;
import com.velvalia.SearchLAN_Result;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.helper.ServerUtilities;
import com.velvalia.utility.AlertDialogCreater;
import com.velvalia.utility.AppAnalysis;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CommonSettingsActivity extends Activity {
    private static final String TAG = "CommonSettingsActivity";
    /**
     * Item ids for list rows, matched in onChildClick and used as keys in switchStates and
     * prefKeys; device rows use negative ids, so these positive constants stay distinct from them.
     */
    public static final int ITEM_DEVICES_INFO = 98;
    public static final int ITEM_QUICK_ADD_DEVICES_FROM_QRCODE = 99;
    public static final int ITEM_QUICK_ADD_ALL_DEVICES = 100;
    public static final int ITEM_FAST_RENAME_DEVICES_NICKNAME = 101;
    public static final int ITEM_SHOW_SESSION_INFO = 102;
    public static final int ITEM_CRASH_LOG = 103;
    public static final int ITEM_GCM_LOG = 104;
    public static final int ITEM_MY_PHONE = 105;
    public static final int ITEM_PARALLEL_CONNECT = 106;
    public static final int ITEM_FORCE_RELAY = 107;
    public static final int ITEM_LIVEVIEW_RECONNECT = 108;
    public static final int ITEM_DATABASE_BACKUP = 109;
    public static final int ITEM_DATABASE_RESTORE = 110;
    /**
     * Static so the public static accessors answer for other code even when this activity isn't
     * open: they return these defaults until an instance's loadPreferences replaces them with
     * stored values, and the values remain after the activity finishes.
     */
    private static HashMap<Integer, Boolean> switchStates = new HashMap<>();
    /**
     * Maps an item id to its key in the preference file; ids without an entry have no stored
     * value, and savePref refuses to write for them.
     */
    private static HashMap<Integer, String> prefKeys = new HashMap<>();
    /**
     * Path handed to DatabaseHelper for backup and restore; set in onCreate.
     */
    private String dbPath;
    private List<GroupEntity> groups;
    private ExpandableListAdapter adapter;
    private ProgressDialog progressDialog;
    private Context context;
    private AppAnalysis appAnalysis;
    /**
     * Gates the verbose switch and preference logging; nothing in this class sets it true.
     */
    private boolean debug = false;
    /**
     * Dispatches a tapped child row by its item id; switch rows and device rows fall to the
     * default branch and do nothing here.
     */
    private ExpandableListView.OnChildClickListener onChildClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
            GroupEntity.GroupItemEntity item = CommonSettingsActivity.this.groups.get(groupPosition).getItem(childPosition);
            // When the group yields no item, returning false leaves the click to the list's
            // default handling.
            if (item == null) {
                return false;
            }
            switch (item.id) {
                case ITEM_QUICK_ADD_DEVICES_FROM_QRCODE:
                    CommonSettingsActivity.this.showPasswordDialog();
                    break;
                case ITEM_QUICK_ADD_ALL_DEVICES:
                    CommonSettingsActivity.this.addAllDevicesFromLanSearch();
                    break;
                case ITEM_FAST_RENAME_DEVICES_NICKNAME:
                    CommonSettingsActivity.this.renameAllDevicesNameFromModelName();
                    break;
                case ITEM_CRASH_LOG:
                    CommonSettingsActivity.this.showLogDialog(new File(CommonSettingsActivity.this.appAnalysis.getCrashLog()));
                    break;
                case ITEM_GCM_LOG:
                    CommonSettingsActivity.this.showLogDialog(new File(CommonSettingsActivity.this.appAnalysis.getGcmLog()));
                    break;
                case ITEM_MY_PHONE:
                    CommonSettingsActivity.this.showMessageDialog("My Phone", CommonSettingsActivity.this.getMyPhoneInfo(),
                            android.R.style.Theme_DeviceDefault_Light_DialogWhenLarge_NoActionBar);
                    break;
                case ITEM_DATABASE_BACKUP:
                    DatabaseHelper.getInstance(CommonSettingsActivity.this.context).backup(CommonSettingsActivity.this.context, CommonSettingsActivity.this.dbPath);
                    break;
                case ITEM_DATABASE_RESTORE:
                    // Result 100 is set only when importDB reports success, so the caller sees the
                    // code only after an actual import.
                    if (DatabaseHelper.getInstance(CommonSettingsActivity.this.context).importDB(CommonSettingsActivity.this.context, CommonSettingsActivity.this.dbPath)) {
                        CommonSettingsActivity.this.setResult(100);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };
    /**
     * Switch views carry their item id in the R.id.tag_item tag; the new state is written to
     * preferences first, and switchStates changes only if that commit returns true, so a failed
     * write leaves switchStates unchanged.
     */
    public View.OnClickListener onSwitchClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            boolean checked = ((SwitchButton) view).isChecked();
            int itemId = ((Integer) view.getTag(R.id.tag_item)).intValue();
            if (CommonSettingsActivity.this.saveSwitchState(itemId, checked)) {
                CommonSettingsActivity.switchStates.put(Integer.valueOf(itemId), Boolean.valueOf(checked));
            }

            if (CommonSettingsActivity.this.debug) {
                Log.i(TAG, "On switch changed, " + CommonSettingsActivity.prefKeys.get(Integer.valueOf(itemId)) + " change to " + checked + " saved value:" + CommonSettingsActivity.switchStates.get(Integer.valueOf(itemId)));
            }

        }
    };
    /**
     * Text of the last decoded barcode; a continuous decoder reports the same code repeatedly, and
     * any result equal to this is ignored. It persists across scanner dialogs for the life of this
     * activity.
     */
    private String lastScanned = "";
    /**
     * The open scanner, if any, so onStart and onStop can resume and pause its camera; null while
     * no scanner dialog is open.
     */
    private DecoratedBarcodeView scannerView;

    static {
        Integer quickAddAll = Integer.valueOf(ITEM_QUICK_ADD_ALL_DEVICES);
        Boolean disabled = Boolean.FALSE;
        switchStates.put(quickAddAll, disabled);
        prefKeys.put(quickAddAll, "quick_add_all_drvices");
        Integer fastRename = Integer.valueOf(ITEM_FAST_RENAME_DEVICES_NICKNAME);
        switchStates.put(fastRename, disabled);
        prefKeys.put(fastRename, "fast_rename_devices_nickname");
        Integer showSessionInfo = Integer.valueOf(ITEM_SHOW_SESSION_INFO);
        switchStates.put(showSessionInfo, disabled);
        prefKeys.put(showSessionInfo, "show_session_info");
        Integer parallelConnect = Integer.valueOf(ITEM_PARALLEL_CONNECT);
        switchStates.put(parallelConnect, disabled);
        prefKeys.put(parallelConnect, "parallel_connect");
        Integer forceRelay = Integer.valueOf(ITEM_FORCE_RELAY);
        switchStates.put(forceRelay, disabled);
        prefKeys.put(forceRelay, "force_relay_connect");
        Integer liveviewReconnect = Integer.valueOf(ITEM_LIVEVIEW_RECONNECT);
        switchStates.put(liveviewReconnect, Boolean.TRUE);
        prefKeys.put(liveviewReconnect, "liveview_reconnect");
    }

    /**
     * The backup row shows the database version from DatabaseHelper as its description.
     */
    private GroupEntity createMyPhoneGroup() {
        GroupEntity group = new GroupEntity(this.context, "My Phone");
        group.getItems().add(this.createTextItem(group, ITEM_MY_PHONE, "My Phone"));
        group.getItems().add(this.createInfoItem(group, ITEM_DATABASE_BACKUP, "Database backup", "Ver:" + DatabaseHelper.getVer(this.context)));
        group.getItems().add(this.createTextItem(group, ITEM_DATABASE_RESTORE, "Database restore"));
        return group;
    }

    /**
     * Lists log rows only for logs that exist when the group is built, so the group can be empty;
     * with no AppAnalysis instance it is always empty.
     */
    private GroupEntity createTracerGroup() {
        GroupEntity group = new GroupEntity(this.context, "Tracer");
        AppAnalysis analysis = this.appAnalysis;
        if (analysis != null) {
            if (analysis.crashLogExist()) {
                group.getItems().add(this.createTextItem(group, ITEM_CRASH_LOG, "App Crash Log"));
            }

            if (this.appAnalysis.GcmLogExist()) {
                group.getItems().add(this.createTextItem(group, ITEM_GCM_LOG, "Google Cloud Message Log"));
            }
        }

        return group;
    }

    /**
     * Called from onStop so a progress dialog doesn't outlive the visible activity; does nothing
     * when none was ever shown or it is already closed.
     */
    private void dismissProgress() {
        ProgressDialog dialog = this.progressDialog;
        if (dialog != null && dialog.isShowing()) {
            this.progressDialog.dismiss();
        }

    }

    // QR payload: base64 of "did,model,password,name"
    private Drawable createQrCodeDrawable(P2PDev dev, int size) {
        Drawable drawable = null;
        StringBuilder builder = new StringBuilder();
        builder.append(dev.m_devID);
        builder.append(",");
        builder.append(dev.getModelName());
        builder.append(",");
        builder.append(dev.getView_pwd());
        builder.append(",");
        builder.append(dev.getCam_name());
        // The joined text is Base64-encoded before drawing, which the scanner's isBase64 branch
        // decodes back into its fields.
        String content = Base64.base64Encode(builder.toString());

        // Returns null when encoding throws WriterException or yields no bitmap, leaving the row
        // without an icon; the bitmap is square, size pixels on each side.
        try {
            Bitmap bitmap = (new BarcodeEncoder()).encodeBitmap(content, BarcodeFormat.QR_CODE, size, size);
            if (bitmap != null) {
                drawable = new BitmapDrawable(this.getResources(), bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        return drawable;
    }

    /**
     * Linear search over all groups for the first item with this id; negative ids, which device
     * rows use, return null at once, so updateItemChecked never touches device rows.
     */
    private GroupEntity.GroupItemEntity findItem(int itemId) {
        GroupEntity.GroupItemEntity found = null;
        if (itemId >= 0) {
            for (GroupEntity group : this.groups) {
                for (GroupEntity.GroupItemEntity item : group.getItems()) {
                    if (item.id == itemId) {
                        found = item;
                        break;
                    }
                }

                if (found != null) {
                    return found;
                }
            }
        }

        return found;
    }

    /**
     * One-line summary for the INFO row, e.g. "Total:5\nConnected:2"; computed once when the group
     * is built and not refreshed afterwards.
     */
    private String getDevicesInfo() {
        P2PDevHelper helper = P2PDevHelper.getInstance(this.context);
        return "Total:" + helper.getDevsCount() + "\nConnected:" + helper.getDevsConnectedCount();
    }

    /**
     * Appends one entry per non-loopback, non-link-local address: IPv4 as "Name:wlan0 IP=…" on one
     * line, IPv6 with its address on the following line. On SocketException the text built so far
     * is returned, at minimum the header.
     */
    private String getNetInterfaceInfo() {
        StringBuilder builder = new StringBuilder("Net Interface:");

        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();

            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();

                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress() && address instanceof Inet4Address) {
                        builder.append("\nName:");
                        builder.append(networkInterface.getName());
                        builder.append(" IP=");
                        builder.append(address.getHostAddress());
                    }

                    if (!address.isLoopbackAddress() && !address.isLinkLocalAddress() && address instanceof Inet6Address) {
                        builder.append("\nName:");
                        builder.append(networkInterface.getName());
                        builder.append("\nIPV6=");
                        builder.append(address.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * Text for the My Phone dialog: a fixed SDK line, the interface list, P2P network info and the
     * push notification token, separated by blank lines.
     */
    private String getMyPhoneInfo() {
        String sdkInfo = "SDK ver:1.1.47\n\n" + this.getNetInterfaceInfo();
        String p2pInfo = sdkInfo + "\n\nP2P Info:" + P2PDev.getNetInfo();
        StringBuilder builder = new StringBuilder();
        builder.append(p2pInfo);
        builder.append("\n\nNotification token:\n");
        builder.append(ServerUtilities.getInstance().getToken());
        return builder.toString();
    }

    /**
     * Returns null when the item has no pref key or nothing has been stored under it yet.
     */
    private String getPrefValue(int itemId) {
        return this.getPrefString(prefKeys.get(itemId));
    }

    private String getPrefString(String key) {
        // Mode 0 is Context.MODE_PRIVATE; savePref writes to the same file name.
        return key != null ? this.getSharedPreferences("preference_common_settings", 0).getString(key, null) : null;
    }

    /**
     * Only the exact string "sw_enabled" counts; "sw_disabled", any other value or a missing value
     * all give false.
     */
    private boolean isPrefEnabled(int itemId) {
        String value = this.getPrefValue(itemId);
        return value != null && value.equals("sw_enabled");
    }

    /**
     * The adapter must exist before loadPreferences runs, because updateItemChecked skips rows
     * while adapter is null.
     */
    private void setupExpandableList() {
        ExpandableListView listView = (ExpandableListView) this.findViewById(R.id.expandableListView);
        this.adapter = new ExpandableListAdapter(this, listView, this.groups, this.onSwitchClickListener);
        listView.setAdapter(this.adapter);
        listView.setOnChildClickListener(this.onChildClickListener);
        this.loadPreferences();
    }

    /**
     * Passes the two LAN-search flags from the library's bool resources; results arrive through
     * the given callback.
     */
    private void searchLan(SearchDID.searchLANCallback callback) {
        SearchDID.geInstance(this.context).searchLAN(3, callback, this.getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.lan_search_unencrypted), this.getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.lan_search_encrypt));
    }

    /**
     * The dialog and button arguments are ignored; the typed text, possibly empty, becomes the
     * password for scanned devices that carry none.
     */
    private void onPasswordEntered(EditText passwordText, DialogInterface dialog, int which) {
        this.showQrScanner(passwordText.getText().toString());
    }

    private void shareLog(File file, View view) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(1);
            uri = FileProvider.getUriForFile(this, "com.jswpac.connectu.gcm.provider", file);
        } else {
            uri = Uri.fromFile(file);
        }

        intent.putExtra("android.intent.extra.STREAM", uri);
        this.startActivity(Intent.createChooser(intent, "Share Log using"));
    }

    private boolean loadSwitchState(int itemId) {
        return this.isPrefEnabled(itemId);
    }

    /**
     * Overlays stored values onto switchStates: an id with a stored string takes isPrefEnabled's
     * answer, otherwise it keeps its current value, and the row's checked state follows. Replacing
     * the value of an existing key is not a structural change, so the put inside the entry loop
     * does not throw ConcurrentModificationException.
     */
    private void loadPreferences() {
        for (Map.Entry<Integer, Boolean> entry : switchStates.entrySet()) {
            int itemId = entry.getKey().intValue();
            boolean enabled = entry.getValue().booleanValue();
            if (this.getPrefValue(itemId) != null) {
                enabled = this.loadSwitchState(itemId);
            }

            switchStates.put(itemId, enabled);
            this.updateItemChecked(itemId, enabled);
            if (this.debug) {
                Log.v(TAG, "Load preferences, key:" + prefKeys.get(Integer.valueOf(itemId)) + " vaule:" + enabled);
            }
        }
    }

    /**
     * Group order here is the display order; onChildClick indexes groups by the list's group
     * position, so the two stay in step only while this list is the adapter's list.
     */
    private void initGroups() {
        this.groups = new ArrayList<>();
        this.groups.add(this.createMyPhoneGroup());
        this.groups.add(this.createDevicesGroup());
        this.groups.add(this.createLiveViewGroup());
        this.groups.add(this.createTracerGroup());
    }

    // Reads the file in chunks of up to 128 KB, one string per chunk
    private List<String> readLogFile(File file) {
        // Example: a 300 KB file gives at least three strings, each shown as one row. An empty
        // file gives an empty list; any IOException, including a missing file, gives null. Bytes
        // are decoded with the platform default charset.
        List<String> lines = new ArrayList<>();

        try (FileInputStream stream = new FileInputStream(file)) {
            byte[] buffer = new byte[131072];

            while (true) {
                int read = stream.read(buffer);
                if (read == -1) {
                    return lines;
                }

                byte[] chunk = Arrays.copyOf(buffer, read);
                lines.add(new String(chunk));
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Changes only the row model and refreshes the list; switchStates and preferences are
     * untouched.
     */
    private void updateItemChecked(int itemId, boolean checked) {
        GroupEntity.GroupItemEntity item = this.findItem(itemId);
        if (item != null && this.adapter != null) {
            item.checked = checked;
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Null or empty keys and values are refused with false; commit writes synchronously and
     * returns whether it succeeded, which the switch listener relies on.
     */
    private boolean savePref(String key, String value) {
        if (key != null && key.length() != 0 && value != null && value.length() != 0) {
            return this.getSharedPreferences("preference_common_settings", 0).edit().putString(key, value).commit();
        }

        return false;
    }

    /**
     * Opens a large dialog with a continuous decoder limited to QR and Code 128. Each new result
     * of at least 15 chars is tried in order as a bare DID, a comma-separated v3 code, Base64
     * text, then a DID found inside the string; a result matching none is dropped without notice.
     */
    private void showQrScanner(String password) {
        AlertDialog dialog = AlertDialogCreater.getLargeAlertDialog(this.context, R.layout.settings_scan_qr_code);
        DecoratedBarcodeView barcodeView = (DecoratedBarcodeView) dialog.findViewById(R.id.barcode_scanner);
        barcodeView.setStatusText("");
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Arrays.asList(new BarcodeFormat[]{BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128})));
        barcodeView.decodeContinuous(new BarcodeCallback() {
            public void barcodeResult(BarcodeResult result) {
                if (result.getText() != null && !result.getText().equals(lastScanned)) {
                    lastScanned = result.getText();
                    if (lastScanned != null && lastScanned.length() >= 15) {
                        if (P2PDev.checkDidPattern(lastScanned)) {
                            addDeviceWithDid(lastScanned, password);
                        } else if (P2PDev.isQrCodeV3(lastScanned)) {
                            // For the v3 form the first two fields are DID and model, and the
                            // password is the one typed earlier.
                            String[] parts = lastScanned.split(",");
                            addDeviceWithInfo(parts[0], parts[1], password);
                        } else if (P2PDev.isBase64(lastScanned)) {
                            byte[] bytes = lastScanned.getBytes();
                            // Decoded text can be a bare DID, the four-field form made by
                            // createQrCodeDrawable (DID, model, password, name) or three fields
                            // (DID, model, password); in the field forms the encoded password is
                            // used instead of the typed one, and anything else shows the decoded
                            // text in a toast.
                            String decoded = new String(Base64.base64Decode(bytes, 0, bytes.length));
                            String[] parts = decoded.split(",");
                            if (P2PDev.checkDidPattern(decoded)) {
                                addDeviceWithDid(decoded, password);
                            } else if (parts.length == 4 && P2PDev.checkDidPattern(parts[0])) {
                                saveNewDevice(parts[0], parts[1], parts[2], parts[3]);
                            } else if (parts.length == 3 && P2PDev.checkDidPattern(parts[0])) {
                                addDeviceWithInfo(parts[0], parts[1], parts[2]);
                            } else {
                                Toast.makeText(context, getString(R.string.info_connect_wrong_did) + "\n" + decoded, Toast.LENGTH_SHORT).show();
                            }
                        } else if (P2PDev.findDidInStringArrays(lastScanned) != null) {
                            addDeviceWithDid(P2PDev.findDidInStringArrays(lastScanned), password);
                        }
                    }
                }
            }

            public void possibleResultPoints(List<ResultPoint> points) {
            }
        });
        // Recorded in scannerView so lifecycle callbacks can pause it; the dismiss listener pauses
        // it and clears the field so onStart won't restart a closed scanner.
        barcodeView.resume();
        this.scannerView = barcodeView;
        dialog.findViewById(R.id.btn_cancel_barcode_scanner).setOnClickListener(view -> dialog.dismiss());
        dialog.setOnDismissListener(dialogInterface -> {
            barcodeView.pause();
            this.scannerView = null;
        });
    }

    private void showMessageDialog(String title, String message, int theme) {
        // Not cancelable, so only the button (-2 is BUTTON_NEGATIVE) closes it.
        AlertDialog dialog = (new AlertDialog.Builder(this.context, theme)).setTitle(title).setMessage(message).setCancelable(false).create();
        dialog.setButton(-2, "OK", (dialogInterface, which) -> dialog.dismiss());
        dialog.show();
    }

    /**
     * No check is made on the typed text, and only the OK button leads on to the scanner; layout
     * params of -1 are MATCH_PARENT.
     */
    private void showPasswordDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.Hint_password);
        builder.setMessage(R.string.tips_input_password);
        EditText passwordText = new EditText(this.context);
        passwordText.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        builder.setView(passwordText);
        builder.setPositiveButton(this.context.getText(R.string.btn_ok), (dialog, which) -> this.onPasswordEntered(passwordText, dialog, which));
        builder.show();
    }

    public static boolean forceRelayEnabled() {
        return isEnabled(ITEM_FORCE_RELAY);
    }

    /**
     * Non-cancelable, so it stays until dismissProgress, the LAN search result or onStop removes
     * it.
     */
    private void showProgress(String title, String message) {
        this.progressDialog = ProgressDialog.show(this.context, title, message);
        this.progressDialog.setCancelable(false);
    }

    /**
     * Returns false without writing when the item has no pref key.
     */
    private boolean saveSwitchState(int itemId, boolean enabled) {
        return this.savePref(prefKeys.get(itemId), enabled ? "sw_enabled" : "sw_disabled");
    }

    /**
     * Ids not in switchStates, such as the info rows, report false.
     */
    public static boolean isEnabled(int itemId) {
        return switchStates.get(Integer.valueOf(itemId)) == null ? false : switchStates.get(Integer.valueOf(itemId)).booleanValue();
    }

    public static boolean liveviewReconnectEnabled() {
        return isEnabled(ITEM_LIVEVIEW_RECONNECT);
    }

    public static boolean parallelConnectEnabled() {
        return isEnabled(ITEM_PARALLEL_CONNECT);
    }

    private void addDeviceWithDid(String did, String password) {
        // No model name, so the success toast shows only the DID.
        this.addDeviceWithInfo(did, null, password);
    }

    /**
     * DIDs failing the pattern check are ignored; the default name is "HD-" plus the second
     * dash-separated DID field, e.g. DID "ABC-123456-XYZ" is named "HD-123456".
     */
    private void addDeviceWithInfo(String did, String modelName, String password) {
        if (!P2PDev.checkDidPattern(did)) {
            return;
        }

        this.saveNewDevice(did, modelName, password, "HD-" + did.split("-")[1]);
    }

    public static boolean showSessionInfoEnabled() {
        return isEnabled(ITEM_SHOW_SESSION_INFO);
    }

    /**
     * Result 99 and a toast come only when the helper reports the device was added; otherwise
     * nothing is reported.
     */
    private void saveNewDevice(String did, String modelName, String password, String name) {
        if (P2PDevHelper.getInstance(this.context).addDeviceToDbAndList(did, name, password)) {
            StringBuilder builder = new StringBuilder();
            builder.append("new devices found. ");
            builder.append(did);
            builder.append(modelName == null ? "" : " " + modelName);
            Alert.showToast(this.context, builder.toString());
            this.setResult(99);
        }

    }

    /**
     * Fixed rows first, then one info row per device titled "name(model)\nDID", plus " v" and
     * firmware when known, e.g. "Door(M1)\nABC-123456-XYZ v2.1"; the description tells whether the
     * device is push-registered and the icon is a 180-pixel QR code.
     */
    private GroupEntity createDevicesGroup() {
        GroupEntity group = new GroupEntity(this.context, "Devices list");
        group.getItems().add(this.createSwitchItem(group, ITEM_PARALLEL_CONNECT, "Parallel Connect"));
        group.getItems().add(this.createSwitchItem(group, ITEM_FORCE_RELAY, "Force relay connect"));
        group.getItems().add(this.createTextItem(group, ITEM_QUICK_ADD_ALL_DEVICES, "Quick add all devices"));
        group.getItems().add(this.createTextItem(group, ITEM_FAST_RENAME_DEVICES_NICKNAME, "Quick change nickname"));
        group.getItems().add(this.createInfoItem(group, ITEM_DEVICES_INFO, "INFO", this.getDevicesInfo()));

        for (P2PDev dev : P2PDevHelper.getInstance(this.context).getMsDevs()) {
            StringBuilder nameBuilder = new StringBuilder();
            nameBuilder.append(dev.getCam_name());
            nameBuilder.append("(");
            nameBuilder.append(dev.getModelName());
            nameBuilder.append(")");
            StringBuilder titleBuilder = new StringBuilder();
            titleBuilder.append(nameBuilder.toString());
            titleBuilder.append("\n");
            titleBuilder.append(dev.getDev_id1());
            String title = titleBuilder.toString();
            if (dev.getCameraFw().length() > 0) {
                StringBuilder fwBuilder = new StringBuilder();
                fwBuilder.append(title);
                fwBuilder.append(" v");
                fwBuilder.append(dev.getCameraFw());
                title = fwBuilder.toString();
            }

            String mapping;
            if (dev.isFcmRegistered()) {
                mapping = "mapped";
            } else {
                mapping = "unmapped";
            }

            // Device rows use the negated database id as item id, cast to int, so they never
            // match an item constant.
            GroupEntity.GroupItemEntity item = this.createInfoItem(group, -(int) dev.get_id(), title, mapping);
            item.icon = this.createQrCodeDrawable(dev, 180);
            group.getItems().add(item);
        }

        return group;
    }

    /**
     * Switch rows get an empty description; text rows are info rows with an empty description and
     * a hidden switch.
     */
    private GroupEntity.GroupItemEntity createSwitchItem(GroupEntity group, int itemId, String title) {
        return this.createItem(group, itemId, title, "", true);
    }

    private GroupEntity.GroupItemEntity createItem(GroupEntity group, int itemId, String title, String desc, boolean hasSwitch) {
        GroupEntity.GroupItemEntity item = group.new GroupItemEntity();
        item.id = itemId;
        item.title = title;
        item.desc = desc;
        // View.VISIBLE or View.GONE for the item's switch
        item.switchVisibility = hasSwitch ? 0 : 8;
        return item;
    }

    private GroupEntity.GroupItemEntity createTextItem(GroupEntity group, int itemId, String title) {
        return this.createInfoItem(group, itemId, title, "");
    }

    private GroupEntity.GroupItemEntity createInfoItem(GroupEntity group, int itemId, String title, String desc) {
        return this.createItem(group, itemId, title, desc, false);
    }

    /**
     * Both rows are switches whose states feed showSessionInfoEnabled and
     * liveviewReconnectEnabled.
     */
    private GroupEntity createLiveViewGroup() {
        GroupEntity group = new GroupEntity(this.context, "Live view");
        group.getItems().add(this.createSwitchItem(group, ITEM_SHOW_SESSION_INFO, "Show Session Info"));
        group.getItems().add(this.createSwitchItem(group, ITEM_LIVEVIEW_RECONNECT, "Auto reconnect"));
        return group;
    }

    /**
     * Shows a non-cancelable progress dialog and runs the LAN search on a new thread; the callback
     * adds every reported DID not already in the device list.
     */
    protected void addAllDevicesFromLanSearch() {
        this.showProgress(this.getString(R.string.setting_wizard_searching_for_camera), this.getString(R.string.tips_waiting));
        SearchDID.searchLANCallback callback = new SearchDID.searchLANCallback() {
            // A DID failing the pattern check counts as unknown, so it still reaches
            // addDeviceToDbAndList; matching against existing DIDs ignores case.
            private boolean isDeviceKnown(String did) {
                if (P2PDev.checkDidPattern(did)) {
                    for (P2PDev dev : P2PDevHelper.getInstance(CommonSettingsActivity.this.context).getMsDevs()) {
                        if (did.equalsIgnoreCase(dev.getDev_id1())) {
                            return true;
                        }
                    }
                }

                return false;
            }

            private void showResult(int added) {
                if (CommonSettingsActivity.this.progressDialog != null) {
                    CommonSettingsActivity.this.progressDialog.dismiss();
                }

                Alert.showToast(CommonSettingsActivity.this.context, added > 0 ? added + " devices added." : "new devices not found.");
            }

            // Dismissal and the toast are posted through runOnUiThread, since dialogs and toasts
            // belong on the UI thread.
            private void showResultOnUi(int added) {
                CommonSettingsActivity.this.runOnUiThread(() -> showResult(added));
            }

            public void onFetchDeviceListCompleted(LinkedList<SearchLAN_Result> results) {
                int added = 0;

                for (SearchLAN_Result result : results) {
                    if (!this.isDeviceKnown(result.getDevId())) {
                        // A three-part DID gets its middle part, minus the first three chars,
                        // appended to the reported name, e.g. name "IPCAM" and DID
                        // "ABC-0001234-XYZ" give "IPCAM1234"; each device is stored with a fixed
                        // password.
                        String[] parts = result.getDevId().split("-");
                        String deviceName = result.getDeviceName();
                        if (parts.length == 3) {
                            deviceName = deviceName + parts[1].substring(3);
                        }

                        if (P2PDevHelper.getInstance(CommonSettingsActivity.this.context).addDeviceToDbAndList(result.getDevId(), deviceName, "0000")) {
                            ++added;
                        }

                        Log.v(TAG, "Add " + result.getDevId() + " to db");
                    }
                }

                this.showResultOnUi(added);
                // When anything was added the activity finishes with result 100; with nothing
                // added it stays open after the toast.
                if (added > 0) {
                    CommonSettingsActivity.this.setResult(100);
                    CommonSettingsActivity.this.finish();
                }

            }
        };
        (new Thread(() -> this.searchLan(callback))).start();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.appAnalysis = AppAnalysis.getInstance();
        String storageRoot = P2PDev.getStorageRoot();
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(storageRoot);
        pathBuilder.append(File.separator);
        pathBuilder.append(this.getResources().getString(R.string.app_name));
        this.dbPath = pathBuilder.toString();
        // dbPath becomes the storage root, the app name and "camera.db" when the folder exists or
        // can be created; otherwise it stays the folder path.
        if (P2PDev.checkFolderExistAndMake(this.dbPath)) {
            this.dbPath = this.dbPath + File.separator + "camera.db";
        }

        // context must be set before initGroups, because every group builder passes context to GroupEntity and
        // the helpers. appAnalysis is likewise set first so the Tracer group can list the logs.
        this.context = this;
        this.setContentView(R.layout.activity_common_settings);
        this.initGroups();
        this.setupExpandableList();
    }

    /**
     * Restarts the camera of a scanner dialog still open when the activity was stopped.
     */
    protected void onStart() {
        super.onStart();
        if (this.scannerView != null) {
            this.scannerView.resume();
        }
    }

    protected void onStop() {
        // Dismisses progress and pauses any open scanner so neither keeps running while the
        // activity is not visible.
        this.dismissProgress();
        if (this.scannerView != null) {
            this.scannerView.pause();
        }
        super.onStop();
    }

    /**
     * Runs on the calling thread: for each device with a model name, keeps a nickname that is set
     * and not "IPCAM", otherwise builds model, "-" and the middle DID part from its fourth char,
     * e.g. model "M1" and DID "ABC-0001234-XYZ" give "M1-1234". Writes the name to the device
     * object and the database, then finishes with result 101; devices without a model name are
     * left as they are.
     */
    protected void renameAllDevicesNameFromModelName() {
        this.showProgress("Rename all devices", this.getString(R.string.tips_waiting));

        for (P2PDev dev : P2PDevHelper.getInstance(this.context).getMsDevs()) {
            if (dev.getModelName().length() != 0) {
                String nickname;
                if (dev.getNickname().length() != 0 && !dev.getNickname().equals("IPCAM")) {
                    nickname = dev.getNickname();
                } else {
                    StringBuilder builder = new StringBuilder();
                    builder.append(dev.getModelName());
                    builder.append("-");
                    builder.append(dev.getDev_id1().split("-")[1].substring(3));
                    nickname = builder.toString();
                }

                dev.setCam_name(nickname);
                DatabaseHelper.updateCameraName(this.context, nickname, dev.get_id());
            }
        }

        this.setResult(101);
        this.finish();
    }

    protected void showLogDialog(File file) {
        // Reads the whole file before showing anything; when readLogFile returns null no dialog
        // appears.
        List<String> lines = this.readLogFile(file);
        if (lines != null) {
            final Dialog dialog = (new AlertDialog.Builder(this.getWindow().getContext(), android.R.style.Theme_DeviceDefault_DialogWhenLarge_NoActionBar)).create();
            // Feature 1 is Window.FEATURE_NO_TITLE, requested before show as requestWindowFeature
            // requires; the content and its buttons are set up after show.
            dialog.requestWindowFeature(1);
            dialog.show();
            dialog.setContentView(R.layout.dialog_scroll_view);
            RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new MyAdapter(lines));
            Button closeButton = (Button) dialog.findViewById(R.id.dialogScrollClose);
            Button deleteButton = (Button) dialog.findViewById(R.id.dialogScrollDelect);
            Button shareButton = (Button) dialog.findViewById(R.id.dialogShare);
            if (closeButton != null) {
                closeButton.setOnClickListener(view -> dialog.dismiss());
            }

            if (deleteButton != null) {
                // Delete removes the file from disk but not the Tracer row, which was built in
                // onCreate.
                deleteButton.setOnClickListener(view -> {
                    if (file.exists()) {
                        file.delete();
                    }

                    dialog.dismiss();
                });
            }

            if (shareButton != null) {
                shareButton.setOnClickListener(view -> this.shareLog(file, view));
            }
        }
    }

    /**
     * One row per chunk from readLogFile; the list is held by the reference passed in.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.LogViewHolder> {
        private List<String> lines;

        MyAdapter(List<String> lines) {
            this.lines = lines;
        }

        @Override
        public int getItemCount() {
            return this.lines.size();
        }

        @Override
        public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
            holder.textView.setText(this.lines.get(position));
        }

        @Override
        @NonNull
        public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root view of dialog_log_item must be a TextView, as the cast requires.
            TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_log_item, parent, false);
            return new LogViewHolder(textView);
        }

        class LogViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            LogViewHolder(TextView textView) {
                super(textView);
                this.textView = textView;
            }
        }
    }
}
