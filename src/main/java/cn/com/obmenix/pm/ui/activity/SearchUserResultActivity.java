/*
 * Shows a user search result passed in through the intent as a vertical list and loads further
 * pages when the user pulls up. onCreate builds the list from that first result and makes a tap
 * open IntroductionActivity for the tapped user. It turns load-more on only if the first result
 * reports another page. loadData and its callbacks share the page counter: it is advanced before
 * each request, set to the server's current page on success, and stepped back on failure. Each new
 * page is appended after the rows already shown.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.bean.LTSearchRosterResult;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;

import java.util.List;

public class SearchUserResultActivity extends ToolbarActivity {

    public LTSearchRosterResult searchResult;
    public PreviewAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_list_activity);
        setTitle(R.string.search);
        // The caller must supply the "searchResult" extra, because its rows fill the adapter and
        // its username, sex and phone fields are reused for every later page request.
        searchResult = getIntent().getParcelableExtra("searchResult");
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (PtrFrameLayout) findViewById(R.id.refresh);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration();
        simpleItemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.divide_color));
        simpleItemDecoration.setDivideMode(0);
        simpleItemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.8f));
        recyclerView.addItemDecoration(simpleItemDecoration);
        adapter = new PreviewAdapter(this,
                searchResult.getSearchResult());
        // Taps are handled on the wrapping header/footer adapter, and the position it reports is
        // used directly to index the inner adapter's rows.
        RecyclerAdapterWithHF recyclerAdapterWithHF = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(holder, position);
                LTSearchRosterResult.SearchResultBean bean = SearchUserResultActivity.this.adapter.getItem(position);
                Intent intent = new Intent(SearchUserResultActivity.this,
                        IntroductionActivity.class);
                intent.putExtra("id", bean.getUserId());
                startActivity(intent);
            }
        };
        recyclerView.setAdapter(recyclerAdapterWithHF);
        // Only the load-more footer is used, because pulling down does not refresh this list.
        refreshLayout.setPullToRefresh(false);
        refreshLayout.setFooterView(new PmLoadMoreViewFooter());
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadData();
            }
        });
        // The first page decides whether load-more starts enabled, and each later loadMoreComplete
        // call updates it.
        refreshLayout.setLoadMoreEnable(searchResult.hasNextPage());
    }

    public PtrFrameLayout refreshLayout;
    /**
     * Starts at 1 because the intent already holds page 1, so the first load-more requests page 2.
     */
    public int page = 1;

    public final void loadData() {
        // The counter is advanced before the request so that onError can undo it if the call
        // fails.
        page = page + 1;
        AppClient.getInstance()
                .getMyContactsManager()
                .searchUsers2(searchResult.getSearchUsername(), searchResult.getSearchSex(),
                        searchResult.getSearchPhone(), page)
                .subscribe(new SimpleSubscriber<LTSearchRosterResult>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onNext(LTSearchRosterResult result) {
                        super.onNext(result);
                        // Passing hasNextPage switches load-more off once the server reports the
                        // last page.
                        refreshLayout.loadMoreComplete(result.hasNextPage());
                        // The counter follows the page the server says it returned, so the next
                        // request goes on from there even if that differs from the one asked for.
                        page = result.getCurrentPage();
                        // New rows are appended after the existing ones rather than replacing
                        // them.
                        adapter.addItemsNotify(result.getSearchResult());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Rolls the counter back so a retry asks for the same page, for example
                        // page 2 failing leaves page at 1 and the next pull requests 2 again.
                        // Passing true keeps load-more enabled for that retry.
                        page = page - 1;
                        refreshLayout.loadMoreComplete(true);
                    }
                });
    }

    /**
     * Static adapter that binds each search row into the contact item layout, showing name,
     * department and a sex icon.
     */
    public static class PreviewAdapter extends BaseViewAdapter<LTSearchRosterResult.SearchResultBean> {

        public PreviewAdapter(Context context, List<LTSearchRosterResult.SearchResultBean> datas) {
            super(context, datas);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.ll_contact_item));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            TextView textView = holder.textView(R.id.name);
            TextView departTextView = holder.textView(R.id.depart);
            ImageView sexImg = holder.imageView(R.id.iv_sex);
            LTSearchRosterResult.SearchResultBean bean = getItem(position);
            textView.setText(bean.getUsername());
            departTextView.setText(bean.getDepartName());
            // The icon is made visible again first because view holders are recycled and may still
            // be hidden from an earlier row.
            sexImg.setVisibility(View.VISIBLE);
            // Sex code "0" shows the man icon and "1" the woman icon. Any other value, including
            // null, hides the icon.
            if ("0".equals(bean.getSex())) {
                sexImg.setImageResource(R.drawable.ic_man);
            } else if ("1".equals(bean.getSex())) {
                sexImg.setImageResource(R.drawable.ic_woman);
            } else {
                sexImg.setVisibility(View.GONE);
            }
        }

    }
}
