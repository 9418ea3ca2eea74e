/*
 * Shows one person's leave records in two tabs, the current year and the year before. Each tab is
 * a LeaveRecordFragment created for that year and for the uid taken from the launching intent. The
 * tab titles are computed once in the pager adapter's constructor, and getItem parses a title back
 * into the year it passes on. injectDependencies must run before onCreate builds the pager, so
 * that uid is already set.
 */
package cn.com.obmenix.pm.leave.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.ui.fragment.LeaveRecordFragment;

import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.yuyh.library.utils.data.NumberUtils;

import java.util.Calendar;

/**
 * <p>
 * 請假記錄
 */

public class LeaveRecordActivity extends ToolbarActivity {

  @BindView(R.id.indicator) public AdvancedPagerSlidingTabStrip indicator;
  @BindView(R.id.pager) public ViewPager pager;

  public String uid;
  public String text;

  @Override public boolean isCenterToolbar() {
    return true;
  }

  @Override public void injectDependencies(Intent intent) {
    super.injectDependencies(intent);

    // The uid arrives as a string extra under Intent.EXTRA_UID and is handed to every tab's
    // fragment.
    uid = intent.getStringExtra(Intent.EXTRA_UID);
    text = intent.getStringExtra(Intent.EXTRA_TEXT);
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.act_leave_profile);

    setTitle(R.string.leave_recode);

    pager.setAdapter(new LeaveRecordPageAdapter(getSupportFragmentManager()));
    // A limit of 2 covers the one other page, so both year tabs stay alive when switching between
    // them.
    pager.setOffscreenPageLimit(2);
    indicator.setViewPager(pager);
  }

  @Override public boolean showShadow() {
    return false;
  }

  public class LeaveRecordPageAdapter extends FragmentPagerAdapter {
    public String[] titles = new String[2];

    public LeaveRecordPageAdapter(FragmentManager fm) {
      super(fm);

      Calendar calendar = Calendar.getInstance();
      titles[0] = String.valueOf(calendar.get(Calendar.YEAR));

      // Subtracting one year makes the second title the year before the first, for example 2 tabs
      // titled N and N−1.
      calendar.add(Calendar.YEAR, -1);

      titles[1] = String.valueOf(calendar.get(Calendar.YEAR));
    }

    @Override public int getCount() {
      return titles.length;
    }

    @Override public Fragment getItem(int position) {
      // The year comes from the tab title, and parseInt falls back to 0 if the text is not a
      // number.
      return LeaveRecordFragment.newInstance(
          NumberUtils.parseInt(this.getPageTitle(position).toString(), 0), uid);
    }

    @Override public CharSequence getPageTitle(int position) {
      return titles[position];
    }
  }
}
