/*
 * Home screen with three sections that load on their own: a four-column grid of H5 apps, a news
 * banner, and a notice ticker. Each section sits in its own LoadingLayout with its own loading,
 * error and reload path. onViewCreated sets up every view and then asks the presenter to load
 * news, apps and notices. The presenter answers through the MainHomeView methods here, which set
 * each layout's status and fill its content. Pull-to-refresh reloads all three sections, and badge
 * updates patch single app items in place.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseMvpBindingFragment;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.databinding.FragmentMainHomeBinding;
import cn.com.obmenix.pm.databinding.ItemMainHomeAppBinding;
import cn.com.obmenix.pm.greendao.entity.NoticeEntity;
import cn.com.obmenix.pm.manager.NewExtensionManager;
import cn.com.obmenix.pm.protocol.bean.AppsResult;
import cn.com.obmenix.pm.protocol.bean.NewsResult;
import cn.com.obmenix.pm.ui.activity.AppNoticeListActivity;
import cn.com.obmenix.pm.ui.activity.CompanyQrCodeActivity;
import cn.com.obmenix.pm.ui.adapter.BaseViewBindingAdapter;
import cn.com.obmenix.pm.ui.mvpview.MainHomeView;
import cn.com.obmenix.pm.ui.presenter.MainHomePresenter;
import cn.com.obmenix.pm.util.FinestWebViewUtils;
import cn.com.obmenix.pm.util.GlideUtil;

import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.thefinestartist.builders.ActivityBuilder;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.weavey.loading.lib.LoadingLayout;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;
import com.zhpan.bannerview.BannerViewPager;
import com.zhpan.bannerview.BaseBannerAdapter;
import com.zhpan.bannerview.BaseViewHolder;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 主要页面
 */
