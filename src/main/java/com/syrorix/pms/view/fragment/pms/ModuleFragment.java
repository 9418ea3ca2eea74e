/*
 * Shows the modules of one project as a list and lets users with the "PM" role edit a module by
 * tapping it or delete it by long-pressing it. The project comes in through the fragment
 * arguments, and the list is filled by ModuleListPresenterCompl through the clear and addItem
 * callbacks. onViewCreated subscribes to RxBus, then builds the list, then starts the first load.
 * The string "REFRESH_MODULE_LIST" on RxBus, posted here when a loading dialog closes after
 * setDismissListener, makes the presenter reload the project's modules. Errors and warnings are
 * not shown here but are posted as RxBus strings with a fixed prefix.
 */
package com.syrorix.pms.view.fragment.pms;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.fragment.ProgressFragment;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.base.view.ProgressLayout;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.ModuleInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.presenter.api.pms.ILoadDataPresenter;
import com.syrorix.pms.presenter.compl.pms.ModuleListPresenterCompl;
import com.syrorix.pms.view.activity.pms.AddModuleActivity;
import com.syrorix.pms.view.api.ILoadDataView;
import com.syrorix.pms.view.api.ISubmitView;
import com.syrorix.util.DensityUtils;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SharedPreferenceUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ModuleFragment extends ProgressFragment implements ILoadDataView, ISubmitView {

    /**
     * The adapter is built over the datas list, and datas.size() is checked in onViewCreated, so
     * rows added through mAdapter are what that check sees.
     */
    private CommonRVAdapter<ModuleInfo> mAdapter = null;
    private List<ModuleInfo> datas = new ArrayList<>();
    /**
     * The project read from the "data" argument in onCreate; its roles decide whether rows can be
     * edited and deleted.
     */
    private ProjectInfo pi = null;
    private RecyclerView recyclerView;
    /**
     * Empty until initData reads the stored "user_id"; it is passed to every load and delete call.
     */
    private String userId = "";

    private ILoadDataPresenter loadDataPresenter = null;

    public static ModuleFragment newInstance(ProjectInfo pi) {
        Bundle args = new Bundle();
        args.putSerializable("data", pi);
        ModuleFragment fragment = new ModuleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Holds at most one dialog: showLoadingProgress returns early while one is showing, and both
     * dismiss paths clear the field afterwards.
     */
    private LoadingProgress lp = null;

    @Override
    public void showLoadingProgress() {
        if (lp != null && lp.isShowing())
            return;
        lp = new LoadingProgress(getContext());
        lp.setCancellable(false);
        lp.show();
    }

    @Override
    public void loadingProgressDismiss() {
        if (lp != null && lp.isShowing())
            lp.dismiss();
        lp = null;
    }

    @Override
    public void loadingProgressDone() {
        if (lp != null && lp.isShowing())
            lp.done();
        lp = null;
    }

    @Override
    public void setDismissListener(int type) {
        // For types 0, 1 and 2, closing the dialog posts "REFRESH_MODULE_LIST", which the
        // subscription in onViewCreated turns into a reload. lp must still hold the dialog from
        // showLoadingProgress, since this dereferences it without a check.
        if (type == 0 || type == 1 || type == 2) {
            lp.setOnDismissListener(dialog -> RxBus.get().post("REFRESH_MODULE_LIST"));
        }
    }

    @Override
    public int getLayoutResID() {
        return R.layout.pms_activity_base_rvview;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadDataPresenter = new ModuleListPresenterCompl(this, this);
        Bundle bundle = getArguments();
        if (bundle != null)
            pi = (ProjectInfo) bundle.getSerializable("data");
    }

    @Override
    public void onViewCreated(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // When the view is recreated while datas still holds rows, subscribing, list setup and
        // loading are all skipped. So they happen only while the list is empty.
        if (datas.size() > 0)
            return;

        // Receives every String posted on RxBus and reacts only to "REFRESH_MODULE_LIST", compared
        // without case. The Disposable goes to markDisposable so the base fragment can end the
        // subscription.
        RxBus.get().toObservable(String.class).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                markDisposable(d);
            }

            @Override
            public void onNext(String s) {
                if (!"REFRESH_MODULE_LIST".equalsIgnoreCase(s))
                    return;
                loadDataPresenter.loadData(pi, userId);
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

    private void initData() {
        // Must run before loadData, because the presenter and later deletes use this id. If
        // nothing is stored, it is the empty string.
        userId = SharedPreferenceUtils.get(getContext(), "user_id", "");
        showProgress();
        loadDataPresenter.loadData(pi, userId);
    }

    private void initView() {
        recyclerView = progressLayout.findViewById(R.id.recyclerView);
        mAdapter = new CommonRVAdapter<ModuleInfo>(getContext(), datas,
                R.layout.pms_activity_module_list_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, ModuleInfo item) {
                holder.setText(R.id.textView, item.getName());
                // Shows the modify time when there is one and falls back to the create time. The
                // editor name on the next line falls back the same way when it is empty.
                holder.setText(R.id.textView1, DateFormat.format("yyyy-MM-dd", item.getModifyTime() == null ? item.getCreateTime() : item.getModifyTime()));
                holder.setText(R.id.textView2, TextUtils.isEmpty(item.getModifyByName()) ? item.getCreateByName() : item.getModifyByName());
                // getTotalCost() must not be null, because doubleValue() is called on it.
                holder.setText(R.id.textView3, String.format(Locale.CHINA, getString(R.string.pms_cost_f), item.getTotalCost().doubleValue()));
                // Only members whose project roles contain "PM" get the edit click and the delete
                // long-press. Roles are checked for each bound row, so a role change shows up on
                // the next bind.
                if (pi.getRoles().contains("PM")) {
                    holder.setOnClickListener(view -> {
                        // Taps less than 500 ms apart are ignored, so a double tap does not open
                        // the editor twice.
                        if (DoubleClickUtils.isDoubleClick(500)) return;
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", item);
                        bundle.putSerializable("project_data", pi);
                        Intent intent = new Intent();
                        intent.setClass(getContext(), AddModuleActivity.class);
                        intent.putExtras(bundle);
                        // Both the module and its project are passed under "data" and
                        // "project_data". NEW_TASK is added because the activity is started from a
                        // Context taken from getContext().
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    });
                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if (DoubleClickUtils.isDoubleClick(500)) return true;
                            // Overrides show() so the menu opens at the long-press point instead
                            // of the default anchor position. It does this by reading private
                            // fields and methods of the PopupMenu superclass and its anchor
                            // through reflection. If any of them cannot be found, the exception is
                            // printed and the menu opens at the anchor instead.
                            PopupMenu popupMenu = new PopupMenu(getContext(), holder.itemView) {
                                @Override
                                public void show() {
                                    try {
                                        // An empty menu is not shown at all.
                                        if (getMenu().size() < 1) return;
                                        //在长按位置弹出菜单
                                        Field mAnchor = getClass().getSuperclass().getDeclaredField("mAnchor");
                                        mAnchor.setAccessible(true);
                                        Method getWidth = mAnchor.getType().getDeclaredMethod("getWidth");
                                        Method getHeight = mAnchor.getType().getDeclaredMethod("getHeight");
                                        Field mLongClickX = mAnchor.getType().getDeclaredField("mLongClickX");
                                        Field mLongClickY = mAnchor.getType().getDeclaredField("mLongClickY");
                                        getWidth.setAccessible(true);
                                        getHeight.setAccessible(true);
                                        mLongClickX.setAccessible(true);
                                        mLongClickY.setAccessible(true);
                                        int w = (int) getWidth.invoke(mAnchor.get(this));
                                        int h = (int) getHeight.invoke(mAnchor.get(this));
                                        int x = (int) mLongClickX.getFloat(mAnchor.get(this));
                                        int y = (int) mLongClickY.getFloat(mAnchor.get(this));
                                        Field mPopup = getClass().getSuperclass().getDeclaredField("mPopup");
                                        mPopup.setAccessible(true);
                                        Method popupShow = mPopup.getType().getDeclaredMethod("show", int.class, int.class);
                                        popupShow.setAccessible(true);
                                        // Anchor-relative offsets place the menu at the press
                                        // point. The vertical offset -(h - y) lifts it from the
                                        // anchor's bottom edge to the press height, so h=200, y=50
                                        // gives -150. If the press is in the left half, the menu
                                        // starts at x. Otherwise it is moved 190dp left, so
                                        // w=1080, x=800 gives 540 ≤ 800 and a start at 800 minus
                                        // 190dp.
                                        if (w / 2 > x)
                                            popupShow.invoke(mPopup.get(this), x, -(h - y));
                                        else
                                            popupShow.invoke(mPopup.get(this), x - DensityUtils.dp2px(getContext(), 190), -(h - y));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        super.show();
                                    }
                                }
                            };
                            // Any item chosen from the menu deletes the pressed module by its id,
                            // using the current userId.
                            popupMenu.setOnMenuItemClickListener(menuItem -> {
                                loadDataPresenter.delete(item.getId(), userId);
                                return true;
                            });
                            popupMenu.inflate(R.menu.pms_menu_delete);
                            popupMenu.show();
                            return true;
                        }
                    });
                } else {
                    holder.setOnClickListener(null);
                }
            }
        };

        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Adds a 1-size light grey divider with 8dp margins between rows, and also after the last
        // row.
        RecyclerView.ItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .showLastDivider()
                .margin(DensityUtils.dp2px(getContext(), 8))
                .size(1)
                .color(Color.parseColor("#FFDDDDDD"))
                .build();
        recyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void showContent() {
        super.showContent();
    }

    @Override
    public void showProgress() {
        super.showProgress();
    }

    @Override
    public void showProgressLayoutError(Throwable e, ProgressLayout.OnRetryListen retryListen) {
        super.showError(e, retryListen);
    }

    @Override
    public void showError(String msg) {
        // The message is not shown here. It is posted on RxBus as one string made of the tag
        // followed directly by the message. showWarning below does the same with its own tag.
        RxBus.get().post("PROJECT_INFO_ACTIVITY_SHOW_ERROR" + msg);
    }

    @Override
    public void showProgressLayoutEmpty(String msg, ProgressLayout.OnRetryListen retryListen) {
        // An empty or null message uses the base empty view without text; otherwise the message is
        // shown.
        if (TextUtils.isEmpty(msg))
            super.showEmpty(retryListen);
        else
            super.showEmpty(msg, retryListen);
    }

    @Override
    public void showWarning(String err) {
        RxBus.get().post("PROJECT_INFO_ACTIVITY_SHOW_WARN" + err);
    }

    @Override
    public void addItem(Object item) {
        // Presenter items must be ModuleInfo, or the cast throws ClassCastException.
        mAdapter.add((ModuleInfo) item);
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

    }
}
