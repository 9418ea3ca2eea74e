/*
 * Shows the contact roster for sharing. It puts ShareRosterIndexFragment into main_content when
 * MyContactsManager.isFriendSettingEnabled() is true, and ShareRosterTreeFragment otherwise.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.friend.MyContactsManager;
import cn.com.obmenix.pm.ui.fragment.BaseRosterFragment;
import cn.com.obmenix.pm.ui.fragment.ShareRosterIndexFragment;
import cn.com.obmenix.pm.ui.fragment.ShareRosterTreeFragment;

public class ShareRosterActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_linear_layout);
        setTitle(R.string.contacts_share_title);
        // Typed as BaseRosterFragment so either variant goes through the same transaction below.
        BaseRosterFragment fragment;
        if (MyContactsManager.isFriendSettingEnabled()) {
            fragment = new ShareRosterIndexFragment();
        }else {
            fragment = new ShareRosterTreeFragment();
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_content, fragment)
                .commit();

    }

}
