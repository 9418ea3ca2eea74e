/*
 * Hosts a ProjectApprovalFragment in R.id.home_vp and swaps it between the unapproved and approved
 * views from a bottom navigation bar. initData reads the "roles" list from the intent before
 * initView shows the unapproved fragment first, so each fragment gets the same roles. Each tab
 * change builds a new fragment with the matching flag and replaces the old one.
 */
package com.syrorix.pms.view.activity.pms;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syrorix.base.activity.ToolbarActivity;
import com.syrorix.pms.R;
import com.syrorix.pms.view.fragment.pms.ProjectApprovalFragment;

import java.util.ArrayList;

public class ProjectApprovalActivity extends ToolbarActivity
        implements BottomNavigationView.OnNavigationItemSelectedListener {

    private ArrayList<String> roles;
    private FragmentManager fragmentManager = null;
    /**
     * Id of the last tab handled. It starts at -1, so the first tab tap always builds a fragment,
     * even for the unapproved view already shown.
     */
    private int nowView = -1;

    @Override
    public void initView() {
        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_menu);
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // false selects the unapproved view, matching the pms_unapproval tab.
        ProjectApprovalFragment projectApprovalFragment = ProjectApprovalFragment.newInstance(false, roles);
        transaction.replace(R.id.home_vp, projectApprovalFragment);
        transaction.commit();
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.pms_weiqian));
        setContentView(R.layout.pms_activity_project_approval_home);
        // initData must run first so that roles is set when initView passes it to the fragment.
        initData();
        initView();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Selecting the current tab again does nothing but still reports the selection as handled.
        if (item.getItemId() == nowView) {
            return true;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        int itemId = item.getItemId();
        ProjectApprovalFragment projectApprovalFragment = null;
        if (itemId == R.id.pms_unapproval) {
            projectApprovalFragment = ProjectApprovalFragment.newInstance(false, roles);
        } else if (itemId == R.id.pms_approvaled) {
            projectApprovalFragment = ProjectApprovalFragment.newInstance(true, roles);
        }

        transaction.replace(R.id.home_vp, projectApprovalFragment);
        transaction.commit();

        nowView = item.getItemId();
        return true;
    }

    @Override
    public void initData() {
        roles = getIntent().getStringArrayListExtra("roles");
    }
}
