/*
 * Shows a refreshable, pageable list of project approval entries, either the user's own or others'
 * and either pending or already reviewed, as chosen by the fragment arguments. onCreate reads
 * those arguments, builds the presenter and listens on RxBus for a refresh string. onViewCreated
 * builds the adapter over `datas` and starts the first load, but only while `datas` is empty. The
 * presenter reports back through the IProgressView callbacks (clear, addItem, onCompleted,
 * showError and the progress-layout states). Pull-to-refresh, load-more, the search box and the
 * bus refresh all call the presenter with the same userId, minem, completed and filter values.
 */
package com.syrorix.pms.view.fragment.pms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.fragment.ProgressFragment;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadMoreOrRefreshRecyclerView;
import com.syrorix.base.view.ProgressLayout;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.UnsignedProjectInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.api.pms.IProjectApprovalPresenter;
import com.syrorix.pms.presenter.compl.pms.ProjectApprovalListPresenterCompl;
import com.syrorix.pms.view.activity.pms.ApprovalActivity;
import com.syrorix.pms.view.api.pms.IProgressView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ApprovalProjectListFragment extends ProgressFragment implements LoadMoreOrRefreshRecyclerView.OnLoadMoreOrRefreshListener,
        IProgressView {

    private LoadMoreOrRefreshRecyclerView recyclerView;
    private CommonRVAdapter<UnsignedProjectInfo> mAdapter = null;
    /**
     * Backing list shared with mAdapter, so adapter add and clear calls change it; onViewCreated
     * uses its size to tell whether the view was already set up.
     */
    private List<UnsignedProjectInfo> datas = new ArrayList<>();
    private String userId = null;
    private String userName = null;

    /**
     * Starts empty; every presenter call passes it, and convert uses it when building each project
     * name.
     */
    private String filter = "";   //过滤关键字

    private IProjectApprovalPresenter loadDataPresenter = null;

    /**
     * The true default only holds when the fragment has no arguments; onCreate reads the argument
     * with a fallback of false.
     */
    private boolean minem = true; //是否查看自己的项目
    private boolean completed=false;//是否查看审核过的项目
    /**
     * Rows become clickable only when this list contains "APPROVE" and completed is false.
     */
    private ArrayList<String> roles=null;//待审核项目必须传入角色参数判断是否有权审批

    /**
     * Event string posted on RxBus; onNext compares it case-insensitively, and any other string on
     * the bus is ignored.
     */
    public static final String REFRESH_APPROVAL_PROJECT_LIST="REFRESH_APPROVAL_PROJECT_LIST";

    /**
     * Keys written here must match the ones onCreate reads back; roles may be null, which disables
     * row clicks.
     */
    public static ApprovalProjectListFragment newInstance(boolean minem,boolean completed,ArrayList<String> roles){
        Bundle b=new Bundle();
        b.putBoolean("minem",minem);
        b.putBoolean("completed",completed);
        b.putStringArrayList("roles",roles);
        ApprovalProjectListFragment f=new ApprovalProjectListFragment();
        f.setArguments(b);
        return f;
    }

    @Override
    public int getLayoutResID() {
        return R.layout.pms_fragment_pending_approval_project;
    }

    /**
     * Reads userId from shared preferences with "" as the fallback; onRefresh, onLoadMore and the
     * search reuse the stored value, so this must run before them.
     */
    public void initData() {
        userId = SharedPreferenceUtils.get(getContext(), "user_id","");
        userName = SharedPreferenceUtils.get(getContext(),"user_name","");

        showProgress();
        loadDataPresenter.loadData(userId,minem, completed,filter);
    }

    public void initView() {
        recyclerView = progressLayout.findViewById(R.id.recyclerView);

        // Posts FAB hide or show events from scroll direction; a dy between -1 and 1 posts
        // nothing, so small jitter does not toggle the button.
        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 1) {
                    //隐藏悬浮按钮
                    RxBus.get().post("APPROVAL_FAB_HIDE");
                } else if (dy < -1) {  //值越大，灵敏度越低
                    //显示悬浮按钮
                    RxBus.get().post("APPROVAL_FAB_SHOW");
                }
            }
        });

        mAdapter = new CommonRVAdapter<UnsignedProjectInfo>(getContext(), datas, R.layout.pms_fragment_approval_project_list_item) {
            @Override
            public void convert(int i, CommonRVViewHolder holder, UnsignedProjectInfo info) {
                // The name text comes from PmsUtil, built from the project name and the current
                // filter.
                holder.setText(R.id.textView, PmsUtil.getCharSequenceStr(getActivity(),info.getSaProjectInfo().getName(),filter));

                // Rows are reused by RecyclerView, so every branch sets the badge's visibility
                // explicitly: empty or unknown status hides it, "N" shows the not-passed text on
                // red, "Y" the passed text on green.
                if(TextUtils.isEmpty(info.getApproveStatus())){
                    holder.setVisibility(R.id.type, View.GONE);
                }
                else {
                    holder.setVisibility(R.id.type,View.VISIBLE);
                    switch(info.getApproveStatus()){
                        case "N":
                            holder.setText(R.id.type,getString(R.string.pms_weitongguo));
                            holder.setBackgroundColor(R.id.type, Color.parseColor("#DA4F49"));
                            break;
                        case "Y":
                            holder.setText(R.id.type,getString(R.string.pms_yitongguo));
                            holder.setBackgroundColor(R.id.type, Color.parseColor("#5BB75B"));
                            break;
                        default:
                            holder.setVisibility(R.id.type,View.GONE);
                            break;
                    }
                }

                // Each optional text field follows the same rule: empty hides the view, otherwise
                // it is shown with a formatted string.
                if(TextUtils.isEmpty(info.getSale())){
                    holder.setVisibility(R.id.textView1, View.GONE);
                }
                else {
                    holder.setVisibility(R.id.textView1,View.VISIBLE);
                    holder.setText(R.id.textView1,String.format(Locale.CHINA,getString(R.string.pms_shenqingren_ms),info.getSale()));
                }

                if(TextUtils.isEmpty(info.getArea())){
                    holder.setVisibility(R.id.textView2, View.GONE);
                }
                else {
                    holder.setVisibility(R.id.textView2,View.VISIBLE);
                    holder.setText(R.id.textView2,String.format(Locale.CHINA,getString(R.string.pms_area_ms),info.getArea()));
                }

                if(TextUtils.isEmpty(info.getRemark())){
                    holder.setVisibility(R.id.textView7, View.GONE);
                }
                else {
                    holder.setVisibility(R.id.textView7,View.VISIBLE);
                    holder.setText(R.id.textView7,info.getRemark());
                }

                // A null level hides both the label and the bar; a non-null level is used directly
                // as the RatingBar progress.
                if(info.getImplementDifficultyLevel()==null){
                    holder.setVisibility(R.id.textView3,View.GONE);
                    holder.setVisibility(R.id.rating1,View.GONE);
                }
                else {
                    holder.setVisibility(R.id.textView3,View.VISIBLE);
                    holder.setVisibility(R.id.rating1,View.VISIBLE);
                    ((RatingBar)holder.getView(R.id.rating1)).setProgress(info.getImplementDifficultyLevel());
                }

                if(info.getPayBackDifficultyLevel()==null){
                    holder.setVisibility(R.id.textView4,View.GONE);
                    holder.setVisibility(R.id.rating2,View.GONE);
                }
                else {
                    holder.setVisibility(R.id.textView4,View.VISIBLE);
                    holder.setVisibility(R.id.rating2,View.VISIBLE);
                    ((RatingBar)holder.getView(R.id.rating2)).setProgress(info.getPayBackDifficultyLevel());
                }

                // Dates are formatted as yyyy-MM-dd; a null date hides the line.
                if(info.getPlanToCompleteTime()==null){
                    holder.setVisibility(R.id.textView5,View.GONE);
                }
                else {
                    holder.setVisibility(R.id.textView5,View.VISIBLE);
                    holder.setText(R.id.textView5,String.format(Locale.CHINA,
                            getString(R.string.pms_niwancheng_ms),
                            DateFormat.format("yyyy-MM-dd", info.getPlanToCompleteTime())));
                }

                if(info.getPlanToSignTime()==null){
                    holder.setVisibility(R.id.textView6, View.GONE);
                }
                else {
                    holder.setVisibility(R.id.textView6,View.VISIBLE);
                    holder.setText(R.id.textView6,String.format(Locale.CHINA,
                            getString(R.string.pms_yujiqianyue_ms),
                            DateFormat.format("yyyy-MM-dd", info.getPlanToSignTime())));
                }

                // Unlike the other fields, a null create time keeps the view visible with empty
                // text.
                holder.setText(R.id.textView8, info.getCreateTime()==null?"": (DateFormat.format("yyyy-MM-dd HH:mm:ss", info.getCreateTime())));

                // Only pending lists opened with the "APPROVE" role open the approval screen;
                // otherwise the listener is cleared so a reused row does not keep a handler from
                // an earlier bind.
                if (!completed && roles != null && roles.contains("APPROVE")) {
                    holder.setOnClickListener(v -> {
                        // A second tap within 500 ms is dropped, so the screen opens only once.
                        if (DoubleClickUtils.isDoubleClick(500)) {
                            return;
                        }

                        Intent intent = new Intent();
                        intent.setClass(ApprovalProjectListFragment.this.getContext(), ApprovalActivity.class);
                        Bundle bundle=new Bundle();
                        // The row object travels to ApprovalActivity as a Serializable extra under
                        // the key "data".
                        bundle.putSerializable("data", info);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    });
                }
                else{
                    holder.setOnClickListener(null);
                }
            }
        };

        recyclerView.setAdapter(mAdapter);
        recyclerView.setLinearLayout();
        recyclerView.setOnLoadMoreOrRefreshListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each read is guarded separately; with no arguments minem stays true, completed false and
        // roles null.
        if(getArguments()!=null)
            minem = getArguments().getBoolean("minem",false);

        if(getArguments()!=null)
            completed = getArguments().getBoolean("completed",false);

        if(getArguments()!=null)
            roles = getArguments().getStringArrayList("roles");

        loadDataPresenter = new ProjectApprovalListPresenterCompl(this,getContext());

       setHasOptionsMenu(true);

        // Subscribes to every String posted on the bus; the subscription is passed to
        // markDisposable as soon as it starts.
        RxBus.get().toObservable(String.class).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                markDisposable(d);
            }

            @Override
            public void onNext(String filter) {
                // The parameter named filter is the bus event, not the search text, which is why
                // the refresh below reads the field through ApprovalProjectListFragment.this.
                if(!REFRESH_APPROVAL_PROJECT_LIST.equalsIgnoreCase(filter))
                    return;
                loadDataPresenter.onRefresh(userId,minem, completed,ApprovalProjectListFragment.this.filter);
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
    public void addItem(Object s) {
        // The presenter must pass UnsignedProjectInfo objects; any other type fails this cast with
        // a ClassCastException.
        mAdapter.add((UnsignedProjectInfo)s);
    }

    @Override
    public void clear() {
        mAdapter.clear();
    }

    @Override
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }

    @Override
    public void onCompleted() {
        recyclerView.onCompleted();
    }

    @Override
    public void showError(String msg) {
        SnackBarUtils.errorShort(recyclerView,msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

            // A second selection within 500 ms is reported as not handled.
            if(DoubleClickUtils.isDoubleClick(500))
                return false;

            if (item.getItemId() == R.id.action_search) {
                // The action view must be an android.widget.SearchView for this cast to succeed.
                final SearchView search = (SearchView) item.getActionView();
                search.setQueryHint(getString(R.string.pms_please_input_project_info));
                // Plain single-line text.
                search.setInputType(InputType.TYPE_CLASS_TEXT);

                search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submit is consumed without loading; searching is driven only by text
                        // changes.
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Text events that arrive before initView has run are ignored.
                        if (recyclerView == null) {
                            return true;
                        }

                        // Non-empty text replaces the filter; empty text leaves it as it was.
                        // Clearing a search for "abc" therefore passes the check below, sets
                        // filter to "" and reloads the full list once, while clearing an already
                        // empty filter returns with no reload.
                        if(!TextUtils.isEmpty(newText)){
                            ApprovalProjectListFragment.this.filter = newText;
                        }

                        if(TextUtils.isEmpty(filter))
                            return true;

                        ApprovalProjectListFragment.this.filter = newText;
                        loadDataPresenter.onRefresh(userId,minem, completed,filter);

                        return true;
                    }
                });

                return true;
            }
            return false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Pull-to-refresh restarts the list with the current scope and filter; onLoadMore below asks
     * for the next page with the same values.
     */
    @Override
    public void onRefresh() {
        loadDataPresenter.onRefresh(userId,minem, completed,filter);
    }

    @Override
    public void onLoadMore() {
        loadDataPresenter.onLoadMore(userId,minem, completed,filter);
    }

    @Override
    public void showProgressLayoutEmpty(String s, ProgressLayout.OnRetryListen onRetryListen) {
        // Empty states and string errors both go to the base showEmpty with the caller's retry
        // listener.
        super.showEmpty(s,onRetryListen);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With data already present the view has been built, so returning here skips a second
        // adapter setup and a reload.
        if(datas.size()>0)
            return;

        initView();
        initData();
    }

    @Override
    public void showProgressLayoutError(Throwable e, ProgressLayout.OnRetryListen onRetryListen) {
        // Throwable errors go to the base error layout, unlike the string overload below.
        showError(e, onRetryListen);
    }

    @Override
    public void showProgressLayoutError(String s, ProgressLayout.OnRetryListen onRetryListen) {
        super.showEmpty(s,onRetryListen);
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void showContent() {
        super.showContent();
    }
}
