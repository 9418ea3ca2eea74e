/*
 * Base ListView adapter over a list. getView gets a reused or newly inflated CommonViewHolder for
 * the row, hands it and the row's item to the subclass's convert, then returns the holder's view.
 * A null list shows as zero rows.
 */
package com.syrorix.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 适用于ListView的Adapter
 * */
public abstract class CommonAdapter<T> extends BaseAdapter {

	public Context context;
	public List<T> datas;
	public final int itemLayoutId;
	public LayoutInflater inflater;

	/**
	 * 构造方法
	 */
	public CommonAdapter(Context context, List<T> data, int itemViewResourceId) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.datas = data;
		this.itemLayoutId = itemViewResourceId;
	}

	@Override
	public int getCount() {
		return datas != null ? datas.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return datas != null ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The row index doubles as the id, so a row's id changes when items are inserted or
		// removed above it.
		return position;
	}

	//getView作为convert的唯一调用者
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CommonViewHolder viewHolder = getViewHolder(position, convertView, parent);
		// convert runs for recycled views too, so any field it leaves unset keeps the value from
		// the row shown before.
		convert(position, viewHolder, getItem(position));
		return viewHolder.getConvertView();
	}

	//类似于RecyclerView中onCreateViewHolder的作用
	private CommonViewHolder getViewHolder(int position, View convertView, ViewGroup parent) {
		return CommonViewHolder.get(context, inflater, convertView, parent, itemLayoutId, position);
	}

	/**
	 * 抽象方法给实际使用时填充分支逻辑
	 */
	public abstract void convert(int position, CommonViewHolder holder, T bean);
}
