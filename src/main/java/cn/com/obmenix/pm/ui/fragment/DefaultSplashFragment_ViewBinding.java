/*
 * Binds the splash fragment's three views: the constructor looks up the step text, step layout and
 * progress bar in the given root view and assigns them to the fragment's fields, failing if one is
 * missing. unbind clears those fields and the stored target.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class DefaultSplashFragment_ViewBinding implements Unbinder {
  public DefaultSplashFragment target;

  public DefaultSplashFragment_ViewBinding(DefaultSplashFragment target, View source) {
    this.target = target;

    target.stepTv = Utils.findRequiredViewAsType(source, R.id.step_tv, "field 'stepTv'", TextView.class);
    target.stepLayout = Utils.findRequiredView(source, R.id.step_layout, "field 'stepLayout'");
    target.mpBar = Utils.findRequiredViewAsType(source, R.id.mp_bar, "field 'mpBar'", MaterialProgressBar.class);
  }

  @Override
  public void unbind() {
    DefaultSplashFragment target = this.target;
    // Clearing the target first makes a second unbind throw instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stepTv = null;
    target.stepLayout = null;
    target.mpBar = null;
  }
}
