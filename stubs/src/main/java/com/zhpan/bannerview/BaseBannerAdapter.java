/* Stand-in for the unserved library BannerViewPager (package com.zhpan): only the members this app calls. */
package com.zhpan.bannerview;

/** Makes banner pages: getLayoutId = layout of a page, bindData = bind a page to its data. */
public abstract class BaseBannerAdapter<T> {
    public abstract int getLayoutId(int viewType);

    public abstract void bindData(BaseViewHolder<T> holder, T data, int position, int pageSize);
}
