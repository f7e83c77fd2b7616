/*
 * Edits a lighting configuration in a dialog and returns it through a save callback. A caller
 * loads values with init, then getDialog builds and shows the dialog, binding four spinners, a
 * dimmer seek bar and a duration field to private fields. Each control's listener writes its field
 * as the user changes it, and the duration opens a nested minutes and seconds picker whose result
 * is copied into the text when it closes. On Save the fields are written into the object passed to
 * init and handed to SettingCallback. The dimmer is held as a seek bar step from 0 to 9 and
 * converted to a percentage by getDimmerValue.
 */
package com.lorsatec.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torriza.sighthd.R;
import com.p2p.extend.Ex_IOCTRLLightingWK;

import java.util.Locale;

public class LightSettingDialog {
    private Context context;
    private AlertDialog dialog;
    private int themeId;
    private LinearLayout timeLayout;

    /**
     * Duration used when init is not called: 15 seconds.
     */
    private int hour = 0;
    private int minute = 0;
    private int second = 15;

    /**
     * Selected indexes into each spinner's string array, saved as is.
     */
    private int modePosition = 0;
    private int colorPosition = 0;
    private int luxPosition = 0;
    private int sensitivityPosition = 0;
    /**
     * Seek bar step from 0 to 9; the default 4 stands for 50 percent.
     */
    private int dimmer = 4;

    private TextView txtTime;
    private TextView txtTimeVal;
    private TextView txtLux;
    private TextView txtSensitivty;
    private Spinner spinLightFunction;
    private Spinner spinLightColor;
    private Spinner spinLux;
    private Spinner spinSensitivity;

    /**
     * Set only by init(Ex_IOCTRLLightingWK); Save writes into this same object, so that init must
     * come before a save with a callback set.
     */
    private Ex_IOCTRLLightingWK lighting;
    private SettingCallback callback;

    public LightSettingDialog(Context context, int themeId) {
        this.context = context;
        this.themeId = themeId;
    }

    private void setDimmer(int dimmerVal) {
        // Converts a percentage to a step by integer division. 50 gives 5 and then step 4, 100
        // gives step 9, 55 also gives step 4 because the units are dropped, and a value under 10
        // gives -1.
        int ret = dimmerVal / 10;
        this.dimmer = ret - 1;
    }

    private void updateTimeText(int hour, int minute, int sec) {
        // Only minutes and seconds are shown, and hour is accepted but not displayed; minute 1 and
        // second 5 give "01:05".
        txtTimeVal.setText(String.format(Locale.getDefault(), "%02d:%02d", minute, sec));
    }

    private int getDimmerValue() {
        // Inverse of setDimmer: step 0 is 10 percent and step 9 is 100 percent.
        return (this.dimmer + 1) * 10;
    }

    private void setupNumberPicker(View picker, int minValue, int value, NumberPicker.OnValueChangeListener listener) {
        NumberPicker numberPicker = (NumberPicker) picker;
        // Max is set before min and value, and NumberPicker keeps its value inside the range, so a
        // value below minValue shows as minValue.
        numberPicker.setMaxValue(59);
        numberPicker.setMinValue(minValue);
        numberPicker.setValue(value);
        numberPicker.setOnValueChangedListener(listener);
        // Pads to two digits, so 5 shows as "05".
        numberPicker.setFormatter(i -> String.format(Locale.getDefault(), "%02d", i));
        numberPicker.invalidate();
    }

