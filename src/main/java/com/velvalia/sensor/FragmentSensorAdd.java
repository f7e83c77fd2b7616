/*
 * Lets the user name a new sensor, and on the next button sends action code 3 with the typed name
 * and the sensor type to the hosting setup activity. The type comes from the fragment arguments.
 * The prefilled name and the type image come from static helpers on FragmentActivitySensorSetup.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.torriza.sighthd.R;
import com.velvalia.wizard.FragmentCallBack;

public class FragmentSensorAdd extends Fragment {

	private Context context;;
	private FragmentCallBack callBack = null;
	private EditText nameEdit = null;
	/**
	 * Stays 0 when there are no arguments or they lack the sensorType key, because Bundle.getByte
	 * defaults to 0.
	 */
	private byte sensorType = 0;

	private android.view.View.OnClickListener nextClickListener = new android.view.View.OnClickListener() {
		public void onClick(android.view.View v) {

			// Reads the text at click time, so edits made after the field was filled are sent. An
			// empty field sends an empty string.
			String sensorName = nameEdit.getText().toString();
			Bundle bundle = new Bundle();
			bundle.putInt("action", 3);
			bundle.putString("sensorName", sensorName);
			bundle.putByte("sensorType", sensorType);
			callBack.fragmentCallBack(bundle);
		}
	};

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

		View view = inflater.inflate(R.layout.setting_sensor_setup, container,
				false);
		ImageView typeView = (ImageView) view
				.findViewById(R.id.sensorSetupType);
		ImageView nextView = (ImageView) view
				.findViewById(R.id.sensorSetupNext);
		nameEdit = (EditText) view.findViewById(R.id.sensorSetupEditName);

		Bundle arguments = getArguments();
		if (arguments != null) {
			sensorType = arguments.getByte("sensorType");
		}
		nameEdit.setText(FragmentActivitySensorSetup.getSensorName());
		// Uses the context stored in onAttach, which runs before onCreateView, so it is already
		// set here.
		typeView.setImageDrawable(FragmentActivitySensorSetup.getImage(context));
		nextView.setOnClickListener(nextClickListener);
		return view;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onAttach(@NonNull Activity activity) {

		// Below API 23 this assigns the same host callback as the Context overload; the host must
		// be a FragmentActivitySensorSetup or the cast throws.
		if(Build.VERSION.SDK_INT < 23){
			callBack = (FragmentActivitySensorSetup) activity;
		}

		super.onAttach(activity);
	}
}
