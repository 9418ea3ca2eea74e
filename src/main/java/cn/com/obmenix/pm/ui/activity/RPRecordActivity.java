/*
 * Shows two swipeable tabs of red-packet records, incoming at the first position and outgoing at
 * the second, under a centered, shadowless toolbar tinted with the primary color. onCreate
 * inflates the layout and gives the pager an adapter built on the support fragment manager. It
 * then links the tab strip to that pager, so the tab titles come from the adapter's getPageTitle.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.ui.fragment.RPInRecordFragment;
import cn.com.obmenix.pm.ui.fragment.RPOutRecordFragment;
import cn.com.obmenix.pm.util.StatusBarCompat;

import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.thefinestartist.utils.content.ResourcesUtil;

public class RPRecordActivity extends ToolbarActivity {
    @BindView(R.id.indicator)
    AdvancedPagerSlidingTabStrip indicator;
    @BindView(R.id.pager)
    ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rp_record);
        StatusBarCompat.setStatusBarColor(this, ResourcesUtil.getColor(R.color.colorPrimary));
        setTitle(R.string.rp_record_title);

        // The pager must already be bound once setContentView returns. The adapter is set before
        // setViewPager because the strip reads its titles from the adapter.
        pager.setAdapter(new RPRecordFragmentAdapter(getSupportFragmentManager()));
        indicator.setViewPager(pager);
        // With only two pages, a limit of two keeps both fragments alive while swiping.
        pager.setOffscreenPageLimit(2);
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.setBackgroundColor(ResourcesUtil.getColor(R.color.colorPrimary));
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @Override
    public boolean showShadow() {
        return false;
    }

    public class RPRecordFragmentAdapter extends FragmentPagerAdapter {

        public RPRecordFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment. Any position other than 0 gives the outgoing list,
            // and getCount limits positions to 0 and 1.
            if (position == 0) {
                return new RPInRecordFragment();
            }
            return new RPOutRecordFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.rp_record_in_title);
            }
            return getString(R.string.rp_record_out_title);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
