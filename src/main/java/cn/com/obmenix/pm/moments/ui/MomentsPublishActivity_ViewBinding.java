/*
 * Looks up the three bound views of MomentsPublishActivity in a source view and assigns them to
 * its fields, then clears them again on unbind.
 */
package cn.com.obmenix.pm.moments.ui;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.photopicker.widget.BGASortableNinePhotoLayout;
import cn.com.obmenix.pm.R;

import sj.keyboard.widget.EmoticonsEditText;

public class MomentsPublishActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which marks the bindings as released.
   */
  public MomentsPublishActivity target;

  public MomentsPublishActivity_ViewBinding(MomentsPublishActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the view is missing or has the wrong type, and the quoted
    // field name appears in that error.
    target.bgaSortableNinePhotoLayout = Utils.findRequiredViewAsType(source, R.id.bga, "field 'bgaSortableNinePhotoLayout'", BGASortableNinePhotoLayout.class);
    target.emoticonsEditText = Utils.findRequiredViewAsType(source, R.id.et_text, "field 'emoticonsEditText'", EmoticonsEditText.class);
    target.ivFace = Utils.findRequiredViewAsType(source, R.id.iv_face, "field 'ivFace'", ImageView.class);
  }

  @Override
  public void unbind() {
    MomentsPublishActivity target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bgaSortableNinePhotoLayout = null;
    target.emoticonsEditText = null;
    target.ivFace = null;
  }
}
