package cn.com.obmenix.pm.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.base.ToolbarMvpLceActivity;
import cn.com.obmenix.pm.content.ContactNameHelper;
import cn.com.obmenix.pm.content.Message;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.content.msg.TextProcessor;
import cn.com.obmenix.pm.greendao.entity.ReceiptMsgStatusEntity;
import cn.com.obmenix.pm.greendao.entity.ReceiptStatus;
import cn.com.obmenix.pm.manager.ManagerProvider;
import cn.com.obmenix.pm.protocol.api.RemindApi;
import cn.com.obmenix.pm.protocol.bean.SMSRemindResultEntity;
import cn.com.obmenix.pm.ui.mvpview.ReceiptDetailView;
import cn.com.obmenix.pm.ui.presenter.ReceiptDetailPresenter;
import cn.com.obmenix.pm.util.GlideUtil;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.common.http.RxHttpSubscriber;
import com.common.http.Transformers;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.lhh.apst.library.AdvancedPagerSlidingTabStrip;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.thefinestartist.builders.ActivityBuilder;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.ActivityEvent;
import com.yuyh.library.utils.DateUtils;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * Shows one message and splits its receipt statuses into an unread tab and a read tab. It also
 * offers an SMS reminder to the unread users.
 */
public class ReceiptDetailActivity extends ToolbarMvpLceActivity<ReceiptMsgStatusEntity, ReceiptDetailView, ReceiptDetailPresenter>
        implements ReceiptDetailView {
    @BindView(R.id.receipt_detail_photo)
    ImageView photoView;
    @BindView(R.id.receipt_detail_name)
    TextView nameTv;
    @BindView(R.id.receipt_detail_time)
    TextView timeTv;
    @BindView(R.id.receipt_detail_content)
    AutoLinkTextView contentTv;
    @BindView(R.id.receipt_detail_indicator)
    AdvancedPagerSlidingTabStrip indicator;
    @BindView(R.id.receipt_detail_pager)
    ViewPager viewPager;
    @BindView(R.id.receipt_detail_bottom)
    View bottomView;
    @BindView(R.id.receipt_detail_sms)
    FancyButton smsFb;

    private Message message;
    private int unreadCount;
    private List<String> unreadUserIds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_receipt_detail);

        // The header needs only the message taken from the intent, so it can be drawn before the
        // receipt status arrives.
        showMessage();

        loadData();
    }

    @Override
    public void loadData() {
        // Needs message to be set already. The result comes back through setData.
        presenter.loadReceiptDetail(message.uuid);
    }

    private void showMessage() {
        setTitle(R.string.id_receipt_detail);
        GlideUtil.loadAvatar(message.from, photoView);
        nameTv.setText(ContactNameHelper.getUserDisplayName(message.from));
        timeTv.setText(MessageTimeHelper.formatChatTime(message.time()));

        // Attachment tags are stripped once here, so the inline view and the full-text screen show
        // the same text.
        final String content = TextProcessor.stripAttachmentTags(message);
        final Spanned spanned = ManagerProvider.obtainTextProcessor().buildAutoLinkText(content, contentTv);
        contentTv.setText(spanned);
        contentTv.setOnClickListener(v -> new ActivityBuilder(ShowTextActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .set("extra_text", content)
                .start());
    }

    @Override
    public ReceiptDetailPresenter createPresenter() {
        return new ReceiptDetailPresenter();
    }

    @Override
    public void setData(ReceiptMsgStatusEntity data) {
        List<ReceiptStatus> items = data.getItems();
        int read = 0;
        for (ReceiptStatus status : items) {
            // Status 2 counts as read. Every other value, whatever it is, counts as unread and is
            // queued for the SMS reminder.
            if (status.getStatus() == 2) {
                read++;
            } else {
                unreadUserIds.add(status.getUserId());
                unreadCount++;
            }
        }
        // Order must match the pager positions: index 0 is unread and index 1 is read. For
        // example, 3 unread and 5 read put those two counts into the tab titles.
        final String[] titls = new String[]{ResourcesUtil.getString(R.string.receipt_not_read, unreadCount), ResourcesUtil.getString(R.string.receipt_readed, read)};
        // The reminder bar is shown only when there is someone to remind.
        if (unreadCount > 0) {
            bottomView.setVisibility(View.VISIBLE);
        }
        viewPager.setAdapter(new ReceiptPagerAdapter(getSupportFragmentManager(), titls, data));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 1 is the read list, where a reminder has no target, so the bar hides. Back
                // on page 0 it reappears only while unread users exist.
                if (position == 1) {
                    bottomView.setVisibility(View.GONE);
                } else if (unreadCount > 0) {
                    bottomView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        indicator.setViewPager(viewPager);
        // Both pages stay alive, so switching tabs keeps each list as built.
        viewPager.setOffscreenPageLimit(2);
    }

    @OnClick(R.id.receipt_detail_sms)
    public void sendSMSToUnReaderUsers() {
        new MaterialDialog.Builder(this)
                .title(R.string.hint)
                .content(R.string.id_sms_to_remind)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        sendSmsRemind();
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * Sends one request covering every unread user id, joined with commas (e.g. "u1,u2"), together
     * with the current user id.
     */
    private void sendSmsRemind() {
        PmApp.getInstance().getRetrofit()
                .create(RemindApi.class)
                .smsRemind(TextUtils.join(",", unreadUserIds), PmApp.currentUserId())
                .compose(Transformers.sTransformer())
                .compose(Transformers.switchSchedulers())
                .compose(bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new RxHttpSubscriber<SMSRemindResultEntity>() {
                    @Override
                    public void onNext(SMSRemindResultEntity entity) {
                        super.onNext(entity);
                        // Disabled after one successful send, so the same users are not reminded
                        // twice from this screen.
                        smsFb.setEnabled(false);
                        showRemindResult(entity, unreadUserIds.size());
                    }

                    @Override
                    public void onApiError(int code, String message) {
                        super.onApiError(code, message);
                        toastMessage(R.string.hint_sms_send_failed);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        dismissProgressBar();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressBar(R.string.hint_progress_dialog);
                    }

                    @Override
                    public boolean toastError() {
                        return true;
                    }
                });
    }

    /**
     * total is the number of ids sent. For example, total 5 with failNum 2 reports 3 sent and 2
     * failed, with the failed names joined by "、".
     */
    private void showRemindResult(SMSRemindResultEntity resultEntity, int total) {
        if (resultEntity.getFailNum() == 0) {
            new MaterialDialog.Builder(this)
                    .title(R.string.hint)
                    .content(R.string.id_send_remind_result_of_success, total)
                    .positiveText(R.string.global_ok)
                    .show();
        } else {
            List<String> failUserNames = new ArrayList<>();
            for (String uid : resultEntity.getFailUserIds()) {
                failUserNames.add(ContactNameHelper.getUserDisplayName(uid));
            }
            new MaterialDialog.Builder(this)
                    .title(R.string.hint)
                    .content(R.string.id_send_remind_result_of_failed, total - resultEntity.getFailNum(),
                            resultEntity.getFailNum(), TextUtils.join("、", failUserNames))
                    .positiveText(R.string.global_ok)
                    .show();
        }
    }

    @Override
    public boolean isCenterToolbar() {
        return true;
    }

    @Override
    public void injectDependencies(Intent intent) {
        super.injectDependencies(intent);
        message = intent.getParcelableExtra("extra_data");
    }

    /**
     * Lists the users of one tab, read from the "extra_user_list" argument. users stays null when
     * no arguments were set.
     */
    public static class ReceiptUserListFragment extends BaseFragment {
        private List<ReceiptStatus> users;

        @Override
        public int getLayoutRes() {
            return R.layout.layout_recycler_view;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final Bundle bundle = getArguments();
            if (bundle != null) {
                users = bundle.getParcelableArrayList("extra_user_list");
            }
        }

        @Override
        public void onViewCreated(View rootView, Bundle savedInstanceState) {
            super.onViewCreated(rootView, savedInstanceState);
            RecyclerView view = (RecyclerView) rootView;
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            view.setLayoutManager(layoutManager);
            SimpleItemDecoration itemDecoration = new SimpleItemDecoration();
            itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.gray));
            itemDecoration.setDivideMode(0);
            itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
            itemDecoration.showHeaderDecoration(false);
            itemDecoration.showFooterDecoration(false);
            view.addItemDecoration(itemDecoration);
            view.setAdapter(new ReceiptUserItemAdapter(getContext(), users));
        }

        public static class ReceiptUserItemAdapter extends BaseViewAdapter<ReceiptStatus> {

            public ReceiptUserItemAdapter(Context context, List<ReceiptStatus> data) {
                super(context, data);
            }

            @Override
            public void onBindViewHolder(CacheViewHolder holder, int position) {
                ReceiptStatus receiptStatus = getItem(position);
                ImageView photoView = holder.imageView(R.id.photoIv);
                TextView nameTv = holder.textView(R.id.nameTv);
                TextView timeTv = holder.textView(R.id.timeTv);
                CheckBox checkBox = holder.view(R.id.checkbox);
                // The shared item layout carries a checkbox that this list never uses.
                checkBox.setVisibility(View.GONE);
                GlideUtil.loadAvatar(receiptStatus.getUserId(), photoView);
                nameTv.setText(ContactNameHelper.getUserDisplayName(receiptStatus.getUserId()));
                // Read time appears only for status 2, the same read rule used in setData.
                if (receiptStatus.getStatus() == 2) {
                    timeTv.setVisibility(View.VISIBLE);
                    timeTv.setText(DateUtils.formatDateTime(receiptStatus.getUpdateTime()));
                } else {
                    timeTv.setVisibility(View.GONE);
                }
            }

            @Override
            public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new CacheViewHolder(createView(parent, R.layout.item_vertical_img_and_txt));
            }
        }
    }

    /**
     * Splits the items again with the status-2 rule from setData, so each tab's list matches the
     * count in its title.
     */
    public class ReceiptPagerAdapter extends FragmentPagerAdapter {
        private String[] titles;
        private ArrayList<ReceiptStatus> unreadStatuses = new ArrayList<>();
        private ArrayList<ReceiptStatus> readStatuses = new ArrayList<>();
        private ReceiptMsgStatusEntity entity;

        public ReceiptPagerAdapter(FragmentManager fm, String[] titles, ReceiptMsgStatusEntity data) {
            super(fm);
            this.titles = titles;
            this.entity = data;
            for (ReceiptStatus status : data.getItems()) {
                if (status.getStatus() == 2) {
                    readStatuses.add(status);
                } else {
                    unreadStatuses.add(status);
                }
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new ReceiptUserListFragment();
            Bundle bundle = new Bundle();
            // The list travels in the fragment's arguments rather than a field, so the fragment
            // can be rebuilt from its bundle.
            if (position == 0) {
                bundle.putParcelableArrayList("extra_user_list", unreadStatuses);
            } else {
                bundle.putParcelableArrayList("extra_user_list", readStatuses);
            }
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // titles needs one entry for each of the getCount positions, i.e. two.
            return titles[position];
        }
    }
}
