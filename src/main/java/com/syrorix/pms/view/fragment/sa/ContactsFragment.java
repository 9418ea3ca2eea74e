/*
 * Lists contacts of an organisation (type 0) or a cooperator (type 1) for project pId, narrowed by
 * search text. In edit mode a tapped contact opens AddContactsActivity; otherwise it is sent back
 * to the opener over RxBus and the host activity closes. newInstance writes its values both to
 * fields and to the arguments bundle, and onCreate reads them back from the bundle before
 * super.onCreate. loadDataPresenter, filter, userId, mAdapter, data, tag and TAG are inherited
 * from AppBaseFragment. A bus message addressed to TAG with action "ACTION_REFRESH" either reloads
 * the list or, when an opener tag is set, is passed on to that tag as a selection.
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

import androidx.appcompat.widget.SearchView;

import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadMoreOrRefreshRecyclerView;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseFragment;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.core.model.sa.ContactsInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.compl.sa.ContactsPresenterCompl;
import com.syrorix.pms.view.activity.sa.AddContactsActivity;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class ContactsFragment extends AppBaseFragment implements LoadMoreOrRefreshRecyclerView.OnLoadMoreOrRefreshListener {

    private LoadMoreOrRefreshRecyclerView recyclerView;
    /**
     * True: tapping a row opens the contact for editing. False: tapping returns the contact as a
     * selection.
     */
    private boolean isUpdate = false;
    private String pId;
    private String pName;
    /**
     * Any other value leaves the organisation column empty.
     */
    private int type;//0: organization, 1: cooperator

    public static ContactsFragment newInstance(boolean isUpdate, String tag, int type, String pId, String pName) {
        ContactsFragment fragment = new ContactsFragment();
        fragment.isUpdate = isUpdate;
        fragment.tag = tag;
        fragment.pId = pId;
        fragment.pName = pName;
        fragment.type = type;
        // A null or empty pId becomes "", so the bundle and the presenter always get a non-null
        // id.
        if (TextUtils.isEmpty(pId)) {
            fragment.pId = "";
        }
        // Fields are lost when the system re-creates the fragment while arguments survive, so the
        // same values go into the bundle for onCreate to restore.
        Bundle args = new Bundle();
        args.putBoolean("isUpdate", isUpdate);
        args.putString("tag", tag);
        args.putInt("type", type);
        args.putString("pId", fragment.pId);
        args.putString("pName", pName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResID() {
        return R.layout.pms_activity_base_load_more_list;
    }

    @Override
    public void initData() {
        super.initData();
        showProgress();
        // super.initData runs first, then the first page is requested with filter, userId, type
        // and pId.
        loadDataPresenter.loadData(filter, userId, type, pId);
    }

    @Override
    public void initView() {
        recyclerView = progressLayout.findViewById(R.id.recyclerView);
        mAdapter = new CommonRVAdapter<ContactsInfo>(getContext(), data, R.layout.sa_fragment_contact_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, ContactsInfo info) {
                holder.setText(R.id.title, PmsUtil.getCharSequenceStr(getContext(), info.getName(), filter));
                holder.setText(R.id.value1, PmsUtil.getCharSequenceStr(getContext(), info.getPhoneNumber(), filter));
                // Both branches set visibility because view holders are reused; without the
                // VISIBLE branch a row once hidden would stay hidden for later contacts.
                if (TextUtils.isEmpty(info.getPosition())) {
                    holder.setVisibility(R.id.ll2, View.GONE);
                } else {
                    holder.setVisibility(R.id.ll2, View.VISIBLE);
                    holder.setText(R.id.value2, PmsUtil.getCharSequenceStr(getContext(), info.getPosition(), filter));
                }

                String org = "";
                if (type == 0) {
                    org = info.getOrganization();
                } else if (type == 1) {
                    org = info.getCooperatorName();
                }
                holder.setText(R.id.value3, PmsUtil.getCharSequenceStr(getContext(), org, filter));

                holder.setImageResource(R.id.icon1, R.drawable.sa_icon_phone);
                holder.setImageResource(R.id.icon2, R.drawable.sa_icon_iob);
                holder.setImageResource(R.id.icon3, R.drawable.sa_icon_dept);

                holder.setOnClickListener((v) -> {
                    if (DoubleClickUtils.isDoubleClick()) {
                        return;
                    }
                    // The contact goes under "data", and this fragment's TAG goes under "TAG"; the
                    // bus handler in onCreate reacts only to messages carrying that TAG.
                    if (isUpdate) {
                        if (getContext() == null) {
                            return;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("data", info);
                        intent.putExtra("TAG", TAG);
                        intent.setClass(getContext(), AddContactsActivity.class);
                        startActivity(intent);
                    } else {
                        // The selection is posted under the opener's tag with action
                        // "ACTION_SELECT", and then the picking activity is closed.
                        RxBusPostInfo info1 = new RxBusPostInfo();
                        info1.tag = tag;
                        info1.action = "ACTION_SELECT";
                        info1.setData(info);
                        RxBus.get().post(info1);
                        if (getActivity() != null) {
                            getActivity().finish();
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
    public void onCompleted() {
        recyclerView.onCompleted();
    }

    @Override
    public void onLoadMore() {
        loadDataPresenter.onLoadMore(filter, userId, type, pId);
    }

    @Override
    public void onRefresh() {
        loadDataPresenter.onRefresh(filter, userId, type, pId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before super.onCreate; pId defaults to "" when missing, and type defaults to 0,
        // the organisation view.
        Bundle args = getArguments();
        if (args != null) {
            isUpdate = args.getBoolean("isUpdate", false);
            tag = args.getString("tag");
            type = args.getInt("type");
            pId = args.getString("pId", "");
            pName = args.getString("pName");
        }
        super.onCreate(savedInstanceState);
        loadDataPresenter = new ContactsPresenterCompl(this);
        // Events are delivered on the main thread because the handler refreshes the list and can
        // finish the activity.
        RxBus.get().toObservable(RxBusPostInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxBusPostInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(RxBusPostInfo info) {
                        // TAG.equalsIgnoreCase returns false for a null tag, so untagged messages
                        // are ignored as well.
                        if (!TAG.equalsIgnoreCase(info.tag)) {
                            return;
                        }
                        if ("ACTION_REFRESH".equalsIgnoreCase(info.action)) {
                            // With no opener tag the list simply reloads. Otherwise the same
                            // message object is retagged as the opener's selection, reposted and
                            // the activity is closed, so the edited contact comes back as the
                            // choice.
                            if (TextUtils.isEmpty(tag)) {
                                recyclerView.refresh();
                            } else {
                                info.tag = tag;
                                info.action = "ACTION_SELECT";
                                RxBus.get().post(info);
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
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
        inflater.inflate(R.menu.pms_menu_cx, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same search rule as in the project list: clearing the box reloads once with an empty
        // filter, and further empty changes do nothing.
        if (item.getItemId() == R.id.action_search) {
            SearchView searchView = (SearchView) item.getActionView();
            searchView.setQueryHint(getString(R.string.pms_please_input));
            searchView.setInputType(InputType.TYPE_CLASS_TEXT);
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (recyclerView == null) {
                        return true;
                    }
                    if (!TextUtils.isEmpty(newText)) {
                        filter = newText;
                    }
                    if (TextUtils.isEmpty(filter)) {
                        return true;
                    }
                    filter = newText;
                    // Each non-empty keystroke starts a new refresh with the current type and pId.
                    loadDataPresenter.onRefresh(filter, userId, type, pId);
                    return true;
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void showError(String msg) {
        // Shown as a short snackbar anchored on the list.
        SnackBarUtils.errorShort(recyclerView, msg);
    }
}
