/*
 * Shows project lists as tabs in a ViewPager: an "all projects" tab only when the "roles" extra
 * contains "ADMIN", then "my projects" and unclaimed projects. onCreate sets the layout, then
 * initData reads the roles and initView builds the tabs from them.
 */
package com.syrorix.pms.view.activity.pms;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syrorix.base.activity.ToolbarActivity;
import com.syrorix.pms.R;
import com.syrorix.pms.core.adapter.ViewPagerAdapter;
import com.syrorix.pms.view.fragment.pms.AllProjectFragment;
import com.syrorix.pms.view.fragment.pms.ProjectFragment;
import com.syrorix.pms.view.fragment.pms.UnclaimedProjectFragment;

import java.util.ArrayList;

public class ProjectManagementActivity extends ToolbarActivity {

    private ArrayList<String> roles = new ArrayList<>();

    @Override
    public void initData() {
        super.initData();
        // Replaces the initial empty list with the list from the "roles" extra.
        roles = getIntent().getStringArrayListExtra("roles");
    }

    @Override
    public void initView() {
        TabLayout rl = findViewById(R.id.tabLayout);
        ViewPager vp = findViewById(R.id.viewPager);
        rl.setupWithViewPager(vp);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Non-admins get two tabs instead of three, so "my projects" is at index 0 for them and
        // index 1 for admins.
        if (roles.contains("ADMIN")) {
            adapter.addFragment(getString(R.string.pms_all),
                    AllProjectFragment.newInstance()
            );
        }
        adapter.addFragment(getString(R.string.pms_my), ProjectFragment.newInstance());
        adapter.addFragment(getString(R.string.dairenling), UnclaimedProjectFragment.newInstance());
        vp.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pms_activity_viewpage_list);
        setDisplayHomeAsUpEnabled(true);
        setSwipeBackEnable(true);
        setTitle(getString(R.string.pms_project));
        initData();
        initView();
    }
}
