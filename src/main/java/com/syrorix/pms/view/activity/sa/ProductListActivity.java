/*
 * Shows a product list by putting a ProductFragment, built from tag and an optional "data" id
 * list, into frameLayout. The floating button from the shared layout is always hidden, so products
 * cannot be added from this screen. initData only defers to the base class.
 */
package com.syrorix.pms.view.activity.sa;

import android.os.Bundle;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.view.fragment.sa.ProductFragment;

import java.util.ArrayList;

public class ProductListActivity extends AppBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pms_activity_sa_dictionary_list);
        setTitle(getString(R.string.pms_product));
        initData();
        initView();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initView() {
        // The extra may be absent, in which case null is passed on.
        ArrayList dataRangeIds = (ArrayList) getIntent().getSerializableExtra("data");
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, ProductFragment.newInstance(tag, dataRangeIds))
                .commit();

        FloatingActionButton floatingActionButton = findViewById(R.id.fab);
        floatingActionButton.hide();
    }
}
