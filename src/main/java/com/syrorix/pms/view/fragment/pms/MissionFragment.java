/*
 * Shows one page of project tasks for a single node id, with search, pull-to-refresh, and per-task
 * actions for the task's initiator. The fragment is the view side of MissionListPresenterCompl: it
 * asks the presenter to load, refresh, delete or reassign, and the presenter calls back through
 * clear, addItem, onCompleted, the progress and error methods, and the loading-dialog methods.
 * Other screens talk back over RxBus. A String event equal to this node id reloads the list, a
 * MemberInfo reassigns the selected task, and a TaskInfo replaces the selected row. The selected
 * task and its adapter position are kept in ti and position from the popup menu until a dialog or
 * new selection clears them.
 */
package com.syrorix.pms.view.fragment.pms;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.fragment.ProgressFragment;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadMoreOrRefreshRecyclerView;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.base.view.ProgressLayout;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.MemberInfo;
import com.syrorix.pms.core.model.pms.TaskInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.api.pms.IMissionListPresenter;
import com.syrorix.pms.presenter.compl.pms.MissionListPresenterCompl;
import com.syrorix.pms.view.activity.pms.AddMissionActivity;
import com.syrorix.pms.view.activity.pms.ProjectMemberListActivity;
import com.syrorix.pms.view.activity.pms.UpdateMissionActivity;
import com.syrorix.pms.view.api.ISubmitView;
import com.syrorix.pms.view.api.pms.IProgressView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MissionFragment extends ProgressFragment implements IProgressView, LoadMoreOrRefreshRecyclerView.OnLoadMoreOrRefreshListener, ISubmitView {
    /**
     * Holds the list view and load-more view found in the progress layout; it is also the anchor
     * for snackbars, so messages need initView to have run.
     */
    private LoadMoreOrRefreshRecyclerView recyclerView = null;
    private CommonRVAdapter<TaskInfo> mAdapter = null;
    /**
     * Backing list handed to the adapter, so adapter add and remove calls change this list.
     */
    private List<TaskInfo> datas = new ArrayList<>();
    /**
     * Current user's id from shared preferences; it is compared with the assignee and initiator
     * ids to choose row text and menu visibility.
     */
    private String userId = "";
    private IMissionListPresenter missionListPresenter = null;
    /**
     * Current search text, passed to every load and refresh and used by PmsUtil to mark matches in
     * row text; empty means no filtering.
     */
    private String filter = "";
    private String nodeId = "";
    /**
     * Loading dialog created by showLoadingProgress and released to null when it is done or
     * dismissed.
     */
    private LoadingProgress lp = null;
    /**
     * Task whose popup menu was opened last; null when no action is pending.
     */
    private TaskInfo ti = null;
    /**
     * Adapter position of ti when its menu was opened, or -1 when nothing is selected; handlers
     * check this before touching the adapter.
     */
    private int position = -1;

    /**
     * The fragment must be built here, because onCreate reads the node id back from these
     * arguments.
     */
    public static MissionFragment newInstance(String args) {
        Bundle args1 = new Bundle();
        args1.putString("nodeId", args);
        MissionFragment fragment = new MissionFragment();
        fragment.setArguments(args1);
        return fragment;
    }

    public void onResume() {
        super.onResume();
    }

    public int getLayoutResID() {
        return R.layout.pms_activity_base_load_more_list;
    }

    /**
     * Maps the five known node ids to their label strings. Any other id is returned unchanged and
     * shown as the label.
     */
    private String getYiXXX(String nodeId) {
        String nodeName = nodeId;
        switch (nodeId) {
            case "confirm":
                nodeName = getString(R.string.pms_yijieshu);
                break;
            case "complete":
                nodeName = getString(R.string.pms_yikaishi);
                break;
            case "begin":
                nodeName = getString(R.string.pms_yiguanzhu);
                break;
            case "end":
                nodeName = getString(R.string.pms_yiqueren);
                break;
            case "focus":
                nodeName = getString(R.string.pms_daichuli);
                break;
        }
        return nodeName;
    }

    /**
     * Needs the presenter from onCreate, so it runs only after onCreate. The progress view is
     * shown first, and the presenter's later callbacks replace it with content, empty or error.
     */
    private void initData() {
        userId = SharedPreferenceUtils.get(getContext(), "user_id", "");
        showProgress();
        missionListPresenter.loadData(userId, nodeId, filter);
    }

    private void initView() {
        recyclerView = progressLayout.findViewById(R.id.recyclerView);
        // Hide the floating button while scrolling down, show it again when scrolling up
        recyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A threshold of 1 pixel means a scroll step of -1, 0 or 1 posts nothing, so tiny
                // jitters do not toggle the button.
                if (dy > 1) {
                    RxBus.get().post("MISSION_FAB_HIDE");
                } else if (dy < -1) {
                    RxBus.get().post("MISSION_FAB_SHOW");
                }
            }
        });
        mAdapter = new CommonRVAdapter<TaskInfo>(getContext(), datas, R.layout.pms_fragment_mission_list_item) {
            @Override
            public void convert(final int pos, CommonRVViewHolder holder, final TaskInfo info) {
                // Tag text and background both come from the node id. An unknown id gets its raw
                // id as text and no background from the switch below.
                holder.setText(R.id.imageView1, getYiXXX(info.getNodeId()));

                switch (info.getNodeId()) {
                    case "confirm":
                        holder.setBackgroundRes(R.id.imageView1, R.drawable.pms_tag_yjs);
                        break;
                    case "complete":
                        holder.setBackgroundRes(R.id.imageView1, R.drawable.pms_tag_yks);
                        break;
                    case "begin":
                        holder.setBackgroundRes(R.id.imageView1, R.drawable.pms_tag_ygz);
                        break;
                    case "end":
                        holder.setBackgroundRes(R.id.imageView1, R.drawable.pms_tag_yqr);
                        break;
                    case "focus":
                        holder.setBackgroundRes(R.id.imageView1, R.drawable.pms_tag_dcl);
                        break;
                }

                // The attachment count chooses the layout. None hides every image and gives the
                // text the full width (1.0). One or two show only the first URL beside the text,
                // and the guideline moves to 2/3. Three or more show the first three URLs in the
                // thumbnail row at full width. For example, 2 URLs show only the first image.
                Guideline guideline = (Guideline) holder.getView(R.id.guideline);
                List<String> attrUrls = info.getAttrUrls();
                // Every branch sets the visibility of all four image views, because recycled
                // holders would otherwise keep images from an earlier row.
                if (attrUrls == null || attrUrls.size() == 0) {
                    guideline.setGuidelinePercent(1f);
                    holder.setVisibility(R.id.imageView, View.GONE);
                    holder.setVisibility(R.id.imageView2, View.GONE);
                    holder.setVisibility(R.id.imageView3, View.GONE);
                    holder.setVisibility(R.id.imageView4, View.GONE);
                } else if (attrUrls.size() < 3) {
                    guideline.setGuidelinePercent(2.0f / 3.0f);
                    holder.setVisibility(R.id.imageView, View.VISIBLE);
                    holder.setVisibility(R.id.imageView2, View.GONE);
                    holder.setVisibility(R.id.imageView3, View.GONE);
                    holder.setVisibility(R.id.imageView4, View.GONE);
                    holder.setImageUrl(R.id.imageView, attrUrls.get(0));

                } else {
                    guideline.setGuidelinePercent(1f);
                    holder.setVisibility(R.id.imageView, View.GONE);
                    holder.setVisibility(R.id.imageView2, View.VISIBLE);
                    holder.setVisibility(R.id.imageView3, View.VISIBLE);
                    holder.setVisibility(R.id.imageView4, View.VISIBLE);
                    holder.setImageUrl(R.id.imageView2, attrUrls.get(0));
                    holder.setImageUrl(R.id.imageView3, attrUrls.get(1));
                    holder.setImageUrl(R.id.imageView4, attrUrls.get(2));
                }

                holder.setText(R.id.textView, PmsUtil.getCharSequenceStr(getContext(), info.getProjectName(), filter));
                holder.setText(R.id.textView1, PmsUtil.getCharSequenceStr(getContext(), info.getContent(), filter));
                // When the current user is the assignee, the row names the initiator using
                // pms_faburen_s. Otherwise it names the assignee using pms_daibanren_s. The
                // comparison ignores case.
                if (userId.equalsIgnoreCase(info.getAssigneeId())) {
                    holder.setText(R.id.textView2, PmsUtil.getCharSequenceStr(getContext(), String.format(Locale.CHINA, getString(R.string.pms_faburen_s), info.getInitiator()), filter));
                } else {
                    holder.setText(R.id.textView2, PmsUtil.getCharSequenceStr(getContext(), String.format(Locale.CHINA, getString(R.string.pms_daibanren_s), info.getAssignee()), filter));

                }

                holder.setText(R.id.textView3, DateFormat.format("yyyy-MM-dd", info.getCreateTime()));

                // Taps that DoubleClickUtils reports as repeats within 500 ms are ignored. A
                // normal tap clears the selection first, so a later MemberInfo or dialog callback
                // cannot act on a task picked earlier.
                holder.setOnClickListener(view -> {
                    if (DoubleClickUtils.isDoubleClick(500))
                        return;
                    ti = null;
                    position = -1;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", info);
                    Intent intent = new Intent();
                    intent.setClass(getContext(), UpdateMissionActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                });

                // The overflow button is shown only when the current user initiated the task and
                // its node is not "end". Every other case sets it to GONE so recycled holders do
                // not keep it.
                if (userId.equalsIgnoreCase(info.getInitiatorId())) {
                    if (!"end".equalsIgnoreCase(info.getNodeId())) {
                        holder.setVisibility(R.id.imageMore, View.VISIBLE);
                        holder.setOnClickListener(R.id.imageMore, view -> {
                            if (DoubleClickUtils.isDoubleClick(500))
                                return;
                            // Records the selection before the menu opens. The MemberInfo and
                            // TaskInfo observers and setDismissListener use these fields later.
                            // The position is read when tapped, so it reflects the row's current
                            // adapter index.
                            ti = info;
                            position = holder.getAdapterPosition();
                            PopupMenu popWindow = new PopupMenu(getContext(), holder.getView(R.id.imageMore));
                            popWindow.setOnMenuItemClickListener(item -> {
                                int id1 = item.getItemId();
                                // "update user" opens the member list with the task's project id.
                                // A MemberInfo event that arrives later is applied to ti by the
                                // observer in onViewCreated.
                                if (id1 == R.id.action_update_user) {
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), ProjectMemberListActivity.class);
                                    intent.putExtra("data", info.getProjectId());
                                    startActivity(intent);
                                } else if (id1 == R.id.action_update) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("data", ti);
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), AddMissionActivity.class);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else if (id1 == R.id.action_delete) {
                                    // Delete goes through the presenter. It is expected to drive
                                    // the loading dialog and call setDismissListener, which
                                    // removes the row at the saved position.
                                    missionListPresenter.delete(ti);
                                }
                                return true;
                            });
                            popWindow.inflate(R.menu.pms_menu_mission);
                            popWindow.show();
                        });

                    } else {
                        holder.setVisibility(R.id.imageMore, View.GONE);
                    }
                } else {
                    holder.setVisibility(R.id.imageMore, View.GONE);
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
        // Enables onCreateOptionsMenu, which adds the search action. The presenter is created here
        // so it exists before onViewCreated calls initData.
        setHasOptionsMenu(true);
        missionListPresenter = new MissionListPresenterCompl(this, this, getContext());
        nodeId = getArguments().getString("nodeId", "");
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pms_menu_cx, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // Search is set up each time the action item is selected, and results update as the text
        // changes, not on submit.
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
                public boolean onQueryTextChange(String s) {
                    // Non-empty text becomes the filter and reloads. Clearing the text while a
                    // filter is set resets the filter to empty and reloads the full list. Empty
                    // text with no filter set does nothing, so clearing twice does not reload
                    // twice.
                    if (recyclerView == null)
                        return true;
                    if (!TextUtils.isEmpty(s)) {
                        filter = s;
                    }
                    if (TextUtils.isEmpty(filter))
                        return true;
                    filter = s;
                    missionListPresenter.loadData(userId, nodeId, filter);
                    return true;
                }
            });
            result = true;
        } else
            result = false;
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup runs once per fragment instance. If the view is created again, the existing
        // adapter is taken as proof that subscriptions and data loading already happened, so
        // nothing is registered twice.
        if (mAdapter != null)
            return;

        // Reload when an event names this fragment's node
        RxBus.get().toObservable(String.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each subscription is handed to the base fragment's disposable tracking,
                        // so the base class can dispose of it.
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(String s) {
                        // Other screens post node ids, such as "begin" and "all" from
                        // setDismissListener. Only the event matching this fragment's node
                        // reloads, and it keeps the current filter.
                        if (!nodeId.equalsIgnoreCase(s))
                            return;
                        missionListPresenter.loadData(userId, nodeId, filter);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

        // A member was picked as the new assignee of the selected task
        RxBus.get().toObservable(MemberInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MemberInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(MemberInfo ci) {
                        // Ignores members that arrive with no pending selection. Otherwise the
                        // presenter updates ti, and the row at the saved position is redrawn from
                        // the same object.
                        if (ti == null || position < 0)
                            return;
                        missionListPresenter.updateUser(ti, ci);
                        mAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Replace the selected item with the edited task
        RxBus.get().toObservable(TaskInfo.class)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TaskInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        markDisposable(d);
                    }

                    @Override
                    public void onNext(TaskInfo ci) {
                        // Replaces the row in place by removing and inserting at the saved
                        // position, so the list order is unchanged.
                        mAdapter.remove(position);
                        mAdapter.add(position, ci);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
        initView();
        initData();
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void showContent() {
        super.showContent();
    }

    /**
     * The Throwable form shows the base error layout. The String form uses the base empty layout
     * with the message and a retry callback.
     */
    @Override
    public void showProgressLayoutError(Throwable e, ProgressLayout.OnRetryListen onRetryListen) {
        showError(e, onRetryListen);
    }

    @Override
    public void showProgressLayoutError(String msg, ProgressLayout.OnRetryListen onRetryListen) {
        super.showEmpty(msg, onRetryListen);
    }

    @Override
    public void showError(String msg) {
        // Errors and warnings both use the short error snackbar, so they look the same to the
        // user.
        SnackBarUtils.errorShort(recyclerView, msg);

    }

    @Override
    public void showWarning(String msg) {
        SnackBarUtils.errorShort(recyclerView, msg);
    }

    @Override
    public void showProgressLayoutEmpty(String msg, ProgressLayout.OnRetryListen onRetryListen) {
        super.showEmpty(msg, onRetryListen);
    }

    @Override
    public void clear() {
        mAdapter.clear();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addItem(Object ci) {
        // The presenter must pass TaskInfo objects; any other type fails this cast.
        mAdapter.add((TaskInfo) ci);
    }

    @Override
    public void onCompleted() {
        recyclerView.onCompleted();
    }

    @Override
    public void onRefresh() {
        // Refresh passes the current filter, so a refreshed list stays filtered by the search
        // text.
        missionListPresenter.onRefresh(userId, nodeId, filter);
    }

    @Override
    public void onLoadMore() {
        missionListPresenter.onRefresh(userId, nodeId, filter);
    }

    @Override
    public void loadingProgressDone() {
        // Marks the dialog done but keeps ti and position. Only loadingProgressDismiss and
        // setDismissListener clear the selection.
        if (lp != null && lp.isShowing())
            lp.done();
        lp = null;
    }

    @Override
    public void loadingProgressDismiss() {
        if (lp != null && lp.isShowing())
            lp.dismiss();
        lp = null;
        ti = null;
        position = -1;
    }

    /**
     * Needs lp from showLoadingProgress. The position is copied into a local before the fields are
     * cleared, so the listener acts on the row selected when this call was made. For example, with
     * position 3 and code 1, row 3 is removed after the dialog closes, even though position is
     * already -1. Other codes add no listener.
     */
    @Override
    public void setDismissListener(int request_code) {
        final int selected = position;
        switch (request_code) {
            case 0:
                lp.setOnDismissListener(di -> {
                    if (selected < 0)
                        return;
                    // On the "focus" node the row is only redrawn. On other nodes it leaves this
                    // list, and the "begin", "all" and "REFRESH_HOME" events ask other lists and
                    // the home screen to reload.
                    if ("focus".equalsIgnoreCase(nodeId)) {
                        mAdapter.notifyItemChanged(selected);
                    } else {
                        mAdapter.remove(selected);
                        RxBus.get().post("begin");
                        RxBus.get().post("all");
                        RxBus.get().post("REFRESH_HOME");
                    }
                });
                break;
            case 1:
                lp.setOnDismissListener(di -> {
                    if (selected < 0)
                        return;
                    mAdapter.remove(selected);
                });
                break;
            default:
                break;

        }
        ti = null;
        position = -1;
    }

    @Override
    public void showLoadingProgress() {
        // At most one dialog at a time: another request while it is showing is ignored. The dialog
        // cannot be cancelled by the user, so it closes only through done or dismiss.
        if (lp != null && lp.isShowing())
            return;
        lp = new LoadingProgress(getContext());
        lp.setCancellable(false);
        lp.show();
    }

    @Override
    public void markDisposable(Disposable d) {
        super.markDisposable(d);
    }
}
