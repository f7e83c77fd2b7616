/*
 * Shows the sensor types the user can add, hiding each row the camera cannot pair, and sends the
 * chosen type to the host activity. onCreateView sets each row's visibility by checking both the
 * camera's RF sensor list and the sensor_type_list string array, and gives every select button one
 * click listener. A click maps the button id to a type byte and sends it with action 2 through
 * FragmentCallBack. The remoter button is disabled when the current sensor list already holds two
 * entries of type 22.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lorsatec.ipcamapi.R;
import com.p2p.extend.SensorInfo;
import com.velvalia.wizard.FragmentCallBack;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FragmentSensorSelector extends Fragment {

    private FragmentCallBack callBack = null;

    /**
     * Holds the list object that the static field referenced when this fragment was constructed;
     * only isRemoterLimitReached reads it.
     */
    private final List<SensorInfo> sensorList;

    {
        // The instance initializer runs in the constructor, before onAttach, so it captures
        // whatever mSensorList holds at that moment.
        sensorList = FragmentActivitySensorSetup.mSensorList;
    }

    @Override
    public void onAttach(@NotNull Activity activity) {
        super.onAttach(activity);
        // Below API M this overload assigns the callback; on newer levels the Context overload
        // does it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callBack = (FragmentActivitySensorSetup) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            // Any Activity host is cast to FragmentActivitySensorSetup, so the fragment only works
            // under that host.
            callBack = (FragmentActivitySensorSetup) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(com.torriza.sighthd.R.layout.setting_sensor_select_devices, container, false);
        // Each row is VISIBLE only when supported, and otherwise GONE so it takes no space.
        view.findViewById(com.torriza.sighthd.R.id.sensor_list_windows).setVisibility(
                visibilityFor("RF_MAGNETIC", (byte) 16));
        view.findViewById(com.torriza.sighthd.R.id.setup_select_gate_maglock).setOnClickListener(this.clickListener);

        view.findViewById(com.torriza.sighthd.R.id.sensor_list_motion).setVisibility(
                visibilityFor("RF_PIR", (byte) 17));
        view.findViewById(com.torriza.sighthd.R.id.setup_select_gate_pir).setOnClickListener(this.clickListener);

        view.findViewById(com.torriza.sighthd.R.id.sensor_list_remoter).setVisibility(
                visibilityFor("RF_REMOTER", (byte) 22));
        view.findViewById(com.torriza.sighthd.R.id.setup_select_remoter).setOnClickListener(this.clickListener);

        view.findViewById(com.torriza.sighthd.R.id.sensor_list_door_chime).setVisibility(
                visibilityFor("RF_DOOR_CHIME", (byte) 40));
        view.findViewById(com.torriza.sighthd.R.id.setup_select_indoor_siren).setOnClickListener(this.clickListener);

        view.findViewById(com.torriza.sighthd.R.id.sensor_list_siren).setVisibility(
                visibilityFor("RF_INDOOR_SIREN", (byte) 37));
        view.findViewById(com.torriza.sighthd.R.id.setup_select_power_switch).setOnClickListener(this.clickListener);

        view.findViewById(com.torriza.sighthd.R.id.sensor_list_power).setVisibility(
                visibilityFor("RF_POWER_SWITCH", (byte) 38));
        view.findViewById(com.torriza.sighthd.R.id.setup_select_smoke_detector).setOnClickListener(this.clickListener);

        view.findViewById(com.torriza.sighthd.R.id.sensor_list_smoke).setVisibility(
                visibilityFor("RF_SMOKE_DETECTOR", (byte) 55));
        view.findViewById(com.torriza.sighthd.R.id.setup_select_door_chime).setOnClickListener(this.clickListener);

        view.findViewById(com.torriza.sighthd.R.id.sensor_list_button).setVisibility(
                visibilityFor("RF_BUTTON", (byte) 21));
        view.findViewById(com.torriza.sighthd.R.id.setup_select_button).setOnClickListener(this.clickListener);

        view.findViewById(com.torriza.sighthd.R.id.sensor_list_panic_button)
                .setVisibility(visibilityFor("RF_PANIC_BUTTON", (byte) 26));
        view.findViewById(com.torriza.sighthd.R.id.setup_select_panic_button).setOnClickListener(this.clickListener);

        view.findViewById(com.torriza.sighthd.R.id.sensor_list_water_leak).setVisibility(
                visibilityFor("RF_WATERLEAK_DETECT", (byte) 56));
        view.findViewById(com.torriza.sighthd.R.id.setup_select_water_leak).setOnClickListener(this.clickListener);

        view.findViewById(com.torriza.sighthd.R.id.sensor_list_smart_panel)
                .setVisibility(visibilityFor("RF_SMART_PANEL", (byte) 27));
        view.findViewById(com.torriza.sighthd.R.id.setup_select_smart_panel).setOnClickListener(this.clickListener);

        // Runs after the listeners are set, so the remoter button stays in the list but ignores
        // taps once the limit is reached.
        if (isRemoterLimitReached()) {
            view.findViewById(com.torriza.sighthd.R.id.setup_select_remoter).setEnabled(false);
        }

        return view;
    }

    /**
     * Linear scan with exact, case-sensitive matching against the sensor_type_list array from the
     * imported R.
     */
    private boolean containsSensorType(@NonNull final String sensor) {
        String[] sensorTypeList = getResources().getStringArray(R.array.sensor_type_list);
        for (final String type : sensorTypeList) {
            if (sensor.equals(type)) {
                return true;
            }
        }
        return false;
    }

    private int visibilityFor(final String rfType, final byte sensorType) {
        // Maps support to visibility, e.g. "RF_PIR" with 17 gives VISIBLE only if both checks
        // pass.
        return isRfSensorSupported(rfType, sensorType) ? View.VISIBLE : View.GONE;
    }

    /**
     * Both sources must agree: with a camera list of {16, 17} and an array lacking "RF_PIR", the
     * pir row is hidden although 17 is in the camera list.
     */
    private boolean isRfSensorSupported(@NonNull final String rfDescription, final byte rfType) {
        int[] rfList = FragmentActivitySensorSetup.camera.getParams().getRfSensorList();
        for (final int type : rfList) {
            if (type == rfType && containsSensorType(rfDescription))
                return true;
        }
        return false;
    }

    /**
     * Every button sends action 2 together with a type byte.
     */
    private void onSensorSelected(View view) {
        Bundle args = new Bundle();
        args.putInt("action", 2);
        int id = view.getId();
        if (id == com.torriza.sighthd.R.id.setup_select_smart_panel) {
            args.putByte("sensorType", (byte) 27);
        } else if (id == com.torriza.sighthd.R.id.setup_select_water_leak) {
            args.putByte("sensorType", (byte) 56);
        } else if (id == com.torriza.sighthd.R.id.setup_select_button) {
            args.putByte("sensorType", (byte) 21);
        } else if (id == com.torriza.sighthd.R.id.setup_select_panic_button) {
            args.putByte("sensorType", (byte) 26);
        } else if (id == com.torriza.sighthd.R.id.setup_select_gate_pir) {
            args.putByte("sensorType", (byte) 17);
        } else if (id == com.torriza.sighthd.R.id.setup_select_remoter) {
            args.putByte("sensorType", (byte) 22);
        } else if (id == com.torriza.sighthd.R.id.setup_select_indoor_siren) {
            args.putByte("sensorType", (byte) 37);
        } else if (id == com.torriza.sighthd.R.id.setup_select_power_switch) {
            args.putByte("sensorType", (byte) 38);

        } else if (id == com.torriza.sighthd.R.id.setup_select_smoke_detector) {
            args.putByte("sensorType", (byte) 55);

        } else if (id == com.torriza.sighthd.R.id.setup_select_door_chime) {
            args.putByte("sensorType", (byte) 40);

        } else {
            args.putByte("sensorType", (byte) 16);
        }

        // callBack is only set when the host is an Activity, so this expects onAttach to have run
        // with one.
        callBack.fragmentCallBack(args);

    }

    /**
     * A single listener for all select buttons, since onSensorSelected tells them apart by view
     * id.
     */
    private final View.OnClickListener clickListener = this::onSensorSelected;

    private boolean isRemoterLimitReached() {
        // Counts type-22 entries: two or more, say [22, 16, 22], return true, while one returns
        // false.
        int num = 0;
        for (final SensorInfo sensorInfo : sensorList) {
            if (sensorInfo.mType == 22)
                num++;
        }
        return (num >= 2);
    }

    @Override
    public void onResume() {
        // Adds nothing to the superclass behaviour.
        super.onResume();
    }
}
