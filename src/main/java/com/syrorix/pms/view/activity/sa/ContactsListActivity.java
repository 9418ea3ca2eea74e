/*
 * Contacts screen with two tabs, customers and partner companies. Each tab is a ContactsFragment
 * built with the same arguments except the third, 0 or 1. A floating button opens
 * AddContactsActivity with ContactsFragment's simple class name as "TAG", and it is shown only to
 * users with "admin" or "sa".
 */
package com.syrorix.pms.view.activity.sa;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.core.adapter.ViewPagerAdapter;
import com.syrorix.pms.view.fragment.sa.ContactsFragment;

public class ContactsListActivity extends AppBaseActivity {

    @Override
    public void initView() {
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        // TabLayout is linked before the adapter is set, and it picks up the tab titles once the
        // adapter is attached below.
        tabLayout.setupWithViewPager(viewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(getString(R.string.pms_customer), ContactsFragment.newInstance(true, "",0,"",""));
        adapter.addFragment(getString(R.string.pms_hezuogongsi), ContactsFragment.newInstance(true, "",1,"",""));
        viewPager.setAdapter(adapter);
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(this, AddContactsActivity.class);
            intent.putExtra("TAG", ContactsFragment.class.getSimpleName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        // Visibility depends on permissions, so a user with only "ro", or with no permission, sees
        // no add button.
        if (!permissions.contains("admin") && !permissions.contains("sa")) {
            fab.hide();
        } else {
            fab.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pms_activity_sa_contacts_list);
        setTitle(getString(R.string.pms_contacts));
        initData();
        initView();
    }
}
