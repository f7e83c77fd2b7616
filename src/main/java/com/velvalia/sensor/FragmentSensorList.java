/*
 * Shows the sensors in the shared static list of FragmentActivitySensorSetup, with an icon chosen
 * by sensor type and alarm state, and forwards user choices to the host activity. The add button
 * sends action code 1. Tapping a row sends action code 4 with that row's position as listIndex.
 * onCreateView hides the title and list sections, and onActivityCreated shows them only when the
 * list holds at least one sensor, then attaches the adapter. The adapter reads the shared list on
 * each call, so its count and rows follow that list's current contents.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torriza.sighthd.R;
import com.p2p.extend.SensorInfo;
import com.velvalia.wizard.FragmentCallBack;

import java.util.List;

public class FragmentSensorList extends Fragment {

	protected static final String TAG = "SensorList";
	private ListView sensorListView;
	private LinearLayout titleLayout;
	private LinearLayout listLayout;
	private FragmentCallBack callBack = null;
	/**
	 * Refers to the same list object as the activity's static field, so the adapter sees whatever
	 * that list holds when it is queried.
	 */
	private final List<SensorInfo> sensors = FragmentActivitySensorSetup.mSensorList;

	private final View.OnClickListener addClickListener = v -> onAddClicked(v);

	private final AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> onSensorItemClicked(parent, view, position, id);

	private void onAddClicked(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("action", 1);
		callBack.fragmentCallBack(bundle);
	}

	private void onSensorItemClicked(AdapterView<?> parent, View view,
			int position, long id) {
		Bundle bundle = new Bundle();
		bundle.putInt("action", 4);
		// The position equals the index into sensors, because the adapter shows every element in
		// order, including rows hidden for disabled sensors.
		bundle.putInt("listIndex", position);
		callBack.fragmentCallBack(bundle);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		// With an empty list, both sections stay hidden as set in onCreateView.
		if(sensors.size()>0){
			titleLayout.setVisibility(View.VISIBLE);
			listLayout.setVisibility(View.VISIBLE);
		}
		
		// getActivity() is non-null here, since onActivityCreated runs while the fragment is
		// attached.
		SensorListAdapter adapter = new SensorListAdapter(getActivity());
		sensorListView.setOnItemClickListener(itemClickListener);
		sensorListView.setAdapter(adapter);
	}

	@Override
	public void onAttach(@NonNull Context context) {
		if (context instanceof Activity)
			callBack = (FragmentActivitySensorSetup) context;
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.setting_sensor_devices_list,
				container, false);
		ImageView addView = (ImageView) view.findViewById(R.id.ivAddSensor);
		sensorListView = (ListView) view.findViewById(R.id.list_sensor);
		titleLayout = (LinearLayout)view.findViewById(R.id.llSensorTitle);
		listLayout = (LinearLayout)view.findViewById(R.id.llSensorList);
		
		titleLayout.setVisibility(View.GONE);
		listLayout.setVisibility(View.GONE);
		addView.setOnClickListener(addClickListener);
		return view;
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	@Override
	public void onAttach(@NonNull Activity activity) {

		if (Build.VERSION.SDK_INT < 23) {
			callBack = (FragmentActivitySensorSetup) activity;
		}

		super.onAttach(activity);
	}

	public class SensorListAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		@Override
		public boolean isEnabled(int position) {
			// Rows are disabled while the list is empty; otherwise BaseAdapter's default enables
			// each row.
			if(sensors.size() == 0){
				return false;
			}
			return super.isEnabled(position);
		}

		SensorListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		/**
		 * Picks a normal and an alarm icon by sensor type. A type not matched here returns null,
		 * which clears the row's image.
		 */
		private Drawable getIcon(SensorInfo sensorInfo) {
			if (sensorInfo.mType == 0x10)
				return pickIcon(sensorInfo, R.mipmap.img_mag03_sensorsetup, 
						R.mipmap.img_mag04_sensorsetup);
			if (sensorInfo.mType == 0x11)
				return pickIcon(sensorInfo, R.mipmap.img_pir03_sensorsetup, 
						R.mipmap.img_pir04_sensorsetup);
			if (sensorInfo.mType == 0x26)
				return pickIcon(sensorInfo, R.mipmap.img_power03_sensorsetup, 
						R.mipmap.img_power04_sensorsetup);
			if (sensorInfo.mType == 0x25)
				return pickIcon(sensorInfo, R.mipmap.img_indoor_siren03_sensorsetup, 
						R.mipmap.img_indoor_siren04_sensorsetup);
			if (sensorInfo.mType == 0x37)
				return pickIcon(sensorInfo, R.mipmap.img_smork_detect03_sensorsetup, 
						R.mipmap.img_smork_detect04_sensorsetup);
			if (sensorInfo.mType == 0x16)
				return pickIcon(sensorInfo, R.mipmap.img_remote03_sensorsetup, 
						R.mipmap.img_remote04_sensorsetup);
			if (sensorInfo.mType == 0x28)
				return pickIcon(sensorInfo, R.mipmap.img_chime03_sensorsetup, 
						R.mipmap.img_chime04_sensorsetup);
			if (sensorInfo.mType == 0x15)
				return pickIcon(sensorInfo, R.mipmap.img_button03_sensorsetup, 
						R.mipmap.img_button04_sensorsetup);
			if(sensorInfo.mType == 0x1A)
				return pickIcon(sensorInfo, R.drawable.ic_sensorsetup_panicbutton_02, 
						R.drawable.ic_sensorsetup_panicbutton_03);
			if (sensorInfo.mType == 0x38)
				return pickIcon(sensorInfo, R.mipmap.img_water_leak03_sensorsetup, 
						R.mipmap.img_water_leak04_sensorsetup);
			if (sensorInfo.mType == 0x1B)
				return pickIcon(sensorInfo, R.mipmap.img_smart_pane03_sensorsetup, 
						R.mipmap.img_smart_pane04_sensorsetup);
			
			return null;
		}
		
		private Drawable pickIcon(SensorInfo sensorInfo, int defaultRes, int alarmRes ){
			// getContext() is null once the fragment is detached; the row then gets no icon
			// instead of a lookup on a missing context.
			if(getContext() == null)
				return null;
			// Any non-zero mAlarm selects the alarm image; for example, mAlarm 1 on a type 0x11
			// sensor gives img_pir04_sensorsetup.
			return ContextCompat.getDrawable(getContext(),sensorInfo.mAlarm == 0 ? defaultRes : alarmRes);
		}

		@Override
		public int getCount() {
			return sensors.size();
		}

		@Override
		public Object getItem(int position) {
			return sensors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SensorInfo sensor = (SensorInfo) getItem(position);
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.sensor_list, parent,
						false);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.sensor_icon);
				holder.nameText = (TextView) convertView
						.findViewById(R.id.sensor_name);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// Icon and name are set on every bind, new or recycled, so a reused row never keeps
			// the previous sensor's data.
			holder.icon.setImageDrawable(getIcon(sensor));
			holder.nameText.setText(sensor.mSensorName);
			// Disabled sensors still count in getCount and keep their position; only their row is
			// hidden. Visibility is set in both branches because a recycled row may have been
			// hidden earlier.
			if (sensor.mEnable == 0)
				convertView.setVisibility(View.GONE);
			else
				convertView.setVisibility(View.VISIBLE);
			return convertView;
		}

		/**
		 * Caches the two child views in the row's tag, so a recycled row skips the findViewById
		 * lookups.
		 */
		private final class ViewHolder {
			public ImageView icon;
			public TextView nameText;
		}

	}

}
