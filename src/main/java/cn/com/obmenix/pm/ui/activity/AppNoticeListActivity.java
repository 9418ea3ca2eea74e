/*
 * Shows a pull-to-refresh, paged list of app notices from the notice manager; tapping a notice
 * marks it read and opens it as HTML. Paging state lives in page and loaded. A pull refresh resets
 * page to 1, load-more requests the current page, and each successful non-empty-first load
 * increments it. loadData serves the first load, refresh and load-more alike, and its subscriber
 * reads the refresh layout's state to decide whether to replace or append items. The loaded flag
 * limits the full-screen loading and empty states to the first response.
 */
package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.databinding.ItemAppNoticeBinding;
import cn.com.obmenix.pm.greendao.entity.NoticeEntity;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.adapter.BaseViewBindingAdapter;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;
import cn.com.obmenix.pm.util.FinestWebViewUtils;

import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.header.MaterialHeader;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.Transformers;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.michaelflisar.rxbus2.RxBus;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class AppNoticeListActivity extends ToolbarActivity {
    private PtrFrameLayout refreshLayout;
    private AppNoticeAdapter adapter;

    /**
     * 1-based number of the next page to request.
     */
    private int page = 1;
    /**
     * Becomes true after the first response; from then on the loading view is skipped and an empty
     * list no longer shows the empty view.
     */
    private boolean loaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_notice);

        this.refreshLayout = findViewById(R.id.refreshLayout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.divider_bkg));
        itemDecoration.setDivideMode(0);
        // The divider is 0.2 dp thick; it is drawn under the header but not above the footer.
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        itemDecoration.showHeaderDecoration(true);
        itemDecoration.showFooterDecoration(false);
        recyclerView.addItemDecoration(itemDecoration);

        this.adapter = new AppNoticeAdapter(this, new ArrayList<>());
        RecyclerAdapterWithHF hfAdapter = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(holder, position);

                NoticeEntity item = adapter.getItem(position);
                // Only unread notices are marked read through the manager and rebound; notices
                // already read just open.
                if (!item.getRead()) {
                    item.setRead(true);
                    AppClient.getInstance().getAppNoticeManager().markAsRead(item);
                    adapter.updateItemNotify(item);
                }
                // The notice body is shown as HTML text under the notice title.
                FinestWebViewUtils.openHtmlText(item.getTitle(), item.getContent());
            }
        };

        MaterialHeader header = new MaterialHeader(this);
        int[] colors = {getResources().getColor(R.color.color1)};
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(PtrFrameLayout.LayoutParams.MATCH_PARENT, PtrFrameLayout.LayoutParams.WRAP_CONTENT));
        header.setPadding(0, DimenUtils.dpToPx(15), 0, DimenUtils.dpToPx(10));
        header.setPtrFrameLayout(refreshLayout);
        refreshLayout.setFooterView(new PmLoadMoreViewFooter());
        // The refresh spinner stays for at least 1000 ms, and the header takes 200 ms to close.
        refreshLayout.setLoadingMinTime(1000);
        refreshLayout.setDurationToCloseHeader(200);
        refreshLayout.setHeaderView(header);
        refreshLayout.setEnabledNextPtrAtOnce(false);
        refreshLayout.addPtrUIHandler(header);
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout refreshLayout) {
                // Resetting to page 1 makes loadData send no anchor item and replace the list.
                page = 1;
                loadData();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout refreshLayout, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(refreshLayout, content, header);
            }
        });

        // Load-more calls loadData with the page number that the previous success already
        // advanced.
        refreshLayout.setOnLoadMoreListener(this::loadData);
        recyclerView.setAdapter(hfAdapter);
        loadData();

        setTitle("消息通知");

        // 发送通知数目变化事件
        RxBus.get().withKey("tag_notice_num_change").send(true);
    }

    private void loadData() {
        // Page 1 is requested without an anchor; later pages also pass the adapter's last item.
        // Scheduler switching is applied, and the subscription is dropped on DESTROY.
        AppClient.getInstance().getAppNoticeManager().getNotices(page, page == 1 ? null : adapter.getLastItem())
                .compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new SimpleSubscriber<List<NoticeEntity>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The loading view appears only before the first response.
                        if (!loaded) {
                            showLoading();
                        }
                    }

                    @Override
                    public void onNext(List<NoticeEntity> list) {
                        super.onNext(list);

                        // An empty first response shows the empty view and returns without
                        // advancing page.
                        if (!loaded && CheckUtils.isEmpty(list)) {
                            loaded = true;
                            showEmpty();
                            return;
                        }
                        loaded = true;

                        // Refresh replaces the items, load-more appends them, and the initial load
                        // replaces them. In every case load-more stays enabled only when the page
                        // held at least 10 items: 7 items disable it, while 10 keep it on.
                        if (refreshLayout.isRefreshing()){
                            refreshLayout.refreshComplete();
                            adapter.swapItemsNotify(list);
                            refreshLayout.setLoadMoreEnable(!CheckUtils.isEmpty(list) && list.size() >= 10);
                        } else if (refreshLayout.isLoadingMore()) {
                            refreshLayout.loadMoreComplete(!CheckUtils.isEmpty(list) && list.size() >= 10);

                            adapter.addItemsNotify(list);
                        } else {
                            adapter.swapItemsNotify(list);
                            refreshLayout.setLoadMoreEnable(!CheckUtils.isEmpty(list) && list.size() >= 10);
                        }

                        // For example, after the initial load page becomes 2, and the next
                        // load-more requests page 2.
                        page++;

                        showContent();
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);

                        // The active spinner is stopped; load-more is completed with true, so it
                        // remains enabled for a retry.
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.refreshComplete();
                        } else if (refreshLayout.isLoadingMore()) {
                            refreshLayout.loadMoreComplete(true);
                        }

                        showError("加载失败");
                    }
                });
    }

    @Override
    public boolean isLce() {
        return true;
    }

    /**
     * Binds each notice's title and time; read notices are drawn in #999999 and unread ones in the
     * darker #333333.
     */
    public static class AppNoticeAdapter extends BaseViewBindingAdapter<NoticeEntity> {
        public AppNoticeAdapter(Context context, List<NoticeEntity> items) {
            super(context, items);
        }

        @Override
        public ViewBinding createBinding(LayoutInflater inflater, ViewGroup parent, int viewType) {
            return ItemAppNoticeBinding.inflate(inflater, parent, false);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            super.onBindViewHolder(holder, position);

            ItemAppNoticeBinding binding = (ItemAppNoticeBinding) ((BaseBindingHolder)holder).getBinding();
            NoticeEntity item = getItem(position);
            binding.content.setText(item.getTitle());
            binding.appTip.setText(item.getTime());

            if (item.getRead()) {
                binding.content.setTextColor(Color.parseColor("#999999"));
            } else {
                binding.content.setTextColor(Color.parseColor("#333333"));
            }
        }
    }
}
