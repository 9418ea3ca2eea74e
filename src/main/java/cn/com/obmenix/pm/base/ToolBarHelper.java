/*
 * Wraps an activity's content view in a toolbar layout: the constructor inflates one of two frame
 * layouts, inflates one of two toolbar stubs and adds the content into a frame, so getRootView
 * returns the tree to set as content and getToolbar its toolbar.
 */
package cn.com.obmenix.pm.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.com.obmenix.pm.R;

public class ToolBarHelper {
    public View rootView;
    public Toolbar toolbar;

    /**
     * 缓存此Activity现有的布局，该类的目的是在原引布局的基础上，添加Toolbar，并返回修改后的View
     */
    public ToolBarHelper(Context context, View contentView, boolean showShadow, boolean isLce, boolean isCenterToolbar) {
        // Inflated with no parent, so the caller must attach rootView itself, as ToolbarActivity
        // does through setContentView.
        rootView = LayoutInflater.from(context).inflate(isLce ? R.layout.toolbar_view_content_lce : R.layout.toolbar_view_content, null);
        toolbar = ((ViewStub) rootView.findViewById(isCenterToolbar ? R.id.toolbarCenterStub : R.id.toolbarStub)).inflate().findViewById(R.id.toolbar);
        if (isLce) {
            FrameLayout flContent = rootView.findViewById(R.id.flContentLce);
            if (showShadow) {
                // In the LCE layout the shadow goes on the outer flContentLce while the content is
                // added to the inner flContent.
                flContent.setForeground(ContextCompat.getDrawable(context, R.drawable.drop_shadow));
            }

            FrameLayout realContent = rootView.findViewById(R.id.flContent);
            realContent.addView(contentView);
        } else {
            FrameLayout flContent = rootView.findViewById(R.id.flContent);
            if (showShadow) {
                flContent.setForeground(ContextCompat.getDrawable(context, R.drawable.drop_shadow));
            }
            flContent.addView(contentView);
        }
    }

    public View getRootView() {
        return rootView;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
