/*
 * Binds the state label, QR image and QR tip of LTMsgMigrationServerActivity by view id and clears
 * all three in unbind.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

public class LTMsgMigrationServerActivity_ViewBinding implements Unbinder {
    public LTMsgMigrationServerActivity target;

    public LTMsgMigrationServerActivity_ViewBinding(LTMsgMigrationServerActivity target, View source) {
        this.target = target;

        target.stateTv = Utils.findRequiredViewAsType(source, R.id.state_tv, "field 'stateTv'", TextView.class);
        target.mQrcodeView = Utils.findRequiredViewAsType(source, R.id.qrcode_view, "field 'mQrcodeView'", ImageView.class);
        target.qrcodeTipTv = Utils.findRequiredViewAsType(source, R.id.qrcode_tip_tv, "field 'qrcodeTipTv'", TextView.class);
    }

    @Override
    public void unbind() {
        LTMsgMigrationServerActivity target = this.target;
        // A second unbind throws, because the first one clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.stateTv = null;
        target.mQrcodeView = null;
        target.qrcodeTipTv = null;
    }
}
