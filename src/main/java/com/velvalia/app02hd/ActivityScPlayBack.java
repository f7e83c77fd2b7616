/*
 * Plays back one camera event, a photo or a video, once it is in a local file, and gets that file
 * in one of three ways chosen by the "type" extra: asking the P2P device to send it, downloading
 * it through the drive manager, or opening a path passed in. onCreate reads the intent extras,
 * builds the views and starts the chosen path. Device callbacks are turned into Messages for
 * messageHandler, which updates the status views and drives the device download. Every path ends
 * in OnDownloadFinish, which shows the photo or prepares a MediaPlayer on the texture view's
 * surface and sizes the views to the media. onDestroy deletes a fetched file unless it was kept,
 * then releases the surface, the player and the device listeners.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.torriza.sighthd.R;
import com.lorsatec.utility.ScreenUtil;
import com.lorsatec.view.TouchedTextureView;
import com.p2p.extend.AUTH_AV_IO_Proto;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLPlayRecord;
import com.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDevSDK;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.utility.TimerRefresh;
import com.zenrelin.googledrive.JswDriveFileEnum;
import com.zenrelin.googledrive.JswDriveFileInfo;
import com.zenrelin.googledrive.JswDriveFolderInfo;
import com.zenrelin.googledrive.JswDriveManager;
import com.zenrelin.googledrive.OnJswDriveListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Listens to the device's AV and IO reply callbacks, to a timer tick and to the drive download
 * callbacks, and funnels most of them through messageHandler.
 */
