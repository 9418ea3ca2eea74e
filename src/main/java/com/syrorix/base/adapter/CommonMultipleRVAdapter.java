/*
 * RecyclerView adapter whose item layout is chosen per view type from a map given at construction.
 * Subclasses fill each row in convert. add, remove and clear edit the backing list while holding a
 * lock on it, then send the matching insert, remove or full-change notice. The RecyclerView is
 * captured from the first parent seen in onCreateViewHolder, so addFooter can scroll to the null
 * element it appends.
 */
package com.syrorix.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Map;

/**
 * 适用于RecyclerView的Adapter
 * 支持多种对应不同类型的ViewHolder
 * */
public abstract class CommonMultipleRVAdapter<T> extends RecyclerView.Adapter<CommonRVViewHolder> {
	public Context context;
	public LayoutInflater inflater;
	public final List<T> datas;
	/**
	 * Maps view type to layout resource id and needs an entry for every type getItemViewType
	 * returns.
	 */
	private Map<Integer, Integer> itemLayouts;
	private final int VIEW_ITEM = 1;
	private final int VIEW_FOOTER = 99;
	private int checkedPosition = -1;
	private RecyclerView recyclerView;

	/**
	 * 构造方法
	 */
	public CommonMultipleRVAdapter(Context context, List<T> data, Map<Integer, Integer> itemLayouts) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.datas = data;
		this.itemLayouts = itemLayouts;
	}

	/**
	 * 末尾添加指定项
	 */
	public boolean add(T object) {
		if (datas != null) {
			synchronized (datas) {
				// The size before adding is the new element's index: with 3 items, the insert is
				// reported at 3.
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
	 * 在列表末尾添加一项null，并使RecyclerView平滑滚动到末尾
	 */
	public void addFooter() {
		add(null);

		// recyclerView is only set once a view holder has been created, so before that no scroll
		// happens.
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
		// An empty list returns null unchanged. removeFooter on an empty list passes -1 and gets
		// this null without touching the list. Any other out-of-range index throws from
		// List.remove.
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
	 * 移除末尾项
	 */
	public void removeFooter() {
		if (datas != null) {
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

		// Every row is passed to convert, including a null footer element, so convert must accept
		// a null item.
		convert(position, holder, datas.get(position));
	}

	/**
	 * 按视图类型加载对应的布局
	 */
	@Override
	public CommonRVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// get(viewType) is unboxed to int, so a type missing from itemLayouts throws
		// NullPointerException.
		CommonRVViewHolder holder = (new CommonRVViewHolder(inflater.inflate(this.itemLayouts.get(viewType), parent, false)));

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
	public abstract void convert(int position, CommonRVViewHolder helper, T item);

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
	 * 设置选中的位置（如果有需要）
	 */
	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}
}
