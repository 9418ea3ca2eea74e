/*
 * Searches discussion groups by keyword and lists the results. The keyword comes from the intent's
 * "extra_keyword" and is shown in a search box that onCreateCustomToolBar adds to the toolbar; the
 * keyboard's search action passes new text to setKeyword, which reloads only when the text
 * differs. loadData asks the discuss manager for matching groups and moves the screen between
 * loading, empty, content, error and no-network states. Tapping a row opens DiscussInvitActivity
 * for that group, and sync events drop rows whose group has become unsearchable, disabled or
 * deleted.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.greendao.entity.DiscussEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.NewDiscussManager;
import cn.com.obmenix.pm.protocol.bean.Contact;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussEntity;
import cn.com.obmenix.pm.protocol.bean.SyncDiscussListEntity;
import cn.com.obmenix.util.DateTimeUtils;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;
import com.yuyh.library.utils.StringUtils;
import com.yuyh.library.view.text.ClearableEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组搜索结果页
 */
public class DiscussSearchActivity extends ToolbarActivity implements NewDiscussManager.NewDiscussListener {

    /**
     * Current search text; when it is null or empty, no search is made.
     */
    public String keyword;
    /**
     * Assigned in onCreateCustomToolBar, which must have run before onCreate writes the keyword
     * into it.
     */
    public ClearableEditText searchEditText;
    public DiscussSearchItemAdapter adapter;

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        this.keyword = intent.getStringExtra("extra_keyword");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493156);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        //添加自定义分割线
        SimpleItemDecoration divideItemDecoration = new SimpleItemDecoration();
        divideItemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.line));
        divideItemDecoration.setDivideMode(0);
        divideItemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        divideItemDecoration.showHeaderDecoration(true);
        divideItemDecoration.showFooterDecoration(false);
        divideItemDecoration.setDivideVerticalPadding(DimenUtils.dpToPx(15));
        divideItemDecoration.setVerticalPaddingOnlyLeft(true);
        adapter = new DiscussSearchItemAdapter(this, new ArrayList<DiscussEntity>());
        // The wrapper reports clicks, and the position is used directly as an index into the inner
        // adapter; the group id goes to the invite screen as a string under "extra_data".
        RecyclerAdapterWithHF wrapAdapter = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemClick(vh, position);
                DiscussEntity entity = adapter.getItem(position);
                new ActivityBuilder(DiscussInvitActivity.class)
                        .set("extra_data", String.valueOf(entity.getDiscussId()))
                        .start();
            }
        };
        recyclerView.addItemDecoration(divideItemDecoration);
        recyclerView.setAdapter(wrapAdapter);
        // A retry from the error or no-network view repeats the search with the current keyword.
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View view) {
                loadData();
            }
        });
        searchEditText.setText(keyword);
        // Puts the cursor after the preset text; this is skipped when there is none.
        if (!StringUtils.isEmpty(keyword)) {
            searchEditText.setSelection(keyword.length());
        }
        // With an empty keyword loadData returns at once, so no request is made until the user
        // searches.
        loadData();
        // Registered after the first load starts and removed in onDestroy.
        AppClient.getInstance().getNewDiscussManager().addListener(this);
    }

    @Override
    public boolean isLce() {
        return true;
    }

    @Override
    public void onCreateCustomToolBar(Toolbar toolbar) {
        super.onCreateCustomToolBar(toolbar);
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        toolbar.collapseActionView();
        toolbar.setNavigationIcon(2131232758);
        getLayoutInflater().inflate(2131493573, toolbar);
        searchEditText = (ClearableEditText) toolbar.findViewById(R.id.toolbar_search_edit_text);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = v.getText().toString();
                    // This local hides the field; setKeyword decides whether the text is new.
                    setKeyword(keyword);
                    return true;
                }
                return false;
            }
        });
        searchEditText.requestFocus();
        KeyboardUtil.show(searchEditText);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppClient.getInstance().getNewDiscussManager().removeListener(this);
    }

    @Override
    public void onDiscussListSync(List<DiscussEntity> list) {

    }

    @Override
    public void onDiscussSync(SyncDiscussEntity entity) {
        if (entity == null) {
            return;
        }
        if (entity.getDiscuss() == null) {
            return;
        }
        // A group leaves the results when its searchable flag is 0, its disabled flag is 1, or it
        // is marked deleted. Other updates, such as a rename, leave the list unchanged.
        if (entity.getDiscuss().getSearchable() == 0
                || entity.getDiscuss().getDisabled() == 1
                || entity.getDiscuss().getDelete()) {
            adapter.removeNotify(entity.getDiscuss());
        }
    }

    @Override
    public void onDiscussDelete(DiscussEntity discussEntity) {

    }

    @Override
    public void onSpeakChanged(DiscussEntity discussEntity) {

    }

    @Override
    public void onDiscussNameChange(DiscussEntity discussEntity, String oldName, String newName) {

    }

    public final void setKeyword(String s) {
        // The same text as before sends no new request, so pressing search twice on "abc" searches
        // once. The retry listener calls loadData directly and skips this check.
        if (TextUtils.equals(s, keyword)) {
            return;
        }
        keyword = s;
        loadData();
    }

    public final void loadData() {
        // An empty keyword leaves the screen as it is, including any earlier results.
        if (StringUtils.isEmpty(keyword)) {
            return;
        }
        AppClient.getInstance().getNewDiscussManager().searchDiscuss(keyword).subscribe(new RxHttpSubscriber<SyncDiscussListEntity>() {
            @Override
            public void onNext(SyncDiscussListEntity syncDiscussListEntity) {
                super.onNext(syncDiscussListEntity);
                // An empty result shows the empty state without clearing the adapter; otherwise
                // the adapter's items are replaced by the new list.
                if (CheckUtils.isEmpty(syncDiscussListEntity.getDiscussList())) {
                    showEmpty();
                } else {
                    showContent();
                    adapter.swapItemsNotify(syncDiscussListEntity.getDiscussList());
                }
            }

            @Override
            public void onStart() {
                // Loading is shown when the subscription starts, before any result or error
                // arrives.
                super.onStart();
                showLoading();
            }

            // A server error shows its message; connection failures and timeouts both show the
            // no-network state; any other error shows a generic error.
            @Override
            public void onApiError(int i, String s) {
                showError(s);
            }

            @Override
            public void onConnectError() {
                showNoNetWork();
            }

            @Override
            public void onConnectTimeout() {
                showNoNetWork();
            }

            @Override
            public void onOtherError(Throwable e) {
                showError();
            }
        });
    }

    /**
     * Binds each group row: its name, its member count and, when known, its creator with the
     * creation date.
     */
    public class DiscussSearchItemAdapter extends BaseViewAdapter<DiscussEntity> {

        public DiscussSearchItemAdapter(Context mContext, List<DiscussEntity> mDatas) {
            super(mContext, mDatas);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, 2131493215));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            TextView discussNameTv = holder.textView(R.id.discuss_name);
            TextView discussMembersTv = holder.textView(R.id.item_discuss_group_members);
            TextView discussCreatorTv = holder.textView(R.id.item_discuss_group_creator);
            DiscussEntity entity = getItem(position);
            discussNameTv.setText(entity.getDiscussName());
            discussMembersTv.setText(ResourcesUtil.getString(R.string.discuss_members_count_format_2, entity.getMembercount()));
            // The creator line is shown only when both the creator and the create time are
            // non-empty.
            if (!StringUtils.isEmpty(entity.getCreator())) {
                discussCreatorTv.setVisibility(View.VISIBLE);
                String creatorName = ContactNameHelper.getDisplayName(entity.getCreator(), Contact.Type.user);
                if (StringUtils.isEmpty(entity.getCreateTime())) {
                    discussCreatorTv.setVisibility(View.GONE);
                } else {
                    discussCreatorTv.setVisibility(View.VISIBLE);
                    // The create time is parsed with the pattern "yyyy-MM-dd HH:mm:ss" and shown
                    // as "yyyy年MM月dd日" inside the creator string.
                    discussCreatorTv.setText(PmApp.getInstance().getResources().getString(R.string.discuss_creator, creatorName, DateTimeUtils.formatTime(DateTimeUtils.parseDate(entity.getCreateTime(), "yyyy-MM-dd HH:mm:ss"), "yyyy年MM月dd日")));
                }
            } else {
                discussCreatorTv.setVisibility(View.GONE);
            }
        }
    }
}
