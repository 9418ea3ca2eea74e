/*
 * Shows a paged, date-grouped list of invoices, reached only after an OAuth login. onCreate builds
 * the list with a header that holds the total amount and the type filter, then asks LingTalkOauth
 * for a code under request code 10. onActivityResult exchanges that code for a login through
 * InvoiceManager, and only then loads the first page and the total. loadData pages through
 * queryInvoices ten items at a time. Its page, loading, requesting and lastPage flags are read or
 * reset by the scroll listener, the type dialog and the new-invoice bus event. Tapping a row opens
 * a detail screen for its type, and a long press offers deletion.
 */
package cn.syrorix.im.component.invoice.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.obmenix.pm.base.BaseActivity;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;
import cn.com.obmenix.util.DateTimeUtils;
import cn.syrorix.im.component.invoice.InvoiceManager;
import cn.syrorix.im.component.invoice.entity.InvoiceAirPlaneInfo;
import cn.syrorix.im.component.invoice.entity.InvoiceEntity;
import cn.syrorix.im.component.invoice.entity.InvoiceInvoiceInfo;
import cn.syrorix.im.component.invoice.entity.InvoiceLoginResEntity;
import cn.syrorix.im.component.invoice.entity.InvoiceOcrEntity;
import cn.syrorix.im.component.invoice.entity.InvoicePageEntity;
import cn.syrorix.im.component.invoice.entity.InvoiceQuotaInfo;
import cn.syrorix.im.component.invoice.entity.InvoiceTaxiInfo;
import cn.syrorix.im.component.invoice.entity.InvoiceTrainInfo;
import cn.syrorix.im.component.invoice.entity.InvoiceType;
import cn.syrorix.im.component.invoice.entity.InvoiceVatInfo;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.loadmore.ILoadMoreViewFactory;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.common.http.RxHttpSubscriber;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.syrorix.pms.R;
import com.syrorix.pms.R2;
import com.syrorix.sdk.lingtalk.oauth.LingTalkCodeResult;
import com.syrorix.sdk.lingtalk.oauth.LingTalkOauth;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.michaelflisar.rxbus2.RxBusBuilder;
import com.michaelflisar.rxbus2.rx.RxBusMode;
import com.michaelflisar.rxbus2.rx.RxDisposableManager;
import com.thefinestartist.builders.ActivityBuilder;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.StringUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import retrofit2.converter.gson.NoBodyEntity;

/**
 * Also receives app bar offset changes so the header background can fade in as the bar collapses.
 */