    private interface SpinnerItemListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);
    }

    private void setupSpinner(Context context, View view, int position, int string_array, @NonNull SpinnerItemListener listener) {
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                string_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Set the adapter to the spinner
        Spinner spinner = (Spinner) view;
        spinner.setAdapter(adapter);

        spinner.setSelection(position);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                listener.onItemSelected(adapterView, view, position, id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void onSaveClick(View v) {
        if (callback != null) {
            // Fields are written only when a callback exists, and hour goes back unchanged because
            // no control edits it.
            lighting.setData(modePosition, colorPosition, luxPosition, sensitivityPosition, getDimmerValue(), hour, minute, second);
            callback.onSaved(lighting);
        }
        // The dialog closes whether or not anything was saved.
        this.dialog.dismiss();
    }

    private void onTimeClick(View v) {

        AlertDialog alertDialog = new AlertDialog.Builder(this.dialog.getWindow().getContext(), android.R.style.Theme_Material_Light_Dialog_Alert).create();
        // Shown before setContentView so the layout and its pickers exist when they are looked up.
        alertDialog.show();
        alertDialog.setContentView(R.layout.liveview_light_setting_time_picker);
        NumberPicker pickerMinutes = (NumberPicker) alertDialog.findViewById(R.id.light_minutes_picker);
        NumberPicker pickerSeconds = (NumberPicker) alertDialog.findViewById(R.id.light_seconds_picker);

        this.setupNumberPicker(pickerMinutes, 0, this.minute, (picker, oldVal, newVal) -> {
            onMinutesChanged(pickerSeconds, picker, oldVal, newVal);
        });

        // Seconds start at 5 when minutes are 0, so the shortest duration is 5 seconds.
        this.setupNumberPicker(pickerSeconds, this.minute == 0 ? 5 : 0, this.second, (picker, oldVal, newVal) -> {
            onSecondsChanged(picker, oldVal, newVal);
        });
        // The duration text is refreshed only when the picker dialog closes, not on each turn.
        alertDialog.setOnDismissListener(di -> {
            onTimeDialogDismissed(di);
        });
    }

    private void onFunctionSelected(AdapterView<?> parent, View view, int position, long id) {
        this.modePosition = position;

        // Position 1 disables the duration, lux and sensitivity controls, and every other position
        // enables them; their values are still kept and saved.
        boolean isAutoMode = position == 1 ? false : true;
        timeLayout.setEnabled(isAutoMode);
        txtTime.setEnabled(isAutoMode);
        txtTimeVal.setEnabled(isAutoMode);
        txtLux.setEnabled(isAutoMode);
        spinLux.setEnabled(isAutoMode);
        txtSensitivty.setEnabled(isAutoMode);
        spinSensitivity.setEnabled(isAutoMode);
    }

    private void onColorSelected(AdapterView<?> parent, View view, int position, long id) {
        this.colorPosition = position;
    }

    private void onLuxSelected(AdapterView<?> parent, View view, int position, long id) {
        this.luxPosition = position;
    }

    private void onSensitivitySelected(AdapterView<?> parent, View view, int position, long id) {
        this.sensitivityPosition = position;
    }

    private void onSecondsPickerChanged(int _second, NumberPicker picker, int oldVal, int newVal) {
        this.second = _second;
    }

    private void onMinutesChanged(NumberPicker pickerSeconds, NumberPicker picker, int oldVal, int newVal) {
        this.minute = newVal;
        // Changing minutes rebuilds the seconds range: at 0 minutes seconds run from 5 to 59,
        // otherwise from 0 to 59.
        int minValue = newVal == 0 ? 5 : 0;
        setupNumberPicker(pickerSeconds, minValue, this.second, (_picker, _oldVal, _newVal) -> {
            onSecondsPickerChanged(_newVal, _picker, _oldVal, _newVal);
        });
        // Reads back the possibly clamped value: if seconds are at 2 when minutes go to 0, the
        // picker moves to 5 and second is stored as 5.
        this.second = pickerSeconds.getValue();
    }

    private void onSecondsChanged(NumberPicker picker, int oldVal, int newVal) {
        this.second = newVal;
    }

    private void onTimeDialogDismissed(DialogInterface dialogInterface) {
        updateTimeText(hour, minute, second);
    }

    public AlertDialog getDialog() {
        // A new dialog is built and shown on each call and overwrites dialog, so Save and the
        // duration picker act on the latest one.
        dialog = new AlertDialog.Builder(this.context, themeId).create();
        dialog.show();
        dialog.setContentView(R.layout.liveview_light_setting);
        if (dialog.getWindow() != null) {
            // The default frame is made transparent so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        timeLayout = (LinearLayout) dialog.findViewById(R.id.linout_light_time);
        txtTime = (TextView) dialog.findViewById(R.id.txtTime);
        txtTimeVal = (TextView) dialog.findViewById(R.id.tv_light_time);
        txtLux = (TextView) dialog.findViewById(R.id.txtLux);
        txtSensitivty = (TextView) dialog.findViewById(R.id.txtSensitivty);

        this.spinLightFunction = (Spinner) dialog.findViewById(R.id.spin_light_function);
        this.spinLightColor = (Spinner) dialog.findViewById(R.id.spin_light_color);
        this.spinLux = (Spinner) dialog.findViewById(R.id.spin_light_lux);
        this.spinSensitivity = (Spinner) dialog.findViewById(R.id.spin_light_sensitivity);
        // Views are looked up before any spinner or seek bar is set up, because their listeners
        // use these fields.
        this.updateTimeText(this.hour, this.minute, this.second);

        //save button
        dialog.findViewById(R.id.btn_light_setting_save).setOnClickListener(v -> onSaveClick(v));
        //time
        dialog.findViewById(R.id.linout_light_time).setOnClickListener(v -> onTimeClick(v));
        this.setupSpinner(this.context, spinLightFunction, modePosition, R.array.light_function, (adapterView, view, position, id) -> {
            onFunctionSelected(adapterView, view, position, id);
        });
        this.setupSpinner(this.context, spinLightColor, this.colorPosition, R.array.light_color, (adapterView, view, position, id) -> {
            onColorSelected(adapterView, view, position, id);
        });
        this.setupSpinner(this.context, spinLux, this.luxPosition, R.array.light_lux, (adapterView, view, position, id) -> {
            onLuxSelected(adapterView, view, position, id);
        });
        this.setupSpinner(this.context, spinSensitivity, this.sensitivityPosition, R.array.light_sensitivity, (adapterView, view, position, id) -> {
            onSensitivitySelected(adapterView, view, position, id);
        });
        TextView dimmerTextView = ((TextView) dialog.findViewById(R.id.txt_light_dimmer));
        // The text is set from the stored step first, because setProgress below fires the listener
        // only when the step differs from the bar's current progress.
        dimmerTextView.setText(String.format(Locale.getDefault(), "%d%%", this.getDimmerValue()));

        SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.sbar_pir_sensitivity);
        // Ten steps from 0 to 9, matching the 10 to 100 percent range of getDimmerValue.
        seekBar.setMax(9);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Stores the step, not the percentage; step 3 shows "40%".
                dimmer = i;
                dimmerTextView.setText(String.format(Locale.getDefault(), "%d%%", getDimmerValue()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Called after the listener is attached, so the bar starts at the loaded step.
        seekBar.setProgress(dimmer);
        return dialog;
    }

    public void init(Ex_IOCTRLLightingWK lighting) {
        this.lighting = lighting;
        // Unpacks the device object into fields; the dimmer goes through setDimmer, so a device
        // value of 70 becomes step 6.
        this.init(lighting.getModePosition(), lighting.getColorTempPosition(), lighting.getLuxPosition(), lighting.getSensitivityPosition(), lighting.getDimmer(), lighting.getTime_hour(), lighting.getTime_minute(), lighting.getTime_sec());
    }

    public void setOnSavedCallback(SettingCallback callback) {
        this.callback = callback;
    }

    public interface SettingCallback {
        void onSaved(Ex_IOCTRLLightingWK ls);
    }

    /**
     * Must run before getDialog for the values to appear, because getDialog reads these fields
     * once while building the controls.
     */
    public void init(int modePosition, int colorPosition, int luxPosition, int sensitivityPosition, int dimmer, int hour, int minute, int second) {
        this.modePosition = modePosition;
        this.colorPosition = colorPosition;
        this.luxPosition = luxPosition;
        this.sensitivityPosition = sensitivityPosition;
        this.setDimmer(dimmer);
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }
}
