/*
 * Lets the user edit a camera's time-stamp overlay on top of a still snapshot, then sends the
 * settings to the device. The user can switch the overlay on or off, drag it to a corner and pick
 * a background colour. Device callbacks (updateAVInfo, onRecvIOCtrlData) only repackage their
 * arguments into Messages, and the single handler applies them, so view and field updates run on
 * the thread that created the handler. The alignment flags, colour and format indexes and
 * timeStampEnabled are the shared state: listeners, the settings reply and the restore extras
 * write them, and getPositionCode with saveSettings turns them into the device command. When the
 * user finishes, the same values go back to the caller in the result Intent.
 */
package com.velvalia.app02hd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.lorsatec.utility.ScreenUtil;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLTimestamp;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.helper.P2PDevHelper;

import jsw.android.os.CountDownTimer;

public class ActivityTimeStamp extends Activity implements IAVListener, IRecvIOCtrlListener {
  /*
   * android view and layout
   */
  private RelativeLayout rootLayout;
  /**
   * Its on-screen visibility, not the timeStampEnabled flag, decides the next state in
   * rootClickListener.
   */
  private LinearLayout timeStampLayout;
  /**
   * Shown while a snapshot is pending; hidden when a frame message arrives or the 11 s timer in
   * requestSnapshot ends.
   */
  private LinearLayout waitingLayout;
  private ImageView snapshotView;
  private Button backButton;
  private Button stampButton0;
  private Button stampButton1;
  private Button stampButton2;
  private Button stampButton3;
  private Button stampButton4;
  private TextView refreshButton;
  private TextView submitButton;
  private TextView timeStampText;

  private SeekBar frontColorSeekBar;
  private SeekBar backColorSeekBar;
  private ProgressDialog progressDialog;

  /*
   * camera object data & other
   */
  private int p2pIndex = -1;
  /**
   * Stays null when the Intent carries no valid device index.
   */
  private P2PDev p2pDev = null;
  private CountDownTimer snapshotTimer;

  private boolean timeStampEnabled = false;
  private boolean fishEyeMode = false;
  /**
   * The two alignment flags encode the overlay corner; getPositionCode and applyPosition convert
   * between them and the camera's position code.
   */
  private boolean leftAligned = true;
  /**
   * When true, updateLayout pins the overlay to the parent's bottom edge, and a drop in the lower
   * half of the view sets it.
   */
  private boolean topAligned = true;
  /**
   * These defaults (14, 1, 0) match the fallbacks onCreate uses when restoring from Intent extras.
   */
  private int fontColorIndex = 14;
  private int boardColorIndex = 1;
  private int osdFormatIndex = 0;

  /**
   * Decremented on each snapshot-timeout message and never reset, so at most three automatic
   * re-requests happen while the activity lives.
   */
  private int snapshotRetries = 3;


