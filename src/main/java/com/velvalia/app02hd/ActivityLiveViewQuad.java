/*
 * Shows up to four camera live streams in a grid, with a one-cell mode that adds a control bar.
 * onCreate builds four LiveCell objects from the layout and reads each cell's device index from
 * the launching intent. onResume binds every cell whose index is valid to a device from
 * P2PDevHelper, registers the activity as its listener and starts its stream; onPause undoes all
 * of this and stops the timer. Device callbacks are reposted to messageHandler, which finds the
 * cell by device identity and updates that cell's views. A one-second timer refreshes frame-rate,
 * byte-rate and session text every second tick.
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
import android.graphics.SurfaceTexture;
import android.media.MediaScannerConnection;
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
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.AVS360.Avisonic.player.SphericalVideoPlayer;
import com.torriza.sighthd.R;
import com.lorsatec.view.LiveStreamHelper;
import com.lorsatec.view.TouchedTextureView;
import com.lorsatec.view.TouchedView;
import com.p2p.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.p2p.extend.Ex_IOCTRLLightControl;
import com.p2p.extend.Ex_IOCTRLSensorSetup;
import com.p2p.extend.Packet;
import com.p2p.extend.SensorInfo;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.model.ModelHelper;
import com.velvalia.utility.TimerRefresh;
import com.util.Styles;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The activity is the AV listener, the IO-control listener and the timer target for every bound
 * device at once, so each incoming callback must carry its device for the cell lookup to work.
 */
