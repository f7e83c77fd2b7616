/*
 * Shows the live video of one P2P camera device and the controls for it: sound, snapshot,
 * recording, PTZ presets, intercom, door locks, lighting, arming and, for multi-camera hubs,
 * channel switching. onCreate creates the handlers, and each onResume calls loadDevice. loadDevice
 * registers this activity as the device's AV and IO-control listener, binds the views, lays them
 * out and then either starts the stream or starts connecting. Device callbacks arrive in
 * onRecvIOCtrlData and updateAVInfo, which repost them as Messages to MyHandler; its switch on the
 * message code updates the shared fields: video size, frame count, lighting models, battery,
 * remote camera list and sensor list. TimerRefresh calls onTimerUpdate once a second to derive
 * FPS, throughput and the session text. onPause stops that timer and calls quit, which detaches
 * the video view, unregisters the listeners and stops AV.
 */
package com.velvalia.app02hd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.FeatureInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaScannerConnection;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.AVS360.Avisonic.player.SphericalVideoPlayer;
import com.torriza.sighthd.R;
import com.lorsatec.security.VerifyAdminPasswordDialog;
import com.lorsatec.utility.ScreenUtil;
import com.lorsatec.view.BatteryView;
import com.lorsatec.view.LightSettingDialog;
import com.lorsatec.view.SeekArc;
import com.lorsatec.view.TouchedTextureView;
import com.lorsatec.view.TouchedView;
import com.lorsatec.view.WaveProgressView;
import com.p2p.extend.Ex_IOCTRLEventNotify;
import com.p2p.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.p2p.extend.Ex_IOCTRLLightControl;
import com.p2p.extend.Ex_IOCTRLLighting;
import com.p2p.extend.Ex_IOCTRLLightingWK;
import com.p2p.extend.Ex_IOCTRLRemoteCameraBatteryResp;
import com.p2p.extend.Ex_IOCTRLRemoteCameraList;
import com.p2p.extend.Ex_IOCTRLSensorSetup;
import com.p2p.extend.Packet;
import com.p2p.extend.SensorInfo;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.helper.DatabaseHelper;
import com.velvalia.helper.HandsetHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.intercom.AudioRecordPara;
import com.velvalia.model.ModelHelper;
import com.velvalia.utility.TimerRefresh;
import com.util.Styles;
import com.util.quick_action.ActionItem;
import com.util.quick_action.QuickAction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class ActivityLiveView extends Activity 
                              implements IAVListener,
                              					 IRecvIOCtrlListener,          
                              					 TimerRefresh.IUpdate {

	private final static String           TAG = ActivityLiveView.class.getSimpleName();
	
	/**
	 * Static, so one progress dialog is tracked across all instances. The connecting, loading and
	 * channel-switch dialogs all store themselves here, and dismissWaitingDialog dismisses the
	 * dialog and nulls this field.
	 */
	protected static ProgressDialog       wait_dialog = null;

	/**
	 * Compile-time switch for verbose logging; while false, the debug-only log calls and their
	 * string building are skipped.
	 */
	private boolean                       debugLog = false;
	/**
	 * Set once the low-frame-rate alert has played in onTimerUpdate. Each frame message (5115)
	 * that arrives once the resolution is known resets it, so the alert can come back after video
	 * recovers.
	 */
	private boolean                       alertShown = false;
	private boolean                       fishEyeMode = false;
	/**
	 * Local copy of the light state. It changes only after a toggle command returns a non-negative
	 * result, or when a light-control response (193) is consumed.
	 */
	private boolean                       lightOn = false;
	/**
	 * Set when setupControls asks for the light-control setting. The first light-control response
	 * clears it and turns on the light button, so later responses do not rewire it.
	 */
	private boolean                       lightStatusPending = false;
	/**
	 * Mirrors the selected state of the video button. While true, the NO-FRAME overlay and the
	 * low-FPS alert blink are suppressed.
	 */
	private boolean                       videoPaused = false;
	/**
	 * Tracks the siren as last reported by the camera, through events 65/66 or response 214. A
	 * click sends the opposite value but does not change this flag itself.
	 */
	private boolean                       instantAlarm = false;
	/**
	 * True while two-way intercom is on in the toggle mode. It flips only when the start or stop
	 * command returns a non-negative value, and quit and a session-closed message (5006) force it
	 * back to false.
	 */
	private boolean                       intercomOn = false;
	private boolean                       armSupported;
	/**
	 * Whether the talking-volume seek bar, rather than its open button, is shown while intercom is
	 * on. It is stored per camera through DatabaseHelper.
	 */
	private boolean                       ampControlVisible = true;

	/**
	 * Counts timer ticks; reset on every second tick, when FPS and throughput are recomputed.
	 */
	private int                           fpsTick = 0;
	/**
	 * Counts timer ticks up to 10 for the low-frame-rate check. The adjust-video dialog buttons
	 * also reset it, which restarts that 10-second window.
	 */
	private int                           tenTick = 0;
	/**
	 * Consecutive try-again messages (5116). Any frame message resets it; once it passes 30,
	 * fallbackDecoder swaps the decoder.
	 */
	private int                           tryAgainCount = 0;

	/**
	 * Stored PTZ positions from the sensor-list response (181). It stays null until that reply
	 * arrives, and the advanced PTZ dialog refuses to open before then.
	 */
	private List<SensorInfo>              m_sensorList = null;

	private RelativeLayout                actionBarLayout = null;
	private LinearLayout                  viewAreaLayout = null;
	private LinearLayout                  offlineLayout = null;
	private LinearLayout                  cameraIndexLayout = null;
	private LinearLayout                  backgroundLayout = null;
	private LinearLayout                  conversationLayout = null;
	private TouchedView                   liveView = null;
	private TouchedTextureView            hwLiveView;
	private SphericalVideoPlayer          sphericalPlayer;
	private ImageButton                   talkingVolumeButton = null;

	/**
	 * When current device is RVDP camera, it is change current channel index; otherwise,
	 * it is used for switch camera sensor.
	 */
	private int                           m_current_camera_index = -1;
	/**
	 * Number of cameras behind a hub, taken from the remote camera list. Switching channels is
	 * only enabled when this is above 1.
	 */
	private int                           m_current_camera_total_count = 1;
	/**
	 * Event type passed in through P2PDevHelper; the value 1 makes isCalling true, which forces
	 * quality 3 in startLiveStream.
	 */
	private int                           m_inviteCallingEvtType = 0;

	private P2PDevHelper                  m_p2pDevHelper;
	private P2PDev                        m_curCamera = null;
	private ModelHelper                   m_modelHelper = null;
	private HandsetHelper                 m_audioManager = null;

	private Context                       m_context;
	/**
	 * Main-thread handler (MyHandler) that receives every device callback as a Message.
	 */
	private Handler                       m_mHandler;
	/**
	 * Handler given to the fisheye render thread; its message 1 hands the decoder surface to the
	 * camera.
	 */
	private Handler                       m_sHandler;
	private ScreenUtil                    m_screenUtil;

	private TextView                      cameraName = null;
	private TextView                      connectStatus = null;
	private TextView                      m_intercomStatus;
	private TextView                      videoWidth = null;
	private TextView                      sessionInfo = null;
	private TextView                      sound;
	private TextView                      lightText;
	private TextView                      unlockText1;
	private TextView                      unlockText2;
	private TextView                      offlineTips;
	private TextView                      actionBarTitle;

	private ImageView                     armImage;
	private ImageView                     wifiImage;
	private ImageView                     notificationImage;

	private Button                        snapshot = null;
	private Button                        soundButton = null;
	private Button                        recButton = null;
	private Button                        ptzButton = null;
	private Button                        alarmButton = null;
	private Button                        intercommButton = null;
	private Button                        doorLockButton1 = null;
	private Button                        doorLockButton2 = null;
	private Button                        lightButton = null;
	private Button                        videoButton = null;
	private Button                        camSwitchButton = null;
	private Button                        intercommButton2 = null;
	private Button                        hanupButton = null;
	private Button                        rvdpDoorLockButton1 = null;
	private Button                        rvdpDoorLockButton2 = null;

	private ImageView                     ptArrowUp = null;
	private ImageView                     ptArrowDown = null;
	private ImageView                     ptArrowLeft = null;
	private ImageView                     ptArrowRight = null;
	private ImageView                     usingIntercomImage = null;
	private RelativeLayout                autoRegulationLayout = null;

	private Spinner                       cameraIndexSpinner;
	private ArrayAdapter<String>          cameraIndexAdapter;
	public View                           save_view;

	private LinearLayout                  cameraInfoLayout;
	private LinearLayout                  functionsLayout;
	private LinearLayout                  armLayout;
	private LinearLayout                  notificationLayout;
	private LinearLayout                  adjustVideoLayout;
	private LinearLayout                  recordingNowLayout;
	private LinearLayout                  ptzLayout;
	private LinearLayout                  alarmLayout;
	private LinearLayout                  intercomLayout;
	private LinearLayout                  doorLock1Layout;
	private LinearLayout                  doorLock2Layout;
	private LinearLayout                  videoLayout;
	private LinearLayout                  lightLayout;
	private LinearLayout                  camSwitchLayout;

	private SeekArc						  seekArc;
	private SeekBar 					  remoteLevel;
	private BatteryView                   bv_battery;
	private WaveProgressView			  lightingLevelView;
	private RelativeLayout				  seekArcLayout;
	private LinearLayout                  lightingLayout;

	/**
	 * Whether the live audio of the camera is played.
	 */
	private boolean                       audioEnabled = false;
	/**
	 * Connection mode from message 5111. updateSessionInfo only writes text for 0 and 1, so the
	 * initial -1 leaves the session line untouched.
	 */
	private int                           m_nConnMode = -1;
	private int                           m_sessionCount = 0;
	/**
	 * Current stream width and height; 0 means unknown. They are reset on channel switch and
	 * decoder fallback so the next resolution message counts as a change.
	 */
	private int                           m_videoWidth = 0;
	private int                           m_videoHeight = 0;
	/**
	 * Frames received since the last FPS window. Message 5115 increments it and updateFpsAverage
	 * reads and clears it; both are synchronized on this activity.
	 */
	private int                           m_frameCount = 0;
	/**
	 * Consecutive FPS windows below 5, reset by any window at or above 5. More than 5 such
	 * windows, on a stream larger than 640x480, trigger the adjust-video alert.
	 */
	private int                           m_autoRegulateCount = 0;
	private double                        m_fps = 0.0;
	/**
	 * Cumulative received AV bytes at the last 2-second sample; the difference to the next sample
	 * gives the per-second rate below.
	 */
	private long                          m_lastTotalReceiveBytes = 0L;
	private long                          m_currentTotalReceiveBps = 0L;
	/**
	 * Manual-record state from message 5114 arg2. The record button refuses states 1, 2 and 3 with
	 * a toast and starts recording for any other value, including the initial 0.
	 */
	private int                           m_manualRecState;

	/**
	 * Calls onTimerUpdate once per period. It is started at 1000 ms in initCamParams and stopped
	 * in onPause.
	 */
	protected TimerRefresh                timerRefresh = new TimerRefresh(this);

	/**
	 * Preset slots 0, 1 and 2. The same value is both the index into m_sensorList and the position
	 * argument of sendIOCtrl_PTAction.
	 */
	private int                           i_PT_point1 = 0;
	private int                           i_PT_point2 = 1;
	private int                           i_PT_point3 = 2;

	private QuickAction                   ptTypeMenu = null;
	private QuickAction                   ptMenu = null;
	private QuickAction                   ptResetMenu = null;

	/**
	 * Tap counter for the camera info area; the tenth tap toggles engineering mode and resets it
	 * to 0.
	 */
	public long                           i_down_type = 0L;

	/**
	 * The single countdown that a waiting dialog relies on. A new waiting dialog overwrites it,
	 * and dismissWaitingDialog cancels it.
	 */
	private CountDownTimer                connectTimer = null;

	/**
	 * Lighting models filled from responses 211 and 539. Each is created on its first response and
	 * reused afterwards, and the lighting controls do nothing while the matching one is null.
	 */
	private Ex_IOCTRLLighting             lighting = null;
	private Ex_IOCTRLLightingWK           lightingWk = null;
	private Ex_IOCTRLRemoteCameraList     remoteCameraList = null;
	/**
	 * Last battery report from a hub; isLowBattery reads it for the current channel.
	 */
	private Ex_IOCTRLRemoteCameraBatteryResp batteryResp = null;

	/**
	 * Set by updateArmIcon when the model supports disabling security and the device is disarmed;
	 * while set, taps on the notification switch are ignored.
	 */
	private boolean                       bProhibitSoftwareLockBack = false;

	/**
	 * The listeners written as lambdas only forward to the named methods below, so that logic
	 * lives in ordinary methods.
	 */
	private View.OnClickListener videoClickListener = (v) -> onVideoClick(v);
	
	private View.OnClickListener switchCameraClickListener = (v) -> onSwitchCamera(v);

	/**
	 * Saves the current frame as a JPEG under a snapshot folder in external storage and reports
	 * success or failure with a toast.
	 */
	private View.OnClickListener m_clickListenerSnapshot = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without mounted external storage there is nowhere to write, so the click ends with a
			// tip toast.
			if (!isSDCardValid()) {
				Alert.showToast(m_context, getText(R.string.tips_save1).toString());
				return;
			}
			File fileFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/snapshot");
			if (!fileFolder.exists()) {
				try {
					// mkdir creates only the last directory level, directly under the storage
					// root.
					fileFolder.mkdir();
				} catch (SecurityException e) {
					/** 创建文件失败，中断操作 */
					return;
				}
			}

			// The timestamped name (see getFileNameWithTime) keeps snapshots taken in different
			// milliseconds from overwriting each other.
			String fileName = fileFolder.getAbsoluteFile().toString() + "/" + getFileNameWithTime();
			boolean result = false;
			
			// captureBitmap picks whichever view is rendering: the fisheye player, the hardware
			// texture view or the software view's last frame. With no bitmap the save is skipped
			// and the failure toast shows.
			Bitmap b = captureBitmap();
			if (b != null) {
				result = saveImage(fileName, b);
			}
			
			if (result) {
				// Asks the media scanner to index the new file so it shows up in gallery apps; the
				// completion callback does nothing.
				MediaScannerConnection.scanFile(m_context, new String[] { fileName }, null, (String path, Uri uri) -> {
				});
				
				Alert.showToast(m_context, getText(R.string.tips_snapshot1).toString());

			} else {
				Alert.showToast(m_context, getText(R.string.tips_snapshot0).toString());
			}

		}
	};

	private View.OnClickListener soundClickListener = (v) -> onSoundClick(v);

	/**
	 * Starts manual recording on the camera's card, unless the model cannot record or the last
	 * reported record state blocks it.
	 */
	private View.OnClickListener m_clickListenerRec = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (m_curCamera == null) {
				Log.e(TAG, "btnRecOnClickListener, camera not exist.");
				return;
			}

			if (!m_curCamera.isManualRecable()) {
				Alert.showToast(m_context, getText(R.string.tips_format_no_sdcard).toString());
				return;
			}

			if (m_manualRecState == 1) {
				Alert.showToast(m_context, getText(R.string.tips_sdcard_recording).toString());
			} else if (m_manualRecState == 2) {
				Alert.showToast(m_context, getText(R.string.tips_sdcard_formating).toString());
			} else if (m_manualRecState == 3) {
				Alert.showToast(m_context, getText(R.string.tips_format_no_sdcard).toString());
			} else {
				m_curCamera.manuRecStart();
			}
		}
	};

	/**
	 * Opens the advanced PTZ dialog, which records up to three presets and goes back to the ones
	 * already recorded. The dialog is built fresh on each click, so the look of each preset
	 * follows the current m_sensorList.
	 */
	private View.OnClickListener          m_clickListenerPT = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (m_sensorList == null) {
				Log.w(TAG, "btnPtzOnClickListener, sensor list not ready.");
				return;
			}

			int tvColor = getResources().getColor(R.color.black);
			final Dialog dlg_ptz = new Dialog(m_context, R.style.ptzDialog);
			dlg_ptz.setContentView(R.layout.ptz_control);
			dlg_ptz.findViewById(R.id.btnRecordPoint1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_curCamera != null) {
						// Action 13 is sent with the preset index. When it returns a positive
						// result and the index is inside the list, the entry is marked enabled
						// locally, so the next dialog shows that preset as usable without waiting
						// for a new list.
						int result = m_curCamera.sendIOCtrl_PTAction(13, i_PT_point1);
						if (m_sensorList != null && i_PT_point1 < m_sensorList.size() && result > 0) {
							m_sensorList.get(i_PT_point1).enablePosition(true);
						}
					}
					dlg_ptz.dismiss();
				} // end method onClick
			});

			dlg_ptz.findViewById(R.id.btnRecordPoint2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_curCamera != null) {
						int result = m_curCamera.sendIOCtrl_PTAction(13, i_PT_point2);
						if (m_sensorList != null && i_PT_point2 < m_sensorList.size() && result > 0) {
							m_sensorList.get(i_PT_point2).enablePosition(true);
						}
					}
					dlg_ptz.dismiss();
				} // end method onClick
			});

			dlg_ptz.findViewById(R.id.btnRecordPoint3).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (m_curCamera != null) {
						int result = m_curCamera.sendIOCtrl_PTAction(13, i_PT_point3);
						if (m_sensorList != null && i_PT_point3 < m_sensorList.size() && result > 0) {
							m_sensorList.get(i_PT_point3).enablePosition(true);
						}
					}
					dlg_ptz.dismiss();
				} // end method onClick
			});

			// Each go-to row gets a listener and the highlighted icon only if that preset exists
			// and is enabled; otherwise the row stays inert. Action 12 sends the camera to the
			// preset.
			if (m_sensorList.size() > 0) {
				if (m_sensorList.get(0).isEnable()) {
					((ImageView) dlg_ptz.findViewById(R.id.ivPtzPoint1)).setImageResource(R.drawable.btn_selor_point1);
					((TextView) dlg_ptz.findViewById(R.id.tvPtzPoint1)).setTextColor(tvColor);

					dlg_ptz.findViewById(R.id.ptzLlGoToPoint1).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (m_curCamera != null) {
								m_curCamera.sendIOCtrl_PTAction(12, i_PT_point1);
							}
							dlg_ptz.dismiss();
						}
					});
				}
			}

			if (m_sensorList.size() > 1) {
				if (m_sensorList.get(1).isEnable()) {
					((ImageView) dlg_ptz.findViewById(R.id.ivPtzPoint2)).setImageResource(R.drawable.btn_selor_point2);
					((TextView) dlg_ptz.findViewById(R.id.tvPtzPoint2)).setTextColor(tvColor);

					dlg_ptz.findViewById(R.id.ptzLlGoToPoint2).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (m_curCamera != null) {
								m_curCamera.sendIOCtrl_PTAction(12, i_PT_point2);
							}
							dlg_ptz.dismiss();
						}
					});
				}
			}

			if (m_sensorList.size() > 2) {
				if (m_sensorList.get(2).isEnable()) {
					((ImageView) dlg_ptz.findViewById(R.id.ivPtzPoint3)).setImageResource(R.drawable.btn_selor_point3);
					((TextView) dlg_ptz.findViewById(R.id.tvPtzPoint3)).setTextColor(tvColor);

					dlg_ptz.findViewById(R.id.ptzLlGoToPoint3).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (m_curCamera != null) {
								m_curCamera.sendIOCtrl_PTAction(12, i_PT_point3);
							}
							dlg_ptz.dismiss();
						}
					});
				}
			}

			// Sends action 16 with position 0, then shows a non-cancellable horizontal progress
			// bar with a maximum of 10 that fills over a fixed 10 seconds. It does not wait for
			// any reply from the camera.
			dlg_ptz.findViewById(R.id.btnCalibration).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg_ptz.dismiss();
					if (m_curCamera != null) {
						m_curCamera.sendIOCtrl_PTAction(16, 0);

						final ProgressDialog progressDialog = new ProgressDialog(m_context,
								AlertDialog.THEME_HOLO_LIGHT);
						progressDialog.setTitle(getString(R.string.TitlePtzCalibration));
						progressDialog.setMessage(getString(R.string.tips_waiting));
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setMax(10);
						progressDialog.setProgress(1);
						progressDialog.setCancelable(false);
						progressDialog.setProgressNumberFormat(null);
						progressDialog.setProgressPercentFormat(null);
						progressDialog.show();

						// Ticks once per second; each tick moves the bar one step up from 1, and
						// onFinish closes the dialog when the 10 seconds end.
						new CountDownTimer(10 * 1000, 1 * 1000) {
							int currentValue = 1;

							@Override
							public void onTick(long millisUntilFinished) {
								currentValue++;

								if (debugLog) {
									Log.v(TAG, "Calibration countdown " + (10 * 1000 - (int) millisUntilFinished) + " " + currentValue);
								}

								progressDialog.setProgress(currentValue);
							}

							@Override
							public void onFinish() {
								progressDialog.dismiss();
							}
						}.start();
					}
				}
			});

			dlg_ptz.findViewById(R.id.btnCancelPtzSetting).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg_ptz.dismiss();
				}
			});
			dlg_ptz.show();
		} // end method onClick
	};

	/**
	 * Simple PTZ menu. Types 0 and 1 open ptMenu directly, type 2 first opens ptTypeMenu to choose
	 * between recording and resetting, and any other type does nothing. The clicked view is kept
	 * in save_view so onPrimaryPtzAction can anchor the second menu on the same button.
	 */
	private View.OnClickListener ptzSimpleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			save_view = v;
			if (ActivityMain.i_PT_type == 0)
			{
				ptMenu.show(v);
	  			ptMenu.setAnimStyle(4);
			} 
			else if (ActivityMain.i_PT_type == 1)
			{
				ptMenu.show(v);
				ptMenu.setAnimStyle(4);
			} 
			else if (ActivityMain.i_PT_type == 2)
			{
				ptTypeMenu.show(v);
				ptTypeMenu.setAnimStyle(4);
			} 
		}
	};

	private View.OnClickListener alarmClickListener = (v) -> onInstantAlarmClick(v);

	private View.OnClickListener speakerClickListener = (v) -> onSpeakerSwap(v);

	/**
	 * Toggle-style two-way intercom for RVDP models that support it. One tap starts talking and
	 * the next stops, and the audio mode is switched to match.
	 */
	private View.OnClickListener intercomClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int nRet = -1;
			
			if ( null == m_curCamera ) return;
			
			AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);
			
			if( intercomOn )
			{
				nRet = m_curCamera.sendIOCtrl_intercomStop();
				am.setMode(AudioManager.MODE_NORMAL);
			}
			else
			{
				// The audio mode is switched to communication before the start command and back to
				// normal after the stop command, so the stream never runs in the wrong mode.
				am.setMode(AudioManager.MODE_IN_COMMUNICATION);
				nRet = m_curCamera.sendIOCtrl_intercomStart();
			}
			
			// Result -6004 only shows a busy toast, and only while the activity is alive. Other
			// negative results change nothing; a non-negative result flips intercomOn and the
			// button's selected state.
			if (nRet == -6004)
			{	
				if (isFinishing() ||isDestroyed()) {
					// 忽略"系统忙碌中"，状态转变            	
				}else{
					Toast.makeText(m_context, R.string.toast_systembusy, Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				if (nRet < 0)
					;
				else
				{
					intercomOn = !intercomOn;
					intercommButton2.setSelected(intercomOn);
				} // end if
			} // end if
			
			// While talking, the volume control returns in its remembered form (seek bar or open
			// button); when stopped, both are hidden.
			if (intercomOn) {
				setAmpControlEnabled(ampControlVisible);
			} else {
				setTalkingVolumeLayout(false, false);
			}
			
			// On phones the screen is locked to portrait for the duration of the talk and released
			// afterwards; tablets keep their orientation.
			if (!m_screenUtil.isTabletsMode()) {
			    setRequestedOrientation(intercomOn ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}// end method onClick
	};

	private View.OnLongClickListener intercomLongClickListener = (v) -> onIntercomLongClick(v);

	/**
	 * Push-to-talk: pressing starts the intercom and releasing stops it. Live audio is muted
	 * during the talk so the speaker is not picked up.
	 */
	private final View.OnTouchListener m_clickListenerIntercomm = new View.OnTouchListener() {
		
		// Runs one second after release. It reapplies the user's mute choice to the button and the
		// camera, re-enables the sound button and restarts the audio stream.
		private void restartAudio() {
			setSoundState(audioEnabled);
			soundButton.setEnabled(true);
			int ret = m_curCamera.audioStart();
			Log.d(TAG, "intercom, action start audio="+ ret);
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			int nRet = -1;
			
			if ( null == m_curCamera ) return false;
			
			// DOWN stops live audio, disables the sound button and locks portrait before starting
			// the intercom. The button and the talking icon are marked only when the start returns
			// a positive result.
			if( event.getAction() == MotionEvent.ACTION_DOWN )
			{
				// Live audio is paused while talking
				m_curCamera.audioStop();
				soundButton.setEnabled(false);
				setSoundState(false);
				if (!m_screenUtil.isTabletsMode()) {
				    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}

				nRet = m_curCamera.sendIOCtrl_intercomStart();

				if (nRet > 0) {
					if (m_modelHelper.isRVDP()) {
						intercommButton2.setSelected(true);
					} else {
						intercommButton.setSelected(true);
					}
					usingIntercomImage.setVisibility(View.VISIBLE);
				}
				
				if (nRet == -6004 && !isFinishing() && !isDestroyed())
				{	
					Toast.makeText(m_context, R.string.toast_systembusy, Toast.LENGTH_SHORT).show();
				}
				
				Log.d(TAG, "intercom, action down, nRet=" + nRet);
				// Returning true for DOWN claims the touch stream, so the matching UP comes back
				// to this listener.
				return true;
			}
			else if( event.getAction() == MotionEvent.ACTION_UP )
			{
				// UP undoes every DOWN step whatever the start result was: it unlocks orientation,
				// clears the selection and icon, sends stop and schedules restartAudio.
				if (!m_screenUtil.isTabletsMode())
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				if (m_modelHelper.isRVDP()) {
					intercommButton2.setSelected(false);
				} else {
					intercommButton.setSelected(false);
				}
				usingIntercomImage.setVisibility(View.INVISIBLE);
				
				nRet = m_curCamera.sendIOCtrl_intercomStop();
				m_mHandler.postDelayed(() -> restartAudio(), 1000L);
				
				Log.d(TAG, "intercom, action up nRet=" + nRet);
			}
			
			// performClick runs for every action except DOWN, so any click behaviour or
			// accessibility event tied to the button still fires.
			v.performClick();
			return true;	
		}// end method onTouch
	};

	private View.OnClickListener doorLockClickListener = (v) -> onDoorLockClick(v); 

	private View.OnClickListener lightSettingClickListener = (v) -> onLightSettingClick(v); 

	private View.OnClickListener lightToggleClickListener = (v) -> onLightToggleClick(v);

	private View.OnClickListener backClickListener = (v) -> onBackClick(v);

	/**
	 * Offered when the frame rate stays low. It confirms with the user and then asks the camera
	 * for a smaller stream chosen from the current width.
	 */
	private View.OnClickListener m_clickAdjustVideo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String msg = getString(R.string.tips_adjust_video_msg);

			new AlertDialog.Builder(m_context, AlertDialog.THEME_HOLO_LIGHT)

					.setMessage(msg)

					.setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)),

							new DialogInterface.OnClickListener() {

								@Override

								public void onClick(DialogInterface dialog, int which) {

									// 1920 maps to type 2 and 1280 to type 3; any other width, for
									// example 640, sends 0. Both buttons reset tenTick so the next
									// check starts a fresh 10-second window.
									int type = m_videoWidth == 1920 ? 2 : m_videoWidth == 1280 ? 3 : 0;
									m_curCamera.sendIOCtrl_PlayVideo(0, type, 0);
									tenTick = 0;
									adjustVideoLayout.setVisibility(View.GONE);
								}

							})

					.setNegativeButton(Styles.getStyledDialogButtonText(getText(R.string.btn_cancel)),

							new DialogInterface.OnClickListener() {

								@Override

								public void onClick(DialogInterface dialog, int which) {

									tenTick = 0;

									adjustVideoLayout.setVisibility(View.GONE);

								}

							}).show();
		}

	};

	private View.OnClickListener armClickListener = (v) -> onArmClick(v);

	private View.OnClickListener notificationClickListener = (v) -> onNotificationClick(v);

	private View.OnClickListener cameraInfoClickListener = (v) -> onCameraInfoClick(v);

	private View.OnClickListener lightModeClickListener = (v) -> onLightModeClick(v);

	/**
	 * Tablet lighting seek bar. Every progress change sends the level to the camera, and releasing
	 * only redraws the lighting view.
	 */
	private SeekBar.OnSeekBarChangeListener lightingSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			refreshLightingUi();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			applyLightingLevel(seekBar.getProgress());
		}
		
	};
	
	/**
	 * Phone lighting arc. Dragging only redraws the view; the level is sent once, when the finger
	 * lifts.
	 */
	private SeekArc.OnSeekArcChangeListener seekArcListener = new SeekArc.OnSeekArcChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekArc arc) {
			applyLightingLevel(arc.getProgress());
		}
		
		@Override
		public void onStartTrackingTouch(SeekArc arc) {
			
		}
		
		@Override
		public void onProgressChanged(SeekArc arc, int progress, boolean fromUser) {
			refreshLightingUi();
		}
	};

	/**
	 * Reset menu for PTZ type 2: positions 0 to 2 send go-to action 12 for presets 1 to 3.
	 */
	private void onResetPtzAction(QuickAction source, int pos, int actionId) {
		if (m_curCamera != null) {
			if (pos == 0) {
				m_curCamera.sendIOCtrl_PTAction(12, i_PT_point1);
			} else if (pos == 1) {
				m_curCamera.sendIOCtrl_PTAction(12, i_PT_point2);
			} else if (pos == 2) {
				m_curCamera.sendIOCtrl_PTAction(12, i_PT_point3);
			}
		}
	}

	/**
	 * Tears down the live session; it is called from onPause and from the connection-full dialog.
	 * The video view is detached first, so no frames reach a decoder while AV stops.
	 */
	private void quit() {
		if (debugLog) Log.d(TAG, "quit(): ");

		detachVideoView();

		// The handset and proximity helper is released only for bi-directional intercom models,
		// the same condition under which initCamParams registers it.
		if (m_audioManager != null && m_modelHelper != null && m_modelHelper.isSupportBiDirectionalIntercom()) {
			m_audioManager.onViaProximitySensor();
			m_audioManager.unregisterAudioManagerAndHeadsetConnection();
			m_audioManager.unregisterProximitySensor();
		}

		if (m_curCamera != null) {
			m_curCamera.unregRecvIOCtrlListener(this);
			m_curCamera.unregAVListener(this);
			if (m_curCamera.isConnected()) {
				try {
					// A running intercom is stopped before stopAV, and intercomOn is cleared so a
					// later resume does not treat it as active. Any exception is logged and the
					// teardown continues.
					if (intercomOn) {
						intercomOn = false;
						m_curCamera.sendIOCtrl_intercomStop();
					}
					m_curCamera.stopAV();
				} catch (Exception e) {
					Log.e(TAG, "Fail to stop AV while Back To Device List");
				}
			}
		}
	}

	private void updateArmState(boolean armStatus, boolean isPlayAnimation) {
		// Posts to the UI thread, so both the arm-dialog callback and the handler can call it.
		runOnUiThread(() -> updateArmAnimation(isPlayAnimation, armStatus));
	}

	/**
	 * Save choice of the home-position prompt: records the current position as preset 0 with
	 * action 13, then leaves.
	 */
	private void onSaveHomeAndExit(DialogInterface dialog, int which) {
		m_curCamera.sendIOCtrl_PTAction(13, 0);
		finish();
	}

	private void updateCameraTitleByChannel(int channel) {
		if (remoteCameraList != null && remoteCameraList.getDeviceInfo(channel) != null) {
			setCameraTitle(remoteCameraList.getDeviceInfo(channel).getDeviceName());
		}
	}

	private void setCameraTitle(String subTitle) {
		if (cameraName != null && m_curCamera != null) {
			// Title format is device name followed by the sub-title in parentheses, for example
			// "Garage(Cam 2)".
			cameraName.setText(String.format("%s(%s)", m_curCamera.getCam_name(), subTitle));
		}
	}

	private void onExitConfirm(DialogInterface dialog, int which) {
		finish();
	}

	private void setCameraControlsEnabled(boolean isConnected) {
		// Channel switching needs both a true argument and more than one camera. The remote-list
		// handler passes count > 1 as the argument, so there only the count decides.
		boolean enabled = isConnected && m_current_camera_total_count > 1;
		camSwitchButton.setEnabled(enabled);
		cameraIndexSpinner.setEnabled(enabled);
	}

	/**
	 * Applies a connection status code to the status text and the button states; the code treats
	 * status 5099 as connected.
	 */
	private void updateConnectStatus(int status) {
		if (m_curCamera == null) return;
		
		connectStatus.setText(ActivityMain.getInfoString(m_context, status));
		connectStatus.setTextColor(ActivityMain.getInfoColor(m_context, status));
				
		boolean isConnected = (status == 5099);
		// Snapshot, sound and record are also disabled while the current hub camera reports low
		// battery, since the video is stopped then.
		snapshot.setEnabled(isConnected && !isLowBattery());
		soundButton.setEnabled(isConnected && !isLowBattery());
		recButton.setEnabled(isConnected && !isLowBattery());
		ptzButton.setEnabled(isConnected);
		alarmButton.setEnabled(isConnected);
		armImage.setEnabled(isConnected);
		intercommButton.setEnabled(isConnected);
		doorLockButton1.setEnabled(isConnected);
		doorLockButton2.setEnabled(isConnected);
		lightButton.setEnabled(isConnected);
		videoButton.setEnabled(isConnected);
		intercommButton2.setEnabled(isConnected);
		rvdpDoorLockButton1.setEnabled(isConnected);
		rvdpDoorLockButton2.setEnabled(isConnected);

		setCameraControlsEnabled(isConnected);

		// Low battery always shows the OFF-LINE overlay. Otherwise a connected status hides the
		// overlay, and any other status clears the resolution and session text and hides the
		// recording indicator.
		if (isLowBattery()) {
			updateOfflineStatus("OFF-LINE");
		} else {
			if (isConnected) {
				setOfflineVisible(false);
			} else {
				videoWidth.setText("");
				sessionInfo.setText("");
				recordingNowLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Sets the notification-switch icon from the arm and push states. For models that can disable
	 * security, a disarmed device shows a disabled icon and blocks the switch until it is armed
	 * again.
	 */
	private void updateArmIcon(boolean armStatus, boolean getGCMStatus) {
		if (m_modelHelper.isSupportSecurityDisable()) {
			if (armStatus) {
				if (getGCMStatus) {
					notificationImage.setImageResource(R.drawable.animation_arm);
				} else {
					notificationImage.setImageResource(R.drawable.animation_disarm);
				}
				((Animatable) notificationImage.getDrawable()).start();
				bProhibitSoftwareLockBack = false;
			} else {
				notificationImage.setImageResource(R.mipmap.app_switch_disabled);
				bProhibitSoftwareLockBack = true;
			}
		} else {
			if (getGCMStatus) {
				notificationImage.setImageResource(R.drawable.animation_arm);
			} else {
				notificationImage.setImageResource(R.drawable.animation_disarm);
			}
			((AnimationDrawable) notificationImage.getDrawable()).start();
		}
	}

	private void setOfflineVisible(boolean visible) {
		offlineLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void onTalkingVolumeClose(View v) {
		setAmpControlEnabled(false);
	}

	/**
	 * Shows or hides the talking-volume area; showing it starts with both the seek bar and its
	 * open button hidden until intercom is turned on.
	 */
	private void setTalkingVolumeVisible(boolean visible) {
		View tvRef = findViewById(R.id.layoutTalkingVolumeRef);
		if (tvRef != null) {
			tvRef.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		if (visible) {
			setTalkingVolumeLayout(false, false);
		}
	}

	private void setTalkingVolumeLayout(boolean showTvSeekbar, boolean showBtnTv) {
		View tvLayout = findViewById(R.id.layoutTalkingVolume);
		if (tvLayout != null) {
			// INVISIBLE rather than GONE keeps the space reserved, so the layout does not jump
			// when the control toggles.
			tvLayout.setVisibility(showTvSeekbar ? View.VISIBLE : View.INVISIBLE);
		}
		if (talkingVolumeButton != null) {
			talkingVolumeButton.setVisibility(showBtnTv ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private void onTalkingVolumeOpen(View v) {
		setAmpControlEnabled(true);
	}

	/**
	 * Stores the amplification under the camera's get_id row.
	 */
	private void saveIntercomAmp(float amp) {
		if (m_curCamera != null) {
			DatabaseHelper.updateIntercomAmplification(m_context, amp, m_curCamera.get_id());
		}
	}

	private void setAmpControlVisible(boolean valid) {
		ampControlVisible = valid;
		if (m_curCamera != null) {
			DatabaseHelper.updateIntercomAmpControlVisible(m_context, valid, m_curCamera.get_id());
		}
	}

	/**
	 * The video button's selected state means paused; selecting stops the video stream and
	 * deselecting starts it again.
	 */
	private void onVideoClick(View v) {
		if (null == m_curCamera) return;
		if (debugLog) Log.d(TAG, "onVideoOnClick(): " + v);
		v.setSelected(!v.isSelected());
		videoPaused = v.isSelected();
		if (v.isSelected())
			m_curCamera.videoStop();
		else
			m_curCamera.videoStart();
	}

	private void refreshLayoutOrientation() {
		setupViewLayout(ScreenUtil.isPortrait(this));
	}

	/**
	 * Adjusts the window flags, background and the size of the video area for the given orientation.
	 */
	private void setupViewLayout(boolean isPortrait) {
		boolean isFourThree = false;
		
		if (m_curCamera != null) {
			// For models at or below 3, a height of 480 or 240 marks the stream as 4:3, so the
			// view area is sized for that ratio instead of the default.
			if (m_modelHelper.getModel() <= 3) {
					isFourThree = (m_videoHeight == 480) || (m_videoHeight == 240);
			}
		}
		int width = m_screenUtil.getViewAreaWidth(isPortrait);
		int height = m_screenUtil.getViewAreaHeight(isPortrait, isFourThree);
		boolean isTabletsMode = m_screenUtil.isTabletsMode();
		Log.d(TAG, "setupViewInDifferentLayout, isPortrait=" + isPortrait + " isTabletsMode=" + isTabletsMode + " width=" + width
				+ " height=" + height);
		Window win = getWindow();
		// Portrait forces a non-fullscreen window and landscape goes fullscreen. Each branch also
		// clears the opposite flag so the two never stay set together.
		if (isPortrait) {
			win.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			win.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		if (backgroundLayout != null) {
			int colorId = isPortrait ? R.color.PrimeBackgroundColor : R.color.black;
			backgroundLayout.setBackgroundColor(getResources().getColor(colorId));
		}

		if (actionBarLayout != null) {
			boolean enabled = isPortrait || isTabletsMode;
			actionBarLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}

		if (cameraInfoLayout != null) {
			cameraInfoLayout.setVisibility(isPortrait ? View.VISIBLE : View.GONE);
		}

		if (functionsLayout != null) {
			boolean enabled = isPortrait || isTabletsMode;
			functionsLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}

		// Tablets keep their fixed layout; only phones resize the video area for each orientation
		// and aspect ratio.
		if (!isTabletsMode) {
			if (viewAreaLayout != null) {
				viewAreaLayout.setLayoutParams(m_screenUtil.getLayoutParams(viewAreaLayout.getLayoutParams(), isPortrait, isFourThree));
				viewAreaLayout.invalidate();
			
				if (m_curCamera != null) {
					if (fishEyeMode && sphericalPlayer != null) {
						sphericalPlayer.setPreviewScreenResolution(width, height);
						// The fisheye ratio swaps on each call: 0 becomes 0.8, and any other value
						// becomes 2.0.
						sphericalPlayer.setRatio(sphericalPlayer.getRatio() == 0 ? 0.8f : 2.0f);
					}
				}
			}

			RelativeLayout viewReLayout = (RelativeLayout) findViewById(R.id.view_re_layout_parent);
			if (viewReLayout != null) {
				viewReLayout.setLayoutParams(m_screenUtil.getLayoutParams(viewReLayout.getLayoutParams(), isPortrait, isFourThree));
				viewReLayout.invalidate();
			}
		}
	} // end method setupViewInDifferentLayout

	/**
	 * Cycles to the next hub channel, wrapping to 0; with 3 channels, index 2 becomes 0. The
	 * waiting dialog also clears the video size and frame count so statistics restart for the new
	 * camera.
	 */
	private void onSwitchCamera(View v) {
		if (null == m_curCamera) return;
		if (++m_current_camera_index >= m_modelHelper.getCameraChannelList().length) {
			m_current_camera_index = 0;
		}
		m_curCamera.sendIOCtrl_chgCamIndex(m_current_camera_index, audioEnabled);
		showSwitchCameraWaitingDialog(m_current_camera_index);
	}

	/**
	 * Low-frame-rate alert. It plays the default notification sound, shows the adjust-video banner
	 * and blinks the auto-regulation label, but not while video is paused or the battery is low.
	 */
	private void playAlertBlink() {
		if (!videoPaused && !isLowBattery() ) {
			try {
				Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(), notification);
				ringtone.play();

			} catch (Exception e) {
				e.printStackTrace();
			}

			adjustVideoLayout.setVisibility(View.VISIBLE);
			autoRegulationLayout.setVisibility(View.INVISIBLE);
			
			// Runs for 2100 ms with a 400 ms tick. Each tick toggles the label between VISIBLE and
			// INVISIBLE, about five times, and onFinish hides it for good.
			new CountDownTimer(300*7, 400) {
				@Override
				public void onFinish() {
					autoRegulationLayout.setVisibility(View.GONE);
					cancel();
				}
				
				@Override
				public void onTick(long millisUntilFinished) {
					if (autoRegulationLayout.getVisibility() == View.VISIBLE) {
						autoRegulationLayout.setVisibility(View.INVISIBLE);
					} else if (autoRegulationLayout.getVisibility() == View.INVISIBLE) {
						autoRegulationLayout.setVisibility(View.VISIBLE);
					}
				}
			}.start();
		}
	}

	/**
	 * Maps a status string to the offline overlay. The two TAS strings come from the remote camera
	 * model in event 176, and OFF-LINE and NO-FRAME are passed in directly. Any other string hides
	 * the overlay, and null leaves it as it is.
	 */
	private void updateOfflineStatus(String status) {
		if (status == null) {
			return;
		}
		int iconId;
		int textId;
		switch (status) {
			case "RVDP-TAS":
				iconId = R.mipmap.img_txrx_broken02;
				textId = -1;
				break;
			case "SAPP-TAS":
				iconId = R.mipmap.img_txrx_broken01;
				textId = -1;
				break;
			case "OFF-LINE":
				iconId = R.mipmap.img_electricity;
				textId = R.string.info_offline_tips;
				break;
			case "NO-FRAME":
				iconId = R.mipmap.app_offline;
				textId = -1;
				break;
			default:
				iconId = -1;
				textId = -1;
				break;
		}
		// Showing the overlay also closes any waiting dialog, since no video will arrive to close
		// it. Only OFF-LINE adds a text; the others show an icon alone.
		if (iconId != -1) {
			offlineTips.setText(textId != -1 ? getString(textId) : "");
			offlineTips.setBackground(null);
			offlineTips.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(m_context, iconId), null, null);
			dismissWaitingDialog();
		}
		setOfflineVisible(iconId != -1);
	}

	/**
	 * Flips audioEnabled and the button at once, then starts or stops the camera audio on a new
	 * thread so the call does not block the UI thread.
	 */
	private void onSoundClick(View v) {
		if (null == m_curCamera) return;
		setSoundState((audioEnabled = !audioEnabled));
		if (audioEnabled) {
		    new Thread(() -> startAudio()).start();
		} else {
			new Thread(() -> stopAudio()).start();
		}
	}

	private void startLiveStream() {
		m_curCamera.m_bEnterLiveView = true;
		// Quality 3 is requested when engineering mode is off and the connection is not mode 0, or
		// during a call; otherwise 0. For example, a relay connection (mode 1) outside engineering
		// mode gets 3.
		int quality = (!ActivityMain.b_Engineering_type && m_curCamera.m_nConnMode != 0) || isCalling() ? 3 : 0;
		// During a call a resource flag can force software decoding; otherwise the hardware
		// decoder is used when the application enables it.
		boolean bForcedSoftware = getResources().getBoolean(R.bool.caller_screen_forced_software_decoder) && isCalling();
		boolean useHardwareDecoder = !bForcedSoftware && MainApplication.getInstance().hardwareDecoderAccelerateEnabled();
		// The decoder view is attached before startAV so the first frames have a view to go to.
		initVideoView(useHardwareDecoder);
		m_curCamera.startAV(1, quality, (byte) m_current_camera_index, 0L, m_inviteCallingEvtType, audioEnabled);
		Log.d(TAG, "Start play, quality=" + quality +" bOnGetSnapshot=" + m_curCamera.isGetRealPic());
        // When sound is off, audio is stopped once more 500 ms after the start. stopAudioSafe
        // checks for a camera because the activity may have let go of it by then.
        if (!audioEnabled) m_mHandler.postDelayed(() -> stopAudioSafe(), 500L);
	}

	/**
	 * Switches to the other decoder when no frame can be decoded.
	 */
	private void fallbackDecoder() {
		// The size is cleared so the next resolution message counts as a change and lays the view
		// out again. Fisheye mode has only one player, so there is nothing to fall back to.
		if (!fishEyeMode && m_curCamera != null) {
			m_videoWidth = 0;
			m_videoHeight = 0;
			initVideoView(!m_curCamera.isUseHWDecoder());
		}
	}

	/**
	 * Sends the opposite of the last reported siren state; instantAlarm changes only when the
	 * camera confirms.
	 */
	private void onInstantAlarmClick(View v) {
		if (m_curCamera != null) {
			int status = instantAlarm ? 0 : 1;
			m_curCamera.sendIOCtrl_InstantAlarm(status);
		}
	}

	private void toggleEngineeringMode() {
		ActivityMain.b_Engineering_type = !ActivityMain.b_Engineering_type;
		updateSessionInfo();
	}

	/**
	 * Shares the activity's lock with updateFpsAverage, so a frame counted during the
	 * read-and-clear is not lost.
	 */
	private synchronized void increaseFrameCount() {
		m_frameCount++;
	}

	private void updateLightButton(){
		if (lightOn) {
			lightButton.setBackground(getResources().getDrawable(R.drawable.btn_selor_light_on));
			lightText.setText(getText(R.string.light_on).toString());
		} else {
			lightButton.setBackground(getResources().getDrawable(R.drawable.btn_selor_light_off));
			lightText.setText(getText(R.string.light_off).toString());
		}
	}

	/**
	 * FPS is frames divided by the span in seconds; 24 frames over a span of 2 gives 12.0. A zero
	 * or negative span is ignored. Windows below 5 FPS add to m_autoRegulateCount and any other
	 * window resets it.
	 */
	private void updateFpsAverage(int time) {
		if (time <= 0) return;
		synchronized (this) {
			m_fps = m_frameCount * 1.0 / time;
			m_frameCount = 0;
			if (m_fps < 5) {
				m_autoRegulateCount++;
			} else {
				m_autoRegulateCount = 0;
			}
		}
	}

	private void onSpeakerSwap(View v) {
		if (m_audioManager == null) return;
		m_audioManager.SwapSpeakerChannel();
	}

	/**
	 * Sends a lighting level. For WK lights the 0 to 9 scale maps to dimmer = (level + 1) * 10, so
	 * level 4 sends 50 and level 9 sends 100; other lights take the level as brightness directly.
	 * Nothing is sent until the matching lighting model has been received.
	 */
	private void applyLightingLevel(int level) {
		if (m_curCamera == null) return;
		if (m_modelHelper.isSupportWkLightControl()) {
			if (lightingWk == null) return;
			lightingWk.setDimmer((level + 1) * 10);
			m_curCamera.sendIOCtrl_WkLightingSetting(lightingWk.getBytes());
		} else {
			if (lighting == null) return;
			lighting.setBrightness(level);
		    m_curCamera.sendIOCtrl_LightingControl(lighting.getBytes());
		}
		refreshLightingUi();
	}

	/**
	 * Only acts when the resource enables the amplification seek bar. It stores the choice and
	 * shows either the seek bar or its open button, never both.
	 */
	private void setAmpControlEnabled(boolean visible) {
		if (getResources().getBoolean(R.bool.intercomAmpSeekBarEnabled)) {
			setAmpControlVisible(visible);
			setTalkingVolumeLayout(visible, !visible);
		}
	}

	/**
	 * Tablets use the linear lighting layout and phones the circular arc; then the view is redrawn
	 * from whichever lighting model the device supports.
	 */
	private void refreshLightingUi() {
		lightingLayout.setVisibility(m_screenUtil.isTabletsMode() ? View.VISIBLE : View.GONE);
		seekArcLayout.setVisibility(m_screenUtil.isTabletsMode() ? View.GONE : View.VISIBLE);
		if (m_modelHelper.isSupportWkLightControl()) {
			if (lightingWk == null) return;
			updateLightingView(lightingWk.getMode(), lightingWk.getDimmer());
		} else {
			if (lighting == null) return;
			updateLightingView(lighting.getStatus(), lighting.getBrightness());
		}
	}

	/**
	 * The background marks the ends of the amplification range, compared exactly against P2PDev's
	 * maximum and minimum; any value in between gets the default background.
	 */
	private void updateIntercomButtonBg(float amp) {
		if (amp == P2PDev.getAmpRangeMax()) {
			intercommButton2.setBackgroundResource(R.drawable.btn_selor_2_way_intercom_high);
		} else if (amp == P2PDev.getAmpPangeMin()) {
			intercommButton2.setBackgroundResource(R.drawable.btn_selor_2_way_intercom_low);
		} else {
			intercommButton2.setBackgroundResource(R.drawable.btn_selor_2_way_intercom_default);
		}
	}

	/**
	 * Cycles the intercom amplification, but only while intercom is on. It saves the new value,
	 * updates the button and shows it in a toast. Returning true consumes the long press so no
	 * click follows.
	 */
	private boolean onIntercomLongClick(View v) {
		if (m_curCamera != null && intercomOn) {
			float amp = m_curCamera.setIntercomAmpCycle();
			saveIntercomAmp(amp);
			updateIntercomButtonBg(amp);
			Alert.showToast(this, String.format(Locale.getDefault(), getText(R.string.amplification_factor).toString(),
					amp));
			return true;
		}
		return false;
	}

	/**
	 * Tablets show the mode on the light button: 2 auto, 0 off, any other value on. Phones draw
	 * the wave view, but only for values 0 to 100: status 3 shows the value, 2 shows a full auto
	 * wave, 0 shows empty, and other statuses show the value as a percentage.
	 */
	private void updateLightingView(int lightStatus, int value) {
		if (m_screenUtil.isTabletsMode()) {
			if (lightingLayout != null) lightingLayout.setVisibility(lightStatus == 0 ? View.INVISIBLE : View.VISIBLE);
			if (lightStatus == 2) {
				lightButton.setBackground(ContextCompat.getDrawable(m_context, R.drawable.btn_selor_light_auto));
				lightText.setText(getText(R.string.light_status_auto).toString());
			}
			else if (lightStatus == 0) {
				lightButton.setBackground(ContextCompat.getDrawable(m_context, R.drawable.btn_selor_light_off));
				lightText.setText(getText(R.string.light_status_off).toString());
			} 
			else {
				lightButton.setBackground(ContextCompat.getDrawable(m_context, R.drawable.btn_selor_light_on));
				lightText.setText(getText(R.string.light_status_on).toString());
			}
		} else {
			boolean wave_enabled =  getResources().getBoolean(R.bool.lighting_level_wave_enabled);
			if (lightingLevelView != null && value >= 0 && value <= 100) {
					if (lightStatus == 3) {
						lightingLevelView.setWaveBackground(ContextCompat.getDrawable(m_context, R.mipmap.bg_light_level));
						lightingLevelView.setWaveColor("#FFFFDF3F");
						lightingLevelView.setWave(wave_enabled ? 5.0f : 0.0f, 30.0f);
						lightingLevelView.setText("#FFFFFFFF", 18);
						lightingLevelView.setCurrent(value, getString(R.string.light_status_dd));
					} else if (lightStatus == 2)  {
						lightingLevelView.setWaveBackground(ContextCompat.getDrawable(m_context, R.mipmap.bg_light_level));
						lightingLevelView.setWaveColor("#FFFF4019");
						lightingLevelView.setWave(0.0f, 30.0f);
						lightingLevelView.setText("#FFFF4019", 18);
						lightingLevelView.setCurrent(100, getString(R.string.light_status_auto));
					} else if(lightStatus == 0) {
						lightingLevelView.setWaveBackground(ContextCompat.getDrawable(m_context, R.mipmap.btn_light_line_off));
						lightingLevelView.setWaveColor("#FFFFDF3F");
						lightingLevelView.setWave(wave_enabled ? 5.0f : 0.0f, 30.0f);
						lightingLevelView.setText("#FFFFFFFF", 18);
						lightingLevelView.setCurrent(0, "");
					}
					else {
						lightingLevelView.setWaveBackground(ContextCompat.getDrawable(m_context, R.mipmap.bg_light_level));
						lightingLevelView.setWave(wave_enabled ? 5.0f : 0.0f, 30.0f);
						lightingLevelView.setWaveColor("#FFFFDF3F");
						lightingLevelView.setText("#FFFFFFFF", 18);
						lightingLevelView.setCurrent(value, value + "%");	
					}
			}
		}
	}

	/**
	 * Leaves immediately unless a connected PTZ camera has a sensor list whose first preset is not
	 * recorded. In that case the user is asked to save the current position as home first; either
	 * choice then finishes the activity.
	 */
	private void handleBack() {
		if (m_curCamera == null || !m_curCamera.isConnected() || m_sensorList == null || m_sensorList.get(0).isEnable()) {
			finish();
		} else {
			// The home position of the PTZ camera is not recorded yet
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context, AlertDialog.THEME_HOLO_LIGHT);
			builder.setTitle(R.string.tips);
			builder.setMessage(R.string.tips_set_ptz_home_position);
			builder.setIcon(R.mipmap.btn_normal_point01_liveview);
			builder.setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_save)),
						(dialog, which) -> onSaveHomeAndExit(dialog, which));

			builder.setNegativeButton(Styles.getStyledDialogButtonText(getText(R.string.btn_cancel)),
				(dialog, which) -> onExitConfirm(dialog, which));

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Builds the session line. Only modes 0 and 1 produce text, any other mode returns early. The
	 * normal form is mode, session count and a quality word; engineering mode or the settings
	 * switch adds rates, FIFO sizes, network info, firmware and decoder type.
	 */
	private void updateSessionInfo() {
		String mode = "";
		switch( m_nConnMode )
		{
			case 0: mode = getText(R.string.Direct_Connection).toString(); break;
			case 1: mode = getText(R.string.Relay_Connection).toString();  break;
			default: return;
		}
		
		String strSessionInfo = "";
		
		if (!ActivityMain.b_Engineering_type && !CommonSettingsActivity.showSessionInfoEnabled()) {
			findViewById(R.id.linoutSessionInfoSet).setVisibility(View.INVISIBLE);
			strSessionInfo = String.format(Locale.US, "%s, N=%d, %s", 
				mode, m_sessionCount, qualityText(m_fps));
		} else {
			findViewById(R.id.linoutSessionInfoSet).setVisibility(View.VISIBLE);

			String strReceive = Packet.humanReadableByteCount(m_currentTotalReceiveBps, true);
			String netSpeed = Packet.humanReadableByteCount(m_curCamera.getAvgReceiveAvDataBps(), true);
			String fps = formatFps(m_fps);
			
			strSessionInfo = String.format(Locale.US, "%s, N=%d, %sFPS, %s/s", mode, m_sessionCount, fps, strReceive)
					+ "\nNet speed:" + netSpeed;
			strSessionInfo += "\nFIFO video:" + m_curCamera.getFifoVideo() + " audio:" + m_curCamera.getFifoAudio();
			strSessionInfo += m_curCamera.getRemoteNetInfo();

			strSessionInfo += "\nFW:" + m_curCamera.getCameraFw();
			strSessionInfo += "\nDecoder:"+(m_curCamera.isUseHWDecoder() ? "Hardware" : " Software");
		}

		sessionInfo.setText(strSessionInfo);
		
		// For hubs the Wi-Fi icon follows FPS: above 5 and below 15 uses level 02, 15 or more uses
		// 03, and anything else, including exactly 5, uses 04.
		if (m_modelHelper.isCameraHub()) {
			if (m_fps > 5 && m_fps < 15) {
				wifiImage.setImageDrawable(ContextCompat.getDrawable(m_context, R.mipmap.img_wifi_02));
			} else if (m_fps >= 15) {
				wifiImage.setImageDrawable(ContextCompat.getDrawable(m_context, R.mipmap.img_wifi_03));
			} else {
				wifiImage.setImageDrawable(ContextCompat.getDrawable(m_context, R.mipmap.img_wifi_04));
			}
			m_intercomStatus.setText(getText((m_fps > 0) ? R.string.info_live : R.string.tips_wifi_disconnect));
		}
	}

	/**
	 * Detaches whichever view the camera's decoder flag says is in use. The hardware view also
	 * drops its surface listener; fisheye mode is left alone.
	 */
	private void detachVideoView() {
		if (m_curCamera == null) return;
		if (!fishEyeMode) {
			if (m_curCamera.isUseHWDecoder()) {
				if (this.hwLiveView != null) {
					this.hwLiveView.deAttachCamera(); 
					this.hwLiveView.setSurfaceTextureListener(null);
				}
			} else {
				if (this.liveView != null) {
					this.liveView.deAttachCamera();
				}
			}
		}
	}

	/**
	 * Both the normal and the RVDP lock buttons map to lock 1 or 2. The admin password dialog
	 * guards the actual unlock.
	 */
	private void onDoorLockClick(View v) {
		int lockIndex;
		switch (v.getId()) {
		case R.id.btnDoorLock1:
		case R.id.btnRvdpDoorLock1:
			lockIndex = 1;
			break;

		case R.id.btnDoorLock2:
		case R.id.btnRvdpDoorLock2:
			lockIndex = 2;
			break;

		default:
			Log.w(TAG, "onClick(): Undefine! Cancel!");
			return;
		}
		VerifyAdminPasswordDialog.getInstance(this, m_curCamera).unlock(lockIndex);
	}

	/**
	 * Pushes the mute state to the camera as well as to the button, so the icon and playback stay
	 * in step.
	 */
	private void setSoundState(boolean audioOn) {
		if (m_curCamera != null) m_curCamera.setSound(audioOn);
		if (audioOn) {
			soundButton.setBackground(getResources().getDrawable(R.drawable.btn_selor_sound_on));
			sound.setText(R.string.mute);
		} else {
			soundButton.setBackground(getResources().getDrawable(R.drawable.btn_selor_sound_off));
			sound.setText(R.string.unmute);
		}
	}

	/**
	 * Same thresholds as the hub Wi-Fi icon: above 5 and below 15 is Normal, 15 or more is Good,
	 * anything else is Poor.
	 */
	private String qualityText(double fps) {
		String quality = getText(R.string.Poor).toString();
		if (fps > 5.0 && fps < 15.0) {
			quality = getText(R.string.Normal).toString();
		} else if (fps >= 15.0) {
			quality = getText(R.string.Good).toString();
		}
		return quality;
	}

	private String formatFps(double fps) {
		// Locale.US keeps a dot as the decimal separator, so 12.345 shows as "12.3" in every
		// locale.
		return String.format(Locale.US, "%.1f", fps);
	}

	/**
	 * Sets which controls are visible from the model's features and sends the fetch requests whose
	 * replies MyHandler handles later. bindViews must run first because every view field is used
	 * here.
	 */
	private void setupControls() {
		if (m_curCamera == null) return;

		actionBarTitle.setText(getText(R.string.app_name).toString());
		setCameraTitle(getString(R.string.liveview_type_realav));
		updateConnectStatus(m_curCamera.m_nConnInfo);

		if (getResources().getBoolean(R.bool.show_unlock_text)) {
			unlockText1.setText(getString(R.string.unlock) + '1');
			unlockText2.setText(getString(R.string.unlock) + '2');
		}
		findViewById(R.id.linoutRemoteCameraInfoSet).setVisibility(m_modelHelper.isCameraHub() ? View.VISIBLE : View.GONE);
		findViewById(R.id.liveviewSnapshot).setVisibility(m_modelHelper.isSupportCaptureLiveVideo() ? View.VISIBLE : View.GONE);
		findViewById(R.id.linoutManualRecord).setVisibility(m_modelHelper.isSupportRecordNow() ? View.VISIBLE : View.GONE);
		findViewById(R.id.liveviewSound).setVisibility(m_modelHelper.isSupportAudio() ? View.VISIBLE : View.GONE);
		lightLayout.setVisibility(m_modelHelper.isSupportLightAuto() || m_modelHelper.isSupportWkLightControl()
				|| (m_screenUtil.isTabletsMode() && m_modelHelper.isSupportLightSchedule()) ? View.VISIBLE : View.GONE);
		alarmLayout.setVisibility(m_modelHelper.isSupportInstantAlarm() ? View.VISIBLE : View.GONE);

		intercomLayout.setVisibility(m_modelHelper.isSupportIntercom() && !m_modelHelper.isRVDP() ? View.VISIBLE : View.GONE);
		cameraIndexLayout.setVisibility(m_modelHelper.getCameraChannelList().length > 1 && !m_modelHelper.isCameraHub()? View.VISIBLE : View.GONE);
		conversationLayout.setVisibility(m_modelHelper.isRVDP() ? View.VISIBLE : View.GONE);
		videoLayout.setVisibility(getResources().getBoolean(R.bool.live_view_video_pause)
				&& m_modelHelper.isRVDP() && !m_modelHelper.isCameraHub() ? View.VISIBLE : View.GONE);
		camSwitchLayout.setVisibility(m_modelHelper.isCameraHub() ? View.VISIBLE : View.GONE);
		doorLock1Layout.setVisibility(m_modelHelper.isSupportDoorLock1() ? View.VISIBLE : View.GONE);
		doorLock2Layout.setVisibility(m_modelHelper.isSupportDoorLock2() ? View.VISIBLE : View.GONE);
		adjustVideoLayout.setVisibility(View.GONE);
		hanupButton.setVisibility(getResources().getBoolean(R.bool.handUpEnabled)
				&& m_modelHelper.isSupportBiDirectionalIntercom() ? View.VISIBLE : View.GONE);

		LinearLayout linoutFunctionsSet = (LinearLayout) findViewById(R.id.liveviewFunctionBar);

		if (linoutFunctionsSet != null) {
			// Tapping the function bar shows or hides the function buttons and flips the arrow
			// icon to match.
			linoutFunctionsSet.setOnClickListener((v) -> { 	
				if (functionsLayout != null) {
					functionsLayout.setVisibility((functionsLayout.getVisibility() == View.VISIBLE ? View.INVISIBLE: View.VISIBLE));
					linoutFunctionsSet.setBackground(ContextCompat.getDrawable(m_context, (functionsLayout.getVisibility() ==
					View.VISIBLE ? R.drawable.ic_btn_liveview_arrtop_default : R.drawable.ic_btn_liveview_arrdown_default)));
				}				
			});
		}
		
		// The talking-volume area is hidden on handsets matched by isSpecialDevice.
		setTalkingVolumeVisible(m_modelHelper.isCameraHub() && !isSpecialDevice());
		
		if (fishEyeMode) initFishEyeView();
		if (m_modelHelper.isSupportAudio()) setSoundState(audioEnabled);
		
		if (m_modelHelper.isPTZSupported()) {
			ptzLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.pt_linear_layout).setVisibility(View.VISIBLE);
		} else {
			ptzLayout.setVisibility(View.GONE);
			findViewById(R.id.pt_linear_layout).setVisibility(View.GONE);
		}

		if (!m_modelHelper.isSupportRealMultiChannel()) {
			autoRegulationLayout.setVisibility(View.GONE);
		}
		
		// Requests the stored-position list; the reply (181) fills m_sensorList for the PTZ dialog
		// and the back-key check.
		if (m_modelHelper.isSupportPTZ()) {
			m_curCamera.sendIOCtrl_fetchSensorList();
		}
		
		if (m_modelHelper.isSupportPTZ_Advanced()) {
			ptzButton.setOnClickListener(m_clickListenerPT);
		} else if (m_modelHelper.isSupportPTZ()) {
			ptzButton.setOnClickListener(ptzSimpleClickListener);
			setupPtzMenus();			
		} // end if
		
		// No lighting model is known on a first setup, so the lighting controls start hidden until
		// a lighting reply calls refreshLightingUi.
		if (lighting == null) {
			seekArcLayout.setVisibility(View.GONE);
			if (lightingLayout != null) {
			    lightingLayout.setVisibility(View.GONE);
			}
		}
		
		seekArc.setOnSeekArcChangeListener(seekArcListener);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			seekArc.setClipToOutline(false);
		}
		// Only the first matching light feature applies. Auto lights toggle directly. Light
		// control waits for the 193 reply before wiring the button, schedule lights wait for 211,
		// and WK lights wait for 539 and use a 0 to 9 arc.
		if (m_modelHelper.isSupportLightAuto()) {
			lightButton.setOnClickListener(lightToggleClickListener);
			updateLightButton();
		} else if (m_modelHelper.isSupportLightControl()) {
			lightStatusPending = true;
			int ret = m_curCamera.sendIOCtrl_fetchLightControlSetting();

			Log.v(TAG, "Fetch light control setting, ret=" + ret);
		} else if (m_modelHelper.isSupportLightSchedule()) {
			int ret = m_curCamera.sendIOCtrl_fetchLightingSetting();
			Log.v(TAG, "Fetch light schedule setting, ret=" + ret);
		} else if (m_modelHelper.isSupportWkLightControl()) {
			m_curCamera.sendIOCtrl_fetchWkLightingSetting();	
			
			lightButton.setOnClickListener(lightSettingClickListener);
			lightText.setText(getText(R.string.light_setting_title).toString());
			seekArc.setMax(9);
		}
		
		
		// On tablets the light button is rewired to cycle the light mode, replacing any listener
		// set just above.
		if (m_screenUtil.isTabletsMode()) {
			lightButton.setOnClickListener(lightModeClickListener);
			if (remoteLevel != null) {
				remoteLevel.setOnSeekBarChangeListener(lightingSeekListener);
				if (m_modelHelper.isSupportWkLightControl()) remoteLevel.setMax(9);
			}
		}
		
		if (m_modelHelper.isSupportInstantAlarm()) {
			m_curCamera.sendIOCtrl_fetchSirenStatus();
		}

		// An arm status of -1 means unknown. The layout stays hidden and the setting is fetched,
		// and reply 189 shows the layout later.
		armLayout.setVisibility(armSupported && (m_curCamera.getAmarmStatus() != -1) ? View.VISIBLE : View.GONE);
		if (armSupported) {

			if (m_curCamera.getAmarmStatus() == -1) {
				m_curCamera.sendIOCtrl_fetchArmSetting();
			} else {
				updateArmState(m_curCamera.isArmed(), false);
			}
		}
		
		if (m_context.getResources().getBoolean(R.bool.is_support_notification_enable)) {
			notificationLayout.setVisibility(View.VISIBLE);
			m_curCamera.sendIOCtrl_fetchEventNotifyAPNS();
		} else {
			notificationLayout.setVisibility(View.GONE);
		}

		if (m_modelHelper.isCameraHub()) {
			bv_battery.setLowBatteryLevel(15);
		}
		
		// The spinner only changes channel when ActivityMain's live-view type is 1; any other type
		// ignores the selection.
		cameraIndexSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			@Override
    		public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    		{
    			Log.d(TAG, m_curCamera.getTAG() + " on camera index select, m_nConnInfo=" + m_curCamera.m_nConnInfo);
    			if (ActivityMain.m_LiveViewType != 1) return;
				m_current_camera_index = position;
    			m_curCamera.sendIOCtrl_chgCamIndex(m_current_camera_index, audioEnabled);
    		}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
    	String[] channelNames = DeviceParameterManager.getInstance(m_context).channelNames(m_modelHelper.getCameraChannelList());

		// The adapter is created on the first setup only; later reloads keep the channel names
		// built then.
		if (cameraIndexAdapter == null) {
			cameraIndexAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, 
											channelNames);
		} // end if
		cameraIndexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cameraIndexSpinner.setAdapter(cameraIndexAdapter); 
	}

	/**
	 * Opens the WK light settings dialog on the current model. On save, the stored model takes the
	 * dialog's bytes, the setting is sent, and the arc is synced with dimmer / 10 - 1, so a dimmer
	 * of 70 puts the arc at 6.
	 */
	private void onLightSettingClick(View v) {
		if (lightingWk == null) return;
		final LightSettingDialog lightDlg = new LightSettingDialog(this, 5);
		lightDlg.init(lightingWk);
			
		Log.d(TAG, "Get WK light, mode="+lightingWk.getMode()+" time="+lightingWk.getTime_hour()+
		":"+lightingWk.getTime_minute() +":"+lightingWk.getTime_sec()+" color="+lightingWk.getColorTemp()
		+" lux="+lightingWk.getLux()+" sensitivity="+lightingWk.getSensitivity()+" dimmer="+lightingWk.getDimmer());

		lightDlg.setOnSavedCallback(new LightSettingDialog.SettingCallback() {

			@Override
			public void onSaved(Ex_IOCTRLLightingWK light) {
				lightingWk.setData(light.getBytes());
					
				Log.d(TAG, "Set WK light, mode="+light.getMode()+" time="+light.getTime_hour()+
				":"+light.getTime_minute() +":"+light.getTime_sec()+" color="+light.getColorTemp()
				+" lux="+light.getLux()+" sensitivity="+light.getSensitivity()+" dimmer="+light.getDimmer());

				m_curCamera.sendIOCtrl_WkLightingSetting(light.getBytes());
					
				seekArc.setProgress(light.getDimmer()/10-1);
				updateLightingView(light.getMode(), light.getDimmer());
			}
		});
				
		lightDlg.getDialog();
	}

	/**
	 * Builds the quick-action menus for the configured PTZ type. Type 0 has one record and one
	 * reset item, type 1 has record and reset items for three points, and type 2 splits them into
	 * a chooser menu plus separate record and reset menus. Other types build nothing.
	 */
	private void setupPtzMenus() {
		if (ActivityMain.i_PT_type == 0) {
					
			ActionItem i_pt_zero = new ActionItem(1,getText(R.string.tips_record_pt).toString()
					,getResources().getDrawable(android.R.drawable.ic_menu_save));
			ActionItem i_pt2_zero = new ActionItem(2,getText(R.string.tips_reset_pt).toString()
					,getResources().getDrawable(android.R.drawable.ic_menu_revert));
			
			ptMenu = new QuickAction(m_context, 1);  
			ptMenu.addActionItem(i_pt_zero);
			ptMenu.addActionItem(i_pt2_zero);  
			ptMenu.setOnActionItemClickListener((source, pos, actionId) -> handleSecondaryPtzAction(source, pos, actionId));
		} else if (ActivityMain.i_PT_type == 1) {
							
			ActionItem i_pt_one = new ActionItem(1,getText(R.string.tips_record_pt1).toString()
					,getResources().getDrawable(android.R.drawable.ic_menu_save));
			ActionItem i_pt2_one = new ActionItem(2,getText(R.string.tips_reset_pt1).toString()
					,getResources().getDrawable(android.R.drawable.ic_menu_revert));
			ActionItem i_pt_two = new ActionItem(3,getText(R.string.tips_record_pt2).toString()
					,getResources().getDrawable(android.R.drawable.ic_menu_save));
			ActionItem i_pt2_two = new ActionItem(4,getText(R.string.tips_reset_pt2).toString()
					,getResources().getDrawable(android.R.drawable.ic_menu_revert));
			ActionItem i_pt_three = new ActionItem(5,getText(R.string.tips_record_pt3).toString()
					,getResources().getDrawable(android.R.drawable.ic_menu_save));
			ActionItem i_pt2_three = new ActionItem(6,getText(R.string.tips_reset_pt3).toString()
					,getResources().getDrawable(android.R.drawable.ic_menu_revert));
						
			ptMenu = new QuickAction(m_context, 1); 
			 
			ptMenu.addActionItem(i_pt_one);
			ptMenu.addActionItem(i_pt2_one);  
			ptMenu.addActionItem(i_pt_two);
			ptMenu.addActionItem(i_pt2_two);
			ptMenu.addActionItem(i_pt_three);  
			ptMenu.addActionItem(i_pt2_three); 
			ptMenu.setOnActionItemClickListener((source, pos, actionId) -> onMenuPtzAction(source, pos, actionId));
		}
		
		if (ActivityMain.i_PT_type == 2) {
			ActionItem i_pt_zero = new ActionItem(1,getText(R.string.tips_record_pt).toString()
					,getResources().getDrawable(android.R.drawable.ic_menu_save));
			ActionItem i_pt2_zero = new ActionItem(2,getText(R.string.tips_reset_pt).toString()
					,getResources().getDrawable(android.R.drawable.ic_menu_revert));
			
			ptTypeMenu = new QuickAction(m_context, 1);  
			ptTypeMenu.addActionItem(i_pt_zero);
			ptTypeMenu.addActionItem(i_pt2_zero);
			ptTypeMenu.setOnActionItemClickListener((source, pos, actionId) -> onPrimaryPtzAction(source, pos, actionId));  
			
			ActionItem i_pt0_zero = new ActionItem(1,getText(R.string.tips_record_pt1).toString()
					,getResources().getDrawable(android.R.drawable.ic_menu_save));
			ActionItem i_ptz_zero = new ActionItem(2,getText(R.string.tips_reset_pt1).toString()
					,getResources().getDrawable(android.R.drawable.ic_menu_revert));
			ActionItem i_pto_zero = new ActionItem(3,getText(R.string.tips_record_pt2).toString()
					,getResources().getDrawable(android.R.drawable.ic_menu_save));
			ActionItem i_ptt_zero = new ActionItem(4,getText(R.string.tips_reset_pt2).toString()
					,getResources().getDrawable(android.R.drawable.ic_menu_revert));
			ActionItem i_ptth_zero = new ActionItem(5,getText(R.string.tips_record_pt3).toString()
					,getResources().getDrawable(android.R.drawable.ic_menu_save));
			ActionItem i_ptth2_zero = new ActionItem(6,getText(R.string.tips_reset_pt3).toString()
					,getResources().getDrawable(android.R.drawable.ic_menu_revert));
			
			ptMenu = new QuickAction(m_context, 1);  
			ptMenu.addActionItem(i_pt0_zero);
			ptMenu.addActionItem(i_pto_zero);
			ptMenu.addActionItem(i_ptth_zero);  
			ptMenu.setOnActionItemClickListener((source, pos, actionId) -> onSecondaryPtzAction(source, pos, actionId));
			
			ptResetMenu = new QuickAction(m_context, 1);  
			ptResetMenu.addActionItem(i_ptz_zero);
			ptResetMenu.addActionItem(i_ptt_zero);
			ptResetMenu.addActionItem(i_ptth2_zero);
			ptResetMenu.setOnActionItemClickListener((source, pos, actionId) -> onResetPtzAction(source, pos, actionId));  
		}
	}

	/**
	 * Inflates the layout, looks up every view, wires the listeners and ends by calling
	 * setupControls. It runs on every loadDevice, so each resume inflates the layout again.
	 */
	private void bindViews() {
		setContentView(R.layout.liveview_portrait);
		
		findViewById(R.id.videoPlayerView_re_layout_parent).setVisibility(View.GONE);
		
		conversationLayout = (LinearLayout) findViewById(R.id.llConversation);
		backgroundLayout = (LinearLayout)findViewById(R.id.llLiveviewBackground);
		viewAreaLayout = (LinearLayout)findViewById(R.id.linoutViewArea); 
		offlineLayout = (LinearLayout)findViewById(R.id.linoutOffline); 
        offlineTips = (TextView) findViewById(R.id.textViewOfflineTips);
		functionsLayout = (LinearLayout)findViewById(R.id.linoutFunctionsSet);
		cameraIndexLayout = (LinearLayout)findViewById(R.id.linoutCameraIndex);
		armLayout = (LinearLayout) findViewById(R.id.liveViewLlArmDisarm);
		notificationLayout = (LinearLayout) findViewById(R.id.liveViewNotifcationSwitch);

		adjustVideoLayout = (LinearLayout)findViewById(R.id.liveAdjustVideo);

		cameraName = (TextView) this.findViewById(R.id.txvCameraName);
		connectStatus = (TextView) this.findViewById(R.id.txvConnectStatus);
		m_intercomStatus = (TextView) this.findViewById(R.id.tvConnectStatus);
        videoWidth = (TextView) this.findViewById(R.id.txvReso);
		
        sound = (TextView) this.findViewById(R.id.txvSound);
		unlockText1 = (TextView) findViewById(R.id.txvUnlock1);
		unlockText2 = (TextView) findViewById(R.id.txvUnlock2);
		lightText = (TextView) findViewById(R.id.txvLight);
        sessionInfo = (TextView) this.findViewById(R.id.txvSessionInfo);
		wifiImage = (ImageView) this.findViewById(R.id.ivWiFiStrength);
		armImage = (ImageView) this.findViewById(R.id.imageViewArmLiveView);
		
		notificationImage = (ImageView) this.findViewById(R.id.imageViewNotifcationSwitch);

		soundButton = (Button) findViewById(R.id.btnSound);

		recButton = (Button) this.findViewById(R.id.btnRec);

		ptzLayout = (LinearLayout)findViewById(R.id.linoutPTZ);
		alarmLayout = (LinearLayout)findViewById(R.id.linoutAlarm);
		intercomLayout = (LinearLayout)findViewById(R.id.linoutIntercomm);
		doorLock1Layout = (LinearLayout)findViewById(R.id.linoutDoorLock1);
		doorLock2Layout = (LinearLayout)findViewById(R.id.linoutDoorLock2);
		lightLayout = (LinearLayout)findViewById(R.id.linoutLight);
		videoLayout = (LinearLayout)findViewById(R.id.linoutVideo);
		camSwitchLayout = (LinearLayout)findViewById(R.id.linoutCamSwitch);
		
		ptzButton = (Button) this.findViewById(R.id.btnPtzZero);
		alarmButton = (Button) this.findViewById(R.id.btnAlarm);
		intercommButton = (Button) this.findViewById(R.id.btnIntercomm);
		doorLockButton1 = (Button) this.findViewById(R.id.btnDoorLock1);
		doorLockButton2 = (Button) this.findViewById(R.id.btnDoorLock2);
		snapshot = (Button) this.findViewById(R.id.btnSnapshot);
		lightButton = (Button) this.findViewById(R.id.btnLight);
		videoButton = (Button) this.findViewById(R.id.btnVideo);
		camSwitchButton = (Button) this.findViewById(R.id.btnCamSwitch);

		intercommButton2 = (Button) this.findViewById(R.id.btnIntercommBig);
		hanupButton = (Button) this.findViewById(R.id.btnRvdpHandUp);
		
		rvdpDoorLockButton1 = (Button) findViewById(R.id.btnRvdpDoorLock1);
		rvdpDoorLockButton2 = (Button) findViewById(R.id.btnRvdpDoorLock2);
		
		talkingVolumeButton = (ImageButton) this.findViewById(R.id.btnTalkingVolumeOpen);

		Button adjustVideoButton = (Button) findViewById(R.id.btnLiveAdjustVideo);
		
		ptArrowUp = (ImageView) findViewById(R.id.pt_arrow_up);
		ptArrowDown = (ImageView) findViewById(R.id.pt_arrow_down);
		ptArrowLeft = (ImageView) findViewById(R.id.pt_arrow_left);
		ptArrowRight = (ImageView) findViewById(R.id.pt_arrow_right);
		usingIntercomImage = (ImageView) findViewById(R.id.imgvUsingIntercom);
		autoRegulationLayout = (RelativeLayout) findViewById(R.id.autoregulation);
		cameraIndexSpinner = (Spinner) findViewById(R.id.spnCameraIndex);

		actionBarLayout = (RelativeLayout) findViewById(R.id.actionBarLayout);
		actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
		liveView = (TouchedView) findViewById(R.id.tochvLiveView);
		hwLiveView = (TouchedTextureView)findViewById(R.id.tochvHwDecodeLiveView);
		sphericalPlayer = (SphericalVideoPlayer)findViewById(R.id.spherical_video_player);
		cameraInfoLayout = (LinearLayout)findViewById(R.id.linoutCameraInfoSet);
		cameraInfoLayout.setOnClickListener(cameraInfoClickListener);
		functionsLayout = (LinearLayout)findViewById(R.id.linoutFunctionsSet);

		recordingNowLayout = (LinearLayout)findViewById(R.id.linoutRecordingNow);

		findViewById(R.id.actionBarBtnBack).setOnClickListener(backClickListener);
		snapshot.setOnClickListener(m_clickListenerSnapshot);
		soundButton.setOnClickListener(soundClickListener);
		recButton.setOnClickListener(m_clickListenerRec);
		alarmButton.setOnClickListener(alarmClickListener);
		intercommButton.setOnTouchListener(m_clickListenerIntercomm);
		doorLockButton1.setOnClickListener(doorLockClickListener);
		doorLockButton2.setOnClickListener(doorLockClickListener);
		videoButton.setOnClickListener(videoClickListener);
		camSwitchButton.setOnClickListener(switchCameraClickListener);

		// RVDP models with bi-directional intercom use tap-to-toggle, plus either the
		// talking-volume seek bar (hub with the resource enabled) or a long press that cycles
		// amplification. Other RVDP models use push-to-talk on the big button, and non-RVDP models
		// use the small push-to-talk button wired above.
		if (m_modelHelper.isRVDP()) {
			if (m_modelHelper.isSupportBiDirectionalIntercom()) {
				intercommButton2.setOnClickListener(intercomClickListener);
				hanupButton.setOnClickListener(speakerClickListener);

				if (m_modelHelper.isCameraHub() && getResources().getBoolean(R.bool.intercomAmpSeekBarEnabled)) {
					setupTalkingVolume();
				} else {
					setTalkingVolumeLayout(false, false);
					// Long press to change sound amplification
					intercommButton2.setOnLongClickListener(intercomLongClickListener);
					float amp = m_curCamera.getIntercomAmp();
					updateIntercomButtonBg(amp);
				}
			} else {
				intercommButton2.setOnTouchListener(m_clickListenerIntercomm);
			}
		} else {
			setTalkingVolumeLayout(false, false);
		}

		rvdpDoorLockButton1.setOnClickListener(doorLockClickListener);
		rvdpDoorLockButton2.setOnClickListener(doorLockClickListener);

		armImage.setOnClickListener(armClickListener);
		notificationImage.setOnClickListener(notificationClickListener);
		
		adjustVideoButton.setOnClickListener(m_clickAdjustVideo);

		// The PTZ direction arrows start hidden; showPTArrow flashes one when the camera reports a
		// movement.
		ptArrowUp.setVisibility(View.INVISIBLE);
		ptArrowDown.setVisibility(View.INVISIBLE);
		ptArrowLeft.setVisibility(View.INVISIBLE);
		ptArrowRight.setVisibility(View.INVISIBLE);
		
		seekArcLayout = (RelativeLayout)findViewById(R.id.rlSeekArc); 
		lightingLayout = (LinearLayout)findViewById(R.id.layoutLighting);
		lightingLevelView = (WaveProgressView)findViewById(R.id.wpvLightingLevel);
		lightingLevelView.setOnClickListener(lightModeClickListener);
		seekArc = (SeekArc)findViewById(R.id.seekArc);
	    remoteLevel = (SeekBar) findViewById(R.id.seekBarLighting);
		bv_battery = (BatteryView)findViewById(R.id.batteryView);

		// hide the texts of the function bar buttons
		if (!getResources().getBoolean(R.bool.live_view_function_bar_button_text_enabled)) {
			ScreenUtil.setVisibility(this, View.GONE, R.id.txvSnapshot, R.id.txvSound, R.id.txvRec, R.id.txvPTZ,
				R.id.txvAlarm, R.id.txvIntercomm, R.id.txvUnlock1, R.id.txvUnlock2, R.id.txvLight, R.id.txvVideo, R.id.txvCamSwitch);
		}

		setupControls();
	}
	
	/**
	 * Grabs the frame from whichever view is rendering: fisheye player first, then the hardware
	 * texture view, then the software view's last frame. It returns null when none is available.
	 */
	private Bitmap captureBitmap() {
		if (fishEyeMode && sphericalPlayer != null) {
			return sphericalPlayer.getBitmap();
		}
		if (m_curCamera != null && m_curCamera.isUseHWDecoder()) {
			if (hwLiveView != null) {
				return hwLiveView.getBitmap();
			}
		}

		return liveView != null ? liveView.getLastFrame() : null;
	}

	/**
	 * Toggles the light and updates the local state only when the command returns a non-negative
	 * result. A model with neither auto nor control support keeps the -1 result and nothing
	 * changes.
	 */
	private void onLightToggleClick(View v) {
		if (null == m_curCamera) return;
		
		boolean on = !lightOn;
		int nRet = -1;
		if (m_modelHelper.isSupportLightAuto()) {
			nRet = m_curCamera.sendIOCtrl_LightAuto(on);
		} else if (m_modelHelper.isSupportLightControl()) {
			nRet = m_curCamera.sendIOCtrl_LightControl(on);
		}
		if (nRet >= 0) {
			lightOn = on;
			updateLightButton();
		}
	}

	/**
	 * Reads the GL ES version the device configuration requires; when the service is missing or
	 * reports 0, it returns 65536 instead. The value is only written to the debug log.
	 */
	static private int getGlEsVersion(Context paramContext) {
		ActivityManager localActivityManager = (ActivityManager) paramContext.getSystemService("activity");
		if ((localActivityManager != null)
				&& (localActivityManager.getDeviceConfigurationInfo().reqGlEsVersion != 0)) {
			return localActivityManager.getDeviceConfigurationInfo().reqGlEsVersion;
		}

		return 65536;
	}

	/**
	 * Scans the system features for the entry with a null name, which is how Android reports the
	 * GL ES version. It falls back to 65536 when that entry has no version, and returns 1 when no
	 * such entry exists.
	 */
	static private int getFeatureGlEsVersion(Context paramContext) {
		FeatureInfo[] arrayOfFeatureInfo = paramContext.getPackageManager().getSystemAvailableFeatures();
		if ((arrayOfFeatureInfo != null) && (arrayOfFeatureInfo.length > 0)) {
			for (FeatureInfo localFeatureInfo : arrayOfFeatureInfo) {
				if (localFeatureInfo.name == null) {
					if (localFeatureInfo.reqGlEsVersion != 0) {
						return localFeatureInfo.reqGlEsVersion;
					}

					return 65536;
				}
			}
		}

		return 1;
	}

	private void onBackClick(View v) {
		Log.i(TAG, "btnBackOnClickListener...!!!");
		handleBack();
	}

	/**
	 * Amplification and control visibility are read by getDev_id1, while the save methods above
	 * write by get_id.
	 */
	private float getIntercomAmplification() {
		return DatabaseHelper.GetIntercomAmplification(this, m_curCamera.getDev_id1());
	}

	private boolean isIntercomAmpControlVisible() {
		return DatabaseHelper.getIntercomAmpControlVisible(this, m_curCamera.getDev_id1());
	}

	/**
	 * The password dialog switches arming; on success, onArmStatusChanged shows a toast and
	 * refreshes the icons.
	 */
	private void onArmClick(View v) {
		VerifyAdminPasswordDialog.getInstance(this, m_curCamera).setArmedStatusChange()
				.setArmCallback((data, success, armed) -> onArmStatusChanged(data, success, armed));
	}

	/**
	 * Builds a name of the form yyyyMMdd_HHmmss_millis.jpg. Month, day, hour, minute and second
	 * are zero-padded (9:05:03 gives 090503), but the milliseconds are not, so 5 ms ends in
	 * "_5.jpg".
	 */
	public static String getFileNameWithTime() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);
		int millisecond = c.get(Calendar.MILLISECOND);
		StringBuilder fileName = new StringBuilder();
		fileName.append(year);

		if (month < 10) {
			fileName.append('0');
		}
		fileName.append(month);

		if (date < 10) {
			fileName.append('0');
		}
		fileName.append(date).append('_');

		if (hour < 10) {
			fileName.append('0');
		}
		fileName.append(hour);

		if (minute < 10) {
			fileName.append('0');
		}
		fileName.append(minute);

		if (second < 10) {
			fileName.append('0');
		}
		fileName.append(second).append("_").append(millisecond);

		fileName.append(".jpg");
		return fileName.toString();
	} // end method getFileNameWithTime

	/**
	 * Loads the lens parameters from a raw resource and starts the render thread once the player's
	 * surface exists, passing m_sHandler so the render thread can report its decoder surface.
	 */
	private void initFishEyeView() {
		InputStream parameterFile = getApplicationContext().getResources().openRawResource(com.AVS360.Avisonic.R.raw.setting_single);

		try {
			sphericalPlayer.setParameter(parameterFile);
		} catch (IOException e) {
			e.printStackTrace();
		}

		sphericalPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			
			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			}
			
			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
					int height) {
			}
			
			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Resources are released when the surface goes away. Returning false tells the
				// TextureView not to release the SurfaceTexture itself.
				sphericalPlayer.releaseResources();
				return false;
			}
			
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				sphericalPlayer.initRenderThread(surface, width, height, m_sHandler);
			}
		});

		sphericalPlayer.setVisibility(View.VISIBLE);
	}

	/**
	 * Connected: clears frame counters, selects the channel, starts the one-second timer,
	 * registers the handset helper when needed, requests the hub camera list, starts the stream
	 * and shows the loading dialog. Not connected: starts connecting and shows the connecting
	 * dialog, or a toast that depends on whether any network is available.
	 */
	private void initCamParams() {
		Log.v(TAG, "initCamParams, m_curCamera=" + m_curCamera + " isConnected=" + m_curCamera.isConnected());

		if (m_curCamera.isConnected()) {

			m_frameCount = 0;
			fpsTick = 0;

			cameraIndexSpinner.setEnabled(true);
			cameraIndexSpinner.setSelection(m_current_camera_index);

			timerRefresh.startTimer(1000);

			if (m_modelHelper.isSupportBiDirectionalIntercom()) {
				// Register audio manager and headset plug/unplug broadcast receiver
				registerHandset();
			}

			if (m_modelHelper.isCameraHub()) {
				m_curCamera.sendIOCtrl_fetchRemoteCameraList();
			}

			startLiveStream();
			createWaitingDialog();
		} else {
			// Once connected, message 6 calls loadDevice again when reconnect is enabled in the
			// settings, and that run takes the connected branch.
			boolean bStarted = m_curCamera.startConn(0);
			Log.v(TAG, "initCamParams, bStarted=" + bStarted);

			if (bStarted) {
				createConnectWaitingDialog();
			} else {
				Toast.makeText(m_context,
						P2PDev.isNetworkAvailable() ? R.string.info_connect_wrong_did : R.string.tips_no_network,
						Toast.LENGTH_LONG).show();
			}
		} // end if
	}

	/**
	 * Turns push notification on unless the current GCM status is 1. The icon is updated at once
	 * from the requested value, without waiting for a reply.
	 */
	private void onNotificationClick(View v) {
		if (bProhibitSoftwareLockBack) {
			return;
		}
		boolean enable = m_curCamera.getGCMStatus() != 1;
		m_curCamera.sendIOCtrl_setEventNotifyAPNS(enable, m_curCamera.getNotificationLocal());
		updateArmIcon(m_curCamera.isArmed(), enable);
	}

	public static boolean isSDCardValid() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Creates the handset helper on first use; later calls only re-register the existing helper,
	 * which quit unregisters. A proximity hit switches audio to the earpiece, and speaker changes
	 * update the hang-up button on the UI thread.
	 */
	private void registerHandset() {
		if (m_audioManager != null) {
			m_audioManager.registerAudioManagerAndHeadsetConnection();
			return;
		}
		m_audioManager = new HandsetHelper(m_context) {
			@Override
			public void onProximityDetect() {
				ActivityLiveView.this.m_audioManager.changeToHeadset();
			}

			@Override
			public void onSpeakerphoneOn(boolean on) {
				runOnUiThread(() -> ActivityLiveView.this.hanupButton.setSelected(!on));
			}
		};
	}

	/**
	 * Reads the channel and event type held by P2PDevHelper. onNewIntent calls it again, and
	 * loadDevice on the next resume uses the new values.
	 */
	private void initIntentData() {
		if (m_p2pDevHelper != null) {
			m_current_camera_index = m_p2pDevHelper.getCurrentCameraChanne();
			m_inviteCallingEvtType = m_p2pDevHelper.getEventType();
		}
		if (debugLog) {
			Log.d(TAG, "P2PDevHelper is null?" + (m_p2pDevHelper == null)
					+ " initIntentData, Get event type:" + m_inviteCallingEvtType + " channel=" + m_current_camera_index
					+ " OpenGL AM=" + getGlEsVersion(m_context) + " PM=" + getFeatureGlEsVersion(m_context));
		}
	}

	// Tapping the camera info area ten times toggles the engineering session info.
	private void onCameraInfoClick(View v) {
		// The counter keeps counting across both engineering on and off, so every tenth tap
		// toggles the mode.
		if (++i_down_type == 10L) {
			i_down_type = 0L;
			toggleEngineeringMode();
		}
	}

	/**
	 * Wires the hub talking-volume controls. The seek bar starts at the camera's current progress,
	 * every move applies the amplification at once, and the value is stored only when the finger
	 * lifts.
	 */
	private void setupTalkingVolume() {
		View tvSetting = findViewById(R.id.btnTalkingVolumeClose);
		if (tvSetting != null) {
			tvSetting.setOnClickListener((v) -> onTalkingVolumeClose(v));
		}

		if (talkingVolumeButton != null) {
			talkingVolumeButton.setOnClickListener((v) -> onTalkingVolumeOpen(v));
		}

		SeekBar seek = (SeekBar)findViewById(R.id.seekBarTalkingVolume);
		seek.setProgress(m_curCamera.getTalkingVolumeProgress());
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (m_curCamera != null) {
					m_curCamera.setIntercomAmpByProgress(progress);
				}
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				saveIntercomAmp(m_curCamera.getIntercomAmp());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
		});
		
		ampControlVisible = isIntercomAmpControlVisible();
	}

	/**
	 * Shows exactly one of the three video views. It attaches the chosen one to the camera and
	 * current channel, detaches the other, and tells the camera whether frames go to a surface
	 * decoder (fisheye or hardware) or the software view.
	 */
	private void initVideoView(boolean supportHWDecoder) {
		if (fishEyeMode) {
			sphericalPlayer.setVisibility(View.VISIBLE);
			liveView.setVisibility(View.GONE);
			hwLiveView.setVisibility(View.GONE);
			Log.i(TAG, "initVideoView, set video player to fish eye lens");
		} else {
			sphericalPlayer.setVisibility(View.GONE);
			if (supportHWDecoder) {
				hwLiveView.setVisibility(View.VISIBLE);
				hwLiveView.attachCamera(m_curCamera, m_current_camera_index);
				liveView.setVisibility(View.GONE);
				liveView.deAttachCamera();
				Log.i(TAG, "initVideoView, set video player to TouchedTextureView");
			} else {
				liveView.setVisibility(View.VISIBLE);
				liveView.attachCamera(m_curCamera, m_current_camera_index);
				hwLiveView.setVisibility(View.GONE);
				hwLiveView.setSurfaceTextureListener(null);
				hwLiveView.deAttachCamera();
				Log.i(TAG, "initVideoView, set video player to TouchedView");
			}
		}
		m_curCamera.switchDecoder(fishEyeMode || supportHWDecoder);
	}

	/**
	 * Advances the light to its next mode, then resends the level from the tablet seek bar or the
	 * phone arc so the camera gets the mode and the level together.
	 */
	private void onLightModeClick(View v) {
		if (m_modelHelper.isSupportWkLightControl()) {
			if (lightingWk != null) lightingWk.changeToNextMode();
		} else {
			if (lighting != null) lighting.changeToNextMode();
		}
		applyLightingLevel(m_screenUtil.isTabletsMode() ? remoteLevel.getProgress() : seekArc.getProgress());
	}

	/**
	 * Resolves the current device and sets it up in a fixed order: model helper, audio and fisheye
	 * flags, stored amplification and listeners first, because bindViews, layout and initCamParams
	 * all read them. Without a device it shows a toast and finishes.
	 */
	private void loadDevice() {
		if (m_p2pDevHelper != null) {
			m_curCamera =  m_p2pDevHelper.getCurrentDevice();
			armSupported = m_p2pDevHelper.isArmedSupport(m_curCamera);
		}
		
		if (m_curCamera != null) {
			m_modelHelper = m_curCamera.getParams();
			// Live audio starts on for RVDP models and off for others; the hub camera list can
			// override this per channel.
			audioEnabled = m_modelHelper.isRVDP();
			// Fisheye rendering needs Lollipop or later; older systems show the plain view even
			// for fisheye models.
			fishEyeMode = (m_modelHelper.isSupportFishEyeLens() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
			m_curCamera.setIntercomAmp(getIntercomAmplification());
			m_curCamera.regAVListener(this);
			m_curCamera.regRecvIOCtrlListener(this);

			bindViews();
			refreshLayoutOrientation();
			initCamParams();
		} else {
			Toast.makeText(m_context, getString(R.string.setting_wizard_outdoor_setup_failed_tips), Toast.LENGTH_SHORT).show(); 
			finish();
		}
	}

	private boolean isCalling() {
		return m_inviteCallingEvtType == 1;
	}

	private void startAudio() {
		m_curCamera.audioStart();
	}

	/**
	 * Only hubs can report low battery, and only from the last battery message, checked for the
	 * current channel.
	 */
	private boolean isLowBattery() {
		if (m_modelHelper.isCameraHub()) {
			if (batteryResp != null && batteryResp.isLowBattery(m_current_camera_index)) {
				return true;
			}
		}
		return false;
	}

	private void stopAudio() {
		m_curCamera.audioStop();
	}

	private boolean isNotificationEntry() {
		return m_p2pDevHelper != null && m_p2pDevHelper.isNotificationEntry();
	}

	/**
	 * Type-0 menu: the first item records preset 1 with action 13 and the second goes to it with
	 * action 12.
	 */
	private void handleSecondaryPtzAction(QuickAction source, int pos, int actionId) {
		if (pos == 0) {
			if (m_curCamera != null) {
				m_curCamera.sendIOCtrl_PTAction(13, 1);
			}
		} else if (pos == 1) {
			if (m_curCamera != null) {
				m_curCamera.sendIOCtrl_PTAction(12, 1);
			}
		}
	}

	private void showArmToast(final boolean armStatus) {
		Toast.makeText(m_context, getText(armStatus ? R.string.armedTips : R.string.disarmedTips), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Writes the bitmap as JPEG at quality 80. Try-with-resources closes the stream. It returns
	 * false for a null or empty name or on any exception.
	 */
	public static boolean saveImage(String fileName, Bitmap bitmap) {
		boolean result = false;
		if (fileName != null && fileName.length() != 0) {
			try (FileOutputStream stream = new FileOutputStream(fileName)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				stream.flush();
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Type-1 menu: even positions record (13) and odd positions go to (12) a preset; position 3,
	 * for example, sends 12 with preset 1.
	 */
	private void onMenuPtzAction(QuickAction source, int pos, int actionId) {
		if (m_curCamera != null) {
			if (pos == 0) {
				m_curCamera.sendIOCtrl_PTAction(13, i_PT_point1);
			} else if (pos == 1) {
				m_curCamera.sendIOCtrl_PTAction(12, i_PT_point1);
			} else if (pos == 2) {
				m_curCamera.sendIOCtrl_PTAction(13, i_PT_point2);
			} else if (pos == 3) {
				m_curCamera.sendIOCtrl_PTAction(12, i_PT_point2);
			} else if (pos == 4) {
				m_curCamera.sendIOCtrl_PTAction(13, i_PT_point3);
			} else if (pos == 5) {
				m_curCamera.sendIOCtrl_PTAction(12, i_PT_point3);
			}
		}
	}

	private void onArmStatusChanged(byte[] data, boolean success, boolean armed) {
		if (success) {
			runOnUiThread(() -> showArmToast(armed));
			updateArmState(armed, true);
		}
	}

	/**
	 * Type-2 chooser: action id 1 opens the record menu and id 2 the reset menu, both anchored on
	 * the PTZ button saved in save_view.
	 */
	private void onPrimaryPtzAction(QuickAction source, int pos, int actionId) {
		if (actionId == 1) {
			ptTypeMenu.dismiss();
			ptMenu.show(save_view);
			ptMenu.setAnimStyle(4);
		} else if (actionId == 2) {
			ptTypeMenu.dismiss();
			ptResetMenu.show(save_view);
			ptResetMenu.setAnimStyle(4);
		}
	}

	/**
	 * The arm image animates only when asked and when the library resource enables it; otherwise a
	 * static armed or disarmed image is set. The notification icon is refreshed afterwards.
	 */
	private void updateArmAnimation(boolean isPlayAnimation, boolean armStatus) {
		boolean isShowAnimation = isPlayAnimation && getResources().getBoolean(com.lorsatec.ipcamapi.R.bool.armedSwitchAnimation);
		if (armStatus) {
			if (isShowAnimation) {
				armImage.setImageResource(R.drawable.animation_arm);
			} else {
				armImage.setImageResource(R.mipmap.img_animate_disarm05_setting);
			}
		} else {
			if (isShowAnimation) {
				armImage.setImageResource(R.drawable.animation_disarm);
			} else {
				armImage.setImageResource(R.mipmap.img_animate_disarm01_setting);
			}
		}
		if (isShowAnimation) {
			((AnimationDrawable) armImage.getDrawable()).start();
		}
		
		updateArmIcon(armStatus, m_curCamera.isGcmEnabled());
	}

	/**
	 * Type-2 record menu: positions 0 to 2 record presets 1 to 3 with action 13.
	 */
	private void onSecondaryPtzAction(QuickAction source, int pos, int actionId) {
		if (m_curCamera != null) {
			if (pos == 0) {
				m_curCamera.sendIOCtrl_PTAction(13, i_PT_point1);
			} else if (pos == 1) {
				m_curCamera.sendIOCtrl_PTAction(13, i_PT_point2);
			} else if (pos == 2) {
				m_curCamera.sendIOCtrl_PTAction(13, i_PT_point3);
			}
		}
	}

	private void stopAudioSafe() {
		if (m_curCamera != null) m_curCamera.audioStop();
	}

	/**
	 * Shows the connecting dialog and starts a connection, but only when isRecvAVDataExit is true.
	 * A 10-second countdown cancels itself as soon as the camera connects, which also skips
	 * onFinish; if it runs out, a busy toast appears while still disconnected.
	 */
	protected void createConnectWaitingDialog() {
		dismissWaitingDialog();
		if (m_curCamera != null && m_curCamera.isRecvAVDataExit()) {
			wait_dialog = ProgressDialog.show(m_context, m_curCamera.getCam_name()
				, getString(R.string.tips_setting_wizard_connecting_to_device), true);
			
			m_curCamera.startConn(0);
			Log.d(TAG, "createConnectWaitingDialog, start connecting");
		}
		
		connectTimer = new CountDownTimer(10000, 1000) {
			@Override
			public void onFinish() {
				dismissWaitingDialog();
				
				if( m_curCamera != null )
				{
					if ( !m_curCamera.isConnected() )
					{
						Toast.makeText(m_context, R.string.toast_systembusy, Toast.LENGTH_SHORT).show();
					}
				} // end if
			}// end method onFinish

			@Override
			public void onTick(long millisUntilFinished) {
				if( m_curCamera != null && m_curCamera.isConnected() )
				{
					this.cancel();
				}
			} 
		}.start();
	}

	/**
	 * Shows the loading dialog and closes it on the first sign of video, a known size or any
	 * counted frame, checked every 250 ms. The deadline is 5 s when connected and 8 s otherwise.
	 */
	protected void createWaitingDialog() {
		dismissWaitingDialog();
		if (wait_dialog == null || !wait_dialog.isShowing()) {
			wait_dialog = ProgressDialog.show(m_context, getString(R.string.btn_load) 
			, getString(R.string.btn_load) + "...", true);
		}
		wait_dialog.setCancelable(true);

		long m_timer = m_curCamera != null  && m_curCamera.isConnected() ? 5000L : 8000L;
		connectTimer = new CountDownTimer(m_timer, 250) {

			@Override
			public void onTick(long millisUntilFinished) {
		        if (m_videoWidth > 0 || m_frameCount > 0) {
		        	dismissWaitingDialog();
		        }
			}

			@Override
			public void onFinish() {
				dismissWaitingDialog();
			}
		}.start();
	}

	/**
	 * Dismisses the dialog only while the activity that owns it is still alive, to avoid
	 * dismissing a dialog whose window is gone; the reference is cleared either way. The pending
	 * countdown is cancelled too, so its callbacks do not run later.
	 */
	protected void dismissWaitingDialog() {
		
		if (wait_dialog != null) {
			Context context = ((ContextWrapper)wait_dialog.getContext()).getBaseContext();
			if (context instanceof Activity) {
			    if (!((Activity)context).isFinishing() && !((Activity)context).isDestroyed()) {
				    wait_dialog.dismiss();
			    }
			} else {
			    wait_dialog.dismiss();
			}
			wait_dialog = null;
		}

		if( connectTimer != null )
		{
			connectTimer.cancel();
		} 
	} // end method dismiss

	/**
	 * Hides all four arrows; showPTArrow schedules this call after its flash.
	 */
	public void hidePTArrow() {
		ptArrowUp.setVisibility(View.GONE);
		ptArrowDown.setVisibility(View.GONE);
		ptArrowLeft.setVisibility(View.GONE);
		ptArrowRight.setVisibility(View.GONE);
	}

	/**
	 * Lays the views out again for the new orientation and closes any open PTZ menu, because its
	 * popup is anchored to views from the old layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setupViewLayout(Configuration.ORIENTATION_PORTRAIT == newConfig.orientation);

		if ((m_modelHelper != null) && m_modelHelper.isSupportPTZ()) {
			if (ptTypeMenu != null) {
				ptTypeMenu.dismiss();
			}

			if (ptMenu != null) {
				ptMenu.dismiss();
			}

			if (ptResetMenu != null) {
				ptResetMenu.dismiss();
			}
		}
	}

	/**
	 * Only sets up context, helper and handlers here. Both handlers are created on the main
	 * thread, so their messages run there, and the device itself is loaded in onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		m_p2pDevHelper = P2PDevHelper.getInstance(this);
		m_mHandler = new MyHandler(this);
		m_sHandler = new SurfaceHandler(this);

		m_screenUtil = ScreenUtil.getInstance();

		initIntentData();
	}

	/**
	 * Clears the helper's current device, saves the last I-frame for the device list, and marks
	 * the camera as no longer in live view.
	 */
	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy, isNotificationEntry?" + isNotificationEntry());
		if (m_p2pDevHelper != null) {
			m_p2pDevHelper.cleanCurrentDeviceInfo();
			m_p2pDevHelper.updateLastIFrameToDatabase(m_curCamera);
		}
		if (m_curCamera != null) {
			m_curCamera.m_bEnterLiveView = false;
			m_curCamera = null;
		}
		super.onDestroy();
	}

	/**
	 * Back goes through handleBack so the home-position prompt can interrupt leaving.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (debugLog) {
				Log.d(TAG, "onKeyDown(): KeyEvent.KEYCODE_BACK");
			}
			handleBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only refreshes the channel and event type from the helper; the stream picks them up when
	 * onResume reloads the device.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		initIntentData();
	}

	/**
	 * Undoes onResume: leaves the live-view entry state, lets the screen sleep again, stops the
	 * statistics timer and tears the session down with quit.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause, isNotificationEntry?" + isNotificationEntry());
		m_p2pDevHelper.setEntryLiveView(false);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		timerRefresh.stopTimer();
		quit();
	}

	/**
	 * Copies the IO-control reply into a Message. The payload is stored under the key "data",
	 * which MyHandler reads back; a null payload leaves the bundle out.
	 */
	@Override
	public void onRecvIOCtrlData(int what, Object obj, byte[] data) {
		Message message = m_mHandler.obtainMessage();
		message.what = what;
		message.obj = obj;
		if (data != null) {
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			message.setData(bundle);
		}
		m_mHandler.sendMessage(message);
	}

	/**
	 * Reloads the device on every resume, so the views and the stream are rebuilt after each
	 * pause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (debugLog) {
			Log.i(TAG, "onResume , is calling=" + isCalling() + " isDeviceLocked=" + ScreenUtil.isDeviceLocked(this));
		}
		m_p2pDevHelper.setEntryLiveView(true);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		loadDevice();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.v(TAG, "onStop, isNotificationEntry?" + isNotificationEntry());
	}

	/**
	 * Runs once per timer tick, which is one second. The session text refreshes every tick; every
	 * second tick recomputes FPS and throughput, and every tenth tick checks whether to suggest a
	 * smaller stream.
	 */
	@Override
	public void onTimerUpdate() {
		fpsTick++;
		tenTick++;
		updateSessionInfo();
		if (fpsTick % 2 == 0) {
			fpsTick = 0;
			updateFpsAverage(getResources().getInteger(R.integer.fps_time_span));
			if (m_curCamera != null) {
				long currentReceive = m_curCamera.getTotalReceiveAvData();
				// Bytes received over the 2-second window divided by 2; 400000 new bytes gives
				// 200000 per second.
				m_currentTotalReceiveBps = (currentReceive - m_lastTotalReceiveBytes) / 2L;
				m_lastTotalReceiveBytes = currentReceive;
			}
		}
		if (tenTick % 10 == 0) {
			tenTick = 0;
			// Low frame rate on a high resolution stream: suggest adjusting the video
			if (!alertShown && m_curCamera != null && m_curCamera.isConnected() && m_autoRegulateCount > 5) {
				if (m_videoWidth > 640 && m_videoHeight > 480) {
					m_autoRegulateCount = 0;
					alertShown = true;
					if (m_modelHelper.isSupportRealMultiChannel()) {
						playAlertBlink();
					}
				}
				return;
			}
			adjustVideoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Matches the handset model from AudioRecordPara against a fixed prefix and a fixed list.
	 */
	boolean isSpecialDevice() {
		String deviceName = AudioRecordPara.getDeviceName();
		List<String> list = Arrays.asList(new String[]{"SM-S960F"});
		return deviceName.startsWith("SM-G960") || list.contains(deviceName);
	}

	/**
	 * Flashes one direction arrow (1 up, 2 down, 3 left, 4 right) for 300 ms; any other value only
	 * hides all four.
	 */
	public void showPTArrow(int direction) {
		ptArrowUp.setVisibility(View.GONE);
		ptArrowDown.setVisibility(View.GONE);
		ptArrowLeft.setVisibility(View.GONE);
		ptArrowRight.setVisibility(View.GONE);
		if (direction == 1) {
			ptArrowUp.setVisibility(View.VISIBLE);
		} else if (direction == 2) {
			ptArrowDown.setVisibility(View.VISIBLE);
		} else if (direction == 3) {
			ptArrowLeft.setVisibility(View.VISIBLE);
		} else if (direction == 4) {
			ptArrowRight.setVisibility(View.VISIBLE);
		}
		new CountDownTimer(300L, 100L) {
			@Override
			public void onFinish() {
				hidePTArrow();
			}

			@Override
			public void onTick(long millisUntilFinished) {
			}
		}.start();
	}

	/**
	 * Called on channel switch. Clearing the size and frame count keeps frames from being counted
	 * until the new camera reports its resolution. A dialog is only created when none is showing,
	 * and it closes itself after 5 seconds.
	 */
	protected void showSwitchCameraWaitingDialog(int channelIndex) {
		setOfflineVisible(false);
		m_videoHeight = 0;
		m_videoWidth  = 0;
		m_frameCount = 0;
		
		if (wait_dialog == null) {
			String camName = (remoteCameraList != null && remoteCameraList.getDeviceInfo(channelIndex) != null
					? remoteCameraList.getDeviceInfo(channelIndex).getDeviceName()
					: "CH" + channelIndex) + " " + getString(R.string.info_connecting);
			wait_dialog = ProgressDialog.show(m_context, camName, getString(R.string.tips_waiting), true);
			wait_dialog.setCancelable(false);
			new Handler().postDelayed(this::dismissWaitingDialog, 5000L);
		}
	}

	@Override
	public void updateAVInfo(int what, Object obj, int arg1, int arg2) {
		// AV status codes are forwarded with both int arguments and the object, which MyHandler
		// reads as message.arg1 and arg2.
		m_mHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
	}

	@Override
	public void updateAVInfo2(int what, Object obj, int arg1, int arg2) {
		m_mHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
	}

	@Override
	public void updateVFrame(Bitmap bitmap, Object obj) {
	}

	/**
	 * Main-thread dispatcher for every device message. It skips work once the activity is no
	 * longer reachable through the weak reference, then switches on the message code.
	 */
	@SuppressLint("HandlerLeak")
	private class MyHandler extends Handler {
		private WeakReference<ActivityLiveView> activityRef;

		MyHandler(ActivityLiveView activity) {
			activityRef = new WeakReference<>(activity);
		}

		private void stopIntercom() {
			m_curCamera.sendIOCtrl_intercomStop();
		}

		/**
		 * Shown when a hub reports no paired cameras; its only button finishes the activity.
		 */
		private void showNoPairDialog() {
			dismissWaitingDialog();
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context, AlertDialog.THEME_HOLO_LIGHT);
			builder.setMessage(R.string.tips_no_pair_camera);
			builder.setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)),
					(dialog, which) -> finish());
			builder.create().show();
		}

		@Override
		public void handleMessage(Message message) {
			if (activityRef.get() == null) {
				return;
			}
			Bundle bundle = message.getData();
			byte[] data = null;
			if (bundle != null) {
				data = bundle.getByteArray("data");
			}
			int what = message.what;
			switch (what) {
				case 6:
					// With reconnect enabled, this code reloads the whole device; after a fresh
					// connection that starts the stream.
					if (CommonSettingsActivity.liveviewReconnectEnabled()) {
						loadDevice();
						Log.d(TAG, "DEVINFO_RESP, recreate ActivityLiveView");
					}
					break;
				case 9:
					// The first payload byte selects which arrow flashes; a null payload passes 0,
					// which only hides them.
					showPTArrow(data != null ? (int) data[0] : 0);
					break;
				case 12: {
					Ex_IOCTRLEventNotify notify = new Ex_IOCTRLEventNotify(data);
					int eventType = notify.getEventType();
					if (debugLog) {
						Log.d(TAG, "EVENT_NOTIFY, index=" + notify.getCamIndex() + " evtType=" + eventType);
					}
					// Events 65 and 66 set and release the siren state for models with instant
					// alarm. Event 176 shows the offline overlay only when it concerns the current
					// hub channel, using that camera's model string as the status.
					if (eventType == 65 || eventType == 66) {
						if (m_modelHelper.isSupportInstantAlarm()) {
							instantAlarm = eventType == 65;
							Alert.showToast(m_context,
									getText(instantAlarm ? R.string.txtInstantAlarm : R.string.txtReleaseAlarm));
						}
					} else if (eventType == 176) {
						String model = remoteCameraList == null ? "null" : remoteCameraList.getModel(m_current_camera_index);
						Log.d(TAG, "Devices Off-line, index=" + notify.getCamIndex() + " current index="
								+ m_current_camera_index + " model=" + model);
						if (m_modelHelper.isCameraHub() && m_current_camera_index == notify.getCamIndex()) {
							updateOfflineStatus(model);
						}
					}
					break;
				}
				case 72:
					if (data != null) {
						updateArmIcon(m_curCamera.isArmed(), m_curCamera.isGcmEnabled());
					}
					break;
				case 101:
					// A reply of at least 32 bytes reporting 3 or more active users shows a
					// non-cancellable dialog whose OK ends the session through quit; the activity
					// itself stays open.
					if (data != null && data.length >= 32 && new Ex_IOCTRLGetOnetDevInfoResp(data, 0).getUserActive() >= 3) {
						AlertDialog dialog = new AlertDialog.Builder(m_context, AlertDialog.THEME_HOLO_LIGHT)
								.setMessage(R.string.tips_connection_full)
								.setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)),
										(di, which) -> quit()).create();
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}
					break;
				case 181:
					if (data != null) {
						Ex_IOCTRLSensorSetup setup = new Ex_IOCTRLSensorSetup();
						m_sensorList = setup.getStoredPositionList(data);
						Log.d(TAG, "GET_RF_DEVICE_LIST_RESP:, data length:" + data.length + " list size:"
								+ m_sensorList.size());
					}
					break;
				case 189:
					if (m_curCamera != null && data != null && armSupported) {
						armLayout.setVisibility(View.VISIBLE);
						updateArmState(m_curCamera.isArmed(), false);
					}
					break;
				// Consumed once while lightStatusPending is set: light state 1 means on. The light
				// layout and toggle are enabled only now, because setupControls could not know
				// whether control works until this reply.
				case 193:
					Log.d(TAG, "EXTERN_GPIO_CTRL_RESP, bGetLightStatus=" + lightStatusPending);
					if (data != null) {
						Ex_IOCTRLLightControl control = new Ex_IOCTRLLightControl();
						control.setData(data);
						if (lightStatusPending) {
							lightStatusPending = false;
							lightOn = control.getLightStatus() == 1;
							lightLayout.setVisibility(View.VISIBLE);
							lightButton.setOnClickListener(lightToggleClickListener);
							updateLightButton();
						}
					}
					break;
				case 211:
					// Schedule-lighting reply: brightness goes to the arc directly, while WK
					// replies below use the dimmer scale.
					if (data != null && m_modelHelper.isSupportLightSchedule()) {
						if (lighting == null) {
							lighting = new Ex_IOCTRLLighting();
						}
						lighting.setData(data);
						if (seekArc != null) {
							seekArc.setProgress(lighting.getBrightness());
						}
						refreshLightingUi();
					}
					Log.d(TAG, "GET_LIGHTING_SETTING, supported=" + m_modelHelper.isSupportLightSchedule()
							+ " brightness=" + (lighting != null ? String.valueOf(lighting.getBrightness()) : "null"));
					break;
				case 214:
					if (m_curCamera != null && m_modelHelper.isSupportInstantAlarm() && data != null) {
						instantAlarm = data[0] == 1;
					}
					break;
				case 539:
					Log.d(TAG, "GET_WK_LIGHTING_SETTING_RESP, supported=" + m_modelHelper.isSupportWkLightControl());
					if (data != null && m_modelHelper.isSupportWkLightControl()) {
						if (lightingWk == null) {
							lightingWk = new Ex_IOCTRLLightingWK();
						}
						lightingWk.setData(data);
						if (seekArc != null) {
							// Maps the dimmer back to the 0 to 9 arc with dimmer / 10 - 1, so 100
							// becomes 9 and 10 becomes 0, the inverse of applyLightingLevel.
							seekArc.setProgress(lightingWk.getDimmer() / 10 - 1);
						}
						refreshLightingUi();
					}
					break;
				case 5213:
					// The NO-FRAME overlay appears only after video has been seen (a known width),
					// and not while paused or on low battery, where other states explain the
					// missing frames.
					if (m_videoWidth > 0 && !videoPaused && !isLowBattery()) {
						updateOfflineStatus("NO-FRAME");
					}
					break;
				case 40448:
					// Battery reply of at least 16 bytes. Only the current channel updates the
					// title and the battery view; low battery stops the video and otherwise video
					// is started. Re-applying status 5099 then updates the buttons for the new
					// battery state.
					if (data != null && data.length >= 16) {
						batteryResp = new Ex_IOCTRLRemoteCameraBatteryResp(data);
						Log.d(TAG, "GET_REMOTE_CAMERA_BATTERY_INFO, current channel=" + m_current_camera_index
								+ " battery Channel=" + batteryResp.getChannel() + " mode="
								+ batteryResp.getChargeState() + " Capacity=" + batteryResp.getCapacity()
								+ " isCharging=" + batteryResp.isCharging());
						if (batteryResp.getChannel() == m_current_camera_index) {
							updateCameraTitleByChannel(m_current_camera_index);
							if (batteryResp.isCharging() && batteryResp.getCapacity() < 100) {
								bv_battery.charge();
							} else {
								bv_battery.unCharge();
								bv_battery.setPercent(batteryResp.getCapacity());
							}
							if (m_curCamera != null) {
								if (isLowBattery()) {
									m_curCamera.videoStop();
								} else {
									m_curCamera.videoStart();
								}
							}
							updateConnectStatus(5099);
						}
					}
					break;
				case 40962: {
					// A count of 0 shows the no-pair dialog. A single camera on another channel
					// becomes the current channel and its battery is fetched. The title and the
					// default audio then follow the current camera's RVDP flag.
					remoteCameraList = new Ex_IOCTRLRemoteCameraList(data);
					m_current_camera_total_count = remoteCameraList.getCount();
					setCameraControlsEnabled(m_current_camera_total_count > 1);
					Log.d(TAG, "MULTI_DEVICE_GET_LIST, count=" + m_current_camera_total_count + " camera index="
							+ m_current_camera_index);
					if (m_current_camera_total_count == 0) {
						showNoPairDialog();
						break;
					}
					if (m_current_camera_total_count == 1) {
						Ex_IOCTRLRemoteCameraList.MultiDeviceInfo onlyDevice = remoteCameraList.getDeviceInfoByIndex(0);
						if (onlyDevice != null && onlyDevice.getChannel() != m_current_camera_index) {
							m_current_camera_index = onlyDevice.getChannel();
							m_curCamera.sendIOCtrl_fetchRemoteCameraBatteryInfo(m_current_camera_index);
							m_curCamera.sendIOCtrl_chgCamIndex(m_current_camera_index, audioEnabled);
						}
					}
					updateCameraTitleByChannel(m_current_camera_index);
					Ex_IOCTRLRemoteCameraList.MultiDeviceInfo currentDevice = remoteCameraList.getDeviceInfo(m_current_camera_index);
					if (currentDevice != null) {
						audioEnabled = currentDevice.isRVDP();
					}
					setSoundState(audioEnabled);
					break;
				}
				case 5006:
					// Session closed. Nothing happens while authorization is failing. Otherwise a
					// running intercom is stopped on a background thread, and a reconnect starts
					// when live view is in front and reconnect is enabled. The code then falls
					// through to the lost-connection and status cases.
					if (m_curCamera == null || m_curCamera.isAuthorizeFailing()) {
						break;
					}
					if (intercomOn && m_curCamera != null) {
						new Thread(() -> stopIntercom()).start();
						intercomOn = false;
						intercommButton2.setSelected(false);
					}
					if (m_p2pDevHelper.isEntryLiveView() && CommonSettingsActivity.liveviewReconnectEnabled()) {
						Log.e(TAG, "handler, CONN_INFO_SESSION_CLOSED, ");
						m_curCamera.stopConn(true);
						createConnectWaitingDialog();
					}
					// fall through
				case 5005:
					// Shows the busy toast while disconnected, then falls through so the status
					// display is updated.
					if (m_curCamera != null && !m_curCamera.isConnected()) {
						Toast.makeText(m_context, R.string.toast_systembusy, Toast.LENGTH_SHORT).show();
					}
					// fall through
				case 5001:
				case 5003:
				case 5004:
				case 5099:
					updateConnectStatus(message.what);
					break;
				case 5111:
					// Session count and connection mode. While the timer runs, the next tick shows
					// them; otherwise the text is refreshed at once.
					m_sessionCount = message.arg1;
					m_nConnMode = message.arg2;
					if (!timerRefresh.isStarted()) {
						updateSessionInfo();
					}
					break;
				case 5112:
					Log.d(TAG, "STATUS_INFO_AV_RESOLUTION changed, current:" + m_videoWidth + "x" + m_videoHeight
							+ " new:" + message.arg1 + "x" + message.arg2);
					// A new size closes the waiting dialog. Any nonzero size then lays the view
					// out again, since the 4:3 check depends on the height, and shows it as text,
					// for example "1280X720".
					if (message.arg1 != m_videoWidth || message.arg2 != m_videoHeight) {
						m_videoWidth = message.arg1;
						m_videoHeight = message.arg2;
						dismissWaitingDialog();
					}
					if (m_videoWidth != 0 && m_videoHeight != 0) {
						refreshLayoutOrientation();
						String resolution = String.format(Locale.US, "%dX%d", m_videoWidth, m_videoHeight);
						if (videoWidth != null) {
							videoWidth.setText(resolution);
						}
					}
					break;
				case 5113:
					// The camera reports the channel in use; the spinner follows only when it
					// differs from the one stored on the device.
					if (m_curCamera != null && m_curCamera.m_nCurCamIndex != message.arg2) {
						m_curCamera.m_nCurCamIndex = message.arg2;
						cameraIndexSpinner.setSelection(message.arg2);
					}
					break;
				case 5114:
					m_manualRecState = message.arg2;
					if (ActivityMain.m_LiveViewType == 1 && recordingNowLayout != null) {
						// The recording indicator shows only in state 1 and when the model
						// supports record-now or the card can record; any other state hides it.
						recordingNowLayout.setVisibility(m_manualRecState != 1
								|| !m_modelHelper.isSupportRecordNow() && !m_curCamera.isManualRecable()
								? View.INVISIBLE : View.VISIBLE);
					}
					break;
				case 5115:
					tryAgainCount = 0;
					// A frame is counted toward FPS only once a resolution is known. It also
					// clears the try-again streak and the alert flag, and the offline overlay
					// hides unless the battery is low.
					if (m_videoWidth != 0 && m_videoHeight != 0) {
						alertShown = false;
						increaseFrameCount();
					}
					if (!isLowBattery()) {
						setOfflineVisible(false);
					}
					break;
				case 5116:
					tryAgainCount++;
					// More than 30 consecutive try-again messages, that is the 31st, switch to the
					// other decoder and restart the count.
					if (tryAgainCount > 30) {
						tryAgainCount = 0;
						fallbackDecoder();
					}
					Log.w(TAG, "handler, INFO_TRY_AGAIN_LATER err count=" + tryAgainCount);
					break;
				default:
					break;
			}
			super.handleMessage(message);
		}
	}

	/**
	 * Receives one message from the fisheye render thread: what 1 means the decoder surface is
	 * ready and is handed to the camera.
	 */
	@SuppressLint("HandlerLeak")
	private class SurfaceHandler extends Handler {
		private WeakReference<ActivityLiveView> activityRef;

		SurfaceHandler(ActivityLiveView activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			if (activityRef.get() == null) {
				return;
			}
			if (message.what == 1) {
				m_curCamera.setSurface(sphericalPlayer.getVideoDecodeSurface());
			}
		}
	}
}
