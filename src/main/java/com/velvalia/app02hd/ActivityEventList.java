/*
 * Shows the recorded events of one camera device as a list and lets the user filter them by time
 * range and channel, page back through results, and play, download, share or delete them. Requests
 * go out through EventListHelper and the device object, and the answers come back as Messages to
 * messageHandler, which replaces or trims eventList and tells the adapter to redraw. The list, the
 * adapter, the click listeners and the handler all share eventList and the searching flag, which
 * marks delete mode. A download runs from startDownload through showDownloadProgress, whose timer
 * drives calculateBPS each second, while handler messages move the progress bar until
 * closeDownloadProgress ends it.
 */
package com.velvalia.app02hd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.torriza.sighthd.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.lorsatec.utility.ScreenUtil;
import com.p2p.extend.EventInfo;
import com.p2p.extend.AUTH_AV_IO_Proto;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLListEventResp;
import com.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.p2p.extend.Ex_IOCTRLRemoveEventResp;
import com.p2p.extend.Packet;
import com.velvalia.P2PDev;
import com.velvalia.helper.EventListHelper;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.liveview.VideoPlayback;
import com.velvalia.utility.TimerRefresh;
import com.util.Styles;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Implements TimerRefresh.IUpdate so that timerRefresh calls onTimerUpdate on each period while a
 * download progress dialog is open.
 */
public class ActivityEventList extends Activity implements TimerRefresh.IUpdate {
    /**
     * Set to this in onCreate and used as the Context for pickers, inflaters and shared
     * preferences, so it is null until onCreate has run.
     */
    public ActivityEventList SELF = null;
    private final String tag = ActivityEventList.class.getSimpleName();
    /**
     * Static, so one dialog slot is shared by every instance; it is non-null only between
     * showDownloadProgress and closeDownloadProgress, and the handler checks it for null before
     * each update.
     */
    private static ProgressDialog progressDialog;
    private TextView titleView = null;
    private EventListAdapter adapter;
    private ListView eventListView = null;
    /**
     * Starts as an empty synchronized list, but handler case 11 swaps in the list returned by the
     * response object, so code must always read the field rather than keep a reference to an older
     * list.
     */
    private List<EventInfo> eventList = Collections.synchronizedList(new LinkedList<>());
    /**
     * Channel index sent with every list, delete, timeline and download request; the spinner in
     * the filter dialog sets it.
     */
    private int camIndex = 0;
    /**
     * Read from the "P2PDev_index" intent extra (default -1) and passed on as "index" to the
     * playback activities.
     */
    private int deviceIndex = -1;
    private P2PDev device = null;
    private EventListHelper helper;
    /**
     * Last parsed list response, set by handler case 11; the scroll listener reads its end flag to
     * decide whether a next page can be offered.
     */
    private Ex_IOCTRLListEventResp listResp;
    /**
     * Loading row that startSearch adds to the list; every handler message removes it again.
     */
    private View footerView = null;
    private EventInfo selectedEvent = null;
    private TextView systemNameView;
    private TextView filterView;
    private LinearLayout chartLayout;
    private ImageView barChartIcon;
    private LinearLayout searchLayout;
    /**
     * True while the list is in delete mode: onDelRecClick sets it and setDeleteMode(false) clears
     * it. getView then hides the download button and shows the checkbox layout, and the handler
     * keeps the search button disabled.
     */
    private volatile boolean searching = false;
    private volatile boolean selectAll = false;

    /**
     * Delete bookkeeping for the per-item path: expectedRemoveCount is the number of remove
     * requests sent, doneRemoveCount counts the responses in handler case 109, and remainingEvents
     * holds the unselected events that replace eventList once all responses are in.
     */
    private int expectedRemoveCount = 0;
    private int doneRemoveCount = 0;
    private LinkedList<EventInfo> remainingEvents = null;
    private ProgressDialog deleteDialog = null;
    /**
     * Static download-rate counters. addBPSCount adds one to pendingBytes per progress packet, and
     * calculateBPS moves it into totalBytes and keeps kbpsSum and sampleCount for the running
     * average.
     */
    private static long totalBytes, pendingBytes, kbpsSum, sampleCount;
    /**
     * Total taken from the download start response (subcommand 16); calculateBPS subtracts
     * totalBytes from it to estimate the remaining time.
     */
    private static int totalFileCount;
    private int tickCount = 0;
    /**
     * Started at 1000 in showDownloadProgress and stopped in closeDownloadProgress and
     * onDownloadCancel.
     */
    protected TimerRefresh timerRefresh = new TimerRefresh(this);

    /**
     * Cleared in delete mode so that Back leaves delete mode instead of closing the screen.
     */
    private boolean exitOnBack = true;
    /**
     * The first two come from boolean resources in onCreate and pick the startup path in
     * initEventFlow; snapshotRealtime starts from the device and handler case 529 sets it to true.
     */
    private boolean showFilterFirst, timelineEnabled, snapshotRealtime;
    /**
     * Fallback timer from startTimelineFunction; handler case 529 cancels it so loadEvents does
     * not also run.
     */
    private android.os.CountDownTimer timelineTimer;

    /**
     * These filter dialog views are reassigned each time showSearchDialog inflates a fresh layout;
     * the picker listeners write their text through these fields.
     */
    private Spinner camSpinner;
    private TextView startDateView;
    private TextView startTimeView;
    private TextView endDateView;
    private TextView endTimeView;
    private AlertDialog filterDialog;

    private final AdapterView.OnItemClickListener itemClickListener = this::onEventItemClick;

    /**
     * Inverts selectAll, applies it to every event and then opens the delete confirmation at once;
     * an empty list does nothing. Example: with selectAll false, one tap marks all rows and asks
     * to delete them.
     */
    private void toggleSelectAll(View view) {
        if (eventList.size() == 0)
            return;

        selectAll = !selectAll;
        for (EventInfo event : eventList) {
            event.bSelected = selectAll;
        }
        refreshList();
        confirmDelete();
    }

    /**
     * Listener for the tablet select-all checkbox: it copies the checkbox state instead of
     * inverting it and does not open the confirmation.
     */
    private void onSelectAllChecked(CompoundButton btn, boolean isChecked) {
        selectAll = isChecked;
        for (EventInfo event : eventList) {
            event.bSelected = selectAll;
        }
        refreshList();
    }

