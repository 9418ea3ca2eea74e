/*
 * Shows the details of one red packet and lets the user add a remark to a row in its list of users
 * who got it. The red packet id comes from the arguments in validateArguments. onViewCreated runs
 * setupViews before loadData, so userGotAdapter already exists when the presenter's result reaches
 * setData. setupViews builds the list: userGotAdapter is wrapped in dynamicAdapter so a header
 * layout sits above the rows, and a divider decoration is added. The remark overlay works as a
 * cycle: tapping a row's remark opens it, typing enables confirm, and confirm sends the text to
 * the presenter, which answers through onRemarkAdded or showRemarkError.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.base.BaseLceFragment;
import cn.com.obmenix.pm.bean.RedPacketInfo;
import cn.com.obmenix.pm.bean.RedPacketRemark;
import cn.com.obmenix.pm.ui.activity.RPRecordActivity;
import cn.com.obmenix.pm.ui.adapter.RPUserGotAdapter;
import cn.com.obmenix.pm.ui.mvpview.RPDetailView;
import cn.com.obmenix.pm.ui.presenter.RPDetailPresenter;

import com.syrorix.pms.R;
import com.jakewharton.rxbinding.view.RxView;
import com.ldzs.recyclerlibrary.adapter.drag.DynamicAdapter;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.ldzs.recyclerlibrary.observe.DynamicAdapterDataObserve;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.converters.UnitConverter;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.thefinestartist.utils.etc.TypefaceUtil;
import com.thefinestartist.utils.ui.KeyboardUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import mehdi.sakout.fancybuttons.FancyButton;

import rx.functions.Action1;

/**
 * 抢红包-红包详情Fragment.
 * <p>
 */

public abstract class RPRedPacketDetailFragment extends BaseLceFragment<RedPacketInfo, RPDetailView, RPDetailPresenter> implements RPDetailView {

    @BindView(R.id.recycler_view)
    public RecyclerView mRecycler;//红包列表
    /**
     * Overlay for typing a remark. It is shown from the adapter's remark callback and hidden by
     * closeRemark or onRemarkAdded.
     */
    @BindView(R.id.remark_layout)
    public View remarkLayout;
    /**
     * Its visibility marks a remark request in flight: remark shows it, onRemarkAdded and
     * showRemarkError hide it, and closeRemark reads it.
     */
    @BindView(R.id.remark_layout_loading)
    public View remarkLoadingLayout;
    @BindView(R.id.remark_edit)
    public EditText remarkEdit;
    @BindView(R.id.confirm_bt)
    public FancyButton confirmBt;

    public LinearLayoutManager layoutManager;
    public SimpleItemDecoration itemDecoration;

    public RPUserGotAdapter userGotAdapter;
    /**
     * The RecyclerView is given this wrapper, not userGotAdapter, so the header view can come
     * before the user rows.
     */
    public DynamicAdapter dynamicAdapter;//红包列表适配器

    /**
     * The header's child views are found once in setupViews and kept in the fields below for later
     * use.
     */
    public View headerView;//红包列表头部布局
    public TextView headerTitleView;
    public ImageView headerIconView;//红包图标
    public View headerDividerView;
    public TextView headerSubtitleView;
    public TextView headerAmountView;//红包金额
    public View headerSummaryView;
    public View headerFooterView;

    /**
     * -1 means the argument was missing. If the fragment has no arguments Bundle at all, the field
     * stays 0.
     */
    public long redPacketId;//红包id

    @Override
    public void validateArguments() {
        super.validateArguments();
        if (getArguments() != null) {
            // A missing "red_packet_id" reads as -1, which finishes the host activity. The method
            // still returns normally after that.
            redPacketId = getArguments().getLong("red_packet_id", -1);
            if (redPacketId == -1) {
                getActivity().finish();
            }
        }
    }

