/*
 * Runs the live-view screen for one P2P camera taken from P2PDevHelper. onCreate builds the views,
 * sizes the video area, shows buttons for the features the device reports, registers this activity
 * as AV and IO-control listener and starts AV. Apart from counting frames, the SDK callbacks only
 * post messages to eventHandler, which applies each status code to the UI: connection text,
 * resolution, recording indicator, pan/tilt arrows and intercom steps. Frame counts feed
 * calculateFPS through onTimerUpdate, whose every second call also checks for the lock screen.
 * quitLiveView tears down on a background thread and is guarded by b_quit, so back, screen lock
 * and onStop may all call it.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.lorsatec.utility.ScreenUtil;
import com.lorsatec.view.TouchedView;
import com.p2p.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.velvalia.DebugLog;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDevSDK;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.utility.TimerRefresh;
import com.util.quick_action.ActionItem;
import com.util.quick_action.QuickAction;
import com.util.quick_action.QuickAction.OnActionItemClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityScLiveView extends BaseOmgActivity implements IAVListener, TimerRefresh.IUpdate, IRecvIOCtrlListener
{
	/**
	 * Set in onConfigurationChanged: true for landscape, false for portrait. Being static, it
	 * keeps its value across instances of this activity.
	 */
	public static boolean b_transverse;	// 是否橫向
	public static final int INFO_CODE_ANDROID_SCREEN_LOCK=6000; // Android 螢幕鎖
	
	/**
	 * Written by the PT menu handlers just before the slot is sent to the device.
	 */
	public static int i_onItem_PT=-1; // 選了哪一組 PT (0 ~ 2)
	/**
	 * True from showPTArrow until the 300 ms hide timer or flashPTArrow's reset clears it; read
	 * through isShowPTArrow.
	 */
	private static boolean showPtArrow=false;
	/**
	 * Loading dialog shown in onCreate and dismissed one second later by a CountDownTimer; static,
	 * so each new instance replaces the reference.
	 */
	public static ProgressDialog wait_dialog;
	
	/**
	 * Repeating timer for the intercom handshake: it runs MyTimerTask(true) while the talk button
	 * is down and MyTimerTask(false) after release. It is cancelled by messages 196 and 197, by
	 * onPause, or by the task itself when the stop call fails.
	 */
	Timer intercomTimer;
	
	CountDownTimer sessionTimer = null;
	CountDownTimer exitTimer = null;
	/**
	 * Counts onTimerUpdate calls; FPS and the lock-screen check run when it reaches an even value,
	 * then it restarts at 0.
	 */
	private int timerTicks = 0;
	/**
	 * Counts flashPTArrow calls; once it is above 2, all arrows are hidden and it resets.
	 */
	private int arrowTicks = 0;
	
	private LinearLayout viewAreaLayout = null;
	private LinearLayout offlineLayout = null;
	
	private LinearLayout cameraIndexLayout = null;	
	private RelativeLayout parentLayout = null;
	
	private TouchedView liveView = null;
	/**
	 * Channel index from P2PDevHelper, passed as a byte to startAV and used as the spinner's first
	 * selection.
	 */
	private int cameraChannel = -1;
	private P2PDevSDK device = null;
	
	private TextView cameraNameText = null;
	private TextView connectStatusText = null;
	private TextView resolutionText = null;
	private TextView sessionInfoText = null;
	
	private Button snapshotButton = null;
	private Button soundButton = null;
	private Button recordButton = null;
	private Button ptzZeroButton = null;
	private Button intercomButton = null;
	private Button doorOpenButton = null;
	private Button doorOpenNoPowerButton = null;
	private ImageView ptArrowUp = null;
	private ImageView ptArrowDown = null;
	private ImageView ptArrowLeft = null;
	private ImageView ptArrowRight = null;
	private ImageView intercomImage = null; // 麥克風
	
	private Spinner cameraIndexSpinner;
	private ArrayAdapter<String> cameraAdapter;
	
	private LinearLayout cameraInfoLayout, functionsLayout;
	private LinearLayout recordingNowLayout = null; 
	private RelativeLayout actionBarLayout;
	private TextView actionBarTitle;
	
	/**
	 * Whether speaker audio is wanted. It is true on launch when audio is supported, flipped by
	 * the sound button, and checked when AV restarts or the intercom ends.
	 */
	private boolean soundOn = false;
	/**
	 * Direction byte from message 9: 1 up, 2 down, 3 left, 4 right; flashPTArrow also handles 12
	 * (all arrows) and 13 (none).
	 */
	private int ptDirection = 0;
	
	/**
	 * Set from arg2 of message 5111: 0 shows the direct-connection text, 1 the relay text, and any
	 * other value shows no mode text.
	 */
	private int connectionType = -1;
	/**
	 * Frame counter from arg1 of message 5111, shown as N= in the session text.
	 */
	private int frameCount = 0;

	private int videoWidth = 0;
	private int videoHeight = 0;
	
	/**
	 * Frames counted by addFPSCount since the last calculateFPS; read and reset under this
	 * object's monitor.
	 */
	private int fpsFrames = 0;
	/**
	 * Last FPS text, such as 25.00. In client mode ConnectionInfo replaces it with a Poor, Normal
	 * or Good label until the next calculateFPS.
	 */
	private String fpsText = "0.00";
	
	/**
	 * Start time from the PlaybackTime extra (0 when absent), passed unchanged to each startAV
	 * call.
	 */
	private long playbackTime = 0;
	/**
	 * Recording state from message 5114, set only for live view type 1; it stays -1 until the
	 * first report. recordListener refuses to start while it is -1, 1, 2 or 3.
	 */
	private int recordState = -1;
	
	/**
	 * Pop-up menus built by PtAction for the current ActivityMain.i_PT_type. Types 0 and 1 use
	 * only ptRecordMenu; type 2 uses all three.
	 */
	private QuickAction ptMainMenu=null;
	private QuickAction ptRecordMenu=null;
	private QuickAction ptResetMenu=null;

	/**
	 * Tap counter for cameraInfoListener; every tenth tap flips engineering mode and resets it to
	 * 0.
	 */
	public long i_down_type=0;
	/**
	 * Last measured frame rate as a number, parsed from fpsText in calculateFPS; it drives the
	 * client-mode quality label.
	 */
	public float i_FPS=0;
	
	/**
	 * Set by the first quitLiveView run so that later runs return at once.
	 */
	public boolean b_quit=false;
	/**
	 * When true, intercom start and stop go through MyTimerTask retries and messages 196/197. When
	 * false, intercomStart and intercomStop are called once directly.
	 */
	boolean usePtTimer = true;
	/**
	 * True while the talk button is held; message 5006 uses it to stop an intercom that is still
	 * running.
	 */
	private boolean touching = false;

	/**
	 * View that opened the PT menu, kept as the anchor for the type-2 record and reset submenus.
	 */
	public View save_view=null;		
    /**
     * Saves the most recent decoded frame as a JPEG in a snapshot folder on external storage. It
     * needs mounted storage and creates the folder when missing, returning without a toast if
     * mkdir throws SecurityException. It reports failure when the view has no frame yet or the
     * write fails. On success the path goes to MediaScannerConnection so media apps can index the
     * file.
     */
    private OnClickListener snapshotListener = new OnClickListener() {
		@Override
		public void onClick(View target)
		{
			if ( isSdCardMounted() == false )
			{
				Alert.showToast(ActivityScLiveView.this, getText(R.string.tips_save1).toString());
				return;
			}

			File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "snapshot");
            if ( !folder.exists() )
            {
                try
                {
                	folder.mkdir();            	
                }
                catch(SecurityException e)
                {
                    return ;
                }
            }
            
            String fileName = buildSnapshotFileName(); 
            String pathName = folder.getAbsoluteFile().toString() + "/" + fileName;
            
            Bitmap bitmap = null;
            if ( liveView != null )
            	bitmap = liveView.getLastFrame();
            if ( (bitmap != null) && saveBitmap(pathName, bitmap) == true)
            {
            	// The scan callback is empty; the scan is requested only so the file gets indexed.
            	MediaScannerConnection.scanFile(ActivityScLiveView.this, new String[] { pathName }, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    	
                    }
                });
            	
 				Alert.showToast(ActivityScLiveView.this, getText(R.string.tips_snapshot1).toString());
            }
            else
            {
 				Alert.showToast(ActivityScLiveView.this, getText(R.string.tips_snapshot0).toString());
            }
		}
	};
	
	/**
	 * The sound button flips soundOn through toggleSound.
	 */
	private OnClickListener soundListener = (View arg0) -> {
		toggleSound(arg0);
	};
	
	/**
	 * Starts a manual recording only when the last 5114 status allows it. States 1, 2, 3 and -1
	 * each show their own toast and return, so only another state, such as 0, reaches
	 * manuRecStart. Because recordState is set only when the live view type is 1, other types
	 * always get the busy toast.
	 */
	private OnClickListener recordListener = new OnClickListener() {
		@Override
		public void onClick(View target)
		{
			if ( device == null ) return;
			
			if ( recordState == 1 )
			{
				Alert.showToast(ActivityScLiveView.this, getText(R.string.tips_sdcard_recording).toString());
				return ;
			}
			else if ( recordState == 2 )
			{
				Alert.showToast(ActivityScLiveView.this, getText(R.string.tips_sdcard_formating).toString());
				return ;
			}
			else if ( recordState == 3 )
			{
				Alert.showToast(ActivityScLiveView.this, getText(R.string.tips_format_no_sdcard).toString());				
				return ;
			}
			else if ( recordState == -1 )
			{
				Alert.showToast(ActivityScLiveView.this, getText(R.string.toast_systembusy).toString());
				return ;
			}
			
			if ( device != null ) {
				device.manuRecStart();
			}
		}
	};
	
	/**
	 * Remembers the pressed view for submenu anchoring, then opens the menu that PtAction built
	 * for the PT type: the record menu for types 0 and 1, the main menu for type 2. Any other type
	 * value opens nothing.
	 */
	private OnClickListener ptListener = new OnClickListener()
	{
		@Override
		public void onClick(View target)
		{
			save_view=target;
			if(ActivityMain.i_PT_type==0)
			{
				ptRecordMenu.show(target);
				ptRecordMenu.setAnimStyle(4);
			}
			else if(ActivityMain.i_PT_type==1)
			{
				ptRecordMenu.show(target);
				ptRecordMenu.setAnimStyle(4);
			}				
			else if(ActivityMain.i_PT_type==2)
			{
				ptMainMenu.show(target);
				ptMainMenu.setAnimStyle(4);
			}				
		}
	};
	
	/**
	 * Forwards to the device with no confirmation; it does nothing once quitLiveView has cleared
	 * device.
	 */
	private OnClickListener doorOpenListener = new OnClickListener()
	{
		@Override
		public void onClick(View target)
		{
			if ( device != null ) {
				device.doorOpen();
			}
		}
	};
	
	private OnClickListener doorOpenNoPowerListener = new OnClickListener()
	{
		@Override
		public void onClick(View target)
		{
			if ( device != null ) {
				device.doorOpenWithoutPower();
			}
		}
	};
	
	/**
	 * Push-to-talk. ACTION_DOWN shows the microphone icon and starts the intercom; ACTION_UP or
	 * ACTION_CANCEL hides the icon and stops it. Device work runs on a new thread each time, so
	 * the UI thread does not wait on it. Returning false leaves the event unconsumed, so the
	 * button's own touch handling still runs.
	 */
	private OnTouchListener intercomTouchListener = new OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {			
			if (motionEvent.getAction() == MotionEvent.ACTION_DOWN ) 
			{
				touching = true;
				if ( device != null )
				{					
					intercomImage.setVisibility(View.VISIBLE);
					// Orientation is held in portrait while the button is down and released on
					// ACTION_UP or ACTION_CANCEL, so the layout is not rebuilt mid-talk.
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					// With usePtTimer the start is indirect: MyTimerTask(true) repeats the prepare
					// call every second, starting after 30 ms, until message 196 cancels it and
					// starts talking.
					new Thread( new Runnable() {
						public void run() {
							if(usePtTimer) {
								intercomTimer = new Timer();
								intercomTimer.schedule(new MyTimerTask(true), 30, 1000 );
							}
							else {
								device.intercomStart();
							}
						}
					} ).start();
				}
			}
			else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL ) 
			{
				touching = false;
				if ( device != null )
				{
					intercomImage.setVisibility(View.GONE);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					new Thread( new Runnable() {
						public void run() {
							// Any prepare timer still running is cancelled first, so only one
							// timer is active. MyTimerTask(false) then retries the stop every
							// second.
							if(usePtTimer) {
								if( intercomTimer != null) {
									intercomTimer.cancel();
									intercomTimer=null;
								}
								intercomTimer = new Timer();
								intercomTimer.schedule(new MyTimerTask(false), 30, 1000 );
							}
							else {
								device.intercomStop();		
							}								
						}
					}).start();					
				}			
				new CountDownTimer(500, 500) {
					@Override
					public void onTick(long millisUntilFinished) {
						
					}

					@Override			
					public void onFinish() {		
						
					}
				}.start();
			}
			return false;
		}
	}; 
	
	/**
	 * Body for intercomTimer, run on the Timer's own thread. With begin true it calls the prepare
	 * step. With begin false it calls intercomStop and cancels itself when that returns a negative
	 * value. On each of those runs it also restarts speaker audio on a new thread if soundOn is
	 * set.
	 */
	public class MyTimerTask extends TimerTask
	{
		boolean begin;
		
		MyTimerTask( boolean begin ){
			this.begin = begin;
		}
		@Override
		public void run() {
			if( begin ) {  
				device.intercomZenreLinPrepare();
			}
			else {
				if( device.intercomStop() < 0) {
					this.cancel();
					intercomTimer = null;
				}
				
				if(soundOn && device != null) {
					new Thread( new Runnable() {
						public void run() {
						  device.audioStart();
						}
					}).start();
				}
			}
		}
	}		
	
	/**
	 * Starts background teardown and closes the screen; quitLiveView does not wait, so finish runs
	 * before teardown completes.
	 */
	private OnClickListener backListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			quitLiveView();
			finish();
		}
	};
	
	/**
	 * Hidden toggle that flips ActivityMain.b_Engineering_type, which decides whether
	 * ConnectionInfo shows a numeric FPS or a quality label. For example, taps 1 to 9 only count,
	 * and tap 10 flips the flag and resets the counter to 0.
	 */
	private OnClickListener cameraInfoListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			i_down_type++;
			if(ActivityMain.b_Engineering_type==false)
			{
				if(i_down_type==10)
				{
					i_down_type=0;
					ActivityMain.b_Engineering_type=true;
				}
			}
			else if(ActivityMain.b_Engineering_type==true)	
			{
				if(i_down_type==10)
				{
					i_down_type=0;
					ActivityMain.b_Engineering_type=false;
				}
			}			
		}			
	};
	
	/**
	 * Applies every status code on the thread that created the activity, so SDK callbacks never
	 * touch views directly. msg.what is the code, arg1 and arg2 carry numbers, obj is the sender,
	 * and an optional byte array sits under the key data.
	 */
	private Handler eventHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Bundle data = msg.getData();
			byte[] bytes = null;
			
			if (data != null)
				bytes = data.getByteArray("data");
			
			switch(msg.what)
			{
				case 101:
					// Device info reply: at least 32 bytes are required before parsing. Three or
					// more active users produce a notice that outside touches do not dismiss, and
					// its OK button quits live view.
					if(bytes != null && bytes.length >= 32)
					{
						@SuppressWarnings("deprecation")
						Ex_IOCTRLGetOnetDevInfoResp info = new Ex_IOCTRLGetOnetDevInfoResp(bytes, 0);
						if(info.getUserActive() >= 3)
						{
							AlertDialog exitDialog = new AlertDialog.Builder(ActivityScLiveView.this)
							.setMessage(R.string.tips_connection_full)
							.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1)
								{
									quitLiveView();
								}
							}).create();
							exitDialog.setCanceledOnTouchOutside(false);
							exitDialog.show();
						}
					}
					break;
				case 196:
					// Prepare step finished: the retry timer is stopped, talking starts, and
					// speaker audio is stopped on a new thread if it was on.
					if(usePtTimer) {
						if(intercomTimer != null) {
							intercomTimer.cancel();
							intercomTimer=null;
						}
						
						if ( device != null ) device.intercomZenreLinStart();
						if(soundOn && device != null) {
							new Thread( new Runnable() {
								public void run() {
								  device.audioStop();
								}
							}).start();
						}
					}					
					break;
				case 197:
					// Stop confirmed, so the MyTimerTask(false) retries end here.
					if(usePtTimer && intercomTimer != null) {
							intercomTimer.cancel();
							intercomTimer=null;
					}
					break;
				case 5002:				// disconnect
				{
					if (connectStatusText != null)
						connectStatusText.setText(getText(R.string.tips_no_network));
					
					ConnectionInfo(msg.what);
					break;
				}
				case 5003:				// wrong did
					connectStatusText.setText(getText(R.string.info_connect_wrong_did));
					ConnectionInfo(msg.what);
					break;
				case 5004:				// wrong password
					connectStatusText.setText(getText(R.string.info_connect_wrong_pwd));
					ConnectionInfo(msg.what);
					break;
				case 5005:				// connect failed
					
				{
					if(device != null && device.isBatterySupported())
						connectStatusText.setText(getText(R.string.info_power_saving_mode));
					else
						connectStatusText.setText(getText(R.string.info_connect_fail));

					ConnectionInfo(msg.what);
					break;
				}
				// If the talk button is still held when this arrives, the intercom is stopped on
				// the sending device and touching is cleared.
				case 5006:
				{	
					P2PDevSDK cam;
					cam = (P2PDevSDK)msg.obj;
					if(cam != null && touching) {
						cam.intercomStop();	
						touching=false;
					}
					ConnectionInfo(msg.what);
					break;
				}
				case 5099:				// start AV transmit
					// AV restarts with the same view type, channel and playback time as in
					// onCreate, and speaker audio resumes when soundOn is set.
					if ( device == null ) break;
					device.startAV((ActivityMain.m_LiveViewType), (byte)cameraChannel, playbackTime);
					ConnectionInfo(msg.what);
					if(soundOn)	{
						new Thread( new Runnable() {
							public void run() {
							  device.audioStart();
							}
						}).start();
					}						
					break;
				case INFO_CODE_ANDROID_SCREEN_LOCK:
					quitLiveView();
					finish();
					break;
				// Shows the offline overlay; ConnectionInfo treats 5213 as a failure whatever
				// m_nConnInfo holds.
				case 5213:
					offlineLayout.setVisibility(View.VISIBLE);
					ConnectionInfo(msg.what);
					break;
				// Posted by updateVFrame for every frame, so the overlay hides as soon as video
				// flows.
				case 5212:
					offlineLayout.setVisibility(View.GONE);
					if (device != null && device.isRecordSupported())
						recordButton.setEnabled(true);
					break;
				// Stores the frame count and connection mode; the resolution text is redrawn from
				// the last 5112 values.
				case 5111:				// get resolution and connection mode
					frameCount = msg.arg1;
					connectionType = msg.arg2;

					if ((videoWidth != 0) && (videoHeight != 0))
					{
						String resText = String.format("%dX%d", videoWidth, videoHeight);
						if (resolutionText != null)
							resolutionText.setText(resText);
					}
					ConnectionInfo(msg.what);
					break;
				case 5112:

					// Only the first report, and only for 1280x720, resizes the view area to 16:9
					// from ScreenUtil's screen width. In portrait, a width of 1080 gives a height
					// of 1080*720/1280 = 607. In landscape the same value becomes the height, and
					// the width is 1080*1280/720 = 1920.
					if ((videoWidth == 0) && (videoHeight == 0) && (msg.arg1 == 1280) && (msg.arg2 == 720))
					{
						functionsLayout.getLayoutParams();
						ViewGroup.LayoutParams viewAreaParams = viewAreaLayout.getLayoutParams();
						int maxLength = ScreenUtil.getInstance().getScreenWidth();	
						if(ScreenUtil.isPortrait(ActivityScLiveView.this)) {
							viewAreaParams.width = maxLength;
							viewAreaParams.height = maxLength*msg.arg2/msg.arg1;
						}
						else {
							viewAreaParams.width = maxLength*msg.arg1/msg.arg2;
							viewAreaParams.height = maxLength;							
						}
						
						viewAreaLayout.setLayoutParams(viewAreaParams);
					}

					// Stored after the check, so later reports update the text but never resize
					// again.
					videoWidth = msg.arg1;
					videoHeight = msg.arg2;

					if ((videoWidth != 0) && (videoHeight != 0))
					{
						String resText = String.format("%dX%d", videoWidth, videoHeight);
						if (resolutionText != null)
							resolutionText.setText(resText);
					}
					break;
				// arg2 is the camera index the device reports; the spinner follows it only when it
				// differs from m_nCurCamIndex.
				case 5113:
					if ( device == null ) break;
					if(device.m_nCurCamIndex != msg.arg2)
					{
						device.m_nCurCamIndex = msg.arg2;
						cameraIndexSpinner.setSelection(device.m_nCurCamIndex);
					}
					break;
				// Recording indicator for live view type 1. 0 hides it. 1 shows it when manual
				// recording is supported, and otherwise only when isManualRecable is true. Any
				// other value hides it.
				case 5114:
					
							if(ActivityMain.m_LiveViewType==1)
							{
								recordState = msg.arg2;
								if (recordingNowLayout != null)
								{
									switch (msg.arg2)
									{
										case 0:					// idle
											recordingNowLayout.setVisibility(View.INVISIBLE);
											break;
										case 1:					// recording
											
											if(device!=null)
											{
												if(device.isManualRecordSupported()==false)
												{
													if(device.isManualRecable()==true)
													{
														recordingNowLayout.setVisibility(View.VISIBLE);
													}
													else
													{
														recordingNowLayout.setVisibility(View.INVISIBLE);
														
													}														
												}
												else
												{
													recordingNowLayout.setVisibility(View.VISIBLE);
												}
											}
											
										
											break;
	
										default:				// error
											recordingNowLayout.setVisibility(View.INVISIBLE);
											break;
									}
								}
							}	
					break;
				// The first payload byte is the pan/tilt direction; showPTArrow shows that arrow
				// for 300 ms.
				case 9:
					ptDirection = bytes[0];
					showPTArrow();
					break;
					
				default:
					break;
			}

			super.handleMessage(msg);
		}
	};
	
	/**
	 * Shows or hides each control according to the device's capability checks, then wires the
	 * camera spinner. It must run after initViews, because every view field is read here.
	 */
	private void setupFunctionButtons()
	{
		// signal to make buttons appear
		if(device!=null)
		{
			cameraNameText.setText(this.device.getCam_name());
			
			if (device.isSnapshotSupported())
				snapshotButton.setVisibility(View.VISIBLE);
			else
				snapshotButton.setVisibility(View.GONE);
			
			if (device.isAudioSupported())
				soundButton.setVisibility(View.VISIBLE);
			else
				soundButton.setVisibility(View.GONE);
			
			if (device.isRecordSupported())
				recordButton.setVisibility(View.VISIBLE);
			else
				recordButton.setVisibility(View.GONE);
			
			if (device.isIntercomSupported())
				intercomButton.setVisibility(View.VISIBLE);
			else
				intercomButton.setVisibility(View.GONE);
			
			if (device.isMultipleChannelSupported())
			{
				cameraIndexLayout.setVisibility(View.VISIBLE);
				cameraIndexSpinner.setVisibility(View.VISIBLE);
			}
			else
			{
				cameraIndexLayout.setVisibility(View.GONE);
				cameraIndexSpinner.setVisibility(View.INVISIBLE);
			}
			
			if (!device.isPtzZeroSupported())
				ptzZeroButton.setVisibility(View.GONE);
			else
				ptzZeroButton.setVisibility(View.VISIBLE);
			
			if (!device.isDoorOpenSupported())
				doorOpenButton.setVisibility(View.GONE);
			else
				doorOpenButton.setVisibility(View.VISIBLE);
			
			if (!device.isDoorOpenWithoutPowerSupported())
				doorOpenNoPowerButton.setVisibility(View.GONE);
			else
				doorOpenNoPowerButton.setVisibility(View.VISIBLE);
		}
		
		
		// Selecting a camera sends the chosen index together with the current sound state, but
		// only for live view type 1.
		cameraIndexSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				
				if((ActivityMain.m_LiveViewType!=1))
					return;
				
				if ( device != null ) {
					device.sendIOCtrl_chgCamIndex(pos, soundOn);
					Log.e("LUDA", " m_curCamera.m_nConnInfo=" + device.m_nConnInfo);
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		{
			// Four fixed labels. The adapter is created once and reused on later calls.
			String[] adapterData = new String[]{"Camera 1","Camera 2","Camera 3","Camera 4",};
			if ( cameraAdapter == null )
				cameraAdapter = new ArrayAdapter<String>( this, R.layout.simple_spinner_item, adapterData);
			
			cameraAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			cameraIndexSpinner.setAdapter(cameraAdapter);		
		}
	}
	
	/**
	 * Builds year, month, day, an underscore, hour, minute, second, another underscore, the
	 * milliseconds, then .jpg. Month, day, hour, minute and second are padded to two digits but
	 * milliseconds are not, so 7 ms ends in _7.jpg and 123 ms in _123.jpg. Calendar.MONTH is
	 * zero-based, hence the +1.
	 */
	private static String buildSnapshotFileName()
	{    
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
	    int day = cal.get(Calendar.DAY_OF_MONTH);
	    int hour = cal.get(Calendar.HOUR_OF_DAY);
	    int min = cal.get(Calendar.MINUTE);
	    int sec = cal.get(Calendar.SECOND);
	    int mil = cal.get(Calendar.MILLISECOND);
	    
        StringBuffer sb = new StringBuffer();
        sb.append(year);
        if (mon < 10)
            sb.append('0');
        sb.append(mon);
        if (day < 10)
            sb.append('0');
        sb.append(day);
        sb.append('_');
        if (hour < 10)
            sb.append('0');
        sb.append(hour);
        if (min < 10)
            sb.append('0');
        sb.append(min);
        if (sec < 10)
            sb.append('0');
        sb.append(sec);
        sb.append("_");
        sb.append(mil);
        sb.append(".jpg");
        return sb.toString();		
	}		
	/**
	 * True only for MEDIA_MOUNTED; a read-only mount counts as not mounted.
	 */
	private static boolean isSdCardMounted()
	{
		boolean mounted = false;
		
		String status = Environment.getExternalStorageState();
		if ( status.equals(Environment.MEDIA_MOUNTED) )
			mounted = true;
		
		return mounted;		
	}
	/**
	 * Flips soundOn and updates the button and device flag at once, then starts or stops audio on
	 * a new thread. Nothing happens once device is null.
	 */
	private void toggleSound(View view)
	{
		if ( device == null ) return;
		
		soundOn = !soundOn;
		
		updateSoundButton(soundOn);
		
		if ( soundOn ) {
			new Thread( ()-> { startAudio(); } ).start();			
		} else {
			new Thread( ()-> { stopAudio(); } ).start();
		}
	}	
	private void startAudio()
	{
		device.audioStart();
	}
	private void stopAudio()
	{
		device.audioStop();
	}	
	/**
	 * Called from onCreate on a worker thread when sound starts on.
	 */
	private void startAudioOnLaunch() {
		device.audioStart();
	}
	/**
	 * Binds the live view to the device with 0 as the second argument; updateLayout calls it on a
	 * worker thread.
	 */
	private void attachCamera()
	{
		liveView.attachCamera(device, 0);
	}	
	/**
	 * Tears down on a new thread so the SDK stop calls do not block the UI. The view is detached
	 * first, then listeners are removed and AV is stopped. device is cleared last, so handlers and
	 * listeners that check it for null do nothing afterwards. b_quit makes repeat calls from back,
	 * lock screen and onStop return at once.
	 */
	private void quitLiveView()
	{
		Runnable runnable = new Runnable() {
			@Override
			public void run()
			{
				if(b_quit==true)
				{					
					return;
				}
				b_quit=true;
				if ( sessionTimer != null ) sessionTimer.cancel();
				if ( exitTimer != null ) exitTimer.cancel();
				if ( liveView != null )
					liveView.deAttachCamera();
				
				if ( device == null ) return;
				
				// unregister listeners and stop audio and video
				P2PDevSDK camera = device;
				if (camera != null){				
					camera.unregRecvIOCtrlListener(ActivityScLiveView.this);
					camera.unregAVListener(ActivityScLiveView.this);					
					// stopAV failures are logged and ignored, so teardown still clears the device.
					try {
						camera.stopAV();
					} catch (Exception e) {
						Log.e("LiveView", "Fail to stop AV while Back To Device List");
					}
				}
				if(device != null)
				{
					System.out.println(" ActivityLiveView::quit(),m_curCamera.m_bEnterLiveView="+device.m_bEnterLiveView);
					device.m_bEnterLiveView = false;
					device = null;				
				}
				
			}
			
		};
		new Thread(runnable).start();
	}	
	/**
	 * Writes the bitmap as a JPEG at quality 80. It returns false for a null or empty path, or for
	 * any exception while opening, compressing or closing; on that path the stream is closed as
	 * well.
	 */
	private boolean saveBitmap(String fileName, Bitmap bitmap)
	{
        boolean isSaved = true;
        
		if ( fileName == null || fileName.length() <= 0) return false;
		
		FileOutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {			
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return false;
		}
        
        return isSaved;		
	}
	
	
	/**
	 * Inflates the portrait layout, keeps the window out of fullscreen, looks up every view and
	 * attaches the listeners. The arrows start INVISIBLE so that showPTArrow and flashPTArrow
	 * control them.
	 */
	private void initViews()
	{
		setContentView(R.layout.liveview_portrait_sc);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		parentLayout = (RelativeLayout)findViewById(R.id.relaoutViewParent);

		viewAreaLayout = (LinearLayout)findViewById(R.id.linoutViewArea);
		offlineLayout = (LinearLayout)findViewById(R.id.linoutOffline);
		functionsLayout = (LinearLayout)findViewById(R.id.linoutFunctionsSet);
		cameraIndexLayout = (LinearLayout)findViewById(R.id.linoutCameraIndex);
		
		cameraNameText = (TextView)findViewById(R.id.txvCameraName);
		connectStatusText = (TextView)findViewById(R.id.txvConnectStatus);
		resolutionText = (TextView)findViewById(R.id.txvReso);
		sessionInfoText = (TextView)findViewById(R.id.txvSessionInfo);
		
		soundButton = (Button)findViewById(R.id.btnSound);
		recordButton = (Button)findViewById(R.id.btnRec);
		ptzZeroButton = (Button)findViewById(R.id.btnPtzZero);
		intercomButton = (Button)findViewById(R.id.btnIntercomm);
		doorOpenButton = (Button)findViewById(R.id.btnDoorOpen);
		doorOpenNoPowerButton = (Button)findViewById(R.id.btnDoorOpenWithoutPower);
		snapshotButton = (Button)findViewById(R.id.btnSnapshot);
		
		ptArrowUp = (ImageView)findViewById(R.id.pt_arrow_up);
		ptArrowDown = (ImageView)findViewById(R.id.pt_arrow_down);
		ptArrowLeft = (ImageView)findViewById(R.id.pt_arrow_left);
		ptArrowRight = (ImageView)findViewById(R.id.pt_arrow_right);
		intercomImage = (ImageView)findViewById(R.id.imgvUsingIntercom);
		
		cameraIndexSpinner = (Spinner)findViewById(R.id.spnCameraIndex);
		
		actionBarLayout = (RelativeLayout)findViewById(R.id.actionBarLayout);
		actionBarTitle = (TextView)findViewById(R.id.actionBarTitle);
		
		liveView = (TouchedView)findViewById(R.id.tochvLiveView);
		
		cameraInfoLayout = (LinearLayout)findViewById(R.id.linoutCameraInfoSet);
		cameraInfoLayout.setOnClickListener(cameraInfoListener);
		functionsLayout = (LinearLayout)findViewById(R.id.linoutFunctionsSet);
		recordingNowLayout = (LinearLayout)findViewById(R.id.linoutRecordingNow);
		findViewById(R.id.actionBarBtnBack).setOnClickListener(backListener);
		
		soundButton.setOnClickListener(soundListener);
		recordButton.setOnClickListener(recordListener);
		ptzZeroButton.setOnClickListener(ptListener);
		intercomButton.setOnTouchListener(intercomTouchListener);		
		doorOpenButton.setOnClickListener(doorOpenListener);
		doorOpenNoPowerButton.setOnClickListener(doorOpenNoPowerListener);
		snapshotButton.setOnClickListener(snapshotListener);
		
		ptArrowUp.setVisibility(View.INVISIBLE);
		ptArrowDown.setVisibility(View.INVISIBLE);
		ptArrowLeft.setVisibility(View.INVISIBLE);
		ptArrowRight.setVisibility(View.INVISIBLE);
	}
	/**
	 * Resizes the video area for the current orientation from ScreenUtil and the device's frame
	 * aspect ratio. Portrait shows the action bar, info row and function row on the theme
	 * background, with fullscreen off. Landscape hides them, goes fullscreen and uses black.
	 */
	private void updateLayout()
	{
		boolean isPortrait = ScreenUtil.isPortrait(this);
		ScreenUtil util = ScreenUtil.getInstance();
		int layoutWidth = util.getViewAreaWidth(isPortrait);
		float ratio = (device == null)? (layoutWidth * 3.0f / 4.0f) : device.getFrameAspectRatio();
		int layoutHeight = util.getViewAreaHeight(isPortrait, ratio);
		
		if ( isPortrait ) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
		
		int colorID = isPortrait? R.color.PrimeBackgroundColor: R.color.black;
		parentLayout.setBackgroundColor(getResources().getColor(colorID));
		
		int visibility = isPortrait? View.VISIBLE: View.GONE;
		
		actionBarLayout.setVisibility(visibility);
		cameraInfoLayout.setVisibility(visibility);

		functionsLayout.setVisibility(visibility);
		
		ViewGroup.LayoutParams lp = util.getLayoutParams(viewAreaLayout.getLayoutParams(), layoutWidth, layoutHeight);
		viewAreaLayout.setLayoutParams(lp);
		viewAreaLayout.invalidate();
		// Also runs on every orientation change, registering this activity and reattaching the
		// camera on a background thread each time while a device is set.
		if ( device == null ) return;
		device.regRecvIOCtrlListener(this);
		device.regAVListener(this);		
		
		new Thread( ()-> { attachCamera(); } ).start();
	}
	/**
	 * Tells the device the sound state and swaps the icon. The text is set only when the resource
	 * flag enables button text; with sound on it reads mute, the action a tap performs.
	 */
	private void updateSoundButton(boolean enabled)
	{
		if ( device != null )
			device.setSound(enabled);
		
		if ( enabled ) {
			soundButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_selor_sound_on, 0, 0);
			
			if ( getResources().getBoolean(R.bool.live_view_function_bar_button_text_enabled))
				soundButton.setText(R.string.mute);
			
		} else {
			soundButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_selor_sound_off, 0, 0);
			
			if ( getResources().getBoolean(R.bool.live_view_function_bar_button_text_enabled))
				soundButton.setText(R.string.unmute);
		}
	}
	  /**
	   * True while the keyguard restricts input; onTimerUpdate turns this into a quit message.
	   */
	  public static final boolean isScreenLocked(Context c) 
	  {
		    android.app.KeyguardManager mKeyguardManager = (KeyguardManager) c.getSystemService(Context.KEYGUARD_SERVICE);
		    return mKeyguardManager.inKeyguardRestrictedInputMode();
     }

	public static boolean isShowPTArrow()
	{
		return showPtArrow;
	}
	/**
	 * Refreshes the status text, session info and button enablement. A failure code in
	 * m_nConnInfo, or infoMsg 5213, shows the fail text in red (power-saving text for battery
	 * devices), unknown resolution and zero FPS; it also disables the controls and shows the
	 * offline overlay. Otherwise it runs onTimerUpdate, shows connecting for 5001 or connected in
	 * green, and enables the controls.
	 */
	public void ConnectionInfo(int infoMsg)
	{
		// set connection mode text according to connection mode
		String connectionModeText = "";
		if(connectionType == 0)
			connectionModeText = getText(R.string.Direct_Connection).toString();
		else if(connectionType == 1)
			connectionModeText = getText(R.string.Relay_Connection).toString();
		
		if ( device == null ) return;
		
		// 5006 counts as a failure only through m_nConnInfo; infoMsg matters only when it is 5213.
		if(device.m_nConnInfo == 5005		// 无法链接
			|| device.m_nConnInfo == 5006
			|| infoMsg == 5213		// 网络不连线
			|| device.m_nConnInfo == 5003		// ID无效
			|| device.m_nConnInfo == 5004		// 密码错误
			)
		{
			
			if (device != null && device.isBatterySupported())
				connectStatusText.setText(getText(R.string.info_power_saving_mode));
			else
				connectStatusText.setText(R.string.info_connect_fail);
			connectStatusText.setTextColor(0xffff0000);
			resolutionText.setText(getText(R.string.Unknown).toString());

			String text;
			text = getText(R.string.Unknown).toString() + ", N=0, 0.00FPS";
			sessionInfoText.setText(text);
			
			snapshotButton.setEnabled(false);
			soundButton.setEnabled(false);
			recordButton.setEnabled(false);
			ptzZeroButton.setEnabled(false);
			intercomButton.setEnabled(false);
			
			intercomImage.setVisibility(View.GONE);
			offlineLayout.setVisibility(View.VISIBLE);
			recordingNowLayout.setVisibility(View.INVISIBLE);
		}		
		else
		{			
			onTimerUpdate();
			if(device.m_nConnInfo == 5001)
			{
				connectStatusText.setText(R.string.info_connecting);
				connectStatusText.setTextColor(0xff000000);
			}
			else
			{
				connectStatusText.setText(R.string.info_connected);
				connectStatusText.setTextColor(0xff04bc09);
			}
			
			String text = "[none]";
			// Engineering text: connection mode, then N= frame count, then the numeric rate
			// followed by FPS.
			if(ActivityMain.b_Engineering_type==true)//engineering mode
			{
				text = String.format("%s, N=%d, %sFPS", connectionModeText, frameCount, fpsText);
				sessionInfoText.setText(text);
			}
			else if(ActivityMain.b_Engineering_type==false)//client mode
			{
				// Client mode maps the rate to a label: 0 to 5 is Poor, above 5 up to 15 is
				// Normal, and above 15 is Good, so 12.5 gives Normal. The label overwrites fpsText
				// until calculateFPS writes a number again.
				if(0 <= i_FPS && i_FPS<=5)	   	//警告，数据流畅度不佳 0~5
					fpsText=getText(R.string.Poor).toString();
				else if(5 < i_FPS && i_FPS<=15)	//稍高，数据流畅度一般 5~15
					fpsText=getText(R.string.Normal).toString();
				else if(15 < i_FPS)     	   	//健康，数据流畅度良好 15~
					fpsText=getText(R.string.Good).toString();				
					
				
				text = String.format("%s, N=%d, %s", connectionModeText, frameCount, fpsText);
				sessionInfoText.setText(text);
			}

			
			snapshotButton.setEnabled(true);
			soundButton.setEnabled(true);
			recordButton.setEnabled(true);
			ptzZeroButton.setEnabled(true);
			intercomButton.setEnabled(true);
			cameraIndexSpinner.setEnabled(true);

		}
	}
	
	/**
	 * Turns a rate scaled by 100 into text with two decimals by inserting the point: 2345 gives
	 * 23.45, 45 gives 0.45 and 7 gives 0.07.
	 */
	protected String FormatFPS(long fps)
	{
		StringBuffer sb = new StringBuffer(Long.toString(fps));

		int length = sb.length();
		if(length > 2)
			sb.insert(length-2, '.');
		else if(length == 2)
			sb.insert(0, "0.");
		else
			sb.insert(0, "0.0");

		return sb.toString();
	}
	
	/**
	 * Builds the pan/tilt preset menus for ActivityMain.i_PT_type, and must run before ptListener
	 * can show them. Each handler records the slot in i_onItem_PT, then sends action 13 for a
	 * save-icon item or 12 for a revert-icon item.
	 */
	public void PtAction()
	{
		if(ActivityMain.i_PT_type==0)
		{
			ActionItem p2h = new ActionItem(1, getText(R.string.tips_record_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save) );
			ActionItem p2v = new ActionItem(2, getText(R.string.tips_reset_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert) );
			ptRecordMenu=new QuickAction(this,1);
			ptRecordMenu.addActionItem(p2h);
			ptRecordMenu.addActionItem(p2v);						
			ptRecordMenu.setOnActionItemClickListener(new OnActionItemClickListener(){
				@Override
				public void onItemClick(QuickAction source, int pos,int actionId){									
					// Type 0 has one preset, so both items use slot 0 and the single-argument
					// send.
					if(pos==0){
						if(device != null) {
							i_onItem_PT=0;
							device.sendIOCtrl_PTAction(13);
						}
					}
					else if(pos==1) {
						if(device != null) {
							i_onItem_PT=0;
							device.sendIOCtrl_PTAction(12);								
						}
					}					
				}	
			});
		}
		else if(ActivityMain.i_PT_type==1)
		{
			ActionItem p1h = new ActionItem(1, getText(R.string.tips_record_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save) );
			ActionItem p1v = new ActionItem(2, getText(R.string.tips_reset_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert) );
			ActionItem p2h = new ActionItem(3, getText(R.string.tips_record_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save) );
			ActionItem p2v = new ActionItem(4, getText(R.string.tips_reset_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert) );
			ActionItem p3h = new ActionItem(5, getText(R.string.tips_record_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save) );
			ActionItem p3v = new ActionItem(6, getText(R.string.tips_reset_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert) );
			ptRecordMenu=new QuickAction(this,1);
			ptRecordMenu.addActionItem(p1h);
			ptRecordMenu.addActionItem(p1v);
			ptRecordMenu.addActionItem(p2h);
			ptRecordMenu.addActionItem(p2v);			
			ptRecordMenu.addActionItem(p3h);
			ptRecordMenu.addActionItem(p3v);			
			ptRecordMenu.setOnActionItemClickListener(new OnActionItemClickListener(){
				@Override
				public void onItemClick(QuickAction source, int pos,int actionId){									
					// Items alternate save and revert for each slot: pos 0 and 1 are slot 0, pos 2
					// and 3 slot 1, pos 4 and 5 slot 2, so the slot is pos/2.
					if(pos==0){
						if(device != null) {
							i_onItem_PT=0;
							device.sendIOCtrl_PTAction(13,i_onItem_PT);
						}
					} else if(pos==1) {
						if(device != null) {
							i_onItem_PT=0;
							device.sendIOCtrl_PTAction(12,i_onItem_PT);
						}						
					} else if(pos==2) {
						if(device != null) {
							i_onItem_PT=1;
							device.sendIOCtrl_PTAction(13,i_onItem_PT);
						}
					} else if(pos==3) {
						if(device != null) {
							i_onItem_PT=1;
							device.sendIOCtrl_PTAction(12,i_onItem_PT);
						}						
					} else if(pos==4) {
						if(device != null) {
							i_onItem_PT=2;
							device.sendIOCtrl_PTAction(13,i_onItem_PT);
						}
					} else if(pos==5) {
						if(device != null) {
							i_onItem_PT=2;
							device.sendIOCtrl_PTAction(12,i_onItem_PT);
						}						
					} 
				}	
			});
		}

		if(ActivityMain.i_PT_type==2) {
			ActionItem p1 = new ActionItem(1, getText(R.string.tips_record_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save) );
			ActionItem p2 = new ActionItem(2, getText(R.string.tips_reset_pt).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert) );
			// Type 2 opens a two-item main menu first. actionId 1 opens the save submenu and 2 the
			// reset submenu, both anchored at save_view.
			ptMainMenu=new QuickAction(this,1);
			ptMainMenu.addActionItem(p1);
			ptMainMenu.addActionItem(p2);
			ptMainMenu.setOnActionItemClickListener(new OnActionItemClickListener(){
				@Override
				public void onItemClick(QuickAction source, int pos,int actionId){
					if(actionId==1){
						ptMainMenu.dismiss();
						ptRecordMenu.show(save_view);
						ptRecordMenu.setAnimStyle(4);						
					}
					else if(actionId==2){
						ptMainMenu.dismiss();
						ptResetMenu.show(save_view);
						ptResetMenu.setAnimStyle(4);						
					}					
				}	
			});
			ActionItem p1h = new ActionItem(1, getText(R.string.tips_record_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save) );
			ActionItem p1v = new ActionItem(2, getText(R.string.tips_reset_pt1).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert) );
			ActionItem p2h = new ActionItem(3, getText(R.string.tips_record_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save) );
			ActionItem p2v = new ActionItem(4, getText(R.string.tips_reset_pt2).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert) );
			ActionItem p3h = new ActionItem(5, getText(R.string.tips_record_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_save) );
			ActionItem p3v = new ActionItem(6, getText(R.string.tips_reset_pt3).toString(), getResources().getDrawable(android.R.drawable.ic_menu_revert) );
			// The save submenu holds only the three save items, so pos is the slot directly.
			ptRecordMenu=new QuickAction(this,1);
			ptRecordMenu.addActionItem(p1h);
			ptRecordMenu.addActionItem(p2h);
			ptRecordMenu.addActionItem(p3h);		
			ptRecordMenu.setOnActionItemClickListener(new OnActionItemClickListener(){
				@Override
				public void onItemClick(QuickAction source, int pos,int actionId){									
					if(pos==0){
						if(device != null) {
							i_onItem_PT=0;
							device.sendIOCtrl_PTAction(13,i_onItem_PT);
						}
					}
					else if(pos==1){
						if(device != null) {
							i_onItem_PT=1;
							device.sendIOCtrl_PTAction(13,i_onItem_PT);
						}						
					}
					else if(pos==2){
						if(device != null) {
							i_onItem_PT=2;
							device.sendIOCtrl_PTAction(13,i_onItem_PT);
						}						
					}
				}	
			});
			// The reset submenu mirrors it with the revert items and sends 12.
			ptResetMenu=new QuickAction(this,1);
			ptResetMenu.addActionItem(p1v);
			ptResetMenu.addActionItem(p2v);
			ptResetMenu.addActionItem(p3v);
			ptResetMenu.setOnActionItemClickListener(new OnActionItemClickListener(){
				@Override
				public void onItemClick(QuickAction source, int pos,int actionId){									
					if(pos==0){
						if(device != null) {
							i_onItem_PT=0;
							device.sendIOCtrl_PTAction(12,i_onItem_PT);
						}
					}
					else if(pos==1){
						if(device != null) {
							i_onItem_PT=1;
							device.sendIOCtrl_PTAction(12,i_onItem_PT);
						}						
					}
					else if(pos==2){
						if(device != null) {
							i_onItem_PT=2;
							device.sendIOCtrl_PTAction(12,i_onItem_PT);
						}						
					}
				}	
			});		
		}
	}

	/**
	 * Called for every decoded frame. The first frame after a reset stamps the start time and
	 * every frame moves the end time, so the interval runs from the first to the last frame of the
	 * window.
	 */
	public synchronized void addFPSCount()
	{		
		if(fpsFrames == 0)
		{
			frameStartNanos = System.nanoTime();	
		}
		
		frameEndNanos = System.nanoTime();
		fpsFrames++;
	}
	private long frameStartNanos = 0;	
	private long frameEndNanos = 0;	
	/**
	 * Takes and zeroes the frame count under the lock, then computes frames per second times 100
	 * from the measured interval. The seconds argument only guards against zero or negative
	 * values. Example: 50 frames over 2,000,000,000 ns give 50*10^11/(2*10^9) = 2500, which
	 * becomes the text 25.00 and i_FPS 25.0.
	 */
	public void calculateFPS(long seconds)
	{
		if(seconds <= 0)
			return;

		int frameCount = 0;

		synchronized (this) {
			frameCount = this.fpsFrames;
			this.fpsFrames = 0;
		}

		long interval = frameEndNanos - frameStartNanos;
		long higher = (interval == 0)? 0 :
			((frameCount * 1000000000L * 100L) / interval);
		fpsText = FormatFPS(higher);	
		i_FPS=Float.valueOf(fpsText);
	}
		
	/**
	 * Toggles the arrow for ptDirection on each call and hides all arrows on the third call. For
	 * example, calls 1 and 2 toggle, and call 3 pushes arrowTicks to 3 and hides everything.
	 * Direction 13 adds 2 more, so starting from 0 it reaches 3 on its first call and resets at
	 * once.
	 */
	public void flashPTArrow()
	{
		++arrowTicks;
		switch (ptDirection)
		{
			case 1:		// up
				ptArrowUp.setVisibility(ptArrowUp.getVisibility() == View.INVISIBLE? View.VISIBLE : View.INVISIBLE);
				break;
			case 2:		// down
				ptArrowDown.setVisibility(ptArrowDown.getVisibility() == View.INVISIBLE? View.VISIBLE : View.INVISIBLE);
				break;
			case 3:		// left
				ptArrowLeft.setVisibility(ptArrowLeft.getVisibility() == View.INVISIBLE? View.VISIBLE : View.INVISIBLE);
				break;
			case 4:		// right
				ptArrowRight.setVisibility(ptArrowRight.getVisibility() == View.INVISIBLE? View.VISIBLE : View.INVISIBLE);
				break;
			case 12:	// flash all arrows
				ptArrowUp.setVisibility(ptArrowUp.getVisibility() == View.VISIBLE? View.GONE : View.VISIBLE);
				ptArrowDown.setVisibility(ptArrowDown.getVisibility() == View.VISIBLE? View.GONE : View.VISIBLE);
				ptArrowLeft.setVisibility(ptArrowLeft.getVisibility() == View.VISIBLE? View.GONE : View.VISIBLE);
				ptArrowRight.setVisibility(ptArrowRight.getVisibility() == View.VISIBLE? View.GONE : View.VISIBLE);
				break;
			case 13:	// hide all arrows
				ptArrowUp.setVisibility(View.INVISIBLE);
				ptArrowDown.setVisibility(View.INVISIBLE);
				ptArrowLeft.setVisibility(View.INVISIBLE);
				ptArrowRight.setVisibility(View.INVISIBLE);
				arrowTicks += 2;
				break;
			default:
				break;
		}
		
		if(arrowTicks > 2){
			ptArrowUp.setVisibility(View.INVISIBLE);
			ptArrowDown.setVisibility(View.INVISIBLE);
			ptArrowLeft.setVisibility(View.INVISIBLE);
			ptArrowRight.setVisibility(View.INVISIBLE);	
			showPtArrow = false;
			arrowTicks = 0;
		}
	}

	/**
	 * Uses GONE, unlike flashPTArrow's INVISIBLE, and clears showPtArrow.
	 */
	public void hidePTArrow()
	{
		ptArrowUp.setVisibility(View.GONE);
		ptArrowDown.setVisibility(View.GONE);
		ptArrowLeft.setVisibility(View.GONE);
		ptArrowRight.setVisibility(View.GONE);
		showPtArrow = false;
	}
	
	/**
	 * Menus are dismissed before the relayout. b_transverse records the orientation and
	 * updateLayout resizes the view area and reattaches the camera. Any other orientation value
	 * leaves the layout as it is.
	 */
	@Override
	public void onConfigurationChanged(Configuration arg0)
	{

		super.onConfigurationChanged(arg0);
		
		Configuration config = getResources().getConfiguration();
		
		// the menus only exist for the current PT type
		if (ptMainMenu != null)
			ptMainMenu.dismiss();
		if (ptRecordMenu != null)
			ptRecordMenu.dismiss();
		if (ptResetMenu != null)
			ptResetMenu.dismiss();	
		switch(config.orientation)
        {
            case Configuration.ORIENTATION_LANDSCAPE:
            	b_transverse=true;
                updateLayout();
                break;
            case Configuration.ORIENTATION_PORTRAIT:            	
            	b_transverse=false;
                updateLayout();
                break;             
        } 
		
	}

	/**
	 * Keeps the screen on, lifts StrictMode thread checks with permitAll, shows a one-second
	 * loading dialog, then reads the extras and the current device. Views are built before
	 * updateLayout and setupFunctionButtons read them. Sound defaults to on when supported,
	 * listeners are registered and AV starts, and the PT menus are built last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		wait_dialog = ProgressDialog.show(this, getString(R.string.btn_load),
				getString(R.string.btn_load) + "...", true);
		new CountDownTimer(1000, 100) {
			
			@Override
			public void onTick(long millisUntilFinished)
			{
				
			}
			
			@Override
			public void onFinish()
			{
				wait_dialog.dismiss();
			}
		}.start();
		
		
		Intent intent = getIntent();
		playbackTime = intent.getLongExtra("PlaybackTime", 0);
		ActivityMain.m_bFromEventNotify = intent.getBooleanExtra("FromEventNotify", false);
		
		P2PDevHelper helper = P2PDevHelper.getInstance(this);
		device = (P2PDevSDK)helper.getCurrentDevice();
		cameraChannel = helper.getCurrentCameraChanne();
		// An empty helper or a missing device sends the user back to ActivityMain and stops here,
		// so the code below can assume device is set.
		if ( helper.isEmpty() || (device == null) )
		{
			intent = new Intent();
			intent.setClass(this, ActivityMain.class);
			startActivity(intent);
			finish();
			return;
		}
		
		initViews();
			
		actionBarTitle.setText(getText(R.string.app_name).toString());

		this.updateLayout();
		setupFunctionButtons();
		
		if(this.device.isAudioSupported())
		{
			Log.d("JswTest", "SetSoundOn");
			soundOn = true;
			updateSoundButton(true);
		}
		
		this.device.setContext(this);
		fpsFrames = 0;
		
		// Marks the device as shown in live view; quitLiveView clears the flag.
		this.device.m_bEnterLiveView = true;
		cameraIndexSpinner.setEnabled(true);
		device.regAVListener(this);
		device.regRecvIOCtrlListener(this);
		device.startAV(ActivityMain.m_LiveViewType, (byte)cameraChannel, playbackTime);
		
		if(soundOn)
		{
			new Thread( ()-> { startAudioOnLaunch(); } ).start();				
		}
		timerTicks = 0;
		
		cameraIndexSpinner.setEnabled(true);
		cameraIndexSpinner.setSelection(cameraChannel);
		
		PtAction();
	}
	/**
	 * Resets the event-notify flag that onStop checks.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityMain.m_bFromEventNotify = false;
		super.onDestroy();
	}
	/**
	 * Back tears down and finishes before the default key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if ( (KeyEvent.KEYCODE_BACK == keyCode) ) {
			quitLiveView();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Stops any intercom retry timer so it does not keep calling the device while paused.
	 */
	@Override
	protected void onPause()
	{
		if(usePtTimer && intercomTimer != null) {
			intercomTimer.cancel();
			intercomTimer = null;
		}
		super.onPause();
	}
	
	/**
	 * Wraps IO-control data in a handler message: what is the type, obj is the sender, and a
	 * non-null payload goes under the key data for eventHandler to read.
	 */
	@Override
	public void onRecvIOCtrlData(int type, Object obj, byte[] data)
	{
		DebugLog.v("JswTest", "ActivityLiveView - onRecvIOCtrlData, codeInfo = " + StatusString.get(type));
		Message msg = eventHandler.obtainMessage();
		msg.what = type;
		msg.obj = obj;
			
		if(data != null)
		{
			Bundle bundle = new Bundle();
			bundle.putByteArray("data", data);
			msg.setData(bundle);
		}
        eventHandler.sendMessage(msg);
	}
	/**
	 * Leaving the screen tears down the session, unless the screen was opened from an event
	 * notification.
	 */
	@Override
	protected void onStop()
	{ 
		if ( !ActivityMain.m_bFromEventNotify ) {
			quitLiveView();
		}
		
		super.onStop();
	}
	/**
	 * Every second call measures FPS over the frames counted since the last measurement. If the
	 * keyguard is active, it then posts the screen-lock code, and the handler quits and finishes.
	 */
	@Override
	public void onTimerUpdate()
	{
		timerTicks++;
		if(timerTicks % 2 == 0)
		{
			timerTicks = 0;
			calculateFPS(2);
			if (isScreenLocked(this) == true)
			{ // notify app to do stop operation
				Message msg = eventHandler.obtainMessage();
				msg.what = INFO_CODE_ANDROID_SCREEN_LOCK;
				msg.obj = device;
				eventHandler.sendMessage(msg);
				
			}
		}
	}

	/**
	 * Hides all arrows and shows the one for ptDirection (none for other values). After 300 ms
	 * hidePTArrow hides them again.
	 */
	public void showPTArrow()
	{
		ptArrowUp.setVisibility(View.GONE);
		ptArrowDown.setVisibility(View.GONE);
		ptArrowLeft.setVisibility(View.GONE);
		ptArrowRight.setVisibility(View.GONE);
		switch (ptDirection)
		{
			case 1:		// up
				ptArrowUp.setVisibility(View.VISIBLE);
				break;
			case 2:		// down
				ptArrowDown.setVisibility(View.VISIBLE);
				break;
			case 3:		// left
				ptArrowLeft.setVisibility(View.VISIBLE);
				break;
			case 4:		// right
				ptArrowRight.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
		showPtArrow = true;
		new CountDownTimer(300, 100){

			@Override
			public void onFinish()
			{
				hidePTArrow();
			}

			@Override
			public void onTick(long millisUntilFinished)
			{
			}
			
		}.start();
	}
	
	/**
	 * Both AV info callbacks forward the type, both parameters and the sender to eventHandler
	 * unchanged.
	 */
	@Override
	public void updateAVInfo(int type, Object obj, int param1, int param2)
	{
		DebugLog.v("JswTest", "ActivityLiveView - updateAVInfo, codeInfo = " + StatusString.get(type));
		eventHandler.obtainMessage(type, param1, param2, obj).sendToTarget();
	}
	@Override
	public void updateAVInfo2(int type, Object obj, int param1, int param2)
	{
		DebugLog.v("JswTest", "ActivityLiveView - updateAVInfo2, codeInfo = " + StatusString.get(type));
		eventHandler.obtainMessage(type, param1, param2, obj).sendToTarget();

	}
	/**
	 * The bitmap is not used here: the frame is only counted, and 5212 is posted so the offline
	 * overlay hides.
	 */
	@Override
	public void updateVFrame(Bitmap bm, Object obj)
	{
		addFPSCount();
		eventHandler.obtainMessage(5212).sendToTarget();
	}	
}
