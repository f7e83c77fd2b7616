package com.velvalia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
import com.velvalia.app02hd.ActivityMain;
import com.velvalia.app02hd.MainApplication;

/**
 * One row of the device list (layout dev_list), for both the RecyclerView and the ListView form.
 */
public class DevicesListViewHolder extends RecyclerView.ViewHolder {

    public final View rowView;
    private final View camInfoLayout;
    private final TextView nameText;
    private final TextView statusText;
    private final ImageView snapshotView;
    private final View topRightButton;
    private final View deleteButton;
    private final View eventButton;
    private final View settingButton;
    private final TextView segmentText;

    private DevicesListViewHolder(@NonNull View view) {
        super(view);
        rowView = view;
        camInfoLayout = view.findViewById(R.id.layout_cam_info);
        nameText = view.findViewById(R.id.cam_name);
        statusText = view.findViewById(R.id.cam_status1);
        snapshotView = view.findViewById(R.id.snapshot);
        topRightButton = view.findViewById(R.id.dev_btn_top_right);
        deleteButton = view.findViewById(R.id.dev_btn_delete);
        eventButton = view.findViewById(R.id.dev_btn_event);
        settingButton = view.findViewById(R.id.dev_btn_setting);
        segmentText = view.findViewById(R.id.dev_segment);
    }

    public static DevicesListViewHolder getInstance(View view) {
        return new DevicesListViewHolder(view);
    }

    /**
     * The snapshot takes the cell size; 0 or less keeps the layout's own size.
     */
    public void bindCellSize(Context context, int width, int height, P2PDev dev) {
        if (width <= 0 || height <= 0) {
            return;
        }
        ViewGroup.LayoutParams params = snapshotView.getLayoutParams();
        params.width = width;
        params.height = height;
        snapshotView.setLayoutParams(params);
    }

    /**
     * The live snapshot, else the one kept from the last session, else the offline picture.
     */
    public void bindDeviceIcon(Context context, P2PDev dev) {
        Bitmap bitmap = dev.getSnapshot() != null ? dev.getSnapshot() : dev.getOfflineSnapshot();
        if (bitmap != null) {
            snapshotView.setImageBitmap(bitmap);
        } else {
            snapshotView.setImageResource(R.mipmap.app_offline);
        }
    }

    public void bindDeviceName(Context context, P2PDev dev) {
        nameText.setText(dev.getCam_name());
    }

    /**
     * The connection status as ActivityMain's row update (updateCameraStatus) shows it: the text and
     * colour of getInfoString and getInfoColor, power saving for battery OV devices whose state is
     * 5003-5006, and a rejected view password over every other text.
     */
    public void bindDeviceStatus(Context context, P2PDev dev) {
        int status = dev.m_nConnInfo;
        statusText.setTextColor(ActivityMain.getInfoColor(context, status));
        if (dev.isOvSerial() && dev.isBatterySupported() && status >= 5003 && status <= 5006) {
            statusText.setText(R.string.info_power_saving_mode);
        } else {
            statusText.setText(ActivityMain.getInfoString(context, status));
        }
        if (dev.isViewPwdOK() > 0) {
            statusText.setTextColor(context.getResources().getColor(R.color.status_disconnected));
            statusText.setText(R.string.info_connect_wrong_pwd);
        }
    }

    /**
     * Edit mode shows delete and setting, event mode the event button, quad mode the device's quad
     * slot (1-4, empty when it has none). The top-right action is hidden in event and quad mode.
     */
    public void bindEditState(Context context, boolean editable, boolean eventVisible, boolean quadIndexVisible, P2PDev dev) {
        deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        settingButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        eventButton.setVisibility(eventVisible ? View.VISIBLE : View.GONE);
        topRightButton.setVisibility(eventVisible || quadIndexVisible ? View.GONE : View.VISIBLE);
        segmentText.setVisibility(quadIndexVisible ? View.VISIBLE : View.GONE);
        if (quadIndexVisible) {
            int index = MainApplication.getInstance().getQuadViewIndex(dev.getDev_id1());
            segmentText.setText(index < 0 ? "" : String.valueOf(index + 1));
        }
    }

    public void bindListener(Context context, DevicesListListener listener) {
        snapshotView.setOnClickListener(listener::onScreenShotOnClick);
        topRightButton.setOnClickListener(listener::onTopRightActionClick);
        segmentText.setOnClickListener(listener::onSegmentClick);
        deleteButton.setOnClickListener(listener::onDeleteClick);
        deleteButton.setOnLongClickListener(v -> {
            listener.onDeleteLongClick(v);
            return true;
        });
        eventButton.setOnClickListener(listener::onEventClick);
        eventButton.setOnLongClickListener(v -> {
            listener.onEventLongClick(v);
            return true;
        });
        settingButton.setOnClickListener(listener::onSettingClick);
        settingButton.setOnLongClickListener(v -> {
            listener.onSettingLongClick(v);
            return true;
        });
    }

    /**
     * The row's views carry its position, which the listener turns back into the device; the
     * segment carries the device id, the key of its quad slot.
     */
    public void setTag(int position, P2PDev dev) {
        Integer tag = position;
        camInfoLayout.setTag(tag);
        snapshotView.setTag(tag);
        topRightButton.setTag(tag);
        deleteButton.setTag(tag);
        eventButton.setTag(tag);
        settingButton.setTag(tag);
        segmentText.setTag(dev.getDev_id1());
    }
}
