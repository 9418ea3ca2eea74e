/*
 * Lets the user search places by keyword within one city and pick one, returning its coordinates,
 * address and name to the host activity as a result. doSearch starts a query, and searchPoi sends
 * a city-limited request for page mPage. The listener built in initPoiSearch appends each returned
 * page to LocListAdapter and updates the load-more footer. Load-more increments mPage and repeats
 * the last query, so mPage, mTotalPage and mQuery are shared between the request and its
 * asynchronous callback. doSearch needs onViewCreated to have run first, since that creates the
 * adapter and the search object, and must not run after onDestroyView releases the search.
 */
package cn.syrorix.im.component.map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.ui.view.PmLoadMoreViewFooter;
import cn.syrorix.im.component.map.entity.BaiduSearchPoiEntity;

import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@SuppressLint("NonConstantResourceId")
public class LocationSearchFragment extends BaseFragment {

    /**
     * Argument key for the city that every search is limited to; it is read once in onViewCreated,
     * so mCity stays null when the argument is absent.
     */
    public static final String EXTRA_CITY = "extra_city";
    private String mCity;
    @BindView(R.id.recyclerView)
    public RecyclerView mRecyclerView;
    @BindView(R.id.ptrFrameLayout)
    public PtrFrameLayout ptrFrameLayout;

    private LocListAdapter mAdapter;
    /**
     * Zero-based index of the page being requested; doSearch with init resets it, and each
     * load-more raises it by one.
     */
    private int mPage = 0;
    /**
     * Page count reported by the last result; it is 0 until a result arrives.
     */
    private int mTotalPage = 0;
    private PoiSearch mPoiSearch = null;
    /**
     * Last query passed to doSearch, reused by load-more to fetch further pages of the same
     * search.
     */
    private String mQuery;

    private void initPoiSearch() {
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // Only an empty first page shows the empty state; an empty later page falls
                // through to the else branch and appends nothing.
                if (mPage == 0 && (poiResult.getAllPoi() == null || poiResult.getAllPoi().isEmpty())) {
                    showEmpty();
                } else {
                    mTotalPage = poiResult.getTotalPageNum();
                    // The footer stays enabled while pages remain: with 3 total pages, pages 0 and
                    // 1 give true (0 < 2, 1 < 2) and page 2 gives false. A reply to a load-more
                    // request completes that load; otherwise this only toggles whether load-more
                    // is offered.
                    if (ptrFrameLayout.isLoadingMore()) {
                        ptrFrameLayout.loadMoreComplete(mPage < mTotalPage - 1);
                    } else {
                        ptrFrameLayout.setLoadMoreEnable(mPage < mTotalPage - 1);
                    }
                    // Results without coordinates are dropped because item clicks read lat/lng
                    // from each entry; a null result list becomes empty so the page still renders.
                    List<BaiduSearchPoiEntity.ResultsBean> list = poiResult.getAllPoi() == null ? new ArrayList<>() : poiResult.getAllPoi().stream().filter(poiInfo -> poiInfo.location != null).map(poiInfo -> {
                        return BaiduSearchPoiEntity.ResultsBean.newInstance(poiInfo.name, poiInfo.address, poiInfo.detail, poiInfo.phoneNum, poiInfo.location.longitude, poiInfo.location.latitude);
                    }).collect(Collectors.toList());
                    // Items are appended rather than replaced, so earlier pages stay visible; the
                    // list is cleared only by doSearch with init.
                    mAdapter.addItemsNotify(list);
                    showContent();
                }
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
    }

    private void searchPoi(String query) {
        PoiCitySearchOption poiCitySearchOption = new PoiCitySearchOption();
        // Asks for up to 20 results per page, limited to mCity, for page mPage; the answer comes
        // back asynchronously to the listener set in initPoiSearch.
        poiCitySearchOption.city(mCity).keyword(query).cityLimit(true).scope(2).pageCapacity(20).pageNum(mPage);
        mPoiSearch.searchInCity(poiCitySearchOption);
    }

