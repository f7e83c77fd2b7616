/*
 * Runs a camera-adding wizard inside one activity. It swaps step fragments in main_container and
 * reacts to the fragmentCallBack actions those fragments send. To reach a camera it either joins
 * the camera's Wi-Fi access point or searches the LAN for device IDs, then connects through
 * P2PDev, sends password and Wi-Fi settings, stores the camera and finishes with a result. Two
 * handlers move the flow forward: searchHandler handles Wi-Fi enabling, access point rescans and
 * LAN search results, and ioCtrlHandler turns connection states and device responses into next
 * steps. The flags set by those responses decide in saveIfReady when the camera is saved; onResume
 * starts the wizard once, and onDestroy stops the connection and restores the saved network state.
 */
package com.velvalia.wizard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torriza.sighthd.R;
import com.p2p.extend.Ex_SWifiAp;
import com.p2p.extend.Packet;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.SearchDID;
import com.velvalia.SearchLAN_Result;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.ActivitySetting;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.NetworkHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.utility.AlertDialogCreater;
import com.zenrelin.CommonTools;
import com.zenrelin.JswOmgWebController;
import com.zenrelin.wizard.NewSetupCameraActivity;
import com.util.Styles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import jsw.android.os.CountDownTimer;

/**
 * Implements FragmentCallBack so step fragments report choices through fragmentCallBack, and the
 * two P2PDev listener interfaces so connection states and device responses reach ioCtrlHandler.
 */
