/*
 * Swaps a view in its parent's slot with another view and can put the original back. The first
 * showView call records the original's parent, child index and layout params. Every later swap
 * removes whatever sits at that index and inserts the new view there with the same params.
 */
package cn.com.obmenix.pm.ui.view.loading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class VaryViewHelper
  implements IVaryViewHelper
{
  public View currentView;
  public int index;
  public ViewGroup.LayoutParams lp;
  public View originalView;
  public ViewGroup parentView;

  public VaryViewHelper(View view)
  {
    this.originalView = view;
  }

  // Remembers the parent, the position and the layout params of the original view
  public final void saveOriginalViewInfo()
  {
    this.lp = this.originalView.getLayoutParams();
    if (this.originalView.getParent() != null)
      this.parentView = ((ViewGroup)this.originalView.getParent());
    else
      this.parentView = ((ViewGroup)this.originalView.getRootView().findViewById(android.R.id.content));
    int count = this.parentView.getChildCount();
    for (int i = 0; i < count; i++)
    {
      if (this.originalView == this.parentView.getChildAt(i))
      {
        this.index = i;
        break;
      }
    }
    this.currentView = this.originalView;
  }

  @Override
  public View inflateView(int layoutId)
  {
    // Inflates with a null root, so the returned view carries no layout params; showView supplies
    // the original's params instead.
    return LayoutInflater.from(this.originalView.getContext()).inflate(layoutId, null);
  }

  @Override
  public void restoreOriginalView()
  {
    showView(this.originalView);
  }

  @Override
  public void showView(View view)
  {
    if (this.parentView == null)
      saveOriginalViewInfo();
    this.currentView = view;
    if (this.parentView.getChildAt(this.index) != view)
    {
      ViewGroup oldParent = (ViewGroup)view.getParent();
      if (oldParent != null)
        oldParent.removeView(view);
      this.parentView.removeViewAt(this.index);
      this.parentView.addView(view, this.index, this.lp);
    }
  }
}
