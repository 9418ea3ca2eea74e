/*
 * Connects the announcement screen's two views to its fields and forwards each completed text
 * change in the edit field to onAnntTextChanged. unbind reverses this by clearing the fields and
 * detaching the same watcher instance.
 */
package cn.com.obmenix.pm.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

public class DiscussAnntEditActivity_ViewBinding implements Unbinder {
  public DiscussAnntEditActivity target;

  public View anntEditView;

  public TextWatcher anntTextWatcher;

  public DiscussAnntEditActivity_ViewBinding(final DiscussAnntEditActivity target, View source) {
    this.target = target;

    View view;
    target.sizeTv = Utils.findRequiredViewAsType(source, R.id.sizeTv, "field 'sizeTv'", TextView.class);
    // The description string is used only in the error raised when the required view is absent
    // from the layout.
    view = Utils.findRequiredView(source, R.id.anntEdit, "field 'anntEdit' and method 'onAnntTextChanged'");
    target.anntEdit = Utils.castView(view, R.id.anntEdit, "field 'anntEdit'", EditText.class);
    // The view and watcher are kept so unbind can remove exactly this listener later.
    anntEditView = view;
    anntTextWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
        target.onAnntTextChanged(p0);
      }
    };
    ((TextView) view).addTextChangedListener(anntTextWatcher);
  }

  @Override
  public void unbind() {
    DiscussAnntEditActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sizeTv = null;
    target.anntEdit = null;

    ((TextView) anntEditView).removeTextChangedListener(anntTextWatcher);
    anntTextWatcher = null;
    anntEditView = null;
  }
}
