/*
 * Feeds a RecyclerView of P2PDev rows. The held list sets the row count, while each row's data is
 * looked up by position through P2PDevHelper at bind time. Edit state comes from three list-wide
 * flags plus one toggled row index, and every setter for them rebinds the whole list. A scroll
 * listener added on attach keeps a window of visible positions, which marks each device as on or
 * off screen and limits refreshItem. Drag callbacks reorder the list in place and ask the helper
 * to store the new order.
 */
package com.velvalia.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
import com.velvalia.helper.P2PDevHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DevicesListRecycleAdapter extends RecyclerView.Adapter<DevicesListViewHolder> implements RecycleItemMoveCallback.ItemTouchHelperContract {
	private final DevicesListListener listener;
	private List<P2PDev> devicesList = new ArrayList<>();
	private Context context;
	private boolean eventVisible;
	private boolean quidViewIndexVisible;
	private boolean allEditable;
	/**
	 * The single row in edit mode, or -1 for none; toggled by setEditable(int).
	 */
	private int editPosition = -1;

	private int cellAreaX;
	private int cellAreaY;

	/**
	 * Inclusive window of on-screen positions, assumed to be 0 to 5 until the first scroll reports
	 * real values.
	 */
	private int firstVisiblePosition = 0;
	private int lastVisiblePosition = 5;

	private boolean isPositionVisible(int position) {
		return (position >= firstVisiblePosition && position <= lastVisiblePosition);
	}

	/**
	 * Only the first and last partly visible positions are kept; the completely visible ones are
	 * accepted and ignored. Flags are rewritten only when the window moves, so scrolling within
	 * one window does no work.
	 */
	private void updateVisibleRange(int first, int firstCompletelyVisible, int last, int lastCompletelyVisible) {
		if(firstVisiblePosition != first || lastVisiblePosition != last) {
			firstVisiblePosition = first;
			lastVisiblePosition = last;
			refreshVisibleStatus();
		}
	}

	public DevicesListRecycleAdapter(Context context, DevicesListListener listener) {
		this.context=context;
		this.listener=listener;
	}

	@Override
	public int getItemCount() {
		return devicesList.size();
	}

	public boolean isInEditMode(){
		// True when any list-wide mode is on, whatever the per-row editPosition.
		return allEditable || eventVisible || quidViewIndexVisible;
	}

	// Tracks the range of items visible on screen while the list scrolls
	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);

		// Registered whatever the list holds at attach time. The layout manager is the one set
		// when the list scrolls (a tablet's grid replaces the first linear one).
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (layoutManager instanceof LinearLayoutManager) {
					LinearLayoutManager linear = ((LinearLayoutManager) layoutManager);
					updateVisibleRange(linear.findFirstVisibleItemPosition(),
									   linear.findFirstCompletelyVisibleItemPosition(),
									   linear.findLastVisibleItemPosition(),
									   linear.findLastCompletelyVisibleItemPosition());
				} else if (layoutManager instanceof GridLayoutManager) {
					GridLayoutManager grid = ((GridLayoutManager) layoutManager);
					updateVisibleRange(grid.findFirstVisibleItemPosition(),
									   grid.findFirstCompletelyVisibleItemPosition(),
									   grid.findLastVisibleItemPosition(),
									   grid.findLastCompletelyVisibleItemPosition());
				}
			}
		});
	}

	@Override
	public void onRowClear(DevicesListViewHolder devicesListViewHolder) {
		// Drop-end counterpart of onRowSelected: it restores the transparent background.
		devicesListViewHolder.rowView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
	}

	@Override
	public void onRowMoved(int from, int to) {
		if (from == to) {
			return;
		}
		// Adjacent swaps carry the item to its target and shift the rows between by one. For
		// example, [A,B,C,D] from 0 to 2: swapping 0-1 gives [B,A,C,D], then swapping 1-2 gives
		// [B,C,A,D].
		if (from < to) {
			for (int index = from; index < to; index = index + 1) {
				Collections.swap(this.devicesList, index, index + 1);
			}
		} else {
			for (int index = from; index > to; index = index - 1) {
				Collections.swap(this.devicesList, index, index - 1);
			}
		}
		// The move is announced only after the list matches it; since the list is the caller's own
		// from setDevicesList, the caller sees the new order before the helper is asked to store
		// it.
		notifyItemMoved(from, to);
		P2PDevHelper.getInstance(context).sortCameraModelToDb();
	}

	@Override
	public void onRowSelected(DevicesListViewHolder devicesListViewHolder) {
		// Highlights the dragged row with a fixed colour int until onRowClear resets it.
		devicesListViewHolder.rowView.setBackgroundColor(-7829368);
	}

	public void refreshItem(int pos) {
		boolean isVisibleOnScreen = isPositionVisible(pos);
		// Off-screen positions are ignored; an on-screen one rebinds every row, not just pos.
		if(isVisibleOnScreen) {
			Log.d("RecycleAdapter", "refreshItem, pos=" + pos + " isVisibleOnScreen=" + isVisibleOnScreen);
			notifyDataSetChanged();
		}
	}

	public void refreshVisibleStatus() {
		for(int i = 0; i < devicesList.size(); i++) {
			boolean isVisibleOnScreen = isPositionVisible(i);
			devicesList.get(i).setVisibleOnScreen(isVisibleOnScreen);
		}
	}

	/**
	 * Only stored: no notify is issued, so rows pick up the new size when they are next bound.
	 */
	public void setCellArea(int x, int y) {
		cellAreaX = x;
		cellAreaY = y;
	}

	public void setDevicesList(List<P2PDev> devicesList) {
		// Keeps the caller's list by reference, so later drags reorder that same list.
		this.devicesList = devicesList;
		notifyDataSetChanged();
	}

	public void setEditable(int i) {
		// Toggle: from -1, setEditable(3) sets 3, calling it again returns to -1, and
		// setEditable(4) moves edit mode to row 4.
		editPosition = (i == editPosition ? -1 : i);
		notifyDataSetChanged();
	}

	public void setEventVisible(boolean visible) {
		eventVisible = visible;
		notifyDataSetChanged();
	}

	public void setQuidViewIndexVisible(boolean visible) {
		quidViewIndexVisible = visible;
		notifyDataSetChanged();
	}

	public boolean isInEditMode(int pos) {
		return isInEditMode() || editPosition == pos;
	}

	@Override
	public void onBindViewHolder(@NonNull DevicesListViewHolder devicesListViewHolder, int i) {
		// Get single cam from the list
		P2PDev p2pdev = P2PDevHelper.getP2PDev(i);

		// The device comes from the helper by position rather than from devicesList; when there is
		// none, the method returns before binding, so the holder keeps its earlier content.
		if(p2pdev == null) return;

		devicesListViewHolder.setTag(i, p2pdev);

		// Set up click handling for the row
		devicesListViewHolder.bindListener(context, listener);

		devicesListViewHolder.bindDeviceName(context, p2pdev);
		devicesListViewHolder.bindDeviceStatus(context, p2pdev);
		devicesListViewHolder.bindDeviceIcon(context, p2pdev);
		// A row's edit state combines the list-wide flag with the toggled row, while the event and
		// index flags are passed separately.
		devicesListViewHolder.bindEditState(context, allEditable || editPosition == i, eventVisible, quidViewIndexVisible, p2pdev);
		devicesListViewHolder.bindCellSize(context, cellAreaX, cellAreaY, p2pdev);
	}

	@Override
	@NonNull
	public DevicesListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		// Inflated against the parent without attaching, so layout params come from the
		// RecyclerView, which attaches the view itself.
		return DevicesListViewHolder.getInstance(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dev_list, viewGroup, false));
	}

	/**
	 * This boolean overload turns edit mode on or off for all rows and leaves the toggled
	 * editPosition as it is.
	 */
	public void setEditable(boolean editable) {
		allEditable = editable;
		notifyDataSetChanged();
	}
}
