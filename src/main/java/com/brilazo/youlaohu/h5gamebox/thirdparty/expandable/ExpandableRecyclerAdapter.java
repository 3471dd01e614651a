package com.brilazo.youlaohu.h5gamebox.thirdparty.expandable;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.brilazo.youlaohu.h5gamebox.adapter.parallax.ParallaxState;
import com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.holder.ChildViewHolder;
import com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.holder.ParentViewHolder;
import com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.model.ExpandableGroup;
import com.brilazo.youlaohu.h5gamebox.thirdparty.expandable.model.ExpandableWrapper;
import com.brilazo.youlaohu.h5gamebox.thirdparty.list.PagedListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter based on {@link PagedListAdapter} whose parent items can be expanded
 * and collapsed to show or hide their children.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
		extends PagedListAdapter implements ParentViewHolder.ExpandCollapseListener {
	protected List<? extends ExpandableGroup> groups;
	private final String			tag	= "ExpandableRecyclerAdapter";
	protected ItemRangeListener		rangeListener;
	protected List<RecyclerView>	recyclerViews;

	public interface ItemRangeListener {
		void onRangeInserted(int positionStart, int itemCount);

		void onRangeRemoved(int positionStart, int itemCount);
	}

	public ExpandableRecyclerAdapter(Activity activity, RecyclerView recyclerView, View headerView, View footerView) {
		super(activity, recyclerView, headerView, footerView);
		recyclerViews = new ArrayList<RecyclerView>();
	}

	/**
	 * Implementation should create the {@link ParentViewHolder} for the given
	 * viewType.
	 */
	public abstract PVH createParentViewHolder(ViewGroup parentViewGroup, int viewType);

	/**
	 * Implementation should create the {@link ChildViewHolder} for the given
	 * viewType.
	 */
	public abstract CVH createChildViewHolder(ViewGroup childViewGroup, int viewType);

	/**
	 * Implementation should call the binding methods of the PVH, passing in the
	 * parent item at the specified position.
	 * 
	 * @param parentViewHolder
	 *            Already created-view-holder for a Parent
	 * @param flatParentPosition
	 *            This is the position of the Parent in the list being used to
	 *            populate the RecyclerView
	 * @param parent
	 *            The parent instance corresponding to the flatParentPosition
	 */
	public abstract void bindParentViewHolder(PVH parentViewHolder, int flatParentPosition, ExpandableGroup parent);

	/**
	 * Implementation should call the binding methods of the CVH, passing in the
	 * child item at the specified position.
	 * 
	 * @param childViewHolder
	 *            Already-created ViewHolder for a Child
	 * @param flatChildPosition
	 *            This is the position of the Child in the list being used to
	 *            populate the RecyclerView
	 * @param child
	 *            The child instance corresponding to the flatChildPosition
	 */
	public abstract void bindChildViewHolder(CVH childViewHolder, int flatChildPosition, Object child);

	@Override
	public void setItems(List list) {
		if (groups != null) {
			groups.clear();
			super.items = ListFlattener.flatten(groups);
			notifyDataSetChanged();
		} else {
			groups = new ArrayList<>();
		}
		if (list != null && list.size() > 0) {
			groups.addAll(list);
			super.items = ListFlattener.flatten(groups);
			notifyDataSetChanged();
		}
	}

	@Override
	public void addData(List list) {
		if (groups==null){
			groups = new ArrayList<>();
		}
		if(super.items==null){
			super.items = new ArrayList<>();
		}
		if (list == null || list.size() == 0) return;
		int pos =super.items == null ? 0 : super.items.size();
		groups.addAll(list);
		// appended groups start collapsed, so only their wrappers are added
		List<Object> datas = new ArrayList<>();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ExpandableGroup group= (ExpandableGroup) list.get(i) ;
			ExpandableWrapper wrapper = new ExpandableWrapper(group);
			datas.add(wrapper);
		}
		super.items.addAll(datas);
		notifyItemRangeInserted(pos, size);

	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		recyclerViews.add(recyclerView);
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
		recyclerViews.remove(recyclerView);
	}

	public void setRangeListener(ItemRangeListener rangeListener) {
		this.rangeListener = rangeListener;
	}

	@Override
	public int getViewType(int position, boolean notLast) {
		final Object object = getItem(position);
		if (object instanceof ExpandableWrapper) {
			return getParentViewType(position);
		} else if (object != null) {
			return getChildViewType(position);
		} else {
			throw new IllegalStateException("Null object added");
		}

	}

	@Override
	public int getContentCount(ParallaxState state) {
		return super.items == null ? 0 : super.items.size();
	}

	@Override
	public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, ParallaxState state, int viewType) {
		RecyclerView.ViewHolder holder = null;
		if (viewType >= 50) {
			holder = createParentViewHolder(parent, viewType);
			((PVH) holder).setListener(this);
		} else if (viewType >= 1) {
			holder = createChildViewHolder(parent, viewType);
		} else {
			throw new IllegalStateException("Incorrect ViewType found");
		}
		return holder;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onBindContentViewHolder(RecyclerView.ViewHolder holder, ParallaxState state, int position) {
		final Object listItem = getItem(position);
		if (listItem instanceof ExpandableWrapper) {
			PVH parentViewHolder = (PVH) holder;
			if (parentViewHolder.isExpandable()) {
				parentViewHolder.bindClickListener();
			}
			ExpandableWrapper parent = (ExpandableWrapper) listItem;
			parentViewHolder.setExpanded(parent.isExpanded());
			bindParentViewHolder(parentViewHolder, position, parent.getGroup());
		} else if (listItem != null) {
			bindChildViewHolder((CVH) holder, position, listItem);
		} else {
			throw new IllegalStateException("Incorrect ViewHolder found");
		}
	}

	protected int getParentViewType(int position) {
		return 50;
	}

	protected int getChildViewType(int position) {
		return 1;
	}

	private void expandItem(ExpandableWrapper parent, int parentItemIndex, boolean notify) {

		if (parent.isExpanded()) {
			return;
		}
		parent.setExpanded(true);
		List<?> childrenItems = parent.getChildItems();
		if (childrenItems != null) {
			int children = childrenItems.size();
			for (int i = 0; i < children; i++) {
				Object child = childrenItems.get(i);
				super.items.add(parentItemIndex + i + 1, child);
			}
			notifyItemRangeInserted(parentItemIndex + 1, children);
		}
		if (notify && rangeListener != null) {
			int numberOfViewTypes = countChildItemsBefore(parentItemIndex);
			rangeListener.onRangeInserted(parentItemIndex - numberOfViewTypes, parentItemIndex);
		}
	}

	private void collapseItem(ExpandableWrapper parent, int parentItemIndex, boolean notify) {

		if (!parent.isExpanded()) {
			return;
		}

		parent.setExpanded(false);
		List<?> childrenItems = parent.getChildItems();
		if (childrenItems != null) {
			int children = childrenItems.size();
			for (int i = children - 1; i >= 0; i--) {
				super.items.remove(parentItemIndex + i + 1);
			}
			notifyItemRangeRemoved(parentItemIndex + 1, children);
		}
		if (notify && rangeListener != null) {
			int numberOfViewTypes = countChildItemsBefore(parentItemIndex);
			rangeListener.onRangeRemoved(parentItemIndex - numberOfViewTypes, parentItemIndex);
		}
	}

	/**
	 * Counts the child items that come before the given position.
	 *
	 * @param parentItemIndex
	 *            the position of the parent item
	 * @return the number of child items before that position
	 */
	private int countChildItemsBefore(int parentItemIndex) {
		int count = 0;
		if (parentItemIndex == 0)
			return count;
		for (int i = 0; i < parentItemIndex; i++) {
			if (!(getItem(i) instanceof ExpandableWrapper)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public void onParentExpanded(int position) {
		final Object object = getItem(position);
		if (object instanceof ExpandableWrapper) {
			expandItem((ExpandableWrapper) object, position, true);
		}
	}

	@Override
	public void onParentCollapsed(int position) {
		final Object object = getItem(position);
		if (object instanceof ExpandableWrapper) {
			collapseItem((ExpandableWrapper) object, position, true);
		}
	}

	protected Object getItem(int position) {
		return position >= 0 && position < super.items.size() ? super.items.get(position) : null;
	}
}
