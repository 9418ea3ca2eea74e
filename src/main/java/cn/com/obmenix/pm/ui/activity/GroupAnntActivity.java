/*
 * Shows the announcement text of one group whose id comes from the intent's "id" extra. The group
 * is looked up in the group manager when the activity is created.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syrorix.im.component.conference.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.greendao.entity.GroupEntity;
import cn.com.obmenix.pm.manager.AppClient;

import com.afollestad.materialdialogs.MaterialDialog;

public class GroupAnntActivity extends ToolbarActivity {
    public String groupId;
    public View emptyView;
    public TextView anntTv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_group_ann);
        this.readGroupId();
        this.showAnnouncement();
    }

    public final void readGroupId() {
        this.groupId = this.getIntent().getStringExtra("id");
    }

    public final void showAnnouncement() {
        this.setTitle(R.string.group_annt);
        this.emptyView = this.findViewById(R.id.emptyView);
        this.anntTv = (TextView) this.findViewById(R.id.anntTv);
        // With no id, only the title is set and both views keep their layout state.
        if (this.groupId != null) {
            GroupEntity entity = AppClient.getInstance().getNewGroupManager().getGroup(this.groupId);
            // An unknown group gets a dialog, and dismissing that dialog by any means closes the
            // activity.
            if (entity == null) {
                (new MaterialDialog.Builder(this)).title(R.string.group_deleted).content(R.string.group_dismiss)
                        .positiveText(R.string.cancel).dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GroupAnntActivity.this.finish();
                    }
                }).show();
            } else if (!TextUtils.isEmpty(entity.getAnnt())) {
                this.anntTv.setText(entity.getAnnt());
            } else {
                // An empty or null announcement swaps the text view for the empty-state view.
                this.anntTv.setVisibility(View.GONE);
                this.emptyView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Back finishes the activity without calling the superclass handler.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }
}
