/*
 * Builds a message dialog from one custom layout whose optional parts start hidden and appear only
 * when a setter gives them content. The constructor inflates the layout, keeps references to its
 * views, hides the title, text field, switch, progress area and both buttons, and sets the message
 * if one is passed. Setters then reveal what they fill: title, buttons, a password field with a
 * visibility toggle, a switch that reports changes, and a progress area. Progress can be set as a
 * direct percentage or computed from a received count against the total given to setPgBarProgress.
 * As an AlertDialog.Builder, the dialog still needs the caller's create or show.
 */
package com.lorsatec.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;

import com.torriza.sighthd.R;
import com.lorsatec.security.PasswordDialog;

public class TipsDialog extends AlertDialog.Builder {
    private onSwitchChangeCallback switchCallback;
    // Alert Dialog controls
    private TextView titleText;
    private TextView messageText;
    private RelativeLayout editTextLayout;
    private EditText editText;
    private ImageView imageView;
    private TextView switchText;
    private TextView positiveButton;
    private TextView negativeButton;
    private LinearLayout switchLayer;
    private TextView checkboxStatusText;
    private CheckBox checkBox;
    private LinearLayout progressLayer;
    private ProgressBar progressBar;
    private TextView progressMessage;
    private TextView progressText;
    private TextView totalPercentText;
    private TextView currentPercentText;
    private Context context;
    /**
     * Total set by setPgBarProgress; it stays zero until then, which makes updatePgbarCurReceive
     * do nothing.
     */
    private float maxProgress = 0f;
    /**
     * Tracks the toggle state of the password field, starting hidden.
     */
    private boolean passwordVisible = false;

    public TipsDialog(Context context) {
        super(context, AlertDialog.THEME_HOLO_LIGHT);
        this.context = context;
        this.initView(null);
    }

    public TipsDialog(Context context, CharSequence msg) {
        super(context, AlertDialog.THEME_HOLO_LIGHT);
        this.context = context;
        this.initView(msg);
    }

    private void initView(CharSequence msg) {
        View view = View.inflate(this.context, R.layout.tips_alert_dialog, null);
        this.titleText = view.findViewById(R.id.tipsDialogTitle);
        this.messageText = view.findViewById(R.id.tipsDialogMsg);
        this.editTextLayout = view.findViewById(R.id.tipsDialogEditTextLayout);
        this.editText = view.findViewById(R.id.tipsDialogEditText);
        this.imageView = view.findViewById(R.id.tipsDialogIV);
        this.switchText = view.findViewById(R.id.tipsDialogSwText);
        this.positiveButton = view.findViewById(R.id.tipsDialogOk);
        this.negativeButton = view.findViewById(R.id.tipsDialogCancel);
        this.switchLayer = view.findViewById(R.id.tipsDialogSwitchLayer);
        this.checkboxStatusText = view.findViewById(R.id.tipsDialogCheckboxStatus);
        this.checkBox = view.findViewById(R.id.tipsDialogCheckbox);
        this.progressLayer = view.findViewById(R.id.tipsDialogProgressLayer);
        this.progressBar = view.findViewById(R.id.tipsProgressBar);
        this.progressMessage = view.findViewById(R.id.tvProgressMsg);
        this.progressText = view.findViewById(R.id.tvProgress);
        this.currentPercentText = view.findViewById(R.id.tvCurPercentage);
        this.totalPercentText = view.findViewById(R.id.tvTotalPercentage);
        // All optional parts start hidden, and each setter below shows its part when given
        // content.
        this.titleText.setVisibility(View.GONE);
        this.editTextLayout.setVisibility(View.GONE);
        this.switchLayer.setVisibility(View.GONE);
        this.progressLayer.setVisibility(View.GONE);
        this.positiveButton.setVisibility(View.GONE);
        this.negativeButton.setVisibility(View.GONE);
        if (msg != null) {
            this.messageText.setText(msg);
        } else {
            // Without a message the text view is hidden rather than left empty.
            this.messageText.setVisibility(View.GONE);
        }
        // The inflated view becomes the dialog's content through the Builder.
        this.setView(view);
    }

    private void updateSwitchStatus(boolean swStatus) {
        int _color = R.color.contents_text;
        int _text = R.string.light_status_off;
        // On shows light_status_on in PrimeColor, and off shows light_status_off in contents_text.
        if (swStatus) {
            _text = R.string.light_status_on;
            _color = R.color.PrimeColor;
        }
        this.checkboxStatusText.setText(this.getContext().getText(_text));
        this.checkboxStatusText.setTextColor(this.getContext().getResources().getColor(_color));
    }

