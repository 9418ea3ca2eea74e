/*
 * Wires DiscussManageActivity's layout into the activity. The constructor looks up three switches
 * and two clickable rows in the source view, stores the switches on the target, and routes checked
 * changes to onSwitchChanged and row clicks to toManageTransfer or toSpeakerSetting. Each
 * looked-up view is also kept in a field of this binding, so that unbind can detach every listener
 * and drop every reference. unbind can succeed only once after construction.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrorix.pms.R;

public class DiscussManageActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, where null marks the binding as released. The listeners capture the final
   * constructor parameter, not this field.
   */
  public DiscussManageActivity target;

  public View searchSwitchView;

  public View inviteSwitchView;

  public View quitSwitchView;

  public View transferView;

  public View speakerSettingView;

  @UiThread
  public DiscussManageActivity_ViewBinding(final DiscussManageActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with an exception naming the quoted field and method when the id is
    // absent, so a layout lacking any of these five ids fails here at construction.
    view = Utils.findRequiredView(source, R.id.searchSwitch, "field 'searchSwitch' and method 'onSwitchChanged'");
    target.searchSwitch = Utils.castView(view, R.id.searchSwitch, "field 'searchSwitch'", SwitchCompat.class);
    searchSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSwitchChanged(p0,p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.inviteSwitch, "field 'inviteSwitch' and method 'onSwitchChanged'");
    target.inviteSwitch = Utils.castView(view, R.id.inviteSwitch, "field 'inviteSwitch'", SwitchCompat.class);
    inviteSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSwitchChanged(p0,p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.quitSwitch, "field 'quitSwitch' and method 'onSwitchChanged'");
    target.quitSwitch = Utils.castView(view, R.id.quitSwitch, "field 'quitSwitch'", SwitchCompat.class);
    quitSwitchView = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onSwitchChanged(p0,p1);
      }
    });
    // The speakerSession row is bound only for its click, so no field is set on the activity for
    // it.
    view = Utils.findRequiredView(source, R.id.speakerSession, "method 'toManageTransfer'");
    transferView = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap does not run
    // toManageTransfer twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toManageTransfer();
      }
    });
    view = Utils.findRequiredView(source, R.id.discussSpeakerSession, "method 'toSpeakerSetting'");
    speakerSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toSpeakerSetting();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscussManageActivity target = this.target;
    // A second call fails here instead of clearing the listeners again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.searchSwitch = null;
    target.inviteSwitch = null;
    target.quitSwitch = null;

    ((CompoundButton) searchSwitchView).setOnCheckedChangeListener(null);
    searchSwitchView = null;
    ((CompoundButton) inviteSwitchView).setOnCheckedChangeListener(null);
    inviteSwitchView = null;
    ((CompoundButton) quitSwitchView).setOnCheckedChangeListener(null);
    quitSwitchView = null;
    transferView.setOnClickListener(null);
    transferView = null;
    speakerSettingView.setOnClickListener(null);
    speakerSettingView = null;
  }
}
