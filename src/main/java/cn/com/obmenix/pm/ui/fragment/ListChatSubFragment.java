package cn.com.obmenix.pm.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.com.obmenix.pm.base.BaseFragment;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.content.msg.MessageTimeHelper;
import cn.com.obmenix.pm.content.sub.LTSubMenuWrap;
import cn.com.obmenix.pm.content.sub.LTSubMessageEntity;
import cn.com.obmenix.pm.content.sub.LTSubscriptionConversation;
import cn.com.obmenix.pm.content.sub.LTSubscriptionManager;
import cn.com.obmenix.pm.content.sub.LTSubscriptions;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.ui.activity.SubscriptionChatActivity;
import cn.com.obmenix.pm.util.GlideUtil;

import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.syrorix.pms.R;
import com.ldzs.recyclerlibrary.adapter.BaseViewAdapter;
import com.ldzs.recyclerlibrary.adapter.CacheViewHolder;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.CheckUtils;
import com.yuyh.library.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅号
 */

public class ListChatSubFragment extends BaseFragment implements LTSubscriptionManager.LTSubscriptionListener {

    public ListSubConversationsAdapter conversationAdapter;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_list_chat_sub;
    }

    @Override
    public boolean isLce() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        AppClient.getInstance().getLTSubscriptionManager().addSubscriptionListener(this);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        AppClient.getInstance().getLTSubscriptionManager().removeSubscriptionListener(this);
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        RecyclerView recyclerView = contentView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration();
        simpleItemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.colorDivideBG));
        simpleItemDecoration.setDivideMode(LinearLayout.HORIZONTAL);
        simpleItemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        simpleItemDecoration.setDivideVerticalPadding(DimenUtils.dpToPx(70));
        simpleItemDecoration.setVerticalPaddingOnlyLeft(true);
        simpleItemDecoration.showHeaderDecoration(true);
        simpleItemDecoration.showFooterDecoration(false);
        simpleItemDecoration.setVerticalHeaderPadding(false);
        recyclerView.addItemDecoration(simpleItemDecoration);
        conversationAdapter = new ListSubConversationsAdapter(getContext(), new ArrayList<>());
        recyclerView.setAdapter(new RecyclerAdapterWithHF(conversationAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemClick(holder, position);
                LTSubscriptionConversation subscriptionConversation = conversationAdapter.getItem(position);

                Intent intent = new Intent(getActivity(), SubscriptionChatActivity.class);
                intent.putExtra("extra_sub", subscriptionConversation.getSub());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, int position) {
                super.onItemLongClick(holder, position);
                LTSubscriptionConversation message = conversationAdapter.getItem(position);
                new MaterialDialog.Builder(getActivity()).items(message.getUnReadCount() > 0 ? new String[]{getString(R.string.item_clear_unread), getString(R.string.item_delete)} : new String[]{getString(R.string.item_delete)}).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int pos, CharSequence text) {
                        if (TextUtils.equals(text.toString(), getString(R.string.item_delete))) {
                            AppClient.getInstance().getLTSubscriptionManager().deleteConversation(message);
                        } else if (TextUtils.equals(text.toString(), getString(R.string.item_clear_unread))) {
                            AppClient.getInstance().getLTSubscriptionManager().clearUnread(message.getSubId());
                        }

                    }
                }).show();
            }
        });
        if (recyclerView.getItemAnimator() != null && recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            recyclerView.getItemAnimator().setChangeDuration(0);
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        loadData();
    }

    public final void loadData() {
        AppClient.getInstance().getLTSubscriptionManager().getSubConversations()
                .compose(bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SimpleSubscriber<List<LTSubscriptionConversation>>() {
                    @Override
                    public void onNext(List<LTSubscriptionConversation> subScriptionConversations) {
                        super.onNext(subScriptionConversations);
                        if (CheckUtils.isEmpty(subScriptionConversations)) {
                            showEmpty(getString(R.string.subscription_empty_hint));
                        } else {
                            showContent();
                            conversationAdapter.swapItemsNotify(subScriptionConversations);
                        }

                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading();
                    }
                });
    }

    @Override
    public void onSubConversationChange(List<LTSubscriptionConversation> subScriptionConversations) {
        conversationAdapter.swapItemsNotify(subScriptionConversations);
    }

    @Override
    public void onSubscriptionMenuLoad(List<LTSubMenuWrap.LTSubMenu> ltSubMenus, long unReadCount) {

    }

    @Override
    public void onSubscriptionsSync(List<LTSubscriptions> subscriptionsList) {

    }

    public static class ListSubConversationsAdapter extends BaseViewAdapter<LTSubscriptionConversation> {

        public ListSubConversationsAdapter(Context context, List<LTSubscriptionConversation> items) {
            super(context, items);
        }

        @Override
        public void onBindViewHolder(CacheViewHolder holder, int position) {
            LTSubscriptionConversation message = getItem(position);
            LTSubscriptions subscriptions = message.getSub();
            if (subscriptions != null) {
                GlideUtil.loadImage(subscriptions.getLogo(), holder.imageView(R.id.img_photo),
                        R.drawable.ic_launcher, R.drawable.ic_launcher);

                holder.textView(R.id.txt_name).setText(subscriptions.getName());
                LTSubMessageEntity subMessage = message.getMessage();
                if (subMessage != null) {
                    holder.textView(R.id.txt_last_message).setText(subMessage.getPreviewContent());
                    holder.textView(R.id.txt_time).setText(MessageTimeHelper.formatChatTime(MessageTimeHelper.parseFullDate(subMessage.getCreateTime())));
                }
            }
            if (message.getUnReadCount() > 0) {
                TextView unreadCountView = holder.textView(R.id.txt_unread_count);
                unreadCountView.setVisibility(View.VISIBLE);
                unreadCountView.setText(message.getUnReadCount() > 99 ? "99+" : String.valueOf(message.getUnReadCount()));
            } else {
                holder.textView(R.id.txt_unread_count).setVisibility(View.GONE);
            }
        }

        @Override
        public CacheViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CacheViewHolder(createView(parent, R.layout.item_conversation));
        }
    }
}
