/*
 * Hosts a CooperatorFragment list of partner companies, configured from the intent. It adds a
 * button for users with "admin" or "sa" that opens AddCooperatorActivity with CooperatorFragment's
 * simple name as "TAG".
 */
package com.syrorix.pms.view.activity.sa;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.view.fragment.sa.CooperatorFragment;

import java.util.ArrayList;

public class CooperatorListActivity extends AppBaseActivity {

    @Override
    public void initView() {
        // Single selection is the default when the caller sends no "isSingleSelect" extra. The
        // optional "data" list and this screen's tag are passed unchanged to the fragment.
        boolean isSingleSelect = getIntent().getBooleanExtra("isSingleSelect", true);
        ArrayList data = (ArrayList) getIntent().getSerializableExtra("data");
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,
                CooperatorFragment.newInstance(isSingleSelect, tag, data)).commit();
        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(this, AddCooperatorActivity.class);
            intent.putExtra("TAG", CooperatorFragment.class.getSimpleName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        // Users without "admin" or "sa" get no add button.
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
        setTitle(getString(R.string.pms_hezuogongsi));
        initData();
        initView();
    }
}
