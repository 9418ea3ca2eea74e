/*
 * Shows the details of one red packet under a red toolbar and status bar, with a centered title
 * and no toolbar shadow. The packet id and type are read from the intent in injectDependencies. In
 * onCreate the type picks between the single-packet and group-packet detail fragments, which
 * receive the id.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.ui.fragment.RPGroupRedPacketDetailFragment;
import cn.com.obmenix.pm.ui.fragment.RPSingleRedPacketDetailFragment;
import cn.com.obmenix.pm.util.StatusBarCompat;

import com.thefinestartist.utils.content.ResourcesUtil;

public class RPDetailsActivity extends ToolbarActivity {

    public long redPacketId;
    public RedPacketInfo.RPType rpType;

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.setBackgroundColor(ResourcesUtil.getColor(R.color.md_red_700));
    }

    @Override
    public void injectDependencies(Intent i) {
        super.injectDependencies(i);
        // A missing "extra_rid" gives -1, and that value is passed on to the fragment unchanged.
        this.redPacketId = i.getLongExtra("extra_rid", -1);
        this.rpType = RedPacketInfo.RPType.fromString(i.getStringExtra("extra_rtype"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment_container);
        setTitle(R.string.rp_details);
        StatusBarCompat.setStatusBarColor(this, ResourcesUtil.getColor(R.color.md_red_700));
        // Only RPType.NORMAL gets the single-packet fragment. Any other value, null included, gets
        // the group fragment.
        if (rpType == RedPacketInfo.RPType.NORMAL) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, RPSingleRedPacketDetailFragment.newInstance(redPacketId))
                    .commit();
        } else
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, RPGroupRedPacketDetailFragment.newInstance(redPacketId))
                    .commit();
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @Override
    public boolean showShadow() {
        return false;
    }
}
