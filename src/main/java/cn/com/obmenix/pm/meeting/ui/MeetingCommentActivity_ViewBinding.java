/*
 * Connects MeetingCommentActivity to its layout: the constructor assigns each bound view field and
 * routes clicks on the comment, remove-attachment and add-attachment buttons to the matching
 * methods. unbind reverses this by clearing the fields and detaching the listeners. An instance
 * can be unbound only once.
 */
package cn.com.obmenix.pm.meeting.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import com.chanven.lib.cptr.PtrFrameLayout;

public class MeetingCommentActivity_ViewBinding implements Unbinder {
  public MeetingCommentActivity target;

  public View commentView;

  public View removeAttachmentView;

  public View addAttachmentView;

  /**
   * Each lookup is required and throws if its id is absent from the layout. The click listeners
   * are debouncing, so a burst of taps triggers comment(), removeAttachment() or addAttachment()
   * only once.
   */
  public MeetingCommentActivity_ViewBinding(final MeetingCommentActivity target, View source) {
    this.target = target;

    View view;
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecycler'", RecyclerView.class);
    target.ptr = Utils.findRequiredViewAsType(source, R.id.ptr, "field 'ptr'", PtrFrameLayout.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text, "field 'editText'", EditText.class);
    target.attachmentLayout = Utils.findRequiredView(source, R.id.attachment_layout, "field 'attachmentLayout'");
    target.typeImageView = Utils.findRequiredViewAsType(source, R.id.type_img, "field 'typeImageView'", ImageView.class);
    target.fileNameTv = Utils.findRequiredViewAsType(source, R.id.file_name, "field 'fileNameTv'", TextView.class);
    target.fileSizeTv = Utils.findRequiredViewAsType(source, R.id.file_size, "field 'fileSizeTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.comment_button, "method 'comment'");
    commentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.comment();
      }
    });
    view = Utils.findRequiredView(source, R.id.remove_attachment_button, "method 'removeAttachment'");
    removeAttachmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeAttachment();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_attachment_button, "method 'addAttachment'");
    addAttachmentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addAttachment();
      }
    });
  }

  /**
   * Clearing target first makes a second call throw. The views and listeners are then released so
   * the binding no longer references the activity or its views.
   */
  @Override
  public void unbind() {
    MeetingCommentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.ptr = null;
    target.editText = null;
    target.attachmentLayout = null;
    target.typeImageView = null;
    target.fileNameTv = null;
    target.fileSizeTv = null;

    commentView.setOnClickListener(null);
    commentView = null;
    removeAttachmentView.setOnClickListener(null);
    removeAttachmentView = null;
    addAttachmentView.setOnClickListener(null);
    addAttachmentView = null;
  }
}
