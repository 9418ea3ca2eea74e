/*
 * Shows a paged, searchable list of products with a checkbox on every row, so the user can tick
 * several products. The products set starts from newInstance, changes as boxes are ticked, and the
 * done menu item posts it as an ArrayList in an ACTION_SELECT RxBus event for tag before finishing
 * the host activity. Loads go through ProductPresenterCompl with the current filter only.
 */
package com.syrorix.pms.view.fragment.sa;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.widget.SearchView;

import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadMoreOrRefreshRecyclerView;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseFragment;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.core.model.sa.ProductInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.compl.sa.ProductPresenterCompl;
import com.syrorix.util.DensityUtils;
import com.syrorix.util.SnackBarUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class ProductFragment extends AppBaseFragment
        implements LoadMoreOrRefreshRecyclerView.OnLoadMoreOrRefreshListener {

    private LoadMoreOrRefreshRecyclerView recyclerView;
    /**
     * Ticked products; as a HashSet, duplicates passed to newInstance collapse and membership
     * follows ProductInfo's equals and hashCode.
     */
    private HashSet<ProductInfo> products = new HashSet<>();

    /**
     * A null list starts the selection empty.
     */
    public static ProductFragment newInstance(String tag, ArrayList<ProductInfo> products) {
        ProductFragment fragment = new ProductFragment();
        fragment.tag = tag;
        if (products != null) fragment.products.addAll(products);
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();
        showProgress();
        loadDataPresenter.loadData(filter);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.pms_activity_base_load_more_list;
    }

    @Override
    public void initView() {
        recyclerView = (LoadMoreOrRefreshRecyclerView) progressLayout.findViewById(R.id.recyclerView);
        mAdapter = new CommonRVAdapter<ProductInfo>(getContext(), data, R.layout.sa_fragment_product_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, ProductInfo contractInfo) {
                CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
                // The label is "type - name", or the name alone when the type is empty. Example:
                // type "A", name "B" gives "A - B"; an empty type gives "B".
                String type = TextUtils.isEmpty(contractInfo.getType()) ? "" : contractInfo.getType() + " - ";
                checkBox.setText(PmsUtil.getCharSequenceStr(getContext(), type + contractInfo.getName(), filter));
                // The listener is detached before setChecked so a recycled row's old listener
                // cannot change the set for the product it showed before.
                checkBox.setOnCheckedChangeListener(null);
                if (products.contains(contractInfo)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        products.add(contractInfo);
                    } else {
                        products.remove(contractInfo);
                    }
                });
            }
        };
        recyclerView.setLinearLayout();
        recyclerView.setOnLoadMoreOrRefreshListener(this);
        recyclerView.setAdapter(mAdapter);
        // Without a context the divider is skipped; the list still works.
        if (getContext() == null) return;
        // 16dp is converted to pixels for both side margins of the divider.
        int dp16 = DensityUtils.dp2px(getContext(), 16.0F);
        recyclerView.addItemDecoration(
                new HorizontalDividerItemDecoration.Builder(getContext())
                        .margin(dp16, dp16)
                        .color(Color.parseColor("#dddddd"))
                        .size(1)
                        .showLastDivider()
                        .build());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDataPresenter = new ProductPresenterCompl(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The done item is always offered, since this list is always multi-select.
        inflater.inflate(R.menu.pms_menu_cx_done, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            SearchView searchView = (SearchView) item.getActionView();
            searchView.setQueryHint(getString(R.string.pms_please_input));
            searchView.setInputType(InputType.TYPE_CLASS_TEXT);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // recyclerView stays null until initView runs.
                    if (recyclerView == null) {
                        return true;
                    }
                    // As in the partner list, clearing the query triggers one reload with an empty
                    // filter; later empty changes are ignored.
                    if (!TextUtils.isEmpty(newText)) {
                        filter = newText;
                    }
                    if (TextUtils.isEmpty(filter)) {
                        return true;
                    }
                    filter = newText;
                    loadDataPresenter.onRefresh(filter);
                    return true;
                }
            });
            return true;
        } else if (id == R.id.action_done) {
            // The selection is copied into a list in HashSet iteration order.
            ArrayList<ProductInfo> list = new ArrayList<>(products);
            RxBusPostInfo info = new RxBusPostInfo();
            info.tag = tag;
            info.action = "ACTION_SELECT";
            info.setData(list);
            RxBus.get().post(info);
            if (getActivity() != null) getActivity().finish();
        }
        // Done also reaches this line, so only the search item returns true.
        return false;
    }

    @Override
    public void onCompleted() {
        recyclerView.onCompleted();
    }

    @Override
    public void onLoadMore() {
        // Paging and refreshing keep the current search filter.
        loadDataPresenter.onLoadMore(filter);
    }

    @Override
    public void onRefresh() {
        loadDataPresenter.onRefresh(filter);
    }

    @Override
    public void showError(String error) {
        SnackBarUtils.errorShort(recyclerView, error);
    }
}
