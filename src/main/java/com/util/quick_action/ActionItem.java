package com.util.quick_action;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction: the id reported when it is tapped, its title and its icon.
 */
public class ActionItem {
    final int actionId;
    final String title;
    final Drawable icon;

    public ActionItem(int actionId, String title, Drawable icon) {
        this.actionId = actionId;
        this.title = title;
        this.icon = icon;
    }
}
