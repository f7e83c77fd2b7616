package com.velvalia.app02hd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.torriza.sighthd.R;
import com.velvalia.P2PDev;
import com.velvalia.helper.P2PDevHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** J37 to J38: the detection mode row opens ActivityDetectMode with the model's modes. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingAdvancedTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private P2PDev device;

    @After
    public void tearDown() {
        P2PDevHelper.getList().remove(device);
    }

    @Test
    public void detectModeRowOpensDetectModeWithTheModelsModes() {
        device = P2PDev.getInstance(context, "TEST-000002-ABCDE");
        device.setModelOfDevInfo("DC-X8");
        P2PDevHelper.getList().add(device);
        int index = P2PDevHelper.getMsDevsIndex(device);
        ActivitySettingAdvanced settings = Robolectric.buildActivity(ActivitySettingAdvanced.class,
                new Intent().putExtra("P2PDev_index", index)).setup().get();

        settings.findViewById(R.id.linearLayoutDetectMode).performClick();
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ActivityDetectMode.class.getName(), started.intent.getComponent().getClassName());
        // DC-X8 has off, software motion and the AI (ROI) mode.
        String[] modes = {context.getString(R.string.detect_mode_off), context.getString(R.string.detect_mode_software),
                context.getString(R.string.detect_mode_roi)};
        assertArrayEquals(modes, started.intent.getStringArrayExtra("FunctionItems"));
        assertEquals(1, started.intent.getIntExtra("SoftwareMotionIndex", -1));
        assertEquals(2, started.intent.getIntExtra("RoiIndex", -1));
        assertEquals(index, started.intent.getIntExtra("P2PDev_index", -1));

        // The detection mode screen lists them.
        ActivityDetectMode detectMode = Robolectric.buildActivity(ActivityDetectMode.class, started.intent).setup().get();
        assertEquals(3, ((ListView) detectMode.findViewById(R.id.lvContent)).getAdapter().getCount());

        // Software motion chosen there shows its day and night levels here.
        shadowOf(settings).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
                .putExtra("IndexOfFunctionItems", 1).putExtra("para_sBarMotionDetectDay", 40).putExtra("para_sBarMotionDetectNight", 20));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.linearLayoutMotionDetectBoard).getVisibility());
        assertEquals(40, ((ProgressBar) settings.findViewById(R.id.progressBarMotionDetectionDay)).getProgress());
        assertEquals(20, ((ProgressBar) settings.findViewById(R.id.progressBarMotionDetectionNight)).getProgress());
    }
}