public class ActivityScPlayBack extends BaseOmgActivity implements IAVListener, IRecvIOCtrlListener,
		TimerRefresh.IUpdate, OnJswDriveListener {
	/**
	 * Message code that onTimerUpdate posts when the keyguard is showing; the handler finishes the
	 * activity on it.
	 */
	public static final int INFO_CODE_ANDROID_SCREEN_LOCK = 0x1770;
	/**
	 * Message code that onTimerUpdate posts on each tick while playback runs; the handler adds
	 * 1000 ms to playbackTime for each one.
	 */
	public static final int INFO_CODE_PLAYBACK_TIME_PROGRESS = 0x1771;
	private MediaPlayer mediaPlayer;
	private TouchedTextureView textureView;
	private Surface surface;
	private LinearLayout cameraInfoLayout;
	public View save_view;
	private LinearLayout functionsLayout;
	private RelativeLayout actionBarLayout;
	private TextView titleView;
	private AudioManager audioManager;
	private ProgressDialog progressDialog;
	private int viewMode = 1;
	private int timerTick = 0;
	private LinearLayout viewArea = null;
	private LinearLayout offlineLayout = null;
	private RelativeLayout parentLayout = null;
	/**
	 * Position of the device in P2PDevHelper, from the "index" extra; it is also sent inside the
	 * download request.
	 */
	private int deviceIndex = -1;
	private P2PDevSDK device = null;
	private TextView cameraNameView = null;
	private TextView connectStatusView = null;
	private TextView resolutionView = null;
	private TextView sessionInfoView = null;
	private Button pauseButton = null;
	private Button soundButton = null;
	private Button downloadButton = null;
	private ImageView pictureView = null;
	/**
	 * Cleared on play end and on the void-file, busy and unknown-error replies; while it is false,
	 * onTimerUpdate stops posting progress messages.
	 */
	private boolean canPlay = true;
	private boolean muted = false;
	/**
	 * ConnectionInfo maps 0 to direct and 1 to relay and shows no label for any other value; it
	 * stays -1 until message 5111 arrives.
	 */
	private int connType = -1;
	private int streamCount = 0;
	private int videoWidth = 0;
	private int videoHeight = 0;
	/**
	 * Two-decimal rate from calculateFPS, e.g. "5.00"; outside engineering mode ConnectionInfo
	 * overwrites it with a quality word until the next calculation.
	 */
	private String fpsText = "0.00";
	/**
	 * Frames counted by addFPSCount since the last calculateFPS; both methods touch it under the
	 * activity's lock.
	 */
	private int fpsCounter = 0;
	/**
	 * Position in milliseconds used in the status texts; each progress message adds 1000.
	 */
	private long playbackTime = 0;
	/**
	 * Set by the handler on the play-end message and read in onTimerUpdate, which stops posting
	 * progress once it is true; volatile so that a write on one thread is seen on the other.
	 */
	private volatile boolean playEnded = false;
	public long i_down_type = 0;
	/**
	 * Numeric form of fpsText; ConnectionInfo sorts it into ranges to pick the status and quality
	 * texts.
	 */
	public float i_FPS = 0;
	public boolean b_quit = false;
	public static int i_onItem_PT = -1;
	/**
	 * Source from the "url" extra; only the drive download uses it.
	 */
	private String fileUrl = "";
	/**
	 * Event time in milliseconds from the "time" extra; it names the drive file, locates the
	 * device file, goes into the download request and is shown at start.
	 */
	private long eventTime = 0;
	private JswDriveManager driveManager = null;
	/**
	 * Local file being shown; onDestroy deletes it unless playbackType is 3.
	 */
	private String filePath = "";
	private boolean paused = false;
	/**
	 * Set by onPlaybackComplete; the next pause-button press restarts from the beginning instead
	 * of toggling pause.
	 */
	private boolean replayPending = false;
	// 1 = event download, 2 = cloud drive, 3 = local file
	private int playbackType = -1;
	// 1 = photo, otherwise video
	private int eventType = 0;
	private int photoNumber = 0;
	private String driveBindingId = "";
	/**
	 * Height over width used to size the views in portrait; it starts at 480/640 = 0.75, takes the
	 * device's frame ratio in onCreate, and takes the real media size in OnDownloadFinish.
	 */
	private float aspectRatio = (float) 480 / 640;
	private View.OnClickListener pauseClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			togglePlayPause();
		}
	};
	private View.OnClickListener soundClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			muted = !muted;
			setMuted(muted);
		}
	};
	/**
	 * The fetched file is already on local storage, so this only switches playbackType to 3, which
	 * stops onDestroy from deleting it, and reports the folder; once the type is 3 a further press
	 * does nothing.
	 */
	private View.OnClickListener downloadClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (playbackType != 3) {
				String path = "";
				if (device != null) {
					if (playbackType == 1) {
						path = device.getEventFolderPath();
					} else {
						path = device.getCloudFolderPath();
					}
					// Strips the external storage root so the toast shows the folder relative to
					// it; a folder "<root>/A/B" is shown as "/A/B".
					path = path.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), "");
				}
				// keep the file on destroy
				playbackType = 3;
				Toast.makeText(ActivityScPlayBack.this,
						getText(R.string.playback_download_success) + path,
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * A Handler made without a looper argument uses the looper of the thread building the
	 * activity, so all view updates from device callbacks happen there; msg.what is the event code
	 * and any payload bytes sit in the "data" bundle entry.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(@NonNull Message msg) {
			String securitymode = "";
			byte[] msgData = null;
			Bundle bunde = msg.getData();
			if (bunde != null) {
				msgData = bunde.getByteArray("data");
			}
			switch (msg.what) {
			case 5112: {
				// resolution
				videoWidth = msg.arg1;
				videoHeight = msg.arg2;
				// A zero dimension means no size is known yet, so the previous resolution text
				// stays.
				if (videoWidth == 0 || videoHeight == 0) {
					break;
				}
				String resolution = String.format("%dX%d", videoWidth,
						videoHeight);
				if (resolutionView != null) {
					resolutionView.setText(resolution);
				}
				break;
			}
			case 5111:
				// stream count and connection type
				streamCount = msg.arg1;
				connType = msg.arg2;
				// The resolution text is refreshed only once a size has arrived; the status lines
				// are then recomputed.
				if (videoWidth != 0 && videoHeight != 0) {
					String resolution = String.format("%dX%d", videoWidth,
							videoHeight);
					if (resolutionView != null) {
						resolutionView.setText(resolution);
					}
				}
				ConnectionInfo();
				break;
			case 5113:
				// Keeps the device's current camera index in step with the one reported in arg2.
				if (device != null && device.m_nCurCamIndex != msg.arg2) {
					device.m_nCurCamIndex = msg.arg2;
				}
				break;
			case 5002: {
				if (connectStatusView != null) {
					connectStatusView.setText(getText(R.string.tips_no_network));
				}
				ConnectionInfo();
				break;
			}
			case 5005: {
				if (connectStatusView != null) {
					connectStatusView.setText(getText(R.string.info_connect_fail));
				}
				ConnectionInfo();
				break;
			}
			case 5006: {
				P2PDevSDK tempses = (P2PDevSDK) msg.obj;
				if (connectStatusView != null) {
					connectStatusView.setText(getText(R.string.info_session_closed));
					resolutionView.setText(getText(R.string.Unknown).toString());
					String cmd = String.format("%s, N=%d, 0.00FPS",
							getText(R.string.Unknown).toString(), 0);
					sessionInfoView.setText(cmd);
					ConnectionInfo();
				}
				break;
			}
			case 5213: {
				// Shows the offline panel over the view area.
				offlineLayout.setVisibility(View.VISIBLE);
				ConnectionInfo();
				break;
			}
			case 5215:
				// playback timeout
				dismissProgress();
				Toast.makeText(ActivityScPlayBack.this, R.string.tips_playback_timeout, Toast.LENGTH_SHORT).show();
				break;
			case 5211: {
				// play end
				playEnded = true;
				// With live view type 1 the end is only recorded and the activity stays open.
				if (ActivityMain.m_LiveViewType == 1) {
					break;
				}
				// Newer firmware shows no time after the end text.
				String str = !ActivityMain.b_new_firmware
						? ActivityScEventListSD.getLocalTime(playbackTime) : "";
				securitymode = String.format("%s, %s",
						getText(R.string.playback_play_end), str);
				connectStatusView.setText(securitymode);
				canPlay = false;
				Toast.makeText(ActivityScPlayBack.this,
						getText(R.string.playback_play_end), Toast.LENGTH_SHORT)
						.show();
				// Finishing runs onDestroy, which deletes a fetched file unless it was kept.
				finish();
				break;
			}
			case INFO_CODE_PLAYBACK_TIME_PROGRESS:
				// Each message stands for one timer tick that passed the checks in onTimerUpdate,
				// so each one adds one second.
				playbackTime += 1000;
				if (!ActivityMain.b_new_firmware) {
					ActivityScEventListSD.getLocalTime(playbackTime);
				}
				break;
			case INFO_CODE_ANDROID_SCREEN_LOCK:
				finish();
				break;
			case 1:
			case 173: {
				// download start, the file length is in bytes 1..2
				int len = ((msgData[2] & 0xff) << 8) | (msgData[1] & 0xff);
				// The length lies between 0 and 65535, so only zero takes this branch, which means
				// there is no file to fetch.
				if (len <= 0) {
					showPlaybackFail();
					return true;
				}
				// Clearing the channel, sending the start command and starting the download run on
				// a new thread, off the handler's thread; len is effectively final, which the
				// inner class requires.
				new Thread() {
					public void run() {
						device.clearChannel(10);
						device.sendZenreLinDownloadIOCtrl_outer(
								173,
								eventType);
						device.startZenreLinDownload(deviceIndex, eventTime,
								eventType, len, photoNumber);
					}
				}.start();
				break;
			}
			case 8: {
				// Replies shorter than 12 bytes are dropped before parsing.
				if (msgData == null || msgData.length < 12) {
					break;
				}
				Ex_IOCTRLPlayRecordResp playRecordResp = new Ex_IOCTRLPlayRecordResp(
						msgData, 0);
				if (playRecordResp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_PAUSE) {
					String str = !ActivityMain.b_new_firmware
							? ActivityScEventListSD.getLocalTime(playbackTime) : "";
					securitymode = String.format("%s, %s",
							getText(R.string.playback_paused), str);
					connectStatusView.setText(securitymode);
				} else if (playRecordResp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_RESUME) {
					if (!ActivityMain.b_new_firmware) {
						ActivityScEventListSD.getLocalTime(playbackTime);
					}
				} else if (playRecordResp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_END) {
					// Only marks the device's playback as ended; the screen stays open.
					if (device != null)
						device.setPlaybackEnd(true);
				} else if (playRecordResp.getCmd() == 15) {
					if (progressDialog != null) {
						progressDialog.setProgress(playRecordResp.getPercentage());
					}
				} else if (playRecordResp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_VOID_FILE) {
					canPlay = false;
					if (pauseButton != null) {
						pauseButton.setEnabled(false);
					}
					if (soundButton != null) {
						soundButton.setEnabled(false);
					}
					connectStatusView
							.setText(getText(R.string.playback_void_file));
				} else if (playRecordResp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_SD_BUSY) {
					canPlay = false;
					if (pauseButton != null) {
						pauseButton.setEnabled(false);
					}
					if (soundButton != null) {
						soundButton.setEnabled(false);
					}
					connectStatusView
							.setText(getText(R.string.tips_connection_full));
					connectStatusView.setTextColor(Color.RED);

					(new AlertDialog.Builder(ActivityScPlayBack.this))
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(R.string.tips_connection_full)
							.setPositiveButton(R.string.btn_ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
				} else if (playRecordResp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_UNKNOW_ERROR) {
					canPlay = false;
					if (pauseButton != null) {
						pauseButton.setEnabled(false);
					}
					if (soundButton != null) {
						soundButton.setEnabled(false);
					}
					connectStatusView
							.setText(getText(R.string.playback_unknow_error));
				} else if (playRecordResp.getCmd() == 20) {
				    String eventPath = device.getEventFilePath(eventTime, eventType,photoNumber);
					filePath=eventPath;
					device.unregAVListener(ActivityScPlayBack.this);
					device.unregRecvIOCtrlListener(ActivityScPlayBack.this);
					OnDownloadFinish(eventPath);
				}
				break;
			}
			default:
				break;
			}
			return true;
		}
	});
	/**
	 * prepareAsync in OnDownloadFinish leads here; playback starts as soon as the player is ready.
	 */
	MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			mediaPlayer.start();
		}
	};
	private MediaPlayer.OnCompletionListener completionListener = ( mp) -> onPlaybackComplete(mp);

	/**
	 * Three states: after completion a press seeks to 0 and plays, while paused it resumes,
	 * otherwise it pauses; it needs the player that the video path creates, and for photos the
	 * pause button is hidden.
	 */
	private void togglePlayPause() {
		if (replayPending) {
			Log.d("JswPlayback", "Replay file="+filePath);
			replayPending = false;
			mediaPlayer.seekTo(0);
			mediaPlayer.start();
			setPauseButtonPlaying();
		} else if (paused) {
			Log.d("JswPlayback", "Video Resume");
			paused = false;
			mediaPlayer.start();
			setPauseButtonPlaying();
		} else {
			Log.d("JswPlayback", "Video Pause");
			paused = true;
			mediaPlayer.pause();
			setPauseButtonPaused();
		}
	}

	/**
	 * Describes the remote file by its URL with a title of "photo_" or "video_" plus the event
	 * time, makes the cloud folder if it is missing, and starts the download to that folder;
	 * results come back through OnDownloadProgress, OnDownloadFinish and OnDownloadFail.
	 */
	private void startCloudDownload() {

		driveManager = JswDriveManager.getInstatnce(this, driveBindingId, "", "");
		driveManager.setListener(this);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(eventTime);
		// The default time zone makes the title use the local event time.
		SimpleDateFormat formater = new SimpleDateFormat(Ex_DayTime_t.EVENT_DATE_FORMAT,Locale.US);
		formater.setTimeZone(TimeZone.getDefault());
		JswDriveFileInfo driveFileInfo;
		if (eventType == 0x01) {
			String title = "photo_" + formater.format(cal.getTime());
			driveFileInfo = new JswDriveFileInfo(title, "", fileUrl, "", JswDriveFileEnum.IMAGE);
		} else {
			String title = "video_" + formater.format(cal.getTime());
			driveFileInfo = new JswDriveFileInfo(title, "", fileUrl, "", JswDriveFileEnum.VIDEO);
		}

		File eventDir = new File(device.getCloudFolderPath());
		// mkdir creates only the last folder level, so the parent must already exist.
		if (!eventDir.exists()) {
			try {
				eventDir.mkdir();
			} catch (SecurityException se) {
				return;
			}
		}
		// A photo gets "-", its number and ".jpg", e.g. photo 2 gives "<title>-2.jpg"; a video
		// gets ".mp4".
		String postfix = (eventType == 0x01) ? "-" + photoNumber + ".jpg" : ".mp4";
		filePath = device.getCloudFolderPath() + "/" + driveFileInfo.getTitle() + postfix;
		driveManager.startDownload(filePath, driveFileInfo);
		Log.d("JswPlayback", "Url =   " + fileUrl);
	}

	/**
	 * The listeners are registered before anything is sent so that the replies reach the handler;
	 * a device without file download support gets a toast and no request, and with a negative
	 * index nothing is sent.
	 */
	private void requestDownload(int eventType, int photoNumber) {
		if (deviceIndex >= 0) {
			device.regAVListener(ActivityScPlayBack.this);
			device.regRecvIOCtrlListener(ActivityScPlayBack.this);
			if (!device.isDownloadFileSupported()) {
				Toast.makeText(
						ActivityScPlayBack.this,
						getText(R.string.playback_download_fail),
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				sendDownloadRequest(eventType, photoNumber);
			}
		}
	}

	/**
	 * A drive failure only closes the progress dialog.
	 */
	private void handleDownloadFail() {
		dismissProgress();
	}

	/** A download that brought no file, or a file that cannot be shown. */
	private void showPlaybackFail() {
		dismissProgress();
		Alert.showToast(ActivityScPlayBack.this, getText(R.string.playback_fail).toString());
	}

	/**
	 * Called by the player at the end of the file; the button change is posted with runOnUiThread.
	 */
	private void onPlaybackComplete(MediaPlayer mp) {
		Log.d("JswPlayback", "Play finish ");
		replayPending = true;
		runOnUiThread(() -> resetPlayButton());
	}

	private void resetPlayButton() {
		setPauseButtonPaused();
	}

	private void setPauseButtonPlaying() {
		pauseButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.btn_selor_playback_pause, 0, 0);
		pauseButton.setText(R.string.pause);
	}

	private void setPauseButtonPaused() {
		pauseButton.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.btn_selor_playback_play, 0, 0);
		pauseButton.setText(R.string.play);
	}

	private void onBackClicked(View v) {
		onBackPressed();
	}

	/**
	 * Dismissing also nulls the field, so a second call does nothing; showProgressDialog relies on
	 * this to clear an earlier dialog.
	 */
	private synchronized void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Wraps the texture view's surface; if the player already exists it gets the surface now,
	 * otherwise OnDownloadFinish passes this surface when it makes the player.
	 */
	private void onSurfaceReady(SurfaceTexture surfaceTexture, int width,
			int height) {
		surface = new Surface(surfaceTexture);
		if (mediaPlayer != null) {
			mediaPlayer.setSurface(surface);
		}
	}

	/**
	 * Used when the download is cancelled: closes the dialog and hides the pause, sound and
	 * download buttons.
	 */
	private void hideControlButtons() {
		dismissProgress();
		if (pauseButton != null) {
			pauseButton.setVisibility(View.GONE);
		}
		if (soundButton != null) {
			soundButton.setVisibility(View.GONE);
		}
		if (downloadButton != null) {
			downloadButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Mutes or unmutes the whole music stream, not just this player, and swaps the sound button's
	 * background and label to match.
	 */
	private void setMuted(boolean muted) {
		if (muted) {
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			soundButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selor_sound_off));
			soundButton.setText(R.string.unmute);
		} else {
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			soundButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_selor_sound_on));
			soundButton.setText(R.string.mute);
		}
	}

	/**
	 * Must run before anything uses the view fields; it sets the layout, wires the listeners and
	 * the surface callback, keeps the download button hidden and sizes the views.
	 */
	private void initViews(int mode) {
		setContentView(R.layout.scplayback);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		parentLayout = (RelativeLayout) findViewById(R.id.relaoutViewParent);
		viewArea = (LinearLayout) findViewById(R.id.linoutViewArea);
		offlineLayout = (LinearLayout) findViewById(R.id.linoutOffline);
		functionsLayout = (LinearLayout) findViewById(R.id.linoutFunctionsSet);
		cameraNameView = (TextView) findViewById(R.id.txvCameraName);
		connectStatusView = (TextView) findViewById(R.id.txvConnectStatus);
		resolutionView = (TextView) findViewById(R.id.txvReso);
		sessionInfoView = (TextView) findViewById(R.id.txvSessionInfo);
		soundButton = (Button) findViewById(R.id.btnSound);
		textureView = (TouchedTextureView) findViewById(R.id.videoPlayerTextureView);
		pictureView = (ImageView) findViewById(R.id.imageView);
		pauseButton = (Button) findViewById(R.id.btnPause);
		downloadButton = (Button) findViewById(R.id.btnDownload);
		actionBarLayout = (RelativeLayout) findViewById(R.id.actionBarLayout);
		titleView = (TextView) findViewById(R.id.actionBarTitle);
		cameraInfoLayout = (LinearLayout) findViewById(R.id.linoutCameraInfoSet);
		findViewById(R.id.actionBarBtnBack).setOnClickListener((v) -> onBackClicked(v));
		soundButton.setOnClickListener(soundClickListener);
		pauseButton.setOnClickListener(pauseClickListener);
		downloadButton.setOnClickListener(downloadClickListener);
		downloadButton.setVisibility(View.GONE);
		textureView.setSurfaceTextureCallback((surfaceTexture, w, h) -> onSurfaceReady(surfaceTexture, w, h));
		updateLayoutForOrientation();
	}

	/**
	 * Portrait shows the bars and sizes the video area to the video width and width × aspectRatio,
	 * e.g. 1080 at 0.75 gives 810; landscape goes fullscreen, hides the bars and uses the screen
	 * height as width and the screen width as height.
	 */
	private void updateLayoutForOrientation() {
		if (ScreenUtil.isPortrait(this)) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			actionBarLayout.setVisibility(View.VISIBLE);
			cameraInfoLayout.setVisibility(View.VISIBLE);
			functionsLayout.setVisibility(View.VISIBLE);
			parentLayout.setBackgroundColor(getResources().getColor(
					R.color.PrimeBackgroundColor));
			final ScreenUtil screenUtil = ScreenUtil.getInstance();
			int viewWidth = screenUtil.getVideoWidth();
			int viewHeight = (int) (viewWidth * aspectRatio);
			setVideoSize(viewWidth, viewHeight);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			actionBarLayout.setVisibility(View.GONE);
			cameraInfoLayout.setVisibility(View.GONE);
			functionsLayout.setVisibility(View.GONE);
			parentLayout.setBackgroundColor(Color.BLACK);
			ScreenUtil screenUtil = ScreenUtil.getInstance();
			int viewWidth = screenUtil.getScreenHeight();
			int viewHeight = screenUtil.getScreenWidth();
			setVideoSize(viewWidth, viewHeight);
		}
		String actionBarTitle = String.format("%s(%s)", getText(
				R.string.app_name).toString(), getText(
				R.string.liveview_type_playback).toString());
		titleView.setText(actionBarTitle);
		// The sound button is hidden again on every layout pass.
		soundButton.setVisibility(View.GONE);
		if (device != null) {
			cameraNameView.setText(device.getCam_name());
		}
	}

	/**
	 * Replaces any open dialog with a non-cancellable horizontal bar; its Cancel button stops the
	 * device download and hides the controls, and progress comes from command 15 replies and from
	 * drive callbacks.
	 */
	private void showProgressDialog() {
		dismissProgress();
		progressDialog = new ProgressDialog(ActivityScPlayBack.this, android.R.style.Theme_Holo_Light_Dialog);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// A null number format hides the count next to the bar and leaves only the percentage.
		progressDialog.setProgressNumberFormat(null);
		progressDialog.setCancelable(false);
		progressDialog.setProgress(0);
		progressDialog.setButton(
				getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						device.manual_stopDownload(true);
						hideControlButtons();
					}
				});
		progressDialog.setMessage(getResources().getString(R.string.tips_waiting));
		progressDialog.show();
		// The message view is looked up after show because the dialog builds its views then.
		TextView dialog_msg = (TextView) progressDialog.findViewById(android.R.id.message);
		if (dialog_msg != null) {
			dialog_msg.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * True while the keyguard restricts input; onTimerUpdate closes the screen on it.
	 */
	public static final boolean isScreenLocked(Context c) {
		android.app.KeyguardManager km = (KeyguardManager) c
				.getSystemService(Context.KEYGUARD_SERVICE);
		return km.inKeyguardRestrictedInputMode();
	}

	/**
	 * The request, built from the index, event time, type and photo number, is sent only while
	 * external storage is mounted; otherwise there is only a toast.
	 */
	private void sendDownloadRequest(int eventType, int photoNumber) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			byte[] request = Ex_IOCTRLPlayRecord.parseSensorContent(deviceIndex, eventTime, eventType, photoNumber);
			device.sendIOCtrl_outer(188, request);
		} else {
			Toast.makeText(ActivityScPlayBack.this, R.string.tips_save1, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Rebuilds the status texts from connType, device.m_nConnInfo and i_FPS; for states 5005, 5006
	 * and 5213 it shows unknown values and disables the buttons, and otherwise it calls
	 * onTimerUpdate, which advances the same tick count the timer uses, before choosing texts.
	 */
	public void ConnectionInfo() {
		String securitymode = "";
		String conn = "";
		if (connType == 0)
			conn = getText(R.string.Direct_Connection).toString();
		else if (connType == 1)
			conn = getText(R.string.Relay_Connection).toString();
		else
			conn = "";
		if (device != null) {
			if (device.m_nConnInfo == 5005
					|| device.m_nConnInfo == 5006
					|| device.m_nConnInfo == 5213) {
				resolutionView.setText(getText(R.string.Unknown).toString());
				String cmd = String.format("%s, N=%d, 0.00FPS",
						getText(R.string.Unknown).toString(), 0);
				sessionInfoView.setText(cmd);
				pauseButton.setEnabled(false);
				soundButton.setEnabled(false);
			} else {
				onTimerUpdate();
				// Rates from 0 to 5 show "connecting"; 6 to 15 and 16 or more show "playing" with
				// the time.
				if (i_FPS >= 0 && i_FPS <= 5) {
					connectStatusView.setText(R.string.info_connecting);
				} else if (i_FPS >= 6 && i_FPS <= 15) {
					String logmsg = ActivityScEventListSD.getLocalTime(playbackTime);
					securitymode = String.format("%s, %s",
							getText(R.string.playback_playing), logmsg);
					connectStatusView.setText(securitymode);
				} else if (i_FPS >= 16) {
					String logmsg = ActivityScEventListSD.getLocalTime(playbackTime);
					securitymode = String.format("%s, %s",
							getText(R.string.playback_playing), logmsg);
					connectStatusView.setText(securitymode);
				}
				// Engineering mode shows the raw rate, e.g. "<connection>, N=2, 12.50FPS";
				// otherwise a quality word replaces the number.
				if (ActivityMain.b_Engineering_type) {
					String cmd = String.format("%s, N=%d, %sFPS", conn,
							streamCount, fpsText);
					if (sessionInfoView != null) {
						sessionInfoView.setText(cmd);
					}
				} else {
					if (i_FPS >= 0 && i_FPS <= 5) {
						fpsText = getText(R.string.Poor).toString();
					} else if (i_FPS >= 6 && i_FPS <= 15) {
						fpsText = getText(R.string.Normal).toString();
					} else if (i_FPS >= 16) {
						fpsText = getText(R.string.Good).toString();
					}
					String cmd = String.format("%s, N=%d, %s", conn, streamCount,
							fpsText);
					sessionInfoView.setText(cmd);
				}
				pauseButton.setEnabled(true);
				soundButton.setEnabled(true);
			}
		}
	}

	/**
	 * Turns hundredths into a two-decimal string by inserting the point: 1234 gives "12.34", 57
	 * gives "0.57", 5 gives "0.05" and 0 gives "0.00".
	 */
	protected String FormatFPS(long fps) {
		StringBuffer fpsstr = new StringBuffer(Long.toString(fps));

		int mid = fpsstr.length();

		if (mid > 2) {
			fpsstr.insert(mid - 2, '.');
		} else if (mid == 2) {
			fpsstr.insert(0, "0.");
		} else {
			fpsstr.insert(0, "0.0");
		}
		return fpsstr.toString();
	}

	/**
	 * Shows the event time at start as year-month-day hours:minutes:seconds in green.
	 */
	private void showPlayingTime(long playtime) {
		String str = Ex_DayTime_t.getLocalFormatTime(playtime,"yyyy-MM-dd HH:mm:ss");
		connectStatusView.setText("Playing " +str);
		connectStatusView.setTextColor(Color.GREEN);
	}

	/**
	 * The video area, the texture view and the image view all get the same size, so a photo and a
	 * video fill the same frame.
	 */
	private void setVideoSize(int viewWidth, int viewHeight) {
		ViewGroup.LayoutParams linoutParms = viewArea.getLayoutParams();
		linoutParms.width = viewWidth;
		linoutParms.height = viewHeight;
		viewArea.setLayoutParams(linoutParms);

		ViewGroup.LayoutParams textureParams = textureView.getLayoutParams();
		textureParams.width = viewWidth;
		textureParams.height = viewHeight;
		textureView.setLayoutParams(textureParams);

		ViewGroup.LayoutParams pictureParams = pictureView.getLayoutParams();
		pictureParams.width = viewWidth;
		pictureParams.height = viewHeight;
		pictureView.setLayoutParams(pictureParams);
	}

	@Override
	public void OnDownloadFail() {
		runOnUiThread(() -> handleDownloadFail());
	}

	@Override
	public void OnDownloadFinish(final String fileName) {
		Log.d("JswPlaybck", "Filename=" + fileName);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int height = 0;
				int width = 0;
				// A photo that does not decode counts as a failure; otherwise it replaces the
				// texture view and the pause button is hidden.
				if (eventType == 1) {
					Bitmap bitmap = BitmapFactory.decodeFile(fileName);
					if (bitmap == null) {
						showPlaybackFail();
						return;
					}
					height = bitmap.getHeight();
					width = bitmap.getWidth();
					pictureView.setImageBitmap(bitmap);
					textureView.setVisibility(View.GONE);
					pauseButton.setVisibility(View.GONE);
				} else {
					// The first frame is read only to measure the video; if reading fails, the
					// size stays 0 and the views keep their size.
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					try {
						retriever.setDataSource(fileName);
						Bitmap bitmap = retriever.getFrameAtTime();
						height = bitmap.getHeight();
						width = bitmap.getWidth();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mediaPlayer = new MediaPlayer();
					File file = new File(fileName);
					// The stream closes after setDataSource, which is allowed once that call
					// returns.
					try (FileInputStream fis = new FileInputStream(file)) {
						mediaPlayer.reset();
						mediaPlayer.setDataSource(fis.getFD());
					} catch (IOException e) {
						e.printStackTrace();
						showPlaybackFail();
						return;
					}
					// The surface is null until the texture view has one; onSurfaceReady sets it then.
					mediaPlayer.setSurface(surface);
					mediaPlayer.setOnCompletionListener(completionListener);
					mediaPlayer.setOnPreparedListener(preparedListener);
					// Preparation runs in the background and preparedListener starts playback.
					mediaPlayer.prepareAsync();
					mediaPlayer
							.setAudioStreamType(AudioManager.STREAM_MUSIC);
					pictureView.setVisibility(View.GONE);
				}
				if (height != 0 && width != 0) {
					// A 1280x720 frame gives 0.5625, and in portrait a 1080-wide area becomes 607
					// high (607.5 truncated); in landscape only the ratio is stored for the next
					// layout pass.
					aspectRatio = (float) height / (float) width;
					if (ScreenUtil.isPortrait(ActivityScPlayBack.this)) {
						int viewWidth = ScreenUtil.getInstance().getVideoWidth();
						int viewHeight = (int) (viewWidth * aspectRatio);
						setVideoSize(viewWidth, viewHeight);
					}
				}
				dismissProgress();
			}
		});
	}

	@Override
	public void OnDownloadProgress(int progress) {
		if (progressDialog != null) {
			progressDialog.setProgress(progress);
		}
	}

	/**
	 * Called once per frame from updateVFrame; it shares the lock with the reset in calculateFPS.
	 */
	public  synchronized void addFPSCount() {
		fpsCounter++;
	}

	/**
	 * Counts frames since the last call. For example, 10 frames with second = 2 gives 10*100/2 =
	 * 500, which is "5.00" and an i_FPS of 5.0. Zero or a negative value is ignored and leaves the
	 * counter as it is.
	 */
	public void calculateFPS(long second) {
		if (second <= 0) {
			return;
		}
		long n100fps = 0;
		synchronized (this) {
			// Hundredths keep two decimals in integer math: 7 frames over 2 seconds gives 350,
			// which is "3.50".
			n100fps = fpsCounter * 100 / second;
			fpsCounter = 0;
		}
		fpsText = FormatFPS(n100fps);
		// i_FPS is parsed back from the text, so the two agree until ConnectionInfo replaces
		// fpsText with a word.
		i_FPS= Float.valueOf(fpsText);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int action = event.getAction();
		final int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (action == KeyEvent.ACTION_DOWN) {
				if (audioManager != null)
					audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_RAISE,
							AudioManager.FLAG_SHOW_UI);
			}
			return true;
		case KeyEvent.KEYCODE_BACK:
			if (action == KeyEvent.ACTION_DOWN) {
				onBackPressed();
			}
			return super.dispatchKeyEvent(event);
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (action == KeyEvent.ACTION_DOWN) {
				if (audioManager != null)
					audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_LOWER,
							AudioManager.FLAG_SHOW_UI);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch (getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			updateLayoutForOrientation();
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			updateLayoutForOrientation();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		showProgressDialog();
		Bundle bunde = this.getIntent().getExtras();
		fileUrl = bunde.getString("url");
		eventTime = bunde.getLong("time");
		deviceIndex = bunde.getInt("index");
		// eventType arrives as a byte extra; in this class 1 means a photo.
		eventType = bunde.getByte("eventType", (byte) 0);
		photoNumber = bunde.getInt("photoNumber", 0);
		playbackType = bunde.getInt("type", -1);
		driveBindingId = bunde.getString("bindingDrive");
		device = (P2PDevSDK) P2PDevHelper.getP2PDev(deviceIndex);
		Log.d("JswPlayback", "Device Index"+deviceIndex);
		if (device != null) {
			aspectRatio = device.getFrameAspectRatio();
		}
		initViews(viewMode);
		showPlayingTime(eventTime);
		setMuted(muted);
		switch (playbackType) {
		case 1:
			requestDownload(eventType, photoNumber);
			break;
		case 2:
			startCloudDownload();
			break;
		case 3:
			filePath = bunde.getString("filePath");
			OnDownloadFinish(filePath);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Files fetched from the device or drive are temporary; type 3, from a local path or from
		// the download button, keeps them.
		if (playbackType != 3) {
			boolean success = new File(filePath).delete();
			Log.d ("playback", "onDestroy, delete [" + filePath + "] successful=" + success);
		}
		// The surface is created in onSurfaceReady and released here, as is the player.
		if (surface != null) {
			surface.release();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		// A download left before its end would still report to this screen.
		if (device != null) {
			device.unregAVListener(this);
			device.unregRecvIOCtrlListener(this);
		}
	    super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onPause() {
		// setMuted changes the stream for the whole system, so leaving the screen unmutes it and
		// onResume reapplies the saved state.
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		super.onPause();
	}

	@Override
	public void onRecvIOCtrlData(int type, Object obj, byte[] data) {
		Message msg = messageHandler.obtainMessage();
		msg.what = type;
		msg.obj = obj;
		if (data != null) {
			Bundle bunde = new Bundle();
			bunde.putByteArray("data", data);
			msg.setData(bunde);
		}
		messageHandler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (audioManager != null) {
			setMuted(muted);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onTimerUpdate() {
		if ((++timerTick)%2 ==0) {//This Calculate FPS Per 2 Second.
			timerTick=0;
			calculateFPS(2);
			if (isScreenLocked(this)) {
				Message msg = messageHandler.obtainMessage();
				msg.what = INFO_CODE_ANDROID_SCREEN_LOCK;
				msg.obj = device;
				messageHandler.sendMessage(msg);
			}
		}
		if (ActivityMain.m_LiveViewType == 2 && playEnded == false) {
			if (canPlay==true) {
				Message msg = messageHandler.obtainMessage();
				msg.what = INFO_CODE_PLAYBACK_TIME_PROGRESS;
				msg.obj = device;
				messageHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void updateAVInfo(int what, Object dev, int arg1, int arg2) {
		Message msg = messageHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = dev;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void updateVFrame(Bitmap frame, Object tag) {
		addFPSCount();
	}

	@Override
	public void updateAVInfo2(int what, Object dev, int arg1, int arg2) {
		Message msg = messageHandler.obtainMessage();
		msg.what = what;
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		msg.obj = dev;
		messageHandler.sendMessage(msg);
	}

	@Override
	public void OnInitSuccess() {

	}

	@Override
	public void OnInitFail() {

	}

	@Override
	public void OnGetFileSuccess(List<JswDriveFileInfo> list) {

	}

	@Override
	public void OnGetFileFail() {

	}

	@Override
	public void OnGetFolderSuccess(List<JswDriveFolderInfo> list) {

	}

	@Override
	public void OnGetFolderFail() {

	}
}
