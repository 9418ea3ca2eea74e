/*
 * Shows the list of invoice consignees, each row showing its company name, and opens the detail
 * screen for a tapped row. onCreate builds a vertical RecyclerView with thin dividers and wraps
 * the shared ICAdapter in a header/footer adapter, then calls loadData. loadData runs
 * InvoiceManager's consignee query and moves the inherited loadingLayout through Loading, then
 * Empty, Success or Error. On Success it pushes the rows into the adapter. The reload listener and
 * the first load both go through loadData, so every fetch follows the same path.
 */
package cn.syrorix.im.component.invoice.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.obmenix.pm.base.ToolbarActivity;
import cn.syrorix.im.component.invoice.InvoiceManager;
import cn.syrorix.im.component.invoice.entity.InvoiceConsigneeEntity;

import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 发票抬头列表
 */

public class InvoiceConsigneeListActivity extends ToolbarActivity {

    /**
     * The one adapter instance read by the click handler and written by loadData's onNext. It must
     * be assigned before loadData runs, which is why it is created before the first load in
     * onCreate.
     */
    public ICAdapter adapter;

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @Override
    public boolean isLce() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_consignee_list);

        setTitle("发票抬头");

        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.gray_border));
        itemDecoration.setDivideMode(0);
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(.2f));
        itemDecoration.showHeaderDecoration(true);
        itemDecoration.showFooterDecoration(true);
        mRecyclerView.addItemDecoration(itemDecoration);

        // Starts with an empty list, so no rows show until the query delivers results.
        adapter = new ICAdapter(this, new ArrayList<InvoiceConsigneeEntity>());
        RecyclerAdapterWithHF hfAdapter = new RecyclerAdapterWithHF(adapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemClick(vh, position);

                // Reads the clicked entity from the same adapter that loadData fills, so the
                // detail screen gets the row the user tapped.
                InvoiceConsigneeActivity.start(InvoiceConsigneeListActivity.this, adapter.getItem(position));
            }
        };
        // Lets the user retry from the loading layout, for example after an Error status, by
        // running the same query again.
        loadingLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                loadData();
            }
        });
        mRecyclerView.setAdapter(hfAdapter);

        // The first fetch runs last, once the adapter, item click handler and reload listener are
        // all in place.
        loadData();
    }

    public final void loadData() {
        InvoiceManager.getInstance()
                .queryConsignees()
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<List<InvoiceConsigneeEntity>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        loadingLayout.setStatus(LoadingLayout.Loading);
                    }

                    @Override
                    public void onNext(List<InvoiceConsigneeEntity> invoiceConsigneeEntities) {
                        super.onNext(invoiceConsigneeEntities);
                        // An empty result only switches to the Empty status and does not touch the
                        // adapter, so rows from an earlier successful load stay in it.
                        if (CheckUtils.isEmpty(invoiceConsigneeEntities)) {
                            loadingLayout.setStatus(LoadingLayout.Empty);
                        } else {
                            loadingLayout.setStatus(LoadingLayout.Success);
                            adapter.swapItemsNotify(invoiceConsigneeEntities);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Any failure of the query lands here and shows the Error status, from
                        // which the reload listener can start loadData again.
                        loadingLayout.setStatus(LoadingLayout.Error);
                    }
                });
    }

    /**
     * Binds each consignee to an item_invoice_consignee row and puts only its company name into
     * name_text.
     */
    public static class ICAdapter extends BaseViewAdapter<InvoiceConsigneeEntity> {
        public ICAdapter(Context context, List<InvoiceConsigneeEntity> items) {
            super(context, items);
        }

        @Override
        public void onBindViewHolder(final CacheViewHolder viewHolder, int position) {
            viewHolder.textView(R.id.name_text).setText(getItem(position).getCompany());
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.item_invoice_consignee));
        }
    }
}
