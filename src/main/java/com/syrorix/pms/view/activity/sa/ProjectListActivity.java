/*
 * Shows a project list by putting a ProjectFragment, created with true and tag, into frameLayout.
 * The floating button opens AddProjectActivity in a new task, passing ProjectFragment's simple
 * name as TAG. The button is shown only to holders of the admin or sa permission; everyone else
 * sees it hidden.
 */
package com.syrorix.pms.view.activity.sa;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.view.fragment.sa.ProjectFragment;

public class ProjectListActivity extends AppBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pms_activity_sa_dictionary_list);
        setTitle(getString(R.string.pms_project));
        initData();
        initView();
    }

    @Override
    public void initView() {
        super.initView();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.frameLayout, ProjectFragment.newInstance(true, tag))
                .commit();
        FloatingActionButton floatingActionButton = findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setClass(this, AddProjectActivity.class);
            // The TAG names the fragment class, so the add screen reports back to the list rather
            // than to this activity's tag.
            intent.putExtra("TAG", ProjectFragment.class.getSimpleName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        });
        if (permissions.contains("admin") || permissions.contains("sa"))
            floatingActionButton.show();
        else
            floatingActionButton.hide();
    }
}
