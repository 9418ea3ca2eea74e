/*
 * Wires the notification settings screen to its activity. The constructor looks up eight widgets
 * in the source view by resource id and stores them in the activity's fields. It also attaches
 * click listeners to seven row layouts, and each listener calls one of the activity's no-argument
 * handler methods. Each clickable row is kept in a field of this binding so that unbind can detach
 * its listener later. unbind clears the widget fields, the listeners and the stored rows, and may
 * run only once; a second call throws IllegalStateException because the target is already null.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syrorix.pms.R;

public class MsgNotificationSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value is how unbind detects that it
   * already ran.
   */
  public MsgNotificationSettingActivity target;

  /**
   * Row views kept only so unbind can remove their click listeners; each is named after the
   * handler it triggers.
   */
  public View viewSoundSetting;

  public View viewMsgSound;

  public View viewSubSound;

  public View viewVibrate;

  public View viewMsgNoticeDetail;

  public View viewSubMsgNoticeVoice;

  public View viewMsgNoticeVoice;

  public MsgNotificationSettingActivity_ViewBinding(final MsgNotificationSettingActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view is not of the given class;
    // the quoted text names the field in that error.
    target.soundCk = Utils.findRequiredViewAsType(source, R.id.sound, "field 'soundCk'", CompoundButton.class);
    target.vibrateCk = Utils.findRequiredViewAsType(source, R.id.vibrate, "field 'vibrateCk'", CompoundButton.class);
    target.msgNoticeDetailCk = Utils.findRequiredViewAsType(source, R.id.cb_msg_notice_detail, "field 'msgNoticeDetailCk'", CompoundButton.class);
    target.msgToneTv = Utils.findRequiredViewAsType(source, R.id.msg_tone, "field 'msgToneTv'", TextView.class);
    target.subSoundSw = Utils.findRequiredViewAsType(source, R.id.sub_sound_sw, "field 'subSoundSw'", CompoundButton.class);
    target.msgSoundSw = Utils.findRequiredViewAsType(source, R.id.msg_sound_sw, "field 'msgSoundSw'", CompoundButton.class);
    // soundLayout is bound as a plain View, so no type check is done for it.
    target.soundLayout = Utils.findRequiredView(source, R.id.sound_layout, "field 'soundLayout'");
    target.subMsgToneTv = Utils.findRequiredViewAsType(source, R.id.sub_msg_tone, "field 'subMsgToneTv'", TextView.class);
    // The shared local is reassigned for each row, so it is copied to its own field before the
    // listener is attached.
    view = Utils.findRequiredView(source, R.id.sound_layout_sound, "method 'onSoundSettingChange'");
    viewSoundSetting = view;
    // The clicked view argument is ignored because the handlers take no parameters; the listener
    // calls the constructor's target parameter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSoundSettingChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.msg_sound_layout, "method 'onMsgSoundSettingChange'");
    viewMsgSound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMsgSoundSettingChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.sub_msg_sound_layout, "method 'onSubSoundSettingChange'");
    viewSubSound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubSoundSettingChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.vibrate_layout, "method 'onVibrateSettingChange'");
    viewVibrate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onVibrateSettingChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_msg_notice_detail_layout, "method 'onMsgNoticeDetailChange'");
    viewMsgNoticeDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMsgNoticeDetailChange();
      }
    });
    view = Utils.findRequiredView(source, R.id.sub_notice_layout, "method 'selectNewSubMsgNoticeVoice'");
    viewSubMsgNoticeVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectNewSubMsgNoticeVoice();
      }
    });
    view = Utils.findRequiredView(source, R.id.msg_notice_layout, "method 'selectNewMsgNoticeVoice'");
    viewMsgNoticeVoice = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectNewMsgNoticeVoice();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying the target to a local first lets its fields be cleared after this.target is already
    // null.
    MsgNotificationSettingActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.soundCk = null;
    target.vibrateCk = null;
    target.msgNoticeDetailCk = null;
    target.msgToneTv = null;
    target.subSoundSw = null;
    target.msgSoundSw = null;
    target.soundLayout = null;
    target.subMsgToneTv = null;

    // Listeners are removed before the references are dropped, so the rows no longer call into the
    // activity once unbound.
    viewSoundSetting.setOnClickListener(null);
    viewSoundSetting = null;
    viewMsgSound.setOnClickListener(null);
    viewMsgSound = null;
    viewSubSound.setOnClickListener(null);
    viewSubSound = null;
    viewVibrate.setOnClickListener(null);
    viewVibrate = null;
    viewMsgNoticeDetail.setOnClickListener(null);
    viewMsgNoticeDetail = null;
    viewSubMsgNoticeVoice.setOnClickListener(null);
    viewSubMsgNoticeVoice = null;
    viewMsgNoticeVoice.setOnClickListener(null);
    viewMsgNoticeVoice = null;
  }
}
