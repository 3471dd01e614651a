/*
 * Grid adapter for favorite GameInfo items with a multi-select mode used for deleting. selectMode
 * and selectedItems are the shared state. A long press, or a tap while in select mode, toggles an
 * item. The first selection enters select mode and asks FavoriteGameActivity to show edit mode,
 * and deleteSelected removes the chosen items and hides it again. Binding reads the same state to
 * show checkboxes and the selected look, and each change to the selection reports total and
 * selected counts to SelectionListener.
 */
package com.brilazo.youlaohu.h5gamebox.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.youlaohu.R;
import com.brilazo.youlaohu.h5gamebox.activity.FavoriteGameActivity;
import com.brilazo.youlaohu.h5gamebox.activity.GameDetailActivity;
import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.holder.GameCheckViewHolder;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemClickListener;
import com.brilazo.youlaohu.h5gamebox.holder.OnItemLongClickListener;
import com.brilazo.youlaohu.h5gamebox.model.GameInfo;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;
import com.brilazo.youlaohu.h5gamebox.view.MaskImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Favorite games grid with a multi-select mode for deleting. Selection is tracked by GameInfo objects,
 * so contains and remove depend on GameInfo.equals.
 */
public class FavoriteGameAdapter extends PagedListAdapter<GameInfo> {

    /**
     * When true, rows show checkboxes and a tap toggles selection instead of opening game details.
     */
    private boolean selectMode;
    /**
     * References to entries of items, in the order they were selected.
     */
    private List<GameInfo> selectedItems;
    private SelectionListener listener;

    public FavoriteGameAdapter(Activity activity, RecyclerView recyclerView, View header, View footer) {
        super(activity, recyclerView, header, footer);
        selectMode = false;
        selectedItems = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, ParallaxState state, int viewType) {
        View view = inflater.inflate(R.layout.game_grid_list_item_layout, null);
        if (view.getLayoutParams() == null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(layoutParams);
        }

        return new GameCheckViewHolder(view);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder v, ParallaxState state, int position) {
        // Here the position indexes items directly.
        final GameInfo data = items.get(position);
        GameCheckViewHolder holder = (GameCheckViewHolder) v;

        holder.bind(data);
        MaskImageView image = (MaskImageView) holder.getImage();

        // Checkbox visibility, its checked state and the row's selected state are all derived from
        // selectMode and selectedItems on each bind, so a recycled holder never keeps another
        // row's look.
        if (selectMode) {
            image.setSelectable(true);
            if (holder.getCheckboxView().getVisibility() != View.VISIBLE) {
                holder.getCheckboxView().setVisibility(View.VISIBLE);
            }
            if (selectedItems.contains(data)) {
                holder.getCheckbox().setChecked(true);
                if (!holder.itemView.isSelected()) {
                    holder.itemView.setSelected(true);
                }
            } else {
                holder.getCheckbox().setChecked(false);
                if (holder.itemView.isSelected()) {
                    holder.itemView.setSelected(false);
                }
            }
        } else {
            image.setSelectable(false);
            if (holder.itemView.isSelected()) {
                holder.itemView.setSelected(false);
            }
            if (holder.getCheckboxView().getVisibility() != View.GONE) {
                holder.getCheckboxView().setVisibility(View.GONE);
            }
        }

        // The listener receives an adapter position, so it maps it with getContentPosition before
        // reading items. selectItem and deselectItem get the unmapped position because they notify
        // that row and map it again themselves.
        holder.setClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                int dataPosition = getContentPosition(position);
                GameInfo data = items.get(dataPosition);
                if (selectMode) {
                    if (selectedItems.contains(data)) {
                        deselectItem(position);
                    } else {
                        selectItem(position);
                    }
                } else {
                    GameDetailActivity.launch(activity, data.getId());
                }
            }
        });

        // A long press toggles the item in either mode and consumes the event. From normal mode
        // the first long press also enters select mode through selectItem.
        holder.setLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(View view, int position) {
                int dataPosition = getContentPosition(position);
                GameInfo data = items.get(dataPosition);
                if (selectedItems.contains(data)) {
                    deselectItem(position);
                } else {
                    selectItem(position);
                }
                return true;
            }
        });

    }

    public void setSelectionListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the selection with every item and rebinds all rows. With 5 items, the listener
     * receives the content count and 5.
     */
    public void selectAll() {
        selectedItems.clear();
        selectedItems.addAll(items);
        notifyDataSetChanged();

        if (listener != null) {
            // The total comes from getContentCount(null), which is separate from the adapter's
            // getItemCount().
            listener.onSelectionChanged(getContentCount(null), selectedItems.size());
        }
    }

    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectionChanged(getContentCount(null), selectedItems.size());
        }
    }

    /**
     * Compares sizes only: 4 selected of 4 gives true, and an empty list with nothing selected
     * also gives true.
     */
    public boolean isAllSelected() {
        return selectedItems != null && selectedItems.size() == items.size();
    }

    /**
     * Every id is followed by a comma, the last one included: ids 3 and 7 give "3,7,", and an
     * empty selection gives "".
     */
    public String getSelectedIds() {
        StringBuilder builder = new StringBuilder();
        int size = selectedItems.size();
        for (int i = 0; i < size; i++) {
            builder.append(selectedItems.get(i).getId());
            builder.append(",");
        }
        return builder.toString();
    }

    /**
     * When every item is selected, items is cleared in one step. Otherwise each selected entry is
     * taken from the front of selectedItems and removed from items by equality. Afterwards select
     * mode ends and the activity, which must be a FavoriteGameActivity, is asked to hide edit
     * mode. The listener is not notified here.
     */
    public void deleteSelected() {
        if (selectedItems.size() == items.size()) {
            items.clear();
        } else {
            for (int i = 0, size = selectedItems.size(); i < size; i++) {
                // Selecting B and D out of A, B, C, D removes B and then D, leaving A and C with
                // selectedItems empty.
                items.remove(selectedItems.remove(0));
            }
        }
        exitSelectMode();
        ((FavoriteGameActivity) activity).hideEditMode();
    }

    /**
     * Appends without a duplicate check; both callers test contains before calling.
     */
    private void selectItem(int position) {
        selectedItems.add(items.get(getContentPosition(position)));
        // The first selection switches on select mode, so all rows rebind with checkboxes, and
        // asks the activity to show edit mode. Later selections refresh only the one row.
        if (!selectMode) {
            enterSelectMode();
            ((FavoriteGameActivity) activity).showEditMode();
        } else {
            notifyItemChanged(position);
        }

        if (listener != null) {
            listener.onSelectionChanged(getContentCount(null), selectedItems.size());
        }
    }

    /**
     * Removes by equality and refreshes just that row. Select mode stays on even when the
     * selection drops to zero.
     */
    private void deselectItem(int position) {
        selectedItems.remove(items.get(getContentPosition(position)));
        notifyItemChanged(position);

        if (listener != null) {
            listener.onSelectionChanged(getContentCount(null), selectedItems.size());
        }
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Drops the whole selection and rebinds every row so the checkboxes disappear; the listener is
     * not called.
     */
    public void exitSelectMode() {
        selectMode = false;
        selectedItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Leaves the current selection untouched and rebinds every row so the checkboxes appear.
     */
    public void enterSelectMode() {
        selectMode = true;
        notifyDataSetChanged();
    }

    /**
     * total is the value of getContentCount(null), and selected is the size of selectedItems after
     * the change.
     */
    public interface SelectionListener{
        void onSelectionChanged(int total, int selected);
    }
}
