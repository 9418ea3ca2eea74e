/*
 * Shows one task passed in the Intent as a TaskInfo and lets the current user act on its latest
 * node. initData reads the host, user id and task, collects the image URLs and seeds the timeline
 * with only the last node; initView fills the text, picks the action buttons from the node id and
 * the user's role, and builds a six-column image grid and a timeline that expands and collapses.
 * Confirming a dialog sends the last node's id and the typed remark to the presenter, which is
 * created with this activity as its view. The progress dialog in lp is shared state:
 * setDismissListener attaches to it, so it must run while a dialog is held, and that listener
 * posts RxBus events and closes the screen.
 */
package com.syrorix.pms.view.activity.pms;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syrorix.base.activity.ToolbarActivity;
import com.syrorix.base.adapter.CommonRVAdapter;
import com.syrorix.base.adapter.CommonRVViewHolder;
import com.syrorix.base.manager.RxBus;
import com.syrorix.base.view.LoadingProgress;
import cn.com.obmenix.pm.ui.view.HorizontalDividerItemDecoration;
import cn.com.obmenix.pm.ui.view.VerticalDividerItemDecoration;
import com.syrorix.photo.activity.ImageActivity;
import com.syrorix.pms.R;
import com.syrorix.pms.core.model.pms.NodeInfo;
import com.syrorix.pms.core.model.pms.TaskInfo;
import com.syrorix.pms.core.util.DialogUtil;
import com.syrorix.pms.core.util.PmsUtil;
import com.syrorix.pms.presenter.api.pms.IUpdateIssuePresenter;
import com.syrorix.pms.presenter.compl.pms.UpdateIssuePresenterCompl;
import com.syrorix.pms.view.api.ISubmitView;
import com.syrorix.util.DensityUtils;
import com.syrorix.util.DoubleClickUtils;
import com.syrorix.util.SharedPreferenceUtils;
import com.syrorix.util.SnackBarUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 任务修改
 */
public class UpdateMissionActivity extends ToolbarActivity implements View.OnClickListener, ISubmitView {
    private TextView textView, textView1, textView2, textView3; // 项目名称,内容,发布人/待办人,创建时间
    /**
     * Both dialogs read and write this text; it is cleared only after Yes, so text typed before
     * tapping No is filled in again the next time a dialog opens.
     */
    private CharSequence reason = ""; // 备注
    private CommonRVAdapter<String> mAdapter = null; // 列表适配器
    /**
     * The number of URLs sets both each image's height in convert and its column span in the
     * SpanSizeLookup.
     */
    private List<String> datas = new ArrayList<>(); // ImageView列表数据
    private CommonRVAdapter<NodeInfo> mAdapter1 = null; // 列表适配器
    /**
     * Starts with only the task's last node; expanding adds the older nodes after it and
     * collapsing removes them again.
     */
    private List<NodeInfo> datas1 = new ArrayList<>(); // 节点列表数据
    private String userId = ""; // 当前用户ID
    /**
     * Stays null when the Intent has no "data" extra; initData then finishes the activity and
     * initView returns at once.
     */
    private TaskInfo ti = null; // 任务对象
    /**
     * The raw node name from the task; getFabI18NText turns it into the button label, and onClick
     * compares that label to pick a presenter call.
     */
    private String fabText = ""; // 动作栏按钮文字
    private Button button, button1; // 动作栏按钮
    /**
     * Chooses the button layout in initView and is posted on RxBus again once the progress dialog
     * is dismissed.
     */
    private String nodeId = ""; // 节点id，标识
    private String host; // 服务器地址
    private IUpdateIssuePresenter updateIssuePresenter = null; // updateIssue主持(开始、结束、关注、确认)
    /**
     * A new dialog is made each time none is showing, and the field is set back to null after
     * dismiss or done.
     */
    private LoadingProgress lp = null; // 进度框
    private RecyclerView recyclerView, recyclerView1; // ImageView ,NodeInfo

