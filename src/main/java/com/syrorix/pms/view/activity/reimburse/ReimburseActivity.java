/*
 * Screen whose floating button opens BudgetActivity, passing this activity's TAG as the TAG extra;
 * onCreate sets the layout and then runs initView before initData.
 */
package com.syrorix.pms.view.activity.reimburse;

import android.content.Intent;
import android.os.Bundle;

import com.syrorix.base.view.LoadMoreOrRefreshRecyclerView;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.util.DoubleClickUtils;

public class ReimburseActivity extends AppBaseActivity {
    private LoadMoreOrRefreshRecyclerView recyclerView;

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recyclerView);

        // Taps within the double-click window are dropped, so a quick double tap opens the budget
        // screen only once.
        findViewById(R.id.fab).setOnClickListener(v -> {
            if (DoubleClickUtils.isDoubleClick()) {
                return;
            }

            Intent intent = new Intent(this, BudgetActivity.class);
            intent.putExtra("TAG", TAG);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pms_activity_remiburse);
        initView();
        initData();
    }

    @Override
    public void initData() {
        super.initData();
    }
}
