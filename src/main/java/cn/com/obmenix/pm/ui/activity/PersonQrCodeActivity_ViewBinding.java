/*
 * Binds the five views the activity's fields expect, finding each by id in the source view and
 * casting it to the declared type. A missing or mistyped view fails at bind time with the quoted
 * field name in the message. unbind only drops the reference to the activity and leaves its view
 * fields as they are.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

public class PersonQrCodeActivity_ViewBinding implements Unbinder {
    public PersonQrCodeActivity target;

    public PersonQrCodeActivity_ViewBinding(PersonQrCodeActivity target, View source) {
        this.target = target;

        target.photoView = Utils.findRequiredViewAsType(source, R.id.photo, "field 'photoView'", ImageView.class);
        target.nameTv = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameTv'", TextView.class);
        target.departTv = Utils.findRequiredViewAsType(source, R.id.depart, "field 'departTv'", TextView.class);
        target.qrCodeView = Utils.findRequiredViewAsType(source, R.id.qr_code, "field 'qrCodeView'", ImageView.class);
        target.contentLayout = Utils.findRequiredViewAsType(source, R.id.content_layout, "field 'contentLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        target = null;
    }
}
