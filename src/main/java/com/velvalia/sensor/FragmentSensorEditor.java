/*
 * Edits one sensor held in the static mSensorInfo of FragmentActivitySensorSetup: its name, an
 * optional link to a siren or power-switch sensor in the shared list, and its door chime melody.
 * onCreateView fills the fields and shows each option only when the sensor and the list support
 * it. onResume builds the melody list from a string array. Save writes the name and link into the
 * shared SensorInfo and sends action 7. Pan control and delete send actions 5 and 6 without
 * changing the sensor. A melody choice is written into the SensorInfo on each tap, before save.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torriza.sighthd.R;
import com.p2p.extend.SensorInfo;
import com.velvalia.wizard.FragmentCallBack;

public class FragmentSensorEditor extends Fragment {

	private Context context = null;
	private FragmentCallBack callBack = null;

	/**
	 * Captures the static reference once, when the fragment is constructed. Edits here act on that
	 * object, and a later reassignment of the static field is not seen.
	 */
	private final SensorInfo sensorInfo = FragmentActivitySensorSetup.mSensorInfo;
	private MelodyAdapter melodyAdapter;
	private CheckBox sirenCheck, powerCheck;
	private EditText nameEdit;
	private ListView melodyList;

	/**
	 * Returns the getindex() value of the first listed sensor whose type matches, or -1 if none
	 * does. For example, a list holding a type 0x25 sensor with index 2 makes
	 * findSensorIndex(0x25) return 2.
	 */
	private static int findSensorIndex(byte sensorType) {
		for (SensorInfo sI : FragmentActivitySensorSetup.mSensorList) {
			if (sI.mType == sensorType) {
				return sI.getindex();
			}
		}
		return -1;
	}

	/**
	 * Checking one box unchecks the other.
	 */
	private final CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			// Unchecking the other box below calls this listener again with false; returning here
			// stops that from cascading.
			if (!isChecked) {
				return;
			}
			int id = buttonView.getId();
			if (id == R.id.sensorEditChkSiren) {
				powerCheck.setChecked(false);
			} else if (id == R.id.sensorEditChkPowerSwitch) {
				sirenCheck.setChecked(false);
			}
		}
	};

	private final View.OnClickListener panControlListener = v -> onPanControlClicked(v);

	private final View.OnClickListener deleteListener = v -> onDeleteClicked(v);

	private final View.OnClickListener saveListener = new View.OnClickListener() {
		public void onClick(View v) {

			sensorInfo.mSensorName = nameEdit.getText().toString();
			// The checked listener keeps at most one box checked, so at most one of these
			// assignments runs. With neither box checked, mMisc keeps its previous value.
			if (sirenCheck.isChecked()) {
				sensorInfo.mMisc = (byte) findSensorIndex((byte) 0x25);
			}
			if (powerCheck.isChecked()) {
				sensorInfo.mMisc = (byte) findSensorIndex((byte) 0x26);
			}
			Bundle bundle = new Bundle();
			bundle.putInt("action", 7);
			callBack.fragmentCallBack(bundle);
		}
	};

	private void onPanControlClicked(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("action", 5);
		callBack.fragmentCallBack(bundle);
	}

	private void onDeleteClicked(View v) {
		Bundle bundle = new Bundle();
		bundle.putInt("action", 6);
		callBack.fragmentCallBack(bundle);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onAttach(@NonNull Context context) {
		this.context = context;
		if (context instanceof Activity)
			callBack = (FragmentActivitySensorSetup) context;
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.setting_sensor_edit, container,
				false);

		LinearLayout melodyListContainer = (LinearLayout) view
				.findViewById(R.id.linout_melody_list);
		LinearLayout panControlLayout = (LinearLayout) view
				.findViewById(R.id.sensorEditCameraPanControl);
		ImageView typeView = (ImageView) view
				.findViewById(R.id.sensorEditType);
		nameEdit = (EditText) view.findViewById(R.id.sensorEditName);

		sirenCheck = (CheckBox) view.findViewById(R.id.sensorEditChkSiren);
		powerCheck = (CheckBox) view
				.findViewById(R.id.sensorEditChkPowerSwitch);
		melodyList = (ListView) view.findViewById(R.id.list_melody_list);

		typeView.setImageDrawable(FragmentActivitySensorSetup.getImage(context));
		nameEdit.setText(sensorInfo.mSensorName);
		// Both boxes start unchecked on every view creation. The listeners are attached only
		// below, so these calls trigger no unchecking.
		sirenCheck.setChecked(false);
		powerCheck.setChecked(false);

		Bundle arguments = getArguments();
		if (arguments != null && arguments.getBoolean("panSupport")) {
			panControlLayout.setVisibility(View.VISIBLE);
			panControlLayout.setOnClickListener(panControlListener);
		} else
			panControlLayout.setVisibility(View.GONE);
		// A box is shown only when isSensorType() holds and the list already has a sensor of the
		// matching type: 0x25 for the siren box, 0x26 for the power box.
		sirenCheck
				.setVisibility(sensorInfo.isSensorType()
						&& findSensorIndex((byte) 0x25) > (-1) ? View.VISIBLE
						: View.GONE);
		powerCheck
				.setVisibility(sensorInfo.isSensorType()
						&& findSensorIndex((byte) 0x26) > (-1) ? View.VISIBLE
						: View.GONE);
		melodyListContainer
				.setVisibility(sensorInfo.isDoorChimeMelodySupported() ? View.VISIBLE
						: View.GONE);

		sirenCheck.setOnCheckedChangeListener(checkedListener);
		powerCheck.setOnCheckedChangeListener(checkedListener);
		view.findViewById(R.id.sensorEditDelete).setOnClickListener(deleteListener);
		view.findViewById(R.id.sensorEditSave).setOnClickListener(saveListener);
		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
		// Rebuilt on each resume from the doorchime_melody array. melodyList is set in
		// onCreateView, which runs before onResume.
		melodyAdapter = new MelodyAdapter(context, context.getResources().getStringArray(R.array.doorchime_melody));
		melodyList.setAdapter(melodyAdapter);
	}

	@Override
	public void onAttach(@NonNull Activity activity) {

		if(Build.VERSION.SDK_INT < 23){
			callBack = (FragmentActivitySensorSetup) activity;
		}

		super.onAttach(activity);
	}

	/**
	 * Lists melody names as checkboxes and checks the row whose position equals the SensorInfo's
	 * current melody index.
	 */
	private class MelodyAdapter extends BaseAdapter {

		private String[] melodies;
		private LayoutInflater mInflater = null;

		@Override
		public int getCount() {
			return melodies.length;
		}

		@Override
		public Object getItem(int position) {
			return melodies[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public MelodyAdapter(Context context, String[] array) {
			melodies = array;
			mInflater = LayoutInflater.from(context);
			Log.d("MelodyAdapter", "Melody length=" + array.length);
		}

		private void setMelodyIndex(int index, View v) {
			// Stores the position as a byte right away, then rebinds all rows so only the new
			// selection shows checked. For example, tapping row 3 sets index 3, and after the
			// refresh only row 3 is checked.
			sensorInfo.setDoorChimeMelodyIndex((byte)index);
			melodyAdapter.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckBox holder = null;
			if (convertView == null) {
				// Inflated without a parent, so the checkbox gets explicit full-width, wrap-height
				// parameters with zero top and bottom margins.
				convertView = mInflater.inflate(
						R.layout.check_box_text_left, null);
				holder = (CheckBox) convertView.findViewById(R.id.ckbContent);
				convertView.setTag(holder);
				CheckBox cbBox = holder;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.topMargin = 0;
				layoutParams.bottomMargin = 0;
				cbBox.setLayoutParams(layoutParams);
			} else {
				holder = (CheckBox) convertView.getTag();
			}
			holder.setText((String) getItem(position));
			// Set on every bind, because a recycled row can show a different position than the one
			// it was created for.
			holder.setOnClickListener(v -> setMelodyIndex(position, v));
			holder.setChecked(position == sensorInfo.getDoorChimeMelodyIndex());
			return convertView;
		}
	}
}
