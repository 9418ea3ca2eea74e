/*
 * LinearLayout that inflates a fixed layout resource into itself from each constructor, so it can
 * be created in code or from XML.
 */
package cn.com.obmenix.pm.ui.view.paging;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LoadingView extends LinearLayout
{
  public LoadingView(Context context)
  {
    super(context);
    initLayout();
  }

  public LoadingView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initLayout();
  }

  public final void initLayout()
  {
    LinearLayout.inflate(getContext(), 2131493305, this);
  }
}
