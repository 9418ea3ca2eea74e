/*
 * Shows one project, passed as the serialized "data" extra, as header texts and four tabs
 * (members, modules, daily log, progress) with a floating button that opens the add-member or
 * add-module screen. onCreate calls initData and then initView: initData reads the project and the
 * optional TAG extra and may prompt a PM to fill in missing project details, and initView finishes
 * the activity when no project came in. Two RxBus subscriptions follow. ProjectInfo events replace
 * the shared pi field, which later title and button clicks read. String events carrying one of the
 * two marker constants show a snackbar.
 */
package com.syrorix.pms.view.activity.pms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.syrorix.base.activity.ToolbarActivity;
import com.syrorix.base.manager.RxBus;
import com.syrorix.pms.R;
import com.syrorix.pms.core.adapter.ViewPagerAdapter;
import com.syrorix.pms.core.model.pms.MemberInfo;
import com.syrorix.pms.core.model.pms.ModuleInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.core.util.DialogUtil;
import com.syrorix.pms.view.fragment.pms.MemberFragment;
import com.syrorix.pms.view.fragment.pms.ModuleFragment;
import com.syrorix.pms.view.fragment.pms.ProjectDailyFragment;
import com.syrorix.pms.view.fragment.pms.ProjectProgressFragment;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ProjectInfoActivity extends ToolbarActivity {

    /**
     * A String posted on RxBus that contains this marker has the marker removed and the rest shown
     * as a warning snackbar. The error marker is checked first, so a string with both markers is
     * shown as an error.
     */
    public static final String PROJECT_INFO_ACTIVITY_SHOW_WARN = "PROJECT_INFO_ACTIVITY_SHOW_WARN";
    /**
     * Posting, for example, "PROJECT_INFO_ACTIVITY_SHOW_ERRORSave failed" shows an error snackbar
     * with "Save failed".
     */
    public static final String PROJECT_INFO_ACTIVITY_SHOW_ERROR = "PROJECT_INFO_ACTIVITY_SHOW_ERROR";

    /**
     * Stays null when the "data" extra is missing, and initView then closes the screen. An RxBus
     * ProjectInfo event replaces it at any later time.
     */
    private ProjectInfo pi = null;
    private FloatingActionButton fab = null;
    /**
     * getStringExtra returns null when TAG is absent, so every check goes through
     * TextUtils.isEmpty, which treats null and "" the same.
     */
    private String tag = "";

    @Override
    public void initData() {
        // A missing "TAG" extra is the normal case; when TAG is set, the prompt below is skipped,
        // the title is editable regardless of role, and the button stays in the hide() state.
        pi = (ProjectInfo) getIntent().getSerializableExtra("data");
        tag = getIntent().getStringExtra("TAG");
        if (pi == null)
            return;
        // The prompt needs all five conditions. Take a code of "P100" (not "00000001" in any
        // letter case and not starting with "RD"), no TAG, roles containing "PM", and an empty
        // area id: the dialog appears. A filled area id together with a filled saler id skips it.
        if (!pi.getCode().equalsIgnoreCase("00000001") &&
                !pi.getCode().startsWith("RD") &&
                TextUtils.isEmpty(tag) &&
                pi.getRoles().contains("PM") &&
                (TextUtils.isEmpty(pi.getAreaId()) || TextUtils.isEmpty(pi.getSalerId()))) {
            DialogUtil.create(this)
                    .setTitle(getString(R.string.pms_hint), DialogUtil.DialogTitleType.INFO)
                    .setMessage(getString(R.string.pms_buquan_project_info_w))
                    .setButton1(getString(R.string.pms_no), null)
                    .setButton2(getString(R.string.pms_yes), ()->{
                        // "Yes" opens the update screen with the same project object. This screen
                        // stays on the back stack underneath it.
                        Intent intent = new Intent();
                        intent.setClass(ProjectInfoActivity.this, UpdateProjectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", pi);
                        intent.putExtras(bundle);
                        ProjectInfoActivity.this.startActivity(intent);
                    })
                    .show();
        }

    }

    @Override
    public void initView() {
        // Leaves before any findViewById, because every step below dereferences pi.
        if (pi == null) {
            finish();
            return;
        }
        TabLayout tab = findViewById(R.id.tabLayout);
        ViewPager vp = findViewById(R.id.viewPager);
        TextView titleView = findViewById(R.id.textView1);
        TextView titleView2 = findViewById(R.id.textView2);
        TextView titleView3 = findViewById(R.id.textView3);
        TextView titleView4 = findViewById(R.id.textView4);
        titleView.setText(pi.getName());
        // The title opens the update screen when a TAG is set or the user holds the PM role.
        // Otherwise its compound drawables are cleared and it gets no click listener.
        if (!TextUtils.isEmpty(tag) || pi.getRoles().contains("PM")) {
            titleView.setOnClickListener(v -> {
                // A tap that DoubleClickUtils reports as repeated within 500 ms is dropped, so one
                // burst of taps cannot start the update screen twice.
                if (DoubleClickUtils.isDoubleClick(500))
                    return;
                Intent intent = new Intent();
                intent.setClass(ProjectInfoActivity.this, UpdateProjectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data", pi);
                intent.putExtras(bundle);
                ProjectInfoActivity.this.startActivity(intent);
            });
        } else {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        titleView2.setText(pi.getCode());
        titleView3.setText(pi.getPmName());
        titleView4.setText(DateFormat.format("yyyy-MM-dd", pi.getCreateTime()));

        tab.setupWithViewPager(vp);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tab order sets the page indices 0 to 3 that onPageSelected and the button's click
        // listener switch on. Reordering these calls means updating both switches.
        adapter.addFragment(getString(R.string.pms_member), MemberFragment.newInstance(pi));
        adapter.addFragment(getString(R.string.pms_module), ModuleFragment.newInstance(pi));
        // The daily-log tab alone is told whether a TAG was passed.
        adapter.addFragment(getString(R.string.pms_log), ProjectDailyFragment.newInstance(pi, !TextUtils.isEmpty(tag)));
        adapter.addFragment(getString(R.string.pms_jindu), ProjectProgressFragment.newInstance(pi));
        vp.setAdapter(adapter);
        fab = findViewById(R.id.fab);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages 0 and 1 use show() only with no TAG and the PM role, matching the start-up
                // check below. Pages 2 and 3 always use hide().
                switch (position) {
                    case 0:
                    case 1:
                        if (TextUtils.isEmpty(tag) && pi.getRoles().contains("PM"))
                            fab.show();
                        else
                            fab.hide();
                        break;
                    case 2:
                        fab.hide();
                        break;
                    case 3:
                        fab.hide();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Sets the button for the page shown when the pager first appears, because onPageSelected
        // fires only when the page changes. The rule is the same as for pages 0 and 1 in the
        // listener.
        if (vp.getCurrentItem() == 0) {
            if (TextUtils.isEmpty(tag) && pi.getRoles().contains("PM")) {
                fab.show();
            } else {
                fab.hide();
            }
        }
        // The action depends on the page shown at click time. Page 0 starts AddMemberActivity and
        // page 1 starts AddModuleActivity, each with a new model that carries only the project id.
        // Pages 2 and 3 do nothing.
        fab.setOnClickListener(v -> {
            Intent intent = new Intent();
            int id = vp.getCurrentItem();
            Bundle bundle = new Bundle();
            switch (id) {
                case 0:
                    MemberInfo memberInfo = new MemberInfo();
                    memberInfo.setProjectId(pi.getId());
                    bundle.putSerializable("data", memberInfo);
                    intent.setClass(ProjectInfoActivity.this, AddMemberActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
                case 1:
                    ModuleInfo moduleInfo = new ModuleInfo();
                    moduleInfo.setProjectId(pi.getId());
                    bundle.putSerializable("data", moduleInfo);
                    intent.setClass(ProjectInfoActivity.this, AddModuleActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    break;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before initView looks up views, and initData runs before initView
        // because initView needs pi.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pms_activity_project_info);
        setTitle(getString(R.string.pms_project_detail));
        setDisplayHomeAsUpEnabled(true);
        initData();
        initView();
        // Each subscription's Disposable goes to markDisposable on the base activity.
        // subscribeOn(io) and observeOn(mainThread) deliver events on the UI thread, where the
        // snackbar and field writes happen.
        RxBus.get().toObservable(ProjectInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ProjectInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(ProjectInfo value) {
                        // Only the field changes. The header texts and the fragments keep the
                        // values they were given in initView, while later title and button clicks
                        // use the new object.
                        pi = value;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        RxBus.get().toObservable(String.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(String value) {
                        if (value.contains(PROJECT_INFO_ACTIVITY_SHOW_ERROR)){
                            SnackBarUtils.errorShort(fab, value.replace(PROJECT_INFO_ACTIVITY_SHOW_ERROR, ""));
                        } else if (value.contains(PROJECT_INFO_ACTIVITY_SHOW_WARN)) {
                            SnackBarUtils.warningShort(fab, value.replace(PROJECT_INFO_ACTIVITY_SHOW_WARN, ""));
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
