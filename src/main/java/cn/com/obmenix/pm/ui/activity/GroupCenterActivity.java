/*
 * Hosts the group center: a single-page ViewPager showing a DiscussionFragment, plus a toolbar
 * menu for inviting members and searching. The "extra_share" intent flag is read while the pager
 * is built and is used in two ways. It is passed to the fragment as an argument, and when set it
 * stops the menu from being inflated, which leaves an empty toolbar menu.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.syrorix.im.component.conference.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.ui.fragment.DiscussionFragment;

import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;

import java.util.ArrayList;

public class GroupCenterActivity extends ToolbarActivity {

    public ViewPager viewPager;
    public MenuItem inviteItem;
    /**
     * Read from the intent in setupPager during onCreate. onCreateOptionsMenu relies on it already
     * being set.
     */
    public boolean shareMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_center);
        setupPager();
    }

    @Override
    public boolean showShadow() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!shareMode) {
            getMenuInflater().inflate(R.menu.menu_create_discuss, menu);
            inviteItem = menu.findItem(R.id.action_createDiscuss);
            inviteItem.setTitle(R.string.invite_member);
            // Visible only when there is no pager or the pager shows a page other than the first.
            // Since the adapter has exactly one page, the item stays hidden once the pager exists.
            inviteItem.setVisible(viewPager == null || viewPager.getCurrentItem() != 0);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == R.id.action_createDiscuss) {
            // The logged-in user is put in both the selected and the disabled list before
            // DiscussAddMembersActivity is opened with the invite title.
            ArrayList<Contact> selectedItems = new ArrayList<Contact>();
            selectedItems.add(Contact.create(pmApp.getLoginUserId(), Contact.Type.user));
            ArrayList<Contact> disabledItems = new ArrayList<Contact>();
            disabledItems.add(Contact.create(pmApp.getLoginUserId(), Contact.Type.user));
            DiscussAddMembersActivity.start(selectedItems, 1, getString(R.string.invite_member_title), disabledItems, 3);
        } else if (i == R.id.action_search) {
            new ActivityBuilder(FTSSearchTypeActivity.class).set("extra_type", 4).start();
        }
        // Returns true for every item, so unmatched items are also reported as handled.
        return true;
    }

    public final void setupPager() {
        setTitle(getString(R.string.group_center));
        shareMode = getIntent().getBooleanExtra("extra_share", false);
        GroupPageAdapter adapter = new GroupPageAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.dashboardPager);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current page alive.
        viewPager.setOffscreenPageLimit(1);
    }

    /**
     * Pager adapter with exactly one page, titled with the "like" string.
     */
    public class GroupPageAdapter extends FragmentPagerAdapter {

        public GroupPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return ResourcesUtil.getString(R.string.like);
                default:
                    return super.getPageTitle(position);
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch (position) {
                // Every position falls to the default branch. Each call therefore makes a new
                // DiscussionFragment carrying the current share flag under "extra_share".
                default:
                    Bundle args = new Bundle();
                    args.putBoolean("extra_share", shareMode);
                    fragment = new DiscussionFragment();
                    fragment.setArguments(args);
                    break;
            }
            return fragment;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
