/*
 * Searches a connected camera device for recorded events in a chosen time range, lists them,
 * downloads one to local storage with a speed and time-left readout, opens them for playback, and
 * deletes selected ones. Control runs from the filter dialog through requestEventList to the
 * device. Replies arrive through onRecvIOCtrlData and updateAVInfo, which repost them to
 * messageHandler so every reply is handled on the UI thread. handleMessage then fills m_eventList,
 * tracks download commands and counts delete replies. The adapter and listeners share m_eventList,
 * the per-event selected flags, m_bEditMode and m_selectedEvent, while ActivityMain.m_LiveViewType
 * acts as a cross-screen mode flag that is 3 while a download dialog is up.
 */
package com.velvalia.app02hd;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.p2p.extend.AUTH_AV_IO_Proto;
import com.p2p.extend.Ex_DayTime_t;
import com.p2p.extend.Ex_IOCTRLDeviceInfoResp;
import com.p2p.extend.Ex_IOCTRLPlayRecord;
import com.p2p.extend.Ex_IOCTRLPlayRecordResp;
import com.p2p.extend.Ex_IOCTRLRemoveEventListReq;
import com.p2p.extend.Ex_IOCTRLRemoveEventReq;
import com.p2p.extend.Ex_IOCTRLRemoveEventResp;
import com.p2p.extend.Packet;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDevSDK;
import com.velvalia.helper.P2PDevHelper;
import com.velvalia.utility.TimerRefresh;
import com.util.Styles;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Implements IRecvIOCtrlListener and IAVListener so the device can report replies and connection
 * changes, and TimerRefresh.IUpdate so a one-second timer can refresh the download speed while a
 * file is transferred. The listeners are registered in onCreate and onResume and removed in
 * onPause and onDestroy.
 */
public class ActivityScEventListSD extends BaseOmgActivity implements IRecvIOCtrlListener, IAVListener, TimerRefresh.IUpdate {

    /**
     * Holds the event data loaded from the device.
     */
    public class EventInfo {
        /**
         * Values for status as reported by the device; the adapter only tells EVENT_UNREADED
         * (shown black) from every other value (shown grey), and only when photo records are not
         * supported.
         */
        public static final int EVENT_UNREADED = 0;
        public static final int EVENT_READED = 1;
        public static final int EVENT_NORECORD = 2;
        public static final int EVENT_ONSTOREAGE = 3;

        /**
         * Channel the event came from, taken from the first four bytes of the list reply; it is
         * shown 1-based for multi-channel devices.
         */
        private int camIndex = 0;
        private byte eventType = 0;
        private long time = 0;
        private int status = 0;
        /**
         * Delete selection flag, toggled by the row checkbox or select-all and cleared for every
         * event whenever edit mode is left.
         */
        private boolean selected = false;
        /**
         * Stays -1 for events built with the four-argument constructor; only events from devices
         * for which isOvSerial() is true carry a photo number from the reply.
         */
        private int photoNumber = -1;

        /**
         * Used for devices whose list reply has no photo number byte, so photoNumber keeps its -1
         * default.
         */
        public EventInfo(int cam, byte type, long time, int status) {
            this.camIndex = cam;
            this.eventType = type;
            this.time = time;
            this.status = status;
            selected = false;
        }

        /**
         * Used when isOvSerial() is true; photo is the reply byte masked to 0..255.
         */
        public EventInfo(int cam, byte type, long time, int status, int photo) {
            this.camIndex = cam;
            this.eventType = type;
            this.time = time;
            this.status = status;
            selected = false;
            photoNumber = photo;
        }
    }

    /**
     * Adapter to display the event data list in the ListView.
     */
    public class EventListAdapter extends BaseAdapter {
        /**
         * Caches the row's child views in the row's tag so recycled rows skip the findViewById
         * lookups.
         */
        private final class ViewHolder {
            public TextView eventText;
            public TextView timeText;
            public CheckBox checkBox;
            public TextView downloadText;
        }

        private LayoutInflater inflater;
        /**
         * One shared listener serves every row; the row position is read back from the checkbox
         * tag that getView sets on each bind.
         */
        private View.OnClickListener checkBoxListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int idx = (Integer) view.getTag();
                // A negative tag is ignored; getView only stores positions from zero upward.
                if (idx < 0) {
                    return;
                }

