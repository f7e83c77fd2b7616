/*
 * Lets the user pick one detection mode from a list of function names passed in by the caller. It
 * then shows the setting that goes with that mode: day and night motion levels, an IPD sensitivity
 * or duration, or ROI object switches and mask areas. onCreate binds views, reads the extras and
 * then wires listeners, so the extras can set switch states before any listener exists. Every
 * change is staged with setResult, where the latest call replaces earlier ones, and reaches the
 * caller when the activity finishes. The ROI mask is edited in ActivityMotionMask, and its
 * coordinates come back through onActivityResult.
 */
package com.velvalia.app02hd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torriza.sighthd.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.p2p.extend.Ex_IOCTRLROI;

public class ActivityDetectMode extends Activity {

	public String TAG = ActivityDetectMode.class.getSimpleName();

	private Context context = null;
	private LinearLayout linearLayoutMotionDetecLevel;
	private LinearLayout linearLayoutIpdSensitivityLevel;
	private ListView lvContent;
	private LinearLayout linearLayoutRoiObjectSwitch;
	private TextView actionBarTitle;
	private ImageView actionBarBtnBack;
	private SwitchButton swDetectionArea;
	private LinearLayout tvRegionOfInterest;

	private LinearLayout tvRegionOfNonInterest;
	private SwitchButton swPerson;
	private SwitchButton swPet;
	private SwitchButton swVehicle;
	private TextView txtMotionDetectDay;
	private TextView txtMotionDetectNight;
	private SeekBar sBarMotionDetectionDay;
	private SeekBar sBarMotionDetectionNight;
	private SeekBar sBarSensitivity;
	private TextView txtIpdSensitivity;
	private TextView txtIpdLow;
	private TextView txtIpdHigh;
	private int selectedIndex;
	private String[] functionItems;
    /**
     * Each of these indices defaults to -1, which never equals a list position, so a mode missing
     * from the extras can never count as selected.
     */
    private int softwareMotionIndex = -1; //order on --FunctionItems--.
    private int pirIndex = -1;            //order on --FunctionItems--.
    private int ipdIndex = -1;            //order on --FunctionItems--.
    private int roiIndex = -1;            //order on --FunctionItems--.
    /**
     * Read from the extras only when an ROI entry exists, and passed unchanged to
     * ActivityMotionMask.
     */
    private int p2pDevIndex = -1;         //index from advanced setting.
	private ItemAdapter itemAdapter;
	private String title;
    private boolean roiUpdate;
    /**
     * Holds the ROI coordinate bytes. It is filled from the extras, replaced by mask results and
     * sent back with every ROI result.
     */
    private final Ex_IOCTRLROI roiData = new Ex_IOCTRLROI();
	private int motionDetectDayValue;
	private int motionDetectNightValue;
	private int ipdSensitivityValue;
	private boolean externalChime = false;
	private boolean smartPir = false;

	private void bindViews() {
		lvContent = (ListView) findViewById(R.id.lvContent);
		linearLayoutMotionDetecLevel = (LinearLayout) findViewById(R.id.linearLayoutMotionDetectLevel);
		linearLayoutIpdSensitivityLevel = (LinearLayout) findViewById(R.id.linearLayoutIpdSensitivityLevel);
		linearLayoutRoiObjectSwitch = (LinearLayout)findViewById(R.id.linearLayoutRoiObjectSwitch);
		actionBarTitle = (TextView) findViewById(R.id.actionBarTitle);
		actionBarBtnBack = (ImageView) findViewById(R.id.actionBarBtnBack);
		txtMotionDetectDay = findViewById(R.id.txtMotionDetectDay);
		txtMotionDetectNight = findViewById(R.id.txtMotionDetectNight);
		txtIpdSensitivity = findViewById(R.id.txtIpdSensitivity);
		txtIpdLow = findViewById(R.id.txtIpdLow);
		txtIpdHigh = findViewById(R.id.txtIpdHigh);
		tvRegionOfInterest = findViewById(R.id.tvRegionOfInterest);
		tvRegionOfNonInterest = findViewById(R.id.tvRegionOfNonInterest);
		sBarMotionDetectionDay = findViewById(R.id.sBarMotionDetectionDay);
		sBarMotionDetectionNight = findViewById(R.id.sBarMotionDetectionNight);
		sBarSensitivity = findViewById(R.id.sBarSensitivity);
		swDetectionArea = findViewById(R.id.swShowDetectionArea);
		swPerson = findViewById(R.id.swPerson);
		swPet = findViewById(R.id.swPet);
		swVehicle = findViewById(R.id.swVehicle);
	}

