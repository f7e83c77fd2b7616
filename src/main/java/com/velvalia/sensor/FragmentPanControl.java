/*
 * Shows a live camera view for pan control and turns clicks on seven buttons into action codes
 * sent to the hosting setup activity through FragmentCallBack. onCreateView inflates the layout,
 * wires each button to one shared listener and reads the decode flag. onActivityCreated then
 * resets that flag to false, attaches the software live view to the activity's static camera and
 * sizes the view area. onPause detaches the view the flag selects, and onResume re-attaches the
 * live view only after such a detach, so the camera is attached once per visible period.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.torriza.sighthd.R;
import com.lorsatec.utility.ScreenUtil;
import com.lorsatec.view.TouchedTextureView;
import com.lorsatec.view.TouchedView;
import com.velvalia.wizard.FragmentCallBack;

public class FragmentPanControl extends Fragment {

	FragmentCallBack callBack = null;
	private LinearLayout viewArea;
	private TouchedView liveView = null;
	private TouchedTextureView hwDecodeView = null;
	/**
	 * Chooses which view onPause detaches: true selects hwDecodeView, false selects liveView.
	 */
	boolean decodeMode = false;
	/**
	 * Set only when onPause detached liveView, so onResume can re-attach without repeating the
	 * attach made in onActivityCreated.
	 */
	private boolean cameraDetached = false;

	View.OnClickListener clickListener = v -> onPanButtonClick(v);

	private void onPanButtonClick(View v) {
		boolean ctrlValid = false;
		int ctrlId = -1;
		// Maps each button to a fixed action code from 9 to 15; for example the left arrow gives
		// 11. Any other id leaves ctrlValid false and nothing is sent.
		switch (v.getId()) {
			case R.id.panCtrlPt_arrow_up:
				ctrlValid = true;
				ctrlId = 9;
				break;
			case R.id.panCtrlPt_arrow_down:
				ctrlValid = true;
				ctrlId = 10;
				break;
			case R.id.panCtrlPt_arrow_left:
				ctrlValid = true;
				ctrlId = 11;
				break;
			case R.id.panCtrlPt_arrow_right:
				ctrlValid = true;
				ctrlId = 12;
				break;

			case R.id.panCtrlReset:
				ctrlValid = true;
				ctrlId = 13;
				break;

			case R.id.panCtrlPanSave:
				ctrlValid = true;
				ctrlId = 14;
				break;

			case R.id.panCtrlCancel:
				ctrlValid = true;
				ctrlId = 15;
				break;
		}
		if (ctrlValid) {
			Bundle bundle = new Bundle();
			bundle.putInt("action", ctrlId);

				// callBack is assigned in onAttach, so a click is handled only while the fragment
				// is attached.
				callBack.fragmentCallBack(bundle);

		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so a decodec argument read there is replaced by false here, and
		// onPause takes the liveView branch.
		decodeMode = false;

		liveView.setVisibility(View.VISIBLE);
		liveView.attachCamera(FragmentActivitySensorSetup.camera, 0);
		cameraDetached = false;
		hwDecodeView.setVisibility(View.GONE);
		hwDecodeView.setSurfaceTextureListener(null);
		// Resizes the container to the video width and height reported by ScreenUtil, then
		// invalidates it so the new size is drawn.
		ViewGroup.LayoutParams lp = viewArea.getLayoutParams();
		lp.width = ScreenUtil.getInstance().getVideoWidth();
		lp.height = ScreenUtil.getInstance().getVideoHeight();
		viewArea.setLayoutParams(lp);
		viewArea.invalidate();

	}


	@Override
	public void onAttach(Context context) {
		// The host must be a FragmentActivitySensorSetup; any other Activity makes this cast throw
		// ClassCastException.
		if (context instanceof Activity)
			callBack = (FragmentActivitySensorSetup) context;
		super.onAttach(context);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.setting_sensor_pan_control,
				container, false);
		liveView = (TouchedView) view.findViewById(R.id.panCtrlTochvLiveView);
		hwDecodeView = (TouchedTextureView) view.findViewById(R.id.panCtrlTochvHwDecodeLiveView);
		viewArea = (LinearLayout) view.findViewById(R.id.panCtrlLinoutViewArea);
		RelativeLayout fragmentPanControlParent = (RelativeLayout) view.findViewById(R.id.panCtrlView_re_layout_parent);
		Bundle arguments = getArguments();
		if (arguments != null) {
			decodeMode = arguments.getBoolean("decodec");
		}
		view.findViewById(R.id.panCtrlPt_arrow_up).setOnClickListener(clickListener);
		view.findViewById(R.id.panCtrlPt_arrow_down).setOnClickListener(clickListener);
		view.findViewById(R.id.panCtrlPt_arrow_left).setOnClickListener(clickListener);
		view.findViewById(R.id.panCtrlPt_arrow_right).setOnClickListener(clickListener);
		view.findViewById(R.id.panCtrlReset).setOnClickListener(clickListener);
		view.findViewById(R.id.panCtrlPanSave).setOnClickListener(clickListener);
		view.findViewById(R.id.panCtrlCancel).setOnClickListener(clickListener);
		return view;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	@Override
	public void onPause() {

			super.onPause();
		if (decodeMode) {
			if (hwDecodeView != null) {
				hwDecodeView.deAttachCamera();
				hwDecodeView.setSurfaceTextureListener(null);
			}
		}
		else {
			if (liveView != null) {
				liveView.deAttachCamera();
				cameraDetached = true;
			}
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		if (cameraDetached && liveView != null) {
			liveView.attachCamera(FragmentActivitySensorSetup.camera, 0);
			cameraDetached = false;
		}
	}

	@Override
	public void onAttach(Activity activity) {

		// Below API 23 this overload assigns the same callback as the Context overload, so either
		// path leaves callBack pointing at the host.
		if(Build.VERSION.SDK_INT < 23){
			callBack = (FragmentActivitySensorSetup) activity;
		}

		super.onAttach(activity);
	}
}
