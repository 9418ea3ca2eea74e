/*
 * Binds stateTv and fileStateTv of LTMsgMigrationClientActivity by view id and clears them again
 * in unbind.
 */
package cn.com.obmenix.pm.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.obmenix.pm.R;

public class LTMsgMigrationClientActivity_ViewBinding implements Unbinder {
    public LTMsgMigrationClientActivity target;

    public LTMsgMigrationClientActivity_ViewBinding(LTMsgMigrationClientActivity target, View source) {
        this.target = target;

        target.stateTv = Utils.findRequiredViewAsType(source, R.id.state_tv, "field 'stateTv'", TextView.class);
        target.fileStateTv = Utils.findRequiredViewAsType(source, R.id.file_state_tv, "field 'fileStateTv'", TextView.class);
    }

    @Override
    public void unbind() {
        LTMsgMigrationClientActivity target = this.target;
        // unbind may run once; a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.stateTv = null;
        target.fileStateTv = null;
    }
}