public class InvoiceHomeActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
    @BindView(R2.id.mToolbar)
    public Toolbar mToolbar;
    @BindView(R2.id.mTitleView)
    public TextView mTitleView;
    @BindView(R2.id.bgContent)
    public View bgContent;
    @BindView(R2.id.mRecycler)
    public RecyclerView mRecycler;
    /**
     * These two views live in the list header inflated in onCreate, so ButterKnife does not bind
     * them.
     */
    public TextView totalAmountView;
    public TextView typeView;
    /**
     * The current filter, passed to both queryInvoices and queryTotalAmounts; it starts as ALL.
     */
    public InvoiceType invoiceType = InvoiceType.ALL;
    /**
     * Zero-based page to request. loadData advances it only once loading is true, so the first
     * request of a filter asks for page 0.
     */
    public int page = 0;
    /**
     * False until the first page for the current filter arrives. While it is false a response
     * replaces the list; afterwards responses are appended and page advances on each call.
     */
    public boolean loading;
    /**
     * True while a page request is pending; loadData returns at once while it is set, so the
     * scroll listener and footer clicks cannot stack requests.
     */
    public boolean requesting;
    /**
     * Set when a page returns fewer than ten items or the first page is empty; the scroll listener
     * then stops loading more.
     */
    public boolean lastPage;
    public RecyclerAdapterWithHF adapterWithHF;
    public ILoadMoreViewFactory.ILoadMoreView loadMoreView;
    public InvoiceAdapter invoiceAdapter;
    /**
     * Guards ensureLoadMoreFooter. It is cleared when an empty first page removes the footer, so
     * the next non-empty response adds the footer again.
     */
    public boolean footViewAdded;
    /**
     * The inflated footer, kept so it can later be removed from adapterWithHF.
     */
    public View footerView;
    /**
     * Bumped by each loadData call. Every subscriber captures its own value and drops its result
     * if a newer request has started since, for example after the filter changed.
     */
    private int requestGeneration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_home);
        // Must run before any bound field such as mToolbar or mTitleView is used.
        ButterKnife.bind(this);
        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        setSupportActionBar(mToolbar);
        // Only read after a successful login, when it opens the consignee list.
        toConsignee = getIntent().getBooleanExtra("extra_to_invoice_consignee", false);
        mTitleView.setText("发票管理");
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        appBarLayout.addOnOffsetChangedListener(this);
        // Login starts here. The result comes back to onActivityResult with request code 10, and
        // no invoice data is loaded before then.
        LingTalkOauth.requestOauthCode("YOUR_LINGTALK_APP_ID", "发票管理", R.drawable.invoice_ic_tai, 10, this);
        invoiceAdapter = new InvoiceHomeActivity.InvoiceAdapter(this, new ArrayList<InvoiceEntity>());
        adapterWithHF = new RecyclerAdapterWithHF(invoiceAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemClick(vh, position);
                InvoiceEntity invoiceEntity = invoiceAdapter.getItem(position);
                InvoiceType invoiceType = InvoiceType.fromString(invoiceEntity.getType());

                Gson gson = new Gson();
                // The specific part is serialized back to JSON so each branch can re-parse it into
                // the concrete class for its type.
                String json = gson.toJson(invoiceEntity.getModify().getSpecific());

                // Each branch builds an InvoiceOcrEntity typed for its kind, copies uuid and base,
                // and opens the matching detail screen with 1 as the second argument. A type with
                // no branch, such as ALL, opens nothing.
                if (invoiceType == InvoiceType.PLAIN) {
                    InvoiceOcrEntity<InvoiceAirPlaneInfo> entity = new InvoiceOcrEntity<>();
                    entity.setUuid(invoiceEntity.getUuid());
                    entity.setBase(invoiceEntity.getModify().getBase());
                    entity.setSpecific(gson.fromJson(json, InvoiceAirPlaneInfo.class));
                    InvoiceAirPlaneInfoActivity.start(entity, 1);
                } else if (invoiceType == InvoiceType.TRAIN) {
                    InvoiceOcrEntity<InvoiceTrainInfo> entity = new InvoiceOcrEntity<>();
                    entity.setUuid(invoiceEntity.getUuid());
                    entity.setBase(invoiceEntity.getModify().getBase());
                    entity.setSpecific(gson.fromJson(json, InvoiceTrainInfo.class));
                    InvoiceTrainInfoActivity.start(entity, 1);
                } else if (invoiceType == InvoiceType.QUOTA) {
                    InvoiceOcrEntity<InvoiceQuotaInfo> entity = new InvoiceOcrEntity<>();
                    entity.setUuid(invoiceEntity.getUuid());
                    entity.setBase(invoiceEntity.getModify().getBase());
                    entity.setSpecific(gson.fromJson(json, InvoiceQuotaInfo.class));
                    InvoiceQuotaInfoActivity.start(entity, 1);
                } else if (invoiceType == InvoiceType.INVOICE) {
                    InvoiceOcrEntity<InvoiceInvoiceInfo> entity = new InvoiceOcrEntity<>();
                    entity.setUuid(invoiceEntity.getUuid());
                    entity.setBase(invoiceEntity.getModify().getBase());
                    entity.setSpecific(gson.fromJson(json, InvoiceInvoiceInfo.class));
                    InvoiceInvoiceInfoActivity.start(entity, 1);
                } else if (invoiceType == InvoiceType.TAXI) {
                    InvoiceOcrEntity<InvoiceTaxiInfo> entity = new InvoiceOcrEntity<>();
                    entity.setUuid(invoiceEntity.getUuid());
                    entity.setBase(invoiceEntity.getModify().getBase());
                    entity.setSpecific(gson.fromJson(json, InvoiceTaxiInfo.class));
                    InvoiceTaxiInfoActivity.start(entity, 1);
                } else if (invoiceType == InvoiceType.VAT) {
                    InvoiceOcrEntity<InvoiceVatInfo> entity = new InvoiceOcrEntity<>();
                    entity.setUuid(invoiceEntity.getUuid());
                    entity.setBase(invoiceEntity.getModify().getBase());
                    entity.setSpecific(gson.fromJson(json, InvoiceVatInfo.class));
                    InvoiceVatInfoActivity.start(entity, 1);
                }
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, final int position) {
                super.onItemLongClick(vh, position);
                // The dialog has a single entry; choosing it deletes the row at the long-pressed
                // position.
                new MaterialDialog.Builder(InvoiceHomeActivity.this).items("删除").itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int pos, CharSequence text) {
                        deleteItem(position);
                    }
                }).show();
            }
        };

        // The header holds the total amount and the type selector, and it is added before the
        // adapter is attached to the list.
        View view = getLayoutInflater().inflate(R.layout.layout_invoice_header_home, null);
        totalAmountView = view.findViewById(R.id.totalAmount);
        typeView = view.findViewById(R.id.mType);
        typeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTypeDialog();
            }
        });
        adapterWithHF.addHeader(view);

        // Created here but only initialised through ensureLoadMoreFooter after the first
        // successful page.
        loadMoreView = new PmLoadMoreViewFooter().madeLoadMoreView();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        mRecycler.setAdapter(adapterWithHF);
        // Reload from the first page when a new invoice of the shown type was added
        RxBusBuilder.create(String.class).withBound(this).withKey("tag_new_invoice").withMode(RxBusMode.Main).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                // The event payload is a type string parsed by fromString. Clearing the flags and
                // page makes the next response count as a first page, so it replaces the list
                // instead of appending to it.
                if (InvoiceHomeActivity.this.invoiceType == InvoiceType.ALL || InvoiceHomeActivity.this.invoiceType == InvoiceType.fromString(s)) {
                    loading = false;
                    requesting = false;
                    lastPage = false;
                    page = 0;
                    loadData();
                    loadTotalAmount();
                }
            }
        });

        // Loads the next page only when scrolling stops at the bottom, the first page is already
        // in, no request is pending and the last page has not been reached.
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checking only the idle state triggers at most one load per scroll gesture,
                // instead of one on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (isSlideToBottom(recyclerView)) {
                        if (loading) {
                            if (requesting)
                                return;
                            if (lastPage)
                                return;
                            loadData();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            // canScrollVertically(1) is false when the list cannot move further down, including
            // when the content is shorter than the view, so that case also counts as the bottom.
            public final boolean canScrollVertically(RecyclerView recyclerView) {
                return recyclerView.canScrollVertically(1);
            }

            public final boolean isSlideToBottom(RecyclerView recyclerView) {
                return !canScrollVertically(recyclerView);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the RxBus subscription registered with withBound(this) in onCreate.
        RxDisposableManager.unsubscribe(this);
    }

    public boolean toConsignee = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the request code passed to requestOauthCode in onCreate.
        if (requestCode == 10) {
            if (resultCode == RESULT_CANCELED) {
                toastMessage("授权取消");
                finish();
            } else {
                if (data == null) {
                    toastMessage("授权取消");
                    finish();
                } else {
                    // ret falls back to -1 when the extra is absent, so a result without it is
                    // handled as a failed authorization.
                    int ret = data.getIntExtra("ret", -1);
                    if (ret == 0) {
                        LingTalkCodeResult codeResult = data.getParcelableExtra("data");
                        // Bound to DESTROY, so the callbacks below stop once the activity is
                        // destroyed.
                        InvoiceManager.getInstance()
                                .login(codeResult.getCode())
                                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                                .subscribe(new RxHttpSubscriber<InvoiceLoginResEntity>() {
                                    @Override
                                    public boolean toastError() {
                                        return true;
                                    }

                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        showWaitDialog("正在请求...");
                                    }

                                    @Override
                                    public void onCompleted() {
                                        super.onCompleted();
                                        hideWaitDialog();
                                    }

                                    @Override
                                    public void onNext(InvoiceLoginResEntity bindResponse) {
                                        super.onNext(bindResponse);
                                        // This is the first point where the list and the total are
                                        // requested.
                                        loadData();
                                        loadTotalAmount();
                                        if (toConsignee) {
                                            toInvoiceTaitou();
                                        }
                                    }
                                });
                    } else {
                        toastMessage("授权失败");
                        finish();
                    }
                }
            }
        }
    }

    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, int verticalOffset) {
        // Worked example: with a scroll range of 400 and an offset of -200, the proportion is 0.5
        // and alpha is 127; a fully collapsed offset of -400 gives 255.
        int seek = Math.abs(verticalOffset);
        int scrollRange = appBarLayout.getTotalScrollRange();
        int seekThreshold = scrollRange / 2;
        // Header background becomes more opaque the further the app bar is collapsed
        float seekProportion = (float) seek / scrollRange;
        int alpha = (int) (seekProportion * 255);
        bgContent.setBackgroundColor(Color.argb(alpha, 0, 120, 216));
    }

    public final void deleteItem(int position) {
        // The item and its predecessor are captured before the request, so the later comparison
        // uses the rows as they were when deletion started. Position 0 has no predecessor.
        final InvoiceEntity mayBeDelete = invoiceAdapter.getItem(position);
        final InvoiceEntity preInvoiceEntity = position == 0 ? null : invoiceAdapter.getItem(position - 1);

        InvoiceManager.getInstance().deleteInvoice(mayBeDelete.getUuid())
                .subscribe(new RxHttpSubscriber<NoBodyEntity>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showWaitDialog("正在删除...");
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        hideWaitDialog();
                    }

                    @Override
                    public void onNext(NoBodyEntity resultEntity) {
                        super.onNext(resultEntity);
                        toastMessage("删除成功");
                        // Date headers of the remaining items may change, so redraw the whole list
                        boolean needRemoveTitle = preInvoiceEntity == null || !TextUtils.equals(preInvoiceEntity.getYear(), mayBeDelete.getYear()) || !TextUtils.equals(preInvoiceEntity.getMonth(), mayBeDelete.getMonth()) || !TextUtils.equals(preInvoiceEntity.getDay(), mayBeDelete.getDay());
                        invoiceAdapter.removeNotify(mayBeDelete);
                        if (needRemoveTitle) {
                            invoiceAdapter.notifyDataSetChanged();
                        }
                        // Reloads the total so it no longer includes the deleted amount.
                        loadTotalAmount();
                    }
                });
    }

    /**
     * Runs on every successful page response, but the flag lets the footer be created and added
     * only once until it is removed again.
     */
    public final void ensureLoadMoreFooter() {
        if (footViewAdded) {
            return;
        }
        loadMoreView.init(new ILoadMoreViewFactory.FootViewAdder() {
            @Override
            public View addFootView(int layoutId) {
                // Inflating with mRecycler as the parent and attachToRoot false gives the footer
                // proper layout params while adapterWithHF attaches it.
                View footView = LayoutInflater.from(InvoiceHomeActivity.this).inflate(layoutId, mRecycler, false);
                footerView = footView;
                return addFootView(footView);
            }

            public View addFootView(View footView) {
                adapterWithHF.addFooter(footView);
                return footView;
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A footer tap goes through loadData, so it is subject to the same requesting
                // guard and page handling as a scroll load.
                loadData();
            }
        });
        footViewAdded = true;
    }

    /**
     * Fetches the total for the current filter and shows the map's "amount" entry as-is in the
     * header.
     */
    public final void loadTotalAmount() {
        InvoiceManager.getInstance().queryTotalAmounts(invoiceType)
                .compose(this.<Map<String, String>>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<Map<String, String>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onNext(Map<String, String> stringStringMap) {
                        super.onNext(stringStringMap);
                        totalAmountView.setText(stringStringMap.get("amount"));
                    }
                });
    }

    public final void showTypeDialog() {
        // The choices are every InvoiceType value in declaration order, so the dialog position
        // indexes straight into this list.
        final List<InvoiceType> list = Arrays.asList(InvoiceType.values());
        new MaterialDialog.Builder(this).items(list).itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // Picking the current type does nothing. Any other type resets paging exactly like
                // the new-invoice event and reloads from page 0.
                if (invoiceType != list.get(position)) {
                    invoiceType = list.get(position);
                    typeView.setText(text);
                    loading = false;
                    requesting = false;
                    lastPage = false;
                    page = 0;
                    loadData();
                    loadTotalAmount();
                }
            }
        }).show();
    }

    public final void loadData() {
        // A pending request wins, so the call is simply dropped rather than queued.
        if (requesting) {
            return;
        }
        if (loading) {
            // After the first page (page 0) has set loading, the next call requests page 1, then
            // 2, and so on; onError rolls the step back.
            page++;
        }
        requesting = true;
        final int generation = ++requestGeneration;
        InvoiceManager.getInstance().queryInvoices(invoiceType, 10, page)
                .compose(this.<InvoicePageEntity>bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<InvoicePageEntity>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The footer spinner is shown only for a first-page reload, such as after
                        // a type change, and only if the footer already exists.
                        if (!loading) {
                            if (footViewAdded) {
                                loadMoreView.showLoading();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A stale error is ignored without clearing requesting, because the newer
                        // request still owns that flag.
                        if (generation != requestGeneration) {
                            return;
                        }
                        requesting = false;
                        loadMoreView.showFail((Exception) e);
                        if (loading) {
                            // Undoes the advance from the start of loadData so the next attempt
                            // asks for the same page again.
                            page--;
                        }
                    }

                    @Override
                    public void onNext(InvoicePageEntity entity) {
                        super.onNext(entity);
                        if (generation != requestGeneration) {
                            return;
                        }
                        // The footer appears with the first successful response.
                        ensureLoadMoreFooter();
                        requesting = false;
                        // The first page of a filter replaces the list; later pages are appended.
                        if (!loading) {
                            invoiceAdapter.swapItemsNotify(entity.getItems());
                        } else {
                            invoiceAdapter.addItemsNotify(entity.getItems());
                        }
                        // An empty first page leaves nothing to page through, so the footer is
                        // removed and paging stops.
                        if (CheckUtils.isEmpty(entity.getItems()) && !loading) {
                            adapterWithHF.removeFooter(footerView);
                            footViewAdded = false;
                            lastPage = true;
                        } else {
                            // A short page marks the end: for example, 7 items out of a page size
                            // of 10 shows the no-more state and sets lastPage.
                            if (entity.getItems().size() < 10) {
                                loadMoreView.showNomore();
                                lastPage = true;
                            } else {
                                loadMoreView.showNormal();
                            }
                        }
                        // Set after every successful response, so the next loadData call advances
                        // page and appends.
                        loading = true;
                    }
                });
    }


    /**
     * These handlers are wired to layout views by ButterKnife.bind in onCreate.
     */
    @OnClick(R2.id.bgBackImage)
    public void onBackImageClick() {
        onBackPressed();
    }

    @OnClick(R2.id.toElectronic)
    public void toElectronic() {
        new ActivityBuilder(InvoiceElectronicActivity.class)
                .start();
    }

    /**
     * Also called after login when the activity was started with the consignee extra.
     */
    @OnClick(R2.id.toConsignee)
    public void toInvoiceTaitou() {
        new ActivityBuilder(InvoiceConsigneeListActivity.class)
                .start();
    }

    @OnClick(R2.id.withPhotoConstruct)
    public void toPhotoUpload() {
        InvoiceCameraActivity.start("拍照上传");
    }

    /**
     * Binds rows that are grouped by date: a row shows a month title and a day label only when
     * they differ from the row above.
     */
    public static class InvoiceAdapter extends BaseViewAdapter<InvoiceEntity> {
        public InvoiceAdapter(Context context, List<InvoiceEntity> items) {
            super(context, items);
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.item_invoice_home));
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            TextView mTitle = holder.textView(R.id.mTitle);
            ImageView mImage = holder.imageView(R.id.mImage);
            TextView mDay = holder.textView(R.id.mDay);
            TextView mTypeText = holder.textView(R.id.mTypeText);
            TextView mNum = holder.textView(R.id.mNum);
            TextView mAmount = holder.textView(R.id.mAmount);
            InvoiceEntity invoiceEntity = getItem(position);
            InvoiceType invoiceType = InvoiceType.fromString(invoiceEntity.getType());
            mTypeText.setText(invoiceType.getText());
            mImage.setImageResource(invoiceType.getRes());
            mNum.setText("发票号码：" + invoiceEntity.getModify().getBase().getNum());
            mAmount.setText(invoiceEntity.getModify().getBase().getAmount());
            // The date parts are computed once from add_date and cached on the entity. deleteItem
            // compares these cached strings too.
            if (invoiceEntity.getYear() == null) {
                final long dateTimestamp = DateTimeUtils.parseDate(invoiceEntity.getAdd_date(), "yyyy-MM-dd HH:mm:ss");
                String year = DateTimeUtils.formatTime(dateTimestamp, "yyyy");
                String month = DateTimeUtils.formatTime(dateTimestamp, "MM月");
                String day = DateTimeUtils.formatTime(dateTimestamp, "dd日");

                invoiceEntity.setYear(year);
                invoiceEntity.setMonth(month);
                invoiceEntity.setDay(day);
            }
            // The month is drawn at size 16 and the year at size 12, each with its own grey.
            mTitle.setText(StringUtils.creSpanString(
                    new String[]{invoiceEntity.getMonth(), "." + invoiceEntity.getYear()},
                    new int[]{Color.parseColor("#BBBBBB"), Color.parseColor("#B8B8B8")},
                    new int[]{16, 12}
            ));
            mDay.setText(invoiceEntity.getDay());
            // The first row always shows both its title and its day label.
            if (position == 0) {
                mTitle.setVisibility(View.VISIBLE);
                mDay.setVisibility(View.VISIBLE);
            } else {
                final InvoiceEntity preInvoiceEntity = getItem(position - 1);
                // The row above may not have been bound yet, so its date parts are computed here
                // if they are missing.
                if (preInvoiceEntity.getYear() == null) {
                    final long dateTimestamp = DateTimeUtils.parseDate(preInvoiceEntity.getAdd_date(), "yyyy-MM-dd HH:mm:ss");
                    String year = DateTimeUtils.formatTime(dateTimestamp, "yyyy");
                    String month = DateTimeUtils.formatTime(dateTimestamp, "MM月");
                    String day = DateTimeUtils.formatTime(dateTimestamp, "dd日");

                    preInvoiceEntity.setYear(year);
                    preInvoiceEntity.setMonth(month);
                    preInvoiceEntity.setDay(day);
                }
                // Consecutive rows from the same year and month share one title, so the title is
                // hidden on every row after the first of its month.
                if (TextUtils.equals(preInvoiceEntity.getYear(), invoiceEntity.getYear())
                        && TextUtils.equals(preInvoiceEntity.getMonth(), invoiceEntity.getMonth())) {
                    mTitle.setVisibility(View.GONE);
                } else {
                    mTitle.setVisibility(View.VISIBLE);
                }
                if (TextUtils.equals(preInvoiceEntity.getDay(), invoiceEntity.getDay())) {
                    // INVISIBLE keeps the label's space so rows stay aligned, unlike the title,
                    // which is removed with GONE.
                    mDay.setVisibility(View.INVISIBLE);
                } else {
                    mDay.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
