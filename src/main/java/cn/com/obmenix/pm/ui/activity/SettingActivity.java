/*
 * Hosts SettingFragment under a titled toolbar. onCreate sets the layout before init, so
 * R.id.container exists when the transaction places the fragment into it.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.ui.fragment.SettingFragment;

import com.syrorix.pms.R;

public class SettingActivity extends ToolbarActivity {

    public final void init() {
        setTitle(R.string.setting);
        SettingFragment settingFragment = new SettingFragment();
        fragmentManager.beginTransaction().replace(R.id.container,settingFragment).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        init();
    }
}
