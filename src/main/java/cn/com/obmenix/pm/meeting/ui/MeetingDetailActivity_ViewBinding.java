/*
 * Wires MeetingDetailActivity's views and click handlers from a root view, and clears them again.
 * The constructor looks up each view by id through ButterKnife's Utils and stores fourteen of them
 * into the activity's fields. It attaches debounced click listeners that call onCancel, onAccept,
 * onReject and viewAllUsers. unbind nulls the same fourteen fields. The binding holds the activity
 * in target from construction until unbind, and unbind may run only once.
 */
package cn.com.obmenix.pm.meeting.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import com.cpiz.android.bubbleview.BubbleTextView;

/**
 * Binds MeetingDetailActivity's @BindView fields and its accept, reject and cancel clicks, and the
 * invitees' row to viewAllUsers (ButterKnife finds the binding of an activity by this name; without it
 * every field stayed null).
 */
public class MeetingDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. It becomes null on unbind, which is how a second unbind is detected.
   */
  public MeetingDetailActivity target;

  public MeetingDetailActivity_ViewBinding(final MeetingDetailActivity target, View source) {
    this.target = target;
    // findRequiredViewAsType fails with an error when the id is absent from source or the view is
    // not of the given class. The quoted text names the field in that error.
    target.statusTv = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusTv'", BubbleTextView.class);
    // cancelBt is kept as a plain View, so any view type under R.id.cancel fits. It must be
    // assigned here, before the click listener below is set on it.
    target.cancelBt = Utils.findRequiredView(source, R.id.cancel, "field 'cancelBt' and method 'onCancel'");
    target.actionLayout = Utils.findRequiredView(source, R.id.action_layout, "field 'actionLayout'");
    target.joinTv = Utils.findRequiredViewAsType(source, R.id.accept, "field 'joinTv' and method 'onAccept'", TextView.class);
    target.usersRecycler = Utils.findRequiredViewAsType(source, R.id.users, "field 'usersRecycler'", RecyclerView.class);
    target.meetingDateTv = Utils.findRequiredViewAsType(source, R.id.meeting_date, "field 'meetingDateTv'", TextView.class);
    target.startTimeTv = Utils.findRequiredViewAsType(source, R.id.start_time, "field 'startTimeTv'", TextView.class);
    target.endTimeTv = Utils.findRequiredViewAsType(source, R.id.end_time, "field 'endTimeTv'", TextView.class);
    target.locTv = Utils.findRequiredViewAsType(source, R.id.loc, "field 'locTv'", TextView.class);
    target.creatorTv = Utils.findRequiredViewAsType(source, R.id.creator, "field 'creatorTv'", TextView.class);
    target.subjectTv = Utils.findRequiredViewAsType(source, R.id.subject, "field 'subjectTv'", TextView.class);
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.content, "field 'contentTv'", TextView.class);
    target.attachmentLayout = Utils.findRequiredViewAsType(source, R.id.attachment_layout, "field 'attachmentLayout'", LinearLayout.class);
    target.attachmentLineView = Utils.findRequiredView(source, R.id.line_view, "field 'attachmentLineView'");
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main thread
    // has run once more, so a quick double tap calls the handler only once.
    target.cancelBt.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancel();
      }
    });
    target.joinTv.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAccept();
      }
    });
    // The reject button and the users row are not stored in fields; only their listeners are
    // attached, so unbind has nothing to clear for them.
    Utils.findRequiredView(source, R.id.reject, "method 'onReject'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReject();
      }
    });
    Utils.findRequiredView(source, R.id.users_row, "method 'viewAllUsers'").setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewAllUsers();
      }
    });
  }

  @Override
  public void unbind() {
    // target is copied to a local before the field is nulled, so the clears below still reach the
    // activity.
    MeetingDetailActivity target = this.target;
    // A second unbind throws instead of being silently ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    // Nulling these drops the activity's references to the views. The click listeners stay on the
    // views themselves.
    target.statusTv = null;
    target.cancelBt = null;
    target.actionLayout = null;
    target.joinTv = null;
    target.usersRecycler = null;
    target.meetingDateTv = null;
    target.startTimeTv = null;
    target.endTimeTv = null;
    target.locTv = null;
    target.creatorTv = null;
    target.subjectTv = null;
    target.contentTv = null;
    target.attachmentLayout = null;
    target.attachmentLineView = null;
  }
}