    /**
     * Handles a tap on a row and starts playback of that event. Taps past the end of the list are
     * ignored, and so are all taps while m_LiveViewType is 3, the value showDownloadProgress sets
     * while a download runs. If the device is not ready yet, a busy dialog waits on a timer until
     * it is.
     */
    private void onEventItemClick(AdapterView<?> parent, View view, int position, long rowID) {
        if (eventList.size() == 0 || eventList.size() <= position) {
            Log.w(tag, "onItemClick, error position:" + position + " lise size:" + eventList.size());
            return;
        }
        if (ActivityMain.m_LiveViewType == 3) {
            Log.w(tag, "onItemClick, Live view type not Download m_LiveViewType=" + ActivityMain.m_LiveViewType);
            return;
        }
        final EventInfo eventInfo = eventList.get(position);
        Log.v(tag, "onItemClick, p:" + position + " name:" + getVideoFileName(eventInfo.utcTime));
        // When the device is not ready, the timer below (built with 5000 and 200) checks again on
        // each tick; the first ready tick plays the event, dismisses the dialog and cancels, and
        // the finish callback dismisses the dialog and shows the busy toast.
        if (device.isRecvAVDataExit()) {
            playEvent(eventInfo);
        } else {
            final ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.btn_load), getString(R.string.btn_load) + "...", true);
            new jsw.android.os.CountDownTimer(5000, 200) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (device.isRecvAVDataExit()) {
                        playEvent(eventInfo);
                        if (dialog != null && dialog.isShowing())
                            dialog.dismiss();
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    Toast.makeText(ActivityEventList.this, R.string.toast_systembusy, Toast.LENGTH_SHORT).show();
                }

            }.start();
        }

    }

    /**
     * Offers the next page of results when scrolling stops with the last row on screen and the
     * last list response did not carry end flag 1. The dialog shows the range helper last
     * searched, and OK passes the row at view.getCount() - 1 to loadNextPage, which uses its time
     * as the new stop time.
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Returns unless eventList has an element at index view.getCount() - 1, so the get
            // below stays in range.
            if (eventList.size() == 0 || eventList.size() <= (view.getCount() - 1)) {
                return;
            }
            final EventInfo eventInfo = eventList.get(view.getCount() - 1);
            if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
                if ((view.getLastVisiblePosition() == view.getCount() - 1)
                        && (listResp.getEventEndFlag() != 1)) {

                    String startTime = helper.getStartDateTime();
                    String stopTime = helper.getStopDateTime();
                    String message = "Start Time: " + startTime
                            + "\nStop Time: " + stopTime;
                    AlertDialog dialog = new AlertDialog.Builder(ActivityEventList.this, AlertDialog.THEME_HOLO_LIGHT)
                            .setTitle(R.string.dialog_next_page)
                            .setMessage(message)
                            .setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)), (dialog1, which)
                                    -> loadNextPage(eventInfo, dialog1, which))
                            .setNegativeButton(Styles.getStyledDialogButtonText(getText(R.string.btn_back)), null).create();
                    // Touches outside the dialog do not close it; only OK or Back do.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        }
    };
    private final View.OnClickListener checkClickListener = view -> onCheckClick(view);

    private final View.OnClickListener searchClickListener = view -> onSearchClick(view);

    /**
     * Each of the four picker listeners below reads a Calendar from helper, writes the user's pick
     * into that object and then shows helper's formatted text again. DatePicker and Calendar both
     * number months from 0, so the month goes in unchanged.
     */
    private final View.OnClickListener startDateClickListener = new View.OnClickListener() {

        private void setStartDate(Calendar calendar, DatePicker view, int year, int month, int day) {
            calendar.set(year, month, day);
            startDateView.setText(helper.getStartDate());
        }

        @Override
        public void onClick(View v) {
            Calendar calendar = helper.getStartCalendar();
            new DatePickerDialog(SELF, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                    (view, year, month, day) -> setStartDate(calendar, view, year, month, day),
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    };
    /**
     * The false argument opens the picker in 12-hour mode; only hour and minute are set, and the
     * Calendar keeps its other fields as they were.
     */
    private final View.OnClickListener startTimeClickListener = new View.OnClickListener() {

        private void setStartTime(Calendar calendar, TimePicker view, int hour, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            startTimeView.setText(helper.getStartTime());
        }

        @Override
        public void onClick(View v) {
            Calendar calendar = helper.getStartCalendar();
            new TimePickerDialog(SELF, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                    (view, hour, minute) -> setStartTime(calendar, view, hour, minute),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
        }
    };
    /**
     * Same as the start date listener, but it works on helper's stop Calendar and endDateView.
     */
    private final View.OnClickListener endDateClickListener = new View.OnClickListener() {

        private void setStopDate(Calendar calendar, DatePicker view, int year, int month, int day) {
            calendar.set(year, month, day);
            endDateView.setText(helper.getStopDate());
        }

        @Override
        public void onClick(View v) {
            Calendar calendar = helper.getStopCalendar();
            new DatePickerDialog(SELF, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                    (view, year, month, day) -> setStopDate(calendar, view, year, month, day),
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    };
    /**
     * Same as the start time listener, but it works on helper's stop Calendar and endTimeView.
     */
    private final View.OnClickListener endTimeClickListener = new View.OnClickListener() {

        private void setStopTime(Calendar calendar, TimePicker view, int hour, int minute) {
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            endTimeView.setText(helper.getStopTime());
        }

        @Override
        public void onClick(View v) {
            Calendar calendar = helper.getStopCalendar();
            new TimePickerDialog(SELF, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,
                    (view, hour, minute) -> setStopTime(calendar, view, hour, minute),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
        }
    };

    private final View.OnClickListener delRecClickListener = view -> onDelRecClick(view);

    private final View.OnClickListener delConfirmClickListener = view -> onDelConfirmClick(view);

    private final View.OnClickListener delAllClickListener = view -> toggleSelectAll(view);

    private final CompoundButton.OnCheckedChangeListener selectAllChangeListener = (view, b) -> onSelectAllChecked(view, b);

    /**
     * The no-argument Handler binds to the thread that constructs the activity, so these messages
     * are handled on the UI thread. Each message carries the device in obj and an optional byte
     * payload under the key "data".
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            P2PDev dev =  (P2PDev)msg.obj;
            byte[] data = msg.getData() == null ? null : msg.getData().getByteArray("data");
            // This runs for every message before the switch, so any reply ends the loading row and
            // enables the search button again, unless the list is in delete mode.
            eventListView.removeFooterView(footerView);
            if(!searching) {
                searchLayout.setEnabled(true);
            }
            switch (msg.what) {
                // Redraws the rows only; no list data changes here.
                case 5216:
                    refreshList();
                    break;

                // Both codes show the offline toast, close any download dialog and finish the
                // activity.
                case 5002:
                case 5006:
                    if (dev != null) {
                        Log.w(tag, "handler, P2PDev.CONN_INFO_SESSION_CLOSED, " + dev.m_devID);
                    }

                    Toast.makeText(ActivityEventList.this, getText(R.string.toast_sys_offline), Toast.LENGTH_LONG).show();
                    closeDownloadProgress();
                    finishActivity();
                    break;

                case 8:
                    // Download messages are handled only while m_LiveViewType is something other
                    // than 1 or 2; closeDownloadProgress sets it to 1, so replies after a download
                    // has ended are dropped. Payloads shorter than 12 bytes are ignored.
                    if (ActivityMain.m_LiveViewType == 1 || ActivityMain.m_LiveViewType == 2) {
                        break;
                    }
                    if((data == null) || (data.length < 12)) {
                        break;
                    }

                    Ex_IOCTRLPlayRecordResp prp = new Ex_IOCTRLPlayRecordResp(data, 0);
                    if (prp.getCmd() == 16) {
                        if (progressDialog != null) {
                            // The max also picks the source of progress for the rest of the
                            // download. With a video sub name other than ".mp4" the max is 100 and
                            // subcommand 15 drives the bar; with ".mp4" it comes from the response
                            // and subcommand 22 drives it.
                            progressDialog.setMax(!device.getParams().getVideoSubName().equals(".mp4") ? 100 : prp.getMaxPercentage());
                        }
                        totalFileCount = prp.getFilePacket();
                        System.out.println("ActivityEventList, download start totalcount=" + totalFileCount);
                    } else if (prp.getCmd() == 20) {
                        // Redraws first so the row, whose file now exists, shows in bold with
                        // share or without a button, and then closes the dialog.
                        refreshList();
                        closeDownloadProgress();
                        Toast.makeText(ActivityEventList.this, R.string.tips_save8, Toast.LENGTH_SHORT).show();
                    } else if (prp.getCmd() == 21) {
                        closeDownloadProgress();
                        Toast.makeText(ActivityEventList.this, R.string.tips_save9, Toast.LENGTH_SHORT).show();
                    } else if (prp.getCmd() == 19) {
                        closeDownloadProgress();
                        Toast.makeText(ActivityEventList.this, R.string.tips_download_cancel, Toast.LENGTH_SHORT).show();
                    } else if (prp.getCmd() == 15) {
                        // Counts one packet for the rate shown by calculateBPS, even when this
                        // branch does not move the bar.
                        addBPSCount();
                        if (progressDialog != null && (progressDialog.getMax() == 100)) {
                            progressDialog.setProgress(prp.getPercentage());
                        }
                    } else if (prp.getCmd() == 22) {
                        if (progressDialog != null && (progressDialog.getMax() != 100)) {
                            progressDialog.setProgress(prp.getDownloadPercentage());
                        }
                    } else if (prp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_VOID_FILE) {
                        closeDownloadProgress();
                        Toast.makeText(ActivityEventList.this, R.string.playback_void_file, Toast.LENGTH_LONG).show();
                        // Unlike the other error replies, a void file also closes the screen.
                        finishActivity();
                    } else if (prp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_SD_BUSY) {
                        closeDownloadProgress();
                        Toast.makeText(ActivityEventList.this, R.string.toast_systembusy, Toast.LENGTH_LONG).show();
                    } else if (prp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_UNKNOW_ERROR) {
                        closeDownloadProgress();
                        Toast.makeText(ActivityEventList.this, R.string.playback_unknow_error, Toast.LENGTH_SHORT).show();
                    }

                    break;

                case 11:
                    if((data == null) || (data.length < 12)) {
                        break;
                    }
                    // Hides the chart before parsing, so a new result set always shows the list
                    // view.
                    chartLayout.setVisibility(View.GONE);
                    listResp = new Ex_IOCTRLListEventResp(data);
                    // End flag -1 shows a busy dialog and keeps the current eventList.
                    if(listResp.getEventEndFlag() == -1) {
                        new AlertDialog.Builder(ActivityEventList.this, AlertDialog.THEME_HOLO_LIGHT)
                                .setMessage(getText(R.string.toast_systembusy))
                                .setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)), null)
                                .show();
                    } else {
                        // Replaces the list object itself; the adapter reads the field, so it sees
                        // the new list on its next redraw. An empty result only shows a toast,
                        // since startSearch already cleared and redrew the list.
                        eventList = listResp.getEventInfoList();
                        if(eventList.size() == 0) {
                            Toast.makeText(ActivityEventList.this, getText(R.string.toast_search_no_event), Toast.LENGTH_SHORT).show();
                        } else {
                            refreshList();
                        }
                    }
                    break;

                case 107:
                    // Closes the deleting dialog without changing eventList.
                    dismissDeletingDialog();
                    System.out.println(" IOCTRL_TYPE_REMOVE_EVENTLIST_RESP");
                    break;

                case 109:
                    // One reply per request sent in onDeleteConfirm. Example: with 3 rows
                    // selected, expectedRemoveCount is 3 and the third reply replaces eventList
                    // with the unselected rows. The > 0 check stops a reply from clearing the list
                    // when no per-item requests were counted.
                    doneRemoveCount++;
                    Log.v(tag, "REMOVE_EVENT_RESP 1/2 is select all?" + selectAll
                            + " check count (" + doneRemoveCount + "/" + expectedRemoveCount + ")");
                    if (doneRemoveCount >= expectedRemoveCount && expectedRemoveCount > 0) {
                        eventList.clear();
                        if (remainingEvents != null) eventList.addAll(remainingEvents);
                        System.out.print("OPT_MENU_ITEM_BATCH_DELFILES, size=" + eventList.size());
                        refreshList();
                        if (deleteDialog != null) {
                            dismissDeletingDialog();
                        }
                    }
                    // Payloads of 16 bytes or more are parsed only for the log line.
                    if ((data != null) && (data.length >= 16)) {
                        Ex_IOCTRLRemoveEventResp resp = new Ex_IOCTRLRemoveEventResp();
                        resp.setData(data, 0);

                        Log.v(tag, "REMOVE_EVENT_RESP 2/2 result=" + resp.getResult()
                                + ",files=" + resp.getRemovedFiles() + ",dirs=" + resp.getRemovedDirs());
                    }
                    break;

                case 529:
                    // From here on getView asks for missing thumbnails, and cancelling
                    // timelineTimer stops the loadEvents fallback. arg1 carries the timeline
                    // count; a count of zero or less, or filter-first mode, ends handling here.
                    snapshotRealtime = true;
                    if (timelineTimer != null) {
                        timelineTimer.cancel();
                    }
                    int nCount = msg.arg1;
                    if (nCount <= 0 || showFilterFirst) {
                        break;
                    }
                    barChartIcon.setVisibility(View.VISIBLE);
                    dismissSearchDialog();
                    // A positive count means helper found events in its last-hour query, so the
                    // range label is updated; otherwise the chart is shown so the user can pick a
                    // time slot.
                    int resultCount = helper.fetchLastOneHourEventFromTimeline(camIndex);
                    if (resultCount > 0) {
                        filterView.setText(helper.getSearchRange());
                    } else {
                        chartLayout.setVisibility(View.VISIBLE);
                    }
                    break;

                case 5003:
                case 5004:
                case 5005:
                    // These codes show a short offline toast and close the deleting dialog, but
                    // leave the screen open.
                    Toast.makeText(ActivityEventList.this, getText(R.string.toast_sys_offline), Toast.LENGTH_SHORT).show();
                    dismissDeletingDialog();
                    break;
                default:
                    break;

            } // switch
        }//handleMessage
    };

    private void onSearchClick(View view) {
        System.out.println("searchOnClickListene");
        showSearchDialog();
    }

    /**
     * The tag is the row position that getView stored. Unchecking a row clears selectAll, so a
     * later confirmation takes the per-item delete path. No redraw is needed, because the checkbox
     * already shows its new state.
     */
    private void onCheckClick(View view) {
        int index = (Integer) view.getTag();
        Log.v(tag, "check_delOnClickListener, index:" + index);
        if (index < 0) {
            return;
        }
        CheckBox cb = (CheckBox) view;
        eventList.get(index).bSelected = cb.isChecked();
        if (!cb.isChecked()) {
            selectAll = false;
        }

    }

    /**
     * Opens the confirmation only if at least one row is selected; otherwise it shows a hint
     * toast.
     */
    private void onDelConfirmClick(View view) {
        if (eventList.size() == 0) {
            return;
        }

        boolean is_selected = false;
        for (EventInfo event : eventList) {
            if (event.bSelected) {
                is_selected = true;
                break;
            }
        }
        if (!is_selected) {
            Toast.makeText(ActivityEventList.this, getText(R.string.tips_sel_events), Toast.LENGTH_SHORT).show();
            return;
        }
        confirmDelete();
    }

    private void confirmDelete() {
        new AlertDialog.Builder(ActivityEventList.this, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(getText(R.string.tips_del_events))
                .setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_yes)), this::onDeleteConfirm)
                .setNegativeButton(Styles.getStyledDialogButtonText(getText(R.string.btn_no)), this::onDeleteCancel)
                .show();
    }

    /**
     * Deletes the selected events in one of two ways. With selectAll set, helper.removeAllEvent
     * handles the whole channel and a positive result clears the list at once. Otherwise one
     * remove request is sent for each selected event, the other events are kept in
     * remainingEvents, and handler case 109 counts the replies. Either way the deleting dialog is
     * shown, and delete mode is left afterwards.
     */
    private void onDeleteConfirm(DialogInterface dialog, int which) {
        Log.d(tag, "showDeletDialog, m_bSelAll?" + selectAll);
        if (selectAll) {
            if (helper.removeAllEvent(camIndex) > 0) {
                eventList.clear();
                refreshList();
            }

        } else {

            // Resets the counters that handler case 109 compares.
            doneRemoveCount = 0;
            expectedRemoveCount = 0;
            remainingEvents = null;
            remainingEvents = new LinkedList<>();
            for (EventInfo event : eventList) {
                if (event.bSelected) {
                    expectedRemoveCount++;
                    device.sendIOCtrl_removeEventAt(camIndex, event.utcTime);
                    try {
                        // Pauses 4 ms on the calling thread between remove requests.
                        Thread.sleep(4);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {

                    remainingEvents.add(event);
                }

            }
        }
        showDeletingDialog();

        // Closes the deleting dialog after 5000 ms even if no replies come; dismissDeletingDialog
        // does nothing when case 107 or 109 has already closed it.
        messageHandler.postDelayed(() -> dismissDeletingDialog(), 5000);
        searching = false;
        // Must run after the loop above, because setDeleteMode(false) clears every bSelected flag
        // that the loop reads.
        setDeleteMode(searching);
    }

    /**
     * Leaves delete mode, which also clears every checkmark.
     */
    private void onDeleteCancel(DialogInterface dialog, int which) {
        searching = false;
        setDeleteMode(searching);
    }

    /**
     * Stops the rate timer first so no more messages are written into the dialog, then sends the
     * stop request from a new thread. The dialog itself is closed by closeDownloadProgress when
     * the handler receives a reply that ends the download.
     */
    private void onDownloadCancel(DialogInterface dialog, int which) {
        timerRefresh.stopTimer();
        new Thread(this::stopDownload).start();
    }

    private void stopDownload() {
        device.manual_stopDownload(true);
    }

    /**
     * Requests the list for the chosen range and channel, and a positive return switches the list
     * into searching state. With more than one channel, the title gets the name of the selected
     * channel.
     */
    private void onFilterOk(DialogInterface dialog, int which) {
        int resultCount = helper.reqEventList(camIndex);
        if (resultCount > 0) {
            startSearch();
        }
        if (device.getParams().getCameraChannelList().length > 1
                && camSpinner.getSelectedView() instanceof TextView) {
            String screenName = ((TextView) camSpinner.getSelectedView())
                    .getText().toString();
            String title = getString(R.string.event_list_page_title) + " (" + screenName + ")";
            titleView.setText(title);
        }
    }

    private void finishActivity() {
        finish();
    }

    /**
     * The adapter is null if onCreate returned early for an unknown device, and onResume still
     * calls this, hence the check.
     */
    private void refreshList() {
        BaseAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * In normal mode Back closes the screen. In delete mode it only leaves delete mode, and both
     * paths end in setDeleteMode(false).
     */
    @Override
    public void onBackPressed() {
        if (exitOnBack) {
            finishActivity();
            super.onBackPressed();
        }

        searching = false;
        setDeleteMode(searching);
    }

    /**
     * Shows the range being searched, empties the list and adds the loading row. The footer count
     * check stops a second search from adding the row twice. The search button stays disabled
     * until the next handler message.
     */
    private void startSearch() {
        filterView.setText(helper.getSearchRange());
        eventList.clear();
        if (eventListView.getFooterViewsCount() == 0) {
            eventListView.addFooterView(footerView);
        }
        refreshList();
        searchLayout.setEnabled(false);
    }

    /**
     * The "don't show again" checkbox saves its state on every change through onMobileTipChecked.
     * OK calls startDownload for selectedEvent, which onEventDownload set before it opened this
     * dialog; Cancel only closes the dialog.
     */
    private void showMobileDownloadWarning() {
        LayoutInflater factory = LayoutInflater.from(SELF);
        View layout = factory.inflate(R.layout.check_box, null);
        final AlertDialog dialog = new AlertDialog.Builder(ActivityEventList.this, AlertDialog.THEME_HOLO_LIGHT).create();
        TextView tipsMsg = (TextView) layout.findViewById(R.id.textView_alert_msg);
        CheckBox isShow = (CheckBox) layout.findViewById(R.id.checkBox_dontShowAgain);
        Button ok = (Button) layout.findViewById(R.id.btn_mobile_ok);
        Button cancel = (Button) layout.findViewById(R.id.btn_mobile_cancel);
        isShow.setText(R.string.tips_dont_show_again);
        isShow.setTextColor(getResources().getColor(R.color.black));
        tipsMsg.setText(R.string.tips_mobile_download);
        tipsMsg.setTextColor(getResources().getColor(R.color.black));
        isShow.setOnCheckedChangeListener(this::onMobileTipChecked);
        ok.setOnClickListener(view -> onMobileOkClick(dialog, view));
        cancel.setOnClickListener(view -> dialog.dismiss());
        dialog.setView(layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Builds the rows straight from the outer eventList by position. The listeners are created
     * once per adapter and shared by all rows, so each of them finds its row from the view's tag,
     * which getView sets to the position.
     */
    public class EventListAdapter extends BaseAdapter {
        private final Context context;
        private final LayoutInflater inflater;


        EventListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * Tablet mode uses a drawable resource and phone mode a mipmap; shareIcon below chooses
         * the same way.
         */
        private Drawable downloadIcon() {
            return ContextCompat.getDrawable(context, ScreenUtil.getInstance().isTabletsMode() ?
                    R.drawable.ic_btn_event_playback_download : R.mipmap.btn_event_download_playback);
        }

        private Drawable shareIcon() {
            return ContextCompat.getDrawable(context, ScreenUtil.getInstance().isTabletsMode() ?
                    R.drawable.ic_btn_event_playback_share : R.mipmap.btn_event_share_playback);
        }

        /**
         * One button serves two actions: if getView gave it the share text, the video file exists
         * and it is shared; otherwise the event is downloaded.
         */
        private final View.OnClickListener downloadClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                if (index < 0) {
                    return;
                }
                TextView view = (TextView) v;
                if (view.getText().equals(context.getString(R.string.btn_share))) {
                    shareEvent(eventList.get(index));
                } else {
                    Log.v(tag, "downloadOnClickListener, index:" + index);
                    onEventDownload(eventList.get(index));
                }

            }
        };

        private final View.OnClickListener snapshotClickListener = view -> showSnapshotDialog(view);

        /**
         * Opens the row's saved snapshot in a full-screen dialog with a dark overlay, and a tap on
         * the image closes it.
         */
        private void showSnapshotDialog(View view) {
            int index = (Integer) view.getTag();
            if (index < 0) {
                return;
            }
            final Dialog dialog = new Dialog(ActivityEventList.this, 3);
            ImageView snapshotView = new ImageView(ActivityEventList.this);
            snapshotView.setImageBitmap(BitmapFactory.decodeFile(getSnapshotPath(eventList.get(index).utcTime)));
            snapshotView.setOnClickListener(v -> dialog.dismiss());
            dialog.addContentView(snapshotView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.black_dark_overlay)));
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
            }
            dialog.show();
        }

        @Override
        public int getCount() {

            return eventList.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= eventList.size()) {
                return null;
            }
            return eventList.get(position);
        }

        @Override
        public boolean isEnabled(int position) {

            // Positions past the list are reported as disabled, so they cannot be clicked.
            if ((eventList == null) || (position >= eventList.size())) {
                return false;
            }
            return super.isEnabled(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Views are reused through the ViewHolder, and click listeners are attached only when a
         * row is inflated. Every other field is set on each call, so a reused row never keeps
         * state from another event.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            EventInfo eventInfo = (EventInfo) getItem(position);
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.event_list_snapshot, parent, false);
                holder = new ViewHolder();
                holder.icon = view.findViewById(R.id.icon);
                holder.eventText = view.findViewById(R.id.event);
                holder.timeText = view.findViewById(R.id.time);
                holder.snapshot = view.findViewById(R.id.snapshot);
                holder.snapshot.setOnClickListener(snapshotClickListener);
                holder.eventLayout = view.findViewById(R.id.eventLayout);
                holder.download = view.findViewById(R.id.eventDownload);
                holder.download.setOnClickListener(downloadClickListener);
                holder.checkBox = view.findViewById(R.id.check_del);
                holder.checkBox.setOnClickListener(checkClickListener);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Event types without a case below keep this default icon.
            int resID = R.drawable.ic_eventlist_soft_motion;

            switch (eventInfo.EventType) {
                case 1:
                    resID = R.drawable.ic_eventlist_pir;
                    break;
                case 4:
                    resID = R.drawable.ic_eventlist_voice;
                    break;
                case 32:
                    resID = R.drawable.ic_eventlist_sensor;
                    break;
                case 14:
                    resID = R.drawable.ic_eventlist_doorphone;
                    break;
                case 9:
                    resID = R.drawable.ic_eventlist_humidity;
                    break;
                case 10:
                    resID = R.drawable.ic_eventlist_temperature;
                    break;
                case 51:
                    resID = R.drawable.ic_eventlist_ai_pet;
                    break;
                case 48:
                    resID = R.drawable.ic_eventlist_ai_people;
                    break;
                case 49:
                    resID = R.drawable.ic_eventlist_people;
                    break;
                case 50:
                    resID = R.drawable.ic_eventlist_ai_vehicle;
                    break;
            }

            holder.icon.setImageResource(resID);
            Log.v(tag, "event type=" + Packet.getHex(eventInfo.EventType));
            holder.eventText.setText(ActivityMain.getEventType(ActivityEventList.this, eventInfo.EventType));

            // Events with status 0 get black text and all others grey; the typeface is normal in
            // both cases.
            if (eventInfo.EventStatus == 0) {
                holder.eventText.setTypeface(null, Typeface.NORMAL);
                holder.eventText.setTextColor(Color.BLACK);
            } else {
                holder.eventText.setTypeface(null, Typeface.NORMAL);
                holder.eventText.setTextColor(0xFF999999);
            }

            holder.timeText.setText(formatEventTime(eventInfo.utcTime));
            holder.snapshot.setTag(position);

            // A row without a saved snapshot hides the image. When real-time snapshots are active
            // and the app setting enables thumbnails, it also asks helper to fetch one.
            if (snapshotExists(eventInfo.utcTime)) {
                holder.snapshot.setImageBitmap(BitmapFactory.decodeFile(getSnapshotPath(eventInfo.utcTime)));
                holder.snapshot.setVisibility(View.VISIBLE);
            } else {
                holder.snapshot.setVisibility(View.GONE);
                if (snapshotRealtime && MainApplication.getInstance().eventSnapshotThumbnailEnabled()) {
                    helper.getSnapShot(eventInfo);
                }
            }
            holder.checkBox.setTag(position);
            holder.checkBox.setChecked(eventInfo.bSelected);

            // In delete mode the checkbox layout replaces the download button.
            if (searching) {
                holder.download.setVisibility(View.INVISIBLE);
                holder.eventLayout.setVisibility(View.VISIBLE);
            } else {
                holder.download.setVisibility(device.getParams()
                        .isSupportDownloadVideoFile() ? View.VISIBLE : View.INVISIBLE);
                holder.eventLayout.setVisibility(View.INVISIBLE);
            }
            // When the device supports video download, this block decides the button's final look.
            // An existing file turns the time bold and shows share, or hides the button if sharing
            // is disabled; a missing file shows download. The row's position goes into the
            // button's tag only here.
            if (device.getParams().isSupportDownloadVideoFile()) {
                holder.download.setVisibility(searching ? View.INVISIBLE : View.VISIBLE);
                holder.download.setTag(position);
                if (videoExists(eventInfo.utcTime)) {
                    holder.timeText.setTypeface(null, Typeface.BOLD);
                    holder.timeText.setTextColor(getResources().getColor(R.color.event_text_exist));
                    if (getResources().getBoolean(R.bool.event_share_enabled)) {
                        holder.download.setText(R.string.btn_share);
                        holder.download.setCompoundDrawablesWithIntrinsicBounds(null, shareIcon(), null, null);
                    } else {
                        holder.download.setVisibility(View.INVISIBLE);
                    }
                } else {
                    holder.timeText.setTypeface(null, Typeface.NORMAL);
                    holder.timeText.setTextColor(Color.BLACK);
                    holder.download.setText(R.string.btn_download);
                    holder.download.setCompoundDrawablesWithIntrinsicBounds(null, downloadIcon(), null, null);
                }
            } else {
                holder.checkBox.setOnClickListener(checkClickListener);
                holder.download.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        /**
         * Caches the row's child views so getView skips findViewById on reused rows.
         */
        private final class ViewHolder {
            public ImageView icon;
            public TextView eventText;
            public TextView timeText;
            public ImageView snapshot;
            public TextView download;
            public FrameLayout eventLayout;
            public CheckBox checkBox;
        }

    }

    private String formatEventTime(long utcTime) {
        return Ex_DayTime_t.getLocalFormatTime(utcTime, Ex_DayTime_t.EVENT_LIST_DATE_FORMAT);
    }

    /**
     * Returns the type name of the active network, or null when there is none; onEventDownload
     * compares it with "mobile".
     */
    private String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if(info != null) {
            return info.getTypeName();
        }
        return null;
    }

    /**
     * This writes on every change; onEventDownload reads the value.
     */
    private void onMobileTipChecked(CompoundButton buttonView, boolean isChecked) {
        // Uses the "tips" preferences file; apply saves in the background without blocking the
        // click.
        SharedPreferences sharedPreferences = SELF.getSharedPreferences("tips", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("mobile_download", isChecked);
        editor.apply();
    }

    private void onMobileOkClick(AlertDialog dialog, View v) {
        startDownload();
        dialog.dismiss();
    }

    /**
     * The snapshot file name comes from the event time alone, so one event maps to one file in the
     * device's snapshot folder.
     */
    private String getSnapshotPath(long utcTime) {
        return device.getEventSnapshotFolderPath() + File.separator + Ex_DayTime_t.getSnapshotFileName(utcTime);
    }

    private boolean snapshotExists(long utcTime) {
        return (new File(getSnapshotPath(utcTime))).exists();
    }

    /**
     * The video name adds the device's video sub name, so the same event is looked up with a
     * different extension on different devices.
     */
    private boolean videoExists(long utcTime) {
        return (new File(getVideoPath(utcTime))).exists();
    }

    private Uri getVideoUri(EventInfo event) {
        File avi = new File(getVideoPath(event.utcTime));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(this, "com.jswpac.connectu.gcm.provider", avi);
        }
        return Uri.fromFile(avi);
    }

    private String getVideoFileName(long utcTime) {
        return Ex_DayTime_t.getVideoFileName(utcTime) + device.getParams().getVideoSubName();
    }

    private String getVideoPath(long utcTime) {
        return device.getEventFolderPath() + File.separator + getVideoFileName(utcTime);
    }

    /**
     * Setting m_LiveViewType to 3 blocks row taps and lets handler case 8 through. Any earlier
     * dialog is dismissed before the new one replaces it. The dialog cannot be cancelled with
     * Back, so its Cancel button is the only way to stop. The rate counters are reset and the
     * timer then fires each 1000 ms.
     */
    private void showDownloadProgress() {
        ActivityMain.m_LiveViewType = 3;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(ActivityEventList.this, AlertDialog.THEME_HOLO_LIGHT);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(R.string.dialog_video_download);
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.btn_cancel), this::onDownloadCancel);
        progressDialog.setMessage(getResources().getString(R.string.tips_waiting));
        progressDialog.show();
        tickCount = 0;
        totalBytes = kbpsSum = sampleCount = 0;
        timerRefresh.startTimer(1000);
    }

    /**
     * Resets m_LiveViewType to 1 even when there is no dialog, which makes the handler drop later
     * download messages. It is synchronized, and setting the field to null lets callers see that
     * no download dialog is open.
     */
    private synchronized void closeDownloadProgress() {
        ActivityMain.m_LiveViewType = 1;
        if (progressDialog == null) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
        timerRefresh.stopTimer();
    }

    private void showDeletingDialog() {
        deleteDialog = null;
        deleteDialog = ProgressDialog.show(this, "", getText(R.string.tips_deleting));
    }

    /**
     * Static and synchronized on the class. Each call counts one progress packet, and calculateBPS
     * later takes the count and sets it back to zero.
     */
    public static synchronized void addBPSCount() {
        pendingBytes++;
    }

    private synchronized void dismissDeletingDialog() {
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    /**
     * Inflates a new filter layout on every call and points the view fields at it, so the picker
     * listeners write into the dialog now on screen. Choosing a channel updates camIndex at once,
     * before OK is pressed. The channel spinner is shown only when there is more than one channel.
     */
    private void showSearchDialog() {
        LayoutInflater factory = LayoutInflater.from(SELF);
        View layout = factory.inflate(R.layout.event_search, null);
        camSpinner = layout.findViewById(R.id.spinner_cam_index);
        startDateView = layout.findViewById(R.id.btn_event_startdate);
        startTimeView = layout.findViewById(R.id.btn_event_starttime);
        endDateView = layout.findViewById(R.id.btn_event_enddate);
        endTimeView = layout.findViewById(R.id.btn_event_endtime);

        startDateView.setOnClickListener(startDateClickListener);
        startTimeView.setOnClickListener(startTimeClickListener);
        endDateView.setOnClickListener(endDateClickListener);
        endTimeView.setOnClickListener(endTimeClickListener);

        startDateView.setText(helper.getStartDate());
        startTimeView.setText(helper.getStartTime());
        endDateView.setText(helper.getStopDate());
        endTimeView.setText(helper.getStopTime());

        camSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        camIndex = position;
                        System.out.println("onItemSelected(..),m_camIndex="
                                + camIndex);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
        DeviceParameterManager wrapper = DeviceParameterManager.getInstance(SELF);
        String[] data = wrapper.channelNames(device.getParams().getCameraChannelList());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        camSpinner.setAdapter(adapter);
        camSpinner.setSelection(camIndex);
        if (data.length > 1) {
            camSpinner.setVisibility(View.VISIBLE);

        } else {
            camSpinner.setVisibility(View.GONE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityEventList.this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(R.string.dialog_event_filter);
        builder.setView(layout);
        builder.setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)), this::onFilterOk);
        builder.setNegativeButton(Styles.getStyledDialogButtonText(getText(R.string.btn_cancel)), null);
        filterDialog = builder.create();
        filterDialog.setCanceledOnTouchOutside(false);
        filterDialog.show();
    }

    /**
     * Closes the filter dialog if one was ever created; handler case 529 calls this.
     */
    private void dismissSearchDialog() {
        if (filterDialog != null) {
            filterDialog.dismiss();
        }
    }

    /**
     * Starts a download only when external storage reports MEDIA_MOUNTED. It requests the file for
     * selectedEvent on the current channel and opens the progress dialog; otherwise it shows a
     * storage toast.
     */
    private void startDownload() {
        String sdcardPath = Environment.getExternalStorageState();
        if (sdcardPath.equals(Environment.MEDIA_MOUNTED)) {
            device.startAV(3, 0, camIndex, selectedEvent.utcTime, false);
            showDownloadProgress();
        } else {
            Toast.makeText(ActivityEventList.this, R.string.tips_save1, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks run in order: remember the event, warn once on mobile data, refuse if the file
     * already exists, then download.
     */
    private void onEventDownload(EventInfo eventInfo) {
        selectedEvent = eventInfo;
        Log.v(tag, "eventDownload, " + formatEventTime(selectedEvent.utcTime) + " p2p mode:"
                + (device.m_nConnMode == 0));
        SharedPreferences sharedPreferences = SELF.getSharedPreferences("tips", MODE_PRIVATE);
        // The warning is skipped while "mobile_download" is stored as true. getNetworkType returns
        // null with no active network, and that skips the warning.
        if ("mobile".equalsIgnoreCase(getNetworkType()) && (!sharedPreferences.getBoolean("mobile_download", false))) {
            showMobileDownloadWarning();
            return;
        }
        if(videoExists(selectedEvent.utcTime)) {
            Toast.makeText(ActivityEventList.this, "File exists already.", Toast.LENGTH_SHORT).show();
            return;
        }
        startDownload();
    }

    /**
     * Picks a player by two facts. A local file with sub name ".mp4" opens in VideoPlayback with
     * LiveViewType 4, and any other local file goes to an outside viewer with read permission on
     * the URI. Without a local file, playback runs from the device with LiveViewType 2, in
     * VideoPlayback for ".mp4" devices and in ActivityPlayBack for others.
     */
    private void playEvent(EventInfo evt) {

        if (videoExists(evt.utcTime)) {
            if (device.getParams().getVideoSubName().equals(".mp4")) {
                Intent mIntent = new Intent();
                mIntent.putExtra("index", deviceIndex);
                mIntent.putExtra("LiveViewType", 4);
                mIntent.putExtra("CamIndex", camIndex);
                mIntent.putExtra("PlaybackTime", evt.utcTime);
                mIntent.setClass(ActivityEventList.this, VideoPlayback.class);
                startActivity(mIntent);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.setDataAndType(getVideoUri(evt), "video/*");
                startActivity(intent);
            }

        } else {
            Intent mIntent = new Intent();
            mIntent.putExtra("index", deviceIndex);
            mIntent.putExtra("LiveViewType", 2);
            mIntent.putExtra("CamIndex", camIndex);
            mIntent.putExtra("PlaybackTime", evt.utcTime);
            if (device.getParams().getVideoSubName().equals(".mp4")) {
                mIntent.setClass(ActivityEventList.this, VideoPlayback.class);
            } else {
                mIntent.setClass(ActivityEventList.this, ActivityPlayBack.class);
            }
            startActivity(mIntent);
        }

    }

    /**
     * Does nothing if the file is missing. The MIME type is always video/mp4 whatever the file's
     * extension, and the chooser lists the apps that can take the stream.
     */
    private void shareEvent(EventInfo eventInfo) {
        selectedEvent = eventInfo;
        if (videoExists(selectedEvent.utcTime)) {
            Intent videoShare = new Intent(Intent.ACTION_SEND);
            videoShare.setType("video/mp4");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                videoShare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            videoShare.putExtra(Intent.EXTRA_STREAM, getVideoUri(eventInfo));
            startActivity(Intent.createChooser(videoShare, "Share image using"));
        }
    }

    /**
     * Requests the timeline for the channel. Devices without real-time snapshots also get a 300 ms
     * timer whose finish calls loadEvents, unless handler case 529 cancels it first. Real-time
     * devices get no fallback, so their list comes only from the timeline reply.
     */
    private void startTimelineFunction() {
        helper.getEventTimeLineList(camIndex);
        if (!device.isSnapshotRealtime()) {
            timelineTimer = new android.os.CountDownTimer(300, 100) {
                @Override
                public void onFinish() {
                    Log.v(tag, "tryEventTimeLineFunction, onFinish!!");
                    loadEvents();
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    Log.v(tag, "tryEventTimeLineFunction, onTick!!");
                }
            };
            timelineTimer.start();
        }
    }

    private void initActionBar() {
        titleView.setText(R.string.event_list_page_title);
        String shortName = device.getCam_name() + "(" + device.m_devID + ")";
        systemNameView.setText(shortName);
        systemNameView.setVisibility(View.GONE);
        // The filter bar is shown only when the filter_enabled resource is true.
        findViewById(R.id.layout_bar_text).setVisibility(getResources().getBoolean(R.bool.filter_enabled) ? View.VISIBLE : View.GONE);
        findViewById(R.id.actionBarBtnBack).setOnClickListener(this::onBackClick);
        searchLayout.setOnClickListener(searchClickListener);
        CheckBox selectAllBox = findViewById(R.id.checkBoxSelectAllEvent);
        selectAllBox.setOnCheckedChangeListener(selectAllChangeListener);
        barChartIcon.setVisibility(View.GONE);
        barChartIcon.setOnClickListener(this::onChartToggleClick);
        // Starts in normal mode, which also sets which buttons are visible at the start.
        setDeleteMode(false);
    }

    private void onChartToggleClick(View view) {
        chartLayout.setVisibility(chartLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Delete mode needs at least one event; with an empty list it only shows a toast.
     */
    private void onDelRecClick(View view) {
        if (eventList.size() == 0) {
            Toast.makeText(ActivityEventList.this, getText(R.string.toast_search_no_event), Toast.LENGTH_SHORT).show();
            return;
        }
        searching = true;
        setDeleteMode(searching);
    }

    /**
     * Switches the button groups between normal and delete mode. Example: setDeleteMode(true)
     * hides the delete and search buttons and shows confirm and delete-all, plus select-all on
     * tablets. Leaving delete mode also clears selectAll, searching and every row's checkmark
     * before the redraw.
     */
    private void setDeleteMode(boolean deleteMode) {
        if (deleteMode) {// start delete events
            exitOnBack = false;
        } else {
            selectAll = false;
            exitOnBack = true;
            searching = false;

            // clear all checked event
            for (EventInfo event : eventList) {
                event.bSelected = false;
            }
        }
        setVisibilities(deleteMode ? View.GONE : View.VISIBLE, R.id.linoutDelRecFile, R.id.linoutSearchEvent);
        setVisibilities(deleteMode ? View.VISIBLE : View.GONE, R.id.linoutDelectConfirm, R.id.linoutDeleteAllFiles);
        setVisibilities(deleteMode && ScreenUtil.getInstance().isTabletsMode() ? View.VISIBLE : View.GONE, R.id.linoutSelectAllFiles);
        refreshList();
    }

    private void setVisibilities(int visible, int... ids) {
        ScreenUtil.setVisibility(this, visible, ids);
    }

    /**
     * Moves helper's stop time to the given event's time and searches again. startSearch clears
     * the list, so the new page replaces the old rows instead of being added after them.
     */
    private void loadNextPage(EventInfo eventInfo, DialogInterface dialog, int which) {
        helper.setStopDateTime(eventInfo.utcTime);
        int resultCount = helper.reqEventList(camIndex);
        if (resultCount > 0)
            startSearch();
    }

    /**
     * The adapter is made before the list is bound to it. initActionBar runs last because it uses
     * searchLayout, barChartIcon and the title views assigned above.
     */
    private void initViews() {
        titleView = findViewById(R.id.actionBarTitle);
        adapter = new EventListAdapter(this);
        eventListView = findViewById(R.id.lstEventList);
        eventListView.setOnItemClickListener(itemClickListener);
        eventListView.setOnScrollListener(scrollListener);
        eventListView.setAdapter(adapter);
        searchLayout = findViewById(R.id.linoutSearchEvent);
        findViewById(R.id.linoutDelRecFile).setOnClickListener(delRecClickListener);
        findViewById(R.id.linoutDelectConfirm).setOnClickListener(delConfirmClickListener);
        findViewById(R.id.linoutDeleteAllFiles).setOnClickListener(delAllClickListener);
        footerView = getLayoutInflater().inflate(R.layout.loading_grid, null);
        systemNameView = findViewById(R.id.txt_system_name);
        filterView = findViewById(R.id.txt_filter);
        chartLayout = findViewById(R.id.LinearLayoutEventChart);
        barChartIcon = findViewById(R.id.ImageViewBarChart);
        initActionBar();
    }

    /**
     * Startup follows one of three paths, in this order of priority: filter dialog first, then
     * timeline, then a default list request.
     */
    private void initEventFlow() {
        if (showFilterFirst) {
            showSearchDialog();
        } else if (timelineEnabled) {
            startTimelineFunction();
        } else {
            loadEvents();
        }
    }

    /**
     * Resets helper's time filter to its default before requesting, so this always searches the
     * default range.
     */
    private void loadEvents() {
        helper.initEventTimeFilter();
        if (helper.reqEventList(camIndex) > 0) {
            startSearch();
        }
    }

    /**
     * If no device matches the index, this returns right after setting the layout, with helper,
     * views and adapter left null. Otherwise helper is built with messageHandler before any
     * request, the chart is handed to helper, and initEventFlow runs last because it needs the
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_view);
        // Keeps the screen on while this activity is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        SELF = this;
        if(getIntent() != null) {
            deviceIndex = getIntent().getIntExtra("P2PDev_index", -1);
        }
        device = P2PDevHelper.getP2PDev(deviceIndex);
        if (device == null) {
            return;
        }
        showFilterFirst = getResources().getBoolean(R.bool.show_event_filter_dialog_first);
        timelineEnabled = getResources().getBoolean(R.bool.event_timeline_enabled);
        snapshotRealtime = device.isSnapshotRealtime();
        helper = new EventListHelper(device, messageHandler);

        BarChart chart = findViewById(R.id.chart1);
        helper.setBarChat(chart);

        helper.initChartView(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                if (helper.onValueSelected(camIndex, e, h) > 0) {
                    filterView.setText(helper.getSearchRange());
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });

        initViews();
        initEventFlow();
    }

    @Override
    protected void onDestroy() {
        // helper is never created when the device could not be found
        if (helper != null) {
            // Releases helper first, then calls its clean-up of old files.
            helper.release();
            helper.deleteFilesOf7daysAgo();
        }
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(tag, "ActivityEventList onResume");
        // Redraws because getView checks the files on disk, so rows show changes made while
        // another screen was open.
        refreshList();
    }

    /**
     * Updates the download dialog's message with the current rate, the average rate and the time
     * left. Example with elapsedRealtime 1: pendingBytes 5 gives count 8*5*4/1 = 160, kbpsSum 160
     * and sampleCount 1, so avg 160. With totalFileCount 1000 and totalBytes 5, remain =
     * 995*4*8/160 = 199, shown as 199/60 = 3 minutes.
     */
    public void calculateBPS(long elapsedRealtime) {
        sampleCount++;
        totalBytes += pendingBytes;
        // A zero or negative interval still adds to the totals but keeps pendingBytes, which then
        // counts again on the next call.
        if (elapsedRealtime <= 0) {
            return;
        }
        synchronized (this) {
            long count = ((8 * pendingBytes * 4) / elapsedRealtime);
            kbpsSum += count;
            long avg_kbps = kbpsSum / sampleCount;
            // 60 is the default when the average is 0, which also avoids dividing by zero below.
            int remain_download_time = 60;
            if (avg_kbps != 0) {
                remain_download_time = (int) (((totalFileCount - totalBytes)) * 4 * 8 / avg_kbps);
            }
            // Values of 60 or more show as whole minutes by integer division, and smaller ones as
            // seconds.
            String msg = String.format(Locale.US, "%s\n\n%,d%s%s%,d%s\n%s%,d%s", getResources()
                            .getString(R.string.tips_waiting), count, " Kbps",
                    "(avg. ", avg_kbps, " Kbps)", getText(R.string.txt_RemainingTime), (remain_download_time >= 60 ? remain_download_time / 60 : remain_download_time), (remain_download_time >= 60 ? getText(R.string.txt_minute)
                            : getText(R.string.txt_seconds)));
            if (progressDialog != null) {
                progressDialog.setMessage(msg);
            }
            pendingBytes = 0;
            // A sample with no packets resets the average, so the next average starts from new
            // samples.
            if (count == 0) {
                kbpsSum = sampleCount = 0;
            }

            // The value is in seconds, not the minutes that may be shown in the dialog.
            ActivityMain.i_download_end=remain_download_time;
        }
    }

    /**
     * Called by timerRefresh each period. With UI_PERIOD 1 every tick updates the dialog, and the
     * elapsed value passed to calculateBPS is always 1 whatever UI_PERIOD is.
     */
    @Override
    public void onTimerUpdate() {
        ++tickCount;
        final int UI_PERIOD = 1;
        if (tickCount % UI_PERIOD != 0) {
            return;
        } else { // UI updating
            tickCount = 0;
            calculateBPS(1);
        }
    }
}