	private void getDataFromOriginalActivity() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			functionItems = extras.getStringArray("FunctionItems");
			title = extras.getString("title");
			selectedIndex = extras.getInt("SelectedItem");
			softwareMotionIndex = extras.getInt("SoftwareMotionIndex", -1);
			pirIndex = extras.getInt("PirIndex", -1);
			ipdIndex = extras.getInt("IpdIndex", -1);
			roiIndex = extras.getInt("RoiIndex",-1);
			motionDetectDayValue = extras.getInt("para_sBarMotionDetectDay", 10);
			motionDetectNightValue = extras.getInt("para_sBarMotionDetectNight", 10);
			ipdSensitivityValue = extras.getInt("para_ipd_sensitivity", 0);
			externalChime = extras.getBoolean("ExternalChimeSetting");
			smartPir = extras.getBoolean("smart_pir");

			// ROI extras are read only when roiIndex is above 0. The switches are set here, before
			// setupViews attaches their listeners, so these initial values do not trigger
			// sendRoiResult.
			if (roiIndex > 0) {
				p2pDevIndex = extras.getInt("P2PDev_index");
				swDetectionArea.setChecked(extras.getBoolean("show_roi_detection_area"));

				swPerson.setChecked(extras.getBoolean("personStatus"));
				swPet.setChecked(extras.getBoolean("petStatus"));
				swVehicle.setChecked(extras.getBoolean("vehicleStatus"));

				roiUpdate = extras.getBoolean("update");
				// Coordinates are loaded only when the caller sets the "update" flag; otherwise
				// roiData keeps its initial state.
				if (roiUpdate) {
					roiData.setData(extras.getByteArray("roi_coordinate"));
				}
			}
			Log.v(TAG, "81/getDataFromOriginalActivity, SelectedItem=" + selectedIndex);
		} else {
			Log.e(TAG, "getDataFromOriginalActivity, get bundle is null");
		}
	}

	private boolean isMotionSelected() {
		// Because && binds tighter than ||, the PIR entry counts as a motion entry only when
		// smart_pir was passed as true, while the software motion entry always counts.
		return (selectedIndex == softwareMotionIndex || smartPir && selectedIndex == pirIndex);
	}

	private boolean isIpdSelected() {
		return (externalChime && selectedIndex == ipdIndex);
	}

	/**
	 * This is not a pure check: when the ROI entry is selected it also stages the ROI result, so
	 * every showHideLevel call with ROI selected refreshes the pending result.
	 */
	private boolean isRoiItemSelected() {
		if (selectedIndex == roiIndex) {
			sendRoiResult();
			return true;
		}
		return false;
	}

	private void setupViews() {
		if (externalChime) {
			// With an external chime the bar runs from 0 to 14 and maps to 1 to 15 seconds. A
			// stored value of 0 is treated as unset and becomes 10 seconds.
			sBarSensitivity.setMax(14);
			txtIpdLow.setText("1 " + getString(R.string.txt_seconds));
			txtIpdHigh.setText("15 " + getString(R.string.txt_seconds));
			if (ipdSensitivityValue == 0) {
				ipdSensitivityValue = 10;
			}
		}
		actionBarTitle.setText(title);
		setMotionDayValue(motionDetectDayValue); // motion level
		setMotionNightValue(motionDetectNightValue);
		// The stored value is one above the bar position. For example, a stored 10 puts the bar at
		// 9, and setIpdSensitivity then writes 9 + 1 = 10 back.
		setIpdSensitivity(ipdSensitivityValue - 1);
		sBarMotionDetectionDay.setOnSeekBarChangeListener(motionDayListener);
		sBarMotionDetectionNight.setOnSeekBarChangeListener(motionNightListener);
		sBarSensitivity.setOnSeekBarChangeListener(sensitivityListener);
		lvContent.setOnItemClickListener(itemClickListener);
		actionBarBtnBack.setOnClickListener(backClickListener);
		tvRegionOfInterest.setOnClickListener(roiClickListener);
		tvRegionOfNonInterest.setOnClickListener(nonRoiClickListener);
		swPerson.setOnCheckedChangeListener((compoundButton, b) -> onPersonToggled(compoundButton, b));
		swPet.setOnCheckedChangeListener((compoundButton, b) -> onPetToggled(compoundButton, b));
		swVehicle.setOnCheckedChangeListener((compoundButton, b) -> onVehicleToggled(compoundButton, b));
		swDetectionArea.setOnCheckedChangeListener((compoundButton, b) -> sendRoiResult());
		// Shows only the panel for the current selection. It runs last so the panels match the
		// values loaded from the extras.
		showHideLevel();
	}

	private void onRoiClick(final View view) {
		// Mask type 2 comes from the region-of-interest row and type 3 from the
		// region-of-non-interest row; ActivityMotionMask receives the type as given.
		startMotionMask(2);
	}

	private void onNonRoiClick(final View view) {
		startMotionMask(3);
	}

	private void onBackClick(final View view) {
		finish();
	}

	private void showHideLevel() {
		linearLayoutMotionDetecLevel.setVisibility(isMotionSelected() ? View.VISIBLE : View.GONE);
		linearLayoutIpdSensitivityLevel.setVisibility(isIpdSelected() ? View.VISIBLE : View.GONE);
		linearLayoutRoiObjectSwitch.setVisibility(isRoiItemSelected() ? View.VISIBLE : View.GONE);
	}

	private void onPersonToggled(CompoundButton compoundButton, boolean isChecked) {
		sendRoiResult();
	}

	private void onPetToggled(CompoundButton compoundButton, boolean isChecked) {
		sendRoiResult();
	}

	private void onVehicleToggled(CompoundButton compoundButton, boolean isChecked) {
		sendRoiResult();
	}

	/**
	 * Returns the selected position when it is a motion entry, else -1. A day or night change made
	 * while another mode is selected is therefore sent with index -1.
	 */
	private int getActiveMotionIndex() {
		int index = -1;
		if (selectedIndex == softwareMotionIndex ||
				smartPir && selectedIndex == pirIndex) {
			index = selectedIndex;
		}
		return index;
	}

	/**
	 * Stages the mode and all three level values as the activity result without finishing. A later
	 * setResult, including one from sendRoiResult, replaces it.
	 */
	private void sendBackData(int index) {
		Log.v(TAG, "sendBackData, index:" + index + " Dat:" + motionDetectDayValue + " Night:" + motionDetectNightValue);
		Intent data = new Intent();
		data.putExtra("IndexOfFunctionItems", index);
		data.putExtra("para_sBarMotionDetectDay", motionDetectDayValue);
		data.putExtra("para_sBarMotionDetectNight", motionDetectNightValue);
		data.putExtra("para_sBarIpdSensitivity", ipdSensitivityValue);
		setResult(RESULT_OK, data);
	}

	private void startMotionMask(int type) {
		Intent intent = new Intent(ActivityDetectMode.this, ActivityMotionMask.class);
		intent.putExtra("P2PDev_index", p2pDevIndex);
		intent.putExtra("mask_type", type);
		intent.putExtra("update", roiUpdate);
		intent.putExtra("roi_coordinate", roiData.getBytes());
		// Request code 6 is the value onActivityResult matches to recognise the mask screen's
		// reply.
		startActivityForResult(intent, 6);
	}

	/**
	 * Stages the ROI switches, coordinates and selected index as the result. It is called on every
	 * switch change and after each mask edit.
	 */
	private void sendRoiResult() {
		Log.v(TAG, "setRoiCallBack, show area=" + swDetectionArea.isChecked()
		+ " AI Detection index:" + selectedIndex
		+ " Person:" + swPerson.isChecked()
		+ " Pet:"  + swPet.isChecked()
		+ " Vehicle:"  + swVehicle.isChecked());
		Intent data = new Intent();
		data.putExtra("show_roi_detection_area", swDetectionArea.isChecked());
		data.putExtra("roi_coordinate", roiData.getBytes());
		data.putExtra("IndexOfFunctionItems", selectedIndex);
		data.putExtra("para_swPerson", swPerson.isChecked());
		data.putExtra("para_swPet", swPet.isChecked());
		data.putExtra("para_swVehicle", swVehicle.isChecked());
		setResult(RESULT_OK, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 6) {
			// A null intent, such as when the mask screen ends without setting a result, leaves
			// roiData and the pending result unchanged.
			if (intent == null) {
				return;
			}
			// Coordinates are replaced only when the reply carries a mask_type, but the ROI result
			// is staged again either way.
			if (intent.getIntExtra("mask_type", -1) != -1)
				roiData.setData(intent.getByteArrayExtra("roi_coordinate"));
			sendRoiResult();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this.getApplicationContext();
		setContentView(R.layout.advancedsetting_detectmode);
		bindViews();
		// Must run after bindViews, because it sets the ROI switches, and before setupViews, which
		// reads the values it loads.
		getDataFromOriginalActivity();
		setupViews();
		itemAdapter = new ItemAdapter();
		lvContent.setAdapter(itemAdapter);
	}

	private final SeekBar.OnSeekBarChangeListener motionDayListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The result is staged on release rather than on every progress step, so it is sent
			// once per drag.
			sendBackData(getActiveMotionIndex());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// This fires for user drags and for programmatic setProgress alike. setMotionDayValue
			// skips setProgress when the bar already matches, so the two do not loop.
			setMotionDayValue(progress);
		}
	};

	private final SeekBar.OnSeekBarChangeListener motionNightListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			sendBackData(getActiveMotionIndex());
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			setMotionNightValue(progress);
		}
	};

	private void setMotionDayValue(int value) {
		motionDetectDayValue = value;
		// This guard stops a call made from onProgressChanged from setting the same progress
		// again.
		if (sBarMotionDetectionDay.getProgress() != value) {
			sBarMotionDetectionDay.setProgress(value);
		}
		// The percentage label is updated only when the
		// setting_advanced_motion_detect_value_visible resource is true.
		if (getResources().getBoolean(R.bool.setting_advanced_motion_detect_value_visible)) {
			String txt = getText(R.string.motion_detection_day) + ":" + value  + "%";
			txtMotionDetectDay.setText(txt);
		}
	}

	private void setMotionNightValue(int value) {
		motionDetectNightValue = value;
		if (sBarMotionDetectionNight.getProgress() != value) {
			sBarMotionDetectionNight.setProgress(value);
		}

		if (getResources().getBoolean(R.bool.setting_advanced_motion_detect_value_visible)) {
			String txt = getText(R.string.motion_detection_night) + ":" + value  + "%";
			txtMotionDetectNight.setText(txt);
		}
	}

	SeekBar.OnSeekBarChangeListener sensitivityListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Always reports ipdIndex, whatever entry is currently selected.
			sendBackData(ipdIndex);
		}
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			setIpdSensitivity(progress);
		}
	};

	private void setIpdSensitivity(int value) {
		// With a chime, bar positions 0 to 14 become 1 to 15 seconds; for example, position 4
		// becomes 5 seconds. Without a chime, positions 0, 1 and 2 show Low, Medium and High and
		// store 1, 2 and 3.
		ipdSensitivityValue = value + 1;
		if (externalChime) {    //0-14, ipd value 1-15
			if (sBarSensitivity.getProgress() != value) {
				sBarSensitivity.setProgress(value);
			}
			String txt = ipdSensitivityValue + " " + getString(R.string.txt_seconds);
			txtIpdSensitivity.setText(txt);
		} else {                 //0-1-2 low, medium, high
			if (sBarSensitivity.getProgress() != value) {
				sBarSensitivity.setProgress(value);
			}
			txtIpdSensitivity.setText(value == 0 ? getText(R.string.txtLow) :
					value == 1 ? getText(R.string.txtMedium) : getText(R.string.txtHigh));
		}
	}

	private final View.OnClickListener roiClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onRoiClick(view);
		}
	};
	
	private final View.OnClickListener nonRoiClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			onNonRoiClick(v);
		}
	};


	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Checks the tapped row at once. notifyDataSetChanged then redraws every row from
			// selectedIndex, so only one row stays checked.
			if (view.findViewById(R.id.checkstatus) instanceof CheckBox) {
				((CheckBox) view.findViewById(R.id.checkstatus)).setChecked(true);
			}

			selectedIndex = position;
			itemAdapter.notifyDataSetChanged();
			sendBackData(position);
			Log.d(TAG, "OnItemClickListener pos=" + selectedIndex + " sw index:" + softwareMotionIndex);

			// Position 0 finishes right after staging its result, so that entry has no settings
			// panel. Other positions stay open to show their own panel.
			if (position == 0) {
				ActivityDetectMode.this.finish();
			} else {
				showHideLevel();
			}
		}
	};

	private final View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			onBackClick(view);
		}
	};

	class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The list has no rows when the extras did not include FunctionItems.
			return functionItems == null ? 0 : functionItems.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated with the application context stored in onCreate; recycled
				// views skip inflation.
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.advancedsetting_items_inflater_view, parent, false);
			}
				TextView info = (TextView) convertView.findViewById(androidx.work.R.id.info);
				CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkstatus);
				checkBox.setChecked(position == selectedIndex ? true : false);
				info.setText(functionItems[position]);

			return convertView;
		}

	}
}
