/*
 * Drives an advanced-settings screen for one networked camera picked by the "P2PDev_index" intent
 * extra. onCreate binds views, attaches listeners, builds the spinners, then fetchSettings sends
 * command 5 and shows a wait dialog with a 15-second timeout. Camera replies reach
 * onRecvIOCtrlData, are posted to messageHandler on the main thread, and the device-info reply
 * (what 6) fills every view before finishLoading clears the busy state. User edits go through
 * sendCommand, which sends nothing until that busy state is cleared. Firmware updates run as
 * version download, image download with MD5 check, header, chunked upload and finish.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.lorsatec.utility.VerifyMD5;
import com.p2p.extend.Ex_IOCTRLFormatExtStorageResp;
import com.p2p.extend.Ex_IOCTRLZenreLinDeviceInfoResp;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDevSDK;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.utility.TimerRefresh;
import com.zenrelin.CommonTools;
import com.zenrelin.JswOmgWebController;
import com.zenrelin.wizard.AdvGuideStorageActivity;
import com.zenrelin.wizard.CloudSettingWeb;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Camera callbacks arrive through IRecvIOCtrlListener and IAVListener, and both are turned into
 * Message objects for the same messageHandler switch. The TimerRefresh.IUpdate callback only
 * sleeps. All view state is touched on the main thread, while blocking work such as uploads, Wi-Fi
 * sends and the exit sequence runs on short-lived threads.
 */
public class ActivityScSettingAdvanced extends BaseOmgActivity implements IRecvIOCtrlListener, IAVListener, TimerRefresh.IUpdate
{
	/**
	 * Its status is compared with 1 by the 5006 message case, and stopWorker is called from that
	 * case and from onDestroy. Neither call is made while workerThread is null.
	 */
	private class WorkerThread extends Thread
	{
		public int status;

		public void stopWorker()
		{
			throw null;
		}
	}
	WorkerThread workerThread;

	/**
	 * Static, so it is shared by every instance of this screen. It is set whenever a long wait
	 * dialog is shown (load, scan, firmware check, exit reboot) and cleared when that wait ends.
	 * The load timeout only shows its toast while it is still true, and onDestroy stops the worker
	 * only when it is false.
	 */
	public static boolean b_wait = false;
	Ex_IOCTRLFormatExtStorageResp formatStorageResp = new Ex_IOCTRLFormatExtStorageResp();
	/**
	 * Becomes true only after a device-info reply (what 6) has been parsed. fetchSettings resets
	 * it, and both sendCommand and finishLoading do nothing while it is false.
	 */
	boolean settingsLoaded = false;

	/**
	 * Static list that the Wi-Fi dialog adapter wraps directly. It is cleared before each scan and
	 * filled by WifiScanReceiver, so the dialog shows whatever the latest scan left in it.
	 */
	private static ArrayList<String> wifiSsidList = new ArrayList<String>();

	/**
	 * Holds the device firmware string with dots removed, padded and parsed to an int in the what
	 * 6 case.
	 */
	private int firmwareVersion;
	
	private TextView deviceTypeText;
	private TextView deviceModelText;
	private TextView deviceVersionText;
	private TextView storageTotalText;
	private TextView storageFreeText;
	private TextView ssidText;
	private EditText wifiPasswordEdit;
	private Button manageWifiButton;
	private Button firmwareUpdateButton;
	private View backButton;
	private View timeSetupButton;
	private View modifyPasswdButton;
	private View adminPasswdButton;
	private View cloudSettingButton;
	
	private TextView firmwareTipsText;
	
	private Spinner brightnessSpinner;
	private Spinner powerSavingSpinner;
	private Spinner framerateSpinner;
	private Spinner ringSpinner;
	private Spinner recCycleSpinner;
	private Spinner resolutionSpinner;
	private Spinner recordModeSpinner;
	private View ringLayout;
	private View recordModeLayout;
	
	private CheckBox notifyCheckBox;
	private CheckBox motionDetectCheckBox;
	private CheckBox whiteLightCheckBox;
	private CheckBox sdcardOverwriteCheckBox;

	public EditText smtp_receiver;
	public EditText smtp_user;
	public byte[] image_bytes;
	public String str_md5Code = "";
	public int file_size = 0;

	/**
	 * Starts true in onCreate, is set again by every accepted sendCommand, and is cleared only in
	 * finishLoading's UI runnable. While it is true, spinner and checkbox changes are not sent.
	 */
	private boolean commandPending = false;
	/**
	 * Stored when command 21 is sent with a positive return. It is applied to the camera object
	 * and the database only when reply 22 reports success in its first byte.
	 */
	private String newViewPassword = "";
	/**
	 * Baseline captured from the first device-info reply and updated after each send.
	 * wifiApplyClickListener sends credentials only when the text on screen differs from these.
	 */
	private String lastSsid;
	private String lastPassword;

	WifiManager wifiManager;
	WifiScanReceiver scanReceiver;

	private ProgressDialog progressDialog;
	/**
	 * Kept so the Cancel button of the download progress dialog can call stop on the running task.
	 */
	private GetImageFileAsyncTask imageDownloadTask;
	
	/**
	 * Stays -1 when the intent has no index extra. In that case camera stays null and no listener
	 * is registered.
	 */
	private int devIndex = -1;
	private P2PDevSDK camera = null;
	private Context context;


