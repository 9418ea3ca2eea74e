/*
 * Shows the partner list by putting a PartnerFragment into frameLayout, built from the
 * single-select flag, tag and an optional "data" id list taken from the intent. Unlike the
 * operation screen, initData runs before initView here. The floating button opens
 * AddPartnerActivity with PartnerFragment's simple name as TAG, and it is visible only with the
 * admin or sa permission.
 */
package com.syrorix.pms.view.activity.sa;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.view.fragment.sa.PartnerFragment;

import java.util.ArrayList;

public class PartnerListActivity extends AppBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pms_activity_sa_dictionary_list);
        setTitle(getString(R.string.pms_hezuogeren));
        initData();
        initView();
    }

    @Override
    public void initView() {
        // Defaults to single selection when the extra is absent.
        boolean isSingleSelect = getIntent().getBooleanExtra("isSingleSelect", true);
        ArrayList dataRangeIds = (ArrayList) getIntent().getSerializableExtra("data");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, PartnerFragment.newInstance(isSingleSelect, tag, dataRangeIds))
                .commit();
        FloatingActionButton floatingActionButton = findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(this, AddPartnerActivity.class);
            // The TAG names the fragment class, so the add screen reports back to the list rather
            // than to this activity's tag.
            intent.putExtra("TAG", PartnerFragment.class.getSimpleName());
            startActivity(intent);
        });
        if (permissions.contains("admin") || permissions.contains("sa"))
            floatingActionButton.show();
        else
            floatingActionButton.hide();
    }
}