public class MainHomeFragment extends BaseMvpBindingFragment<
        MainHomeView,
        MainHomePresenter,
        FragmentMainHomeBinding> implements MainHomeView {

    /**
     * Indexes the banner's current data with the clicked page position and casts it to News, so
     * the data must be the list passed to refreshData in showNews. The news content opens as an
     * HTML text page under its title.
     */
    public static void onBannerClick(BannerViewPager bannerViewPager, View view, int i) {
        NewsResult.News news = (NewsResult.News) bannerViewPager.getData().get(i);
        FinestWebViewUtils.openHtmlText(news.getTitle(), news.getContent());
    }

    @Override
    public void showApps(AppsResult list) {
        // The cast is valid because onViewCreated installs an AppsListAdapter on dataView. The H5
        // app list replaces all current grid items.
        binding.dataLayout.setStatus(LoadingLayout.Success);
        //noinspection unchecked
        ((AppsListAdapter) binding.dataView.getAdapter()).swapItemsNotify(list.getH5apps());
    }

    @Override
    public void showNotices(List<NoticeEntity> list) {
        // An empty list shows a fixed "no notifications" text and hides the topTitle badge. A
        // non-empty list only shows the "New" badge, and the ticker text itself is set by
        // showNotice.
        if (CheckUtils.isEmpty(list)) {
            binding.notifyLayout.setStatus(LoadingLayout.Success);
            binding.notifyText.setText("暂无新的消息通知");
            binding.topTitle.setVisibility(View.GONE);
            return;
        }
        binding.topTitle.setText("New");
        binding.topTitle.setVisibility(View.VISIBLE);

        binding.notifyLayout.setStatus(LoadingLayout.Success);
    }

    @Override
    public void showNews(NewsResult newsResult) {
        // Empty news sets the Empty status with fixed text and does not call refreshData, so the
        // banner keeps whatever pages it already had.
        if (CheckUtils.isEmpty(newsResult.getNewslist())) {
            binding.emptyLayout.setStatus(LoadingLayout.Empty);
            binding.emptyLayout.setEmptyText("暂无新闻");
            return;
        }
        binding.emptyLayout.setStatus(LoadingLayout.Success);
        binding.homeBanner.refreshData(newsResult.getNewslist());
    }

    @Override
    public void showAppsLoading() {
        binding.dataLayout.setStatus(LoadingLayout.Loading);
    }

    @Override
    public void showNewsLoading() {
        binding.emptyLayout.setStatus(LoadingLayout.Loading);
    }

    @Override
    public void showNoticesLoading() {
        binding.notifyLayout.setStatus(LoadingLayout.Loading);
    }

    @Override
    public void updateAppBadge(AppsResult.H5app result) {
        //noinspection unchecked
        ((AppsListAdapter) binding.dataView.getAdapter()).updateItemNotify(result);
    }

    @Override
    public void showNotice(NoticeEntity result) {
        binding.notifyLayout.setStatus(LoadingLayout.Success);
        // The notice text goes through the switcher, so each new title slides in with the
        // animations set in onViewCreated.
        binding.notifyText.setText(result.getTitle());
    }

    @Override
    public void showAppsError(String errorMessage) {
        // The error text is set before the status changes, so the error view appears already
        // holding the presenter's message.
        binding.dataLayout.setErrorText(errorMessage);
        binding.dataLayout.setStatus(LoadingLayout.Error);
    }

    @Override
    public void showNewsError() {
        binding.emptyLayout.setStatus(LoadingLayout.Error);
    }

    @Override
    public void showNoticesError() {
        binding.notifyLayout.setStatus(LoadingLayout.Error);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Error and empty states show text only. The apps error image, the notices empty image,
        // and both images of the news layout are hidden.
        binding.dataLayout.setErrorImageVisible(false);
        binding.notifyLayout.setEmptyImageVisible(false);

        binding.emptyLayout.setErrorImageVisible(false);
        binding.emptyLayout.setEmptyImageVisible(false);

        binding.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh reloads all three sections at once, each updating its own
                // LoadingLayout.
                presenter.loadApps();
                presenter.loadNews();
                presenter.loadNotices();
                // stop the refresh indicator after two seconds
                Observable.timer(2, TimeUnit.SECONDS)
                        .compose(bindUntilEvent(FragmentEvent.DESTROY))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SimpleSubscriber<Long>() {
                            @Override
                            public void onNext(Long aLong) {
                                super.onNext(aLong);
                                // The spinner stops on this fixed timer, not when any load
                                // finishes, so it may stop before or after the data arrives. The
                                // timer is bound to DESTROY, so it cannot touch binding after the
                                // fragment is destroyed.
                                binding.swipeContainer.setRefreshing(false);
                            }
                        });
            }
        });

        // A GridLayoutManager with four columns, held as its LinearLayoutManager superclass. Its
        // vertical orientation is set further down, before it is attached to dataView.
        LinearLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);

        BannerViewPager bannerViewPager = binding.homeBanner;

        // Sets up the banner with 6dp rounded corners, the separate homeIndicatorView as its
        // indicator, and the fragment lifecycle. Its two slider colours are normal first, then
        // selected. create() comes last, after the adapter and every option are set.
        bannerViewPager.setRoundCorner(DimenUtils.dpToPx(6.0F))
                .setIndicatorSliderWidth(8)
                .setIndicatorView(binding.homeIndicatorView)
                .setIndicatorStyle(2)
                .setLifecycleRegistry(getLifecycle())
                .setPageMargin(this.getResources().getDimensionPixelOffset(R.dimen.main_content_spacing))
                .setOnPageClickListener((view1, i) -> onBannerClick(bannerViewPager, view1, i))
                .setAdapter(new NewsBannerAdapter())
                .setIndicatorSliderColor(Color.parseColor("#9B9B9B"), Color.parseColor("#0A7AFF"))
                .create();

        // Each reload listener retries only its own section, so a failed apps load does not
        // refetch news or notices.
        binding.dataLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                presenter.loadApps();
            }
        });

        binding.emptyLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                presenter.loadNews();
            }
        });

        binding.notifyLayout.setOnReloadListener(new LoadingLayout.OnReloadListener() {
            @Override
            public void onReload(View v) {
                presenter.loadNotices();
            }
        });

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        binding.dataView.setLayoutManager(layoutManager);

        // Starts empty so the grid has an adapter before the first showApps call swaps in real
        // items.
        AppsListAdapter adapter = new AppsListAdapter(getContext(), Collections.emptyList());
        binding.dataView.setAdapter(adapter);

        binding.mainHomeTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActivityBuilder(AppNoticeListActivity.class)
                        .start();
            }
        });

        // The factory builds the views notifyText switches between. Their text size is already in
        // pixels from getDimensionPixelSize, hence COMPLEX_UNIT_PX. Each view is single-line and
        // ellipsized at the end, so long titles do not wrap.
        binding.notifyText.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = new TextView(getContext());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.spx_11));
                textView.setTextColor(Color.parseColor("#333333"));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setSingleLine();
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                return textView;
            }
        });

        // Tapping the main icon opens the company QR code screen.
        binding.mainIcon.setOnClickListener(MainHomeFragment::openCompanyQrCode);

        binding.notifyText.setInAnimation(getContext(), R.anim.view_transition_slide_top_slide_in);
        binding.notifyText.setOutAnimation(getContext(), R.anim.view_transition_slide_top_slide_out);

        // The loads start last, after the adapter, the text factory and the listeners are in
        // place, so early presenter callbacks find everything they use.
        presenter.loadNews();
        presenter.loadApps();
        presenter.loadNotices();
    }

    @Override
    public MainHomePresenter createPresenter() {
        return new MainHomePresenter();
    }


    /**
     * Static so it can serve as a View.OnClickListener method reference. The clicked view is not
     * used.
     */
    public static void openCompanyQrCode(View view) {
        new ActivityBuilder(CompanyQrCodeActivity.class)
                .start();
    }

    @Override
    public FragmentMainHomeBinding createBinding(LayoutInflater inflater, ViewGroup viewGroup) {
        return FragmentMainHomeBinding.inflate(inflater, viewGroup, false);
    }

    /**
     * Binds only each news item's thumbnail. The title and content are read later, in
     * onBannerClick. The private constructor limits creation to the enclosing fragment.
     */
    public static class NewsBannerAdapter extends BaseBannerAdapter<NewsResult.News> {
        private NewsBannerAdapter() {}

        @Override
        public void bindData(BaseViewHolder<NewsResult.News> holder, NewsResult.News data, int position, int pageSize) {
            ImageView imageView = (ImageView) holder.findViewById(R.id.image);
            GlideUtil.loadImage(data.getThumbnailSrc(), imageView);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.item_news_pager;
        }
    }

    public static class AppsListAdapter extends BaseViewBindingAdapter<AppsResult.H5app> {
        public AppsListAdapter(Context context, List<AppsResult.H5app> data) {
            super(context, data);
        }

        @Override
        public ViewBinding createBinding(LayoutInflater inflater, ViewGroup viewGroup, int viewType) {
            // Inflates one grid cell binding per view holder. onBindViewHolder reads it back
            // through BaseBindingHolder.
            return ItemMainHomeAppBinding.inflate(inflater, viewGroup, false);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder cacheViewHolder, int i) {
            ItemMainHomeAppBinding binding = (ItemMainHomeAppBinding) ((BaseBindingHolder) cacheViewHolder).getBinding();
            AppsResult.H5app h5app = getItem(i);
            // The click listener is set again on every bind and captures this position's app, so a
            // recycled cell always opens the app it currently shows.
            binding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewExtensionManager.openH5App(h5app);
                }
            });
            binding.name.setText(h5app.getName());
            // The badge count is keyed by the app's H5 URL. For a count of 3, the tip shows "3",
            // or "New" if the app is marked only-show-new. A count of 0 or less hides the tip,
            // which also clears a badge left on a recycled cell.
            int badgeCount = NewExtensionManager.getInstance().getBadgeCount(h5app.getH5Url());
            if (badgeCount > 0) {
                binding.titleTip.setVisibility(View.VISIBLE);
                binding.titleTip.setText(h5app.isOnlyShowNew() ? "New" : String.valueOf(badgeCount));
            } else {
                binding.titleTip.setVisibility(View.GONE);
            }
            // The icon loads from the app's logo URL on every bind, replacing whatever a recycled
            // cell showed before.
            GlideUtil.loadImage(h5app.getLogoSrc(), binding.icon);
        }
    }

}
