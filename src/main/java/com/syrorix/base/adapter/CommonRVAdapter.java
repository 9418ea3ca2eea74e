/*
 * RecyclerView adapter with a single item layout, where a null element marks a footer row that
 * uses the base_item_progress layout. getItemViewType reports null elements as VIEW_FOOTER,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder calls convert only for
 * real items, so convert never receives null. addFooter and removeFooter append and drop an
 * element at the end. Other edits keep the list and the notifications in step under a lock on the
 * list.
 */
package com.syrorix.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syrorix.base.R;

import java.util.List;

/**
 * 适用于RecyclerView的Adapter
 * */
public abstract class CommonRVAdapter<T> extends RecyclerView.Adapter<CommonRVViewHolder> {
	public Context context;
	public LayoutInflater inflater;
	public final List<T> datas;
	public int itemLayoutId;
	private final int VIEW_ITEM = 1;
	private final int VIEW_FOOTER = 99;
	/**
	 * Starts at -1. The adapter only stores this value for subclasses and callers.
	 */
	private int checkedPosition = -1;
	private RecyclerView recyclerView;

	/**
	 * 构造方法
	 */
	public CommonRVAdapter(Context context, List<T> data, int itemLayoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.datas = data;
		this.itemLayoutId = itemLayoutId;
	}

	/**
	 * 末尾添加指定项
	 */
	public boolean add(T object) {
		if (datas != null) {
			synchronized (datas) {
				int count = datas.size();
				if (datas.add(object)) {
					notifyItemInserted(count);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 在列表末尾添加一项null作为显示ProgressBar使用，并使RecyclerView平滑滚动到末尾
	 */
	public void addFooter() {
		// add reports the insert at the old size, and the scroll then targets the new last index,
		// which is the footer: with 5 items the footer lands at 5 and is scrolled to.
		add(null);

		if (recyclerView != null) {
			recyclerView.smoothScrollToPosition(datas.size() - 1);
		}
	}

	/**
	 * 清除数据
	 */
	public void clear() {
		if (datas != null && datas.size() > 0) {
			synchronized (datas) {
				datas.clear();
				notifyDataSetChanged();
			}
		}
	}

	/**
	 * 移除指定项
	 */
	public T remove(int position) {
		if (datas != null && datas.size() > 0) {
			synchronized (datas) {
				T result = datas.remove(position);
				notifyItemRemoved(position);
				return result;
			}
		}
		return null;
	}

	/**
	 * 移除ProgressBar
	 */
	public void removeFooter() {
		if (datas != null) {
			// Drops the last element whether it is null or not. An empty list passes -1, and
			// remove returns null without change.
			remove(datas.size() - 1);
		}
	}

	/**
	 * 按照指定的数据和ViewHolder填入之
	 */
	@Override
	public void onBindViewHolder(CommonRVViewHolder holder, int position) {
		if (holder == null) {
			return;
		}

		// Footer rows get no convert call; their progress layout needs no data.
		if (getItemViewType(position) == VIEW_ITEM) {
			convert(position, holder, datas.get(position));
		}
	}

	/**
	 * 按视图类型加载不同的布局
	 */
	@Override
	public CommonRVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CommonRVViewHolder holder;

		switch (viewType) {
			case VIEW_ITEM:
				holder = new CommonRVViewHolder(inflater.inflate(itemLayoutId, parent, false));
				break;
			case VIEW_FOOTER:
				holder = new CommonRVViewHolder(inflater.inflate(R.layout.base_item_progress, parent, false));
				break;
			default:
				holder = new CommonRVViewHolder(inflater.inflate(itemLayoutId, parent, false));
				break;
		}

		if (recyclerView == null && parent instanceof RecyclerView) {
			recyclerView = (RecyclerView) parent;
		}

		return holder;
	}

	/**
	 * 在指定位置添加元素
	 */
	public void add(int location, T object) {
		if (datas != null) {
			synchronized (datas) {
				datas.add(location, object);
				notifyItemInserted(location);
			}
		}
	}

	/**
	 * 由子类定义实现类似于单纯ListView Adapter中getView的功能
	 */
	public abstract void convert(int position, CommonRVViewHolder holder, T bean);

	/**
	 * 获取当前选中的Item位置
	 */
	public int getCheckedPosition() {
		return checkedPosition;
	}

	/**
	 * 获取数据大小
	 */
	@Override
	public int getItemCount() {
		return datas != null ? datas.size() : 0;
	}

	/**
	 * 返回是添加项还是列表数据 VIEW_FOOTER or VIEW_ITEM
	 */
	@Override
	public int getItemViewType(int position) {
		// For [a, b, null], positions 0 and 1 give VIEW_ITEM (1) and position 2 gives VIEW_FOOTER
		// (99).
		return isFooter(position) ? VIEW_FOOTER : VIEW_ITEM;
	}

	/**
	 * 返回指定位置项是否为Footer（数据为null）
	 */
	public boolean isFooter(int position) {
		// A null element anywhere, not only at the end, counts as a footer.
		return datas.get(position) == null;
	}

	/**
	 * 设置选中的位置（如果有需要）
	 */
	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}

	/**
	 * 传入资源ID
	 */
	public void setItemLayoutId(int itemLayoutId) {
		// Affects only holders created afterwards. Rows already inflated keep their layout.
		this.itemLayoutId = itemLayoutId;
	}
}
