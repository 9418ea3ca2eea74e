/*
 * Searches subscriptions by text and shows the matches in a paged list, with load-more at the
 * bottom and a detail screen on tap. A search starts from the search button, the keyboard's search
 * action or a preset extra_data extra. onNewSearch resets paging and bumps searchGeneration only
 * when the text differs from the last loaded query. loadSearchResults captures that generation, so
 * responses from an older search are dropped. The query, page and lastQuery fields are shared
 * between the first load, load-more and retry, and all three go through loadSearchResults.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.sub.LTSubscriptionManager;
import cn.com.obmenix.pm.content.sub.LTSubscriptionSearchResult;
import cn.com.obmenix.pm.content.sub.LTSubscriptions;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;
import cn.com.obmenix.pm.util.GlideUtil;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchSubscriptionActivity extends ToolbarActivity implements TextView.OnEditorActionListener {
    @BindView(R.id.search_edt)
    public EditText mEditText;
    @BindView(R.id.clear_search)
    public View mSearchClearView;
    @BindView(R.id.recyclerView)
    public RecyclerView mRecyclerView;
    @BindView(R.id.loadingLayout)
    public LoadingLayout mLoadingLayout;
    @BindView(R.id.ptr_frame_layout)
    public PtrFrameLayout ptrFrameLayout;

    /**
     * The text currently being searched. lastQuery is set only when a response for the current
     * generation arrives, so a search that never succeeded can be submitted again.
     */
    public String query;
    public String lastQuery;
    public SubSearchAdapter adapter;
    /**
     * The 1-based page to request next. It goes back to 1 on each new search and increases after
     * each accepted response.
     */
    public int page = 1;
    /**
     * Incremented for each new search. Callbacks carrying an older value are ignored in onNext.
     */
    private int searchGeneration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_subscription);
        initViews();
    }

    @Override
    public void onDestroy() {
        // Removes the editor-action listener that initViews set to this activity before the base
        // class tears down.
        mEditText.setOnEditorActionListener(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before finishing so it does not stay open over the previous
        // screen.
        KeyboardUtil.hide(this);
        finish();
    }

    @OnClick
    public void clearSearch() {
        // Only clears the text, which hides the clear button through the TextWatcher. The list and
        // lastQuery stay as they were.
        mEditText.setText("");
    }

    @OnClick
    public void onNewSearch() {
        KeyboardUtil.hide(this);

        query = mEditText.getText().toString();
        // Submitting the same text as the last loaded query does nothing. For example, after
        // "news" has loaded, searching "news" again keeps the list, while "sports" clears it and
        // loads page 1.
        if (!TextUtils.equals(query, lastQuery)) {
            searchGeneration++;
            page = 1;
            adapter.clear();
            loadSearchResults();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is consumed. Other actions return false so the default
        // handling still applies.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        onNewSearch();
        return true;
    }

    public final void initViews() {
        setTitle(R.string.title_activity_subscription_search);
        adapter = new SubSearchAdapter(this, new ArrayList<>());
        final RecyclerAdapterWithHF recyclerAdapterWithHF = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int position) {
                super.onItemClick(viewHolder, position);
                // Opens the detail screen for the tapped subscription, passing it as extra_sub.
                LTSubscriptions sub = adapter.getItem(position);
                Intent intent = new Intent(SearchSubscriptionActivity.this,
                        SubscriptionDetailActivity.class);
                intent.putExtra("extra_sub", sub);
                startActivity(intent);
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        SimpleItemDecoration simpleDecoration = new SimpleItemDecoration();
        simpleDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.colorDivider));
        simpleDecoration.setDivideMode(0);
        simpleDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        simpleDecoration.setVerticalPaddingOnlyLeft(true);
        simpleDecoration.showHeaderDecoration(true);
        simpleDecoration.showFooterDecoration(false);
        simpleDecoration.setVerticalHeaderPadding(false);
        mRecyclerView.addItemDecoration(simpleDecoration);

        mRecyclerView.setAdapter(recyclerAdapterWithHF);

        // Pull-to-refresh is off, so the frame is used only for the load-more footer.
        ptrFrameLayout.setPullToRefresh(false);
        ptrFrameLayout.setFooterView(new PmLoadMoreViewFooter());
        ptrFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load-more reuses the current query and the page counter that the previous
                // response advanced.
                loadSearchResults();
            }
        });

        mLoadingLayout.setStatus(0);
        // Retry reloads using the current query and page, so a failed first page is requested
        // again as page 1.
        mLoadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                loadSearchResults();
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field has text.
                if (TextUtils.isEmpty(s.toString()))
                    mSearchClearView.setVisibility(View.GONE);
                else
                    mSearchClearView.setVisibility(View.VISIBLE);
            }
        });
        mEditText.setOnEditorActionListener(this);

        String data = getIntent().getStringExtra("extra_data");
        // A non-empty preset is placed in the field with the cursor at the end and searched at
        // once. lastQuery is still null at this point, so the search always runs.
        if (!TextUtils.isEmpty(data)) {
            mEditText.setText(data);
            mEditText.setSelection(data.length());
            onNewSearch();
        }
    }

    public final void loadSearchResults() {
        // Captures the generation at request time so onNext can tell whether a newer search has
        // started since.
        final int generation = searchGeneration;
        // Each request asks for 20 results of the current page.
        LTSubscriptionManager.api()
                .searchSubscriptions(query, page, 20)
                .compose(Transformers.<LTSubscriptionSearchResult>sTransformer())
                .compose(Transformers.<LTSubscriptionSearchResult>switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<LTSubscriptionSearchResult>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The status 4 layout is shown only before the first page. Later pages
                        // rely on the load-more footer.
                        if (page == 1) {
                            mLoadingLayout.setStatus(4);
                        }
                    }

                    @Override
                    public void onNext(LTSubscriptionSearchResult result) {
                        super.onNext(result);
                        // A response from an earlier search is dropped, so it cannot advance page
                        // or overwrite the newer list.
                        if (generation != searchGeneration) {
                            return;
                        }
                        lastQuery = query;
                        // page advances only here, after an accepted response. A failed request
                        // keeps the same page for the next load-more or retry.
                        page++;

                        // When ptrFrameLayout.isLoadingMore() is true, the page is appended. Otherwise it
                        // replaces the list, and an empty page shows status 1 instead.
                        if (ptrFrameLayout.isLoadingMore()) {
                            ptrFrameLayout.loadMoreComplete(result.hasNextPage());
                            adapter.addItemsNotify(result.getDatas());
                        } else {
                            if (!CheckUtils.isEmpty(result.getDatas())) {
                                mLoadingLayout.setStatus(0);
                                adapter.swapItemsNotify(result.getDatas());
                            } else {
                                mLoadingLayout.setStatus(1);
                            }
                            // Load-more stays available only when the server reports a further
                            // page.
                            ptrFrameLayout.setLoadMoreEnable(result.hasNextPage());
                        }
                    }

                    @Override
                    public void onApiError(int code, String message) {
                        super.onApiError(code, message);
                        // The server's message is shown as the error text before switching to the
                        // error status.
                        mLoadingLayout.setErrorText(message);
                        mLoadingLayout.setStatus(2);
                    }

                    @Override
                    public void onConnectTimeout() {
                        super.onConnectTimeout();
                        // A connection timeout uses its own status, 3, instead of the error text
                        // used for other failures.
                        mLoadingLayout.setStatus(3);
                    }

                    @Override
                    public void onOtherError(Throwable e) {
                        super.onOtherError(e);
                        // Errors other than API errors and timeouts show one fixed error text.
                        mLoadingLayout.setErrorText("其它错误");
                        mLoadingLayout.setStatus(2);
                    }
                });
    }

    /**
     * Binds each subscription's logo, name and introduction into an item_subscription_search row.
     */
    public static class SubSearchAdapter extends BaseViewAdapter<LTSubscriptions> {
        public SubSearchAdapter(Context ctx, List<LTSubscriptions> subscriptions) {
            super(ctx, subscriptions);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.item_subscription_search));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            LTSubscriptions item = getItem(position);
            // pm_iot_default is the placeholder image passed to GlideUtil for the logo.
            GlideUtil.loadImage(item.getLogo(), holder.imageView(R.id.image), R.drawable.pm_iot_default);
            holder.textView(R.id.title).setText(item.getName());
            holder.textView(R.id.summary).setText(item.getIntroduction());
        }
    }
}
