/*
 * Shows a paged, searchable list of partners that works in three modes chosen by tag and
 * isSingleSelect. With an empty tag it is a browser, and tapping a row opens AddPartnerActivity
 * for that partner. With a tag and single select, tapping a row posts an ACTION_SELECT event on
 * RxBus to that tag and finishes the host activity. With a tag and multi select, rows carry
 * checkboxes that fill the partners set, and the done menu item posts the whole set. Loads go
 * through PartnerPresenterCompl with the current filter and userId, and an RxBus subscription
 * reacts to ACTION_REFRESH events addressed to TAG.
 */
package com.syrorix.pms.view.fragment.sa;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.widget.SearchView;

import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadMoreOrRefreshRecyclerView;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseFragment;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.core.model.sa.PartnerInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.compl.sa.PartnerPresenterCompl;
import com.syrorix.pms.view.activity.sa.AddPartnerActivity;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;

public class PartnerFragment extends AppBaseFragment
        implements LoadMoreOrRefreshRecyclerView.OnLoadMoreOrRefreshListener {

    private LoadMoreOrRefreshRecyclerView recyclerView;
    /**
     * Only matters when tag is non-empty; a new fragment starts in single-select mode.
     */
    private boolean isSingleSelect = true;
    /**
     * Partners ticked in multi-select mode, seeded by newInstance; being a HashSet, a partner
     * passed twice is kept once and membership follows PartnerInfo's equals and hashCode.
     */
    private HashSet<PartnerInfo> partners = new HashSet<>();

    /**
     * Sets the mode fields directly on the new instance; a null list leaves the selection empty.
     */
    public static PartnerFragment newInstance(boolean isSingleSelect, String tag, ArrayList<PartnerInfo> partners) {
        PartnerFragment fragment = new PartnerFragment();
        fragment.isSingleSelect = isSingleSelect;
        fragment.tag = tag;
        if (partners != null) fragment.partners.addAll(partners);
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();
        // The progress state is shown before the first load, which uses the current filter and
        // userId.
        showProgress();
        loadDataPresenter.loadData(filter, userId);
    }

    @Override
    public int getLayoutResID() {
        return R.layout.pms_activity_base_load_more_list;
    }

    @Override
    public void initView() {
        recyclerView = (LoadMoreOrRefreshRecyclerView) progressLayout.findViewById(R.id.recyclerView);
        mAdapter = new CommonRVAdapter<PartnerInfo>(getContext(), data, R.layout.sa_fragment_partner_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, PartnerInfo partnerInfo) {
                holder.setText(R.id.title, PmsUtil.getCharSequenceStr(getContext(), partnerInfo.getName(), filter));
                holder.setText(R.id.value1, PmsUtil.getCharSequenceStr(getContext(), partnerInfo.getPhoneNumber(), filter));
                holder.setImageResource(R.id.icon1, R.drawable.sa_icon_phone);
                CheckBox checkBox = (CheckBox) holder.getView(R.id.checkbox);
                // The checkbox is shown only when picking several partners; browsing and single
                // select hide it.
                if (TextUtils.isEmpty(tag) || isSingleSelect) {
                    checkBox.setVisibility(View.GONE);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                    // A recycled holder may still carry the listener of the partner it showed
                    // before, so it is removed first; otherwise the setChecked below would add or
                    // remove that other partner from the set.
                    checkBox.setOnCheckedChangeListener(null);
                    if (partners.contains(partnerInfo)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked) {
                            partners.add(partnerInfo);
                        } else {
                            partners.remove(partnerInfo);
                        }
                    });
                }
                // The tap action depends on the mode: open the editor, select and close, or toggle
                // the checkbox.
                holder.setOnClickListener(v -> {
                    if (TextUtils.isEmpty(tag)) {
                        // Rapid repeat taps are ignored so only one activity is started.
                        if (DoubleClickUtils.isDoubleClick()) {
                            return;
                        }
                        if (getContext() == null) return;
                        Intent intent = new Intent();
                        intent.putExtra("data", partnerInfo);
                        // The fragment's TAG goes along, the same tag that onNext checks for
                        // refresh events.
                        intent.putExtra("TAG", TAG);
                        intent.setClass(getContext(), AddPartnerActivity.class);
                        startActivity(intent);
                    } else {
                        if (isSingleSelect) {
                            if (DoubleClickUtils.isDoubleClick()) {
                                return;
                            }
                            RxBusPostInfo info = new RxBusPostInfo();
                            info.tag = tag;
                            info.action = "ACTION_SELECT";
                            info.setData(partnerInfo);
                            // Delivers the single tapped partner to whoever listens for this tag,
                            // then closes the picker screen.
                            RxBus.get().post(info);
                            if (getActivity() != null) getActivity().finish();
                        } else {
                            // Toggling through the checkbox lets its listener keep partners in
                            // step with what is shown.
                            checkBox.setChecked(!checkBox.isChecked());
                        }
                    }
                });
            }
        };
        recyclerView.setLinearLayout();
        recyclerView.setOnLoadMoreOrRefreshListener(this);
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDataPresenter = new PartnerPresenterCompl(this);
        // Events are delivered on the main thread, so onNext may touch views and the activity
        // directly.
        RxBus.get().toObservable(RxBusPostInfo.class).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxBusPostInfo>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The Disposable is the only handle to end this subscription, so it is
                        // handed on here.
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(RxBusPostInfo info) {
                        // Acts only on ACTION_REFRESH events whose tag equals TAG, ignoring case.
                        if (TAG.equalsIgnoreCase(info.tag) && "ACTION_REFRESH".equalsIgnoreCase(info.action)) {
                            // When picking a single partner, the incoming event is rewritten in
                            // place as a selection for the picker's tag and posted again with
                            // whatever data it carried, then the activity closes; in the other
                            // modes the list just reloads.
                            if (!TextUtils.isEmpty(tag) && isSingleSelect) {
                                info.tag = tag;
                                info.action = "ACTION_SELECT";
                                RxBus.get().post(info);
                                if (getActivity() != null) getActivity().finish();
                            } else {
                                recyclerView.refresh();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Browsing and single select get the search-only menu; multi select also gets the done
        // item.
        if (TextUtils.isEmpty(tag) || isSingleSelect) {
            inflater.inflate(R.menu.pms_menu_cx, menu);
        } else {
            inflater.inflate(R.menu.pms_menu_cx_done, menu);
        }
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
                    // recyclerView stays null until initView runs, so early query changes are
                    // dropped.
                    if (recyclerView == null) {
                        return true;
                    }
                    // An empty query keeps the old filter so the next check can spot a cleared
                    // search. Example: filter "ab", text cleared to "" leaves filter non-empty, so
                    // filter becomes "" and one unfiltered reload runs; a further empty change
                    // then returns early.
                    if (!TextUtils.isEmpty(newText)) {
                        filter = newText;
                    }
                    if (TextUtils.isEmpty(filter)) {
                        return true;
                    }
                    filter = newText;
                    loadDataPresenter.onRefresh(filter, userId);
                    return true;
                }
            });
            return true;
        } else if (id == R.id.action_done) {
            // The selection is copied into a list in HashSet iteration order, not the order shown
            // on screen.
            ArrayList<PartnerInfo> list = new ArrayList<>(partners);
            RxBusPostInfo info = new RxBusPostInfo();
            info.tag = tag;
            info.action = "ACTION_SELECT";
            info.setData(list);
            RxBus.get().post(info);
            if (getActivity() != null) getActivity().finish();
        }
        // The done branch also falls through to here, so only the search item returns true.
        return false;
    }

    @Override
    public void onCompleted() {
        recyclerView.onCompleted();
    }

    @Override
    public void onLoadMore() {
        // Paging and pull-to-refresh reuse the current filter, so a search stays applied.
        loadDataPresenter.onLoadMore(filter, userId);
    }

    @Override
    public void onRefresh() {
        loadDataPresenter.onRefresh(filter, userId);
    }

    @Override
    public void showError(String error) {
        // The error snackbar is anchored to the list view.
        SnackBarUtils.errorShort(recyclerView, error);
    }
}
