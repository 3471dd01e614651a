/*
 * Shows a list of MenuItem2 rows in a PopupWindow anchored to a view. Items are added with addItem
 * before show, which creates a new focusable window on each call and places it at the right edge,
 * either level with the anchor or just below it, depending on atTop. The adapter reads the shared
 * items list for every row, and dismissing the window clears that list, so each showing needs its
 * items added again. dismiss closes only the most recently created window.
 */
package com.brilazo.youlaohu.h5gamebox.thirdparty.popup;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.picture.PictureDrawables;
import com.brilazo.youlaohu.h5gamebox.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu {
    /**
     * Inflated once in the constructor; every PopupWindow that show creates reuses this same view.
     */
    private View contentView;
    private ListView listView;
    private Context context;
    private MenuAdapter adapter;
    private PopupWindow popupWindow;
    /**
     * Computed once from 24 via AppUtils.dpToPx and passed as both of the last two size arguments
     * of PictureDrawables.setPictureToView.
     */
    private int iconSpacing;
    private int menuWidth;
    /**
     * Shared with the adapter and emptied by the dismiss listener, so it holds only items added
     * since the last dismissal.
     */
    private List<MenuItem2> items = new ArrayList<MenuItem2>();
    private boolean atTop;

    public PopupMenu(Context context) {
        contentView = View.inflate(context, R.layout.popuwindow_list_layout, null);
        listView = (ListView) contentView.findViewById(R.id.listview);
        this.context = context;
        iconSpacing = AppUtils.dpToPx(context, 24);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        // The width resource depends on API level: menu_item_ma_width from Lollipop on,
        // menu_item_width before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            menuWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.menu_item_ma_width);
        } else {
            menuWidth = this.context.getResources().getDimensionPixelOffset(R.dimen.menu_item_width);
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private class MenuAdapter extends BaseAdapter {
        class ViewHolder {
            LinearLayout content;
            ImageView icon;
            TextView title;
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside items; the list view asks only
         * for positions below getCount.
         */
        public MenuItem2 getItemAt(int location) {
            return items.get(location);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then recycled, and the holder kept in the view tag avoids
            // repeating findViewById.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.action_menu_layout, null);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.action_logo);
                holder.title = (TextView) convertView.findViewById(R.id.action_title);
                holder.content = (LinearLayout) convertView.findViewById(R.id.lin_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (holder != null) {
                MenuItem2 item = getItemAt(position);
                if (item != null) {
                    // A drawable icon takes priority over iconRes, and a null drawable or an
                    // iconRes of zero or less hides the icon so a recycled row does not show a
                    // stale one.
                    if (item.isUseDrawable()) {
                        Drawable drawable = item.getDrawable();
                        if (drawable != null) {
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.icon.setImageDrawable(drawable);
                        } else {
                            holder.icon.setVisibility(View.GONE);
                        }
                    } else {
                        int iconRes = item.getIconRes();
                        if (iconRes > 0) {
                            holder.icon.setVisibility(View.VISIBLE);
                            PictureDrawables.setPictureToView(context, holder.icon, iconRes, item.getOrder(), item.getIconSize(), iconSpacing, iconSpacing);
                        } else {
                            holder.icon.setVisibility(View.GONE);
                        }
                    }
                    holder.title.setText(item.getTitle() + "");
                    int textColor = item.getTextColor();
                    // Only a positive color int is applied; otherwise the title keeps whatever
                    // color the view already had.
                    if(textColor>0) {
                        holder.title.setTextColor(textColor);
                    }
                    float textSize = item.getTextSize();
                    // A size of zero keeps the size already set on the TextView.
                    if(textSize!=0.0) {
                        holder.title.setTextSize(textSize);
                    }
                    // The listener is cleared when a recycled view gets an item without one,
                    // so the listener from an earlier row does not stay attached.
                    if (item.getClickListener() != null) {
                        holder.content.setOnClickListener(item.getClickListener());
                    } else {
                        holder.content.setOnClickListener(null);
                    }
                }
            }
            return convertView;
        }
    }
    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // A new focusable window is made on each call, with content-wrapping height and the width
        // chosen in the constructor.
        popupWindow = new PopupWindow(contentView, menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Reflect);
        popupWindow.setOutsideTouchable(true);
        // Refreshes the list so rows added since the last show are drawn.
        adapter.notifyDataSetChanged();

        // With atTop the window's top lines up with the anchor's top on screen; otherwise it sits
        // below the anchor, so an anchor at y 100 with height 56 puts the window top at 156.
        if (atTop) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, location[1]);
            } else {
                popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, location[1]);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Lollipop and later use elevation and an 8dp inset from the right edge, while
                // older versions get a transparent background and no inset.
                popupWindow.setElevation(context.getResources().getDimensionPixelOffset(R.dimen.menu_floating_heigh));
                popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, AppUtils.dpToPx(context, 8), location[1] + anchor.getHeight());
            } else {
                popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
                popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, 0, location[1] + anchor.getHeight());
            }
        }
        // Set after the window is shown; clearing items on close means the next show starts with
        // an empty menu unless addItem is called again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                items.clear();
            }
        });
    }

    public void addItem(MenuItem2 item) {
        items.add(item);
    }

    public void setAtTop(boolean atTop) {
        this.atTop = atTop;
    }
}