    // 创建属性动画
    private ValueAnimator createDropAnimator(final View v, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(arg0 -> {
            int value = (int) arg0.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = value;
            v.setLayoutParams(layoutParams);
        });
        return animator;
    }

    // 根据待Xxx获取国际化字符串
    private String getDaiXXX(String s) {
        String ret = s;
        switch (s) {
            case "关注":
                ret = getString(R.string.pms_daiguanzhu);
                break;
            case "开始":
                ret = getString(R.string.pms_daikaishi);
                break;
            case "结束":
                ret = getString(R.string.pms_daijieshu);
                break;
            case "确认":
                ret = getString(R.string.pms_daiqueren);
                break;
            case "发起":
                ret = getString(R.string.pms_daifaqi);
                break;
        }
        return ret;
    }

    // 根据已Xxx获取国际化字符串
    private String getYiXXX(String s) {
        String ret = s;
        switch (s) {
            case "关注":
                ret = getString(R.string.pms_yiguanzhu);
                break;
            case "开始":
                ret = getString(R.string.pms_yikaishi);
                break;
            case "结束":
                ret = getString(R.string.pms_yijieshu);
                break;
            case "确认":
                ret = getString(R.string.pms_yiqueren);
                break;
            case "发起":
                ret = getString(R.string.pms_yifaqi);
                break;
        }
        return ret;
    }

    // 获取fab文字
    private String getFabI18NText(String s) {
        String ret = s;
        switch (s) {
            case "关注":
                ret = getString(R.string.pms_guanzhu);
                break;
            case "开始":
                ret = getString(R.string.pms_kaishi);
                break;
            case "发起":
                ret = getString(R.string.pms_faqi);
                break;
            case "结束":
                ret = getString(R.string.pms_jieshu);
                break;
            case "确认":
                ret = getString(R.string.pms_queren);
                break;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        // Returns early when DoubleClickUtils.isDoubleClick(500) is true, so a quick second tap
        // does not open a second dialog.
        if (DoubleClickUtils.isDoubleClick(500)) return;
        switch (v.getId()) {
            case R.id.button:
                // The title is the action label plus "?", and the edit box starts with the saved
                // reason and writes each change back to it. On Yes, only the labels for focus,
                // begin, complete and confirm call the presenter; any other label calls nothing
                // but still clears the reason.
                DialogUtil.create(this).setTitle(getFabI18NText(fabText) + "?", DialogUtil.DialogTitleType.INFO)
                        .showEditText(getString(R.string.pms_please_input_remark), reason, text -> reason = text)
                        .setButton1(getString(R.string.pms_no), null)
                        .setButton2(getString(R.string.pms_yes), () -> {
                            if (getString(R.string.pms_guanzhu).equals(getFabI18NText(fabText))) {
                                // The target is always the last node; with three nodes this is the
                                // one at index 2.
                                updateIssuePresenter.focus(ti.getNodeInfos().get(ti.getNodeInfos().size() - 1).getId(), reason.toString());
                            } else if (getString(R.string.pms_kaishi).equals(getFabI18NText(fabText))) {
                                updateIssuePresenter.begin(ti.getNodeInfos().get(ti.getNodeInfos().size() - 1).getId(), reason.toString());
                            } else if (getString(R.string.pms_jieshu).equals(getFabI18NText(fabText))) {
                                updateIssuePresenter.complete(ti.getNodeInfos().get(ti.getNodeInfos().size() - 1).getId(), reason.toString());
                            } else if (getString(R.string.pms_queren).equals(getFabI18NText(fabText))) {
                                // Confirming from the main button passes "Y"; the second button
                                // sends the same call with "N".
                                updateIssuePresenter.confirm(ti.getNodeInfos().get(ti.getNodeInfos().size() - 1).getId(), reason.toString(), "Y");
                            }
                            // Cleared so the next dialog opens with an empty remark.
                            reason = "";
                        }).show();
                break;
            case R.id.button1:
                // This button is shown only in the confirm state for the initiator; it asks for a
                // cause and sends a confirm with "N".
                DialogUtil.create(this).setTitle(getString(R.string.pms_restart_w), DialogUtil.DialogTitleType.INFO)
                        .showEditText(getString(R.string.pms_please_input_cause), reason, text -> reason = text)
                        .setButton1(getString(R.string.pms_no), null)
                        .setButton2(getString(R.string.pms_yes), () -> {
                            updateIssuePresenter.confirm(ti.getNodeInfos().get(ti.getNodeInfos().size() - 1).getId(), reason.toString(), "N");
                            reason = "";
                        }).show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initData and initView, with this activity as the ISubmitView it reports
        // to.
        updateIssuePresenter = new UpdateIssuePresenterCompl(this);
        setContentView(R.layout.pms_activity_update_mission);
        setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.pms_mission_info));

        // The order matters: initView reads ti, datas and datas1, which initData fills. finish()
        // does not stop initView from running, so initView checks ti again.
        initData();
        initView();
    }

