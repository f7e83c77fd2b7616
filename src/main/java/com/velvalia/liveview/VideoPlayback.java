/*
 * Plays back one recorded video from a device, either from a local event file or as a download
 * that grows while it plays. onCreate reads the device and time from the Intent, builds the views
 * and waits for a rendering surface; the surface callback then calls startStream, which either
 * opens the local file at once or asks the device to send the file. Device replies arrive through
 * onRecvIOCtrlData and are passed to the handler. A self-repeating 500 ms progress message there
 * updates the seek bar, and for downloads it decides when to create the MediaPlayer and when to
 * pause or resume while the download stays ahead. Shared flags such as prepared, isBuffering,
 * stopByMyself and the pause flags tie the MediaPlayer callbacks, the buttons and the lifecycle
 * methods together.
 */
package com.velvalia.liveview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import com.lorsatec.utility.CircleProgressBar;
import com.lorsatec.utility.ScreenUtil;
import com.lorsatec.view.TouchedTextureView;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLGetOnetDevInfoResp;
import com.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.app02hd.ActivityLiveView;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.Alert;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.utility.AppAnalysis;
import com.util.Styles;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * One activity serves as the device-reply listener and as every MediaPlayer listener, so each
 * callback reads and writes the same fields.
 */
public class VideoPlayback extends Activity implements IRecvIOCtrlListener
																, MediaPlayer.OnBufferingUpdateListener
																, MediaPlayer.OnCompletionListener
																, MediaPlayer.OnPreparedListener
																, MediaPlayer.OnVideoSizeChangedListener
																, MediaPlayer.OnErrorListener {
	private Context				context 		= null;
	private Surface 			surface 		= null;
	private AudioManager		audioManager 	= null;

	private Spinner				speedSpinner	= null;
	private MediaPlayer 		mediaPlayer 	= null;

	private HttpServer			httpServer		= null;
	private P2PDev	 			dev 			= null;

	private CircleProgressBar	bufferProgressBar	= null;
	private boolean 			landscape		= false;
	/**
	 * Set by the full-screen button and cleared by the orientation listener once the device is
	 * physically turned to match. While it is set, the sensor cannot undo the forced orientation.
	 */
	private boolean				pendingOrientation	= false;
	/**
	 * portraitEnable and landscapeEnable are cleared when the button forces the opposite
	 * orientation. They stay false until the sensor reports the forced orientation.
	 */
	private boolean				portraitEnable 		= true;
	private boolean				landscapeEnable 	= true;
	private boolean				videoSizeOK 		= false;
	/**
	 * Starts true, so resumePlayer does nothing for downloads until the progress loop sees enough
	 * data ahead of the play position. startStream clears it for local files.
	 */
	private boolean				isBuffering 		= true;
	private boolean				prepared 			= false;
	private boolean				finish				= false;
	/**
	 * Becomes true once stopStreaming runs. It stops the progress loop, blocks a second stop, and
	 * keeps startStream from opening the local file.
	 */
	private boolean				stopByMyself 		= false;
	private boolean				isSounding 			= true;
	/**
	 * pauseByMyself tracks the activity lifecycle (onPause/onResume), while pauseByUser tracks the
	 * play/pause button. The progress loop resumes only when both are false.
	 */
	private boolean				pauseByMyself 		= false;
	private boolean				pauseByUser			= false;
	private boolean				useHttpTranfer		= false;
	private boolean				isFishEye			= false;
	/**
	 * Cleared on the first user seek. After that, reaching the end leaves the screen open instead
	 * of closing it automatically.
	 */
	private boolean				isAuto_Rec			= true;
	private boolean				mIsTablet			= ScreenUtil.getInstance().isTabletsMode();

	private long 				m_get_time			= 0;
	private int 				camIndex			= 0;
	/**
	 * isLocalPlayback treats 4 as a local file, which is also the default before readIntentExtras
	 * runs. In the progress loop, only 2 runs the download buffering logic.
	 */
	private int					prevLiveViewType	= 4;
	/**
	 * mFileSize and receiveSize both come from play-control responses. Their ratio is the received
	 * percentage used throughout the buffering logic.
	 */
	private int 				mFileSize			= 0;
	private int 				receiveSize 		= 0;
	/**
	 * Video length in milliseconds, probed from the partial download. It stays 0 until the probe
	 * succeeds.
	 */
	private int					mCachedDuration		= 0;
	private float 				playbackSpeed		= 1;
	/**
	 * percentPlayed and percentReceived are both on a 0 to 100 scale, so their difference is how
	 * far the download is ahead of playback, in percentage points.
	 */
	private double 				percentPlayed 		= 0;
	private double 				percentReceived   	= 0;
	private TextView 			actionBarTitle		= null;
	private TextView 			file_name_txv		= null;
	private TextView 			cam_name_txv		= null;
	private TextView 			connect_status_txv 	= null;
	private TextView 			reso_txv 			= null;
	private TextView 			playTimeStartTV 	= null;
	private TextView 			playTimeEndTV 		= null;
	private TouchedTextureView surfaceView 		= null;
	private SphericalVideoPlayer sphericalPlayer = null;
	private RelativeLayout bufferFrameLayout 	= null;
	private SeekBar 			playerProgressBar = null;
	private Button 				snapshotBtn 		= null;
	private Button 				soundBtn 		= null;
	private TextView 			soundTxv 		= null;
	private ImageView 			playPauseImageView 	= null;
	private ImageView 			fullScreenImageView = null;
	private ImageView 			soundImageView 		= null;
	private ImageView 			snapshotImageView 	= null;
	private LinearLayout 		layoutBg 			= null;
	private LinearLayout 		viewArea 			= null;
	private LinearLayout 		controlArea 		= null;
	private OrientationEventListener orientationEventListener = null;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			Bundle parames = msg.getData();
			byte[] data = null;
			int service_type = msg.what;

			if(parames != null){
				// Messages posted with sendEmptyMessage have no payload bundle, so data stays null
				// for them.
				data = parames.getByteArray("data");
			}

			switch(service_type){
			// init surface
				case 1:
					// The fish-eye path gets its decode surface from the spherical player instead
					// of from onSurfaceAvailable. Streaming can only start once a surface exists.
					surface = sphericalPlayer.getVideoDecodeSurface();
					startStream();
					break;
				case 8: // record play control response
					// When the global live-view type is 1 or 3, play-control replies are ignored.
					if( ActivityMain.m_LiveViewType == 1 || ActivityMain.m_LiveViewType == 3 ){
					} else{
						// A reply shorter than 12 bytes is dropped before it is parsed.
						if(data != null && data.length >= 12){
							Ex_IOCTRLPlayRecordResp resp = new Ex_IOCTRLPlayRecordResp(data, 0);
							if(resp.getCmd() == 15){ // downloading
								// receiveSize feeds getReceivedPercent. The secondary progress
								// shows the percentage reported by the device.
								receiveSize = resp.getAvailableSize();
								if(playerProgressBar != null)
									playerProgressBar.setSecondaryProgress(resp.getPercentage());
							} 
							else if(resp.getCmd() == 0){ // play start
								mFileSize = resp.getFileSize();
								Log.i("MP4 PlayBack", "RECORD_PLAYCONTROL_RESP, PLAY_START total size:" + mFileSize);
							}
							else if(resp.getCmd() == 4){ // play end
								Log.i("MP4 PlayBack", "RECORD_PLAYCONTROL_RESP, PLAY_END");
							}
							else if(resp.getCmd() == 21){ // download failure
								Log.e("MP4 PlayBack", "RECORD_PLAYCONTROL_RESP, DOWNLOAD_FAILURE");
							}
						}
					}	
					break;
					case 101: // device info response
							if ( data!=null && data.length >= 32){
								int  iPos = 0;
								Ex_IOCTRLGetOnetDevInfoResp resp = new Ex_IOCTRLGetOnetDevInfoResp(data,iPos);
								int iConnectedCliNum = resp.getUserActive();
								// The notice appears once three or more users are reported active.
								// The dialog's OK button only dismisses it.
								if ( iConnectedCliNum >= 3 ){
									AlertDialog alert = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT)
															.setMessage(R.string.tips_connection_full)
															.setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)),
																	new DialogInterface.OnClickListener(){
																		@Override
																		public void onClick(DialogInterface dialog,
																				int which) {

																		}
															}).create();
									alert.setCanceledOnTouchOutside(false);
									alert.show();
								}			 				
							} 
						break;
					case 5002:
					case 5003:// CONNECT_ERROR_WRONG_DID
					case 5004:// CONNECT_ERROR_WRONG_PASSWORD
					case 5005:// CONNECT_ERROR_CONNECT_FAIL
					case 5006:
						// Codes 5002 through 5006 are all handled the same way: show the
						// closed-session text, toast it and finish the activity.
						String status = getText(R.string.info_session_closed).toString();
						Log.w("MP4 PlayBack", "Connect failure, status:" + status);
						if (connect_status_txv != null) {
							connect_status_txv.setTextColor(getResources().getColor(R.color.status_disconnected));
							connect_status_txv.setText(status);
						}
						Toast.makeText(context, status, Toast.LENGTH_LONG).show();
						finish();
						break;
					case 2002: // check progress
						// This check is what stops the loop. Once stopByMyself is set, the message
						// is no longer re-posted.
						if (stopByMyself == false) {
							if (mediaPlayer != null && prepared) {
								// Adding 1 keeps the divisor positive if getDuration returns 0.
								// For example, a 30000 ms video at 15000 ms gives 15000*100/30001,
								// about 49.998, which shows as 49.
								int videoLength = mediaPlayer.getDuration() + 1;
								int currentPosition = mediaPlayer.getCurrentPosition();
								percentPlayed = (double) currentPosition * 100 / (double) videoLength * 1;
								if (playerProgressBar != null) {
									if (percentPlayed <= 100)
										playerProgressBar.setProgress((int) (percentPlayed));
								}
								playTimeStartTV.setText(formatTime(mediaPlayer.getCurrentPosition()));
							}

							// The three branches below cover three states: no player yet (wait for
							// the checkpoint), playing (pause when the lead gets small) and
							// created but not playing (show buffering and resume when the lead is
							// large enough).
							if (prevLiveViewType == 2) {
								if (finish == false) {
									percentReceived = getReceivedPercent();
									if (percentReceived == 100) {
										// Seeking is unlocked only after the whole file has
										// arrived, because seeking into data that has not been
										// received would fail.
										setSeekEnabled(true);
									}
									if (mediaPlayer == null && !prepared) {
										int checkpos = getBufferReceiveCheckPoint();
										// The ring shows progress toward the start checkpoint.
										// With 30 percent received, 0 played and a checkpoint of
										// 45, it shows 30*100/45 = 66.
										double current = ((percentReceived - percentPlayed) * 100 / (double) checkpos);
										bufferProgressBar.setProgress((int) (current));
										Log.v("MP4 PlayBack", "Check auto start play, read pos=" + percentReceived + " auto pos=" + checkpos
												 + " total bytes " + receiveSize + "read/" + mFileSize + "size");
										// The first player is created here, once the received
										// share reaches the checkpoint. Its onPrepared call cannot
										// start playback because isBuffering is still true; the
										// third branch resumes it later.
										if (percentReceived >= checkpos) {
											playVideo(getVideoUrl());
										}
									} else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
										// Playback pauses when the download is 20 points or less
										// ahead. For example, with 58 percent received and 40
										// played, the lead is 18, so playback pauses.
										if ((int) (percentReceived) < 100 && (percentReceived - percentPlayed) <= 20) {
											isBuffering = true;
											pausePlayer();
										}
									} else {
										double current;
										// The ring shows how far the lead has climbed from 20
										// toward 25 points. A lead of 22 gives (22-20)*100/5 = 40
										// percent.
										if (percentReceived - percentPlayed - 20 > 0) {
											current = (percentReceived - percentPlayed - 20);
										} else {
											current = 0;
										}
										current = current * 100 / 5;

										bufferProgressBar.setProgress((int) (current));
										if (bufferFrameLayout.getVisibility() != View.VISIBLE) {
											bufferFrameLayout.setVisibility(View.VISIBLE);
										}

										// Playback resumes at 25 points of lead, not at 20. The
										// 5-point gap stops the player from toggling on every
										// tick. A finished download always resumes playback.
										if ((int) (percentReceived) == 100 || (percentReceived - percentPlayed) >= 25) {
											isBuffering = false;
											bufferFrameLayout.setVisibility(View.INVISIBLE);
											// Resuming here requires a prepared player and no
											// user, lifecycle or end-of-file pause. This is also
											// the path that first starts a downloaded video.
											if (finish == false && pauseByMyself == false && pauseByUser == false && prepared) {
												resumePlayer();
											}
										}
									}
								}
							}
							if (stopByMyself == false) {
								handler.sendEmptyMessageDelayed(2002, 500);
							}
						}
						break;
					case 2001: // finish activity
						finish();
						break;
					case 5213: // device offline
						setViewsVisibility(View.VISIBLE,R.id.linoutOffline);
						break;
					default:
						break;
			}
			super.handleMessage(msg);
		}
	};
	private View.OnClickListener backClickListener 	= (View v) -> onBackClick(v);
	private View.OnClickListener snapshotClickListener 	= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		// Nothing is saved unless ActivityLiveView.isSDCardValid() returns true. A
		// SecurityException while creating the snapshot folder ends the click without any message.
		Boolean success = false;
			String path = "";
			if(ActivityLiveView.isSDCardValid()){
				File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/snapshot");
				if (!folder.exists()) {
					try {
						folder.mkdir();
					} catch (SecurityException e) {
						return;
					}
				}
				path = folder.getAbsoluteFile().toString() + "/" + ActivityLiveView.getFileNameWithTime();
				Bitmap bmpRet = null;
				// The fish-eye view draws in the spherical player, so the frame is taken from
				// whichever view is visible.
				if( isFishEye){
					bmpRet = sphericalPlayer.getBitmap();
				} else {
					bmpRet = surfaceView.getBitmap();
				}
				if(bmpRet != null) 
					success = ActivityLiveView.saveImage(path, bmpRet);
			} else {
				Alert.showToast(VideoPlayback.this, getText(R.string.tips_save1).toString());
				return;
			}
				
			if (success){
				// Scanning adds the new image to the media index so it appears in gallery apps.
				// The completion callback does nothing.
				MediaScannerConnection.scanFile(VideoPlayback.this, new String[] {path}, null,
						 new MediaScannerConnection.OnScanCompletedListener() {

							public void onScanCompleted(String path, Uri uri) {
							}
						});
				Alert.showToast(VideoPlayback.this, getText(R.string.tips_snapshot1).toString());
			} else {
				Alert.showToast(VideoPlayback.this, getText(R.string.tips_snapshot0).toString());
			}
		}
	};
	private View.OnClickListener playPauseClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// The button does nothing before a device is resolved or before playVideo has created
			// a player.
			if (dev == null || mediaPlayer == null) {
				return;
			}

			if (mediaPlayer.isPlaying()) {
				pauseByUser = true;
				pausePlayer();
			} else {
				pauseByUser = false;
				resumePlayer();
			}
		}
	};
	private View.OnClickListener soundClickListener	= (View v) -> onSoundClick(v);
	private View.OnClickListener fullScreenClickListener	= (View v) -> onFullScreenClick(v);

	private void setSeekEnabled(boolean enabled) {
		if (playerProgressBar == null) {
			return;
		}

		playerProgressBar.setEnabled(enabled);
		// mutate gives this seek bar its own copy of the thumb drawable, so setting alpha 0 hides
		// only this thumb and not others that share the drawable. A hidden thumb marks seeking as
		// locked.
		playerProgressBar.getThumb().mutate().setAlpha(enabled ? 255 : 0);
	}

	private void setSoundEnabled(boolean enabled) {
		if (enabled) {
			soundBtn.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_selor_sound_on));
			soundImageView.setImageResource(R.drawable.ic_btn_playback_muted);
			soundTxv.setText(R.string.unmute);
			// The mute state belongs to the system music stream, not to the player, so onPause
			// unmutes the stream when the screen goes away.
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
		} else {
			soundBtn.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_selor_sound_off));
			soundImageView.setImageResource(R.drawable.ic_btn_playback_unmute);
			soundTxv.setText(R.string.mute);
			audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
		}
	}

	/**
	 * Set playback speed
	 * @param speed 
	 */
	private void setPlaybackSpeed(float speed) {
		// PlaybackParams only exist from API 23, so on older versions the chosen speed is ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (mediaPlayer != null) {
				try {
					mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(speed));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (java.lang.IllegalStateException e2) {
					Toast.makeText(context, "the internal player engine has not been initialized.",
							Toast.LENGTH_SHORT).show();
					// If the player is in a state where it rejects the call, the screen closes
					// after 100 ms.
					handler.sendEmptyMessageDelayed(2001, 100);
				}
			}
		}
	}

	private void setViewsVisibility(int visibility  ,int ...ids) {
		ScreenUtil.setVisibility(this,visibility,ids);
	}



	
	private void setupListeners() {
		findViewById(R.id.actionBarBtnBack).setOnClickListener(backClickListener);
		file_name_txv.setOnClickListener(backClickListener);
		playPauseImageView.setOnClickListener(playPauseClickListener);
		fullScreenImageView.setOnClickListener(fullScreenClickListener);
		snapshotBtn.setOnClickListener(snapshotClickListener);
		snapshotImageView.setOnClickListener(snapshotClickListener);
		soundBtn.setOnClickListener(soundClickListener);
		soundImageView.setOnClickListener(soundClickListener);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
				R.array.playback_speed, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		speedSpinner.setAdapter(adapter);

		final float[] speeds = { 1.0F, 1.5F, 2.0F };
		speedSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position indexes this array. For example, position 1 gives 1.5x. The
				// playback_speed array resource must list its entries in the same order and have
				// no more than three of them.
				playbackSpeed = speeds[position];
				setPlaybackSpeed(playbackSpeed);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		orientationEventListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {

				// Readings within 30 degrees of upright count as portrait, and 230 to 310 count as
				// landscape. Any reading outside both bands changes nothing.
				if ((orientation >= 0  && orientation <= 30 ) || (orientation >= 330)) {
					if (pendingOrientation) {
						// After the button forces landscape in portrait, the sensor still reads
						// upright. This return keeps the landscape orientation until the sensor
						// reports landscape.
						if (landscape && !portraitEnable) {
							return;
						}
						landscapeEnable = true;
						pendingOrientation = false;
						landscape = false;
					} else if (landscape) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						landscape = false;
						pendingOrientation = false;
					}
				} else if ( orientation >= 230 && orientation <= 310) {
					if (pendingOrientation) {
						// This mirrors the portrait case: after the button forces portrait while
						// the device is held sideways, sideways readings are ignored until the
						// sensor reports upright.
						if (!landscape && !landscapeEnable) {
							return;
						}
						portraitEnable = true;
						pendingOrientation = false;
						landscape = true;
					} else if (!landscape) {
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						landscape = true;
						pendingOrientation = false;
					}
				}
			}
		};

		// Sensor-driven rotation is turned on only on phones. On other devices the orientation
		// changes only through the full-screen button.
		if (ScreenUtil.getInstance().isMobilePhone()) {
			orientationEventListener.enable();
		}

		playerProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

			public void onStartTrackingTouch(SeekBar seekBar) {}

			public void onStopTrackingTouch(SeekBar seekBar) {
				
				if (mediaPlayer == null) {
					return;
				}
				isAuto_Rec = false;
				// The seek bar runs from 0 to 100, so the position is a percentage of the
				// duration. With a 60000 ms video and progress 25, playback seeks to 15000 ms.
				int time = (int)(mediaPlayer.getDuration() / 100.0d * seekBar.getProgress());
				mediaPlayer.seekTo(time);
			}
		});
	}

	private void startStream() {
		reso_txv.setText(Ex_DayTime_t.getVideoFileName(m_get_time));
		// A local file is opened at once. For remote playback the device is asked to send the
		// recording from m_get_time, and replies arrive as play-control messages.
		if (isLocalPlayback()) {
			String folder_path = dev.getEventFolderPath();
			String fileInfo = folder_path + File.separator + Ex_DayTime_t.getVideoFileName(m_get_time)
					  + dev.getParams().getVideoSubName();
			if (stopByMyself == false) {
				isBuffering = false;
				playVideo(fileInfo);
			}
		} else {
			// camIndex selects the camera, and prevLiveViewType is passed through as the stream
			// type.
			dev.startAV(prevLiveViewType , 0, (byte) camIndex, m_get_time, false);
		}
		// Starts the 500 ms progress loop for both local and remote playback.
		handler.sendEmptyMessage(2002);
	}

	private void startHttpServer(int http_tranfer_port, String root) {
		// If the server fails to start, the failure is only logged. The object is kept, so
		// onDestroy still calls stop on it.
		httpServer = new HttpServer(http_tranfer_port, root);
		try {
			httpServer.start();
		} catch (IOException e) {
			Log.w("Httpd", "The server could not start. "+ e.toString());
		}
	}

	private void stopStreaming() {
		// stopByMyself acts as a one-time latch: the second and later calls return at once.
		// Setting it also ends the progress loop.
		if( stopByMyself == false )
			stopByMyself = true;
		else
			return ;

		if (dev != null) {
			// The device stop runs on a new thread, so the caller (including onDestroy) does not
			// wait for it.
			new Thread(() -> stopStreamingInThread()).start();
		}
	}

	private void applyOrientationLayout(boolean portrait) {
		int visibility = portrait ? View.VISIBLE : View.GONE;
		int imageId = portrait ? R.mipmap.btn_fullversion_playback : R.mipmap.btn_normalversion_playback;
		int layoutColor = portrait ? R.color.PrimeBackgroundColor : R.color.black;

		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		if (portrait) {
			// Portrait clears the full-screen window flag and shows the action bar and info rows.
			// Landscape sets the flag, hides them and uses a black background.
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		getWindow().setAttributes(attrs);

		setViewsVisibility(visibility, R.id.actionBarLayout, R.id.linoutCameraInfoSet,
				R.id.linoutFunctionsSet);
		findViewById(R.id.linoutCameraInfoSet).setBackgroundColor(getResources().getColor(R.color.PrimeBackgroundColor));
		fullScreenImageView.setImageResource(imageId);
		layoutBg.setBackgroundColor(getResources().getColor(layoutColor));

		ScreenUtil util = ScreenUtil.getInstance();
		int w = util.getViewAreaWidth(portrait);
		int h = util.getViewAreaHeight(portrait, false);
		ViewGroup.LayoutParams layoutParams = viewArea.getLayoutParams();
		// ScreenUtil supplies the video area's size for the given orientation, and the layout
		// parameters are rebuilt from it.
		layoutParams = util.getLayoutParams(layoutParams, w, h);
		viewArea.setLayoutParams(layoutParams);
		viewArea.invalidate();

		if (isFishEye) {
			// The spherical renderer needs to know its new output size each time the area is
			// resized.
			sphericalPlayer.setPreviewScreenResolution(w, h);
		}

	}

	private void pausePlayer() {
		// Calling this on a player that is already paused, or when there is no player, does
		// nothing.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			playPauseImageView.setImageResource(R.drawable.ic_btn_playback_play);
		}
	}

	private void resumePlayer() {
		// resumePlayer does nothing while isBuffering is true, so for downloads only the progress
		// loop's buffering check can clear the way to start playback.
		if (mediaPlayer != null && !isBuffering) {
			Log.i("MP4 PlayBack", "videoStart, video length=" + mediaPlayer.getDuration() + "s" +
					" receive percentage " + getReceivedPercent() + "%");
			mediaPlayer.start();
			// The speed is applied again after each start, so the spinner's choice still holds
			// after a pause or a buffering stop.
			setPlaybackSpeed(playbackSpeed);
			playPauseImageView.setImageResource(R.drawable.ic_btn_playback_pause);
			controlArea.setVisibility(View.VISIBLE);
			bufferFrameLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void resetState() {
		videoSizeOK = false;
		prepared = false;
		finish = false;
	}

	private void releasePlayer() {
		// Clearing prepared lets playVideo create a new player. Clearing finish lets the progress
		// loop run its buffering checks again.
		resetState();
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void handlePlaybackEnd() {
		// The player is released before streaming stops. stopStreaming is latched, so the device
		// is stopped only once even if onError has already stopped it.
		releasePlayer();
		stopStreaming();
		Toast.makeText(context, R.string.playback_play_end, Toast.LENGTH_LONG).show();
	}

	private void setupViews() {
		setContentView(R.layout.liveview_portrait);

		int visibility = View.GONE;
		// The shared live-view layout also contains live controls such as PTZ, talk and locks.
		// This screen hides all of them and shows only the player container.
		setViewsVisibility(visibility, R.id.linoutCameraIndex, R.id.linoutRemoteCameraInfoSet,
				R.id.llConversation, R.id.view_re_layout_parent, R.id.pt_linear_layout,
				R.id.liveViewLlArmDisarm,R.id.liveViewNotifcationSwitch
				,R.id.layoutTalkingVolumeRef,R.id.rlSeekArc,R.id.linoutManualRecord,R.id.linoutPTZ
				,R.id.linoutLight,R.id.liveAdjustVideo,R.id.linoutIntercomm,R.id.linoutDoorLock1,R.id.linoutDoorLock2,R.id.layoutTalkingVolume,R.id.layoutLighting,R.id.liveviewFunctionBar);

		visibility = View.VISIBLE;
		setViewsVisibility(visibility, R.id.videoPlayerView_re_layout_parent);

		layoutBg = (LinearLayout) findViewById(R.id.llLiveviewBackground);
		
		controlArea = (LinearLayout) findViewById(R.id.videoPlayerController);
		controlArea.setVisibility(View.INVISIBLE);

		actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
		file_name_txv = (TextView) findViewById(R.id.tvPlaybackFileName);

		cam_name_txv = (TextView) findViewById(R.id.txvCameraName);
		connect_status_txv = (TextView) findViewById(R.id.txvConnectStatus);
		reso_txv = (TextView) findViewById(R.id.txvReso);

		playTimeStartTV = (TextView) findViewById(R.id.videoPlayerTvTimeStart);
		playTimeEndTV = (TextView) findViewById(R.id.videoPlayerTvTimeEnd);

		surfaceView = (TouchedTextureView) findViewById(R.id.videoPlayerTextureView);
		sphericalPlayer = (SphericalVideoPlayer) findViewById(R.id.videoPlayerSpherical);

		viewArea = (LinearLayout) findViewById(R.id.linoutViewArea);
		bufferFrameLayout = (RelativeLayout) findViewById(R.id.videoBufferFrameLayout);
		bufferProgressBar = (CircleProgressBar) findViewById(R.id.videoBufferProgressBar);

		snapshotBtn = (Button) findViewById(R.id.btnSnapshot);
		soundBtn = (Button) findViewById(R.id.btnSound);
		soundTxv = (TextView) findViewById(R.id.txvSound);

		playPauseImageView = (ImageView) findViewById(R.id.videoPlayerIvStatus);
		fullScreenImageView = (ImageView) findViewById(R.id.videoPlayerIvFullScreen);
		snapshotImageView = (ImageView) findViewById(R.id.videoPlayerIvSnapshot);
		soundImageView = (ImageView) findViewById(R.id.videoPlayerIvSound);

		playerProgressBar = (SeekBar) findViewById(R.id.videoPlayerProgressBar);
		playerProgressBar.setMax(100);

		speedSpinner = (Spinner) findViewById(R.id.spinnerPlaybackSpeed);
		speedSpinner.setVisibility(View.VISIBLE);

		// Phones get the full-screen button. Tablets instead show the file name and the image
		// versions of the snapshot and sound buttons.
		visibility = mIsTablet ? View.GONE : View.VISIBLE;
		fullScreenImageView.setVisibility(visibility);
		visibility = mIsTablet ? View.VISIBLE : View.GONE;
		file_name_txv.setVisibility(visibility);

		visibility = mIsTablet ? View.VISIBLE : View.GONE;
		snapshotImageView.setVisibility(visibility);
		visibility = mIsTablet ? View.VISIBLE : View.GONE;
		soundImageView.setVisibility(visibility);
	}

	private String formatTime(int msCount) {
		int second = msCount / 1000;
		int minute = second / 60;
		// The minutes wrap at 60 and there is no hour field. For example, 3723000 ms is 3723 s,
		// which is 62 min 3 s, and shows as "02:03".
		second %= 60;
		minute %= 60;
		return String.format(Locale.US, "%02d:%02d", minute, second);
	}

	/**
	 * Percentage of the file that must be received before playback starts;
	 * videos shorter than 20 seconds wait for 90 percent.
	 * */
	private int getBufferReceiveCheckPoint() {
		int checkpoint = 45;
		// When AppAnalysis.getInstance().isJswVender() returns true, the whole file is required. A
		// short video still lowers that requirement to 90 below.
		if( AppAnalysis.getInstance().isJswVender()  ){
			checkpoint= 100;
		}

		// Probing waits until more than 8000 units have been received. A failed probe returns 0,
		// so it is tried again on the next tick.
		if( mCachedDuration == 0 && receiveSize > 8000){
			 mCachedDuration = (int)getVideoDuration(getVideoUrl());
		}

		if( mCachedDuration != 0 && mCachedDuration < 20000){
			checkpoint= 90;
		}

		return checkpoint;
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		camIndex = intent.getIntExtra("CamIndex", 0);
		m_get_time = intent.getLongExtra("PlaybackTime", 0);
		prevLiveViewType = intent.getIntExtra("LiveViewType", 1);
		int id = intent.getIntExtra("index", -1);
		// An index outside the device list leaves dev null. onCreate then skips all device setup,
		// and the click handlers return early.
		if (id >= 0 && id < P2PDevHelper.getInstance(context).getMsDevs().size()) {
			dev = P2PDevHelper.getInstance(context).getMsDevs().get(id);
		}
	}

	private String getVideoUrl() {
		String fileInfo = null;
		if (useHttpTranfer) {
			// The loopback URL on port 8080 points at the server that onCreate starts on the same
			// port, rooted at the device's event folder.
			fileInfo = "http://127.0.0.1:8080/" + dev.getDownloadVideoTempName();
		} else {
			String folder_path = dev.getEventFolderPath();
			fileInfo = folder_path + File.separator + dev.getDownloadVideoTempName();
		}
		return fileInfo;
	}

	private void initSphericalPlayer() {
		Context context = this.getApplicationContext();
		// The spherical player reads its parameters from a raw resource. If reading fails, the
		// error is only printed.
		InputStream inputStream = context.getResources().openRawResource(com.AVS360.Avisonic.R.raw.setting_single);
		try {
			sphericalPlayer.setParameter(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		sphericalPlayer.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
			@Override
			public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
				// The activity's handler is given to the render thread. Case 1 of the handler
				// takes the decode surface and starts streaming.
				sphericalPlayer.initRenderThread(surface, width, height, handler);
			}

			@Override
			public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

			}

			@Override
			public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
				// Returning false leaves releasing the SurfaceTexture to the player's own
				// releaseResources call rather than to the TextureView.
				sphericalPlayer.releaseResources();
				return false;
			}

			@Override
			public void onSurfaceTextureUpdated(SurfaceTexture surface) {

			}
		});
		sphericalPlayer.setVisibility(View.VISIBLE);
	}

	private boolean isLocalPlayback() {
		return prevLiveViewType == 4;
	}

	private void onBackClick(View v) {
		// Closing is delayed by 500 ms through the handler instead of calling finish directly. The
		// back key goes through the same path.
		handler.sendEmptyMessageDelayed(2001, 500);
	}

	private void onSoundClick(View v) {
		if (dev == null) {
			return;
		}

		isSounding = !isSounding; // true: sound on, false: muted
		setSoundEnabled(isSounding);
	}

	private void onFullScreenClick(View v) {
		pendingOrientation = true;
		if (landscape) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			landscape = false;
			// Turning off the orientation being left makes the sensor listener wait until the
			// device is turned to match the forced orientation.
			landscapeEnable = false;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			landscape = true;
			portraitEnable = false;
		}
	}

	private void onSurfaceAvailable(SurfaceTexture surface, int width, int height) {

		Log.i("MP4 PlayBack", "onSurfaceTextureAvailable, is local video?" + isLocalPlayback());
		// The Surface is kept in a field because playVideo creates the player later, once enough
		// data has arrived. onDestroy releases it.
		this.surface = new Surface(surface);
		startStream();
	}

	private void stopStreamingInThread() {

		try {
			// Any failure while stopping is only logged, because the activity is already closing.
			dev.stopAV();
			dev.unregRecvIOCtrlListener(this);
		} catch (Exception ex) {
			Log.e("LiveView", "Fail to stop AV while Back To Device List");
		}
	}

	private void playVideo(String fileInfo) {
		// A player is created only when the path is non-empty and no player is prepared, so
		// repeated progress ticks do not create a second one.
		if (fileInfo != null && !fileInfo.equals("") && prepared == false) {
			mediaPlayer = new MediaPlayer();
			Uri uri = null;
			try {
				if (useHttpTranfer) {
					uri = Uri.parse(fileInfo);
					mediaPlayer.setDataSource(context, uri);
				} else {
					setMediaPlayerDataSource(context, mediaPlayer, fileInfo);
				}

				// Listeners are set before prepareAsync, so onPrepared and onVideoSizeChanged
				// cannot be missed.
				mediaPlayer.setSurface(surface);
				mediaPlayer.setOnErrorListener(VideoPlayback.this);
				mediaPlayer.setOnBufferingUpdateListener(VideoPlayback.this);
				mediaPlayer.setOnVideoSizeChangedListener(VideoPlayback.this);
				mediaPlayer.setOnCompletionListener(VideoPlayback.this);
				mediaPlayer.setOnPreparedListener(VideoPlayback.this);
				// prepareAsync returns at once. Playback can begin in onPrepared, or later in the
				// progress loop.
				mediaPlayer.prepareAsync();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			} catch (Exception e) {
				e.printStackTrace();
				releasePlayer();
			}
		} else {
			Log.e("MP4 PlayBack", "playVideo, get video path failure. => " + fileInfo);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int code = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
			case (KeyEvent.KEYCODE_BACK):
				if (code == KeyEvent.ACTION_DOWN) {
					// Back only queues the delayed close, then falls through to the default
					// dispatch, so the normal back handling also runs.
					handler.sendEmptyMessageDelayed(2001, 500);
				}
				break;
			case (KeyEvent.KEYCODE_VOLUME_UP):
				if (code == KeyEvent.ACTION_DOWN && audioManager != null) {
					audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
				}
				// Volume keys are always consumed and adjust only the music stream that the player
				// uses.
				return true;
			case (KeyEvent.KEYCODE_VOLUME_DOWN):
				if (code == KeyEvent.ACTION_DOWN && audioManager != null) {
					audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
							AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
				}
				return true;
			default:
				break;

		}
		return super.dispatchKeyEvent(event);
	}

	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d("MP4 PlayBack", "onBufferingUpdate percent:" + percent);
	}

	public void onCompletion(MediaPlayer mp) {
		Log.d("MP4 PlayBack", "onCompletion called");
		// finish stops the progress loop's buffering checks, so it will not try to resume a video
		// that has ended.
		finish = true;
		if (playerProgressBar != null)
			playerProgressBar.setProgress(100);

		// After an unbroken playthrough, the screen closes 1.5 s after the end. After a user seek,
		// it stays open with the play icon.
		if (isAuto_Rec == true) {
			playPauseImageView.setImageResource(R.drawable.ic_btn_playback_pause);
			handler.sendEmptyMessageDelayed(2001, 1500);
		} else {
			playPauseImageView.setImageResource(R.drawable.ic_btn_playback_play);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The orientation is read from the current resources, and the layout is rebuilt to match.
		boolean isPortrait = getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT;
		applyOrientationLayout(isPortrait);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen is kept on for the whole time this activity's window is shown.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		context = this;
		// readIntentExtras must run first because the device and type it sets decide the setup
		// below. setupViews must come before setupListeners, which attaches handlers to the views
		// it finds.
		readIntentExtras();
		setupViews();
		setupListeners();

		if (dev != null) {
			// Fish-eye rendering is used only when the device supports the lens and the platform
			// is newer than Lollipop.
			isFishEye = dev.getParams().isSupportFishEyeLens() && (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) ;
			ActivityMain.m_LiveViewType = prevLiveViewType;
			String cam_name = dev.getCam_name();
			String dateTime = Ex_DayTime_t.getLocalFormatTime(m_get_time, Ex_DayTime_t.EVENT_DATE_FORMAT);
			if( mIsTablet ) {
				file_name_txv.setText(String.format("%s   %s%s", cam_name, dateTime, dev.getParams().getVideoSubName()));
			} else {
				actionBarTitle.setText(String.format("%s(%s)",
						getText(R.string.app_name_short).toString(),
						getText(R.string.liveview_type_playback).toString()));
				connect_status_txv.setText(String.format("%s %s",
						getText(R.string.playback_playing),
						dateTime));
			}

			// Only remote playback registers for device replies. stopStreamingInThread unregisters
			// again.
			if (!isLocalPlayback()) {
				dev.regRecvIOCtrlListener(this);
				cam_name_txv.setText(cam_name);
			}

			// Local files can be seeked at once. Downloads stay locked until the progress loop
			// sees 100 percent received.
			setSeekEnabled(isLocalPlayback());
		}

		if ( isFishEye ){
			surfaceView.setVisibility(View.GONE);
			sphericalPlayer.setVisibility(View.VISIBLE);
			initSphericalPlayer();
		} else {
			sphericalPlayer.setVisibility(View.GONE);
			surfaceView.setVisibility(View.VISIBLE);
			// In the normal path, streaming starts from this callback once the texture exists.
			surfaceView.setSurfaceTextureCallback((surface, width, height) -> onSurfaceAvailable(surface, width, height));
		}
		playTimeStartTV.setText("00:00");

		if (isLocalPlayback() == true) {
			bufferFrameLayout.setVisibility(View.GONE);
		} else {
			// The HTTP server is started only for remote playback when HTTP transfer is chosen.
			if (useHttpTranfer) {
				String folder_path = dev.getEventFolderPath();
				startHttpServer(8080, folder_path + File.separator);
			}
		}

		// audioManager is assigned last, so onResume checks it for null before using it.
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		setSoundEnabled(isSounding);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This releases the player, stops the device stream through the latched stop, and shows
		// the end-of-playback toast.
		handlePlaybackEnd();
		if (orientationEventListener != null) {
			orientationEventListener.disable();
		}
		if (surface != null) {
			surface.release();
		}
		if (httpServer != null) {
			httpServer.stop();
		}
	}

	public boolean onError(MediaPlayer player, int whatError, int extra) {
		Log.e("MP4 PlayBack", "onError, what:" + whatError + " extra:" + extra);
		// An unknown error closes the screen after 1 s without stopping the stream here; onDestroy
		// stops it. Returning true means the MediaPlayer does not go on to call onCompletion.
		if (whatError == MediaPlayer.MEDIA_ERROR_UNKNOWN) {
			Toast.makeText(context, R.string.playback_unknow_error, Toast.LENGTH_LONG).show();
			handler.sendEmptyMessageDelayed(2001, 1000);
			return true;
		} else {
			Toast.makeText(context, "onMediaPlayerError:" + whatError + ":" + extra,
					Toast.LENGTH_LONG).show();
		}
		handler.sendEmptyMessageDelayed(2001, 100);
		stopStreaming();
		// Other errors close the screen after 100 ms and stop the device stream at once.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		pauseByMyself = true;
		pausePlayer();
		// The music stream is unmuted so the in-app mute does not carry over to other apps.
		// onResume applies the mute again.
		audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
	}

	public void onPrepared(MediaPlayer mp) {
		Log.d("MP4 PlayBack", "onPrepared called " + mediaPlayer.getDuration() + "s");
		finish = false;
		prepared = true;

		// Playback starts here only if a valid video size has already been reported and the
		// activity is not paused. Otherwise, isBuffering and the progress loop decide when it
		// starts.
		if (videoSizeOK && pauseByMyself == false) {
			if(isLocalPlayback())
				controlArea.setVisibility(View.VISIBLE);
			resumePlayer();
		}

		playTimeEndTV.setText(formatTime(mediaPlayer.getDuration()));
	}

	public void onRecvIOCtrlData(int service, Object handler, byte[] data) {
		// The service code becomes msg.what, so the handler's switch cases are the device's
		// service codes.
		Message msg = this.handler.obtainMessage();
		msg.what = service;
		msg.obj = handler;

		if (data != null) {
			Bundle bundle =	new Bundle();
			bundle.putByteArray("data", data);
			msg.setData(bundle);
		}

		this.handler.sendMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		pauseByMyself = false;

		// Both the layout and the mute state are applied again, because another app or the
		// lifecycle may have changed them.
		boolean isPortrait = ScreenUtil.isPortrait(this);
		applyOrientationLayout(isPortrait);

		if (audioManager != null) {
			setSoundEnabled(isSounding);
		}
	}

	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v("MP4 PlayBack", "onVideoSizeChanged called width(" + width + ") height(" + height + ")");
		// A zero width or height does not count as a valid size, so videoSizeOK stays false and
		// onPrepared will not start playback.
		if (width == 0 || height == 0) {
			Log.e("MP4 PlayBack", "invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		videoSizeOK = true;
	}

	public void setMediaPlayerDataSource(Context context, MediaPlayer player, String fileInfo)
			throws Exception {

		// A content URI is first resolved to a file path through its _data column. If that fails,
		// the original string is used.
		if( fileInfo.startsWith("content://") ){
			try {
				fileInfo = getMediaPathFromContentUri(context,  Uri.parse(fileInfo));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		Log.i("MP4 PlayBack", "setMediaPlayerDataSource, fileInfo:" + fileInfo);
		try {
			// On Honeycomb and later, the file is opened by descriptor. Older versions try the
			// plain path and then the encoded URI.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setDataSourceByFd(player, fileInfo);
			} else {
				try {
					setDataSourceByPath(player, fileInfo);
				} catch (Exception localException) {
					setDataSourceEncoded(context, player, fileInfo);
				}
			}
		} catch (Exception localException) {

			// If everything above throws, the player is reset and pointed at the media-store audio
			// URI for the same path.
			String audioUri = getAudioUriForPath(context, fileInfo);
			player.reset();
			player.setDataSource(audioUri);
		}
	}

	private void setDataSourceEncoded(Context context, MediaPlayer player, String path)
			throws Exception {
		// The whole path is percent-encoded, separators included, before it is parsed as a URI.
		String encodedPath = Uri.encode(path);
		Uri uri = Uri.parse(encodedPath);
		player.reset();
		player.setDataSource(context, uri);
	}

	private void setDataSourceByPath(MediaPlayer player, String fileInfo) throws Exception {
		player.reset();
		player.setDataSource(fileInfo);
	}

	private void setDataSourceByFd(MediaPlayer player, String fileInfo) throws Exception {
		File file = new File(fileInfo);
		// The stream is closed in finally once setDataSource has taken the descriptor, even if
		// setDataSource throws.
		FileInputStream fileStream = new FileInputStream(file); // open file
		try {
			player.reset();
			player.setDataSource(fileStream.getFD());
		} finally {
			fileStream.close();
		}
	}


	static public String getMediaPathFromContentUri(Context context, Uri uri) {
		String[] column = { "_data" };

		Cursor cursor = context.getContentResolver().query(uri, column, null, null, null);
		// A null cursor gives a null path. getColumnIndexOrThrow throws if the _data column is
		// absent.
		if (null == cursor) {
			return null;
		}

		cursor.moveToFirst();
		final int ind = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
		String path = cursor.getString(ind);
		cursor.close();
		return path;
	}


	private String getAudioUriForPath(Context context, String data) {

		// The media-store collection is chosen from the path, and then the row whose _data equals
		// the path is looked up.
		Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(data);

		Cursor cursor = context.getContentResolver().query(audioUri, null, "_data=?", new String[] { data }, null);
		if (cursor == null) {
			return null;
		}

		long id = 0;
		boolean hasRow = cursor.moveToFirst();
		int idColumn = cursor.getColumnIndex("_id");

		// id stays 0 if no row matches or the _id column is missing. In that case the bare
		// collection URI is returned.
		if( hasRow && idColumn != -1 )
			id = cursor.getLong(idColumn);

		cursor.close();

		// The id is appended only when it is not already at the end. For example, id 42 gives the
		// collection URI plus "/42".
		if (id != 0 && !audioUri.toString().endsWith(String.valueOf(id))) {
			return audioUri + "/" + id;

		}
		return audioUri.toString();
	}

	private int getReceivedPercent() {
		// The division is done in double arithmetic. Before mFileSize is set, 0/0 gives NaN, which
		// the int cast turns into 0. For example, 512000 of 2048000 gives 25.
		return (int) (receiveSize * 100.0 / mFileSize );
	}

	private long getVideoDuration(String path) {
		MediaMetadataRetriever retr = new MediaMetadataRetriever();
		File file = new File(path);
		Uri uri = Uri.fromFile(file);

		if (uri == null) {
			return 0;
		}

		try {
			retr.setDataSource(context, uri);
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			try {
				retr.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return 0;
		}

		String time = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			// release() declares IOException from API 29 on.
			retr.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.v("MP4 PlayBack", "getVideoDuration, duration=" + time);
		// The duration metadata is in milliseconds. A missing value gives 0, which
		// getBufferReceiveCheckPoint treats as not yet probed.
		return time == null ? 0 : Long.parseLong(time);
	}
}