                CheckBox checkBox = (CheckBox) view;
                EventInfo event = m_eventList.get(idx);
                event.selected = checkBox.isChecked();
                // Unchecking any row drops the select-all state, so a later delete confirm neither
                // re-marks every event nor removes the whole searched range.
                if (!checkBox.isChecked()) {
                    m_bSelAll = false;
                }
            }
        };
        /**
         * Starts a download of the tapped row's event, first asking for confirmation on mobile
         * data unless the user chose not to be asked again.
         */
        private View.OnClickListener downloadListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Integer p = (Integer) view.getTag();
                // The chosen event is kept in m_selectedEvent because the later reply handling
                // (codes 1 and 173) and the progress dialog title read it from there, not from the
                // row.
                m_selectedEvent = m_eventList.get(p);

                // The tip is skipped only while "mobile_download" is stored as true.
                SharedPreferences preferences = SELF.getSharedPreferences("tips", Context.MODE_PRIVATE);
                // getNetworkTypeName returns null with no active network; equalsIgnoreCase on a
                // null argument is false, so the download then proceeds without the tip.
                if ("mobile".equalsIgnoreCase(getNetworkTypeName())
                        && !preferences.getBoolean("mobile_download", false)) {
                    showMobileDownloadTip();
                } else {
                    // An existing local file only produces a toast; nothing is sent to the device.
                    if (checkFileOnStorage(m_selectedEvent.time, m_selectedEvent.eventType, m_selectedEvent.photoNumber)) {
                        Toast.makeText(ActivityScEventListSD.this, "File exists already.", Toast.LENGTH_SHORT).show();
                    } else {
                        startDownloadEvent();
                    }
                }
            }
        };

        /**
         * The inflater is taken once from the given context and reused for every new row.
         */
        public EventListAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return m_eventList.size();
        }

        @Override
        public Object getItem(int position) {
            return m_eventList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one event to a row, reusing the recycled view when given. Tags and checked state
         * are reset on each bind because a recycled row may still carry an earlier position. The
         * time line shows a camera prefix for multi-channel devices, the label text depends on
         * photo support, and the time turns bold red when the file is already stored locally.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EventInfo event = (EventInfo) getItem(position);
            ViewHolder holder = null;

            if (convertView == null) {
                // Inflated without a parent, so the row is not attached here; the ListView
                // attaches the returned view.
                convertView = inflater.inflate(R.layout.event_list_snapshot, null);

                holder = new ViewHolder();
                holder.eventText = (TextView) convertView.findViewById(R.id.event);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                FrameLayout container = (FrameLayout) convertView.findViewById(R.id.eventLayout);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_del);
                holder.checkBox.setOnClickListener(checkBoxListener);
                holder.downloadText = (TextView) convertView.findViewById(R.id.eventDownload);
                holder.downloadText.setOnClickListener(downloadListener);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Both tags must be refreshed here: the shared click listeners rely on them to find
            // the right event after the row has been recycled.
            holder.downloadText.setTag(position);
            holder.checkBox.setTag(new Integer(position));
            // Restores the checkbox from the model, otherwise a recycled row would show the tick
            // of the event it held before.
            holder.checkBox.setChecked(event.selected);

            StringBuffer text = new StringBuffer();

            // Channel numbers are shown 1-based, e.g. camIndex 0 gives "camera 1, " before the
            // time.
            if (m_P2PDev != null) {
                // Check whether a device supports multiple channels, like NVR.
                if (m_P2PDev.isMultipleChannelSupported()) {
                    text.append("camera ");
                    text.append(event.camIndex + 1);
                    text.append(", ");
                }
            }

            // getLocalTime formats the millisecond time in the phone's default time zone as
            // yyyy-MM-dd HH:mm:ss.
            text.append(getLocalTime(event.time));

            // With photo record support the label only says whether the entry is a video
            // (eventType 0) or a photo (any other value), and read status is not shown.
            if (m_P2PDev.isPhotoRecordSupported()) {
                String eventText = event.eventType == 0? "Video" : "Photo";
                holder.eventText.setText(eventText);
                holder.eventText.setTypeface(null, Typeface.NORMAL);
                holder.eventText.setTextColor(Color.BLACK);
                holder.eventText.setVisibility(View.VISIBLE);
            } else {
                holder.eventText.setText(ActivityMain.getEventType(ActivityScEventListSD.this, event.eventType));

                // Only status 0 keeps black text; read, no-record and on-storage statuses all turn
                // grey.
                if (event.status == EventInfo.EVENT_UNREADED) {
                    holder.eventText.setTypeface(null, Typeface.NORMAL);
                    holder.eventText.setTextColor(Color.BLACK);
                } else {
                    holder.eventText.setTypeface(null, Typeface.NORMAL);
                    holder.eventText.setTextColor(Color.rgb(153, 153, 153));
                }
            }
            holder.timeText.setText(text.toString());

            // This checks the file system for every bound row, so a list of N visible rows touches
            // storage N times per redraw.
            if (checkFileOnStorage(event.time, event.eventType, event.photoNumber)) {
                holder.timeText.setTypeface(null, Typeface.BOLD);
                holder.timeText.setTextColor(Color.RED);
            } else {
                holder.timeText.setTypeface(null, Typeface.NORMAL);
                holder.timeText.setTextColor(Color.BLACK);
            }

            // Edit mode swaps the download control for the delete checkbox; notifyDataSetChanged
            // from setEditMode makes every row rebind to pick this up.
            if (m_bEditMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.downloadText.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.GONE);
                holder.downloadText.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        public void setItemColor(int position) {
        }

        /**
         * With no events every position is disabled, which keeps the loading footer row from being
         * clickable while a search runs.
         */
        @Override
        public boolean isEnabled(int position) {
            if (m_eventList.size() == 0) {
                return false;
            } else {
                return super.isEnabled(position);
            }
        }
    }

    /**
     * Static reference to the running instance, used as the Context for dialogs, preferences and
     * inflation; it is set in onCreate.
     */
    public static ActivityScEventListSD SELF = null;

    /**
     * Start and stop of the search range; showFilterDialog replaces both each time it opens, and
     * the pickers and next-page prompt change them in place.
     */
    private static Calendar m_startCalendar;
    private static Calendar m_stopCalendar;
    /**
     * Shared formatters for the range text in the header, the filter fields and the next-page
     * prompt; both use the default time zone.
     */
    private static SimpleDateFormat m_DateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat m_TimeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Download state is static, so it is shared by every instance and read by the timer callback
     * through calculateBPS.
     */
    private static ProgressDialog m_downloadDialog = null;
    /**
     * Despite the name, this counts progress messages: addBPSCount adds one per download progress
     * reply, and calculateBPS resets it after each tick.
     */
    private static long m_BytesReceived = 0;
    /**
     * Running sum of m_BytesReceived over all ticks of the current download, used for the
     * remaining-time estimate.
     */
    private static long m_total_bytes = 0;
    /**
     * Sum of the per-tick rates, divided by m_count_BPS to get the average; both reset when a tick
     * sees no data.
     */
    private static long m_total_bps = 0;
    private static long m_count_BPS = 0;
    /**
     * Set from the start-of-download reply (command 16) or from the two size bytes of codes 1 and
     * 173.
     */
    private static int m_target_File_Size = 0;

    /**
     * Light device theme shared by the date and time pickers of the filter dialog.
     */
    private int pickerTheme = DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT;

    private ListView		m_listView = null;
    /**
     * Synchronized because replies are appended on the handler while adapter and listeners read
     * it; iterating with for-each still needs external locking on the list.
     */
    private List<EventInfo> m_eventList = Collections.synchronizedList(new LinkedList<EventInfo>());

    private int     m_camIndex = 0;
    /**
     * Hours added to the current time for the default search start; at -1 the filter dialog opens
     * with a range from one hour ago to now.
     */
    private int     m_timeZoneOffset = -1;
    /**
     * Taken from byte 9 of the last list reply; -1 means the device is busy, 1 stops the next-page
     * prompt when scrolling to the end.
     */
    private int     m_endFlag = 0;

    /**
     * Index into the device list of P2PDevHelper, passed in the intent as "P2PDev_index"; -1 when
     * absent, which leaves m_P2PDev null.
     */
    private int m_P2PDevIndex = -1;
    private P2PDevSDK m_P2PDev = null;
    private View loadingFooter = null;
    private EventInfo m_selectedEvent = null;
    /**
     * Volatile because these flags are read from adapter callbacks and listeners as well as being
     * set by button handlers.
     */
    private volatile boolean m_bEditMode = false;
    private volatile boolean m_bSelAll = false;
    private EventListAdapter m_adapter;

    /**
     * Range of the last search, kept so a select-all delete can ask the device to remove the same
     * range.
     */
    private long m_startTime;
    private long m_stopTime;
    /**
     * Number of per-event delete commands sent and delete replies received; the list is rebuilt
     * when the received count reaches the sent count.
     */
    private int m_deleteCount = 0;
    private int m_deletedCount = 0;
    /**
     * Events left unselected when a delete was sent; it replaces m_eventList once the deletion is
     * taken as done.
     */
    private LinkedList<EventInfo> m_remaining_event_list_after_deleted = null;
    private ProgressDialog m_deletingDialog = null;
    /**
     * Tick counter for onTimerUpdate, reset when a download dialog opens.
     */
    private int m_timerCount = 0;
    /**
     * Calls onTimerUpdate while a download dialog is shown; started with a 1000 ms period in
     * showDownloadProgress and stopped on hide or cancel.
     */
    protected TimerRefresh timerRefresh = new TimerRefresh(this);

    private LinearLayout m_Layout_BarText;
    private LinearLayout m_Layout_DeleteRecfile;
    private LinearLayout m_Layout_SearchEvent;
    private LinearLayout m_Layout_ExitEditEvent;
    private LinearLayout m_Layout_DeleteEvent;
    private LinearLayout m_Layout_SelectAllEvent;
    private Button btnSearch;
    private Button btnDeleteEvent;
    private TextView m_textView1;
    private TextView m_textView2;
    private Button btnDeleteConfirm;
    private Button btnDeleteCancel;

    private Button btnSelectAllEvent;

    private TextView m_btnStartDate;
    private TextView m_btnStartTime;
    private TextView m_btnEndDate;
    private TextView m_btnEndTime;
    private Spinner spinner_camindex;

    private ArrayAdapter<String> m_camindexAdapter;
    /**
     * Set in onCreate and cleared on the first onResume, so the filter dialog opens automatically
     * once, not on every return to the screen.
     */
    private boolean needInit;

    /**
     * Opens the clicked event: in the cloud player when supported, in a video viewer when the file
     * is stored locally, or in remote playback otherwise.
     */
    private AdapterView.OnItemClickListener listViewOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            System.out.println("listViewOnItemClickListener");
            // The bounds checks guard against clicks on the loading footer, whose position equals
            // the list size.
            if (m_eventList.size() == 0) {
                return;
            }

            if (m_eventList.size() <= position) {
                return;
            }

            // a download is in progress
            if (ActivityMain.m_LiveViewType == 3) {
                return;
            }

            // Playback intents use the channel selected in the filter (m_camIndex), not the
            // channel stored on the event.
            EventInfo eventInfo = m_eventList.get(position);
            // Cloud-capable devices always go to ActivityScPlayBack, with type 3 and the local
            // path when the file exists, or type 1 to play it from the device.
            if (m_P2PDev.isCloudSupported()) {
                Intent intent = new Intent();
                intent.putExtra("index", m_P2PDevIndex);
                intent.putExtra("CamIndex", m_camIndex);
                intent.putExtra("time", eventInfo.time);
                intent.putExtra("eventType", eventInfo.eventType);
                intent.putExtra("photoNumber", eventInfo.photoNumber);

                // The same path builder used by checkFileOnStorage supplies filePath, so the
                // viewer opens the file that was found.
                if (checkFileOnStorage(eventInfo.time, eventInfo.eventType, eventInfo.photoNumber)) {
                    intent.putExtra("type", 3);
                    intent.putExtra("filePath", m_P2PDev.getEventFilePath(eventInfo.time, eventInfo.eventType, eventInfo.photoNumber));
                } else {
                    intent.putExtra("type", 1);
                }

                intent.setClass(ActivityScEventListSD.this, ActivityScPlayBack.class);
                startActivity(intent);

            } else {
                if (checkFileOnStorage(eventInfo.time, eventInfo.eventType, eventInfo.photoNumber)) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    // Here the file name comes from getVideoFileName and the event folder, while
                    // the existence check used getEventFilePath.
                    File file = new File(m_P2PDev.getEventFolderPath() + "/" + getVideoFileName(eventInfo.time));
                    intent.setDataAndType(Uri.fromFile(file), "video/*");
                    System.out.println("Intent Video file name: " + Uri.fromFile(file));

                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("index", m_P2PDevIndex);
                    // LiveViewType 2 is also one of the values for which download progress
                    // messages in this screen are ignored.
                    intent.putExtra("LiveViewType", 2);
                    intent.putExtra("CamIndex", m_camIndex);
                    intent.putExtra("PlaybackTime", eventInfo.time);

                    intent.setClass(ActivityScEventListSD.this, ActivityPlayBack.class);
                    startActivity(intent);
                }
            }
        }
    };

    /**
     * Offers the next page of results when the list comes to rest at its last row and the device
     * did not mark the list as ended.
     */
    private AbsListView.OnScrollListener listViewOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Nothing to page through before the first reply has filled the list.
            if (m_eventList.size() == 0) {
                return;
            }

            // view.getCount includes footer rows, so this returns while the loading footer is
            // attached. Example: 20 events plus the footer gives a count of 21 and 20 <= 20
            // returns; without the footer the count is 20, 20 <= 19 is false and the last event at
            // index 19 is used.
            if (m_eventList.size() <= (view.getCount() - 1)) {
                return;
            }

            // The last event's time becomes the stop of the next query, so the next page covers
            // the range from the original start up to that event.
            final EventInfo lastInfo = m_eventList.get(view.getCount() - 1);

            // Only checked once scrolling stops, so a fling past the end prompts once instead of
            // on every scroll frame.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // An end flag of 1 means no further events; any other value, including 0,
                    // keeps offering the next page.
                    if (m_endFlag != 1) {
                        StringBuffer tips = new StringBuffer()
                                .append("Start Time: ")
                                .append(m_DateFormat.format(m_startCalendar.getTime()))
                                .append(" ")
                                .append(m_TimeFormat.format(m_startCalendar.getTime()))
                                .append("\nStop Time: ")
                                .append(m_DateFormat.format(lastInfo.time))
                                .append(" ")
                                .append(m_TimeFormat.format(lastInfo.time));
                        AlertDialog adNextPage = new AlertDialog.Builder(SELF)
                                .setTitle(R.string.dialog_next_page)
                                .setMessage(tips.toString())
                                .setPositiveButton(R.string.btn_ok
                                        , new AlertDialog.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The header range text is updated before the query
                                                // so it shows the narrowed stop time.
                                                m_textView2.setText(m_DateFormat.format(m_startCalendar.getTime()) + " "
                                                        + m_TimeFormat.format(m_startCalendar.getTime()) + "~"
                                                        + m_DateFormat.format(lastInfo.time) + " " + m_TimeFormat.format(lastInfo.time));

                                                long start = m_startCalendar.getTimeInMillis();
                                                // Setting the time zone after the millisecond time
                                                // does not move the instant, so the stop sent is the
                                                // last event's time.
                                                m_stopCalendar.setTimeInMillis(lastInfo.time);
                                                m_stopCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));
                                                // requestEventList clears the current list, so the
                                                // next page replaces the shown events rather than
                                                // adding to them.
                                                requestEventList(start, m_stopCalendar.getTimeInMillis(), 0, m_camIndex);
                                            }
                                        })
                                .setNegativeButton(R.string.btn_back
                                        , new AlertDialog.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).create();
                        // The prompt can only be left by one of its buttons, not by touching
                        // outside.
                        adNextPage.setCanceledOnTouchOutside(false);
                        adNextPage.show();
                    }
                }
            }

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Reopens the filter dialog, which starts a fresh search when confirmed.
     */
    private View.OnClickListener searchOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            System.out.println("searchOnClickListene");
            showFilterDialog();
        }
    };

    /**
     * Opens a date picker at the current start date; the chosen date replaces only year, month and
     * day, so the start time of day is kept.
     */
    private View.OnClickListener btnStartDateOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new DatePickerDialog(SELF, pickerTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, as Calendar expects, e.g. March arrives as 2.
                    m_startCalendar.set(year, monthOfYear, dayOfMonth);
                    m_btnStartDate.setText(m_DateFormat.format(m_startCalendar.getTime()));
                }
            }, m_startCalendar.get(Calendar.YEAR), m_startCalendar.get(Calendar.MONTH), m_startCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    private View.OnClickListener btnStartTimeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The final false shows the picker in 12-hour mode, while the field is formatted as
            // HH:mm.
            new TimePickerDialog(SELF, pickerTheme, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Only hour and minute are set; seconds and milliseconds of the calendar stay
                    // as they were when the dialog opened.
                    m_startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    m_startCalendar.set(Calendar.MINUTE, minute);
                    m_btnStartTime.setText(m_TimeFormat.format(m_startCalendar.getTime()));
                }
            }, m_startCalendar.get(Calendar.HOUR_OF_DAY), m_startCalendar.get(Calendar.MINUTE), false).show();
        }
    };

    /**
     * Same as the start date picker but for m_stopCalendar, keeping its time of day.
     */
    private View.OnClickListener btnEndDateOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new DatePickerDialog(SELF, pickerTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    m_stopCalendar.set(year, monthOfYear, dayOfMonth);
                    m_btnEndDate.setText(m_DateFormat.format(m_stopCalendar.getTime()));
                }
            }, m_stopCalendar.get(Calendar.YEAR), m_stopCalendar.get(Calendar.MONTH), m_stopCalendar.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    /**
     * Same as the start time picker but for the stop time.
     */
    private View.OnClickListener btnEndTimeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new TimePickerDialog(SELF, pickerTheme, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    m_stopCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    m_stopCalendar.set(Calendar.MINUTE, minute);
                    m_btnEndTime.setText(m_TimeFormat.format(m_stopCalendar.getTime()));
                }
            }, m_stopCalendar.get(Calendar.HOUR_OF_DAY), m_stopCalendar.get(Calendar.MINUTE), false).show();
        }
    };

    /**
     * Enters edit mode, which shows the delete, cancel and select-all controls and the row
     * checkboxes.
     */
    private View.OnClickListener editOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_bEditMode = true;
            setEditMode(m_bEditMode);
        }
    };

    /**
     * Held in a field so the positive button can dismiss the confirmation itself before the delete
     * starts.
     */
    private AlertDialog deviceAD = null;
    /**
     * Confirms and sends the delete of the selected events. Devices for which isOvSerial() is true
     * get one command 108 per event and the list is updated at once. Other devices get one command
     * 106 for the whole searched range on select-all, or one command 108 per event whose replies
     * (109) are counted before the list is rebuilt.
     */
    private View.OnClickListener DeleteConfirmOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A delete with no ticked row only shows a hint and stays in edit mode.
            boolean hasSelectedItem = false;
            for (EventInfo info : m_eventList) {
                if (info.selected) {
                    hasSelectedItem = true;
                    break;
                }
            }

            if (!hasSelectedItem) {
                Toast.makeText(ActivityScEventListSD.this, getText(R.string.tips_sel_events), Toast.LENGTH_SHORT).show();
                return;
            }

            deviceAD = new AlertDialog.Builder(ActivityScEventListSD.this)
                    .setMessage(getText(R.string.tips_del_events))
                    .setPositiveButton(getText(R.string.btn_yes), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deviceAD.dismiss();

                            // For these devices the progress dialog is shown before sending and
                            // closed at the end of this handler, without waiting for replies.
                            if (m_P2PDev.isOvSerial()) {
                                showDeleteProgress();

                                // After select-all every event is marked again, which covers
                                // events added by replies since the select-all press.
                                if (m_bSelAll) {
                                    for (int i = 0; i < m_eventList.size(); ++i) {
                                        EventInfo info = m_eventList.get(i);
                                        info.selected = true;
                                    }
                                }

                                // Selection must be read before setEditMode(false) further down,
                                // because leaving edit mode clears every selected flag.
                                m_remaining_event_list_after_deleted = null;
                                m_remaining_event_list_after_deleted = new LinkedList<EventInfo>();

                                for (EventInfo info : m_eventList) {
                                    if (info.selected) {
                                        // The command parameters carry the channel, time, type and
                                        // photo number, so one photo of an event can be addressed.
                                        byte param[] = Ex_IOCTRLPlayRecord.parseSensorContent(m_camIndex, info.time, info.eventType, info.photoNumber);
                                        m_P2PDev.sendIOCtrl_outer(108, param);

                                        try {
                                            // Pauses four milliseconds between commands on the UI
                                            // thread, e.g. about 200 ms for 50 selected events.
                                            Thread.sleep(4);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        m_remaining_event_list_after_deleted.add(info);
                                    }
                                }

                            } else {
                                if (m_bSelAll) {
                                    // Removes every event in the last searched range with one
                                    // command; the list is emptied at once and the progress dialog
                                    // waits for reply 107.
                                    byte param[] = Ex_IOCTRLRemoveEventListReq.parseContent(m_camIndex, m_startTime, m_stopTime, (byte) 0, (byte) 1);
                                    m_P2PDev.sendIOCtrl_outer(106, param);
                                    m_eventList.clear();
                                    m_adapter.notifyDataSetChanged();
                                } else {
                                    // Counters restart for each batch so replies are matched
                                    // against this delete only.
                                    m_deletedCount = 0;
                                    m_deleteCount = 0;

                                    m_remaining_event_list_after_deleted = null;
                                    m_remaining_event_list_after_deleted = new LinkedList<EventInfo>();

                                    for (EventInfo info : m_eventList) {
                                        if (info.selected) {
                                            // Each send raises the expected reply count; reply 109
                                            // raises m_deletedCount until both match.
                                            ++m_deleteCount;
                                            byte param[] = Ex_IOCTRLRemoveEventReq.parseContent(m_camIndex, info.time, (byte) 1, 1);
                                            m_P2PDev.sendIOCtrl_outer(108, param);

                                            try {
                                                Thread.sleep(4);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                        } else {
                                            // Unselected events are kept in send order and become
                                            // the new list once all replies have arrived.
                                            m_remaining_event_list_after_deleted.add(info);
                                        }
                                    }

                                }
                            }

                            m_bEditMode = false;
                            Log.e("master", "detCamera" + m_deleteCount);

                            // For other devices the progress dialog stays up until the last 109
                            // reply, or the 107 reply for select-all, arrives.
                            if (!m_P2PDev.isOvSerial()) {
                                // For these devices the dialog is only closed by reply 109 or 107,
                                // or by a lost-connection message.
                                showDeleteProgress();
                            }

                            // Leaves edit mode after the commands are sent, clearing selection and
                            // select-all and rebinding the rows.
                            setEditMode(m_bEditMode);

                            // Devices for which isOvSerial() is true take the remaining list
                            // immediately, since no reply count is kept for them.
                            if (m_P2PDev.isOvSerial()) {
                                m_eventList.clear();
                                if (m_remaining_event_list_after_deleted != null) {
                                    m_eventList.addAll(m_remaining_event_list_after_deleted);
                                }
                                System.out.print("OPT_MENU_ITEM_BATCH_DELFILES, size=" + m_eventList.size());
                                m_adapter.notifyDataSetChanged();
                                if (m_deletingDialog != null) {
                                    hideDeleteProgress();
                                }
                            }
                        }
                    })
                    .setNegativeButton(getText(R.string.btn_no), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            m_bEditMode = false;
                            setEditMode(m_bEditMode);
                        }
                    })
                    .show();
        }
    };

    /**
     * Leaves edit mode without deleting; setEditMode(false) also clears every selection.
     */
    private View.OnClickListener DeleteCancelOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_bEditMode = false;
            setEditMode(m_bEditMode);
        }
    };

    /**
     * Toggles select-all: a press selects every event, the next press clears them all, and
     * notifyDataSetChanged redraws the checkboxes.
     */
    private View.OnClickListener delSelAllOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            m_bSelAll = !m_bSelAll;
            for (EventInfo info : m_eventList) {
                info.selected = m_bSelAll;
            }
            System.out.println("delSelAllOnClickListener, m_bSelAll=" + m_bSelAll);
            m_adapter.notifyDataSetChanged();
        }
    };

    /**
     * Created on the thread that builds the activity, so all device replies reposted here run on
     * the UI thread. msg.what is the reply or status code, msg.obj the device object and the
     * payload, when present, is in the "data" byte array of the bundle.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is cast to P2PDevSDK for every message; only the session-closed branch uses
            // it and checks it for null.
            P2PDevSDK device = (P2PDevSDK) msg.obj;
            Bundle bundle = msg.getData();
            byte[] data = null;
            if (bundle != null) {
                data = bundle.getByteArray("data");
            }

            // Every message, whatever its code, removes the loading footer, so the footer goes
            // away on the first reply after a search.
            m_listView.removeFooterView(loadingFooter);

            // The search button, disabled while a query runs, is enabled again by any message
            // unless the screen is in edit mode.
            if (!m_bEditMode) {
                btnSearch.setEnabled(true);
            }


            switch (msg.what) {

                // remove event response
                case 109:
                    Log.v("ssssssssssssssssssssss", "ssssssssssssssssssssss");
                    System.out.println(" IOCTRL_TYPE_REMOVE_EVENT_RESP 1");
                    // Replies are counted even when m_deleteCount is 0; the second condition keeps
                    // a stray reply from rebuilding the list.
                    ++m_deletedCount;
                    // Example: 3 events selected gives m_deleteCount 3, and only the third reply
                    // replaces the list with the kept events and closes the dialog.
                    if (m_deletedCount >= m_deleteCount && m_deleteCount > 0) {
                        m_eventList.clear();
                        if (m_remaining_event_list_after_deleted != null) {
                            m_eventList.addAll(m_remaining_event_list_after_deleted);
                        }

                        System.out.print("OPT_MENU_ITEM_BATCH_DELFILES, size=" + m_eventList.size());

                        m_adapter.notifyDataSetChanged();

                        if (m_deletingDialog != null) {
                            hideDeleteProgress();
                        }
                    }

                    // Payloads shorter than 16 bytes are only counted, not parsed.
                    if (data != null) {
                        if (data.length >= 16) {
                            Ex_IOCTRLRemoveEventResp rsp = new Ex_IOCTRLRemoveEventResp();
                            rsp.setData(data, 0);
                            System.out.println(" IOCTRL_TYPE_REMOVE_EVENT_RESP 2, result=" + rsp.getResult()
                                    + ",files=" + rsp.getRemovedFiles() + ",dirs=" + rsp.getRemovedDirs());
                        }
                    }
                    break;

                // remove event list response
                case 107:
                    System.out.println(" IOCTRL_TYPE_REMOVE_EVENTLIST_RESP");
                    // Closes the dialog of a select-all delete; the list was already emptied when
                    // the command was sent.
                    hideDeleteProgress();
                    break;

                // download progress of an event file
                case 8:
                    // Download progress is ignored unless the mode flag differs from 1 and 2, as
                    // it does (3) while the download dialog is open.
                    if ((ActivityMain.m_LiveViewType == 1) || (ActivityMain.m_LiveViewType == 2)) {
                        break;
                    }
                    if (data == null) {
                        break;
                    }

                    // A reply shorter than 12 bytes is dropped before parsing.
                    if (data.length < 12) {
                        break;
                    }

                    Ex_IOCTRLPlayRecordResp resp = new Ex_IOCTRLPlayRecordResp(data, 0);
                    // The reply's command field picks the step: 16 starts a download and carries
                    // the file size.
                    if (resp.getCmd() == 16) {
                        m_target_File_Size = resp.getFileSize();
                        System.out.println("ActivityEventList, download start totalcount=" + m_target_File_Size);

                    } else if (resp.getCmd() == 20) {
                        // Command 20 finishes the download; the list is redrawn so the row's time
                        // turns bold red once the file exists.
                        m_adapter.notifyDataSetChanged();
                        hideDownloadProgress();
                        Toast.makeText(ActivityScEventListSD.this, R.string.tips_save8, Toast.LENGTH_SHORT).show();
                    } else if (resp.getCmd() == 19) {
                        // Command 19 reports the download as cancelled.
                        hideDownloadProgress();
                        Toast.makeText(ActivityScEventListSD.this, R.string.tips_download_cancel, Toast.LENGTH_SHORT).show();

                    } else if (resp.getCmd() == 15) {
                        // Command 15 updates the percentage bar and counts one progress message
                        // for the speed readout.
                        if (m_downloadDialog != null) {
                            m_downloadDialog.setProgress(resp.getPercentage());
                            addBPSCount();
                        }
                    } else if (resp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_VOID_FILE) {
                        hideDownloadProgress();
                        Toast.makeText(ActivityScEventListSD.this, R.string.playback_void_file, Toast.LENGTH_LONG).show();
                        // A void file also leaves the screen after unregistering the listeners.
                        releaseDeviceAndFinish();

                    } else if (resp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_SD_BUSY) {
                        // The device is busy; the dialog closes but the screen stays.
                        hideDownloadProgress();
                        Toast.makeText(ActivityScEventListSD.this, R.string.toast_systembusy, Toast.LENGTH_LONG).show();

                    } else if (resp.getCmd() == AUTH_AV_IO_Proto.IOCTRL_RECORD_PLAY_UNKNOW_ERROR) {
                        hideDownloadProgress();
                        Toast.makeText(ActivityScEventListSD.this, R.string.playback_unknow_error, Toast.LENGTH_SHORT).show();

                    }
                    break;

                // event list response
                case 11:
                    Log.d("JswEvet", "ListEvent Resp");
                    if (data == null) {
                        break;
                    }

                    if (data.length < 12) {
                        break;
                    }

                    {
                        // The list reply starts with a 12-byte header: channel as a little-endian
                        // int at 0, end flag at byte 9, record count at byte 10 and a UTC flag at
                        // byte 11.
                        int camIndex = Packet.byteArrayToInt_Little(data, 0);
                        // Kept as a signed byte, so a busy device's 0xFF becomes -1 and matches
                        // the check below.
                        m_endFlag = data[9];
                        // Masked to 0..255, e.g. byte 0xC8 gives 200 records instead of -56.
                        final int num = data[10] & 0xff;
                        Log.d("JswEvet", "ListEvent Resp End Count= " + num + " flag=" + m_endFlag);
                        // Only the value 1 means the record times are in UTC; it is not used for
                        // devices for which isOvSerial() is true.
                        boolean bUTCTime = ((data[11] & 0xff) == 1) ? true : false;
                        System.out.println(" Handler(), num=" + num + ", bUTCTime=" + bUTCTime + ", endFlag=" + m_endFlag);
                        byte[] dayTimeRaw = null;
                        Ex_DayTime_t dayTime = null;
                        if (num > 0) {
                            for (int i = 0; i < num; ++i) {
                                dayTimeRaw = new byte[8];
                                // Each record is 12 bytes after the header: 8 bytes of date and
                                // time, then event type at +8, status at +9 and, for some devices,
                                // photo number at +10.
                                int startIndex = 12 + 12 * i;
                                // Stops at the first record that does not fit. Example: length 36
                                // with a count of 3 reads records at 12 and 24, then 36 + 11 = 47
                                // > 36 ends the loop.
                                if (startIndex + 11 > data.length) {
                                    break;
                                }
                                System.arraycopy(data, startIndex, dayTimeRaw, 0, 8);
                                dayTime = new Ex_DayTime_t(dayTimeRaw);

                                // Devices for which isOvSerial() is true send a photo number and
                                // their times are always converted with the UTC flag false.
                                if (m_P2PDev.isOvSerial()) {
                                    byte event = data[12 + i * 12 + 8];
                                    byte status = data[12 + i * 12 + 9];
                                    byte photoNumber = data[12 + i * 12 + 10];

                                    System.out.println(" cam:" + camIndex + ", event:" + event + ", status: " + status + " -> " + dayTime.getFormatDate() + ") ");
                                    EventInfo eventInfo = new EventInfo(camIndex, event, dayTime.getTimeInMillis(false), status, photoNumber & 0xFF);

                                    // Records are appended; the list was cleared by
                                    // requestEventList, so several replies to one query build one
                                    // list.
                                    m_eventList.add(eventInfo);
                                } else {
                                    byte event = data[12 + i * 12 + 8];
                                    byte status = data[12 + i * 12 + 9];

                                    System.out.println(" cam:" + camIndex + ", event:" + event + ", status: " + status + " -> " + dayTime.getFormatDate() + ") ");
                                    EventInfo eventInfo = new EventInfo(camIndex, event, dayTime.getTimeInMillis(bUTCTime), status);

                                    m_eventList.add(eventInfo);
                                }
                            }
                            // Redrawn once per reply, after all its records are added.
                            m_adapter.notifyDataSetChanged();
                        }
                        // the device reports that it is busy
                        if (m_endFlag == -1) {
                            // A busy reply shows an alert and returns at once, skipping the
                            // empty-result toast.
                            Alert.showAlert(ActivityScEventListSD.this, null, getText(R.string.toast_systembusy), getText(R.string.btn_ok));
                            return;
                        } else {
                            int count = m_endFlag;
                            // Only an empty list after a reply leads to the no-events toast;
                            // partial replies that add records do not.
                            if (m_eventList.size() == 0) {
                                Toast.makeText(ActivityScEventListSD.this, getText(R.string.toast_search_no_event), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;

                // the device starts sending a sensor camera event file
                case 1:
                case 173:
                    // Codes 1 and 173 begin a file transfer for m_selectedEvent, so they rely on a
                    // download having been started from a row.
                    m_P2PDev.clearChannel(10);
                    if (data == null || data.length < 3) {
                        break;
                    }
                    // The size is a little-endian 16-bit value in bytes 1 and 2, e.g. data[1] =
                    // 0x34 and data[2] = 0x12 give 0x1234 = 4660.
                    int fileSize = (data[2] & 0xff) << 8 | 0xff & data[1];
                    // The device is answered with code 173 and the event type before the transfer
                    // is started for the same event.
                    m_P2PDev.sendZenreLinDownloadIOCtrl_outer(173, m_selectedEvent.eventType);
                    m_P2PDev.startZenreLinDownload(m_camIndex, m_selectedEvent.time, m_selectedEvent.eventType, fileSize, m_selectedEvent.photoNumber);
                    // Stored for the remaining-time estimate in calculateBPS.
                    m_target_File_Size = fileSize;
                    break;

                // device info response
                case 6:
                    if (data == null)
                        break;
                    // Parses the device info reply to set the firmware flag used elsewhere in the
                    // app.
                    Ex_IOCTRLDeviceInfoResp in = new Ex_IOCTRLDeviceInfoResp();
                    in.setData(data, 0);
                    System.out.println("Device Info Model:" + in.getModel()
                            + " Vendor:" + in.getVendor()
                            + " FWVer:" + in.getFWVersion()
                            + " Total:" + in.getTotal() + " MB"
                            + " Free:" + in.getFree() + " MB");

                    long systemallsize = in.getTotal();

                    String currentver = in.getFWVersion().replace(".", "");
                    if (currentver.length() == 4) {
                        currentver = currentver.substring(0, 3) + "0" + currentver.substring(3, 4);
                    }
                    // A version that does not reduce to digits makes Integer.parseInt throw
                    // NumberFormatException here.
                    if (Integer.parseInt(currentver) >= 10500) {
                        ActivityMain.b_new_firmware = true;
                    } else {
                        ActivityMain.b_new_firmware = false;
                    }

                    break;

                // p2p connection lost or timed out
                case 5003:
                case 5004:
                case 5005:
                    // A lost or timed-out connection also closes any open delete progress dialog,
                    // so it cannot stay up without replies.
                    Toast.makeText(ActivityScEventListSD.this, getText(R.string.toast_sys_offline), Toast.LENGTH_SHORT).show();
                    hideDeleteProgress();
                    break;

                // p2p session closed
                case 5002:
                case 5006:
                    System.out.println("ActivityEventList, P2PDev.CONN_INFO_SESSION_CLOSED, "+(device != null ? device.m_devID : null));
                    // The device object comes from msg.obj and may be null; the disconnect is only
                    // applied when it is present.
                    if (device != null) {
                        device.abnormalDisconn();
                        System.out.println("ActivityEventList, will abnormalDisconn, "+device.m_devID);
                    }
                    Toast.makeText(ActivityScEventListSD.this, getText(R.string.toast_sys_offline), Toast.LENGTH_LONG).show();
                    hideDownloadProgress();
                    // Closing the session also closes this screen after unregistering from the
                    // device.
                    releaseDeviceAndFinish();
                    break;
                // download timed out
                case 5215:
                    // A download timeout closes the progress dialog and stops the speed timer.
                    hideDownloadProgress();
                    Toast.makeText(ActivityScEventListSD.this, R.string.tips_download_timeout, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    // Counts one received download data packet
    public static synchronized void addBPSCount() {
        // Static and synchronized because it updates a counter shared with calculateBPS, which
        // reads and resets it on each timer tick.
        ++m_BytesReceived;
    }

    // Asks before downloading over mobile data
    private void showMobileDownloadTip() {
        View checkboxView = LayoutInflater.from(SELF).inflate(R.layout.check_box, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(SELF).create();

        TextView textViewAlert_Msg = (TextView) checkboxView.findViewById(R.id.textView_alert_msg);
        CheckBox dontShowAgain = (CheckBox) checkboxView.findViewById(R.id.checkBox_dontShowAgain);
        Button btnOk = (Button) checkboxView.findViewById(R.id.btn_mobile_ok);
        Button btnCancel = (Button) checkboxView.findViewById(R.id.btn_mobile_cancel);

        dontShowAgain.setText(R.string.tips_dont_show_again);
        textViewAlert_Msg.setText(R.string.tips_mobile_download);
        // The "don't show again" choice is written to the "tips" preferences on each toggle, so it
        // holds even when the dialog is cancelled.
        dontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences flag = SELF.getSharedPreferences("tips", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = flag.edit();
                editor.putBoolean("mobile_download", isChecked);
                editor.commit();
            }
        });

        // OK starts the download straight away, without the local-file check made when no tip is
        // shown.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadEvent();
                alertDialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // The custom view supplies its own OK and Cancel buttons, and tapping outside cannot
        // dismiss it.
        alertDialog.setView(checkboxView);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    /**
     * Returns the type name of the active network, such as "mobile", or null with no active
     * network.
     */
    private String getNetworkTypeName() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null ? ni.getTypeName() : null;
    }

    /**
     * Unregisters this screen from the device and finishes it; with no device nothing happens and
     * the screen stays.
     */
    private void releaseDeviceAndFinish() {
        if (m_P2PDev != null) {
            m_P2PDev.unregAVListener(this);
            m_P2PDev.unregRecvIOCtrlListener(this);
            finish();
        }
    }

    /**
     * Formats the event time in the default time zone.
     *
     * @param time the event time in milliseconds
     * @return the formatted local time
     * @see {link TimeZone#getDefault()}
     */
    public static String getLocalTime(long time) {
        // The calendar and formatter are both in the default zone, so e.g. 0 ms shows as
        // 1970-01-01 00:00:00 only on a UTC phone.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(time);
        // A new formatter per call; SimpleDateFormat instances are not thread-safe.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Requests the list of recorded events from the device.
     *
     * @param startTime   event start time
     * @param stopTime    event stop time
     * @param eventNature the nature of events
     * @param camIndex    the channel number
     */
    private void requestEventList(long startTime, long stopTime, int eventNature, int camIndex) {
        // Without a device the search request is ignored entirely, leaving the list unchanged.
        if (m_P2PDev != null) {
            // The range is remembered for a later select-all delete of the same range.
            m_startTime = startTime;
            m_stopTime = stopTime;
            // Clearing here makes each search or next page show only its own results.
            m_eventList.clear();
            // The footer is added only once, even after repeated searches.
            if (m_listView.getFooterViewsCount() == 0)
                m_listView.addFooterView(loadingFooter);

            // Setting the adapter again makes the ListView rebuild its rows together with the
            // footer just added.
            m_listView.setAdapter(m_adapter);
            int connInfo = m_P2PDev.m_nConnInfo;

            // not connected: report the connection as lost
            if (connInfo >= 5001 && connInfo < 5099) {
                // Codes 5001 to 5098 are treated as not connected: a 5005 message is posted to the
                // handler, which shows the offline toast.
                Message message = this.messageHandler.obtainMessage();
                message.what = 5005;
                message.obj = m_P2PDev;
                this.messageHandler.sendMessage(message);
            } else {
                // The search button stays disabled until the next message reaches the handler.
                m_P2PDev.requestListEvent(startTime, stopTime, eventNature, camIndex);
                btnSearch.setEnabled(false);
            }
        }
    }

    /**
     * Shows the dialog with the event search criteria.
     */
    private void showFilterDialog() {
        // The dialog view is inflated anew each time, so the field references below point at the
        // newest dialog.
        View dialogContent = LayoutInflater.from(SELF).inflate(R.layout.event_search, null);

        spinner_camindex = (Spinner) dialogContent.findViewById(R.id.spinner_cam_index);

        m_btnStartDate = (TextView) dialogContent.findViewById(R.id.btn_event_startdate);
        m_btnStartTime = (TextView) dialogContent.findViewById(R.id.btn_event_starttime);
        m_btnEndDate = (TextView) dialogContent.findViewById(R.id.btn_event_enddate);
        m_btnEndTime = (TextView) dialogContent.findViewById(R.id.btn_event_endtime);

        m_btnStartDate.setOnClickListener(btnStartDateOnClickListener);
        m_btnStartTime.setOnClickListener(btnStartTimeOnClickListener);
        m_btnEndDate.setOnClickListener(btnEndDateOnClickListener);
        m_btnEndTime.setOnClickListener(btnEndTimeOnClickListener);
        // Both calendars start from the current time in the default zone; the start is then moved
        // by m_timeZoneOffset hours, e.g. opened at 14:30 it shows 13:30 to 14:30.
        m_startCalendar = Calendar.getInstance(TimeZone.getDefault());
        m_stopCalendar = Calendar.getInstance(TimeZone.getDefault());
        m_startCalendar.add(Calendar.HOUR, m_timeZoneOffset);

        m_btnStartDate.setText(m_DateFormat.format(m_startCalendar.getTime()));
        m_btnStartTime.setText(m_TimeFormat.format(m_startCalendar.getTime()));
        m_btnEndDate.setText(m_DateFormat.format(m_stopCalendar.getTime()));
        m_btnEndTime.setText(m_TimeFormat.format(m_stopCalendar.getTime()));

        // The channel spinner is only shown for multi-channel devices; otherwise m_camIndex keeps
        // its value, 0 at first.
        if (m_P2PDev.isMultipleChannelSupported()) {
            spinner_camindex.setVisibility(View.VISIBLE);
        } else {
            spinner_camindex.setVisibility(View.GONE);
        }

        // Spinner List.
        spinner_camindex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View selectedView,
                                       int position, long id) {
                // The index is applied when the search is confirmed.
                System.out.println("m_camIndex=" + position);

                System.out.println("onItemSelected(..),m_camIndex=" + m_camIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
        // The channel list always offers four cameras, whatever the device reports.
        String[] camIndexs = new String[]{"Camera 1", "Camera 2", "Camera 3", "Camera 4"};
        // The adapter is built once and reused on later openings.
        if (m_camindexAdapter == null) {
            m_camindexAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, camIndexs);
        }

        // Add to the drop-down list the android's original style.
        m_camindexAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_camindex.setAdapter(m_camindexAdapter);
        // Preselects the channel of the previous search.
        spinner_camindex.setSelection(m_camIndex);

        AlertDialog dialog = new AlertDialog.Builder(SELF, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.dialog_event_filter)
                .setView(dialogContent)
                .setPositiveButton(Styles.getStyledDialogButtonText(getText(R.string.btn_ok)), new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // A start later than the stop only shows a toast; the dialog still closes,
                        // so the user has to open it again.
                        if (m_startCalendar.getTimeInMillis() > m_stopCalendar.getTimeInMillis()) {
                            Toast.makeText(ActivityScEventListSD.this, getText(R.string.tips_start_time_must_occur_earlier_than_stop_time).toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The header shows the range in local time before the calendars are
                        // switched to GMT.
                        m_textView2.setText(m_DateFormat.format(m_startCalendar.getTime()) + " "
                                + m_TimeFormat.format(m_startCalendar.getTime()) + "~"
                                + m_DateFormat.format(m_stopCalendar.getTime()) + " "
                                + m_TimeFormat.format(m_stopCalendar.getTime()));

                        // Changing the calendar zone keeps the instant, so the milliseconds sent
                        // are the same as those shown.
                        m_startCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));
                        m_stopCalendar.setTimeZone(TimeZone.getTimeZone("gmt"));

                        // The channel is read only when the search is confirmed.
                        m_camIndex = spinner_camindex.getSelectedItemPosition();
                        requestEventList(m_startCalendar.getTimeInMillis(), m_stopCalendar.getTimeInMillis(), 0, m_camIndex);
                    }
                }).setNegativeButton(Styles.getStyledDialogButtonText(getText(R.string.btn_cancel))
                        , new AlertDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
        // The dialog can only be left by OK or Cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Remembers the given event as the selected one.
     */
    private void setSelectedEvent(EventInfo eventInfo) {
        // Sets the event later used by the download request and the reply handling.
        m_selectedEvent = eventInfo;
    }

    /**
     * Shows the progress dialog while a file is downloaded.
     */
    private void showDownloadProgress() {

        // Setting the mode flag to 3 blocks item clicks and lets download progress replies
        // through.
        ActivityMain.m_LiveViewType = 3;

        // Any dialog left from an earlier download is closed before a new one is made.
        if (m_downloadDialog != null) {
            m_downloadDialog.dismiss();
        }

        m_downloadDialog = new ProgressDialog(SELF);
        m_downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The title says video for event type 0 and photo for any other type.
        int titleAdjust = (m_selectedEvent.eventType == 0) ? R.string.dialog_video_download : R.string.dialog_photo_download;

        m_downloadDialog.setTitle(titleAdjust);

        // The dialog cannot be dismissed with Back; it closes through Cancel or a final download
        // reply.
        m_downloadDialog.setCancelable(false);
        m_downloadDialog.setProgress(0);
        m_downloadDialog.setButton(getResources().getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel stops the speed timer, asks the device to stop the download and
                        // resets the mode flag so later progress replies are ignored.
                        timerRefresh.stopTimer();

                        m_P2PDev.manual_stopDownload(true);
                        ActivityMain.m_LiveViewType = 1;
                    }
                });

        m_downloadDialog.setMessage(getResources().getString(R.string.tips_waiting));
        m_downloadDialog.show();
        // Speed statistics restart for each download.
        m_timerCount = 0;
        m_total_bytes = 0;
        m_total_bps = 0;
        m_count_BPS = 0;
        // The timer drives onTimerUpdate once per second until hideDownloadProgress or Cancel
        // stops it.
        timerRefresh.startTimer(1000);
    }

    private void showDeleteProgress() {
        // The indeterminate dialog is closed by hideDeleteProgress after delete replies, a lost
        // connection or the immediate update for devices for which isOvSerial() is true.
        m_deletingDialog = ProgressDialog.show(this, "", getText(R.string.tips_deleting));
        System.out.println("ProgressDialog.show");

    }

    /**
     * start to download event video
     */
    private void startDownloadEvent() {
        // Without mounted external storage only a toast is shown and no request is sent.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The request goes out before the dialog opens; replies are then handled in the code
            // 8, 1 and 173 branches.
            m_P2PDev.requestDownloadEvent(m_camIndex, m_selectedEvent.time, m_selectedEvent.eventType, m_selectedEvent.photoNumber);
            showDownloadProgress();
        } else {
            Toast.makeText(ActivityScEventListSD.this, R.string.tips_save1, Toast.LENGTH_SHORT).show();
        }
    }

    /*
     * Switches between the normal layout and the delete (edit) layout.
     */
    private void setEditMode(boolean bSetting) {
        // Entering edit mode hides search and the header text and shows the delete, cancel and
        // select-all controls.
        if (bSetting) {
            m_Layout_BarText.setVisibility(View.INVISIBLE);
            btnDeleteEvent.setVisibility(View.GONE);
            btnSearch.setVisibility(View.GONE);
            btnDeleteConfirm.setVisibility(View.VISIBLE);
            btnDeleteCancel.setVisibility(View.VISIBLE);
            btnSelectAllEvent.setVisibility(View.VISIBLE);
            m_Layout_DeleteRecfile.setVisibility(View.GONE);
            m_Layout_SearchEvent.setVisibility(View.GONE);
            m_Layout_ExitEditEvent.setVisibility(View.VISIBLE);
            m_Layout_DeleteEvent.setVisibility(View.VISIBLE);
            m_Layout_SelectAllEvent.setVisibility(View.VISIBLE);

        } else {
            // Leaving edit mode clears select-all and every selection, so a later edit session
            // starts with nothing ticked.
            m_bSelAll = false;
            for (EventInfo info : m_eventList) {
                info.selected = false;
            }

            m_Layout_BarText.setVisibility(View.VISIBLE);
            btnDeleteEvent.setVisibility(View.VISIBLE);
            btnSearch.setVisibility(View.VISIBLE);
            btnDeleteConfirm.setVisibility(View.GONE);
            btnDeleteCancel.setVisibility(View.GONE);
            btnSelectAllEvent.setVisibility(View.GONE);
            m_Layout_DeleteRecfile.setVisibility(View.VISIBLE);
            m_Layout_SearchEvent.setVisibility(View.VISIBLE);
            m_Layout_ExitEditEvent.setVisibility(View.GONE);
            m_Layout_DeleteEvent.setVisibility(View.GONE);
            m_Layout_SelectAllEvent.setVisibility(View.GONE);
        }

        // Every row is rebound to swap its checkbox and download control.
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Hides the download progress dialog.
     */
    private synchronized void hideDownloadProgress() {
        // The mode flag is reset to 1 even when no dialog is open.
        ActivityMain.m_LiveViewType = 1;

        if (m_downloadDialog != null) {
            m_downloadDialog.dismiss();
            ActivityScEventListSD.m_downloadDialog = null;
            // The timer is stopped only when a dialog existed; otherwise it was not started by
            // this screen.
            timerRefresh.stopTimer();
        }
    }

    private synchronized void hideDeleteProgress() {
        // Safe to call repeatedly; after the first call the field is null and nothing happens.
        if (m_deletingDialog != null) {
            m_deletingDialog.dismiss();
            m_deletingDialog = null;
        }
    }

    /**
     * Calculates the download speed and the remaining time.
     *
     * @param interval
     */
    public void calculateBPS(long interval) {
        // Called once per timer tick with an interval of 1; the tick count is raised and the
        // received total grows before the interval check.
        ++m_count_BPS;
        m_total_bytes += m_BytesReceived;

        // A zero or negative interval only updates the counters and leaves the message unchanged.
        if (interval <= 0) {
            return;
        }
        synchronized (this) {
            // The rate is the progress count times 32 per interval. Example: 250 progress messages
            // in one tick give 250 * 8 * 4 / 1 = 8000, shown as 8,000 Kbps.
            long current_bps = (m_BytesReceived * 8 * 4) / interval;  // bits received
            m_total_bps += current_bps;
            // m_count_BPS is at least 1 here, because it was raised at the top of this call.
            long avgBPS = m_total_bps / m_count_BPS;
            int remaintime;
            // Remaining seconds are the part of m_target_File_Size not yet counted, times 32,
            // divided by the average. Example: size 100000, total 250, average 8000 gives 99750 *
            // 32 / 8000 = 399 seconds.
            if (avgBPS != 0) {
                remaintime = (int) ((m_target_File_Size - m_total_bytes) * 4 * 8 / avgBPS);
            } else {
                // With no average rate the remaining time shows as 60 seconds, which the next
                // branch prints as 1 minute.
                remaintime = 60;
            }
            String msg;
            // From 60 seconds on the time is shown in whole minutes, e.g. 399 seconds shows as 6
            // minutes.
            if (remaintime >= 60) {
                msg = String.format("%s\n\n%,d%s%s%,d%s\n%s%,d%s",
                        getResources().getString(R.string.tips_waiting), current_bps, " Kbps", "(avg. ", avgBPS, " Kbps)", getText(R.string.txt_RemainingTime), remaintime / 60, getText(R.string.txt_minute));
            } else {
                msg = String.format("%s\n\n%,d%s%s%,d%s\n%s%,d%s",
                        getResources().getString(R.string.tips_waiting), current_bps, " Kbps", "(avg. ", avgBPS, " Kbps)", getText(R.string.txt_RemainingTime), remaintime, getText(R.string.txt_seconds));
            }

            if (m_downloadDialog != null) {
                m_downloadDialog.setMessage(msg);
            }
            // The per-tick counter restarts so the next tick measures only new messages.
            m_BytesReceived = 0;
            // A tick with no progress drops the average, so a stall restarts the averaging when
            // data resumes.
            if (current_bps == 0) {
                m_total_bps = 0;
                m_count_BPS = 0;
            }

            // The estimate is also published to ActivityMain.
            ActivityMain.i_download_end = remaintime;
        }
    }

    /**
     * Checks whether the event file is already stored locally.
     *
     * @param time
     * @param eventType
     * @param photoNumber
     * @return
     */
    public boolean checkFileOnStorage(long time, int eventType, int photoNumber) {
        // The local path comes from the device object for the event's time, type and photo number.
        String filePath = m_P2PDev.getEventFilePath(time, eventType, photoNumber);
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Builds the video file name for the event time.
     *
     * @param time
     * @return
     */
    public String getVideoFileName(long time) {
        // The name uses the event time in the default zone, with a US locale so digits are not
        // localized.
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        calendar.setTimeInMillis(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat(Ex_DayTime_t.EVENT_DATE_FORMAT, Locale.US);
        dateFormat.setTimeZone(TimeZone.getDefault());
        // The name is "video_", the formatted time and the device's file extension.
        return "video_" + dateFormat.format(calendar.getTime()) + m_P2PDev.getFilenameExtension();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        // The layout is set before any view is looked up below.
        this.setContentView(R.layout.event_view_sc);

        // Keeps the screen on while this list is open, which also covers long downloads.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // SELF must be set before any dialog is built, because the dialogs use it as their
        // context.
        SELF = this;

        m_adapter = new EventListAdapter(this);
        m_listView = (ListView) findViewById(R.id.lstEventList);
        m_listView.setOnItemClickListener(listViewOnItemClickListener);
        m_listView.setOnScrollListener(listViewOnScrollListener);
        // The adapter is set before the footer is ever added; requestEventList sets it again after
        // adding the footer.
        m_listView.setAdapter(m_adapter);

        LinearLayout ll = (LinearLayout) findViewById(R.id.layout_bar);
        m_Layout_BarText = (LinearLayout) findViewById(R.id.layout_bar_text);
        m_Layout_DeleteRecfile = (LinearLayout) findViewById(R.id.linoutDelRecFile);
        m_Layout_SearchEvent = (LinearLayout) findViewById(R.id.linoutSearchEvent);
        m_Layout_ExitEditEvent = (LinearLayout) findViewById(R.id.linoutExitEditEvent);
        m_Layout_DeleteEvent = (LinearLayout) findViewById(R.id.linoutDeleteEvent);
        m_Layout_SelectAllEvent = (LinearLayout) findViewById(R.id.linoutSelectAllEvent);
        btnSearch = (Button) findViewById(R.id.search_btn);
        btnDeleteEvent = (Button) findViewById(R.id.del_recfile_btn);
        btnDeleteConfirm = (Button) findViewById(R.id.del_confirm_btn);
        btnDeleteCancel = (Button) findViewById(R.id.del_cancel_btn);
        btnSelectAllEvent = (Button) findViewById(R.id.del_selall_btn);

        btnSearch.setOnClickListener(searchOnClickListener);
        btnDeleteEvent.setOnClickListener(editOnClickListener);
        btnDeleteConfirm.setOnClickListener(DeleteConfirmOnClickListener);
        btnDeleteCancel.setOnClickListener(DeleteCancelOnClickListener);
        btnSelectAllEvent.setOnClickListener(delSelAllOnClickListener);

        // The footer is inflated once and attached and removed around each search.
        loadingFooter = getLayoutInflater().inflate(R.layout.loading_grid, null);

        m_textView1 = (TextView) findViewById(R.id.txt_system_name);
        m_textView2 = (TextView) findViewById(R.id.txt_filter);

        // Without the "P2PDev_index" extra the device stays null and no listeners are registered.
        m_P2PDevIndex = this.getIntent().getIntExtra("P2PDev_index", -1);

        if (m_P2PDevIndex >= 0) {
            // The index selects the device from the list of P2PDevHelper; the title shows its name
            // and ID.
            m_P2PDev = (P2PDevSDK) P2PDevHelper.getInstance(this).getMsDevs().get(m_P2PDevIndex);

            StringBuffer titleName = new StringBuffer(m_P2PDev.getCam_name())
                    .append('(')
                    .append(m_P2PDev.m_devID)
                    .append(')');
            m_textView1.setText(titleName.toString());
            // Listeners are registered here and again in onResume; onPause removes them, so they
            // are only active while the screen is in front.
            m_P2PDev.regAVListener(this);
            m_P2PDev.regRecvIOCtrlListener(this);

        }

        // super.onCreate runs after the views and device are set up.
        super.onCreate(savedInstanceState);
        if (m_P2PDev != null) {
            // Asks the device for its status once per screen creation.
            m_P2PDev.sendIOCtrl_fetchDeviceStatus();
        }
        // Makes the first onResume open the filter dialog.
        needInit = true;
    }

    /**
     * Stops listening to the device before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // Stops device callbacks before the activity goes away, so no reply is posted to a
        // destroyed screen.
        if (m_P2PDev != null) {
            m_P2PDev.unregAVListener(this);
            m_P2PDev.unregRecvIOCtrlListener(this);
        }
        super.onDestroy();
    }

    /**
     * Stops listening to the device while the activity is in the background.
     */
    @Override
    protected void onPause() {
        // Replies arriving while the screen is paused are not received, since the listeners are
        // removed here.
        if (m_P2PDev != null) {
            m_P2PDev.unregAVListener(this);
            m_P2PDev.unregRecvIOCtrlListener(this);
        }
        super.onPause();
    }

    /**
     * event received from the p2p library
     */
    @Override
    public void onRecvIOCtrlData(int eventType, Object arg, byte[] data) {
        // Called by the device library; the reply is reposted to the UI thread with its code in
        // what and the device object in obj.
        Message msg = messageHandler.obtainMessage();
        msg.what = eventType;
        msg.obj = arg;

        // Without data no bundle is attached, so the handler sees a null payload and its branches
        // that need data skip their work.
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            msg.setData(bundle);
        }
        // Messages are handled in the order they were posted.
        messageHandler.sendMessage(msg);
    }

    @Override
    protected void onResume() {
        // The filter dialog opens only on the first resume after onCreate.
        if (needInit) {
            showFilterDialog();
            needInit = false;
        }

        // Registers again after onPause, so returning to the screen resumes device callbacks.
        if (m_P2PDev != null) {
            m_P2PDev.regAVListener(this);
            m_P2PDev.regRecvIOCtrlListener(this);
        }
        super.onResume();
    }

    /**
     * Each time the timer updates the method is executed
     */
    @Override
    public void onTimerUpdate() {
        // Any integer modulo 1 is 0, so calculateBPS(1) runs on every timer tick, once per second.
        if (++m_timerCount % 1 == 0) {
            m_timerCount = 0;
            calculateBPS(1);
        }
    }

    /**
     * event received from the p2p library
     */
    @Override
    public void updateAVInfo(int what, Object obj, int arg1, int arg2) {
        // Connection and AV status codes share the same handler as IO control replies, so codes
        // such as 5002 to 5006 reach the same switch with no data bundle.
        Message msg = messageHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        messageHandler.sendMessage(msg);
    }

    @Override
    public void updateVFrame(Bitmap frame, Object obj) {
    }

    @Override
    public void updateAVInfo2(int what, Object obj, int arg1, int arg2) {

    }
}
