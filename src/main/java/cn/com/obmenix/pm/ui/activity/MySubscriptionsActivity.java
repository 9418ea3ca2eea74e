/*
 * Shows one of two subscription lists chosen by extra_show_type, defaulting to 1. Type 1 uses
 * ListChatSubFragment, type 2 uses ListMySubsFragment, and any other value adds no fragment. The
 * title comes from extra_title. Any menu item opens FTSSearchTypeActivity with extra_type 6.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.ui.fragment.ListChatSubFragment;
import cn.com.obmenix.pm.ui.fragment.ListMySubsFragment;

import com.syrorix.pms.R;
import com.thefinestartist.builders.ActivityBuilder;

public class MySubscriptionsActivity extends ToolbarActivity {

    public int showType;

    @Override
    public void onBackPressed() {
        if (showType == 1) {
            finish();
            // Called right after finish, so the two animation resources replace the exit
            // transition for type 1 only.
            overridePendingTransition(2130772036, 2130772037);
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492978);
        showType = getIntent().getIntExtra("extra_show_type", 1);
        setTitle(getIntent().getStringExtra("extra_title"));
        if (showType == 1) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new ListChatSubFragment())
                    .commit();
        } else if (showType == 2) {
            fragmentManager.beginTransaction()
                    .replace(R.id.container, new ListMySubsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558424, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is not checked, so every menu selection launches the search screen.
        new ActivityBuilder(FTSSearchTypeActivity.class)
                .set("extra_type", 6)
                .start();
        return true;
    }

}
