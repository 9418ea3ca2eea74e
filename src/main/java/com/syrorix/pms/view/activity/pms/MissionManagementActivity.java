/*
 * Shows missions as six tabbed MissionFragment pages in a ViewPager, each created with its own
 * status key. The roles list from the launching Intent controls the add button. Only with the PM
 * role is the floating button shown, wired to open AddMissionActivity, shown again on every page
 * change, and toggled by MISSION_FAB_SHOW and MISSION_FAB_HIDE strings on RxBus. initData has to
 * run before initView and the subscription, because both read roles.
 */
package com.syrorix.pms.view.activity.pms;

import android.content.Intent;
import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.syrorix.base.activity.ToolbarActivity;
import com.syrorix.base.manager.RxBus;
import com.syrorix.pms.R;
import com.syrorix.pms.core.adapter.ViewPagerAdapter;
import com.syrorix.pms.view.fragment.pms.MissionFragment;
import com.syrorix.util.DoubleClickUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 文 件 名: MissionManagementActivity
 *  描    述：任务管理页
 */
public class MissionManagementActivity extends ToolbarActivity {

    /**
     * RxBus strings that show or hide the add button; they have effect only while the PM
     * subscription exists.
     */
    public static final String MISSION_FAB_SHOW = "MISSION_FAB_SHOW";//FloatingActionButton action
    public static final String MISSION_FAB_HIDE = "MISSION_FAB_HIDE";
    private ArrayList<String> roles;
    private FloatingActionButton fab;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pms_activity_viewpage_list);
        setDisplayHomeAsUpEnabled(true);
        setSwipeBackEnable(true);
        // Fills roles before initView reads it.
        initData();
        initView();
        setTitle(getString(R.string.pms_mission));
        // Without roles or without PM, no subscription is made, so show and hide messages are
        // ignored and the button stays hidden.
        if(roles!=null&&roles.contains("PM")){
            //订阅 FloatingActionButton action
            RxBus.get().toObservable(String.class)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            markDisposable(d);
                        }

                        @Override
                        public void onNext(String msg) {
                            switch (msg){
                                case MISSION_FAB_SHOW:
                                    if(fab!=null)fab.show();
                                    break;
                                case MISSION_FAB_HIDE:
                                    if(fab!=null)fab.hide();
                                    break;
                            }
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    @Override
    public void initData() {
        // roles stays null when the Intent has no roles extra, and every reader checks for null.
        roles = getIntent().getStringArrayListExtra("roles");
    }

    @Override
    public void initView() {
        TabLayout tabLayout =  findViewById(R.id.tabLayout);
        ViewPager viewPager =  findViewById(R.id.viewPager);
        //FloatingActionButton
        fab =  findViewById(R.id.fab);

        // Tabs are fixed only when the configuration locale equals Locale.CHINA, language and
        // country both. Any other locale, including other Chinese variants, gets scrollable tabs.
        if(getResources().getConfiguration().locale.equals(Locale.CHINA)){
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        }else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        tabLayout.setupWithViewPager(viewPager);
        // Pages appear in the order they are added, and each fragment gets its status key through
        // newInstance.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(getString(R.string.pms_daichuli), MissionFragment.newInstance("focus"));
        adapter.addFragment(getString(R.string.pms_yiguanzhu), MissionFragment.newInstance("begin"));
        adapter.addFragment(getString(R.string.pms_yikaishi), MissionFragment.newInstance("complete"));
        adapter.addFragment(getString(R.string.pms_yijieshu), MissionFragment.newInstance("confirm"));
        adapter.addFragment(getString(R.string.pms_yiqueren), MissionFragment.newInstance("end"));
        adapter.addFragment(getString(R.string.pms_all_k), MissionFragment.newInstance("all"));

        viewPager.setAdapter(adapter);
        if(roles!=null&&roles.contains("PM")){
            fab.show();
            fab.setOnClickListener(v -> {
                // Taps within 500 ms of the previous one are ignored, so AddMissionActivity starts
                // once.
                if(DoubleClickUtils.isDoubleClick(500)){
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(MissionManagementActivity.this, AddMissionActivity.class);
                startActivity(intent);
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    //切换页面的时候显示FloatingActionButton
                    if(fab!=null)fab.show();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }else {
            // The button is hidden for users without the PM role.
            fab.hide();
        }
    }

}
