/*
 * Shows a QuickAction with two items on a button in a Robolectric activity and clicks the second
 * item's view in the popup. It then checks that the item listener received that QuickAction,
 * position 1 and action id 22. The popup must have closed and the dismiss listener must have run.
 */
package com.util.quick_action;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The popup menu reports the item that was tapped and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickActionTest {

    @Test
    public void tappedItemIsReportedWithItsPositionAndActionId() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Button anchor = new Button(activity);
        activity.setContentView(anchor);
        QuickAction menu = new QuickAction(activity, 1);
        menu.addActionItem(new ActionItem(11, "first", activity.getDrawable(android.R.drawable.ic_menu_save)));
        menu.addActionItem(new ActionItem(22, "second", activity.getDrawable(android.R.drawable.ic_menu_revert)));
        // One-element arrays let the lambdas record what they received.
        int[] reported = new int[2];
        boolean[] dismissed = new boolean[1];
        menu.setOnActionItemClickListener((source, pos, actionId) -> {
            // This assertion runs inside the click, so a failure surfaces through performClick.
            assertTrue(source == menu);
            reported[0] = pos;
            reported[1] = actionId;
        });
        menu.setOnDismissListener(() -> dismissed[0] = true);

        menu.show(anchor);
        // Robolectric's shadow of the application records the most recently shown popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ViewGroup) popup.getContentView()).getChildAt(1).performClick();

        assertArrayEquals(new int[] {1, 22}, reported);
        assertFalse(popup.isShowing());
        assertTrue(dismissed[0]);
    }
}