	/**
	 * Registered by scanWifiNetworks for scan-result broadcasts. It unregisters itself on the
	 * first delivery, so each button press produces one result list and one dialog.
	 */
	@SuppressWarnings("deprecation")
	private class WifiScanReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context c, Intent intent) 
		{
			// getScanResults may return null, and the loop condition checks for it before reading
			// the size.
			List<ScanResult> results = wifiManager.getScanResults();
			for (int i = 0; results != null && i < results.size(); i++) 
			{
				int freq = results.get(i).frequency;
				// Only 2.4 GHz networks are listed
				if (freq >= 2400 && freq <= 2500) 
				{
					// SSIDs are not de-duplicated, so a network heard from several access points
					// appears once per result.
					wifiSsidList.add(results.get(i).SSID);
					Log.d("JswSetting", "SSID=" + results.get(i).SSID);
				}
			}
			// Unregistering here stops later scan broadcasts from appending to the list after the
			// dialog has been built from it.
			unregisterReceiver(scanReceiver);
			
			// The scan wait dialog is dismissed before the list dialog opens, and its reference is
			// nulled so later code does not dismiss it twice.
			runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					if (waitDialog != null) 
					{
						waitDialog.dismiss();
						waitDialog = null;
					}
					showWifiListDialog();
				}
			});
		}
	};

	//
	//  GetImage File Async Task
	//
	public class GetImageFileAsyncTask extends DownloadFileAsyncTask
	{
		/**
		 * URL of the MD5 text file, not of the image; the image URL is passed to execute.
		 */
		private String imageUrl = null;
		private String expectedMd5 = null;
		/**
		 * Counted down exactly once, in the finally block of the MD5 thread. doInBackground
		 * therefore never blocks forever even when the MD5 fetch fails; in that case expectedMd5
		 * stays null.
		 */
		private final CountDownLatch md5Latch = new CountDownLatch(1);

		public GetImageFileAsyncTask(Context context, String fileName, String url)
		{
			super(context,fileName);
			this.imageUrl=url;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// The MD5 file is fetched on its own thread in parallel with the image download that
			// the parent task runs in doInBackground.
			new Thread(new Runnable()
			{
				public void run()
				{					
					HttpClient client=new DefaultHttpClient();
					HttpGet httpget=new HttpGet(imageUrl);
					try
					{
						HttpParams httpParameters = client.getParams();
					    // The connect and socket-read timeouts are both 5000 ms, so a stalled
					    // server releases the latch after a few seconds.
					    HttpConnectionParams.setConnectionTimeout(httpParameters, 5000 );
					    HttpConnectionParams.setSoTimeout(httpParameters, 5000 );
					    
						HttpResponse response=client.execute(httpget);
						if(response.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
						{
							HttpEntity entity=response.getEntity();
							BufferedReader browserInput = new BufferedReader(new InputStreamReader(entity.getContent()));	
							// Only the first 32 characters of the first line are kept, the length
							// of a hex MD5. A shorter line or an empty body throws, the exception
							// is swallowed, and expectedMd5 stays null.
							expectedMd5 = browserInput.readLine().substring(0, 32);
							Log.v("JswScAdvancSetting", "GetImageFile onPreExecute imageMD5 = " + expectedMd5);
						}
					}
					catch(Exception e)
					{
					
					}
					finally
					{
						md5Latch.countDown();
					}
				}
			}).start();
		}

		@Override
		protected Integer doInBackground(String... urls)
		{
			// The MD5 is fetched on its own thread; the check in onPostExecute needs it.
			Integer result = super.doInBackground(urls);
			// Waiting on the latch here makes expectedMd5 visible before onPostExecute runs on the
			// main thread and checks it.
			try { md5Latch.await(); } catch (InterruptedException e) { e.printStackTrace(); }
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			super.onPostExecute(result);
			Log.v("JswScAdvancSetting", "GetImageFile onPostExecute result = " + result);
			if (progressDialog != null) 
			{
				progressDialog.dismiss();
			}
			// A result of 0 from the download is treated as success. Any other value goes straight
			// to the failure dialog without an MD5 check.
			if (result == 0) 
			{
				File file = new File(fileName);
				if(VerifyMD5.checkMD5(expectedMd5, file))
				{
					// Relabelling the button to the update string is what sends the next click of
					// firmwareUpdateButton into the upload branch, because firmwareClickListener
					// chooses its branch by comparing the label text.
					firmwareUpdateButton.setText(getString(R.string.sc_update));
					firmwareTipsText.setText(getString(R.string.tips_firmware_update));
					// The prompt's OK button calls firmwareUpdateButton.callOnClick, which starts
					// the header and upload sequence.
					showUpdatePrompt();			
				}
				else
				{
					// A checksum mismatch shows the same failure dialog as a failed download, and
					// the file is left on disk. checkFirmwareFiles keeps such a file only while
					// the version file still reports a newer version.
					waitDialog = new DlgWaitSetAdv(ActivityScSettingAdvanced.this, 2, R.string.tips_download_updates_fail,false);
					waitDialog.setCancelable(false);
					waitDialog.show();
				}
			} 
			else 
			{
				waitDialog = new DlgWaitSetAdv(ActivityScSettingAdvanced.this, 2, R.string.tips_download_updates_fail,false);
				waitDialog.setCancelable(false);
				waitDialog.show();
			}
		}
		
		@Override
		protected void onProgressUpdate(final Integer... values)
		{
			super.onProgressUpdate(values);
			// values[0] is passed unchanged to the horizontal progress bar, which is posted to the
			// UI thread.
			Log.v("JswScAdvancSetting", "GetImageFileAsyncTask onProgressUpdate + "+values[0]);
			if (progressDialog != null) 
			{
				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						progressDialog.setProgress(values[0]);
					}
				});
			}
		}
	}

	//
	//  Get Version File Async Task
	//
	public class GetVesionFileAsyncTask extends DownloadFileAsyncTask
	{
		public GetVesionFileAsyncTask(Context context, String fileName)
		{
			super(context, fileName);
		}
		
		/**
		 * Runs after the version file download. It ends the checking wait by clearing b_wait and
		 * dismissing the dialog, then chooses one of three dialogs.
		 */
		@Override
		protected void onPostExecute(Integer result) 
		{
			super.onPostExecute(result);
			Log.v("JswScAdvancSetting", "onPostExecute result = " + result);
			
			b_wait = false;
			if (waitDialog != null)
			{
				waitDialog.dismiss();
			}
			if (result == 0) 
			{
				File file = new File(fileName);
				// camera.isFileVersionGreater decides whether the downloaded version file
				// describes firmware newer than the device. Only then is the download prompt
				// shown; otherwise the user is told the latest update is installed.
				if (file.exists() && camera.isFileVersionGreater(file)) 
				{
					Log.v("JswScAdvancSetting", "onPostExecute isVersionGreaterThan");
					showDownloadPrompt(file);
				} 
				else 
				{
					waitDialog = new DlgWaitSetAdv(ActivityScSettingAdvanced.this, 2, R.string.tips_latest_update_have_been_installed,false);
					waitDialog.setCancelable(false);
					waitDialog.show();
				}
			}
			else
			{
				// A 404 result is reported as "latest installed", the same as a version that is
				// not newer. Every other non-zero result is reported as a failed check.
				if (result == 404) 
				{
					waitDialog = new DlgWaitSetAdv(ActivityScSettingAdvanced.this, 2, R.string.tips_latest_update_have_been_installed,false);
				}
				else
				{
					waitDialog = new DlgWaitSetAdv(ActivityScSettingAdvanced.this, 2, R.string.tips_check_for_updates_fail,false);
				}
				waitDialog.setCancelable(false);
				waitDialog.show();
			}
		}
	}

	/**
	 * Raw firmware version text from the last device-info reply, kept before the digit
	 * normalisation.
	 */
	public String str_Device_version;

	/**
	 * Sends the device-info request off the main thread. onPause calls it just before it
	 * unregisters the listeners.
	 */
	private void requestDeviceInfoInBackground()
	{
		new Thread(() ->
		{
			requestDeviceInfo();
		}).start();
	}

	/**
	 * Does nothing until settingsLoaded is true, so the notification reply (what 72) cannot end
	 * the loading state before device info has arrived. After a 300 ms pause on a background
	 * thread it switches to the UI thread and ends the wait. The first time after onCreate it only
	 * dismisses; after later reloads it shows a DlgWaitSetAdv with type 1 and the tips_save7 text.
	 * It then clears commandPending so new edits can be sent, and cancels the timeout timer.
	 */
	private void finishLoading()
	{
		if(settingsLoaded)
		{
			new Thread()
			{
				@Override
				public void run()
				{
					try { sleep(300); } catch (InterruptedException e) { e.printStackTrace();	}
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							b_wait = false;
							waitDialog.dismiss();
							if(firstFinish)
							{
								firstFinish=false;
							}
							else
							{
								waitDialog = new DlgWaitSetAdv(ActivityScSettingAdvanced.this,1, R.string.tips_save7,false);
								waitDialog.setCancelable(false);
								waitDialog.show();
							}
							commandPending=false;
							if(loadTimer!=null)
							{
								loadTimer.cancel();
								loadTimer=null;
							}
							Log.d("JswScAdvancSetting", "Finish Loading");
						}
					});
				}
			}.start();
		}
	}

	/**
	 * Begins a reload: it clears settingsLoaded so sendCommand is blocked, shows a non-cancelable
	 * wait dialog, starts the timeout timer, then sends the request. The dialog must exist before
	 * the timer starts because onFinish reads it.
	 */
	private void fetchSettings()
	{
		Log.d("JswTest", "Fetch Setting");
		settingsLoaded = false;
		waitDialog = new DlgWaitSetAdv(ActivityScSettingAdvanced.this, 180000, R.string.tips_waiting);
		waitDialog.setCancelable(false);
		b_wait = true;
		waitDialog.show();
		// Runs for 15000 ms with an unused 1000 ms tick. On expiry it shows the timeout toast only
		// while the dialog is up and b_wait is still set. commandPending and settingsLoaded are
		// left as they are, so only a later device-info reply clears them.
		loadTimer=new CountDownTimer(15000, 1000) {
			public void onTick(long millisUntilFinished) 
			{}
			public void onFinish() 
			{
				if(waitDialog.isShowing() && b_wait)
				{
					Alert.showToast(ActivityScSettingAdvanced.this, getString(R.string.advance_setting_timeout));
					waitDialog.dismiss();
					b_wait = false;
				}
				loadTimer=null;
			}  }.start();
		requestSettingsData();
	}

	/**
	 * Each spinner setup selects position 0 before any data arrives, so the screen shows defaults
	 * until the what 6 reply moves them. The ring and record-mode rows are shown and set up only
	 * when the camera reports support; otherwise their spinners get no adapter.
	 */
	private void setupControls()
	{        
		settingsLoaded = false;
		showRetrievingPlaceholders();
		setupBrightnessSpinner();
		setupFramerateSpinner();
		setupRecCycleSpinner();
		setupResolutionSpinner();
		setupPowerSavingSpinner();
		if (camera.isRingSupported())
		{
			ringLayout.setVisibility(View.VISIBLE);
			setupRingSpinner();
		}
		else
		{
			ringLayout.setVisibility(View.GONE);
		}
		if (camera.isPhotoRecordSupported())
		{
			recordModeLayout.setVisibility(View.VISIBLE);
			setupRecordModeSpinner();
		}
		else
		{
			recordModeLayout.setVisibility(View.GONE);
		}

		//
		//  Firmware Update
		//
		LinearLayout layoutFirmwareUpdate = (LinearLayout)findViewById(R.id.linearLayout_firmware_update);
		// The firmware row is shown only for cameras that support updates, and only then are
		// leftover downloads checked.
		if (camera != null && camera.isFirmwareUpdateSupported())
		{
			layoutFirmwareUpdate.setVisibility(View.VISIBLE);
			checkFirmwareFiles();
		}
		else
		{
			layoutFirmwareUpdate.setVisibility(View.GONE);
		}
		// The Wi-Fi password field stays disabled until a network is picked from the scan list.
		wifiPasswordEdit.setEnabled(false);
	}

	/**
	 * Must run before setupListeners and setupControls, which both dereference the fields assigned
	 * here.
	 */
	private void bindViews()
	{
		((TextView)(findViewById(R.id.actionBarTitle))).setText(R.string.setting_adv_title);
		backButton=findViewById(R.id.btn_back);
		manageWifiButton=(Button)findViewById(R.id.btnManageWiFiNetworks);
		timeSetupButton=findViewById(R.id.btnTimeSetup);
		modifyPasswdButton=findViewById(R.id.btnModifyPasswd);
		adminPasswdButton=findViewById(R.id.btnAdminPasswd);
		cloudSettingButton=findViewById(R.id.btnCloudSetting);
		notifyCheckBox=(CheckBox)findViewById(R.id.chk_Notify_Enable);
		motionDetectCheckBox=(CheckBox)findViewById(R.id.chk_PIR_Enable);
		whiteLightCheckBox=(CheckBox)findViewById(R.id.chk_led_Enable);
		sdcardOverwriteCheckBox=(CheckBox)findViewById(R.id.chk_sdcard_overwrite__Enable);
		ssidText=(TextView)findViewById(R.id.txtWiFiSSID);
		wifiPasswordEdit=(EditText)findViewById(R.id.editWiFiPassword);
		deviceTypeText=(TextView)findViewById(R.id.txtDeviceType);
		deviceModelText=(TextView)findViewById(R.id.txtDeviceModel);
		deviceVersionText=(TextView)findViewById(R.id.txtDeviceVersion);
		storageTotalText=(TextView)findViewById(R.id.txtStorageTotalSize);
		storageFreeText=(TextView)findViewById(R.id.txtStorageFreeSize);
		brightnessSpinner=(Spinner)findViewById(R.id.spinBrightness);
		powerSavingSpinner=(Spinner)findViewById(R.id.spinPower);
		ringSpinner=(Spinner)findViewById(R.id.spinRing);
		framerateSpinner=(Spinner)findViewById(R.id.spinFramerate);
		recCycleSpinner=(Spinner)findViewById(R.id.spinRecCycle);
		resolutionSpinner=(Spinner)findViewById(R.id.spinResolution);
		firmwareTipsText=(TextView)findViewById(R.id.txtFirmwareUpdateTips);
		ringLayout=findViewById(R.id.linearLayout_ring);
		recordModeSpinner=(Spinner)findViewById(R.id.spinRecordMode);
		recordModeLayout=(LinearLayout)findViewById(R.id.linearLayout_recordMode);
		firmwareUpdateButton=(Button)findViewById(R.id.btnFirmwareUpdate);
	}

	/**
	 * Command 5 is sent with a four-byte zero payload. With no camera nothing is sent, and only
	 * the 15-second timer ends the wait.
	 */
	private void requestSettingsData()
	{
		// Request the current settings from the camera
		if(camera != null)
		{
			int CMD_type = 5;
			byte[] data_send = new byte[4];
			Arrays.fill(data_send, (byte)0);
			camera.sendIOCtrl_outer(CMD_type, data_send);
		}
	}

	private void hideKeyboard(View v)
	{
		InputMethodManager imm = (InputMethodManager)ActivityScSettingAdvanced.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * The same pattern is used by every setting spinner. The touch listener sets a flag on
	 * ACTION_UP and returns false so the spinner still opens. onItemSelected sends only when that
	 * flag is set and the position differs from the last one seen. Selections made by code, such
	 * as setSelection from the what 6 reply, never set the flag, so they only update
	 * lastBrightnessPos and echo nothing back. Example: a user picking position 3 sends command
	 * 130 with value 3 × 43 = 129.
	 */
	private void setupBrightnessSpinner()
	{
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sc_video_brightness, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		brightnessSpinner.setAdapter(adapter);
		brightnessSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				TextView tv=(TextView) view;
				Log.d("JswSetting", "Selected "+brightnessSpinner.getSelectedItem().toString());
				if(brightnessTouched)
				{
					brightnessTouched=false;
					if(lastBrightnessPos!=pos)
					{
						sendCommand(130, brightnessIndexToValue(brightnessSpinner.getSelectedItemPosition()), true);
						settingChanged=true;
					}
				}
				lastBrightnessPos=pos;
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				// Do nothing.
			}
		});
		brightnessSpinner.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					brightnessTouched = true;
				}
				return false;
			}
		});
		brightnessSpinner.setSelection(0);
		brightnessSpinner.setEnabled(true);
	}

	/**
	 * Fills the version and storage fields with a "retrieving" text until the device-info reply
	 * overwrites them.
	 */
	private void showRetrievingPlaceholders()
	{
		deviceVersionText.setText(getText(R.string.tips_wifi_retrieving));
		storageTotalText.setText(getText(R.string.tips_wifi_retrieving));
		storageFreeText.setText(getText(R.string.tips_wifi_retrieving));
	}

	/**
	 * A previous download is kept only when both the image and the version file exist and the
	 * version is newer than the device. Otherwise whichever of the two exists is deleted, so an
	 * old or half-finished download is never offered for upload.
	 */
	private void checkFirmwareFiles()
	{
		File firmwareFile = new File(camera.getFirmwareFilePath());
		File versionFile = new File(camera.getFirmwareVersionFilePath());
		// When kept, the button is relabelled to update so the next click takes the upload path.
		if (firmwareFile.exists() && versionFile.exists() && camera.isFileVersionGreater(versionFile))
		{
			firmwareUpdateButton.setText(getString(R.string.sc_update));
			firmwareTipsText.setText(getString(R.string.tips_firmware_update));
		}
		else
		{
			if (firmwareFile.exists()) firmwareFile.delete();
			if (versionFile.exists()) versionFile.delete();
		}
	}

	/**
	 * Shared by every flow (load, scan, check, save, exit). Each flow replaces the reference, so
	 * dismissing it affects only the most recent dialog.
	 */
	DlgWaitSetAdv waitDialog = null;

	/**
	 * Makes the Wi-Fi baseline (lastSsid, lastPassword) come only from the first device-info
	 * reply.
	 */
	private boolean firstLoad=true;
	/**
	 * Lets the first finishLoading after onCreate close the wait dialog without showing the
	 * follow-up dialog.
	 */
	private boolean firstFinish=true;
	/**
	 * Set by brightness, frame-rate, power-saving, record-cycle and resolution changes, by the
	 * record-mode send, and by Wi-Fi credential sends. saveAndExit sends command 79 and waits
	 * about five seconds only when it is set. onCreate resets it after setup.
	 */
	private boolean settingChanged = false;

	/**
	 * Same touch-gated pattern as brightness. Positions 0, 1, 2 and 3 send command 150 with values
	 * 0, 1, 2 and 5.
	 */
	private void setupFramerateSpinner()
	{
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sc_framerate, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		framerateSpinner.setAdapter(adapter);
		framerateSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				TextView tv=(TextView) view;
				Log.d("JswSetting", "Selected "+framerateSpinner.getSelectedItem().toString());
				if(framerateTouched)
				{
					framerateTouched=false;
					if(lastFrameratePos!=pos)
					{
						sendCommand(150, framerateIndexToValue(framerateSpinner.getSelectedItemPosition()), true);
						settingChanged = true;
					}
				}
				lastFrameratePos=pos;
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				// Do nothing.
			}
		});
		framerateSpinner.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					framerateTouched = true;
				}
				return false;
			}
		});
		framerateSpinner.setSelection(0);
		framerateSpinner.setEnabled(true);
	}

	//
	//  Power Saving  
	//
	private void setupPowerSavingSpinner()
	{
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sc_powersaving_time, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		powerSavingSpinner.setAdapter(adapter);
		powerSavingSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				TextView tv=(TextView) view;
				Log.d("JswSetting", "Selected "+powerSavingSpinner.getSelectedItem().toString());
				if(powerSavingTouched)
				{
					powerSavingTouched=false;
					if(lastPowerSavingPos!=pos)
					{
						sendCommand(184, powerSavingIndexToValue(powerSavingSpinner.getSelectedItemPosition()), true);
						settingChanged=true;
					}
				}
				lastPowerSavingPos=pos;
			}
			public void onNothingSelected(AdapterView<?> parent) 
			{
				// Do nothing.
			}
		});
		powerSavingSpinner.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					powerSavingTouched = true;  
				}
				return false;
			}
		});
		powerSavingSpinner.setSelection(0);
		powerSavingSpinner.setEnabled(true);
	}
	/**
	 * Copies an asset to newPath/name only when that file does not exist yet, so an existing copy
	 * is never overwritten. mkdir creates only the last directory level. Errors are printed and
	 * otherwise ignored.
	 */
	public static void copy(Context context, String oldPath, String newPath, String name)
	{
		String fileName = newPath + "/" + name;
		File dir = new File(newPath);
		// Create the folder if it is missing
		if (!dir.exists())
			dir.mkdir();
		try
		{
			if ((new File(fileName)).exists())
			{

			}
			else
			{
				InputStream is = context.getResources().getAssets().open(oldPath);
				FileOutputStream fos = new FileOutputStream(fileName);
				// Copies in 7168-byte chunks until read returns -1 at the end of the asset.
				byte[] buffer = new byte[7168];
				int count = 0;
				while ((count = is.read(buffer)) > 0)
				{
					fos.write(buffer, 0, count);
				}
				fos.close();
				is.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//
	//  Rec Cycle
	//
	private void setupRecCycleSpinner()
	{
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sc_reccycle, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		recCycleSpinner.setAdapter(adapter);
		recCycleSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				TextView tv=(TextView) view;
				Log.d("JswSetting", "Rec Cycle Selected "+ recCycleSpinner.getSelectedItem().toString());
				if(recCycleTouched)
				{
					recCycleTouched=false;
					if(lastRecCyclePos!=pos)
					{
						sendCommand(166, recCycleIndexToValue(recCycleSpinner.getSelectedItemPosition()), true);
						settingChanged=true;
					}
				}
				lastRecCyclePos=pos;
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				// Do nothing.
			}
		});
		recCycleSpinner.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					recCycleTouched = true;
				}
				return false;
			}
		});
		recCycleSpinner.setSelection(0);
		recCycleSpinner.setEnabled(true);
	}

	/**
	 * Unlike the other spinners, a selection here sends nothing. The touch flag only tells
	 * saveAndExit to send command 164 on exit, and tells the what 6 case to stop overwriting the
	 * user's choice.
	 */
	private void setupRecordModeSpinner()
	{
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sc_record_mode, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		recordModeSpinner.setAdapter(adapter);
		recordModeSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				String selected = recordModeSpinner.getItemAtPosition(pos).toString();
			}
			public void onNothingSelected(AdapterView<?> parent) 
			{
				// Do nothing.
			}
		});
		recordModeSpinner.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					recordModeTouched = true;  
				}
				return false;
			}
		});
		recordModeSpinner.setSelection(0);
		recordModeSpinner.setEnabled(true);
	}

	/**
	 * The spinner position is sent unchanged as the command 148 value. The what 6 case likewise
	 * selects the device resolution value directly as a position, so positions and device values
	 * match one to one.
	 */
	private void setupResolutionSpinner()
	{
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.sc_resolution, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		resolutionSpinner.setAdapter(adapter);
		resolutionSpinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				TextView tv=(TextView) view;
				Log.d("JswSetting", "Selected "+resolutionSpinner.getSelectedItem().toString());
				if(resolutionTouched)
				{
					resolutionTouched=false;
					if(lastResolutionPos!=pos)
					{
						sendCommand(148, (byte)(resolutionSpinner.getSelectedItemPosition()), true);
						settingChanged=true;
					}
				}
				lastResolutionPos=pos;
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
				// Do nothing.
			}
		});
		resolutionSpinner.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					resolutionTouched = true;
				}
				return false;
			}
		});

		resolutionSpinner.setSelection(0);
		resolutionSpinner.setEnabled(true);
	}

	// Normalizes a "UTC..." or "GMT..." offset to the form GMT+hh:mm
	public static String formatUTC(String gmt)
	{
		StringBuffer sb = new StringBuffer("GMT");
		if (gmt == null || gmt.length() <= 3)
		{
			sb.append("+00:00");
			return sb.toString();
		}
		gmt = gmt.toUpperCase();
		if (!(gmt.charAt(0) == 'U' && gmt.charAt(1) == 'T' && gmt.charAt(2) == 'C') &&
				!(gmt.charAt(0) == 'G' && gmt.charAt(1) == 'M' && gmt.charAt(2) == 'T'))
		{
			sb.append("+00:00");
			return sb.toString();
		}
		gmt = gmt.substring(3);
		boolean bNegative = false;
		// A bare "-" becomes "0" so parseInt succeeds and the sign comes from bNegative alone.
		if (gmt.charAt(0) == '-')
		{
			bNegative = true;
			if (gmt.length() == 1) gmt = "0";
		}
		if (gmt.charAt(0) == '+')
		{
			gmt = gmt.substring(1);
			if (gmt.length() == 0) gmt = "0";
		}
		String[] numbers = gmt.split(":");
		int hours = 0;
		int minutes = 0;
		if (numbers.length <= 1)
		{
			hours = Integer.parseInt(gmt);
		}
		else
		{
			hours = Integer.parseInt(numbers[0]);
			minutes = Integer.parseInt(numbers[1]);
		}
		if (hours >= 0)
		{
			if (bNegative)
				sb.append('-');
			else
				sb.append('+');
		}
		else
		{
			hours = -hours;
			sb.append('-');
		}
		sb.append(String.format("%02d", hours));
		sb.append(':');
		sb.append(String.format("%02d", minutes));
		return sb.toString();
	}

	//
	// Ring Level
	private void setupRingSpinner()
	{
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.sc_ring, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ringSpinner.setAdapter(adapter);
		ringSpinner.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
			{
				String item = ringSpinner.getItemAtPosition(pos).toString();
				if (ringTouched)
				{
					ringTouched = false;
					if(lastRingPos!=pos)
					{
						sendCommand(190, ringIndexToValue(ringSpinner.getSelectedItemPosition()), true);
					}
				}
				lastRingPos=pos;
			}
			public void onNothingSelected(AdapterView<?> parent) 
			{
				// Do nothing.
			}
		});
		ringSpinner.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_UP)
				{
					ringTouched = true;  
				}
				return false;
			}
		});
		ringSpinner.setSelection(0);
		ringSpinner.setEnabled(true);
	}

	/**
	 * Streams the file through MD5 in 1024-byte reads and returns lowercase hex. A missing file
	 * gives a marker string built around the file name, and any exception gives text starting with
	 * "Error: ". Callers must therefore compare the result to an expected digest rather than test
	 * for null.
	 */
	public static String getFileMD5(String fileName)
	{
		String value = null;
		try
		{
			File file = new File(fileName);
			if(file.exists())
			{
				InputStream in = new FileInputStream(file);
				byte[] buffer = new byte[1024];
				MessageDigest digester = MessageDigest.getInstance("MD5");
				int len;
				do
				{
					len = in.read(buffer);
					if(len > 0) digester.update(buffer, 0, len);
				}while(len != -1);
				in.close();
				byte[] bytes = digester.digest();
				value = "";
				for (int i = 0; i < bytes.length; i++)
				{
					// Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
					// keeping two digits per byte. Example: byte 0x0A becomes 0x10A, then "10a",
					// then "0a".
					value += Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1);
				}
			}
			else
			{
				value = "2131755247" + fileName + "2131755018";
			}
		}
		catch (Exception e)
		{
			value = "Error: " + e.toString();
		}
		return value;
	}

	private void onBackButtonClicked(View v)
	{
		onBackPressed();
	}

	/**
	 * Command 182 is sent without a payload. It runs on the thread started by
	 * requestDeviceInfoInBackground.
	 */
	private void requestDeviceInfo()
	{
		camera.sendIOCtrl_outer(182);
	}

	/**
	 * Runs on its own thread because it sleeps for several seconds. A pending record-mode choice
	 * goes through sendCommand, so it is dropped while commandPending is set or settings are not
	 * loaded. When anything changed, a rebooting wait dialog is shown, command 79 is sent after
	 * 200 ms, and the thread waits 50 × 100 ms before finishing the activity. Without changes the
	 * activity finishes at once.
	 */
	private void saveAndExit()
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				if (recordModeTouched)
				{
					if(lastRecordMode != recordModeSpinner.getSelectedItemPosition())
					{
						// The sent value is 4 minus the position. Example: position 1 sends 3.
						sendCommand(164, (byte)(4 - recordModeSpinner.getSelectedItemPosition()), false);
						settingChanged = true;
					}
				}

				if (settingChanged)
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							waitDialog = new DlgWaitSetAdv(ActivityScSettingAdvanced.this, 180000, R.string.tips_waiting, R.string.sc_system_rebooting);
							waitDialog.setCancelable(false);
							b_wait = true;
							waitDialog.show();
						}
					});
					try { Thread.sleep(200);  } catch (InterruptedException e) { e.printStackTrace();}
					camera.sendIOCtrl_outer(79);
					for (int i = 0; i < 50; i++)
					{ 
						try { Thread.sleep(100);  } catch (InterruptedException e) { e.printStackTrace();}
					}
				}
				b_wait = false;
				finish();
			}
		}).start();
	}

	/**
	 * The receiver is registered and the shared list cleared before startScan, so the result
	 * broadcast cannot arrive before there is a receiver for it. The wait dialog stays up until
	 * WifiScanReceiver dismisses it.
	 */
	private void scanWifiNetworks()
	{
		waitDialog = new DlgWaitSetAdv(ActivityScSettingAdvanced.this, 180000, R.string.tips_scanning, null);
		waitDialog.setCancelable(false);
		b_wait = true;
		waitDialog.show();
		wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		scanReceiver = new WifiScanReceiver();
		registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		wifiSsidList.clear();
		wifiManager.startScan();
	}
	
	/**
	 * Runs on the thread started by reply 239. It streams the file in 1004-byte chunks (1028 - 24)
	 * with sequence numbers from 0, stopping at the first negative return from sendFirmwareFile.
	 * Progress is bytes read × 100 / total: for a 10040-byte file, after three chunks it shows
	 * 3012 × 100 / 10040 = 30. An empty file reads -1 at once, so neither the loop nor the
	 * division runs. Without a camera, chunks are counted but not sent and ret stays 0.
	 */
	private void uploadFirmwareFile(final String fileName) 
	{
		try 
		{
			File file = new File(fileName);
			FileInputStream inputStream = new FileInputStream(file);
			try
			{
			int sn = 0;
			byte[] buffer = new byte[1028 - 24];
			int totalBytesRead = 0;
			int total = inputStream.available();
			int bytesRead = inputStream.read(buffer, 0, 1028 - 24);
			int ret = 0;
			while (bytesRead > 0) 
			{
				if (camera != null) 
				{
					ret = camera.sendFirmwareFile(sn, buffer, bytesRead, 150); 
					if(ret < 0)
					{
						Log.v("JswScAdvancSetting", "sendFirmwareFile ret = " + ret);
						break;					
					}
					sn++;
				} 
				totalBytesRead += bytesRead;
				final int progress = (totalBytesRead * 100) / total;
				if (progressDialog != null) 
				{
					runOnUiThread(new Runnable() 
					{
						public void run() 
						{
							progressDialog.setProgress(progress);
						}
					});
				}
				bytesRead = inputStream.read(buffer, 0, 1028 - 24);
			}
			// A failed chunk closes the progress dialog and shows a failure toast. Success is
			// reported later by reply 245, not here.
			if(ret < 0)
			{
				runOnUiThread(new Runnable() 
				{
					public void run() 
					{
						if (progressDialog != null) 
						{
							progressDialog.dismiss();
						}
						Alert.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_firmware_update_fail).toString());
					}
				});					
			}
			else if (camera != null && camera.isDDV()) 
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				camera.sendIOCtrl_outer(244);
			}
			}
			finally
			{
				inputStream.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds a 36-byte command 238 payload: the ASCII text "FW.BIN" in bytes 0–5, zero padding up
	 * to 31, and the file size little-endian in bytes 32–35. Example: 70000 bytes (0x11170)
	 * becomes 70 11 01 00. The upload itself starts only when the camera answers with what 239.
	 */
	private void sendFirmwareHeader(final String fileName) 
	{
		try 
		{
			File file = new File(fileName);
			FileInputStream inputStream = new FileInputStream(file);
			int total = inputStream.available();
			if (camera != null) {
				byte[] data = new byte[4 + 32];
				byte[] version = "FW.BIN".getBytes(StandardCharsets.UTF_8);
				System.arraycopy(version, 0, data, 0, 6);
				byte[] size = longToUnsignedLongByteArray_Little(total);
				System.arraycopy(size, 0, data, 32, 4);
				camera.sendIOCtrl_outer(238, data);
			}
			inputStream.close();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//
	// Wifi SSID
	//
	private void sendWifiCredentials(String ssid, String password)
	{
		byte[] data = ssid.getBytes();
		camera.sendIOCtrl_outer(176, data);
		try { Thread.sleep(100);  } catch (InterruptedException e) { e.printStackTrace();  }
		data = password.getBytes();
		camera.sendIOCtrl_outer(178, data);		
		settingChanged = true;
		runOnUiThread(new Runnable()
		{
			public void run()
			{
				fetchSettings();
			}
		});
	}

	//
	//  Event Handler
	//
	private Handler messageHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			byte[] data = null;
			Bundle bd = msg.getData();
			if (bd!=null)
				data = bd.getByteArray("data");
			switch (msg.what)
			{
			case 6: // device info
				if (data != null)
				{
					Ex_IOCTRLZenreLinDeviceInfoResp deviceResp = new Ex_IOCTRLZenreLinDeviceInfoResp();  
					deviceResp.setData(data, 0);

					long total = deviceResp.getTotal();
					String model = deviceResp.getModel();
					deviceTypeText.setText(deviceResp.getDeviceType());
					deviceModelText.setText("CAM(" + deviceResp.getFWVersion() + ")");
					deviceVersionText.setText("MCU(" + deviceResp.getMcuVersion() + ")");
					String version = deviceResp.getFWVersion().replace(".","");
					if (version.length() == 4) 
					{
						version = version.substring(0, 3) + "0" + version.substring(3, 4);
					}
					firmwareVersion = Integer.parseInt(version);
					str_Device_version=deviceResp.getFWVersion();
					storageTotalText.setText(deviceResp.getTotal() + " MB");
					storageFreeText.setText(deviceResp.getFree() + " MB");
					ssidText.setText(deviceResp.getSsid());
					wifiPasswordEdit.setText(deviceResp.getPassword());
					// Only the first reply sets the Wi-Fi baseline, so later reloads after a
					// credential change do not overwrite what wifiApply recorded.
					if(firstLoad)
					{
						firstLoad=false;
						lastSsid=deviceResp.getSsid();
						lastPassword=deviceResp.getPassword();
					}
					// Each control is changed only when it differs from the device value. These
					// selections do not set the touch flags, so no command is echoed back to the
					// camera.
					if(brightnessToIndex(deviceResp.getBrightness())!=brightnessSpinner.getSelectedItemPosition())
						brightnessSpinner.setSelection(brightnessToIndex(deviceResp.getBrightness()));
					if(powerSavingToIndex(deviceResp.getSavingTime())!=powerSavingSpinner.getSelectedItemPosition())
						powerSavingSpinner.setSelection(powerSavingToIndex(deviceResp.getSavingTime()));
					// Once the user has touched record mode, reloads no longer overwrite it, so
					// the pending choice survives until saveAndExit. lastRecordMode is the
					// baseline saveAndExit compares against.
					if(!recordModeTouched)
					{
						if (deviceResp.getRecordMode() != recordModeSpinner.getSelectedItemPosition())
						{
							recordModeSpinner.setSelection(deviceResp.getRecordMode());
						}
						lastRecordMode = deviceResp.getRecordMode();
					}
					if(ringToIndex(deviceResp.getRing())!=ringSpinner.getSelectedItemPosition())
						ringSpinner.setSelection(ringToIndex(deviceResp.getRing()));
					if(framerateToIndex(deviceResp.getFramerate())!=framerateSpinner.getSelectedItemPosition())
						framerateSpinner.setSelection(framerateToIndex(deviceResp.getFramerate()));
					if(recCycleToIndex(deviceResp.getRecCycle())!=recCycleSpinner.getSelectedItemPosition())
						recCycleSpinner.setSelection(recCycleToIndex(deviceResp.getRecCycle()));
					if (deviceResp.getResolution() != resolutionSpinner.getSelectedItemPosition())
					{
						resolutionSpinner.setSelection(deviceResp.getResolution());
					}
					if(deviceResp.isNotifyEnable()!=notifyCheckBox.isChecked())
						notifyCheckBox.setChecked(deviceResp.isNotifyEnable());
					if(deviceResp.isSdcardOverwrite()!=sdcardOverwriteCheckBox.isChecked())
						sdcardOverwriteCheckBox.setChecked(deviceResp.isSdcardOverwrite());
					if(deviceResp.isMotionDetect()!=motionDetectCheckBox.isChecked())
						motionDetectCheckBox.setChecked(deviceResp.isMotionDetect());
					if(deviceResp.isWhiteLightEnabled()!=whiteLightCheckBox.isChecked())
						whiteLightCheckBox.setChecked(deviceResp.isWhiteLightEnabled());
					// settingsLoaded must be set before finishLoading, which does nothing while it
					// is false.
					settingsLoaded = true;
					finishLoading();
					Log.d("JswScAdvancSetting", "Update Setting Data Finish");
				}
				break;
			// The first payload byte 0 means off and any other value means on. finishLoading here
			// only has an effect once device info has loaded.
			case 72: // notification status
				if (data != null) 
				{
					if (data[0] == 0) 
					{
						notifyCheckBox.setChecked(false);
					} 
					else 
					{
						notifyCheckBox.setChecked(true);
					}
					finishLoading();
				}
				break;
			// The first payload byte 0 means the admin password change succeeded and shows the
			// type 1 tips_save7 dialog. Any other value shows a failure toast.
			case 50: // admin password result
				if (data != null)
				{
					if(data[0] != 0)
					{
						Alert.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_fail_set_admin_password).toString());
					}
					else
					{
						waitDialog = new DlgWaitSetAdv(ActivityScSettingAdvanced.this, 1, R.string.tips_save7,false);
						waitDialog.setCancelable(false);
						waitDialog.show();
					}
				}
				break;
			// On success (first byte 0), newViewPassword is written to the camera object and to
			// the database row found by camera.get_id.
			case 22: // view password result
				if (data != null)
				{
					if (data[0] == 0)
					{
						if (camera != null)
						{
							camera.setView_pwd(newViewPassword);
							DatabaseHelper.updateCameraViewPassword(ActivityScSettingAdvanced.this, newViewPassword, camera.get_id());
							waitDialog = new DlgWaitSetAdv(ActivityScSettingAdvanced.this, 1, R.string.tips_save7,false);
							waitDialog.setCancelable(false);
							waitDialog.show();
						}
					}
					if (data[0] != 0) 
					{
						Alert.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_fail_set_password).toString());
					}
				}
				break;
			// The upload blocks while it sends each chunk, so it runs on a new thread rather than
			// on the main thread.
			case 239: // camera is ready for the firmware data
				new Thread(new Runnable() 
				{
					public void run() 
					{
						uploadFirmwareFile(camera.getFirmwareFilePath());
					}
				}).start();	
				break;
			// Ends the update by closing the progress dialog, showing a success toast and
			// finishing the activity without the saveAndExit sequence.
			case 245: // firmware update finished
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				Alert.showToast(ActivityScSettingAdvanced.this,getText(R.string.tips_update_firmware_success).toString());
				
				// Finish activity after firmware update finish.
				finish();
				break;
			// The worker is stopped here only when its status is not 1.
			case 5006:
				if(workerThread != null) 
				{
					if (workerThread.status != 1) 
					{
						workerThread.stopWorker();
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Keeps only the low 32 bits, least significant byte first; higher bits are dropped. Example:
	 * 0x12345678 becomes 78 56 34 12.
	 */
	public byte[] longToUnsignedLongByteArray_Little(long _longValue)
	{
		byte[] reVal = new byte[4];
		reVal[0] = (byte)(_longValue);
		reVal[1] = (byte)(_longValue >>> 8);
		reVal[2] = (byte)(_longValue >>> 16);
		reVal[3] = (byte)(_longValue >>> 24);
		return reVal;
	}
	
	
	/**
	 * Started by fetchSettings. It is cancelled and nulled by finishLoading, or nulled by its own
	 * onFinish.
	 */
	CountDownTimer loadTimer=null;
	/**
	 * A checkbox toggles before its click listener runs, so isChecked already holds the new state.
	 * Command 69 carries 1 or 0. If sendCommand drops the command, the box keeps the new state
	 * until a later device-info reply resets it.
	 */
	private View.OnClickListener notifyClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			byte data = 0;
			if (notifyCheckBox.isChecked()) 
			{
				data = 1;
			}
			sendCommand(69, data, true);
		}
	};

	/**
	 * Same checkbox pattern, sending command 31 with 1 when checked and 0 otherwise.
	 */
	private View.OnClickListener motionClickListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			sendCommand(31, (byte)((motionDetectCheckBox.isChecked()) ? 1 : 0), true);
		}
	};

	/**
	 * Same checkbox pattern, sending command 186.
	 */
	private View.OnClickListener whiteLightClickListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			sendCommand(186, (byte)((whiteLightCheckBox.isChecked()) ? 1 : 0), true);
		}
	};

	/**
	 * Same checkbox pattern, sending command 64.
	 */
	private View.OnClickListener sdcardClickListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			sendCommand(64, (byte)((sdcardOverwriteCheckBox.isChecked()) ? 1 : 0), true);
		}
	};

	/**
	 * The branch depends on the button label. The check label downloads the version file and leads
	 * to GetVesionFileAsyncTask.onPostExecute. Any other label, which downloads or
	 * checkFirmwareFiles set to update, opens the upload progress dialog and sends the header.
	 */
	private View.OnClickListener firmwareClickListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Button updateBtn = (Button) v;
			if (updateBtn.getText().equals(getString(R.string.sc_check))) 
			{
				Log.v("JswScAdvancSetting", "check firmware");
				waitDialog = new DlgWaitSetAdv(ActivityScSettingAdvanced.this, 180000, R.string.tips_checking_for_updates);
				waitDialog.setCancelable(false);
				b_wait = true;
				waitDialog.show();
				// The firmware folder must exist before the version download writes to the version
				// file path inside it.
				File path = new File(camera.getFirmwareFolderPath());
				if (!path.exists()) 
				{
					try 
					{
						path.mkdirs();
					} 
					catch (SecurityException se) 
					{
						// the user may not have permissions to store files
						return;
					}
				}
				String version = camera.getFirmwareVersionFilePath();
				GetVesionFileAsyncTask versionTask = new GetVesionFileAsyncTask(ActivityScSettingAdvanced.this, version);
				Log.v("JswScAdvancSetting", "the version url = " + camera.getFirmwareVersionFileUrl());
				// The version file is downloaded from the camera's version URL and written to the
				// path given to the task's constructor.
				versionTask.execute(camera.getFirmwareVersionFileUrl());
			} 
			else 
			{ 
				Log.v("JswScAdvancSetting", "update firmware");
				if (progressDialog != null) 
				{
					progressDialog.dismiss();
				}
				// The upload loop, the failure path and reply 245 all reuse this progressDialog
				// field, so it is set before the header is sent.
				progressDialog = new ProgressDialog(ActivityScSettingAdvanced.this, android.R.style.Theme_Holo_Light_Dialog);
				progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgressNumberFormat(null);
				progressDialog.setCancelable(false);
				progressDialog.setProgress(0);
				progressDialog.setMessage(getResources().getString(R.string.sc_firmware_updating));
				progressDialog.show();
				TextView messageView = (TextView)progressDialog.findViewById(android.R.id.message);
				if(messageView != null) messageView.setGravity(Gravity.CENTER);
				String firmwareFilePath = camera.getFirmwareFilePath();
				sendFirmwareHeader(firmwareFilePath);
			}
		}
	};

	/**
	 * Attached to backButton. It reads both fields and sends credentials on a background thread
	 * only when the SSID or password differs from the last one loaded or sent, then records the
	 * new pair so the same credentials are not sent twice.
	 */
	private View.OnClickListener wifiApplyClickListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			new Thread(new Runnable()
			{
				public void run()
				{
					String ssid = ssidText.getText().toString();
					String password = wifiPasswordEdit.getText().toString();
					Log.d("JswSetting", "SSID="+ssid);
					if (!ssid.equals(lastSsid) || !password.equals(lastPassword))
					{
						sendWifiCredentials(ssid, password);
						lastSsid = ssid;
						lastPassword = password;
					}
				}
			}).start();

		}
	};

	//Modify camera password or admin password.
	private View.OnClickListener modifyDevPasswdListener = new View.OnClickListener()
	{		
		@Override
		public void onClick(View v) 
		{
			final AlertDialog dialog = new AlertDialog.Builder(ActivityScSettingAdvanced.this).create();
			dialog.setTitle(R.string.dialog_ModifyDevPasswd);
			dialog.setIcon(android.R.drawable.ic_menu_more);
			View xview = dialog.getLayoutInflater().inflate(R.layout.modify_dev_passwd,null);
			dialog.setView(xview);	
			final EditText oldpasswd = (EditText)xview.findViewById(R.id.edtOldPassword);
			oldpasswd.setTextColor(0xff000000);
			final EditText passwd1 =(EditText)xview.findViewById(R.id.edtNewPassword);
			passwd1.setTextColor(0xff000000);
			final EditText passwd2 =(EditText)xview.findViewById(R.id.edtConfirmPassword);
			passwd2.setTextColor(0xff000000);
			final Button okBtn = (Button)xview.findViewById(R.id.btnOK);
			final Button cancelBtn = (Button)xview.findViewById(R.id.btnCancel);
			okBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String oldPassword = oldpasswd.getText().toString();
					String newPassword = passwd1.getText().toString();
					String confirmPassword = passwd2.getText().toString();
					if (oldPassword.length() == 0 || newPassword.length() == 0 || confirmPassword.length() == 0) 
					{
						Alert.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_all_field_can_not_empty).toString());
						return;
					}
					if (!newPassword.equals(confirmPassword)) 
					{
						Alert.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_new_passwords_do_not_match).toString());
						return;
					}
					if (newPassword.getBytes().length > 32)
					{
						Alert.showToast(ActivityScSettingAdvanced.this, getString(R.string.tips_fail_set_password_length, 1, 32));
						return;
					}
					
					if (camera != null) 
					{
						byte[] data_send = new byte[64];
						Arrays.fill(data_send, (byte)0);
						int oldPwdIndex = 0;
						byte[] oldPwdSet = oldPassword.getBytes();
						System.arraycopy(oldPwdSet, 0, data_send, oldPwdIndex, oldPwdSet.length);
						int newPwdIndex = 32;
						byte[] newPwdSet = newPassword.getBytes();
						System.arraycopy(newPwdSet, 0, data_send, newPwdIndex, newPwdSet.length);
						int ret = camera.sendIOCtrl_outer(21, data_send);
						// newViewPassword is recorded only when the send returns a positive value,
						// so reply 22 never applies a password that was not sent.
						if (ret > 0) 
						{
							newViewPassword = newPassword;
						}
					}
					
					hideKeyboard(v);
					dialog.dismiss();
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					hideKeyboard(v);
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};
	
	/**
	 * Same validation and 64-byte layout as the view-password dialog, sent as command 49. Success
	 * or failure is reported by reply 50, and nothing is stored locally.
	 */
	private View.OnClickListener modifyAdminPasswdListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) 
		{
			final AlertDialog dialog = new AlertDialog.Builder(ActivityScSettingAdvanced.this).create();
			dialog.setTitle(R.string.dialog_ModifyAdminPasswd);
			dialog.setIcon(android.R.drawable.ic_menu_more);
			View xview = dialog.getLayoutInflater().inflate(R.layout.modify_admin_passwd,null);
			dialog.setView(xview);	
			final EditText oldpasswd = (EditText)xview.findViewById(R.id.edtOldPassword);
			oldpasswd.setTextColor(0xff000000);
			final EditText passwd1 =(EditText)xview.findViewById(R.id.edtNewPassword);
			passwd1.setTextColor(0xff000000);
			final EditText passwd2 =(EditText)xview.findViewById(R.id.edtConfirmPassword);
			passwd2.setTextColor(0xff000000);
			final Button okBtn = (Button)xview.findViewById(R.id.btnOK);
			final Button cancelBtn = (Button)xview.findViewById(R.id.btnCancel);
			okBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					String oldPassword = oldpasswd.getText().toString();
					String newPassword = passwd1.getText().toString();
					String confirmPassword = passwd2.getText().toString();
					if (oldPassword.length() == 0 || newPassword.length() == 0 || confirmPassword.length() == 0) 
					{
						Alert.showToast(ActivityScSettingAdvanced.this, getText(R.string.tips_all_field_can_not_empty).toString());
						return;
					}
					if (!newPassword.equals(confirmPassword)) 
					{
						Alert.showToast(ActivityScSettingAdvanced.this,getText(R.string.tips_new_passwords_do_not_match).toString());
						return;
					}
					if (newPassword.getBytes().length > 32)
					{
						Alert.showToast(ActivityScSettingAdvanced.this, getString(R.string.tips_fail_set_password_length, 1, 32));
						return;
					}
					
					if(camera != null) 
					{
						byte[] data_send = new byte[64];
						Arrays.fill(data_send, (byte)0);
						int oldPwdIndex = 0;
						byte[] oldPwdSet = oldPassword.getBytes();
						System.arraycopy(oldPwdSet, 0, data_send, oldPwdIndex, oldPwdSet.length);
						int newPwdIndex = 32;
						byte[] newPwdSet = newPassword.getBytes();
						System.arraycopy(newPwdSet, 0, data_send, newPwdIndex, newPwdSet.length);
						camera.sendIOCtrl_outer(49, data_send);
					}
					
					hideKeyboard(v);
					dialog.dismiss();
				}
			});
			cancelBtn.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					hideKeyboard(v);
					dialog.dismiss();
				}
			});
			dialog.show();
		}		 
	};

	/**
	 * Each touched flag is set by that spinner's ACTION_UP and cleared on the next selection. Each
	 * last-position field starts at -1, meaning no selection has been seen yet.
	 */
	private boolean resolutionTouched=false;
	private int lastResolutionPos=-1;
	private boolean framerateTouched=false;
	private int lastFrameratePos=-1;
	private boolean recCycleTouched=false;
	private int lastRecCyclePos=-1;
	private boolean brightnessTouched=false;
	private int lastBrightnessPos=-1;
	private boolean powerSavingTouched=false;
	private int lastPowerSavingPos=-1;
	private boolean ringTouched=false;
	private int lastRingPos=-1;
	private boolean recordModeTouched=false;
	private int lastRecordMode=-1;

	/**
	 * The action-bar back button and the hardware back key both end in saveAndExit through
	 * onBackPressed. The cloud button fills the web controller with the camera's id, name and view
	 * password, then opens the storage guide when already logged in, or the web login page
	 * otherwise.
	 */
	private void setupListeners()
	{
		findViewById(R.id.actionBarBtnBack).setOnClickListener(v->onBackButtonClicked(v));
		backButton.setOnClickListener(wifiApplyClickListener);
		modifyPasswdButton.setOnClickListener(modifyDevPasswdListener);
		adminPasswdButton.setOnClickListener(modifyAdminPasswdListener);
		cloudSettingButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				JswOmgWebController webController = CommonTools.getWebController(ActivityScSettingAdvanced.this);
				boolean logined = webController.isLogined();
				webController.setDid(camera.getDev_id1());
				webController.setName(camera.getCam_name());
				webController.setPassword(camera.getView_pwd());
				if (logined)
				{
					Intent intent = new Intent();
					intent.setClass(ActivityScSettingAdvanced.this, AdvGuideStorageActivity.class);
					intent.putExtras(new Bundle());
					startActivity(intent);
				}
				else
				{
					Intent intentget = new Intent();
					intentget.setClass(ActivityScSettingAdvanced.this, CloudSettingWeb.class);
					Bundle bundle = new Bundle();
					String loadUrl = webController.getAdvSettingLoginUrl();
					bundle.putString("loadUrl", loadUrl);
					bundle.putString("exitString", getString(R.string.exit_cloud_setting_login));
					intentget.putExtras(bundle);
					startActivity(intentget);
				}
			}
		});
		manageWifiButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				scanWifiNetworks();
			}
		});
		timeSetupButton.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
                // changeDateTime is followed by a full reload so the screen shows the device state
                // after the change.
                camera.changeDateTime();
				fetchSettings();
			}
		});
		firmwareUpdateButton.setOnClickListener(firmwareClickListener);
		notifyCheckBox.setOnClickListener(notifyClickListener);
		motionDetectCheckBox.setOnClickListener(motionClickListener);
		whiteLightCheckBox.setOnClickListener(whiteLightClickListener);
		sdcardOverwriteCheckBox.setOnClickListener(sdcardClickListener);
	}

	/**
	 * On OK, a cancelable progress dialog is opened whose Cancel button stops imageDownloadTask.
	 * The MD5 URL is derived from the version file, and the image is downloaded from
	 * getFirmwareFileUrl(file) to the firmware path; GetImageFileAsyncTask verifies it and then
	 * offers the update. The button colours are set after show because getButton returns null
	 * before the dialog is shown.
	 */
	private void showDownloadPrompt(final File file)
	{		
		SpannableStringBuilder ssbAlert = new SpannableStringBuilder();
		String strMessage1 = getResources().getString(R.string.sc_download_image);
		SpannableString string = new SpannableString(strMessage1);
		string.setSpan(new ForegroundColorSpan(Color.BLACK), 0, strMessage1.length(), 0);
		ssbAlert.append(string);
		final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setMessage(string)
		.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				if (progressDialog != null) 
				{
					progressDialog.dismiss();
				}
				progressDialog = new ProgressDialog(ActivityScSettingAdvanced.this, android.R.style.Theme_Holo_Light_Dialog);
				progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				progressDialog.setProgressNumberFormat(null);
				progressDialog.setCancelable(false);
				progressDialog.setProgress(0);
				progressDialog.setButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						imageDownloadTask.stop();
					}
				});
				progressDialog.setMessage(getResources().getString(R.string.tips_downloading_updates));
				progressDialog.show();
				TextView messageView = (TextView)progressDialog.findViewById(android.R.id.message);
				if(messageView != null) messageView.setGravity(Gravity.CENTER);
				try 
				{
					String md5File = camera.getFirmwareMD5FileUrl(file);
					Log.v("JswScAdvancSetting", "onPostExecute small Than - 2, md5File = " + md5File);
					String imageFilePath = camera.getFirmwareFilePath();
					imageDownloadTask = new GetImageFileAsyncTask(ActivityScSettingAdvanced.this, imageFilePath, md5File);
					imageDownloadTask.execute(camera.getFirmwareFileUrl(file));
				}
				catch(Exception e)
				{	
					e.printStackTrace();
				}
			}
		})
		.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// do nothing
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		int bottomColor = getResources().getColor(R.color.light_blue);
		Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(b!=null)
		{
			b.setTextColor(bottomColor);
			b.invalidate();
		}
		b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if(b!=null)
		{
			b.setTextColor(bottomColor);
			b.invalidate();
		}
		TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
		if(messageView != null) messageView.setGravity(Gravity.CENTER);
	}

	/**
	 * The adapter wraps the shared SSID list directly, and getView forces black item text on the
	 * white list background.
	 */
	private void showWifiListDialog()
	{
		LinearLayout wrapper = new LinearLayout(new ContextThemeWrapper(this, R.style.CustomListView));
		wrapper.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		ListView wifiList = new ListView(this);
		wifiList.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		wifiList.setBackgroundColor(Color.WHITE);
		wifiList.setDivider(new ColorDrawable(getResources().getColor(R.color.black)));
		wifiList.setDividerHeight(2);
		wifiList.setFadingEdgeLength(1);
		@SuppressWarnings("unchecked")
		ArrayAdapter<String> wifiAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, wifiSsidList)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				TextView text = (TextView) view.findViewById(android.R.id.text1);
				text.setTextColor(0xff000000);
				return view;
			}
		};
		wifiList.setAdapter(wifiAdapter);
		wrapper.addView(wifiList);
		final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.ListDialogCustom))
		.setView(wrapper)
		.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.cancel();
			}
		})
		.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Log.d("JswSetting", "Listsize=" + wifiSsidList.size());
		wifiList.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				// Picking a different network clears the password field, while picking the current
				// one keeps it. Either way the field is enabled and focused for entry.
				String newSsid = wifiSsidList.get(position);
				if(!(newSsid.equals(ssidText.getText().toString())))
				{
					ssidText.setText(newSsid);
					wifiPasswordEdit.setText("");
				}
				wifiPasswordEdit.setEnabled(true);
				wifiPasswordEdit.requestFocus();
				dialog.cancel();
			}
		});
	}

	/**
	 * Offers to install an image that passed the MD5 check. OK clicks firmwareUpdateButton, whose
	 * label is now update, so the header and upload sequence starts.
	 */
	private void showUpdatePrompt()
	{		
		SpannableStringBuilder ssbAlert = new SpannableStringBuilder();
		String strMessage1 = getResources().getString(R.string.sc_update_firmware);
		SpannableString string = new SpannableString(strMessage1);
		string.setSpan(new ForegroundColorSpan(Color.BLACK), 0, strMessage1.length(), 0);
		ssbAlert.append(string);
		final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setMessage(string)
		.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				firmwareUpdateButton.callOnClick();
			}
		})
		.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				// do nothing
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		int bottomColor = getResources().getColor(R.color.light_blue);
		Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		if(b!=null)
		{
			b.setTextColor(bottomColor);
			b.invalidate();
		}
		b = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		if(b!=null)
		{
			b.setTextColor(bottomColor);
			b.invalidate();
		}
		TextView messageView = (TextView)dialog.findViewById(android.R.id.message);
		if(messageView != null) messageView.setGravity(Gravity.CENTER);
	}

	//
	// Value to Index Methods
	//
	private int brightnessToIndex(int brightness)
	{
		int result = brightness / 42;
		if (result < 0) 
			result = 0;
		if (result >= 6) 
			result = 6;
		return result;
	}

	/**
	 * Example: index 6 gives 258, capped to 255. The byte cast keeps the same bit pattern for
	 * values over 127.
	 */
	private byte brightnessIndexToValue(int pos)
	{
		int result = (pos * 43);
		if (result < 0) 
			result = 0;
		if (result > 255) 
			result = 255;
		return (byte)result;
	}

	/**
	 * Positions 0, 1 and 2 map to themselves, and every other position maps to 5.
	 */
	private byte framerateIndexToValue(int pos)
	{
		if(pos == 0) 
			return 0;
		else if(pos==1) 
			return 1;
		else if(pos == 2)
			return 2;
		else
			return 5;
	}

	/**
	 * Positions 0 to 3 map to 5, 10, 15 and 30, and any other position maps to 60.
	 */
	private byte recCycleIndexToValue(int pos)
	{
		if(pos == 0) 
			return 5;
		else if(pos==1) 
			return 10; 
		else if(pos == 2)
			return 15;
		else if(pos==3)
			return 30;
		else 
			return 60;
	}

	/**
	 * Positions 0 to 4 map to 15, 30, 60, 90 and 120, and any other position maps to 0.
	 */
	private byte powerSavingIndexToValue(int pos)
	{
		if (pos == 0) 
			return 15; 
		else if (pos==1) 
			return 30; 
		else if (pos == 2)
			return 60;
		else if (pos == 3)
			return 90;
		else if (pos == 4)
			return 120;
		else
			return 0;
	}

	/**
	 * Positions 1 and 2 map to 2 and 3; position 0 and any unknown position map to 1.
	 */
	private byte ringIndexToValue(int pos)
	{
		switch (pos) 
		{
		default:
		case 0: 
			return 1;
		case 1: 
			return 2; 
		case 2: 
			return 3;
		}
	}

	/**
	 * The value is bucketed by thresholds 10, 15 and 30. Example: 12 gives index 1 and 30 or more
	 * gives index 3.
	 */
	private int framerateToIndex(int framerate) 
	{
		if (framerate < 10) return 0;
		else if (framerate < 15) return 1;
		else if (framerate < 30) return 2;
		else return 3;
	}

	/**
	 * Rounds up to the next listed step. Example: 7 gives index 1 (10), and anything above 30
	 * gives index 4.
	 */
	private int recCycleToIndex(int cycle)
	{
		if(cycle <= 5) return 0;
		else if(cycle <= 10) return 1;
		else if(cycle <= 15) return 2;
		else if(cycle <= 30) return 3;
		else return 4;
	}

	/**
	 * 0 is checked first and gives the last position, matching powerSavingIndexToValue's 0. Other
	 * values round up to the next step. Example: 45 gives index 2 (60), and values over 120 also
	 * fall to the last position.
	 */
	private int powerSavingToIndex(int time)
	{
		if(time == 0) return 5;
		else if(time <= 15) return 0;
		else if(time <= 30) return 1;
		else if(time <= 60) return 2;
		else if (time <= 90) return 3;
		else if (time <= 120) return 4;
		else return 5;
	}

	/**
	 * Device values 2 and 3 map to positions 1 and 2; 1 and any unknown value map to 0.
	 */
	private int ringToIndex(int pos)
	{
		switch (pos)
		{
		default:
		case 1: return 0;
		case 2: return 1; 
		case 3: return 2;
		}
	}

	/**
	 * The worker is stopped only when no wait is active and a worker exists.
	 */
	@Override
	protected void onDestroy() 
	{
		if (!b_wait) 
		{
			if(workerThread != null)
				workerThread.stopWorker();
		}
		super.onDestroy();
	}

	/**
	 * The back key is consumed here and routed to onBackPressed, so it always runs saveAndExit
	 * instead of the default finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) 
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, msg);
	}

	/**
	 * Sends one more device-info request on a background thread, then sleeps 500 ms on the main
	 * thread before unregistering both listeners. After that, replies are no longer delivered to
	 * this screen.
	 */
	@Override
	public void onPause() 
	{
		super.onPause();
		requestDeviceInfoInBackground();
		try { Thread.sleep(500); } catch (InterruptedException e) { e.printStackTrace();	}
		if(camera != null)
		{
			camera.unregRecvIOCtrlListener(this);
			camera.unregAVListener(this);
		}
	}

	/**
	 * Re-registers both listeners that onPause removed. onCreate registers only the IO-control
	 * listener, so the AV listener is first added here.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if(camera != null)
		{
			camera.regRecvIOCtrlListener(this);
			camera.regAVListener(this);
		}
	}

    @Override
    public void onTimerUpdate()
    {                
        try { Thread.sleep(200); } catch (InterruptedException e) { e.printStackTrace(); }
    }

	/**
	 * May be called on an SDK thread. The payload is copied into a Bundle under "data" and the
	 * message is posted to messageHandler, so all view updates happen on the main thread. When
	 * data is null no bundle is set, and the handler cases that need data skip their work.
	 */
	@Override
	public void onRecvIOCtrlData(int sessionChannel, Object obj, byte[] data)
	{
		Message msg = messageHandler.obtainMessage();
		msg.what = sessionChannel;
		msg.obj = obj;
		if (data != null) 
		{
			Bundle bd = new Bundle();
			bd.putByteArray("data", data);
			msg.setData(bd);
		}
		messageHandler.sendMessage(msg);
	}

	/**
	 * The order matters: the camera must be resolved before setupControls queries its
	 * capabilities, views must be bound before listeners and spinners use them, and commandPending
	 * is set first so no edit is sent before the first reload finishes.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sc_setting_advanced);

		// Get Camera and register IO control listener
		this.context = this;
		this.devIndex = getIntent().getIntExtra("P2PDev_index", -1);
		if (this.devIndex >= 0) 
		{
			camera=(P2PDevSDK)P2PDevHelper.getInstance(context).getMsDevs().get(devIndex);
			camera.regRecvIOCtrlListener(this);
		}
		System.out.println("ActivitySettingAdvanced, m_curIndex="+this.devIndex+", m_curCamera="+camera);
		Log.d("JswScAdvancSetting", "Start Sc Advanc Setting");
		commandPending = true;
		bindViews();
		setupListeners();
		setupControls();
		fetchSettings();
		// Cleared last so anything set during setup is not mistaken for a user change.
		settingChanged = false;
	}
	@Override
	public void updateVFrame(Bitmap bitmap, Object user)
	{

	}
	/**
	 * AV info goes through the same handler switch as IO-control replies, with the two values in
	 * arg1 and arg2 and no data bundle, so only cases that need no payload can act on it.
	 */
	@Override
	public void updateAVInfo(int type, Object user, int value1, int value2)
	{
		Message msg = messageHandler.obtainMessage();
		msg.what = type;
		msg.arg1 = value1;
		msg.arg2 = value2;
		msg.obj = user;
		messageHandler.sendMessage(msg);
	}
	@Override
	public void updateAVInfo2(int type, Object user, int value1, int value2)
	{
	}

	/**
	 * Builds a 40-byte command 85 payload: the file size little-endian in bytes 0–3, the MD5 text
	 * from byte 4, and the value 2 at byte 36. Example: file_size 1000 (0x3E8) gives E8 03 00 00.
	 * A 32-character MD5 fills bytes 4–35.
	 */
	public void Send_Firmware_Finish()
	{
		byte[] data_send = new byte[40];
		Arrays.fill(data_send, (byte)0);
		int size = this.file_size;
		// Little-endian file size followed by the MD5 text
		data_send[3] = (byte)((size & 0xff000000) >>> 24);
		data_send[2] = (byte)((size & 0x00ff0000) >>> 16);
		data_send[1] = (byte)((size & 0x0000ff00) >>> 8);
		data_send[0] = (byte)(size & 0xff);
		char[] md5Chars = new char[str_md5Code.length()];
		for (int i = 0; i < str_md5Code.length(); i++)
		{
			md5Chars[i] = str_md5Code.charAt(i);
			data_send[i + 4] = (byte)md5Chars[i];
		}
		data_send[36] = (byte)2;
		camera.sendIOCtrl_outer(85, data_send);
	}

	/**
	 * Sends image_bytes as command 87 packets of 1028 bytes: a 4-byte little-endian length, then
	 * the data. Full blocks carry 1024 bytes, which is why bytes 0–3 hold 00 04 00 00. A last
	 * packet with the remainder is always sent, even when the remainder is 0. Example: 2500 bytes
	 * give two full packets and a final one with length 452.
	 */
	public void Send_Firmware_Image()
	{
		byte[] image = this.image_bytes;
		int blockCount = image.length / 1024;
		int remainder = image.length % 1024;
		int offset = 0;
		for (int i = 0; i < blockCount; i++)
		{
			byte[] data_send = new byte[1028];
			Arrays.fill(data_send, (byte)0);
			// Block length 1024, little-endian
			data_send[3] = (byte)0;
			data_send[2] = (byte)0;
			data_send[1] = (byte)4;
			data_send[0] = (byte)0;
			for (int j = 0; j < 1024; j++)
			{
				data_send[j + 4] = this.image_bytes[j + offset];
			}
			offset += 1024;
			camera.sendIOCtrl_outer(87, data_send);
		}
		byte[] lastBlock = new byte[1028];
		Arrays.fill(lastBlock, (byte)0);
		lastBlock[3] = (byte)((remainder & 0xff000000) >>> 24);
		lastBlock[2] = (byte)((remainder & 0x00ff0000) >>> 16);
		lastBlock[1] = (byte)((remainder & 0x0000ff00) >>> 8);
		lastBlock[0] = (byte)(remainder & 0xff);
		for (int j = 0; j < remainder; j++)
		{
			lastBlock[j + 4] = this.image_bytes[j + offset];
		}
		camera.sendIOCtrl_outer(87, lastBlock);
		// The image buffer is released after sending, so Send_Firmware_Image cannot be called
		// again without reloading it through getBytesFromFile.
		this.image_bytes = null;
		this.image_bytes = new byte[10];
		this.image_bytes = null;
		System.gc();
	}

	/**
	 * Sizes image_bytes to the file length and keeps reading, since one read may return fewer
	 * bytes than asked. If the stream ends early, the remaining bytes stay zero.
	 */
	public byte[] getBytesFromFile(File file) throws IOException
	{
		InputStream is = new FileInputStream(file);
		this.image_bytes = new byte[(int)file.length()];
		int offset = 0;
		while (offset < this.image_bytes.length)
		{
			int numRead = is.read(this.image_bytes, offset, this.image_bytes.length - offset);
			if (numRead < 0)
				break;
			offset += numRead;
		}
		is.close();
		return this.image_bytes;
	}

	/**
	 * Returns false when the field was never set; otherwise it matches the text against the
	 * platform email pattern.
	 */
	public boolean isVaildEmailFormat()
	{
		if (smtp_receiver == null)
			return false;
		return Patterns.EMAIL_ADDRESS.matcher(smtp_receiver.getText().toString()).matches();
	}

	public boolean isVaildEmailFormat0()
	{
		if (smtp_user == null)
			return false;
		return Patterns.EMAIL_ADDRESS.matcher(smtp_user.getText().toString()).matches();
	}

	/**
	 * Sends a one-byte payload only when no command is pending and settings have loaded; otherwise
	 * the call is silently dropped. An accepted command sets commandPending, which only
	 * finishLoading clears, so with refresh false later commands stay blocked.
	 */
	void sendCommand(int command, byte value, boolean refresh)
	{
		if(!commandPending && settingsLoaded)
		{
			commandPending=true;
			Log.d("JswSetting", "Send Command="+command+" data="+value);
			byte[] data = new byte[1];
			data[0]=value;
			camera.sendIOCtrl_outer(command, data);
			if(refresh) fetchSettings();
		}
	}

	/**
	 * Replaces the default back behaviour with saveAndExit, which finishes the activity itself
	 * after any pending save and reboot wait.
	 */
	@Override
	public void onBackPressed()
	{
		saveAndExit();
	}
}
