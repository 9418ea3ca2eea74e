/*
 * Binds the leave-creation screen's views into the activity's fields and routes clicks to its
 * handlers. The constructor looks up each view in source by id, and Butter Knife's Utils fails if
 * a required view is absent or has the wrong type. It then wires debounced click listeners that
 * call the activity. Each clickable view is also kept in this object's own fields so unbind can
 * detach its listener. unbind nulls the activity's view fields and clears each listener, and a
 * second call throws.
 */
package cn.com.obmenix.pm.leave.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.common.view.LabelsView;
import com.common.view.SnappingStepperView;
import com.syrorix.pms.R;

public class LeaveCreateActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a repeated unbind is detected.
   */
  public LeaveCreateActivity target;

  /**
   * Kept only so unbind can remove the click listener set on it; the same holds for the four view
   * fields below.
   */
  public View attachmentBtView;

  public View deleteAttachmentBtView;

  public View commitView;

  public View startDateClickView;

  public View endDateClickView;

  public LeaveCreateActivity_ViewBinding(final LeaveCreateActivity target, View source) {
    this.target = target;

    View view;
    target.labelsView = Utils.findRequiredViewAsType(source, R.id.labels, "field 'labelsView'", LabelsView.class);
    target.startDateTv = Utils.findRequiredViewAsType(source, R.id.leave_create_tv_start_date, "field 'startDateTv'", TextView.class);
    target.endDateTv = Utils.findRequiredViewAsType(source, R.id.leave_create_tv_end_date, "field 'endDateTv'", TextView.class);
    target.totalDayTv = Utils.findRequiredViewAsType(source, R.id.stepper, "field 'totalDayTv'", SnappingStepperView.class);
    // The description string names both the field and the handler, so a lookup failure message
    // points at both.
    view = Utils.findRequiredView(source, R.id.leave_create_iv_pic, "field 'attachmentBt' and method 'onAttachment'");
    target.attachmentBt = Utils.castView(view, R.id.leave_create_iv_pic, "field 'attachmentBt'", ImageButton.class);
    attachmentBtView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a fast double tap
    // calls onAttachment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAttachment();
      }
    });
    target.attachmentLayout = Utils.findRequiredView(source, R.id.leave_attachment_layout, "field 'attachmentLayout'");
    target.attachmentImage = Utils.findRequiredViewAsType(source, R.id.leave_create_thumbnail, "field 'attachmentImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.leave_create_iv_delete, "field 'deleteAttachmentBt' and method 'deleteAttachment'");
    target.deleteAttachmentBt = Utils.castView(view, R.id.leave_create_iv_delete, "field 'deleteAttachmentBt'", ImageView.class);
    deleteAttachmentBtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteAttachment();
      }
    });
    target.attachmentNameTv = Utils.findRequiredViewAsType(source, R.id.leave_create_tv_file_name, "field 'attachmentNameTv'", TextView.class);
    target.reasonEdit = Utils.findRequiredViewAsType(source, R.id.leave_create_edt_reason, "field 'reasonEdit'", EditText.class);
    target.approvalRecycler = Utils.findRequiredViewAsType(source, R.id.approvers_recycler, "field 'approvalRecycler'", RecyclerView.class);
    target.ccRecycler = Utils.findRequiredViewAsType(source, R.id.cc_recycler, "field 'ccRecycler'", RecyclerView.class);
    // The commit button has no activity field; only its click handler is bound.
    view = Utils.findRequiredView(source, R.id.leave_create_btn_commit, "method 'commit'");
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.commit();
      }
    });
    // The start and end date rows share showCalendarDialog and pass the clicked view, so the
    // activity can tell them apart by that view.
    view = Utils.findRequiredView(source, R.id.startDateLayout, "method 'showCalendarDialog'");
    startDateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showCalendarDialog(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.endDateLayout, "method 'showCalendarDialog'");
    endDateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showCalendarDialog(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LeaveCreateActivity target = this.target;
    // Guards against a second unbind after target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelsView = null;
    target.startDateTv = null;
    target.endDateTv = null;
    target.totalDayTv = null;
    target.attachmentBt = null;
    target.attachmentLayout = null;
    target.attachmentImage = null;
    target.deleteAttachmentBt = null;
    target.attachmentNameTv = null;
    target.reasonEdit = null;
    target.approvalRecycler = null;
    target.ccRecycler = null;

    // Removing the listeners stops the views from holding the anonymous listeners, which capture
    // the activity.
    attachmentBtView.setOnClickListener(null);
    attachmentBtView = null;
    deleteAttachmentBtView.setOnClickListener(null);
    deleteAttachmentBtView = null;
    commitView.setOnClickListener(null);
    commitView = null;
    startDateClickView.setOnClickListener(null);
    startDateClickView = null;
    endDateClickView.setOnClickListener(null);
    endDateClickView = null;
  }
}
