/*
 * Drives an event-history screen for a P2P camera device. It asks the device for a week-long event
 * timeline and draws it as a grouped bar chart. It turns a tapped bar, or the latest active hour,
 * into a start/stop window for an event-list request, and downloads event snapshots one at a time.
 * Device replies reach onRecvIOCtrlData and are passed to EventMessageHandler, which either
 * forwards them to the caller's callbackHandler or handles them here (timeline redraw, snapshot
 * save). dayCalendar, set by getEventTimeLineList, anchors the chart's day labels and every window
 * computed from chart data, and setBarChat must run before a timeline reply arrives.
 */
package com.velvalia.helper;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.RequiresApi;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.LargeValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.p2p.extend.EventInfo;
import com.p2p.extend.Ex_DayTime_t;
import com.velvalia.IAVListener;
import com.velvalia.IRecvIOCtrlListener;
import com.velvalia.P2PDev;
import com.velvalia.utility.AppAnalysis;
import com.velvalia.utility.TimerRefresh;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Only onRecvIOCtrlData and updateAVInfo do work among the device callbacks; the other interface
 * methods are empty.
 */
public class EventListHelper implements IRecvIOCtrlListener, IAVListener, TimerRefresh.IUpdate {
    private static final String TAG = "EventListHelper";
    private final P2PDev device;
    private final Handler callbackHandler;
    /**
     * Gets every reply handed to onRecvIOCtrlData; it is built without a Looper argument, so it
     * runs on the Looper of the thread that constructed this helper.
     */
    private final Handler internalHandler;
    /**
     * The start and stop calendars form the window sent with event-list and remove requests;
     * initEventTimeFilter, onValueSelected and fetchLastOneHourEventFromTimeline replace them.
     */
    private Calendar startCalendar;
    private Calendar stopCalendar;
    /**
     * Today at 23:59:59 once getEventTimeLineList runs; it is the newest chart day, so chart x
     * value 0 is this day and -6 is six days earlier.
     */
    private Calendar dayCalendar;
    /**
     * Last timeline reply, read as 144 slots per day (six per hour) over seven days, oldest first,
     * each byte an unsigned value.
     */
    private byte[] timelineData;
    /**
     * Bars per day: 4 (6-hour groups) or 12 (2-hour groups); getGroupColor and getGroupLabel
     * handle only these two values.
     */
    private int groupCount = 4;
    /**
     * Label i covers hours 6i to 6i+5 as onValueSelected computes them, shown 1-based.
     */
    private final String[] groupLabels = new String[]{"1-6h", "7-12h", "13-18h", "19-24h"};
    private final int[] groupColors = new int[]{
            Color.rgb(0x33, 0xB5, 0xE5), Color.rgb(0xB5, 0xE5, 0x33), Color.rgb(0xE5, 0x33, 0xB5), Color.rgb(0xE5, 0xB5, 0x33)};
    private final String[] hourLabels = new String[]{"2h", "4h", "6h", "8h", "10h", "12h", "14h", "16h", "18h", "20h", "22h", "24h"};
    private final int[] hourColors = new int[]{
            Color.rgb(0x33, 0xB5, 0xE5), Color.rgb(0xB5, 0xE5, 0x33), Color.rgb(0xE5, 0x33, 0xB5), Color.rgb(0xE5, 0xB5, 0x33),
            Color.rgb(0x33, 0xB5, 0xE5), Color.rgb(0xB5, 0xE5, 0x33), Color.rgb(0xE5, 0x33, 0xB5), Color.rgb(0xE5, 0xB5, 0x33),
            Color.rgb(0x33, 0xB5, 0xE5), Color.rgb(0xB5, 0xE5, 0x33), Color.rgb(0xE5, 0x33, 0xB5), Color.rgb(0xE5, 0xB5, 0x33)};
    private final SnapshotQueue snapshotQueue = new SnapshotQueue();

    private BarChart barChart;

    /**
     * The no-argument Handler inside EventMessageHandler needs a Looper on the constructing
     * thread. The listener registered here is removed by release.
     */
    public EventListHelper(P2PDev device, Handler callbackHandler) {
        this.callbackHandler = callbackHandler;
        this.device = device;
        device.regRecvIOCtrlListener(this);

        internalHandler = new EventMessageHandler(this);
        device.regRecvIOCtrlListener(this);
        // Gives a default one-hour window so getSearchRange and the date getters work before any
        // selection.
        initEventTimeFilter();
    }

