/*
 * Binds the font-size screen's views to fields of the given FontSizeActivity. The constructor
 * looks up each view in the source view by id and stores it in the matching field, and unbind
 * later sets those fields and the target reference back to null.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

import com.common.view.FontSizeView;

public class FontSizeActivity_ViewBinding implements Unbinder {
  public FontSizeActivity target;

  public FontSizeActivity_ViewBinding(FontSizeActivity target, View source) {
    this.target = target;

    // Each lookup is required: if the id is missing or the view has another type, the Butter Knife
    // helper throws, and the message names the field.
    target.fsvFontSize = Utils.findRequiredViewAsType(source, R.id.fsvFontSize, "field 'fsvFontSize'", FontSizeView.class);
    target.tv_font_size1 = Utils.findRequiredViewAsType(source, R.id.tv_font_size1, "field 'tv_font_size1'", TextView.class);
    target.tv_font_size2 = Utils.findRequiredViewAsType(source, R.id.tv_font_size2, "field 'tv_font_size2'", TextView.class);
    target.tv_font_size3 = Utils.findRequiredViewAsType(source, R.id.tv_font_size3, "field 'tv_font_size3'", TextView.class);
  }

  @Override
  public void unbind() {
    FontSizeActivity target = this.target;
    // A second unbind fails here, because the first call sets target to null before it clears the
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fsvFontSize = null;
    target.tv_font_size1 = null;
    target.tv_font_size2 = null;
    target.tv_font_size3 = null;
  }
}
