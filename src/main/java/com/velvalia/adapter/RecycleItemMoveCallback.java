/*
 * Connects ItemTouchHelper to a device-list adapter through ItemTouchHelperContract. Only dragging
 * is allowed: each step of a drag is reported as onRowMoved with the two adapter positions. The
 * adapter is told when a DevicesListViewHolder is lifted and when it is released. The tablet flag,
 * fixed at construction, adds sideways movement for grid layouts.
 */
package com.velvalia.adapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Long-press drag of device rows. Rows move up and down; in the tablet grid also sideways. Swipe
 * is off.
 */
public class RecycleItemMoveCallback extends ItemTouchHelper.Callback {

    /**
     * Implemented by the adapter; onRowMoved can fire many times during one drag, once for each
     * row the dragged row passes.
     */
    public interface ItemTouchHelperContract {
        void onRowMoved(int from, int to);

        void onRowSelected(DevicesListViewHolder devicesListViewHolder);

        void onRowClear(DevicesListViewHolder devicesListViewHolder);
    }

    private final ItemTouchHelperContract adapter;
    private final boolean tablet;

    public RecycleItemMoveCallback(ItemTouchHelperContract adapter, boolean tablet) {
        this.adapter = adapter;
        this.tablet = tablet;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Up and down are always allowed; a phone list has only these.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        if (tablet) {
            dragFlags |= ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        }
        // The swipe flags are 0, so no swipe gesture starts.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // Both are adapter positions at this step; returning true tells ItemTouchHelper the move
        // was taken, so it goes on with the next target.
        adapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // When the drag ends the state is idle and the view holder can be null, so only a lift
        // reaches onRowSelected.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof DevicesListViewHolder) {
            adapter.onRowSelected((DevicesListViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The base class restores the row's view first, then the adapter is told that the row was
        // released.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DevicesListViewHolder) {
            adapter.onRowClear((DevicesListViewHolder) viewHolder);
        }
    }
}