    public final void setupViews() {
        // The adapter starts with an empty list. Its remark callback opens the overlay and raises
        // the keyboard on remarkEdit.
        userGotAdapter = new RPUserGotAdapter(getContext(), new ArrayList<RedPacketInfo.RPGotUser>(), new RPUserGotAdapter.OnRemarkClickListener() {
            @Override
            public void onRemarkClick() {
                remarkLayout.setVisibility(View.VISIBLE);
                KeyboardUtil.show(remarkEdit);
            }
        });
        dynamicAdapter = new DynamicAdapter(userGotAdapter);

        // Inflated with a null parent, so the header may have no layout params yet. That is why
        // they are created below when absent.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.red_packet_header_2, null);
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(getContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Width is set from ScreenUtils.getScreenWidth on both paths, including when params were already
        // present.
        params.width = ScreenUtils.getScreenWidth(getContext());
        headerView.setLayoutParams(params);
        dynamicAdapter.addHeaderView(headerView);

        headerTitleView = headerView.findViewById(R.id.title_view);
        headerIconView = headerView.findViewById(R.id.icon_view);
        headerDividerView = headerView.findViewById(R.id.divider_view);
        headerSubtitleView = headerView.findViewById(R.id.subtitle_view);
        headerAmountView = headerView.findViewById(R.id.amount_view);
        headerSummaryView = headerView.findViewById(R.id.summary_view);
        headerFooterView = headerView.findViewById(R.id.history_layout);
        // Only the amount text gets the custom font file.
        TypefaceUtil.setTypeface("Futura-Medium.otf", headerAmountView);


        layoutManager = new LinearLayoutManager(getContext());
        // 使用列表的纵向样式
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(layoutManager);
        // Links change notices from the inner adapter to the wrapper the RecyclerView shows, so
        // item updates such as updateItemNotify in onRemarkAdded reach the screen.
        userGotAdapter.registerAdapterDataObserver(new DynamicAdapterDataObserve(dynamicAdapter));
        mRecycler.setAdapter(dynamicAdapter);

        mRecycler.setBackgroundColor(ResourcesUtil.getColor(R.color.white));

        // 列表分割线
        itemDecoration = new SimpleItemDecoration();
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.lightBlack));
        itemDecoration.setDivideMode(0);
        itemDecoration.setHeaderCount(dynamicAdapter.getHeaderViewCount());
        // The 0.5dp stroke is converted to pixels and truncated. At density 3 that is 1.5, which
        // becomes 1px.
        itemDecoration.setStrokeWidth((int) UnitConverter.dpToPx(0.5f));
        itemDecoration.showHeaderDecoration(false);
        itemDecoration.showFooterDecoration(false);
        mRecycler.addItemDecoration(itemDecoration);

        // Confirm starts disabled. Only the text watcher below turns it on.
        confirmBt.setEnabled(false);
        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The only check is length, so text made only of spaces still enables confirm.
                // Clearing the field in onRemarkAdded disables it again.
                confirmBt.setEnabled(s.length() > 0);
            }
        });

    }

    @Override
    public void setData(RedPacketInfo data) {
        super.setData(data);
        // Only the NORMAL type turns the best-user mark off. For other types the adapter keeps
        // whatever setting it already had.
        if (data.getRtype() == RedPacketInfo.RPType.NORMAL) {
            userGotAdapter.setShowBest(false);
        }
    }

    /**
     * 设置点击事件（点击跳到抢包记录界面）
     */
    public void bindRecordClick(View view) {
        // Subclasses may pass a header view that was not found, so null is ignored.
        if (view == null) {
            return;
        }
        // throttleFirst lets the first click through and drops any others within 500 ms. The
        // subscription ends at the fragment's DESTROY event.
        RxView.clicks(view).throttleFirst(500, TimeUnit.MILLISECONDS)
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        new ActivityBuilder(RPRecordActivity.class).start();
                    }
                });
    }

    @OnClick(R.id.remark_layout)
    public void closeRemark() {
        //正在备注过程中点击外部无反应
        if (remarkLoadingLayout.getVisibility() == View.VISIBLE) {
            // While a remark is being saved, taps on the overlay are ignored, so the user cannot
            // close it mid-request.
            return;
        }
        remarkLayout.setVisibility(View.GONE);
        KeyboardUtil.hide(RPRedPacketDetailFragment.this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews();
        loadData();
    }

    @Override
    public void loadData() {
        // Uses the id read in validateArguments, which is -1 or 0 when the argument was missing.
        presenter.loadPacketInfo(redPacketId);
    }

    @OnClick(R.id.confirm_bt)
    public void remark() {
        // Disabled to block a second submit; showRemarkError turns it back on after a failure.
        confirmBt.setEnabled(false);
        remarkLoadingLayout.setVisibility(View.VISIBLE);
        // The text is sent as typed, without trimming.
        presenter.addRemark(redPacketId, remarkEdit.getText().toString());
        KeyboardUtil.hide(RPRedPacketDetailFragment.this);
    }

    @Override
    public void onRemarkAdded(RedPacketRemark remark) {
        remarkLoadingLayout.setVisibility(View.GONE);
        remarkEdit.setText("");
        remarkLayout.setVisibility(View.GONE);
        List<RedPacketInfo.RPGotUser> list = userGotAdapter.getItems();
        for (RedPacketInfo.RPGotUser user : list) {
            // Rows are matched by uid and the loop stops at the first match, so only one row is
            // updated. If no uid matches, the list is unchanged but the overlay is still closed.
            if (TextUtils.equals(user.getUid(), remark.getUid())) {
                user.setRemark(remark.getRemark());
                userGotAdapter.updateItemNotify(user);
                break;
            }
        }
    }

    @Override
    public void showRemarkError() {
        remarkLoadingLayout.setVisibility(View.GONE);
        // The overlay stays open with the typed text kept, so re-enabling confirm lets the user
        // retry the same remark.
        confirmBt.setEnabled(true);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.frag_red_packet_detail;
    }

    @Override
    public RPDetailPresenter createPresenter() {
        return new RPDetailPresenter();
    }
}