    /**
     * With init true it starts over from page 0 and clears the list, or, for a null or empty
     * query, shows the empty state without sending a request. With init false, as in load-more, it
     * keeps the list and page counter and fetches page mPage.
     */
    public void doSearch(String query, boolean init) {
        if (init) {
            mPage = 0;
            mTotalPage = 0;

            if (TextUtils.isEmpty(query)) {
                showEmpty();
                return;
            }
            mAdapter.clearNotify();
            showLoading();
        }
        mQuery = query;
        searchPoi(query);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_location_search;
    }

    @Override
    public boolean isLce() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.mCity = bundle.getString(EXTRA_CITY);
        }
        manager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        SimpleItemDecoration decoration = new SimpleItemDecoration();
        decoration.setColorDrawable(ResourcesUtil.getColor(R.color.colorDivider));
        decoration.setDivideMode(0);
        decoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        decoration.showHeaderDecoration(true);
        decoration.showFooterDecoration(false);
        mRecyclerView.addItemDecoration(decoration);
        // The adapter starts empty and is filled only by search results.
        mAdapter = new LocListAdapter(getContext(), new ArrayList<>());
        RecyclerAdapterWithHF adapterWithHF = new RecyclerAdapterWithHF(mAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder viewHolder, int i) {
                super.onItemClick(viewHolder, i);
                Intent intent = new Intent();
                // The click position is used directly as the adapter index; an entry without a
                // location is ignored and returns nothing.
                BaiduSearchPoiEntity.ResultsBean bean = mAdapter.getItem(i);
                if (bean.getLocation() == null) {
                    return;
                }
                intent.putExtra("lat", bean.getLocation().getLat());
                intent.putExtra("lng", bean.getLocation().getLng());
                intent.putExtra("address", bean.getAddress());
                intent.putExtra("name", bean.getName());
                // Returns RESULT_OK with lat, lng, address and name extras and closes the host
                // activity.
                requireActivity().setResult(Activity.RESULT_OK, intent);
                requireActivity().finish();
            }
        };
        mRecyclerView.setAdapter(adapterWithHF);
        // Pull-to-refresh is off, so the layout serves only load-more at the bottom of the list.
        ptrFrameLayout.setPullToRefresh(false);
        ptrFrameLayout.setFooterView(new PmLoadMoreViewFooter());
        ptrFrameLayout.setOnLoadMoreListener(() -> {
            // The page advances before the search so searchPoi requests the next page of the
            // stored query.
            this.mPage++;
            doSearch(mQuery, false);
        });
        // The search object is created last, so doSearch cannot send requests until this has run.
        initPoiSearch();
    }

    @Override
    public void onDestroyView() {
        // The null check keeps a repeated call from failing once the search object has been
        // released.
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
            mPoiSearch = null;
        }
        super.onDestroyView();
    }

    /**
     * Binds each result to a row that shows its name as the title and its address as the content,
     * with the row image always hidden.
     */
    public static class LocListAdapter extends BaseViewAdapter<BaiduSearchPoiEntity.ResultsBean> {
        @Override
        public void onBindViewHolder(CacheViewHolder holder, final int position) {
            final BaiduSearchPoiEntity.ResultsBean resultsBean = getItem(position);
            TextView textView = holder.textView(R.id.pmWidgetLocListTitle);
            TextView content = holder.textView(R.id.pmWidgetLocListContent);
            ImageView image = holder.imageView(R.id.pmWidgetLocListImage);
            image.setVisibility(View.GONE);
            content.setText(resultsBean.getAddress());
            textView.setText(resultsBean.getName());
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new CacheViewHolder(createView(viewGroup, R.layout.pm_widget_item_loc_list));
        }

        public LocListAdapter(Context context, List<BaiduSearchPoiEntity.ResultsBean> data) {
            super(context, data);
        }
    }
}
