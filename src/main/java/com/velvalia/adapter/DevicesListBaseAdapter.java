/*
 * Supplies device rows to a ListView, binding each P2PDev through DevicesListViewHolder and
 * reusing row views through their view tag. setDevicesList, setEditable, setEventVisible and
 * setCellArea change state that getView reads on the next redraw; the first three also ask for
 * that redraw. setListView must run before enabledDragAndDrop, which puts long-press and drop
 * listeners on that ListView and reorders devicesList in place through moveRow.
 */
package com.velvalia.adapter;

import android.content.Context;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
import com.velvalia.helper.P2PDevHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The ListView form of the device list (DevicesListRecycleAdapter is the RecyclerView form): the
 * same rows, edit and event modes, and long-press drag to reorder.
 */
public class DevicesListBaseAdapter extends BaseAdapter {
    private final Context context;
    private final DevicesListListener listener;
    /**
     * Starts empty, so getCount is 0 until setDevicesList hands over a list.
     */
    private List<P2PDev> devicesList = new ArrayList<>();
    private ListView listView;
    private boolean editable;
    private boolean eventVisible;
    /**
     * Both stay 0 until setCellArea is called, and bindCellSize then keeps the layout's own
     * snapshot size.
     */
    private int cellAreaX;
    private int cellAreaY;

    public DevicesListBaseAdapter(Context context, DevicesListListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return devicesList.size();
    }

    @Override
    public Object getItem(int position) {
        return devicesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so a row's id changes when it is moved.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DevicesListViewHolder holder;
        // A view is inflated only when there is none to reuse; its holder travels in the view's
        // tag, so a reused view skips the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.dev_list, parent, false);
            holder = DevicesListViewHolder.getInstance(convertView);
            convertView.setTag(holder);
        } else {
            holder = (DevicesListViewHolder) convertView.getTag();
        }
        P2PDev p2pdev = devicesList.get(position);
        // The position tags are set on every bind, because a reused view may still carry the
        // position of the row it showed before.
        holder.setTag(position, p2pdev);
        holder.bindListener(context, listener);
        holder.bindDeviceName(context, p2pdev);
        holder.bindDeviceStatus(context, p2pdev);
        holder.bindDeviceIcon(context, p2pdev);
        // This form never shows the quad slot, so the top-right action is visible except in event
        // mode.
        holder.bindEditState(context, editable, eventVisible, false, p2pdev);
        holder.bindCellSize(context, cellAreaX, cellAreaY, p2pdev);
        return convertView;
    }

    /**
     * A long press lifts a row; dropping it on another row moves it there and saves the order.
     */
    @SuppressWarnings("deprecation")
    public void enabledDragAndDrop() {
        // The pressed row's position is the drag's local state (boxed to Integer), and the drop
        // handler reads it back as the source row.
        listView.setOnItemLongClickListener((AdapterView<?> parent, View view, int position, long id) ->
                view.startDrag(null, new View.DragShadowBuilder(view), position, 0));
        listView.setOnDragListener((View v, DragEvent event) -> {
            if (event.getAction() == DragEvent.ACTION_DROP) {
                // The drop point is turned into a row; a drop outside every row gives
                // INVALID_POSITION and nothing moves.
                int to = listView.pointToPosition((int) event.getX(), (int) event.getY());
                if (to != AdapterView.INVALID_POSITION) {
                    moveRow((Integer) event.getLocalState(), to);
                }
            }
            // Every event is accepted, including the start of the drag, so the list goes on
            // receiving events up to the drop.
            return true;
        });
    }

    private void moveRow(int from, int to) {
        if (from == to) {
            return;
        }
        // Remove, then insert at the target: moving 0 to 2 in [A, B, C, D] gives [B, C, A, D].
        devicesList.add(to, devicesList.remove(from));
        notifyDataSetChanged();
        // The stored order is written only after the list has changed.
        P2PDevHelper.getInstance(context).sortCameraModelToDb();
    }

    /**
     * No redraw is requested here; the new size is applied when getView next binds a row.
     */
    public void setCellArea(int x, int y) {
        cellAreaX = x;
        cellAreaY = y;
    }

    /**
     * Kept by reference, like DevicesListRecycleAdapter, so the caller's later changes show after a
     * refresh.
     */
    public void setDevicesList(List<P2PDev> devicesList) {
        this.devicesList = devicesList;
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    public void setEventVisible(boolean visible) {
        eventVisible = visible;
        notifyDataSetChanged();
    }

    public void setListView(ListView listView) {
        this.listView = listView;
        // The adapter is attached at once, so rows appear as soon as a list is set.
        listView.setAdapter(this);
    }
}
