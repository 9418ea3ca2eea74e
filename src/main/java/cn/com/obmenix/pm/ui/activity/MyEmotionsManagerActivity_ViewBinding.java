/*
 * Binds the emotions screen's grid and snackbar anchor from the source view into the activity's
 * fields. unbind nulls both fields and the stored target, and a second unbind throws
 * IllegalStateException.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.GridView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.syrorix.pms.R;

public class MyEmotionsManagerActivity_ViewBinding implements Unbinder {
  public MyEmotionsManagerActivity target;

  public MyEmotionsManagerActivity_ViewBinding(MyEmotionsManagerActivity target, View source) {
    this.target = target;

    target.gridView = Utils.findRequiredViewAsType(source, R.id.gridView, "field 'gridView'", GridView.class);
    // view is bound as a plain View, with no type check.
    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
  }

  @Override
  public void unbind() {
    MyEmotionsManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridView = null;
    target.view = null;
  }
}