    public String getEditText() {
        // Returns null only if the field was not found in the layout; the text is read even while
        // the field is hidden.
        return editText == null ? null : editText.getText().toString();
    }

    public void setEditText(String text) {
        if (text != null) {
            this.editText.setText(text);
        }

        // The field is shown and focused even when text is null, which leaves it empty.
        this.editTextLayout.setVisibility(View.VISIBLE);
        editText.requestFocus();
        this.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flipped before the helper call, so the first tap passes true.
                passwordVisible = !passwordVisible;
                PasswordDialog.inversePasswordVisible(context, passwordVisible, editText, imageView);
            }
        });
    }

    public TipsDialog setMessageColorAndGravity(int color, int gravity) {
        if (this.messageText != null) {
            this.messageText.setTextColor(this.context.getResources().getColor(color));
            this.messageText.setGravity(gravity);
        }
        return this;
    }

    public TipsDialog setNegativeClicklistener(@Nullable View.OnClickListener clickListener) {
        if (clickListener != null) {
            // A null listener leaves the button hidden.
            this.negativeButton.setOnClickListener(clickListener);
            this.negativeButton.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public TipsDialog setPgBarProgress(int progress, int totalBytes) {
        // Stores the total for later percentage math. The bar gets progress unchanged, and the
        // text shows the bare number without the percent sign that the update methods add.
        this.maxProgress = (float) totalBytes;
        this.progressBar.setProgress(progress);
        this.progressText.setText(String.valueOf(progress));
        this.totalPercentText.setText(String.valueOf(totalBytes));
        this.progressLayer.setVisibility(View.VISIBLE);
        return this;
    }

    public void setPositiveClickListener(@Nullable View.OnClickListener clickListener) {
        if (clickListener != null) {
            this.positiveButton.setOnClickListener(clickListener);
            this.positiveButton.setVisibility(View.VISIBLE);
            // Once a positive button exists, the dialog cannot be cancelled by Back or an outside
            // touch.
            this.setCancelable(false);
        }

    }

    public void setProgressMessage(CharSequence text) {
        if (text != null) {
            this.progressMessage.setText(text);
        }

    }

    public void setSwEnabled(CharSequence sw_label_text, boolean sw_status, onSwitchChangeCallback callback) {
        // The callback is stored even when the label is null, but the switch is shown only with a
        // label.
        this.switchCallback = callback;
        if (sw_label_text != null) {
            this.switchText.setText(sw_label_text);
            this.updateSwitchStatus(sw_status);
            // Checked before the listener is attached, so setting the initial state does not call
            // the callback.
            this.checkBox.setChecked(sw_status);
            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    updateSwitchStatus(isChecked);
                    // Called on every toggle, so callback must be non-null whenever a label is
                    // passed.
                    switchCallback.onSwitchChange(isChecked);
                }
            });
            this.switchLayer.setVisibility(View.VISIBLE);
        }

    }

    public TipsDialog setTipsTitle(CharSequence text) {
        if (text != null) {
            this.titleText.setText(text);
            this.titleText.setVisibility(View.VISIBLE);
        }

        return this;
    }

    public void updatePgBarProgress(int progress, int curBytes) {
        this.progressBar.setProgress(progress);
        // The percentage comes from the caller as is, unlike updatePgbarCurReceive.
        this.progressText.setText(progress + " %");
        this.currentPercentText.setText(String.valueOf(curBytes));
    }

    public void updatePgbarCurReceive(int receivedTotal) {
        // Skips when no positive total was set, which avoids dividing by zero.
        if (this.maxProgress <= 0f) return;
        // Float division followed by truncation: with a total of 2000, receiving 500 gives 500 /
        // 2000 * 100 = 25, and receiving 1999 gives 99.
        int current = (int) ((receivedTotal / this.maxProgress) * 100f);
        this.progressBar.setProgress(current);
        this.progressText.setText(current + " %");
        this.currentPercentText.setText(String.valueOf(receivedTotal));
    }

    public void setProgressMessage(CharSequence text, @ColorRes int color) {
        if (text != null) {
            this.progressMessage.setText(text);
            // color is a resource id, resolved through the context's resources.
            this.progressMessage.setTextColor(this.getContext().getResources().getColor(color));
        }

    }

    public interface onSwitchChangeCallback {
        void onSwitchChange(boolean newStatus);
    }
}
