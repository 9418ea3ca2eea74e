/*
 * Shows a paged, searchable list of cooperators loaded through CooperatorPresenterCompl, and works
 * in one of three modes set by newInstance. When tag is empty the list is for browsing, and
 * tapping a row opens AddCooperatorActivity for that cooperator. In single-select mode a tap posts
 * the cooperator on RxBus under the caller's tag and finishes the hosting activity. In
 * multi-select mode checkboxes build up the cooperators list, and the done menu item posts a copy
 * of it. The first load, load-more, pull-to-refresh and search all pass the current filter and
 * userId to the presenter, and each row's text goes through PmsUtil.getCharSequenceStr with that
 * same filter.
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
import com.syrorix.pms.core.model.sa.CooperatorInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.compl.sa.CooperatorPresenterCompl;
import com.syrorix.pms.view.activity.sa.AddCooperatorActivity;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

//销售模块
public class CooperatorFragment extends AppBaseFragment  implements LoadMoreOrRefreshRecyclerView.OnLoadMoreOrRefreshListener{
    private LoadMoreOrRefreshRecyclerView recyclerView;
    /**
     * True when exactly one cooperator is to be picked: checkboxes and the done item stay hidden
     * and a row tap posts the pick at once. It only takes effect when tag is non-empty.
     */
    private boolean isSingleSelect=false; //用于订单选择合作者，拟只能选择一个
    /**
     * Running set of checked cooperators in multi-select mode. newInstance seeds it with earlier
     * picks so their boxes start checked, and contains/remove compare items through
     * CooperatorInfo.equals.
     */
    private ArrayList<CooperatorInfo>cooperators=new ArrayList<>();//有可能是选择合作者,拟可选择多个
    /**
     * Refreshes userId from the stored "user_id" preference, using an empty string when it is
     * absent. With no context the read is skipped and userId keeps its earlier value, and the
     * progress view is shown before the presenter call.
     */
    private void loadData(){//远程读取数据
        if(getContext()!=null){
            userId= SharedPreferenceUtils.get(getContext(), "user_id","");
        }
        showProgress();
        loadDataPresenter.loadData(filter,userId);
    }

    @Override
    public void initData() {
        super.initData();
        loadData();
    }

    /**
     * Fields are set directly on the new instance rather than through arguments. A null
     * cooperatorInfos leaves the selection empty.
     */
    public static CooperatorFragment newInstance(boolean isSingleSelect,String tag,ArrayList<CooperatorInfo>cooperatorInfos){
        CooperatorFragment fragment=new CooperatorFragment();
        fragment.isSingleSelect=isSingleSelect;
        fragment.tag=tag;
        if(cooperatorInfos!=null){
            fragment.cooperators.addAll(cooperatorInfos);
        }
        return fragment;
    }

    @Override
    public void initView() {
        recyclerView=progressLayout.findViewById(R.id.recyclerView);
        // Rows bind from the shared data list, and every text field is passed through
        // PmsUtil.getCharSequenceStr together with the current search filter.
        mAdapter = new CommonRVAdapter<CooperatorInfo>(getContext(),data, R.layout.sa_fragment_cooperator_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, CooperatorInfo cooperatorInfo) {
                holder.setText(R.id.title, PmsUtil.getCharSequenceStr(getContext(),
                        cooperatorInfo.getName(),filter));
                holder.setText(R.id.value1,PmsUtil.getCharSequenceStr(getContext(),cooperatorInfo.getTel(),filter));
                holder.setText(R.id.value2,PmsUtil.getCharSequenceStr(getContext(),cooperatorInfo.getCorporation(),filter));
                holder.setText(R.id.value3,PmsUtil.getCharSequenceStr(getContext(),cooperatorInfo.getChairman(),filter));
                holder.setText(R.id.value4,PmsUtil.getCharSequenceStr(getContext(),cooperatorInfo.getManager(),filter));
                // Corporation, chairman and manager lines are hidden when empty and made visible
                // otherwise, so a recycled holder does not keep visibility left over from another
                // item.
                if(TextUtils.isEmpty(cooperatorInfo.getCorporation())){
                    holder.setVisibility(R.id.ll2,View.GONE);
                }else{
                    holder.setVisibility(R.id.ll2,View.VISIBLE);
                }
                if(TextUtils.isEmpty(cooperatorInfo.getChairman())){
                    holder.setVisibility(R.id.ll3,View.GONE);//董事长
                }else{
                    holder.setVisibility(R.id.ll3,View.VISIBLE);
                }
                if(TextUtils.isEmpty(cooperatorInfo.getManager())){
                    holder.setVisibility(R.id.ll4,View.GONE);//经办人
                }else{
                    holder.setVisibility(R.id.ll4,View.VISIBLE);
                }
                // Types 0, 1 and 2 each set a label string and a background on the tag view. Any
                // other value sets neither in this call.
                switch (cooperatorInfo.getType()){
                    case 0:{
                        holder.setText(R.id.tag,getString(R.string.pms_hezuogongsi_j));
                        holder.setBackgroundRes(R.id.tag,R.drawable.sa_tag_hzgs);
                        break;
                    }
                    case 1:{
                        holder.setText(R.id.tag,getString(R.string.pms_zongbaoshang_j));
                        holder.setBackgroundRes(R.id.tag,R.drawable.sa_tag_zbs);
                        break;
                    }
                    case 2:{
                        holder.setText(R.id.tag,getString(R.string.pms_dailishang_j));
                        holder.setBackgroundRes(R.id.tag,R.drawable.sa_tag_dls);
                        break;
                    }
                }
                holder.setImageResource(R.id.icon1,R.drawable.sa_icon_phone);
                holder.setImageResource(R.id.icon2,R.drawable.sa_icon_frdb);
                holder.setImageResource(R.id.icon3,R.drawable.sa_icon_dsz);
                holder.setImageResource(R.id.icon4,R.drawable.sa_icon_manager);
                CheckBox checkBox=holder.getView(R.id.checkbox);
                // Checkboxes appear only with a non-empty tag and isSingleSelect false, the same
                // condition that picks the menu with the done item.
                if (TextUtils.isEmpty(tag)||isSingleSelect){
                    //不允许选择
                    checkBox.setVisibility(View.GONE);
                }else {
                    checkBox.setVisibility(View.VISIBLE);
                    //先清空避免出错eg快速删除
                    checkBox.setOnCheckedChangeListener(null);
                    // The box state is synced from cooperators while no listener is attached,
                    // because a recycled holder still carries the listener of its previous item
                    // and setChecked would otherwise add or remove that other item.
                    if (cooperators.contains(cooperatorInfo)){
                        checkBox.setChecked(true);
                    }else {
                        checkBox.setChecked(false);
                    }
                    // Attached only after the state is set, so syncing the box never changes
                    // cooperators. From here on, each toggle adds or removes this row's item.
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked){
                            cooperators.add(cooperatorInfo);
                        }else {
                            cooperators.remove(cooperatorInfo);
                        }
                    });
                }
                // Row taps branch on mode: an empty tag opens the editor, single select posts the
                // pick and finishes, and multi-select toggles the checkbox.
                holder.setOnClickListener(v->{
                    if(TextUtils.isEmpty(tag)){
                        if (DoubleClickUtils.isDoubleClick()) {//快速点击时返回
                            return;
                        }
                        if(getContext()==null){ //Fragment未关联时不操作
                            return;
                        }
                        Intent intent=new Intent();
                        // onNext below reacts only to ACTION_REFRESH posts whose tag equals the
                        // TAG passed here.
                        intent.putExtra("data",cooperatorInfo);
                        intent.putExtra("TAG",TAG);
                        intent.setClass(getContext(),AddCooperatorActivity.class);
                        startActivity(intent);
                    }else {
                        if (isSingleSelect){//单选
                            if (DoubleClickUtils.isDoubleClick()) {//快速点击时返回
                                return;
                            }
                            //订单选择合作者
                            RxBusPostInfo postInfo=new RxBusPostInfo();
                            // The caller recognises the pick by its own tag. The payload is a
                            // single CooperatorInfo, not a list as with the done item.
                            postInfo.tag=tag;
                            postInfo.action="ACTION_SELECT";
                            postInfo.setData(cooperatorInfo);
                            RxBus.get().post(postInfo);
                            if(getActivity()!=null){
                                getActivity().finish();
                            }
                        }else {
                            // Toggling the box fires its listener, which keeps cooperators in step
                            // with the row tap.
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
        // The presenter receives this fragment as its view and serves every loadData, onRefresh
        // and onLoadMore call below.
        loadDataPresenter=new CooperatorPresenterCompl(this);
        //接受消息
        RxBus.get().toObservable(RxBusPostInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RxBusPostInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Hands the subscription to markDisposable from the base fragment.
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(RxBusPostInfo info) {
                        // Only ACTION_REFRESH messages addressed to TAG, compared
                        // case-insensitively, are handled. observeOn delivers them on the main
                        // thread, so recyclerView and the activity can be used here.
                        if (TAG.equalsIgnoreCase(info.tag)&&"ACTION_REFRESH".equalsIgnoreCase(info.action)){
                            if (!TextUtils.isEmpty(tag)&&isSingleSelect){
                                //一个界面内点击保存后直接销毁,eg 修改合作者界面
                                info.tag=tag;
                                info.action="ACTION_SELECT";
                                RxBus.get().post(info);
                                if(getActivity()!=null){
                                    getActivity().finish();
                                }
                            }else {
                                // Browsing and multi-select modes stay open and refresh the list
                                // instead.
                                recyclerView.refresh();
                            }
                        }
                    }

                    // Errors and completion are ignored, and under RxJava an error ends this
                    // subscription without any notice.
                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
    /**
     * Multi-select mode gets the menu containing the done item, and every other mode gets the
     * search-only menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        //搜索
        if (TextUtils.isEmpty(tag)||isSingleSelect){
            //不允许选择
            inflater.inflate(R.menu.pms_menu_cx, menu);
        }else {
            inflater.inflate(R.menu.pms_menu_cx_done, menu);
        }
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
                    // Trace: typing "ab" sets filter to "ab" and refreshes. Clearing the box then
                    // passes the empty check because filter is still "ab", so filter becomes ""
                    // and the list refreshes once unfiltered. Later empty changes return early.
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
        }else if(itemId==R.id.action_done){
            //选择合作者
            ArrayList<CooperatorInfo>result=new ArrayList<>(cooperators);
            RxBusPostInfo postInfo=new RxBusPostInfo();
            postInfo.tag=tag;
            postInfo.action="ACTION_SELECT";
            postInfo.setData(result);
            RxBus.get().post(postInfo);
            if(getActivity()!=null){
                getActivity().finish();
            }
        }
        // Reached after the done branch as well as for items this fragment does not handle.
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
        // Load-more and refresh reuse the current filter and userId, so paging stays inside an
        // active search.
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
