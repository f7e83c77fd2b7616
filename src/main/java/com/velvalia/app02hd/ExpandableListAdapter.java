/*
 * Feeds a list of GroupEntity sections to an ExpandableListView. Group rows show the section title
 * and an arrow; child rows show an item's icon, title and description, plus a toggle for switch
 * items. setGroups swaps the data, re-registers the expand and collapse listeners so each group's
 * expandState follows the view, and refreshes the list. Toggle clicks go to one listener supplied
 * by the caller, which identifies the row through the channel and item id stored as view tags.
 */
package com.velvalia.app02hd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Caches the child row's views on the row, so recycled rows skip findViewById.
	 */
	class ChildViewHolder {
		ImageView icon;
		TextView titleView;
		TextView descView;
		SwitchButton switchButton;
	}

	class GroupViewHolder {
		ImageView icon;
		TextView titleView;
	}

	private Context context;
	private ExpandableListView listView;

	private List<GroupEntity> groups;

	private View.OnClickListener switchClickListener;

	/**
	 * listView must be non-null, because setGroups registers listeners on it during construction.
	 */
	ExpandableListAdapter(Context context, ExpandableListView listView, List<GroupEntity> groups, View.OnClickListener switchClickListener) {
		this.context = context;
		this.listView = listView;
		this.switchClickListener = switchClickListener;
		setGroups(groups);
	}

	private void setGroupExpanded(int groupPosition) {
		GroupEntity group = groups.get(groupPosition);
		group.expandState = 0x01;
	}

	private void setGroupCollapsed(int groupPosition) {
		GroupEntity group = groups.get(groupPosition);
		group.expandState = 0x00;
	}

	/**
	 * Each setter replaces any earlier listener on the view, so calling this on every setGroups
	 * does not stack listeners.
	 */
	private void bindGroupListeners() {
		listView.setOnGroupExpandListener((groupPosition) -> setGroupExpanded(groupPosition));
		listView.setOnGroupCollapseListener((groupPosition) -> setGroupCollapsed(groupPosition));
	}

	void setGroups(List<GroupEntity> groups) {
		this.groups = groups;
		bindGroupListeners();
		notifyDataSetChanged();
	}

	@Override
	public View getChildView(
		final int groupPosition,
		int childPosition,
		boolean isLastChild,
		View convertView,
		ViewGroup parent
	) {
		ChildViewHolder holder;
		if (convertView == null) {
			// A new row is built only when there is nothing to recycle; its holder is stored as
			// the row's tag for reuse.
			convertView = LayoutInflater.from(context).inflate(R.layout.list_group_item, null);
			holder = new ChildViewHolder();
			LinearLayout groupItem = (LinearLayout) convertView.findViewById(R.id.groupItem);
			holder.icon = (ImageView) convertView.findViewById(R.id.listItemIvIcon);
			holder.titleView = (TextView) convertView.findViewById(R.id.listItemTvTitle);
			holder.descView = (TextView) convertView.findViewById(R.id.listItemTvDesc);
			holder.switchButton = (SwitchButton) convertView.findViewById(R.id.listItemSwitch);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		final GroupEntity.GroupItemEntity item = groups.get(groupPosition).getItem(childPosition);
		Drawable icon = item.icon;
		// INVISIBLE rather than GONE keeps the icon's space, so titles line up whether or not an
		// item has an icon.
		if (icon == null) {
			holder.icon.setVisibility(View.INVISIBLE);
		} else {
			holder.icon.setImageDrawable(icon);
			holder.icon.setVisibility(View.VISIBLE);
		}
		holder.titleView.setText(item.title);
		holder.descView.setText(item.desc);

		if (item.switchVisibility == View.VISIBLE) {
			convertView.findViewById(R.id.listItemIvExpandArrow).setVisibility(View.GONE);

			// The caller's click listener reads these tags to learn which channel and item were
			// toggled; an item without a channel tag passes -1.
			holder.switchButton.setTag(R.id.tag_channel, item.getChannel());
			holder.switchButton.setTag(R.id.tag_item, item.id);
			holder.switchButton.setOnClickListener(switchClickListener);
			// Consuming only move events stops drags from toggling the switch, while taps still
			// reach it.
			holder.switchButton.setOnTouchListener((view, event) -> event.getActionMasked() == MotionEvent.ACTION_MOVE);

			if (holder.switchButton.getVisibility() != View.VISIBLE) {
				holder.switchButton.setVisibility(View.VISIBLE);
			}

			// The state is set only when it differs, and without firing an event, so a recycled
			// row does not report a change on behalf of its previous item.
			if (holder.switchButton.isChecked() != item.checked) {
				Log.d("Adapter", item.title + " Switch enabled=" + holder.switchButton.isChecked() + " set to " + item.checked);
				holder.switchButton.setCheckedImmediatelyNoEvent(item.checked);
			}
		} else {
			// Rows without a switch show the expand arrow instead.
			holder.switchButton.setVisibility(View.GONE);
			holder.switchButton.setOnTouchListener(null);
			holder.switchButton.setOnCheckedChangeListener(null);
			convertView.findViewById(R.id.listItemIvExpandArrow).setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_group, null);

			holder = new GroupViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.tag_img);
			holder.titleView = (TextView) convertView.findViewById(R.id.group_title);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		// Every group except the first gets 20 pixels of top padding to separate it from the one
		// above.
		if (groupPosition == 0) {
			convertView.setPadding(0, 0, 0, 0);
		} else {
			convertView.setPadding(0, 20, 0, 0);
		}

		// Groups replaced by setGroups start in their default state, so expandState is first
		// brought in line with the list view's own expanded state.
		if (isExpanded) {
			setGroupExpanded(groupPosition);
		} else {
			setGroupCollapsed(groupPosition);
		}

		// The first arrow image is used while the group's state equals
		// GroupEntity.defaultExpandState, and the second otherwise.
		if (groups.get(groupPosition).expandState == GroupEntity.defaultExpandState) {
			holder.icon.setImageResource(R.mipmap.btn_arrow01_advance);
		} else {
			holder.icon.setImageResource(R.mipmap.btn_arrow02_advance);
		}
		holder.titleView.setText(groups.get(groupPosition).getTitle());
		return convertView;
	}

	@Override
	public String getChild(int groupPosition, int childPosition) {
		// Returns the item's title, or an empty string for an out-of-range child.
		return groups.get(groupPosition).getItemTitle(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within the group.
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