  private View.OnClickListener rootClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // The new state is the opposite of what is on screen, so an overlay hidden by a device reply
      // is turned on by the next tap.
      timeStampEnabled = !(timeStampLayout.getVisibility() == View.VISIBLE);
      int title = (timeStampEnabled ? R.string.txtTimeStampEnable : R.string.txtTimeStampDisable);
      setOverlayVisible(timeStampEnabled);
      // Visibility changes even when the send fails; only the toast depends on saveSettings
      // reporting a non-negative result.
      if (saveSettings())
        Toast.makeText(ActivityTimeStamp.this, getString(title), Toast.LENGTH_SHORT).show();
    }
  };

  private View.OnClickListener stampButtonListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Colour choices are ignored while the overlay is switched off.
      if(!timeStampEnabled)
        return;
      int progress = 0;
      // Each button maps to a device colour index and a seek-bar step: button0 gives 1/0, button1
      // 12/1, button2 6/2, button3 2/3, button4 13/4; seekBarListener and setBoardColor use the
      // same table.
      if (v.getId() == R.id.TimeStampButton0) {
        boardColorIndex = 1;//color_board
        progress = 0;
      } else if (v.getId() == R.id.TimeStampButton1) {
        boardColorIndex = 12;
        progress = 1;
      } else if (v.getId() == R.id.TimeStampButton2) {
        boardColorIndex = 6;
        progress = 2;
      } else if (v.getId() == R.id.TimeStampButton3) {
        boardColorIndex = 2;
        progress = 3;
      } else if (v.getId() == R.id.TimeStampButton4) {
        boardColorIndex = 13;
        progress = 4;
      }
      // setProgress fires seekBarListener when the value changes, and it maps the step back to the
      // same index, so setBoardColor may run twice with identical input.
      backColorSeekBar.setProgress(progress);
      setBoardColor(boardColorIndex);
    }
  };

  private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar sb, int arg1, boolean arg2) {
      // Progress outside 0..4 falls back to index 1, the first colour.
      boardColorIndex = 1;
      if (arg1 == 0)
        boardColorIndex = 1;
      else if (arg1 == 1)
        boardColorIndex = 12;
      else if (arg1 == 2)
        boardColorIndex = 6;
      else if (arg1 == 3)
        boardColorIndex = 2;
      else if (arg1 == 4)
        boardColorIndex = 13;
      setBoardColor(boardColorIndex);
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
    }

  };

  private View.OnClickListener refreshListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      requestSnapshot();
    }
  };

  private View.OnClickListener submitListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      if (saveSettings()) {
        Toast.makeText(ActivityTimeStamp.this, getString(R.string.tips_save8), Toast.LENGTH_LONG).show();
        // Finishing is posted 500 ms later instead of run here; the handler then builds the result
        // Intent from the current fields.
        handler.sendEmptyMessageDelayed(MSG_CMD_FINISH, 500);
      } else {
        Log.w("TimeStamp", "onSubmitClickListener, time stamp write failure.");
      }
    }
  };

  private View.OnClickListener backListener = new View.OnClickListener() {
    @Override
    public void onClick(View arg0) {
      // Cancelling never calls setResult, so the caller gets no result data and nothing is sent to
      // the device.
      handler.sendEmptyMessageDelayed(MSG_CMD_CANCEL, 500);
    }
  };
  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
    // Overwritten by every message, including the activity's own finish and cancel messages, whose
    // obj is null.
    private P2PDev device;

    @Override
    public void handleMessage(Message msg) {
      device = (P2PDev) msg.obj;
      Bundle bundle = msg.getData();
      // Messages from updateAVInfo carry no byte bundle, so getByteArray yields null and the
      // data-dependent branches below are skipped for them.
      byte[] data = null;
      Bitmap snapshot = null;
      if (bundle != null)
        data = bundle.getByteArray("data");
      switch (msg.what) {
        case 115:
          // A reply shorter than 8 bytes is ignored: the progress dialog stays up and the current
          // values are kept.
          if (data != null && data.length >= 8) {
            dismissProgress();
            Ex_IOCTRLTimestamp ex = new Ex_IOCTRLTimestamp();
            ex.setData(data);
            setBoardColor(ex.getBoardColor());
            applyPosition(ex.getPosition());
            setOsdText(ex.getOsdFormatString());
            osdFormatIndex = ex.getOsdFormatIndex();
            // setBoardColor above already stored this index, so this assignment only repeats it.
            boardColorIndex = ex.getBoardColor();
            fontColorIndex = ex.getFontColor();
            timeStampEnabled = ex.isOsdEnabled();
            setOverlayVisible(timeStampEnabled);
            Log.v("TimeStamp", "GET_TIMESTAMP_RESP" +
                    ", pos:" + ex.getPosition() +
                    " format=" + ex.getOsdFormatIndex() +
                    " color board:" + ex.getBoardColor() +
                    " font:" + ex.getFontColor());
          }
          break;
        case 5006:
          // The session-closed toast and finish run only when the message names a device.
          if (device != null) {
            Toast.makeText(ActivityTimeStamp.this, getText(R.string.info_session_closed), Toast.LENGTH_LONG).show();
            sendEmptyMessageDelayed(MSG_CMD_FINISH, 500);
            Log.e("TimeStamp", "CONN_INFO_SESSION_CLOSED");
          }
          break;
        case 5214:
          // Post-decrement: starting at 3, the first three timeouts each send a new request (3 to
          // 2, 2 to 1, 1 to 0); the fourth shows the timeout toast.
          if (snapshotRetries-- > 0) {
            requestSnapshot();
          } else {
            Toast.makeText(ActivityTimeStamp.this, getText(R.string.tips_snapshot_timeout), Toast.LENGTH_LONG).show();
          }
          break;
        case 5215:
          if (device != null)
            snapshot = device.decodeLastIFrame();
          // falls through: a snapshot carried in the data replaces the decoded frame
        case 535:
          if (device != null && data != null) {
            device.setSnapshot(Ex_DayTime_t.getEvensSnapshot(data));
            snapshot = device.getSnapshot();
          }
          // The waiting overlay is hidden even when no bitmap was obtained; setSnapshot then does
          // nothing for null.
          waitingLayout.setVisibility(View.INVISIBLE);
          setSnapshot(snapshot);
          break;
        case MSG_CMD_FINISH:
          Intent intent = new Intent();
          intent.putExtra("enable", timeStampEnabled);
          // Array order is position code, board colour, font colour, OSD format index, and the
          // caller must read it in that order.
          intent.putExtra("timestamp", new int[]{getPositionCode(), boardColorIndex, fontColorIndex, osdFormatIndex});
          setResult(RESULT_OK, intent);
          ActivityTimeStamp.this.finish();
          break;
        case MSG_CMD_CANCEL:
          ActivityTimeStamp.this.finish();
          break;
      }
    }

    private void setSnapshot(Bitmap snapshot) {
      if (snapshot != null) {
        snapshotView.setImageBitmap(snapshot);
        // Outside tablet mode the root layout's params are replaced with ones ScreenUtil derives
        // from the bitmap, then the view is redrawn.
        if (!ScreenUtil.getInstance().tabletsModeEnabled()) {
          rootLayout.setLayoutParams(ScreenUtil.getInstance().getFillImageLayoutParams(rootLayout.getLayoutParams(), snapshot));
          rootLayout.invalidate();
        }
      }
    }
  };

  // maps the alignment flags to the camera's position code
  private int getPositionCode() {
    // Inverse of applyPosition: both flags give 3, left only gives 0, neither gives 2, top only
    // gives 5. A drop in the lower-left quadrant sets both flags and yields 3.
    return (leftAligned && topAligned) ? 3
            : (leftAligned && !topAligned) ? 0 :
            ((!leftAligned && !topAligned) ? 2 : 5);
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.advancedsetting_timestamp);
    rootLayout = (RelativeLayout) findViewById(R.id.TimeStampRootLayout);
    timeStampLayout = (LinearLayout) findViewById(R.id.TimeStampLayout);
    waitingLayout = (LinearLayout) findViewById(R.id.tsWaitingSnapsoht);
    backButton = (Button) findViewById(R.id.TimeStampBtnBack);
    snapshotView = (ImageView) findViewById(R.id.TimeStampIvSnapshot);
    timeStampText = (TextView) findViewById(R.id.TimeStampTextView);
    stampButton0 = (Button) findViewById(R.id.TimeStampButton0);
    stampButton1 = (Button) findViewById(R.id.TimeStampButton1);
    stampButton2 = (Button) findViewById(R.id.TimeStampButton2);
    stampButton3 = (Button) findViewById(R.id.TimeStampButton3);
    stampButton4 = (Button) findViewById(R.id.TimeStampButton4);
    refreshButton = (TextView) findViewById(R.id.TimeStampBtnRefresh);
    submitButton = (TextView) findViewById(R.id.TimeStampBtnSubmit);
    frontColorSeekBar = (SeekBar) findViewById(R.id.TimeStampFrontColorSeekBar);
    backColorSeekBar = (SeekBar) findViewById(R.id.TimeStampBackColorSeekBar);
    // Tags become the drag clip's label and text; DragStartListener casts the tag to CharSequence,
    // so it must stay a string.
    timeStampLayout.setTag("The TimeStamp Tag");
    frontColorSeekBar.setTag("front color Tag");
    frontColorSeekBar.setVisibility(View.INVISIBLE);
    backColorSeekBar.setTag("back color Tag");
    backColorSeekBar.setVisibility(View.INVISIBLE);
    Intent intent = getIntent();
    p2pIndex = intent.getIntExtra("P2PDev_index", -1);
    // Without a valid device index nothing is registered, no click listeners are attached and no
    // snapshot is requested; only the restore path below can fill the views.
    if (p2pIndex >= 0) {
      p2pDev = P2PDevHelper.getInstance(this).getMsDevs().get(p2pIndex);
      p2pDev.regAVListener(this);
      p2pDev.regRecvIOCtrlListener(this);

      // Fish-eye devices get no drag support and no tip, and updateLayout centres the overlay at
      // the bottom whatever the corner flags say.
      if (p2pDev.getParams().isSupportFishEyeLens()) {
        fishEyeMode = true;
        findViewById(R.id.tipsTimeStamp).setVisibility(View.INVISIBLE);
        updateLayout();
      } else {
        findViewById(R.id.tipsTimeStamp).setVisibility(View.VISIBLE);
        timeStampLayout.setOnLongClickListener(new DragStartListener());
        rootLayout.setOnDragListener(new DragPositionListener());
      }
      rootLayout.setOnClickListener(rootClickListener);
      backButton.setOnClickListener(backListener);
      stampButton0.setOnClickListener(stampButtonListener);
      stampButton1.setOnClickListener(stampButtonListener);
      stampButton2.setOnClickListener(stampButtonListener);
      stampButton3.setOnClickListener(stampButtonListener);
      stampButton4.setOnClickListener(stampButtonListener);
      refreshButton.setOnClickListener(refreshListener);
      submitButton.setOnClickListener(submitListener);
      frontColorSeekBar.setOnSeekBarChangeListener(seekBarListener);
      backColorSeekBar.setOnSeekBarChangeListener(seekBarListener);
      requestSnapshot();
    }

    // With "update" set, prior values come from extras and the device is not queried; otherwise
    // fetchSettings asks the device, and the reply is handled as message 115.
    boolean restore = intent.getBooleanExtra("update", false);
    if (restore) {
      applyPosition(intent.getIntExtra("position", 5));
      setBoardColor(intent.getIntExtra("boardColorIndex", 1));
      String osdFormat = intent.getStringExtra("osdFormat");
      if (osdFormat != null)
        setOsdText(osdFormat);
      osdFormatIndex = intent.getIntExtra("osdFormatIndex", 0);
      boardColorIndex = intent.getIntExtra("boardColorIndex", 1);
      fontColorIndex = intent.getIntExtra("fontColorIndex", 14);
      // The fallback here is enabled, unlike the field's initial false.
      timeStampEnabled = intent.getBooleanExtra("enable", true);
      setOverlayVisible(timeStampEnabled);
    } else {
      fetchSettings();
    }


  }//end of onCreate()

  @Override
  protected void onDestroy() {
    super.onDestroy();
    dismissProgress();
    // Unregistering stops device callbacks from posting to this finished activity's handler.
    if (p2pDev != null) {
      p2pDev.unregRecvIOCtrlListener(this);
      p2pDev.unregAVListener(this);
    }
  }

  @Override
  public void updateAVInfo(int msgType, Object obj, int arg1, int arg2) {
    // Only forwards to the handler; all handling happens in handleMessage.
    Message msg = handler.obtainMessage();
    msg.what = msgType;
    msg.arg1 = arg1;
    msg.arg2 = arg2;
    msg.obj = obj;
    handler.sendMessage(msg);
  }

  @Override
  public void updateAVInfo2(int arg1, Object obj, int arg2, int arg3) {

  }

  @Override
  public void updateVFrame(Bitmap bmFrame, Object obj) {

  }

  @Override
  public void onRecvIOCtrlData(int msgType, Object devObj, byte[] data) {
    Message msg = handler.obtainMessage();
    msg.what = msgType;
    msg.obj = devObj;
    // The bundle key "data" is the one handleMessage reads; null data leaves the message without a
    // bundle.
    if (data != null) {
      Bundle bundle = new Bundle();
      bundle.putByteArray("data", data);
      msg.setData(bundle);
    }
    handler.sendMessage(msg);
  }

  final static int MSG_CMD_FINISH = 2001;
  final static int MSG_CMD_CANCEL = 2002;


  private void applyPosition(int pos) {
    // Unknown codes leave both flags unchanged but still re-run updateLayout.
    if (pos == 3) {
      leftAligned = true;
      topAligned = true;
    } else if (pos == 5) {
      leftAligned = false;
      topAligned = true;
    } else if (pos == 0) {
      leftAligned = true;
      topAligned = false;
    } else if (pos == 2) {
      leftAligned = false;
      topAligned = false;
    }
    updateLayout();
  }

  private void dismissProgress() {
    if (progressDialog != null)
      progressDialog.dismiss();
  }

  private void showProgress(String title, String msg) {
    // Each call creates a new dialog, and dismissProgress only closes the most recent one.
    progressDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
    if (title != null)
      progressDialog.setTitle(title);
    if (msg != null)
      progressDialog.setMessage(msg);
    progressDialog.show();
  }

  private void fetchSettings() {
    if (p2pDev != null) {
      showProgress(getString(R.string.loading), getString(R.string.txtTimeStampFetchSetting));
      p2pDev.sendIOCtrl_fetchTimeStampStatus();
    }
  }

  private void setOsdText(String text) {
    timeStampText.setText(text);
  }

  private int sendTimeStampSettings(boolean isEnable, int position, int color_board, int color_font, int language) {
    Log.v("TimeStamp", "SET_TIMESTAMP" +
            ", enable:" + isEnable +
            " pos:" + position +
            " color board:" + color_board +
            " font:" + color_font +
            " format:" + language);
    // saveSettings treats any non-negative return as success.
    return p2pDev.sendIOCtrl_setTimeStampFeatures(isEnable, position, color_board, color_font, language);
  }

  private void setOverlayVisible(boolean visible) {
    timeStampLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  private void setBoardColor(int boardColor) {
    boardColorIndex = boardColor;
    // An unknown index still shows the first colour, but boardColorIndex keeps the raw value and
    // it is sent back to the device as is.
    int color = getResources().getColor(R.color.timestamp_color0);
    if (boardColor == 1)
      color = getResources().getColor(R.color.timestamp_color0);
    else if (boardColor == 12)
      color = getResources().getColor(R.color.timestamp_color1);
    else if (boardColor == 6)
      color = getResources().getColor(R.color.timestamp_color2);
    else if (boardColor == 2)
      color = getResources().getColor(R.color.timestamp_color3);
    else if (boardColor == 13)
      color = getResources().getColor(R.color.timestamp_color4);
    timeStampText.setBackgroundColor(color);
  }

  class DragPositionListener implements RelativeLayout.OnDragListener {
    @Override
    public boolean onDrag(View v, DragEvent e) {
      int action = e.getAction();
      // Only drops and exits are handled, and true is returned for every event so the listener
      // keeps receiving the rest of the drag.
      if (action == DragEvent.ACTION_DROP || action == DragEvent.ACTION_DRAG_EXITED) {
        int w = rootLayout.getWidth();
        int h = rootLayout.getHeight();
        if (action == DragEvent.ACTION_DROP) {
          // Example: in a 1000x600 view, a drop at x=300, y=450 gives leftAligned true (300 < 500)
          // and topAligned true (450 > 300).
          leftAligned = (e.getX() < (w * 1.0 / 2));
          topAligned = (e.getY() > (h * 1.0 / 2));
        }
        // The local state is the view passed to startDrag, which DragStartListener hid, so it has
        // to be shown again here, also when the drag only exits.
        View view = (View) e.getLocalState();
        updateLayout();
        view.setVisibility(View.VISIBLE);
        Log.v("TimeStamp", "DragEvent.ACTION_DROP" +
                ", view w:" + w + " h:" + h +
                " x:" + e.getX() + " y:" + e.getY());
      }
      return true;
    }
  }

  private void requestSnapshot() {

    // Snapshots are requested only while connected and not in live view; otherwise the call just
    // logs.
    if (p2pDev.isConnected() && !p2pDev.m_bEnterLiveView) {
      waitingLayout.setVisibility(View.VISIBLE);
      if (p2pDev != null)
        p2pDev.startGetOnePicFromRealStream();
      // Cancelling the old timer keeps a single countdown, so an earlier timer cannot hide the
      // waiting overlay early.
      if (snapshotTimer != null)
        snapshotTimer.cancel();
      // Runs 11 s with unused 1 s ticks; on expiry it only hides the waiting overlay, and retries
      // come from the timeout message instead.
      snapshotTimer = new CountDownTimer(1000 * 11, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
          waitingLayout.setVisibility(View.INVISIBLE);
        }
      }.start();
    } else {
      Log.w("TimeStamp", "startGetSnapShot, camera not connected or bEnterLiveview");
    }
  }

  private boolean saveSettings() {
    int position = getPositionCode();
    int res = sendTimeStampSettings(timeStampEnabled, position, boardColorIndex, fontColorIndex, osdFormatIndex);
    // A negative result from the device call counts as failure.
    return res > -1 ? true : false;
  }

  private void updateLayout() {
    // Fresh params each time, so rules from a previous corner never carry over.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    if (fishEyeMode) {
      params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
      params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
      params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
      params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    } else {
      if (leftAligned) {
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
      } else {
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
      }
      if (topAligned) {
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
      } else {
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
      }
    }
    timeStampLayout.setLayoutParams(params);
  }

  private final class DragStartListener implements LinearLayout.OnLongClickListener {
    @Override
    public boolean onLongClick(View view) {
      ClipData.Item item = new ClipData.Item((CharSequence) view.getTag());
      String[] lst = {ClipDescription.MIMETYPE_TEXT_PLAIN};
      ClipData data = new ClipData(view.getTag().toString(), lst, item);
      View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
      // Passing the view as local state lets DragPositionListener restore its visibility after the
      // drop.
      view.startDrag(data, shadowBuilder, view, 0);
      view.setVisibility(View.INVISIBLE);
      return true;
    }
  }
}
