/*
 * RecyclerView view holder that finds child views of its item view by id or by tag and caches each
 * result, so repeated binds skip the search. Each setter fetches a view through getView, applies
 * one change and returns the holder, so calls chain inside an adapter's convert. Image setters
 * load through Glide with center crop, a loading placeholder, an error image and a cross-fade.
 */
package com.syrorix.base.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.syrorix.base.R;

import java.util.HashMap;
import java.util.Map;

/**
 * RecyclerViewHolder类
 * */
public class CommonRVViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Cache of id lookups. A null result is stored but counts as a miss, so a missing id is
	 * searched again each time.
	 */
	private final SparseArrayCompat<View> views;
	/**
	 * Cache of tag lookups, keyed by the tag string and exposed live through getViewMap.
	 */
	private final Map<String, View> viewMap;

	/**
	 * 把ViewHolder和View绑定
	 * */
	public CommonRVViewHolder(View itemView) {
		super(itemView);
		views = new SparseArrayCompat<View>();
		viewMap = new HashMap<>();
	}

	/**
	 * 这里做了View的缓存，同CommonViewHolder
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View v = views.get(viewId);
		if (v == null) {
			v = itemView.findViewById(viewId);
			views.put(viewId, v);
		}
		// The cast is unchecked, so assigning the result to the wrong view class fails with
		// ClassCastException at the call site.
		return (T) v;
	}

	/**
	 * 设置文本链接
	 * */
	public CommonRVViewHolder linkify(int viewId) {
		// Works on the text already present, so call it after setText. Linkify.ALL makes
		// recognised web addresses, email addresses and phone numbers clickable.
		Linkify.addLinks((TextView) getView(viewId), Linkify.ALL);
		return this;
	}

	/**
	 * 设置背景颜色
	 */
	public CommonRVViewHolder setBackgroundColor(int viewId, int color) {
		// Unlike setText, there is no null check here, so the id must exist in the item layout.
		View view = getView(viewId);
		view.setBackgroundColor(color);
		return this;
	}

	/**
	 * 设置背景资源
	 */
	public CommonRVViewHolder setBackgroundRes(int viewId, int resId) {
		View view = getView(viewId);
		view.setBackgroundResource(resId);
		return this;
	}

	/**
	 * 设置Base64图片
	 * */
	public CommonRVViewHolder setImageBase64(int viewId, String base64) {
		ImageView imageView = getView(viewId);
		// The string is decoded with Base64.DEFAULT into bytes that Glide loads as an image.
		// Malformed input makes Base64.decode throw IllegalArgumentException.
		Glide.with(imageView.getContext()).load(Base64.decode(base64, Base64.DEFAULT))
				.apply(RequestOptions.centerCropTransform().placeholder(R.drawable.base_ic_img_loading)
						.error(R.drawable.base_ic_img_load_error)
						.priority(Priority.NORMAL))
				.transition(DrawableTransitionOptions.withCrossFade())
				.into(imageView);
		return this;
	}


	/**
	 * 设置ImageBitmap
	 */
	public CommonRVViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
		ImageView view = getView(viewId);
		view.setImageBitmap(bitmap);
		return this;
	}

	/**
	 * 设置ImageResource
	 */
	public CommonRVViewHolder setImageResource(int viewId, int resId) {
		ImageView view = getView(viewId);
		view.setImageResource(resId);
		return this;
	}

	/**
	 * 设置ImageUrl
	 */
	public CommonRVViewHolder setImageUrl(int viewId, String url) {
		ImageView imageView = getView(viewId);
		// Loading into the ImageView replaces any earlier Glide request on it, so a recycled row
		// shows the new image rather than a late old one.
		Glide.with(imageView.getContext()).load(url)
				.apply(RequestOptions.centerCropTransform().placeholder(R.drawable.base_ic_img_loading)
						.error(R.drawable.base_ic_img_load_error)
						.priority(Priority.NORMAL))
				.transition(DrawableTransitionOptions.withCrossFade())
				.into(imageView);
		return this;
	}

	/**
	 * 设置点击响应
	 */
	public CommonRVViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
		View view = getView(viewId);
		view.setOnClickListener(listener);
		return this;
	}

	/**
	 * 设置文本
	 */
	public CommonRVViewHolder setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		if (view != null) {
			view.setText(text);
		}
		return this;
	}

	/**
	 * 设置文本颜色
	 */
	public CommonRVViewHolder setTextColor(int viewId, int textColor) {
		TextView view = getView(viewId);
		if (view != null) {
			view.setTextColor(textColor);
		}
		return this;
	}

	/**
	 * 设置显示
	 */
	public CommonRVViewHolder setVisibility(int visibleId, int visibility) {
		View view = getView(visibleId);
		view.setVisibility(visibility);
		return this;
	}

	/**
	 * 设置点击事件
	 */
	public CommonRVViewHolder setOnClickListener(View.OnClickListener listener) {
		itemView.setOnClickListener(listener);
		return this;
	}

	/**
	 * 设置文本
	 */
	public CommonRVViewHolder setText(String tag, CharSequence text) {
		// Skipped when the tag is empty or the text is null, which leaves the old text in place.
		if (!TextUtils.isEmpty(tag) && text != null) {
			TextView view = getView(tag);
			if (view != null) {
				view.setText(text);
			}
		}
		return this;
	}

	/**
	 * 设置文本颜色
	 */
	public CommonRVViewHolder setTextColor(String tag, int textColor) {
		TextView view = getView(tag);
		if (view != null) {
			view.setTextColor(textColor);
		}
		return this;
	}

	/**
	 * 按Tag取得视图
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(String tag) {
		View v = viewMap.get(tag);
		if (v == null) {
			// findViewWithTag matches by equals, so the first view in the tree with an equal tag
			// string is returned.
			v = itemView.findViewWithTag(tag);
			viewMap.put(tag, v);
		}
		return (T) v;
	}

	/**
	 * 返回ViewMap
	 */
	public Map<String, View> getViewMap() {
		return viewMap;
	}

	/**
	 * 膨胀视图并返回之
	 */
	public View inflate(int layoutId) {
		// With a null root, the layout_ attributes on the inflated root are not applied, and the
		// view is not attached anywhere.
		return LayoutInflater.from(itemView.getContext()).inflate(layoutId, null, false);
	}
}
