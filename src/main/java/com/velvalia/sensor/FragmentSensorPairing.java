/*
 * Drives the sensor pairing screen, switching between a waiting view and a failed-pairing view for
 * the sensor type held in FragmentActivitySensorSetup.mSensorInfo. onCreateView binds the views
 * and sets the type icon. onActivityCreated then wraps the pairing drawable in a
 * CustomAnimationDrawable whose onFinish switches the screen to the failure view. The waiting view
 * starts the TimerRefresh, whose ticks write a counter into progressText. A tap on the retry image
 * returns to waiting and sends action 8 to the host through FragmentCallBack, while onPause and
 * onResume stop and restart the animation and timer of the view on screen.
 */
package com.velvalia.sensor;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torriza.sighthd.R;
import com.velvalia.utility.TimerRefresh;
import com.velvalia.wizard.FragmentCallBack;

public class FragmentSensorPairing extends Fragment implements TimerRefresh.IUpdate {

    private RelativeLayout progressStatusLayout;
    private ImageView repairImage;
    private ImageView progressImage;
    private ImageView sensorTypeImage;
    private FragmentCallBack callBack = null;
    /**
     * Read once in onCreateView, and selects the icon drawables in both the waiting and the
     * failure view.
     */
    private byte sensorType;
    /**
     * The AnimationDrawable that sensorTypeImage shows now; each view switch reassigns it so
     * onPause and onResume act on the live one.
     */
    private AnimationDrawable animation = null;
    /**
     * Stays null until showProgressAnimation builds it, and onResume only restarts the waiting
     * view when it is set.
     */
    private CustomAnimationDrawable repairAnimation = null;
    private TextView progressText;
    private TextView statusText;
    private TextView tipsText;
    private final TimerRefresh timer = new TimerRefresh(this);
    /**
     * Ticks counted since the waiting view began; showWaitingState resets it.
     */
    private int timerCount = 0;
    /**
     * Set only by onPause, so onResume restores state after a real pause and does nothing on the
     * first resume.
     */
    private boolean paused = false;

    @Override
    public void onAttach(@NonNull Activity activity) {
        // Below API M this overload assigns the callback; on newer levels the Context overload
        // does it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callBack = (FragmentActivitySensorSetup) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already bound progressImage, so the drawable can be attached here.
        showProgressAnimation();
    }

    private void showProgressAnimation() {
        final Context context = this.getContext();
        if (context == null) return;
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.animation_sensor_pairing);
        if (drawable == null)
            return;

        // The onFinish override stops the drawable and turns the screen into the failure view.
        repairAnimation = new CustomAnimationDrawable((AnimationDrawable) drawable) {

            @Override
            void onFinish() {
                repairAnimation.stop();
                showRepairState();// 播放完毕，更新UI 停止动画
            }
        };

        // repairAnimation must be assigned and attached first, because showWaitingState calls
        // repairAnimation.start().
        progressImage.setImageDrawable(repairAnimation);
        showWaitingState();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        if (context instanceof Activity) {
            // Any Activity host is cast to FragmentActivitySensorSetup, so the fragment only works
            // under that host.
            callBack = (FragmentActivitySensorSetup) context;
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
        final View view = inflater.inflate(R.layout.setting_sensor_pairring, container, false);
        progressStatusLayout = view.findViewById(R.id.rlPairingProgressStatus);
        progressImage = view.findViewById(R.id.iv_pairring_progress);
        repairImage = view.findViewById(R.id.ivPairingRepair);
        sensorTypeImage = view.findViewById(R.id.iv_pairingSensorType);
        statusText = view.findViewById(R.id.pairingStatus);
        tipsText = view.findViewById(R.id.pairingTips);
        progressText = view.findViewById(R.id.tv_pairring_progress);
        // The retry image stays hidden until showRepairState reveals it.
        repairImage.setVisibility(View.INVISIBLE);
        repairImage.setOnClickListener(clickListener);
        // Static state of the setup activity, which must hold the chosen sensor before this view
        // is created.
        sensorType = FragmentActivitySensorSetup.mSensorInfo.mType;
        showSensorTypeIcon();
        return view;
    }

