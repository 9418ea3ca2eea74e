/*
 * Adds a user to a project with a role, or changes an existing member's role. The MemberInfo
 * passed under "data" decides the mode. A non-empty id gives the update title and leaves out the
 * search menu. A non-empty user name shows that name read-only instead of a pickable user list.
 * Roles come from the projectRoles API as checkable chips, and list rows and side-bar letters
 * arrive through clear, addItem and setSideBarIndexItemsVisible. The floating button hands member,
 * chosen role, chosen user and stored user id to the presenter. Once the loading dialog is
 * dismissed, this screen posts REFRESH_USER_LIST and closes.
 */
package com.syrorix.pms.view.activity.pms;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gjiazhe.wavesidebar.WaveSideBar;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.syrorix.base.activity.ProgressActivity;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadingProgress;
import com.syrorix.base.view.ProgressLayout;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import com.syrorix.net.http.retorfit.RetrofitClient;
import com.syrorix.net.model.Result;
import com.syrorix.pms.R;
import com.syrorix.pms.core.api.PmsApiService;
import com.syrorix.pms.core.model.UserInfo;
import com.syrorix.pms.core.model.pms.MemberInfo;
import com.syrorix.pms.core.model.pms.RoleOfProjectInfo;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.api.pms.IAddMemberPresenter;
import com.syrorix.pms.presenter.compl.pms.AddMemberPresenterCompl;
import com.syrorix.pms.view.api.ILoadDataView;
import com.syrorix.pms.view.api.ISubmitView;
import com.syrorix.pms.view.api.pms.IAddMemberView;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.KeyBoardUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;
import com.syrorix.util.VibrateUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class AddMemberActivity extends ProgressActivity implements View.OnClickListener, ISubmitView, ILoadDataView, IAddMemberView {
    public static final String REFRESH_USER_LIST = "REFRESH_USER_LIST";
    private TextView textView;
    private TextView label1;
    private RecyclerView recyclerView;
    private WaveSideBar sideBar;
    private ChipGroup chipGroup;

    /**
     * Role tagged on the checked chip, or null when no chip is checked; kept in step by the
     * ChipGroup listener and sent on submit.
     */
    private RoleOfProjectInfo selectedRole;
    /**
     * Id read from shared preferences under "user_id"; stays empty if nothing was stored.
     */
    private String userId = "";
    /**
     * Member being added or edited, taken from the intent; all later steps assume it is non-null
     * once initData returns normally.
     */
    private MemberInfo mi = null;
    /**
     * Current search text, passed to loadUsers and to PmsUtil when drawing names; it starts empty,
     * so the first load is unfiltered.
     */
    private String filter = "";
    private CommonRVAdapter<UserInfo> mAdapter = null;
    /**
     * Backing list shared with mAdapter; convert, the click handler and the side bar read it
     * directly for neighbour rows and positions.
     */
    private List<UserInfo> datas = new ArrayList<>();
    /**
     * User picked in the list, or null; only the row equal to it shows the check mark.
     */
    private UserInfo ui = null;
    private IAddMemberPresenter addIssuePresenter = null;
    /**
     * Loading dialog currently in use, or null once it is done or dismissed.
     */
    private LoadingProgress lp = null;

    /**
     * Adds one checkable chip for a role, with an icon chosen by role code, and stores the role as
     * the chip's tag so the checked listener can read it back. An empty code skips the switch and
     * keeps the default icon setting, while an unrecognised code hides the icon.
     */
    private void initChip(RoleOfProjectInfo role, int i) {
        Chip chip = new Chip(this);
        chip.setId(i);
        chip.setText(role.getName());
        chip.setTextColor(ContextCompat.getColor(this, R.color.pms_chip_textcolor));

        if (!TextUtils.isEmpty(role.getCode())) {
            switch (role.getCode()) {
                case "tester":
                    chip.setChipIconResource(R.drawable.pms_default_test);
                    break;
                case "android":
                    chip.setChipIconResource(R.drawable.pms_default_android);
                    break;
                case "backend":
                    chip.setChipIconResource(R.drawable.pms_default_backstage);
                    break;
                case "product":
                    chip.setChipIconResource(R.drawable.pms_default_product_manager);
                    break;
                case "pc":
                    chip.setChipIconResource(R.drawable.pms_default_pc);
                    break;
                case "pm":
                    chip.setChipIconResource(R.drawable.pms_default_project_manager);
                    break;
                case "dba":
                    chip.setChipIconResource(R.drawable.pms_default_dba);
                    break;
                case "ios":
                    chip.setChipIconResource(R.drawable.pms_default_ios);
                    break;
                case "web":
                    chip.setChipIconResource(R.drawable.pms_default_web);
                    break;
                case "art_designer":
                    chip.setChipIconResource(R.drawable.pms_default_ui);
                    break;
                case "implementor":
                    chip.setChipIconResource(R.drawable.pms_default_manager);
                    break;
                default:
                    chip.setChipIconVisible(false);
                    break;
            }
        }

        chip.setCheckedIconVisible(false);
        chip.setChipBackgroundColorResource(R.color.pms_chip_background);
        chip.setChipStrokeColorResource(R.color.pms_colorPrimary);
        chip.setChipStrokeWidth(2);

        //水波纹
        chip.setRippleColorResource(R.color.pms_colorPrimary);
        chip.setCheckable(true);
        chip.setTag(role);

        chipGroup.addView(chip);

        // Checking the chip fires the ChipGroup listener, which initData sets before roles are
        // fetched. This fills selectedRole with the member's current role without a tap. The role
        // id must not be null here.
        if (role.getId().equalsIgnoreCase(mi.getRoleId())) {
            chipGroup.check(i);
        }
    }

    private void loadChipGroup(List<RoleOfProjectInfo> roles) {
        for (int i = 0; i < roles.size(); i++) {
            RoleOfProjectInfo roleOfProjectInfo = roles.get(i);
            // Chip ids start at 1 (the third role gets id 3), so no chip uses the -1 that the
            // listener treats as no selection.
            initChip(roleOfProjectInfo, i + 1);
        }
    }

    @Override
    public void initData() {
        textView = findViewById(R.id.textView);
        label1 = findViewById(R.id.label1);
        recyclerView = findViewById(R.id.recyclerView);
        sideBar = findViewById(R.id.side_bar);

        findViewById(R.id.fab).setOnClickListener(this);
        chipGroup = findViewById(R.id.chipGroup);
        // Every check change vibrates. A checkedId of -1 means nothing is checked and clears
        // selectedRole; any other id is looked up in the group and its tagged role taken.
        chipGroup.setOnCheckedChangeListener((group, checkedId) -> {
            VibrateUtils.vibrate(AddMemberActivity.this, 100);
            if (checkedId == -1) {
                selectedRole = null;
            } else {
                selectedRole = (RoleOfProjectInfo) group.findViewById(checkedId).getTag();
            }
        });

        userId = SharedPreferenceUtils.get(this, "user_id", "");
        mi = (MemberInfo) getIntent().getSerializableExtra("data");
        // finish() does not end this method, so the second null check below returns before the
        // roles request is made.
        if (mi == null) {
            finish();
        } else {
            if (!TextUtils.isEmpty(mi.getId())) {
                setTitle(getString(R.string.pms_update_member));
            }
        }
        if (mi == null) {
            return;
        }
        // Roles are fetched on the io scheduler and delivered on the main thread. Only a ret of
        // 200 builds the chips; any other code leaves the group empty without a message.
        RetrofitClient.getInstance().create(PmsApiService.class).projectRoles()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Result<ArrayList<RoleOfProjectInfo>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        markDisposable(disposable);
                    }

                    @Override
                    public void onNext(Result<ArrayList<RoleOfProjectInfo>> result) {
                        if (result.getRet() == 200) {
                            loadChipGroup(result.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Falls back to the exception's string form when its message is empty, so
                        // the snackbar still names the error.
                        showError(TextUtils.isEmpty(e.getMessage()) ? e.toString() : e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void initView() {
        // Returns when initData found no member; by then finish() has already been called.
        if (mi == null) return;
        // A member that already has a user name is shown read-only. The list, side bar and user
        // load are built only when the name is empty.
        if (!TextUtils.isEmpty(mi.getUserName())) {
            textView.setText(mi.getUserName());
            label1.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            label1.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            mAdapter = new CommonRVAdapter<UserInfo>(this, datas, R.layout.pms_activity_all_user_list_item) {
                @Override
                public void convert(int position, CommonRVViewHolder holder, UserInfo u) {
                    // The section letter is the first character of the upper-cased user id. A row
                    // shows it only at position 0 or when it differs from the previous row's
                    // letter, e.g. ids "amy", "bob", "ben" give A, B and a hidden slot. INVISIBLE
                    // keeps the slot's space so names stay aligned.
                    String abc = u.getId().toUpperCase();
                    if (TextUtils.isEmpty(abc)) {
                        holder.setVisibility(R.id.abc_tv, View.INVISIBLE);
                    } else {
                        abc = abc.substring(0, 1);
                        if (position == 0) {
                            holder.setVisibility(R.id.abc_tv, View.VISIBLE);
                            holder.setText(R.id.abc_tv, abc);
                        } else {
                            String abc1 = datas.get(position - 1).getId().toUpperCase();
                            if (!TextUtils.isEmpty(abc1)) {
                                abc1 = abc1.substring(0, 1);
                            }
                            if (abc.equals(abc1)) {
                                holder.setVisibility(R.id.abc_tv, View.INVISIBLE);
                            } else {
                                holder.setVisibility(R.id.abc_tv, View.VISIBLE);
                                holder.setText(R.id.abc_tv, abc);
                            }
                        }
                    }
                    holder.setText(R.id.textView, PmsUtil.getCharSequenceStr(AddMemberActivity.this, u.getName(), filter));

                    // The check drawable is set or cleared on every bind because holders are
                    // reused for other users.
                    if (u.equals(ui)) {
                        ((TextView) holder.getView(R.id.textView)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pms_ic_done_user_24dp, 0);
                    } else {
                        ((TextView) holder.getView(R.id.textView)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }

                    holder.setOnClickListener(v -> {
                        if (DoubleClickUtils.isDoubleClick(500L)) {
                            return;
                        }
                        VibrateUtils.vibrate(AddMemberActivity.this, 100);
                        // The old selection's position is read before ui changes so both the old
                        // and the new row are redrawn; with no earlier selection indexOf gives -1.
                        int selectPosition = datas.indexOf(ui);
                        ui = u;
                        notifyItemChanged(selectPosition);
                        notifyItemChanged(holder.getAdapterPosition());
                    });
                }
            };
            recyclerView.setAdapter(mAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            HorizontalDividerItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(this)
                    .size(1).color(Color.parseColor("#FFDDDDDD")).build();
            recyclerView.addItemDecoration(itemDecoration);

            sideBar.setMaxOffset(100);
            sideBar.setPosition(0);
            sideBar.setTextAlign(0);
            sideBar.setLazyRespond(false);
            // Scrolls the first user whose upper-cased id starts with the touched letter to the
            // top; if no id matches, the list stays where it is.
            sideBar.setOnSelectIndexItemListener(index -> {
                for (int i = 0; i < datas.size(); i++) {
                    String abc = datas.get(i).getId().toUpperCase();
                    if (abc.startsWith(index)) {
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        mLayoutManager.scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            });

            // The progress layout stays up until a later view callback replaces it; this first
            // load uses the empty filter.
            showProgress();
            addIssuePresenter.loadUsers(filter);
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is closed before the repeat-tap check, so even a dropped tap hides it.
        KeyBoardUtils.closeKeyboard(AddMemberActivity.this, findViewById(R.id.fab));
        if (DoubleClickUtils.isDoubleClick(500L)) {
            return;
        }
        if (v.getId() == R.id.fab) {
            // selectedRole and ui can still be null at this point; they are passed on as they are.
            addIssuePresenter.submit(mi, selectedRole, ui, userId);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before initView, which calls loadUsers on it. initData runs
        // first because initView reads mi and the views initData finds.
        addIssuePresenter = new AddMemberPresenterCompl(AddMemberActivity.this, this, this, this);
        setContentView(R.layout.pms_activity_add_user);
        setTitle(getString(R.string.pms_add_member));
        setDisplayHomeAsUpEnabled(true);
        initData();
        initView();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search menu is inflated only for a new member, whose id is empty.
        if (TextUtils.isEmpty(mi.getId())) {
            getMenuInflater().inflate(R.menu.pms_menu_cx, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A repeated tap within 500 ms is reported as not handled.
        if (DoubleClickUtils.isDoubleClick(500L)) {
            return false;
        }
        int itemId = item.getItemId();
        if (itemId == R.id.action_search) {
            SearchView searchView = (SearchView) item.getActionView();
            searchView.setQueryHint(getString(R.string.pms_hint_member));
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
                    // For example, typing "li" sets filter and loads matching users. Clearing the
                    // box then finds filter still "li", so filter is reset to "" and the full list
                    // reloads. A further empty change with an empty filter returns without a
                    // request.
                    if (!TextUtils.isEmpty(newText)) {
                        filter = newText;
                    }
                    if (TextUtils.isEmpty(filter)) {
                        return true;
                    }
                    filter = newText;
                    addIssuePresenter.loadUsers(filter);
                    return true;
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void setSideBarIndexItemsVisible(String[] strings) {
        sideBar.setIndexItems(strings);
        sideBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }

    @Override
    public void showLoadingProgress() {
        // A new non-cancellable dialog is made only when none is showing, so repeated calls reuse
        // the visible one.
        if (lp == null || !lp.isShowing()) {
            lp = new LoadingProgress(AddMemberActivity.this);
            lp.setCancellable(false);
            lp.show();
        }
    }

    @Override
    public void loadingProgressDone() {
        // Both done and dismiss clear lp afterwards, so the next showLoadingProgress builds a
        // fresh dialog.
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
    public void setDismissListener(int mode) {
        // For modes 0, 1 and 2, the dialog's dismissal posts REFRESH_USER_LIST on RxBus and
        // finishes this screen; any other mode adds nothing. lp must be non-null, so
        // showLoadingProgress has to come first.
        switch (mode) {
            case 0:
            case 1:
            case 2:
                lp.setOnDismissListener(dialog -> {
                    RxBus.get().post(REFRESH_USER_LIST);
                    finish();
                });
                break;
        }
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
    public void showEmpty(ProgressLayout.OnRetryListen onRetryListen) {
        showEmpty();
    }

    @Override
    public void showProgressLayoutEmpty(String content, ProgressLayout.OnRetryListen onRetryListen) {
        // Empty content falls back to the plain empty state, which is shown without the retry
        // listener.
        if (TextUtils.isEmpty(content)) {
            showEmpty(onRetryListen);
        } else {
            showEmpty(content, onRetryListen);
        }
    }

    @Override
    public void showProgressLayoutError(Throwable e, ProgressLayout.OnRetryListen onRetryListen) {
        showError(e, onRetryListen);
    }

    @Override
    public void showError(String msg) {
        // Errors and warnings appear as short snackbars anchored on rootLayout.
        SnackBarUtils.errorShort(rootLayout, msg);
    }

    @Override
    public void showWarning(String msg) {
        SnackBarUtils.warningShort(rootLayout, msg);
    }

    @Override
    public void addItem(Object item) {
        // mAdapter is only built in list mode, so rows can only be added when the member had no
        // user name.
        mAdapter.add((UserInfo) item);
    }

    @Override
    public void clear() {
        mAdapter.clear();
    }

    @Override
    public void hideSideBar() {
        sideBar.setVisibility(View.GONE);
    }
}