@SuppressWarnings("deprecation")
public class ActivityLiveViewQuad extends Activity 
implements IAVListener, IRecvIOCtrlListener, TimerRefresh.IUpdate {
	
	private String tag = ActivityLiveViewQuad.class.getSimpleName();	
	private Context context;
	/**
	 * Filled by initViews with four cells in layout order, so a cell's list index is the index
	 * handed to its video view and compared in toggleSingleCell; null until onCreate runs.
	 */
	private List<LiveCell> cells = null;
	/**
	 * Gates the extra logging and whether createCell registers the long-click handler on the
	 * session-info area.
	 */
	private boolean debugMode = false;
	/**
	 * True while one cell fills the screen; startVideo and onLayoutChanged read it, and
	 * toggleSingleCell flips it.
	 */
	private boolean singleCellMode = false;
	/**
	 * Alternates between 1 and 0, because onTimerUpdate resets it on every even value.
	 */
	private int tickCount = 0;	
	
	private ImageView quadImage;
	/**
	 * Calls onTimerUpdate once started; onResume starts it at 1000 ms and onPause stops it.
	 */
	protected TimerRefresh timerRefresh = new TimerRefresh(this);
	
	/**
	 * setResult runs first, so the caller receives RESULT_OK however the activity is later left.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        context = this;
        setResult(RESULT_OK);
       
        initViews();
    }

	/**
	 * Cells are bound afresh on each resume because onPause unbinds them all.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.i(tag, "onResume");
		
		startAllCells();
		timerRefresh.startTimer(1000);
	}

	/**
	 * Unbinding here clears each cell's device, so no callbacks reach this activity while it is
	 * paused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(tag, "onPause");
		
		stopAllCells();
		timerRefresh.stopTimer();
	}
	
	/**
	 * The back key is only logged; the default handling still closes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (debugMode)
				Log.d(tag, "onKeyDown(): KeyEvent.KEYCODE_BACK");
		}

        return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Packs the callback into a Message with what=msgType, arg1=what, arg2=type and obj=device;
	 * the handler relies on this layout, e.g. reading width from arg1 and height from arg2 for
	 * 5112.
	 */
	@Override
	public void updateAVInfo(int msgType, Object obj,
			int what, int type) 
	{
		messageHandler.obtainMessage(msgType, what, type, obj).sendToTarget();
	}
	
	/**
	 * Bitmaps passed here are dropped; frame counting uses the 5115 message instead.
	 */
	@Override
	public void updateVFrame(Bitmap bitmap, Object obj) {
		
	}

	/**
	 * Uses exactly the same message layout as updateAVInfo.
	 */
	@Override
	public void updateAVInfo2(int msgType, Object obj,
			int what, int type) {
		
		messageHandler.obtainMessage(msgType, what, type, obj).sendToTarget();
	}
	

	/**
	 * arg1 and arg2 stay 0 here; the payload goes into the Bundle under "data", the key the
	 * handler reads back. With no payload the handler sees an empty Bundle and data stays null.
	 */
	@Override
	public void onRecvIOCtrlData(int msgType, Object obj, byte[] data) 
	{		
		Message msg = messageHandler.obtainMessage();
		msg.what = msgType;
		msg.obj = obj;
		if (data != null) {
			Bundle bd = new Bundle();
			bd.putByteArray("data", data);
	        msg.setData(bd);
		}
		
		messageHandler.sendMessage(msg);
	}
	
	/**
	 * With the 1000 ms timer the body runs every two seconds, so rates are divided by 2. Example:
	 * 50 frames counted gives 25.0 fps, and totals going from 1,000,000 to 1,400,000 bytes give
	 * 200,000 bytes per second.
	 */
	@Override
	public void onTimerUpdate() {
		tickCount++;
		
		if (tickCount % 2 == 0 ) {
			tickCount = 0;
			for (LiveCell cell : cells) {				
				if (cell != null) {
					// The session text is built before the new fps and byte rate are computed, so
					// it shows the values from the previous two-second period.
					updateSessionInfo(cell);
					computeFrameRate(cell, 2);
					
					// Unbound cells have no device, so their byte counters stay unchanged.
					if (cell.device != null) {
						cell.totalReceived = cell.device.getTotalReceiveAvData();
						cell.bytesPerSecond = (cell.totalReceived - cell.lastTotalReceived) / 2;
						cell.lastTotalReceived = cell.totalReceived;
					}
				}
			}
		}
	}
	
	/**
	 * Built during construction on the main thread, so it runs callbacks on the main looper, where
	 * the views may be touched. msg.obj is cast to P2PDev; a null obj matches the first cell with
	 * no bound device, not no cell. Returning false from default lets unknown codes fall through.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) 
		{
			LiveCell cell = findCell((P2PDev) msg.obj);
			
			Bundle bd = msg.getData();
			byte[] data = null;
			if (bd != null)
				data = bd.getByteArray("data");
			
			switch (msg.what) {
			
			case 8:		// ignored
				break;
				
			// Replaces the whole list; showPtzDialog refuses to open until this has arrived at
			// least once.
			case 181: {		// stored PTZ positions
				if (data == null || cell == null)
					break;
				
				cell.sensorList = new Ex_IOCTRLSensorSetup().getStoredPositionList(data);
				
				break;
			}
				
			// Needs no matching cell. With three or more active users it shows a dialog that
			// cannot be dismissed by an outside touch, and its OK button stops every cell.
			case 101: {		// device info, checks the number of active users
				if (data == null || data.length < 32)
					break;
				
				Ex_IOCTRLGetOnetDevInfoResp resp = new Ex_IOCTRLGetOnetDevInfoResp(data, 0);
				
				if (resp.getUserActive() >= 3) {
		    		AlertDialog dlg = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT)
	    			.setMessage(R.string.tips_connection_full)
			    	.setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)), 
			    		(dialog, which) -> onConnectionFullOk(dialog, which))
			    	.create();
		    		
		    		dlg.setCanceledOnTouchOutside(false);
		    		dlg.show();
		    	}
				break;
			}
				
			// arg1 carries the cell index to switch to.
			case 100:		// switch between quad and single cell view
				toggleSingleCell(msg.arg1);
				break;
				
			// The first frame after an outage hides the offline overlay; each frame then adds to
			// the count that computeFrameRate turns into fps.
			case 5115:		// a frame arrived
				if (cell == null)
					break;
				
				if (cell.offlineLayout.getVisibility() == View.VISIBLE) {
					cell.offlineLayout.setVisibility(View.GONE);
				}
				
				countFrame(cell);
				break;

			// updateCellOffline decides from the device's own m_nConnInfo, not from this message
			// code.
			case 5099:		// connected
				if (cell != null) {
					updateCellOffline(cell, msg.what);
					
					Log.d(tag, "handler, CONN_INFO_CONNECTED");
				}
				
				break;

			case 5002: 
			case 5003: 
			case 5004: 
			case 5005: {	// connection state changes
				if (cell != null) {
					updateCellOffline(cell, msg.what);
				}
				
				break;
			}
			// The views are updated before abnormalDisconn so the overlay reflects the device
			// state first.
			case 5006: {	// session closed
				if (cell != null) {
					updateCellOffline(cell, msg.what);
					
					Log.e(tag, "handler, CONN_INFO_SESSION_CLOSED");
					
					if (cell.device != null)
						cell.device.abnormalDisconn();
				}
				
				break;
			}
				
			// Reads the result from the third byte: 0 shows the rejected toast, 1 the granted
			// toast, and any other value shows nothing.
			case 143: {		// door lock response
				if (data == null)
					break;
				
				if (data[2] == 0)
					Toast.makeText(context, R.string.toast_rvdp_door_lock_action_rejected, Toast.LENGTH_SHORT).show();
				else if (data[2] == 1)
					Toast.makeText(context, R.string.toast_rvdp_door_lock_action_granted, Toast.LENGTH_SHORT).show();
					

				break;
			}
				
			// A status of 1 means on; onLightControlSupported applies it only while the cell is
			// still waiting for this response.
			case 193: {		// light control setting
				Ex_IOCTRLLightControl resp = new Ex_IOCTRLLightControl();
				
				if (data != null)
					resp.setData(data);
				
				if (data != null && cell != null) {
					cell.onLightControlSupported(resp.getLightStatus() == 1 ? true : false);
				}
				
				break;
			}
			
			// Only handled in quad view type 1. arg2 is stored as recordState, which
			// startManualRecord also checks; the icon shows only when recording and the model can
			// record.
			case 5114:		// recording state report
				if (ActivityMain.m_LiveViewType != 1 || cell == null)
					break;

				cell.recordState = msg.arg2;

				if (cell.recordState == 1 && (
						cell.device.getParams().isSupportRecordNow()
						|| cell.device.isManualRecable())) {
					cell.imvRecIcon.setVisibility(View.VISIBLE);
				} else {
					cell.imvRecIcon.setVisibility(View.INVISIBLE);
				}
				break;
				
			case 5112: {	// video resolution
				// The stored size changes only when both dimensions are positive and either differs
				// from the current one. It is shown as, for example, "1280X720".
				if (cell != null && msg.arg1 > 0 && msg.arg2 > 0
						&& (msg.arg1 != cell.videoWidth || msg.arg2 != cell.videoHeight)) { 
					Log.i(tag, "AV_RESOLUTION changed, " + "current:" + cell.videoWidth + "x" + cell.videoHeight
						+ " new:" + msg.arg1 + "x" + msg.arg2);
					
					cell.videoWidth = msg.arg1;
					cell.videoHeight = msg.arg2;
				}
				
				// Runs even when the size did not change, so a repeated report still refreshes the
				// label.
				if (cell != null && cell.videoWidth != 0 && cell.videoHeight != 0) {
					String str = String.format(Locale.US, "%dX%d", cell.videoWidth, cell.videoHeight);
					cell.tvResolution.setText(str);
				}
				
				break;
			}
				
			// arg1 is the sample count and arg2 the connection type (0 direct, 1 relay, as
			// updateSessionInfo reads it). A known resolution is redrawn; otherwise the session
			// text is refreshed.
			case 5111:		// session info
				if (cell == null) {
					break;
				}
				
				cell.sampleCount = msg.arg1;
				cell.connectionType = msg.arg2;
				
				if (cell.videoWidth != 0 && cell.videoHeight != 0) {
					String str = String.format(Locale.US, "%dX%d", cell.videoWidth, cell.videoHeight);
					cell.tvResolution.setText(str);
				} else {
					updateSessionInfo(cell);
					
				}
				break;
				
			// Only shows the overlay; the next frame message hides it again.
			case 5213:		// offline
				if (cell == null)
					break;
								
				cell.offlineLayout.setVisibility(View.VISIBLE);
				break;
				
			case 5116:
				Log.w(tag, "handler, INFO_TRY_AGAIN_LATER");
				break;
			
			default: 
				return false;
			}
			
			return true;
		}

		// Unbinds every cell but leaves the activity open.
		private void onConnectionFullOk(DialogInterface dialog, int which) {
			stopAllCells();
		}      
		
	});

	/**
	 * Wires one grid quadrant to its views. A null holder gives a cell with no views at all.
	 */
	private LiveCell createCell(View holder) {
		LiveCell cell = new LiveCell();
		
		if (holder == null)
			return cell;
		
		
		cell.cellView = holder;
		cell.flFrame = (RelativeLayout) holder.findViewById(R.id.liveCellFrameRoot);
		cell.flFrame.setBackgroundColor(getResources().getColor(R.color.black));
		
		cell.imvIntercomIcon = (ImageView) holder.findViewById(R.id.liveCellUsingIntercom);
		cell.imvRecIcon = (ImageView) holder.findViewById(R.id.liveCellRecordingNow);
		cell.offlineLayout = (LinearLayout) holder.findViewById(R.id.liveCellOffline);
		cell.tvResolution = (TextView) holder.findViewById(R.id.liveCellResolution);
		cell.tvSessionInfo = (TextView) holder.findViewById(R.id.liveCellSessionInfo);
		cell.successfulModeView = (TouchedView) holder.findViewById(R.id.liveCellTochvLiveView);
		cell.successfulModeTexView = (TouchedTextureView) holder.findViewById(R.id.liveCellTochvHwDecodeLiveView);
		cell.sphericalVideoPlayer = (SphericalVideoPlayer) holder.findViewById(R.id.spherical_video_player);
		cell.flControllerStub = (ViewStub) holder.findViewById(R.id.layout_stub);
		cell.llSessionInfoSet = (LinearLayout) holder.findViewById(R.id.liveCellSessionInfoSet);
		
		// tag the view with its cell so the long click can find the cell
		cell.llSessionInfoSet.setTag(cell);
		if (debugMode)
			cell.llSessionInfoSet.setOnLongClickListener(longClickListener);
		
		return cell;
	}

	
	private View.OnLongClickListener longClickListener = (view) -> onCellLongClick(view);
	
	/**
	 * Flips the shared engineering flag in ActivityMain, which startVideo also reads on the next
	 * start, then redraws this cell's session text.
	 */
	private boolean onCellLongClick(View view) {
		LiveCell cell = (LiveCell) view.getTag();
		
		ActivityMain.b_Engineering_type = !ActivityMain.b_Engineering_type;
		updateSessionInfo(cell);
		
		return true;
	}
	
	/**
	 * Shares the activity's monitor with computeFrameRate, so a count cannot be lost between
	 * reading and resetting the counter.
	 */
	private synchronized void countFrame(LiveCell cell) {
		cell.frameCounter++;
	}
	
	/**
	 * Divides the frames seen since the last call by the period and restarts the count. Example:
	 * 37 frames over 2 seconds gives 18.5 fps; a period of zero or less leaves both values
	 * untouched.
	 */
	private synchronized void computeFrameRate(LiveCell cell, int periodInSecond) {
		if (periodInSecond <= 0)
			return;
		
		cell.fps = cell.frameCounter * 1.0 / periodInSecond;
		cell.frameCounter = 0;
	}
	
	/**
	 * Uses Locale.US so the decimal separator is always a dot, e.g. 18.5.
	 */
	private String formatFps(double fps) {
		return String.format(Locale.US, "%.1f", fps);
	}
	
	/**
	 * Per-quadrant state: the bound device (null while unbound), its views, stream statistics and
	 * the control bar, which is inflated from a ViewStub on first bind.
	 */
	private class LiveCell {
		/**
		 * sessionState, pendingCount and startTime are passed to startVideo and are reset in
		 * bindDevice before each start.
		 */
		private int sessionState = 1;
		/**
		 * Stays -1 until a 5111 message arrives; updateSessionInfo leaves the text unchanged for
		 * any value other than 0 or 1.
		 */
		private int connectionType = -1;
		private int sampleCount = 0;
		private int videoWidth = 0;
		private int videoHeight = 0;			
		/**
		 * Index into P2PDevHelper's device list, read from the intent; -1 or an out-of-range value
		 * leaves the cell unbound.
		 */
		private int segmentIndex = -1;
		private int pendingCount = 0; 
		private int frameCounter = 0;
		private double fps = 0d;
		private long bytesPerSecond = 0l;
		private long totalReceived;
		private long lastTotalReceived = 0l;
		private long startTime = 0;
		private int recordState = 0;
		private boolean audioOn = false;
		private boolean lightOn = false;
		private boolean doGetLightControlResp = false;
		private boolean b_isFishEyeMode = false;
		private List<SensorInfo> sensorList = null;
		private P2PDev device = null;
		
		// views
		private View cellView = null;
		private TouchedView successfulModeView = null;
		private TouchedTextureView successfulModeTexView = null;		
		private RelativeLayout flFrame = null;
		private LinearLayout offlineLayout = null;
		private ImageView imvIntercomIcon = null;
		private ImageView imvRecIcon = null;
		private TextView tvResolution = null;
		private TextView tvSessionInfo = null;
		private LinearLayout llSessionInfoSet = null;
		
		private ViewStub flControllerStub = null;
		private View controllerView = null;
		
		private SphericalVideoPlayer sphericalVideoPlayer;		
		
		private TextView optionSnapshot = null;
		private TextView btnSound = null;
		private TextView btnRecMan = null;		
		private TextView ptzButton = null;
		private TextView optionIntercomm = null;
		private TextView btnLight = null;

		private TextView txtDoorLock1 = null;
		private TextView txtDoorLock2 = null;
		
		/**
		 * Handed to the spherical player's render thread in initRenderer; message 1 passes the
		 * player's decode surface to the bound device.
		 */
		private Handler glHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message message) {
				switch (message.what) {
				case 1:
					device.setSurface(sphericalVideoPlayer.getVideoDecodeSurface());
					return true;					
				}
				return false;
			}
		});
		
		/**
		 * Each listener finds its cell through the view tag that initControllerViews sets to this
		 * cell.
		 */
		private View.OnClickListener optionSnapshotOnClickListener = (view) -> ((LiveCell) view.getTag()).takeSnapshot();
		private View.OnClickListener btnSoundOnClickListener = (view) -> onSoundClicked(view);
		
		private View.OnClickListener btnRecOnClickListener = (view) -> onRecordClicked(view);
		private View.OnClickListener btnPtzOnClickListener = (view) -> onPtzClicked(view);
		private View.OnTouchListener optionIntercommOnTouchLister = (view, event) -> onIntercommTouched(view, event);
		
		private View.OnClickListener btnLightClickListener = (view) -> toggleLight(view);
		private View.OnClickListener btnDoorLock1OnClickListener = (view) -> onDoorLock1Clicked(view);
		private View.OnClickListener btnDoorLock2OnClickListener = (view) -> onDoorLock2Clicked(view);
		private View.OnLayoutChangeListener cellLayoutListener =
				(view, left, top, right, bottom, leftWas, topWas, rightWas, bottomWas) -> onLayoutChanged(
						view, left, top, right, bottom, leftWas, topWas, rightWas, bottomWas);
		
		/**
		 * A single tap on a cell's video view switches between quad and single-cell mode for that
		 * cell's index.
		 */
		LiveStreamHelper.LiveViewTouchEvent touchEvent = new LiveStreamHelper.LiveViewTouchEvent() {
			
			@Override
			public void onSingleTapUp(int which, MotionEvent event) {
				toggleSingleCell(which);
				
			}
			
			@Override
			public void onLongPress(int which, MotionEvent event) {		
			}
		};

		/**
		 * Works as push-to-talk: press starts the intercom and release stops it. Returning true on
		 * ACTION_DOWN is what makes the view receive the later ACTION_UP; performClick keeps
		 * accessibility click handling intact.
		 */
		private boolean onIntercommTouched(View view, MotionEvent event) {
			LiveCell cell = (LiveCell) view.getTag();
			if (cell.device == null)
				return false;

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				cell.onIntercommStartRequest();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				cell.onIntercommStopRequest();
			}

			view.performClick();
			return true;
		}

		private void onSoundClicked(View view) {
			LiveCell cell = (LiveCell) view.getTag();
			if (cell.device == null)
				return;

			cell.toggleSound();
		}

		private void onRecordClicked(View view) {
			LiveCell cell = (LiveCell) view.getTag();
			if (cell.device == null)
				return;

			cell.startManualRecord();
		}

		private void onPtzClicked(View view) {
			LiveCell cell = (LiveCell) view.getTag();
			if (cell.device == null)
				return;

			cell.showPtzDialog();
		}

		private void onDoorLock1Clicked(View view) {
			LiveCell cell = (LiveCell) view.getTag();
			if (cell.device == null)
				return;

			cell.openDoorLock1();
		}

		private void onDoorLock2Clicked(View view) {
			LiveCell cell = (LiveCell) view.getTag();
			if (cell.device == null)
				return;

			cell.openDoorLock2();
		}

		private void onIntercommStartRequest() {
			// -6004: the device is busy
			if (device.sendIOCtrl_intercomStart() == -6004) {
				Toast.makeText(context, R.string.toast_systembusy, Toast.LENGTH_SHORT).show();
			} else {
				// The intercom icon is shown for every return value other than the busy code.
				imvIntercomIcon.setVisibility(View.VISIBLE);
			}
		}

		private void onIntercommStopRequest() {
			imvIntercomIcon.setVisibility(View.INVISIBLE);
			device.sendIOCtrl_intercomStop();
		}

		/**
		 * Checks run in order: no manual-record capability shows the no-SD-card tip, then states
		 * 1, 2 and 3 each show their own tip, and only any other state starts recording.
		 */
		private void startManualRecord() {
			if (device == null)
				return;

			if (!device.isManualRecable()) {
				Alert.showToast(context, getText(R.string.tips_format_no_sdcard).toString());
				return;
			}

			if (recordState == 1) { // recording now
				Alert.showToast(context, getText(R.string.tips_sdcard_recording).toString());
			}
			else if (recordState == 2) { // formatting
				Alert.showToast(context, getText(R.string.tips_sdcard_formating).toString());
			}
			else if (recordState == 3) { // no SD card
				Alert.showToast(context, getText(R.string.tips_format_no_sdcard).toString());
			}
			else {
				device.manuRecStart();
			}
		}
		
		/**
		 * Called on a new thread from toggleSound, so the device call stays off the main thread.
		 */
		private void startAudio() {
			device.audioStart();
		}

		private void stopAudio() {
			device.audioStop();
		}

		/**
		 * Does nothing until initControllerViews has inflated the control bar.
		 */
		void setControllerVisibility (int visibility) {
			if (controllerView != null) {
				controllerView.setVisibility(visibility);
			}
		}

		void setCellVisibility (int visibility) {
			if (cellView != null) {
				cellView.setVisibility(visibility);
			}
		}

		/**
		 * Audio is restarted only if the user left sound on.
		 */
		void startVideoPlay() {
			device.videoStart();
			if (audioOn) {
				device.audioStart();
			}
		}
		
		/**
		 * The bitmap comes from whichever view is drawing: the spherical player in fish-eye mode,
		 * the texture view when hardware decoding is on, otherwise the software view's last frame.
		 * The file goes into a "snapshot" folder on external storage and is then media-scanned so
		 * that gallery apps can list it.
		 */
		private void takeSnapshot() {
			if (!ActivityLiveView.isSDCardValid()) {
				Alert.showToast(context, getText(R.string.tips_save1).toString());
			} else {
				File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/snapshot");
				if (!path.exists()) {
					try {
						path.mkdir();
					} catch (SecurityException e) {
						return;
					}
				}

				String filename = path.getAbsoluteFile().toString() + "/" + ActivityLiveView.getFileNameWithTime();
				Bitmap bitmap = null;

				if (b_isFishEyeMode) {
					if (sphericalVideoPlayer != null) {
						bitmap = sphericalVideoPlayer.getBitmap();
					}
				}
				else if (device != null && device.isUseHWDecoder()) {
					if (successfulModeTexView != null)
						bitmap = successfulModeTexView.getBitmap();
				}
				else {
					if (successfulModeView != null)
						bitmap = successfulModeView.getLastFrame();
				}

				// A missing bitmap counts as a failed save and shows the failure toast.
				boolean ok = (bitmap == null) ? false : ActivityLiveView.saveImage(filename, bitmap);

				if (ok) {
					MediaScannerConnection.scanFile(context,
							new String[] {filename}, null,
							(path1, uri) -> {});

					Alert.showToast(context, getText(R.string.tips_snapshot1).toString());
				} else {
					Alert.showToast(context, getText(R.string.tips_snapshot0).toString());
				}
			}
		}

		/**
		 * The flag and button change at once; the device call is then made on a new thread.
		 * Without a sound button or device nothing changes.
		 */
		private void toggleSound() {
			if (btnSound == null) {
				return;
			}

			if (device == null)
				return;

			audioOn = !audioOn;
			updateSoundButton(audioOn);

			if (audioOn) {
				new Thread(() -> startAudio()).start();
			} else {
				new Thread(() -> stopAudio()).start();
			}
		}

		/**
		 * Each of the three slots is lit and given a go-to action only if the list has that index
		 * and the entry is enabled; the record buttons always work. The calibration and cancel
		 * buttons get listeners but are hidden.
		 */
		private void showPtzDialog() {
			if (sensorList == null) {
				Log.w(tag, "btnPtzOnClickListener, sensor list not ready.");
				return;
			}

			int color = getResources().getColor(R.color.black);
			
			final Dialog dlg = new Dialog(context, R.style.ptzDialog);
			dlg.setContentView(R.layout.ptz_control);
			dlg.findViewById(R.id.btnRecordPoint1).setOnClickListener(
					(view) -> onRecordPoint1(dlg, view));
			dlg.findViewById(R.id.btnRecordPoint2).setOnClickListener(
					(view) -> onRecordPoint2(dlg, view));
			dlg.findViewById(R.id.btnRecordPoint3).setOnClickListener(
					(view) -> onRecordPoint3(dlg, view));

			if (sensorList.size() > 0 && sensorList.get(0).isEnable()) {
				((ImageView) dlg.findViewById(R.id.ivPtzPoint1))
				.setImageResource(R.drawable.btn_selor_point1);
				((TextView) dlg.findViewById(R.id.tvPtzPoint1))
				.setTextColor(color);
				dlg.findViewById(R.id.ptzLlGoToPoint1).setOnClickListener(
						(view) -> onGoToPoint1(dlg, view));
			}
			
			if (sensorList.size() > 1 && sensorList.get(1).isEnable()) {
				((ImageView) dlg.findViewById(R.id.ivPtzPoint2))
				.setImageResource(R.drawable.btn_selor_point2);
				((TextView) dlg.findViewById(R.id.tvPtzPoint2))
				.setTextColor(color);
				dlg.findViewById(R.id.ptzLlGoToPoint2).setOnClickListener(
						(view) -> onGoToPoint2(dlg, view));
			}
			
			if (sensorList.size() > 2 && sensorList.get(2).isEnable()) {
				((ImageView) dlg.findViewById(R.id.ivPtzPoint3))
				.setImageResource(R.drawable.btn_selor_point3);
				((TextView) dlg.findViewById(R.id.tvPtzPoint3))
				.setTextColor(color);
				dlg.findViewById(R.id.ptzLlGoToPoint3).setOnClickListener(
						(view) -> onGoToPoint3(dlg, view));
			}
				
			
			dlg.findViewById(R.id.btnCalibration).setOnClickListener(
					(view) -> onCalibrate(dlg, view));
			dlg.findViewById(R.id.btnCancelPtzSetting).setOnClickListener(
						(view) -> dlg.dismiss());
			
			dlg.findViewById(R.id.btnCalibration).setVisibility(View.GONE);
			dlg.findViewById(R.id.btnCancelPtzSetting).setVisibility(View.GONE);
			
			dlg.show();
		}
		
		/**
		 * Dialog slots 1 to 3 map to preset numbers 0 to 2.
		 */
		private void onRecordPoint1(Dialog dialog, View view) {
			recordPreset(0);
			dialog.dismiss();	
		}
		
		private void onRecordPoint2(Dialog dialog, View view) {
			recordPreset(1);
			dialog.dismiss();	
		}
		
		private void onRecordPoint3(Dialog dialog, View view) {
			recordPreset(2);
			dialog.dismiss();	
		}
		
		private void onGoToPoint1(Dialog dialog, View view) {
			sendPresetGoto(0);
			dialog.dismiss();	
		}
		
		private void onGoToPoint2(Dialog dialog, View view) {
			sendPresetGoto(1);
			dialog.dismiss();	
		}
		
		private void onGoToPoint3(Dialog dialog, View view) {
			sendPresetGoto(2);
			dialog.dismiss();	
		}
		
		private void onCalibrate(Dialog dialog, View view) {			
			dialog.dismiss();

			if (device == null)
				return;

			// 16: PTZ calibration
			device.sendIOCtrl_PTAction(16, 0);

			// The dialog cannot be cancelled, so the user waits out the full ten seconds the timer
			// runs.
			final ProgressDialog progDlg = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
			progDlg.setTitle("System Calibration");
			progDlg.setMessage("Please wait a moment...");
			progDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progDlg.setMax(10);
			progDlg.setProgress(1);
			progDlg.setCancelable(false);
			progDlg.setProgressNumberFormat(null);
			progDlg.setProgressPercentFormat(null);
			progDlg.show();

			new CountDownTimer(10000, 1000) {
				// Starts at 10 - 9 = 1, matching setProgress(1), and each tick adds one toward the
				// maximum of 10.
				int second = 10000 / 1000 - 9;

				public void onTick(long millisUntilFinished) {
					// Only used in the debug log; the bar follows the second counter instead.
					int progress = 10000 - (int) millisUntilFinished;

					second++;

					if (debugMode) Log.v(tag, "Calibration countdown " + progress + " " + second);

					progDlg.setProgress(second);
				}

				public void onFinish() {
					progDlg.dismiss();
				}
			}.start();
		}
		
		/**
		 * The order matters: the controller views must exist before updateSoundButton and
		 * applyCapabilities use btnSound and btnLight. Sound starts on only for models where
		 * isRVDP is true.
		 */
		private void bindDevice(P2PDev dev, int cellIndex) {
			device = dev;
			
			if (!device.isConnected())
	         {
				device.startConn(0);
	         }

			sessionState = 1;
			pendingCount = 0;
			startTime = 0;

			ModelHelper helper = device.getParams();
			
			// Fish-eye rendering needs both lens support and an SDK above Lollipop, that is API 22
			// or later.
			b_isFishEyeMode = helper.isSupportFishEyeLens() && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP;
			audioOn = helper.isRVDP();

			attachVideoView(dev, cellIndex);
			initControllerViews(helper);
			updateSoundButton(audioOn);
			applyCapabilities(helper);
		}
		
		/**
		 * The fetch requests are answered later through messageHandler: the sensor list arrives as
		 * 181 and the light setting as 193.
		 */
		private void applyCapabilities(ModelHelper helper) {
			if (b_isFishEyeMode) 
			{
				initRenderer();
			}
			
			if (P2PDevHelper.getInstance(context).isArmedSupport(device)) {
				device.sendIOCtrl_fetchArmSetting();
			}
			
			if (helper.isSupportPTZ()) {
				device.sendIOCtrl_fetchSensorList();
			}

			if (helper.isSupportLightAuto()) {
				updateLightButton(this);
			}
			else if (helper.isSupportLightControl()) {
				// The light button ignores clicks until the 193 reply arrives and
				// onLightControlSupported attaches the listener again.
				btnLight.setOnClickListener(null);
				doGetLightControlResp = true;
				device.sendIOCtrl_fetchLightControlSetting();
			}
		}
		
		/**
		 * A slot is marked enabled locally only when the send returned a positive value and the
		 * index exists in the list, so the next PTZ dialog lights that slot.
		 */
		private void recordPreset(int preset) {
			if (device == null)	
				return;
			
			// 13: record the current position as a preset
			int nRet = device.sendIOCtrl_PTAction(13, preset);
			
			if (sensorList != null && existSensorList(sensorList, preset) && nRet > 0)
				sensorList.get(preset).enablePosition(true);
		}

		private void sendPresetGoto(int preset) {
			// 12: go to a stored preset
			if (device != null)
				device.sendIOCtrl_PTAction(12, preset);
		}

		private boolean existSensorList(List<SensorInfo> list, int preset) {
			if (list != null && preset < list.size())
				return true;
			else 
				return false;
		}

		/**
		 * Loads the player settings, then starts the render thread once the texture surface exists
		 * and frees the player when the surface goes away.
		 */
		private void initRenderer() {
			InputStream rawConfig = getApplicationContext().getResources()
				    .openRawResource(com.AVS360.Avisonic.R.raw.setting_single);			
			
			// hand the player settings from the raw resource to the renderer
			try {
				sphericalVideoPlayer.setParameter(rawConfig);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			sphericalVideoPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
				
				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surface) {
					
				}
				
				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
					
				}
				
				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
					sphericalVideoPlayer.initRenderThread(surface, width, height, glHandler);
					
				}
				
				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
					sphericalVideoPlayer.releaseResources();
					return false;
				}
			});
			
			sphericalVideoPlayer.setVisibility(View.VISIBLE);
			// Removing the listener before adding it keeps repeated binds from stacking duplicate
			// layout listeners.
			cellView.removeOnLayoutChangeListener(cellLayoutListener);
			cellView.addOnLayoutChangeListener(cellLayoutListener);
		}
		
		/**
		 * Pushes the new size to the player only when the view has a positive size and both width
		 * and height differ from the old bounds; e.g. 640x360 to 1280x720 applies, while 640x360
		 * to 640x720 does not. The ratio is 2.0 in single-cell mode and 1.0 in the grid.
		 */
		private void onLayoutChanged(View view, int left, int top, int right,
																 int bottom, int leftWas, int topWas, int rightWas, int bottomWas) {
			if (sphericalVideoPlayer == null)
				return;
			
			if (view.getWidth() > 0 
					&& view.getHeight() > 0
					&& view.getWidth() != rightWas - leftWas
					&& view.getHeight() != bottomWas - topWas) {
				sphericalVideoPlayer.setPreviewScreenResolution(view.getWidth(), view.getHeight());
				sphericalVideoPlayer.setRatio(singleCellMode ? 2.0f : 1.0f);
			}
		}
		
		/**
		 * Exactly one of the three video views is left visible. The spherical player gets
		 * messageHandler with code 100, the code the handler treats as a view toggle with arg1 as
		 * the cell index.
		 */
		private void attachVideoView(P2PDev dev, int cellIndex) {
			if (b_isFishEyeMode) {
				sphericalVideoPlayer.attachCamera(messageHandler, 100, cellIndex);
				sphericalVideoPlayer.setVisibility(View.VISIBLE);				
				this.successfulModeView.setVisibility(View.GONE);
				this.successfulModeTexView.setVisibility(View.GONE);
			}
			else	
			{
				sphericalVideoPlayer.setVisibility(View.GONE);

				if (dev.isUseHWDecoder()) {
					if (successfulModeView != null)
						successfulModeView.setVisibility(View.GONE);
					
					if (successfulModeTexView != null) {
						successfulModeTexView.setVisibility(View.VISIBLE);
						successfulModeTexView.attachCamera(dev, cellIndex, touchEvent);
					}
				}
				else {
					if (successfulModeView != null) {
						successfulModeView.setVisibility(View.VISIBLE);
						successfulModeView.attachCamera(dev, cellIndex, touchEvent);
					}
					
					// The unused texture view also drops its surface listener.
					if (successfulModeTexView != null) {
						successfulModeTexView.setVisibility(View.GONE);
						successfulModeTexView.setSurfaceTextureListener(null);
					}					
				}
			}
			
			
		}
		
		/**
		 * Also pushes the state to the device; btnSound must already be set by
		 * initControllerViews.
		 */
		private void updateSoundButton(boolean on) {
			
			if (device != null) {
				device.setSound(on);
			}
			
			if (on) {
				btnSound.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_selor_sound_on, 0, 0);
				btnSound.setText(R.string.mute);
			}
			else {
				btnSound.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_selor_sound_off, 0, 0);
				btnSound.setText(R.string.unmute);
			}
		}
		
		/**
		 * The stub is inflated only once and later binds reuse controllerView. The bar starts
		 * hidden and appears only for the cell chosen in single-cell mode; each button is tagged
		 * with this cell and shown only when the model supports its feature.
		 */
		private void initControllerViews(ModelHelper helper) {
			if (flControllerStub == null)
				return;			
			

			if (controllerView == null) {
				flControllerStub.setLayoutResource(R.layout.liveview_controller);
				controllerView = flControllerStub.inflate();
			}
			controllerView.setVisibility(View.GONE);

			optionSnapshot = (TextView) controllerView.findViewById(R.id.txvSnapshot);
			if (optionSnapshot != null) {
				optionSnapshot.setTag(this);
				optionSnapshot.setOnClickListener(optionSnapshotOnClickListener);
				optionSnapshot.setVisibility(helper.isSupportCaptureLiveVideo() ? View.VISIBLE : View.GONE);
			}
			
			btnSound = (TextView) controllerView.findViewById(R.id.btnSound);
			if (btnSound != null) {
				btnSound.setTag(this);
				btnSound.setOnClickListener(btnSoundOnClickListener);
				btnSound.setVisibility(helper.isSupportAudio() ? View.VISIBLE : View.GONE);
			}

			btnRecMan = (TextView) controllerView.findViewById(R.id.txvRec);
			if (btnRecMan != null) {
				btnRecMan.setTag(this);
				btnRecMan.setOnClickListener(btnRecOnClickListener);
				btnRecMan.setVisibility(helper.isSupportRecordNow() ? View.VISIBLE : View.GONE);
			}

			ptzButton = (TextView) controllerView.findViewById(R.id.txvPTZ);
			if (ptzButton != null) {
				ptzButton.setTag(this);
				ptzButton.setOnClickListener(btnPtzOnClickListener);
				ptzButton.setVisibility(helper.isSupportPTZ() ? View.VISIBLE : View.GONE);
			}

			optionIntercomm = (TextView) controllerView.findViewById(R.id.txvIntercomm);
			if (optionIntercomm != null) {
				optionIntercomm.setTag(this);
				optionIntercomm.setOnTouchListener(optionIntercommOnTouchLister);
				optionIntercomm.setVisibility(helper.isSupportIntercom() ? View.VISIBLE : View.GONE);
			}
			
			//hide light button if no support
			btnLight = (TextView) controllerView.findViewById(R.id.txvLight);
			if (btnLight != null) {
				btnLight.setTag(this);				
				btnLight.setOnClickListener(btnLightClickListener);
				btnLight.setVisibility((helper.isSupportLightControl() || helper.isSupportLightAuto())
						? View.VISIBLE : View.GONE);
				if(helper.isSupportLightAuto())
					updateLightButton(this);
			}

			txtDoorLock1 = (TextView) controllerView.findViewById(R.id.txvDoorLock1);
			if (txtDoorLock1 != null) {
				txtDoorLock1.setTag(this);
				txtDoorLock1.setOnClickListener(btnDoorLock1OnClickListener);
				txtDoorLock1.setVisibility(helper.isSupportDoorLock1() ? View.VISIBLE : View.GONE);
			}

			txtDoorLock2 = (TextView) controllerView.findViewById(R.id.txvDoorLock2);
			if (txtDoorLock2 != null) {
				txtDoorLock2.setTag(this);
				txtDoorLock2.setOnClickListener(btnDoorLock2OnClickListener);
				txtDoorLock2.setVisibility(helper.isSupportDoorLock2() ? View.VISIBLE : View.GONE);
			}
		}

		private void openDoorLock1() {
		}

		private void openDoorLock2() {
		}

		/**
		 * Sends the opposite of the current state through whichever light command the model
		 * supports. The local state and button change only on a non-negative result, so with
		 * neither feature ret stays -1 and nothing changes.
		 */
		private void toggleLight(View view) {
			if (device == null)
				return;
			
			boolean lightOn = !this.lightOn;
			int ret = -1;
			
			if (device.getParams().isSupportLightAuto())
				ret = device.sendIOCtrl_LightAuto(lightOn);
			else if (device.getParams().isSupportLightControl())
				ret = device.sendIOCtrl_LightControl(lightOn);						
			
			if (ret >= 0) {
				this.lightOn = lightOn;
				updateLightButton(this);
			}								
		}
		
		/**
		 * Acts only on the first reply after applyCapabilities set the flag, so later 193 messages
		 * are ignored.
		 */
		private void onLightControlSupported(boolean lightOn) {
			if (doGetLightControlResp) {
				doGetLightControlResp = false;
				this.lightOn = lightOn;
				this.btnLight.setOnClickListener(btnLightClickListener);
				updateLightButton(this);
			}
		}
	}
	
	/**
	 * Keeps the screen on in full screen. The four holders are added in order, so cell i reads its
	 * device index from the intent extra "segment" + i, e.g. "segment2" for the third cell,
	 * defaulting to -1.
	 */
	private void initViews() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    	
    	cells = new ArrayList<LiveCell>();
    	    	
    	setContentView(R.layout.liveview_landscape);
    	quadImage = (ImageView) findViewById(R.id.liveview_img_quad);
    	
    	LiveCell cell = createCell(findViewById(R.id.liveViewCell1));
        cells.add(cell);  
    	
        LiveCell cell2 = createCell(findViewById(R.id.liveViewCell2));
        cells.add(cell2);  
        
        LiveCell cell3 = createCell(findViewById(R.id.liveViewCell3));
        cells.add(cell3);   
        
        LiveCell cell4 = createCell(findViewById(R.id.liveViewCell4));
        cells.add(cell4);  
        
        Intent intent = getIntent();        
        for (int i = 0; i < cells.size(); ++i) {
        	LiveCell qc = cells.get(i);
        	qc.segmentIndex = intent.getIntExtra("segment" + i, -1);
        }
	}
	
	/**
	 * Compares device references, not contents; unbound cells have a null device.
	 */
	private LiveCell findCell (P2PDev device) {
		for (LiveCell cell : cells) {
			if (cell.device == device)
				return cell;
		}
		
		return null;
	}
	
	private void startCellPlay(int index, LiveCell cell) {
		
		// The caller has already checked segmentIndex against the list size.
		P2PDev device = P2PDevHelper.getInstance(context).getMsDevs().get(cell.segmentIndex);
		
		if (device == null)
			return;
		
		// Listeners are registered before bindDevice, so replies to the fetch requests it sends
		// have a receiver. Hardware decoding is set before bindDevice picks a view using
		// isUseHWDecoder.
		device.regAVListener(this);
		device.regRecvIOCtrlListener(this);
		device.setHwDecodeEnable(MainApplication.getInstance().hardwareDecoderAccelerateEnabled());
		
		cell.bindDevice(device, index);
		startVideo(device, cell.sessionState, cell.pendingCount, cell.startTime);
	}
	
	/**
	 * View type 1 is also what the 5114 handler checks. A cell whose index is negative or not
	 * below the device count stays unbound.
	 */
	private void startAllCells() {
		// 1: quad live view
		ActivityMain.m_LiveViewType = 1;

		for (int i = 0; i < cells.size(); ++i)
	     {
			LiveCell cell = cells.get(i);
            cell.frameCounter = 0;
	         if (cell.segmentIndex >= 0 && cell.segmentIndex < P2PDevHelper.getInstance(context).getMsDevs().size())
	         {
	            startCellPlay(i, cell);
	         }
	     }
	}
	
	private void stopAllCells() {
		if (debugMode) Log.d(tag, "quit(): ");
         for (int i = 0; i < cells.size(); ++i) {
        	 disconnectCell(cells.get(i));
         }
	}
	
	/**
	 * Releases the view for the current decode path, unregisters both listeners and stops AV and
	 * audio if connected, only logging any error. Clearing the device last means findCell no
	 * longer matches this cell.
	 */
	private void disconnectCell(LiveCell cell) {
		if (cell.device == null) return;
		
		if (cell.b_isFishEyeMode)
		{
			cell.sphericalVideoPlayer.releaseResources();
		}
		else if (cell.device.isUseHWDecoder()) {
			if (cell.successfulModeTexView != null){
				cell.successfulModeTexView.deAttachCamera();
				cell.successfulModeTexView.setSurfaceTextureListener(null);
			}
		}
		else {
			if (cell.successfulModeView != null) {
				cell.successfulModeView.deAttachCamera();
			}
		}
		
		if (cell.device != null) {
			cell.device.unregRecvIOCtrlListener(this);
			cell.device.unregAVListener(this);
			
			if (cell.device.isConnected()) {
				try {
					cell.device.stopAV();
					cell.device.audioStop();
				} catch (Exception e) {
					Log.e(tag, "Fail to stop AV while Back To Device List");
				}
			}
		}
		// Undoes the flag that startVideo sets.
		if(cell.device != null)
			cell.device.m_bEnterLiveView = false;
		
		cell.device = null;
	}

	/**
	 * Leaving single-cell mode shows all cells, hides their bars, calls videoStart(3) and stops
	 * audio on each device. Entering it shows only the chosen cell and its bar, starts its video
	 * with audio if on, and stops video on the other cells.
	 */
	private void toggleSingleCell(int which) {
		if (which < 0 || which > cells.size())
			return;

		if (singleCellMode) {
			singleCellMode = false;

			if (quadImage != null) {
				quadImage.setVisibility(View.VISIBLE);
			}
			
			for (int i = 0; i < cells.size(); ++i) {
	        	 LiveCell c = cells.get(i);
				c.setCellVisibility(View.VISIBLE);
				c.setControllerVisibility(View.GONE);

				if (c.device != null) {
					c.device.videoStart(3);
					c.device.audioStop();
				}
	         }
		}
		else {
			singleCellMode = true;
			
			if (quadImage != null) {
				quadImage.setVisibility(View.GONE);
			}
			
			for (int i = 0; i < cells.size(); ++i) {
	        	 LiveCell c = cells.get(i);
				c.setCellVisibility(which == i ? View.VISIBLE : View.GONE);
				c.setControllerVisibility(which == i ? View.VISIBLE : View.GONE);

				if (c.device != null) {
					if (which == i)
						c.startVideoPlay();
					else
						c.device.videoStop();
				}
	         }
		}
	}
	
	/**
	 * Ignores the message code and reads the device's current state. Example: m_nConnInfo 5002
	 * clears both labels and shows the overlay, while 5099 or above hides it.
	 */
	private void updateCellOffline(LiveCell cell, int what) {
		if (cell.device != null) {
			// below 5099: not connected yet
			if (cell.device.m_nConnInfo < 5099) {
				cell.tvResolution.setText("");
				cell.tvSessionInfo.setText("");
				
				cell.offlineLayout.setVisibility(View.VISIBLE);
				cell.imvRecIcon.setVisibility(View.INVISIBLE);
			}
			else
				cell.offlineLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Needs btnLight, which exists only after initControllerViews has found it in the control bar.
	 */
	private void updateLightButton(LiveCell cell) {
		if (cell.lightOn) {
			cell.btnLight.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_selor_light_on, 0, 0);
			cell.btnLight.setText(getText(R.string.light_on).toString());
		}
		else {
			cell.btnLight.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.btn_selor_light_off, 0, 0);
			cell.btnLight.setText(getText(R.string.light_off).toString());
		}
	}
	
	/**
	 * Returns without changing the text unless connectionType is 0 or 1. With session info on, the
	 * text shows the sample count, fps and byte rate, e.g. "N=3, 25.0FPS", plus net speed and
	 * queue sizes; otherwise only a quality word replaces the numbers.
	 */
	private void updateSessionInfo(LiveCell cell) {
		if (cell == null)
			return;

		String strConnectionType = null;
		if (cell.connectionType == 0) {
			strConnectionType = getText(R.string.Direct_Connection).toString();
		} else if (cell.connectionType == 1) {
			strConnectionType = getText(R.string.Relay_Connection).toString();
		} else {
			return;
		}

		String info;

		if (CommonSettingsActivity.showSessionInfoEnabled()) {
			cell.llSessionInfoSet.setVisibility(View.VISIBLE);
			String humanReadableByteCount = Packet.humanReadableByteCount(cell.bytesPerSecond, true);
			info = String.format(Locale.US, "%s, N=%d, %sFPS, %s/s", strConnectionType,
					cell.sampleCount, formatFps(cell.fps), humanReadableByteCount);

			if (cell.device != null) {
				info += "\nNet speed:" + Packet.humanReadableByteCount(cell.device.getAvgReceiveAvDataBps(), true);
				info += "\nFIFO video:" + cell.device.getFifoVideo() + " audio:" + cell.device.getFifoAudio();
			}
		} else {
			cell.llSessionInfoSet.setVisibility(View.INVISIBLE);
			info = String.format(Locale.US, "%s, N=%d, %s", strConnectionType,
					cell.sampleCount, qualityText(cell.fps));
		}

		cell.tvSessionInfo.setText(info);
	}
	
	/**
	 * fps of 5 or less is Poor, above 5 and below 15 is Normal, and 15 or more is Good; e.g. 5.0
	 * gives Poor, 5.5 Normal and 15.0 Good.
	 */
	private String qualityText(double fps) {
		  String text = getText(R.string.Poor).toString();
		  
		  if (fps > 5 && fps < 15)
			  text = getText(R.string.Normal).toString();
		  else if (fps >= 15)
			  text = getText(R.string.Good).toString();
		  
		return text;
	}
	
	
	
	/**
	 * Marks the device as in live view before starting. The second startAV argument is 0 when the
	 * engineering flag or single-cell mode is set and 3 otherwise; pendingCount is passed in as
	 * the scale byte.
	 */
	private void startVideo(P2PDev device, int sessionState, int scale, 
			long startTime) {
		if (device != null) {
			device.m_bEnterLiveView = true;
			device.startAV(sessionState, ActivityMain.b_Engineering_type || singleCellMode ? 0 : 3 , (byte) scale, startTime, false);
		} else {
			Log.w(tag, "startPlayVideo, camera == null");
		}
	}
	
}
