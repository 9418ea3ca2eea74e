/*
 * ListView row holder. get either inflates a new row view and stores the holder in that view's
 * tag, or reads the holder back from the tag of a recycled view. getView caches child views by id,
 * and the setters use it to change a child and return the holder for chaining.
 */
package com.syrorix.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.syrorix.base.R;

/**
 * ViewHolder工具类
 * */
public class CommonViewHolder {
	private Context context;
	private View convertView;

	/**
	 * The row currently shown; get overwrites it whenever the view is reused.
	 */
	private int position;
	private LayoutInflater inflater;
	private final SparseArray<View> views;

	/**
	 * 构造方法
	 */
	private CommonViewHolder(Context context, LayoutInflater inflater, ViewGroup parent, int itemLayoutId, int position) {
		this.context = context;
		this.position = position;
		this.inflater = inflater;
		this.views = new SparseArray<>();
		// attachToRoot is false: the parent supplies layout params, but the ListView itself adds
		// the row.
		this.convertView = inflater.inflate(itemLayoutId, parent, false);
		// The tag lets get recover this holder from a recycled convertView.
		this.convertView.setTag(this);
	}

	/**
	 * 获取实例
	 */
	public static CommonViewHolder get(Context context, LayoutInflater inflater, View convertView, ViewGroup parent, int layoutId, int position) {
		// A recycled view reuses its holder, so position is updated to the row now shown.
		if (convertView == null) {
			return new CommonViewHolder(context, inflater, parent, layoutId, position);
		} else {
			// Expects the tag set by the constructor; any other tag on a recycled view throws
			// ClassCastException.
			CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
			holder.position = position;
			return holder;
		}
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = views.get(viewId);
		if (view == null) {
			// A child missing from the layout gives null, which is stored but searched again next
			// time because null counts as a miss.
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return (T) view;
	}

	/**
	 * 为ImageView设置Bitmap数据
	 */
	public CommonViewHolder setImageBitmap(int viewId, Bitmap bm) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bm);
		return this;
	}

	/**
	 * 为ImageView设置ResourceID
	 */
	public CommonViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	/**
	 * 为ImageView设置Url
	 */
	public CommonViewHolder setImageUrl(int viewId, String url) {
		ImageView view = getView(viewId);
		Glide.with(view.getContext()).load(url)
				.apply(RequestOptions.centerCropTransform().placeholder(R.drawable.base_ic_img_loading)
						.error(R.drawable.base_ic_img_load_error)
						.priority(Priority.NORMAL))
				.transition(DrawableTransitionOptions.withCrossFade())
				.into(view);
		return this;
	}

	/**
	 * 向View中填充文本
	 */
	public CommonViewHolder setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}

	/**
	 * 获取View
	 */
	public View getConvertView() {
		return convertView;
	}

	/**
	 * 获取位置
	 */
	public int getPosition() {
		return position;
	}

	/**
	 * inflate一个View
	 */
	public View inflate(int layoutId) {
		// Uses the inflater captured at creation. With a null root, the layout's root layout_
		// attributes are ignored.
		return inflater.inflate(layoutId, null, false);
	}
}
