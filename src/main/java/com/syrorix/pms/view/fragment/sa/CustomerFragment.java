/*
 * Shows a paged, searchable list of customers loaded through CustomerPresenterCompl, and each row
 * passes organization and region through PmsUtil.getCharSequenceStr with the current filter. With
 * isUpdate true, a row tap opens AddCustomerActivity for that customer. Otherwise the tap posts
 * the customer on RxBus as ACTION_SELECT under the caller's tag and finishes the hosting activity.
 * Mode and tag are kept both in fields and in the arguments Bundle, and onCreate reads them back
 * before it creates the presenter and subscribes to RxBus. ACTION_REFRESH messages addressed to
 * TAG either reload the list or, when a caller tag is set, are reposted as that caller's
 * selection.
 */
package com.syrorix.pms.view.fragment.sa;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.SearchView;

import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadMoreOrRefreshRecyclerView;
import com.syrorix.pms.R;
import com.syrorix.pms.core.AppBaseFragment;
import com.syrorix.pms.core.model.RxBusPostInfo;
import com.syrorix.pms.core.model.sa.CustomerInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.compl.sa.CustomerPresenterCompl;
import com.syrorix.pms.view.activity.sa.AddCustomerActivity;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

//销售模块-候租或租赁的机构选择
public class CustomerFragment extends AppBaseFragment  implements LoadMoreOrRefreshRecyclerView.OnLoadMoreOrRefreshListener{
    private LoadMoreOrRefreshRecyclerView recyclerView;
    /**
     * Decides what a row tap does: true opens the customer editor, and false returns the customer
     * as a selection.
     */
    private boolean isUpdate=false;//isUpdate为true 即客户管理模块未租赁订单列表显示
    //构建新的实例
    public static CustomerFragment newInstance(boolean isUpdate, String tag){

        CustomerFragment fragment=new CustomerFragment();
        fragment.isUpdate=isUpdate;
        fragment.tag=tag;
        // The arguments mirror the fields so the system can restore isUpdate and tag when it
        // recreates the fragment through the no-argument constructor.
        Bundle args=new Bundle();
        args.putBoolean("isUpdate",isUpdate);
        args.putString("tag",tag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initData() {
        super.initData();
        showProgress();
        // userId is passed as inherited, because this fragment never assigns it itself.
        loadDataPresenter.loadData(filter,userId);
    }

    @Override
    public void initView() {
        recyclerView=progressLayout.findViewById(R.id.recyclerView);
        mAdapter = new CommonRVAdapter<CustomerInfo>(getContext(),data, R.layout.sa_fragment_customer_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, CustomerInfo customerInfo) {
                holder.setText(R.id.organization, PmsUtil.getCharSequenceStr(getContext(),
                        customerInfo.getOrganization(),filter));
                holder.setText(R.id.region,PmsUtil.getCharSequenceStr(getContext(),customerInfo.getRegion(),filter));
                holder.setOnClickListener(v -> {
                    // The double-click guard covers both branches, so a quick second tap neither
                    // opens a second editor nor posts a second selection.
                    if (DoubleClickUtils.isDoubleClick()) {//快速点击时返回
                        return;
                    }
                    if(isUpdate){//可修改，eg 客户管理click后添加租赁订单
                        if(getContext()==null){ //Fragment未关联时不操作
                            return;
                        }
                        Intent intent=new Intent();
                        intent.setClass(getContext(), AddCustomerActivity.class);
                        intent.putExtra("data",customerInfo);
                        // onNext below handles ACTION_REFRESH posts only when their tag equals the
                        // TAG passed here.
                        intent.putExtra("TAG",TAG);
                        startActivity(intent);
                    }else{//不可修改，显示已租赁订单的客户
                        //候租或租赁的机构列表选择后发出选中的客户
                        RxBusPostInfo postInfo=new RxBusPostInfo();
                        // The payload is the single CustomerInfo, and the caller matches it by its
                        // own tag.
                        postInfo.tag=tag;
                        postInfo.action="ACTION_SELECT";
                        postInfo.setData(customerInfo);
                        RxBus.get().post(postInfo);
                        if(getActivity()!=null){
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            // The current field values serve as defaults, so a missing key keeps what newInstance
            // set.
            isUpdate=getArguments().getBoolean("isUpdate",isUpdate);
            tag=getArguments().getString("tag",tag);
        }
        // The presenter receives this fragment as its view and serves the list's load, refresh and
        // load-more calls.
        loadDataPresenter=new CustomerPresenterCompl(this);
        //接受消息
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
                        // Only ACTION_REFRESH messages addressed to TAG are handled, and observeOn
                        // makes this run on the main thread.
                        if (TAG.equalsIgnoreCase(info.tag)&&"ACTION_REFRESH".equalsIgnoreCase(info.action)){
                            // Without a caller tag the list just refreshes. With one, the message
                            // is retagged as ACTION_SELECT for the caller and posted again, then
                            // the activity closes, whatever isUpdate is.
                            if (TextUtils.isEmpty(tag)){
                                recyclerView.refresh();
                            }else {
                                info.tag=tag;
                                info.action="ACTION_SELECT";
                                RxBus.get().post(info);
                                if(getActivity()!=null){
                                    getActivity().finish();
                                }
                            }
                        }
                    }

                    // Errors and completion are ignored, and an error ends this subscription
                    // without any notice.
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
        //搜索
        inflater.inflate(R.menu.pms_menu_cx, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId=item.getItemId();
        if (itemId == R.id.action_search) {
            // The query listener is attached each time the search item is selected, replacing any
            // earlier one.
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
                    if (recyclerView==null){
                        return true;
                    }
                    // Trace: typing "x" sets filter to "x" and refreshes. Clearing the box
                    // afterwards refreshes once with filter "" because the empty check still sees
                    // "x", and any further empty changes do nothing.
                    if(!TextUtils.isEmpty(newText)){
                        filter = newText;
                    }
                    //如果搜索框内容为空，直接返回 不进行搜索。
                    if(TextUtils.isEmpty(filter)){
                        return true;
                    }
                    filter = newText;
                    loadDataPresenter.onRefresh(filter,userId);
                    return true;
                }

            });
            return true;
        }
        // Unhandled items return false and are left to other handlers.
        return false;
    }

    @Override
    public int getLayoutResID() {
        return R.layout.pms_activity_base_load_more_list;
    }

    @Override
    public void onCompleted() {
        recyclerView.onCompleted();
    }

    @Override
    public void onLoadMore() {
        // Paging keeps the current filter and userId, so more results stay within the active
        // search.
        loadDataPresenter.onLoadMore(filter,userId);
    }

    @Override
    public void onRefresh() {
        loadDataPresenter.onRefresh(filter,userId);
    }

    @Override
    public void showError(String msg) {
        // The error snackbar is anchored on the list view.
        SnackBarUtils.errorShort(recyclerView,msg);
    }
}
