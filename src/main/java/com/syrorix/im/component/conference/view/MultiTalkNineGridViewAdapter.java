package com.syrorix.im.component.conference.view;

import android.content.Context;
import android.view.View;

/**
 * Supplies grid cells: onCreateView builds an empty cell, and onDisplayView binds one item to a
 * cell.
 */
public interface MultiTalkNineGridViewAdapter<T> {

    /**
     * 创建view
     */
    View onCreateView(Context context);

    /**
     * 负责将view渲染成data数据的样子
     */
    void onDisplayView(Context context, View view, T data);

}
