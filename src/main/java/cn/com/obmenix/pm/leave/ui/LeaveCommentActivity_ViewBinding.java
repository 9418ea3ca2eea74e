/*
 * Connects the activity's annotated view fields and its three click handlers to views in the
 * inflated layout, and clears them again on unbind. Each lookup requires its view to exist under
 * the given id; a missing one makes the Utils lookup fail during construction. Clicks go through
 * DebouncingOnClickListener, which drops rapid repeated clicks. unbind may run only once.
 */
package cn.com.obmenix.pm.leave.ui;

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

public class LeaveCommentActivity_ViewBinding implements Unbinder {
  public LeaveCommentActivity target;

  /**
   * The button views are kept so that unbind can remove their listeners.
   */
  public View commentButton;

  public View removeAttachmentButton;

  public View addAttachmentButton;

  /**
   * Fills the target's fields before onCreate configures them, so the views must be bound before
   * use.
   */
  public LeaveCommentActivity_ViewBinding(final LeaveCommentActivity target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.rv_comments, "field 'mRecycler'", RecyclerView.class);
    target.ptr = Utils.findRequiredViewAsType(source, R.id.ptr, "field 'ptr'", PtrFrameLayout.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.et_content, "field 'editText'", EditText.class);
    target.attachmentLayout = Utils.findRequiredView(source, R.id.layout_attachment, "field 'attachmentLayout'");
    target.typeImageView = Utils.findRequiredViewAsType(source, R.id.img_attachment_type, "field 'typeImageView'", ImageView.class);
    target.fileNameTv = Utils.findRequiredViewAsType(source, R.id.tv_attachment_name, "field 'fileNameTv'", TextView.class);
    target.fileSizeTv = Utils.findRequiredViewAsType(source, R.id.tv_attachment_size, "field 'fileSizeTv'", TextView.class);
    commentButton = Utils.findRequiredView(source, R.id.btn_comment, "method 'comment'");
    commentButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.comment();
      }
    });
    removeAttachmentButton = Utils.findRequiredView(source, R.id.btn_remove_attachment, "method 'removeAttachment'");
    removeAttachmentButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeAttachment();
      }
    });
    addAttachmentButton = Utils.findRequiredView(source, R.id.btn_add_attachment, "method 'addAttachment'");
    addAttachmentButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addAttachment();
      }
    });
  }

  @Override
  public void unbind() {
    LeaveCommentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.ptr = null;
    target.editText = null;
    target.attachmentLayout = null;
    target.typeImageView = null;
    target.fileNameTv = null;
    target.fileSizeTv = null;

    // Removes each listener before dropping the reference, so the views no longer call back into
    // the activity.
    commentButton.setOnClickListener(null);
    commentButton = null;
    removeAttachmentButton.setOnClickListener(null);
    removeAttachmentButton = null;
    addAttachmentButton.setOnClickListener(null);
    addAttachmentButton = null;
  }
}
