/*
 * Shows a list of users fetched from the server, with a letter header for each group and a side
 * index for jumping between groups. onCreate installs a presenter whose observable fetches the
 * users. It then calls initView to wire the list and side bar before initData starts the load, so
 * both views exist when loadDateCommit builds the index. The adapter and the side bar both read
 * the shared data list and key on the upper-cased first character of each user id. Tapping a row
 * posts that user's id and name on the RxBus under this screen's tag and closes the activity;
 * clear hides the side bar until the next load completes.
 */
package com.syrorix.pms.presenter.compl.pms;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.core.ILoadDataPresenter;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.core.model.TestUserInfo;
import com.syrorix.pms.core.model.UserInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SnackBarUtils;
import com.syrorix.util.VibrateUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

public class UserListActivity extends AppBaseActivity {
    private RecyclerView recyclerView;
    private WaveSideBar sideBar;
    /**
     * The row whose item equals this user gets the check icon; while it is null, no row does.
     */
    private UserInfo ui = null;

    @Override
    public void initData() {
        super.initData();
        // The progress indicator appears before the load starts; loadDataPresenter must already
        // exist, which onCreate ensures by creating it before calling this.
        showProgress();
        loadDataPresenter.loadData();
    }

    @Override
    public void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        sideBar = findViewById(R.id.side_bar);
        recyclerView.setVisibility(View.VISIBLE);
        mAdapter = new CommonRVAdapter<UserInfo>(UserListActivity.this, data, R.layout.pms_activity_all_user_list_item) {
            @Override
            public void convert(int position, CommonRVViewHolder helper, UserInfo item) {
                // The header letter comes from the id, not the name: id "alice" gives "A".
                String abc = item.getId().toUpperCase();
                // An empty id gets no header, and the substring below is skipped because it would
                // throw on an empty string.
                if (TextUtils.isEmpty(abc)) {
                    helper.setVisibility(R.id.abc_tv, View.INVISIBLE);
                } else {
                    abc = abc.substring(0, 1);
                    if (position == 0) {
                        helper.setVisibility(R.id.abc_tv, View.VISIBLE);
                        helper.setText(R.id.abc_tv, abc);
                    } else {
                        // A header shows only where the first letter differs from the previous
                        // row's: ids "anna", "alex", "bob" give headers A, none, B. A letter
                        // therefore appears once only if rows sharing it are adjacent.
                        String previousAbc = datas.get(position - 1).getId().toUpperCase();
                        // An empty previous id stays empty, so it never equals the one-letter abc
                        // and the header shows.
                        previousAbc = TextUtils.isEmpty(previousAbc) ? previousAbc : previousAbc.substring(0, 1);
                        if (abc.equals(previousAbc)) {
                            helper.setVisibility(R.id.abc_tv, View.INVISIBLE);
                        } else {
                            helper.setVisibility(R.id.abc_tv, View.VISIBLE);
                            helper.setText(R.id.abc_tv, abc);
                        }
                    }
                }
                helper.setText(R.id.textView, PmsUtil.getCharSequenceStr(UserListActivity.this, item.getName(), filter));
                // The drawable is cleared explicitly in the else branch because recycled view
                // holders would otherwise keep an earlier row's check icon.
                if (item.equals(ui))
                    ((TextView) helper.getView(R.id.textView)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pms_ic_done_user_24dp, 0);
                else
                    ((TextView) helper.getView(R.id.textView)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                helper.setOnClickListener(v -> {
                    // A tap that isDoubleClick(500) flags returns before vibrating, posting or
                    // finishing.
                    if (DoubleClickUtils.isDoubleClick(500)) {
                        return;
                    }
                    VibrateUtils.vibrate(UserListActivity.this, 100);
                    // The event carries this screen's tag and a new TestUserInfo holding only the
                    // id and name; finish closes the list once the selection is posted.
                    RxBus.get().post(new RxBusPostInfo().setTag(tag).setAction("ACTION_SELECT").setData(new TestUserInfo().setId(item.getId()).setName(item.getName())));
                    finish();
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(UserListActivity.this));
        HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(UserListActivity.this).size(1).color(Color.parseColor("#FFDDDDDD")).build();
        recyclerView.addItemDecoration(decoration);

        sideBar.setMaxOffset(100);
        sideBar.setPosition(0);
        sideBar.setTextAlign(0);
        sideBar.setLazyRespond(false);
        sideBar.setOnSelectIndexItemListener(index -> {
            // Scroll to the first user whose id starts with the selected index.
            for (int i = 0; i < data.size(); i++) {
                String key = ((UserInfo) data.get(i)).getId().toUpperCase();
                // Index letters are built from the same upper-cased ids in loadDateCommit, so
                // while data is unchanged each letter finds a row. Offset 0 puts that row at the
                // top, and a letter with no match scrolls nowhere.
                if (key.startsWith(index)) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(i, 0);
                    return;
                }
            }
        });

    }

    @Override
    public void loadDateCommit() {
        super.loadDateCommit();
        // TreeSet drops duplicates and sorts ascending: ids "bob", "alice", "Ann" give the index
        // {"A", "B"}.
        Set<String> indexItems = new TreeSet<>();
        for (int i = 0; i < data.size(); i++) {
            String key = ((UserInfo) data.get(i)).getId().toUpperCase();
            // Empty ids are skipped because substring(0, 1) would throw on them.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            indexItems.add(key.substring(0, 1));
        }
        String[] arr = new String[indexItems.size()];
        indexItems.toArray(arr);
        sideBar.setIndexItems(arr);
        // The side bar is shown only after a load commits, and clear hides it again.
        sideBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String msg) {
        SnackBarUtils.errorShort(rootLayout, msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must be set before initData calls loadData. Its getObservable ignores
        // page, size and args, so each load requests the same whole user list.
        loadDataPresenter = new ILoadDataPresenter(this) {
            @Override
            public Observable<Result<ArrayList<UserInfo>>> getObservable(int page, int size, Object... args) {
                PmsApiService apiService = RetrofitClient.getInstance().create(PmsApiService.class);
                return apiService.users("");
            }
        };
        // The layout is inflated before initView so that its findViewById calls find the list and
        // side bar.
        setContentView(R.layout.pms_activity_user_list);
        setTitle(getString(R.string.pms_user_list));
        setDisplayHomeAsUpEnabled(true);
        // initView runs before initData so that the adapter and sideBar exist when loaded data
        // arrives.
        initView();
        initData();
    }

    @Override
    public void clear() {
        super.clear();
        // Hiding the side bar here keeps a stale index off screen until loadDateCommit shows a
        // fresh one.
        sideBar.setVisibility(View.GONE);
    }
}
