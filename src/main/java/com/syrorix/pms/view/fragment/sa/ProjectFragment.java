/*
 * Shows a paged, searchable list of projects, and a tap either opens the project for editing or
 * selects it and hands it back over RxBus. initData shows the progress view and asks
 * loadDataPresenter for the first page. The list's refresh and load-more callbacks, and changes to
 * the search text, go back to the same presenter with the current filter and userId. isUpdate
 * picks what a tap does, and tag names who receives a selection. onCreate also listens on RxBus
 * for refresh events addressed to TAG.
 */
package com.syrorix.pms.view.fragment.sa;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadMoreOrRefreshRecyclerView;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseFragment;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.core.model.sa.ProjectSaInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.compl.sa.ProjectPresenterCompl;
import com.syrorix.pms.view.activity.sa.AddProjectActivity;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ProjectFragment extends AppBaseFragment implements LoadMoreOrRefreshRecyclerView.OnLoadMoreOrRefreshListener {
    private LoadMoreOrRefreshRecyclerView recyclerView;
    /**
     * When true, a tap opens the project in AddProjectActivity. When false, which is the default,
     * a tap posts the project as a selection for tag and finishes the host activity.
     */
    private boolean isUpdate = false;

    /**
     * The fields are set directly and also stored in the arguments Bundle, because a fragment that
     * the system recreates gets back only its arguments; onCreate reads them again from there.
     */
    public static ProjectFragment newInstance(boolean isUpdate, String tag) {
        ProjectFragment fragment = new ProjectFragment();
        fragment.isUpdate = isUpdate;
        fragment.tag = tag;
        Bundle args = new Bundle();
        args.putBoolean("isUpdate", isUpdate);
        args.putString("tag", tag);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void initData() {
        super.initData();
        // The progress state is shown before the first load, so the list doesn't sit empty while
        // the presenter fetches the first page for filter and userId.
        showProgress();
        loadDataPresenter.loadData(filter, userId);
    }

    @Override
    public void initView() {
        recyclerView = progressLayout.findViewById(R.id.recyclerView);
        // Each row is bound from a ProjectSaInfo in data. The name, the customer text and both
        // people names pass through PmsUtil.getCharSequenceStr with the current filter, so the
        // rows follow the active search text.
        mAdapter = new CommonRVAdapter<ProjectSaInfo>(getContext(), data, R.layout.sa_fragment_project_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, ProjectSaInfo item) {
                holder.setText(R.id.title, PmsUtil.getCharSequenceStr(getContext(), item.getName(), filter));

                holder.setText(R.id.name1, getString(R.string.pms_customer));
                // Region and organization are joined with no separator, so region "A" and
                // organization "B" are passed on as the single string "AB".
                holder.setText(R.id.value1, PmsUtil.getCharSequenceStr(getContext(), item.getRegion() + item.getOrganization(), filter));

                holder.setText(R.id.name2, getString(R.string.pms_fuzeren));
                holder.setText(R.id.value2, PmsUtil.getCharSequenceStr(getContext(), item.getLeaderName(), filter));
                holder.setText(R.id.name3, getString(R.string.pms_duijieren_j));
                holder.setText(R.id.value3, PmsUtil.getCharSequenceStr(getContext(), item.getContacterName(), filter));

                // Only the first status sets the badge, and ids 0 to 3 each pick their own label
                // string and background color. A project with no statuses gets empty text and
                // color 0, which is fully transparent.
                if (item.getStatuses().size() > 0) {
                    switch (item.getStatuses().get(0).getId()) {
                        case 0:
                            holder.setText(R.id.tag, getString(R.string.pms_project_type_zhongbiao));
                            holder.setBackgroundColor(R.id.tag, Color.parseColor("#5BB75B"));
                            break;
                        case 1:
                            holder.setText(R.id.tag, getString(R.string.pms_project_type_qianzai));
                            holder.setBackgroundColor(R.id.tag, Color.parseColor("#49afcd"));
                            break;
                        case 2:
                            holder.setText(R.id.tag, getString(R.string.pms_project_type_close));
                            holder.setBackgroundColor(R.id.tag, Color.parseColor("#DA4F49"));
                            break;
                        case 3:
                            holder.setText(R.id.tag, getString(R.string.pms_project_type_zanting));
                            holder.setBackgroundColor(R.id.tag, Color.parseColor("#EB9311"));
                            break;
                    }
                } else {
                    holder.setText(R.id.tag, "");
                    holder.setBackgroundColor(R.id.tag, 0);
                }

                // The separator line1 is hidden only when the project has no products and neither
                // a leader name nor a contacter name.
                if (item.getProducts().size() ==0 && TextUtils.isEmpty(item.getLeaderName()) && TextUtils.isEmpty(item.getContacterName())) {
                    holder.setVisibility(R.id.line1, View.GONE);
                } else {
                    holder.setVisibility(R.id.line1, View.VISIBLE);
                }

                // Whether the customer row shows depends on customerId being set, not on the
                // region or organization text that it displays.
                if (TextUtils.isEmpty(item.getCustomerId())) {
                    holder.setVisibility(R.id.ll1, View.GONE);
                } else {
                    holder.setVisibility(R.id.ll1, View.VISIBLE);
                }

                // The people row stays visible while at least one of the two names is present.
                if (TextUtils.isEmpty(item.getLeaderName()) && TextUtils.isEmpty(item.getContacterName())) {
                    holder.setVisibility(R.id.ll2, View.GONE);
                } else {
                    holder.setVisibility(R.id.ll2, View.VISIBLE);
                }


                holder.setImageResource(R.id.icon1, R.drawable.pms_icon_product);
                holder.setImageResource(R.id.icon2, R.drawable.pms_icon_people1);
                holder.setImageResource(R.id.icon3, R.drawable.pms_icon_people2);

                // A click that DoubleClickUtils reports as a repeat is dropped, so one tap can't
                // start the editor or post the selection twice.
                holder.setOnClickListener(view -> {
                    if (DoubleClickUtils.isDoubleClick()) {
                        return;
                    }
                    if (isUpdate) {
                        // getContext() is null once the fragment is detached, and then the click
                        // does nothing instead of building an Intent with no context.
                        if (getContext() == null) {
                            return;
                        }
                        Intent intent = new Intent();
                        // The item goes in the data extra and TAG in the TAG extra. The refresh
                        // handler in onCreate reacts only to events whose tag equals TAG.
                        intent.putExtra("data", item);
                        intent.putExtra("TAG", TAG);
                        intent.setClass(getContext(), AddProjectActivity.class);
                        startActivity(intent);

                    } else {
                        // In selection mode, an ACTION_SELECT event that carries the item and is
                        // addressed to tag reaches every RxBus subscriber. The host activity is
                        // then finished.
                        RxBusPostInfo rxBusPostInfo = new RxBusPostInfo();
                        rxBusPostInfo.tag = tag;
                        rxBusPostInfo.action = "ACTION_SELECT";
                        rxBusPostInfo.setData(item);
                        RxBus.get().post(rxBusPostInfo);
                        if (getActivity() != null) getActivity().finish();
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
        // Reading the arguments again restores isUpdate and tag after recreation. The current
        // field values serve as defaults when a key is missing.
        if (getArguments() != null) {
            isUpdate = getArguments().getBoolean("isUpdate", isUpdate);
            tag = getArguments().getString("tag", tag);
        }
        // loadDataPresenter is assigned here, and initData, the list callbacks and the search
        // listener all call through it.
        loadDataPresenter = new ProjectPresenterCompl(this);
        // The subscription receives every RxBusPostInfo on the bus and handles it on the main
        // thread, because the handler touches the list and the activity.
        RxBus.get().toObservable(RxBusPostInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxBusPostInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(RxBusPostInfo o) {
                        // Events whose tag isn't TAG, compared ignoring case, are skipped, and so
                        // is any action other than ACTION_REFRESH.
                        if (!TAG.equalsIgnoreCase(o.tag)) {
                            return;
                        }
                        if ("ACTION_REFRESH".equalsIgnoreCase(o.action)) {
                            // With no tag, the fragment is a plain list and just reloads. With a
                            // tag, the same event object is reused as an ACTION_SELECT for tag,
                            // keeping the data it already carries, and the activity closes. For
                            // example, a refresh carrying a project while tag is "x" turns into a
                            // selection of that project for "x".
                            if (TextUtils.isEmpty(tag)) {
                                recyclerView.refresh();
                            } else {
                                o.tag = tag;
                                o.action = "ACTION_SELECT";
                                RxBus.get().post(o);
                                if (getActivity() != null) getActivity().finish();
                            }

                        }
                    }

                    // Errors are swallowed here, and under the Observer contract no further
                    // refresh events arrive after onError.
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
        // Only the search menu is inflated here; its query listener is attached in
        // onOptionsItemSelected when the search item is tapped.
        inflater.inflate(R.menu.pms_menu_cx, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The query listener is attached again each time the search icon is tapped, and that tap
        // is consumed. Any other item returns false, so other handlers can process it.
        if (item.getItemId() == R.id.action_search) {
            //点击搜索图标时
            SearchView searchView = (SearchView) item.getActionView();
            searchView.setQueryHint(getString(R.string.pms_please_input));
            searchView.setInputType(InputType.TYPE_CLASS_TEXT |
                    InputType.TYPE_TEXT_VARIATION_NORMAL);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {

                    // A text change that arrives before initView has built the list is ignored.
                    if (recyclerView == null) {
                        return true;
                    }

                    // filter changes here only for non-empty text, so clearing the box reloads
                    // only if a filter was active. Trace: with filter "ab" and new text "", filter
                    // stays "ab" and passes the check below. It is then set to "" and the list
                    // reloads unfiltered once. A further empty change sees filter empty and
                    // returns.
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

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submit is consumed without doing anything, because each text change has
                    // already reloaded the list.
                    return true;
                }
            });

            return true;
        }
        return false;
    }

    @Override
    public int getLayoutResID() {
        // This layout must contain R.id.recyclerView, which initView looks up inside
        // progressLayout.
        return R.layout.pms_activity_base_load_more_list;
    }

    @Override
    public void onCompleted() {
        // The presenter's completion signal is forwarded to the list view.
        recyclerView.onCompleted();
    }

    @Override
    public void onLoadMore() {
        // Load-more and refresh both pass the current filter, so paging continues within the same
        // search.
        loadDataPresenter.onLoadMore(filter, userId);
    }

    @Override
    public void onRefresh() {
        loadDataPresenter.onRefresh(filter, userId);
    }

    @Override
    public void showError(String errorMsg) {
        // Errors appear as a short snackbar anchored on the list.
        SnackBarUtils.errorShort(recyclerView, errorMsg);
    }
}
