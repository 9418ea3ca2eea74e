/*
 * Shows one team as tabs, one tab per member, where each page is a DailyListFragment for that
 * member's id. The team comes in as a Serializable intent extra, and the presenter loads its
 * members by department id. For each member, addItem adds a pager page and an options-menu entry
 * whose item id equals the page index, so choosing a menu entry jumps to that page. initView must
 * run before initData so the pager adapter exists when members arrive, and addItem also relies on
 * the menu already having been stored by onCreateOptionsMenu.
 */
package com.syrorix.pms.view.activity.pms;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syrorix.base.activity.ProgressActivity;
import com.syrorix.base.view.ProgressLayout;
import com.syrorix.pms.R;
import com.syrorix.pms.core.adapter.ViewPagerAdapter;
import com.syrorix.pms.core.model.UserInfo;
import com.syrorix.pms.core.model.pms.TeamInfo;
import com.syrorix.pms.presenter.api.pms.ITeamInfoPresenter;
import com.syrorix.pms.presenter.compl.pms.TeamInfoPresenterCompl;
import com.syrorix.pms.view.api.pms.IProgressView;
import com.syrorix.pms.view.fragment.pms.DailyListFragment;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class TeamInfoActivity extends ProgressActivity implements IProgressView {


    /**
     * The team from the "data" extra. Its depart id drives the load and its depart name becomes
     * the title.
     */
    private TeamInfo ti = null;

    private ViewPager viewPager = null;
    private ViewPagerAdapter adapter = null;

    private ITeamInfoPresenter teamInfoPresenter = null;

    private List<UserInfo> userInfos = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        teamInfoPresenter = new TeamInfoPresenterCompl(this);
        setContentView(R.layout.pms_activity_viewpage_list);
        setTitle(getString(R.string.pms_team_info));
        setDisplayHomeAsUpEnabled(true);
        // Sets the swipe-back edge area to 70, as passed to the swipe-back layout.
        getSwipeBackLayout().setEdgeSize(70);

        initView();
        initData();
    }


    @Override
    public void initData() {
        ti = (TeamInfo) getIntent().getSerializableExtra("data");
        // Without a team extra there is nothing to load, so the screen closes.
        if (ti == null) {
            finish();
            return;
        }
        setTitle(ti.getDepartName());
        teamInfoPresenter.loadData(ti.getDepartId());
    }

    @Override
    public void initView() {
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // Removes the tab bar's Z translation so it draws flat.
        tabLayout.setTranslationZ(0f);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // Links the tabs to the pager so the tabs follow the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);
        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
    }

    /**
     * Kept from onCreateOptionsMenu so addItem can add one entry per member.
     */
    private Menu menu = null;
    /**
     * The next menu item id. It counts up in step with the fragments added, so id 2 is the third
     * member and page 2.
     */
    private int index = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (DoubleClickUtils.isDoubleClick(500)) {
            return false;
        }
        int position = item.getItemId();
        // Uses the menu item id as the pager position.
        viewPager.setCurrentItem(position);
        return true;
    }


    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void showProgressLayoutError(Throwable e, ProgressLayout.OnRetryListen l) {
        showError(e, l);
    }

    @Override
    public void showProgressLayoutError(String desc, ProgressLayout.OnRetryListen l) {
        showEmpty(desc, l);
    }

    @Override
    public void showContent() {
        super.showContent();
    }

    @Override
    public void showProgressLayoutEmpty(String desc, ProgressLayout.OnRetryListen l) {
        showEmpty(desc, l);
    }

    @Override
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }

    @Override
    public void addItem(Object item) {
        UserInfo data = (UserInfo) item;
        userInfos.add(data);
        // Adds the menu entry before the fragment, both using the same running index, so the ids
        // and page positions stay aligned.
        menu.add(0, index, 0, data.getName());
        index++;

        adapter.addFragment(data.getName(), DailyListFragment.newInstance(data.getId()));
        // Notifies the adapter so the pager and the linked tabs show the newly added page.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void clear() {

    }

    @Override
    public void showError(String msg) {
        // Shows the message in a short error snackbar anchored to the pager.
        SnackBarUtils.errorShort(viewPager, msg);
    }

}
