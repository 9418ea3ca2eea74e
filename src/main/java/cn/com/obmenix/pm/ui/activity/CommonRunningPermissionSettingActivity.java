/*
 * Hosts KPASettingFragment in this layout's container_fragment slot under the hammer_n title.
 * Using replace means a re-created activity swaps in a fresh fragment instead of stacking a second
 * one.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;

import com.common.kpa.KPASettingFragment;

public class CommonRunningPermissionSettingActivity extends ToolbarActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_kpa_layout);
        setTitle(R.string.hammer_n);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment, new KPASettingFragment()).commit();
    }

}
