/*
 * Hosts the customer list in a CustomerFragment. For users with "admin" or "sa" it shows a button
 * that opens AddCustomerActivity with no "data" extra, so that screen starts in add mode.
 */
package com.syrorix.pms.view.activity.sa;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.view.fragment.sa.CustomerFragment;

public class CustomerListActivity extends AppBaseActivity {
    @Override
    public void initView() {
        super.initView();
        // The fragment goes into frameLayout of the dictionary-list layout, which
        // CooperatorListActivity uses as well.
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, CustomerFragment.newInstance(true, "")).commit();
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(this, AddCustomerActivity.class);
            // Unlike the contacts and cooperator list screens, this intent carries no
            // FLAG_ACTIVITY_NEW_TASK.
            intent.putExtra("TAG", CustomerFragment.class.getSimpleName());
            startActivity(intent);
        });
        if (!permissions.contains("admin") && !permissions.contains("sa")) {
            fab.hide();
        } else {
            fab.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pms_activity_sa_dictionary_list);
        setTitle(getString(R.string.pms_customer));
        initData();
        initView();
    }
}
