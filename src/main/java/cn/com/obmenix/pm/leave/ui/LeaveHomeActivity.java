/*
 * Hosts the leave module's three tabs in a ViewPager under a sliding tab strip and shows a
 * pending-count dot on the second tab. onCreate sets the layout and attaches the pager adapter and
 * strip. It then subscribes on the main thread to badge-change events and draws the dot from
 * LeaveManager's pending count before marking the leave tab viewed. The subscription is bound to
 * this activity and released in onDestroy. The menu item added here opens the current user's leave
 * records.
 */
package cn.com.obmenix.pm.leave.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.leave.LeaveManager;
import cn.com.obmenix.pm.manager.NewExtensionManager;

import com.syrorix.pms.R;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;

import io.reactivex.functions.Consumer;

public class LeaveHomeActivity extends ToolbarActivity {

    @BindView(R.id.indicator)
    public AdvancedPagerSlidingTabStrip indicator;

    @BindView(R.id.pager)
    public ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_home);
        setTitle(R.string.menu_item_leave);
        pager.setAdapter(new LeavePagerAdapter(getSupportFragmentManager()));
        indicator.setViewPager(pager);
        // With three pages and a limit of 3, every page stays alive once created, so switching
        // tabs does not rebuild fragments.
        pager.setOffscreenPageLimit(3);

        RxBusBuilder.create(NewExtensionManager.ExtensionBadge.class)
                .withBound(this)
                .withKey("tag_extension_count_change")
                .withMode(RxBusMode.Main)
                .subscribe(new Consumer<NewExtensionManager.ExtensionBadge>() {
                    @Override
                    public void accept(NewExtensionManager.ExtensionBadge extensionBadge) throws Exception {
                        if (TextUtils.equals(extensionBadge.name, "native://leave")) {
                            refreshBadge(LeaveHomeActivity.this, extensionBadge.count);
                        }
                    }
                });
        // Draws the dot once at start rather than waiting for the first bus event.
        updateBadge(LeaveManager.getInstance().getPendingCount());

        LeaveManager.getInstance().markLeaveTabViewed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.add(R.string.leave_home_title_my_create);
        item.setIcon(R.drawable.system_ic_menu_right);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @Override
    public boolean showShadow() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxDisposableManager.unsubscribe(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected item is handled the same way: it opens the record list for the logged-in
        // user, passing the user id and login name as intent extras.
        new ActivityBuilder(LeaveRecordActivity.class)
                .set(Intent.EXTRA_UID, PmApp.currentUserId())
                .set(Intent.EXTRA_TEXT, PmApp.getInstance().getLoginUserName())
                .start();
        return true;
    }

    /**
     * Index 1 is the auditing tab in LeavePagerAdapter. A null count hides the dot; otherwise the
     * dot shows LeaveManager's pending count when that count is above zero and is hidden at zero.
     */
    public final void updateBadge(Integer count) {
        if (count == null) {
            indicator.hideDot(1);
        } else {
            if (LeaveManager.getInstance().getPendingCount() > 0) {
                indicator.showDot(1, String.valueOf(LeaveManager.getInstance().getPendingCount()));
            } else {
                indicator.hideDot(1);
            }
        }
    }

    /**
     * Static entry point the bus callback uses to reach the activity instance.
     */
    public static void refreshBadge(LeaveHomeActivity a, Integer count) {
        a.updateBadge(count);
    }

    public class LeavePagerAdapter extends FragmentPagerAdapter {
        /**
         * Caches one fragment per position so repeated getItem calls reuse it instead of creating
         * a new one.
         */
        public SparseArray<Fragment> fragments = new SparseArray<>();

        public LeavePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = fragments.get(position);
            if (f == null) {
                // Position 0 is the apply list, 1 the auditing list, and any other position the
                // audited list.
                if (position == 0) {
                    f = new LeaveListApplyFragment();
                } else if (position == 1) {
                    f = new LeaveListAuditingFragment();
                } else {
                    f = new LeaveListAuditedFragment();
                }
                fragments.put(position, f);
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.leave_home_tab_title_apply);
                case 1:
                    return getString(R.string.leave_home_tab_title_audit);
                case 2:
                    return getString(R.string.leave_home_tab_title_history);
                default:
                    // Positions outside 0 to 2 fall back to the base adapter's title.
                    return super.getPageTitle(position);
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
