/*
 * Lets the user drill down a tree of administrative regions, one ViewPager page per level, and
 * reports the chosen region back over RxBus. initData loads the children of a fixed root adcode
 * into page 0. Tapping a province, city or country entry marks it, renames its tab and loads its
 * children into the next page. Tapping a district or street, or reaching an entry with no
 * children, posts an ACTION_SELECT event carrying that DistrictInfo under this screen's tag and
 * closes the screen.
 */
package com.syrorix.pms.view.activity.sa;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseActivity;
import com.syrorix.pms.core.adapter.ViewViewPagerAdapter;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.core.model.sa.DistrictInfo;
import com.syrorix.pms.core.model.sa.DistrictResult;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class AddressSelectActivity  extends AppBaseActivity {
    /**
     * Single pager adapter that loadCityData fills page by page and whose tab titles are renamed
     * on taps.
     */
    private ViewViewPagerAdapter adapter = new ViewViewPagerAdapter();
    private ViewPager viewPager;

    /**
     * Builds the list page for the children of di at the given page index. The position is used
     * both to retitle this page's tab and to place the next level at position + 1.
     */
    private RecyclerView getRv(final DistrictInfo di, int position) {
        RecyclerView rv = new RecyclerView(this);
        rv.setLayoutParams(new RecyclerView.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT, LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        rv.setBackgroundColor(Color.WHITE);
        CommonRVAdapter<DistrictInfo> districtAdapter = new CommonRVAdapter<DistrictInfo>(this, di.getDistricts(), R.layout.sa_item_area) {
            @Override
            public void convert(int p, CommonRVViewHolder holder, DistrictInfo districtInfo) {
                // Path of the parent entry, which becomes the child's pName. For example, a parent
                // with pName "P" and name "C" gives "P/C", and a parent with an empty pName gives
                // its name alone.
                String result;
                if (TextUtils.isEmpty(di.getpName())) {
                    result = di.getName();
                } else {
                    result = di.getpName() + "/" + di.getName();
                }
                // Writes the path only when the child's pName does not already contain it, so
                // binding the same row again leaves an existing pName unchanged.
                if (!districtInfo.getpName().contains(result)) {
                    districtInfo.setpName(result);
                }
                if (districtInfo.isChecked()) {
                    holder.setVisibility(R.id.imageCheck, View.VISIBLE);
                } else {
                    holder.setVisibility(R.id.imageCheck, View.INVISIBLE);
                }
                holder.setText(R.id.textView, districtInfo.getName());
                holder.setOnClickListener(R.id.linearLayout, v -> {
                    switch (districtInfo.getLevel()) {
                        case "province":
                        case "city":
                        case "country":
                            // Unchecks every sibling first, so only one entry per page shows the
                            // check mark.
                            for (DistrictInfo dd : di.getDistricts()) {
                                dd.setChecked(false);
                            }
                            districtInfo.setChecked(true);
                            notifyDataSetChanged();
                            adapter.setTitle(districtInfo.getName(), position);
                            // Loads the next level into position + 1, and loadCityData then moves
                            // the pager there.
                            loadCityData(districtInfo, position + 1);
                            break;
                        // Terminal levels: the tapped entry, whose pName holds its parent path, is
                        // posted and the screen closes. A level string not listed in this switch
                        // does nothing on tap.
                        case "district":
                        case "street":
                            RxBus.get().post(new RxBusPostInfo().setTag(tag).setAction("ACTION_SELECT").setData(districtInfo));
                            finish();
                            break;
                    }
                });
            }
        };
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(districtAdapter);
        return rv;
    }

    /**
     * Fetches the children of parentDi's adcode. A success response carries them under its first
     * district; they are stored on parentDi and shown as a new page at position. An empty child
     * list means parentDi is already the finest level, so it is posted as the selection instead.
     */
    private void loadCityData(final DistrictInfo parentDi, final int position) {
        RetrofitClient.getInstance().create(PmsApiService.class).
                districts("YOUR_API_KEY", parentDi.getAdcode(), "1").
                subscribeOn(Schedulers.computation()).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<DistrictResult>() {
            @Override
            public void onSubscribe(Disposable d) {
                markDisposable(d);
                // The progress indicator shown here is cleared in onComplete or onError.
                showLoadingProgress();
            }

            @Override
            public void onNext(DistrictResult data) {
                // Any other info code counts as a failure, and the response's info text is shown.
                if ("10000".equalsIgnoreCase(data.getInfocode())) {
                    DistrictInfo di = data.getDistricts().get(0);
                    if (di.getDistricts().size() > 0) {
                        adapter.setView(getString(R.string.pms_please_select), getRv(parentDi.setDistricts(di.getDistricts()), position), position);
                        viewPager.setCurrentItem(position);
                    } else {
                        RxBus.get().post(new RxBusPostInfo().setTag(tag).setAction("ACTION_SELECT").setData(parentDi));
                        finish();
                    }
                } else {
                    showError(data.getInfo());
                }
            }

            @Override
            public void onError(Throwable e) {
                loadingProgressDismiss();
                showError(e.getMessage() != null ? e.getMessage() : e.toString());
            }

            @Override
            public void onComplete() {
                loadingProgressDismiss();
            }
        });
    }

    @Override
    public void initData() {
        super.initData();
        // Page 0 lists the children of a fixed root adcode.
        DistrictInfo di = new DistrictInfo().setAdcode("100000");
        loadCityData(di, 0);
    }

    @Override
    public void initView() {
        super.initView();
        viewPager = findViewById(R.id.viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void showError(String error) {
        SnackBarUtils.errorShort(viewPager, error);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.pms_please_select_xingzhengquhua));
        setContentView(R.layout.sa_activity_address_select);
        setDisplayHomeAsUpEnabled(true);
        initView();
        initData();
    }
}
