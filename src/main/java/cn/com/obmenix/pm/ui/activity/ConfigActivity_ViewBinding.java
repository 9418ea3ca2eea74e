/*
 * Binds ConfigActivity's environment radio group, radio buttons, IP and port fields and custom
 * panel from a source view into the activity's fields, and routes clicks on the submit view to
 * target.submit(). unbind() reverses this by nulling those fields and detaching the click
 * listener.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrorix.pms.R;

public class ConfigActivity_ViewBinding implements Unbinder {
  public ConfigActivity target;

  /**
   * Kept so unbind can remove the click listener it installed on the submit view.
   */
  public View submitView;

  public ConfigActivity_ViewBinding(final ConfigActivity target, View source) {
    this.target = target;

    View view;
    target.rg = Utils.findRequiredViewAsType(source, R.id.rg, "field 'rg'", RadioGroup.class);
    target.releaseRb = Utils.findRequiredViewAsType(source, R.id.environment_release, "field 'releaseRb'", AppCompatRadioButton.class);
    target.devRb = Utils.findRequiredViewAsType(source, R.id.environment_dev, "field 'devRb'", AppCompatRadioButton.class);
    target.customRb = Utils.findRequiredViewAsType(source, R.id.environment_custom, "field 'customRb'", AppCompatRadioButton.class);
    target.ipEdit = Utils.findRequiredViewAsType(source, R.id.ip, "field 'ipEdit'", AppCompatEditText.class);
    target.portEdit = Utils.findRequiredViewAsType(source, R.id.port, "field 'portEdit'", AppCompatEditText.class);
    target.customView = Utils.findRequiredView(source, R.id.custom_view, "field 'customView'");
    view = Utils.findRequiredView(source, R.id.submit, "method 'submit'");
    submitView = view;
    // The debouncing listener collapses rapid repeated taps into a single submit call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.submit();
      }
    });
  }

  @Override
  public void unbind() {
    ConfigActivity target = this.target;
    // After the first unbind target is null, so a second call throws; unbind may run only once per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rg = null;
    target.releaseRb = null;
    target.devRb = null;
    target.customRb = null;
    target.ipEdit = null;
    target.portEdit = null;
    target.customView = null;

    // Clearing the listener drops the anonymous listener's reference to the activity.
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
