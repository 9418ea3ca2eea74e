/*
 * Opens the screen for sending a red packet. It takes the packet from the launching intent's
 * red_packet extra and fills the container with either a single-recipient form or a group form. A
 * Record menu entry opens the record tabs, and the toolbar is centered, shadowless and tinted with
 * the primary color.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.RedPacket;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.fragment.RPSendGroupPacketFragment;
import cn.com.obmenix.pm.ui.fragment.RPSendSinglePacketFragment;
import cn.com.obmenix.pm.util.StatusBarCompat;

import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;

public class RPSendRedPacketActivity extends ToolbarActivity {
    private RedPacket redPacket;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rp_send_rp);
        setTitle(R.string.send_red_packet);
        StatusBarCompat.setStatusBarColor(this, ResourcesUtil.getColor(R.color.colorPrimary));

        // Requires injectDependencies to have set redPacket by this point. TextUtils.equals
        // accepts null strings, so any receiver type other than the user type, null included,
        // selects the group form.
        if (TextUtils.equals(redPacket.getReceiverType(), Contact.Type.user.toString())) {
            // commitAllowingStateLoss does not throw if the state was already saved, but the
            // transaction may then not be restored.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, RPSendSinglePacketFragment.newInstance(redPacket))
                    .commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, RPSendGroupPacketFragment.newInstance(redPacket))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.rp_record, menu);
        // The title is set in code, which replaces the title given in the menu resource.
        menu.findItem(R.id.record)
                .setTitle(R.string.record);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item id is not checked, so selecting any menu item opens the record screen.
        new ActivityBuilder(RPRecordActivity.class)
                .start();
        return true;
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.setBackgroundColor(ResourcesUtil.getColor(R.color.colorPrimary));
    }

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        redPacket = intent.getParcelableExtra("red_packet");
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
