/*
 * Shows the signed-in user's conversation list and a connection tip bar above it. Data comes from
 * the presenter through setData or showEmptyState and goes into a ConversationAdapter, which is
 * wrapped in a header/footer adapter so an optional header view can be inserted. The list scrolls
 * back to the top after each update only while autoScrollEnabled is true. The scroll listener and
 * restoreScrollPosition flip that flag, so a user who drags away from the top keeps their place.
 * The fragment also listens for login progress and socket disconnects to drive the tip bar, and it
 * registers those listeners in onViewCreated and removes them in onDestroy.
 */
package cn.com.obmenix.pm.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import cn.com.obmenix.pm.PmApp;
import cn.com.obmenix.pm.R;
import cn.com.obmenix.pm.base.BaseLceFragment;
import cn.com.obmenix.pm.base.SimpleSubscriber;
import cn.com.obmenix.pm.manager.AppClient;
import cn.com.obmenix.pm.manager.MyWindowsClientManager;
import cn.com.obmenix.pm.manager.SGManager;
import cn.com.obmenix.pm.protocol.bean.Conversation;
import cn.com.obmenix.pm.protocol.coretcp.LTIMClientListener;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketClient;
import cn.com.obmenix.pm.protocol.coretcp.LTSocketManager;
import cn.com.obmenix.pm.ui.adapter.ConversationAdapter;
import cn.com.obmenix.pm.ui.mvpview.LTConversationView;
import cn.com.obmenix.pm.ui.presenter.LTConversationPresenter;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chanven.lib.cptr.recyclerview.RecyclerAdapterWithHF;
import com.ldzs.recyclerlibrary.divide.SimpleItemDecoration;
import com.thefinestartist.utils.content.ResourcesUtil;
import com.trello.rxlifecycle.android.FragmentEvent;
import com.yuyh.library.utils.DimenUtils;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

/**
 * Implements the view contract for the presenter, plus the login and socket-client listener
 * interfaces that feed the tip bar.
 */