public class FragmentActivityWizard extends FragmentActivity implements
		FragmentCallBack, IAVListener, IRecvIOCtrlListener {

	public static final int RESULT_REQ_CODE_ADD = 0;
	public static final int RESULT_REQ_CODE_BLE = 1;
	/**
	 * The three settings request codes also serve as searchHandler message ids.
	 * RESULT_REQ_CODE_WIFI_SETTINGS means Wi-Fi came on, RESULT_REQ_CODE_GPS_SETTINGS means it
	 * could not be turned on, and RESULT_REQ_CODE_MOBILE_SETTINGS starts the LAN search.
	 */
	public static final int RESULT_REQ_CODE_WIFI_SETTINGS = 1001;
	public static final int RESULT_REQ_CODE_GPS_SETTINGS = 1002;
	public static final int RESULT_REQ_CODE_MOBILE_SETTINGS = 1003;
	/**
	 * Bundle keys a fragment fills when calling fragmentCallBack: the action code, and for
	 * CONNECT_SOFT_AP an index into the current Wi-Fi scan list.
	 */
	public static final String CALL_BACK_ACTION = "action";
	public static final String RESULT_INDEX = "index";
	/**
	 * Action codes read from CALL_BACK_ACTION in fragmentCallBack. DEVICES_NOT_FOUND and
	 * LAN_DEVICES_NOT_FOUND are also searchHandler message ids.
	 */
	public static final int ADD_DEVICES = 1;
	public static final int ADD_EXIST_DEVICES = 2;
	public static final int ADD_BATTERY_CAM_KIT = 3;
	public static final int ADD_BLE_CAM = 4;
	public static final int SEARCH_LAN_DEVICES = 5;
	public static final int SEARCH_WIRED_DEVICES = 6;
	public static final int SEARCH_DEVICES = 12;
	public static final int BATTERY_CAM_KIT_TIPS = 11;
	public static final int CONNECT_SOFT_AP = 13;
	public static final int FOUND_DEVICES = 14;
	public static final int DEVICES_NOT_FOUND = 15;
	public static final int LAN_DEVICES_NOT_FOUND = 16;
	public static final int RE_SCAN_SOFT_AP = 17;
	public static final int SETUP_CAMERA_PASSWORD = 18;
	public static final int SETUP_CAMERA_WIFI = 19;
	public static final int CANCEL_SETUP_WIFI = 20;
	public static final int CANCEL_WIZARD = 21;
	/**
	 * Camera type codes. CAMERA_TYPE holds one of them, and it changes how connection results, the
	 * Wi-Fi list response and saveIfReady proceed.
	 */
	public static final int SELECT_IP_CAM = 31;
	public static final int SELECT_SENSOR_CAM = 32;
	public static final int SELECT_DOORBELL_CAM = 33;
	public static final int SELECT_BAT_CAM_KIT = 34;
	public static final int SELECT_OUTDOOR_CAM = 35;
	public static final int SELECT_OUTDOOR_PT_CAM = 36;
	public static final int SELECT_INDOOR_PT_CAM = 37;
	public static final int SELECT_WIRE_CAM = 38;
	public static final int SAVE_CAMERA_TO_DB = 50;
	/**
	 * Static, so it outlives the activity and can be read through getCameraType. startMode,
	 * startWizard and the wired search paths overwrite it.
	 */
	public static int CAMERA_TYPE = SELECT_IP_CAM; // default
	/**
	 * The access point the camera is told to join in response 22 and in SETUP_CAMERA_WIFI.
	 * CANCEL_SETUP_WIFI replaces it.
	 */
	public static Ex_SWifiAp mWifi;
	/**
	 * Holds the SSID of the camera access point being joined, or the phone's current SSID in a
	 * direct search. It names the camera and lets the receiver check which network was joined.
	 */
	private static String cameraSSID;
	public static String newPassword;
	public static String wifiPassword;
	/**
	 * Cleared and refilled by each response 28 with the access points the camera reports; read
	 * through getCameraWifiList.
	 */
	private static ArrayList<Ex_SWifiAp> cameraWifiList= new ArrayList<Ex_SWifiAp>();
	private WizardHelper wizardHelper;
	private Context context;
	public  NetworkHelper netHelper;
	private FragmentManager fragmentManager;
	private FragmentTransaction fragmentTransaction;
	private FragmentMenu menuFragment;
	private FragmentAddDevice addDeviceFragment;
	private FragmentAddOutdoorCamera addOutdoorCameraFragment;
	private FragmentAddSensorCamera addSensorCameraFragment;
	private FragmentAddBatteryCameraKitMenu addBatteryKitMenuFragment;
	private FragmentAddBatteryCameraKitTips addBatteryKitTipsFragment;
	private FragmentAddBatteryCameraKit addBatteryKitFragment;
	private FragmentSearchDevices searchDevicesFragment;
	private FragmentFoundDevices foundDevicesFragment;
	private FragmentNotFoundDevices notFoundDevicesFragment;
	private FragmentSetupPassword setupPasswordFragment;
	private FragmentSetupWifiNetwork setupWifiFragment;
	private FragmentOutdoorCameraReset outdoorCameraResetFragment;
	/**
	 * Kept so the receiver can request the same access point again when the phone lands on another
	 * network.
	 */
	private ScanResult selectedScanResult;
	private WifiStateReceiver wifiStateReceiver;
	private IntentFilter intentFilter;
	private CountDownTimer countDownTimer;
	private RelativeLayout debugLayout;
	private TextView debugText, countdownText;
	/**
	 * Set by startMode. isSelectIpCamera and isSelectSensorCamera compare against it, so it picks
	 * the flow as well as the scan filter; with the initial value the wizard behaves as for an IP
	 * camera.
	 */
	private String ssidPrefix = "HD-";
	/**
	 * Both passwords are replaced from resources in onCreate.
	 */
	private String wifiDirectPassword = "12345678";
	private String defaultPassword = "123456";
	private P2PDev dev;
	/**
	 * A value of -1 means no state is saved. onResume sets it, and onDestroy resets it to -1 once
	 * the restore succeeds.
	 */
	private int savedNetworkStatus = -1;
	/**
	 * Set by startWizard. Once it is true, onResume returns early, so coming back from settings or
	 * child activities does not restart the wizard.
	 */
	private boolean wizardStarted = false;
	/**
	 * Mobile data state at onCreate. finishOrCheckInternet compares it with the current state.
	 */
	private boolean mobileDataEnabled = false;
	private boolean lanSearchUnencrypted = false;
	private boolean lanSearchEncrypted = false;
	private boolean enhancePasswordRule = false;
	/**
	 * Set by responses 22, 50 and 30 and read by saveIfReady and checkViewAndAdminPassword.
	 * showSetupPasswordFragment clears the two password flags.
	 */
	private boolean viewPasswordSet = false;
	private boolean adminPasswordSet = false;
	private boolean wifiSettingSet = false;
	/**
	 * Cleared when a sensor camera is handed off to NewSetupCameraActivity, so onDestroy then
	 * leaves the network as it is.
	 */
	private boolean restoreNetworkOnExit = true;
	/**
	 * Shared by both result dialogs and SearchResultListAdapter, which reads it live. Additions
	 * from the search thread are made on the UI thread.
	 */
	private List<SearchLAN_Result> searchResults = new ArrayList<SearchLAN_Result>();
	private ProgressDialog progressDialog = null;
	private ImageView progressImageView;
	/**
	 * Stays null if the progress image holds no drawable; showProgress and hideProgress do nothing
	 * while it is null.
	 */
	private AnimationDrawable animationDrawable = null;

	@SuppressLint("HandlerLeak")
	private Handler searchHandler = new Handler() {
		private void finishAfterCancel(DialogInterface dialog, int which) {
			FragmentActivityWizard.this.setResult(Activity.RESULT_CANCELED);
			FragmentActivityWizard.this.finish();
		}

		// Called on a new thread from the RESULT_REQ_CODE_MOBILE_SETTINGS case. Results arrive
		// through searchCallback.
		private void startLanSearch() {
			SearchDID.geInstance(context) //
					.searchLAN(3, lanSearchUnencrypted, lanSearchEncrypted,
							searchCallback, true);
		}

		// Used only by startLanSearch. searchForCamera and the outdoor list collect results
		// through addSearchResults instead.
		private SearchDID.searchLANCallback searchCallback = new SearchDID.searchLANCallback() {

			private void onNoMatchCancel(DialogInterface dialog, int which) {
				FragmentActivityWizard.this.setResult(Activity.RESULT_CANCELED);
				FragmentActivityWizard.this.finish();
			}

			// position indexes searchResults, which the adapter shows in the same order.
			private void onResultClicked(AlertDialog dialog,
					AdapterView parent, View view, int position, long id) {
				SearchLAN_Result devInfo = searchResults.get(position);
				if (devInfo != null) {
					connectToDevice(devInfo.getDevId());
				}
				dialog.dismiss();
			}

			// OK cancels the wizard with RESULT_CANCELED. The dialog is skipped if the activity is
			// finishing, so nothing is attached to a closing window.
			private void showErrorDialog(int resId) {
				if (FragmentActivityWizard.this.isFinishing())
					return;

				AlertDialog alertDialog = new AlertDialog.Builder(
						FragmentActivityWizard.this,
						AlertDialog.THEME_HOLO_LIGHT)
						.setTitle(getText(R.string.tips))
						.setMessage(getText(resId))
						.setPositiveButton(
								Styles.getStyledDialogButtonText(getText(R.string.btn_ok)),
								(d, w) -> onNoMatchCancel(d, w)).show();
			}

			// Rebuilds searchResults from the search list. It drops DIDs already saved (exact
			// match) and, unless engineering mode is on, DIDs that fail camera_did_filter or
			// appear in device_blacklist.
			private void showResultsDialog(LinkedList<SearchLAN_Result> resultList) {
				if (isFinishing())
					return; // prevent leaked window

				searchResults.clear();
				AlertDialog devDialog = new AlertDialog.Builder(context,
						AlertDialog.THEME_HOLO_LIGHT).create();
				devDialog.setTitle(getText(R.string.title_dlg_search));
				devDialog.setIcon(android.R.drawable.ic_menu_more);
				View view = devDialog.getLayoutInflater().inflate(
						R.layout.search_dev, null);
				devDialog.setView(view);
				devDialog.setCancelable(false);
				// This dialog has no rescan button; btn_back only closes it.
				view.findViewById(R.id.btn_again)
						.setVisibility(View.GONE);

				ListView lstDev = (ListView) view
						.findViewById(R.id.lstSearchResult);
				Button btnSearch = (Button) view.findViewById(R.id.btn_back);
				for (SearchLAN_Result res : resultList) {
					boolean contains = false;
					for (P2PDev dev : P2PDevHelper.getInstance(context)
							.getMsDevs()) {
						if (res.getDevId().equals(dev.getDev_id1())) {
							contains = true;
							Log.d("did match", res.getDevId() + " is in contains " + dev.getDev_id1());
							break;
						}
					}
					if (contains)
						continue;

					if (ActivityMain.b_Engineering_type || (
							isSupportedDid(res.getDevId()) && !isBlacklisted(res.getDevId()))) {
						searchResults.add(res);
					}
				}
				lstDev.setAdapter(new SearchResultListAdapter(devDialog.getLayoutInflater()));
				lstDev.setOnItemClickListener((parent, itemView, position, id) -> onResultClicked(devDialog,
						parent, itemView, position, id));

				btnSearch.setOnClickListener(view2 -> onRetryClicked(devDialog,
						view2));

				devDialog.setOnCancelListener(dialog -> Log.i("Wizard",
						"btnSearchListener, on calcel listener.....!!!!"));
				devDialog.show();
			}

			// Closes the list. The activity finishes only when Wi-Fi setup is optional; otherwise
			// the user stays on the current step.
			private void onRetryClicked(AlertDialog dialog, View v) {
				hideProgress();
				dialog.dismiss();
				if (wizardHelper.isWifiSetupOptional()) {
					FragmentActivityWizard.this.finish();
				}
			}

			// Branches on the result count. No results shows an error whose OK finishes the
			// wizard. Several results show a pick list. Exactly one result connects at once unless
			// its DID is already saved.
			private void handleSearchResult(LinkedList<SearchLAN_Result> resultList) {
				int size = resultList.size();
				boolean error = true;
				if (size < 1) {
					showErrorDialog(R.string.tips_setting_wizard_cancel_by_no_match_device);
					Log.w("Wizard", "Handler, SEARCH_DID not found result size:"
							+ resultList.size());
				} else if (resultList.size() > 1) {
					showResultsDialog(resultList);
				} else if (resultList.size() == 1) {
					boolean connected = false;
					String did = resultList.get(0).getDevId();
					// error ends false only if no saved device matches the DID, ignoring case.
					// With no saved devices, the P2P library is initialised before connecting.
					if (P2PDevHelper.getInstance(context).getMsDevs().size() > 0) {
						for (P2PDev dev : P2PDevHelper.getInstance(context)
								.getMsDevs()) {
							if (dev.getDev_id1().equalsIgnoreCase(did)) {
								showErrorDialog(R.string.tips_same_did);
								error = true;
								break;
							} else {
								error = false;
							}
						}
					} else {
						P2PDev.initAll(getResources().getString(
								com.lorsatec.ipcamapi.R.string.pppp_init_params));
						error = false;
					}

					if (!error) {
						// An IP camera connects directly. A sensor camera instead hands its name,
						// DID and default password to the web controller, opens
						// NewSetupCameraActivity and finishes.
						if (isSelectIpCamera()) {
							connected = connectToDevice(did);
						} else if(isSelectSensorCamera()){
							restoreNetworkOnExit=false;
							JswOmgWebController controller = CommonTools.getWebController(FragmentActivityWizard.this);
							controller.setName(cameraSSID);
							controller.setDid(did);
							controller.setPassword(getString(R.string.device_default_security_psw));
							Intent intent = new Intent();
							intent.setClass(FragmentActivityWizard.this, NewSetupCameraActivity.class);
							startActivity(intent);
							FragmentActivityWizard.this.finish();
						}
					}
					Log.d("Wizard", "Handler, DID =" + did + " size:"
							+ resultList.size() + " started?" + connected);
					// A wired camera whose connection did not start would keep its progress view,
					// so it is hidden here; other types wait for ioCtrlHandler.
					if (CAMERA_TYPE == SELECT_WIRE_CAM && !connected) {
						hideProgress();
					}
				}
			}

			@Override
			public void onFetchDeviceListCompleted(LinkedList<SearchLAN_Result> resultList) {
				cancelCountdown(); // cancel counter
				Log.d("Wizard", "On search Lan callback, list length:"
						+ resultList.size());
				searchHandler.post(() -> handleSearchResult(resultList));
			}
		};

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Sent when an access point or direct-search countdown ends. It stops listening for
			// the camera network before showing the not-found screen.
			case DEVICES_NOT_FOUND:
				unregisterSsidReceiver();
				showNotFoundFragment();
				break;
			// Sent by searchForCamera when no LAN device was collected. Only outdoor and pan-tilt
			// types get the failure dialog; the others just lose the progress view.
			case LAN_DEVICES_NOT_FOUND:
				hideProgress();
				if (CAMERA_TYPE == SELECT_OUTDOOR_CAM
						|| CAMERA_TYPE == SELECT_OUTDOOR_PT_CAM
						|| CAMERA_TYPE == SELECT_INDOOR_PT_CAM) {
					showOutdoorCamConnectFailureAlertDialog();
				}
				break;
			// Posted by enableWifiAndWait 5 s after Wi-Fi reports enabled. Calling onResume reruns
			// the GPS and network checks, because wizardStarted is still false, and then control
			// falls through to the rescan.
			case RESULT_REQ_CODE_WIFI_SETTINGS: // Wi-Fi has been turned on
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				onResume();
				// fall through: rescan soft AP
			case 1006: // rescan soft AP
				netHelper.scanSoftAP(ssidPrefix);
				break;
			// Posted when Wi-Fi was still off after about 10 s. The dialog cannot be dismissed
			// except by OK, which finishes with RESULT_CANCELED.
			case RESULT_REQ_CODE_GPS_SETTINGS: // unable to turn on Wi-Fi
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				AlertDialog muteAlert = new AlertDialog.Builder(FragmentActivityWizard.this,
						AlertDialog.THEME_HOLO_LIGHT)
						.setMessage(R.string.tips_turn_on_wifi_failure)
						.setPositiveButton(
								Styles.getStyledDialogButtonText(getText(R.string.btn_ok)),
								(d, w) -> finishAfterCancel(d, w)).create();
				muteAlert.setCancelable(false);
				muteAlert.show();
				break;
			// The LAN search runs on a worker thread, and its results come back through
			// searchCallback.
			case RESULT_REQ_CODE_MOBILE_SETTINGS: // start LAN search for the device
				Log.d("Wizard", "wizardHandler, device connected start search DID");
				new Thread(() -> startLanSearch()).start();
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint({ "SetTextI18n", "HandlerLeak" })
	private Handler ioCtrlHandler = new Handler() {
		P2PDev connectedDev = null;
		String logMessage="";
		@Override
		public void handleMessage(Message msg) {
			// Only responses carry a data bundle; for connection states, data stays null.
			connectedDev = (P2PDev) msg.obj;
			Bundle bundle = msg.getData();
			byte[] data = null;
			if (bundle != null) {
				data = bundle.getByteArray("data");
			}

			switch (msg.what) {
			case 5001: // connecting
				logMessage="ioCtrlHandler, CONN_INFO_CONNECTING";
				break;
			// Both codes hide the wired progress view. The alert text tells them apart: 5003 gets
			// the wrong-DID text and 5004 the wrong-password text.
			case 5003: // connect failed
			case 5004:
				if (CAMERA_TYPE == SELECT_WIRE_CAM) {
					hideProgress();
				}
				if(isSetupPending()) {
					if (CAMERA_TYPE == SELECT_OUTDOOR_CAM
							|| CAMERA_TYPE == SELECT_OUTDOOR_PT_CAM
							|| CAMERA_TYPE == SELECT_INDOOR_PT_CAM) {
						showOutdoorCamConnectFailureAlertDialog();
					} else {
						showConnectFailureAlertDialog(getText(R.string.tips),
								getText(R.string.info_connect_wrong_pwd)
										.toString());
					}
				} else {
					showAlertDialog(getText(R.string.tips),
							msg.what == 5003 ? getText(R.string.info_connect_wrong_did) :
									getText(R.string.info_connect_wrong_pwd));
				}
				break;
			// The device that failed is stopped before the alert. The alert's OK returns to the
			// add screen through showAddDeviceAfterError.
			case 5005: // connection failure
				if (connectedDev != null) {
					connectedDev.stopConn(true);
				}
				if (CAMERA_TYPE == SELECT_WIRE_CAM) {
					hideProgress();
				}
				showAlertDialog(getText(R.string.tips),
						getText(R.string.info_connect_fail));
				break;
			// A wired camera hides its progress and falls through to the outdoor cases, so all
			// four of those types show the connected dialog. Other types go to the password screen
			// only under the enhanced password rule. Every type then asks the camera for its Wi-Fi
			// status.
			case 5099: // connected
				logMessage="Connected, fetching WiFi list";
				if (connectedDev != null) {
					switch (CAMERA_TYPE) {
					case SELECT_WIRE_CAM:
						hideProgress();
					case SELECT_OUTDOOR_CAM:
					case SELECT_OUTDOOR_PT_CAM:
					case SELECT_INDOOR_PT_CAM:
						cancelCountdown();
						showConnectedDialog(connectedDev.getDev_id1());
						break;
					default:
						if (enhancePasswordRule) {
							showSetupPasswordFragment(connectedDev.getDev_id1());
						}
					}
					connectedDev.sendIOCtrl_fetchWifiStatus(true);
				}
				break;
			case 5006: // session closed
				logMessage =  connectedDev != null ? "ioCtrlHandler, " + connectedDev.getDev_id1() + " CONN_INFO_SESSION_CLOSED" : "ioCtrlHandler, CONN_INFO_SESSION_CLOSED";
				Log.w("Wizard", logMessage);
				showAlertDialog(getText(R.string.tips),
						getText(R.string.info_session_closed));
				break;
			// The nickname comes from the dev field set by connectToDevice, not from msg.obj. It
			// is sent only when set_custom_name_on_device_connected is true.
			case 6: // device info response
				if(connectedDev != null
						&& getResources().getBoolean(R.bool.set_custom_name_on_device_connected)){
					// send the camera name to the device when it connects
					connectedDev.sendIOCtrl_NickName(dev.getCam_name());
				}
				logMessage =  connectedDev != null ? connectedDev.getParams().getModeName() + " connected." : "ioCtrlHandler, IOCTRL_TYPE_DEVINFO_RESP";
				break;
			case 28: // Wi-Fi AP list response
				// Layout: bytes 0 to 3 hold a little-endian item count, followed by items of
				// Ex_SWifiAp.getTotalSize() bytes each. Item i starts at 4 + i*itemSize with 32
				// SSID bytes, then one byte each for encryption, mode, status and signal; for i =
				// 1 the signal byte sits at itemSize + 39.
				int count = Packet.byteArrayToInt_Little(data, 0);
				int itemSize = Ex_SWifiAp.getTotalSize();
				cameraWifiList.clear();
				logMessage="IOCTRL_TYPE_LISTWIFIAP_RESP, count=" + count + ", data.length=" + data.length;
				// The loop stops at the first item whose SSID and four status bytes would run past
				// the array, so a short packet yields fewer entries than count.
				if (count > 0 && (data.length >= (4 + 32 + 4))) {
					for (int i = 0; i < count; i++) {
						if (i * itemSize + 4 + 32 + 4 > data.length) {
							break;
						}
						// Only 31 SSID bytes are copied into the zero-filled 32-byte buffer, so
						// the last byte stays zero and ends the name.
						byte[] bSSID = new byte[32];
						Arrays.fill(bSSID, (byte) 0);
						System.arraycopy(data, i * itemSize + 4, bSSID, 0, 32 - 1);
						byte enctype = data[i * itemSize + 4 + 32];
						byte mode = data[i * itemSize + 4 + 32 + 1];
						byte status = data[i * itemSize + 4 + 32 + 2];
						byte signal = data[i * itemSize + 4 + 32 + 3];
						Ex_SWifiAp wifi = new Ex_SWifiAp(bSSID, enctype, mode, status, signal);
						cameraWifiList.add(wifi);
					}
				}
				hideProgress();
				cancelCountdown();
                // Outdoor, pan-tilt and wired cameras go straight to saveIfReady. Other types show
                // the found-devices screen only when the enhanced rule has not already shown the
                // password screen.
                switch (CAMERA_TYPE) {
				case SELECT_OUTDOOR_CAM:
				case SELECT_OUTDOOR_PT_CAM:
				case SELECT_INDOOR_PT_CAM:
				case SELECT_WIRE_CAM:
                    saveIfReady();
                    break;
				default:
					if (dev != null && !isWifiSwitchPending() && !isSetupPending()) {
						if(!enhancePasswordRule){
							showFoundDevicesFragment(cameraSSID);
						}
					}
				}
				break;
			case 22: // view password response
				// A first data byte of zero counts as success. The new view password is stored on
				// dev. If an access point and a Wi-Fi password are both set, the camera is told to
				// join it; otherwise, without the enhanced rule, saveIfReady decides.
				if (data != null && data[0] == (byte) 0) {
					logMessage="Set view password success";
					viewPasswordSet = true;
					if (dev != null) {
						dev.setView_pwd(newPassword);
					}
					if (!isSetupPending() && !isWifiSwitchPending()) {
						if (mWifi != null && wifiPassword != null) {
							dev.sendIOCtrl_connectWifiAp(mWifi, wifiPassword
									.getBytes());
						} else if(!enhancePasswordRule) {
							saveIfReady();
						}
					}
				} else {
					logMessage="Set view password failure";
				}
				break;
			case 50: // admin password response
				// Only sets the flag; the SETUP_CAMERA_PASSWORD timer reads it.
				if (data != null && data[0] == (byte) 0) {
					logMessage="Set admin password success";
					adminPasswordSet = true;
				} else {
					logMessage="Set admin password failure";
				}
				break;
			case 30: // set Wi-Fi response
				logMessage="SETWIFI_RESP";
				// wifiSettingSet becomes true whatever the result byte says. The byte is only
				// logged, masked to the range 0 to 255.
				wifiSettingSet = true;
				if (data != null) {
					Log.v("Wizard", "ioCtrlHandler, IOCTRL_TYPE_SETWIFI_RESP result:" + (0x00FF & data[0]));
					if (isSetupPending() || isWifiSwitchPending()) {
						showWiFiSettingSaveSuccessDialog();
					} else {
						saveIfReady();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * True only after responses 22 and 50 have both reported success since the flags were last
	 * cleared.
	 */
	protected boolean checkViewAndAdminPassword() {
		if (viewPasswordSet && adminPasswordSet) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Restarts the selected mode, which rescans for access points and shows that mode's add
	 * screen. Any other prefix does nothing.
	 */
	private void restartSearchMode(DialogInterface dialog, int which) {
		if (isSelectIpCamera()) {
			startIpCameraMode();
		} else if(isSelectSensorCamera()){
			startSensorCameraMode();
		}
	}

	private void showAddDeviceAfterError(DialogInterface dialog, int which) {
		if (isSelectIpCamera()) {
			showAddDeviceFragment();
		} else if(isSelectSensorCamera()){
			showAddSensorFragment();
		}
	}

	/**
	 * Leaves the timer alone when none is set, and always clears the countdown text on the UI
	 * thread, because the search callback thread is among the callers.
	 */
	private void cancelCountdown() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		runOnUiThread(() -> clearCountdown());

	}

	/**
	 * Stops any countdown first so it does not keep running behind the alert. A failure to show
	 * the dialog is logged instead of thrown.
	 */
	protected void showAlertDialog(CharSequence title, CharSequence msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)),
						(d, i) -> showAddDeviceAfterError(d, i));
		try {
			cancelCountdown();
			builder.show();
		} catch (Exception e) {
			Log.e("Wizard", "showAlertDialog exception, " + e.toString());
		}

	}

	protected void showConnectFailureAlertDialog(CharSequence title, String msg) {
		cancelCountdown();
		// Unlike showAlertDialog, OK here restarts the search mode instead of only returning to
		// the add screen.
		new AlertDialog.Builder(
				context,
				android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)),
						(d, i) -> restartSearchMode(d, i)).show();
	}
	/**
	 * Show OK button dialog when found camera and connected again with default password
	 */
	protected void showConnectedDialog(String did) {
		hideProgress();
		
        AlertDialog alertDialog = AlertDialogCreater.getFullScreenAlertDialog(context, R.layout.wizard_outdoor_cam_connected);
		TextView devName = (TextView)alertDialog.findViewById(R.id.wizard_connected_text_did);
		Button nextBtn = (Button)alertDialog.findViewById(R.id.wizardOdCamConnConnectedBtnNext);
		// Shows the camera as 'HD-' plus the second dash-separated part of the DID, in quotes, so
		// the DID must contain a dash.
		devName.setText("'HD-" + did.split("-")[1] + "'");
		// Next leads to the password screen under the enhanced rule, otherwise to the
		// found-devices screen; either way the dialog closes.
		nextBtn.setOnClickListener(v -> onConnectedNext(did,
				alertDialog,v));
	}

	/**
	 * Show failure dialog with reset and manual connection buttons
	 */
	protected void showOutdoorCamConnectFailureAlertDialog() {
		hideProgress();
		AlertDialog alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_DialogWhenLarge_NoActionBar).create();
		// show() comes before setContentView and findViewById so the dialog's window exists to
		// take the custom layout.
		alertDialog.show();
		alertDialog.setContentView(R.layout.wizard_outdoor_cam_setup_failed);
		alertDialog.setCancelable(false);

		// Custom Buttons
		Button resetCamBtn = (Button)alertDialog.findViewById(R.id.wizardBtnReset);
		Button connManBtn = (Button)alertDialog.findViewById(R.id.wizardBtnConnManual);
		// 設定按鈕
		View titleView = alertDialog.findViewById(R.id.wizardTitle);

		// Set button listener
		View leftBtnView = titleView.findViewById(R.id.wizardTopLeftBtn);
		// The title's left button is hidden and its right button cancels the wizard.
		leftBtnView.setVisibility(View.INVISIBLE);
		ImageView rightBtn = (ImageView)titleView.findViewById(R.id.wizardTopRightBtn);
		resetCamBtn.setOnClickListener(v -> showResetFragment(alertDialog,
				v));
		// Manual connection opens ActivitySetting with the ADD code; an OK result there finishes
		// the wizard through onActivityResult.
		connManBtn.setOnClickListener(v -> openSettings(alertDialog,
				v));
		rightBtn.setOnClickListener(v -> cancelSetup(alertDialog,
				v));
	}

	protected void showSaveSuccessDialogAndGoWiFiSetting() {
		AlertDialog alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth).create();
		alertDialog.show();
		alertDialog.setContentView(R.layout.wizard_setup_save_success_dialog);
		alertDialog.setCancelable(false);
		// After 3 s the dialog closes and the Wi-Fi setup screen follows. The delay runs on
		// searchHandler's main looper.
		searchHandler.postDelayed(() -> goWifiSetup(alertDialog), 3 * 1000);
	}

	protected void showWiFiSettingSaveSuccessDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth).create();
		alertDialog.show();
		alertDialog.setContentView(R.layout.wizard_setup_save_success_dialog);
		alertDialog.setCancelable(false);
		// After 3 s the dialog closes and saveIfReady checks whether the camera can be stored.
		Handler handler = new Handler(context.getMainLooper());
		handler.postDelayed(() -> onSaveSuccessDismissed(alertDialog),
				3 * 1000);
	}


	/**
	 * Stores the camera only for a supported, non-blacklisted DID and returns its row id to the
	 * caller. The wait-time extra is 100 when loginDone is true and 0 otherwise. A rejected DID
	 * only shows a toast, and the wizard stays open.
	 */
	private void addCameraToDatabase(String name, String did, String view_pwd, boolean loginDone) {
		if (isSupportedDid(did) && !isBlacklisted(did)) {
			long id = DatabaseHelper.addCamera(context, name, did, view_pwd);
			Intent intent = new Intent();
			intent.putExtra("P2PDev_id", id);
			intent.putExtra(getString(com.lorsatec.ipcamapi.R.string.extra_wait_ap_connected_time), loginDone ? 100 : 0);
			setResult(Activity.RESULT_OK, intent);
			finishOrCheckInternet();
		} else {
			Toast.makeText(context, R.string.tips_invalid_did, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Prepares dev with the DID, the default view password and a name, and registers this activity
	 * for its events so they reach ioCtrlHandler. It returns whether startConn(0) began the
	 * connection.
	 */
	private boolean connectToDevice(String did) {
		String devName = CAMERA_TYPE == SELECT_WIRE_CAM ? did : cameraSSID + " DID:" + did;
		debugText.setText("Start connect to " + devName);

		// Replaces dev, so onDestroy only unregisters and stops the latest device.
		this.dev = P2PDev.getInstance(context, did);

		dev.setDev_id1(did);
		dev.setView_pwd(defaultPassword); // 預設值
		// did.split("-")[1] needs at least one '-' in the DID. For example, "AAAA-000123-XYZ"
		// gives "HD-000123". A camera found by the LAN search without joining its access point
		// has no SSID, so it is named from its DID like a wired one.
		dev.setCam_name(CAMERA_TYPE == SELECT_WIRE_CAM || cameraSSID == null?"HD-"+did.split("-")[1]:cameraSSID);
		dev.assembleUID();
		dev.regAVListener(this);
		dev.regRecvIOCtrlListener(this);
		
		P2PDev.setNetworkAvailable(true);
		return dev.startConn(0);
	}

    /**
     * CONNECT_SOFT_AP indexes into this same list, so an index a fragment sends must come from it.
     */
    public List<ScanResult> getWifiScanResult(){
        return netHelper.geWifiScanResultList();
    }

	/**
	 * Built once in onCreate; registerSsidReceiver needs it.
	 */
	private void createIntentFilter() {
		intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
	}

	/**
	 * Clears searchResults and starts a new LAN search that refills the given adapter.
	 */
	private void rescanDevices(SearchResultListAdapter adapter, View v) {
		searchLanDevicesWithAdapter(adapter);
	}

	private void closeDialogAndFinish(AlertDialog dialog, View v) {
		dialog.dismiss();
		finish();
	}

	/**
	 * Starts the LAN search on a worker thread and gives it 2 s. When the timer ends it goes by
	 * whatever searchResults holds: several entries open the pick list, one connects at once, and
	 * none sends LAN_DEVICES_NOT_FOUND.
	 */
	private void searchForCamera() {
		// get search result, SearchDID
		showProgress(getString(R.string.setting_wizard_searching_for_camera));
		searchLanDevices();
		countDownTimer = new CountDownTimer(2 * 1000, 1 * 1000){
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				hideProgress();
				if (searchResults.size() > 0) {
					if (searchResults.size() > 1) {
						showOutdoorDeviceList();
					} else {
						showProgress(getString(R.string.tips_setting_wizard_connecting_to_device));
						connectToDevice(searchResults.get(0).getDevId());
					}
				} else {
					searchHandler.sendEmptyMessage(LAN_DEVICES_NOT_FOUND);
				}
			}
		}.start();

	}

	/**
	 * Gives the chosen camera 10 s. If dev is still not connected by then, the outdoor failure
	 * dialog opens. The list dialog closes whether or not an entry was found.
	 */
	private void connectSelectedDevice(AlertDialog dialog, AdapterView parent, View view, int position, long id) {
		SearchLAN_Result devInfo = searchResults.get(position);
		if (devInfo != null) {
			showProgress(getString(R.string.tips_setting_wizard_connecting_to_device));
			connectToDevice(devInfo.getDevId());
			countDownTimer = new CountDownTimer(10 * 1000, 1 * 1000) {
				@Override
				public void onTick(long millisUntilFinished) {

				}

				@Override
				public void onFinish() {
					hideProgress();
					if (dev == null || !dev.isConnected()) {
						showOutdoorCamConnectFailureAlertDialog();
					}
				}
			}.start();
		}
		dialog.dismiss();
	}

	private void showResetFragment(AlertDialog dialog, View v) {
		showOutdoorResetFragment();
		dialog.dismiss();
	}

	/**
	 * The ADD request code routes an OK result to onActivityResult, which passes it on and
	 * finishes.
	 */
	private void openSettings(AlertDialog dialog, View v) {
		Intent intent = new Intent(FragmentActivityWizard.this,
				ActivitySetting.class);
		startActivityForResult(intent, RESULT_REQ_CODE_ADD);
		dialog.dismiss();
	}

	private void cancelSetup(AlertDialog dialog, View v) {
		dialog.dismiss();
		FragmentActivityWizard.this.setResult(Activity.RESULT_CANCELED);
		FragmentActivityWizard.this.finish();
	}

	private void goWifiSetup(AlertDialog dialog) {
		dialog.dismiss();
		showSetupWifiFragment();
	}

	/**
	 * From Android 10 the internet connectivity panel opens with RESULT_REQ_CODE_MOBILE_SETTINGS,
	 * and its result finishes the activity; older versions finish at once.
	 */
	private void onInternetSettingsClick(DialogInterface dialog, int which) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			startActivityForResult(
					new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY),
					RESULT_REQ_CODE_MOBILE_SETTINGS);
		} else {
			finish();
		}
	}

	private void onConnectedNext(String did, AlertDialog dialog, View v) {
		if (enhancePasswordRule) {
			showSetupPasswordFragment(did);
		} else {
			showFoundDevicesFragment(did);
		}
		dialog.dismiss();
	}

	private void onSaveSuccessDismissed(AlertDialog dialog) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		saveIfReady();
	}

	/**
	 * Called after every step that can complete setup, and saves only when the flags allow.
	 * Outdoor, pan-tilt and wired types need the view password plus, under the enhanced rule, the
	 * admin password and Wi-Fi, and otherwise Wi-Fi or optional Wi-Fi setup. Other types need the
	 * view password and either a Wi-Fi response or no Wi-Fi password.
	 */
	private void saveIfReady() {
		// Only whether a Wi-Fi password is set is logged, never its value.
		Log.i("Wizard", "Update database, bPwd:" + viewPasswordSet + " bWifi:"
				+ wifiSettingSet + " wifi pwd:" + (wifiPassword != null ? "***" : null));
		switch (CAMERA_TYPE) {
		case SELECT_OUTDOOR_CAM:
		case SELECT_OUTDOOR_PT_CAM:
		case SELECT_INDOOR_PT_CAM:
		case SELECT_WIRE_CAM:
			if (enhancePasswordRule) {
				if (dev != null && viewPasswordSet && adminPasswordSet && wifiSettingSet) {
					addCameraFromDev(dev, false);
				}
			} else if (dev != null && viewPasswordSet && (wifiSettingSet || wizardHelper.isWifiSetupOptional())) {
				addCameraFromDev(dev, false);
			}
			break;
		default:
			if (dev != null && viewPasswordSet
					&& (wifiSettingSet || wifiPassword == null)) {
				// Passes wifiSettingSet as loginDone, whereas the first branch always passes
				// false.
				addCurrentCamera();
			}
		}
	}

	private void addCurrentCamera() {
		addCameraFromDev(dev, wifiSettingSet);
	}

	private void addCameraFromDev(P2PDev dev, boolean loginDone) {
		String devId = dev.getDev_id1();
		addCameraToDatabase(
				dev.getCam_name(),
				devId,
				dev.getView_pwd(),
				loginDone);
	}

	private void openLocationSettings(DialogInterface dialog, int which) {
		Intent callGPSSettingIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(callGPSSettingIntent);
	}

	/**
	 * Apps cannot switch Wi-Fi on themselves from Android 10, so the user is sent to the Wi-Fi
	 * panel. Older versions enable it on a worker thread behind a progress dialog that
	 * searchHandler closes.
	 */
	private void turnOnWifi() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			showSettingsPrompt(Settings.Panel.ACTION_WIFI);
		} else {
			progressDialog = ProgressDialog.show(FragmentActivityWizard.this,
					getString(R.string.tips_turn_on_wifi),
					getString(R.string.tips_wait_turn_on_wifi));
			new Thread(()-> enableWifiAndWait()).start();
		}
	}

	/**
	 * Sets the prefix before anything reads isSelectIpCamera, rescans for access points with it,
	 * and records the type. Wired and other types change nothing on screen.
	 */
	private void startMode(String ssidPrefix, int camMode) {
		this.ssidPrefix = ssidPrefix;
		netHelper.scanSoftAP(ssidPrefix);
		CAMERA_TYPE = camMode;
		switch (camMode) {
		case SELECT_IP_CAM:
			showAddDeviceFragment();
			break;
		case SELECT_SENSOR_CAM:
			showAddSensorFragment();
			break;
		case SELECT_OUTDOOR_CAM:
		case SELECT_OUTDOOR_PT_CAM:
		case SELECT_INDOOR_PT_CAM:
			showAddOutdoorFragment();
			break;
		}
	}

	/**
	 * The result comes back under RESULT_REQ_CODE_BLE in onActivityResult.
	 */
	private void startBleWizard(boolean autoBleSearch) {
		Intent bleAddCamera = new Intent();
		bleAddCamera.setClass(FragmentActivityWizard.this,
				BleDeviceWizardActivity.class);
		bleAddCamera.putExtra("autoBleSearch", autoBleSearch);
		startActivityForResult(bleAddCamera, RESULT_REQ_CODE_BLE);
	}

	private void addSearchResults(SearchResultListAdapter adapter,
            LinkedList<SearchLAN_Result> resultList) {
		// Skips DIDs that are already saved. Unlike showResultsDialog, no support or blacklist
		// filter is applied here. Runs on the search thread, so the list is changed and the adapter
		// refreshed on the UI thread.
		for (SearchLAN_Result res : resultList) {
			boolean contains = false;
			for (P2PDev dev : P2PDevHelper.getInstance(context).getMsDevs()) {
				if (res.getDevId().equals(dev.getDev_id1())) {
					contains = true;
					Log.d("Wizard",
							"did match " + res.getDevId() + " is in contains "
									+ dev.getDev_id1());
					break;
				}
			}
			if (!contains)
				runOnUiThread(() -> searchResults.add(res));
		}
		if (adapter != null)
			runOnUiThread(() -> adapter.notifyDataSetChanged());
	}

	private void startIpCameraMode() {
		startMode("HD-", SELECT_IP_CAM);
	}

	private void startSensorCameraMode() {
		startMode("ZenreLin-", SELECT_SENSOR_CAM);
	}

	private void  clearCountdown() {
		if (countdownText != null) {
			countdownText.setText("");
		}

	}

	/**
	 * OK opens location settings without waiting for a result; coming back runs onResume, which
	 * repeats the check. Cancel finishes the wizard.
	 */
	private void showGpsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(R.string.tips_gps_enable_for_getssid);
		builder.setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)),
				(d, i) -> openLocationSettings(d, i));
		builder.setNegativeButton(getString(R.string.btn_cancel), (d, i) -> finishWizard(d, i));
		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Each call makes a new receiver, so its connectionHandled flag starts false.
	 */
	private void registerSsidReceiver() {
		wifiStateReceiver = new WifiStateReceiver();
		context.registerReceiver(wifiStateReceiver, intentFilter);
	}

	/**
	 * Also clears the debug text. The field is nulled only when unregistering succeeds;
	 * exceptions, such as for a receiver that was already removed, are logged.
	 */
	private void unregisterSsidReceiver() {
		debugText.setText("");
		if (wifiStateReceiver != null) {
			try {
				context.unregisterReceiver(wifiStateReceiver);
				wifiStateReceiver = null;
			} catch (IllegalStateException e) {
				Log.e("Wizard", "unRegisterSsidReceiver IllegalStateException:"
						+ e.toString());
			} catch (Exception e) {
				Log.e("Wizard", "unRegisterSsidReceiver Exception:"
						+ e.toString());
			}
		}
	}
	
	private void finishWizard(DialogInterface dialog, int which) {
		finish();		
	}

	/**
	 * The static getters let the shared wizard state be read without an activity reference.
	 */
	public static String getCameraSSID() {
		return cameraSSID;
	}

	public static int getCameraType() {
		return CAMERA_TYPE;
	}

	public static ArrayList<Ex_SWifiAp> getCameraWifiList() {
		return cameraWifiList;
	}

	/**
	 * 設定按鈕
	 * titleView 標題
	 * titleResId 顯示的標題文字
	 * leftListener 左按鈕傳入帶View回傳的Listener
	 * reightListener 右按鈕傳入帶View回傳的Listener
	 */
	public void initTitle(View titleView, int titleResId, View.OnClickListener leftListener, View.OnClickListener reightListener) {
		View rooView = null;
		// titleView is searched for the wizardTitle root, and nothing happens if either is
		// missing.
		if (titleView != null) {
			rooView = titleView.findViewById(R.id.wizardTitle);
		}
		if (rooView != null) {
			ImageView leftbtn = (ImageView)rooView.findViewById(R.id.wizardTopLeftBtn);
			ImageView rightBtn = (ImageView)rooView.findViewById(R.id.wizardTopRightBtn);
			TextView title = (TextView) rooView.findViewById(R.id.wizardTopTitle);
			// The title changes only for a positive resource id.
			if (title != null && titleResId > 0) {
				title.setText(getString(titleResId));
			}
			if (leftbtn != null) {
				leftbtn.setOnClickListener(leftListener);
				// A button without a listener is hidden but keeps its space.
				leftbtn.setVisibility(leftListener == null? View.INVISIBLE : View.VISIBLE);
			}
			if (rightBtn != null) {
				rightBtn.setOnClickListener(reightListener);
				rightBtn.setVisibility(reightListener == null ?View.INVISIBLE : View.VISIBLE);
			}
		}

	}

	private void showSettingsPrompt(String action) {
		// Both panels open with RESULT_REQ_CODE_WIFI_SETTINGS. Coming back runs onResume, which
		// repeats the Wi-Fi and network checks while wizardStarted is false.
		int msgResId = action.equals(Settings.Panel.ACTION_WIFI) ?
                R.string.tips_settings_turn_on_wifi :
                R.string.tips_setttings_turn_on_wifi_and_turn_off_mobile_data;

		AlertDialog alertDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(getText(R.string.tips))
				.setMessage(msgResId)
				.setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)),
						(d, i) -> openSettingsAction(action, d, i))
				.setCancelable(false).show();
	}

	private void openSettingsAction(String action, DialogInterface dialog, int which) {
		Intent intent = new Intent(action);
		startActivityForResult(intent, RESULT_REQ_CODE_WIFI_SETTINGS);
	}

	/**
	 * Runs off the main thread. It polls every 100 ms up to 100 times (about 10 s), then posts
	 * RESULT_REQ_CODE_WIFI_SETTINGS after a further 5 s, or RESULT_REQ_CODE_GPS_SETTINGS at once
	 * if Wi-Fi is still off.
	 */
	private void enableWifiAndWait() {
		WifiManager wifi = netHelper.getWifiManager();
		wifi.setWifiEnabled(true);
		int count = 100;
		while (wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLED
				&& count > 0) {
			try {
				Thread.currentThread().sleep(100);
			} catch (InterruptedException e) {
				// An interrupt sets count to 0, so the check below ends the wait and reports
				// failure if Wi-Fi is still off.
				count = 0;
			}
			if (--count <= 0 && wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
				searchHandler.sendEmptyMessage(RESULT_REQ_CODE_GPS_SETTINGS);
				return;
			}
		}
		searchHandler.sendEmptyMessageDelayed(RESULT_REQ_CODE_WIFI_SETTINGS,
				5 * 1000);
	}

	private void showMenuFragment() {
		// Fragments added by a transaction report isInLayout() as false, so this guard lets each
		// call build and show a fresh fragment; the same holds for the other show methods.
		// commitAllowingStateLoss lets the swap happen even after state was saved, at the cost of
		// losing it on restore.
		if (menuFragment == null || !menuFragment.isInLayout()) {
			try {
				menuFragment = new FragmentMenu();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.main_container,
						menuFragment, "addDevicesMenu");
				fragmentTransaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

	}

	private void showAddDeviceFragment() {
		if (addDeviceFragment == null || !addDeviceFragment.isInLayout()) {
			try {
				addDeviceFragment = new FragmentAddDevice();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.main_container,
						addDeviceFragment, "addDevices");
				fragmentTransaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	private void showAddSensorFragment() {
		if (addSensorCameraFragment == null || !addSensorCameraFragment.isInLayout()) {
			try {
				addSensorCameraFragment = new FragmentAddSensorCamera();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.main_container,
						addSensorCameraFragment, "addSensorDevices");
				fragmentTransaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	private void showAddOutdoorFragment() {
		if (addOutdoorCameraFragment == null || !addOutdoorCameraFragment.isInLayout()) {
			try {
				addOutdoorCameraFragment = new FragmentAddOutdoorCamera();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.main_container,
						addOutdoorCameraFragment, "addOutdoorCamera");
				fragmentTransaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}


	private void showOutdoorResetFragment() {
		if (outdoorCameraResetFragment == null || !outdoorCameraResetFragment.isInLayout()) {
			try {
				outdoorCameraResetFragment = new FragmentOutdoorCameraReset();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.main_container,
						outdoorCameraResetFragment, "OutdoorCameraReset");
				fragmentTransaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	private void showBatteryKitMenu() {
		if (addBatteryKitMenuFragment == null|| !addBatteryKitMenuFragment.isInLayout()) {
			try {
				addBatteryKitMenuFragment = new FragmentAddBatteryCameraKitMenu();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.main_container,
						addBatteryKitMenuFragment, "addBatCameraKit");
				fragmentTransaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	private void showBatteryTips(boolean wifiPairing) {
		if (addBatteryKitTipsFragment == null || !addBatteryKitTipsFragment.isInLayout()) {
			try {
				Bundle tipsBundle = new Bundle();
				// Tells the tips fragment whether this is the Wi-Fi pairing variant.
				tipsBundle.putBoolean("wifi_pairing", wifiPairing);
				addBatteryKitTipsFragment = new FragmentAddBatteryCameraKitTips();
				addBatteryKitTipsFragment.setArguments(tipsBundle);
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.main_container,
						addBatteryKitTipsFragment, "addBatCameraTips");
				fragmentTransaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	private void showBatteryTipsWifi() {
		showBatteryTips(true);
	}

	private void showAddBatteryKitFragment() {
		if (addBatteryKitFragment == null || !addBatteryKitFragment.isInLayout()) {
			try {
				addBatteryKitFragment = new FragmentAddBatteryCameraKit();
				// When the wizard was opened for a specific device, its DID is passed to the
				// fragment.
				if (wizardHelper.hasDeviceRequest()) {
					Bundle batCameraKitBundle = new Bundle();
					String devId = wizardHelper.getDeviceId();
					batCameraKitBundle.putString("DID", devId);
					addBatteryKitFragment.setArguments(batCameraKitBundle);
				}
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.main_container,
						addBatteryKitFragment, "addSuperSonicDevices");
				fragmentTransaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	private void showSearchFragment() {
		if (searchDevicesFragment == null || !searchDevicesFragment.isInLayout()) {
			try {
				searchDevicesFragment = new FragmentSearchDevices();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.main_container,
						searchDevicesFragment, "searchDevices");
				fragmentTransaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the search screen as soon as any scan result exists. Otherwise it rescans once; if
	 * that finds nothing it rescans every second for up to 11 s with a countdown from 10, sending
	 * DEVICES_NOT_FOUND if no access point appears.
	 */
	private void searchWifiDevices() {
		if (netHelper.geWifiScanResultList().size() > 0) {
			Log.d("Wizard","searchWiFiDevices, ScanResultList="+netHelper.geWifiScanResultList().size());
			showSearchFragment();
		} else {
			int result = netHelper.scanSoftAP(ssidPrefix);
			Log.w("Wizard", "searchWiFiDevices, scan result list not found. rescan soft ap:" + result + " filter="+ssidPrefix);
			if (result > 0) {
				showSearchFragment();
			} else {
				showProgress(getString(R.string.setting_wizard_searching_for_camera));

				countDownTimer = new CountDownTimer(11 * 1000, 1 * 1000) {
					int countdown = 10;

					@Override
					public void onTick(long millisUntilFinished) {
						countdownText.setText(String.valueOf(countdown));
						countdown--;
						int result = netHelper.scanSoftAP(ssidPrefix);
						Log.w("Wizard","searchDevices, rescan soft ap:"+result+" countdown="+countdown);
						if (result > 0) {
							hideProgress();
							showSearchFragment();
							cancel();
						}
					}

					@Override
					public void onFinish() {
						hideProgress();
						countdownText.setText("");
						searchHandler.sendEmptyMessage(DEVICES_NOT_FOUND);
					}
				}.start();
			}
		}
	}

	private void searchLanDevices() {
		searchLanDevicesWithAdapter(null);
	}

	private void searchLanDevicesWithAdapter(SearchResultListAdapter adapter) {
		SearchDID.searchLANCallback callback = result -> addSearchResults(adapter, result);
		// Cleared before the thread starts, so the list only holds this run's results; the
		// callback adds them on the UI thread.
		searchResults.clear();
		new Thread(() -> searchLanAsync(callback)).start();
	}

	private void searchLanAsync(SearchDID.searchLANCallback callback) {
		SearchDID.geInstance(context) //
				.searchLAN(3, lanSearchUnencrypted, lanSearchEncrypted, callback, true);
	}

	/**
	 * Uses the network the phone is on now as cameraSSID, starts the LAN search through
	 * searchHandler and shows a 30 s countdown from 29. DEVICES_NOT_FOUND is sent unless a search
	 * result cancels the countdown first.
	 */
	private void startDirectSearch() {
		cameraSSID = netHelper.getNowSSIDWithIpVisible();
		showProgress(getString(R.string.setting_wizard_searching_for_camera));

		searchHandler.sendEmptyMessage(RESULT_REQ_CODE_MOBILE_SETTINGS);
		countDownTimer = new CountDownTimer(30 * 1000, 1 * 1000) {
			int countdown = 29;

			@Override
			public void onTick(long millisUntilFinished) {
				countdownText.setText(String.valueOf(countdown));
				countdown--;
			}

			@Override
			public void onFinish() {
				countdownText.setText("");
				searchHandler.sendEmptyMessage(DEVICES_NOT_FOUND);
				return;
			}
		}.start();
	}

	/**
	 * With check_smart_network_switch, a dialog appears only when poor network avoidance is on or
	 * the switch name is UNKNOW_NAME; otherwise the callback runs at once. From a dialog, it runs
	 * only when the go button of a dialog with no settings intent is pressed.
	 */
	private void checkNetworkSettings(ActionCallback callback) {
		boolean autoNetSwitch = NetworkHelper
				.isPoorNetworkAvoidanceEnabled(getApplicationContext());
		String name = netHelper.getAutoNetWorkSwitchName();
		Log.i("Wizard", "Switch name =" + name + ", Poor network avoidance="+ autoNetSwitch);
		final boolean checkSmartSwitch = getResources().getBoolean(R.bool.check_smart_network_switch);
		if (checkSmartSwitch) {
			if (autoNetSwitch) {
				showFullScreenDialog(R.layout.setting_wizard_dis_auto_net_sw,
                        NetworkHelper.showAdvancedWifiIfAvailable(getApplicationContext()),
                        callback);
			} else if (name.equals(NetworkHelper.UNKNOW_NAME)) {
				showFullScreenDialog(R.layout.setting_wizard_dis_mobile_data,
                        NetworkHelper.getMobileDataIntent(getApplicationContext()),
                        callback);
			} else {
				callback.run();
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			showSettingsPrompt(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
		} else {
			showFullScreenDialog(R.layout.setting_wizard_dis_mobile_data, null, callback);
		}
	}

	/**
	 * All three buttons share one listener, told apart by view id. With no settings intent, the go
	 * button reads as next and runs the callback instead.
	 */
	private void showFullScreenDialog(int layoutId, Intent goSettingsIntent, ActionCallback action) {
		AlertDialog alertDialog = AlertDialogCreater.getFullScreenAlertDialog(context,
				layoutId);
		alertDialog.setCancelable(false);

		// Custom Buttons
		Button goSettingsBtn = (Button) alertDialog.findViewById(R.id.btnWizardGoSettings);
		Button cancelBtn = (Button) alertDialog.findViewById(R.id.btnWizardCancel);
		ImageButton leftBtn = (ImageButton) alertDialog.findViewById(R.id.btnWizardBack);
		View.OnClickListener listener = v -> handleWizardButton(
				goSettingsIntent, action, alertDialog, v);
		// Set button listener
		if (goSettingsBtn != null) {
			if (goSettingsIntent == null) {
				goSettingsBtn.setText(R.string.btn_next);
			}
			goSettingsBtn.setOnClickListener(listener);
		}
		if (cancelBtn != null) {
			cancelBtn.setOnClickListener(listener);
		}
		if (leftBtn != null) {
			leftBtn.setOnClickListener(listener);
		}
	}

	private void handleWizardButton(Intent goSettingsIntent, ActionCallback action,
                                    AlertDialog dialog, View v) {
		// Every button closes the dialog, and back and cancel also finish. With an intent, the
		// settings screen opens and the callback does not run; coming back runs onResume, which
		// repeats the network checks.
		switch (v.getId()) {
			case R.id.btnWizardGoSettings:
				if (goSettingsIntent == null && action != null) { //callback route
					action.run();
				} else {
					startActivity(goSettingsIntent);
				}
				break;
			case R.id.btnWizardBack:
			case R.id.btnWizardCancel:
				finish();
				break;
		}
		dialog.dismiss();
	}

	private void showNotFoundFragment() {
		if (notFoundDevicesFragment == null || !notFoundDevicesFragment.isInLayout()) {
			try {
				notFoundDevicesFragment = new FragmentNotFoundDevices();
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.main_container,
						notFoundDevicesFragment, "DevicesNotFound");
				fragmentTransaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	private void showFoundDevicesFragment(String ssid) {

		if (foundDevicesFragment == null || !foundDevicesFragment.isInLayout()) {
			try {
				Bundle foundDevicesBundle = new Bundle();
				// The value is passed to the fragment under the DID key.
				foundDevicesBundle.putString("DID", ssid);
				foundDevicesFragment = new FragmentFoundDevices();
				foundDevicesFragment.setArguments(foundDevicesBundle);
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.main_container,
						foundDevicesFragment, "foundDevices");
				fragmentTransaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	private void showSetupPasswordFragment(String ssid) {
		if (setupPasswordFragment == null || !setupPasswordFragment.isInLayout()) {
			// Both password flags are cleared before the new screen, so only responses to the next
			// request count.
			viewPasswordSet = false;
			adminPasswordSet = false;
			try {
				Bundle setupDeviceBundle = new Bundle();
				setupDeviceBundle.putString("DID", ssid);
				setupPasswordFragment = new FragmentSetupPassword();
				setupPasswordFragment.setArguments(setupDeviceBundle);
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.main_container,
						setupPasswordFragment, "setupDevicePassword");
				fragmentTransaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	private void showSetupWifiFragment() {
		if (setupWifiFragment == null || !setupWifiFragment.isInLayout()) {
			try {
				Bundle bundle = new Bundle();
				// The skip button is shown only when Wi-Fi setup is optional.
				bundle.putBoolean("visibleSkipButton", wizardHelper.isWifiSetupOptional());
				setupWifiFragment = new FragmentSetupWifiNetwork();
				setupWifiFragment.setArguments(bundle);
				fragmentTransaction = fragmentManager.beginTransaction();
				fragmentTransaction.replace(R.id.main_container,
						setupWifiFragment, "setupDeviceWiFi");
				fragmentTransaction.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens ActivitySetting for the requested device with the ADD code; an OK result finishes the
	 * wizard through onActivityResult.
	 */
	private void openSettingsForExistingDevice() {
		Intent intent = new Intent(this, ActivitySetting.class);
		intent.putExtra(getResources().getString(com.lorsatec.ipcamapi.R.string.extra_fcm_did), wizardHelper.getDeviceId());
		startActivityForResult(intent, RESULT_REQ_CODE_ADD);
		Log.d("Wizard", "fragmentCallBack ADD_EXIST_DEVICES, did=" + wizardHelper.getDeviceId());
	}

	private void stopConnection() {
		// Called from a worker thread in onDestroy.
		dev.stopConn(true);
	}

	
	private boolean isWifiSwitchPending() {
		return false;
	}

	private boolean isSetupPending() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the device passwords and the search and password-rule switches from resources,
		// records the mobile data state and looks up the progress views.
		this.setContentView(R.layout.wizard_main);
		context = this;
		netHelper = new NetworkHelper(getApplicationContext());
		wizardHelper = WizardHelper.getInstance(this);
		wifiDirectPassword = getString(com.lorsatec.ipcamapi.R.string.device_default_wifi_direct_ap_psw);
		defaultPassword = getString(R.string.device_default_security_psw);
		lanSearchUnencrypted = getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.lan_search_unencrypted);
		lanSearchEncrypted = getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.lan_search_encrypt);
		enhancePasswordRule = getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.enhance_password_rule);
		mobileDataEnabled = NetworkHelper.mobileDataEnabled(getApplicationContext());
		createIntentFilter();		
		FrameLayout mainContainer = (FrameLayout) findViewById(R.id.main_container);		
		debugLayout = (RelativeLayout) findViewById(R.id.wizard_debug_layout);
		debugText = (TextView) findViewById(R.id.wizard_debug);
		countdownText = (TextView) findViewById(R.id.wizard_countdown);
		ImageView imageViewModel = (ImageView) findViewById(R.id.wizard_imageView_model);

		progressImageView = (ImageView) findViewById(R.id.wizard_progress_dialog);

		// The progress image's drawable must be an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) progressImageView
                .getDrawable();

		countdownText.setText("");

		progressImageView.setVisibility(ImageView.INVISIBLE);
		debugText.setVisibility(TextView.INVISIBLE);

		fragmentManager = getSupportFragmentManager();
	}



	/**
	 * Android 10 and later release the network request, and every version unregisters the
	 * broadcast receiver. The connection is stopped on a separate thread.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			netHelper.unregisterNetwork();
		}
		// Tear-down order: the receiver and countdown stop first, then dev stops reporting to this
		// activity before its connection is stopped.
		unregisterSsidReceiver();
		cancelCountdown();
		if (dev != null) {
			dev.unregAVListener(this);

			dev.unregRecvIOCtrlListener(this);
		    // stopConn runs on a worker thread, so onDestroy returns without waiting for it.
		    new Thread(() -> {
                stopConnection();
            }).start();	
		}
		// The camera access point is removed from saved networks only for IP cameras whose SSID
		// has the prefix and still shows up in a scan.
		if (isSelectIpCamera() && cameraSSID != null && cameraSSID.startsWith(ssidPrefix)
				&& netHelper.scanSoftAP(cameraSSID) > 0) {
			netHelper.removeSsidFromSavedList(cameraSSID);
		}
		
		// Skipped after a hand-off to the sensor setup activity, which cleared
		// restoreNetworkOnExit.
		if (restoreNetworkOnExit && !isWifiSwitchPending()) {
			if(netHelper.restoreNetworkStatus(savedNetworkStatus)) {
				savedNetworkStatus = -1;
			}
		}
		
	}

	@Override
	public void onRecvIOCtrlData(int procID, Object who, byte[] result) {
		// Copies the response into a Message so ioCtrlHandler handles it on the main thread; a
		// null result gives a message without data.
		Message msg = ioCtrlHandler.obtainMessage();
		msg.what = procID;
		msg.obj = who;
		if (result != null) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", result);
			msg.setData(bundle);
		}
		ioCtrlHandler.sendMessage(msg);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Once startWizard has run, returning from settings or child activities only resumes.
		if (wizardStarted) {
			return;
		}
		// With Wi-Fi off and Wi-Fi setup required, nothing else runs until Wi-Fi comes on and
		// onResume is reached again.
		if (!netHelper.isWifiEnabled() && !wizardHelper.isWifiSetupOptional()) {
			turnOnWifi();
			return;
		}

		// The network state is captured before any switch to a camera AP. The "HD-" and
		// "ZenreLin-" prefixes are passed so those camera networks are not saved as the state to
		// go back to. onDestroy restores from this value.
		savedNetworkStatus = netHelper.saveNetworkStatus("HD-", "ZenreLin-");
		
		// Parsed as needGpsEnabled() || (check_location_switch && !canGetLocation()), so the
		// location switch only matters when the helper does not already require GPS.
		if (netHelper.needGpsEnabled() || 
                    getResources().getBoolean(R.bool.check_location_switch) &&
					!netHelper.canGetLocation()) {
			showGpsDialog();
		} else {			
			// Mobile data on triggers the network settings check first, unless the helper skips it
			// or a specific device was requested.
			if (NetworkHelper.mobileDataEnabled(getApplicationContext())
					&& !wizardHelper.isNetworkCheckSkipped() && !wizardHelper.hasDeviceRequest()) {
				checkNetworkSettings(() -> startWizard());
			} else {
				startWizard();
		}
	}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For an ADD request, RESULT_OK is passed on with the same data but under result code
		// RESULT_REQ_CODE_BLE. Other non-cancelled codes and cancellation leave the wizard open.
		if (requestCode == RESULT_REQ_CODE_ADD) {
			if(resultCode != RESULT_CANCELED){
				if (resultCode == RESULT_OK) {
					Intent intent = data; 
					setResult(RESULT_REQ_CODE_BLE, intent);
					finishOrCheckInternet();
				}
			}
			
		} else if (requestCode == RESULT_REQ_CODE_BLE) {
			// For BLE, OK returns the new row id with a wait time of 20 and the send-token flag.
			// RESULT_FIRST_USER opens settings for the requested device. Any other result
			// finishes.
			if (resultCode == RESULT_OK) {
				long p2pDevId = data.getLongExtra("P2PDev_id", -1);
				Intent intent = new Intent();
				intent.putExtra("P2PDev_id", p2pDevId);
				intent.putExtra(getString(com.lorsatec.ipcamapi.R.string.extra_wait_ap_connected_time), 20);
				intent.putExtra(getString(com.lorsatec.ipcamapi.R.string.extra_send_token), true);
				setResult(RESULT_OK, intent);
				finishOrCheckInternet();
			} else if (resultCode == RESULT_FIRST_USER) {
				openSettingsForExistingDevice();
			} else {
				finish();
			}
		} else if (requestCode == RESULT_REQ_CODE_MOBILE_SETTINGS) {
			finish();
		}
	}

	/**
	 * The caller has already set the result. If mobile data was on at onCreate and is now off, the
	 * user is asked to check internet access before finishing.
	 */
	private void finishOrCheckInternet() {
		boolean curMobileDataEnabled = NetworkHelper.mobileDataEnabled(getApplicationContext());
		Log.i("Wizard", "bMobileDataEnabled=" + mobileDataEnabled + " curMobileDataEnabled=" + curMobileDataEnabled);
		if (mobileDataEnabled && !curMobileDataEnabled) {
			new AlertDialog.Builder(
					context,
					AlertDialog.THEME_HOLO_LIGHT)
					.setTitle(getText(R.string.tips))
					.setMessage(getString(R.string.tips_check_internet_connectivity))
					.setPositiveButton(
							Styles.getStyledDialogButtonText(getText(R.string.btn_ok)),
							(d, i) -> onInternetSettingsClick(d, i))
					.setCancelable(false).show();
			return;
		}
		finish();
	}

	protected void startWizard() {
		// The flag is set first so a later onResume does not start the wizard again. A device
		// request picks its path by action type: 2001 runs a direct search as a wired camera, 2002
		// opens the BLE wizard with auto search, 2003 opens the battery kit menu, and any other
		// value does nothing. Without a request, show_wizard_menu chooses between the menu and IP
		// camera mode.
		wizardStarted = true;
		if (wizardHelper.hasDeviceRequest()) {
			switch (wizardHelper.getActionType()) {
			case 2001:
				CAMERA_TYPE = SELECT_WIRE_CAM;
				startDirectSearch();
				break;
			case 2002:
				startBleWizard(true);
				break;
			case 2003:
				showBatteryKitMenu();
				break;
			default:
			}
		} else {
			if (getResources().getBoolean(R.bool.show_wizard_menu)) {
				showMenuFragment();
			} else {
				startIpCameraMode();
			}
		}
	}

	@Override
	public void fragmentCallBack(Bundle bundle) {
		switch (bundle.getInt(CALL_BACK_ACTION)) {
		case ADD_DEVICES:
			showAddDeviceFragment();
			break;
		// 新增現有設備
		case ADD_EXIST_DEVICES:
			openSettingsForExistingDevice();
			break;
		// 新增門鈴
		case SELECT_DOORBELL_CAM:
			startBleWizard(false);
			break;
		case ADD_BATTERY_CAM_KIT:
			showAddBatteryKitFragment();
			break;
			case BATTERY_CAM_KIT_TIPS:
				// Wi-Fi pairing with mobile data on passes through the network settings check
				// before the tips show.
				boolean isWifiPairing = bundle.getBoolean("wifi_pairing");
				if (NetworkHelper.mobileDataEnabled(getApplicationContext()) && isWifiPairing) {
					checkNetworkSettings(() -> showBatteryTipsWifi());
				} else {
					showBatteryTips(isWifiPairing);
				}
				break;
		case ADD_BLE_CAM:
			startBleWizard(true);
			break;
		case SEARCH_LAN_DEVICES:
			searchForCamera();
			break;
		case SEARCH_WIRED_DEVICES:
			CAMERA_TYPE = SELECT_WIRE_CAM;
			startDirectSearch();
			break;
		case SEARCH_DEVICES:
			Log.d("Wizard","fragmentCallBack, SEARCH_DEVICES");
			// Already on a camera access point: it searches the LAN directly instead of listing
			// access points.
			if (isCameraConnected()) {
				startDirectSearch();
			} else {
				searchWifiDevices();
			}
			break;
		case CONNECT_SOFT_AP:
			// The index refers to the helper's current scan list and must still be valid there.
			int scanSsidIndex = bundle.getInt(RESULT_INDEX);
			List<ScanResult> results = netHelper.geWifiScanResultList();
			selectedScanResult = results.get(scanSsidIndex);
			cameraSSID = selectedScanResult.SSID;
			boolean isSSIDLinked = netHelper.alreadyLinkedSSID(cameraSSID);
			Log.d("Wizard","callBack CONNECT_SOFT_AP, connected to "+cameraSSID+"?"+isSSIDLinked);
			// Already on that network, it starts the LAN search at once. Otherwise it asks to
			// join, registers the receiver only if the request returned a non-negative value, and
			// allows 60 s before DEVICES_NOT_FOUND.
			if(isSSIDLinked){
				searchHandler.sendEmptyMessage(RESULT_REQ_CODE_MOBILE_SETTINGS);
			} else {
				if (netHelper.SSID_Enable(selectedScanResult, wifiDirectPassword) > -1) {
					registerSsidReceiver();
				}
				countDownTimer = new CountDownTimer(60*1000,1*1000) {
					int countdown=59;	
					public void onTick(long millisUntilFinished) {
						countdownText.setText(String.valueOf(countdown));
						countdown--;
					}				
					public void onFinish() {
						countdownText.setText("");
						searchHandler.sendEmptyMessage(DEVICES_NOT_FOUND);
					}
				}.start();
			}
			break;
		case FOUND_DEVICES:
			// Checks every 200 ms for up to 5 s and stops early once the view password and Wi-Fi
			// steps are done or not needed. A busy toast appears only if nothing completed and a
			// Wi-Fi password is set.
			new CountDownTimer(5*1000,200) {
				public void onTick(long millisUntilFinished) {
					if (viewPasswordSet
							&& (wifiSettingSet || wifiPassword == null)) {
						cancel();
					}
				}				
				public void onFinish() {
					if (!viewPasswordSet && !wifiSettingSet && wifiPassword != null) {
						Toast.makeText(context, getText(R.string.toast_systembusy), Toast.LENGTH_LONG).show();
					}
				}
			}.start();
			sendNewPassword();
			break;
		case DEVICES_NOT_FOUND:
			// Rescans with the current prefix and returns to that mode's add screen.
			netHelper.scanSoftAP(ssidPrefix);
			if (isSelectIpCamera()) {
				showAddDeviceFragment();
			} else if(isSelectSensorCamera()){
				showAddSensorFragment();
			}
			break;
		case RE_SCAN_SOFT_AP:
			searchHandler.sendEmptyMessage(1006); // rescan soft AP
			break;
		case SETUP_CAMERA_PASSWORD:
			// Each password change is sent against the default password only when its value is
			// present. After 3 s the Wi-Fi step follows if responses 22 and 50 both succeeded;
			// otherwise the failure dialog offers a restart.
			showProgress(getString(R.string.tips_waiting));
			String camera_name =bundle.getString("camName", "IP Camera");
			newPassword = bundle.getString("viewPassword");
			String adminPassword = bundle.getString("adminPassword");
			if (dev != null) {
				if (newPassword != null)
					dev.sendIOCtrl_changePassword(defaultPassword.getBytes(),
							newPassword.getBytes());
				if (adminPassword != null)
					dev.sendIOCtrl_changeAdminPassword(
							defaultPassword.getBytes(), adminPassword.getBytes());
				dev.setCam_name(camera_name);
				countDownTimer = new CountDownTimer(3*1000,1*1000) {
					public void onTick(long millisUntilFinished) {

					}
					public void onFinish() {
						hideProgress();
						if(checkViewAndAdminPassword()) {
							showSaveSuccessDialogAndGoWiFiSetting();
						} else {
							showConnectFailureAlertDialog(getText(R.string.tips),
									getText(R.string.info_connect_wrong_pwd)
											.toString());
						}
					}
				}.start();
			}
			break;
		case SETUP_CAMERA_WIFI:
			// Nothing is sent without a Wi-Fi password; the answer arrives as response 30.
			String wifiPwd = bundle.getString("wifiPassword");
			if (wifiPwd != null) {
				dev.sendIOCtrl_connectWifiAp(mWifi, wifiPwd.getBytes());
			}
			break;
		case CANCEL_SETUP_WIFI:
			// With turn_off_ap_mode on, a fixed Ex_SWifiAp is sent with the Wi-Fi direct password,
			// and wifiSettingSet then waits for response 30. Otherwise Wi-Fi is marked done so
			// saveIfReady can store the camera now.
			if (getResources().getBoolean(R.bool.turn_off_ap_mode)) {
				Ex_SWifiAp guestWifi = new Ex_SWifiAp("SSID".getBytes(), (byte) 2, (byte) 3, (byte) 0, (byte) 1);
				mWifi = guestWifi;
				dev.sendIOCtrl_connectWifiAp(guestWifi, wifiDirectPassword.getBytes());
			} else {
				wifiSettingSet = true; // for no Wi-Fi connect
			}
			saveIfReady();
			break;
		case CANCEL_WIZARD:
			setResult(RESULT_CANCELED);
			finish();

			break;
		// The action code itself is the camera type handed to startMode.
		case SELECT_IP_CAM:
		case SELECT_OUTDOOR_CAM:
		case SELECT_OUTDOOR_PT_CAM:
		case SELECT_INDOOR_PT_CAM:
			startMode("HD-", bundle.getInt(CALL_BACK_ACTION));
			break;
		case SELECT_SENSOR_CAM:
			startMode("ZenreLin-", bundle.getInt(CALL_BACK_ACTION));
			break;
		case SELECT_BAT_CAM_KIT:
			showBatteryKitMenu();
			break;
		case SAVE_CAMERA_TO_DB:
			String dbKey = bundle.getString("qrCode");
			// The name is 'HD-' plus the second dash-separated part of the scanned code, or
			// IPCAMERA when no code is given; the camera is saved with the default password and
			// loginDone true.
			String devName = dbKey == null ? "IPCAMERA" : "HD-" + dbKey.split("-")[1];
			addCameraToDatabase(devName,
					dbKey,
					defaultPassword, true);
			break;
			default:
		}

	}

	public boolean isCameraConnected(){
		// True when the current network name starts with either camera prefix.
		return netHelper.getNowSSIDWithIpVisible().startsWith("HD-") ||
				netHelper.getNowSSIDWithIpVisible().startsWith("ZenreLin-");
	}

	private void sendNewPassword() {
		// Sends the change only when both dev and newPassword are set.
		if (dev != null && newPassword != null)
			dev.sendIOCtrl_changePassword(defaultPassword.getBytes(),
					newPassword.getBytes());
	}

	/**
	 * 是否新增IP CAM
	 */
	public boolean isSelectIpCamera() {
		// Follows ssidPrefix, so it changes whenever startMode runs.
		return ssidPrefix.equals("HD-");
	}

	public boolean isSelectSensorCamera(){
		return ssidPrefix.equals("ZenreLin-");
	}

	@Override
	public void updateAVInfo(int procID, Object who, int avIndex, int value) {
		// Connection states reach ioCtrlHandler with the index and value in arg1 and arg2 and no
		// data bundle.
		Message msg = ioCtrlHandler.obtainMessage();
		msg.what = procID;
		msg.arg1 = avIndex;
		msg.arg2 = value;
		msg.obj = who;
		ioCtrlHandler.sendMessage(msg);
	}

	@Override
	public void updateAVInfo2(int procID, Object who, int avIndex, int value) {}

	@Override
	public void updateVFrame(Bitmap bmp, Object who) {}

	private void showProgress(CharSequence text) {
		// Shows the text and the running animation over a translucent black layer; hideProgress
		// makes that layer transparent again.
		if (animationDrawable != null) {
			debugText.setText(text);
			debugLayout.setBackgroundColor(0xC0000000);
			animationDrawable.start();
			debugText.setVisibility(TextView.VISIBLE);
			progressImageView.setVisibility(ImageView.VISIBLE);
		}
	}

	private void hideProgress() {
		if (animationDrawable != null) {
			debugLayout.setBackgroundColor(0x00000000);
			animationDrawable.stop();
			debugText.setVisibility(TextView.INVISIBLE);
			progressImageView.setVisibility(ImageView.INVISIBLE);
		}
	}
	
	/**
	 * Watches for the phone to join the access point chosen in CONNECT_SOFT_AP, then starts the
	 * LAN search.
	 */
	private class WifiStateReceiver extends BroadcastReceiver {
		boolean connectionHandled = false;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					// 获取联网状态的NetWorkInfo对象
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					// 获取的State对象则代表着连接成功与否等状态

					NetworkInfo.State state = networkInfo.getState();
					// 判断网络是否已经连接
					// 确保Wifi已连接
					if (state == NetworkInfo.State.CONNECTED) {
						String ssid = netHelper.getNowSSIDWithIpVisible();
						// Landed on another network: it asks again for the camera access point and
						// waits for the next broadcast.
						if (!ssid.equals(cameraSSID)) {
							Log.w("Wizard",
									"SSID_ConnectReceiver, " + ssid
											+ " Connect failure ip:"
											+ netHelper.getIpAddressByString());
							netHelper.SSID_Enable(selectedScanResult,
									wifiDirectPassword);
                            return;
						}
                        Log.i("Wizard", "Is poor network avoidance enabled = " + NetworkHelper.isPoorNetworkAvoidanceEnabled(getApplicationContext()));
                        // Keeps repeated connected broadcasts from scheduling more than one search
                        // before the receiver is removed; the search starts 1 s later.
                        if (!connectionHandled) {
                            connectionHandled = true;
                            searchHandler.sendEmptyMessageDelayed(RESULT_REQ_CODE_MOBILE_SETTINGS, 1 * 1000); // start LAN search
                            unregisterSsidReceiver();
                        }
                        Log.i("Wizard", "SSID_ConnectReceiver, " + ssid
                                + " CONNECTED ip:"
                                + netHelper.getIpAddressByString());
                    }
				}
			}
			// The supplicant state is turned into readable text only for the log.
			if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
				String state = "";
				WifiInfo info = netHelper.getWifiConnectionInfo();
				SupplicantState supState = info.getSupplicantState();
				if (supState == SupplicantState.ASSOCIATED) {
					state="正在連結(ASSOCIATED)...";
				} else if (supState.toString().equals("AUTHENTICATING")) {
					state="正在驗證(AUTHENTICATING)";
				} else if (supState == SupplicantState.ASSOCIATING) {
					state="正在連接(ASSOCIATING)...";
				} else if (supState == SupplicantState.COMPLETED) {
					state="正在獲取IP位址...";
				} else if (supState == SupplicantState.DISCONNECTED) {
					state="已斷開(DISCONNECTED)";
				} else if (supState == SupplicantState.DORMANT) {
					state="暫停活動";
				} else if (supState == SupplicantState.FOUR_WAY_HANDSHAKE) {
					state="正在連接(FOUR_WAY_HANDSHAKE)...";
				} else if (supState == SupplicantState.GROUP_HANDSHAKE) {
					state="正在連接(GROUP_HANDSHAKE)...";
				} else if (supState == SupplicantState.INACTIVE) {
					state="已斷開(INACTIVE)";
				} else if (supState == SupplicantState.INVALID) {
					state="無效(INVALID)";
				} else if (supState == SupplicantState.SCANNING) {
					state="正在掃描(SCANNING)...";
				} else if (supState == SupplicantState.UNINITIALIZED) {
					state="未初始化(UNINITIALIZED)";
				} else {
					state = "unkown";
				}
				int wifiState = intent.getIntExtra(
						WifiManager.EXTRA_SUPPLICANT_ERROR, -1);

				Log.v("Wizard", "SUPPLICANT_STATE_CHANGED_ACTION:"
						+ info.getSSID()
						+ ", state:" + state);
				// An authentication error is logged and message 1005 is posted to searchHandler.
				if (wifiState == WifiManager.ERROR_AUTHENTICATING) {
					Log.e("Wizard", "***** SSID_ConncetReceiver, ERROR_AUTHENTICATING *****");
					searchHandler.sendEmptyMessage(1005);
				}
			}
		}
	}

	interface ActionCallback {
		void run();
	}

	/**
	 * Reads searchResults directly, so whoever changes the list must call notifyDataSetChanged.
	 * Rows reuse their views through ViewHolder.
	 */
	private class SearchResultListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		SearchResultListAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return searchResults.size();
		}

		@Override
		public Object getItem(int position) {
			return searchResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			SearchLAN_Result devInfo = (SearchLAN_Result) getItem(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_dev_result,
						null);
				holder = new ViewHolder();
				holder.did = (TextView) convertView.findViewById(R.id.did);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.did.setText(devInfo.getDevId());

			return convertView;
		}

		public final class ViewHolder {
			public TextView did;
		}
	}

	/**
	 * Lists searchResults for choice. Search again clears and refills the same adapter, and Back
	 * finishes the wizard. The window background is made transparent after show, once the window
	 * exists.
	 */
	private void showOutdoorDeviceList() {
        if (isFinishing()) {
            return;
        }
        final AlertDialog devDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();

		LayoutInflater devListInflater = devDialog.getLayoutInflater();
		View view = devListInflater.inflate(R.layout.search_dev, null);

		devDialog.setView(view);

		ListView lstDev = (ListView) view
				.findViewById(R.id.lstSearchResult);
		Button btnSearch = (Button) view.findViewById(R.id.btn_again);
		Button btnBack = (Button) view.findViewById(R.id.btn_back);
		SearchResultListAdapter adapter = new SearchResultListAdapter(
				devListInflater);
		lstDev.setAdapter(adapter);
		lstDev.setOnItemClickListener((parent, view2, position, id) -> connectSelectedDevice(devDialog, parent, view2, position, id));
		btnSearch.setOnClickListener(v -> rescanDevices(adapter, v));
		btnBack.setOnClickListener(v -> closeDialogAndFinish(devDialog, v));

		devDialog.setOnCancelListener(dialog -> Log.i("Wizard", "btnSearchListener, on calcel listener.....!!!!"));
		devDialog.show();
		devDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}

	private boolean isBlacklisted(String did) {
		// Checks against the device_blacklist resource array.
		return P2PDevHelper.inBlacklist(did, getResources().getStringArray(R.array.device_blacklist));
	}

	private boolean isSupportedDid(String did) {
		// Checks against the camera_did_filter resource array.
		return P2PDevHelper.isSupported(did, getResources().getStringArray(R.array.camera_did_filter));
	}
}
