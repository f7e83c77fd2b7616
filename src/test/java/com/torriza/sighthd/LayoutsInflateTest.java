/*
 * These Robolectric tests check the app's layouts in two ways. The first inflates every layout
 * found in R.layout and collects all failures into one report. The second inflates the layouts
 * named in TYPES, finds each listed view through reflection on R.id and checks that the view, its
 * drawable or its parent is an instance of the class given. Both tests use one helper that
 * inflates into a throwaway FrameLayout under the app theme.
 */
package com.torriza.sighthd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every layout inflates, and the views the code finds in them have the types it casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {
    /**
     * layout, id ("" for the root), and the class that the code casts the view to; "drawable X"
     * checks the ImageView's drawable, "parent X" the view's parent.
     */
    private static final String[][] TYPES = {
            {"main", "drawer_layout", "androidx.drawerlayout.widget.DrawerLayout"},
            {"main", "DevicesListRecycleView", "androidx.recyclerview.widget.RecyclerView"},
            {"main", "lst_cams", "android.widget.ListView"},
            {"main", "img_add_device", "android.widget.Button"},
            {"main", "ll_img_quad_view", "android.widget.LinearLayout"},
            {"main_0dev", "img_add_device", "android.widget.Button"},
            {"dev_list", "layout_cam_info", "android.widget.LinearLayout"},
            {"activity_common_settings", "expandableListView", "android.widget.ExpandableListView"},
            {"list_group_item", "listItemSwitch", "com.kyleduo.switchbutton.SwitchButton"},
            {"dialog_scroll_view", "recyclerView", "androidx.recyclerview.widget.RecyclerView"},
            {"dialog_log_item", "", "android.widget.TextView"},
            {"simple_spinner_item", "", "android.widget.TextView"},
            {"tips_alert_dialog", "tipsDialogEditTextLayout", "android.widget.RelativeLayout"},
            {"tips_alert_dialog", "tipsProgressBar", "android.widget.ProgressBar"},
            {"advancedsetting_timestamp", "TimeStampRootLayout", "android.widget.RelativeLayout"},
            {"advancedsetting_timestamp", "TimeStampLayout", "parent android.widget.RelativeLayout"},
            {"check_box_text_left", "ckbContent", "parent android.widget.LinearLayout"},
            {"event_list_snapshot", "eventLayout", "android.widget.FrameLayout"},
            {"event_view_sc", "linoutExitEditEvent", "android.widget.LinearLayout"},
            {"event_search", "spinner_cam_index", "android.widget.Spinner"},
            {"search_dev", "lstSearchResult", "android.widget.ListView"},
            {"setting", "check_email", "com.kyleduo.switchbutton.SwitchButton"},
            {"setting", "settingTableRowDisarm", "android.widget.TableRow"},
            {"sc_setting_advanced", "linearLayout_recordMode", "android.widget.LinearLayout"},
            {"liveview_light_setting", "linout_light_time", "android.widget.LinearLayout"},
            {"liveview_light_setting_time_picker", "light_seconds_picker", "android.widget.NumberPicker"},
            {"manage_device_wifi", "spinWiFiSSID", "android.widget.Spinner"},
            {"wizard_main", "wizard_debug_layout", "android.widget.RelativeLayout"},
            {"wizard_main", "wizard_progress_dialog", "drawable android.graphics.drawable.AnimationDrawable"},
            {"setting_wizard_page_searching_device", "ivSettingWizardPageSearchingScanning", "drawable android.graphics.drawable.AnimationDrawable"},
            {"setting_sensor_pairring", "iv_pairingSensorType", "drawable android.graphics.drawable.AnimationDrawable"},
            {"setting_sensor_pairring", "rlPairingProgressStatus", "android.widget.RelativeLayout"},
            {"dialog_roi_support", "imageRoiSupport", "drawable android.graphics.drawable.Animatable"},
            {"setting_wizard_ble_tutorial", "viewPagerBleTutorial", "androidx.viewpager.widget.ViewPager"},
            {"setting_wizard_ble_tutorial", "spring_dots_indicator", "com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator"},
            {"setting_wizard_page_add_battery_camera_kit_tips", "viewPagerBatCamKit", "androidx.viewpager.widget.ViewPager"},
            {"setting_wizard_page_add_battery_camera_kit_tips", "spring_dots_indicator", "com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator"},
            {"setting_wizard_dis_mobile_data", "btnWizardBack", "android.widget.ImageButton"},
            {"wizard_outdoor_cam_setup_failed", "wizardTopRightBtn", "android.widget.ImageView"},
            {"setting_sensor_main", "sensor_setup_container", "android.widget.FrameLayout"},
            {"setting_sensor_devices_list", "llSensorList", "android.widget.LinearLayout"},
            {"setting_sensor_edit", "sensorEditCameraPanControl", "android.widget.LinearLayout"},
    };

    /**
     * Layouts that refer to theme attributes need a theme, so the wrapper puts R.style.AppTheme
     * over the Robolectric application.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /**
     * With attach true, LayoutInflater returns the FrameLayout parent; with false it returns the
     * layout's own root and uses the parent only for layout params.
     */
    private View inflate(int id, boolean attach) {
        // attached, so that the libraries' <merge> layouts inflate too
        return LayoutInflater.from(context).inflate(id, new FrameLayout(context), attach);
    }

    @Test
    public void everyLayoutInflates() throws Exception {
        List<String> failed = new ArrayList<>();
        // Each public static field of R.layout is one layout id, read with getInt(null) because it
        // is static.
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            try {
                inflate(field.getInt(null), true);
            } catch (RuntimeException e) {
                failed.add(name + ": " + e);
            }
        }
        assertTrue("layouts that do not inflate: " + failed, failed.isEmpty());
    }

    @Test
    public void viewsHaveTheTypesTheCodeCasts() throws Exception {
        // Rows that share a layout reuse one inflated root, e.g. the five "main" rows inflate main
        // once.
        Map<String, View> roots = new HashMap<>();
        for (String[] row : TYPES) {
            View root = roots.get(row[0]);
            if (root == null) {
                // This inflates without attaching so that the returned view is the layout root,
                // which rows with an empty id check directly.
                root = inflate(R.layout.class.getField(row[0]).getInt(null), false);
                roots.put(row[0], root);
            }
            String where = row[0] + "/" + row[1];
            // An id missing from R.id makes getField throw NoSuchFieldException, which fails the
            // test as well.
            View view = row[1].isEmpty() ? root : root.findViewById(R.id.class.getField(row[1]).getInt(null));
            assertNotNull(where + " is missing", view);
            // "drawable android.graphics.drawable.AnimationDrawable" splits into a keyword and the
            // class name, while a bare class name gives one element that matches neither keyword.
            String[] kind = row[2].split(" ");
            Object checked = view;
            if (kind[0].equals("drawable")) {
                // A view that is not an ImageView fails here with ClassCastException.
                checked = ((ImageView) view).getDrawable();
            } else if (kind[0].equals("parent")) {
                checked = view.getParent();
            }
            // The class name is always the last token, so this serves rows with and without a
            // keyword.
            Class<?> type = Class.forName(kind[kind.length - 1]);
            // isInstance lets subclasses pass, while a null drawable or parent fails because
            // isInstance(null) is false.
            assertTrue(where + " is " + checked + ", the code wants " + row[2], type.isInstance(checked));
        }
    }
}
