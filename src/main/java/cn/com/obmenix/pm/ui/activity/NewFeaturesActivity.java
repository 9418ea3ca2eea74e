/*
 * Shows pages of feature images and records that they were shown for the current app version.
 * onCreate connects a one-page pager to a hidden line indicator and keeps the launch extras. The
 * adapter hands those extras, plus a flag to show its button, to the last page.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.ui.fragment.NewFeaturesFragment;
import cn.com.obmenix.pm.util.PrefUtil;
import cn.com.obmenix.pm.viewpagerindicator.LinePageIndicator;

import com.yuyh.library.utils.PackageUtils;

/**
 * 新特性界面
 */
public class NewFeaturesActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131492980);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        // 加载图片资源
        NewFeaturesPagerAdapter adapter = new NewFeaturesPagerAdapter(
                getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        LinePageIndicator indicator = (LinePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        extras = getIntent().getExtras();
        indicator.setVisibility(View.GONE);
        // The key is the app's version name, so the flag is kept separately for each version.
        PrefUtil.putBoolean(this, PackageUtils.getVersionName(this), true);
    }

    public Bundle extras;

    public class NewFeaturesPagerAdapter extends FragmentPagerAdapter {

        public NewFeaturesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new NewFeaturesFragment();
            // Only the last page gets a clone of the launch extras, so the keys added below do not
            // change the caller's Bundle. Page n loads new_features_n.png, so position 0 loads
            // new_features_1.png.
            Bundle args = getCount()-1 == position && extras != null? (Bundle) extras.clone(): new Bundle();
            args.putString("image_str", String.format("new_features_%d.png",position + 1));
            args.putBoolean("show_bt", getCount()-1 == position); // 最后一页
            fragment.setArguments(args);
            return fragment;

        }

        @Override
        public int getCount() {
            // With one page, that page is also the last, so it gets the extras and show_bt set to
            // true.
            return 1;
        }

    }

}
