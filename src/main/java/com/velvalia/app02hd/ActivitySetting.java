/*
 * Lets the user add a new camera or edit a saved one by name, device ID (DID) and viewing
 * password, and stores the result in the camera database. onCreate finds the views, fills them
 * from the launching intent, and only then binds listeners. For a connected device it registers as
 * the device's IO-control listener, and ioHandler applies the replies on the main thread. The DID
 * can come from typing, a QR scan, a LAN search or the intent. saveDevice checks and normalises it
 * before writing, then returns the device index, its id and a reconnect flag to the caller.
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
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.google.zxing.WriterException;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.lorsatec.security.VerifyAdminPasswordDialog;
import com.lorsatec.utility.ScreenUtil;
import com.lorsatec.view.LanSearchDialog;
import com.kyleduo.switchbutton.SwitchButton;
import com.velvalia.Base64;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.SearchLAN_Result;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.NetworkHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.utility.AlertDialogCreater;
import com.velvalia.wizard.WizardHelper;
import com.zenrelin.CommonTools;
import com.zenrelin.JswOmgWebController;
import com.zenrelin.wizard.FirstGuideOnActivity;
import com.util.Styles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ActivitySetting extends Activity implements IRecvIOCtrlListener {
	public final static int WAIT_WIFI_ENABLE_OK = 1001;
	public final static int WAIT_WIFI_ENABLE_FAILURE = 1002;

	private String tag = ActivitySetting.class.getSimpleName();
	private Context context;

	private P2PDevHelper devHelper;
	private TextView cancelText;
	private TextView saveText;
	private TextView searchText;
	private Button advanceButton;
	private LinearLayout advanceLayout;
	private EditText camNameEdit;
	private EditText devIdEdit;
	private EditText viewPwdEdit;
    private EditText camModelEdit;
	private ImageView barcodeImage;
	private ImageView armImage;
	private SwitchButton emailSwitch;
	private CheckBox eventNotifyCheck;
	private TableRow emailRow;
	private TableRow eventNotifyRow;
	private TableRow disarmRow;
	/**
	 * When true, DIDs are shown in the field and encoded into the QR code as Base64 rather than
	 * plain text.
	 */
	private boolean encryptDeviceId = false;
	private boolean existingDevice = false; // true to edit exist device, false add a new device.
	/**
	 * Set by saveDevice when the DID or password differs from the stored values, and returned as
	 * the "needReconnect" result extra.
	 */
	private boolean needReconnect = false;
	private P2PDev dev = null;
	private int devIndex = -1; // device index in P2PDevList
	private Bitmap qrBitmap = null;
	private String devId = null;
	private boolean armedStatusVisible;
	private boolean armSupported;

	/**
	 * Static, and shared with SearchWifiAPListAdapter: the adapter reads scanResults directly, so
	 * scanSoftAp replacing the list changes what the open dialog shows.
	 */
	private static WifiManager wifiManager = null;
	private static List<ScanResult> scanResults = new ArrayList<>();
	private ProgressDialog wifiProgress = null;

	/**
	 * First-stage checks on save: name not blank and password not empty. For a new device the raw
	 * typed DID is also checked for duplicates, and a P2PDev is created from it before saveDevice
	 * normalises it.
	 */
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (camNameEdit.getText().toString().trim().length() == 0) {
				showAlert(R.string.tips, R.string.tips_input_camname);
				return;
			}
			if (viewPwdEdit.getText().toString().length() == 0) {
				showAlert(R.string.tips, R.string.tips_input_password);
				return;
			}
			if (!existingDevice) {
				devId = devIdEdit.getText().toString();
				if (devHelper.isInContainer(devId)) {
					showAlert(R.string.tips, R.string.tips_same_did);
					return;
				}
				dev = P2PDev.getInstance(context, devId);
			}
			// A resource flag chooses whether the user must confirm before saving.
			if (getResources().getBoolean(R.bool.settingShowSaveConfirmDialog)) {
				showSaveConfirmDialog();
			} else {
				saveDevice();
			}
		}
	};

	/**
	 * Must run before initFromIntent and bindListeners, because both dereference these fields
	 * without null checks, except cancelText.
	 */
	private void findViews() {
		if (ScreenUtil.getInstance().isTabletsMode()) {
			findViewById(R.id.tab_layout).setVisibility(LinearLayout.GONE);
		} else {
			findViewById(R.id.actionBarBtnBack).setVisibility(ImageView.INVISIBLE);
		}

		((TextView) findViewById(R.id.actionBarTitle)).setText(R.string.setting_title);
		cancelText = (TextView) findViewById(R.id.setting_tv_cancel);
		saveText = (TextView) findViewById(R.id.setting_tv_save);
		searchText = (TextView) findViewById(R.id.setting_tv_search);
		advanceButton = (Button) findViewById(R.id.btn_advance);
		advanceLayout = (LinearLayout) findViewById(R.id.linoutAdvance);
		camNameEdit = (EditText) findViewById(R.id.cam_name);
		devIdEdit = (EditText) findViewById(R.id.dev_id1);
		viewPwdEdit = (EditText) findViewById(R.id.view_pwd);
        camModelEdit = (EditText) findViewById(R.id.cam_model);
		armImage = (ImageView) findViewById(R.id.imageViewArm);
		barcodeImage = (ImageView) findViewById(R.id.settingBarcode);
		// The scan button is only useful on hardware with a camera.
		barcodeImage.setVisibility(WizardHelper.haveCamera() ? ImageView.VISIBLE : ImageView.GONE);
		emailSwitch = (SwitchButton) findViewById(R.id.check_email);
		eventNotifyCheck = (CheckBox) findViewById(R.id.check_event_notify);
		emailRow = (TableRow) findViewById(R.id.TableRow_email);
		eventNotifyRow = (TableRow) findViewById(R.id.TableRow_eventnotify);
		disarmRow = (TableRow) findViewById(R.id.settingTableRowDisarm);
	}

    /**
     * Three cases: no extras gives an empty new device; a valid "P2PDev_index" loads that saved
     * device; any other index treats the screen as a new device, possibly pre-filled from a DID
     * extra. The email and event rows start hidden here and are never shown again in this method.
     */
    private void initFromIntent() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		emailRow.setVisibility(View.GONE);
		eventNotifyRow.setVisibility(View.GONE);
		
		if( bundle != null ) {
			try {
                // An index that is missing or out of range yields a null dev, which selects the
                // new-device branch below.
                devIndex = intent.getIntExtra("P2PDev_index", -1);
                dev = P2PDevHelper.getP2PDev(devIndex);
                if(dev != null){
                    existingDevice = true;

                    camNameEdit.setText(dev.getCam_name());

                    devId = dev.getDev_id1();
                    devIdEdit.setText(encryptDeviceId ? Base64.base64Encode(devId) : devId);

                    viewPwdEdit.setText(dev.getView_pwd());
                } else {  /* New P2P Devices */
                    advanceLayout.setEnabled(false);
                    String did = intent.getStringExtra(getResources().getString(com.lorsatec.ipcamapi.R.string.extra_fcm_did));

                    // The DID extra is only used if it matches the DID pattern. The suggested name
                    // is "HD-" plus the second dash-separated part, so a DID "A-B-C" gives "HD-B".
                    if(P2PDev.checkDidPattern(did)) {
                        camNameEdit.setText(String.format("HD-%s", did.split("-")[1]));
                        devIdEdit.setText(did);
                    }
                }
			} catch(Exception e) {
                Alert.showToast(context, "Exception:" + e.getMessage());
            }
			
			// Advanced settings, email, event and arm controls need a live connection. A saved
			// device that is offline, or a new one whose dev is still null here, gets these
			// controls disabled or hidden.
			if(dev != null && dev.isConnected()) {
                if(dev.getParams().isSupportAdvancedSetting() || dev.isOvSerial()) {
                    if(dev.isConnected()) {
                        advanceButton.setVisibility(Button.VISIBLE);
                        advanceButton.setEnabled(true);
                    } else {
                        advanceButton.setEnabled(false);
                    }
                } else {
                    advanceLayout.setVisibility(LinearLayout.INVISIBLE);
                }

                if(dev.getParams().isSupportEmailNotify()) {
                    emailSwitch.setChecked(dev.isEmailAlert());
                } else {
                    emailRow.setVisibility(TableRow.GONE);
                }

                eventNotifyCheck.setChecked(dev.isEventNotify());

                // Replies to the fetch requests below come back through onRecvIOCtrlData, so
                // registration has to come first.
                dev.regRecvIOCtrlListener(this);

                if (!dev.isOvSerial())
                    dev.sendIOCtrl_fetchFunctionStatus();

				armedStatusVisible = getResources().getBoolean(R.bool.settingArmedStatueVisible);
				armSupported = P2PDevHelper.getInstance(context).isArmedSupport(dev);
				// An arm status of -1 means it is not yet known. The row stays hidden until
				// message 189 arrives after the fetch request below, and is shown at once when the
				// status is already cached.
				setArmedRowVisible(armSupported && dev.getAmarmStatus() != -1);

				if (armSupported) {
					if (dev.getAmarmStatus() == -1) {
						dev.sendIOCtrl_fetchArmSetting();
					} else{
						updateArmedStatus(dev.getAmarmStatus() == 1, false);
					}
				}
			} else {
				setArmedRowVisible(false);
				advanceLayout.setVisibility(LinearLayout.INVISIBLE);
				emailSwitch.setEnabled(false);
				eventNotifyCheck.setEnabled(false);
			}
		} else {
			emailSwitch.setEnabled(false);
            eventNotifyCheck.setEnabled(false);

            setArmedRowVisible(false);
            advanceLayout.setVisibility(LinearLayout.GONE);
			// With no extras, dev is a blank device so that refreshQrCode and later code have an
			// object to use.
			dev = new P2PDev(context);
		}

		// Posted so that it runs after layout, when devIdEdit has a measured height to size the QR
		// image from.
		devIdEdit.post(this::refreshQrCode);
	}

	/**
	 * Both checks compare the DID against string arrays from the app's resources.
	 */
	private boolean isInBlacklist(String did) {
		return P2PDevHelper.inBlacklist(did, context.getResources().getStringArray(R.array.device_blacklist));
	}

	private boolean isSupportedDid(String did) {
		return P2PDevHelper.isSupported(did, context.getResources().getStringArray(R.array.camera_did_filter));
	}

	/**
	 * Sizes the image and the bitmap from the DID field's height. Example: a field 100 px tall
	 * gives an 80×80 view and a 110×110 bitmap, which the view scales down.
	 */
	private void refreshQrCode() {
		if(dev != null) {
			final double ratio = 0.8;
			final double qrRatio = 1.1;
			if(barcodeImage != null) {
				barcodeImage.getLayoutParams().height = (int) (devIdEdit.getHeight() * ratio);
				barcodeImage.getLayoutParams().width = (int) (devIdEdit.getHeight() * ratio);
				barcodeImage.requestLayout();
				// Encodes whatever DID dev holds now, so a new blank device yields an empty string
				// and createQrBitmap then returns null, leaving the image unchanged.
				final String qrData = encryptDeviceId ? Base64.base64Encode(dev.getDev_id1()) : dev.getDev_id1();

				qrBitmap = createQrBitmap(qrData, (int) (devIdEdit.getHeight() * qrRatio));
				if (qrBitmap != null)
					barcodeImage.setImageBitmap(qrBitmap);
			}
		}
	}

	private void onCancelClick(View v) {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	private void onBackClick(View v) {
		onBackPressed();
	}

	private void onAdvanceClick(View v) {
        VerifyAdminPasswordDialog.getInstance(ActivitySetting.this, dev).VerifyAdvancedPassword();
	}

	/**
	 * Opens the admin-password check for arming. onArmResult then plays the arm or disarm
	 * animation only if the device reports success.
	 */
	private void onArmClick(View v) {
		VerifyAdminPasswordDialog dialog
				= VerifyAdminPasswordDialog.getInstance(ActivitySetting.this, dev);

		dialog.setArmedStatusChange().setArmCallback(this::onArmResult);
	}

	/**
	 * A resource flag picks the in-app scanner dialog. Otherwise the external ZXing scan activity
	 * is started, and its result arrives in onActivityResult under IntentIntegrator.REQUEST_CODE.
	 */
	private void onBarcodeClick(View v) {
		if( getResources().getBoolean(R.bool.custom_qr_code_ui) ) {
			startQrScan();
		} else {
			IntentIntegrator integrator = new IntentIntegrator(ActivitySetting.this);
			integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
			integrator.setOrientationLocked(true);
			integrator.setCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
			integrator.setBeepEnabled(false);
			integrator.setBarcodeImageEnabled(true);
			integrator.initiateScan();
		}
	}

	private void onEmailAlertChanged( final CompoundButton buttonView, final boolean isChecked ) {
		if(dev != null) {
			dev.sendIOCtrl_setEmailAlert(isChecked);
		}
	}

	private void onEventNotifyChanged(final CompoundButton buttonView, final boolean isChecked) {
		if(dev != null) {
            dev.sendIOCtrl_setEventNotify(isChecked);
		}
	}

	/**
	 * The LAN search dialog reports the chosen device through onLanSearchResult.
	 */
	private void onSearchClick(final View v) {
		LanSearchDialog lsd = LanSearchDialog.getInstance(ActivitySetting.this).
				setEncryptDeviceId(encryptDeviceId).
				setCallback(this::onLanSearchResult);
		lsd.showSearchDialog();
	}

	private final View.OnClickListener searchClickListener = (v) -> onSearchClick(v);
    private void onArmResult(byte[] response, boolean success, boolean armed) {
        if (success) updateArmedStatus(armed, true);
    }

	/**
	 * Long-pressing the search button looks for camera soft-AP networks when Wi-Fi is on. When it
	 * is off, Wi-Fi is first turned on or the user is asked to turn it on.
	 */
	private View.OnLongClickListener wifiSearchLongClickListener = new View.OnLongClickListener() {
		// Enable SSID for SoftAP enrollment
		private void enableSsid(AlertDialog dialog, AdapterView<?> parent, View view, int pos, long id) {
			ScanResult item = scanResults.get(pos);
			NetworkHelper nw = new NetworkHelper(getApplicationContext());
			nw.SSID_Enable(item, "12345678");
			dialog.dismiss();
		}

		// scanSoftAp replaces the shared scanResults list, and notifyDataSetChanged makes the
		// adapter re-read it.
		private void onRetryScan(SearchWifiAPListAdapter adapter, View v) {
			scanSoftAp();
			adapter.notifyDataSetChanged();
		}

		// Request code 1001 has no branch of its own in onActivityResult, so the panel's result
		// only reaches the superclass.
		private void openWifiSettings(DialogInterface dialog, int which) {
			final Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
			startActivityForResult(panelIntent, 1001);
		}

		// Runnable to turn on wifi
		private void enableWifiAndWait() {
			wifiManager.setWifiEnabled(true);

			int loop = 100;// 100 * 100ms = 10seconds

			while (wifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED && loop > 0) {
				try {
					Thread.currentThread().sleep(100);
				} catch (InterruptedException e) {
					loop = 0;
				}
				if (loop-- < 0) {
					ioHandler.sendEmptyMessage(WAIT_WIFI_ENABLE_FAILURE);
				}
			}

			ioHandler.sendEmptyMessageDelayed(WAIT_WIFI_ENABLE_OK, 5000);
		}

		@Override
		public boolean onLongClick(View v) {
			// Set here on every long press; scanSoftAp depends on this assignment having happened
			// first.
			wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);

			if (wifiManager.isWifiEnabled()) {
				final AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();
				dialog.setTitle("Search Wi-Fi AP");
				dialog.setIcon(android.R.drawable.ic_menu_more);
				LayoutInflater inflater = dialog.getLayoutInflater();
				View view = inflater.inflate(R.layout.search_dev, null);
				dialog.setView(view);

				ListView lstSearchResult = (ListView) view.findViewById(R.id.lstSearchResult);
				Button btnAgain = (Button) view.findViewById(R.id.btn_again);
				Button btnBack = (Button) view.findViewById(R.id.btn_back);

				// Filled before the adapter is created so the first getCount already sees the
				// filtered list.
				scanSoftAp();
				final SearchWifiAPListAdapter adapter = new SearchWifiAPListAdapter(dialog.getLayoutInflater());

				lstSearchResult.setAdapter(adapter);
				lstSearchResult.setOnItemClickListener((parent, itemView, pos, id) -> enableSsid(dialog, parent, itemView, pos, id));

				btnAgain.setOnClickListener((View button) -> onRetryScan(adapter, button));
				btnBack.setOnClickListener((View button) -> dialog.dismiss());

				// Show the dialog with SSID list
				dialog.show();

			} else {
				// From Android 10 apps can no longer switch Wi-Fi on themselves, so the user is
				// sent to the system Wi-Fi panel; on older versions the app turns it on and waits
				// on a thread.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
							.setTitle(getText(R.string.tips))
							.setMessage(R.string.tips_settings_turn_on_wifi)
							.setPositiveButton(
									Styles.getStyledDialogButtonText(getText(R.string.btn_ok)), this::openWifiSettings)
							.setCancelable(false).show();

				} else {
					wifiProgress = ProgressDialog.show(context, getString(R.string.tips_turn_on_wifi),
							getString(R.string.tips_wait_turn_on_wifi));
					new Thread(this::enableWifiAndWait).start();
				}
			}
			return true; // Consume the event
		}
	};

	private View.OnClickListener cancelClickListener = (v) -> onCancelClick(v);

	private View.OnClickListener advanceClickListener = (v) -> onAdvanceClick(v);

	private View.OnClickListener armClickListener = (v) -> onArmClick(v);

	private View.OnClickListener barcodeClickListener = (v) -> onBarcodeClick(v);

	/**
	 * Receives the messages built in onRecvIOCtrlData and the Wi-Fi wait messages. It runs on the
	 * looper of the thread that created the activity, so it may touch views. Returning false
	 * leaves unhandled types to the Handler's own handleMessage.
	 */
	private Handler ioHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			boolean result = false;
			Bundle data = msg.getData();
			byte[] buffer = (data != null) ? data.getByteArray("data") : null;

			switch (msg.what) {
				// Type 18 is a function-status reply: the switches take the device's current
				// values and become usable. Because the listeners are already bound, a change of
				// state here also triggers the matching set command.
				case 18:
					emailSwitch.setChecked(dev.isEmailAlert());
					eventNotifyCheck.setChecked(dev.isEventNotify());
					emailSwitch.setEnabled(true);
					eventNotifyCheck.setEnabled(true);

					result = true;
					break;
				// Type 189 is an arm-setting reply. The row appears and the image shows the status
				// without animation, but only when the reply carries data and arming is supported.
				case 189:
					if (dev != null && buffer != null && armSupported) {
						setArmedRowVisible(true);
						updateArmedStatus(dev.isArmed(), false);
					}

					result = true;
					break;
				// Both outcomes of enableWifiAndWait close the progress dialog.
				case WAIT_WIFI_ENABLE_FAILURE:
				case WAIT_WIFI_ENABLE_OK:
					wifiProgress.dismiss();

					result = true;
					break;
				default:
					break;
			}
			return result;
		}
	});

    CompoundButton.OnCheckedChangeListener emailCheckListener
            = (buttonView, isChecked) -> onEmailAlertChanged(buttonView, isChecked);
	CompoundButton.OnCheckedChangeListener eventCheckListener
			= (buttonView, isChecked) -> onEventNotifyChanged(buttonView, isChecked);

    private void showAlert( int titleId, int msgId ) {
        new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(getText(titleId))
                .setMessage(getText(msgId))
                .setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)), null)
                .show();
    }

    /**
     * Keeps only networks whose SSID has one of the camera prefixes. A null result becomes an
     * empty list so getCount and the filter loop can run.
     */
    private void scanSoftAp() {
        wifiManager.startScan();

        scanResults = wifiManager.getScanResults();
        if (scanResults == null)
            scanResults = new ArrayList<>();

        Log.v(tag, "scanSoftAP, result list size=" + scanResults.size());

        if (scanResults.size() > 0) {
            // Walks backwards so that removing index i does not shift the entries still to be
            // checked. Only SSIDs starting with "HD-", "ZenreLin-" or "ERA-" are kept.
            for (int i = scanResults.size() - 1; i >= 0; i--) {
                final boolean removed = (!scanResults.get(i).SSID.startsWith("HD-")
                        && !scanResults.get(i).SSID.startsWith("ZenreLin-")
                        && !scanResults.get(i).SSID.startsWith("ERA-")
                );

                final String ssid = scanResults.get(i).SSID;
                if (removed) {
                    scanResults.remove(i);
                }

                Log.v(tag, "scanSoftAP, SSID:" + ssid + " removed?" + removed);
            }
        }
    }

	/**
	 * Both the resource flag and the argument must be true. armedStatusVisible is only read from
	 * resources for a connected device, so in every other case the row stays hidden.
	 */
	private void setArmedRowVisible(boolean b) {
		disarmRow.setVisibility(armedStatusVisible && b ? TableRow.VISIBLE : TableRow.GONE);
	}

	/**
	 * With animation, an animation drawable is set and started; without it, a single still frame
	 * for the final state is shown. The cast to Animatable relies on the animation resources being
	 * animatable drawables.
	 */
	private void updateArmImage(boolean isArmed, boolean playAnimation) {
		if (isArmed) {
			if (playAnimation)
				armImage.setImageResource(R.drawable.animation_arm);
			else
				armImage.setImageResource(R.mipmap.img_animate_disarm05_setting);
		} else {
			if (playAnimation)
				armImage.setImageResource(R.drawable.animation_disarm);
			else
				armImage.setImageResource(R.mipmap.img_animate_disarm01_setting);
		}
		if (playAnimation) {
			((Animatable) armImage.getDrawable()).start();
		}
	}

	/**
	 * Does nothing unless the arm row is enabled by resources. The image update is posted to the
	 * UI thread so callers on any thread can use it.
	 */
	private void updateArmedStatus(boolean isArmed, boolean playAnimation) {
		if (!armedStatusVisible) {
			return;
		}
		runOnUiThread(() -> updateArmImage(isArmed, playAnimation));
	}

	/**
	 * Bound after initFromIntent, so the setChecked calls made while loading a device do not fire
	 * the listeners and send set commands back to it.
	 */
	private void bindListeners() {
		saveText.setOnClickListener(saveClickListener);
		if (cancelText != null) {
			cancelText.setOnClickListener(cancelClickListener);
		}
		findViewById(R.id.actionBarBtnBack).setOnClickListener(this::onBackClick);
		advanceButton.setOnClickListener(advanceClickListener);
		searchText.setOnClickListener(searchClickListener);
		searchText.setOnLongClickListener(wifiSearchLongClickListener);
		barcodeImage.setOnClickListener(barcodeClickListener);
		armImage.setOnClickListener(armClickListener);
		emailSwitch.setOnCheckedChangeListener(emailCheckListener);
		eventNotifyCheck.setOnCheckedChangeListener(eventCheckListener);
    }

	// Shortcut method for QR code scanning
	private void handleScanResult(String result) {
		// Inputs shorter than 15 characters are ignored. Other inputs are tried in order: a plain
		// DID, a "UID,model" V3 code, a DID found inside the text, then a Base64-encoded DID. Only
		// the last case warns the user when nothing matches.
		if(result == null || result.length() < 15) {
			return;
		}

		if(P2PDev.checkDidPattern(result)) {
			fillDeviceId(result, encryptDeviceId);
		} else if(P2PDev.isQrCodeV3(result)) {
				// The format should be DEVICE_UID,MODEL
				String[] uidNname = result.split(",");
				// The model half goes into camModelEdit, which onStop saves on the device in upper
				// case.
				fillDeviceId(uidNname[0], encryptDeviceId);
				camModelEdit.setText(uidNname[1]);
		} else if(P2PDev.findDidInStringArrays(result) != null) {
			fillDeviceId(P2PDev.findDidInStringArrays(result), encryptDeviceId);
		} else if(P2PDev.isBase64(result)) {
			// Base64 input is decoded before the DID pattern is checked again.
			byte did[] = result.getBytes();
			did = Base64.base64Decode(did, 0, did.length);
			result = new String(did);

			if(P2PDev.checkDidPattern(result)) {
				fillDeviceId(result, encryptDeviceId);
			} else {
				Toast.makeText(context, R.string.info_connect_wrong_did, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fills the DID field and suggests an "HD-" name from the second dash-separated part, as in
	 * fillDeviceId. Unlike fillDeviceId, the field is filled even when the pattern check fails.
	 */
	private void onLanSearchResult(final SearchLAN_Result dev) {
		if(dev != null) {
			devId = dev.getDevId();

			devIdEdit.setText(encryptDeviceId ? Base64.base64Encode(devId) : devId);

			if(P2PDev.checkDidPattern(devId)) {
				camNameEdit.setText(String.format("HD-%s", devId.split("-")[1]));
			}
		}
	}

	/**
	 * Returns silently unless the DID pattern matches, which also ensures split("-")[1] exists for
	 * the name.
	 */
	private void fillDeviceId(String result, boolean encryptDeviceId) {
		if(!P2PDev.checkDidPattern(result))
			return;

		devId = result;

		final String camName = String.format("HD-%s", result.split("-")[1]);
		camNameEdit.setText(camName);
		devIdEdit.setText(encryptDeviceId ? Base64.base64Encode(result) : result);
	}

	/**
	 * The final check before writing. It takes the DID from the field, decodes or normalises it,
	 * checks it against the pattern and, outside engineering mode, against the blacklist and
	 * supported list. It then applies the changes to dev and either stores the camera and finishes
	 * with RESULT_OK or hands over to the setup wizard.
	 */
	private void saveDevice() {
		// The field shows the DID of an existing device, a scan or a LAN search, or the typed
		// one; it is read on every save, so a corrected DID replaces a refused one.
		devId = devIdEdit.getText().toString();
		if(devId.length() == 0) {
			showAlert(R.string.tips, R.string.tips_input_devid);
			return;
		} else {
			final int PlainDevIDLength = 17; //Plain device ID format: HD-00112233-XXXXX
			final int Base64DevIDLength = 24;// Base64 format : <Device ID>

			// Lengths 18 to 24 are treated as Base64 and 15 to 17 as plain text. Anything else,
			// for example 14 or 30 characters, gets the 15-character message.
			if((devId.length() > PlainDevIDLength) && (devId.length() <= Base64DevIDLength)) {
				// Decode Base64 format device ID.
				byte did[] = devId.getBytes();
				try {
					did = Base64.base64Decode(did, 0, did.length);
					devId = new String(did);
				}catch(IllegalArgumentException e) {
					showAlert(R.string.tips, R.string.tips_invalid_did);
					return;
				}
				if (!P2PDev.checkDidPattern(devId) || (!ActivityMain.b_Engineering_type
						&& (isInBlacklist(devId) || !isSupportedDid(devId)))) {
					showAlert(R.string.tips, R.string.tips_invalid_did);
					return;
				}
			} else if( (devId.length() >= (PlainDevIDLength - 2)) && (devId.length() <= PlainDevIDLength) ) {
				final String formatedDevId = P2PDev.getFormatedDevId(devId);

				if(P2PDev.checkDidPattern(formatedDevId)) {
					devId = formatedDevId;
					if (!ActivityMain.b_Engineering_type) {
						if (isInBlacklist(formatedDevId) || !isSupportedDid(devId)) {
							showAlert(R.string.tips, R.string.tips_invalid_did);
							return;
						}
					}
				} else {
					showAlert(R.string.tips, R.string.tips_invalid_did);
					return;
				}
			} else {
				showAlert(R.string.tips, R.string.tips_did_15_char);
				return;
			}
		}

		// Checked again on the normalised DID, since the check in saveClickListener saw only the
		// raw text.
		if(!existingDevice && devHelper.isInContainer(devId)) {
			showAlert(R.string.tips, R.string.tips_same_did);
			return;
		}

		// A changed DID or password means the old session no longer matches, so the caller is told
		// to reconnect.
		if(!dev.getDev_id1().equals(devId)) {
			dev.setDev_id1(devId);
			needReconnect = true;
		}

		if(!dev.getView_pwd().equals(viewPwdEdit.getText().toString())) {
			dev.setView_pwd(viewPwdEdit.getText().toString());
			needReconnect = true;
		}

		dev.setCam_name(camNameEdit.getText().toString().trim());
		// Called after all identity fields are set, so the assembled UID reflects the values just
		// saved.
		dev.assembleUID();

		if(existingDevice) {
			//Update existing Camera device
			DatabaseHelper.updateCamera(context, dev.getCam_name(), dev.getDev_id1(), dev.getView_pwd(), dev.get_id());
			dev.sendIOCtrl_NickName(dev.getCam_name());
		} else {
			// Such a device is not stored here: the user chooses between the setup wizard and
			// adding it directly, and this activity returns no result.
			if(dev.isOvSerial() && dev.isSetupWizardSupported()){
				showSkipWizardDialog(dev.getCam_name());
				return;
			}

			// A negative id from the database leaves the device's id unchanged.
			long id = DatabaseHelper.addCamera(context, dev.getCam_name(), dev.getDev_id1(), dev.getView_pwd());
			if(id >= 0) {
				dev.set_id(id);
			}
		}

		Intent intent = new Intent();
		// Index -1 tells the caller this is a new device. "EqualsDefaultPWD" is true when the
		// saved password equals the default password resource.
		intent.putExtra("P2PDev_index", (existingDevice ? devIndex : -1));
		intent.putExtra("P2PDev_id", dev.get_id());
		intent.putExtra("EqualsDefaultPWD", dev.getView_pwd().equals(getString(R.string.device_default_security_psw)));
		intent.putExtra("needReconnect", needReconnect);
		setResult(RESULT_OK, intent);
		finish();
	}

	/* List adapter for the scanned camera Wi-Fi APs */
	private class SearchWifiAPListAdapter extends BaseAdapter {
		/**
		 * Used only by the soft-AP dialog; each row shows the SSID of the matching entry in the
		 * shared scanResults.
		 */
		private LayoutInflater inflater;
		SearchWifiAPListAdapter(LayoutInflater inflater){
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return scanResults.size();
		}

		@Override
		public Object getItem(int i) {
			return scanResults.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		/**
		 * Rows are recycled through convertView, and the ViewHolder saves a findViewById lookup on
		 * reuse.
		 */
		@Override
		public View getView(int i, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.search_dev_result, null);
				viewHolder = new ViewHolder();

				viewHolder.did = (TextView) view.findViewById(R.id.did);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.did.setText(scanResults.get(i).SSID);
			return view;
		}
		public final class ViewHolder {
			public TextView did;
		}
	}

	/**
	 * Passes the name, DID and password to the shared web controller and starts the first-use
	 * guide in place of this screen.
	 */
	private void onSetupWizardClick(String name, DialogInterface dialog, int which) {
		Log.d("JswAddDev", "It is sensor cam = " + dev.getDev_id1());

		JswOmgWebController webController = CommonTools.getWebController(context);
		webController.setName(name);
		webController.setDid(dev.getDev_id1());
		webController.setPassword(dev.getView_pwd());

		Intent intentToConnMan = new Intent();
		intentToConnMan.setClass(this, FirstGuideOnActivity.class);
		startActivity(intentToConnMan);
		finish();
	}

	/**
	 * Adds the camera through CommonTools instead of saveDevice's database call, then restarts the
	 * main screen at device index 0 with reconnect requested. The CLEAR_TOP flag drops activities
	 * above it.
	 */
	private void onSkipWizardClick(String name, DialogInterface dialog, int which) {
		JswOmgWebController webController = CommonTools.getWebController(context);
		webController.setName(name);
		webController.setDid(dev.getDev_id1());
		webController.setPassword(dev.getView_pwd());

		CommonTools.addCamDevice(context);
		// Go to camera display screen.
		Intent intentToMain = new Intent();
		intentToMain.setClass(this, ActivityMain.class);
		intentToMain.putExtra("P2PDev_index", 0);
		intentToMain.putExtra("EqualsDefaultPWD", false);
		intentToMain.putExtra("needReconnect", true);
		intentToMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intentToMain);
		finish();
	}

	/**
	 * The dialog cannot be dismissed by touching outside it, so one of the two buttons must be
	 * chosen. Button colours can only be set after show(), because getButton returns null before
	 * then.
	 */
	private void showSkipWizardDialog(String name) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View skipView = inflater.inflate(R.layout.skip_wizard, null);

        int textColorId =  getResources().getColor(R.color.light_blue);
        ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
        AlertDialog dialog = new AlertDialog.Builder(ctw)
                .setView(skipView)
                .setPositiveButton(R.string.btn_setup, (i, which) -> onSetupWizardClick(name, i, which))
                .setNegativeButton(R.string.btn_skip, (i, which) -> onSkipWizardClick(name, i, which))
                .create();
        dialog.setCanceledOnTouchOutside(false); //Prevents the dialog from dismissing when touching outside of the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();

        Button b = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (b != null) {
            b.setTextColor(textColorId);
            b.invalidate();
        }

        b = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (b != null) {
            b.setTextColor(textColorId);
            b.invalidate();
        }
	}

	/**
	 * Decodes QR and Code 128 continuously in a dialog. The camera preview is resumed now and
	 * paused whenever the dialog closes, by cancel or by a successful scan.
	 */
	private void startQrScan() {
		final AlertDialog dialog = AlertDialogCreater.getLargeAlertDialog(context, R.layout.settings_scan_qr_code);
		final DecoratedBarcodeView view = (DecoratedBarcodeView) dialog.findViewById(R.id.barcode_scanner);
		view.setStatusText("");
		view.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(
				Arrays.asList(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128)));

		view.decodeContinuous(new BarcodeCallback() {
			@Override
			public void barcodeResult(BarcodeResult result) {
				if(result.getText() != null) {
					// A code equal to the DID already held is ignored and the scanner keeps
					// running, so only a different code closes the dialog.
					if(!result.getText().equals(devId)) {
						handleScanResult(result.getText());
						dialog.dismiss();
					}
				}
			}

			@Override
			public void possibleResultPoints(List<ResultPoint> resultPoints) {
			}
		});

		view.resume();

		dialog.findViewById(R.id.btn_cancel_barcode_scanner).setOnClickListener( (v) -> dialog.dismiss() );

		dialog.setOnDismissListener( (d) -> view.pause() );
	}

	private void onSaveConfirmed(DialogInterface dialog, int which) {
		saveDevice();
	}

	/**
	 * The title and message differ for editing and adding; only "yes" goes on to saveDevice.
	 */
	private void showSaveConfirmDialog() {
		new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
				.setTitle(getText(existingDevice ? R.string.tips_save2 : R.string.tips_save6))
				.setMessage(getText(existingDevice ? R.string.tips_save4 : R.string.tips_save5))
				.setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_yes)), this::onSaveConfirmed)
				.setNegativeButton(Styles.getStyledDialogButtonText(getText(R.string.btn_no)), null).show();
	}

	/**
	 * Returns null for empty content or when encoding throws a WriterException, and callers keep
	 * the previous image in that case.
	 */
	private Bitmap createQrBitmap(String content, int dimension) {
		if(content == null || content.length() == 0)
			return null;

		Bitmap bitmap = null;
		try {
			BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
			bitmap = barcodeEncoder.encodeBitmap(content, BarcodeFormat.QR_CODE, dimension, dimension);
		} catch(WriterException e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(tag, "onActivityResult, requestCode=" + requestCode + " resultCode=" + resultCode);
		// Request code 9 carries several result codes: 1002 fills in a new viewing password, 10
		// passes a countdown (default 200) back to the caller and finishes, and 1404 finishes
		// after one second.
		if (requestCode == 9) {
			switch( resultCode ) {
				case Activity.RESULT_CANCELED: {
					break;
				}
				case 1002: {
					if(data != null) {
						final String newPwd = data.getStringExtra("newPassword");
						Log.d(tag, "onActivityResult, newPassword received? " + (newPwd != null) + " edtViewPwd is null?" + (viewPwdEdit == null));
						if(viewPwdEdit != null) {
							if(newPwd != null)
								viewPwdEdit.setText(newPwd);
						}
					}
					break;
				}
				case 10: {
					Intent intent = new Intent();
					intent.putExtra("P2PDev_index", devIndex);
					int countdown = 200;
					if(data != null) {
						countdown = data.getIntExtra("countdown", 200);
					}
					intent.putExtra("countdown", countdown);
					setResult(10, intent);
					finish();
					break;
				}
				case 1404: {
					Handler handler = new Handler();
					handler.postDelayed(this::finish, 1000);
					break;
				}
			}
		} else if(requestCode == IntentIntegrator.REQUEST_CODE) {
			// Result from the external ZXing scanner started in onBarcodeClick; a null content is
			// dropped by handleScanResult's length check.
			IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			if(result != null) {
				handleScanResult( result.getContents() );
			}
		} else if( requestCode == 7 && data != null && resultCode == Activity.RESULT_OK) {
			// Request 7 with password type 1001 sends the old and new admin passwords to the
			// device as raw bytes; other types are ignored.
			int passwordType = data.getIntExtra("passwordType", -1);
			String adminPwd = data.getStringExtra("oldPwd");
			String newPwd = data.getStringExtra("newPwd");
			if(passwordType == 1001) {
				if(adminPwd != null && newPwd != null) {
					// Change the password on the device.
					dev.sendIOCtrl_changeAdminPassword(adminPwd.getBytes(), newPwd.getBytes());
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);
		context = ActivitySetting.this;

		devHelper = P2PDevHelper.getInstance(this);

		findViews();
		initFromIntent();
		// Order matters: views must exist before being filled, and listeners are bound last so
		// that loading values sends no commands.
		bindListeners();

		camNameEdit.requestFocus();
	}

	/**
	 * Copies the reply type, object and payload into a Message, so ioHandler processes it on its
	 * own thread; the payload travels under the "data" key read by handleMessage.
	 */
	@Override
	public void onRecvIOCtrlData(int type, Object obj, byte[] data) {
		Message msg = ioHandler.obtainMessage();
		msg.what = type;
		msg.obj = obj;

		if(data != null) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.setData(bundle);
		}
		ioHandler.sendMessage(msg);
	}

    /**
     * Re-registers only for a connected device, matching onStop's unregistration; a device that
     * connected meanwhile stays unregistered.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (dev != null && dev.isConnected()) {
            dev.regRecvIOCtrlListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

	/**
	 * Stops IO callbacks while not visible, so ioHandler does not update views of a stopped
	 * screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if(dev != null){
			dev.unregRecvIOCtrlListener(this);

			// A non-empty model, typed or taken from a V3 QR code, is saved on the device in upper
			// case each time the screen stops.
			final String qrMark = camModelEdit.getText().toString().toUpperCase();
			if (qrMark.length() > 0) {
				dev.setModelOfDevInfo(qrMark);
			}
		}
	}
}