    @Override
    public void initData() {
        // host is used to build avatar URLs; userId is compared without regard to case against the
        // assignee and initiator ids.
        host = SharedPreferenceUtils.get(this, "host_addr", "");
        userId = SharedPreferenceUtils.get(this, "user_id", "");
        ti = (TaskInfo) getIntent().getSerializableExtra("data");
        if (ti == null) {
            finish();
            return;
        }
        if (ti.getAttrUrls() != null) {
            datas.addAll(ti.getAttrUrls());
        }

        // 加入最后一个节点
        datas1.add(ti.getNodeInfos().get(ti.getNodeInfos().size() - 1));
    }

    @Override
    public void initView() {
        if (ti == null) return;
        textView = findViewById(R.id.textView);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        Guideline guideline = findViewById(R.id.guideline6);
        button = findViewById(R.id.button);
        button1 = findViewById(R.id.button1);
        button.setOnClickListener(this);
        button1.setOnClickListener(this);

        textView.setText(ti.getProjectName());
        textView1.setText(ti.getContent());
        // When the current user is the assignee the line names the initiator, otherwise it names
        // the assignee.
        if (userId.equalsIgnoreCase(ti.getAssigneeId())) {
            textView2.setText(String.format(Locale.CHINA, getString(R.string.pms_faburen_s), ti.getInitiator()));
        } else {
            textView2.setText(String.format(Locale.CHINA, getString(R.string.pms_daibanren_s), ti.getAssignee()));
        }
        textView3.setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", ti.getCreateTime()));
        nodeId = ti.getNodeId();
        fabText = ti.getNode();
        // begin, focus and complete show only the main button, and only to the assignee; confirm
        // shows both buttons, and only to the initiator; end hides both. Any other id leaves the
        // layout's default visibility.
        switch (nodeId) {
            case "begin":
            case "focus":
            case "complete":
                // guideline6 moves to 0 while button1 is hidden, and to half for confirm, where
                // both buttons can show.
                guideline.setGuidelinePercent(0);
                button1.setVisibility(View.GONE);
                if (userId.equalsIgnoreCase(ti.getAssigneeId())) {
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
                break;
            case "confirm":
                guideline.setGuidelinePercent(.5f);
                if (userId.equalsIgnoreCase(ti.getInitiatorId())) {
                    button.setVisibility(View.VISIBLE);
                    button1.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                    button1.setVisibility(View.GONE);
                }
                break;
            case "end":
                button.setVisibility(View.GONE);
                button1.setVisibility(View.GONE);
                break;
        }
        // The label is set even when the button stays hidden.
        button.setText(getFabI18NText(fabText));

        recyclerView = findViewById(R.id.recyclerView);
        // 定义适配器
        mAdapter = new CommonRVAdapter<String>(this, datas, R.layout.pms_fragment_mission_list_imageview_item) {
            @Override
            public void convert(int position, CommonRVViewHolder holder, String url) {
                holder.setImageUrl(R.id.imageView, url);
                ImageView imageView = holder.getView(R.id.imageView);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // The switch below overrides this for sizes 1 to 9, so the result is 210dp for one
                // image, 105dp for two to six and 70dp from seven up. Both branches in cases 3 and
                // 5 give 105dp.
                if (datas.size() > 1) {
                    layoutParams.height = DensityUtils.dp2px(UpdateMissionActivity.this, 70);
                } else if (datas.size() == 1) {
                    layoutParams.height = DensityUtils.dp2px(UpdateMissionActivity.this, 210);
                }
                switch (datas.size()) {
                    case 1:
                        layoutParams.height = DensityUtils.dp2px(UpdateMissionActivity.this, 210);
                        break;
                    case 2:
                    case 4:
                    case 6:
                        layoutParams.height = DensityUtils.dp2px(UpdateMissionActivity.this, 105);
                        break;
                    case 3:
                        if (position == 0) {
                            layoutParams.height = DensityUtils.dp2px(UpdateMissionActivity.this, 105);
                        } else {
                            layoutParams.height = DensityUtils.dp2px(UpdateMissionActivity.this, 105);
                        }
                        break;
                    case 5:
                        if (position <= 1) {
                            layoutParams.height = DensityUtils.dp2px(UpdateMissionActivity.this, 105);
                        } else {
                            layoutParams.height = DensityUtils.dp2px(UpdateMissionActivity.this, 105);
                        }
                        break;
                    case 7:
                    case 8:
                    case 9:
                        layoutParams.height = DensityUtils.dp2px(UpdateMissionActivity.this, 70);
                        break;
                }

                // Opens the full image viewer at the tapped position, with all the URLs as an
                // array.
                holder.setOnClickListener(v -> {
                    if (DoubleClickUtils.isDoubleClick(500)) return;
                    //查看大图
                    ImageActivity.newInstance(UpdateMissionActivity.this, position, datas.toArray(new String[]{}));
                });
            }
        };
        recyclerView.setAdapter(mAdapter);
        // For up to four images an extra 108dp right padding narrows the grid; with five or more
        // the padding is left unchanged.
        if (datas.size() <= 4) {
            recyclerView.setPadding(DensityUtils.dp2px(this, 16), DensityUtils.dp2px(this, 8), DensityUtils.dp2px(this, 108), DensityUtils.dp2px(this, 8));
        }

        // 处理每个item占据的列数
        GridLayoutManager manager = new GridLayoutManager(this, 6) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // For example, five images give positions 0 and 1 a span of 3 (one row of two) and
                // positions 2 to 4 a span of 2 (one row of three). Three images give one
                // full-width image and then two halves. Six, nine or more all use span 2, three to
                // a row.
                switch (datas.size()) {
                    case 1:
                        return 6;
                    case 2:
                    case 4:
                        return 3;
                    case 3:
                        return position == 0 ? 6 : 3;
                    case 5:
                        if (position <= 1) {
                            return 3;
                        } else {
                            return 2;
                        }
                    case 7:
                        if (position <= 3) {
                            return 3;
                        } else {
                            return 2;
                        }
                    case 8:
                        if (position <= 1) {
                            return 3;
                        } else {
                            return 2;
                        }
                    default:
                        return 2;

                }
            }
        });

        recyclerView.setLayoutManager(manager);
        // Transparent 2dp dividers act as gaps between images, including after the last row and
        // column.
        HorizontalDividerItemDecoration hDecoration = new HorizontalDividerItemDecoration.Builder(this)
                .size(DensityUtils.dp2px(this, 2)).showLastDivider().color(Color.TRANSPARENT)
                .build();
        recyclerView.addItemDecoration(hDecoration);
        VerticalDividerItemDecoration vDecoration = new VerticalDividerItemDecoration.Builder(this)
                .size(DensityUtils.dp2px(this, 2)).showLastDivider().color(Color.TRANSPARENT)
                .build();
        recyclerView.addItemDecoration(vDecoration);

        // 处理状态
        recyclerView1 = findViewById(R.id.recyclerView1);
        // 定义适配器
        mAdapter1 = new CommonRVAdapter<NodeInfo>(this, datas1, R.layout.pms_activity_update_mission_item) {
            @Override
            public void convert(final int position, CommonRVViewHolder holder, NodeInfo ni) {

                // 显示"展开/收起"
                if (ti.getNodeInfos().size() > 1 && position == 0) {
                    holder.setVisibility(R.id.textView3, View.VISIBLE);
                    if (datas1.size() == 1) {
                        holder.setText(R.id.textView3, getString(R.string.pms_zhankai));
                    } else {
                        holder.setText(R.id.textView3, getString(R.string.pms_shouqi));
                    }
                } else {
                    holder.setVisibility(R.id.textView3, View.GONE);
                }

                // 备注
                if (TextUtils.isEmpty(ni.getComment())) {
                    holder.setText(R.id.textView1, "");
                } else {
                    holder.setText(R.id.textView1, ni.getComment());
                }

                // 未结束的节点显示“待Xxx”及开始时间，已结束的显示“已Xxx”及结束时间
                if (ni.getEndTime() == null) {
                    holder.setBackgroundRes(R.id.imageView, R.drawable.pms_round_bg1);
                    holder.setText(R.id.textView, getDaiXXX(ni.getName()));
                    holder.setText(R.id.textView2, PmsUtil.getDailyTimeStr(UpdateMissionActivity.this, ni.getStartTime()) + "\n" + DateFormat.format("HH:mm:ss", ni.getStartTime()));
                    holder.setBackgroundRes(R.id.linTop, R.drawable.pms_line_dash_bg_h);
                    holder.setBackgroundRes(R.id.linBottom, R.drawable.pms_line_dash_bg_h);
                } else {
                    holder.setBackgroundRes(R.id.imageView, R.drawable.pms_round_bg);
                    holder.setText(R.id.textView, getYiXXX(ni.getName()));
                    holder.setText(R.id.textView2, PmsUtil.getDailyTimeStr(UpdateMissionActivity.this, ni.getEndTime()) + "\n" + DateFormat.format("HH:mm:ss", ni.getEndTime()));
                    holder.setBackgroundColor(R.id.linTop, Color.parseColor("#DDDDDD"));
                    holder.setBackgroundColor(R.id.linBottom, Color.parseColor("#DDDDDD"));
                }

                // 显示、隐藏用户头像
                if (position != 0) {
                    // 相邻用户相同，隐藏当前用户头像
                    if (ni.getAssigneeId().equalsIgnoreCase(datas1.get(position - 1).getAssigneeId())) {
                        holder.setVisibility(R.id.imageView1, View.GONE);
                    } else {
                        holder.setVisibility(R.id.imageView1, View.VISIBLE);
                        RequestOptions placeholder = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
                        Glide.with(UpdateMissionActivity.this).load(String.format(Locale.CHINA, "http://%s/%s/%s/", host, "user/photos", ni.getAssigneeId())).apply(placeholder).into((ImageView) holder.getView(R.id.imageView1));
                    }
                } else {
                    // 显示用户头像
                    holder.setVisibility(R.id.imageView1, View.VISIBLE);
                    RequestOptions placeholder = RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true);
                    Glide.with(UpdateMissionActivity.this).load(String.format(Locale.CHINA, "http://%s/%s/%s/", host, "user/photos", ni.getAssigneeId())).apply(placeholder).into((ImageView) holder.getView(R.id.imageView1));
                }

                // 展开/收起
                if (ti.getNodeInfos().size() > 1 && position == 0) {
                    holder.setOnClickListener(v -> {
                        if (datas1.size() == 1) {
                            // Adds nodes from the second-to-last back to the first, so the list
                            // runs newest to oldest. For nodes A, B and C the list goes from [C]
                            // to [C, B, A].
                            for (int i = ti.getNodeInfos().size() - 2; i >= 0; i--) {
                                mAdapter1.add(ti.getNodeInfos().get(i));
                            }
                            // Measuring without limits gives the full list height, which the
                            // animation grows to from the height of one row.
                            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                            recyclerView1.measure(widthSpec, heightSpec);
                            // 将控件高度从单项高度展开到实际高度
                            ValueAnimator mAnimator = createDropAnimator(recyclerView1, holder.itemView.getHeight(), recyclerView1.getMeasuredHeight());
                            mAnimator.start();
                            holder.setText(R.id.textView3, getString(R.string.pms_shouqi));
                        } else {
                            // Removes from the end down to index 1, keeping the current node at
                            // index 0, then shrinks the list back to one row's height.
                            for (int i = mAdapter1.getItemCount() - 1; i > 0; i--) {
                                mAdapter1.remove(i);
                            }
                            ValueAnimator mAnimator = createDropAnimator(recyclerView1, recyclerView1.getHeight(), holder.itemView.getHeight());
                            mAnimator.start();
                            holder.setText(R.id.textView3, getString(R.string.pms_zhankai));
                        }
                    });
                }
            }
        };
        recyclerView1.setAdapter(mAdapter1);
        recyclerView1.setLayoutManager(new LinearLayoutManager(this));
        recyclerView1.setNestedScrollingEnabled(false);
        // The list is fixed in size for its adapter; its visible height changes only through the
        // layout params that the animator sets.
        recyclerView1.setHasFixedSize(true);
    }

    @Override
    public void showLoadingProgress() {
        // A dialog is made only when none is showing, so repeated calls do not stack dialogs; the
        // user cannot cancel it.
        if (lp == null || !lp.isShowing()) {
            lp = new LoadingProgress(this);
            lp.setCancellable(false);
            lp.show();
        }
    }

    @Override
    public void loadingProgressDismiss() {
        // The field is cleared even when no dialog was showing, so the next show always makes a
        // fresh one.
        if (lp != null && lp.isShowing()) {
            lp.dismiss();
        }
        lp = null;
    }

    @Override
    public void loadingProgressDone() {
        // Same as loadingProgressDismiss, but ends the dialog with done() instead of dismiss().
        if (lp != null && lp.isShowing()) {
            lp.done();
        }
        lp = null;
    }

    @Override
    public void markDisposable(Disposable disposable) {
        super.markDisposable(disposable);
    }

    @Override
    public void setDismissListener(int opcode) {
        // Throws if lp is null, so it must be called after showLoadingProgress and before
        // loadingProgressDone or loadingProgressDismiss clears the field; the listener stays
        // attached after the field is cleared.
        lp.setOnDismissListener(dialog -> {
            // Opcodes 0 to 4 post begin, complete, confirm, end and focus; any other opcode posts
            // none of these. The refresh, the old nodeId and "all" are posted in every case, and
            // then the screen closes.
            switch (opcode) {
                case 0:
                    RxBus.get().post("begin");
                    break;
                case 1:
                    RxBus.get().post("complete");
                    break;
                case 2:
                    RxBus.get().post("confirm");
                    break;
                case 3:
                    RxBus.get().post("end");
                    break;
                case 4:
                    RxBus.get().post("focus");
                    break;
            }
            RxBus.get().post("REFRESH_HOME");
            RxBus.get().post(nodeId);
            RxBus.get().post("all");

            finish();
        });
    }

    @Override
    public void showError(String text) {
        // The snackbar is anchored to the main button, even when that button is hidden.
        SnackBarUtils.errorShort(button, text);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen when a result for request code 10086 comes back with RESULT_OK.
        if (requestCode == 10086 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void showWarning(String text) {
        // Warnings use the same short error snackbar as showError.
        SnackBarUtils.errorShort(button, text);
    }
}
