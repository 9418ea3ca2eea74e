/*
 * Lets a screen toggle between its original content and a loading view. The loading view is
 * inflated once on first use and reused afterwards through the helper.
 */
package cn.com.obmenix.pm.ui.view.loading;

import android.view.View;

public class VaryViewHelperController
{
  public View currentView;
  public IVaryViewHelper helper;

  public VaryViewHelperController(View view)
  {
    this(new VaryViewHelper(view));
  }

  public VaryViewHelperController(IVaryViewHelper helper)
  {
    this.helper = helper;
  }

  public void showLoadingView()
  {
    if (this.currentView == null)
      this.currentView = this.helper.inflateView(2131493510);
    this.helper.showView(this.currentView);
  }

  public void showOriginalView()
  {
    this.helper.restoreOriginalView();
  }
}
