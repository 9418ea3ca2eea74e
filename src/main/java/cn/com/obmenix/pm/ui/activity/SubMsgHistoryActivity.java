/*
 * Shows a subscription's message history with load-more paging. While initialLoaded is false,
 * loadData fetches the first 20 messages; after that, each call fetches 20 messages before the id
 * of the adapter's last item. Each page is reversed first: the first page replaces the adapter's
 * items and later pages are appended. The load-more footer stays enabled only while pages come
 * back full.
 */
package cn.com.obmenix.pm.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.com.obmenix.pm.content.sub.LTSubMessageEntity;
import cn.com.obmenix.pm.content.sub.LTSubscriptions;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.adapter.SubscriptionChatAdapter;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;

import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubMsgHistoryActivity extends ToolbarActivity {

    /**
     * Read in onCreate before initRecyclerView, which gives it to the adapter; its id keys every
     * request.
     */
    public LTSubscriptions subscription;

    @BindView(R.id.mPtrFrameLayout)
    public PtrFrameLayout ptrFrameLayout;

    @BindView(R.id.mRecyclerView)
    public RecyclerView mRecyclerView;

    /**
     * Chooses between the first request and paging in loadData; it only turns true in the first
     * page's onNext, so a failed first load retries the first request on reload.
     */
    public boolean initialLoaded;

    /**
     * Holds the messages on screen; its last item's id anchors the next page.
     */
    public SubscriptionChatAdapter chatAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pm_activity_submsg_history);
        subscription = getIntent().getParcelableExtra("extra_sub");
        initRecyclerView();
    }

    public final void initRecyclerView(){
        setTitle(R.string.subscription_message_history);
        chatAdapter = new SubscriptionChatAdapter(this, new ArrayList<LTSubMessageEntity>(), subscription, true);
        RecyclerAdapterWithHF mAdapter = new RecyclerAdapterWithHF(chatAdapter);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        SimpleItemDecoration decoration = new SimpleItemDecoration();
        // Transparent, so the decoration only adds spacing: 15dp between items, 20dp header width,
        // 10dp footer width.
        decoration.setColorDrawable(ResourcesUtil.getColor(R.color.transparent));
        decoration.setDivideMode(0);
        decoration.setStrokeWidth(DimenUtils.dpToPx(15.0F));
        decoration.setHeaderWidth(DimenUtils.dpToPx(20.0F));
        decoration.setFootWidth(DimenUtils.dpToPx(10.0F));
        decoration.showHeaderDecoration(true);
        decoration.showFooterDecoration(true);
        decoration.setDrawStartPos(true);
        decoration.setVerticalHeaderPadding(false);
        decoration.setFooterCount(1);
        decoration.setHeaderCount(1);
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.setAdapter(mAdapter);

        // Pull-to-refresh is off; data only arrives through the load-more footer, the reload
        // button and the call at the end.
        ptrFrameLayout.setPullToRefresh(false);
        ptrFrameLayout.setFooterView(new PmLoadMoreViewFooter());
        ptrFrameLayout.setLoadMoreEnable(true);

        ptrFrameLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadData();
            }
        });

        // loadingLayout is inherited; its reload button reruns loadData.
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                loadData();
            }
        });

        loadData();
    }

    public final void loadData(){
        if (!initialLoaded){
            AppClient.getInstance().getLTSubscriptionManager()
                    .loadHistoryMessages(subscription.getId(), 20)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new RxHttpSubscriber<List<LTSubMessageEntity>>(){

                        @Override
                        public void onStart() {
                            super.onStart();
                            // The loading view is shown only for the first page; later pages rely
                            // on the footer.
                            showLoading();
                        }

                        @Override
                        public void onNext(List<LTSubMessageEntity> subscriptions) {
                            super.onNext(subscriptions);
                            initialLoaded = true;
                            // An empty first page shows the empty state without calling
                            // loadMoreComplete.
                            if (CheckUtils.isEmpty(subscriptions)){
                                showEmpty();
                            }else {
                                // Reversed in place, so the adapter gets the opposite of the order
                                // the manager returned.
                                Collections.reverse(subscriptions);
                                showContent();
                                chatAdapter.swapItemsNotify(subscriptions);
                                // A full page keeps load-more on: 20 messages gives true, while 7
                                // gives false and ends paging.
                                ptrFrameLayout.loadMoreComplete(subscriptions.size() >= 20);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            showError();
                        }
                    });
        }else {
            // Page further back, starting from the last item shown
            AppClient.getInstance().getLTSubscriptionManager()
                    .loadHistoryMessagesBefore(subscription.getId(),
                            chatAdapter.getItem(chatAdapter.getItemCount() - 1).getId(),
                            20)
                    .compose(bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new RxHttpSubscriber<List<LTSubMessageEntity>>(){

                        @Override
                        public void onStart() {
                            super.onStart();
                        }

                        @Override
                        public void onNext(List<LTSubMessageEntity> subscriptions) {
                            super.onNext(subscriptions);
                            // Same rule for later pages, checked before adding: 20 keeps paging
                            // on, 0 or 12 turns it off.
                            ptrFrameLayout.loadMoreComplete(!CheckUtils.isEmpty(subscriptions) && subscriptions.size() >= 20);
                            if (!CheckUtils.isEmpty(subscriptions)){
                                Collections.reverse(subscriptions);
                                // Appended after the existing items, so each new page lands below
                                // the previous one.
                                chatAdapter.addItemsNotify(subscriptions);
                            }
                        }
                    });
        }

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean isLce() {
        return true;
    }
}
