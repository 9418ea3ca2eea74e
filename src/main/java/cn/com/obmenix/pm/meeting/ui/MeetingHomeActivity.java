/*
 * Hosts the meeting lists as tabs over a ViewPager. onCreate installs a MeetingPagerAdapter whose
 * two pages are MeetingListFragment instances, each created on first request and then cached by
 * position. setupWithViewPager builds the tabs from the adapter's count and getPageTitle. The
 * options menu adds a single always-shown item that opens MeetingCreateActivity.
 */
package cn.com.obmenix.pm.meeting.ui;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.meeting.ui.fragment.MeetingListFragment;

import com.google.android.material.tabs.TabLayout;

/**
 * Meeting home: two MeetingListFragment pages, type 0 (every meeting of the user) and type 1
 * (meetings the user created), and a menu item to create a meeting.
 */
public class MeetingHomeActivity extends ToolbarActivity {

    public TabLayout tabLayout;
    public ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_home);
        setTitle(R.string.extension_meeting);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        pager = (ViewPager) findViewById(R.id.pager);
        // The tabs are populated from this adapter's count and titles when setupWithViewPager runs
        // on the next line.
        pager.setAdapter(new MeetingPagerAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // menu.add with only a title gives the item id 0, so onOptionsItemSelected cannot tell it
        // apart by id and treats every non-home id as this item.
        MenuItem item = menu.add(R.string.create_meeting);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home is the toolbar's up button and goes to the base class. Every other id falls through
        // to creating a meeting.
        if (item.getItemId() == android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // The only item added is "create meeting"; the lists pick the new meeting up from the
        // "tag_meeting_new" bus event.
        startActivity(new android.content.Intent(this, MeetingCreateActivity.class));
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

    /**
     * Position is the meeting list type given to MeetingListFragment.newInstance.
     */
    public class MeetingPagerAdapter extends FragmentPagerAdapter {
        /**
         * Keyed by position. getItem fills an entry on the first request for a position and
         * returns the same fragment on later calls.
         */
        public SparseArray<Fragment> fragments = new SparseArray<>();

        public MeetingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment f = fragments.get(position);
            if (f == null) {
                f = MeetingListFragment.newInstance(position);
                fragments.put(position, f);
            }
            return f;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the "all" title, and any other position, here only 1, gets "mine".
            return getString(position == 0 ? R.string.meeting_home_tab_all : R.string.meeting_home_tab_mine);
        }

        @Override
        public int getCount() {
            // Fixed at two, so positions are only 0 and 1, which are the two list types passed to
            // newInstance.
            return 2;
        }
    }
}
