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

  public View commentButton;

  public View removeAttachmentButton;

  public View addAttachmentButton;

  public LeaveCommentActivity_ViewBinding(final LeaveCommentActivity target, View source) {
    this.target = target;

    target.mRecycler = Utils.c(source, R.id.rv_comments, "field 'mRecycler'", RecyclerView.class);
    target.ptr = Utils.c(source, R.id.ptr, "field 'ptr'", PtrFrameLayout.class);
    target.editText = Utils.c(source, R.id.et_content, "field 'editText'", EditText.class);
    target.attachmentLayout = Utils.b(source, R.id.layout_attachment, "field 'attachmentLayout'");
    target.typeImageView = Utils.c(source, R.id.img_attachment_type, "field 'typeImageView'", ImageView.class);
    target.fileNameTv = Utils.c(source, R.id.tv_attachment_name, "field 'fileNameTv'", TextView.class);
    target.fileSizeTv = Utils.c(source, R.id.tv_attachment_size, "field 'fileSizeTv'", TextView.class);
    commentButton = Utils.b(source, R.id.btn_comment, "method 'comment'");
    commentButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.comment();
      }
    });
    removeAttachmentButton = Utils.b(source, R.id.btn_remove_attachment, "method 'removeAttachment'");
    removeAttachmentButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.removeAttachment();
      }
    });
    addAttachmentButton = Utils.b(source, R.id.btn_add_attachment, "method 'addAttachment'");
    addAttachmentButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addAttachment();
      }
    });
  }
}