    private void showSensorTypeIcon() {
        final Context context = this.getContext();
        if (context == null) return;
        // Maps the type byte to its waiting icon: 17 gets animation_sensor_pir, for example, and
        // an unlisted type leaves the image as it was.
        if (sensorType == 16) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_mag));
        } else if (sensorType == 17) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_pir));
        } else if (sensorType == 22) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_remote));
        } else if (sensorType == 40) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_door_chime));
        } else if (sensorType == 37) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_siren));
        } else if (sensorType == 38) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_power_switch));
        } else if (sensorType == 55) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_smoke));
        } else if (sensorType == 21) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_button));
        } else if (sensorType == 26) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_panic_button));
        } else if (sensorType == 56) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_water_leak));
        } else if (sensorType == 27) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_smart_pane));
        }
    }

    /**
     * 配对失败状态界面
     */
    private void showRepairState() {
        // Runs from onFinish, so it can fire after the fragment loses its context; the null check
        // then skips all updates.
        final Context context = this.getContext();
        if (context == null) return;
        progressStatusLayout.setVisibility(View.INVISIBLE);
        repairImage.setVisibility(View.VISIBLE);
        // Types with no case here (21, 26, 56 and 27) keep the waiting icon set earlier, and type
        // 40 reuses its waiting drawable.
        if (sensorType == 17) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_pir_repair));
        } else if (sensorType == 16) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_mag_repair));
        } else if (sensorType == 22) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_remote_repair));
        } else if (sensorType == 40) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_door_chime));
        } else if (sensorType == 37) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_siren_repair));
        } else if (sensorType == 38) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_power_switch_repair));
        } else if (sensorType == 55) {
            sensorTypeImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.animation_sensor_smoke_repair));
        }
        // The cast expects every icon drawable to be an AnimationDrawable.
        animation = (AnimationDrawable) sensorTypeImage.getDrawable();
        animation.start();
        if (statusText != null) {
            statusText.setText(getString(R.string.pairringNotComplete));
        }
        if (tipsText != null) {
            tipsText.setText(getString(R.string.pairringNotCompleteTips));
        }
    }

    private void onRetryClick(View view) {
        // Resets the screen to waiting, then asks the host to run action 8.
        showWaitingState();
        Bundle args = new Bundle();
        args.putInt("action", 8);
        callBack.fragmentCallBack(args);
    }

    /**
     * 等待配对状态界面
     */
    private void showWaitingState() {
        // Stops any running timer before starting a new one with period 1000, so a retry restarts
        // the count instead of calling startTimer twice.
        timer.stopTimer();
        timer.startTimer(1000);
        // Resets the counter so the display starts again from 0.
        timerCount = 0;
        repairImage.setVisibility(View.INVISIBLE);
        progressStatusLayout.setVisibility(View.VISIBLE);
        // Puts back the normal icon in place of the repair drawable that showRepairState set.
        showSensorTypeIcon();
        animation = (AnimationDrawable) sensorTypeImage.getDrawable();
        animation.start();
        if (statusText != null) {
            statusText.setText(getString(R.string.pairringWaitingTips));
        }
        if (tipsText != null) {
            tipsText.setText(getString(R.string.pairringTips));
        }
        // Restarting the pairing drawable restarts the wait for its onFinish and the failure view.
        repairAnimation.start();
    }

    /**
     * Built at construction, before onCreateView attaches it to repairImage.
     */
    private final View.OnClickListener clickListener = this::onRetryClick;

    @Override
    public void onPause() {
        super.onPause();
        // Removing the finish callback keeps showRepairState from running while paused. onResume
        // restarts the state that was showing.
        paused = true;
        timer.stopTimer();
        if (null != animation) animation.stop();
        if (repairAnimation != null) {
            repairAnimation.stop();
            repairAnimation.cancelFinishCallback();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a prior onPause there is nothing to restore.
        if (!paused) return;
        paused = false;
        // A visible progress layout means the waiting view was showing, so it restarts in full,
        // counter included; otherwise only the failure icon animation restarts.
        if (repairAnimation != null && progressStatusLayout.getVisibility() == View.VISIBLE) {
            showWaitingState();
        } else if (animation != null) {
            animation.start();
        }
    }

    @Override
    public void onTimerUpdate() {
        if (progressText != null) {
            // Each tick adds 1 and shows the old value: the first tick shows 0, the tick that
            // takes timerCount from 30 to 31 shows 30, and the next tick stops the timer.
            if (timerCount <= 30) {
                timerCount++;
                progressText.setText(String.valueOf(timerCount - 1));
            } else {
                timer.stopTimer();
            }
        }
    }
}