public class LTConversationFragment
        extends BaseLceFragment<List<Conversation>, LTConversationView, LTConversationPresenter>
        implements LTConversationView, SGManager.LoginListener, LTIMClientListener {

    @BindView(R.id.emptyView)
    public TextView emptyView;

    @BindView(R.id.mRecyclerView)
    public RecyclerView mRecyclerView;

    /**
     * Header/footer wrapper set on the RecyclerView. The header methods check it for null because
     * it only exists once onViewCreated has run.
     */
    public RecyclerAdapterWithHF hfAdapter;

    public ConversationAdapter conversationAdapter;

    /**
     * When true, each list update scrolls to row 0. Dragging clears it. Coming to rest with row 0
     * fully visible sets it again. restoreScrollPosition can also clear it.
     */
    public boolean autoScrollEnabled = true;
    /**
     * Divider drawer. Its header count must follow whether a header is present so the divider does
     * not treat the header as an ordinary row.
     */
    public SimpleItemDecoration itemDecoration;

    @BindView(R.id.mTipView)
    public LinearLayout mTipView;
    @BindView(R.id.mTipTv)
    public TextView mTipTv;

    /**
     * Drives the animated "logging in" dots. It is kept so an older animation can be stopped
     * before a new one starts and when a login result arrives.
     */
    public Subscription tipSubscription;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_conversation;
    }

    @Override
    public LTConversationPresenter createPresenter() {
        return new LTConversationPresenter(getContext(), false);
    }

    @Override
    public void showHeader() {
        if (hfAdapter == null) return;
        // Inserts the shared view from MyWindowsClientManager as a header. Setting the
        // decoration's header count to 1 keeps the dividers aligned with the shifted rows.
        hfAdapter.addHeader(MyWindowsClientManager.getInstance().getView());
        itemDecoration.setHeaderCount(1);
        hfAdapter.notifyDataSetChangedHF();

        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
    }

    @Override
    public void hideHeader() {
        if (hfAdapter == null) return;
        // Resets the header count before removing the header, so the next layout pass does not
        // skip a divider for a row that is no longer a header.
        itemDecoration.setHeaderCount(0);
        hfAdapter.removeHeader(MyWindowsClientManager.getInstance().getView());
    }

    @Override
    public void notifyConversationsChanged() {
        if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setData(List<Conversation> data) {
        super.setData(data);
        emptyView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // submitList runs the callback after the list has been applied. Scrolling only then means
        // position 0 is the new first item.
        conversationAdapter.submitList(data, new Runnable() {
            @Override
            public void run() {
                Timber.tag("LTConversationFragment").i("submitList " + autoScrollEnabled);
                if (autoScrollEnabled) {
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, 0);
                }
            }
        });
    }

    @Override
    public void showEmptyState() {
        emptyView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // An empty list clears the adapter. The RecyclerView stays visible, so the empty label and
        // any header view show together.
        conversationAdapter.submitList(Collections.<Conversation>emptyList(), null);
    }

    @Override
    public void loadData() {
        showLoading();
        // Shows the loading state and asks the presenter to clear its conversations. Any new data
        // reaches this fragment later through setData or showEmptyState.
        presenter.clearConversations();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flag is written in onSaveInstanceState. On a restore, this rebuilds the presenter if
        // needed and calls loadData again, in addition to the call already made in onViewCreated.
        if (savedInstanceState != null &&
                savedInstanceState.getBoolean("extra_save_state", false)) {
            if (presenter == null) {
                presenter = new LTConversationPresenter(getContext(), false);
                presenter.attachView(this);
            }
            loadData();
        }
    }

    @Override
    public void onConversationUpdate(Conversation conversation) {
    }

    @Override
    public void reloadPresence() {
        // Re-requests presence for the current user ID when the presenter asks for it.
        presenter.onPresenceChange(PmApp.currentUserId());
    }

    @Override
    public void confirmDelete(final Conversation conversation) {
        // The dialog only removes the conversation through the chat conversation manager, keyed by
        // its contact. This method does not edit the adapter.
        new MaterialDialog.Builder(getContext())
                .title(R.string.info_title)
                .content(R.string.conversation_delete)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        AppClient.getInstance().getChatConversationManager().removeConversation(conversation.getContact());
                    }
                })
                .negativeText(R.string.cancel)
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the two registrations made in onViewCreated. They are removed in onDestroy rather
        // than when the view goes away.
        SGManager.removeLoginListener(this);
        LTSocketManager.getInstance().removeClientListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        Timber.tag("LTConversationFragment").d("onSaveInstanceState");
        bundle.putBoolean("extra_save_state", true);
    }

    @Override
    public void onClientConnected() {
    }

    @Override
    public void onClientDisconnected(LTSocketClient.LTDisconnectType disconnectType) {
        mTipView.setVisibility(View.VISIBLE);
        mTipTv.setText(R.string.not_connected_to_im);
        // A self-initiated quit or a kick leaves the tip bar with no click action. Any other
        // disconnect lets a tap trigger a relogin, or just hide the bar if the socket has
        // reconnected in the meantime.
        if (disconnectType == LTSocketClient.LTDisconnectType.CONNECTION_SELF_QUIT ||
                disconnectType == LTSocketClient.LTDisconnectType.CONNECTION_KICK) {
            mTipView.setOnClickListener(null);
        } else {
            mTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!PmApp.getInstance().isSocketConnected()) {
                        SGManager.getInstance().relogin();
                    } else {
                        mTipView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onLoginStart() {
        mTipView.setVisibility(View.VISIBLE);
        // Cancels an animation still running from an earlier login attempt so two timers do not
        // write to the same text view.
        if (tipSubscription != null && !tipSubscription.isUnsubscribed()) {
            tipSubscription.unsubscribe();
        }
        // Ticks right away and then every 500 ms on the main thread, and stops automatically when
        // the fragment is destroyed.
        tipSubscription = Observable.interval(0L, 500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(this.<Long>bindUntilEvent(FragmentEvent.DESTROY))
                .subscribe(new SimpleSubscriber<Long>() {
                    // step cycles 0, 1, 2, 0. The ticks at 0, 500 and 1000 ms show the label with
                    // ".", ".." and "...", and the tick at 1500 ms starts over with ".".
                    int step = 0;
                    String label = ResourcesUtil.getString(R.string.sg_login_progress_without_dot);

                    @Override
                    public void onNext(Long aLong) {
                        super.onNext(aLong);
                        Timber.tag("LTConversationFragment").d("onLoginStateChange update state progress ");
                        if (step == 0) {
                            mTipTv.setText(label + ".");
                            step++;
                        } else if (step == 1) {
                            mTipTv.setText(label + "..");
                            step++;
                        } else if (step == 2) {
                            mTipTv.setText(label + "...");
                            step = 0;
                        }
                    }
                });
        // No tap action while a login is in progress.
        mTipView.setOnClickListener(null);
    }

    @Override
    public void onLoginResult(SGManager.SGLoginResult result) {
        // Code 1 is taken as success, which hides the bar. Any other code keeps the bar with a
        // tap-to-reconnect action.
        if (result.getCode() != 1) {
            mTipView.setVisibility(View.VISIBLE);
            mTipTv.setText(R.string.common_not_connect_server_click_reconnect);
            mTipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!PmApp.getInstance().isSocketConnected()) {
                        SGManager.getInstance().relogin();
                    } else {
                        mTipView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            mTipView.setVisibility(View.GONE);
            mTipView.setOnClickListener(null);
        }
        // Stops the dots animation on either outcome, so the text set above is not overwritten by
        // the next tick.
        if (tipSubscription != null && !tipSubscription.isUnsubscribed()) {
            tipSubscription.unsubscribe();
        }
    }

    @Override
    public void onLoginCompleted() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the tip bar in line with the current socket state when returning to the screen.
        // The null checks cover the case where the views are not bound.
        if (PmApp.getInstance().isSocketConnected()) {
            if (mTipView != null) {
                mTipView.setVisibility(View.GONE);
            }
        } else {
            if (mTipView != null) {
                mTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The item animator and dividers configured below rely on this adapter pair already being
        // set.
        conversationAdapter = new ConversationAdapter();
        hfAdapter = new RecyclerAdapterWithHF(conversationAdapter) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                super.onItemClick(vh, position);
                // Maps the clicked position through conversationAdapter to get the conversation
                // and hands it to the presenter.
                presenter.openConversation(conversationAdapter.getConversation(position));
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder viewHolder, int position) {
                super.onItemLongClick(viewHolder, position);
                presenter.showConversationMenu(conversationAdapter.getConversation(position));
            }
        };
        mRecyclerView.setAdapter(hfAdapter);
        // Zero change and move durations, with change animations off, make rows updated by
        // submitList redraw in place instead of cross-fading.
        if (mRecyclerView.getItemAnimator() != null) {
            mRecyclerView.getItemAnimator().setChangeDuration(0);
            mRecyclerView.getItemAnimator().setMoveDuration(0);
            if (mRecyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) mRecyclerView.getItemAnimator())
                        .setSupportsChangeAnimations(false);
            }
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once the list comes to rest with row 0 fully visible, auto-scroll is re-enabled
                // and the adapter's unread cursor is reset, so the next unread jump starts from
                // the top again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int current = ((LinearLayoutManager) recyclerView.getLayoutManager())
                            .findFirstCompletelyVisibleItemPosition();
                    if (current == 0) {
                        Timber.tag("LTConversationFragment").i("RecyclerView.SCROLL_STATE_IDLE");
                        autoScrollEnabled = true;
                        conversationAdapter.resetUnreadCursor();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    Timber.tag("LTConversationFragment").i("RecyclerView.SCROLL_STATE_DRAGGING");
                    // A user drag stops updates from pulling the list back to the top.
                    autoScrollEnabled = false;
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Timber.tag("LTConversationFragment").i("RecyclerView.SCROLL_STATE_SETTLING");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Timber.tag("LTConversationFragment").i("onScrolled");
            }
        });

        //设置分割线
        itemDecoration = new SimpleItemDecoration();
        //分割线颜色
        itemDecoration.setColorDrawable(ResourcesUtil.getColor(R.color.cr_line));
        //设置Divide模式
        itemDecoration.setDivideMode(0);
        //设置线条宽度
        itemDecoration.setStrokeWidth(DimenUtils.dpToPx(0.2f));
        // Dividers are inset by 70 dp. setVerticalPaddingOnlyLeft restricts that padding to one
        // side.
        itemDecoration.setDivideVerticalPadding(DimenUtils.dpToPx(70));
        itemDecoration.setVerticalPaddingOnlyLeft(true);
        itemDecoration.showHeaderDecoration(true);
        itemDecoration.showFooterDecoration(false);
        itemDecoration.setVerticalHeaderPadding(false);
        itemDecoration.setFooterCount(0);
        //将分割线添加到RecyclerView中
        mRecyclerView.addItemDecoration(itemDecoration);

        // Registration happens here and is removed in onDestroy. The first load and presence
        // request follow once the listeners are in place.
        SGManager.addLoginListener(this);
        LTSocketManager.getInstance().addClientListener(this);
        loadData();
        presenter.onPresenceChange(PmApp.currentUserId());
    }

    @Override
    public void restoreScrollPosition() {
        // Jumps to the next unread conversation. Auto-scroll is turned off when that target is
        // past row 0 and not the row already at the top, so the next update keeps the jump.
        // Otherwise the flag is left as it is.
        int next = conversationAdapter.advanceToNextUnread();
        // A next value of 0 scrolls to the top and leaves the flag as it was.
        if (next > 0) {
            int current =
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            if (current != next) {
                autoScrollEnabled = false;
            }
        }
        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(next, 0);
    }
}