    /**
     * Writes a snapshot reply into the event folder under a name taken from the data. On success
     * it pops the matching queue head, which also requests the next download. Runs on the worker
     * thread started for message 535.
     */
    private boolean saveEventSnapshot(byte[] data) {
        String fileName = Ex_DayTime_t.getSnapshotFileName(data);
        String filePath = device.getEventSnapshotFolderPath() + File.separator + fileName;
        boolean ret = Ex_DayTime_t.saveSnapshot(data, filePath);
        if (ret) {
            snapshotQueue.removeDownloaded(Ex_DayTime_t.getEventTimeInMillis(data));
        }
        return ret;
    }

    /**
     * Unlike sendWhat, this is safe to call from the worker thread: the runnable is queued on
     * callbackHandler and only sends the message when it runs there.
     */
    private void postWhat(final int what) {
        if (callbackHandler != null) {
            callbackHandler.post(() -> sendWhat(what));
        }
    }

    /**
     * Drops the message when no callback handler was given; any payload travels in the bundle
     * under the key data, the same key EventMessageHandler reads.
     */
    private void sendHandlerMessage(int what, int arg1, Object obj, byte[] data) {
        if (callbackHandler == null) {
            return;
        }
        Message msg = callbackHandler.obtainMessage();
        msg.what = what;
        msg.arg1 = arg1;
        msg.obj = obj;
        if (data != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("data", data);
            msg.setData(bundle);
        }
        callbackHandler.sendMessage(msg);
    }

