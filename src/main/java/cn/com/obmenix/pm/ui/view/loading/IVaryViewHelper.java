/*
 * Contract for swapping a view in place with another view and back.
 */
package cn.com.obmenix.pm.ui.view.loading;

import android.view.View;

public abstract interface IVaryViewHelper
{
  public abstract View inflateView(int layoutId);

  public abstract void restoreOriginalView();

  public abstract void showView(View view);
}
