/*
 * RecyclerView adapter backed by a database Cursor instead of a list. The row count is the
 * cursor's count. Before each bind, getItem moves the shared cursor to that row, and convert reads
 * the current row from it. swapCursor closes the old cursor, installs the new one and refreshes
 * all rows.
 */
package com.syrorix.base.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syrorix.base.R;

/**
 * 适用于RecyclerView的Adapter
 * 定制Cursor
 * */
public abstract class CommonRVCursorAdapter extends RecyclerView.Adapter<CommonRVViewHolder> {
	public Context context;
	public LayoutInflater inflater = null;
	private Cursor cursor = null;
	public int itemLayoutId = -1;
	private final int VIEW_ITEM = 1;
	private final int VIEW_FOOTER = 0;
	private int checkedPosition = -1;

	/**
	 * 构造
	 * */
	public CommonRVCursorAdapter(Context context, Cursor cursor, int itemLayoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.cursor = cursor;
		this.itemLayoutId = itemLayoutId;
	}

	/**
	 * 获取具体一项
	 * */
	public Cursor getItem(int position) {
		// The same cursor object is returned for every position, so its row is valid only until
		// the next getItem call moves it.
		if (this.cursor != null && !this.cursor.isClosed()) {
			this.cursor.moveToPosition(position);
		}

		return this.cursor;
	}

	/**
	 * 关闭旧游标并替换为新游标
	 */
	public void swapCursor(Cursor cursor) {
		// The adapter owns its cursor: the old one is closed here, so whoever held it must not
		// read it afterwards.
		if (this.cursor != null) {
			this.cursor.close();
			this.cursor = null;
		}

		this.cursor = cursor;

		// A full refresh, since the new cursor can differ in size and content. A null cursor gives
		// zero rows.
		notifyDataSetChanged();
	}

	/**
	 * 绑定数据到视图
	 * */
	@Override
	public void onBindViewHolder(CommonRVViewHolder holder, int position) {
		if (holder == null) {
			return;
		}

		if (getItemViewType(position) == VIEW_ITEM) {
			convert(position, holder, getItem(position));
		}
	}

	/**
	 * 按视图类型加载不同的布局
	 */
	@Override
	public CommonRVViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		CommonRVViewHolder holder;

		if (recyclerView == null && parent instanceof RecyclerView) {
			recyclerView = (RecyclerView) parent;
		}

		// The VIEW_FOOTER branch is reached only if a subclass overrides getItemViewType to return
		// 0.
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

		return holder;
	}

	/**
	 * 由子类定义实现类似于单纯ListView Adapter中getView的功能
	 */
	public abstract void convert(int position, CommonRVViewHolder holder, Cursor cursor);

	/**
	 * 获取当前选中的Item位置
	 */
	public int getCheckedPosition() {
		return checkedPosition;
	}

	/**
	 * 获取游标对象
	 */
	public Cursor getCursor() {
		return this.cursor;
	}

	/**
	 * 获取数据大小
	 */
	@Override
	public int getItemCount() {
		return cursor != null ? cursor.getCount() : 0;
	}

	/**
	 * 返回项布局ID
	 * */
	public int getItemLayoutId() {
		return itemLayoutId;
	}

	/**
	 * 始终返回列表数据类型 VIEW_ITEM
	 */
	@Override
	public int getItemViewType(int position) {
		return VIEW_ITEM;
	}

	/**
	 * 设置选中的位置（如果有需要）
	 */
	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
	}

	/**
	 * 设置项布局ID
	 * */
	public void setItemLayoutId(int itemLayoutId) {
		this.itemLayoutId = itemLayoutId;
	}

	private RecyclerView recyclerView = null;
}