    /**
     * Builds one bar series per group, each with seven entries at x = -6..0, one per day, oldest
     * first. valueIndex walks timelineData without gaps, so day d, group i starts at slot d*144 +
     * i*step. Example with count 4: step 36; day -6 group 1 sums bytes 36..71, and day -5 group 0
     * sums 144..179.
     */
    private void buildBarData(int count) {
        // 144 slots per day: 36 per bar with 4 groups, 12 per bar with 12.
        int step = 144 / count;
        List<ArrayList<BarEntry>> lists = createEntryLists(count);

        int valueIndex = 0;
        float wIndex = -6f;
        // Runs for wIndex -6, -5, ..., 0: seven days ending on the dayCalendar day.
        while (wIndex < 1f) {
            for (int i = 0; i < lists.size(); i++) {
                // The entry data holds the day offset, which onValueSelected reads back as an
                // Integer to pick the day.
                lists.get(i).add(new BarEntry(wIndex, sumRange(timelineData, valueIndex, step), (int) wIndex));
                valueIndex += step;
            }
            wIndex += 1.00f;
        }

        // Reuses existing data sets when present and replaces their values index by index.
        // refreshChart clears the data first, so calls from there always take the else branch and
        // build sets whose count matches groupCount.
        if (barChart.getData() != null && barChart.getData().getDataSetCount() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                IBarDataSet set = barChart.getData().getDataSetByIndex(i);
                ((BarDataSet) set).setValues(lists.get(i));
            }
            barChart.getData().notifyDataChanged();
            barChart.notifyDataSetChanged();
        } else {
            BarData data = new BarData(createDataSets(lists));
            data.setValueFormatter(new LargeValueFormatter());
            // Vendor-specific tweaks: a drag offset here and a larger value text size in
            // createDataSets.
            if (AppAnalysis.getInstance().isJswVender()) {
                barChart.setDragOffsetY(-10.0f);
            }
            barChart.setData(data);
        }
    }

    /**
     * Asks the device for the snapshot at the event's utcTime. A null event, from an empty queue,
     * sends nothing, which ends the download chain.
     */
    private void startDownloadSnapshot(EventInfo info) {
        if (info != null) {
            int ret = device.sendIOCtrl_fetchSnapshot(0, info.utcTime);
            Log.d(TAG, "startDownloadSnapshot, ret=" + ret + " date=" + Ex_DayTime_t.getLocalFormatTime(info.utcTime) + " utc time=" + info.utcTime);
        }
    }

    /**
     * Deletes regular files directly inside path (depth 1, no recursion) whose last-modified time
     * is more than days days before now, and returns how many were removed. Files.find also yields
     * path itself, which the directory check skips. Any file name qualifies, not only snapshots.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private int deleteFilesOlderThan(Path path, Integer days) throws IOException {
        Instant instantComparison = ZonedDateTime.now().minusDays(days).toInstant();
        AtomicInteger numberOfDeletedFiles = new AtomicInteger();
        // try-with-resources closes the directory stream even when a delete throws.
        try (Stream<Path> stream = Files.find(path, 1,
                        (filePath, fileAttr) -> fileAttr.lastModifiedTime().toInstant().isBefore(instantComparison))) {
            stream.forEach(p -> {
                    try {
                        if (!Files.isDirectory(p)) {
                            Log.v(TAG, "deleteFiles, begin to delete file:" + p.getFileName().toString());
                            Files.delete(p);
                            numberOfDeletedFiles.getAndIncrement();
                        }
                    } catch (IOException e) {
                        // A failed delete stops the remaining deletions and leaves as
                        // UncheckedIOException, which deleteOldEventFiles catches.
                        throw new UncheckedIOException(e);
                    }
            });
        }
        return numberOfDeletedFiles.get();
    }

    /**
     * Counterpart for API levels below 26: only files named snapshot_*.jpg are considered, and a
     * null listing (missing folder or I/O error) deletes nothing.
     */
    private void deleteOldFiles(File root, int days) {
        FileFilter fileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                return name.startsWith("snapshot_") && name.endsWith(".jpg");
            }
        };
        File[] files = root.listFiles(fileFilter);
        if (files == null) {
            return;
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        long currentTime = System.currentTimeMillis();
        // Computed in long so larger day counts cannot overflow int; 7 days gives 604,800,000 ms.
        // A file exactly that old is kept because the test below is strictly greater.
        long maxDuration = days * 24L * 3600L * 1000L;
        for (File file : files) {
            long duration = currentTime - file.lastModified();
            // Logs each file's age in days with two decimals, whether or not it gets deleted.
            Log.d(TAG, "deleteFiles, timeGap for file:" + file.getAbsolutePath() + " is " + decimalFormat.format(duration / 1000.0 / 24 / 3600) + " day");
            if (duration > maxDuration) {
                String filePath = file.getAbsolutePath();
                Log.v(TAG, "deleteFiles, begin to delete file:" + filePath);
                boolean deleted = file.delete();
                if (!deleted) {
                    // A file that cannot be deleted is logged and the loop moves on.
                    Log.w(TAG, "deleteFiles, delete file failed:" + filePath);
                }
            }
        }
    }

    /**
     * One data set per entry list, labeled and colored by its index; both lookups read groupCount,
     * so it must already hold the new mode.
     */
    private List<IBarDataSet> createDataSets(List<ArrayList<BarEntry>> lists) {
        List<IBarDataSet> sets = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            BarDataSet set = new BarDataSet(lists.get(i), getGroupLabel(i));
            set.setColor(getGroupColor(i));
            if (AppAnalysis.getInstance().isJswVender()) {
                set.setValueTextSize(10.0f);
            }
            sets.add(set);
        }

        return sets;
    }

    private List<ArrayList<BarEntry>> createEntryLists(int count) {
        List<ArrayList<BarEntry>> lists = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            lists.add(new ArrayList<>());
        }
        return lists;
    }

    /**
     * Total of all timeline bytes read as unsigned 0..255, so a byte of -1 counts 255; null gives
     * 0. It becomes arg1 of the forwarded 529 message.
     */
    private int sumBytes(byte[] bytes) {
        int sum = 0;
        if (bytes == null) {
            return sum;
        }
        for (byte b : bytes) {
            sum += b & 0xff;
        }
        return sum;
    }

    /**
     * Returns a new calendar set to dayCalendar's date at 00:minute:second, then moved by whole
     * days and hours; Calendar.add carries across day boundaries. Example: dayOffset 1 and
     * hourOffset -1 give 23:00:00 of the dayCalendar day. dayCalendar itself is left unchanged.
     */
    private Calendar computeDayTime(int dayOffset, int hourOffset, int minute, int second) {
        Calendar calendar = Ex_DayTime_t.getCalendar(false);
        calendar.setTime(dayCalendar.getTime());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.add(Calendar.DAY_OF_YEAR, dayOffset);
        calendar.add(Calendar.HOUR_OF_DAY, hourOffset);
        return calendar;
    }

    /**
     * Sums up to range unsigned bytes from offset, stopping at the array end; a negative or
     * past-end offset yields 0. Example: with length 1008, offset 1000 and range 36, only the last
     * 8 bytes are summed.
     */
    private int sumRange(byte[] bytes, int offset, int range) {
        int sum = 0;
        if (bytes == null) {
            return sum;
        }
        while (range > 0 && offset >= 0 && offset < bytes.length) {
            sum += bytes[offset] & 0xff;
            range--;
            offset++;
        }
        return sum;
    }

    /**
     * index must fit the active mode: 0..3 for 4 groups, 0..11 for 12.
     */
    private int getGroupColor(int index) {
        if (groupCount == 4) {
            return groupColors[index];
        }
        if (groupCount == 12) {
            return hourColors[index];
        }
        return Color.rgb(255, 255, 255);
    }

    private String getGroupLabel(int index) {
        if (groupCount == 4) {
            return groupLabels[index];
        }
        if (groupCount == 12) {
            return hourLabels[index];
        }
        return null;
    }

    /**
     * Rebuilds the chart from timelineData for the current groupCount, so barChart must be set.
     * Widths make one day's group fill about one x unit: 4 × (0.20 + 0.03) + 0.08 = 1.00, and 12 ×
     * (0.06666 + 0.01) + 0.08 ≈ 0.99992. Seven groups therefore span about -6 to 1.
     */
    private void refreshChart() {
        float barSpace = groupCount == 4 ? 0.03f : 0.01f;
        float barWidth = groupCount == 4 ? 0.20f : 0.06666f;

        // Clearing first forces buildBarData to create new sets, which is needed when groupCount
        // changed and the set count differs.
        barChart.setData(null);
        buildBarData(groupCount);
        barChart.getBarData().setBarWidth(barWidth);
        barChart.getXAxis().setAxisMinimum(-6);
        float groupWidth = barChart.getBarData().getGroupWidth(0.08f, barSpace);
        barChart.getXAxis().setAxisMaximum(-6 + 1.00f * groupWidth * 7);
        // Lays groups out from x -6 with 0.08 between groups; it follows setBarWidth so the layout
        // matches the group width used for the axis maximum.
        barChart.groupBars(-6f, 0.08f, barSpace);
        barChart.invalidate();
    }

    /**
     * On API 26 and up, the NIO walk is used, and a failed delete ends that run and is only
     * printed; older versions use the File-based walk.
     */
    private void deleteOldEventFiles() {
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            try {
                Path path = Paths.get(device.getEventSnapshotFolderPath());
                int days = 7;
                int numberOfDeletedFiles = deleteFilesOlderThan(path, days);
                Log.v(TAG, "deleteFilesOf7daysAgo, delete files=" + numberOfDeletedFiles);
            } catch (IOException | UncheckedIOException e) {
                e.printStackTrace();
            }
        } else {
            String path = device.getEventSnapshotFolderPath();
            File root = new File(path);
            deleteOldFiles(root, 7);
        }
    }

    private void sendWhat(int what) {
        sendHandlerMessage(what, 0, null, null);
    }

    public void deleteFilesOf7daysAgo() {
        // Returns at once; the caller gets no signal when deletion finishes.
        new Thread(this::deleteOldEventFiles).start();
    }

    /**
     * Scans timelineData from the newest slot backward for the last non-zero slot and requests
     * events for that whole hour. It returns the request's result, or 0 when every slot is zero
     * and nothing is sent. Needs timelineData and dayCalendar set. Example with 1008 slots and i =
     * 1005: hourOffset = 167 - 168 = -1, so the window is 23:00:00 to 23:59:59 of the dayCalendar
     * day.
     */
    public int fetchLastOneHourEventFromTimeline(int channel) {
        for (int i = timelineData.length - 1; i >= 0; i--) {
            if (timelineData[i] != 0) {
                // Hours back from the end of the timeline, counted from the midnight after the
                // last day, which is why dayOffset is 1 below.
                int hourOffset = i / 6 - timelineData.length / 6;
                startCalendar = computeDayTime(1, hourOffset, 0, 0);
                stopCalendar = computeDayTime(1, hourOffset, 59, 59);
                Log.d(TAG, "fetchLastOneHourEvents, " + getSearchRange() + "chart list length=" + timelineData.length + " hourOffset= " + hourOffset);
                return reqEventList(channel);
            }
        }
        return 0;
    }

    /**
     * Sets dayCalendar to today at 23:59:59 and asks for the timeline from time 0 up to that
     * moment in GMT; EventMessageHandler treats message 529 as the timeline reply.
     */
    public void getEventTimeLineList(int channel) {
        dayCalendar = Ex_DayTime_t.getCalendar(false);
        dayCalendar.set(Calendar.HOUR_OF_DAY, 23);
        dayCalendar.set(Calendar.MINUTE, 59);
        dayCalendar.set(Calendar.SECOND, 59);
        Log.d(TAG, "getEventTimeLineList, end of " + Ex_DayTime_t.getLocalFormatTime(dayCalendar.getTimeInMillis()));
        device.sendIOCtrl_fetchEventTimeLine(channel, 0L, Ex_DayTime_t.getGmtTimeInTimeInMillis(dayCalendar));
    }

    public String getSearchRange() {
        return getStartDateTime() + "~" + getStopDateTime();
    }

    /**
     * Replaces any pending queue with this list (enqueue drops duplicates) and starts downloading
     * the head; later items follow one at a time as each save succeeds.
     */
    public void getSnapShot(final List<EventInfo> list) {
        snapshotQueue.clear();
        for (EventInfo info : list) {
            snapshotQueue.enqueue(info);
        }
        startDownloadSnapshot(snapshotQueue.peek());
    }

    public Calendar getStartCalendar() {
        return startCalendar;
    }

    /**
     * These date and time strings format the current window in local time with fixed patterns.
     */
    public String getStartDate() {
        return Ex_DayTime_t.getLocalFormatTime(startCalendar.getTimeInMillis(), "yyyy-MM-dd");
    }

    public String getStartDateTime() {
        return Ex_DayTime_t.getLocalFormatTime(startCalendar.getTimeInMillis(), Ex_DayTime_t.EXPIRY_DATE_FORMAT);
    }

    public String getStartTime() {
        return Ex_DayTime_t.getLocalFormatTime(startCalendar.getTimeInMillis(), "HH:mm");
    }

    public Calendar getStopCalendar() {
        return stopCalendar;
    }

    public String getStopDate() {
        return Ex_DayTime_t.getLocalFormatTime(stopCalendar.getTimeInMillis(), "yyyy-MM-dd");
    }

    public String getStopDateTime() {
        return Ex_DayTime_t.getLocalFormatTime(stopCalendar.getTimeInMillis(), Ex_DayTime_t.EXPIRY_DATE_FORMAT);
    }

    public String getStopTime() {
        return Ex_DayTime_t.getLocalFormatTime(stopCalendar.getTimeInMillis(), "HH:mm");
    }

    /**
     * Configures the chart and requires setBarChat first. Only horizontal zoom is allowed, up to
     * 5x, and each scale gesture reaches onChartScale below, which switches the grouping.
     */
    public void initChartView(OnChartValueSelectedListener listener) {
        barChart.setOnChartValueSelectedListener(listener);
        barChart.getDescription().setEnabled(false);
        barChart.setPinchZoom(false);
        barChart.setDrawBarShadow(false);
        barChart.setDrawGridBackground(false);
        barChart.setScaleYEnabled(false);
        barChart.setDoubleTapToZoomEnabled(false);
        int maxScale = 5;
        barChart.getViewPortHandler().setMaximumScaleX(maxScale);
        AxisBase xAxis = barChart.getXAxis();
        // One label per whole x unit, that is per day, centered under its group.
        xAxis.setGranularity(1);
        xAxis.setCenterAxisLabels(true);
        xAxis.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                Calendar target = Ex_DayTime_t.getCalendar(false);
                target.setTime(dayCalendar.getTime());
                target.add(Calendar.DAY_OF_YEAR, (int) value);
                return Ex_DayTime_t.getLocalFormatTime(target.getTimeInMillis(), "MM/dd");
            }
        });
        AxisBase leftAxis = barChart.getAxisLeft();
        leftAxis.setEnabled(false);
        barChart.getAxisRight().setEnabled(false);
        barChart.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
                // zooming in switches to 2-hour groups, zooming out back to 6-hour groups
                if (scaleX > 2 && groupCount == 4) {
                    // The mode check lets repeated scale events past a threshold rebuild the chart
                    // only once until the other threshold is crossed.
                    groupCount = 12;
                    refreshChart();
                } else if (scaleX < 0.7f && groupCount == 12) {
                    groupCount = 4;
                    refreshChart();
                }
            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {

            }
        });
    }

    /**
     * Resets the window to the hour ending now.
     */
    public void initEventTimeFilter() {
        startCalendar = Ex_DayTime_t.getCalendar(false);
        stopCalendar = Ex_DayTime_t.getCalendar(false);
        startCalendar.add(Calendar.HOUR, -1);
        Log.d(TAG, "initEventTimeFilter, " + getSearchRange());
    }

    @Override
    public void onRecvIOCtrlData(int type, Object obj, byte[] data) {
        // Copies the reply into a message for internalHandler so it is handled on that handler's
        // Looper thread, with the payload under key data.
        Message msg = internalHandler.obtainMessage();
        msg.what = type;
        msg.obj = obj;
        if (data != null) {
            Bundle b = new Bundle();
            b.putByteArray("data", data);
            msg.setData(b);
        }
        internalHandler.sendMessage(msg);
    }

    /**
     * Turns a tapped bar into an event-list request: the entry data gives the day offset, the data
     * set index gives the hour group and the bar height gives the event total. Example with 4
     * groups, index 2, day -3: hours 12..17, window 12:00:00 to 17:59:59 three days before the
     * dayCalendar day. A zero-height bar sends nothing and returns 0; otherwise the request's
     * result is returned.
     */
    public int onValueSelected(int channel, Entry e, Highlight h) {
        int sum = (int) h.getY();
        int dayOffset = (Integer) e.getData();
        int index = h.getDataSetIndex();
        int startHour = (24 / groupCount) * index;
        int stopHour = (24 / groupCount) * (index + 1) - 1;
        int reqId = sum;
        Log.i(TAG, "Value=" + sum + " Week index=" + dayOffset + " data set index=" + index + " last Calendar=" + Ex_DayTime_t.getLocalFormatTime(dayCalendar.getTimeInMillis()) + " select day offset=" + dayOffset + " start hour=" + startHour + " end hour=" + stopHour);
        if (sum > 0) {
            startCalendar = computeDayTime(dayOffset, startHour, 0, 0);
            stopCalendar = computeDayTime(dayOffset, stopHour, 59, 59);
            reqId = reqEventList(channel);
        }
        return reqId;
    }

    public void release() {
        device.unregRecvIOCtrlListener(this);
    }

    /**
     * Asks the device to remove events in the current window, both ends converted to GMT
     * milliseconds.
     */
    public int removeAllEvent(int channel) {
        return device.sendIOCtrl_removeEventAt(channel, Ex_DayTime_t.getGmtTimeInTimeInMillis(startCalendar), Ex_DayTime_t.getGmtTimeInTimeInMillis(stopCalendar));
    }

    /**
     * When m_nConnInfo is within 5001..5098, the caller first gets message 5005 carrying the
     * device; the fetch is sent either way, and the device's result is returned.
     */
    public int reqEventList(int channel) {
        if (device.m_nConnInfo >= 5001 && device.m_nConnInfo < 5099) {
            Message message = callbackHandler.obtainMessage();
            message.what = 5005;
            message.obj = device;
            callbackHandler.sendMessage(message);
        }
        return device.sendIOCtrl_fetchEvents(channel, Ex_DayTime_t.getGmtTimeInTimeInMillis(startCalendar), Ex_DayTime_t.getGmtTimeInTimeInMillis(stopCalendar));
    }

    public void setBarChat(BarChart barChart) {
        this.barChart = barChart;
    }

    /**
     * Moves only the stop end of the window, in place, so a calendar obtained from getStopCalendar
     * changes too.
     */
    public void setStopDateTime(long milliseconds) {
        stopCalendar.setTimeInMillis(milliseconds);
    }

    @Override
    public void updateAVInfo(int type, Object obj, int camIndex, int nType) {
        // Passed straight to the caller, with camIndex as arg1 and nType as arg2.
        Message msg = callbackHandler.obtainMessage();
        msg.what = type;
        msg.arg1 = camIndex;
        msg.arg2 = nType;
        msg.obj = obj;
        callbackHandler.sendMessage(msg);
    }

    /**
     * Adds one event to the download queue. Locking snapshotQueue uses the same monitor as its
     * synchronized methods, so the empty check and enqueue happen as one step. Only an idle queue
     * starts a download; otherwise the running chain reaches this event through removeDownloaded.
     */
    public void getSnapShot(EventInfo info) {
        synchronized (snapshotQueue) {
            if (snapshotQueue.isEmpty()) {
                snapshotQueue.enqueue(info);
                startDownloadSnapshot(snapshotQueue.peek());
            } else {
                snapshotQueue.enqueue(info);
            }
        }
    }

    /**
     * FIFO of events waiting for a snapshot download, whose head is the one requested. Every
     * method synchronizes on the queue instance, and removeDownloaded advances the chain by
     * requesting the next head.
     */
    class SnapshotQueue {
        private final LinkedList<EventInfo> events = new LinkedList<>();

        synchronized void enqueue(EventInfo event) {
            // An event already queued, judged by EventInfo equality, is skipped.
            if (!events.contains(event)) {
                events.addLast(event);
                Log.d("SnapshotFIFO", "Add event, date=" + Ex_DayTime_t.getLocalFormatTime(event.utcTime));
            }
        }

        public synchronized void clear() {
            events.clear();
        }

        public synchronized EventInfo peek() {
            return isEmpty() ? null : events.getFirst();
        }

        synchronized boolean isEmpty() {
            return events.isEmpty();
        }

        /**
         * Matches the saved snapshot to the head by comparing both times as formatted local-time
         * strings, so times that format the same count as equal. On a match the head is dropped
         * and the next head, or nothing if the queue is empty, is requested. A mismatch leaves the
         * queue as is and sends no new request.
         */
        synchronized void removeDownloaded(long dateMillis) {
            if (isEmpty()) {
                return;
            }
            String firstTime = Ex_DayTime_t.getLocalFormatTime(peek().utcTime);
            String downloadedTime = Ex_DayTime_t.getLocalFormatTime(dateMillis);
            if (firstTime.equals(downloadedTime)) {
                events.removeFirst();
                Log.v("SnapshotFIFO", "Remove event " + Ex_DayTime_t.getLocalFormatTime(dateMillis) + " success, download next...");
                startDownloadSnapshot(peek());
            } else {
                Log.v("SnapshotFIFO", "Remove, event, firse=" + firstTime + " downloaded=" + downloadedTime + " different");
            }
        }
    }

    /**
     * Video frames, secondary AV info and timer ticks are ignored here.
     */
    @Override
    public void updateVFrame(Bitmap bitmap, Object o) {
    }

    @Override
    public void updateAVInfo2(int type, Object obj, int arg1, int arg2) {

    }

    @Override
    public void onTimerUpdate() {
    }

    /**
     * Keeps only a weak reference to the helper, and handleMessage returns early once it has been
     * collected.
     */
    @SuppressLint("HandlerLeak")
    private class EventMessageHandler extends Handler {
        private final WeakReference<EventListHelper> helperRef;

        EventMessageHandler(EventListHelper helper) {
            helperRef = new WeakReference<>(helper);
        }

        /**
         * Runs on a worker thread; a successful save tells the caller with message 5216 through
         * postWhat.
         */
        private void saveAndNotify(byte[] data) {
            boolean ret = saveEventSnapshot(data);
            if (ret) {
                postWhat(5216);
            }
        }

        @Override
        public void handleMessage(@NotNull Message message) {
            if (helperRef.get() == null) {
                return;
            }
            byte[] data = (message.getData() == null) ? null : message.getData().getByteArray("data");
            // The listed codes are forwarded unchanged with arg1 0; codes not listed are dropped.
            switch (message.what) {
                case 8:
                case 11:
                case 107:
                case 109:
                case 5002:
                case 5003:
                case 5004:
                case 5005:
                case 5006: {
                    sendHandlerMessage(message.what, 0, message.obj, data);
                    break;
                }
                case 529: {
                    // event timeline: redraw the chart and report the total event count
                    timelineData = data;
                    // Needs barChart set by setBarChat; arg1 of the forwarded message carries the
                    // unsigned total of all slots.
                    refreshChart();
                    sendHandlerMessage(message.what, sumBytes(timelineData), null, data);
                    break;
                }
                case 535: {
                    // snapshot data: save it off the handler thread
                    // The save runs on a new thread, and the next download is requested from that
                    // thread through removeDownloaded.
                    new Thread(() -> saveAndNotify(data)).start();
                    break;
                }
            }
        }
    }
}
