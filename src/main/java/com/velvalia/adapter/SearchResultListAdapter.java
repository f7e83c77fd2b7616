/*
 * Backs a ListView of devices found on the LAN, keeping one entry per device ID in arrival order.
 * Results enter through addSearchResult, which skips duplicates via isInContainer. getView shows
 * each ID, Base64-encoded when the flag given at construction is set.
 */
package com.velvalia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.velvalia.Base64;
import com.velvalia.SearchLAN_Result;

import java.util.ArrayList;
import java.util.List;

public class SearchResultListAdapter extends BaseAdapter {
	private final List<SearchLAN_Result> searchResults = new ArrayList<>();
	private final LayoutInflater inflater;
	private final boolean base64Enabled;

	public SearchResultListAdapter(LayoutInflater inflater, boolean base64Enabled) {
		this.inflater = inflater;
		this.base64Enabled = base64Enabled;
	}

	public void addSearchResult(SearchLAN_Result searchLANResult) {
		if (searchLANResult != null && !isInContainer(searchLANResult)) {
			// No notifyDataSetChanged is issued here, so an attached list shows the new row only
			// after the caller notifies it.
			searchResults.add(searchLANResult);
		}
	}

	@Override
	public int getCount() {
		return searchResults.size();
	}

	@Override
	public Object getItem(int i) {
		return searchResults.get(i);
	}


	public static final class  ViewHolder {
		public TextView did;
	}
	@Override
	public long getItemId(int i) {
		return i;
	}

	public SearchLAN_Result getSearchResult(int i) {
		return searchResults.get(i);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		SearchLAN_Result searchResult = (SearchLAN_Result) getItem(i);
		ViewHolder viewHolder;
		// Recycled rows reuse the ViewHolder stored in their tag, avoiding another findViewById.
		if (view == null) {
			// Inflated with no parent, so root layout params from the XML are not applied.
			view = this.inflater.inflate(R.layout.search_dev_result, (ViewGroup) null);
			viewHolder = new ViewHolder();
			viewHolder.did = view.findViewById(R.id.did);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		TextView textView = viewHolder.did;
		boolean encode = base64Enabled;
		String devId = searchResult.getDevId();
		textView.setText(encode ? Base64.base64Encode(devId) : devId);
		return view;
	}

	public synchronized boolean isInContainer(SearchLAN_Result searchLANResult) {
		if (searchLANResult == null) {
			return false;
		}
		for (SearchLAN_Result existing : searchResults) {
			// Matches on device ID only. A null ID never matches, so each result with a null ID is
			// added.
			if (existing.getDevId() != null && existing.getDevId().equals(searchLANResult.getDevId())) {
				return true;
			}
		}
		return false;
	}
}
