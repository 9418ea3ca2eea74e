/*
 * Binds MeetingCreateActivity's view fields to the views in its layout and routes clicks on six
 * views to the activity's handler methods; unbind undoes both. Each lookup goes through
 * ButterKnife's required-view helpers, which throw with the field or method name when an id is
 * missing or has the wrong type, so a broken layout fails as soon as the screen is bound. Clicks
 * pass through DebouncingOnClickListener, which ignores repeat clicks that arrive in quick
 * succession.
 */
package cn.com.obmenix.pm.meeting.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import segmented_control.widget.custom.android.com.segmentedcontrol.SegmentedControl;

public class MeetingCreateActivity_ViewBinding implements Unbinder {
  public MeetingCreateActivity target;

  /**
   * Views that carry listeners are kept here so unbind can detach them; the join and
   * add-attachment views are also stored on the activity.
   */
  public View viewJoinExt;

  public View viewAddAttachment;

  public View viewSelectRoom;

  public View viewSelectTime;

  public View viewSelectRemindTime;

  public View viewCommit;

  public MeetingCreateActivity_ViewBinding(final MeetingCreateActivity target, View source) {
    this.target = target;

    // One reused local for views that need both a field assignment and a listener.
    View view;
    target.subjectEditText = Utils.findRequiredViewAsType(source, R.id.subject_edit_text, "field 'subjectEditText'", AppCompatEditText.class);
    target.remarkEditText = Utils.findRequiredViewAsType(source, R.id.remark_edit_text, "field 'remarkEditText'", AppCompatEditText.class);
    target.typeTv = Utils.findRequiredViewAsType(source, R.id.type_tv, "field 'typeTv'", TextView.class);
    target.roomTv = Utils.findRequiredViewAsType(source, R.id.room_tv, "field 'roomTv'", TextView.class);
    target.timeTv = Utils.findRequiredViewAsType(source, R.id.time_tv, "field 'timeTv'", TextView.class);
    target.joinControl = Utils.findRequiredViewAsType(source, R.id.join_control, "field 'joinControl'", SegmentedControl.class);
    view = Utils.findRequiredView(source, R.id.join_ext_view, "field 'joinExtView' and method 'selectJoinTypeUser'");
    target.joinExtView = view;
    viewJoinExt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectJoinTypeUser();
      }
    });
    target.joinExtLabelTv = Utils.findRequiredViewAsType(source, R.id.join_ext_label_tv, "field 'joinExtLabelTv'", TextView.class);
    target.remindTv = Utils.findRequiredViewAsType(source, R.id.remind_tv, "field 'remindTv'", TextView.class);
    target.attachmentLayout = Utils.findRequiredViewAsType(source, R.id.attachment_layout, "field 'attachmentLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.add_attachment_bt, "field 'addAttachmentBt' and method 'addAttachment'");
    target.addAttachmentBt = view;
    viewAddAttachment = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.addAttachment();
      }
    });
    // Rows that only have a click handler are kept here and not on the activity.
    view = Utils.findRequiredView(source, R.id.select_room_row, "method 'selectRoom'");
    viewSelectRoom = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectRoom();
      }
    });
    view = Utils.findRequiredView(source, R.id.select_time_row, "method 'selectTime'");
    viewSelectTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.remind_row, "method 'selectRemindTime'");
    viewSelectRemindTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectRemindTime();
      }
    });
    view = Utils.findRequiredView(source, R.id.commit_bt, "method 'commit'");
    viewCommit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.commit();
      }
    });
  }

  @Override
  public void unbind() {
    MeetingCreateActivity target = this.target;
    // A second unbind throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subjectEditText = null;
    target.remarkEditText = null;
    target.typeTv = null;
    target.roomTv = null;
    target.timeTv = null;
    target.joinControl = null;
    target.joinExtView = null;
    target.joinExtLabelTv = null;
    target.remindTv = null;
    target.attachmentLayout = null;
    target.addAttachmentBt = null;

    // Listeners are removed before the references are dropped, so the views no longer hold
    // callbacks into the activity.
    viewJoinExt.setOnClickListener(null);
    viewJoinExt = null;
    viewAddAttachment.setOnClickListener(null);
    viewAddAttachment = null;
    viewSelectRoom.setOnClickListener(null);
    viewSelectRoom = null;
    viewSelectTime.setOnClickListener(null);
    viewSelectTime = null;
    viewSelectRemindTime.setOnClickListener(null);
    viewSelectRemindTime = null;
    viewCommit.setOnClickListener(null);
    viewCommit = null;
  }
}
