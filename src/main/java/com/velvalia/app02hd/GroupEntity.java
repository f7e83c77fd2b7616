/*
 * Holds one titled section of a settings list together with its rows. The add methods resolve icon
 * and string resource ids through the section's context, treating an id of 0 or less as no icon or
 * an empty string. They append a new row whose id, description and switch visibility the adapter
 * reads later, and a row's optional channel is stored in tag. The list adapter writes expandState
 * as groups expand and collapse.
 */
package com.velvalia.app02hd;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class GroupEntity {

    /**
     * Static, so one value is shared by every group; a new group's expandState starts from its
     * current value.
     */
    static int defaultExpandState;

    /**
     * Inner rather than static, so each row is created through a GroupEntity instance.
     */
    public class GroupItemEntity {

        public Drawable icon;
        public String title = "";
        public String desc = "";
        int id = 0;
        int switchVisibility = View.GONE;
        boolean checked = false;
        Object tag = null;

        /**
         * Unboxes the channel stored by setTag, or gives -1 when none was set.
         */
        public int getChannel() {
            return tag == null ? -1 : (int) tag;
        }

        /**
         * Returns the item so the call can be chained onto the add methods.
         */
        public GroupItemEntity setTag(int channel) {
            this.tag = channel;
            return this;
        }
    }

    private Context context;
    private List<GroupItemEntity> items;

    private String title;
    int expandState = defaultExpandState;

    GroupEntity(Context context, int titleStrId) {
        init(context, context.getString(titleStrId));
    }

    GroupEntity(Context context, String title) {
        init(context, title);
    }

    private GroupItemEntity createItem(int itemId, Drawable icon, String title, String desc, boolean switchVisible) {
        GroupItemEntity item = new GroupItemEntity();
        item.id = itemId;
        item.icon = icon;
        item.title = title;
        item.desc = desc;
        item.switchVisibility = switchVisible ? View.VISIBLE : View.GONE;
        return item;
    }

    /**
     * An id of 0 or less means no icon; valid ids are resolved with the context given to the
     * constructor.
     */
    private Drawable loadIcon(int resId) {
        return resId > 0 ? ContextCompat.getDrawable(context, resId) : null;
    }

    private String loadString(int resId) {
        return resId > 0 ? context.getString(resId) : "";
    }

    private void init(Context context, String title) {
        this.context = context;
        items = new ArrayList<>();
        this.title = title;
    }

    void addItem(GroupItemEntity item) {
        // Duplicates are checked with equals, which GroupItemEntity does not override, so only the
        // same object is rejected; the add methods that build a row append without this check.
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    GroupItemEntity addPlainItem(int itemId, int iconResId, int titleStrId) {
        return addItemFull(itemId, iconResId, titleStrId, 0, false);
    }

    GroupItemEntity addItemFull(int itemId, int iconResId, int titleStrId, int descStrId, boolean switchVisible) {
        return addItemFull(itemId, iconResId, titleStrId, loadString(descStrId), switchVisible);
    }

    GroupItemEntity addItemWithDesc(int itemId, int iconResId, int titleStrId, String desc) {
        return addItemFull(itemId, iconResId, titleStrId, desc, false);
    }

    GroupItemEntity addItemFull(int itemId, int iconResId, int titleStrId, String desc, boolean switchVisible) {
        GroupItemEntity item = createItem(itemId, loadIcon(iconResId), loadString(titleStrId), desc, switchVisible);
        items.add(item);
        return item;
    }

    GroupItemEntity addItemWithTitleRes(int itemId, int iconResId, int titleStrId, int descStrId) {
        return addItemFull(itemId, iconResId, titleStrId, descStrId, false);
    }

    GroupItemEntity addVisibleItem(int itemId, int iconResId, int titleStrId) {
        return addItemFull(itemId, iconResId, titleStrId, 0, true);
    }

    List<GroupItemEntity> getItems() {
        return items;
    }

    String getTitle() {
        return title;
    }

    public GroupItemEntity getItem(int index) {
        if (index >= 0 && index < items.size()) {
            return items.get(index);
        }
        // An out-of-range index gives null rather than throwing, which getItemIndex and
        // getItemTitle rely on.
        return null;
    }

    /**
     * Returns the row's id, not a position, or 0 when the index is out of range.
     */
    public int getItemIndex(int index) {
        return getItem(index) == null ? 0 : getItem(index).id;
    }

    String getItemTitle(int index) {
        return getItem(index) == null ? "" : getItem(index).title;
    }

    boolean removeItem(GroupItemEntity item) {
        // Returns true only when the item was in the list and was removed.
        if (item == null) {
            return false;
        }
        return items.remove(item);
    }
}
