/*
 * Shows a project's members in a RecyclerView, loads them through a presenter, and reloads them
 * whenever the string "REFRESH_USER_LIST" arrives on RxBus. newInstance stores the ProjectInfo in
 * the arguments, and onCreate reads it back and builds the presenter. onViewCreated subscribes to
 * the bus, builds the list and starts the first load; the presenter then fills rows through clear
 * and addItem. A row can be edited only when its member's role code is not "pm" in any case and
 * the project's roles contain "PM": a tap opens AddMemberActivity and a long press offers a delete
 * menu.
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
import com.syrorix.pms.core.model.pms.MemberInfo;
import com.syrorix.pms.core.model.pms.ProjectInfo;
import com.syrorix.pms.presenter.api.pms.ILoadDataPresenter;
import com.syrorix.pms.presenter.compl.pms.MemberListPresenterCompl;
import com.syrorix.pms.view.activity.pms.AddMemberActivity;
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

public class MemberFragment extends ProgressFragment implements ILoadDataView, ISubmitView {
    private RecyclerView recyclerView;
    private CommonRVAdapter<MemberInfo> mAdapter = null;
    private List<MemberInfo> datas = new ArrayList<>();
    /**
     * Set only in onCreate from the "data" argument, and stays null when the fragment was created
     * without arguments.
     */
    private ProjectInfo pi = null;
    /**
     * Read from shared preferences in initData, defaulting to ""; passed to every loadData and
     * delete call.
     */
    private String userId = "";
    private ILoadDataPresenter loadDataPresenter = null;

    @Override
    public int getLayoutResID() {
        return R.layout.pms_activity_base_rvview;
    }

    @Override
    public void setDismissListener(final int type) {
        if (type == 0 || type == 1 || type == 2) {
            lp.setOnDismissListener(dialog -> RxBus.get().post("REFRESH_USER_LIST"));
        }
    }

    @Override
    public void loadingProgressDone() {
        if (lp != null && lp.isShowing()) {
            lp.done();
        }
        lp = null;
    }

    @Override
    public void loadingProgressDismiss() {
        if (lp != null && lp.isShowing()) {
            lp.dismiss();
        }
        lp = null;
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
     * The ProjectInfo travels as a Serializable under "data" in the fragment arguments, which
     * Android keeps across recreation, and onCreate reads it back.
     */
    public static MemberFragment newInstance(ProjectInfo pi) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", pi);
        MemberFragment fragment = new MemberFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs the presenter from onCreate. showProgress hides the list until the presenter reports
     * content, empty or error.
     */
    private void initData() {
        userId = SharedPreferenceUtils.get(getContext(), "user_id", "");
        showProgress();
        loadDataPresenter.loadData(pi, userId);
    }

    private void initView() {
        recyclerView = progressLayout.findViewById(R.id.recyclerView);
        mAdapter = new CommonRVAdapter<MemberInfo>(getContext(), datas, R.layout.pms_activity_user_list_item) {

            @Override
            public void convert(int position, final CommonRVViewHolder holder, final MemberInfo item) {
                holder.setVisibility(R.id.imageView, View.VISIBLE);
                // The role code picks the avatar, and "pm" and "PM" share one image. Any other
                // code hides the image with INVISIBLE, so the row keeps its layout space.
                switch (item.getRoleCode()) {
                    case "pm":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_project_manager);
                        break;
                    case "PM":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_project_manager);
                        break;
                    case "product":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_product_manager);
                        break;
                    case "web":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_web);
                        break;
                    case "android":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_android);
                        break;
                    case "ios":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_ios);
                        break;
                    case "pc":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_pc);
                        break;
                    case "backend":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_backstage);
                        break;
                    case "tester":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_test);
                        break;
                    case "art_designer":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_ui);
                        break;
                    case "dba":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_dba);
                        break;
                    case "implementor":
                        holder.setImageResource(R.id.imageView, R.drawable.pms_default_manager);
                        break;
                    default:
                        holder.setVisibility(R.id.imageView, View.INVISIBLE);
                        break;
                }

                holder.setText(R.id.textView, item.getUserName());
                holder.setText(R.id.textView1, item.getRoleName());
                // The empty text on null matters because holders are reused, and a recycled row
                // would otherwise keep the previous member's date.
                if (item.getCreateTime() != null) {
                    holder.setText(R.id.textView2, DateFormat.format("yyyy-MM-dd", item.getCreateTime()));
                } else {
                    holder.setText(R.id.textView2, "");
                }

                // Locale.CHINA fixes the number formatting of the cost resource pattern, so the
                // device locale does not change it.
                holder.setText(R.id.textView3, String.format(Locale.CHINA, MemberFragment.this.getString(R.string.pms_cost_f), item.getTotalCost().doubleValue()));
                // Example: a "tester" member in a project whose roles contain "PM" gets both
                // handlers, while a "Pm" member never does, because the check ignores case.
                if (!"pm".equalsIgnoreCase(item.getRoleCode()) && pi.getRoles().contains("PM")) {
                    holder.setOnClickListener(v -> {
                        if (DoubleClickUtils.isDoubleClick(500L))
                            return;

                        // The tapped MemberInfo goes to AddMemberActivity under the same "data"
                        // key that newInstance uses.
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("data", item);

                        Intent intent = new Intent();
                        intent.setClass(MemberFragment.this.getContext(), AddMemberActivity.class);
                        intent.putExtras(mBundle);
                        MemberFragment.this.startActivity(intent);
                    });

                    holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Returning true even for an ignored press consumes the event, so no
                            // tap follows it.
                            if (DoubleClickUtils.isDoubleClick(500L))
                                return true;

                            // Shows the popup at the long-click position via PopupMenu internals
                            PopupMenu menu = new PopupMenu(MemberFragment.this.getContext(), holder.itemView) {
                                @Override
                                public void show() {
                                    try {
                                        // With no items nothing is shown, and the call to
                                        // super.show() is skipped as well.
                                        if (getMenu().size() < 1) {
                                            return;
                                        }

                                        // getSuperclass() is PopupMenu because this anonymous
                                        // class extends it directly, so its private anchor field
                                        // is read there.
                                        Field mAnchorField = getClass().getSuperclass().getDeclaredField("mAnchor");
                                        mAnchorField.setAccessible(true);

                                        final Method getWidth = mAnchorField.getType().getDeclaredMethod("getWidth");
                                        final Method getHeight = mAnchorField.getType().getDeclaredMethod("getHeight");
                                        // The long-click coordinates are read from the anchor
                                        // field's declared type. If that type does not declare
                                        // these fields, the lookup throws and the catch below
                                        // falls back to super.show(), which opens the popup at the
                                        // anchor.
                                        final Field mLongClickXField = mAnchorField.getType().getDeclaredField("mLongClickX");
                                        final Field mLongClickYField = mAnchorField.getType().getDeclaredField("mLongClickY");

                                        getWidth.setAccessible(true);
                                        getHeight.setAccessible(true);
                                        mLongClickXField.setAccessible(true);
                                        mLongClickYField.setAccessible(true);

                                        // The anchor's size and the last long-click point come
                                        // from reflection, and the float coordinates are truncated
                                        // to int.
                                        final int width = (int) getWidth.invoke(mAnchorField.get(this));
                                        final int height = (int) getHeight.invoke(mAnchorField.get(this));
                                        final int x = (int) mLongClickXField.getFloat(mAnchorField.get(this));
                                        final int y = (int) mLongClickYField.getFloat(mAnchorField.get(this));

                                        // The private popup helper's two-int show method is used
                                        // to open the menu at an offset instead of at the anchor's
                                        // default spot.
                                        Field mPopupField = getClass().getSuperclass().getDeclaredField("mPopup");
                                        mPopupField.setAccessible(true);
                                        final Method show = mPopupField.getType().getDeclaredMethod("show", int.class, int.class);
                                        show.setAccessible(true);

                                        // A press in the left half of the row opens the menu at x;
                                        // otherwise the menu is shifted left by 190dp. Example:
                                        // width 1080 and x 900 give 540 > 900, which is false, so
                                        // at density 3 the x offset is 900 - 570 = 330. The y
                                        // offset is -(height - y), so height 200 and y 50 give
                                        // -150.
                                        if (width / 2 > x) {
                                            show.invoke(mPopupField.get(this), x,
                                                    -(height - y));
                                        } else {
                                            show.invoke(mPopupField.get(this), x - DensityUtils.dp2px(MemberFragment.this.getContext(), 190.0f),
                                                    -(height - y));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        super.show();
                                    }
                                }
                            };

                            // Every item of this menu deletes the member by its id, passing the
                            // stored userId.
                            menu.setOnMenuItemClickListener(item1 -> {
                                loadDataPresenter.delete(item.getId(), userId);
                                return true;
                            });

                            // Inflating before show makes the item-count check in show pass.
                            menu.inflate(R.menu.pms_menu_delete);
                            menu.show();
                            return true;
                        }
                    });
                } else {
                    // Holders are recycled, so a row bound earlier for an editable member would
                    // otherwise keep its tap and long-press handlers.
                    holder.setOnClickListener(null);
                    holder.itemView.setOnLongClickListener(null);
                }
            }
        };
        recyclerView.setAdapter(mAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Draws 1px grey dividers inset by 8dp, including one after the last row.
        HorizontalDividerItemDecoration decoration = new HorizontalDividerItemDecoration.Builder(getContext())
                .showLastDivider()
                .margin(DensityUtils.dp2px(getContext(), 8f))
                .size(1)
                .color(Color.parseColor("#FFDDDDDD"))
                .build();
        recyclerView.addItemDecoration(decoration);
    }

    /**
     * Holds at most one blocking dialog, which loadingProgressDone and loadingProgressDismiss set
     * back to null.
     */
    private LoadingProgress lp = null;

    @Override
    public void showLoadingProgress() {
        // A new dialog is built only when none is showing. It cannot be cancelled, so the user
        // cannot close it while a request runs.
        if (lp == null || !lp.isShowing()) {
            lp = new LoadingProgress(getContext());
            lp.setCancellable(false);
            lp.show();
        }
    }

    @Override
    public void showProgressLayoutEmpty(String desc, ProgressLayout.OnRetryListen onRetryListen) {
        // An empty description falls back to the base class's default empty view.
        if (TextUtils.isEmpty(desc))
            showEmpty(onRetryListen);
        else
            showEmpty(desc, onRetryListen);
    }

    @Override
    public void showProgressLayoutError(Throwable e, ProgressLayout.OnRetryListen onRetryListen) {
        showError(e, onRetryListen);
    }

    @Override
    public void showError(String e) {
        // The message is joined directly onto a fixed prefix and posted as a single string event.
        RxBus.get().post("PROJECT_INFO_ACTIVITY_SHOW_ERROR" + e);
    }

    @Override
    public void showWarning(String e) {
        RxBus.get().post("PROJECT_INFO_ACTIVITY_SHOW_WARN" + e);
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void addItem(Object item) {
        // The item is cast to MemberInfo, so any other type throws ClassCastException.
        mAdapter.add((MemberInfo) item);
    }

    @Override
    public void clear() {
        mAdapter.clear();
    }

    @Override
    public void markDisposable(Disposable d) {
        super.markDisposable(d);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is passed twice, once as the load view and once as the submit view.
        loadDataPresenter = new MemberListPresenterCompl(this, this);
        Bundle bundle = getArguments();
        if (bundle != null)
            pi = (ProjectInfo) bundle.getSerializable("data");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If rows are already present, the method returns before subscribing, building the list or
        // loading.
        if (datas.size() > 0)
            return;

        // The subscription's Disposable is handed to markDisposable, which tracks it in the base
        // class.
        RxBus.get().toObservable(String.class).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                markDisposable(d);
            }

            @Override
            public void onNext(String s) {
                // Only this string, ignoring case, triggers a reload, so the error and warning
                // events posted by this fragment are ignored.
                if (!"REFRESH_USER_LIST".equalsIgnoreCase(s))
                    return;
                // The reload skips showProgress, so the current rows stay visible while new ones
                // load.
                loadDataPresenter.loadData(pi, userId);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });

        // initView must run before initData, because the loaded rows are added to the adapter that
        // initView creates.
        initView();
        initData();
    }
}
