/*
 * Recycler adapter base whose row holders wrap a ViewBinding. Subclasses create the binding in
 * `createBinding` for each view type, and the holder uses the binding's root view as its item
 * view. `onBindViewHolder` is empty here, so subclasses bind the data by reading the binding back
 * from the holder.
 */
package cn.com.obmenix.pm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;

import java.util.List;

/**
 * 基类
 */
public abstract class BaseViewBindingAdapter<E> extends BaseViewAdapter<E> {

    public BaseViewBindingAdapter(Context context, List<E> listDatas) {
        super(context, listDatas);
    }

    @Override
    public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseBindingHolder baseBindingHolder = new BaseBindingHolder(createBinding(inflater, parent, viewType));
        // The holder's position field is given the view type here, not the adapter position.
        baseBindingHolder.setPosition(viewType);
        return baseBindingHolder;
    }

    @Override
    public void onBindViewHolder(CacheViewHolder viewHolder, int position) {
    }

    public abstract ViewBinding createBinding(LayoutInflater inflater, ViewGroup parent, int viewType);

    public static class BaseBindingHolder extends CacheViewHolder {
        public final ViewBinding binding;
        public int position;

        public BaseBindingHolder(ViewBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        void setPosition(int position) {
            this.position = position;
        }

        /**
         * The cast is unchecked: the caller's chosen binding type is not verified here, and a
         * mismatch fails with ClassCastException where the result is used.
         */
        @SuppressWarnings("unchecked")
        public <VB extends ViewBinding> VB getBinding() {
            return (VB) binding;
        }
    }
}
