package com.velvalia.app02hd;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torriza.sighthd.R;
import com.velvalia.PinCodeParam;
import com.velvalia.helper.DatabaseHelper;

/**
 * PIN lock setup. Turning the lock on asks for a 4-digit PIN twice and stores it only when both
 * entries match; turning it off keeps the PIN but clears the flag. The record is the one that
 * ActivityMain checks at start: character 0 is the enable flag ('1' means on), the rest is the PIN.
 */
public class ActivityPasscodeLock extends Activity {
    private static final String TAG = "ActivityPasscodeLock";

    private TextView tips;
    private CheckBox lockCheck;
    private EditText hiddenPinInput;
    private final EditText[] pinBoxes = new EditText[4];
    private View pinEntry;

    private long pinRowId;
    private String pinRecord = "";
    /**
     * The first entry, waiting for its confirmation; null while the first one is asked for.
     */
    private String firstPin = null;

    /**
     * Reads the record as ActivityMain does, adding an empty one when the table has none.
     */
    private void loadPinRecord() {
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(this);
        if (dbHelper.getPinCodeCount() <= 0) {
            pinRowId = DatabaseHelper.setPinCode(this, "");
            pinRecord = "";
        } else {
            PinCodeParam param = dbHelper.getPinCode();
            pinRowId = param.getIndex();
            pinRecord = param.getPinCode();
        }
        dbHelper.close();
    }

    private boolean isLockEnabled() {
        return pinRecord.length() > 0 && pinRecord.charAt(0) == '1';
    }

    private void storePinRecord(String record) {
        DatabaseHelper.updatePinCode(this, record, pinRowId);
        pinRecord = record;
        Log.d(TAG, "PIN lock " + (isLockEnabled() ? "on" : "off"));
        Toast.makeText(this, R.string.tips_save8, Toast.LENGTH_SHORT).show();
    }

    private void onLockChecked(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            askForPin(R.string.pin_lock_verify);
            pinEntry.setVisibility(View.VISIBLE);
            hiddenPinInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(hiddenPinInput, InputMethodManager.SHOW_IMPLICIT);
        } else {
            pinEntry.setVisibility(View.GONE);
            firstPin = null;
            tips.setText("");
            // Off keeps the digits after the flag, as the record's layout has them.
            if (isLockEnabled()) {
                storePinRecord("0" + pinRecord.substring(1));
            }
        }
    }

    private void askForPin(int tipsId) {
        tips.setText(tipsId);
        hiddenPinInput.setText("");
    }

    private void onPinEntered(String pin) {
        if (firstPin == null) {
            firstPin = pin;
            askForPin(R.string.pin_lock_confirm);
        } else if (firstPin.equals(pin)) {
            storePinRecord("1" + pin);
            finish();
        } else {
            // A mismatch stores nothing and starts again from the first entry.
            firstPin = null;
            Toast.makeText(this, R.string.pin_lock_mismatch, Toast.LENGTH_SHORT).show();
            askForPin(R.string.pin_lock_verify);
        }
    }

    /**
     * Mirrors the hidden field into the four boxes, one mask character per digit. The fourth digit
     * hands the PIN on after the boxes are drawn.
     */
    private final TextWatcher pinWatcher = new TextWatcher() {
        public void afterTextChanged(Editable editable) {
            int len = editable.length();
            for (int i = 0; i < pinBoxes.length; ++i) {
                pinBoxes[i].setText(i < len ? "0" : "");
            }
            if (len == 4) {
                final String pin = editable.toString();
                hiddenPinInput.post(() -> onPinEntered(pin));
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcodelock);
        setTitle(R.string.pin_lock_verify_title);

        tips = (TextView) findViewById(R.id.passlock_tips);
        lockCheck = (CheckBox) findViewById(R.id.passlock_chkEnable);
        hiddenPinInput = (EditText) findViewById(R.id.passlock_editTextHide);
        pinBoxes[0] = (EditText) findViewById(R.id.passlock_editText1);
        pinBoxes[1] = (EditText) findViewById(R.id.passlock_editText2);
        pinBoxes[2] = (EditText) findViewById(R.id.passlock_editText3);
        pinBoxes[3] = (EditText) findViewById(R.id.passlock_editText4);
        // The four boxes sit in one row that has no id of its own.
        pinEntry = (View) pinBoxes[0].getParent();

        loadPinRecord();
        // The digits are entered only after the lock is switched on here.
        pinEntry.setVisibility(View.GONE);
        hiddenPinInput.addTextChangedListener(pinWatcher);
        lockCheck.setChecked(isLockEnabled());
        lockCheck.setOnCheckedChangeListener(this::onLockChecked);
        for (EditText box : pinBoxes) {
            box.setOnClickListener(v -> hiddenPinInput.requestFocus());
        }
    }
}
